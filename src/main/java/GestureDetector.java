/*
 * Classifies one pointer stroke and also offers a static image scaler. A detector is built at the
 * touch point, fed points through trackMove, closed with release, and then read with getState;
 * trackMove after release and getState before it both throw. Each axis step larger than 32 pixels
 * sets a direction bit in flags, and diagonal steps are also logged in order in directions.
 * release turns that data into a click, long press, one-way swipe, clockwise or counter-clockwise
 * sweep, or UNDETERMINED. scaleImage halves a large image by 2x2 averaging, then finishes with
 * bilinear sampling in 8.8 fixed point.
 */
import javax.microedition.lcdui.Image;

public class GestureDetector {

    /**
     * Axis bits sit in the high nibble and the diagonal codes below use the low nibble, so both
     * kinds can be ORed into one flags word.
     */
    private static final int MOVE_LEFT = 0x20;  // 00100000
    private static final int MOVE_RIGHT = 0x10;  // 00010000
    private static final int MOVE_UP = 0x80;  // 10000000
    private static final int MOVE_DOWN = 0x40;  // 01000000
    // Diagonal directions recorded for circular gestures
    private static final int DOWN_RIGHT = 1;
    private static final int DOWN_LEFT = 2;
    private static final int UP_LEFT = 4;
    private static final int UP_RIGHT = 8;
    /**
     * Static, so it is shared by every detector; release sets it to the positive distance from the
     * origin to the last accepted point along the swipe axis.
     */
    private static int pendingDelta;
    public static final int SWIPE_UP = 3;
    public static final int SWIPE_DOWN = 4;
    public static final int SWIPE_LEFT = 5;
    public static final int SWIPE_RIGHT = 6;
    public static final int SWIPE_ALL = 7;
    public static final int SWIPE_ALL_REVERSE = 8;
    public static final int CLICK = 1;
    public static final int LONGPRESS = 2;
    /**
     * A state of 0 means release has not run yet; release always replaces it with one of these
     * codes.
     */
    public static final int UNDETERMINED = 9;
    private long startTime;
    private int flags;
    private int state;
    private int originX;
    private int originY;
    /**
     * Extremes of the accepted points only, used by release to compare horizontal against vertical
     * extent.
     */
    private int minX;
    private int maxX;
    /**
     * Last point that passed the 32-pixel threshold on this axis, not the last raw point, so slow
     * drags add up until they cross it.
     */
    private int lastX;
    private int minY;
    private int maxY;
    private int lastY;

    public GestureDetector() {
    }

