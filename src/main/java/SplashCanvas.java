import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows up to three splash screens in sequence, each configured through the arrays indexed by
 * screenID.
 */
public final class SplashCanvas extends Canvas {

	public SplashCanvas()
	{
		// set full-screen mode
		this.setFullScreenMode(true);
	}

	private Image scaleImage(Image sourceImage, int scaleDirection, boolean isotropic)
	{
		int dw, dh, sw, sh;
		dw = this.getWidth();
		dh = this.getHeight();
		sw = sourceImage.getWidth();
		sh = sourceImage.getHeight();
		
		// zoom
		if (scaleDirection == 2 && (dw <= sw | dh <= sh)) return sourceImage;
		// shrink
		if (scaleDirection == 3 && (dw >= sw | dh >= sh)) return sourceImage;

		if (isotropic)
		{
			// Aspect ratios are compared in thousandths using integer math. For example, 240x320
			// gives 750 and 176x208 gives 846.
			if (dw*1000/dh > sw*1000/sh)
			{
				// scale by height, adjust width
				int factor = dh*1000/sh;
				// For example, with dh 320, sh 160 and sw 100, the factor is 2000 and dw is 200.
				dw = sw*factor/1000;
			} else {
				// scale by width, adjust height
				int factor = dw*1000/sw;
				dh = sh*factor/1000;
			}
		}

		// create scaled image and return it
		return GestureDetector.scaleImage(sourceImage, dw, dh, true, true);

	}

	// this method redraws the splash screen

	protected final void paint(Graphics g)
	{

		// Every repaint clears the flag, so a key press that arrives before painting may be
		// undone.
		finished = false;

		// fill background with the color of the current screen
		g.setColor(backgroundColors[screenID]);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// draw the splash image centered
		g.drawImage(image, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER|Graphics.HCENTER);
	}

	// load the actual screen

	public final void showFirstScreen()
	{
		screenID = 0;

		image = null;

		// the stored image lacks its PNG header
		InputStream splashStream = this.getClass().getResourceAsStream("ix/l.bin");
		if (splashStream == null)
		{
			PMM.instance.destroyApp (true);
			return;
		}
		
		// Fixed total size of header plus stored data; a longer stream is cut off.
		byte[] contentData = new byte[28260];

		// add header
		System.arraycopy(headerBytes, 0, contentData, 0, headerBytes.length);

		try {
			// Reads until the stream ends or the buffer is full; the rest of the buffer stays zero.
			int length = headerBytes.length, count;
			while (length < contentData.length && (count = splashStream.read(contentData, length, contentData.length - length)) > 0) length += count;
			splashStream.close();

			// create image from these bytes
			image = Image.createImage(contentData, 0, contentData.length);

			// update splash screen
			if (scaleDirections[0] > 0) image = scaleImage(image, scaleDirections[0], keepAspect[0]);

		} catch (Exception ex) {
			PMM.instance.destroyApp(true);
			return;
		}

		this.repaint();

		// show this canvas
		PMM.display.setCurrent(this);

		int timerCounter = 0;
		// Polls every 100 ms, so minDelays counts 100 ms steps (20 is about 2 s). With
		// waitForTimer false, only a key or tap ends the wait.
		do {

			try { Thread.sleep(100); } catch (InterruptedException ex2) { throw SplashCanvas.<RuntimeException>sneakyThrow(ex2); }

			timerCounter++;

			if (waitForTimer[0]) { if (timerCounter > minDelays[0]) finished = true; }

		} while (!finished);

		// the screen is finished, continue
		PMM.game.onFirstSplashFinished();

	}

	public final void showSecondScreen()
	{
		screenID = 1;

		image = null;

		try {

			image = Image.createImage("/ix/c.bin");
		
			if (scaleDirections[1] > 0) image = scaleImage(image, scaleDirections[1], keepAspect[1]);

		} catch (Exception ignore) {}

		this.repaint();

		// show this canvas
		PMM.display.setCurrent(this);

		int timerCounter = 0;

		do {
			try { Thread.sleep(100); } catch (InterruptedException ex2) { throw SplashCanvas.<RuntimeException>sneakyThrow(ex2); }
	
			timerCounter++;
	
			if (waitForTimer[1]) { if (timerCounter > minDelays[1]) finished = true; }

			} while (!finished);

			PMM.game.onSecondSplashFinished();

	}

	public final void showThirdScreen()
	{
		screenID = 2;
		image = null;

		try {

			image = Image.createImage("/ix/e.bin");

			if (scaleDirections[2] > 0) image = scaleImage(image, scaleDirections[2], keepAspect[2]);

		} catch (Exception ex) {}

		this.repaint();
		this.serviceRepaints();

		// show this canvas
		PMM.display.setCurrent(this);

		if (waitForTimer[2])
		{
			// On the last screen, a PeriodicTimer is created with minDelays[2] instead of polling.
			new PeriodicTimer(minDelays[2]).toggle();
		}
		
		// Set only after the screen is shown, so a skip on screen 2 exits the app only once
		// loading is done.
		screenLoaded = true;
	}

	private void skipIfReady()
	{

		try {
		switch (screenID)
		{
			case 0:
				finished = true;
				break;
			case 1:
				finished = true;
				break;
			case 2:
				if (screenLoaded) {				
					PMM.instance.destroyApp(true);
				}
				break;
		}
		}catch (Exception ex){}
	}

	protected final void keyPressed (int keyCode)
	{
		if (skipAllowed[screenID]) skipIfReady();

	}

	protected final void pointerPressed (int x, int y)
	{

		if (skipAllowed[screenID]) skipIfReady();

	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static final byte[] headerBytes = { (byte)137,(byte)80,(byte)78,(byte)71,(byte)13,(byte)10,(byte)26,(byte)10,(byte)0,(byte)0,(byte)0,(byte)13,(byte)73,(byte)72,(byte)68,(byte)82,(byte)0,(byte)0,(byte)0,(byte)240,(byte)0,(byte)0,(byte)1,(byte)64,(byte)8,(byte)3,(byte)0,(byte)0,(byte)0,(byte)181,(byte)54,(byte)1,(byte)97,(byte)0,(byte)0,(byte)0,(byte)4,(byte)103,(byte)65,(byte)77,(byte)65,(byte)0,(byte)0,(byte)175,(byte)200,(byte)55,(byte)5,(byte)138,(byte)233,(byte)0 };

	private Image image;
	private boolean finished = false;
	private boolean screenLoaded = false;
	/**
	 * Static, so the current screen index is shared by all instances.
	 */
	private static int screenID = 0;
	
	// per-screen settings, indexed by screenID
	
	static int[] scaleDirections = { 0, 0, 0 };
	static boolean[] keepAspect = { true, true, true };
	static int[] backgroundColors = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };
	static boolean[] waitForTimer = { false, false, false };
	static boolean[] skipAllowed = { true, true, true };
	static int[] minDelays = { 20, 20, 2000 };

}
