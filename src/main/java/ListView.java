import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView {

	public ListView (Graphics g)
	{
		// Items are 1-based; index 0 of items is never filled.
		savedIndex = 1; selected = 1; topIndex = 1; lastDrawn = 1; parentIndex = 0;

		graphics = g;

		animator = new HintPanel (graphics, 100, 2, false);

		try {
			subListIcon = Image.createImage("/gfx/if.bin");
			pageIcon = Image.createImage("/gfx/ii.bin");
		} catch (IOException e) {
		}

	}

	private void drawList()
	{
		stopAnimation();
		
		int i, y;

		graphics.drawImage(Theme.topImage, 0, 0, 0);

		graphics.setColor(Theme.dimColor);

		// calculate topIndex
		topIndex = selected - (visibleRows - 1) / 2;

		// adapt topIndex to be as large as possible within [1..itemCount]
		while (itemCount - topIndex + 1 < visibleRows)
		{
			topIndex--;
		}

		// A list shorter than visibleRows drives topIndex to 0 or below, so it is clamped to 1.
		if (topIndex <= 0) topIndex = 1;

		// draw (visibleRows) items starting with item at position (topIndex)
		i = topIndex;
		y = 1;
		while (y <= visibleRows & i <= itemCount)
		{
			if (i == selected)
			{
				graphics.fillRoundRect(Theme.marginX + Theme.itemWidth, Theme.marginY + (y - 1) * itemHeight, itemWidth, itemHeight, 8, 8);
				// Scrolling starts only when the text was truncated.
				if (MainCanvas.uiFont.drawRightAligned(graphics, items[i].text, items[i].text.length - 1, MainCanvas.screenWidth - Theme.marginX - 24, Theme.marginY + (y - 1) * itemHeight, itemWidth - 24, true))
				{
					// start scrolling of list item
					animator.start(items[i].text, items[i].text.length, new Rect(Theme.marginX + Theme.itemWidth, Theme.marginY + (y - 1) * itemHeight, itemWidth - 24, itemHeight), 0, null);
				}
			} else {
				MainCanvas.uiFont.drawRightAligned(graphics, items[i].text, items[i].text.length - 1, MainCanvas.screenWidth - Theme.marginX - 24, Theme.marginY + (y - 1) * itemHeight, itemWidth - 24, true);
			}

			// draw icon
			graphics.drawImage(items[i].subList == 0 ? pageIcon : subListIcon, MainCanvas.screenWidth - Theme.marginX - 24, Theme.marginY + (y - 1) * itemHeight + 1, 0);

			lastDrawn = i;
			y++;
			i++;
		}

		// draw scrollbar if there are more items than visible lines
		if (lastDrawn - topIndex + 1 < itemCount)
		{
			// Bar length and position are proportional to the list height. For example, with 20
			// items, 5 rows of 10 px and topIndex 6, bh is 5*50/20=12 and by is 5*50/20=12.
			int bh = (lastDrawn - topIndex + 1) * (visibleRows * itemHeight) / itemCount;
			int by = (topIndex - 1) * (visibleRows * itemHeight) / itemCount;
			ListPanel.drawScrollbar(graphics, bh, by);
		}

		MainCanvas.uiFont.drawRightAligned(graphics, Sequences.words3, Sequences.words3.length - 1, MainCanvas.screenWidth - Theme.marginY, 0, MainCanvas.screenWidth - 2 * Theme.marginY, true);

		HintPanel.drawSoftKeys(graphics, 0, 1);

		PMM.game.repaint();
	}

	// load indexArray from resources
	public final void reload(int index)
	{
		try {
			final int defaultSelection = 1;

			selected = defaultSelection;

			readIndex(defaultSelection);

		} finally {

			refresh();

		}
	}

	public final void refresh()
	{
		MainCanvas.setScreenState(2);
		drawList();
	}

	/**
	 * Wraps around: below 1 goes to the last item, and past the last item goes back to 1.
	 */
	private void setSelected(int value)
	{

		selected = value;

		if (selected <= 0) {
			selected = itemCount;
		}
		if (selected > itemCount) {
			selected = 1;
		}

		drawList();
	}

	// handle keys
	public final void onKey(int keyCode, int gameAction) {

		if (gameAction == Canvas.DOWN) setSelected(selected + 1);

		if (gameAction == Canvas.UP) setSelected(selected - 1);

		if (keyCode == Canvas.KEY_NUM7)
		{
			MainCanvas.nextSkin();
			drawList();
		}

		if (gameAction == Canvas.FIRE | HintPanel.isRightKey(keyCode)) {
			handleCommand(1);
			return;
		}

		// Key codes below -5 are also treated as back.
		if (HintPanel.isLeftKey(keyCode) | keyCode < -5) {
			handleCommand(0);
			return;
		}

	}

	public final void onEvent(int eventType, int x, int y)
	{
		switch (eventType) {
			case GestureDetector.CLICK:
				try {
				if (ListPanel.inBounds(x, y))
				{
					// handle pointer coordinates
					int index = (y - Theme.marginY) * itemCount / (itemHeight * visibleRows) + 1;
					setSelected(index);
				} else {
					handleCommand(HintPanel.zoneAt(x, y));
					handlePointer(x, y);
				}
				} catch (Exception ignore) {}
				break;

			case GestureDetector.LONGPRESS:
				try {
				if (handlePointer(x, y)) activateItem();
				} catch (Exception ignore) {}
				break;
			case GestureDetector.SWIPE_UP:
				setSelected(selected - 1);
				break;
			case GestureDetector.SWIPE_DOWN:
				setSelected(selected + 1);
				break;
			case GestureDetector.SWIPE_LEFT:
				break;
			case GestureDetector.SWIPE_RIGHT:
				break;
			case GestureDetector.SWIPE_ALL:
				MainCanvas.nextSkin();
				drawList();
				break;
		}
	}

	// -- PRIVATE METHODS --

	private void stopAnimation()
	{
		try { animator.stop(); } catch (Exception ignore) {}
	}

	private void activateItem()
	{
		stopAnimation();

		try {
	
		// A subList of 0 means a leaf item that opens its page; otherwise subList names the
		// sub-index to load.
		if (items[selected].subList == 0)
		{
			// open the page items[selected].page in the reader
			MainCanvas.readerScreen.openPage(items[selected].page, 2, 0, 2);
		} else {
			// submenu, build new index with startpos listItems[selected]
			savedIndex = selected;
			readIndex(items[selected].subList);

			// show new index
			selected = 1;
			drawList();
		}
		} catch (Exception ignore) {}
	}

	private void handleCommand(int side)
	{
		stopAnimation();

		if (side == 0) {
			// go back if allowed

			if (parentIndex != 0) {
				readIndex(parentIndex);
				selected = savedIndex;

				// The saved selection may exceed the parent's item count, and is reset to 1 if it
				// does.
				if (selected > itemCount) selected = 1;

				drawList();
			} else {
				MainCanvas.mainMenu.show();
			}
		} else if (side == 1) {

			activateItem();

		}
	}

	private boolean handlePointer(int x, int y)
	{
		boolean result = true;

		if (Theme.hitTest(x, y))
		{
			int lastSelected = selected;
			// Converts the tap into a row relative to topIndex.
			selected = (y - Theme.marginY) / itemHeight + topIndex;
			// A second tap on the selected row activates it here, so the caller must not again.
			if (lastSelected == selected)
			{
				try { activateItem(); } catch (Exception ignore) {}
				return false;
			}
			
			if (selected > itemCount)
			{
				selected = itemCount;
				result = false;
			}

			// redraw with different selected item
			drawList();
		} else {
			result = false;
		}

		return result;
	}

	final void computeLayout()
	{
		// get item height from font
		itemHeight = MainCanvas.uiFont.lineHeight;

		// calculate item width
		itemWidth = MainCanvas.screenWidth - 2 * Theme.marginX - Theme.itemWidth;

		// Number of whole rows that fit between the vertical margins.
		visibleRows = (MainCanvas.screenHeight - 2 * Theme.marginY) / itemHeight;

	}

	/**
	 * Format: two unsigned shorts (item count, parent index), then for each item one skipped byte,
	 * text bytes ended by 0xB6, page, and sub-list.
	 */
	private void readIndex(int index)
	{
		try {
		// calculate display metrics
		computeLayout();

		int i, j;
		topIndex = 1;
		items = null;

		// read index file
		i = 0;
		int ch;
		final int bufSize = 255;
		int[] msgBuf = new int[bufSize];

		final InputStream inpStrm = getClass().getResourceAsStream("/idx/idx" + index);
		final DataInputStream datStrm = new DataInputStream(inpStrm);

		itemCount = datStrm.readUnsignedShort();
		parentIndex = datStrm.readUnsignedShort();

		// One extra slot because items are 1-based.
		items = new Storage[itemCount + 1];

		// At least one item is always read, even if the count is 0.
		do {
			i++; j = 0;
			datStrm.read();
			// item text runs up to the terminator 0xB6
			do {
				ch = datStrm.read();
				// Text longer than 255 bytes is cut, but reading continues until the terminator.
				if (j < bufSize) msgBuf[j++] = ch;
			} while (ch != 0xB6);

			items[i] = new Storage (j);
			// j counts the terminator, so j-1 copies only the text; the buffer's last slot stays
			// unset.
			System.arraycopy(msgBuf, 0, items[i].text, 0, j - 1);
			items[i].page = datStrm.readUnsignedShort();
			items[i].subList = datStrm.readUnsignedShort();
		} while (i < itemCount);

		inpStrm.close();
		} catch (IOException e) {
			throw ListView.<RuntimeException>sneakyThrow(e);
		}

	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private int itemHeight, itemWidth;
	private int visibleRows;

	private int selected, topIndex, lastDrawn;

	private Storage[] items;
	private int itemCount;
	private int parentIndex;

	private int savedIndex;

	private Image pageIcon, subListIcon;

	private Graphics graphics;

	private HintPanel animator;
}
