/*
 * A multi-tap entry bar. Digit keys and '#' (mapped to ':', row 10) select a row of glyph codes in
 * keyGroups. Presses of the same key within a second of lastKeyTime cycle through that row and
 * overwrite the current entry, while any other key or a timeout starts a new one. The top strip
 * shows the row's candidates with the current one highlighted, and the bottom strip shows the
 * entries, which are kept in the static values array with valueCount as the last index. Soft keys
 * or FIRE call performAction, which clears or refreshes by mode or starts a search with the
 * entries.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputBar {

    /**
     * One row per key index 0 to 10, listing glyph codes in cycle order.
     */
    private static int[][] keyGroups = {
        {
            151, 156, 181
        }, {
            160, 1, 159, 3, 152,
            184, 189, 172, 2, 161, 154, 155, 180
        }, {
            21, 137, 25, 29
        }, {
            7, 5, 9, 11, 4
        }, {
            53, 57, 61, 65
        }, {
            45, 47,
            49, 51, 149
        }, {
            33, 141, 37, 41
        }, {
            109, 15, 113, 121, 13, 117, 119, 17
        },
        {
            89, 93, 97, 145, 101, 105
        }, {
            69, 73, 77, 81
        }, {
            162, 163, 164, 165, 166, 167,
            168, 169, 170, 171
        }
    };
    /**
     * Last valid index of each keyGroups row, not its length; row 0 has three codes and size 2.
     */
    private static int groupSizes[] = {
        2, 12, 3, 4, 3, 4, 3, 7, 5, 3, 9
    };
    private static int width = 128;
    private Image topImage;
    private Image bottomImage;
    private Graphics graphics;
    private Graphics topGraphics;
    private Graphics bottomGraphics;
    private int currentValue;
    private int lastKey = 0;
    private int repeatCount = 0;
    /**
     * Updated only by markKeyTime and onTouch; onKey reads it to decide whether a press repeats
     * the last key.
     */
    private long lastKeyTime;
    /**
     * Static, so it is shared across bars. valueCount -1 means no entries.
     */
    private static int values[] = new int[30];
    private static int valueCount = -1;
    private boolean full = false;
    // Touch support
    private TouchMapper touchMapper;
    private boolean touchEnabled = true;

    private int mode;

    public InputBar(Graphics g) {
        graphics = g;
        width = MainCanvas.screenWidth - 2 * Theme.marginX;
        topImage = Image.createImage(width, MainCanvas.uiFont.lineHeight);
        topGraphics = topImage.getGraphics();
        bottomImage = Image.createImage(width, MainCanvas.uiFont.lineHeight);
        bottomGraphics = bottomImage.getGraphics();
        // Setup touch support
        touchEnabled = PMM.game.hasPointerEvents();
        if (touchEnabled) {
            touchMapper = new TouchMapper(graphics);
        }
    }

    /**
     * Draws the theme background, the candidate strip, the framed entry strip, the prompt text and
     * soft-key hints onto the shared graphics, then asks the canvas to repaint.
     */
    private void drawScreen() {
        graphics.drawImage(Theme.topImage, 0, 0, 0);
        graphics.drawImage(topImage, Theme.marginX, Theme.marginY,
                0);
        graphics.drawImage(bottomImage, Theme.marginX,
                topImage.getHeight() + Theme.marginY,
                0);
        graphics.setColor(Theme.dimColor);
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawRect(Theme.marginX, Theme.marginY + topImage.getHeight(),
                width, MainCanvas.uiFont.lineHeight);

        MainCanvas.uiFont.drawWrapped(graphics, Sequences.words6,
                Sequences.words6.length,
                Theme.marginX + width,
                Theme.marginY + 2 * topImage.getHeight(),
                width,
                0);
        MainCanvas.uiFont.drawRightAligned(graphics, Sequences.words8,
                Sequences.words8.length - 1,
                MainCanvas.screenWidth - Theme.marginY, 0,
                MainCanvas.screenWidth - 2 * Theme.marginY, true);
        HintPanel.drawSoftKeys(graphics, 0, 2);
        if (touchEnabled) {
            touchMapper.draw();
        }
        PMM.game.repaint();
    }

    /**
     * mode picks the left action: 0 clears the main menu, 1 refreshes the reader. Passing 256 to
     * appendValue stores nothing and only redraws the entry strip.
     */
    public final void setMode(int mode) {
        MainCanvas.setScreenState(3);
        this.mode = mode;
        topGraphics.setColor(Theme.highlightColor);
        topGraphics.fillRect(0, 0, width, topImage.getHeight());
        bottomGraphics.setColor(Theme.highlightColor);
        bottomGraphics.fillRect(0, 0, width, bottomImage.getHeight());
        appendValue(256);
        drawScreen();
    }

    /**
     * Returns 1 for codes up to 4 or from 151 upward, 2 for the listed codes, and 4 for all
     * others; appendValue uses this to adjust neighbouring codes.
     */
    private static int keyGroup(int k) {
        if (k <= 4 | k >= 151) {
            return 1;
        }
        switch (k) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 117:
            case 118:
            case 119:
            case 120:
            case 149:
            case 150:
                return 2;
            default:
                return 4;
        }
    }

    private void appendValue(int value) {
        if (value < 255) {
            values[valueCount] = value;
            if (valueCount > 0) {
                int vl = values[valueCount - 1], next = values[valueCount];
                // When the previous code is in class 4 and the new one is not in class 1, the pair
                // is adjusted. For previous 21, (21+1)%4 = 2 > 1, so it becomes 23 and a new 7
                // becomes 8.
                if (keyGroup(next) > 1 && keyGroup(vl) == 4) {
                    if ((vl + 1) % 4 > 1) {
                        vl += 2;
                        next++;
                    } else {
                        if (next % 2 == 1) {
                            next++;
                        }
                    }
                }
                values[valueCount - 1] = vl;
                values[valueCount] = next;
            }
        } else if (value == 255) {
            if (valueCount >= 0) {
                currentValue = values[valueCount];
                // Reverses the +2 step on the new last entry after a deletion: 23 gives 24%4 = 0 <
                // 2, so it goes back to 21.
                if (keyGroup(currentValue) == 4 && (currentValue + 1) % 4 < 2) {
                    values[valueCount] -= 2;
                }
            }
        }
        bottomGraphics.setColor(Theme.highlightColor);
        bottomGraphics.fillRect(0, 0, width, bottomImage.getHeight());
        // Marks the bar full past 29 entries so the 30-slot array is never overrun, or when
        // drawRightAligned reports no room left.
        full = valueCount > 28 | MainCanvas.uiFont.drawRightAligned(bottomGraphics, values, valueCount, width, 0, width, true);
    }

    public final void onKey(int key, int action) {
        if (key == '#') {
            key = ':';
        }
        if (key > '/' && key <= ':') {
            // A new entry is opened only when the bar is not full; otherwise the current slot
            // keeps being overwritten.
            if (lastKeyTime < System.currentTimeMillis() - 1000 | lastKey != key) {
                lastKey = 0;
                repeatCount = 0;
                if (!full) {
                    valueCount++;
                }
            }
            if (lastKey == key) {
                // Wraps past the row's last index. Key '2' has four codes, so repeated presses
                // give indices 0, 1, 2, 3, 0.
                if (++repeatCount > groupSizes[key - '0']) {
                    repeatCount = 0;
                }
            } else {
                repeatCount = 0;
                lastKey = key;
            }
            if (!full) {
                int x = 0,
                 keyValue = key - '0',
                 value = 0;
                topGraphics.setColor(Theme.highlightColor);
                topGraphics.fillRect(0, 0, width, topImage.getHeight());
                // Rows 0 and 1 are laid out left to right with 2-pixel gaps, and the other rows
                // right to left from the strip's edge with 4-pixel gaps.
                if (keyValue > 1) {
                    x = width;
                }
                currentValue = 0;
                do {
                    value = keyGroups[keyValue][currentValue];
                    int kw = MainCanvas.uiFont.glyphWidths[value];
                    if (keyValue > 1) {
                        x -= kw + 4;
                    }
                    if (currentValue == repeatCount) {
                        topGraphics.setColor(Theme.highlightColor + Theme.dimColor);
                        topGraphics.fillRect(x, 0, kw, topImage.getHeight());
                        topGraphics.setColor(Theme.highlightColor);
                    }
                    MainCanvas.uiFont.drawGlyph(topGraphics, keyGroups[keyValue][currentValue],
                            x, 0);
                    if (keyValue < 2) {
                        x += kw + 2;
                    }
                } while (++currentValue <= groupSizes[keyValue]);
                appendValue(keyGroups[keyValue][repeatCount]);
                drawScreen();
            }
        } else {
            // Clear key, '*' or RIGHT delete the last value; 255 then re-derives the form of
            // the new last one.
            if (key == -8 || action == Canvas.RIGHT || key == '*') {
                repeatCount = 0;
                lastKey = key;
                if (valueCount >= 0) {
                    valueCount--;
                    appendValue(255);
                }
            } else if ((HintPanel.isRightKey(key)) | action == Canvas.FIRE) {
                performAction(1);
                return;
            } else if ((HintPanel.isLeftKey(key)) | key < -5) {
                performAction(0);
                return;
            }
        }
        drawScreen();
    }

    public final void markKeyTime() {
        lastKeyTime = System.currentTimeMillis();
    }

    private void performAction(int id) {
        if (id == 0) {
            switch (mode) {
                case 0:
                    MainCanvas.mainMenu.clear();
                    break;
                case 1:
                    MainCanvas.readerScreen.refresh();
                    break;
            }
        } else if (id == 1) {
            // A search needs at least two entries; its count is valueCount+1, and any exception it
            // throws is ignored.
            if (valueCount > 0) {
                try {
                    MainCanvas.readerScreen.startSearch(values, valueCount + 1);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handle touch events for the input bar
     */
    public final void onTouch(int type, int x, int y) {
        // touchMapper exists only when the device reports pointer events. A touch feeds the mapped
        // key to onKey, stamps the key time, and then also runs whatever action belongs to the
        // HintPanel zone under the point.
        if (type == GestureDetector.UNDETERMINED) {
            // Map touch position to a key
            int key = touchMapper.cellAt(x, y);
            onKey(key, 0);
            lastKeyTime = System.currentTimeMillis();

            // Perform action based on zone
            int zone = HintPanel.zoneAt(x, y);
            performAction(zone);
        }
    }
}
