import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	
	BitmapFont()
	{
		offsetBase = 100;
	}

	// load a bitmap font and return the number of visible text rows (depends on screen height)
	public final int loadFont(int fontSize)
	{
		try {
		int fontNumber = fontSize;

		// Font numbers are clamped to the range 1..4.
		if (fontSize > 4) fontNumber = 4;
		if (fontSize <= 0) fontNumber = 1;

		fontImage = null;

		fontImage = Image.createImage("/gfx/font" + fontNumber + ".fnt");

		final InputStream inpStrm = getClass().getResourceAsStream("/gfx/font" + fontNumber + ".bin");

		// get character height (same for all characters)
		lineHeight = inpStrm.read();

		try {
			// Slots 0, 254 and 255 are not read from the file; an early end of stream leaves the
			// remaining glyphs at 0.
			for (short i = 1; i <= 247; i++) {

				// glyph offset is stored as two bytes: hundreds and remainder
				glyphOffsets[i] = (offsetBase * inpStrm.read() + inpStrm.read());

				glyphWidths[i] = (short)inpStrm.read();
				baseWidths[i] = glyphWidths[i];
	
				// these glyphs are drawn without advancing
				if (i > 124 && i < 137) glyphWidths[i] = 0;				
			}
		} catch (Exception ex) {
			// some characters are not available, ignore
		}
		
		inpStrm.close();

			// Fixed width of 1 for slots 0, 254 and 255.
			glyphWidths[0] = glyphWidths[0xFE] = glyphWidths[0xFF] = baseWidths[0]= baseWidths[0xFE] = baseWidths[0xFF] = 1;

		return MainCanvas.screenHeight / lineHeight;
		} catch (IOException e) {
			throw BitmapFont.<RuntimeException>sneakyThrow(e);
		}
	}

	// draw a single character to the specified coordinates
	public final void drawGlyph(Graphics g, int sym, int xx, int yy)
	{

		g.drawRegion(fontImage, glyphOffsets[sym], 0, baseWidths[sym], lineHeight, 0, xx, yy, 0);

	}

	// draw some text centered at the specified coordinates
	public final void drawCentered(Graphics g, int[] seq, int xx, int yy, int wd, int ht, boolean filled)
	{
		
		g.setStrokeStyle(Graphics.SOLID);
		
		g.drawRect(xx, yy, wd, ht);

		if (filled) g.fillRect(xx+2, yy+2, wd-4, ht-4);
		
		int pixelsNeeded = 0, plen = seq.length - 1;

		for (int i = 0; i <= plen; i++)
		{
			pixelsNeeded += glyphWidths[seq[i]];
		}

		// This is the right start position. For example, with wd 100 and text 40, it becomes
		// xx+70, and the text ends at xx+30.
		pixelsNeeded = xx + wd - (wd - pixelsNeeded) / 2;

		// draw text vertically centered
		yy = yy + (ht - lineHeight) / 2;

		// draw characters from right to left
		for (int i = 0; i <= plen; i++)
		{
			pixelsNeeded -= glyphWidths[seq[i]];
			if (pixelsNeeded >= xx) drawGlyph(g, seq[i], pixelsNeeded, yy);
			else break;
		}
	}

	// draw an array of characters right-aligned and return truncation indication
	public final boolean drawRightAligned(Graphics g, int[] seq, int plen, int xx, int yy, int wd, boolean forward)
	{
		// start position is from the right
		int width = xx;

		if (forward)
		{
			// draw characters in sequence order, moving left
			for (int i = 0; i <= plen; i++)
			{
				width -= glyphWidths[seq[i]];
				if (xx - width <= wd) drawGlyph(g, seq[i], width, yy);
				else break;
			}

			if (xx - width > wd)
				// truncation of text
				return true;
			else
				// text is fully visible
				return false;

		} else {
			// draw characters in reverse order, moving right
			for (int i = plen; i >= 0; i--)
			{
				if (width - xx > wd) break;
				drawGlyph(g, seq[i], width, yy);
				width += glyphWidths[seq[i]];
			}

			if (width - xx > wd)
				// truncation of text
				return true;
			else
				// text is fully visible
				return false;
		}

	}

	// draw text wrapped at word separators and return the height used
	public final int drawWrapped(Graphics g, int[] seq, int plen, int xx, int yy, int wd, int ht)
	{
		int x = xx, y = yy;
		int i = 0, j, k;
		int sym, symbolsNeeded;
		// A word longer than 31 glyphs overflows this buffer.
		int[] line = new int[32];

		do {
			sym = 0; symbolsNeeded = 0;

			// Collects one word up to and including the 0x97 separator; line[0] is left at 0.
			do {
				k = seq[i++];
				symbolsNeeded++;
				line[symbolsNeeded] = k;
				sym += glyphWidths[k];
			} while (!(k == 0x97) & (i < plen));

			// Starts a new line when the word does not fit in the remaining width.
			if (wd - (xx - x) < sym)
			{
				x = xx;
				y += lineHeight;
			}

			for (j = 0; j <= symbolsNeeded; j++)
			{
				x -= glyphWidths[line[j]];
				drawGlyph(g, line[j], x, y);
			}

		} while (!(i >= plen));

		// Height used, including the last line.
		return (y + lineHeight) - yy;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	final private int offsetBase;

	// vector of character width (# of pixels) needed to draw character with its index
	short[] glyphWidths = new short[256];

	// vector of character offset in font bitmap, index value = character index
	private int[] glyphOffsets = new int[256];

	// font bitmap
	private Image fontImage;
	private short[] baseWidths = new short[256];
	
	// character height (each character has the same height)
	int lineHeight;
}