    /**
     * Returns the same Image object when the size already matches; otherwise it always builds a
     * new image with alpha.
     */
    public static Image scaleImage(Image origImage, int destWidth,
            int destHeight, boolean preminute, boolean filter) {

        int srcWidth = origImage.getWidth();
        int srcHeight = origImage.getHeight();

        if (destWidth == srcWidth && destHeight == srcHeight) {
            return origImage;
        }

        // Halve the image while it is more than twice the target size
        while (srcWidth > (destWidth << 1) && srcHeight > (destHeight << 1)) {
            // Save values
            int prevImgWidth = srcWidth;

            // 2x scaling, averaging each 2x2 block
            srcWidth /= 2;
            srcHeight /= 2;
            int[] rgbImage = new int[srcWidth * srcHeight];
            // Holds two consecutive source rows, the second starting at prevImgWidth.
            int[] rgbBuf = new int[prevImgWidth * 2];
            int i, k, qPos, currY;
            int c0, c1, c2, c3, j;

            k = 0;
            currY = 0;
            for (i = 0; i < srcHeight; i++) {
                // loop vertically
                currY = i << 1;
                origImage.getRGB(rgbBuf, 0, prevImgWidth, 0, currY,
                        prevImgWidth, 2);
                qPos = 0;
                for (j = 0; j < srcWidth; j++) {
                    c0 = rgbBuf[qPos];                // Current top left pixel
                    c1 = rgbBuf[qPos + 1];            // "Next" pixel
                    c2 = rgbBuf[prevImgWidth + qPos]; // Current bottom left
                    c3 = rgbBuf[prevImgWidth + qPos + 1]; // "Next" pixel on the next line
                    // Red and blue are added together under the 0xff00ff mask and divided by four.
                    // Alpha and green are each shifted down by two before the sum, so four 8-bit
                    // values cannot overflow the top bit.
                    rgbImage[k] = (((((c0 & 0xff00ff) + (c1 & 0xff00ff)
                            + (c2 & 0xff00ff) + (c3 & 0xff00ff)) >> 2) & 0xff00ff)
                            | ((((c0 & 0xff00ff00) >>> 2)
                            + ((c1 & 0xff00ff00) >>> 2)
                            + ((c2 & 0xff00ff00) >>> 2)
                            + ((c3 & 0xff00ff00) >>> 2)) & 0xff00ff00));
                    k++;
                    qPos += 2;
                }
            }
            // The halved pixels become the source for the next round and for the bilinear pass.
            origImage = Image.createImage(Image.createRGBImage(rgbImage, srcWidth, srcHeight, true));
        }

        int[] rgbImage = new int[destWidth * destHeight];
        int[] lineBuf = new int[srcWidth];
        int[] nextLineBuf = new int[srcWidth];
        int qPos, srcY, nextY, fracY, srcX, nextX, fracX;
        int c0, c1, left, right;

        // Bilinear interpolation in 8.8 fixed point
        int k = 0;
        for (int i = 0; i < destHeight; i++) {
            // Source row in 8.8 fixed point. For 150 source rows and 100 target rows, i=1 gives
            // (150<<8)/100 = 384, which is row 1 with fraction 128, or half way to row 2.
            qPos = (i * srcHeight << 8) / destHeight;
            srcY = qPos >> 8;
            fracY = qPos & 0xff;
            nextY = srcY + 1;
            // On the last row the neighbour is clamped and the fraction zeroed, so the second line
            // is neither read nor blended.
            if (nextY >= srcHeight) {
                nextY = srcHeight - 1;
                fracY = 0;
            }
            // Get a line of pixels
            origImage.getRGB(lineBuf, 0, srcWidth, 0, srcY, srcWidth, 1);
            if (fracY != 0) {
                origImage.getRGB(nextLineBuf, 0, srcWidth, 0, nextY,
                        srcWidth, 1);
            }
            for (int j = 0; j < destWidth; j++) {
                // loop horizontally
                qPos = (j * srcWidth << 8) / destWidth;
                srcX = qPos >> 8;
                fracX = qPos & 0xff;
                nextX = srcX + 1;
                if (nextX >= srcWidth) {
                    nextX = srcWidth - 1;
                    fracX = 0;
                }
                c0 = lineBuf[srcX];
                c1 = lineBuf[nextX];
                if (fracY == 0) {
                    left = c0;
                    right = c1;
                } else {
                    left = ColorUtil.blendColor(nextLineBuf[srcX], c0, fracY);
                    right = ColorUtil.blendColor(nextLineBuf[nextX], c1, fracY);
                }
                rgbImage[k++] = ColorUtil.blendColor(right, left, fracX);
            }
        }
        return Image.createImage(Image.createRGBImage(rgbImage, destWidth,
                destHeight, true));
    }
    private int[] directions;
    private int directionCount = 0;

    /**
     * Creates a new instance of GestureDetector
     */
    public GestureDetector(final int x, final int y) {
        directions = new int[4];
        startTime = System.currentTimeMillis();
        minX = lastX = originX = maxX = x;
        minY = lastY = originY = maxY = y;
    }

    public void trackMove(final int x, final int y) {
        if (state != 0) {
            throw new IllegalStateException("gesture complete");
        }
        int deltaX = x - lastX;
        int deltaY = y - lastY;
        int f = 0;

        // Moves of 32 pixels or less leave lastX unchanged. With lastX=100, x=120 sets nothing,
        // then x=140 gives a delta of 40, MOVE_RIGHT, and lastX=140.
        if (deltaX < -32) {
            f = MOVE_LEFT;
            lastX = x;
            if (x < minX) {
                minX = x;
            }
        } else if (deltaX > 32) {
            f = MOVE_RIGHT;
            lastX = x;
            if (x > maxX) {
                maxX = x;
            }
        }
        if (deltaY < -32) {
            f |= MOVE_UP;
            lastY = y;
            if (y < minY) {
                minY = y;
            }
        } else if (deltaY > 32) {
            f |= MOVE_DOWN;
            lastY = y;
            if (y > maxY) {
                maxY = y;
            }
        }
        // A diagonal is logged only when both axes crossed the threshold in the same call. Upward
        // diagonals are logged only after a downward one, so a logged sequence always starts going
        // down.
        switch (f) {
            case (MOVE_DOWN | MOVE_RIGHT):
                f |= DOWN_RIGHT;
                addDirection(DOWN_RIGHT);
                break;
            case (MOVE_DOWN | MOVE_LEFT):
                f |= DOWN_LEFT;
                addDirection(DOWN_LEFT);
                break;
            case (MOVE_UP | MOVE_RIGHT):
                f |= UP_RIGHT;
                if (directionCount > 0) {
                    addDirection(UP_RIGHT);
                }
                break;
            case (MOVE_UP | MOVE_LEFT):
                f |= UP_LEFT;
                if (directionCount > 0) {
                    addDirection(UP_LEFT);
                }
                break;
        }
        if (f != 0) {
            flags |= f;
        }
    }

