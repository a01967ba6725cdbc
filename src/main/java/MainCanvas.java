import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The main canvas. Its thread shows the splash screens and then builds the screens, which all
 * draw into one off-screen image; keys and pointer events go to the screen in front.
 */
public final class MainCanvas extends Canvas implements Runnable {

	/**
	 * Only starts the splash; the rest of start-up runs in onSecondSplashFinished.
	 */
	public void run()
	{
		splash = new SplashCanvas();
		splash.showFirstScreen();
	}

	final void onFirstSplashFinished()
	{
		splash.showSecondScreen();
	}

	final void onSecondSplashFinished()
	{
		// Full-screen mode comes before getWidth and getHeight, so the sizes include the area the
		// soft keys would take.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();

		// Every screen draws into this one image; paint only copies it to the display.
		screenImage = Image.createImage(screenWidth, screenHeight);
		Graphics g = screenImage.getGraphics();

		uiFont = new BitmapFont();
		// The font has to be loaded before Theme.load, which takes marginY from uiFont.lineHeight.
		uiFont.loadFont(1);

		// the saved skin and zoom level
		int zoom = 1;
		RecordStore store = Storage.openStore("Settings");
		// Settings are only read when both records are there; otherwise skin 0 and zoom 1 stay.
		if (Storage.getRecordCount(store) == 2) {
			skin = Integer.parseInt(Storage.getRecord(store, 1));
			zoom = Integer.parseInt(Storage.getRecord(store, 2));
		}
		Storage.closeStore(store);

		// The skin is loaded before any screen is built or drawn.
		Theme.load(skin);

		readerScreen = new ColorUtil(g);
		readerScreen.zoomLevel = zoom;
		// The reader's font is loaded at the same zoom level it stores.
		readerScreen.renderer.loadFont(zoom);
		contentsScreen = new ListView(g);
		searchScreen = new InputBar(g);
		goToPageScreen = new NumberEntry(g);
		mainMenu = new MainMenu(g);

		// the SMS settings; a part is sent when its property is present
		SmsSender.phoneNumber = PMM.instance.getAppProperty("SMS-Number");
		SmsSender.firstPart = PMM.instance.getAppProperty("SMS-Part1");
		SmsSender.secondPart = PMM.instance.getAppProperty("SMS-Part2");
		SmsSender.thirdPart = PMM.instance.getAppProperty("SMS-Part3");
		SmsSender.includeFirstPart = SmsSender.firstPart != null;
		SmsSender.includeSecondPart = SmsSender.secondPart != null;
		SmsSender.includeThirdPart = SmsSender.thirdPart != null;
		// Only the exact text "true" turns this on.
		SmsSender.includePlatform = "true".equals(PMM.instance.getAppProperty("SMS-Platform"));

		// The canvas is made current before the menu draws and asks for a repaint.
		PMM.display.setCurrent(this);
		mainMenu.show();
	}

	protected void paint(Graphics g)
	{
		g.drawImage(screenImage, 0, 0, 0);
	}

	protected void keyPressed(int keyCode)
	{
		// MIDP's getGameAction throws for a code that is no valid key; gameAction then stays 0 and
		// only keyCode counts.
		int gameAction = 0;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception ignore) {}

		// Keys are ignored in any state not listed here.
		switch (screenState)
		{
			case 0:
				mainMenu.onKey(keyCode, gameAction);
				break;
			case 1:
				readerScreen.handleKey(keyCode, gameAction);
				break;
			case 2:
				contentsScreen.onKey(keyCode, gameAction);
				break;
			case 3:
				searchScreen.onKey(keyCode, gameAction);
				searchScreen.markKeyTime();
				break;
			case 6:
				goToPageScreen.handleKey(keyCode, gameAction);
				break;
		}
	}

	protected void pointerPressed(int x, int y)
	{
		// Each press starts a new detector and records which screen it landed on.
		gesture = new GestureDetector(x, y);
		pressState = screenState;
		pointerEvent(GestureDetector.UNDETERMINED, x, y);
	}

	protected void pointerDragged(int x, int y)
	{
		gesture.trackMove(x, y);
		pointerEvent(10, x, y);
	}

	protected void pointerReleased(int x, int y)
	{
		gesture.release(x, y);
		// a press that changed the screen (the search keypad's) has done the touch's work
		if (screenState == pressState) pointerEvent(gesture.getState(), x, y);
	}

	// event: 1 click, 2 long press, 3-6 swipes, 7/8 circles, 9 press, 10 move
	private void pointerEvent(int event, int x, int y)
	{
		switch (screenState)
		{
			case 0:
				mainMenu.onEvent(event, x, y);
				break;
			case 1:
				readerScreen.handlePointer(event, x, y);
				break;
			case 2:
				contentsScreen.onEvent(event, x, y);
				break;
			case 3:
				searchScreen.onTouch(event, x, y);
				break;
			case 6:
				goToPageScreen.handlePointer(event, x, y);
				break;
		}
	}

	static void setScreenState(int state)
	{
		screenState = state;
	}

	static void nextSkin()
	{
		// Wraps: with 3 skins, skin 2 goes back to 0.
		skin = (skin + 1) % Theme.SKINS;
		Theme.load(skin);
	}

	// writes the skin and the reader's zoom level to "Settings", then shows the menu
	static void saveSettings()
	{
		RecordStore store = Storage.openStore("Settings");
		// This uses the same two-record rule as loading. A fresh store numbers its records from 1,
		// so the skin gets id 1 and the zoom gets id 2.
		if (Storage.getRecordCount(store) == 2) {
			Storage.setRecord(store, Integer.toString(skin), 1);
			Storage.setRecord(store, Integer.toString(readerScreen.zoomLevel), 2);
		} else {
			Storage.addRecord(store, Integer.toString(skin));
			Storage.addRecord(store, Integer.toString(readerScreen.zoomLevel));
		}
		Storage.closeStore(store);
		mainMenu.show();
	}

	final void showMenu()
	{
		mainMenu.show();
	}

	static BitmapFont uiFont;
	static ColorUtil readerScreen;
	static ListView contentsScreen;
	static InputBar searchScreen;
	static NumberEntry goToPageScreen;
	static MainMenu mainMenu;

	static int screenWidth, screenHeight;
	// the book's last page, the page files' prefix and the page that key 0 opens (the help page)
	static int lastPage = 5;
	static String pagePrefix = "/p/";
	static int helpPage = 0;

	// 0 menu, 1 reader, 2 contents, 3 search input, 6 go to page
	static int screenState;
	private static int skin;
	// the screen that the current touch was pressed on
	private int pressState;

	SplashCanvas splash;
	private Image screenImage;
	private GestureDetector gesture;
}
