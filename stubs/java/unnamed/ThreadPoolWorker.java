package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for a queued thread pool (Jetty-like code merged into the app) whose worker loop is TaskRunner case 25: only what that case uses. */
public class ThreadPoolWorker
{
	public static final ErrorLogger LOG = new ErrorLogger("ThreadPool");
	/** Jobs waiting for a thread. */
	public final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
	/** The worker threads, how many were started and have not ended, how many wait idle, and when an idle one last left (ms). */
	public final ConcurrentLinkedQueue<Thread> threads = new ConcurrentLinkedQueue<>();
	public final AtomicInteger threadsStarted = new AtomicInteger(), idleThreads = new AtomicInteger();
	public final AtomicLong lastShrink = new AtomicLong();
	/** Threads kept however idle, and the ms an idle thread waits before one may leave (0 or less: never). */
	public int minThreads, idleTimeout;
	/** Set while the pool runs. */
	public volatile boolean running;

	public boolean isRunning()
	{
		return running;
	}
}
