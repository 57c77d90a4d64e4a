package unnamed;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.EventInf;

import java.util.concurrent.CountDownLatch;

/**
 * A task the event thread (TaskRunner type 5) posts to the main thread. Type 8, the one used, runs
 * a queued script event in the app's WebView and then counts the latch down, so the event thread
 * takes the next one.
 */
public final class EventPoster implements Runnable
{
	public final int type;
	public final Object target;
	public final CountDownLatch latch;

	public EventPoster(int type, Object target, CountDownLatch latch)
	{
		this.type = type;
		this.target = target;
		this.latch = latch;
	}

	@Override
	public void run()
	{
		// The js is escaped for a double-quoted script string (its quotes come as \"), so it runs
		// through eval of such a string.
		ChromeClient.s_this.m_webView.evaluateJavascript("eval(\"" + ((EventInf) target).js + "\")", null);
		latch.countDown();
	}
}
