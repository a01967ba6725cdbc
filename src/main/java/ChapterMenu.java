import javax.microedition.lcdui.Graphics;

/**
 * ChapterMenu draws a text over the background image together with the
 * soft key labels.
 */
public final class ChapterMenu {
    private int highlight;
    private Graphics graphics;
    private int[] items;
    private int selected;

    /**
     * before is not kept. currentStory becomes the first drawSoftKeys argument, and the second stays
     * -1.
     */
    public ChapterMenu(Graphics g, int[] choices, int currentStory, int before) {
        this.items = choices;
        this.graphics = g;
        this.selected = currentStory;
        this.highlight = -1;
    }

    final void draw() {
        this.graphics.drawImage(Theme.topImage, 0, 0, 0);
        MainCanvas.uiFont.drawWrapped(this.graphics,
                                          this.items, this.items.length - 1,
                                          MainCanvas.screenWidth - Theme.marginX,
                                          Theme.marginY,
                                          MainCanvas.screenWidth - 2 * Theme.marginX,
                                          0);
        HintPanel.drawSoftKeys(this.graphics, this.selected, this.highlight);
        PMM.game.repaint();
        PMM.game.serviceRepaints();
    }
}
