/*
 * Wraps one document URI in a granted tree and answers File-like questions by querying the content
 * provider for one column at a time. Nothing is cached, so each getter runs a fresh query and sees
 * the provider's current state. listFiles builds each child's URI under the same tree, so children
 * are queried the same way.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/** A document in a granted document tree (Storage Access Framework), read through its provider. */
public class SafDocument
{
	public final Context ctx;
	public final Uri uri;

	public SafDocument(Context ctx, Uri uri)
	{
		this.ctx = ctx;
		this.uri = uri;
	}

	public Uri getUri() { return uri; }

	/** One column of this document's row, or null when the document does not exist. */
	private String query(String column)
	{
		try( Cursor c = ctx.getContentResolver().query(uri, new String[]{ column }, null, null, null) )
		{
			// A null cursor, no row or any exception all give null, which the getters turn into
			// null, false or 0.
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
		catch( Exception e ) { return null; }
	}

	public String getName() { return query(DocumentsContract.Document.COLUMN_DISPLAY_NAME); }
	public boolean exists() { return query(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != null; }
	public boolean isDirectory() { return DocumentsContract.Document.MIME_TYPE_DIR.equals(query(DocumentsContract.Document.COLUMN_MIME_TYPE)); }

	public boolean isFile()
	{
		String mime = query(DocumentsContract.Document.COLUMN_MIME_TYPE);
		// A missing or empty mime type counts as not a file, so a document that is gone is neither
		// a file nor a folder.
		return mime != null && mime.length() > 0 && !DocumentsContract.Document.MIME_TYPE_DIR.equals(mime);
	}

	public long length()
	{
		String size = query(DocumentsContract.Document.COLUMN_SIZE);
		// A missing size reads as 0, the same as an empty file.
		return size != null ? Long.parseLong(size) : 0;
	}

	public long lastModified()
	{
		String time = query(DocumentsContract.Document.COLUMN_LAST_MODIFIED);
		return time != null ? Long.parseLong(time) : 0;
	}

	/** The children of this folder; empty for a file. */
	public SafDocument[] listFiles()
	{
		// The children URI is built from the tree in uri, with this document's id as the parent.
		Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
		java.util.ArrayList<SafDocument> list = new java.util.ArrayList<SafDocument>();
		try( Cursor c = ctx.getContentResolver().query(children, new String[]{ DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null) )
		{
			// A null cursor gives an empty array; each child URI is built through the same tree
			// from its document id.
			while( c != null && c.moveToNext() )
				list.add(new SafDocument(ctx, DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(0))));
		}
		return list.toArray(new SafDocument[0]);
	}
}
