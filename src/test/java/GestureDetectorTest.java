import static org.junit.Assert.*;

import org.junit.Test;

/**
 * How a touch is classified: taps, long presses, swipes and circles.
 */
public class GestureDetectorTest {

	// presses at the first point, moves through the others and lifts at the last
	private static int gesture(int... xy) {
		GestureDetector detector = new GestureDetector(xy[0], xy[1]);
		// Only the middle pairs are moves; the first pair is the press and the last is the
		// release.
		for (int i = 2; i < xy.length - 2; i += 2) detector.trackMove(xy[i], xy[i + 1]);
		detector.release(xy[xy.length - 2], xy[xy.length - 1]);
		return detector.getState();
	}

	@Test
	public void movesOfUpTo32PixelsAreATap() {
		// 32 pixels on both axes is still a tap, but 33 on one axis is a swipe. Up means y gets
		// smaller.
		assertEquals(GestureDetector.CLICK, gesture(100, 100, 132, 68, 132, 68));
		assertEquals(GestureDetector.SWIPE_RIGHT, gesture(100, 100, 133, 100, 133, 100));
		assertEquals(GestureDetector.SWIPE_UP, gesture(100, 100, 100, 67, 100, 67));
	}

	@Test
	public void holdingOverHalfASecondIsALongPress() throws InterruptedException {
		GestureDetector detector = new GestureDetector(10, 10);
		// 550 ms clears the half second with room for the clock's resolution.
		Thread.sleep(550);
		detector.release(10, 10);
		assertEquals(GestureDetector.LONGPRESS, detector.getState());
	}

	@Test
	public void aSwipeTakesTheAxisOfTheLargerExtent() {
		// The extents are 40 and 35, so the larger one decides the axis.
		assertEquals(GestureDetector.SWIPE_RIGHT, gesture(0, 0, 40, 0, 40, 35, 40, 35));
		assertEquals(GestureDetector.SWIPE_DOWN, gesture(0, 0, 0, 40, 35, 40, 35, 40));
		assertEquals(GestureDetector.SWIPE_LEFT, gesture(100, 0, 60, 0, 60, 0));
		// back and forth on one axis is nothing
		assertEquals(GestureDetector.UNDETERMINED, gesture(100, 0, 60, 0, 100, 0, 100, 0));
	}

	/**
	 * The points lie on a circle of radius 35 around (50, 75), moving one diagonal at a time.
	 */
	@Test
	public void circlesAreToldByTheOrderOfTheirDiagonals() {
		// down-right, down-left, up-left, up-right
		assertEquals(GestureDetector.SWIPE_ALL, gesture(50, 40, 85, 75, 50, 110, 15, 75, 50, 40, 50, 40));
		// down-left, down-right, up-right, up-left
		assertEquals(GestureDetector.SWIPE_ALL_REVERSE, gesture(50, 40, 15, 75, 50, 110, 85, 75, 50, 40, 50, 40));
		// a circle that starts upwards misses its first diagonal
		assertEquals(GestureDetector.UNDETERMINED, gesture(50, 110, 85, 75, 50, 40, 15, 75, 50, 110, 50, 110));
	}
}
