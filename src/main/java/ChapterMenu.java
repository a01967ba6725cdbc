import javax.microedition.lcdui.Graphics;

/**
 * ChapterMenu draws a text over the background image together with the
 * soft key labels.
 */
public final class ChapterMenu {
    private int rightKey;
    private Graphics graphics;
    private int[] text;
    private int leftKey;

    /**
     * before is not kept. leftKey becomes the first drawSoftKeys argument, and the second stays
     * -1.
     */
    public ChapterMenu(Graphics g, int[] text, int leftKey, int before) {
        this.text = text;
        this.graphics = g;
        this.leftKey = leftKey;
        this.rightKey = -1;
    }

    final void draw() {
        this.graphics.drawImage(Theme.topImage, 0, 0, 0);
        MainCanvas.uiFont.drawWrapped(this.graphics,
                                          this.text, this.text.length - 1,
                                          MainCanvas.screenWidth - Theme.marginX,
                                          Theme.marginY,
                                          MainCanvas.screenWidth - 2 * Theme.marginX,
                                          0);
        HintPanel.drawSoftKeys(this.graphics, this.leftKey, this.rightKey);
        PMM.game.repaint();
        PMM.game.serviceRepaints();
    }
}