    /**
     * The release point is tracked first, so a final jump still counts.
     */
    public void release(final int x, final int y) {
        trackMove(x, y);
        // No axis step over 32 pixels at all: more than 500 ms since construction means a long
        // press, otherwise a click.
        if (flags == 0) {
            long now = System.currentTimeMillis();
            if (now > startTime + 500) {
                state = LONGPRESS;
            } else {
                state = CLICK;
            }
        } else if ((flags & (MOVE_RIGHT | MOVE_DOWN | MOVE_UP | MOVE_LEFT)) == (MOVE_RIGHT | MOVE_DOWN | MOVE_UP | MOVE_LEFT)) {
            // With all four axes seen, the logged diagonal order decides the sweep direction; any
            // other order leaves state 0.
            if (matchesDirections(new int[]{DOWN_RIGHT, DOWN_LEFT, UP_LEFT, UP_RIGHT})) {
                state = SWIPE_ALL;
            } else if (matchesDirections(new int[]{DOWN_LEFT, DOWN_RIGHT, UP_RIGHT, UP_LEFT})) {
                state = SWIPE_ALL_REVERSE;
            }
        } else {
            // At most one swipe is chosen here: each vertical case needs the opposite bit clear
            // and yd > xd, and each horizontal case needs xd > yd.
            int xd = maxX - minX;
            int yd = maxY - minY;
            if ((MOVE_UP & flags) != 0 && (MOVE_DOWN & flags) == 0 && yd > xd) {
                state = SWIPE_UP;
                pendingDelta = originY - lastY; // lastMoveY
            }
            if ((MOVE_DOWN & flags) != 0 && (MOVE_UP & flags) == 0 && yd > xd) {
                state = SWIPE_DOWN;
                pendingDelta = lastY - originY;
            }
            if ((MOVE_LEFT & flags) != 0 && (MOVE_RIGHT & flags) == 0 && xd > yd) {
                state = SWIPE_LEFT;
                pendingDelta = originX - lastX; // lastMoveX
            }
            if ((MOVE_RIGHT & flags) != 0 && (MOVE_LEFT & flags) == 0 && xd > yd) {
                state = SWIPE_RIGHT;
                pendingDelta = lastX - originX;
            }
        }
        // Equal extents, left plus right without up and down, and unmatched sweeps all end up
        // here.
        if (state == 0) {
            state = UNDETERMINED;
        }
    }

    public int getState() {
        if (state == 0) {
            throw new IllegalStateException("gesture not complete");
        }
        return state;
    }

    /**
     * Ignores repeats and anything past four entries, and prints each stored index and code to
     * standard output.
     */
    private void addDirection(final int direction) {
        boolean found = false;
        for (int i = 0; i < directionCount; i++) {
            if (directions[i] == direction) {
                found = true;
            }
        }
        if (!found && directionCount < directions.length) {
            System.out.println(directionCount + ": " + direction);
            directions[directionCount] = direction;
            directionCount++;
        }
    }

    /**
     * Matches only on equal length and an identical order.
     */
    private boolean matchesDirections(final int[] sequence) {
        boolean matches = true;
        if (directionCount == sequence.length) {
            for (int i = 0; i < directionCount; i++) {
                if (directions[i] != sequence[i]) {
                    matches = false;
                }
            }

        } else {
            matches = false;
        }
        return matches;
    }
}
