/*
 * Shows a book one page file at a time and lets the user read, move through and search it.
 * loadPage reads a page resource into pageData, indexPage splits it into display rows whose
 * starting byte offsets go into pageOffsets, and renderPage draws the window of visibleRows rows
 * beginning at topRow. Key and pointer handlers scroll, change page, zoom or skin, and store the
 * page number and top-row offset in the "Position" record store. findNext streams through the page
 * files for a code sequence and, on a match, loads and scrolls to that page and highlights it. The
 * methods share many scratch fields, and renderPage relies on indexPage having run on the current
 * pageData.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ColorUtil {
    /**
     * Byte offset in pageData of the top text row, restored from and saved to the "Position"
     * store; indexPage picks topRow as the row holding it, and 1 means the start of the page,
     * since layout begins at byte 1.
     */
    private int savedOffset;
    /**
     * Rows are numbered from 1, and this is one past the last row; pageOffsets[totalRows] holds
     * pageData.length, so the last row's length is computed like any other.
     */
    private int totalRows;
    /**
     * Font level from 1 to 4, stepped by cycleZoom; it starts at 0, so the first step gives 1.
     */
    int zoomLevel;
    /**
     * While a search result is drawn, this counts the byte position of each glyph, for comparison
     * with searchIndex.
     */
    private int drawnOffset;
    /**
     * Row counter reused by indexPage while laying out and by renderPage while drawing.
     */
    private int rowIndex;
    /**
     * Per row, a positive entry is the row's first byte offset in pageData and a negative entry
     * marks an image continuation row as -(image id * 1000 + pixel offset into the image); index 0
     * is unused and the array size caps the rows of a page.
     */
    private int[] pageOffsets;
    /**
     * Codes of the row being drawn, stored from index 1, so a row can hold at most 127 bytes.
     */
    private int[] rowCodes;
    private InputStream pageStream;
    /**
     * Page file being searched, left positioned after the last byte compared so the next findNext
     * resumes there.
     */
    private InputStream searchStream;
    /**
     * Font for page text: glyphWidths is indexed by code from 0 to 255 and lineHeight sets the row
     * pitch.
     */
    BitmapFont renderer;
    /**
     * Header strip of viewWidth by marginY pixels, holding the top of the background plus the
     * first row's text, drawn over topImage on every render.
     */
    private Image pageImage;
    /**
     * Chooses where leaving through left code 0 goes: 0 main menu, 2 contents screen, 6
     * page-number entry.
     */
    private int returnScreen;
    private int contentHeight;
    private int contentWidth;
    /**
     * Started by a touch that GestureDetector leaves undetermined inside Theme.hitTest, and
     * stopped by the next pointer event.
     */
    private PeriodicRunner autoScroller;
    private int viewHeight;
    private int viewWidth;
    /**
     * Page file now shown; nextPage and prevPage move it only within 0 to lastPage, and only pages
     * 1 to lastPage are saved as a position.
     */
    private int pageNumber;
    /**
     * First row in the window; the scroll methods keep it at 1 or more and keep topRow +
     * visibleRows within totalRows.
     */
    private int topRow;
    /**
     * Rows that fit in contentHeight, reduced to totalRows - 1 when the page is shorter.
     */
    private int visibleRows;

    private Graphics graphics;
    /**
     * Inline image loaded for one row and released once drawn.
     */
    private Image tileImage;
    private byte[] pageData;
    /**
     * Codes passed to drawSoftKeys and switched on by handleCommand; 0 and 2 are the defaults that
     * startSearch and resumeFromSave restore.
     */
    private int softKeyLeft;
    private int softKeyRight;

    // Startup/temp variables for rendering
    private int remainingBytes;
    private int lineWidth;
    private int tempIndex;
    private int tempWidth;
    private int currentByte;
    private int spaceCount;
    private int spaceWidth;
    private int spaceRemainder;
    /**
     * Position, counted from 1 within the row, of the last 151 code read; a row that overflows is
     * cut back to end there.
     */
    private int lastSpace;
    /**
     * Read cursor into pageData shared by layout and drawing.
     */
    private int bytePos;
    /**
     * Pen position; on text rows drawX moves from right to left.
     */
    private int drawX;
    private int drawY;

    // Search variables
    private int[] searchCodes;
    /**
     * Count of bytes read from searchStream in the current page file, so after reading the byte at
     * offset p it is p + 1.
     */
    private int searchIndex;
    /**
     * True while a search result is on screen: renderPage shows soft keys 5 and 4, the left soft
     * key clears it and the right one finds the next match.
     */
    private boolean overlayMode = false;
    /**
     * Set once a search step has drawn the progress frame; while set, drawProgress only extends
     * the bar and renderPage highlights the match on searchPage. renderPage clears it after
     * drawing.
     */
    private boolean dirty = false;
    /**
     * Page file being scanned, from 1 up to lastPage + 1 once all pages are done.
     */
    private int searchPage;
    /**
     * Codes compared after the first one, skipped codes excluded.
     */
    private int matchIndex;
    /**
     * Bytes read after the first matched byte, skipped codes included.
     */
    private int matchLength;
    /**
     * While scanning, the number of codes to match; while a result is drawn, the number of page
     * bytes the match spans, which sets the highlight width.
     */
    private int matchTarget = 0;
    private int loadCount = 0;
    /**
     * Opened and closed around each save or restore, so it is not held open between calls.
     */
    private RecordStore positionStore;

    /**
     * Starts with no page loaded: savedOffset 1 puts the first page shown at its top, and soft
     * keys 0 and 2 are the same defaults startSearch uses.
     */
    public ColorUtil(Graphics g) {
        this.pageStream = null;
        this.rowCodes = new int[128];
        this.viewWidth = MainCanvas.screenWidth;
        this.viewHeight = MainCanvas.screenHeight;
        this.graphics = g;
        this.renderer = new BitmapFont();
        this.savedOffset = 1;
        this.pageOffsets = new int[4096];
        this.autoScroller = new PeriodicRunner(500, 1);
        this.softKeyLeft = 0;
        this.softKeyRight = 2;
    }

    /**
     * Shows page at its top; mode is kept in returnScreen to pick the screen the left soft key
     * returns to. A failure while loading is ignored, and the screen state is then not changed.
     */
    public final void openPage(int page, int mode, int leftKey, int rightKey) {
        this.returnScreen = mode;
        this.softKeyLeft = leftKey;
        this.softKeyRight = rightKey;
        try {
            this.pageNumber = page;
            this.savedOffset = 1;
            this.showPage(this.pageNumber);
        } catch (Exception e) {
            // ignore
        }
    }

    // The arguments are not used; the stored position decides what is shown.
    public final void resumeFromSave(int mode, int leftKey, int rightKey) {
        // Return screen and soft keys go back to their defaults: main menu, left code 0, right
        // code 2.
        this.returnScreen = 0;
        this.softKeyLeft = 0;
        this.softKeyRight = 2;
        try {
            this.savedOffset = 1;
            this.pageNumber = 1;
            this.positionStore = Storage.openStore("Position");
            // With exactly two records, record 1 is the page number and record 2 the top-row
            // offset, as savePosition writes them; any other count opens page 1 at its top. A
            // record that does not parse as a number ends the call before showPage.
            if (Storage.getRecordCount(this.positionStore) == 2) {
                this.pageNumber = Integer.parseInt(Storage.getRecord(this.positionStore, 1));
                this.savedOffset = Integer.parseInt(Storage.getRecord(this.positionStore, 2));
            }
            Storage.closeStore(this.positionStore);
            this.showPage(this.pageNumber);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Search progress bar: the 46-pixel inner bar fills in proportion to searchPage over
     * lastPage, e.g. page 5 of 20 gives 46 * 5 / 20 = 11 pixels. The icon and frame are drawn
     * only while dirty is false; later calls within one search only extend the bar.
     */
    private void drawProgress() {
        if (!this.dirty) {
            this.graphics.drawImage(Theme.backgroundImage, (this.viewWidth - 48) / 2, (this.viewHeight - 48) / 2, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(0);
            this.graphics.fillRect((this.viewWidth - 48) / 2, this.viewHeight / 2 + 24, 48, 4);
        }
        this.graphics.setColor(Theme.dimColor);
        this.graphics.fillRect((this.viewWidth - 48) / 2 + 1, this.viewHeight / 2 + 25, 46 * this.searchPage / MainCanvas.lastPage, 2);
        PMM.game.repaint();
        PMM.game.serviceRepaints();
    }

    /**
     * Draws visibleRows rows from topRow, right to left: each text row starts at the right margin
     * and drawX moves left by each glyph width. It also records the top row's offset in savedOffset
     * and clears dirty.
     */
    private void renderPage() {
        // The background goes down first and the header strip from indexPage over it, before the
        // clip is narrowed to the content area.
        this.graphics.drawImage(Theme.topImage, 0, 0, 0);
        this.graphics.drawImage(this.pageImage, 0, 0, 0);
        this.rowIndex = this.topRow;
        this.drawY = Theme.marginY;
        // Byte 1 is the fallback when the top row is an image continuation row, whose entry is
        // negative.
        this.bytePos = 1;
        // Clip covers the content area from marginX + itemWidth, contentWidth wide, so glyphs and
        // images past its edges are cut off.
        this.graphics.setClip(Theme.marginX + Theme.itemWidth, Theme.marginY, this.contentWidth, this.contentHeight);
        // Only a positive entry is a text offset; an image continuation row leaves bytePos and
        // savedOffset as they are.
        if (this.pageOffsets[this.rowIndex] > 0) {
            this.bytePos = this.pageOffsets[this.rowIndex];
            this.savedOffset = this.bytePos;
        }
        do {
            if (this.pageOffsets[this.rowIndex] > 0) {
                this.bytePos = this.pageOffsets[this.rowIndex];
                this.drawnOffset = this.bytePos;
            }
            // Code 253 starts an inline image; negative offsets are its continuation rows
            if (this.pageData[this.bytePos] + 256 == 253 | this.pageOffsets[this.rowIndex] < 0) {
                try {
                    // A byte holds code 253 as -3, and -3 + 256 = 253; a non-negative byte gives
                    // 256 or more, so only the signed form matches.
                    if (this.pageData[this.bytePos] + 256 == 253) {
                        // The byte after 253 is the image id, used to build the resource name.
                        this.tileImage = Image.createImage("/ix/i" + Integer.toString(this.pageData[++this.bytePos]) + ".bin");
                        this.tempWidth = this.tileImage.getHeight();
                        // Draw height is the image height cut to the space left in the content
                        // area, contentHeight - (drawY - marginY); e.g. contentHeight 200 with
                        // drawY 150 and marginY 30 leaves 80 pixels.
                        this.tempIndex = this.tempWidth > this.contentHeight - this.drawY + Theme.marginY ? this.contentHeight - this.drawY + Theme.marginY : this.tempWidth;
                        this.tempWidth = this.contentWidth > this.tileImage.getWidth() ? this.tileImage.getWidth() : this.contentWidth;
                        // Image width is cut to contentWidth and centred in the content area.
                        this.drawX = (this.contentWidth - this.tempWidth) / 2 + Theme.marginX + Theme.itemWidth;
                        this.graphics.drawRegion(this.tileImage, 0, 0, this.tempWidth, this.tempIndex, 0, this.drawX, this.drawY, 0);
                        // Steps past the id byte.
                        ++this.bytePos;
                    } else {
                        // Decodes the entry written by indexPage: with lineHeight 20, the second
                        // continuation row of image 5 holds -(5 * 1000 + 40) = -5040, so 5040 /
                        // 1000 gives image 5 and 5040 % 1000 gives source row 40. This holds only
                        // while the pixel offset stays below 1000.
                        this.tileImage = Image.createImage("/ix/i" + Integer.toString(-this.pageOffsets[this.rowIndex] / 1000) + ".bin");
                        // Height left in the image below that source row.
                        this.tempWidth = this.tileImage.getHeight() - -this.pageOffsets[this.rowIndex] % 1000;
                        this.tempIndex = this.tempWidth > this.contentHeight - this.drawY + Theme.marginY ? this.contentHeight - this.drawY + Theme.marginY : this.tempWidth;
                        this.tempWidth = this.contentWidth > this.tileImage.getWidth() ? this.tileImage.getWidth() : this.contentWidth;
                        this.drawX = (this.contentWidth - this.tempWidth) / 2 + Theme.marginX + Theme.itemWidth;
                        this.graphics.drawRegion(this.tileImage, 0, -this.pageOffsets[this.rowIndex] % 1000, this.tempWidth, this.tempIndex, 0, this.drawX, this.drawY, 0);
                    }
                    // Rows used are drawn height / lineHeight + 1, the same count indexPage
                    // reserves; e.g. 45 pixels at lineHeight 20 take 3 rows, so rowIndex and drawY
                    // jump past all of them at once.
                    this.tempWidth = this.tempIndex / this.renderer.lineHeight + 1;
                    this.rowIndex += this.tempWidth;
                    this.drawY += this.tempWidth * this.renderer.lineHeight;
                    // Releases the image so only one is held at a time.
                    this.tileImage = null;
                } catch (Exception e) {
                    // ignore
                }
            } else {
                // Text rows start at the right margin and are drawn leftward.
                this.drawX = this.viewWidth - Theme.marginX;
                this.spaceCount = 0;
                // The next row's offset ends this row; for the last row it is the pageData.length
                // sentinel.
                this.remainingBytes = this.pageOffsets[this.rowIndex + 1] - this.bytePos;
                this.lineWidth = 0;
                this.spaceWidth = 0;
                this.spaceRemainder = 0;
                this.tempIndex = 1;
                // First pass: copies the row's codes into rowCodes and sums their widths before
                // anything is drawn, since justification needs the total.
                while (this.remainingBytes >= this.tempIndex) {
                    this.currentByte = this.pageData[this.bytePos++];
                    // Bytes are signed, so adding 256 maps them to the codes 0 to 255 that index
                    // glyphWidths.
                    if (this.currentByte < 0) {
                        this.currentByte += 256;
                    }
                    if (this.currentByte == 151) {
                        ++this.spaceCount;
                    }
                    this.rowCodes[this.tempIndex] = this.currentByte;
                    this.lineWidth += this.renderer.glyphWidths[this.currentByte];
                    ++this.tempIndex;
                }
                // Justify: spread the free width over the spaces unless the row ends a paragraph
                if (this.spaceCount > 1 && this.currentByte != 255) {
                    // A wrapped row ends with the 151 it broke at, so that code is dropped from
                    // the count, the byte total and the width, and is not drawn.
                    --this.spaceCount;
                    --this.remainingBytes;
                    this.lineWidth -= this.renderer.glyphWidths[151];
                    // E.g. contentWidth 200, a width of 186 without the trailing code, and three
                    // gaps leave 14 free pixels: spaceWidth 4 and spaceRemainder 2.
                    this.spaceWidth = (this.contentWidth - this.lineWidth) / this.spaceCount;
                    this.spaceRemainder = (this.contentWidth - this.lineWidth) % this.spaceCount;
                }
                this.tempIndex = 1;
                while (this.remainingBytes >= this.tempIndex) {
                    // Keeps the glyph's right edge, used as the right side of the highlight box.
                    this.tempWidth = this.drawX;
                    this.drawX -= this.renderer.glyphWidths[this.rowCodes[this.tempIndex]];
                    if (this.rowCodes[this.tempIndex] == 151) {
                        this.drawX -= this.spaceWidth;
                        // The leftover pixels go one each to the first gaps drawn, which are the
                        // rightmost ones.
                        if (this.spaceRemainder-- > 0) {
                            --this.drawX;
                        }
                    }
                    // While a search result is shown, a glyph whose position lies in [searchIndex,
                    // searchIndex + matchTarget) gets a dimColor box. The box runs from the
                    // glyph's left edge to the previous x.
                    if (this.dirty && this.pageNumber == this.searchPage) {
                        // drawnOffset starts at the row's offset o and is raised before the test,
                        // so the row's first glyph counts as o + 1.
                        ++this.drawnOffset;
                        if (this.drawnOffset >= this.searchIndex && this.drawnOffset < this.searchIndex + this.matchTarget) {
                            this.graphics.setColor(Theme.dimColor);
                            this.graphics.fillRect(this.drawX, this.drawY, this.tempWidth - this.drawX, this.renderer.lineHeight);
                        }
                    }
                    // The glyph is drawn after its highlight so it shows over the box.
                    this.renderer.drawGlyph(this.graphics, this.rowCodes[this.tempIndex], this.drawX, this.drawY);
                    ++this.tempIndex;
                }
                this.drawY += this.renderer.lineHeight;
                ++this.rowIndex;
            }
        } while (this.rowIndex - this.topRow < this.visibleRows);
        // Clip reset so the scrollbar and soft keys outside the content area can be drawn.
        this.graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
        if (this.visibleRows < this.totalRows - 1) {
            // Thumb size and position scale rows to contentHeight; e.g. 40 rows, 10 visible and
            // contentHeight 200 give a 50-pixel thumb, and topRow 11 puts it 50 pixels down.
            int thumbSize = this.visibleRows * this.contentHeight / (this.totalRows - 1);
            int thumbPos = (this.topRow - 1) * this.contentHeight / (this.totalRows - 1);
            ListPanel.drawScrollbar(this.graphics, thumbSize, thumbPos);
        }
        if (this.overlayMode) {
            HintPanel.drawSoftKeys(this.graphics, 5, 4);
        } else {
            HintPanel.drawSoftKeys(this.graphics, this.softKeyLeft, this.softKeyRight);
        }
        // Clearing dirty limits the highlight to this draw; a later scroll redraws without it.
        this.dirty = false;
        // Only queues a repaint, while drawProgress also waits for it with serviceRepaints.
        PMM.game.repaint();
    }

    /**
     * Lays pageData out into rows for the current font and content width. It sets topRow to the
     * row holding byte savedOffset, draws row 1 as the header into pageImage, then redraws.
     */
    private void indexPage() throws IOException {
        this.pageImage = null;
        // A new header image on each layout, so its size follows the current viewWidth and
        // marginY.
        this.pageImage = Image.createImage(this.viewWidth, Theme.marginY);
        Graphics graphics = this.pageImage.getGraphics();
        graphics.drawRegion(Theme.topImage, 0, 0, this.viewWidth, Theme.marginY, 0, 0, 0, 0);
        // Content size is read from Theme at each layout, so a skin change from nextSkin takes
        // effect here.
        this.contentWidth = Theme.contentWidth;
        this.contentHeight = Theme.contentHeight;
        // E.g. contentHeight 200 and lineHeight 18 give 11 rows.
        this.visibleRows = this.contentHeight / this.renderer.lineHeight;
        // Indexed by byte offset, so the first row must end before offset 64.
        int[] headerCodes = new int[64];
        this.rowIndex = 1;
        this.bytePos = 1;
        do {
            // The row's start is recorded and rowIndex moves past it, which is why the current row
            // is rowIndex - 1 below.
            this.pageOffsets[this.rowIndex++] = this.bytePos;
            // lastSpace starts at 1, so a row that overflows with no 151 code keeps only its first
            // byte.
            this.lastSpace = 1;
            this.remainingBytes = 0;
            this.lineWidth = 0;
            do {
                // Every offset is checked as it is read, so topRow becomes the row holding byte
                // savedOffset even when that offset now falls mid-row. A byte read again after a wrap
                // is credited to the later row, where it is drawn.
                if (this.bytePos == this.savedOffset) {
                    this.topRow = this.rowIndex - 1;
                }
                ++this.remainingBytes;
                this.currentByte = this.pageData[this.bytePos++];
                if (this.currentByte < 0) {
                    this.currentByte += 256;
                }
                // rowIndex is 2 only while row 1 is built, so headerCodes collects the first row's
                // codes at their own offsets, from index 1.
                if (this.rowIndex == 2) {
                    headerCodes[this.bytePos - 1] = this.currentByte;
                }
                if (this.currentByte == 151) {
                    // Remembers where in the row the latest 151 code sits, as the wrap point.
                    this.lastSpace = this.remainingBytes;
                } else if (this.currentByte == 253) {
                    // Code 253 is followed by the image id; the image is loaded here only to learn
                    // its height.
                    byte imageId = this.pageData[this.bytePos++];
                    // Rows for the image are height / lineHeight + 1; the row holding 253 is the
                    // first, and each further row gets a negative entry with the id and its pixel
                    // offset, e.g. a 45-pixel image at lineHeight 20 gets entries for offsets 20
                    // and 40. The row then ends right after the id.
                    int imageRows = Image.createImage("/ix/i" + Integer.toString(imageId) + ".bin").getHeight() / this.renderer.lineHeight + 1;
                    this.tempIndex = 1;
                    while (this.tempIndex < imageRows) {
                        this.pageOffsets[this.rowIndex++] = -(imageId * 1000 + this.tempIndex * this.renderer.lineHeight);
                        ++this.tempIndex;
                    }
                    break;
                }
                // Width includes the byte just read, so the byte that overflows is counted and
                // then given back by the wrap.
                this.lineWidth += this.renderer.glyphWidths[this.currentByte];
                if (this.contentWidth < this.lineWidth) {
                    // Wrap back to the last space
                    this.bytePos -= this.remainingBytes - this.lastSpace;
                    break;
                }
            } while (this.currentByte != 255);
        } while (this.bytePos < this.pageData.length - 1);
        // totalRows is the next free index, one past the last row.
        this.totalRows = this.rowIndex;
        this.pageOffsets[this.totalRows] = this.pageData.length;
        if (this.totalRows - 1 < this.visibleRows) {
            this.visibleRows = this.totalRows - 1;
        }
        // Keeps the window ending at the last row when the saved offset lies near the page end or
        // the new layout has fewer rows.
        if (this.topRow + this.visibleRows > this.totalRows) {
            this.topRow = this.totalRows - this.visibleRows;
        }
        // Draws row 1's codes, pageOffsets[2] - pageOffsets[1] of them, right-aligned into the
        // header strip.
        MainCanvas.uiFont.drawRightAligned(this.pageImage.getGraphics(), headerCodes, this.pageOffsets[2] - this.pageOffsets[1], this.viewWidth - Theme.marginY, 0, this.viewWidth - 2 * Theme.marginY, true);
        this.renderPage();
    }

    /**
     * Reads page file pagePrefix + page + ".bin" into pageData, sized by available(), and lays
     * it out. Checked exceptions leave through rethrow without being declared.
     */
    private void loadPage(int page) {
        try {
            this.pageNumber = page;
            // Closes the previous page's stream before opening the next.
            if (this.pageStream != null) {
                this.pageStream.close();
                this.pageStream = null;
            }
            this.pageStream = this.getClass().getResourceAsStream(MainCanvas.pagePrefix + page + ".bin");
            this.pageData = null;
            // available() is taken as the whole file size, and readFully fills exactly that many
            // bytes.
            this.pageData = new byte[this.pageStream.available()];
            new DataInputStream(this.pageStream).readFully(this.pageData);
            this.indexPage();
            this.loadCount = 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Leaves search overlay mode, loads the page, then sets screen state 1, the same state refresh
     * and startSearch set.
     */
    private void showPage(int page) {
        this.overlayMode = false;
        this.loadPage(page);
        MainCanvas.setScreenState(1);
    }

    /**
     * Lays out the current pageData again without reading the file, for when font or Theme sizes
     * change; an IOException is ignored.
     */
    public final void refresh() {
        MainCanvas.setScreenState(1);
        try {
            this.indexPage();
        } catch (IOException iOException) {
            // ignore
        }
    }

    /**
     * Scans the page files for searchCodes, resuming where the last call stopped, so a call from
     * the right soft key finds the next match. A 0 byte ends a page file and the scan moves on, up
     * to lastPage. With no match left, a ChapterMenu of words7 is shown.
     */
    private void findNext() {
        try {
            // The frame is drawn while dirty is still false, then dirty is set so later
            // drawProgress calls only extend the bar.
            this.drawProgress();
            this.dirty = true;
            this.overlayMode = true;
            do {
                // Reads byte by byte until searchCodes[0] appears.
                this.currentByte = this.searchStream.read();
                // The byte at file offset p leaves searchIndex at p + 1, the same count renderPage
                // keeps in drawnOffset.
                ++this.searchIndex;
                // A 0 byte ends a page: the next page file is opened if one is left, and
                // searchIndex restarts at 0 for it.
                if (this.currentByte == 0) {
                    ++this.searchPage;
                    if (this.searchPage <= MainCanvas.lastPage) {
                        this.searchStream.close();
                        this.searchStream = this.getClass().getResourceAsStream(MainCanvas.pagePrefix + this.searchPage + ".bin");
                        this.drawProgress();
                    }
                    this.searchIndex = 0;
                    continue;
                }
                if (this.currentByte != this.searchCodes[0]) continue;
                // Both counters restart for each candidate start.
                this.matchIndex = 0;
                this.matchLength = 0;
                while (true) {
                    this.currentByte = this.searchStream.read();
                    ++this.searchIndex;
                    ++this.matchLength;
                    // These codes are skipped while comparing
                    if (this.currentByte >= 125 && this.currentByte <= 136 || this.currentByte >= 85 && this.currentByte <= 88) {
                        // Skipped codes still count in matchLength, so the highlight spans them.
                        continue;
                    }
                    ++this.matchIndex;
                    // The check against matchTarget comes before the compare, so a success has
                    // read one byte past the match. matchLength then equals the matched bytes
                    // including the first. E.g. when "ab" is found at p, searchIndex ends at p + 3
                    // and matchLength is 2.
                    if (this.matchIndex >= this.matchTarget || this.currentByte != this.searchCodes[this.matchIndex]) {
                        break;
                    }
                }
                // A 0 byte reached during a partial match moves to the next page; the bytes of
                // that partial match are not read again.
                if (this.currentByte == 0) {
                    ++this.searchPage;
                    if (this.searchPage <= MainCanvas.lastPage) {
                        this.searchStream.close();
                        this.searchStream = this.getClass().getResourceAsStream(MainCanvas.pagePrefix + this.searchPage + ".bin");
                        this.drawProgress();
                    }
                    this.searchIndex = 0;
                    continue;
                }
                // The bytes read past the first one are read again: all of them after a failed
                // partial match, and the one read past a success, so a match that starts among
                // them is found. The page file is opened again and skipped to that byte.
                this.searchIndex -= this.matchIndex != this.matchTarget ? this.matchLength : 1;
                this.searchStream.close();
                this.searchStream = this.getClass().getResourceAsStream(MainCanvas.pagePrefix + this.searchPage + ".bin");
                this.searchStream.skip(this.searchIndex);
                // Without a full match the scan goes on from the byte after the candidate start.
                if (this.matchIndex != this.matchTarget) continue;
                // Moves searchIndex back to the first matched byte's count: in the "ab" case, p +
                // 3 less 1 above and less 1 here gives p + 1, the drawnOffset of the glyph at p.
                this.searchIndex -= this.matchLength - 1;
                // matchTarget now holds the page-byte span, for the highlight.
                this.matchTarget = this.matchLength;
                if (this.pageNumber != this.searchPage) {
                    this.loadPage(this.searchPage);
                }
                // Scrolls so the row holding the first matched byte is on top, then draws with the
                // highlight.
                this.seekRow(this.searchIndex);
                this.dirty = true;
                this.renderPage();
                // Restores searchIndex to the stream position set by the skip, p + 2 in the
                // example, so the next call resumes right after the match.
                this.searchIndex += this.matchLength - 1;
                // matchTarget goes back to the code count for the next scan.
                this.matchTarget = this.searchCodes.length;
                return;
            } while (this.searchPage <= MainCanvas.lastPage);
            // With all pages scanned, a message screen of words7 is drawn in place of the page.
            new ChapterMenu(this.graphics, Sequences.words7, 0, -1).draw();
        } catch (Exception e) {
            // ignore
        }
    }

    public final void startSearch(int[] codes, int length) {
        MainCanvas.setScreenState(1);
        this.searchCodes = null;
        this.searchCodes = new int[length];
        // Copies the first length codes, so later changes to codes do not alter the search.
        System.arraycopy(codes, 0, this.searchCodes, 0, length);
        try {
            // The close fails when no search has run yet and searchStream is null; that exception
            // is ignored.
            this.searchStream.close();
        } catch (Exception exception) {
            // ignore
        }
        // A search begins at the start of page 1, whatever page is shown.
        this.searchStream = this.getClass().getResourceAsStream(MainCanvas.pagePrefix + "1.bin");
        this.searchPage = 1;
        this.searchIndex = 0;
        this.matchTarget = length;
        this.returnScreen = 0;
        this.softKeyLeft = 0;
        this.softKeyRight = 2;
        try {
            this.findNext();
        } catch (Exception exception) {
            // ignore
        }
    }

    /**
     * Finds the first row whose start is greater than offset, so the row before it holds offset;
     * negative image entries are below any offset and are passed over. E.g. rows starting at 1, 40
     * and 85 with offset 50 stop at row 3, and setTopRow puts row 2 on top. The scan also stops at
     * totalRows.
     */
    private void seekRow(int offset) {
        this.tempIndex = 0;
        while (offset >= this.pageOffsets[++this.tempIndex] && this.tempIndex < this.totalRows) {
        }
        this.setTopRow(this.tempIndex);
    }

    /**
     * Puts row - 1 on top, clamped so the window ends at the last row and starts at row 1, and
     * stores that row's offset in savedOffset.
     */
    private void setTopRow(int row) {
        this.topRow = row - 1;
        if (this.topRow + this.visibleRows > this.totalRows) {
            this.topRow = this.totalRows - this.visibleRows;
        }
        if (this.topRow <= 0) {
            this.topRow = 1;
        }
        this.savedOffset = this.pageOffsets[this.topRow];
    }

    /**
     * Only topRow changes here; renderPage then records the new top row's offset in savedOffset.
     */
    public final void scrollUp(int rows) {
        this.topRow -= rows;
        if (this.topRow <= 0) {
            this.topRow = 1;
        }
        this.renderPage();
    }

    /**
     * Keeps the last row at the bottom of the window; the result stays at 1 or more because
     * indexPage keeps visibleRows at most totalRows - 1.
     */
    public final void scrollDown(int rows) {
        this.topRow += rows;
        if (this.topRow + this.visibleRows > this.totalRows) {
            this.topRow = this.totalRows - this.visibleRows;
        }
        this.renderPage();
    }

    /**
     * Moves by a whole window.
     */
    private void pageUp() {
        this.scrollUp(this.visibleRows);
    }

    private void pageDown() {
        this.scrollDown(this.visibleRows);
    }

    /**
     * Pages run from 0 to lastPage; at either end the current page is only redrawn. A new
     * page opens at its top.
     */
    private void nextPage() {
        if (this.pageNumber < MainCanvas.lastPage && this.pageNumber >= 0) {
            this.savedOffset = 1;
            try {
                // pageNumber is raised before loadPage, which also stores it.
                this.loadPage(++this.pageNumber);
            } catch (Exception exception) {
                // ignore
            }
        }
        this.renderPage();
    }

    private void prevPage() {
        if (this.pageNumber > 0 && this.pageNumber <= MainCanvas.lastPage) {
            this.savedOffset = 1;
            try {
                this.loadPage(--this.pageNumber);
            } catch (Exception exception) {
                // ignore
            }
        }
        this.renderPage();
    }

    /**
     * The tests are not exclusive: game actions and key codes are checked one after another, so a
     * key that matches a game action and a listed key code runs both until a branch returns.
     */
    public final void handleKey(int key, int action) {
        if (action == Canvas.UP) {
            this.scrollUp(1);
        }
        if (action == Canvas.DOWN) {
            this.scrollDown(1);
        }
        if (action == Canvas.RIGHT) {
            this.nextPage();
        }
        if (action == Canvas.LEFT) {
            this.prevPage();
        }
        if (key == Canvas.KEY_NUM9) {
            this.pageDown();
        }
        if (key == Canvas.KEY_NUM3) {
            this.pageUp();
        }
        if (key == Canvas.KEY_NUM1) {
            this.cycleZoom();
        }
        if (key == Canvas.KEY_NUM7) {
            // Changes the skin and lays the page out again with the new Theme sizes; an
            // IOException here is rethrown unchecked, while the swipe path ignores it.
            MainCanvas.nextSkin();
            try {
                this.indexPage();
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
        // Saves the position, then opens page helpPage at its top. Page 0 never overwrites the
        // saved position.
        if (key == Canvas.KEY_NUM0) {
            if (this.pageNumber > 0 && this.pageNumber <= MainCanvas.lastPage) {
                this.savePosition();
            }
            this.savedOffset = 1;
            this.loadPage(MainCanvas.helpPage);
        }
        if (key == Canvas.KEY_POUND) {
            MainCanvas.goToPageScreen.show();
            return;
        }
        if (action == Canvas.FIRE) {
            if (this.pageNumber > 0 && this.pageNumber <= MainCanvas.lastPage) {
                this.savePosition();
            }
            MainCanvas.mainMenu.show();
            return;
        }
        // The star key or the right soft key acts as side 1; the | operator evaluates both tests.
        if (key == Canvas.KEY_STAR | HintPanel.isRightKey(key)) {
            this.handleCommand(1);
            return;
        }
        // The left soft key or any key code below -5 acts as side 0.
        if (HintPanel.isLeftKey(key) | key < -5) {
            this.handleCommand(0);
            return;
        }
    }

    /**
     * Writes the page number as record 1 and savedOffset as record 2, as decimal strings; they are
     * replaced in place when exactly two records exist and appended otherwise.
     */
    private void savePosition() {
        this.positionStore = Storage.openStore("Position");
        if (Storage.getRecordCount(this.positionStore) == 2) {
            Storage.setRecord(this.positionStore, Integer.toString(this.pageNumber), 1);
            Storage.setRecord(this.positionStore, Integer.toString(this.savedOffset), 2);
        } else {
            Storage.addRecord(this.positionStore, Integer.toString(this.pageNumber));
            Storage.addRecord(this.positionStore, Integer.toString(this.savedOffset));
        }
        Storage.closeStore(this.positionStore);
    }

    /**
     * Steps through levels 1, 2, 3, 4 and back to 1.
     */
    private void cycleZoom() {
        if (this.zoomLevel == 4) {
            this.zoomLevel = 1;
        } else {
            ++this.zoomLevel;
        }
        try {
            // Loads the font for the new level, then lays the page out again, since glyph widths
            // and lineHeight change.
            this.visibleRows = this.renderer.loadFont(this.zoomLevel);
            this.indexPage();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * side 0 is the left soft key and 1 the right; each side acts on the code now assigned to it,
     * and codes not listed do nothing.
     */
    private void handleCommand(int side) {
        if (side == 0) {
            switch (this.softKeyLeft) {
                case 0: {
                    // With a search result shown, the left key only clears the overlay and redraws
                    // the page.
                    if (this.overlayMode) {
                        this.overlayMode = false;
                        this.renderPage();
                        return;
                    }
                    if (this.pageNumber > 0 && this.pageNumber <= MainCanvas.lastPage) {
                        this.savePosition();
                    }
                    // returnScreen picks the screen to return to. NumberEntry passes 6, so leaving
                    // returns to goToPageScreen.
                    switch (this.returnScreen) {
                        case 0: {
                            MainCanvas.mainMenu.show();
                            return;
                        }
                        case 2: {
                            MainCanvas.contentsScreen.refresh();
                            return;
                        }
                        case 6: {
                            MainCanvas.goToPageScreen.show();
                            return;
                        }
                    }
                    return;
                }
                case 7: {
                    MainCanvas.saveSettings();
                    return;
                }
            }
            return;
        }
        if (side == 1) {
            switch (this.softKeyRight) {
                case 2: {
                    if (this.overlayMode) {
                        this.findNext();
                        return;
                    }
                    MainCanvas.searchScreen.setMode(1);
                    break;
                }
                case 6: {
                    PMM.game.showMenu();
                }
            }
        }
    }

    public final void handlePointer(int type, int x, int y) {
        // Any pointer event first stops auto-scroll.
        if (this.autoScroller.running) {
            this.autoScroller.stop();
        }
        switch (type) {
            case GestureDetector.CLICK: {
                try {
                    if (ListPanel.inBounds(x, y)) {
                        // Maps the tap height to a row; e.g. marginY 30, contentHeight 200 and
                        // totalRows 41 turn y = 130 into 100 * 41 / 200 = 20, and setTopRow puts
                        // row 19 on top.
                        this.setTopRow((y - Theme.marginY) * this.totalRows / this.contentHeight);
                        this.renderPage();
                    } else {
                        // Other taps go to the soft key zone under the pointer.
                        this.handleCommand(HintPanel.zoneAt(x, y));
                    }
                } catch (Exception exception) {
                    // ignore
                }
                return;
            }
            case GestureDetector.SWIPE_UP: {
                this.pageDown();
                return;
            }
            case GestureDetector.SWIPE_DOWN: {
                this.pageUp();
                return;
            }
            case GestureDetector.SWIPE_LEFT: {
                this.prevPage();
                return;
            }
            case GestureDetector.SWIPE_RIGHT: {
                this.nextPage();
                return;
            }
            case GestureDetector.SWIPE_ALL: {
                MainCanvas.nextSkin();
                try {
                    this.indexPage();
                } catch (IOException iOException) {
                    // ignore
                }
                return;
            }
            case GestureDetector.SWIPE_ALL_REVERSE: {
                this.cycleZoom();
                return;
            }
            case GestureDetector.UNDETERMINED: {
                if (Theme.hitTest(x, y)) {
                    // The lower half of the view passes 1 to the runner and the upper half passes
                    // 0.
                    if (y > this.viewHeight / 2) {
                        this.autoScroller.start((byte)1);
                    } else {
                        this.autoScroller.start((byte)0);
                    }
                }
                return;
            }
            // Long presses and type 10 are ignored.
            case GestureDetector.LONGPRESS:
            case 10: {
                return;
            }
        }
    }

    /**
     * Leaves every field at its default, with no Graphics, font or arrays, which the drawing and
     * layout methods need.
     */
    public ColorUtil() {}

    /**
     * Mixes two packed colours by the low 8 bits of alpha, with weights alpha and 255 - alpha. Red
     * and blue are weighted together in the 0xFF00FF lanes and shifted down by 8; alpha and green
     * are shifted down first, weighted, and masked back in place, the free bits between lanes
     * holding each product. E.g. blue 255 over 0 at alpha 128 gives 255 * 128 >> 8 = 127. The
     * weights sum to 255 and the shift divides by 256, so alpha 255 returns slightly less than the
     * foreground.
     */
    public static int blendColor(int foreground, int background, int alpha) {
        int weight = alpha & 255;
        int inverse = 255 - weight;
        return (foreground & 0xFF00FF) * weight + (background & 0xFF00FF) * inverse >> 8 & 0xFF00FF | (foreground >>> 8 & 0xFF00FF) * weight + (background >>> 8 & 0xFF00FF) * inverse & 0xFF00FF00;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged; callers
        // write throw rethrow(e), T is taken as RuntimeException, and nothing has to be declared.
        throw (T) thrown;
    }
}
