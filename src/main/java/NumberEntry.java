/*
 * Page-number entry screen. drawEntry paints the background, a wrapped prompt, a box with the
 * number typed so far centred below it, the right-aligned words2 header and soft keys 0 and 3.
 * handleKey builds the number from digit keys, caps it at lastPage and redraws, and hands soft
 * keys and FIRE to handleSoftKey, which either returns to the main menu or opens the page. show
 * sets screen state 6 and draws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Collects a page number from the digit keys and opens it in the reader with key mode 6, so
 * leaving the reader returns to goToPageScreen.
 */
public final class NumberEntry {
    private int value = 0;
    private int menuY;
    private Graphics graphics;
    private boolean clearPending = false;
    private int lineHeight;
    private int menuWidth;

    public NumberEntry(Graphics graphics) {
        this.graphics = graphics;
        this.lineHeight = Font.getDefaultFont().getHeight();
        this.menuWidth = MainCanvas.screenWidth - 2 * Theme.marginX;
    }

    private void drawEntry() {
        try {
            this.graphics.drawImage(Theme.topImage, 0, 0, 0);
            // The box sits 10 pixels below the prompt, placed by adding drawWrapped's result to
            // marginY + 10.
            this.menuY = Theme.marginY + 10 + MainCanvas.uiFont
                .drawWrapped(this.graphics, Sequences.words1,
                             Sequences.words1.length,
                             MainCanvas.screenWidth - Theme.marginX,
                             Theme.marginY,
                             this.menuWidth, 0);
            // The leading space is part of both the measured and the drawn string, so the centring
            // includes it.
            int lineWidth = this.graphics.getFont().stringWidth(" " + this.value);
            this.graphics.setColor(Theme.dimColor);
            this.graphics.setStrokeStyle(Graphics.SOLID);
            // An 80-pixel box centred across the screen, one line of the default font high.
            this.graphics.drawRect((MainCanvas.screenWidth - 80) / 2,
                                   this.menuY, 80, this.lineHeight);
            this.graphics.setColor(0);
            this.graphics.drawString(" " + this.value,
                                     (MainCanvas.screenWidth - lineWidth) / 2,
                                     this.menuY, 0);
            MainCanvas.uiFont.drawRightAligned(this.graphics, Sequences.words2,
                                                   Sequences.words2.length - 1,
                                                   MainCanvas.screenWidth - Theme.marginY,
                                                   0,
                                                   MainCanvas.screenWidth - 2 * Theme.marginY,
                                                   true);
            HintPanel.drawSoftKeys(this.graphics, 0, 3);
        } catch (Exception ex) {
            // Any drawing failure skips the repaint.
            return;
        }
        PMM.game.repaint();
    }

    public final void show() {
        MainCanvas.setScreenState(6);
        this.drawEntry();
    }

    public final void handleKey(int key, int action) {
        // KEY_NUM0 to KEY_NUM9 are consecutive codes, so key - KEY_NUM0 is the digit; typing 1
        // then 2 gives 10 * 1 + 2 = 12.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            if (this.clearPending) {
                this.value = 0;
                this.clearPending = false;
            }
            this.value = 10 * this.value + (key - Canvas.KEY_NUM0);
        } else {
            // The right soft key or FIRE opens the page; the | operator evaluates both tests.
            if (HintPanel.isRightKey(key) | action == Canvas.FIRE) {
                this.handleSoftKey(1);
                return;
            }
            // The left soft key or any code below -5 goes back to the main menu.
            if (HintPanel.isLeftKey(key) | key < -5) {
                this.handleSoftKey(0);
                return;
            }
        }
        // Caps the number at lastPage and makes the next digit start a fresh number. E.g.
        // with a limit of 30, typing 4 then 5 gives 30, and a following 2 gives 2. The cap keeps
        // value small enough that the next multiply cannot overflow.
        if (this.value > MainCanvas.lastPage) {
            this.value = MainCanvas.lastPage;
            this.clearPending = true;
        }
        this.drawEntry();
    }

    public final void handlePointer(int type, int x, int y) {
        // Only clicks are handled; the zone under the tap acts like the soft key of that side.
        if (type == GestureDetector.CLICK) {
            this.handleSoftKey(HintPanel.zoneAt(x, y));
        }
    }

    private void handleSoftKey(int softKey) {
        if (softKey == 0) {
            MainCanvas.mainMenu.show();
        } else if (softKey == 1) {
            // Opens the typed page at its top, with return mode 6 and soft key codes 0 and 2.
            MainCanvas.readerScreen.openPage(this.value, 6, 0, 2);
        }
    }
}
