/*
 * Builds one process-wide table of common HTTP header values when the class loads, each registered
 * under a fixed integer id from 1 to 11.
 */
package unnamed;

public final class HttpHeaderValues extends IndexedStringTable  {
    public static final HeaderValue CLOSE;
    public static final HeaderValue KEEP_ALIVE;
    public static final HttpHeaderValues CACHE;

    public HttpHeaderValues(final int initialSize) {
        super(initialSize);
    }

    static {
        // CLOSE and KEEP_ALIVE keep the HeaderValue objects that add returns for ids 1 and 5; the
        // other entries are held only in CACHE.
        CACHE = new HttpHeaderValues(6);
        CLOSE = HttpHeaderValues.CACHE.add(1, "close");
        HttpHeaderValues.CACHE.add(2, "chunked");
        HttpHeaderValues.CACHE.add(3, "gzip");
        HttpHeaderValues.CACHE.add(4, "identity");
        KEEP_ALIVE = HttpHeaderValues.CACHE.add(5, "keep-alive");
        HttpHeaderValues.CACHE.add(6, "100-continue");
        HttpHeaderValues.CACHE.add(7, "102-processing");
        HttpHeaderValues.CACHE.add(8, "TE");
        HttpHeaderValues.CACHE.add(9, "bytes");
        HttpHeaderValues.CACHE.add(10, "no-cache");
        HttpHeaderValues.CACHE.add(11, "Upgrade");
    }
}
