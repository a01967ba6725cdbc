import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls a text that does not fit inside an area of the screen, one AnimationTask run every
 * period milliseconds, step pixels a run. Its static helpers draw and read the soft keys.
 */
public final class HintPanel {

	/**
	 * The period and the step are fixed for the panel's life; start can be called again with
	 * another text, area and background.
	 */
	public HintPanel(Graphics g, int period, int step, boolean cached)
	{
		graphics = g;
		this.period = period;
		this.step = step;
		this.cached = cached;
	}

	// scrolls the first count codes inside rect after delay milliseconds; image is the cached background
	public final void start(int[] codes, int count, Rect rect, int delay, Image image)
	{
		this.codes = codes;
		total = count;
		this.rect = rect;
		this.image = image;
		timer = new Timer();
		// The first AnimationTask run comes after delay milliseconds, then one every period, on
		// the Timer's own thread.
		timer.schedule(new AnimationTask(this), delay, period);
	}

	public final void stop()
	{
		// Before any start, timer is null and nothing runs; stopping twice finds null the second
		// time.
		if (timer != null) timer.cancel();
		timer = null;
	}

	// draws the label of code left at the bottom left and of code right at the bottom right; -1 draws none
	static void drawSoftKeys(Graphics g, int left, int right)
	{
		// Centres the label in the bottom band. With lineHeight 12, marginY is 16, so y =
		// screenHeight - 14: 2 pixels below the band's top, and 2 left under the text.
		int y = MainCanvas.screenHeight - (Theme.marginY + MainCanvas.uiFont.lineHeight) / 2;
		// the left label is laid out from its left edge, its last code first
		if (left >= 0) MainCanvas.uiFont.drawRightAligned(g, labels[left], labels[left].length - 1, Theme.marginX, y, MainCanvas.screenWidth / 2, false);
		// Each label gets at most half the screen width. The right label is laid out against the
		// right margin.
		if (right >= 0) MainCanvas.uiFont.drawRightAligned(g, labels[right], labels[right].length - 1, MainCanvas.screenWidth - Theme.marginX, y, MainCanvas.screenWidth / 2, true);
	}

	static boolean isLeftKey(int keyCode)
	{
		// The same code the tests send as LEFT_SOFT.
		return keyCode == -6;
	}

	static boolean isRightKey(int keyCode)
	{
		return keyCode == -7;
	}

	// 0 in the left half of the bottom band, 1 in its right half, else -1
	static int zoneAt(int x, int y)
	{
		// The band starts marginY above the bottom. The middle column itself, x = screenWidth / 2,
		// counts as the right half.
		if (y < MainCanvas.screenHeight - Theme.marginY) return -1;
		return x < MainCanvas.screenWidth / 2 ? 0 : 1;
	}

	// the panel's state, as AnimationTask reads it

	static Graphics getGraphics(HintPanel p)
	{
		return p.graphics;
	}

	static Rect getRect(HintPanel p)
	{
		return p.rect;
	}

	static boolean isCached(HintPanel p)
	{
		return p.cached;
	}

	static Image getImage(HintPanel p)
	{
		return p.image;
	}

	static int getStep(HintPanel p)
	{
		return p.step;
	}

	static int[] getCodes(HintPanel p)
	{
		return p.codes;
	}

	static int getTotal(HintPanel p)
	{
		return p.total;
	}

	static int getCounter(HintPanel p)
	{
		return p.counter;
	}

	static void resetCounter(HintPanel p, int value)
	{
		p.counter = value;
	}

	static void nextCounter(HintPanel p)
	{
		p.counter++;
	}

	// soft-key labels by code: back, select, search, go, next, close, menu, save
	private static final int[][] labels = { Sequences.key0, Sequences.key1, Sequences.key2, Sequences.key3, Sequences.key4, Sequences.key5, Sequences.key6, Sequences.key7 };

	private final Graphics graphics;
	private final int period, step;
	private final boolean cached;
	private int[] codes;
	private int total, counter;
	private Rect rect;
	private Image image;
	private Timer timer;
}
