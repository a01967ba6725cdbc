import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: continue reading, contents, go to page, search, settings, send SMS and exit,
 * under the title Sequences.words4.
 */
public final class MainMenu {

	public MainMenu(Graphics g)
	{
		graphics = g;
	}

	// an item's row: the UI font's line and a margin
	private static int rowHeight()
	{
		// The text is drawn 2 pixels into the row, leaving 2 below. A 12-pixel font gives 16-pixel
		// rows.
		return MainCanvas.uiFont.lineHeight + 4;
	}

	private void drawMenu()
	{
		int rowHeight = rowHeight();

		graphics.drawImage(Theme.topImage, 0, 0, 0);

		MainCanvas.uiFont.drawRightAligned(graphics, Sequences.words4, Sequences.words4.length - 1, MainCanvas.screenWidth - Theme.marginY, 0, MainCanvas.screenWidth - 2 * Theme.marginY, true);

		for (int i = 0; i < items.length; i++)
		{
			if (i == selected)
			{
				graphics.setColor(Theme.dimColor);
				// The highlight is painted before the text so the text stays on top.
				graphics.fillRoundRect(Theme.marginX, Theme.marginY + i * rowHeight, MainCanvas.screenWidth - 2 * Theme.marginX, rowHeight, 8, 8);
			}
			// The text ends 4 pixels inside the row's right edge and is given 8 pixels less than
			// the row width.
			MainCanvas.uiFont.drawRightAligned(graphics, items[i], items[i].length - 1, MainCanvas.screenWidth - Theme.marginX - 4, Theme.marginY + i * rowHeight + 2, MainCanvas.screenWidth - 2 * Theme.marginX - 8, true);
		}

		// Only the right soft key is shown; the left one gets no label.
		HintPanel.drawSoftKeys(graphics, -1, 1);

		PMM.game.repaint();
	}

	public final void show()
	{
		MainCanvas.setScreenState(0);
		drawMenu();
	}

	// puts the selection back on the first item and shows the menu
	public final void clear()
	{
		selected = 0;
		show();
	}

	public final void onKey(int keyCode, int gameAction)
	{
		if (gameAction == Canvas.UP) setSelected(selected - 1);

		if (gameAction == Canvas.DOWN) setSelected(selected + 1);

		if (gameAction == Canvas.FIRE | HintPanel.isRightKey(keyCode)) {
			openItem();
			return;
		}

		// also closes the SMS message
		if (HintPanel.isLeftKey(keyCode)) show();
	}

	public final void onEvent(int eventType, int x, int y)
	{
		// Only clicks count; long presses, swipes and circles are ignored.
		if (eventType != GestureDetector.CLICK) return;

		int zone = HintPanel.zoneAt(x, y);
		// Integer division truncates toward zero, so y just above marginY also gives row 0. The y
		// >= marginY test below keeps the title band from opening item 0.
		int row = (y - Theme.marginY) / rowHeight();

		if (zone == 1) {
			openItem();
		} else if (zone == 0) {
			show();
		} else if (y >= Theme.marginY && row < items.length) {
			selected = row;
			openItem();
		}
	}

	/**
	 * Wraps around: above the first item goes to the last, and past the last back to the first.
	 */
	private void setSelected(int value)
	{
		// Adding the length keeps the value positive: with 7 items, -1 gives 6 and 7 gives 0.
		selected = (value + items.length) % items.length;
		drawMenu();
	}

	private void openItem()
	{
		switch (selected)
		{
			case 0:
				MainCanvas.readerScreen.resumeFromSave(0, 0, 2);
				break;
			case 1:
				MainCanvas.contentsScreen.reload(1);
				break;
			case 2:
				MainCanvas.goToPageScreen.show();
				break;
			case 3:
				MainCanvas.searchScreen.setMode(0);
				break;
			case 4:
				// the help page with the soft keys save and menu
				MainCanvas.readerScreen.openPage(MainCanvas.helpPage, 0, 7, 6);
				break;
			case 5:
				SmsSender.trySend();
				new ChapterMenu(graphics, SmsSender.isSent() ? Sequences.words5 : Sequences.words9, 0, -1).draw();
				break;
			case 6:
				PMM.game.splash.showThirdScreen();
				break;
		}
	}

	private static final int[][] items = { Sequences.item0, Sequences.item1, Sequences.item2, Sequences.item3, Sequences.item4, Sequences.item5, Sequences.item6 };

	private int selected;

	private Graphics graphics;
}
