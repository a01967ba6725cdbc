import javax.microedition.lcdui.Graphics;

/**
 * TouchMapper draws a 3x4 keypad in the lower half of the screen and maps
 * tap positions to key codes (1-9, '*', '0', '#'). The last tapped cell is
 * drawn highlighted.
 */
public final class TouchMapper {

    /**
     * Label code sequences for the twelve cells in row-major order, indexed like selectedCell.
     * Index 10, the '0' cell, is empty and draws no label.
     */
    private static int[][] keyLayout = {{160, 1, 159, 3, 152}, {21, 137, 25, 29}, {7, 5, 9, 11, 4}, {53, 57, 61, 65},
            {45, 47, 49, 51, 149}, {33, 141, 37, 41}, {109, 15, 113, 121}, {89, 93, 97, 145, 101, 105},
            {69, 73, 77, 81}, {187, 159, 159}, new int[0], {165, 164, 163}};

    private Graphics graphics;
    private Rect grid;
    private int cellWidth;
    private int cellHeight;

    // Which cell is currently highlighted; -1 = none
    private int selectedCell = -1;

    /** Map a tap position to key code. Updates selectedCell. */
    public final int cellAt(int x, int y) {
        x -= this.grid.getX();
        y -= this.grid.getY();
        int cellColumn = x / this.cellWidth;
        int cellRow = y / this.cellHeight;
        // A tap right of the last column counts for it, and so does one on the leftover pixels
        // below the last row inside the keypad.
        if (cellColumn == 3) cellColumn = 2;
        if (cellRow == 4 && y < this.grid.getHeight()) cellRow = 3;
        // Cells are numbered 1 to 12 row by row, e.g. column 1, row 2 gives 8, key 56 ('8') and
        // selectedCell 7.
        int flat = cellColumn + cellRow * 3 + 1;
        int key = flat + 48;
        // Record the selected cell (0-based) for rendering
        this.selectedCell = key - 49;
        if (key == 58) key = 42; // tenth cell -> '*'
        if (key == 59) key = 48; // eleventh cell -> '0'
        if (key == 60) key = 35; // twelfth cell -> '#'
        return key;
    }

    public TouchMapper(Graphics g) {
        this.graphics = g;
        this.grid = new Rect(
            Theme.marginX,
            MainCanvas.screenHeight / 2,
            Theme.contentWidth,
            MainCanvas.screenHeight / 2 - Theme.marginY);
        // Integer division leaves leftover pixels at the right and bottom; cellAt counts them to
        // the last column and row.
        this.cellWidth = this.grid.getWidth() / 3;          // 3 columns
        this.cellHeight = this.grid.getHeight() / 4;        // 4 rows
    }

    public final void draw() {
        this.graphics.setColor(Theme.highlightColor);
        this.graphics.fillRect(this.grid.getX(), this.grid.getY(),
                               this.grid.getWidth(), this.grid.getHeight());
        this.graphics.setColor(Theme.dimColor);
        int label = 0;
        int row = 0;
        while (row < 4) {
            int col = 0;
            while (col < 3) {
                MainCanvas.uiFont.drawCentered(
                    this.graphics,
                    keyLayout[label],
                    this.grid.getX() + col * this.cellWidth,
                    this.grid.getY() + row * this.cellHeight,
                    this.cellWidth,
                    this.cellHeight,
                    (row * 3 + col) == this.selectedCell);
                label++;
                col++;
            }
            row++;
        }
    }
}
