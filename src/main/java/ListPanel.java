import javax.microedition.lcdui.Graphics;

/**
 * The scrollbar at the left of the text area.
 */
public final class ListPanel {

	// draws the track and a thumb of thumbSize pixels, thumbPos pixels below the track's top
	static void drawScrollbar(Graphics g, int thumbSize, int thumbPos)
	{
		// The track fills the whole content height. The thumb is painted after it so that it shows
		// on top.
		g.setColor(Theme.highlightColor);
		g.fillRect(Theme.marginX, Theme.marginY, Theme.itemWidth, Theme.contentHeight);
		g.setColor(Theme.dimColor);
		g.fillRect(Theme.marginX, Theme.marginY + thumbPos, Theme.itemWidth, thumbSize);
	}

	static boolean inBounds(int x, int y)
	{
		// The same rectangle as the track; the right and bottom edges are exclusive.
		return x >= Theme.marginX && x < Theme.marginX + Theme.itemWidth && y >= Theme.marginY && y < Theme.marginY + Theme.contentHeight;
	}
}
