package unnamed;

/** Work re-run on each broadcast its receiver (AppBroadcastReceiver case 0) gets. */
public final class UpdateTask
{
	public final Runnable work;

	public UpdateTask(Runnable work)
	{
		this.work = work;
	}

	public void update()
	{
		work.run();
	}
}
