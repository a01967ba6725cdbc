import java.util.Timer;

// this class handles a timer and runs
// another method periodically
public final class PeriodicRunner {

	public boolean running = false;
	
	/**
	 * The arguments are ignored; the period is always 500 ms.
	 */
	public PeriodicRunner(int initialStart, int period) {}
	
	/**
	 * Calling start while running stops the runner instead, so it acts as a toggle.
	 */
	public final void start(byte direction) {
		if (running) {
			stop();
			return;
		}
		value = direction;

		timer = new Timer();
		task = new AutoScrollTask(this);

		// Runs immediately, then every period milliseconds.
		timer.schedule(task, 0, period);
		
		running = true;
	}

	public final void stop() {
		task.cancel();
		timer.cancel();

		running = false;
	}

	static byte getValue(PeriodicRunner timer) {
		return timer.value;
	}
	
	static int getStep(PeriodicRunner timer) {
		return timer.step;
	}

	private byte value;
	private Timer timer;
	private AutoScrollTask task;
	private int period = 500;
	private int step = 1;
}
