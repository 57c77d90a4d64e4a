package unnamed;

/** Stand-in for the auto-scroll helper's ramping scroller (library code merged into the app): only what TaskRunner case 1 uses. */
public class ScrollerState
{
	/** Uptime ms of the start, the stop (negative: not stopped) and the last scroll step. */
	public long startTime, stopTime, lastSampleTime;
	/** Ramp lengths in ms. */
	public int rampUpDuration, rampDownDuration;
	/** The value the ramp down starts from, and the speed in px per ms (its sign is the direction). */
	public float stopValue, velocity;

	/** The ramp at time now: rises from 0 to 0.5 over rampUpDuration; after stopTime goes from stopValue to 1 over rampDownDuration. */
	public float computeValue(long now)
	{
		if( now < startTime ) return 0;
		if( stopTime < 0 || now < stopTime ) return 0.5f * part(now - startTime, rampUpDuration);
		return stopValue + (1 - stopValue) * part(now - stopTime, rampDownDuration);
	}

	private static float part(long elapsed, int duration)
	{
		return duration <= 0 ? 1 : Math.min(1f, elapsed / (float) duration);
	}
}
