/*
 * Timer task that scrolls the reader screen on each run after the first, by the runner's getStep
 * rows, upward when the runner's getValue is 0 and downward otherwise.
 */
import java.util.TimerTask;

final class AutoScrollTask extends TimerTask {
    private final PeriodicRunner scroller;
    private int ticks;
    public AutoScrollTask(PeriodicRunner pr) {
        this.scroller = pr;
        this.ticks = 0;
    }

    public final void run() {
        if (this.ticks > 0) {
            if (PeriodicRunner.getValue(this.scroller) == 0) {
                MainCanvas.readerScreen.scrollUp(PeriodicRunner.getStep(this.scroller));
            } else {
                MainCanvas.readerScreen.scrollDown(PeriodicRunner.getStep(this.scroller));
            }
        }
        this.ticks++;
    }
}
