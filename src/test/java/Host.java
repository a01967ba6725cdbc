import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless host, in this JVM, and acts on its current screen as
 * a user's keys and taps would.
 */
final class Host {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	// starts the MIDlet and waits for its first splash screen
	static void start(String... extra) {
		// In-memory RMS makes every start begin with empty stores. The system class loader runs
		// the MIDlet from this JVM's classpath.
		List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory"));
		args.addAll(Arrays.asList(extra));
		args.add("PMM");
		Headless.main(args.toArray(new String[0]));
		// Waits up to 10 seconds for the game object and its first splash.
		waitFor(() -> PMM.game != null && PMM.display.getCurrent() instanceof SplashCanvas);
	}

	// skips both splash screens with keys
	static void toMenu() {
		// a key that comes before the splash is painted is undone by the painting, so press again
		while (!(PMM.display.getCurrent() instanceof MainCanvas)) {
			Displayable current = PMM.display.getCurrent();
			if (current instanceof SplashCanvas) ((SplashCanvas) current).keyPressed(FIRE);
			// Gives the splash time to paint before checking again.
			pause(200);
		}
	}

	static void startToMenu(String... extra) {
		start(extra);
		toMenu();
	}

	// starts the MIDlet again on the record stores of the last run
	static void restart() {
		RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
		// start installs a fresh store manager, so the old one is taken before and put back right
		// after.
		start();
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
		toMenu();
	}

	// opens the menu's item number item with DOWN and FIRE
	static void open(int item) {
		// Resets the selection to item 0, so the number of DOWNs equals the item number.
		MainCanvas.mainMenu.clear();
		for (int i = 0; i < item; i++) key(DOWN);
		key(FIRE);
	}

	static void key(int keyCode) {
		Displayable current = PMM.display.getCurrent();
		if (current instanceof MainCanvas) ((MainCanvas) current).keyPressed(keyCode);
		else ((SplashCanvas) current).keyPressed(keyCode);
	}

	static void keys(String keys) {
		// A char is passed as its key code: '4' is 52, MIDP's KEY_NUM4, and '#' is 35, KEY_POUND.
		for (char c : keys.toCharArray()) key(c);
	}

	static void tap(int x, int y) {
		Displayable current = PMM.display.getCurrent();
		// The splash takes only a press, with no drag or release.
		if (current instanceof SplashCanvas) {
			((SplashCanvas) current).pointerPressed(x, y);
			return;
		}
		// A press and release at the same point, which reads as a click.
		drag(x, y, x, y);
	}

	// presses at the first point, moves through the others and lifts at the last
	static void drag(int... xy) {
		MainCanvas canvas = (MainCanvas) PMM.display.getCurrent();
		canvas.pointerPressed(xy[0], xy[1]);
		for (int i = 2; i < xy.length - 2; i += 2) canvas.pointerDragged(xy[i], xy[i + 1]);
		canvas.pointerReleased(xy[xy.length - 2], xy[xy.length - 1]);
	}

	// the current screen as it paints itself
	static int[] screen() {
		Canvas canvas = (Canvas) PMM.display.getCurrent();
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		// Paints into a new image rather than reading the device screen.
		if (canvas instanceof MainCanvas) ((MainCanvas) canvas).paint(image.getGraphics());
		else ((SplashCanvas) canvas).paint(image.getGraphics());
		int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
		image.getRGB(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		return pixels;
	}

	static int pixel(int x, int y) {
		// The alpha byte is masked off so values compare with 0xRRGGBB colours.
		return screen()[y * ((Canvas) PMM.display.getCurrent()).getWidth() + x] & 0xFFFFFF;
	}

	// the records of a record store, as text
	static List<String> records(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		List<String> records = new ArrayList<String>();
		// Assumes record ids 1 to n with no gaps.
		for (int id = 1; id <= store.getNumRecords(); id++) records.add(new String(store.getRecord(id)));
		store.closeRecordStore();
		return records;
	}

	// a private field of a screen, as the test reads its state
	static Object field(Object screen, String name) {
		try {
			java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
			// The screens' fields are private.
			field.setAccessible(true);
			return field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int intField(Object screen, String name) {
		// The field must hold an int; any other type fails the cast.
		return (Integer) field(screen, name);
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
