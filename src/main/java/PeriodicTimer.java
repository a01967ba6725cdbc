import java.util.Timer;

/**
 * Runs an ExitTask at once and then every period milliseconds; toggle starts it, or stops it
 * when it runs.
 */
public final class PeriodicTimer {

	public PeriodicTimer(int period)
	{
		this.period = period;
	}

	public final void toggle()
	{
		// A cancelled Timer can't be scheduled again, so it is dropped and the next toggle makes a
		// new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
			return;
		}
		timer = new Timer();
		// Delay 0: the first ExitTask run comes at once.
		timer.schedule(new ExitTask(this), 0, period);
	}

	private Timer timer;
	private final int period;
}
