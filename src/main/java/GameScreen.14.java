import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen that keeps game state in shared static fields. The fills assume a fixed 240x320
 * display, and every drawing helper needs graphics set before use.
 */
public abstract class GameScreen extends FullCn {
    public static int[] state = new int[118];
    public static final String[] texts = new String[36];
    public static byte[] byteTable = new byte[955];
    public static int[] intData;
    public static int[] intBuffer;
    public static int tempValue;
    public static int[] auxTable;
    public static int centerX;
    public static int centerY;
    public static int screenState;
    public static int scrollY;
    public static int workValue;
    public static int spareValue;
    public static int attackRangeX;
    public static int actionKey;
    public static int extraValue;
    public static int panelX;
    public static int panelY;
    public static int clipRight;
    public static int bottomY;
    public static int panelWidth;
    public static int height;
    public static int textX;
    public static int textY;
    public static int loopIndex;
    public static int drawX;
    public static int drawY;
    public static int loopIndex2;
    public static int cursorShown;
    public static Image[] currentSet;
    public static int currentFrame;
    public static Image[] uiImages;
    public static Image[] charImages;
    public static Image[] enemyImages;
    public static Image[] sceneImages;
    public static Image[] effects;
    public static Image[] bullets;
    public static Image[] effectImages;
    public static Image[] doors;
    public static Image[] bgImages;
    public static Image[] actorImages;
    public static Image[] altImages;
    public static int[][] digitOffsets;
    public static int[] digitWidths;
    public static int[][] animTable;
    public static int[] animIds;
    public static int[][] cursorOffsets;
    public static int[] cursorWidths;
    public static int[] bulletWidthsUnused;
    public static int[][] anchorTable;
    public static int[] messageOffsets;
    public static int[][] dialogTable;
    public static int[] dialogIndex;
    public static int[][] bgOffsets;
    public static int[] bgWidths;
    public static int[][] clipRects;
    public static int[] clipSizes;
    public static int[][] bulletOffsets;
    public static int[] bulletWidths;
    public static int[][] colliders;
    public static int[] creditOffsets;
    public static int[][] cellTable;
    public static int[] cellCounts;
    public static int[][] overlayOffsets;
    public static int[] helpOffsets;
    public Image backImage;
    public Graphics graphics;
    public static int[] clockDigits;
    public final Font smallFont2;
    public int menuCount;
    public String[] lines;
    public String message;
    public static boolean enabled;
    public DirectGraphics directGraphics;
    public static boolean paused2;
    public static boolean active2;
    public static int dragX2;
    public static int dragStartX;
    public static int dirX;
    public static int dirY;
    public int cursorIndex;
    public Random random;
    public static final int[] palette;
    public Calendar calendar;
    public static final String[] helpTexts;
    public static int currentSound;
    public static int[] inventory;
    public Sound[] sounds;
    public static int soundIndexCursor;
    public static int[] lookup;
    public static int[] hudStatus;

    /**
     * Clears paused2. A direction of 0 moves right (+1), and any other value moves left (-1).
     */
    public void setHorizontalDir(int x, int direction) {
        paused2 = false;
        GameScreen.dragX2 = x;
        if (direction == 0) {
            GameScreen.dirX = 1;
            return;
        }
        GameScreen.dirX = -1;
    }
    
    /**
     * Clears active2 and stores y in dragStartX. A direction of 0 gives +1, and any other value
     * gives -1.
     */
    public void setVerticalDir(int y, int direction) {
        active2 = false;
        GameScreen.dragStartX = y;
        if (direction == 0) {
            GameScreen.dirY = 1;
            return;
        }
        GameScreen.dirY = -1;
    }
    
    public void pauseInput() {
        paused2 = true;
    }
    
    public void freezeInput() {
        active2 = true;
    }
    
    public void setCursorIndex(int index) {
        cursorIndex = index;
    }
    
