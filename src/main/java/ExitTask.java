import java.util.TimerTask;

/**
 * Closes the application on its second run, so the first period passes without effect.
 */
final class ExitTask extends TimerTask {

	/**
	 * The timer argument is not kept.
	 */
	public ExitTask (PeriodicTimer timer)
	{
		ticks = 0;
	}
	
	public final void run() {

		if (ticks > 0) PMM.instance.destroyApp(true);
		
		ticks++;
	
	}

	private int ticks;
}
