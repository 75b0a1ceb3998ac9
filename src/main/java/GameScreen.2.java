import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.sound.Sound;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends FullCn {

    /* Images loaded from /menu.png, /play.png and /tm.png by the constructor */
    public static Image imageBuffer1;
    public static Image imageBuffer2;

    public static Image backImage;

    public final int capacity = 118;

    /**
     * These arrays belong to each instance, unlike the static tables below, which every GameScreen
     * shares.
     */
    public int blockers[] = new int[12];

    public int extra[] = new int[8];

    public int options[] = new int[124];

    /**
     * Row 0 is all zeros and 22 rows follow. Each column never decreases from one row to the next,
     * and the first and third columns rise strictly.
     */
    public int[][] levelRanges = {{0, 0, 0, 0}, {14, 14, 1, 28}, {26, 26, 2, 49}, {35, 36, 3, 64},
            {54, 54, 6, 106}, {55, 54, 7, 107}, {80, 80, 9, 196}, {81, 80, 10, 197}, {98, 96, 12, 227},
            {99, 96, 13, 228}, {115, 111, 15, 260}, {116, 111, 16, 260}, {138, 133, 18, 325},
            {140, 133, 20, 325}, {152, 144, 22, 360}, {153, 144, 23, 360}, {169, 159, 25, 391},
            {170, 159, 26, 392}, {182, 170, 28, 428}, {183, 170, 29, 428}, {184, 170, 30, 429},
            {185, 170, 31, 429}, {191, 175, 32, 465},};

    /* Two byte tables; the first one holds entries of three bytes each */
    public static byte[][] byteRows2 = {
            {116, 0, 0, 117, 0, 0, 118, 0, 0, 119, 0, 0, 7, 0, 0, 8, 0, 0,
                    9, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 13, 0, 0, 14, 0, 0,
                    15, 0, 0, 16, 0, 0, 17, 0, 0, 18, 0, 0, 19, 0, 0, 20, 0, 0,
                    21, 0, 0, 22, 1, 1, 23, 1, 6, 24, 2, 5, 25, 6, 21, 26, 8, 0,
                    27, 16, 15, 28, 1, 13, 29, 3, 5, 30, 0, 0, 31, 8, 3, 32, 0, 0,
                    33, 0, 0, 34, 14, 2, 35, 6, 3, 36, 0, 0, 37, 0, 0, 38, 3, 7,
                    39, 4, 3, 40, 8, 13, 41, 6, 2, 42, 8, 2, 43, 8, 16, 44, 10, 8,
                    45, 0, 0, 46, 12, 16, 47, 12, 21, 48, 14, 9, 49, 0, 0, 50, 0, 0,
                    51, 0, 0, 52, 0, 0, 58, 0, 0, 64, 0, 0, 65, 0, 0, 66, 0, 0,
                    67, 0, 0, 68, 0, 0, 69, 4, 0, 70, 1, 1, 71, 8, 0, 72, 1, 0,
                    73, 3, 0, 74, 0, 0, 75, 0, 0, 76, 1, 3, 77, 0, 0, 78, 0, 0,
                    79, 2, 6, 80, 2, 7, 81, 14, 11, 82, 0, 3, 83, 18, 3, 84, 4, 18,
                    85, 6, 3, 86, 6, 17, 87, 6, 23, 88, 22, 1, 89, 8, 5, 90, 8, 10,
                    91, 10, 2, 92, 10, 12, 93, 0, 0, 94, 12, 0, 95, 12, 1, 96, 12, 5,
                    97, 12, 18, 98, 12, 19, 99, 14, 0, 100, 14, 1, 101, 16, 5, 102, 16, 15,
                    103, 18, 2, 104, 0, 0, 105, 22, 5, 0, 0, 0, 1, 0, 0, 2, 0, 0,
                    3, 0, 0, 4, 0, 0, 53, 0, 0, 54, 0, 0, 55, 0, 0, 56, 0, 0,
                    57, 0, 0, 59, 0, 0, 60, 0, 0, 61, 0, 0, 62, 0, 0, 63, 0, 0,
                    106, 0, 0, 107, 0, 0, 108, 0, 0, 109, 0, 0, 110, 0, 0},
            {31, 11, 61, 11, 67, 13, 73, 19, 29, 21, 65, 13, 33, 21, 31, 10, 31, 18, 62, 18, 62, 10, 15,
                    11, 11, 7, 33, 11, 14, 21, 39, 9, 23, 11, 21, 11, 21, 11, 21, 11, 20, 26, 20, 26, 17, 17, 19, 11, 45,
                    25, 17, 11, 13, 11, 17, 9, 17, 7, 7, 7, 15, 7, 19, 15, 13, 9, 27, 27, 21, 13, 33, 10, 51, 5, 41, 5, 32,
                    5, 47, 10, 33, 10, 68, 10, 27, 9, 30, 9, 30, 9, 35, 9, 29, 9, 29, 9, 45, 9, 25, 11, 15, 9, 2, 2, 2, 2}};

    public static int actionIds[] = new int[46];
    public static int posX[] = new int[46];
    public static int posY[] = new int[46];
    public static int damageKind[] = new int[46];
    public static int timers[] = new int[46];
    public static int direction[] = new int[46];
    public static int animFrame[] = new int[46];
    public static int animFrames2[] = new int[46];
    public static int facing[] = new int[46];
    public static int angleTable[] = new int[6];
    public static int hitX[] = new int[6];
    public static int endTable[] = new int[6];
    public static int facingDirs[] = new int[6];
    public static int damages[] = new int[6];
    public static int animStarts[] = new int[46];
    public static int animEnds[] = new int[46];
    public static int animSteps[] = new int[46];
    public static int animLoops[] = new int[46];
    public static int animTimers[] = new int[46];
    public static int activeFlag[] = new int[46];
    public static int flagBits[] = new int[46];
    public static int animOrders[] = new int[46];
    public static int bossLevels[] = new int[4];
    public static int rowIndex = 0;

    public static int frameIndexes[] = new int[20];

    public static int columnTable[] = new int[20];

    public static int cellTable2[] = new int[20];

    public static int blockTable[] = new int[20];

    public static int[][] frameTable = new int[31][2];

    public static int[][] blockOffsets = new int[31][3];

    public static int[][] itemPositions = new int[5][2];

    public static int[] actionType = new int[8];

    public static int baseX[] = new int[8];

    public static int countA[] = new int[8];

    public static int colorIndexTable[] = new int[8];

    public static int bonusTable[] = new int [8];


    public static int actionOffset[]=new int [8];

    public static int actionGroup[]=new int [8];

    public static int enemyKind[] = new int[3];
    public static int costs[] = new int[3];
    public static int enemyW[] = new int[3];
    public static int dataInts[] = new int[3];

    public static int enemyIndex[] = new int[3];

    public static int dirTable[] = new int[26];

    public static int idleFrames = 100;

    public static int activeCount;
    public static int[] classCounts = new int[4];

    public static int[] bossFlags = new int[4];

    public static int[] clock = new int[9];
    public static int[] effectOffsets = new int[3];
    public static int[] clockNow = new int[3];

    /* Set by setBit and getBit to the word index and bit index */
    public static int drawX, drawY;

    public static int bars[] = new int[4];
    public static int[] saveBuffer = new int[32];

    public static Image currentSet[] = new Image[126];
    public static int currentFrame;
    public static Image[] uiImages = new Image[126];
    public static Image[] charImages = new Image[27];
    public static Image[] enemyImages = new Image[23];
    public static Image[] bgImages = new Image[24];
    public static Image[] effects = new Image[42];
    public static Image[] aboutImages = new Image[11];
    public static Image[] bullets = new Image[13];
    public static Image[] effectImages = new Image[25];
    public static Image[] doors = new Image[27];
    public static Image[] backgroundImages = new Image[97];
    public static Image[] actorImages = new Image[39];
    public static Image[] altImages = new Image[23];


    public static int[][] cursorCoords = new int[11][2];
    public static int[] cursorXs = new int[11];
    public static int[] cursorYs = new int[11];
    public static int[][] digitOffsets = new int[126][2];
    public static int[] digitWidths = new int[126];
    public static int[] frameSources = new int[126];
    public static int[][] animTable = new int[97][2];
    public static int[] animIds = new int[97];
    public static int[] hudWidths = new int[97];
    public static int[][] cursorOffsets = new int[39][2];
    public static int[] cursorWidths = new int[39];
    public static int[] gridFlags = new int[39];
    public static int[][] anchorTable = new int[23][2];
    public static int[] messageOffsets = new int[23];
    public static int[] messageLengths = new int[23];
    public static int[][] dialogTable = new int[27][2];
    public static int[] dialogIndex = new int[27];
    public static int[] animFrames = new int[27];
    public static int[][] pairTable = new int[24][2];
    public static int[] bgWidths = new int[24];
    public static int[] stepTable = new int[24];
    public static int[][] clipRects = new int[42][2];
    public static int[] clipSizes = new int[42];
    public static int[] clipStarts = new int[42];
    public static int[][] bulletOffsets = new int[13][2];
    public static int[] bulletWidths = new int[13];
    public static int[] optionOffsets = new int[13];
    public static int[][] colliders = new int[25][2];
    public static int[] creditOffsets = new int[25];
    public static int[] creditLengths = new int[25];
    public static int[][] cellTable = new int[27][2];
    public static int[] cellCounts = new int[27];
    public static int[] cellFlags = new int[27];
    public static int[][] overlayOffsets = new int[23][2];
    public static int[] helpOffsets = new int[23];
    public static int[] helpLengths = new int[23];

    public static int[] clockDigits = new int[100];

    public static int[][] keyTable = new int[8][5];

    public final Font smallFont2;
    public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public String helpLines[] = new String[25];
    public String labels2[] = new String[2];

    /**
     * A single row of five paths, so valid indexes are [0][0] through [0][4].
     */
    public final static String resourcePaths[][] = {
            {"/virus_text.en", "/virus_inventory.en",
                    "/virus_hint.en", "/virus_help.en",
                    "/virus_mono.en"},
    };

    public static int score = 0;
    public static boolean paused3 = false, soundOn = false;

    public static boolean musicOn = false, musicPlaying = false;

    public static boolean exitRequested = false;

    public byte[][] imageBytes = new byte[27][], audioBytes = new byte[27][];

    public static boolean fullscreenFlag = true;

    public static boolean paused2 = true;


    public static boolean active2 = true;

    public Random random = new Random();

    /* Sine of 0..90 degrees, scaled by 10000 */
    public static final int[] palette = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250,
            2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000,
            5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
            7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988,
            9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877,
            9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};

    /**
     * Pinned to GMT, so any fields read from it do not follow the device's local zone.
     */
    public Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Captured once when the instance is built and not refreshed afterwards; reading it later
     * gives the construction time, not the current time.
     */
    public Date dateSource = calendar.getTime();

    public int highScores[] = new int[10];

    public final static String helpTexts[] = {"gunfire", "denied", "click", "bridge", "accepted", "stepL", "stepR", "hut", "monster", "gameover"};
    public static int currentSound = -1;
    /**
     * Holds ten entries, the same count as helpTexts, one per index.
     */
    public static int[] inventory = {27, 21, 17, 56, 24, 20, 20, 23, 56, 45};
    /**
     * Sized from helpTexts, so the sounds and the names stay index-aligned: sounds[k] goes with
     * helpTexts[k]. Adding a name grows this array to match.
     */
    public Sound[] sounds = new Sound[helpTexts.length];

    /**
     * Both sample arrays hold 36608 ints each and are allocated when the class loads. lookup has
     * no initializer and stays null until something assigns it.
     */
    public static int[] sampleBuffer = new int[36608],
            mixBuffer = new int[36608],
            sfxLengths = new int[565],
            lookup;

    public static int counter = 0;

    /**
     * The images are stored in static fields, so each new instance reloads them and replaces the
     * images shared by every instance.
     */
    public GameScreen() {
        smallFont2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The three loads share one try, so if /menu.png fails, /play.png and /tm.png are never
        // attempted. A field whose load did not succeed keeps its earlier value, which is null on
        // first construction. The failure is only printed, and the constructor still returns
        // normally.
        try {
            imageBuffer1 = Image.createImage("/menu.png");
            imageBuffer2 = Image.createImage("/play.png");
            backImage = Image.createImage("/tm.png");
        } catch (IOException e) {
            System.out.println("failed loading image");
        }
    }

    /**
     * Uses whatever drawX and drawY last hold, so a setBit or getBit call in between moves where
     * both frames land.
     */
    public void drawFrames() {
        drawImage(drawX, drawY, currentSet, currentFrame);
        // The second copy of the same frame goes one pixel to the right, drawn through the
        // directed variant with direction 1.
        drawImageDirected(drawX + 1, drawY, currentSet, currentFrame, 1);
    }

    public int passThrough(int value) {

        return value;
    }

    /**
     * Packs 16 flags into each int, so index 37 lands in word 2, bit 5 (37 / 16 = 2, 37 % 16 = 5).
     * The index must be non-negative and below 16 * bits.length. Any non-zero value sets the bit;
     * only 0 clears it. Calling this overwrites drawX and drawY, which drawFrames reads.
     */
    public void setBit(int[] bits, int index, int value) {
        drawX = index / 16;
        drawY = index % 16;
        // Only the low 16 bits of each word are ever touched here, so the upper bits keep whatever
        // the caller put there.
        if (value == 0) bits[drawX] &= ~(0x1 << drawY);
        else bits[drawX] |= (0x1 << drawY);
    }

    /**
     * Same word and bit layout as setBit, and it also overwrites drawX and drawY. With bit 37 set,
     * the mask leaves 32 in word 2, which shifts down to 1.
     */
    public int getBit(int[] bits, int index) {
        drawX = index / 16;
        drawY = index % 16;
        // For bit positions 0..15 the masked and shifted value is already 0 or 1 before absolute
        // is applied.
        return absolute((bits[drawX] & (0x1 << drawY)) >> drawY);
    }

}