    public void drawState(int mode) {
       switch (mode) {
            case 13: {
                this.fillScreenRgb(0, 0, 0);
                return;
            }
            case 11: {
                this.setColorIndex(0);
                this.graphics.fillRect(0, 0, 240, 320);
                return;
            }
            case 10: {
                this.fillScreenRgb(0, 0, 0);
                // Two gray outlines, offset from each other by a pixel or two, frame a band about
                // 37 pixels tall around the centre.
                final int x1 = GameScreen.centerX - 63 - 6;
                final int y1 = GameScreen.centerY - 18;
                final int x2 = GameScreen.centerX + 63 + 3;
                final int y2 = GameScreen.centerY + 19;
                this.setColorRgb(128, 128, 128);
                this.drawFrame(x1, y1, x2, y2);
                final int x3 = GameScreen.centerX - 63 - 5;
                final int y3 = GameScreen.centerY - 16;
                final int x4 = GameScreen.centerX + 63 + 1;
                final int y4 = GameScreen.centerY + 18;
                this.setColorRgb(128, 128, 128);
                this.drawFrame(x3, y3, x4, y4);
                GameScreen.drawX = GameScreen.centerX;
                GameScreen.drawY = GameScreen.centerY - 18;
                GameScreen.loopIndex2 = 57;
                // Draws UI frames 57 to 60 at the same anchor. Frame 61 then goes on the top and
                // bottom edges.
                while (GameScreen.loopIndex2 < 61) {
                    GameScreen.currentSet = GameScreen.uiImages;
                    GameScreen.currentFrame = GameScreen.loopIndex2;
                    this.drawFrames();
                    ++GameScreen.loopIndex2;
                }
                this.drawImage(GameScreen.centerX, GameScreen.centerY - 18, GameScreen.uiImages, 61);
                this.drawImage(GameScreen.centerX, GameScreen.centerY + 19, GameScreen.uiImages, 61);
                return;
            }
            case 5: {
                this.fillScreenRgb(0, 0, 0);
                return;
            }
            case 4: {
                this.fillScreenRgb(0, 0, 0);
                return;
            }
            case 1: {
                this.setupViewport();
                GameScreen.state[12] = 42;
                GameScreen.screenState = 77;
                GameScreen.state[18] = 0;
                // A negative row index is clamped to 0 before it sets the highlight position.
                if (GameScreen.state[14] < 0) {
                    GameScreen.state[14] = 0;
                }
                GameScreen.textX = GameScreen.centerX;
                GameScreen.textY = GameScreen.centerY - 67;
                this.clearScreen(0);
                this.setColorIndex(0);
                this.fillRectangle(GameScreen.panelX, GameScreen.panelY, GameScreen.clipRight, GameScreen.bottomY);
                // Rows are 27 pixels apart. Row 2 places state[15] at textY + 54, which is centerY
                // - 13.
                GameScreen.state[15] = GameScreen.textY + 27 * GameScreen.state[14];
                GameScreen.state[30] = -2;
                return;
            }
            case 9: {
                this.fillScreenRgb(0, 0, 0);
                return;
            }
            case 6: {
                this.setColorRgb(192, 192, 192);
                this.fillRectangle(GameScreen.panelX, GameScreen.panelY, GameScreen.panelX + GameScreen.panelWidth, GameScreen.panelY + GameScreen.height);
                return;
            }
            case 7: {
                this.setColorRgb(0, 0, 0);
                this.drawBoxAt(GameScreen.panelX, GameScreen.panelY, GameScreen.panelX + GameScreen.panelWidth, GameScreen.panelY + GameScreen.height, 2);
                return;
            }
            case 8: {
                this.fillScreenRgb(0, 0, 0);
                this.setColorRgb(0, 0, 0);
                this.fillRectangle(GameScreen.panelX, GameScreen.panelY, GameScreen.clipRight, GameScreen.bottomY);
                GameScreen.state[30] = -2;
                return;
            }
            case 2: {
                this.clearScreen(0);
                return;
            }
            case 3: {
                this.clearScreen(0);
                // State[97] values 11 and 12 use overlay frame 62, and all others use frame 7.
                if (GameScreen.state[97] >= 11 && GameScreen.state[97] <= 12) {
                    GameScreen.loopIndex = 62;
                }
                else {
                    GameScreen.loopIndex = 7;
                }
                GameScreen.loopIndex2 = 0;
                // The extra tile covers the remainder. A panelWidth of 240 draws 10 tiles of 25,
                // covering 250 pixels.
                while (GameScreen.loopIndex2 < GameScreen.panelWidth / 25 + 1) {
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex2 * 25, GameScreen.scrollY, GameScreen.uiImages, 2);
                    // The overlay is skipped while attackRangeX or actionKey is 66, or state[97]
                    // is 15.
                    if (GameScreen.attackRangeX != 66 && GameScreen.actionKey != 66 && GameScreen.state[97] != 15) {
                        this.drawImage(GameScreen.panelX + GameScreen.loopIndex2 * 25, GameScreen.scrollY, GameScreen.uiImages, GameScreen.loopIndex);
                    }
                    ++GameScreen.loopIndex2;
                }
                return;
            }
            case 12: {
                this.fillScreenRgb(255, 255, 255);
                GameScreen.loopIndex = 0;
                // Three strips are tiled with steps of 56, 28 and 10 pixels. Each count gets one
                // extra tile to cover the remainder.
                while (GameScreen.loopIndex < GameScreen.panelWidth / 56 + 1) {
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex * 56, GameScreen.panelY, GameScreen.uiImages, 117);
                    ++GameScreen.loopIndex;
                }
                GameScreen.loopIndex = 0;
                while (GameScreen.loopIndex < GameScreen.panelWidth / 28 + 1) {
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex * 28, GameScreen.panelY + GameScreen.height, GameScreen.uiImages, 115);
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex * 28, GameScreen.panelY + GameScreen.height, GameScreen.uiImages, 116);
                    ++GameScreen.loopIndex;
                }
                GameScreen.loopIndex = 0;
                while (GameScreen.loopIndex < GameScreen.panelWidth / 10 + 1) {
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex * 10, GameScreen.panelY + GameScreen.height, GameScreen.uiImages, 118);
                    this.drawImage(GameScreen.panelX + GameScreen.loopIndex * 10, GameScreen.panelY + GameScreen.height + 27, GameScreen.uiImages, 118);
                    ++GameScreen.loopIndex;
                }
                return;
            }
            // Modes not listed draw nothing.
            default: {
                break;
            }
        }
    }
    
    public void onUpdate() {
    }
    
    public void drawBackground(final Graphics g) {
        if (this.backImage == null) {
            return;
        }
        // Anchor 20 is TOP | LEFT. A null backImage draws nothing.
        g.drawImage(this.backImage, 0, 0, 20);
    }
    
    public void setColorRgb(final int red, final int green, final int blue) {
        this.graphics.setColor(red, green, blue);
    }
    
    public void setColorIndex(final int color) {
        this.graphics.setColor(color);
    }
    
    public void setVolume(final int v) {
        if (v >= 0 && v <= 6) {
            // Volume 0 maps to 175 and 6 maps to 25, falling in steps of 25. Values outside 0..6
            // leave the cursor unchanged.
            GameScreen.soundIndexCursor = 25 * (7 - v);
        }
    }
    
    public String pickOr(final String expected, final String fallback) {
        return fallback;
    }
    
    public Image loadImage(final String name) {
        try {
            // The name gets a leading slash and a .png suffix. Any load failure returns null.
            return Image.createImage("/" + name + ".png");
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public String joinText(final String value, final String str1, final int str2) {
        // Concatenates str1 and the number, then trims. " A" and 5 give "A5".
        return ("" + str1 + str2).trim();
    }
    
    public void drawText(final int x, final int y, final String text) {
        this.graphics.setFont(this.smallFont2);
        this.graphics.drawString(text, x, y, this.menuCount);
    }
    
    public void drawFrame(final int x1, final int y1, final int x2, final int y2) {
        // Widths shrink by one so the outline spans x1 to x2 - 1. For x1 10 and x2 20 that covers
        // pixels 10 to 19, the same span fillRoundBox fills.
        this.graphics.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
    }
    
    public int maxOf(final int a, final int b) {
        if (a > b) {
            return a;
        }
        return b;
    }
    
    public int minOf(final int a, final int b) {
        if (a > b) {
            return b;
        }
        return a;
    }
    
    public int randomRange(final int minVal, final int maxVal) {
        // Returns a value in [minVal, maxVal). Equal bounds divide by zero and throw
        // ArithmeticException.
        return Math.abs(this.random.nextInt()) % (maxVal - minVal) + minVal;
    }
    
    public void drawHLine(final int x1, final int x2, final int y) {
        this.graphics.drawLine(x1, y, x2, y);
    }
    
    public void drawVLine(final int x, final int y1, final int y2) {
        this.graphics.drawLine(x, y1, x, y2);
    }
    
    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.graphics.drawLine(x1, y1, x2, y2);
    }
    
    public void setTextStyle(final Font font, final int color, final int index, final int align) {
        // Colour codes not listed fall back to white.
        switch (color) {
            case 0: {
                this.graphics.setColor(255, 255, 255);
                break;
            }
            case 1: {
                this.graphics.setColor(192, 192, 192);
                break;
            }
            case 2: {
                this.graphics.setColor(128, 128, 128);
                break;
            }
            case 3: {
                this.graphics.setColor(0, 0, 0);
                break;
            }
            case 60: {
                this.graphics.setColor(128, 160, 192);
                break;
            }
            case 64: {
                this.graphics.setColor(128, 192, 192);
                break;
            }
            case 87: {
                this.graphics.setColor(192, 128, 128);
                break;
            }
            case 91: {
                this.graphics.setColor(192, 160, 128);
                break;
            }
            case 109: {
                this.graphics.setColor(255, 0, 0);
                break;
            }
            case 118: {
                this.graphics.setColor(255, 128, 128);
                break;
            }
            case 125: {
                this.graphics.setColor(255, 192, 0);
                break;
            }
            case 126: {
                this.graphics.setColor(255, 192, 128);
                break;
            }
            case 131: {
                this.graphics.setColor(255, 224, 192);
                break;
            }
            default:
                this.graphics.setColor(255, 255, 255);
                break;
        }
        // Anchor values are 17 (HCENTER | TOP) and 24 (RIGHT | TOP). Value 0 is taken as TOP |
        // LEFT by drawString. drawText and drawTextAt read this anchor.
        switch (align) {
            case 2: {
                this.menuCount = 0;
                break;
            }
            case 3: {
                this.menuCount = 24;
                break;
            }
            case 1: {
                this.menuCount = 17;
                break;
            }
            default:
                this.menuCount = 0;
                break;
        }
    }
    
    public void setFont(final Font fnt) {
    }
    
    public String concat(final String a, final String b) {
        return ("" + a + b).trim();
    }
    
    public int lengthOf(final String s) {
        return s.length();
    }
    
    public String safeSubstring(final String def, final String str, final int begin, final int end) {
        try {
            if (end <= 0) {
                return str;
            }
            // end is a length, not an end index. begin 2 and end 3 return the characters at 2, 3
            // and 4. An end of 0 or less returns str whole, and a range outside str prints the
            // exception and returns null.
            return str.substring(begin, end + begin);
        }
        catch (Exception ex) {
            System.out.println("strsub:" + ex);
            return null;
        }
    }
    
    public void drawRoundFrame(final int x1, final int y1, final int x2, final int y2, final int n) {
        // The arc size is 2n, so n acts as the corner radius.
        this.graphics.drawRoundRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1, n << 1, n << 1);
    }
    
    public void drawBoxAt(final int x1, final int y1, final int x2, final int y2, final int n) {
        this.fillRectangle(x1, y1, x2, y2);
    }
    
    public void drawFrameImage(final int n, final int n2, final Image[] array, final int n3, final int n4, final int n5, final int n6, final int n7) {
        this.drawImageDirected(n, n2, array, n3, n6);
    }
    
    public void fillRoundBox(final int x1, final int y1, final int x2, final int y2, final int n) {
        this.graphics.fillRoundRect(x1, y1, x2 - x1, y2 - y1, n << 1, n << 1);
    }
    
    public void drawTextAt(final int x, final int y, final String text) {
        // A null text draws nothing and keeps the anchor.
        if (text == null) {
            return;
        }
        this.graphics.drawString(text, x, y, this.menuCount);
    }
    
    public void onMessage(final String m, final int pin) {
    }
    
    public int absolute(final int n) {
        return Math.abs(n);
    }
    
    // The table covers 0..90 degrees; the other quadrants are mirrored from it.
    public int sinScaled(int i) {
        if (i >= 360) {
            i %= 360;
        }
        // Negative angles are wrapped into 0..360, so -30 becomes 330. Either branch can leave
        // exactly 360, which falls to the last case and reads palette[0].
        if (i < 0) {
            i = 360 + i % 360;
        }
        if (i <= 90) {
            return GameScreen.palette[i] * 100;
        }
        if (i <= 180) {
            return GameScreen.palette[180 - i] * 100;
        }
        if (i <= 270) {
            // For example, 200 degrees gives -palette[20] * 100.
            return -1 * GameScreen.palette[i - 180] * 100;
        }
        return -1 * GameScreen.palette[360 - i] * 100;
    }
    
    public void fillScreenRgb(final int r, final int g, final int b) {
        this.graphics.setColor(r, g, b);
        this.graphics.fillRect(0, 0, 240, 320);
    }
    
    public void clearScreen(final int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(0, 0, 240, 320);
    }
    
    public void onLoadData(final int[] array) {
    }
    
    public void readClock(final int[] array) {
        this.calendar.setTime(new Date(System.currentTimeMillis()));
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Eight is added to the
        // hour with no wrap, so 20:00 stores 28. clockDigits needs at least four slots.
        GameScreen.clockDigits[0] = this.calendar.get(11) + 8;
        GameScreen.clockDigits[1] = this.calendar.get(12);
        GameScreen.clockDigits[2] = this.calendar.get(13);
        GameScreen.clockDigits[3] = this.calendar.get(14);
    }
    
    public void onIdle(final int n) {
    }
    
    public void fillArray(final int[] array, final int n, final int n2, final int n3) {
        // Fills indices n up to n2 - 1. A negative n, or an n2 not above n, writes nothing.
        if (n >= 0) {
            for (int i = n; i < n2; ++i) {
                array[i] = n3;
            }
        }
    }
    
    public void pollState(final int[] array, final int n) {
        this.loadSettings();
    }
    
    public void pollInput(final int[] array, final int n) {
        this.saveSettings();
    }
    
    public void stopSound() {
        try {
            // An index of -1 passes this test. The stop call then throws, and the catch swallows
            // it, so currentSound stays as it was whenever stopping fails.
            if (GameScreen.currentSound < -1) {
                return;
            }
            this.sounds[GameScreen.currentSound].stop();
            GameScreen.currentSound = -1;
        }
        catch (Exception ex) {}
    }
    
    public static byte[] readResource(final String name, final int size) {
        // The returned array is always exactly size bytes. A missing resource makes
        // getResourceAsStream return null, and the method then returns null.
        final byte[] bb = new byte[size];
        try {
            final InputStream inputStream = name.getClass().getResourceAsStream(name);
            inputStream.read(bb);
            inputStream.close();
        }
        catch (Exception ex) {
            return null;
        }
        return bb;
    }
    
    public void loadSounds() {
        try {
            for (int i = 0; i < GameScreen.helpTexts.length; ++i) {
                // Names come from helpTexts and byte sizes from inventory at the same index, so
                // both arrays must line up. Type 1 is Sound.FORMAT_TONE. The first failure stops
                // the loop, and later sounds stay unloaded.
                this.sounds[i] = new Sound(readResource("/" + GameScreen.helpTexts[i] + ".ott", GameScreen.inventory[i]), 1);
            }
        }
        catch (Exception ex) {}
    }
    
    public void playSound(final int soundIndex) {
        try {
            // Sounds play only while state[88] is 1. The current sound is stopped first, so only
            // one sound plays at a time.
            if (GameScreen.state[88] != 1) {
                return;
            }
            this.stopSound();
            this.sounds[soundIndex].play(1);
            GameScreen.currentSound = soundIndex;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onStart() {
    }
    
    public void onStop() {
    }
    
    public void drawSprite(int n, int n2, final Image[] array, final int index, final int n3, final int n4) {
        try {
            Image image;
            // Arrays are matched by reference, so the caller must pass the static array itself. An
            // array not listed here draws nothing and returns early.
            if (array == GameScreen.uiImages) {
                if (n3 == 1) {
                    // For a mirrored draw the x offset is reflected about the anchor, which works
                    // out to x + offset - width. With offset 3, width 20 and x 100 the image goes
                    // at 83, where an unmirrored one goes at 97. Every branch below repeats this
                    // with its own offset table and width array.
                    n = n - GameScreen.digitOffsets[index][0] - GameScreen.digitWidths[index] + 2 * GameScreen.digitOffsets[index][0];
                }
                else {
                    n -= GameScreen.digitOffsets[index][0];
                }
                image = GameScreen.uiImages[index];
                n2 -= GameScreen.digitOffsets[index][1];
            }
            else if (array == GameScreen.bgImages) {
                if (n3 == 1) {
                    n = n - GameScreen.animTable[index][0] - GameScreen.animIds[index] + 2 * GameScreen.animTable[index][0];
                }
                else {
                    n -= GameScreen.animTable[index][0];
                }
                image = GameScreen.bgImages[index];
                n2 -= GameScreen.animTable[index][1];
            }
            else if (array == GameScreen.actorImages) {
                if (n3 == 1) {
                    n = n - GameScreen.cursorOffsets[index][0] - GameScreen.cursorWidths[index] + 2 * GameScreen.cursorOffsets[index][0];
                }
                else {
                    n -= GameScreen.cursorOffsets[index][0];
                }
                image = GameScreen.actorImages[index];
                n2 -= GameScreen.cursorOffsets[index][1];
            }
            else if (array == GameScreen.charImages) {
                if (n3 == 1) {
                    n = n - GameScreen.dialogTable[index][0] - GameScreen.dialogIndex[index] + 2 * GameScreen.dialogTable[index][0];
                }
                else {
                    n -= GameScreen.dialogTable[index][0];
                }
                image = GameScreen.charImages[index];
                n2 -= GameScreen.dialogTable[index][1];
            }
            else if (array == GameScreen.enemyImages) {
                if (n3 == 1) {
                    n = n - GameScreen.anchorTable[index][0] - GameScreen.messageOffsets[index] + 2 * GameScreen.anchorTable[index][0];
                }
                else {
                    n -= GameScreen.anchorTable[index][0];
                }
                image = GameScreen.enemyImages[index];
                n2 -= GameScreen.anchorTable[index][1];
            }
            else if (array == GameScreen.sceneImages) {
                if (n3 == 1) {
                    n = n - GameScreen.bgOffsets[index][0] - GameScreen.bgWidths[index] + 2 * GameScreen.bgOffsets[index][0];
                }
                else {
                    n -= GameScreen.bgOffsets[index][0];
                }
                image = GameScreen.sceneImages[index];
                n2 -= GameScreen.bgOffsets[index][1];
            }
            else if (array == GameScreen.effects) {
                if (n3 == 1) {
                    n = n - GameScreen.clipRects[index][0] - GameScreen.clipSizes[index] + 2 * GameScreen.clipRects[index][0];
                }
                else {
                    n -= GameScreen.clipRects[index][0];
                }
                image = GameScreen.effects[index];
                n2 -= GameScreen.clipRects[index][1];
            }
            else if (array == GameScreen.bullets) {
                if (n3 == 1) {
                    n = n - GameScreen.bulletOffsets[index][0] - GameScreen.bulletWidths[index] + 2 * GameScreen.bulletOffsets[index][0];
                }
                else {
                    n -= GameScreen.bulletOffsets[index][0];
                }
                image = GameScreen.bullets[index];
                n2 -= GameScreen.bulletOffsets[index][1];
            }
            else if (array == GameScreen.effectImages) {
                if (n3 == 1) {
                    n = n - GameScreen.colliders[index][0] - GameScreen.creditOffsets[index] + 2 * GameScreen.colliders[index][0];
                }
                else {
                    n -= GameScreen.colliders[index][0];
                }
                image = GameScreen.effectImages[index];
                n2 -= GameScreen.colliders[index][1];
            }
            else if (array == GameScreen.doors) {
                if (n3 == 1) {
                    n = n - GameScreen.cellTable[index][0] - GameScreen.cellCounts[index] + 2 * GameScreen.cellTable[index][0];
                }
                else {
                    n -= GameScreen.cellTable[index][0];
                }
                image = GameScreen.doors[index];
                n2 -= GameScreen.cellTable[index][1];
            }
            else if (array == GameScreen.altImages) {
                if (n3 == 1) {
                    n = n - GameScreen.overlayOffsets[index][0] - GameScreen.helpOffsets[index] + 2 * GameScreen.overlayOffsets[index][0];
                }
                else {
                    n -= GameScreen.overlayOffsets[index][0];
                }
                image = GameScreen.altImages[index];
                n2 -= GameScreen.overlayOffsets[index][1];
            }
            else {
                image = null;
            }
            if (image == null) {
                return;
            }
            // Modes 1 and 2 mirror the sprite, mode 3 rotates it.
            if (n3 == 1) {
                this.directGraphics.drawImage(image, n, n2, 0, 8192);
            }
            else if (n3 == 2) {
                this.directGraphics.drawImage(image, n, n2, 0, 16384);
            }
            else if (n3 == 3) {
                this.directGraphics.drawImage(image, n, n2, 0, 180);
            }
            else if (n3 == 0) {
                this.graphics.drawImage(image, n, n2, 20);
            }
            // This marker is drawn after the sprite so it sits on top. It needs bgImages frame 14,
            // state[65] equal to 6, state[64] not 21, and cursorShown set.
            if (array == GameScreen.bgImages && index == 14 && GameScreen.state[65] == 6 && GameScreen.state[64] != 21 && GameScreen.cursorShown != 0) {
                this.drawImage(n + 5, n2, GameScreen.uiImages, 113);
            }
            // With n4 below 3 the per-pixel buffers are built once and kept while lookup stays
            // non-null. Any n4 of 3 or more drops both buffers, so the next call with a low n4
            // rebuilds them.
            if (n4 < 3) {
                try {
                    if (GameScreen.lookup != null) {
                        return;
                    }
                    GameScreen.lookup = new int[image.getWidth() * image.getHeight()];
                    for (int i = 0; i < image.getWidth() * image.getHeight(); ++i) {
                        if ((GameScreen.lookup[i] & 0xFF000000) >> 24 != 0) {
                            GameScreen.lookup[i] = 1073741823;
                        }
                    }
                    if (n3 != 1) {
                        // The overlay marker is drawn only for bgImages frames other than 28 and
                        // 29, and only while cursorShown is non-zero.
                        if (array == GameScreen.bgImages && index != 28 && array == GameScreen.bgImages && index != 29 && GameScreen.cursorShown != 0) {
                            this.drawImage(n + 18, n2 - 5, GameScreen.uiImages, 113);
                        }
                    }
                    else {
                        GameScreen.hudStatus = new int[image.getWidth() * image.getHeight()];
                        for (int j = 0; j < image.getHeight(); ++j) {
                            for (int k = 0; k < image.getWidth(); ++k) {
                                // Copies each row in reverse column order to make a horizontally
                                // mirrored buffer. With width 4, column 0 lands in column 3.
                                GameScreen.hudStatus[j * image.getWidth() + image.getWidth() - 1 - k] = GameScreen.lookup[j * image.getWidth() + k];
                            }
                        }
                        if (array == GameScreen.bgImages && index != 28 && array == GameScreen.bgImages && index != 29 && GameScreen.cursorShown != 0) {
                            this.drawImage(n + 9, n2, GameScreen.uiImages, 113);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                GameScreen.lookup = null;
                GameScreen.hudStatus = null;
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    public void drawPair(final int n) {
        this.drawSprite(GameScreen.drawX, GameScreen.drawY, GameScreen.currentSet, GameScreen.currentFrame, 0, n);
        // Draws the same frame twice, unmirrored at drawX and mirrored one pixel to the right. n
        // is passed through as the buffer flag.
        this.drawSprite(GameScreen.drawX + 1, GameScreen.drawY, GameScreen.currentSet, GameScreen.currentFrame, 1, n);
    }
    
    public void setClipRegion(final int type, final int x, final int y, final int width, final int height) {
        // The clip is set and then reset to the full 240x320 screen in the same call, so no clip
        // stays in effect after return. A type of 3 leaves the clip as it was.
        if (type < 3) {
            this.graphics.setClip(x, y, width, height);
            this.graphics.setClip(0, 0, 240, 320);
        }
        else if (type > 3) {
            this.graphics.setClip(x, y, width, height);
            this.graphics.setClip(0, 0, 240, 320);
        }
    }
    
    public int scale15(final int n) {
        // Multiplies by 1.5 and rounds halves up. 3 gives 4 and 2 gives 3. For negative n the
        // remainder is never above 4, so -3 gives -4 by truncation.
        if (n * 15 % 10 > 4) {
            return 15 * n / 10 + 1;
        }
        return 15 * n / 10;
    }
}
