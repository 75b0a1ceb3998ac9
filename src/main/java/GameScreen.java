import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import java.io.IOException;
import java.util.TimeZone;
import javax.microedition.rms.RecordStoreException;
import com.nokia.mid.ui.DirectUtils;

/**
 * Abstract base holding the game's shared state. Most fields are static, so every instance reads
 * and writes the same arrays and counters, and their values outlive any one screen object.
 */
public abstract class GameScreen extends FullCn
{

	/**
	 * These images are static, so they stay reachable and use memory for as long as the class is
	 * loaded, even after the screen that set them is gone.
	 */
	public static Image menuImage;

	public static Image playImage;

	public static Image backImage;

	public Image background = null;

	public int cursorX = 0;

	public int cursorY = 0;

	public static boolean active;

	public static boolean paused;

	public InputStream input;

	public DataInputStream dataStream;

	public int currentState = 0;

	public int localeIndex = 0;

	/**
	 * Five slots, each starting at -1. Unlike most state here, this array belongs to each
	 * instance.
	 */
	public int[] keyStates = { -1, -1, -1, -1, -1 };

	/**
	 * Asks for the system face, plain style, small size. The device may substitute the nearest
	 * font it has.
	 */
	public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Field initializers run top to bottom, so smallFont must stay declared above this line and
	 * lineHeight. Only the width of "a" is measured, so widths worked out from it are approximate
	 * for a proportional font.
	 */
	public int fontCharWidth = smallFont.stringWidth("a");

	/**
	 * Adds four pixels of spacing to the font height. A 12-pixel font gives 16-pixel lines.
	 */
	public int lineHeight = smallFont.getHeight() + 4;

	/**
	 * The number of flags.
	 */
	public final int capacity = 118;

	/**
	 * All 118 entries start at zero when the class loads and are shared by every instance.
	 */
	public static int[] flags = new int[118];

	public int[] visitedRooms = new int[12];

	public int[] takenItems = new int[8];

	public int[] options = new int[124];

	/**
	 * final fixes only the array reference. Every slot starts as null and can be replaced later,
	 * so code that reads an entry must allow for null until it is filled.
	 */
	public static final String[] itemNames = new String[124];

	public static final String[] hints = new String[59];

	public static final String[] labelTexts = new String[124];

	public static final String[] labels = new String[36];

	public static final String[] dialogTexts = new String[148];

	public int[][] levelRanges = {{0, 0, 0, 0}, {14, 14, 1, 28}, {26, 26, 2, 49}, {35, 36, 3, 64},
            {54, 54, 6, 106}, {55, 54, 7, 107}, {80, 80, 9, 196}, {81, 80, 10, 197}, {98, 96, 12, 227},
            {99, 96, 13, 228}, {115, 111, 15, 260}, {116, 111, 16, 260}, {138, 133, 18, 325},
            {140, 133, 20, 325}, {152, 144, 22, 360}, {153, 144, 23, 360}, {169, 159, 25, 391},
            {170, 159, 26, 392}, {182, 170, 28, 428}, {183, 170, 29, 428}, {184, 170, 30, 429},
            {185, 170, 31, 429}, {191, 175, 32, 465},};

	/**
	 * The sizes are fixed at class load. Writing past 955 or 1050 bytes throws
	 * ArrayIndexOutOfBoundsException rather than growing the array.
	 */
	public static byte[] roomData = new byte[955];

	public static byte[] doorData = new byte[1050];

	public static byte[] exitData = new byte[320];

	/**
	 * Two rows of 2790 bytes each, 5580 bytes in all. They are allocated when the class loads,
	 * whether or not they are used.
	 */
	public static byte[][] objectData = new byte[2][2790];

	/**
	 * Rows have different lengths, from two entries upward, so an index must be checked against
	 * the length of its own row, not a fixed width. The values are signed bytes, so some rows hold
	 * negatives and no entry can go above 127.
	 */
	public static byte[][] animationData = { { 5, 2, 5, 2, 2, 8, 8, 5, 4, 3 }, { 12, 12, 12, 95, 20, 12, 12, 5, 12, 95 },
			{ 20, 20, 18, 18, 18, 20 }, { 3, 2, 1, 0, 5, 4, 3, 2, 1, 0, 5, 4 }, { 6, 4, 6, 4, 5, 7, 6, 4, 6, 4, 5, 7 },
			{ 2, 1, 5, 4, 2, 1, 5, 4, 2, 1, 5, 4 }, { 6, 9, 7, 12, 6, 9, 7, 12, 6, 9, 7, 12 }, { 7, 7, 8, 8, 8, 7, 7, 6, 6 },
			{ 11, 11, 12, 12 }, { 11, 11, 9, 10 }, { 9, 12, 12, 12, 12, 12, 12 }, { 9, 12, 21, 12, 21, 21, 12 }, { 9, 10, 10 },
			{ 9, 10, 11 }, { 0, 0, 0 }, { 12, 12, 12, 12, 12, 12 }, { 25, 24, 24, 25, 24, 25 }, { 12, 12, 9, 10 },
			{ 25, 25, 23, 22 }, { 0, 0, 1, -3 }, { 15, 16, 16, 16, 16, 16, 17, 22, 21 }, { -1, 5 }, { -1, 2, 9 }, { 0, -1, 2, 11 },
			{ 0, 0, -1, 2, 11 }, { 0, 0, 0, -1, 2, 11 }, { 11, 11, 11, 10, 10, 10 }, { 0, 0, 1, 4, 11, 8 },
			{ 11, 11, 11, 11, 11, 10 }, { 0, 0, -5, -6, 0, 0, 0, -1, 3, 15 }, { 17, 17, 17, 15, 11, 11, 11, 10, 10, 10 },
			{ 0, 0, 0, 0, 0, -5, -10, -1, 3, 15 }, { 17, 17, 17, 17, 17, 17, 15, 10, 10, 10 },
			{ 0, 0, -5, -10, 0, 0, 1, 4, 11, 8 }, { 17, 17, 17, 15, 11, 11, 11, 11, 11, 10 }, { 0, 0, 0, 0, 0 },
			{ 17, 17, 17, 15, 10 }, { 17, 17, 17, 17, 17, 13, 13, 6 }, { 0, 0, 0, 0, 1, 6, 15, 6 }, { 0, 0, 0, 0, 0, 0, 10, 4 },
			{ 3, 7, 5, 0 }, { 10, 11, 15, 16 }, { 0, 0, -5, -6 }, { 17, 17, 17, 15 }, { 0, 0, 0, 0 }, { 17, 17, 17, 15 },
			{ 0, 0, -5, -10, 0, -1, 2, 11 }, { 17, 17, 17, 15, 12, 12, 12, 12 }, { 0, 0, 1, 7, 19, 5 },
			{ 17, 17, 17, 17, 13, 12 }, { 0, 0, 0, 0, 2, 0 }, { 17, 17, 17, 14 }, { 95, 17, 5, 50 }, { 5, 0, 1, 2, 3, 4 },
			{ 6, 4, 3, 2, 0, 5 }, { 7, 1, 1, 2, 3 }, { 8, 9, 9, 8, 9, 8 }, { 19, 20, 20, 21, 22, 1 }, { 19, 18, 18, 20, 20, 20 },
			{ 6, 13, 13, 14, 14 }, { 13, 13, 13, 14 }, { 13, 13 }, { 20, 20, 20, 18, 18, 17, 17, 16, 16, 16 },
			{ 15, 15, 15, 15, 16, 16, 16, 17, 17, 18, 19 }, { -1, 0, 1, -1, 0, 1 }, { 0, 1, 10 }, { 0, -1, 0, -1, 0, -1 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 9, 6, 6, 6, 6, 6, 5, 6, 7, 7, 5, 5, 5, 6,
					5, 5, 6, 6, 5, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 12, 4,
					3, 3, 3, 10, 10, 10, 10, 10, 10, 7, 7, 7, 10, 10, 10, 10, 7, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 7, 10,
					7, 7, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, 8, 11, 0, 0, 0, 0 },
			{ 2, 4, 2, 3, 6, 6, 1, 3, 8, 11, 22, 4, 2, 4, 15, 3, 6, 20, 4, 8, 15, 5, 10, 14, 6, 12, 13, 7, 14, 6, 8, 16,
					10 },
			{ -7, -30, -9, -35, -7, -28, -4, -21, -6, -22, -4, -13, -11, -33, 10, -34, 1, -27, 3, -4, -2, -16, 0, -10,
					-16, -18, -4, -9, 3, -5, 6, -20, 9, -6, 13, -2, 1, -32, 5, -28, 0, -31, -5, -31, -6, -36 },
			{ 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 2, 4, 3, 5, 1, 1, 5, 4, 3, 3, 3, 3 },
			{ 4, 2, 3, 0, 1, 1, 0, 4, 3, 3, 3, 3 }, { 8, 0, 7, 12, 13, 4, 0, 17, 0, 0, 12, 15, 11, 14, 18 },
			{ 3, 0, 3, 2, 4, 3, 0, 5, 0, 0, 7, 3, 2, 4, 9 }, { 0, 5, 9, 15 },
			{ 1, 1, 2, 3, 4, 5, 5, 9, 9, 9, 4, 7, 3, 0, 0, 0, 3, 0, 3, 3, 7, 5, 0, 0, 0, 0, 0, 0, 0, 0, 4, 5 } };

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

	public static int[] actionIds = new int[46];

	public static int[] posX = new int[46];

	public static int[] posY = new int[46];

	public static int[] actions = new int[46];

	public static int[] timers = new int[46];

	public static int[] direction = new int[46];

	public static int[] animFrame = new int[46];

	public static int[] animFrames2 = new int[46];

	public static int[] facing = new int[46];

	public static int[] effectCounters = new int[6];

	public static int[] effectX = new int[6];

	public static int[] effectY = new int[6];

	public static int[] effectFacing = new int[6];

	public static int[] damages = new int[6];

	public static int[] liftHeights = new int[46];

	public static int[] jumpHeights = new int[46];

	public static int[] hitPoints = new int[46];

	public static int[] halfWidths = new int[46];

	public static int[] halfDepths = new int[46];

	public static int[] activeFlag = new int[46];

	public static int[] flagBits = new int[46];

	public static int[] animOrders = new int[46];

	public static int[] bossLevels = new int[4];

	public static int countA2;

	public static int countB;

	public static int countC;

	public static int rowIndex = 0;

	public static int[] sceneryTypes = new int[20];

	public static int[] sceneryX = new int[20];

	public static int[] sceneryY = new int[20];

	public static int[] sceneryFlags = new int[20];

	public static int blockCount = -1;

	public static int[][] mapRooms = new int[31][2];

	public static int[][] mapDoors = new int[31][3];

	public static int[][] mapExits = new int[5][2];

	public static int[] doorTypes = new int[8];

	public static int[] doorX = new int[8];

	public static int[] doorY = new int[8];

	public static int[] doorSides = new int[8];

	public static int[] doorOpening = new int [8];

	public static int[] doorRecords = new int [8];

	public static int[] doorEnds = new int [8];

	public static int[] itemIds = new int[3];

	public static int[] itemFrames = new int[3];

	public static int[] itemX = new int[3];

	public static int[] itemY = new int[3];

	public static int[] itemRecords = new int[3];

	public static int[] dirTable = new int[26];

	public static int centerX;

	public static int centerY;

	public static int idleFrames = 100;

	public static int screenState;

	public static int hitFlag;

	public static int scrollX;

	public static int scrollY;

	public static int roomWidth;

	public static int mapHeight;

	public static int doorCount;

	public static int itemCount;

	public static int leftDoor;

	public static int rightDoor;

	public static int hudX;

	public static int exitStep;

	public static int hudY;

	public static int attackRangeX;

	public static int actionKey;

	public static int bossType;

	public static int[] classCounts = new int[4];

	public static int bonusFlag;

	public static int[] bossFlags = new int[4];

	public static int[] clock = new int[9];

	public static int[] lastClock = new int[3];

	public static int[] clockNow = new int[3];

	public static int currentActor;

	public static int panelX;

	public static int panelY;

	public static int clipRight;

	public static int bottomY;

	public static int panelWidth;

	public static int height;

	public static int dragOffset;

	public static int bandWidth;

	public static int textX;

	public static int textY;

	public static int animTimer;

	public static int loopIndex;

	public static int dialogX;

	public static int curType;

	public static int barHeight;

	public static int absDeltaX;

	public static int absDeltaY;

	public static int baseIndex;

	public static int shotType;

	public static int drawX;

	public static int drawY;

	public static int currentBlock;

	public static int loopIndex2;

	public static int bitIndex;

	public static int[] bars = new int[4];

	public static int[] saveBuffer = new int[32];

	public static int tickParity;

	public static int cursorShown;

	public static int gameState;

	public static Image[] currentSet = new Image[126];

	public static int currentFrame;

	public static Image[] uiImages = new Image[126];

	public static Image[] charImages = new Image[27];

	public static Image[] knifeImages = new Image[23];

	public static Image[] axeImages = new Image[24];

	public static Image[] rifleImages = new Image[42];

	public static Image[] aboutImages = new Image[11];

	public static Image[] itemImages = new Image[13];

	public static Image[] swordImages = new Image[25];

	public static Image[] zombieImages = new Image[27];

	public static Image[] backgroundImages = new Image[97];

	public static Image[] actorImages = new Image[39];

	public static Image[] gunImages = new Image[23];

	public static int[][] aboutAnchors = new int[11][2];

	public static int[] aboutWidths = new int[11];

	public static int[] aboutHeights = new int[11];

	public static int[][] uiAnchors = new int[126][2];

	public static int[] uiWidths = new int[126];

	public static int[] uiHeights = new int[126];

	public static int[][] backgroundAnchors = new int[97][2];

	public static int[] backgroundWidths = new int[97];

	public static int[] backgroundHeights = new int[97];

	public static int[][] actorAnchors = new int[39][2];

	public static int[] actorWidths = new int[39];

	public static int[] actorHeights = new int[39];

	public static int[][] knifeAnchors = new int[23][2];

	public static int[] knifeWidths = new int[23];

	public static int[] knifeHeights = new int[23];

	public static int[][] charAnchors = new int[27][2];

	public static int[] charWidths = new int[27];

	public static int[] charHeights = new int[27];

	public static int[][] axeAnchors = new int[24][2];

	public static int[] axeWidths = new int[24];

	public static int[] axeHeights = new int[24];

	public static int[][] rifleAnchors = new int[42][2];

	public static int[] rifleWidths = new int[42];

	public static int[] rifleHeights = new int[42];

	public static int[][] itemAnchors = new int[13][2];

	public static int[] itemWidths = new int[13];

	public static int[] itemHeights = new int[13];

	public static int[][] swordAnchors = new int[25][2];

	public static int[] swordWidths = new int[25];

	public static int[] swordHeights = new int[25];

	public static int[][] zombieAnchors = new int[27][2];

	public static int[] zombieWidths = new int[27];

	public static int[] zombieHeights = new int[27];

	public static int[][] gunAnchors = new int[23][2];

	public static int[] gunWidths = new int[23];

	public static int[] gunHeights = new int[23];

	public Image bufferImage;

	public Graphics bufferGraphics;

	public static int[] clockDigits = new int[100];

	public static int[][] keyTable = new int[8][5];

	/**
	 * Blank final: the constructor sets it, once.
	 */
	public final Font smallFont2;

	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	public int menuCount;

	public String[] helpLines = new String[25];

	public String currentText;

	public String title;

	public String[] labels2 = new String[2];

	public static final String[][] resourcePaths = {
            {"/virus_text.en", "/virus_inventory.en",
                    "/virus_hint.en", "/virus_help.en",
                    "/virus_mono.en"},
    };

	public RecordStore recordStore;

	public static int score = 0;

	public static boolean actionPending = false;

	public static boolean soundOn = false;

	public static boolean musicOn = false;

	public static boolean musicPlaying = false;

	public static boolean weapon5Drawn;

	public static boolean weapon4Drawn;

	public static boolean weapon2Drawn;

	public static boolean weapon3Drawn;

	public static boolean weapon0Drawn;

	public static boolean weapon1Drawn;

	public byte[][] imageBytes = new byte[27][];

	public byte[][] audioBytes = new byte[27][];

	public DirectGraphics directGraphics;

	public static boolean fullscreenFlag = true;

	public static boolean aiTimerOff = true;

	public static boolean eventTimerOff = true;

	public static int dragX;

	public static int aiInterval;

	public static int eventInterval;

	public static int dragStartY;

	public static int aiTimerStop;

	public static int eventTimerStop;

	public int cursorIndex;

	public Random random = new Random();

	public static final int[] sineTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250,
            2419, 2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000,
            5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314,
            7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988,
            9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877,
            9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000};

	public Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	public Date dateSource = calendar.getTime();

	public int[] highScores = new int[10];

	public static final String[] soundNames = {"gunfire", "denied", "click", "bridge", "accepted", "stepL", "stepR", "hut", "monster", "gameover"};

	public static int currentSound = -1;

	public static int[] soundSizes = {27, 21, 17, 56, 24, 20, 20, 23, 56, 45};

	public Sound[] sounds = new Sound[soundNames.length];

	public static int soundIndexCursor;

	public static int[] sampleBuffer = new int[36608];

	public static int[] mixBuffer = new int[36608];

	public static int[] sfxLengths = new int[565];

	public static int[] lookup;

	public static int[] hudStatus;

	public static int counter = 0;

	/**
	 * The last key code that keyPressed received, turned into the game's own key codes.
	 */
	public int key;

	public int code;

	public static int cycle5;

	public static int runMode;

	public static int lockMode;

	public static boolean frameLocked;

	public static boolean aiPending;

	/**
	 * Set once every sprite pack has been loaded; play waits in the loading state until then.
	 */
	public static boolean assetsReady;

	public static boolean viewChanged;

	public static boolean messageDone;

	public static boolean messageClosed;

	public static int scrollScreen;

	public static int scrollUsePoint;

	public static int scrollPointer;

	public static int scrollItem;

	public static int scrollCursor;

	public static Image[] endingImages;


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
            menuImage = Image.createImage("/menu.png");
            playImage = Image.createImage("/play.png");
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

	public void loadStrings() {
		try {
			// Columns of resourcePaths are 0 labels, 1 itemNames, 2 hints, 3 labelTexts and 4
			// dialogTexts. Each file is a run of UTF strings whose count must match the array
			// length. Any failure stops loading and keeps the older strings.
			input = getClass().getResourceAsStream(resourcePaths[localeIndex][0]);
			dataStream = new DataInputStream(input);
			for (int i = 0; i < labels.length; ++i) labels[i] = dataStream.readUTF();
			input.close();
			dataStream = null;
			input = null;

			input = getClass().getResourceAsStream(resourcePaths[localeIndex][1]);
			dataStream = new DataInputStream(input);
			for (int i = 0; i < itemNames.length; ++i) itemNames[i] = dataStream.readUTF();
			input.close();
			dataStream = null;
			input = null;

			input = getClass().getResourceAsStream(resourcePaths[localeIndex][2]);
			dataStream = new DataInputStream(input);
			for (int i = 0; i < hints.length; ++i) hints[i] = dataStream.readUTF();
			input.close();
			dataStream = null;
			input = null;

			input = getClass().getResourceAsStream(resourcePaths[localeIndex][3]);
			dataStream = new DataInputStream(input);
			for (int i = 0; i < labelTexts.length; ++i) labelTexts[i] = dataStream.readUTF();
			input.close();
			dataStream = null;
			input = null;

			input = getClass().getResourceAsStream(resourcePaths[localeIndex][4]);
			dataStream = new DataInputStream(input);
			for (int i = 0; i < dialogTexts.length; ++i) dialogTexts[i] = dataStream.readUTF();
			input.close();
			dataStream = null;
			input = null;

		} catch (Exception e) {
		}
	}

	public void unpackSettings() {
		// unpack the settings stored in slot 31
		flags[88] = (saveBuffer[31] & 4) >> 2;
		flags[110] = saveBuffer[31] & 3;
		flags[101] = (saveBuffer[31] & 240) >> 4;
		flags[81] = (saveBuffer[31] & 256) >> 8;
		flags[79] = (saveBuffer[31] & 1536) >> 9;
		flags[90] = (saveBuffer[31] & 2048) >> 11;
	}

	public void packSettings() {
		// Bit layout of slot 31: bits 0-1 flags[110], bit 2 flags[88], bits 4-7 flags[101], bit 8
		// flags[81], bits 9-10 flags[79], bit 11 flags[90]. The +8 binds before the |, so bit 3 is
		// always set and a packed slot is never 0, which loadState relies on. flags[101] is not
		// masked, so it must stay within 0..15.
		saveBuffer[31] = ((flags[90] << 11) & 2048) | ((flags[79] << 9) & 1536) | (((flags[81] & 1) << 8)) | (flags[101] << 4) | (flags[110] & 3) | ((flags[88] << 2) & 4) + 8;
		saveRecord(saveBuffer, 32);
	}

	public boolean loadSettings() {
		try {
			recordStore = RecordStore.openRecordStore("virus", true);

			// 128 bytes hold the 32 ints of saveBuffer as 4 big-endian bytes each. The data lives in
			// record 1.
			byte[] gameRecord = new byte[128];
			// create an empty record on first run
			if (recordStore.getNumRecords() < 1) {
				for (int i = gameRecord.length - 1; i >= 0; --i) gameRecord[i] = 0;
				recordStore.addRecord(gameRecord, 0, gameRecord.length);
			} else {
				gameRecord = recordStore.getRecord(1);
				for (int i = 0; i < 32; ++i) saveBuffer[i] = readInt(gameRecord, i * 4);
			}

			recordStore.closeRecordStore();
			System.gc();

		} catch (RecordStoreException e) {}
		// Failures are swallowed, and the method always returns true.
		return true;
	}

	public boolean saveSettings() {
		try {
			recordStore = RecordStore.openRecordStore("virus", true);

			byte[] gameRecord = new byte[128];
			for (int i = 0; i < 32; ++i) writeInt(gameRecord, i * 4, saveBuffer[i]);
			recordStore.setRecord(1, gameRecord, 0, gameRecord.length);

			recordStore.closeRecordStore();
			System.gc();

			return true;
		} catch (RecordStoreException e) {}

		return true;
	}

	// big-endian int write
	public void writeInt(byte[] bytes, int offset, int value) {
		bytes[offset + 0] = (byte) ((value >> 24) & 0xFF);
		bytes[offset + 1] = (byte) ((value >> 16) & 0xFF);
		bytes[offset + 2] = (byte) ((value >> 8) & 0xFF);
		bytes[offset + 3] = (byte) ((value >> 0) & 0xFF);
	}

	// big-endian int read
	public int readInt(byte[] bytes, int offset) {
		// Masking with 0xFF stops each byte from sign-extending before it is shifted.
		return ((bytes[offset + 0] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | ((bytes[offset + 3] & 0xFF) << 0);
	}

	public void loadState() {
		try {
			initSession();
			fillArray(saveBuffer, 0, 32, 0);
			loadRecord(saveBuffer, 32);

			readClock(clockDigits);
			for (loopIndex2 = 0; loopIndex2 < 3; ++loopIndex2) {
				lastClock[loopIndex2] = clockDigits[loopIndex2];
				clock[loopIndex2] = 0;
			}

			fillArray(classCounts, 0, 4, 0);

			// A save is present only when slot 30 is 0, which saveState writes, and slots 0-2 are
			// not all zero.
			if (saveBuffer[30] == 0 && saveBuffer[0] + saveBuffer[1] + saveBuffer[2] != 0) {
				flags[108] = 98;

				bitIndex = 0;
				loopIndex2 = 0;
				flags[91] = 0;
				flags[111] = 0;
				hitPoints[0] = 0;
				posX[0] = 0;
				posY[0] = 0;
				flags[88] = 0;
				flags[110] = 0;
				flags[114] = 0;

				// unpack the saved game from the bit fields of textX
				while (loopIndex2 < 480) {
					if (loopIndex2 < 191) {
						setBit(visitedRooms, loopIndex2, getBit(saveBuffer, loopIndex2));
					}

					else if (loopIndex2 < 200) {
						flags[91] <<= 1;
						flags[91] |= getBit(saveBuffer, loopIndex2);
					}

					else if (loopIndex2 < 205) {
						flags[111] <<= 1;
						flags[111] |= getBit(saveBuffer, loopIndex2);
					}

					else if (loopIndex2 < 212) {
						hitPoints[0] <<= 1;
						hitPoints[0] |= getBit(saveBuffer, loopIndex2);
					}

					// clock, 6 bits per entry
					else if (loopIndex2 < 230) {
						// Runs from 17 down to 0, so clock[2] is read first. For example,
						// loopIndex2 212 gives loopIndex 17, which is entry 2.
						loopIndex = 230 - loopIndex2 - 1;
						clock[loopIndex / 6] <<= 1;
						clock[loopIndex / 6] |= getBit(saveBuffer, loopIndex2);
					}

					// gems, 7 bits per entry
					else if (loopIndex2 < 258) {
						loopIndex = 258 - loopIndex2 - 1;
						classCounts[loopIndex / 7] <<= 1;
						classCounts[loopIndex / 7] |= getBit(saveBuffer, loopIndex2);
					}

					else if (loopIndex2 < 268) {
						posX[0] <<= 1;
						posX[0] |= getBit(saveBuffer, loopIndex2);
					}

					else if (loopIndex2 < 275) {
						posY[0] <<= 1;
						posY[0] |= getBit(saveBuffer, loopIndex2);
					}

					else if (loopIndex2 < 278) {
						flags[114] <<= 1;
						flags[114] |= getBit(saveBuffer, loopIndex2);
					}

					else {
						if (loopIndex2 >= 391) break;
						bitIndex = loopIndex2 - 278;
						shotType = getBit(saveBuffer, loopIndex2);
						setBit(takenItems, bitIndex, shotType);
					}

					++loopIndex2;
				}

				unpackSettings();

				// The field holds flags[114]+1, so the -1 default is stored as 0.
				flags[114]--;

				// This runs after unpackSettings because setupViewport picks its layout from
				// flags[110].
				setPlayerClass();

				timers[0] = 0;
				actions[0] = 1;

				setupViewport();
				restoreFlags();
			}

			else {
				flags[110] = 0;

				initDefaults();

				flags[108] = 99;

				// A non-zero slot 31 holds settings, because packSettings always sets bit 3.
				if (saveBuffer[31] != 0) unpackSettings();
			}

			loadLevel();

		} catch (Exception e) {}
	}

	public void setupViewport() {
		panelX = 0;
		panelY = 0;
		clipRight = 240;
		bottomY = 320;

		if (flags[110] == 2) {
			idleFrames = 10;
			// Mode 2 uses a 192-wide panel centred on centerX. For example, centerX 120 gives x
			// 24..216.
			panelX = centerX - 96;
			clipRight = centerX + 96;

			panelY = 0;
			bottomY = 225;
		}

		else if (flags[110] == 1) {
			idleFrames = 30;
			panelX = 0;
			clipRight = 240;

			panelY = 0;
			bottomY = 320;
		}

		else {
			idleFrames = 50;
		}

		// clamp to the 240x320 screen
		if (panelX < 0) panelX = 0;
		if (panelY < 0) panelY = 0;
		if (clipRight > 240) clipRight = 240;
		if (bottomY > 320) bottomY = 320;

		panelWidth = clipRight - panelX;
		height = bottomY - panelY;

		dragOffset = panelWidth / 2;
		bandWidth = height / 2;

		// Text rows of 20 px after a 30 px margin, capped at 25. For example, height 320 gives 14.
		flags[36] = minOf((height - 30) / 20, 25);

		// For example, width 240 with margin 6 gives (240-12)/6-1 = 37.
		flags[9] = (panelWidth - (flags[67] << 1)) / 6 - 1;

		// The right and bottom edges are inclusive, hence the -1.
		setClipRect(panelX, panelY, clipRight - 1, bottomY - 1);
		clearScreen(0);
	}

	public void updatePlayClock() {
		readClock(clockDigits);
		for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
			clockNow[loopIndex] = clockDigits[loopIndex];
			clock[loopIndex + 3] = clockNow[loopIndex] - lastClock[loopIndex];
		}

		// Borrow from the next field up. Hours wrap by 24 so crossing midnight still gives a
		// positive delta. For example, 23:59:50 to 00:00:10 gives a delta of 0:00:20.
		if (clock[5] < 0) {
			--clock[4];
			clock[5] += 60;
		}
		if (clock[4] < 0) {
			--clock[3];
			clock[4] += 60;
		}
		if (clock[3] < 0) {
			clock[3] += 24;
		}

		for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
			clock[loopIndex] += clock[loopIndex + 3];
			lastClock[loopIndex] = clockDigits[loopIndex];
		}

		if (clock[2] > 59) {
			clock[2] -= 60;
			++clock[1];
		}
		if (clock[1] > 59) {
			clock[1] -= 60;
			++clock[0];
		}
		// Saturates at 59:59:59. Every entry therefore fits the 6 bits it gets in the save.
		if (clock[0] > 59) {
			clock[0] = 59;
			clock[1] = 59;
			clock[2] = 59;
		}
	}

	public void saveState() {
		flags[108] = 98;

		updatePlayClock();

		bitIndex = 0;
		// pack the game into the bit fields of textX
		for (loopIndex2 = 0; loopIndex2 < 480; ++loopIndex2) {
			if (loopIndex2 < 191) {
				setBit(saveBuffer, loopIndex2, getBit(visitedRooms, loopIndex2));
			}

			else if (loopIndex2 < 200) {
				bitIndex = 200 - loopIndex2 - 1;
				setBit(saveBuffer, loopIndex2, (flags[91] & (1 << bitIndex)) >> bitIndex);
			}

			else if (loopIndex2 < 205) {
				bitIndex = 205 - loopIndex2 - 1;
				setBit(saveBuffer, loopIndex2, (flags[111] & (1 << bitIndex)) >> bitIndex);
			}

			else if (loopIndex2 < 212) {
				bitIndex = 212 - loopIndex2 - 1;
				setBit(saveBuffer, loopIndex2, (hitPoints[0] & (1 << bitIndex)) >> bitIndex);
			}

			// clock, 6 bits per entry
			else if (loopIndex2 < 230) {
				loopIndex = 230 - loopIndex2 - 1;
				bitIndex = loopIndex % 6;
				setBit(saveBuffer, loopIndex2, (clock[loopIndex / 6] & (1 << bitIndex)) >> bitIndex);
			}

			// gems, 7 bits per entry
			else if (loopIndex2 < 258) {
				loopIndex = 258 - loopIndex2 - 1;
				bitIndex = loopIndex % 7;
				setBit(saveBuffer, loopIndex2, (classCounts[loopIndex / 7] & (1 << bitIndex)) >> bitIndex);
			}

			else if (loopIndex2 < 268) {
				bitIndex = 268 - loopIndex2 - 1;
				setBit(saveBuffer, loopIndex2, (posX[0] & (1 << bitIndex)) >> bitIndex);
			}

			else if (loopIndex2 < 275) {
				bitIndex = 275 - loopIndex2 - 1;
				setBit(saveBuffer, loopIndex2, (posY[0] & (1 << bitIndex)) >> bitIndex);
			}

			else if (loopIndex2 < 278) {
				bitIndex = 278 - loopIndex2 - 1;
				// The +1 lets -1 be stored in 3 bits, so flags[114] must stay within -1..6.
				setBit(saveBuffer, loopIndex2, ((flags[114] + 1) & (1 << bitIndex)) >> bitIndex);
			}

			else {
				if (loopIndex2 >= 391) break;
				bitIndex = loopIndex2 - 278;
				shotType = getBit(takenItems, bitIndex);
				setBit(saveBuffer, loopIndex2, shotType);
			}
		}

		saveBuffer[30] = 0;

		packSettings();

		saveRecord(saveBuffer, 32);
	}

	public void newGame() {
		initDefaults();

		// initDefaults has already run loadLevel. These changes and the new level come after it.
		setBit(visitedRooms, 29, 0);
		setBit(visitedRooms, 31, 0);
		clearFlag(72);

		actions[0] = 23;
		timers[0] = 0;

		screenState = 4;
		flags[111] = 1;
		flags[91] = 1;
		hitPoints[0] = 90;
		// -1 is saved as 0 in the 3-bit field.
		flags[114] = -1;
		loadLevel();

		flags[81] = 1;
		packSettings();
	}

	public void resetState() {
		fillArray(options, 0, 124, 0);

		// Entries 111..115 of options start at 1 and all others start at 0.
		for (loopIndex = 111; loopIndex <= 115; ++loopIndex) options[loopIndex] = 1;
		fillArray(visitedRooms, 0, 12, 0);
		fillArray(takenItems, 0, 8, 0);
		fillArray(flags, 0, 76, 0);

		for (loopIndex = 1; loopIndex < 46; ++loopIndex) actionIds[loopIndex] = 143;

		fillArray(bossLevels, 0, 4, 0);
		fillArray(classCounts, 0, 4, 0);

		flags[114] = -1;
		flags[117] = 0;

		flags[36] = minOf((height - 30) / 20, 25);
		setupViewport();
	}

	public void initDefaults() {
		try {
			resetState();

			// set the clock
			readClock(clockDigits);
			for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
				lastClock[loopIndex] = clockDigits[loopIndex];
				clock[loopIndex] = 0;
			}

			initSession();

			actions[0] = 3;
			timers[0] = 5;
			animFrames2[0] = 15;
			animFrame[0] = animFrames2[0];
			direction[0] = 2;
			facing[0] = direction[0];
			hitPoints[0] = 10;
			setFlag(72);
			flags[114] = 3;

			classCounts[0] = 7;
			setFlag(11);

			itemCount = 0;
			flags[105] = flags[102] = 6;

			// These are the two digits of classCounts[0], offset by 32. For example, 7 gives 32 and 39.
			flags[57] = 32 + classCounts[0] / 10;
			flags[58] = 32 + classCounts[0] % 10;

			loadLevel();
		} catch (Exception e) {}
	}

	public void initSession() {
		try {
			resetState();

			// resetState has just rerun setupViewport, so panelWidth is current. For example,
			// width 240 gives min(115, 6) = 6.
			if (panelWidth <= 128) flags[67] = 3;
			else flags[67] = minOf(panelWidth - 125, 6);

			flags[87] = 0;

			flagBits[0] |= 1;

			posX[0] = 75;
			posY[0] = 20;
			facing[0] = 2;

			actions[0] = 1;
			timers[0] = 8;
			animFrame[0] = 0;
			halfWidths[0] = safeByteAt(animationData[73], actionIds[0] - 126);
			halfDepths[0] = safeByteAt(animationData[74], actionIds[0] - 126);

			flags[114] = -1;

			flags[105] = 3;
			flags[111] = 3;
			flags[91] = 4;
			flags[1] = 1;

			flags[3] = 75;
			flags[2] = 69;

			// keep the range inside the panel
			flags[60] = hitFlag - 120;
			flags[61] = hitFlag + 67;
			if (flags[60] < panelY + 10) flags[60] = (panelY + 10);
			if (flags[61] > panelY + height - 13) flags[61] = (panelY + height - 13);

		} catch (Exception e) {}
	}

	public void buildLevelTables() {
		// room positions, 5 bytes per entry in roomData
		dialogX = levelRanges[flags[111] - 1][0];
		absDeltaX = levelRanges[flags[111]][0];
		for (loopIndex2 = 0; loopIndex2 < absDeltaX - dialogX; ++loopIndex2) {
			mapRooms[loopIndex2][0] = safeByteAt(roomData, (loopIndex2 + dialogX) * 5) * 28;
			mapRooms[loopIndex2][1] = safeByteAt(roomData, (loopIndex2 + dialogX) * 5 + 1) * 13;
		}

		baseIndex = dialogX;

		// door positions, 6 bytes per entry in doorData
		dialogX = levelRanges[flags[111] - 1][1];
		absDeltaX = levelRanges[flags[111]][1];
		for (loopIndex2 = 0; loopIndex2 < absDeltaX - dialogX; ++loopIndex2) {
			shotType = safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 0);
			// Doors and exits index mapRooms by room, relative to baseIndex. The roomData lookups
			// add baseIndex back.
			mapDoors[loopIndex2][0] = mapRooms[shotType][0];
			mapDoors[loopIndex2][1] = mapRooms[shotType][1];

			mapDoors[loopIndex2][2] = safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 5);

			// The adjustments depend on byte 3 of the tile and byte 2 of the block. With byte 2 of
			// the block set to 0 and byte 1 set to 2, the block moves right by 6+56 = 62.
			if (safeByteAt(roomData, (shotType + baseIndex) * 5 + 3) == 1) {
				if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 1) {
					mapDoors[loopIndex2][1] += 1;
				}
				else if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 2) {
					mapDoors[loopIndex2][1] += 1;
					mapDoors[loopIndex2][0] += (safeByteAt(roomData, (shotType + baseIndex) * 5 + 2)) * 28;
				}
				else if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 3) {
					mapDoors[loopIndex2][0] += 6 + (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 1) * 28);
				}
				else {
					mapDoors[loopIndex2][0] += 6 + (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 1) * 28);
					mapDoors[loopIndex2][1] += 13;
				}
			}
			else {
				if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 1) mapDoors[loopIndex2][1] += 6;
				else if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 2) {
					mapDoors[loopIndex2][1] += 6;
					mapDoors[loopIndex2][0] += (safeByteAt(roomData, (shotType + baseIndex) * 5 + 2)) * 28;
				}
				else if (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 2) == 3) {
					mapDoors[loopIndex2][0] += 6 + (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 1) * 28);
				} else {
					mapDoors[loopIndex2][0] += 6 + (safeByteAt(doorData, ((loopIndex2 + dialogX) * 6) + 1) * 28);
					mapDoors[loopIndex2][1] += 26;
				}
			}
		}

		// exit positions, 10 bytes per entry in exitData
		dialogX = levelRanges[flags[111] - 1][2];
		absDeltaX = levelRanges[flags[111]][2];
		for (loopIndex2 = 0; loopIndex2 < absDeltaX - dialogX; ++loopIndex2) {
			shotType = safeByteAt(exitData, ((loopIndex2 + dialogX) * 10));
			mapExits[loopIndex2][0] = mapRooms[shotType][0];
			mapExits[loopIndex2][1] = mapRooms[shotType][1];

			switch (safeByteAt(exitData, ((loopIndex2 + dialogX) * 10) + 2)) {
			case 1:
				mapExits[loopIndex2][0] -= 12;
				break;

			case 2:
				mapExits[loopIndex2][0] += ((safeByteAt(exitData, ((loopIndex2 + dialogX) * 10) + 1) + 1) * 28);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds every actor, exit, item and decoration for the room picked by flags[111] and
	 * flags[91]; any exception ends the load silently at that step.
	 */
	public void loadLevel() {
		try {
			// The room number is the row's start offset plus flags[91], and it picks a 5-byte
			// record in roomData.
			flags[98] = levelRanges[flags[111] - 1][0] + flags[91];
			flags[72] = 0;
			flags[97] = safeByteAt(roomData, flags[98] * 5 + 4);
			flags[33] = 0;
			scrollY = centerY + 15;
			scrollX = posX[0] - centerX;
			// Room width grows 150 per unit of byte 2, e.g. a value of 2 gives 2 * 150 + 126 =
			// 426.
			GameScreen.roomWidth = safeByteAt(roomData, flags[98] * 5 + 2)
					* 150 + 126;
			mapHeight = 75;
			leftDoor = -1;
			GameScreen.rightDoor = -1;
			flags[46] = 0;
			flags[31] = 0;
			// Pulls the view up so its bottom sits 3 above the panel edge, e.g. panelY 0 and
			// height 160 put scrollY at 160 - 3 - 75 = 82.
			if (scrollY + mapHeight >= panelY + height - 8) {
				scrollY = panelY + height - 3 - mapHeight;
			}
			// Start of a five-slot group (26, 31, 36 or 41) to copy into slots 1..5 later; -1
			// means none.
			int i = -1;
			if (bossLevels[0] == flags[98]) {
				i = 26;
			} else if (bossLevels[1] == flags[98]) {
				i = 31;
			} else if (bossLevels[2] == flags[98]) {
				i = 36;
			} else if (bossLevels[3] == flags[98]) {
				i = 41;
			}
			bonusFlag = 0;
			// Packs the two indexes into one code, e.g. 6 and 18 give 618; codes stay distinct
			// only while flags[91] is below 100.
			curType = flags[111] * 100 + flags[91];
			if ((options[16] == 0) && ((curType >= 618) && (curType <= 624))) {
				bonusFlag = 1;
			}
			int j;
			// Slot 0 is left as it is; slots 1..25 are marked with 143 and their flags cleared.
			for (j = 0; j < 26; j++) {
				dirTable[j] = j;
				if (j != 0) {
					actionIds[j] = 143;
					flagBits[j] = 0;
					activeFlag[j] = 0;
				}
			}
			fillArray(effectCounters, 0, 6, 0);
			rowIndex = 1;
			// Slots fill from 1; after each row the next free slot is marked 143, so a row that
			// loadEnemy rejects leaves no stale entry.
			for (loopIndex = levelRanges[(flags[111] - 1)][3]; loopIndex < levelRanges[flags[111]][3]; loopIndex++) {
				barHeight = safeByteAt(objectData[0], 6 * loopIndex);
				if (barHeight == flags[91]) {
					currentBlock = 0;
					loadEnemy();
				}
				actionIds[rowIndex] = 143;
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(objectData[1], 6 * loopIndex);
				if (barHeight == flags[97]) {
					currentBlock = 1;
					loadEnemy();
				}
			}
			onIdle(flags[111] * 100 + flags[91]);
			int k = randomRange(1, 5);
			// The room checks below override this roll.
			if ((flags[98] % 3 == 0) && (randomRange(0, 100) < 40)) {
				k = 0;
			}
			if (11 == flags[98]) {
				k = 2;
			} else if ((29 == flags[98]) || (31 == flags[98])) {
				k = 2 + randomRange(0, 3);
			} else if ((5 == flags[97]) || (flags[98] == 1) || (2 == flags[98])
					|| (flags[98] == 30) || (flags[98] == 188)
					|| (13 == flags[98]) || (14 == flags[98])
					|| (13 == flags[98]) || (28 == flags[98])) {
				k = 0;
			}
			// Any count of 2 or more is rerolled, so the forced values 2..4 lead to a fresh roll
			// rather than a fixed count.
			if (k >= 2) {
				k = randomRange(1, 5);
			}
			// random extra enemies (currentBlock < 0)
			for (loopIndex = rowIndex; loopIndex <= k; loopIndex++) {
				currentBlock = -1;
				loadEnemy();
			}
			// Sprites are numbered again from 0, independent of the enemy slots.
			rowIndex = 0;
			for (loopIndex = levelRanges[(flags[111] - 1)][3]; loopIndex < levelRanges[flags[111]][3]; loopIndex++) {
				barHeight = safeByteAt(objectData[0], 6 * loopIndex);
				if (barHeight == flags[91]) {
					currentBlock = 0;
					readSpawnEntry();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(objectData[1], 6 * loopIndex);
				if (barHeight == flags[97]) {
					currentBlock = 1;
					readSpawnEntry();
				}
			}
			// Slots past 6 + the sprite count are cleared.
			for (j = 6 + rowIndex; j < 26; j++) {
				actionIds[j] = 143;
			}
			if ((flags[111] * 100 + flags[91] == 601) && (options[15] == 0)) {
				i = 0;
			}
			// copy the selected group of five slots into slots 1..5
			if (i > 0) {
				// Slot m = j + i - 1, so i = 26 copies slots 26..30 into 1..5.
				for (j = 1; j < 6; j++) {
					int m = j + i - 1;
					actionIds[j] = actionIds[m];
					posX[j] = posX[m];
					posY[j] = posY[m];
					actions[j] = actions[m];
					timers[j] = timers[m];
					direction[j] = direction[m];
					animFrame[j] = animFrame[m];
					animFrames2[j] = animFrames2[m];
					facing[j] = facing[m];
					liftHeights[j] = liftHeights[m];
					jumpHeights[j] = jumpHeights[m];
					hitPoints[j] = hitPoints[m];
					halfWidths[j] = halfWidths[m];
					halfDepths[j] = halfDepths[m];
					activeFlag[j] = activeFlag[m];
				}
				if (i == 26) {
					bonusFlag = bossFlags[0];
				} else if (i == 31) {
					bonusFlag = bossFlags[1];
				} else if (i == 36) {
					bonusFlag = bossFlags[2];
				} else if (i == 41) {
					bonusFlag = bossFlags[3];
				}
			}
			attackRangeX = 3;
			actionKey = 3;
			absDeltaX = flags[97];
			// Only these values of flags[97] change the two keys from their default of 3.
			if (absDeltaX == 10) {
				actionKey = 65;
			} else if (absDeltaX == 11) {
				attackRangeX = 65;
			} else if (absDeltaX == 12) {
				actionKey = 65;
			} else if (absDeltaX == 14) {
				attackRangeX = 66;
			} else if (absDeltaX == 13) {
				actionKey = 66;
			} else if (absDeltaX == 2) {
				actionKey = 48;
				attackRangeX = 48;
			}
			fillArray(doorOpening, 0, 8, 0);
			flags[92] = -1;
			doorCount = 0;
			for (j = levelRanges[(flags[111] - 1)][2]; j < levelRanges[flags[111]][2]; j++) {
				// Exit records are 10 bytes: byte 0 room, byte 2 side, byte 3 action type.
				if (safeByteAt(exitData, j * 10) != flags[91]) {
					continue;
				}
				doorSides[doorCount] = safeByteAt(exitData,
						j * 10 + 2);
				doorTypes[doorCount] = safeByteAt(exitData,
						j * 10 + 3);
				doorRecords[doorCount] = j;
				doorEnds[doorCount] = -1;
				switch (safeByteAt(exitData, j * 10 + 2)) {
				case 1:
					doorX[doorCount] = 43;
					doorY[doorCount] = 46;
					leftDoor = doorCount;
					flags[103] = doorTypes[doorCount];
					break;
				case 2:
					// The right-side actor sits 43 in from the right edge, e.g. a width of 426
					// puts it at 384.
					doorX[doorCount] = GameScreen.roomWidth + 1
							- 43;
					doorY[doorCount] = 46;
					GameScreen.rightDoor = doorCount;
					flags[104] = doorTypes[doorCount];
				}
				doorCount++;
			}
			onIdle(flags[98]);
			curType = 0;
			barHeight = 0;
			for (j = levelRanges[(flags[111] - 1)][1]; j < levelRanges[flags[111]][1]; j++) {
				int n;
				// Door records are 6 bytes; a match on byte 0 reads its column from byte 1, a
				// match on byte 3 reads byte 4 and mirrors the side.
				if (safeByteAt(doorData, j * 6) == flags[91]) {
					n = 0;
					doorSides[doorCount] = safeByteAt(
							doorData, j * 6 + 2);
				} else {
					if (safeByteAt(doorData, j * 6 + 3) != flags[91]) {
						continue;
					}
					n = 3;
					doorSides[doorCount] = oppositeDirection(safeByteAt(doorData, j * 6 + 2));
				}
				doorTypes[doorCount] = safeByteAt(
						doorData, j * 6 + 5);
				doorRecords[doorCount] = j;
				doorEnds[doorCount] = n;
				switch (doorSides[doorCount]) {
				case 1:
					doorX[doorCount] = 43;
					doorY[doorCount] = 46;
					leftDoor = doorCount;
					if ((options[64] == 1)
							&& (flags[111] * 100 + flags[91] == 305)) {
						flags[117] = 1;
					}
					flags[103] = doorTypes[doorCount];
					break;
				case 2:
					doorX[doorCount] = GameScreen.roomWidth + 1
							- 43;
					doorY[doorCount] = 46;
					GameScreen.rightDoor = doorCount;
					flags[104] = doorTypes[doorCount];
					break;
				case 3:
					// Columns are 150 apart from 138, e.g. column 2 gives 438.
					doorX[doorCount] = 138 + 150
							* safeByteAt(doorData, j * 6 + 1 + n);
					doorY[doorCount] = 0;
					curType = flags[111] * 100 + flags[91];
					if (curType == 306) {
						doorTypes[doorCount] = 17;
					} else if ((curType == 804)
							&& (getBit(visitedRooms, levelRanges[7][0]) == 1)) {
						if (doorTypes[doorCount] != 6) {
							doorTypes[doorCount] = 17;
						}
					}
					break;
				case 4:
					// Cell width is the room width over the column count, e.g. 426 / 2 = 213, and
					// actors go to the cell centre: column 1 gives 213 + 106 = 319; a count of 0
					// divides by zero and the outer catch ends the load.
					k = 126 + 150
							* safeByteAt(roomData, flags[98]
									* 5 + 2);
					k /= safeByteAt(roomData, flags[98]
							* 5 + 2);
					doorX[doorCount] = k
							* safeByteAt(doorData, j * 6 + 1 + n)
							+ k / 2;
					doorY[doorCount] = mapHeight;
					curType = flags[111] * 100 + flags[91];
					hudY = 29;
					if ((curType == 305) && (options[64] == 0)) {
						doorTypes[doorCount] = 5;
					} else if ((curType == 800) || (curType == 801)) {
						doorTypes[doorCount] = 17;
					}
				}
				doorCount++;
			}
			// The left and right indexes stay -1 when no exit on that side was found, so their
			// settings keep earlier values.
			if (leftDoor >= 0) {
				if ((doorTypes[leftDoor] == 19)
						|| (doorTypes[leftDoor] == 11)) {
					hudX = 1;
				} else {
					hudX = 8;
				}
			}
			if (GameScreen.rightDoor >= 0) {
				if ((doorTypes[GameScreen.rightDoor] == 19)
						|| (doorTypes[GameScreen.rightDoor] == 11)) {
					exitStep = 1;
				} else {
					exitStep = 8;
				}
			}
			// With options[16] at 0, action types 25, 26 and 31 become 17.
			if (options[16] == 0) {
				if ((flags[103] == 26) || (flags[103] == 25)) {
					flags[103] = 17;
				}
				if ((flags[104] == 26) || (flags[104] == 25)) {
					flags[104] = 17;
				}
				for (j = 0; j < doorCount; j++) {
					if ((doorTypes[j] == 26)
							|| (doorTypes[j] == 25)
							|| (doorTypes[j] == 31)) {
						doorTypes[j] = 17;
					}
				}
				curType = flags[111] * 100 + flags[91];
				if (curType == 615) {
					flags[103] = 16;
					doorTypes[leftDoor] = 16;
				} else if (curType == 601) {
					flags[104] = 17;
					doorTypes[GameScreen.rightDoor] = 17;
				} else if (curType == 602) {
					flags[103] = 17;
					doorTypes[leftDoor] = 17;
				}
			}
			if ((options[66] == 1)
					&& (flags[111] * 100 + flags[91] == 1607)) {
				doorTypes[GameScreen.rightDoor] = 8;
			} else if ((options[18] == 0)
					&& (flags[111] * 100 + flags[91] == 2201)) {
				for (j = 0; j < doorCount; j++) {
					if (doorTypes[j] == 17) {
						doorTypes[j] = 18;
					}
				}
			} else if ((flags[111] * 100 + flags[91] == 201)
					&& (flags[54] == 0)) {
				flags[103] = 5;
				doorTypes[leftDoor] = 5;
			} else if (flags[111] * 100 + flags[91] == 2203) {
				flags[103] = 5;
				doorTypes[leftDoor] = 5;
			}
			itemCount = 0;
			// Link records are 3 bytes: byte 0 kind, byte 1 and byte 2 the two room indexes.
			for (j = 0; j < 113; j++) {
				if ((safeByteAt(byteRows2[0], j * 3 + 1) != flags[111])
						|| (safeByteAt(byteRows2[0], j * 3 + 2) != flags[91])) {
					continue;
				}
				if (getBit(visitedRooms, 1) == 0) {
					curType = flags[111] * 100 + flags[91];
					if ((curType >= 303) && (curType <= 305)) {
						// Leaves the whole link scan, not just this record.
						break;
					}
				}
				itemIds[itemCount] = safeByteAt(
						byteRows2[0], j * 3 + 0);
				if ((itemIds[itemCount] == 69) && (flags[101] < 1)) {
					continue;
				}
				for (k = levelRanges[(flags[111] - 1)][3]; k < levelRanges[flags[111]][3]; k++) {
					barHeight = safeByteAt(objectData[0], 6 * k);
					if (barHeight != flags[91]) {
						continue;
					}
					absDeltaY = safeByteAt(objectData[0],
							6 * k + 4);
					// The first link needs a row with type 62 and the second one with type 66.
					if (((absDeltaY != 62) || (itemCount != 0)) && ((absDeltaY != 66) || (itemCount != 1))) {
						continue;
					}
					// Position is hundreds plus units, then scaled by 3/2, e.g. 2 and 40 give 240,
					// then 360.
					itemX[itemCount] = 100 * safeByteAt(
							objectData[0], 6 * k + 1)
							+ safeByteAt(objectData[0], 6 * k
									+ 2);
					itemY[itemCount] = safeByteAt(
							objectData[0], 6 * k + 3);
					itemFrames[itemCount] = safeByteAt(
							animationData[67], itemIds[itemCount]);
					itemX[itemCount] = 3 * itemX[itemCount] / 2;
					itemY[itemCount] = 3 * itemY[itemCount] / 2;
					itemRecords[itemCount] = j;
					// The view starts at the last accepted link.
					scrollX = itemX[itemCount];
					flags[47] = itemCount;
					flags[46] = 10;
					if (getBit(takenItems, j) == 1) {
						itemIds[itemCount] = 5;
					}
					itemCount++;
					break;
				}
			}
			// Decorations share the tables: scenery first, then the random ones, then rare items
			// from countB, then special items from countC.
			countA2 = 0;
			for (loopIndex = levelRanges[(flags[111] - 1)][3]; loopIndex < levelRanges[flags[111]][3]; loopIndex++) {
				barHeight = safeByteAt(objectData[0], 6 * loopIndex);
				if (barHeight == flags[91]) {
					currentBlock = 0;
					readObjectEntry();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(objectData[1], 6 * loopIndex);
				if (barHeight == flags[97]) {
					currentBlock = 1;
					readObjectEntry();
				}
			}
			onIdle(flags[98]);
			currentBlock = randomRange(1, 6);
			for (loopIndex = 0; loopIndex < currentBlock; loopIndex++) {
				sceneryX[countA2] = randomRange(30, GameScreen.roomWidth
						- 30);
				sceneryY[countA2] = randomRange(30, mapHeight - 5);
				if (randomRange(0, 100) < 50) {
					sceneryTypes[countA2] = 56;
				} else {
					sceneryTypes[countA2] = randomRange(55, 58);
				}
				countA2++;
			}
			countB = countA2;
			for (loopIndex = levelRanges[(flags[111] - 1)][3]; loopIndex < levelRanges[flags[111]][3]; loopIndex++) {
				barHeight = safeByteAt(objectData[0], 6 * loopIndex);
				if (barHeight == flags[91]) {
					currentBlock = 0;
					readBlockEntry();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(objectData[1], 6 * loopIndex);
				if (barHeight == flags[97]) {
					currentBlock = 1;
					readBlockEntry();
				}
			}
			countC = countB;
			for (loopIndex = levelRanges[(flags[111] - 1)][3]; loopIndex < levelRanges[flags[111]][3]; loopIndex++) {
				barHeight = safeByteAt(objectData[0], 6 * loopIndex);
				if (barHeight == flags[91]) {
					currentBlock = 0;
					readHighTypeEntry();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(objectData[1], 6 * loopIndex);
				if (barHeight == flags[97]) {
					currentBlock = 1;
					readHighTypeEntry();
				}
			}
			curType = flags[111] * 100 + flags[91];
			// Only these rooms shift kind-3 exits right by 1 and use 89 instead of 10.
			if ((curType == 204) || (curType == 302) || (curType == 306)) {
				for (j = 0; j < doorCount; j++) {
					if (doorSides[j] == 3) {
						doorX[j]++;
					}
				}
				bossType = 89;
			} else {
				bossType = 10;
			}
			buildLevelTables();
			if (screenState < 56) {
				curType = flags[111] * 100 + flags[91];
				// Screen state 46 goes straight to 9 with no text.
				if (screenState == 46) {
					screenState = 9;
					flags[56] = 11;
					flags[68] = 0;
					flags[69] = 0;
				} else if ((getBit(visitedRooms, flags[98]) == 0)
						&& ((curType == 101) || (curType == 203)
								|| (curType == 302) || (curType == 616)
								|| (curType == 811) || (curType == 1010)
								|| (curType == 1210) || (curType == 1607) || (curType == 2202))) {
					screenState = 7;
					flags[56] = 11;
					flags[68] = 5;
					flags[69] = 3;
					// Picks the dialog entry for this room, 86 to 94.
					if (curType == 101) {
						barHeight = 86;
					} else if (curType == 203) {
						barHeight = 87;
					} else if (curType == 302) {
						barHeight = 88;
					} else if (curType == 616) {
						barHeight = 89;
					} else if (curType == 811) {
						barHeight = 90;
					} else if (curType == 1010) {
						barHeight = 91;
					} else if (curType == 1210) {
						barHeight = 92;
					} else if (curType == 1607) {
						barHeight = 93;
					} else if (curType == 2202) {
						barHeight = 94;
					}
					currentText = pickOr(
							currentText, dialogTexts[barHeight]);
					wrapText();
				} else {
					screenState = 8;
					flags[56] = 11;
					flags[68] = 5;
					flags[69] = 2;
				}
				updatePlayClock();
				if (screenState != 9) {
					startAiTimer(flags[100], 0);
				}
			}
			// currentActor is set to each slot from 1 to 5 before both calls.
			for (j = 1; j < 6; j++) {
				currentActor = j;
				moveAndSeparate(0, 0);
				clampToBounds();
				if (bonusFlag == 1) {
					activeFlag[j] = 0;
				} else {
					activeFlag[j] = 1;
				}
			}
			updateCamera();
		} catch (Exception localException1) {
		}
	}

	/**
	 * Fills slot rowIndex from row loopIndex of objectData[currentBlock], or at random when
	 * currentBlock is negative; rowIndex only advances when a slot is kept.
	 */
	public void loadEnemy() {
		try {
			if (currentBlock < 0) {
				absDeltaX = 50;
				// Sets bit 0 and clears bit 2; the rolls below may clear bit 3 and bit 4.
				flagBits[rowIndex] = ((randomRange(0, 32) | 1) & 251);
				if ((randomRange(0, 100) < 80) || (29 == flags[98])
						|| (31 == flags[98])) {
					flagBits[rowIndex] &= 247;
				}
				if (randomRange(0, 100) < 50) {
					flagBits[rowIndex] &= 239;
				}
				actionIds[rowIndex] = 128;
				posX[rowIndex] = randomRange(40, GameScreen.roomWidth
						- 40);
				posY[rowIndex] = randomRange(0, mapHeight - 5);
			} else {
				// Rows stop being read once 46 slots are used.
				if (rowIndex >= 46) {
					return;
				}
				absDeltaX = animFrame[rowIndex] = safeByteAt(
						objectData[currentBlock], 6
								* loopIndex + 4);
				flagBits[rowIndex] = safeByteAt(
						objectData[currentBlock], 6
								* loopIndex + 5);
				if ((absDeltaX == 49) || (absDeltaX == 50)) {
					actionIds[rowIndex] = 128;
				} else if ((flagBits[rowIndex] & 0x1) == 1) {
					actionIds[rowIndex] = 134;
				} else {
					// Types other than 49 and 50 without bit 0 are dropped without taking a slot.
					return;
				}
				posX[rowIndex] = 100 * safeByteAt(
						objectData[currentBlock], 6
								* loopIndex + 1)
						+ safeByteAt(objectData[currentBlock],
								6 * loopIndex + 2);
				posY[rowIndex] = safeByteAt(objectData[currentBlock],
						6 * loopIndex + 3);
			}
			hitPoints[rowIndex] = (8 + flags[111] / 2);
			// Bit 1 set gives facing 1, clear gives 2.
			facing[rowIndex] = (1 - ((flagBits[rowIndex] & 0x2) >> 1) + 1);
			direction[rowIndex] = facing[rowIndex];
			liftHeights[rowIndex] = 0;
			jumpHeights[rowIndex] = 0;
			flagBits[rowIndex] |= 0x1;
			// stored as an unsigned byte
			if (posY[rowIndex] > 127) {
				posY[rowIndex] -= 256;
			}
			posY[rowIndex]--;
			// Map units become screen units by 3/2 with integer division, e.g. y 20 becomes 19 and
			// then 28.
			posX[rowIndex] = 3 * posX[rowIndex] / 2;
			posY[rowIndex] = 3 * posY[rowIndex] / 2;
			if (absDeltaX == 93) {
				posY[rowIndex] -= 6;
			}
			// Two bytes per type, both halved.
			halfWidths[rowIndex] = safeByteAt(byteRows2[1],
					2 * absDeltaX) / 2;
			halfDepths[rowIndex] = safeByteAt(byteRows2[1],
					2 * absDeltaX + 1) / 2;
			hitPoints[rowIndex] = (8 + flags[111] / 2);
			if (absDeltaX == 49) {
				// A type 49 without bit 4 is not kept, and the next call writes over this slot.
				if ((flagBits[rowIndex] & 0x10) != 16) {
					return;
				}
				actionIds[rowIndex] = 136;
				actions[rowIndex] = 43;
				timers[rowIndex] = 20;
				if (flags[111] * 100 + flags[91] == 813) {
					if ((options[52] == 0) && (options[30] == 0)) {
						actionIds[rowIndex] = 134;
						flagBits[rowIndex] &= 254;
					} else if (options[30] == 1) {
						actionIds[rowIndex] = 137;
						animFrame[rowIndex] = 17;
						actions[rowIndex] = 61;
						timers[rowIndex] = 0;
						// Animation tables are indexed from action 126, so 137 reads entry 11.
						halfWidths[rowIndex] = safeByteAt(
								animationData[73],
								actionIds[rowIndex] - 126);
						halfDepths[rowIndex] = safeByteAt(
								animationData[74],
								actionIds[rowIndex] - 126);
					}
				}
			} else if (absDeltaX == 50) {
				if ((options[64] == 1)
						&& (flags[111] * 100 + flags[91] == 305)) {
					return;
				}
				// Bit 3 takes priority over bit 4.
				if ((flagBits[rowIndex] & 0x8) == 8) {
					actionIds[rowIndex] = 137;
					animFrame[rowIndex] = 17;
					halfWidths[rowIndex] = safeByteAt(animationData[73],
							actionIds[rowIndex] - 126);
					halfDepths[rowIndex] = safeByteAt(
							animationData[74], actionIds[rowIndex]
									- 126);
					actions[rowIndex] = 61;
					timers[rowIndex] = 0;
					rowIndex++;
					return;
				}
				if ((flagBits[rowIndex] & 0x10) == 16) {
					animFrame[rowIndex] = 17;
					actions[rowIndex] = 43;
					timers[rowIndex] = 20;
					rowIndex++;
					return;
				}
				// The frame comes from the random timer value.
				actions[rowIndex] = 4;
				timers[rowIndex] = randomRange(0, 6);
				animFrame[rowIndex] = safeByteAt(animationData[53],
						timers[rowIndex]);
				hitPoints[rowIndex] = 8;
			} else {
				actions[rowIndex] = 1;
				timers[rowIndex] = randomRange(0, 6);
				hitPoints[rowIndex] = 8;
			}
			rowIndex++;
		} catch (Exception localException) {
			System.out.println(new StringBuffer().append("loadEnemy:")
					.append(localException).toString());
		}
	}

	// Each level record is 6 bytes: +1/+2 x (hundreds, units), +3 y, +4 type, +5 flags.
	public void readSpawnEntry() {
		// Spawned entities start at slot 6; slots 1 to 5 are the ones the type 32 branch below
		// rewrites.
		absDeltaX = rowIndex + 6;
		absDeltaY = animFrame[absDeltaX] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 4);
		if (absDeltaY != 50 && absDeltaY <= 52) {
			flagBits[absDeltaX] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 5);
			if (absDeltaY == 29) {
				flags[75] = 20;
				if ((flagBits[absDeltaX] & 8) == 8) {
					if (getBit(visitedRooms, 1) == 1) {
						bonusFlag = 1;
					}
					// For type 29 with bit 3 set, bit 2 must also be set or the entity is not
					// placed.
					if ((flagBits[absDeltaX] & 4) != 4) {
						return;
					}
				}
			} else if (absDeltaY == 38 && (flagBits[absDeltaX] & 0x10) == 16) {
				hitPoints[absDeltaX] = 0;
				flagBits[absDeltaX] |= 8;
			}
			// Records with flag bit 0 are never placed, and bit 4 stops placement except for types
			// 29 and 38.
			if (((flagBits[absDeltaX] & 0x10) != 16 || absDeltaY == 29 || absDeltaY == 38)
					&& (flagBits[absDeltaX] & 1) != 1) {
				actionIds[absDeltaX] = 134;
				posX[absDeltaX] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 1) * 100
						+ safeByteAt(objectData[currentBlock], 6 * loopIndex + 2);
				posY[absDeltaX] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 3);
				// Flag bit 1 picks the facing: clear gives 2, set gives 1.
				facing[absDeltaX] = 1 - ((flagBits[absDeltaX] & 2) >> 1) + 1;
				// The y byte is read unsigned; values above 127 wrap negative, so 200 becomes -56,
				// then -57 after the shift below and -85 after scaling, since Java division
				// truncates toward zero.
				if (posY[absDeltaX] > 127) {
					posY[absDeltaX] -= 256;
				}
				posY[absDeltaX] -= 1;
				// Level coordinates are scaled by 3/2; x bytes 3 and 45 give 345, then 517.
				posX[absDeltaX] = posX[absDeltaX] * 3 / 2;
				posY[absDeltaX] = posY[absDeltaX] * 3 / 2;
				// Timers come from a two-byte entry per type in byteRows2[1], halved and then
				// scaled by 3/2, so a stored 40 becomes 30.
				halfWidths[absDeltaX] = safeByteAt(byteRows2[1], absDeltaY << 1) / 2;
				halfDepths[absDeltaX] = safeByteAt(byteRows2[1], (absDeltaY << 1) + 1) / 2;
				halfWidths[absDeltaX] = halfWidths[absDeltaX] * 3 / 2;
				halfDepths[absDeltaX] = halfDepths[absDeltaX] * 3 / 2;
				actions[absDeltaX] = 1;
				timers[absDeltaX] = randomRange(0, 6);
				hitPoints[absDeltaX] = 8;
				if (absDeltaY == 32) {
					if (getBit(visitedRooms, flags[98]) != 0 && screenState != 46) {
						return;
					}
					flags[117] = 1;
					flags[71] = -1;
					// drawX is the loop counter here, so any draw position set before this call is
					// lost.
					for (drawX = 1; drawX < 6; ++drawX) {
						if (actionIds[drawX] >= 128 && actionIds[drawX] < 137) {
							actionIds[drawX] = 143;
						}
					}
				}
				// Only a placed entity advances rowIndex; a skipped record, or the early return
				// for type 32, leaves the slot to be overwritten by the next record.
				rowIndex++;
			}
		}
	}

	public void readObjectEntry() {
		sceneryTypes[countA2] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 4);
		// Types 62 to 73 are left out here; 68 to 73 go to readBlockEntry, and type 74 is dropped
		// when options[16] is 0 and flags[111] is 3 or more.
		if (sceneryTypes[countA2] >= 53 && sceneryTypes[countA2] <= 93
				&& (sceneryTypes[countA2] < 68 || sceneryTypes[countA2] > 73)
				&& (sceneryTypes[countA2] < 62 || sceneryTypes[countA2] > 67)
				&& (options[16] != 0 || flags[111] < 3 || sceneryTypes[countA2] != 74)) {
			sceneryFlags[countA2] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 5);
			absDeltaX = safeByteAt(objectData[currentBlock], 6 * loopIndex + 2);
			sceneryX[countA2] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 1) * 100 + absDeltaX;
			sceneryY[countA2] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 3);
			sceneryY[countA2]--;
			sceneryX[countA2] = sceneryX[countA2] * 3 / 2;
			sceneryY[countA2] = sceneryY[countA2] * 3 / 2;
			countA2++;
		}
	}

	public void readBlockEntry() {
		sceneryTypes[countB] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 4);
		// Shares the object arrays with the other two readers, each with its own counter, so the
		// counters must cover separate ranges or one reader's entries overwrite another's.
		if (sceneryTypes[countB] >= 68 && sceneryTypes[countB] <= 73) {
			sceneryFlags[countB] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 5);
			absDeltaX = safeByteAt(objectData[currentBlock], 6 * loopIndex + 2);
			sceneryX[countB] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 1) * 100 + absDeltaX;
			sceneryY[countB] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 3);
			sceneryY[countB]--;
			sceneryX[countB] = sceneryX[countB] * 3 / 2;
			sceneryY[countB] = sceneryY[countB] * 3 / 2;
			countB++;
		}
	}

	public void readHighTypeEntry() {
		sceneryTypes[countC] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 4);
		if (sceneryTypes[countC] >= 94) {
			sceneryFlags[countC] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 5);
			absDeltaX = safeByteAt(objectData[currentBlock], 6 * loopIndex + 2);
			sceneryX[countC] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 1) * 100 + absDeltaX;
			sceneryY[countC] = safeByteAt(objectData[currentBlock], 6 * loopIndex + 3);
			sceneryY[countC]--;
			sceneryX[countC] = sceneryX[countC] * 3 / 2;
			sceneryY[countC] = sceneryY[countC] * 3 / 2;
			countC++;
		}
	}

	public void setPlayerClass() {
		barHeight = flags[114];

		// timers[0] is chosen from the previous flags[102] before flags[102] is recomputed below,
		// so reordering these changes the result.
		if (barHeight == 3) {
			actions[0] = 6;
			if (flags[102] <= 0) {
				timers[0] = 3;
			} else {
				timers[0] = 2;
			}
			curType = 0;
			// flags[105] is the class cap; with flags[101] at its limit of 15 it is 21, 10 and 9
			// for classes 0, 1 and 2.
			flags[105] = 6 + flags[101];
			flags[109] = 2;
		} else if (barHeight == 4) {
			actions[0] = 8;
			if (flags[102] <= 0) {
				timers[0] = 6;
			} else {
				timers[0] = 1;
			}
			curType = 1;
			flags[105] = 3 + (flags[101] >> 1);
			flags[109] = 2;
		} else if (barHeight == 5) {
			actions[0] = 10;
			if (flags[102] <= 0) {
				timers[0] = 5;
			} else {
				timers[0] = 2;
			}
			curType = 2;
			flags[105] = 2 + (flags[101] >> 1);
			flags[109] = 2;
		} else {
			curType = 0;
			actions[0] = 1;
			timers[0] = 8;
			flags[109] = 0;
			// Any other class returns before the count and its digits are updated, leaving them as
			// they were.
			return;
		}

		if (classCounts[curType] >= flags[105]) {
			flags[102] = flags[105];
		} else {
			flags[102] = classCounts[curType];
		}

		// The count is shown as two glyph codes offset by 32, so 47 gives 36 and 39; each stays
		// one digit only while the count is 99 or less.
		flags[57] = 32 + classCounts[curType] / 10;
		flags[58] = 32 + classCounts[curType] % 10;
	}

	public void consumeCharge() {

		// Any other flags[114] value keeps the previous curType.
		switch (flags[114]) {
			case 3:
				curType = 0;
			break;
			case 4:
				curType = 1;
			break;
			case 5:
				curType = 2;
			break;
			default:
			break;
		}

		// Clamping before the decrement keeps two digits, so a count above 99 ends at 98.
		if (classCounts[curType] > 99) {
			classCounts[curType] = 99;
		}
		flags[102] -= 1;
		classCounts[curType] -= 1;
		flags[57] = 32 + classCounts[curType] / 10;
		flags[58] = 32 + classCounts[curType] % 10;
	}

	public void setupLevelOptions() {
		screenState = 11;
		fillScreenRgb(0x0, 0x0, 0x0);
		drawX = centerX;
		drawY = centerY;
		setCursorIndex(9);
		// Key is flags[111] * 100 + flags[91], so 3 and 8 give case 308; this relies on flags[91]
		// staying below 100.
		curType = flags[111] * 100 + flags[91];
		switch (curType) {
			case 308: {
				flags[20] = 2;
				flags[21] = 3;
				flags[22] = 2;
				break;
			}
			case 2204: {
				flags[20] = 2;
				flags[21] = 3;
				flags[22] = 3;
				break;
			}
			case 606: {
				flags[20] = 0;
				flags[21] = 1;
				flags[22] = 1;
				break;
			}
			case 402: {
				flags[20] = 0;
				flags[21] = 1;
				flags[22] = 0;
				break;
			}
			default: {
				flags[20] = 4;
				flags[21] = 10;
				// For flags[111] of 5 this gives 4.
				flags[22] = flags[111] / 2 + 2;
			}
		}
	}

	public void drawHudDigits() {
		drawState(cursorIndex);
		// The value is split into tens and units frames from 73; 37 draws frames 76 and 80, and a
		// zero tens digit is not drawn.
		loopIndex = safeByteAt(animationData[68], flags[22] * 3) / 10;
		if (loopIndex > 0) {
			drawImage(centerX - 6, centerY, uiImages, 73 + loopIndex);
		}
		loopIndex = safeByteAt(animationData[68], flags[22] * 3) % 10;
		drawImage(centerX + 6, centerY, uiImages, 73 + loopIndex);
		if (hitFlag != 18) {
			drawImage(centerX, centerY, uiImages, 42);
		}
		if (hitFlag != 19) {
			drawImage(centerX, centerY, uiImages, 43);
		}
		// Cleared after drawing, so a hitFlag of 18 or 19 hides its marker for one frame only.
		hitFlag = 0;
		drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
		drawImage(panelX + 67, panelY + height, uiImages, 54);
		onUpdate();
	}

	public void showCountPopup(int i) {
		try {
			screenState = 13;
			fillScreenRgb(0, 0, 0);
			fillArray(clockDigits, 0, 8, 0);
			flags[52] = flags[51] = i;
			setColorRgb(128, 128, 128);
			setClipRect(centerX - (9 * i) - 6, centerY - 18,
					(centerX + (9 * i) + 3), (centerY + 19));
			setColorRgb(128, 128, 128);
			setClipRect(centerX - (9 * i) - 5, centerY - 16,
					(centerX + (9 * i) + 1), (centerY + 18));
			drawX = centerX;
			drawY = centerY - 18;
			for (loopIndex2 = 57; loopIndex2 < 61; ++loopIndex2) {
				currentSet = uiImages;
				currentFrame = loopIndex2;
				drawFrames();
			}
			drawImage(centerX, centerY - 18, uiImages, 61);
			drawImage(centerX, centerY + 19, uiImages, 61);
			setCursorIndex(10);
		} catch (Exception ignored) {
		}
	}

	public void drawDigitRow() {
		drawState(cursorIndex);
		// Digits from flags[51] up to flags[52] - 1 are drawn right to left, 18 pixels apart; with
		// both equal, as showCountPopup leaves them, nothing is drawn.
		for (loopIndex2 = flags[52] - 1; loopIndex2 >= flags[51]; loopIndex2--) {
			loopIndex = loopIndex2 - flags[51] + 1;
			drawImage(centerX + (9 * flags[52]) + 7 - (loopIndex * 18), centerY,
					uiImages, 73 + clockDigits[loopIndex2]);
		}
		drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
		drawImage(panelX + 67, panelY + height, uiImages, 54);
		onUpdate();
	}

	public void initClockScreen() {
		try {
			showCountPopup(7);
			screenState = 14;
			startEventTimer(200, 1);
			flags[68] = 5;
			readClock(clockDigits);
			clock[6] = clockDigits[0];
			clock[7] = clockDigits[1];
			clock[8] = clockDigits[2];
			for (loopIndex2 = 0; loopIndex2 < 3; ++loopIndex2) {
				// The split overwrites slots 0 to 5 in place, so it reads the clock fields copied
				// from slots 0 to 2 before this loop.
				clockDigits[(loopIndex2 << 1)] = clock[(loopIndex2 + 6)] / 10;
				clockDigits[(loopIndex2 << 1) + 1] = (clock[(loopIndex2 + 6)] % 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateClock() {
		try {
			drawState(cursorIndex);
			flags[68] -= 1;
			// flags[68] restarts at 4, so after the first second the clock advances one second
			// every five calls, carrying into minutes and hours, with hours wrapping after 23.
			if (flags[68] < 0) {
				clock[8] += 1;
				if (clock[8] > 59) {
					clock[8] = 0;
					clock[7] += 1;
					if (clock[7] > 59) {
						clock[7] = 0;
						clock[6] += 1;
						if (clock[6] > 23) {
							clock[6] = 0;
						}
					}
				}
				flags[68] = 4;
				playEffect(2);
				for (loopIndex2 = 0; loopIndex2 < 3; ++loopIndex2) {
					// Each field becomes two digits; 13:07:42 gives 1, 3, 0, 7, 4, 2.
					clockDigits[(loopIndex2 << 1)] = clock[(loopIndex2 + 6)] / 10;
					clockDigits[(loopIndex2 << 1) + 1] = (clock[(loopIndex2 + 6)] % 10);
				}
			}
			if (flags[68] != 0) {
				setVolume(3);
			} else {
				setVolume(4);
			}
			for (loopIndex2 = 0; loopIndex2 < 6; ++loopIndex2) {
				drawImage(centerX - 51 + loopIndex2 * 20, centerY, uiImages,
						73 + clockDigits[loopIndex2]);
			}
			drawImage(centerX - 33, centerY, uiImages, 123);
			drawImage(centerX + 7, centerY, uiImages, 123);
			drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
			drawImage(panelX + 67, panelY + height, uiImages, 54);
			onUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetSlotsFour() {
		screenState = 12;
		fillScreenRgb(0, 0, 0);
		flags[23] = 0;
		for (loopIndex = 0; loopIndex < 4; ++loopIndex) {
			flags[(24 + loopIndex)] = 0;
		}
		setCursorIndex(4);
	}

	public void drawSlotsFour() {
		drawState(cursorIndex);
		for (loopIndex = 0; loopIndex < 4; ++loopIndex) {
			drawImage(centerX - 30 + (loopIndex * 19), centerY,
					uiImages, 73 + flags[(24 + loopIndex)]);
		}
		if (cursorShown != 0) {
			loopIndex = flags[23];
			drawImage(centerX - 30 + (loopIndex * 19), centerY, uiImages, 45);
			drawImage(centerX - 30 + (loopIndex * 19), centerY, uiImages, 46);
		}
		drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
		drawImage(panelX + 67, panelY + height, uiImages, 54);
		onUpdate();
	}

	public void resetSlotsFive() {
		screenState = 15;
		fillScreenRgb(0, 0, 0);
		flags[23] = 0;
		for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
			flags[(24 + loopIndex)] = 0;
		}
		setCursorIndex(5);
	}

	public void drawSlotsFive() {
		drawState(cursorIndex);
		for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
			// The selected slot is not drawn while animTimer is 0 or less in state 15.
			if (loopIndex != flags[23] || animTimer > 0 || screenState != 15) {
				dialogX = centerY;
				if (options[46 + loopIndex] == 0) {
					setVolume(5);
				} else if (flags[24 + loopIndex] == 1) {
					setVolume(3);
					dialogX = centerY - 5;
				} else {
					setVolume(4);
				}
				drawImage(centerX + (loopIndex - 2) * 18, dialogX, uiImages, 104);
				if (options[46 + loopIndex] == 1) {
					setVolume(3);
				}
				drawImage(centerX + (loopIndex - 2) * 18, dialogX, uiImages, 105);
				drawImage(centerX + (loopIndex - 2) * 18, dialogX, uiImages, 106 + loopIndex);
				drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
				drawImage(panelX + 67, panelY + height, uiImages, 54);
			}
		}
		if (screenState == 16) {
			setVolume(3);
		} else {
			setVolume(4);
		}
		if (screenState == 15 || animTimer > 0) {
			drawImage(centerX, centerY + 12, uiImages, 111);
		}
		onUpdate();
	}

	public void startTransition() {
		screenState = 75;
		playEffect(3);
		flags[31] = 0;
		flags[30] = 10;
	}

	public void tickTransition() {
		flags[30] -= 1;
		drawBlinds();
		// flags[30] starts at 10 and is decremented before the test, so this returns while it is
		// -30 or more; newGame runs on the 41st call, when it reaches -31.
		if (flags[30] > 0 || flags[30] >= -30 || flags[30] > 0) {
			onUpdate();
			return;
		}
		newGame();
		onUpdate();
	}

	public void drawDialogBox() {

		bufferGraphics.setFont(smallFont2);
		stopEffect();
		clearScreen(0x0);
		scrollY = centerY + 22;
		// The box is 216 pixels wide and starts 108 left of centerX, so it is centered; scrollX
		// holds that left edge negated.
		scrollX = -(centerX - 45 - 63);
		roomWidth = 216;
		mapHeight = 75;
		// Keeps the 75-pixel box 3 pixels above the panel bottom once it would come within 8.
		if (scrollY + mapHeight >= panelY + height - 8) {
			scrollY = panelY + height - 3 - mapHeight;
		}
		leftDoor = -2;
		rightDoor = -2;
		if (bonusFlag == 1) {
			setVolume(4);
		} else {
			setVolume(3);
		}
		for (loopIndex2 = 0; loopIndex2 < panelWidth / 25 + 1; ++loopIndex2) {
			drawImage(panelX + loopIndex2 * 25, scrollY, uiImages, 7);
			drawImage(panelX + loopIndex2 * 25, scrollY, uiImages, 2);
		}
		setColorIndex(0x000000);
		fillRectangle(panelX, panelY, -scrollX - 1, (panelY + height));
		fillRectangle(panelX - scrollX + roomWidth + 1, panelY, clipRight,
				(panelY + height));
		attackRangeX = 3;
		actionKey = 3;
		drawPanels();
		drawImage(-scrollX + roomWidth - 31 - 13, scrollY - 67,
				backgroundImages, 72);
		drawImage(-scrollX + 63 - 15, scrollY + 33, backgroundImages, 56);
		drawImage(-scrollX + roomWidth - 63 - 18, scrollY + 48,
				backgroundImages, 73);
		drawImage(-scrollX + 63 + 45 + 22, scrollY + 7, backgroundImages,
				49);
		drawX = -scrollX + 63 + 45;
		drawY = scrollY;
		currentSet = uiImages;
		currentFrame = 4;
		drawFrames();
		if (bonusFlag == 1) {
			bufferGraphics.setClip(0, 0, 240, 320);
		}
	}

	public void drawMainScreen() {
		setupViewport();
		if (flags[30] > 0) {
			flags[30] -= 1;
		} else if (flags[30] == 0) {
			readClock(clockDigits);
			// A negative difference wraps by adding 6000; it is doubled into flags[100] and
			// banded: over 450 gives 10, over 340 gives 80, otherwise 150. A difference of 200
			// gives 400, so 80.
			clock[7] = clockDigits[2] * 100 + clockDigits[3] / 10;
			curType = (clock[7] - clock[6]);
			if (curType < 0) {
				curType += 6000;
			}
			flags[100] = (curType << 1);
			// Dropping flags[30] to -1 makes this computation run once per countdown.
			flags[30] -= 1;
			if (flags[100] > 450) {
				flags[100] = 10;
			} else if (flags[100] > 340) {
				flags[100] = 80;
			} else {
				flags[100] = 150;
			}
		}
		if (randomRange(0, 8) == 0) {
			bonusFlag = 1;
		} else {
			bonusFlag = 0;
		}
		drawDialogBox();

		if (bonusFlag == 0) {
			currentSet = backgroundImages;
			currentFrame = 74;
			drawX = centerX;
			drawY = scrollY - 130;
			drawFrames();
		}
		setVolume(4);
		flags[11] += 1;
		if (flags[11] > 11) {
			flags[11] = 0;
		}
		drawImage(centerX + flags[24] - 7, scrollY - 40 + flags[25],
				uiImages, 6);
		setVolume(3);
		if (randomRange(0, 5) == 0) {
			// flags[24] and flags[25] also hold the slot screens' values; here they are reused as
			// the jitter offset.
			flags[24] = randomRange(-10, 16);
			flags[25] = randomRange(-10, 11);
		}
		drawImage(centerX + flags[24] - 7, scrollY - 40
				+ flags[25], uiImages, 6);
		setTextStyle(smallFont2, 0, 4, 1);
		// Places the image four fifths down the panel but no lower than 25 pixels above its
		// bottom; height 320 at panelY 0 gives 256.
		curType = (height << 2) / 5 + panelY;
		if (curType > height - 25 + panelY) {
			curType = height - 25 + panelY;
		}
		drawImage(centerX, curType + 13, aboutImages, 2);
		bufferGraphics.drawImage(playImage, -10, 193, 0);
		bufferGraphics.drawImage(menuImage, 115, 193, 0);
		bufferGraphics.drawImage(backImage, 156, 65, 0);
	}

	public void showResultScreen() {
		screenState = 80;
		clearScreen(0);
		setColorIndex(0x0);
		fillRectangle(10, 10, 240, 320);
		paintSoundToggle();
	}

	public void drawSoftKeys() {
		setTextStyle(smallFont2, 0, 4, 1);
		if (screenState == 80) {
			drawText(centerX / 2 - 15, 188, labelTexts[59]);
			drawText(centerX + 50, 188, labelTexts[60]);
			return;
		}
		drawImage(panelX + 67, panelY + height, uiImages, 56);
		drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
	}

	public void openMainMenu() {
		try {
			setupViewport();
			flags[12] = 42;
			screenState = 77;
			flags[18] = 0;
			if (flags[14] < 0) {
				flags[14] = 0;
			}
			textX = centerX;
			textY = centerY - 67;
			clearScreen(0x0);
			setColorIndex(0x0);
			fillRectangle(panelX, panelY, clipRight, bottomY);
			flags[15] = textY + (27 * flags[14]);
			flags[30] = -2;
			setCursorIndex(1);
			drawMenuItems();
		} catch (Exception ignored) {
		}

	}

	public void drawMenuItems() {
		drawState(cursorIndex);
		flags[16] = textY + (27 * flags[14]);
		// Shifts the list so the selected row moves toward the middle: row 0 gives 18, row 3 gives
		// -3, row 6 gives -24.
		flags[19] = ((3 - flags[14]) * 7 - 3);

		// Ease the highlight toward the selected row.
		if (flags[15] != flags[16]) {
			// Halves the gap each frame; with integer division a gap of 1 closes fully, so the
			// highlight lands exactly on the row.
			flags[15] = (flags[16] - (flags[16] - flags[15]) / 2);

		}

		if (flags[18] != flags[19]) {
			// Keeps two thirds of the gap each frame; small gaps round to zero and close.
			flags[18] = (flags[19] - ((flags[19] - flags[18]) << 1) / 3);

		}

		if (flags[30] == -2) {
			setVolume(5);
		} else if (flags[30] == -1) {
			setVolume(4);
		} else if (randomRange(0, 100) < 5) {
			setVolume(4);
		}
		drawX = centerX + randomRange(-2, 3);
		drawY = flags[15] + randomRange(-1, 2) + flags[18] + 5;
		currentSet = uiImages;
		currentFrame = 19;
		drawFrames();
		setVolume(3);
		// openMainMenu sets flags[30] to -2, so the first two frames use setVolume(5) and then
		// setVolume(4) before the random flicker starts.
		if (flags[30] < 0) {
			flags[30] += 1;
		}
		absDeltaY = centerX;
		setColorIndex(0x0);
		setTextStyle(hudFont, 3, 4, 1);
		for (loopIndex2 = 0; loopIndex2 < 7; ++loopIndex2) {
			curType = (textY + (27 * loopIndex2) + flags[18] + 3);
			barHeight = safeByteAt(animationData[71], loopIndex2)
					+ curType - 13 - 3;
			absDeltaX = safeByteAt(animationData[72], loopIndex2)
					+ curType - 13 - 3;
			drawLine(absDeltaY - 60, barHeight, absDeltaY + 59, absDeltaX);
			// Seven lines are drawn but only six labels; row 6 gets its line only.
			if (loopIndex2 != 6) {

				// flags[108] of 99 is set by resetSaveData and switches the first row to
				// labelTexts[0].
				if (loopIndex2 == 0 && flags[108] == 99) {
					currentText = pickOr(currentText, labelTexts[0]);
				} else {
					currentText = pickOr(currentText, labelTexts[(loopIndex2 + 1)]);
				}
				drawText(absDeltaY, curType - 5, currentText);
			}
		}
		drawSoftKeys();
	}

	public void drawBackground() {

		fillScreenRgb(255, 255, 255);
		for (loopIndex = 0; loopIndex < panelWidth / 56 + 1; ++loopIndex) {
			drawImage(panelX + loopIndex * 56, panelY, uiImages, 117);
		}
		for (loopIndex = 0; loopIndex < panelWidth / 28 + 1; ++loopIndex) {
			drawImage(panelX + loopIndex * 28, panelY + height, uiImages, 115);
			drawImage(panelX + loopIndex * 28, panelY + height, uiImages, 116);
		}
		for (loopIndex = 0; loopIndex < panelWidth / 10 + 1; ++loopIndex) {
			drawImage(panelX + loopIndex * 10, panelY + height, uiImages, 118);
			drawImage(panelX + loopIndex * 10, panelY + height + 27, uiImages, 118);
		}

		setCursorIndex(12);
	}

	public void resetSaveData() {
		flags[108] = 99;
		fillArray(saveBuffer, 0, 28, 0);
		saveRecord(saveBuffer, 32);
		for (loopIndex2 = 0; loopIndex2 < 9; ++loopIndex2) {
			clock[loopIndex2] = 0;
		}
	}

	public void resumeGame() {

		saveState();

		screenState = 58;
		flags[71] = 0;
		flags[78] = -1;
		flags[77] = 0;
		// flags[81] is consumed once; each use raises flags[101], capped at 15, which
		// setPlayerClass uses to raise the class caps.
		if (flags[81] == 1) {
			flags[81] = 0;
			flags[101] += 1;
			if (flags[101] > 15) {
				flags[101] = 15;
			}
			packSettings();
		}
		flags[31] = 0;
	}

	public void updateOpening() {
		if (flags[71] < 200) {
			flags[71]++;
		}

		// Fade in during the first frames
		if (flags[71] < 50) {
			// Below 30 the counter gains two per call, so the first part of the fade runs at
			// double speed.
			if (flags[71] < 30) {
				flags[71]++;
			}

			drawBlinds();

		} else if (flags[71] == 50) {
			drawBackground();

			// Set player state
			posX[0] = panelX - 10;
			posY[0] = panelY + height - 30;
			scrollX = panelX;
			timers[0] = 5;
			facing[0] = 2;
			direction[0] = 2;
			currentActor = 0;

		} else if (posX[0] < panelX + panelWidth + 20) {
			drawState(cursorIndex);

			// timers[0] cycles 5 down to 0, indexing the animation rows for the walk.
			if (timers[0] < 0) {
				timers[0] = 5;
			}

			// Move the player
			posX[0] += safeByteAt(animationData[4], timers[0]);
			facing[0] = 2;
			animFrame[0] = animFrames2[0] = safeByteAt(animationData[3], timers[0]);

			// (panelWidth << 1) / 5 is two fifths of the width, 96 px for a width of 240.
			// flags[77] lets this dialog start only once.
			if (posX[0] > panelX + (panelWidth << 1) / 5 && flags[77] == 0) {
				flags[44] = 97;
				flags[77] = 1;  // Only start this dialog once
				animFrame[0] = 8;
				facing[0] = 1;
				setupDialog();
				screenState = 26;
			}

			// A base sprite (23) is drawn first and the animation frame over it. 2 - facing[0]
			// gives 0 for facing 2 and 1 for facing 1.
			drawImageDirected(posX[0], posY[0], charImages, 23, 2 - facing[0]);
			drawImageDirected(posX[0], posY[0], charImages, animFrame[0], 2 - facing[0]);

			timers[0]--;

			// Resetting to 50 holds the counter while the player walks, so the closing blinds (51
			// to 69) start only once posX[0] passes the right edge plus 20 px.
			flags[71] = 50;

		} else if (flags[71] < 70) {
			drawBlinds();

		} else {
			screenState = 46;
			startLevel();
			playEffect(9);

		}
	}

	public void updateTransition() {
		drawBlinds();
		drawTimer();
		onUpdate();
	}

	public void drawTimer() {
		// flags[68] runs from 4 down to 0, so clock[8] drops once every five calls. When it is
		// already 0 at that moment, the screen switches to state 60 instead.
		flags[68]--;
		if (flags[68] < 0) {
			if (clock[8] == 0) {
				fillScreenRgb(255, 255, 255);
				screenState = 60;

				flags[30] = 2;
				setColorRgb(0, 0, 0);
				setupViewport();
				setTextStyle(titleFont, 118, 4, 1);

			} else {
				clock[8]--;
			}

			flags[68] = 4;
			playEffect(2);

			// Split each clock value into two digits
			for (loopIndex2 = 0; loopIndex2 < 3; loopIndex2++) {
				clockDigits[loopIndex2 << 1] = clock[loopIndex2 + 6] / 10;
				clockDigits[(loopIndex2 << 1) + 1] = clock[loopIndex2 + 6] % 10;
			}
		}


		// Draw the time
		if (flags[68] != 0) {
			setVolume(3);
		} else {
			setVolume(4);
		}

		for (loopIndex2 = 0; loopIndex2 < 6; loopIndex2++) {
			bufferGraphics.setColor(0, 0, 0);
			bufferGraphics.fillRect(centerX + 43 - 1, centerY - 15, 15, 27);
			// Digits are 20 px apart, and odd ones shift 1 px left so each pair sits tighter.
			// Digit 0 is at centerX-51 and digit 1 at centerX-32. Digit images are consecutive
			// from index 73.
			drawImage(centerX - 51 + loopIndex2 * 20 - (loopIndex2 % 2), centerY, uiImages, 73 + clockDigits[loopIndex2]);
		}

		// The two separators fall in the gaps between the digit pairs.
		drawImage(centerX - 23, centerY, uiImages, 123);
		drawImage(centerX + 5, centerY, uiImages, 123);
	}

	public void startLevel() {

		flags[78]++;
		// From the ninth level on, the pick is fixed to sector 8, level 3 instead of random.
		if (flags[78] >= 9) {
			flags[111] = 8;
			flags[91] = 3;
			flags[98] = levelRanges[flags[111] - 1][0] + flags[91];

			setBit(visitedRooms, flags[98], 0);

			loadLevel();

			flags[44] = 145;
			setupDialog();
			playEffect(9);

		} else {
			// Else, choose a random level
			curType = levelRanges[22][0];
			flags[98] = randomRange(1, curType);

			// Set the current sector and level
			for (loopIndex2 = 1; loopIndex2 < 23; loopIndex2++) {
				// The levelRanges[i][0] values are searched as ascending cumulative bounds. With
				// bounds 4 and 9 and a pick of 6, the sector is 2 and flags[91] is 9 - 6 = 3,
				// counting down from the sector's end.
				if (flags[98] <= levelRanges[loopIndex2][0]) {
					flags[111] = loopIndex2;
					flags[91] = levelRanges[loopIndex2][0] - flags[98];
					break;
				}
			}

			loadLevel();

			// Show a message at the beginning of the level
			flags[70] = flags[78] + 132;
			currentText = pickOr(currentText, dialogTexts[flags[70]]);
			wrapText();
			flags[34] = 0;
			flags[35] = flags[4];
			// Centres the visible lines at 20 px each; 4 lines start 40 px above centerY.
			textY = centerY - flags[35] * 20 / 2;
			flags[69] = 0;
		}
	}

	public void updateResult() {
		updateCamera();
		paintWorld();
		drawObjects();

		if (flags[78] >= 9) {
			if (flags[69] < 20) flags[69]++;
			if (flags[69] >= 5) drawDialogBox2();
		} else {
			drawTextPage();
		}
	}

	public void saveScore() {
		flags[100] = 150;
		readClock(clockDigits);

		clock[6] = clockDigits[2] * 100 + clockDigits[3] / 10;

		flags[30] = 5;
		setupViewport();
		clearScreen(0);
		screenState = 73;
		countB = 0;
		countA2 = 0;
	}

	public void showTitle() {
		screenState = 57;
		flags[30] = 2;
		playEffect(9);
		flags[31] = 0;

		setTextStyle(titleFont, 0, 4, 1);
	}

	public void updateManual() {
		int randomRectX = 0;
		int randomRectY = 0;

		// Value where it will stop animating
		if (flags[30] > -200) flags[30]--;
		if (flags[30] == -30) setCursorIndex(11);

		if (flags[30] < -30) {
			drawState(cursorIndex);
			setTextStyle(titleFont, 0, 4, 1);

			// Shake the words now and then
			if (randomRange(0, 3) == 0) {
				randomRectX = randomRange(-10, 11);
				randomRectY = randomRange(-6, 7);
			}

			drawTextAt(centerX + randomRectX, centerY + randomRectY, "Game Over");
			bufferGraphics.drawString(labelTexts[61], centerX / 2 - 40, 188, 0);

		} else {
			drawBlinds();
		}

		onUpdate();
	}

	// Random black lines spreading across the screen
	public void drawBlinds() {
		try {
			if (flags[31] > 30) flags[31] = 30;
			setColorIndex(0);
			for (loopIndex = 0; loopIndex < 25; loopIndex++) {
				// The spread grows with flags[31]/25. With panelX 0, clipRight 240 and flags[31]
				// 10, lines fall within x 0 to 96. The cap of 30 lets them reach 6/5 of the width.
				if (panelX + (clipRight - panelX) * flags[31] / 25 > 0) {
					absDeltaX = randomRange(panelX, panelX + (clipRight - panelX) * flags[31] / 25);
				} else {
					absDeltaX = 0;
				}

				curType = randomRange(panelY, bottomY);
				barHeight = bandWidth / 4 + randomRange(0, 5);
				drawVLine(absDeltaX, 0, 320);
				drawLine(absDeltaX - barHeight, panelY, absDeltaX + barHeight, bottomY);
				drawLine(absDeltaX + barHeight, panelY, absDeltaX - barHeight, bottomY);
			}

			flags[31]++;
		} catch (Exception e) {
		}

	}

	public void setPendingFlag() {
		if (flags[90] == 1) {
			flags[89] = 1;
		}
	}

	// Draw the top "HUD"
	public void drawHeader() {
		refreshLayers();

		setTextStyle(hudFont, 0, 4, 1);

		currentText = pickOr(currentText, " ");
		switch (screenState) {
			case 20:
				// sector * 100 + level packs the position into one number; 203 is sector 2, level
				// 3.
				if (flags[111] * 100 + flags[91] == 203) {
					currentText = pickOr(currentText, labels[0]);
				} else {
					currentText = pickOr(currentText, labels[8]);
				}
				playEffect(1);
				break;
			case 21:
				currentText = pickOr(currentText, dialogTexts[56]);
				break;
			case 22:
				currentText = pickOr(currentText, dialogTexts[57]);
				break;
			case 23:
				currentText = pickOr(currentText, dialogTexts[flags[44]]);
				break;
			case 28:
				currentText = pickOr(currentText, hints[doorTypes[flags[92]]]);
				break;
			case 29:
				currentText = pickOr(currentText, itemNames[doorTypes[flags[92]]]);
				currentText = concat(currentText, labels[7]);
				break;
			case 30:
				currentText = pickOr(currentText, itemNames[doorTypes[flags[92]]]);
				currentText = concat(currentText, dialogTexts[71]);
				break;
			case 31:
				currentText = pickOr(currentText, itemNames[flags[63]]);
				currentText = concat(currentText, dialogTexts[71]);
				break;
			case 32:
				currentText = pickOr(currentText, dialogTexts[flags[44]]);
				break;
			case 33:
				currentText = pickOr(currentText, itemNames[itemIds[flags[10]]]);
				break;
			case 35:
				currentText = pickOr(currentText, itemNames[flags[49]]);
				currentText = concat(currentText, "");
				break;
			default:
				break;
		}

		wrapText();

		// Text is treated as at least 10 units wide. With panelWidth 240 and flags[5] 10, textX is
		// panelX + 60, then kept no smaller than the margin flags[67].
		if (flags[5] < 10) flags[5] = 10;
		textX = panelX + (panelWidth - (flags[5] + 2) * 10) / 2;
		// Half the height of flags[4] lines at 20 px each, used to centre the box vertically.
		textY = flags[4] * 20 / 2;
		if (textX < flags[67]) textX = flags[67];

		setColorIndex(0x808080);
		drawRoundFrame(textX - 12 - 1, centerY - 2 - textY,
				240 - (textX - 12) + 1,
				centerY + 3 + 6 + textY,
				2);

		setColorIndex(0);
		drawBoxAt(textX - 12, centerY - 1 - textY,
				240 - (textX - 12) - 1,
				centerY + 1 + 6 + textY,
				2);
	}

	public void updateDialog() {
		// Draw the text
		for (loopIndex = 0; loopIndex < flags[4]; loopIndex++) {
			setTextStyle(smallFont2, 0, 4, 1);
			drawText(centerX, centerY + 5 + loopIndex * 18 - flags[4] * 18 / 2, helpLines[loopIndex]);
		}

		onUpdate();
		flags[30]--;

		if (screenState == 29) {
			screenState = 40;

		} else if (screenState == 33) {
			screenState = 41;

		} else if (screenState == 28 && doorTypes[flags[92]] == 17 && getBit(visitedRooms, 4) == 0) {
			screenState = 36;

		} else if (screenState == 28 && doorTypes[flags[92]] == 18) {
			screenState = 37;

		} else if (screenState == 28 && doorTypes[flags[92]] == 34) {
			screenState = 38;
			flags[44] = 82;

		} else if (screenState == 28 && doorTypes[flags[92]] == 8) {
			screenState = 38;
			flags[44] = 99;

		} else if (screenState == 35 && flags[49] == 44) {
			screenState = 38;
			flags[44] = 81;

		} else if (screenState == 32 || screenState == 35 || screenState == 21 || screenState == 22
				|| screenState == 23 || screenState == 30 || (screenState == 31) || screenState == 41) {
			// These states stay as they are

		} else {
			screenState = 39;
		}
	}

	public void setupDialog() {
		try {
			flags[30] = 2;

			flags[32] = 0;

			if (screenState != 16 && options[64] != 1) {
				refreshLayers();
			}

			flags[66] = 0;
			setTextStyle(hudFont, 0, 4, 2);
			flags[45] = 0;    // Set first dialog line
			currentText = pickOr(currentText, dialogTexts[flags[44]]);
			wrapText();

			textX = panelX + flags[67];
			textY = scrollY + mapHeight - 45;

			// Pushes the 52 px box up so it stays inside the panel bottom.
			if (textY + 52 >= panelY + height) {
				textY = panelY + height - 52;
			}
		} catch (Exception e) { }
	}

	// Draw the dialog box for NPCs
	public void drawDialogBox2() {
		try {

			if (flags[30] > 0) flags[30]--;
			// A line starting with '#' carries a style code in its second character
			if (safeCharAt(helpLines[flags[45]], 0) == '#') {
				if (options[64] != 1 && (flags[111] * 100 + flags[91] != 302)) {
					refreshLayers();
				}
				setColorRgb(128, 128, 128);
				drawRoundFrame(textX - 2, textY - 1, 240 - textX + 1, textY + 33, 2);

				curType = safeCharAt(helpLines[flags[45]], 1);
				if (curType == '0') {
					flags[66] = 0;
					barHeight = 0;

				} else if (curType == '1') {
					flags[66] = 1;
					barHeight = 91;

				} else if (curType == '2') {
					flags[66] = 2;
					barHeight = 2;

				} else if (curType == '7') {
					flags[66] = 3;
					barHeight = 2;

				} else if (curType == '3') {
					flags[66] = 5;
					barHeight = 118;

				} else if (curType == '4') {
					flags[66] = 6;
					barHeight = 60;

				} else if (curType == '5') {
					flags[66] = 7;
					barHeight = 87;

				} else if (curType == '6') {
					flags[66] = 6;
					barHeight = 64;

				} else if (curType == 'R') {
					flags[66] = 0;
					barHeight = 109;

				} else {
					// barHeight is not reset here, so an unknown code keeps whatever value was set
					// before.
					flags[66] = 0;
				}

				setTextStyle(hudFont, barHeight, 3, 2);

				currentText = pickOr(currentText, helpLines[flags[45]]);
				// The two-character prefix is cut off and stored back, so a line's style code is
				// applied once. On later frames the line no longer starts with '#'.
				helpLines[flags[45]] = safeSubstring(helpLines[flags[45]],
						currentText,
						2,
						lengthOf(currentText) - 2);
			}

			setColorRgb(0, 0, 0);
			drawBoxAt(textX - 1, textY, 240 - textX, textY + 45, 2);

			setColorRgb(128, 128, 128);
			drawRoundFrame(textX - 2, textY - 1, 240 - textX + 1, textY + 46, 2);

			// Draw the speaker's picture
			if (flags[66] == 1) {
				drawImage(240 - textX - 1, textY - 2, uiImages, 44);

			} else if (flags[66] != 0) {
				// Cases 3 and 7 fall through on purpose. They add setVolume(4) and then share the
				// portrait of cases 2 and 6.
				switch (flags[66]) {
					case 3:
						setVolume(4);
					case 2:
						absDeltaX = 90;
						break;
					case 5:
						absDeltaX = 102;
						break;
					case 7:
						setVolume(4);
					case 6:
						absDeltaX = 103;
						break;
					default:
						break;
				}
				drawImageDirected(textX, textY - 2, uiImages, absDeltaX, 1);
				setVolume(3);
			}

			for (loopIndex = 0; loopIndex < 2; loopIndex++) {
				// Two lines are shown from flags[45]; indices of 25 or more are skipped.
				if (loopIndex + flags[45] < 25) {
					drawText(textX + 1, textY + 2 + loopIndex * 18, helpLines[loopIndex + flags[45]]);
				}
			}

			if (cursorShown > 0) {
				drawImage(centerX, textY + 20, uiImages, 72);
			}

			// Show everything
			onUpdate();
		} catch (Exception e) { }

	}

	public void openSubmenu() {
		flags[70] = flags[42];
		screenState = 43;
		flags[30] = 5;
		playEffect(9);

		setupMenuText();
	}

	public void noOp() {}

	public void drawGround() {
		if (flags[97] >= 11 && flags[97] <= 12) loopIndex = 62;
		else loopIndex = 7;

		// Tiles are 25 px apart; the extra one covers a partial tile at the edge, so a width of
		// 240 needs 10.
		for (loopIndex2 = 0; loopIndex2 < panelWidth / 25 + 1; loopIndex2++) {
			drawImage(panelX + loopIndex2 * 25, scrollY, uiImages, 2);

			// The overlay is skipped when attackRangeX or actionKey is 66, or when flags[97] is
			// 15.
			if (attackRangeX != 66 && actionKey != 66 && flags[97] != 0xf) {
				drawImage(panelX + loopIndex2 * 25, scrollY, uiImages, loopIndex);
			}
		}

		setCursorIndex(3);
	}

	public void updateCamera() {
		if (roomWidth < panelWidth + flags[116]) {
			// A map no wider than the panel is centred instead of followed.
			scrollX = -(240 - roomWidth) / 2 + flags[116];
		} else {
			// Beyond the centred case, the camera closes 1/7 of the gap to the player each frame
			// (a gap of 70 moves 10 px), then is clamped to the map edges.
			flags[115] = (-panelX + posX[0] - dragOffset - scrollX) / 7;
			scrollX += flags[116];
			scrollX += flags[115];
			if (scrollX > -panelX + roomWidth - panelWidth + flags[116]) scrollX = -panelX + roomWidth - panelWidth + flags[116];
			else if (scrollX < -panelX + flags[116]) scrollX = -panelX + flags[116];
		}
	}

	public void drawMapRoom(int roomX, int roomY, int columns, int kind, int rows) {
		if (kind == 2) {
			setColorRgb(0, 0, 0);
		} else {
			setColorRgb(128, 128, 128);
		}

		drawFrame(roomX + 1, roomY + 1, roomX + columns * 28 - 1, roomY + rows * 13 - 1);

		if (kind == 2) {
			setColorRgb(255, 255, 255);
			// The player's map position is scaled into the room's inner width, which is 28 px per
			// tile minus 2.
			bitIndex = (posX[0] * (columns * 28 - 2)) / (roomWidth - 86);
			drawImage(roomX + bitIndex, roomY + 1 + (posY[0] * (rows * 13 - 2)) / mapHeight, uiImages, 70 - cursorShown);
		}
	}

	public void backToPlay() {
		screenState = 4;

		viewChanged = true;
	}

	public void openItemMenu() {
		screenState = 47;

		drawPanel();
	}

	public void drawPanel() {
		flags[13] = panelX + panelWidth;

		setColorRgb(192, 192, 192);
		fillRectangle(panelX, panelY, panelX + panelWidth, panelY + height);
		setCursorIndex(6);
	}

	public void drawTabs() {
		drawState(cursorIndex);

		setColorRgb(0, 0, 0);

		// Slide the panel edge towards its target
		if (flags[12] != flags[13]) {
			// Each halving closes half the gap, and it runs twice per frame, so 3/4 of the
			// distance is covered: 0 towards 100 gives 50, then 75. A gap of 1 or -1 divides to 0,
			// which lands exactly on the target.
			flags[12] = flags[13] - (flags[13] - flags[12]) / 2;
		}

		if (flags[12] != flags[13]) {
			flags[12] = flags[13] - (flags[13] - flags[12]) / 2;
		}

		dialogX = flags[12] - 63;
		drawFrameImage(dialogX - (panelWidth - 63) / 2, centerY, backgroundImages, 54, 2, 0, 0, 0);

		drawVLine(flags[12], panelY + 4, panelY + height - 4);

		for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			// The selected tab uses images from index 20, the others from 14, at a 19 px pitch.
			if (loopIndex == flags[0]) {
				setColorRgb(192, 192, 192);
				fillRoundBox(3 + dialogX, panelY + 28 + loopIndex * 19, 38 + dialogX, panelY + 32 + loopIndex * 19, 2);
				setColorRgb(0, 0, 0);
				fillRoundBox(3 + dialogX, panelY + 17 + loopIndex * 19, 38 + dialogX, panelY + 31 + loopIndex * 19, 2);
				drawImage(21 + dialogX, panelY + 25 + loopIndex * 19, uiImages, loopIndex + 20);

			} else {
				setColorRgb(0, 0, 0);
				drawHLine(3 + dialogX, 38 + dialogX, panelY + 31 + loopIndex * 19);
				setColorRgb(128, 128, 128);
				drawHLine(3 + dialogX, 38 + dialogX, panelY + 32 + loopIndex * 19);
				drawImage(21 + dialogX, panelY + 25 + loopIndex * 19, uiImages, loopIndex + 14);
			}
		}

		if (screenState == 62 || screenState == 47) {
			drawImage(panelX + 67, panelY + height, uiImages, 56);
			drawImage(panelX + panelWidth - 67, panelY + height, uiImages, 55);
		}
	}

	public void setupMenuText() {
		clearScreen(0);
		setCursorIndex(2);

		if (screenState == 44 || screenState == 45) {
			setTextStyle(hudFont, 1, 3, 1);
			// State 44 uses labels[1] and state 45 uses labels[2].
			currentText = pickOr(currentText, labels[1 + screenState - 44]);

			wrapText();
			textX = centerX;

		} else if (screenState == 42 || screenState == 43) {
			currentText = pickOr(currentText, dialogTexts[flags[70]]);

			wrapText();
			textX = centerX - 2;

			// A line starting with '#' carries a style code in its second character
			if (safeCharAt(helpLines[0], 0) == '#') {

				curType = safeCharAt(helpLines[0], 1);
				barHeight = 0;
				if (curType == '1') {
					barHeight = 126;
				} else if (curType == '2') {
					barHeight = 1;
				} else if (curType == '3') {
					barHeight = 118;
				} else if (curType == '4') {
					barHeight = 60;
				}

				setTextStyle(hudFont, barHeight, 4, 1);
				currentText = pickOr(currentText, helpLines[0]);
				helpLines[0] = safeSubstring(helpLines[0], currentText, 2, lengthOf(currentText) - 2);
			}

		} else {
			currentText = pickOr(currentText, labelTexts[flags[49]]);
			wrapText();
			setTextStyle(hudFont, 0, 3, 2);
			textX = panelX + flags[67];
		}

		flags[34] = 0;

		// The visible line count is the smaller of the wrapped line count and the page limit
		// flags[36].
		if (flags[4] < flags[36]) flags[35] = flags[4];
		else flags[35] = flags[36];

		textY = centerY - flags[35] * 20 / 2;

		flags[69] = 0;
	}

	public void drawTextPage() {
		flags[69]++;

		if (screenState != 46) drawState(cursorIndex);

		// Fade the lines in one after another
		for (loopIndex = 0; loopIndex < flags[35]; loopIndex++) {
			curType = loopIndex + 6 - flags[69];
			if (curType < 3) {
				curType = 3;
			} else if (curType > 6) {
				curType = 6;
			}
			setVolume(curType);

			if (screenState == 46) {
				if (loopIndex == 0) {    // Show the title
					// Titles alternate left and right alignment with the parity of flags[70].
					if (flags[70] % 2 == 0) {
						textX = panelX + 10;
						setTextStyle(titleFont, 125, 4, 2);
					} else {
						textX = panelX + panelWidth - 10;
						setTextStyle(titleFont, 125, 4, 3);
					}

					drawText(textX, textY + loopIndex * 17 + 10, helpLines[loopIndex + flags[34]]);

				} else {

					if (flags[70] % 2 == 0) {
						textX = panelX + 12;
						setTextStyle(titleFont, 0, 4, 2);
					} else {
						textX = panelX + panelWidth - 12;
						setTextStyle(titleFont, 0, 4, 3);
					}

					drawText(textX,
							textY + 3 + loopIndex * 16 + 10,
							helpLines[loopIndex + flags[34]]);
				}
			} else { // Draw normal text
				if (screenState == 44 || screenState == 45) {
					setTextStyle(smallFont2, 0, 4, 1);
				} else if (screenState == 42 || screenState == 43) {
					setTextStyle(smallFont2, 0, 4, 1);
				} else {
					setTextStyle(hudFont, 0, 3, 2);
				}
				drawText(textX + 2, textY + loopIndex * 20 + 10 - 10,
						helpLines[loopIndex + flags[34]]);

				if (screenState == 42 || screenState == 43
						|| screenState == 45 || (screenState == 27)) {
					bufferGraphics.drawString(labelTexts[63],
							centerX / 2 - 40,
							188,
							0);
				}
			}
		}

		setVolume(curType);

		setClipRegion(curType, 0, 0, 240, 320);
		setVolume(3);

		// Show the arrows down and up
		barHeight = -10;
		// The down arrow appears only after every visible line has finished fading and more
		// wrapped lines remain below the scroll offset flags[34].
		if (cursorShown > 0 && flags[69] - 3 >= flags[35]
				&& flags[34] + flags[35] < flags[4]) {
			// loopIndex equals flags[35] here, left over from the loop, so the arrow sits below
			// the last visible line.
			drawImage(centerX, textY + loopIndex * 20 + barHeight, uiImages, 46);
		}

		if (cursorShown > 0 && flags[34] > 0) {
			drawImage(centerX, textY + barHeight + 14, uiImages, 45);
		}

		// Show everything
		onUpdate();
	}

	public void setupHelpPage() {
		drawPanel();
		// The panel edge aims off the left side; state 55 overrides this to panelX - 1.
		flags[13] = panelX - panelWidth - 2;

		setTextStyle(hudFont, 0, 3, 2);

		// Select the text depending on the screen state
		switch (screenState) {
			case 55:
				flags[13] = -1 + panelX;
				flags[37] = 123;
				break;
			case 52:
				flags[37] = flags[3];
				break;
			case 54:
				flags[37] = flags[2];
				break;
			case 63:
				flags[37] = flags[1];
				break;
			case 50:
				flags[37] = flags[1];
				break;
			default:
				break;
		}

		currentText = pickOr(currentText, labelTexts[flags[37]]);
		wrapText();
		flags[34] = 0;

		if (flags[4] < flags[36]) flags[35] = flags[4];
		else flags[35] = flags[36];
	}

    public void paintList()
    {
        if (screenState == 54)
        {
            paintLevelList();
        }
        else if (screenState == 55)
        {
            drawTabs();
        }
        else if (screenState == 51 || screenState == 52)
        {
            paintScrollable();
        }
        else if (screenState == 53)
        {
            paintLevelList();
        }
        else if (screenState == 62)
        {
            paintScrollList();
        }
        else
        {
            paintSelectList();
        }

        // State 55 places the text box at the tab origin itself. Every other state shifts it right
        // by a full panel width.
        if (screenState != 55)
        {
            dialogX = flags[12] + 4 + panelWidth;
        }
        else
        {
            dialogX = flags[12] + 3;
        }

        if (screenState == 62)
        {
            bufferGraphics.setFont(hudFont);
            setTextStyle(titleFont, 3, 4, 1);
            bufferGraphics.drawString("Help", (panelX + panelWidth) - 112, (centerY - 112) + 10, 0);
            bufferGraphics.setFont(smallFont2);
        }

        setColorRgb(0, 0, 0);
        // The black title strip spans panelY + 5 to panelY + 19, which is one 20-pixel row less
        // its margins.
        fillRoundBox(dialogX, panelY + 5, (dialogX + panelWidth) - 5, ((panelY + 20) + 6) - 7, 2);
        setTextStyle(hudFont, 1, 4, 2);
        drawTextAt(dialogX + 4, panelY + 6, itemNames[flags[37]]);
        setTextStyle(hudFont, 3, 4, 2);

        // Draws flags[35] lines starting at helpLines[flags[34]], so flags[34] + flags[35] must
        // stay within helpLines.
        for (loopIndex = 0; loopIndex < flags[35]; ++loopIndex)
        {
            drawText(dialogX + 6, (25 + panelY) + loopIndex * 20, helpLines[loopIndex + flags[34]]);
        }

        // Scroll bar: white track, then the black thumb at the current scroll position
        if ((flags[1] != 115 || screenState != 63) && flags[4] != 0 && (screenState == 50 || screenState == 63 || screenState == 52 || screenState == 54))
        {
            // Pixels per line, in integers. With flags[36] = 5 visible rows and flags[4] = 10
            // lines this gives 100 / 10 = 10, so the track ends at panelY + 122 and the thumb is
            // 50 high. The flags[4] != 0 test above is what keeps this division from throwing.
            curType = flags[36] * 20 / flags[4];
            barHeight = flags[36] * curType;

            // The bar is drawn only when there are more lines than visible rows. Otherwise the
            // whole text fits and no track appears.
            if (flags[36] < flags[4])
            {
                setColorRgb(255, 255, 255);
                drawVLine((dialogX + panelWidth) - 7, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 8, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 9, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 10, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 11, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 12, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 13, panelY + 26, (panelY + 22) + flags[4] * curType);
                setColorRgb(0, 0, 0);
                // The thumb's top follows the first shown line, flags[34], at curType pixels per
                // line.
                drawVLine((dialogX + panelWidth) - 8, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 9, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 10, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 11, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 12, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
            }
        }

        if (screenState == 53)
        {
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }

        if (screenState != 61 && screenState != 62 && screenState != 51 && screenState != 49 && screenState != 53)
        {
            barHeight = 71;
            setColorRgb(192, 192, 192);
            bufferGraphics.fillRect(0, 194, 240, 14);
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }
    }

    /**
     * Fits a window of flags[36] rows, flags[6] to flags[7], inside entries 22 to 52, and pulls
     * the cursor flags[1] into it. For example, flags[36] = 8 and flags[6] = 50 give flags[7] =
     * 57. That is past 52, so the window becomes 45 to 52.
     */
    public void clampCursor()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[6] < 22)
        {
            flags[6] = 22;
        }

        flags[7] = flags[6] + flags[36] - 1;

        if (flags[7] >= 53)
        {
            flags[7] = 52;
            flags[6] = (flags[7] - flags[36]) + 1;
        }

        if (flags[1] < flags[6])
        {
            flags[1] = flags[6];
        }
        else if (flags[1] > flags[7])
        {
            flags[1] = flags[7];
        }
    }

    public void paintSelectList()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 3, 4, (panelY + height) - 4);

        // An arrow marks more entries above the window. At the first entry, 22, a plain rule is
        // drawn instead.
        if (flags[6] != 22)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[6];

        while (loopIndex <= flags[7])
        {
            // Each row is 20 pixels below the previous, counted from the window's first entry.
            dialogX = panelY + (loopIndex - flags[6]) * 20;

            if (loopIndex == flags[1])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);
                drawImage((curType + panelWidth) - 11, 24 + dialogX, uiImages, 51);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entries not yet enabled in options show hints[0] in place of their name, unless
            // flags[87] is 1.
            if (options[loopIndex] == 1 || flags[87] == 1)
            {
                drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
            }
            else
            {
                drawTextAt(curType + 2, 19 + dialogX, hints[0]);
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[6]) * 20;

        // Likewise, an arrow below unless the window already ends on the last entry, 52.
        if (flags[7] != 52)
        {
            drawImage((curType + dragOffset) - 4, 18 + dialogX + 2, uiImages, 27);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }

        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
    }

    public void showConfirm()
    {
        fillScreenRgb(0, 0, 0);
        setCursorIndex(13);
        screenState = 81;
        setTextStyle(titleFont, 0, 4, 1);
    }

    public void paintAbout()
    {
        setColorRgb(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 240, 320);
        bufferGraphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        bufferGraphics.drawString("About", (panelX + panelWidth) - 112, centerY - 97, 0);
        bufferGraphics.setFont(smallFont2);
        drawImage((panelX + panelWidth) - 90, (panelY + height) - 150, uiImages, 6);
        setTextStyle(titleFont, 0, 4, 1);
        bufferGraphics.drawString(Midlet.version, (panelX + panelWidth) - 112 - 5, centerY - 22, 0);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 21, aboutImages, 5);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 21, aboutImages, 6);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 25, aboutImages, 7);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 27, aboutImages, 8);
        drawImage((panelX + panelWidth) - 60 - 5, centerY + 82, aboutImages, 0);
        drawImage((panelX + panelWidth) - 67, (panelY + height) - 0, uiImages, 55);
    }

    public void prepareResults()
    {
        idleFrames = 200;

        switch (screenState)
        {
            case 64:
                fillScreenRgb(0, 0, 0);
                setCursorIndex(13);
                curType = 0;

                // Completion percentage: set bits of both tables, weighted differently
                for (loopIndex = 0; loopIndex < 113; ++loopIndex)
                {
                    if (getBit(takenItems, loopIndex) == 1)
                    {
                        curType += 3;
                    }
                }

                // Weighted sum: 3 per set bit in the first 113 of takenItems, less 6, plus 1 per set
                // bit in the first 191 of visitedRooms. For example, 10 and 20 set bits give 30 - 6 +
                // 20 = 44, and 44 * 10 / 52 = 8 after integer truncation.
                curType -= 6;

                for (loopIndex = 0; loopIndex < 191; ++loopIndex)
                {
                    if (getBit(visitedRooms, loopIndex) == 1)
                    {
                        ++curType;
                    }
                }

                flags[99] = curType * 10 / 52;
                flags[99] += flags[101];

                // When flags[108] is 99, the figure is forced to 0, bonus included.
                if (flags[108] == 99)
                {
                    flags[99] = 0;
                }

                currentText = pickOr(currentText, labels[3]);
                wrapText();

                // The bonus flags[101] is already counted in flags[99]. Here it is also appended
                // to the second line as " (+n)".
                if (flags[76] == 1)
                {
                    currentText = joinText(currentText, " (+%d)", flags[101]);
                    helpLines[1] = concat(helpLines[1], currentText);
                }

                setTextStyle(titleFont, 1, 4, 1);
                break;

            case 78:
            case 79:
                currentText = pickOr(currentText, labelTexts[122]);
                wrapText();
                setTextStyle(hudFont, 1, 4, 1);
                break;
        }

        flags[34] = 0;

        // Shown rows are the smaller of the line count flags[4] and the capacity flags[36].
        if (flags[4] < flags[36])
        {
            flags[35] = flags[4];
        }
        else
        {
            flags[35] = flags[36];
        }

        textX = centerX;
        // Centres the text block vertically. For example, 4 rows at 20 pixels each put textY at
        // centerY - 40.
        textY = centerY - flags[35] * 20 / 2;
        flags[69] = 0;
    }

    public void paintResults()
    {
        // Frame counter since prepareResults reset it to 0. It drives the per-row fade below.
        ++flags[69];
        drawState(cursorIndex);

        for (loopIndex = 0; loopIndex < flags[35]; ++loopIndex)
        {
            // The level passed to setVolume drops by one per frame and stays within 3 to 6. Each
            // row lags by its index, so on frame 2 row 0 gets 4 and row 1 gets 5.
            curType = loopIndex + 6 - flags[69];

            if (curType < 3)
            {
                curType = 3;
            }
            else if (curType > 6)
            {
                curType = 6;
            }

            setVolume(curType);
            bufferGraphics.setFont(hudFont);
            bufferGraphics.drawString(labelTexts[2], (panelX + panelWidth) - 112, centerY - 97, 0);
            setTextStyle(titleFont, 1, 4, 1);
            drawText(textX, textY - 10, helpLines[0]);
            drawText(textX, textY + 5, (new StringBuffer()).append("").append(flags[99]).append("%").toString());
            drawText(textX, textY + 25, helpLines[1]);
            drawText(textX - 15, textY + 45, (new StringBuffer()).append("").append(clock[0]).append(":").toString());
            drawText(textX, textY + 45, (new StringBuffer()).append("").append(clock[1]).append(":").toString());
            drawText(textX + 15, textY + 45, (new StringBuffer()).append("").append(clock[2]).toString());
            setTextStyle(titleFont, 1, 4, 1);
        }

        setVolume(2);

        if (screenState == 64)
        {
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }

        onUpdate();
        setVolume(3);
    }

    public void showMessage()
    {
        setColorRgb(0, 0, 0);
        drawBoxAt(panelX, panelY, panelX + panelWidth, panelY + height, 2);
        screenState = 82;
        setTextStyle(titleFont, 0, 4, 1);
        // Resets the highlighted line to the first.
        flags[0] = 0;
    }

    public void paintSettings()
    {
        setColorRgb(0, 0, 0);
        bufferGraphics.fillRect(0, 0, 240, 320);
        bufferGraphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        bufferGraphics.drawString("Settings", (panelX + panelWidth) - 120, centerY - 97, 0);
        bufferGraphics.setFont(smallFont2);
        setTextStyle(titleFont, 1, 4, 1);
        currentText = pickOr(currentText, labels[12]);
        wrapText();

        if (flags[88] == 1)
        {
            helpLines[0] = concat(helpLines[0], labelTexts[12]);
        }
        else
        {
            helpLines[0] = concat(helpLines[0], labelTexts[11]);
        }

        if (flags[90] == 1)
        {
            helpLines[1] = concat(helpLines[1], labelTexts[14]);
        }
        else
        {
            helpLines[1] = concat(helpLines[1], labelTexts[13]);
        }

        setTextStyle(titleFont, 0, 4, 1);

        for (int i = 0; i < 2; ++i)
        {
            // The line at index flags[0] is skipped while animTimer is 0, so the selected line
            // blinks.
            if (flags[0] != i || animTimer != 0)
            {
                drawTextAt(centerX, centerY - 5 + i * 16, helpLines[i]);
            }
        }

        drawImage(panelX + 67, panelY + height, uiImages, 54);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onUpdate();
    }

    public void showOptions()
    {
        setColorRgb(0, 0, 0);
        drawBoxAt(panelX, panelY, panelX + panelWidth, panelY + height, 2);
        setCursorIndex(7);
        screenState = 18;
        setTextStyle(titleFont, 0, 4, 1);
        // Resets the highlighted line to the first.
        flags[0] = 0;
    }

    public void paintOptions()
    {
        drawState(cursorIndex);
        currentText = pickOr(currentText, labels[13]);
        wrapText();
        setTextStyle(titleFont, 0, 4, 1);

        for (loopIndex2 = 0; loopIndex2 < 5; ++loopIndex2)
        {
            // Same blink as in paintSettings: the selected line is hidden while animTimer is 0.
            if (flags[0] != loopIndex2 || animTimer != 0)
            {
                drawTextAt(centerX, centerY - 45 + loopIndex2 * 18, helpLines[loopIndex2]);
            }
        }

        drawImage(panelX + 67, panelY + height, uiImages, 54);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onUpdate();
    }

    public void resetMessages()
    {
        screenState = 61;
        flags[4] = 0;

        // Passes each of the first 25 lines to onMessage, then blanks it. This leaves flags[4] at
        // 25, so helpLines needs at least 25 slots.
        while (flags[4] < 25)
        {
            onMessage(helpLines[flags[4]], 0);
            helpLines[flags[4]] = "";
            ++flags[4];
        }

        textX = centerX;

        // The selection index flags[74] is kept within 0 to 5. Both the offset below and
        // paintSettingsMenu rely on that range.
        if (flags[74] < 0)
        {
            flags[74] = 0;
        }
        else if (flags[74] > 5)
        {
            flags[74] = 5;
        }

        textY = (centerY - 111) - 15;
        // Starting list offset. For example, flags[74] = 2 gives (5 - 2) * 15 = 45.
        // paintSettingsMenu eases toward the same formula, so the list starts at rest.
        flags[18] = (5 - flags[74]) * 15;
        fillScreenRgb(0, 0, 0);
        setColorRgb(0, 0, 0);
        fillRectangle(panelX, panelY, clipRight, bottomY);
        // Counts up to 0 across the next two menu frames: setVolume(5) on the first, 4 on the
        // second, then 4 only at random.
        flags[30] = -2;
        setCursorIndex(8);
        setTextStyle(titleFont, 3, 4, 1);
        paintSettingsMenu();
        onUpdate();
    }

    public void paintSoundToggle()
    {
        if (active)
        {
            currentText = pickOr(currentText, labels[6]);
        }
        else
        {
            currentText = pickOr(currentText, labels[5]);
        }

        wrapText();
        drawFrame(27, 84, 145, 130);

        for (int i = 0; i < flags[4]; ++i)
        {
            drawText(91, 94 + i * 14, helpLines[i]);
        }
    }

    public void paintSettingsMenu()
    {
        setColorRgb(0, 0, 0);
        drawState(cursorIndex);
        // Cursor target: 37 pixels per menu row below textY.
        flags[16] = textY + 37 * flags[74];
        flags[19] = (5 - flags[74]) * 15;

        // Ease the cursor and the list offset toward their targets
        if (flags[15] != flags[16])
        {
            // Halves the remaining gap each frame. For example, from 80 toward 100 it moves to 90,
            // then 95. A gap of 1 divides to 0, so the target is reached exactly.
            flags[15] = flags[16] - (flags[16] - flags[15]) / 2;
        }

        if (flags[18] != flags[19])
        {
            // Keeps two thirds of the gap each frame. For example, from 0 toward 45 it moves to
            // 15, then 25. A gap of 1 gives 2 / 3 = 0, so this one also lands on its target.
            flags[18] = flags[19] - ((flags[19] - flags[18]) << 1) / 3;
        }

        if (flags[30] == -2)
        {
            setVolume(5);
        }
        else if (flags[30] == -1)
        {
            setVolume(4);
        }
        else if (randomRange(0, 100) < 5)
        {
            setVolume(4);
        }

        // Small random jitter around the cursor position on every paint.
        drawX = centerX + randomRange(-2, 3);
        drawY = flags[15] + randomRange(-1, 2) + flags[18] + 30;
        currentSet = uiImages;
        currentFrame = 19;
        drawFrames();
        setVolume(3);
        bufferGraphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        bufferGraphics.drawString("Settings", (panelX + panelWidth) - 120, centerY - 97, 0);
        bufferGraphics.setFont(smallFont2);

        // Counts -2 up to 0 and stays there. This is the once-per-frame step that the setVolume
        // choice above depends on.
        if (flags[30] < 0)
        {
            ++flags[30];
        }

        absDeltaY = flags[17] + centerX;

        for (loopIndex2 = 0; loopIndex2 < 4; ++loopIndex2)
        {
            curType = textY + 37 * loopIndex2 + flags[18] + 30;
            currentText = pickOr(currentText, labelTexts[7 + loopIndex2]);
            setTextStyle(titleFont, 3, 4, 1);

            // The first two rows draw a value under the label: row 0 shows labelTexts[14] or [13]
            // depending on flags[88], and row 1 shows labelTexts[15 + flags[110]]. The other two
            // rows are labels only, so they are drawn centred in their slot.
            if (loopIndex2 < 2)
            {
                drawTextAt(absDeltaY, curType - 13, currentText);

                if (loopIndex2 == 0 && flags[88] == 1)
                {
                    currentText = pickOr(currentText, labelTexts[14]);
                }
                else if (loopIndex2 == 1)
                {
                    currentText = pickOr(currentText, labelTexts[15 + flags[110]]);
                }
                else
                {
                    currentText = pickOr(currentText, labelTexts[13]);
                }

                drawTextAt(absDeltaY, curType + 2 - 1, currentText);
            }
            else
            {
                drawTextAt(absDeltaY, curType - 8, currentText);
            }
        }

        setVolume(2);
        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onUpdate();
        setVolume(3);
    }

    /**
     * Fixed four-entry window, 111 to 114, with the cursor flags[1] clamped into it. flags[0] is
     * set to 2 before the panel is drawn.
     */
    public void setupSlider()
    {
        flags[0] = 2;
        drawPanel();
        flags[13] = -1 + panelX;
        flags[12] = flags[13] + 10;
        flags[6] = 111;
        flags[7] = flags[6] + 3;

        if (flags[1] < flags[6])
        {
            flags[1] = flags[6];
        }
        else if (flags[1] > flags[7])
        {
            flags[1] = flags[7];
        }
    }

    public void paintScrollList()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 4, panelY + 6, (panelY + height) - 6);

        for (loopIndex = flags[6]; loopIndex <= flags[7]; ++loopIndex)
        {
            dialogX = panelY + (loopIndex - flags[6]) * 20 + 10;

            if (loopIndex == flags[1])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (32 + dialogX) + 6 - 7, 2);
                setTextStyle(hudFont, 1, 4, 2);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
        }
    }

    /**
     * Window of flags[36] rows, flags[38] to flags[39], kept inside entries 75 to 105. If the end
     * passes 105, the start is pulled back to keep the full row count.
     */
    public void clampScroll()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[38] < 75)
        {
            flags[38] = 75;
        }

        flags[39] = flags[38] + flags[36] - 1;

        if (flags[39] > 105)
        {
            flags[39] = 105;
            flags[38] = (flags[39] - flags[36]) + 1;
        }
    }

    public void paintScrollable()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 3, panelY + 4, (panelY + height) - 4);

        if (flags[38] != 75)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[38];

        while (loopIndex <= flags[39])
        {
            dialogX = panelY + (loopIndex - flags[38]) * 20;

            // The highlight here follows flags[3], not flags[1].
            if (loopIndex == flags[3])
            {
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);
                drawImage((curType + panelWidth) - 11, 24 + dialogX, uiImages, 51);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entries from 111 on always show their name, whether or not they are enabled.
            if (options[loopIndex] == 1 || loopIndex >= 111 || flags[87] == 1)
            {
                drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
            }
            else
            {
                drawTextAt(curType + 2, 19 + dialogX, hints[0]);
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[38]) * 20;

        if (flags[39] != 105)
        {
            drawImage((curType + dragOffset) - 4, 18 + dialogX + 2, uiImages, 27);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }

        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
    }

    /**
     * Window over entries 69 to 75, showing at most 7 rows. For example, flags[36] = 10 gives a
     * span of 6, so 69 to 75. flags[36] = 3 gives 69 to 71 from the start.
     */
    public void clampViewport()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[40] < 69)
        {
            flags[40] = 69;
        }

        if (flags[36] > 7)
        {
            curType = 6;
        }
        else
        {
            curType = flags[36] - 1;
        }

        flags[41] = flags[40] + curType;

        if (flags[41] > 75)
        {
            flags[41] = 75;
            flags[40] = flags[41] - curType;
        }
    }

    public void paintLevelList()
    {
        // flags[30] counts down to 0 here, one step per paint.
        if (flags[30] > 0)
        {
            --flags[30];
        }

        drawTabs();
        curType = flags[12] + 4;
        drawVLine((curType + panelWidth) - 3, panelY + 4, (panelY + height) - 4);

        if (flags[40] != 69)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            setColorRgb(0, 0, 0);
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[40];

        while (loopIndex <= flags[41])
        {
            dialogX = panelY + (loopIndex - flags[40]) * 20;

            if (loopIndex == flags[2])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);

                if (options[loopIndex] == 1)
                {
                    setColorRgb(192, 192, 192);
                    fillRectangle(panelX - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage(panelX + 67, panelY + height, uiImages, 54);
                    fillRectangle((panelX + panelWidth) - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
                }

                // Entry 75 redraws the bottom buttons even when it is not enabled in options.
                if (flags[2] == 75)
                {
                    fillRectangle(panelX - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage(panelX + 67, panelY + height, uiImages, 54);
                    fillRectangle((panelX + panelWidth) - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
                }
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entry 75 never takes this branch, even when enabled. It always shows its count with
            // the locked-name text below.
            if (options[loopIndex] == 1 && loopIndex != 75)
            {
                // Highlight the entry that is currently equipped
                if (flags[114] + 69 == loopIndex)
                {
                    setColorRgb(128, 128, 128);
                    fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, ((30 + dialogX) + 6), 2);
                }

                if (flags[114] + 69 == loopIndex || loopIndex == flags[2])
                {
                    setTextStyle(hudFont, 1, 4, 2);
                }
                else
                {
                    setTextStyle(hudFont, 3, 4, 2);
                }

                // Entries 72 to 75 carry counts, classCounts[0] to [3], appended as " x n". On
                // state 53 the enabled ones use their own name.
                if (loopIndex >= 72 && screenState == 53)
                {
                    currentText = pickOr(currentText, itemNames[loopIndex]);
                    currentText = concat(currentText, " x ");
                    title = joinText(title, currentText, classCounts[loopIndex - 72]);
                    drawTextAt(curType + 17, 19 + dialogX, title);
                }
                else
                {
                    drawTextAt(curType + 17, 19 + dialogX, itemNames[loopIndex]);
                }
            }
            else
            {
                setTextStyle(hudFont, 2, 4, 2);

                if (loopIndex >= 72)
                {
                    // Entry 75 is drawn in the normal style once classCounts[3] is positive,
                    // unless it is the selected row.
                    if (loopIndex == 75 && classCounts[3] > 0 && flags[2] != loopIndex)
                    {
                        setTextStyle(hudFont, 3, 4, 2);
                    }

                    // The not-yet-enabled counted entries use itemNames[116] to [119] for their
                    // names.
                    currentText = pickOr(currentText, itemNames[116 + (loopIndex - 72)]);
                    currentText = concat(currentText, " x ");
                    title = joinText(title, currentText, classCounts[loopIndex - 72]);
                    drawTextAt(curType + 17, 19 + dialogX, title);
                }
                else
                {
                    drawTextAt(curType + 17, 19 + dialogX, hints[0]);
                }
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[40]) * 20;

        if (flags[41] != 75)
        {
            drawImage((curType + centerX) - 4, 18 + dialogX, uiImages, 27);
        }
        else
        {
            setColorRgb(0, 0, 0);
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }
    }

    public void layoutItem()
    {
        flags[65] = flags[111];
        flags[64] = flags[91];
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[111] == flags[65])
        {
            // Each roomData record is 5 bytes, with entry n starting at n * 5. Bytes 2 and 3 are
            // scaled by 28 and 13 and halved to offset the item from its centre. For example, byte
            // 2 = 3 shifts it left by 42.
            flags[95] = dragOffset - mapRooms[flags[64]][0] - safeByteAt(roomData, flags[64] * 5 + 2) * 28 / 2;
            flags[96] = centerY - mapRooms[flags[64]][1] - safeByteAt(roomData, flags[64] * 5 + 3) * 13 / 2;
        }
        else
        {
            flags[95] = (dragOffset - mapRooms[0][0]) - safeByteAt(roomData, 2) * 28 / 2;
            flags[96] = centerY - mapRooms[0][1] - safeByteAt(roomData, 3) * 13 / 2;
        }

        // flags[93] and flags[94] start equal to the computed position.
        flags[93] = flags[95];
        flags[94] = flags[96];
    }

    public void paintPanel() {
        int ei,
                _ex;
        int el;
        int lineStart, lineEnd;
        int markStart, markEnd;
        drawTabs();
        // When flags[54] is set, three wrapped help lines replace the map, so wrapText must leave
        // at least three entries in helpLines. The early return skips the map and title drawing.
        if (flags[54] != 0) {
            currentText = pickOr(currentText, labelTexts[68]);
            wrapText();
            for (ei = 0; ei <= 2; ei++) {
                this.bufferGraphics.drawString(this.helpLines[ei], 30, 80 + ei * 12, 0);
            }
            drawImage(panelX + panelWidth, panelY + height, uiImages, 25);
            return;
        }
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        setClipRect(curType, panelY + 24, (panelX + panelWidth) - 4, (panelY + height) - 2);
        // Eases the map offset one fifth of the way toward flags[95] on each paint. For example, 0
        // toward 100 gives 20, then 36, then 48. Integer division stops moving once the gap is
        // under 5, so it settles up to 4 short of the target.
        flags[93] = flags[93] + ((flags[95] - flags[93]) / 5);
        flags[94] = flags[94] + ((flags[96] - flags[94]) / 5);
        // flags[65] must be at least 1. Row flags[65]-1 gives the start of this map's records and
        // row flags[65] gives its end. Column 0 counts 5-byte roomData records, column 1 counts
        // 6-byte doorData records and column 2 counts 10-byte exitData records.
        ei = levelRanges[flags[65] - 1][0];
        _ex = levelRanges[flags[65]][0];
        for (el = 0; el < _ex - ei; el++) {
            if (getBit(visitedRooms, el + ei) != 0 || flags[87] != 0) {
                // mapRooms, mapDoors and mapExits are indexed by the position within
                // this map (el), not by the global record index el + ei.
                int ex = mapRooms[el][0] + flags[93] + curType;
                int ey = mapRooms[el][1] + flags[94];
                // flags[64] is a map-local index, so it is compared with el, not el + ei.
                if (el == flags[64]) {
                    drawMapRoom(ex, ey, safeByteAt(roomData, ((el + ei) * 5) + 2), 2, safeByteAt(roomData, ((el + ei) * 5) + 3));
                } else {
                    drawMapRoom(ex, ey, safeByteAt(roomData, ((el + ei) * 5) + 2), 0, safeByteAt(roomData, ((el + ei) * 5) + 3));
                }
            }
        }
        lineStart = levelRanges[flags[65] - 1][1];
        lineEnd = levelRanges[flags[65]][1];
        setColorRgb(255, 0, 0);
        for (el = 0; el < lineEnd - lineStart; el++) {
            // line endpoints are block indexes counted from the first table's start
            if (getBit(visitedRooms, safeByteAt(doorData, (el + lineStart) * 6) + ei) == 1 || getBit(visitedRooms, safeByteAt(doorData, ((el + lineStart) * 6) + 3) + ei) == 1 || flags[87] == 1) {
                int ex = mapDoors[el][0] + flags[93] + curType;
                int ey = mapDoors[el][1] + flags[94];
                // Type 40 lines are only drawn when vertical, as a 3-pixel-wide filled bar. The
                // horizontal case draws nothing. Other types draw a 1-pixel line, vertical when
                // record byte 2 is at most 2.
                switch (mapDoors[el][2]) {
                    case 40:
                        setColorRgb(192, 192, 192);
                        if (safeByteAt(doorData, ((el + lineStart) * 6) + 2) <= 2) {
                            fillRectangle(ex - 1, ey + 1, ex + 1, ey + 10);
                            break;
                        }
                        break;
                    default:
                        setColorRgb(128, 128, 128);
                        if (safeByteAt(doorData, ((el + lineStart) * 6) + 2) <= 2) {
                            drawVLine(ex, ey, ey + 10);
                            break;
                        }
                        drawHLine(ex, ex + 10, ey);
                        break;
                }
            }
        }
        markStart = levelRanges[flags[65] - 1][2];
        markEnd = levelRanges[flags[65]][2];
        setColorRgb(255, 0, 0);
        for (el = 0; el < markEnd - markStart; el++) {
            // The marker's first byte is a block index relative to this map, so ei is added to
            // read the block's bit and its roomData byte 3, which chooses frame 50 or 49.
            animTimer = safeByteAt(exitData, (el + markStart) * 10) + ei;
            if (getBit(visitedRooms, animTimer) == 1 || flags[87] == 1) {
                int ex = mapExits[el][0] + flags[93] + curType;
                int ey = mapExits[el][1] + flags[94];
                if (safeByteAt(roomData, (animTimer * 5) + 3) == 1) {
                    drawFrameImage(ex, ey, uiImages, 50, 2, 0, 0, 0);
                } else {
                    drawFrameImage(ex, ey, uiImages, 49, 2, 0, 0, 0);
                }
            }
        }
        // Restores the whole-panel clip after the map-area clip set above, so the title bar and
        // corner image are not cut off.
        setClipRect(panelX, panelY, clipRight - 1, bottomY - 1);
        setColorRgb(0, 0, 0);
        fillRoundBox(curType, panelY + 5, (curType + panelWidth) - 7, ((panelY + 17) + 6), 2);
        setTextStyle(titleFont, 1, 4, 2);
        drawTextAt(curType + 3, panelY + 9, labels[flags[65] + 13]);
        drawImage(panelX + panelWidth, panelY + height, uiImages, 25);
    }

    public void paintWorld() {
        drawState(this.cursorIndex);
        if (flags[54] > 0) {
            updateBanner();
        }
        if (bonusFlag == 1) {
            setVolume(4);
        } else {
            setVolume(3);
        }

        // Layer order matters: type-4 backgrounds, then objects, then type-3 overlays, then
        // actors, each drawn over the previous ones.
        for (loopIndex2 = 0; loopIndex2 < doorCount; loopIndex2++) {
            if (doorSides[loopIndex2] == 4) {
                if (doorOpening[loopIndex2] < 4) {
                    drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, 28);
                }
            }
        }
        if (flags[97] >= 13 && flags[97] <= 15) {
            setVolume(5);
        }
        for (loopIndex2 = 0; loopIndex2 < countA2; loopIndex2++) {
            drawX = -scrollX + sceneryX[loopIndex2];
            drawY = scrollY + sceneryY[loopIndex2];
            // Bit 1 of the block flags becomes the 0/1 direction passed to the directed draws.
            currentBlock = (sceneryFlags[loopIndex2] & 2) >> 1;
            curType = sceneryTypes[loopIndex2];
            switch (curType) {
                case 53:
                    for (bitIndex = 1; bitIndex < 6; bitIndex++) {
                        if ((flagBits[bitIndex] & 16) == 16) {
                            barHeight = approximateDistance(sceneryX[loopIndex2] - posX[bitIndex], sceneryY[loopIndex2] - posY[bitIndex]);
                            if (barHeight == 0) {
                                if (options[15] == 0) {
                                    setFlag(15);
                                    flags[44] = 80;
                                    screenState = 24;
                                } else {
                                    if ((flagBits[bitIndex] & 1) == 1) {
                                        playEffect(2);
                                    }
                                }
                                // Clears only the value-1 bit, so bit 16 stays set and the slot
                                // keeps being tested on later paints.
                                flagBits[bitIndex] &= 254;
                            } else if (barHeight < 8) {
                                // Within distance 8 the slot is pulled one fifth closer. For
                                // example, a gap of 10 becomes 8, and a gap of 1 becomes 0 because
                                // 4/5 truncates, so it snaps onto the object.
                                posX[bitIndex] = sceneryX[loopIndex2] - (((sceneryX[loopIndex2] - posX[bitIndex]) << 2) / 5);
                                posY[bitIndex] = sceneryY[loopIndex2] - (((sceneryY[loopIndex2] - posY[bitIndex]) << 2) / 5);
                            }
                        }
                    }
                    drawImage(drawX, drawY, backgroundImages, 53);
                    break;
                case 74:
                case 75:
                    if (bonusFlag == 0) {
                        currentSet = backgroundImages;
                        currentFrame = curType;
                        drawFrames();
                    }
                    break;
                case 76:
                    if (options[66] == 1 && tickParity == 0) {
                        currentSet = actorImages;
                        currentFrame = 21;
                    } else {
                        currentSet = backgroundImages;
                        currentFrame = 76;
                    }
                    drawFrames();
                    break;
                case 77:
                    drawImageDirected(drawX, drawY, backgroundImages, 77, currentBlock);
                    drawImageDirected(drawX, drawY, actorImages, 16, currentBlock);
                    drawImageDirected(drawX, drawY, actorImages, 17, currentBlock);
                    drawImageDirected(drawX, drawY, actorImages, 18, currentBlock);
                    break;
                case 81:
                    currentSet = backgroundImages;
                    currentFrame = 81;
                    drawFrames();
                    drawImage(drawX, drawY, actorImages, 22);
                    drawImage(drawX, drawY, actorImages, 23);
                    break;
                case 84:
                    if (flags[97] < 13 || flags[97] > 15) {
                        currentSet = actorImages;
                        currentFrame = 24;
                        drawFrames();
                    }
                    currentSet = actorImages;
                    currentFrame = 25;
                    drawFrames();
                // Case 84 deliberately falls through, so after its overlay frames it also draws
                // object frame 84 through currentFrame = curType.
                case 83:
                case 85:
                    currentSet = backgroundImages;
                    currentFrame = curType;
                    drawFrames();
                    break;
                case 86:
                    // With block bit 16 set, the object is drawn only when randomRange returns 0,
                    // so it flickers. Without the bit it is always drawn.
                    if (randomRange(0, 4) == 0 || (sceneryFlags[loopIndex2] & 16) != 16) {
                        drawImage(drawX, drawY, backgroundImages, 86);
                    }
                    break;
                case 92:
                    drawImage(drawX, drawY, backgroundImages, 92);
                    drawImage(drawX, drawY, actorImages, 20);
                    break;
                default:
                    drawImageDirected(drawX, drawY, backgroundImages, curType, currentBlock);
                    break;
            }
        }
        for (loopIndex2 = 0; loopIndex2 < doorCount; loopIndex2++) {
            if (doorSides[loopIndex2] == 3) {
                if (bossType == 10) {
                    drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, 0);
                }
                drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, 12);
                if (doorOpening[loopIndex2] > 3) {
                    drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, bossType);
                    setVolume(3);
                    if (bossType == 92) {
                        drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, 124);
                    } else {
                        drawImage(-scrollX + doorX[loopIndex2], scrollY, uiImages, 125);
                    }
                }
            }
        }
        for (loopIndex2 = 0; loopIndex2 < itemCount; loopIndex2++) {
            if (itemIds[loopIndex2] != 5) {
                setColorRgb(255, 255, 255);
                drawImage(itemX[loopIndex2] - scrollX, itemY[loopIndex2] + scrollY, actorImages, itemFrames[loopIndex2]);
                setVolume(2);
                // Starts a 10-paint overlay on one actor at a time, only when none is running and
                // bonusFlag is 0. flags[47] holds the actor index and flags[46] the countdown,
                // which picks frames 2, 1, 0 by modulo 3. The countdown only advances while that
                // actor is still drawn.
                if (randomRange(0, 100) < 5) {
                    if (flags[46] == 0 && bonusFlag == 0) {
                        flags[47] = loopIndex2;
                        flags[46] = 10;
                    }
                }
                if (flags[46] > 0) {
                    if (flags[47] == loopIndex2) {
                        drawFrameImage(itemX[loopIndex2] - scrollX, itemY[loopIndex2] + scrollY, actorImages, flags[46] % 3, 1, 0, 0, 0);
                        flags[46]--;
                    }
                }
            }
        }
        setVolume(3);
        this.bufferGraphics.setClip(0, 0, 240, 126);
        this.bufferGraphics.setClip(0, 0, 240, 320);
    }

    public void paintStatus() {
        int ei;
        try {
            animTimer = flags[60];
            if (bonusFlag == 1) {
                setVolume(4);
            }
            for (loopIndex2 = countB; loopIndex2 < countC; loopIndex2++) {
                drawImageDirected(-scrollX + sceneryX[loopIndex2], scrollY + sceneryY[loopIndex2], backgroundImages, sceneryTypes[loopIndex2], (sceneryFlags[loopIndex2] & 2) >> 1);
            }
            setVolume(5);
            drawImage(panelX + 9, animTimer, uiImages, 13);
            setVolume(3);
            // Bar width is 113% of the value. For example, 100 gives 113 pixels. A value of 0
            // takes neither branch.
            if ((ei = (hitPoints[0] * 113) / 100) > 0) {
                setClipRect(panelX + 9, animTimer, (panelX + 9) + ei, 4 + animTimer);
                // The highlight moves 6 pixels per paint and is clipped to the bar width.
                flags[62] += 6;
                if (flags[62] - 63 > ei) {
                    flags[62] = 0;
                    drawFrameImage(panelX + 9, animTimer, uiImages, 13, 1, 0, 0, 0);
                } else {
                    drawImage(panelX + 9 + flags[62], animTimer, uiImages, 30);
                }
                setClipRect(panelX, panelY, clipRight - 1, bottomY - 1);
            } else if ((hitPoints[0] < 0) && (hitPoints[0] > -100)) {
                actions[0] = 23;
                timers[0] = 10;
                // Setting -100 latches this branch so the damage and timer are set only once.
                hitPoints[0] = -100;
            }
            animTimer = flags[61];
            if (flags[114] >= 3) {
                drawImage(panelX + panelWidth - 40, animTimer, uiImages, flags[57]);
                drawImage(panelX + panelWidth - 27, animTimer, uiImages, flags[58]);
                drawImage(panelX + panelWidth - 54, animTimer, uiImages, 31);
            }
            if (flags[114] != -1) {
                // Drawn after frame 31 at the same x, so it lies on top of it.
                drawImage(panelX + (panelWidth - 54), animTimer, uiImages, 83 + flags[114]);
            }
            if (flags[32] > 0) {
                flags[32]--;
                // The text grows as flags[32] counts down. For example, 14 gives size 1 and 4
                // gives size 3. The label offset of 13 matches the map title lookup.
                setTextStyle(titleFont, 3 - flags[32] / 5, 4, 1);
                drawTextAt(centerX, centerY - 5, labels[flags[111] + 13]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws one frame in this order: shadows, then drawPanels, then actors sorted by y, then at
     * most one enemy effect. Drawing also advances game state (flags[71], flags[75], flags[80],
     * actor timers, effectCounters, screenState), so calling it more or less than once per frame
     * changes game timing. Any exception is printed and ends the frame, and changes made before it
     * stay.
     */
    public void drawObjects() {
        try {
            int brightNear;
            int brightMid;
            int brightFar;
            // bonusFlag 0 gives the levels 3/4/5 and any other value gives 4/5/6. setVolume picks
            // one of them by depth further down.
            if (bonusFlag == 0) {
                brightNear = 3;
                brightMid = 4;
                brightFar = 5;
            } else {
                brightNear = 4;
                brightMid = 5;
                brightFar = 6;
            }
            int startIndex;
            // In screenState 46 the first six slots (0..5) are left out of sorting, shadows and
            // drawing for this frame.
            if (screenState == 46) {
                startIndex = 6;
            } else {
                startIndex = 0;
            }
            // sort the draw order by y
            for (int index = startIndex; index < 5 + countA2; index++) {
                for (int other = index + 1; other < 6 + countA2; other++) {
                    if (posY[dirTable[index]] > posY[dirTable[other]]) {
                        int tmp = dirTable[index];
                        dirTable[index] = dirTable[other];
                        dirTable[other] = tmp;
                    }
                }
            }
            // shadows of grounded actors
            for (int index = startIndex; index < 6 + countA2; index++) {
                bandWidth = actionIds[index];
                if (jumpHeights[index] == 0 && bandWidth != 143) {
                    int screenX = posX[index] - scrollX;
                    int screenY = posY[index] + scrollY;
                    // Direction 2 gives flipMode 0 and direction 1 gives flipMode 1. The same
                    // mapping is used for every sprite below.
                    currentBlock = 2 - facing[index];
                    switch (bandWidth) {
                        case 126:
                            drawImageDirected(screenX, screenY, charImages, 23, currentBlock);
                            break;
                        case 128:
                        case 133:
                        case 137:
                            if (animFrame[index] != 17) {
                                drawImageDirected(screenX, screenY, charImages, 23, currentBlock);
                            }
                            break;
                        case 134:
                            if (animFrame[index] == 31) {
                                drawImageDirected(screenX, screenY, actorImages, 8, currentBlock);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            drawPanels();
            for (int index = startIndex; index < 6 + countA2; index++) {
                int actor = dirTable[index];
                bandWidth = actionIds[actor];
                if (bandWidth != 143) {
                    int screenX = posX[actor] - scrollX;
                    // The shadow pass used the ground y. Here the sprite is lifted by both liftHeights
                    // and jumpHeights.
                    int screenY = posY[actor] + scrollY - liftHeights[actor] - jumpHeights[actor];
                    currentBlock = 2 - facing[actor];
                    // The shadow pass skips jumping actors, so while actor 0 jumps its shadow
                    // frame 23 is drawn at the lifted position instead.
                    if (jumpHeights[0] != 0 && actor == 0) {
                        setVolume(3);
                        drawFrameImage(screenX, screenY, charImages, 23, 0, 0, currentBlock, 0);
                    }
                    // Every actor uses actor 0's jump here. y >= 26 with |jump| <= 7 gives
                    // brightNear, y >= 8 with |jump| <= 15 gives brightMid, and anything else
                    // gives brightFar. Example: y 30 with jump 10 gives brightMid.
                    if (posY[actor] >= 8 && absolute(jumpHeights[0]) <= 15) {
                        if (posY[actor] >= 26 && absolute(jumpHeights[0]) <= 7) {
                            setVolume(brightNear);
                        } else {
                            setVolume(brightMid);
                        }
                    } else {
                        setVolume(brightFar);
                    }
                    switch (bandWidth) {
                        case 126:
                            drawFrameImage(screenX, screenY, charImages, animFrame[actor], 0, 0, currentBlock, 0);
                            // costume overlay chosen by flags[114]
                            switch (flags[114]) {
                                case 0:
                                    if (!weapon0Drawn) {
                                        weapon0Drawn = true;
                                    }
                                    setVolume(3);
                                    // The bounds allow only step 1, so the frame is always 24 - 1
                                    // = 23 during step 1 of action 17.
                                    if (timers[0] < 2 && actions[0] == 17 && timers[0] > 0) {
                                        drawFrameImage(screenX, screenY, swordImages, 24 - timers[0], 0, 0, currentBlock, 0);
                                        continue;
                                    }
                                    drawFrameImage(screenX, screenY, swordImages, animFrame[actor], 0, 0, currentBlock, 0);
                                    continue;
                                case 1:
                                    if (!weapon1Drawn) {
                                        weapon1Drawn = true;
                                    }
                                    setVolume(3);
                                    drawFrameImage(screenX, screenY, gunImages, animFrame[actor], 0, 0, currentBlock, 0);
                                    continue;
                                case 2:
                                    if (!weapon2Drawn) {
                                        weapon2Drawn = true;
                                    }
                                    if (timers[0] == 1 && actions[0] == 16) {
                                        drawFrameImage(screenX, screenY, axeImages, 23, 2, 0, currentBlock, 0);
                                    }
                                    drawFrameImage(screenX, screenY, axeImages, animFrame[actor], 0, 0, currentBlock, 0);
                                    continue;
                                case 3:
                                    if (!weapon3Drawn) {
                                        weapon3Drawn = true;
                                    }
                                    drawFrameImage(screenX, screenY, knifeImages, animFrame[actor], 0, 0, currentBlock, 0);
                                    if (animFrame[actor] == 10) {
                                        setVolume(3);
                                        drawImageDirected(screenX, screenY, charImages, 24, currentBlock);
                                        drawImageDirected(screenX, screenY, charImages, randomRange(25, 27), currentBlock);
                                    }
                                    continue;
                                case 4:
                                    if (!weapon4Drawn) {
                                        weapon4Drawn = true;
                                    }
                                    drawFrameImage(screenX, screenY, rifleImages, animFrames2[actor], 0, 0, currentBlock, 0);
                                    if (animFrames2[actor] == 11) {
                                        setVolume(3);
                                        drawFrameImage(screenX, screenY, rifleImages, animFrames2[actor], 0, 0, currentBlock, 0);
                                        drawFrameImage(screenX, screenY, rifleImages, 32, 0, 0, currentBlock, 0);
                                        if (randomRange(0, 2) == 0) {
                                            drawFrameImage(screenX, screenY, rifleImages, 30, 0, 0, currentBlock, 0);
                                            drawFrameImage(screenX, screenY, rifleImages, 31, 0, 0, currentBlock, 0);
                                            continue;
                                        }
                                        drawFrameImage(screenX, screenY, rifleImages, 29, 0, 0, currentBlock, 0);
                                        drawFrameImage(screenX, screenY, rifleImages, 28, 0, 0, currentBlock, 0);
                                    }
                                    continue;
                                case 5:
                                    if (!weapon5Drawn) {
                                        weapon5Drawn = true;
                                    }
                                    drawFrameImage(screenX, screenY, rifleImages, animFrames2[actor], 0, 0, currentBlock, 0);
                                    if (animFrames2[actor] == 22) {
                                        setVolume(3);
                                        drawFrameImage(screenX, screenY, rifleImages, animFrames2[actor], 0, 0, currentBlock, 0);
                                        drawFrameImage(screenX, screenY, rifleImages, 33, 0, 0, currentBlock, 0);
                                        drawFrameImage(screenX, screenY, rifleImages, 35 + randomRange(0, 3), 0, 0, currentBlock, 0);
                                        continue;
                                    }
                                    if (animFrames2[actor] == 23) {
                                        drawFrameImage(screenX, screenY, rifleImages, 34, 0, 0, currentBlock, 0);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 128:
                        case 133:
                            drawFrameImage(screenX, screenY, zombieImages, animFrame[actor], 0, 0, currentBlock, 0);
                            // A counter of -1 or less means no effect. The counter drops by one
                            // per drawn frame, showing zombieImages frames 23 + counter, so counter
                            // 3..0 shows frames 26..23.
                            if (effectCounters[actor] >= 0) {
                                setVolume(3);
                                // The effect position is captured only when the counter is 3 and
                                // kept for the later frames. animationData[69] holds two bytes per
                                // frame: x at frame * 2 and y at frame * 2 + 1. Frame 5 reads
                                // bytes 10 and 11. The x offset is mirrored unless direction is 2.
                                if (effectCounters[actor] == 3) {
                                    if (facing[actor] == 2) {
                                        effectX[actor] = posX[actor] + safeByteAt(animationData[69], animFrame[actor] << 1);
                                    } else {
                                        effectX[actor] = posX[actor] - safeByteAt(animationData[69], animFrame[actor] << 1);
                                    }
                                    effectY[actor] = posY[actor] + safeByteAt(animationData[69], (animFrame[actor] << 1) + 1);
                                }
                                setColorRgb(255, 255, 255);
                                // The effect uses its own effectFacing, not the actor's, so it
                                // keeps its facing if the actor turns.
                                drawFrameImage(effectX[actor] - scrollX, effectY[actor] + scrollY, zombieImages, 23 + effectCounters[actor], 0, 0, 2 - effectFacing[actor], 0);
                                effectCounters[actor]--;
                            }
                            break;
                        case 134:
                            {
                                int drawDepth;
                                // Only the focused prop gets a depth-based level, two below the
                                // set picked at the top. screenY - scrollY is posY - liftHeights -
                                // jumpHeights. With bonusFlag 0 and a height of 20, the level is 4 -
                                // 2 = 2. Every other prop uses a fixed 3.
                                if (actor == countB) {
                                    if (screenY - scrollY < 8) {
                                        setVolume(brightFar - 2);
                                        drawDepth = brightFar - 2;
                                    } else if (screenY - scrollY < 26) {
                                        setVolume(brightMid - 2);
                                        drawDepth = brightMid - 2;
                                    } else {
                                        setVolume(brightNear - 2);
                                        drawDepth = brightNear - 2;
                                    }
                                } else {
                                    drawDepth = 3;
                                }
                                // From here on, bandWidth holds the prop's frame, not its
                                // actor type. Later cases and the shared drawPair call below read
                                // it that way.
                                bandWidth = animFrame[actor];
                                drawX = screenX;
                                drawY = screenY;
                                // Cases that break (0-3, 8, 37, 39) reach the shared drawPair call
                                // after the switch, which draws backgroundImages[frame]. Cases that
                                // continue skip it.
                                switch (bandWidth) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 8:
                                    case 37:
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                        // drawPair reads currentSet, currentFrame, drawX
                                        // and drawY from the statics, so all four must be set
                                        // before each call.
                                        currentSet = actorImages;
                                        currentFrame = bandWidth + 29;
                                        drawPair(drawDepth);
                                        currentSet = backgroundImages;
                                        currentFrame = bandWidth;
                                        drawPair(drawDepth);
                                        continue;
                                    case 7:
                                        currentSet = backgroundImages;
                                        currentFrame = bandWidth;
                                        drawPair(drawDepth);
                                        drawSprite(screenX, screenY, actorImages, 26, 0, drawDepth);
                                        continue;
                                    case 9:
                                    case 10:
                                        // The first copy is drawn at screenX - 16 and the second
                                        // at -16 + 31 = screenX + 15. The image index is 17 -
                                        // frame, so frame 9 uses 8 and frame 10 uses 7.
                                        drawX -= 16;
                                        currentSet = backgroundImages;
                                        currentFrame = 17 - bandWidth;
                                        drawPair(drawDepth);
                                        drawX += 31;
                                        currentSet = backgroundImages;
                                        currentFrame = 17 - bandWidth;
                                        drawPair(drawDepth);
                                        drawSprite(screenX - 22, screenY, actorImages, 26, 0, drawDepth);
                                        drawSprite(screenX + 22, screenY, actorImages, 26, 0, drawDepth);
                                        continue;
                                    case 11:
                                        drawSprite(screenX, screenY, actorImages, 0, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, actorImages, 2, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        continue;
                                    case 14:
                                        drawSprite(screenX, screenY, backgroundImages, 14, currentBlock, drawDepth);
                                        setVolume(3);
                                        if ((flagBits[actor] & 4) == 4 && cursorShown != 0) {
                                            drawSprite(screenX, screenY, actorImages, 37, currentBlock, drawDepth);
                                        }
                                        if (flags[54] > 0) {
                                            drawSprite(screenX, screenY, actorImages, 38, currentBlock, drawDepth);
                                        }
                                        continue;
                                    case 15:
                                        drawSprite(screenX, screenY, backgroundImages, 15, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, actorImages, 4, currentBlock, drawDepth);
                                        // flags[111] * 100 + flags[91] packs two flags into one
                                        // key. For example 6 and 18 give 618, which is unambiguous
                                        // only while flags[91] stays below 100. The red lines show
                                        // while the conditions hold. Once actor 0 is above y 33,
                                        // the dialog values are set before setupDialog runs.
                                        if (facing[actor] == 2 && flags[111] * 100 + flags[91] == 618
                                                && options[66] == 0 && options[16] == 1 && getBit(visitedRooms, levelRanges[5][0] + 14) == 0) {
                                            setColorRgb(255, 0, 0);
                                            drawHLine(screenX + 30, screenX + 109, screenY - 29);
                                            drawHLine(screenX + 30, screenX + 109, screenY - 27);
                                            if (posY[0] < 33) {
                                                setFlag(66);
                                                flags[44] = 52;
                                                screenState = 26;
                                                setupDialog();
                                            }
                                        }
                                        continue;
                                    case 16:
                                    case 17:
                                    case 18:
                                    case 19:
                                        drawSprite(screenX, screenY, actorImages, 3, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        continue;
                                    case 20:
                                    case 21:
                                        drawSprite(screenX, screenY, actorImages, 7, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, actorImages, bandWidth - 15, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        continue;
                                    case 28:
                                        drawSprite(screenX, screenY, backgroundImages, 28, 0, drawDepth);
                                        // This shows only while animStep is below 4, on steps
                                        // where animStep + blinkPhase is even. With blinkPhase 0
                                        // those are steps 0 and 2.
                                        if (height < 4 && (height + loopIndex2) % 2 == 0) {
                                            setVolume(2);
                                            drawSprite(screenX, screenY, actorImages, 27 + height, currentBlock, 2);
                                        }
                                        continue;
                                    case 29:
                                        if (countB == actor) {
                                            setVolume(2);
                                        } else {
                                            setVolume(3);
                                        }
                                        if (countB == actor) {
                                            drawSprite(screenX, screenY, backgroundImages, 29, 0, 2);
                                        } else {
                                            drawImage(screenX, screenY, backgroundImages, 29);
                                        }
                                        setVolume(3);
                                        // A nonzero blinkPhase draws the two lines black.
                                        // Otherwise they are red in bonus mode and green outside
                                        // it.
                                        if (loopIndex2 == 0) {
                                            if (bonusFlag == 1) {
                                                setColorRgb(250, 0, 0);
                                            } else {
                                                setColorRgb(0, 192, 0);
                                                // flags[75] drops once per green frame while flag
                                                // 0x10 is set. When it reaches 0 or less, bonus mode
                                                // starts and the method returns at once, so the
                                                // remaining actors and the enemy effect are not
                                                // drawn this frame. Because bonusFlag is then 1, the
                                                // red branch is taken afterwards and this does not
                                                // trigger again.
                                                if ((flagBits[actor] & 0x10) == 16) {
                                                    if (flags[75] <= 0) {
                                                        playEffect(2);
                                                        bonusFlag = 1;
                                                        drawGround();
                                                        stopEffect();
                                                        return;
                                                    }
                                                    flags[75]--;
                                                }
                                            }
                                        } else {
                                            setColorRgb(0, 0, 0);
                                        }
                                        drawVLine(screenX - 1, screenY - 47, screenY - 44);
                                        drawVLine(screenX, screenY - 47, screenY - 44);
                                        continue;
                                    case 30:
                                        drawSprite(screenX, screenY, backgroundImages, 30, 0, drawDepth);
                                        setVolume(2);
                                        if (cursorShown != 0) {
                                            setColorRgb(0, 240, 128);
                                            drawVLine(screenX - 5, screenY - 48, screenY - 41);
                                        }
                                        if (flags[108] != 98) {
                                            // The angle steps by 20 and wraps only after passing
                                            // 360: 340 → 360 → 380 → 0, so 360 is shown for one
                                            // frame. The two tiles use phases 10 apart, so they
                                            // bob slightly out of step.
                                            flags[80] += 20;
                                            if (flags[80] > 360) {
                                                flags[80] = 0;
                                            }
                                            drawImage(screenX, screenY - 67 + sinScaled(flags[80] - 90) / 14, uiImages, 63);
                                            drawImage(screenX, screenY - 67 + sinScaled(flags[80] - 80) / 14, uiImages, 113);
                                        }
                                        continue;
                                    case 32:
                                        // flags[71] is a step counter. Here it advances once per
                                        // frame only in screenState 4 while the prop's screen x
                                        // lies strictly inside the panel with a 5-pixel margin on
                                        // each side.
                                        if (screenX > panelX + 5 && screenX < panelX + panelWidth - 5 && screenState == 4) {
                                            flags[71]++;
                                        }
                                        // After step 10 the prop rises one pixel per frame until
                                        // posY reaches -5. Then it becomes type 143, so this
                                        // case stops running, and the dialog for the current key
                                        // is queued. Key 404 has a dialog only at this exit.
                                        if (flags[71] > 10) {
                                            if (posY[actor] > -5) {
                                                posY[actor]--;
                                            } else {
                                                actionIds[actor] = 143;
                                                flags[117] = 0;
                                                switch (flags[111] * 100 + flags[91]) {
                                                    case 404:
                                                        flags[44] = 34;
                                                        screenState = 24;
                                                        break;
                                                    case 803:
                                                        flags[44] = 17;
                                                        flags[47] = 0;
                                                        flags[46] = 10;
                                                        screenState = 24;
                                                        break;
                                                    case 804:
                                                        flags[44] = 7;
                                                        screenState = 24;
                                                        break;
                                                    case 1009:
                                                        flags[44] = 17;
                                                        screenState = 24;
                                                        break;
                                                    case 1601:
                                                        flags[44] = 37;
                                                        screenState = 24;
                                                        setFlag(9);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } else if (flags[71] == 5) {
                                            switch (flags[111] * 100 + flags[91]) {
                                                case 803:
                                                    flags[44] = 59;
                                                    screenState = 24;
                                                    break;
                                                case 804:
                                                    flags[44] = 25;
                                                    screenState = 24;
                                                    break;
                                                case 1009:
                                                    flags[44] = 14;
                                                    screenState = 24;
                                                    break;
                                                case 1601:
                                                    flags[44] = 53;
                                                    screenState = 24;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            flags[71]++;
                                        } else if (flags[71] == 10) {
                                            flags[71]++;
                                        }
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        continue;
                                    case 34:
                                        // The panel count here stops at 15. Nothing in this case
                                        // moves the counter from 16 to 91. From 91 to 199 it
                                        // advances every frame by itself, and step 110 queues the
                                        // final dialog and sets flag 64.
                                        if (screenX > panelX + 5 && screenX < panelX + panelWidth - 5 && screenState == 4 && flags[71] < 15) {
                                            flags[71]++;
                                        }
                                        if (flags[71] > 90 && flags[71] < 200) {
                                            flags[71]++;
                                        }
                                        if (flags[71] == 110) {
                                            flags[72] = 0;
                                            flags[44] = 32;
                                            screenState = 24;
                                            flags[71]++;
                                            setFlag(64);
                                        } else if (flags[71] == 15) {
                                            // spawn the second actor next to this one
                                            actionIds[1] = 133;
                                            activeFlag[1] = 2;
                                            timers[1] = 0;
                                            actions[1] = 4;
                                            hitPoints[1] = 150;
                                            animFrame[1] = 90;
                                            flagBits[1] |= 1;
                                            halfWidths[1] = 10;
                                            halfDepths[1] = 4;
                                            posX[1] = posX[actor] + 10;
                                            posY[1] = mapHeight / 2;
                                            liftHeights[1] = 0;
                                            facing[1] = 1;
                                            flags[71]++;
                                        } else if (flags[71] > 5 && flags[71] < 15) {
                                            // Step 10 switches to screenState 19 without advancing
                                            // the counter. It stays at 10 until screenState is 4
                                            // again.
                                            if (flags[71] == 10) {
                                                screenState = 19;
                                            }
                                        } else if (flags[71] == 5) {
                                            // flags[72] set here makes goThroughDoor switch to
                                            // screenState 20. Step 110 clears it again.
                                            flags[72] = 1;
                                            flags[73] = 1;
                                            flags[44] = 30;
                                            screenState = 24;
                                            flags[71]++;
                                        }
                                        drawSprite(screenX, screenY, backgroundImages, 34, currentBlock, drawDepth);
                                        // Tile 112 is drawn only before the spawn step.
                                        if (flags[71] < 15) {
                                            drawSprite(screenX, screenY, uiImages, 112, currentBlock, drawDepth);
                                        }
                                        continue;
                                    case 38:
                                        // Once flag 8 is set, and while event 65 is clear, only
                                        // the plain image is drawn.
                                        if ((flagBits[actor] & 8) == 8 && options[65] == 0) {
                                            drawSprite(screenX, screenY, backgroundImages, 38, 0, drawDepth);
                                            continue;
                                        }
                                        setVolume(3);
                                        currentSet = actorImages;
                                        currentFrame = 31;
                                        drawPair(drawDepth);
                                        if (randomRange(0, 3) < 2) {
                                            drawSprite(screenX, screenY, actorImages, 32, 0, drawDepth);
                                        }
                                        // With flag 0x10, hitPoints counts down one per drawn
                                        // frame. At 0, flag 8 is set and effect 2 plays once,
                                        // after which the branch above takes over.
                                        if ((flagBits[actor] & 0x10) == 16 && options[65] == 0) {
                                            if (hitPoints[actor] > 0) {
                                                hitPoints[actor]--;
                                                continue;
                                            }
                                            flagBits[actor] |= 8;
                                            playEffect(2);
                                        }
                                        continue;
                                    case 39:
                                        currentSet = actorImages;
                                        currentFrame = 9;
                                        drawPair(drawDepth);
                                        break;
                                    case 40:
                                        drawSprite(screenX, screenY, backgroundImages, 40, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, actorImages, 10, currentBlock, drawDepth);
                                        drawSprite(screenX, screenY, actorImages, 26, currentBlock, drawDepth);
                                        setVolume(3);
                                        if ((flagBits[actor] & 4) == 4) {
                                            if (cursorShown > 0) {
                                                drawSprite(screenX, screenY, actorImages, 12, currentBlock, drawDepth);
                                            }
                                            if (options[12] == 1) {
                                                drawSprite(screenX, screenY, actorImages, 11, currentBlock, drawDepth);
                                            }
                                        }
                                        continue;
                                    case 41:
                                        currentSet = backgroundImages;
                                        currentFrame = 41;
                                        drawPair(drawDepth);
                                        currentSet = actorImages;
                                        currentFrame = 13;
                                        drawPair(drawDepth);
                                        if ((flagBits[actor] & 4) == 4) {
                                            if (countB == actor) {
                                                setVolume(3);
                                            } else {
                                                setVolume(4);
                                            }
                                            // Two copies of object 91 are drawn 66 pixels up, at x
                                            // - 46 and x + 3.
                                            drawSprite(screenX - 46, screenY - 66, backgroundImages, 91, 0, drawDepth);
                                            drawSprite(screenX + 3, screenY - 66, backgroundImages, 91, 0, drawDepth);
                                            if (height > 1) {
                                                setVolume(3);
                                                drawSprite(screenX, screenY + 15, actorImages, 12, currentBlock, drawDepth);
                                            }
                                        }
                                        continue;
                                    case 42:
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                        drawSprite(screenX, screenY, actorImages, 26, 0, drawDepth);
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        // The extra overlay needs all three: frame 47, the focused
                                        // actor, and flag 4.
                                        if (bandWidth == 47 && actor == countB && (flagBits[actor] & 4) == 4) {
                                            drawSprite(screenX, screenY, actorImages, 36, currentBlock, drawDepth);
                                        }
                                        continue;
                                    default:
                                        drawSprite(screenX, screenY, backgroundImages, bandWidth, currentBlock, drawDepth);
                                        continue;
                                }
                                currentSet = backgroundImages;
                                currentFrame = bandWidth;
                                drawPair(drawDepth);
                                break;
                            }
                        case 136:
                            drawImageDirected(screenX, screenY, backgroundImages, 49, currentBlock);
                            break;
                        default:
                            break;
                    }
                }
            }
            setVolume(3);
            // Only the first enemy in group 4 with a positive level is drawn, because of the
            // return. Level 1 gives the argument 4 - 1 = 3. The y is scrollY alone, not the
            // enemy's.
            for (int index = 0; index < doorCount; index++) {
                if (doorY[index] == 4 && doorSides[index] > 0) {
                    drawFrameImage(-scrollX + doorX[index], scrollY, uiImages, rightDoor, 4 - doorSides[index], 0, 0, 0);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("drawobject:" + e);
            return;
        }
    }

    /**
     * flags[92] selects the current door in doorTypes, doorOpening and doorRecords. Types
     * of 39 and above do nothing. The checks run in priority order, and the first one
     * that applies returns.
     */
    public void goThroughDoor() {
        try {
            if (doorTypes[flags[92]] < 39) {
                // While flags[72] is set, which drawObjects does between steps 5 and 110 of prop
                // frame 34, every door leads to screenState 20.
                if (flags[72] > 0) {
                    screenState = 20;
                    drawHeader();
                    return;
                }
                // When getBit gives 0 for all three rooms, placeActor runs and no door data is
                // read.
                if (getBit(visitedRooms, 29) == 0 && getBit(visitedRooms, 31) == 0 && getBit(visitedRooms, 1) == 0) {
                    placeActor();
                    return;
                }
                // doorData rows are 6 bytes wide, so row 2 with offset 0 reads byte 2 * 6 + 3 =
                // 15. The 1050-byte array holds 175 such rows.
                dragOffset = safeByteAt(doorData, doorOpening[flags[92]] * 6 + 3 - doorRecords[flags[92]]);
                // With event 11 set and event 22 clear, slot 0 of doorTypes is set to 22
                // whatever flags[92] is. This check comes before the per-type event check.
                if (options[22] == 0 && options[11] == 1) {
                    doorTypes[0] = 22;
                    screenState = 28;
                    drawHeader();
                    playEffect(1);
                    return;
                }
                // A type whose own event flag is set goes through onCommand(802, type,
                // dragOffset) instead of a screen change.
                if (options[doorTypes[flags[92]]] == 1) {
                    onCommand(802, doorTypes[flags[92]], dragOffset);
                    return;
                }
                // flags[33] latches the transition so it starts only once. This method never
                // clears it. Type 6 goes to placeActor with no screenState 28 and no
                // sound.
                if (flags[33] == 0) {
                    if (doorTypes[flags[92]] == 6) {
                        placeActor();
                    } else {
                        screenState = 28;
                        drawHeader();
                        playEffect(1);
                    }
                    flags[33] = 1;
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("goThroughDoor error :" + e);
            return;
        }
    }

    public void placeActor() {
        idleFrames = 5;
        // flags[92] indexes doorTypes, doorRecords and doorEnds. A negative value changes
        // only idleFrames.
        if (flags[92] >= 0) {
            // Actors 1 to 5 are saved into the queue before loadLevel and the repositioning below
            // run, so this call has to stay first.
            insertQueueEntry();
            flags[32] = 19;
            byte span;
            int side;
            int startX;
            int offsetY;
            switch (doorTypes[flags[92]]) {
                case 41:
                    // exitData is read as 10-byte records. Byte 2 is reversed into the entry
                    // side, and bytes 7, 8 and 9 give flags[111], flags[91] and span. With
                    // doorRecords 3 the record starts at 30 and flags[91] comes from byte 38.
                    flags[91] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 8);
                    flags[111] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 7);
                    span = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 9);
                    side = oppositeDirection(safeByteAt(exitData, doorRecords[flags[92]] * 10 + 2));
                    startX = 0;
                    offsetY = 25;
                    break;
                case 42:
                    flags[91] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 5);
                    flags[111] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 4);
                    span = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 6);
                    side = oppositeDirection(safeByteAt(exitData, doorRecords[flags[92]] * 10 + 2));
                    startX = 6;
                    offsetY = -25;
                    break;
                case 43:
                    // A negative jumpHeights[0] reads bytes 4 to 6 of the record, as case 42 does.
                    // Any other value reads bytes 7 to 9, as case 41 does.
                    if (jumpHeights[0] < 0) {
                        flags[91] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 5);
                        flags[111] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 4);
                        span = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 6);
                        side = oppositeDirection(safeByteAt(exitData, doorRecords[flags[92]] * 10 + 2));
                        startX = 6;
                        offsetY = -25;
                        break;
                    }
                    flags[91] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 8);
                    flags[111] = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 7);
                    span = safeByteAt(exitData, doorRecords[flags[92]] * 10 + 9);
                    side = oppositeDirection(safeByteAt(exitData, doorRecords[flags[92]] * 10 + 2));
                    startX = 0;
                    offsetY = 25;
                    break;
                default:
                    flags[32] = 0;
                    // With offsetY = posY[0] - 37, sides 1 and 2 compute posY[0] = 37 + offsetY,
                    // which leaves the vertical position unchanged.
                    startX = 43;
                    offsetY = -37 + posY[0];
                    // doorData is read as 6-byte records, and doorEnds picks the byte pair. For
                    // doorEnds 0, slot is 3: flags[91] and span come from bytes 3 and 4, and
                    // the side in byte 2 is reversed.
                    int slot = 3 - doorEnds[flags[92]];
                    flags[91] = safeByteAt(doorData, doorRecords[flags[92]] * 6 + slot);
                    span = safeByteAt(doorData, doorRecords[flags[92]] * 6 + 1 + slot);
                    side = safeByteAt(doorData, doorRecords[flags[92]] * 6 + 2);
                    if (slot == 3) {
                        side = oppositeDirection(side);
                    }
                    curType = doorTypes[flags[92]];
                    if (curType < 38) {
                        playEffect(4);
                        break;
                    }
                    break;
            }
            // The sign of jumpHeights[0] flips on every placement. That is what lets a type-43 entry
            // use its two ends in turn on later passes. A value of 0 stays 0, so it always picks
            // bytes 7 to 9.
            jumpHeights[0] = -jumpHeights[0];
            // In the default case offsetY captured posY[0] before this call. The vertical position
            // kept for sides 1 and 2 is therefore the one from before loadLevel.
            loadLevel();
            // Position the player at the entry side
            switch (side) {
                case 1:
                    posX[0] = startX;
                    posY[0] = 37 + offsetY;
                    facing[0] = 2;
                    direction[0] = facing[0];
                    // scrollX trails posX by half of centerX. Side 2 mirrors this by leading it by
                    // the same amount.
                    scrollX = posX[0] - centerX / 2;
                    break;
                case 2:
                    posX[0] = GameScreen.roomWidth - startX;
                    posY[0] = 37 + offsetY;
                    facing[0] = 1;
                    direction[0] = facing[0];
                    scrollX = posX[0] + centerX / 2;
                    break;
                case 3:
                    // span picks a 150-pixel column: span 0 gives x 138, span 1 gives 288. y -5
                    // sits just above the top edge.
                    posX[0] = 138 + 150 * span;
                    posY[0] = -5;
                    direction[0] = 4;
                    break;
                case 4:
                    // roomData is read as 5-byte records, indexed by flags[91] plus the first
                    // levelRanges entry of level flags[111]. flags[111] is 1-based, so it must be
                    // at least 1. Byte 2 of the record must be nonzero or the division throws.
                    // With that byte 3 and span 1, slot is (126 + 450) / 3 = 192 and posX is 192 +
                    // 96 = 288.
                    int slot = (126 + 150 * safeByteAt(roomData, (flags[91] + levelRanges[flags[111] - 1][0]) * 5 + 2)) / safeByteAt(roomData, (flags[91] + levelRanges[flags[111] - 1][0]) * 5 + 2);
                    posX[0] = slot * span + slot / 2;
                    // Entering from side 4 starts 5 pixels below mapHeight.
                    posY[0] = mapHeight + 5;
                    direction[0] = 3;
                    break;
            }
            timers[0] = 5;
            actions[0] = 3;
        }
    }

    /**
     * bossLevels is a four-entry queue keyed by flags[98], with entry 3 the newest. Entry i owns
     * actor indices 26 + 5i to 30 + 5i, so entry 2 uses 36 to 40. Every actor array therefore
     * needs at least 46 entries.
     */
    public void insertQueueEntry() {
        try {
            // Find the queue slot for flags[98], shifting the oldest entry out when none matches
            if (bossLevels[0] == flags[98]) {
                curType = 26;
                bossFlags[0] = bonusFlag;
            } else if (bossLevels[1] == flags[98]) {
                curType = 31;
                bossFlags[1] = bonusFlag;
            } else if (bossLevels[2] == flags[98]) {
                curType = 36;
                bossFlags[2] = bonusFlag;
            } else if (bossLevels[3] == flags[98]) {
                curType = 41;
                bossFlags[3] = bonusFlag;
            } else {
                // When no key matches, entries 1 to 3 move down one place. This drops entry 0 and
                // its actors 26 to 30, and the new key takes entry 3 (actors 41 to 45).
                loopIndex2 = 1;
                while (loopIndex2 < 4) {
                    bossFlags[loopIndex2 - 1] = bossFlags[loopIndex2];
                    bossLevels[loopIndex2 - 1] = bossLevels[loopIndex2];
                    bitIndex = 0;
                    while (bitIndex < 5) {
                        curType = (loopIndex2 - 1) * 5 + bitIndex + 26;
                        barHeight = loopIndex2 * 5 + bitIndex + 26;
                        actionIds[curType] = actionIds[barHeight];
                        posX[curType] = posX[barHeight];
                        posY[curType] = posY[barHeight];
                        actions[curType] = actions[barHeight];
                        timers[curType] = timers[barHeight];
                        direction[curType] = direction[barHeight];
                        animFrame[curType] = animFrame[barHeight];
                        animFrames2[curType] = animFrames2[barHeight];
                        facing[curType] = facing[barHeight];
                        liftHeights[curType] = liftHeights[barHeight];
                        hitPoints[curType] = hitPoints[barHeight];
                        halfWidths[curType] = halfWidths[barHeight];
                        halfDepths[curType] = halfDepths[barHeight];
                        activeFlag[curType] = activeFlag[barHeight];
                        bitIndex++;
                    }
                    loopIndex2++;
                }
                bossFlags[3] = bonusFlag;
                bossLevels[3] = flags[98];
                curType = 41;
            }
            // Copy actors 1-5 into the slot's block
            loopIndex2 = curType;
            while (loopIndex2 < curType + 5) {
                barHeight = loopIndex2 - curType + 1;
                actionIds[loopIndex2] = actionIds[barHeight];
                posX[loopIndex2] = posX[barHeight];
                posY[loopIndex2] = posY[barHeight];
                actions[loopIndex2] = actions[barHeight];
                timers[loopIndex2] = timers[barHeight];
                direction[loopIndex2] = direction[barHeight];
                animFrame[loopIndex2] = animFrame[barHeight];
                animFrames2[loopIndex2] = animFrames2[barHeight];
                facing[loopIndex2] = facing[barHeight];
                liftHeights[loopIndex2] = liftHeights[barHeight];
                hitPoints[loopIndex2] = hitPoints[barHeight];
                halfWidths[loopIndex2] = halfWidths[barHeight];
                halfDepths[loopIndex2] = halfDepths[barHeight];
                activeFlag[loopIndex2] = activeFlag[barHeight];
                loopIndex2++;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("insertRidxQueue error :").append(e).toString());
        }
    }

    /**
     * Runs the scene number held in flags[63]. Each scene sets the option that makes the matching
     * onCommand branch show a plain message next time: scene 12 sets 14, 36 sets 12, 41 sets 16,
     * 44 sets 13.
     */
    public void advanceScene() {
        flags[33] = 0;
        switch (flags[63]) {
            case 12:
                flags[44] = 45;
                setFlag(14);
                break;
            case 36:
                flags[44] = 47;
                setFlag(12);
                if (bonusFlag == 1) {
                    bonusFlag = 0;
                    drawGround();
                    break;
                }
                break;
            case 38:
                // Scene 38 returns before screenState 26 and setupDialog.
                resumeGame();
                return;
            case 41:
                setFlag(16);
                loopIndex = 0;
                while (loopIndex < 4) {
                    bossFlags[loopIndex] = 0;
                    loopIndex++;
                }
                bonusFlag = 0;
                drawGround();
                flags[44] = 61;
                break;
            case 44:
                flags[44] = 65;
                setFlag(13);
                break;
            case 52:
                flags[44] = 28;
                actionIds[blockCount] = 136;
                timers[blockCount] = 15;
                actions[blockCount] = 42;
                hitPoints[blockCount] = 40;
                // Clears flag 67, which onCommand action 813 needs set before it queues scene 52
                // again.
                clearFlag(67);
                // Clears bit 2 (value 4) and sets bit 0 of the actor's flagBits.
                flagBits[blockCount] &= 0xfb;
                flagBits[blockCount] |= 1;
                flags[72] = 1;
                flags[73] = blockCount;
                break;
            default:
                break;
        }
        screenState = 26;
        setupDialog();
    }

    /**
     * event selects the group 800, 801, 802 or 803, and any other value only resets flags[48] and
     * flags[49]. Paths ending in setupDialog set flags[44] and screenState 26 first. Early returns
     * show no dialog.
     */
    public void onCommand(int event, int action, int param) {
        // These defaults hold unless a branch sets flags[48] to 1. Such a branch also sets
        // flags[49], mostly to the options index just tested: options[75] gives 75.
        flags[48] = 0;
        flags[49] = 5;
        if (event == 800) {
            switch (action) {
                case 101:
                    flags[44] = 2;
                    actions[0] = 24;
                    timers[0] = 9;
                    break;
                case 104:
                    setFlag(17);
                    flags[44] = 5;
                    break;
                case 200:
                    screenState = 25;
                    flags[30] = 50;
                    // The scroll position is kept in flags[17] and flags[18] when entering screen
                    // state 25.
                    flags[17] = scrollX;
                    flags[18] = scrollY;
                    return;
                case 204:
                    flags[44] = 78;
                    break;
                case 302:
                    flags[44] = 11;
                    break;
                case 303:
                    if (getBit(visitedRooms, 1) == 0) {
                        flags[44] = 0;
                        clearFlag(11);
                        break;
                    } else {
                        flags[44] = 48;
                        break;
                    }
                case 304:
                    if (getBit(visitedRooms, 1) == 0) {
                        flags[44] = 1;
                        break;
                    } else {
                        return;
                    }
                case 305:
                    if (getBit(visitedRooms, 1) == 0) {
                        flags[44] = 0;
                        clearFlag(11);
                        break;
                    } else {
                        return;
                    }
                case 401:
                    flags[44] = 79;
                    break;
                case 404:
                    flags[44] = 15;
                    break;
                case 600:
                    flags[44] = 19;
                    break;
                case 803:
                    flags[44] = 40;
                    break;
                case 804:
                    flags[44] = 39;
                    break;
                case 808:
                    if (options[68] == 0 && getBit(visitedRooms, levelRanges[15][0] + 1) == 1) {
                        flags[44] = 24;
                        setFlag(68);
                        break;
                    } else {
                        return;
                    }
                case 811:
                    flags[44] = 26;
                    break;
                case 813:
                    flags[44] = 67;
                    break;
                case 1002:
                    flags[44] = 84;
                    break;
                case 1009:
                    flags[44] = 40;
                    break;
                case 1601:
                    flags[44] = 8;
                    break;
                case 1615:
                    flags[44] = 22;
                    break;
                case 2203:
                    flags[44] = 33;
                    break;
                default:
                    return;
            }
            screenState = 26;
            setupDialog();
            return;
        }
        if (event == 801) {
            // Params 28, 29 and 30 are handled before action is looked at.
            if (param == 28) {
                flags[44] = 55;
                screenState = 23;
                drawHeader();
                hitPoints[0] = 100;
                flags[30] = 2;
                return;
            }
            if (param == 30) {
                flags[44] = 56;
                screenState = 21;
                drawHeader();
                return;
            }
            if (param == 29) {
                playEffect(2);
                if ((flagBits[blockCount] & 16) == 16) {
                    flags[75] = 20 + randomRange(0, 30);
                }
                // bonusFlag toggles between 0 and 1. While it is 1, actors 1 to 5 get activeFlag
                // 0. Those with actionId 143 or activeFlag 2 keep theirs.
                bonusFlag = 1 - bonusFlag;
                loopIndex = 1;
                while (loopIndex < 6) {
                    if (actionIds[loopIndex] != 143 && activeFlag[loopIndex] != 2) {
                        if (bonusFlag == 0) {
                            activeFlag[loopIndex] = 1;
                        } else {
                            activeFlag[loopIndex] = 0;
                        }
                    }
                    loopIndex++;
                }
                return;
            }
            if (param == 38) {
                if (options[39] == 1) {
                    if (blockCount < 13 && blockCount >= 9 && action == 411) {
                        // For action 411 with blockCount 9 to 12, the value comes from entries 0
                        // to 3 of animationData[52]. Otherwise it is random.
                        hitPoints[blockCount] = safeByteAt(animationData[52], blockCount - 9);
                    } else {
                        hitPoints[blockCount] = randomRange(0, 100);
                    }
                    // Clears bit 3 (value 8) on blockCount first, so the search below never counts
                    // blockCount itself.
                    flagBits[blockCount] &= 247;
                    playEffect(2);
                    if (options[65] != 0 || action != 411) {
                        return;
                    }
                    // dialogX stays 1 only if no actor from 1 to 5 + rowIndex has actionId 134,
                    // animFrame 38 and bit 8 set.
                    dialogX = 1;
                    loopIndex = 1;
                    while (loopIndex < 6 + rowIndex) {
                        if (actionIds[loopIndex] == 134 && animFrame[loopIndex] == 38 && (flagBits[loopIndex] & 8) == 8) {
                            dialogX = 0;
                            break;
                        }
                        loopIndex++;
                    }
                    if (dialogX != 1) {
                        return;
                    }
                    if (bonusFlag == 1) {
                        bonusFlag = 0;
                    }
                    flags[44] = 50;
                    // Once flag 65 is set, the options[65] test above returns early, so this
                    // message shows once.
                    setFlag(65);
                    loopIndex = 1;
                    while (loopIndex < 6 + rowIndex) {
                        if ((flagBits[loopIndex] & 8) == 8) {
                            flagBits[loopIndex] &= 247;
                        }
                        if ((flagBits[loopIndex] & 16) == 16) {
                            flagBits[loopIndex] &= 239;
                        }
                        loopIndex++;
                    }
                } else {
                    flags[44] = 16;
                }
            } else {
                // 58 is the fallback message that branches keep when their condition fails.
                flags[44] = 58;
                switch (action) {
                    case 101:
                        if (options[75] == 1) {
                            flags[44] = 58;
                            break;
                        } else {
                            flags[44] = 4;
                            flags[48] = 1;
                            flags[49] = 75;
                            break;
                        }
                    case 203:
                        if (param != 14) {
                            flags[44] = 58;
                            break;
                        } else if (flags[54] > 0) {
                            flags[44] = 60;
                            break;
                        } else {
                            flags[54] = 1;
                            flags[44] = 43;
                            break;
                        }
                    case 205:
                        if (options[24] == 1) {
                            flags[44] = 58;
                            break;
                        } else {
                            flags[44] = 13;
                            flags[48] = 1;
                            flags[49] = 24;
                            break;
                        }
                    case 207:
                        if (param == 40) {
                            if (options[12] == 1) {
                                flags[44] = 47;
                                break;
                            } else if (options[36] == 1) {
                                flags[63] = 36;
                                screenState = 31;
                                drawHeader();
                                return;
                            } else {
                                flags[44] = 46;
                                break;
                            }
                        } else if (param == 14) {
                            if (options[14] == 1) {
                                flags[44] = 69;
                                break;
                            } else if (options[12] == 1) {
                                flags[63] = 12;
                                screenState = 31;
                                drawHeader();
                                return;
                            } else {
                                flags[44] = 44;
                                break;
                            }
                        } else {
                            break;
                        }
                    case 302:
                    case 305:
                        if (param == 14) {
                            if (options[38] == 1) {
                                flags[63] = 38;
                                screenState = 31;
                                drawHeader();
                                return;
                            } else if (getBit(visitedRooms, 1) == 1) {
                                flags[44] = 3;
                                playEffect(1);
                                break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    case 411:
                        if (param == 37 && options[33] == 0) {
                            if (options[65] == 1) {
                                flags[44] = 18;
                                flags[48] = 1;
                                flags[49] = 33;
                                break;
                            } else {
                                flags[44] = 49;
                                break;
                            }
                        }
                        break;
                    case 414:
                        flags[44] = 51;
                        break;
                    case 601:
                        flags[44] = 20;
                        break;
                    case 602:
                        if (param == 14) {
                            if (options[16] == 1 && options[66] == 1) {
                                flags[44] = 12;
                                screenState = 32;
                                drawHeader();
                                return;
                            } else {
                                flags[44] = 146;
                                break;
                            }
                        } else {
                            break;
                        }
                    case 603:
                        if (param == 49) {
                            flags[44] = 21;
                            break;
                        } else {
                            break;
                        }
                    case 616:
                        if (param == 36 && options[78] == 0) {
                            flags[44] = 70;
                            flags[48] = 1;
                            flags[49] = 78;
                            break;
                        }
                        break;
                    case 621:
                        if (param == 14) {
                            if (options[16] == 1) {
                                flags[44] = 60;
                                break;
                            } else if (options[41] == 1) {
                                flags[63] = 41;
                                screenState = 31;
                                drawHeader();
                                return;
                            } else {
                                flags[44] = 62;
                                break;
                            }
                        } else {
                            break;
                        }
                    case 623:
                        if (param == 14) {
                            if (options[41] == 1) {
                                if (options[13] == 1) {
                                    flags[44] = 23;
                                    break;
                                } else if (options[44] == 1) {
                                    flags[63] = 44;
                                    screenState = 31;
                                    drawHeader();
                                    return;
                                } else {
                                    flags[44] = 64;
                                    break;
                                }
                            } else {
                                flags[44] = 63;
                                break;
                            }
                        } else {
                            break;
                        }
                    case 813:
                        if (param == 49) {
                            if (options[52] == 0) {
                                // Flag 67 gates scene 52. A visit without it sets it. Once
                                // options[52] is set, a visit with it queues scene 52, which
                                // clears it again.
                                if (options[67] == 1) {
                                    flags[44] = 68;
                                    break;
                                } else {
                                    flags[44] = 27;
                                    setFlag(67);
                                    break;
                                }
                            } else if (options[67] == 0) {
                                flags[44] = 58;
                                break;
                            } else {
                                flags[63] = 52;
                                screenState = 31;
                                drawHeader();
                                return;
                            }
                        } else if (param == 50) {
                            flags[44] = 29;
                            flags[48] = 1;
                            flags[49] = 30;
                            break;
                        } else {
                            break;
                        }
                    case 1000:
                        if (param == 47) {
                            if (options[73] == 0) {
                                flags[44] = 70;
                                flags[48] = 1;
                                flags[49] = 73;
                                break;
                            } else {
                                flags[44] = 58;
                                break;
                            }
                        }
                        break;
                    case 1008:
                        if (param == 49 && options[44] == 0) {
                            flags[44] = 72;
                            flags[48] = 1;
                            flags[49] = 44;
                            break;
                        }
                        break;
                    case 1012:
                        if (param == 47 && options[93] == 0) {
                            flags[29] = 2212;
                            resetSlotsFour();
                            return;
                        }
                        break;
                    case 1015:
                        if (param == 14) {
                            if (options[40] == 0) {
                                flags[44] = 73;
                                break;
                            } else {
                                flags[44] = 74;
                                setFlag(20);
                                break;
                            }
                        } else {
                            break;
                        }
                    case 1202:
                        if (param == 47 && options[74] == 0) {
                            flags[44] = 70;
                            flags[48] = 1;
                            flags[49] = 74;
                            break;
                        }
                        break;
                    case 1204:
                        if (param == 47 && options[37] == 0) {
                            if (options[45] == 1) {
                                flags[44] = 70;
                                flags[48] = 1;
                                flags[49] = 37;
                                break;
                            } else {
                                flags[44] = 75;
                                break;
                            }
                        }
                        break;
                    case 1206:
                        if (param == 49 && options[45] == 0) {
                            flags[44] = 70;
                            flags[48] = 1;
                            flags[49] = 45;
                            break;
                        }
                        break;
                    case 1219:
                        // Action 1219 never shows a dialog. With param 41 it also calls
                        // resetSlotsFive.
                        if (param == 41) {
                            resetSlotsFive();
                        }
                        return;
                    case 1600:
                        if (param == 35) {
                            // options[32] is tested first, so flag 50 is only offered after 32 is
                            // set.
                            if (options[32] == 0) {
                                flags[44] = 70;
                                flags[48] = 1;
                                flags[49] = 32;
                                break;
                            } else if (options[50] == 0) {
                                flags[44] = 70;
                                flags[48] = 1;
                                flags[49] = 50;
                                break;
                            }
                        }
                        break;
                    case 1808:
                        if (param == 49 && options[104] == 0) {
                            flags[44] = 70;
                            flags[48] = 1;
                            flags[49] = 104;
                            break;
                        }
                        break;
                    case 2205:
                        if (param == 14 && options[7] == 0) {
                            flags[44] = 29;
                            setFlag(7);
                            break;
                        }
                        break;
                    default:
                        flags[44] = 58;
                        break;
                }
            }
            screenState = 26;
            setupDialog();
            return;
        }
        if (event == 802) {
            if (action == 14 && flags[54] > 0) {
                screenState = 20;
                drawHeader();
                return;
            } else if (action == 19 && options[19] == 1 && flags[97] == 5) {
                // Packs level and entry into one number: flags[111] 3 and flags[91] 7 give 307.
                // The packing stays unambiguous only while flags[91] is below 100.
                curType = flags[111] * 100 + flags[91];
                setupLevelOptions();
                return;
            } else if (action >= 21) {
                screenState = 30;
                drawHeader();
                return;
            } else {
                // Every other action below 21 places the actor.
                placeActor();
                return;
            }
        }
        if (event == 803) {
            switch (action) {
                case 22:
                    doorTypes[0] = 17;
                    flags[44] = 77;
                    break;
                case 29:
                    flags[44] = 38;
                    break;
                case 42:
                    if (options[43] == 1) {
                        flags[44] = 66;
                        flags[48] = 1;
                        flags[49] = 21;
                        break;
                    } else {
                        flags[44] = 85;
                        break;
                    }
                case 43:
                    if (options[42] == 1) {
                        flags[44] = 66;
                        flags[48] = 1;
                        flags[49] = 21;
                        break;
                    } else {
                        flags[44] = 85;
                        break;
                    }
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                    // With options of 0 or 1, the sum is 1 exactly when one of options 69 to 74 is
                    // set. Otherwise screen state 39 opens with no dialog.
                    if (options[70] + options[69] + options[71] + options[72] + options[73] + options[74] == 1) {
                        flags[44] = 54;
                        break;
                    } else {
                        screenState = 39;
                        return;
                    }
                default:
                    if (action >= 75 && action <= 105) {
                        flags[49] = action;
                        // flags[49] carries the item action (75 to 105) into setupMenuText.
                        // screenState becomes 27 only after that call returns.
                        setupMenuText();
                        screenState = 27;
                        return;
                    }
                    return;
            }
            screenState = 26;
            setupDialog();
        }
    }

    /**
     * Clears options[flag] and the takenItems bit of the first of 113 three-byte records in
     * byteRows2[0] whose byte 0 equals flag. With no match, only options changes.
     */
    public void clearFlag(int flag) {
        options[flag] = 0;
        loopIndex2 = 0;
        while (loopIndex2 < 113) {
            if (safeByteAt(byteRows2[0], loopIndex2 * 3) == flag) {
                setBit(takenItems, loopIndex2, 0);
                return;
            }
            loopIndex2++;
        }
    }

    /**
     * loopIndex2 is a shared static counter that insertQueueEntry and restoreFlags also use. No
     * caller may loop on loopIndex2 around setFlag or clearFlag.
     */
    public void setFlag(int flag) {
        options[flag] = 1;
        loopIndex2 = 0;
        while (loopIndex2 < 113) {
            if (safeByteAt(byteRows2[0], loopIndex2 * 3) == flag) {
                setBit(takenItems, loopIndex2, 1);
                return;
            }
            loopIndex2++;
        }
    }

    /**
     * Rebuilds options from the set bits in takenItems, each marking its record's id. It only sets
     * entries to 1 and never clears any.
     */
    public void restoreFlags() {
        loopIndex2 = 0;
        while (loopIndex2 < 113) {
            if (getBit(takenItems, loopIndex2) == 1) {
                curType = safeByteAt(byteRows2[0], loopIndex2 * 3);
                bitIndex = 0;
                // This loop acts as a range check: ids outside 0 to 123, such as negative byte
                // values, are skipped.
                while (bitIndex < 124) {
                    if (curType == bitIndex) {
                        options[bitIndex] = 1;
                        break;
                    }
                    bitIndex++;
                }
            }
            loopIndex2++;
        }
    }

    /**
     * Swaps 1 with 2 and 3 with 4, so 3 gives 4. Any other value d maps to 7 - d, so 0 gives 7.
     */
    public int oppositeDirection(int direction2) {
        if (direction2 == 1 || direction2 == 2) {
            return 3 - direction2;
        }
        return 7 - direction2;
    }

    /**
     * flags[54] is a speed that grows by 1 per call up to 30, and flags[55] moves left by it.
     * Starting from 1 the steps are 2, 3, ..., 30, covering 464 pixels before the cap.
     */
    public void updateBanner() {
        flags[54]++;
        if (flags[54] > 30) {
            flags[54] = 30;
            // Once the speed is capped, scrollY is recomputed on every call. When the map bottom
            // reaches 8 pixels above panelY + height, it is pinned to panelY + height - 3 -
            // mapHeight; otherwise it is centerY + 15. Both are shifted by tickParity.
            if (scrollY + mapHeight >= panelY + height - 8) {
                scrollY = (panelY + height) - 3 - mapHeight + tickParity;
            } else {
                scrollY = centerY + 15 + tickParity;
            }
            flags[55] -= flags[54];
        } else {
            flags[55] -= flags[54];
        }
        // Below x 63 the banner wraps back to roomWidth - 63.
        if (flags[55] < 63) {
            flags[55] = roomWidth - 63;
        }
        drawImage(flags[55] - scrollX, scrollY - 33, uiImages, 67);
    }

   public void drawPanels() {
      this.setColorIndex(0);
      if (bonusFlag == 1) {
         this.setVolume(4);
      } else {
         this.setVolume(3);
      }

      // A negative index stands for no unit. Setting 38 keeps the "< 39" test true, so the
      // ordinary panel is drawn, and -2 also draws image 5.
      if (leftDoor >= 0) {
         curType = doorTypes[leftDoor];
      } else {
         curType = 38;
      }

      // Types 41 to 43 get their two-image panels, while other types of 39 and above draw nothing
      // on this side.
      if (leftDoor == -1 || curType < 39) {
         if (scrollX < 63 - panelX) {
            this.drawImage(-scrollX, scrollY, uiImages, attackRangeX);
            if (-scrollX - panelX >= -15 && attackRangeX != 92) {
               this.fillRectangle(panelX, scrollY - 7, -scrollX + 15, scrollY + 75);
            }

            if (leftDoor >= 0) {
               this.drawImage(-scrollX + 43, scrollY + 46, uiImages, hudX);
               if (hudX == 1) {
                  if (doorOpening[leftDoor] > 3) {
                     this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 11);
                  }

                  this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 47);
               } else if (doorOpening[leftDoor] > 3) {
                  this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 9);
               }
            } else if (leftDoor == -2) {
               this.drawImage(-scrollX, scrollY, uiImages, 5);
            }
         }
      } else if (scrollX < 40 - panelX && leftDoor >= 0) {
         switch (doorTypes[leftDoor]) {
            case 41:
               if (-scrollX - panelX > 0) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 119);
               this.drawImage(-scrollX, scrollY, uiImages, 120);
               break;
            case 42:
               if (-scrollX - panelX + 22 > 0) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 121);
               this.drawImage(-scrollX, scrollY, uiImages, 122);
               break;
            case 43:
               if (-scrollX - panelX > -10) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 119);
               this.drawImage(-scrollX, scrollY, uiImages, 121);
         }
      }

      if (rightDoor >= 0) {
         curType = doorTypes[rightDoor];
      } else {
         curType = 38;
      }

      // Mirrors the left panel: drawn from roomWidth + 1 with direction 1, with x offsets subtracted
      // instead of added.
      if (rightDoor == -1 || curType < 39) {
         if (scrollX > roomWidth - 63 - panelWidth - panelX) {
            this.drawImageDirected(-scrollX + roomWidth + 1, scrollY, uiImages, actionKey, 1);
            if (-scrollX + roomWidth - 15 < panelX + panelWidth && actionKey != 92) {
               this.fillRectangle(-scrollX + roomWidth - 15, scrollY - 7, panelX + panelWidth, scrollY + 75);
            }

            if (rightDoor >= 0) {
               this.drawImageDirected(-scrollX + roomWidth + 1 - 43, scrollY + 46, uiImages, exitStep, 1);
               if (exitStep == 1) {
                  if (doorOpening[rightDoor] > 3) {
                     this.drawImageDirected(-scrollX + roomWidth + 1 - 43, scrollY + 46, uiImages, 11, 1);
                  }

                  this.drawImageDirected(-scrollX + roomWidth + 1 - 43, scrollY + 46, uiImages, 47, 1);
               } else if (doorOpening[rightDoor] > 3) {
                  this.drawImageDirected(-scrollX + roomWidth + 1 - 43, scrollY + 46, uiImages, 9, 1);
               }
            } else if (rightDoor == -2) {
               this.drawImageDirected(-scrollX + roomWidth + 1, scrollY, uiImages, 5, 1);
            }
         }
      } else if (scrollX > roomWidth - 40 - panelWidth - panelX && rightDoor >= 0) {
         // curType is reused here as the mirrored x position and holds no type after this point.
         curType = -scrollX + roomWidth + 1;
         switch (doorTypes[rightDoor]) {
            case 41:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 119, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 120, 1);
               break;
            case 42:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 121, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 122, 1);
               break;
            case 43:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 119, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 121, 1);
         }
      }

      // Draws entries from countA2 up to but not including countB. An empty range draws nothing.
      loopIndex2 = countA2;

      while (loopIndex2 < countB) {
         this.drawImageDirected(
            -scrollX + sceneryX[loopIndex2],
            scrollY + sceneryY[loopIndex2],
            backgroundImages,
            sceneryTypes[loopIndex2],
            (sceneryFlags[loopIndex2] & 2) >> 1
         );
         loopIndex2++;
      }
   }

   /**
    * Returns 1 when the player touches an active item or a block is pending, otherwise 0.
    * flags[33] latches the first touch, so later calls return 0 until it is cleared.
    */
   public int checkInteractions() {
      for (int i = 0; i < itemCount; i++) {
         // Kind 5 marks a free slot. The hit box is under 13 on each side of posX[0] and under 9
         // on each side of posY[0].
         if (itemIds[i] != 5
            && this.absolute(itemX[i] - posX[0]) < 13
            && this.absolute(itemY[i] - posY[0]) < 9
            && flags[33] == 0) {
            flags[33] = 1;
            actions[0] = 15;
            timers[0] = 5;
            if (bonusFlag == 0) {
               flags[10] = i;
            } else {
               flags[33] = 1;
               flags[44] = 76;
            }

            return 1;
         }
      }

      if (blockCount != -1 && flags[33] == 0) {
         flags[33] = 1;
         // The same level code is passed, e.g. 2 and 6 give 206.
         this.onCommand(801, flags[111] * 100 + flags[91], this.animFrame[blockCount]);
         return 1;
      } else {
         return 0;
      }
   }

   public void updateHitCounters() {
      for (int j = 0; j < doorCount; j++) {
         if (doorTypes[j] < 39) {
            if (this.absolute(posX[0] - doorX[j]) < 22 && this.absolute(posY[0] - doorY[j]) < 15) {
               // The counter decays instead in three cases: the slot is leftDoor while
               // facing[0] is 2, it is rightDoor while facing[0] is 1, or flags[117] is 1.
               if ((leftDoor != j || facing[0] != 2) && (rightDoor != j || facing[0] != 1) && flags[117] != 1) {
                  // Counters climb to 4. A slot already at 4 or more becomes flags[92].
                  if (doorOpening[j] < 4) {
                     doorOpening[j]++;
                     // The later slots still decay, and with none chosen flags[92] ends at -1.
                     continue;
                  }

                  flags[92] = j;
                  return;
               }

               if (doorOpening[j] > 0) {
                  doorOpening[j]--;
               }
            } else if (doorOpening[j] > 0) {
               doorOpening[j]--;
            }
         } else if (doorSides[j] == 2) {
            // Right-hand types use a line relative to tick. At posX = tick the test passes for
            // posY up to 141, and each step right raises that limit by 2.
            if (2 * (posX[currentActor] - roomWidth) + 111 >= posY[currentActor] - 30) {
               doorOpening[j] = 4;
               flags[92] = j;
               return;
            }

            doorOpening[j] = 0;
         } else {
            // Left-hand line: at posX 0 the test passes for posY up to 141, and each step right
            // lowers that limit by 2.
            if (-2 * posX[currentActor] + 111 >= posY[currentActor] - 30) {
               doorOpening[j] = 4;
               flags[92] = j;
               return;
            }

            doorOpening[j] = 0;
         }
      }

      // Reached only when no slot reached the threshold or passed a line test, so -1 means none
      // this call.
      flags[92] = -1;
   }

   public void updateUnitMovement() {
      // 105 caps the search, and the mode reach in absDeltaY can lower it further.
      int minDist = 105;
      int bestIdx = -1;
      this.setPendingFlag();
      if (facing[0] == 1) {
         flags[116] = -2;
      } else {
         flags[116] = 2;
      }

      // The mode sets reach (absDeltaY), vertical band (barHeight) and close-push distance
      // (absDeltaX). An absDeltaX of -1 means the close push never happens, because an absolute
      // value is never below -1. Other modes keep whatever these statics held from earlier calls.
      switch (flags[114]) {
         case 1:
            absDeltaY = 40;
            barHeight = 15;
            absDeltaX = -1;
            flags[116] = 0;
            break;
         case 3:
            absDeltaY = 105;
            barHeight = 15;
            absDeltaX = 42;
            break;
         case 4:
            absDeltaY = 135;
            barHeight = 45;
            absDeltaX = 15;
      }

      // Slots 1 to 5 are candidates, and slot 0 is the player.
      loopIndex2 = 1;

      while (loopIndex2 < 6) {
         if (flags[114] != 1) {
            activeFlag[loopIndex2] = 2;
         }

         curType = actionIds[loopIndex2];
         // Only units on the side the player faces qualify. This first pass skips type 134, and
         // types 128 and 133 in frames 11..17.
         if (curType <= 135
            && this.absolute(posY[0] - posY[loopIndex2]) < barHeight
            && (facing[0] != 1 || posX[0] >= posX[loopIndex2])
            && (facing[0] != 2 || posX[0] <= posX[loopIndex2])
            && (curType != 128 && curType != 133 || animFrame[loopIndex2] < 11 || animFrame[loopIndex2] > 17)
            && curType != 134) {
            int dist = this.approximateDistance(posX[0] - posX[loopIndex2], posY[0] - posY[loopIndex2]);
            if (dist < minDist && dist < absDeltaY) {
               minDist = dist;
               bestIdx = loopIndex2;
            }
         }

         loopIndex2++;
      }

      // This fallback pass allows those frames and type 134 but skips action 43.
      if (bestIdx == -1) {
         loopIndex2 = 1;

         while (loopIndex2 < 6) {
            curType = actionIds[loopIndex2];
            if (curType <= 135
               && actions[loopIndex2] != 43
               && this.absolute(posY[0] - posY[loopIndex2]) < barHeight
               && (facing[0] != 1 || posX[0] >= posX[loopIndex2])
               && (facing[0] != 2 || posX[0] <= posX[loopIndex2])) {
               int dist = this.approximateDistance(posX[0] - posX[loopIndex2], posY[0] - posY[loopIndex2]);
               if (dist < minDist && dist < absDeltaY) {
                  minDist = dist;
                  bestIdx = loopIndex2;
               }
            }

            loopIndex2++;
         }
      }

      if (bestIdx != -1) {
         liftHeights[bestIdx] = 0;
         // Type 133 is pushed on only 35 of 100 rolls.
         if (actionIds[bestIdx] != 133 || this.randomRange(0, 100) < 35) {
            if (facing[0] == 1) {
               posX[bestIdx] -= flags[109];
            } else {
               posX[bestIdx] += flags[109];
            }
         }

         if (actions[bestIdx] != 61 && actionIds[bestIdx] != 134 && (animFrame[bestIdx] < 14 || animFrame[bestIdx] > 17)) {
            // 3 - facing swaps 1 and 2, so the target turns toward the player.
            facing[bestIdx] = 3 - facing[0];
            direction[bestIdx] = facing[0];
         } else {
            direction[bestIdx] = 3 - facing[0];
         }

         // Moves the target one step further from the player vertically.
         if (posY[bestIdx] < posY[0]) {
            posY[bestIdx]--;
         } else {
            posY[bestIdx]++;
         }

         // From here absDeltaY holds the damage multiplier. It is 2 when the target is inside the
         // close-push distance and gets a second push, otherwise 1.
         absDeltaY = 1;
         if (actionIds[bestIdx] < 134) {
            if (this.absolute(posX[0] - posX[bestIdx]) < absDeltaX) {
               if (facing[0] == 1) {
                  posX[bestIdx] -= flags[109];
               } else {
                  posX[bestIdx] += flags[109];
               }

               absDeltaY = 2;
               effectFacing[bestIdx] = 3 - facing[0];
            } else {
               effectFacing[bestIdx] = facing[0];
               absDeltaY = 1;
            }

            effectCounters[bestIdx] = 3;
         }

         // Type 134 keeps its current action, and any unlisted type gets 31.
         switch (actionIds[bestIdx]) {
            case 128:
            case 133:
               if (hitPoints[bestIdx] >= 0) {
                  if (animFrame[bestIdx] >= 11 && animFrame[bestIdx] <= 18) {
                     if (actionIds[bestIdx] == 133 && this.randomRange(0, 100) < 50) {
                        actions[bestIdx] = 54;
                        break;
                     }

                     if (animFrame[bestIdx] == 17) {
                        actions[bestIdx] = 45;
                        break;
                     }

                     actions[bestIdx] = this.randomRange(47, 51);
                     break;
                  }

                  if (actionIds[bestIdx] == 133 && this.randomRange(0, 100) < 30) {
                     actions[bestIdx] = 54;
                     break;
                  }

                  switch (flags[114]) {
                     case 1:
                        actions[bestIdx] = this.randomRange(29, 32);
                        break;
                     case 3:
                        actions[bestIdx] = this.randomRange(32, 36);
                        break;
                     case 4:
                        actions[bestIdx] = this.randomRange(34, 41);
                  }
               } else if (animFrame[bestIdx] >= 11 && animFrame[bestIdx] <= 18) {
                  if (animFrame[bestIdx] == 17) {
                     actions[bestIdx] = 45;
                  } else {
                     actions[bestIdx] = this.randomRange(47, 51);
                  }
               } else {
                  actions[bestIdx] = this.randomRange(29, 41);
               }
               break;
            case 134:
               break;
            default:
               actions[bestIdx] = 31;
               liftHeights[bestIdx] = 0;
         }

         // Damage kinds start at 29, so kind 29 reads entry 0 of animationData[76].
         timers[bestIdx] = this.safeByteAt(this.animationData[76], actions[bestIdx] - 29);
         // hitPoints drops only when bit 1 of visitedRooms is set. Mode 1 ignores the multiplier.
         if (this.getBit(this.visitedRooms, 1) != 0) {
            if (flags[114] == 1) {
               hitPoints[bestIdx] -= this.randomRange(1, 3);
            } else if (flags[114] == 3) {
               hitPoints[bestIdx] -= this.randomRange(3, 5) * absDeltaY;
            } else {
               hitPoints[bestIdx] -= this.randomRange(2, 9) * absDeltaY;
            }
         }
      }
   }

   public void applyRangedAttacks() {
      // curType holds the reach in front of the player here, not a type: 51, 46 or 120 by mode.
      // Other modes keep the earlier values.
      switch (flags[114]) {
         case 0:
            curType = 51;
            barHeight = 21;
            absDeltaX = -1;
            break;
         case 2:
            curType = 46;
            barHeight = 15;
            absDeltaX = -1;
            break;
         case 5:
            curType = 120;
            barHeight = 22;
            absDeltaX = 37;
            if (facing[0] == 1) {
               flags[116] = -3;
               break;
            }

            flags[116] = 3;
            break;
         default:
            break;
      }

      for (int i = 1; i < 6; i++) {
         if (flags[114] == 5) {
            activeFlag[i] = 2;
         }

         if (actionIds[i] <= 135 && actions[i] != 43 && this.absolute(posY[0] - posY[i]) < barHeight) {
            int rangeStart;
            int rangeEnd;
            if (facing[0] == 1) {
               rangeStart = posX[0] - curType;
               rangeEnd = posX[0];
            } else {
               rangeStart = posX[0];
               rangeEnd = posX[0] + curType;
            }

            // Both ends are exclusive. Facing 2 at posX[0] = 100 in mode 0 hits only 101..150.
            // Only a slot that is hit is pushed.
            if (posX[i] > rangeStart && posX[i] < rangeEnd) {
               if (facing[0] == 1) {
                  posX[i] -= flags[109];
               } else {
                  posX[i] += flags[109];
               }
               liftHeights[i] = 0;
               this.setPendingFlag();
               if (actions[i] == 61) {
                  direction[i] = 3 - facing[0];
               } else {
                  facing[i] = 3 - facing[0];
                  direction[i] = facing[0];
               }

               if (posY[i] < posY[0]) {
                  posY[i]--;
               } else {
                  posY[i]++;
               }

               if (this.absolute(posX[0] - posX[i]) < absDeltaX) {
                  effectFacing[i] = 3 - facing[0];
                  absDeltaY = 2;
                  if (facing[0] == 1) {
                     posX[i] -= flags[109];
                  } else {
                     posX[i] += flags[109];
                  }
               } else {
                  effectFacing[i] = facing[0];
                  absDeltaY = 1;
               }

               effectCounters[i] = 3;
               damages[i] = this.randomRange(30, 33);
               switch (actionIds[i]) {
                  case 128:
                  case 133:
                     if (hitPoints[i] >= 0) {
                        if (animFrame[i] >= 11 && animFrame[i] <= 18) {
                           if (actionIds[i] == 133 && this.randomRange(0, 100) < 50) {
                              actions[i] = 54;
                              break;
                           }

                           if (animFrame[i] == 17) {
                              actions[i] = 45;
                              break;
                           }

                           actions[i] = this.randomRange(49, 51);
                           break;
                        }

                        if (actionIds[i] == 133 && this.randomRange(0, 100) < 30) {
                           actions[i] = 54;
                           break;
                        }

                        switch (flags[114]) {
                           case 0:
                              actions[i] = this.randomRange(30, 35);
                              break;
                           case 2:
                              actions[i] = this.randomRange(32, 36);
                              break;
                           case 5:
                              actions[i] = this.randomRange(36, 41);
                        }
                     } else if (animFrame[i] >= 11 && animFrame[i] <= 18) {
                        if (animFrame[i] == 17) {
                           actions[i] = 45;
                        } else {
                           actions[i] = this.randomRange(49, 51);
                        }
                     } else {
                        actions[i] = this.randomRange(32, 41);
                     }
                     break;
                  case 134:
                     break;
                  default:
                     actions[i] = 31;
                     liftHeights[i] = 0;
               }

               // Uses the same offset of 29 into animationData[76] as the melee path.
               timers[i] = this.safeByteAt(this.animationData[76], actions[i] - 29);
               switch (flags[114]) {
                  case 0:
                     if (flags[101] > 0) {
                        hitPoints[i] -= this.randomRange(1, 12);
                     } else {
                        hitPoints[i] -= this.randomRange(1, 5);
                     }
                     break;
                  case 2:
                     hitPoints[i] -= this.randomRange(5, 10);
                     break;
                  case 5:
                     // Mode 5 damage grows as the target gets closer. A combined distance of 10
                     // adds (34 - 10) / 3 = 8 on top of the 3..5 roll, and at 34 or more the bonus
                     // is 0. Another 100 is taken when flags[76] is 1.
                     hitPoints[i] -= this.randomRange(3, 5) + this.maxOf(0, 34 - this.approximateDistance(posX[0] - posX[i], posY[0] - posY[i])) / 3;
                     if (flags[76] == 1) {
                        hitPoints[i] -= 100;
                     }
               }
            }
         }
      }
   }

   /**
    * The effect plays on every call, even when nothing spawns.
    */
   public void spawnUnit() {
      this.playEffect(8);
      if (this.getBit(this.visitedRooms, 1) != 0) {
         // By default the unit is appended at itemCount. The first slot of kind 5 is reused
         // instead.
         absDeltaX = itemCount;

         for (loopIndex = 0; loopIndex < itemCount; loopIndex++) {
            if (itemIds[loopIndex] == 5) {
               absDeltaX = loopIndex;
               break;
            }
         }

         // The chosen slot is always 2 or lower. When itemCount is at most 2, the append slot is
         // itemCount itself. Otherwise a slot of kind 5 must exist at index 0..2.
         if (itemCount <= 2 || absDeltaX <= 2) {
            curType = -1;
            // The level code is flags[111] * 100 + flags[91], so 8 and 13 give 813. The
            // three listed codes drop one fixed item while its options entry is still 0.
            switch (flags[111] * 100 + flags[91]) {
               case 113:
                  if (this.options[77] == 0) {
                     curType = 77;
                  }
                  break;
               case 206:
                  if (this.options[36] == 0) {
                     curType = 36;
                     // Setting flags[117] stops updateHitCounters from raising counters for
                     // types below 39.
                     flags[117] = 1;
                  }
                  break;
               case 813:
                  if (this.options[30] == 0) {
                     curType = 30;
                  }
                  break;
               default:
                  barHeight = this.randomRange(0, 100);
                  // Levels 12 to 16 use their own table for rolls below 25. Elsewhere, rolls of 80
                  // or more spawn nothing.
                  if (flags[111] < 12 || flags[111] > 16 || barHeight >= 25) {
                     if (barHeight < 80) {
                        // A roll below 8 gives 0, 8..10 gives 1, 11..12 gives 2 and anything
                        // higher gives 3. Adding 116 then maps these to 116..119.
                        curType = this.randomRange(0, 16);
                        if (curType < 8) {
                           curType = 0;
                        } else if (curType < 11) {
                           curType = 1;
                        } else if (curType < 13) {
                           curType = 2;
                        } else {
                           curType = 3;
                        }

                        curType += 116;
                        this.clearFlag(curType);
                     }
                  } else {
                     if (barHeight < 20 && flags[111] % 2 == 0) {
                        if (flags[111] == 12) {
                           curType = 46;
                        } else if (flags[111] == 14) {
                           if (this.randomRange(0, 100) < 35) {
                              curType = 50;
                           } else {
                              curType = 47;
                           }
                        } else {
                           curType = 48;
                        }
                     } else {
                        curType = 46 + this.randomRange(0, 3);
                     }

                     // An item already marked 1 in options ends the call without spawning.
                     if (this.options[curType] == 1) {
                        return;
                     }
                  }
            }

            if (curType > 0) {
               // byteRows2[0] holds rows of three bytes with the kind first. The index of the
               // first matching row among 113 is stored.
               for (loopIndex = 0; loopIndex < 113; loopIndex++) {
                  barHeight = this.safeByteAt(this.byteRows2[0], loopIndex * 3);
                  if (barHeight == curType) {
                     itemRecords[absDeltaX] = loopIndex;
                     itemIds[absDeltaX] = barHeight;
                     break;
                  }
               }

               // The unit appears 3 to the right of posX[currentActor], at the same posY.
               itemX[absDeltaX] = posX[currentActor] + 3;
               itemY[absDeltaX] = posY[currentActor];
               itemFrames[absDeltaX] = this.safeByteAt(this.animationData[67], itemIds[absDeltaX]);
               // itemCount grows only when appending, not when a freed slot is reused.
               if (absDeltaX == itemCount) {
                  itemCount++;
               }
            }
         }
      }
   }

    /**
     * Chooses the next action and its timer for the current enemy from its alertness,
     * its type and its distance to the player.
     */
    public void updateAi() {
        // Types above 135 never choose a new action here.
        if (actionIds[currentActor] > 135) {
            return;
        }
        // Alertness 0 wakes at an approximateDistance below 37 and 1 below 150. Once set to 2 it is never
        // lowered here.
        switch (activeFlag[currentActor]) {
            case 0:
                curType = approximateDistance(posX[0] - posX[currentActor], posY[0] - posY[currentActor]);
                if (curType < 37) {
                    activeFlag[currentActor] = 2;
                }
                break;
            case 1:
                curType = approximateDistance(posX[0] - posX[currentActor], posY[0] - posY[currentActor]);
                if (curType < 150) {
                    activeFlag[currentActor] = 2;
                }
                break;
        }
        absDeltaY = approximateDistance(posX[0] - posX[currentActor], posY[0] - posY[currentActor]);
        switch (actionIds[currentActor]) {
            case 128:
                break;
            case 133:
                // A type 133 whose HP is below zero sets flags[71] to 109 while options[64] is 0.
                if (hitPoints[currentActor] < 0 && options[64] == 0) {
                    flags[71] = 109;
                    break;
                } else if (absDeltaY > 75 || randomRange(0, 100) < 30) {
                    actions[currentActor] = 54;
                    timers[currentActor] = 4;
                    break;
                } else {
                    break;
                }
            // Types other than 128 and 133 get a long timer of 99 and no new action.
            default:
                timers[currentActor] = 99;
                return;
        }
        // Frame 17 with HP below zero ends the enemy. It becomes type 137, and every type except
        // 133 first calls spawnUnit.
        if (animFrame[currentActor] == 17) {
            if (hitPoints[currentActor] < 0) {
                barHeight = actionIds[currentActor];
                if (barHeight != 133) {
                    spawnUnit();
                }
                actionIds[currentActor] = 137;
                liftHeights[currentActor] = 0;
                // Size tables 73 and 74 are indexed by type minus 126, so type 137 reads row 11.
                halfWidths[currentActor] = safeByteAt(animationData[73], actionIds[currentActor] - 126);
                halfDepths[currentActor] = safeByteAt(animationData[74], actionIds[currentActor] - 126);
                // The stage code is flags[111] * 100 + flags[91], so 8 and 13 give 813.
                if (currentActor == flags[73] && flags[111] * 100 + flags[91] == 813) {
                    flags[44] = 10;
                    screenState = 24;
                }
                actions[currentActor] = 61;
                timers[currentActor] = 0;
                return;
            }
            actions[currentActor] = 41;
            if (activeFlag[currentActor] == 2) {
                barHeight = randomRange(0, 10);
            } else {
                barHeight = randomRange(0, 30);
            }
            timers[currentActor] = 3 + barHeight;
            return;
        }
        if (animFrame[currentActor] == 11) {
            if (hitPoints[currentActor] < 0) {
                actions[currentActor] = 61;
                timers[currentActor] = 0;
                return;
            }
            actions[currentActor] = 44;
            if (activeFlag[currentActor] == 2) {
                barHeight = randomRange(0, 8);
            } else {
                barHeight = randomRange(4, 20);
            }
            timers[currentActor] = 1 + barHeight;
            return;
        }
        if (activeFlag[currentActor] == 2) {
            // While the player is in a state from 22 to 27, chasing enemies scatter in random
            // directions.
            if (actions[0] > 21 && actions[0] < 28) {
                direction[currentActor] = randomRange(1, 9);
            } else if (posX[currentActor] < posX[0] - 75) {
                if (posY[currentActor] < posY[0] - 13) {
                    direction[currentActor] = 8;
                } else if (posY[currentActor] > posY[0] + 13) {
                    direction[currentActor] = 6;
                } else {
                    direction[currentActor] = 2;
                }
            } else if (posX[currentActor] > posX[0] + 75) {
                if (posY[currentActor] < posY[0] - 13) {
                    direction[currentActor] = 7;
                } else if (posY[currentActor] > posY[0] + 13) {
                    direction[currentActor] = 5;
                } else {
                    direction[currentActor] = 1;
                }
            } else if (posY[currentActor] < posY[0] - 13) {
                direction[currentActor] = 4;
            } else if (posY[currentActor] > posY[0] + 13) {
                direction[currentActor] = 3;
            } else {
                if (posX[currentActor] < posX[0]) {
                    direction[currentActor] = 2;
                } else {
                    direction[currentActor] = 1;
                }
                // Lunge chance in percent: 80, minus 50 within 35 on x, minus 10 within 5 on y.
                // Fully close gives 20, so near enemies mostly try the grab (state 51).
                curType = 80;
                if (absolute(posX[currentActor] - posX[0]) < 35) {
                    curType -= 50;
                }
                if (absolute(posY[currentActor] - posY[0]) < 5) {
                    curType -= 10;
                }
                if (randomRange(0, 100) < curType) {
                    actions[currentActor] = 54;
                    timers[currentActor] = 4;
                } else {
                    actions[currentActor] = 51;
                    timers[currentActor] = 5;
                }
                facing[currentActor] = direction[currentActor];
                return;
            }
            actions[currentActor] = 4;
            timers[currentActor] = 5;
        } else {
            direction[currentActor] = randomRange(1, 9);
            if (randomRange(0, 100) < 70) {
                actions[currentActor] = 4;
                timers[currentActor] = 5;
            } else if (animFrame[currentActor] == 17 || animFrame[currentActor] == 11) {
                actions[currentActor] = 1;
                timers[currentActor] = randomRange(1, 5);
            } else {
                actions[currentActor] = 46;
                timers[currentActor] = 5;
            }
        }
        // Diagonals and sideways moves set facing from their x part. Directions 3 and 4 keep the
        // old facing.
        curType = direction[currentActor];
        if (curType == 6 || curType == 8 || curType == 2) {
            facing[currentActor] = 2;
        } else if (curType == 5 || curType == 7 || curType == 1) {
            facing[currentActor] = 1;
        }
    }

    /**
     * Standing step: keeps the actor in place (with collision) and counts its timer down.
     */
    public void stepAction() {
        switch (actionIds[currentActor]) {
            case 126:
                animFrame[0] = animFrames2[0] = safeByteAt(animationData[7], timers[0]);
                // A zero step still runs separation and the bounds, which keeps standing actors
                // from overlapping.
                moveAndSeparate(0, 0);
                timers[0] = timers[0] - 1;
                return;
            default:
                moveAndSeparate(0, 0);
                return;
            case 128:
            case 133:
                moveAndSeparate(0, 0);
                timers[currentActor] = timers[currentActor] - 1;
                return;
        }
    }

    /**
     * Player move step: moves by the step table and shows the matching frame.
     */
    public void advanceFrame() {
        absDeltaY = safeByteAt(animationData[6], timers[0]);
        moveAndSeparate(absDeltaY, 4);
        animFrame[0] = animFrames2[0] = safeByteAt(animationData[5], timers[0]);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Walk step for the player or an enemy. An enemy that is not chasing the player
     * skips the ticks on which its index matches the current phase.
     */
    public void handleAttackFrame() {
        switch (actionIds[currentActor]) {
            default:
                break;
            case 126:
                absDeltaY = safeByteAt(animationData[4], timers[0]);
                moveAndSeparate(absDeltaY, 4);
                animFrame[0] = animFrames2[0] = safeByteAt(animationData[3], timers[0]);
                break;
            case 128:
            case 133:
                // An idle enemy moves on only two ticks of three, because its index modulo 3
                // matches cursorShown on the third. That tick also holds its timer.
                if (activeFlag[currentActor] != 2 && currentActor % 3 == cursorShown) {
                    return;
                }
                absDeltaY = safeByteAt(animationData[54], timers[currentActor]);
                moveAndSeparate(absDeltaY, 1);
                animFrame[currentActor] = safeByteAt(animationData[53], timers[currentActor]);
                break;
        }
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Attack animation; the attack is applied when the player's timer reaches 2.
     */
    public void stepSwing() {
        if (timers[0] == 2) {
            applyRangedAttacks();
        }
        animFrame[currentActor] = safeByteAt(animationData[60], timers[currentActor]);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Attack animation; the attack is applied when the player's timer reaches 2.
     */
    public void stepThrust() {
        if (timers[0] == 2) {
            applyRangedAttacks();
        }
        animFrame[currentActor] = safeByteAt(animationData[59], timers[currentActor]);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Attack animation; the hit is applied when the player's timer reaches 1.
     */
    public void stepAim() {
        if (timers[0] == 1) {
            updateUnitMovement();
        }
        animFrame[currentActor] = safeByteAt(animationData[61], timers[currentActor]);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Animation with a sound effect on frame 3; the timer stops at 0.
     */
    public void stepJump() {
        if (timers[currentActor] == 3) {
            playEffect(2);
        }
        animFrame[currentActor] = safeByteAt(animationData[8], timers[currentActor]);
        animFrames2[currentActor] = animFrame[currentActor];
        // The timer holds at 0, so the last frame stays until another step changes the state.
        if (timers[currentActor] > 0) {
            timers[currentActor] = timers[currentActor] - 1;
        }
    }

    /**
     * Player attack; hits on frame 3 and switches the player to state 6 when done.
     */
    public void stepShoot() {
        if (timers[0] == 3) {
            playEffect(0);
            updateUnitMovement();
        }
        animFrame[currentActor] = safeByteAt(animationData[9], timers[currentActor]);
        animFrames2[currentActor] = animFrame[currentActor];
        timers[currentActor] = timers[currentActor] - 1;
        // The player leaves this attack one tick after timer 0, into state 6.
        if (timers[currentActor] < 0) {
            actions[0] = 6;
            timers[0] = 0;
        }
    }

    /**
     * Animation with a sound effect on frames 3 and 5; the timer stops at 0.
     */
    public void stepHold() {
        if (timers[currentActor] == 3 || timers[currentActor] == 5) {
            playEffect(2);
        }
        animFrame[currentActor] = safeByteAt(animationData[10], timers[currentActor]);
        animFrames2[currentActor] = safeByteAt(animationData[11], timers[currentActor]);
        if (timers[currentActor] > 0) {
            timers[currentActor] = timers[currentActor] - 1;
        }
    }

    /**
     * Player attack with forward movement; hits on frame 2 and switches the player
     * to state 8 when done.
     */
    public void stepFall() {
        if (timers[0] == 2) {
            playEffect(0);
            updateUnitMovement();
        }
        animFrame[currentActor] = safeByteAt(animationData[12], timers[currentActor]);
        animFrames2[currentActor] = safeByteAt(animationData[13], timers[currentActor]);
        absDeltaY = safeByteAt(animationData[14], timers[0]);
        moveAndSeparate(absDeltaY, 0);
        timers[currentActor] = timers[currentActor] - 1;
        if (timers[currentActor] < 0) {
            actions[0] = 8;
            timers[0] = 0;
        }
    }

    /**
     * Animation with a sound effect on frames 4 and 2; the timer stops at 0.
     */
    public void stepLand() {
        if (timers[currentActor] == 4 || timers[currentActor] == 2) {
            playEffect(2);
        }
        animFrame[currentActor] = safeByteAt(animationData[15], timers[currentActor]);
        animFrames2[currentActor] = safeByteAt(animationData[16], timers[currentActor]);
        if (timers[currentActor] > 0) {
            timers[currentActor] = timers[currentActor] - 1;
        }
    }

    /**
     * Player attack with forward movement; hits on frame 3 and switches the player
     * to state 10 when done.
     */
    public void stepHurt() {
        if (timers[0] == 3) {
            playEffect(0);
            applyRangedAttacks();
        }
        animFrame[currentActor] = safeByteAt(animationData[17], timers[currentActor]);
        animFrames2[currentActor] = safeByteAt(animationData[18], timers[currentActor]);
        absDeltaY = safeByteAt(animationData[19], timers[0]);
        moveAndSeparate(absDeltaY, 0);
        timers[currentActor] = timers[currentActor] - 1;
        if (timers[currentActor] < 0) {
            actions[0] = 10;
            timers[0] = 0;
        }
    }

    /**
     * Sets the player's standing frame.
     */
    public void initPlayerState() {
        liftHeights[0] = 0;
        animFrames2[0] = animFrame[0] = 22;
        // Player variants 4 and 5 show frame 41 on the second layer.
        if (flags[114] == 5 || flags[114] == 4) {
            animFrames2[0] = 41;
        }
        timers[0] = timers[0] - 1;
    }

    /**
     * Player knock-down animation. When it ends with no HP left, either a stage event
     * starts or the game-over handling runs.
     */
    public void stepRetreat() {
        animFrame[0] = animFrames2[0] = safeByteAt(animationData[63], timers[0]);
        timers[0] = timers[0] - 1;
        if (timers[currentActor] < 0) {
            actions[0] = 27;
            timers[0] = 1;
            if (hitPoints[0] < 0) {
                // The knock-down leads to a stage event only on stages 303 and 305, and only while
                // bit 1 of visitedRooms is clear. Every other case goes to showTitle.
                if (getBit(visitedRooms, 1) != 0 || flags[111] * 100 + flags[91] != 303 && flags[111] * 100 + flags[91] != 305) {
                    showTitle();
                    return;
                } else {
                    screenState = 24;
                    flags[44] = 6;
                    return;
                }
            }
        }
    }

    /**
     * Player animation that switches to state 12 once its timer runs out.
     */
    public void stepFallBack() {
        animFrame[0] = animFrames2[0] = safeByteAt(animationData[62], timers[0]);
        if (timers[0] > 0) {
            timers[0] = timers[0] - 1;
        } else {
            actions[0] = 12;
        }
    }

    /**
     * If the current enemy is close to the player, puts the player into the hit state,
     * turns it towards the enemy and takes HP.
     */
    public void checkContact() {
        // A positive offset means the enemy is to the player's right, so the player is knocked
        // towards -x (direction 1).
        curType = posX[currentActor] - posX[0];
        barHeight = absolute(posY[currentActor] - posY[0]);
        if (absolute(curType) < 30 && barHeight < 12) {
            if (curType > 0) {
                // Facing 1 comes from the -x directions. So frame 21 is shown when the enemy is
                // behind the player and 22 when it is in front.
                if (facing[0] == 1) {
                    animFrame[0] = 21;
                } else {
                    animFrame[0] = 22;
                }
                direction[0] = 1;
            } else {
                if (facing[0] == 1) {
                    animFrame[0] = 22;
                } else {
                    animFrame[0] = 21;
                }
                direction[0] = 2;
            }
            if (flags[114] == 5 || flags[114] == 4) {
                // The second layer uses frames 19 higher, so 21 and 22 become 40 and 41, matching
                // initPlayerState.
                animFrames2[0] = animFrame[0] + 19;
            } else {
                animFrames2[0] = animFrame[0];
            }
            // The enemy steps back half the gap: a gap of 20 moves it 10.
            posX[currentActor] = posX[currentActor] - curType / 2;
            playEffect(7);
            actions[0] = 26;
            // Type 133 hits take 15 HP and all others take 5.
            if (actionIds[currentActor] == 133) {
                hitPoints[0] -= 10;
            }
            hitPoints[0] -= 5;
            timers[0] = 2;
            // A grab attempt that lands instead turns into state 52 for 6 ticks.
            if (actions[currentActor] == 51) {
                actions[currentActor] = 52;
                timers[currentActor] = 6;
            }
            hitFlag = 0;
        }
    }

    /**
     * Enemy lunge attack: on frame 2 it closes a third of the gap and checks for a hit.
     */
    public void stepBlock() {
        animFrame[currentActor] = safeByteAt(animationData[57], timers[currentActor]);
        if (timers[currentActor] == 2) {
            // The integer division truncates towards zero, so a gap of 30 closes by 10 from either
            // side.
            posX[currentActor] -= (posX[currentActor] - posX[0]) / 3;
            checkContact();
        }
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Enemy attack that checks for a hit on frame 2.
     */
    public void stepCharge() {
        animFrame[currentActor] = safeByteAt(animationData[58], timers[currentActor]);
        if (timers[currentActor] == 2) {
            checkContact();
        }
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Enemy grab: moves towards the player and, if close enough when done, grabs the
     * player; otherwise it walks off in a random direction.
     */
    public void stepApproach() {
        // The last three ticks (timer 2, 1, 0) each close a third of the x gap.
        if (timers[currentActor] < 3) {
            posX[currentActor] += (posX[0] - posX[currentActor]) / 3;
        }
        animFrame[currentActor] = safeByteAt(animationData[55], timers[currentActor]);
        timers[currentActor] = timers[currentActor] - 1;
        if (timers[currentActor] < 0) {
            curType = absolute(posX[currentActor] - posX[0]);
            if (curType < 22 && absolute(posY[currentActor] - posY[0]) < 12) {
                // Closer than 10, the enemy is set 10 away on the side it faces from.
                if (curType < 10) {
                    if (facing[currentActor] == 2) {
                        posX[currentActor] = posX[0] - 10;
                    } else {
                        posX[currentActor] = posX[0] + 10;
                    }
                }
                actions[currentActor] = 53;
                timers[currentActor] = 5;
                playEffect(7);
                posY[currentActor] = (posY[currentActor] + posY[0]) / 2;
                // Both actors meet at their average y with the player one unit above it. State 19
                // also exempts the player from separation.
                actions[0] = 19;
                timers[0] = 5;
                posY[0] = posY[currentActor] - 1;
                return;
            }
            direction[currentActor] = randomRange(1, 9);
            actions[currentActor] = 4;
            timers[currentActor] = 5;
        }
    }

    /**
     * Enemy holding the player: drains the player's HP each tick, then walks off.
     */
    public void stepWait() {
        animFrame[currentActor] = safeByteAt(animationData[56], timers[currentActor]);
        timers[currentActor] = timers[currentActor] - 1;
        // The timer starts at 5, so the hold lasts six ticks: 6 HP plus a 15% chance of one more
        // each tick.
        hitPoints[0]--;
        if (randomRange(0, 100) < 15) {
            hitPoints[0]--;
        }
        if (timers[currentActor] < 0) {
            direction[currentActor] = randomRange(1, 9);
            actions[currentActor] = 4;
            timers[currentActor] = 5;
        }
    }

    /**
     * Hit reactions: picks the frame and movement tables for the current state and
     * moves the actor along them.
     */
    public void stepAttackCycle() {
        switch (actions[currentActor]) {
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                // Case 30 falls into 29 on purpose, sharing table 21 after setting frame 10.
                switch (actions[currentActor]) {
                    case 30:
                        animFrame[currentActor] = 10;
                    case 29:
                        baseIndex = 21;
                        break;
                    case 31:
                        baseIndex = 22;
                        break;
                    case 32:
                        animFrame[currentActor] = 10;
                        baseIndex = 23;
                        break;
                    case 33:
                        animFrame[currentActor] = 6;
                        baseIndex = 24;
                        break;
                    case 34:
                        animFrame[currentActor] = safeByteAt(animationData[26], timers[currentActor]);
                        baseIndex = 25;
                        break;
                    case 35:
                        animFrame[currentActor] = safeByteAt(animationData[28], timers[currentActor]);
                        baseIndex = 27;
                        break;
                    case 36:
                        animFrame[currentActor] = safeByteAt(animationData[30], timers[currentActor]);
                        baseIndex = 29;
                        break;
                    case 37:
                        animFrame[currentActor] = safeByteAt(animationData[32], timers[currentActor]);
                        baseIndex = 31;
                        break;
                    case 38:
                        animFrame[currentActor] = safeByteAt(animationData[34], timers[currentActor]);
                        baseIndex = 33;
                        break;
                    case 39:
                        animFrame[currentActor] = safeByteAt(animationData[36], timers[currentActor]);
                        baseIndex = 35;
                        break;
                    case 40:
                        if (timers[currentActor] == 4) {
                            // 3 - facing swaps 1 and 2.
                            facing[currentActor] = 3 - facing[currentActor];
                        }
                        animFrame[currentActor] = safeByteAt(animationData[37], timers[currentActor]);
                        liftHeights[currentActor] = safeByteAt(animationData[39], timers[currentActor]);
                        baseIndex = 38;
                        break;
                }
            // Cases 29 to 40 fall through to this break and then to the shared move below. That
            // move reads baseIndex before moveAndSeparate overwrites it.
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            default:
                break;
            case 47:
            case 48:
            case 49:
            case 50:
                switch (actions[currentActor]) {
                    default:
                        break;
                    case 47:
                        animFrame[currentActor] = safeByteAt(animationData[43], timers[currentActor]);
                        baseIndex = 42;
                        break;
                    case 48:
                        animFrame[currentActor] = safeByteAt(animationData[45], timers[currentActor]);
                        baseIndex = 44;
                        break;
                    case 49:
                        animFrame[currentActor] = safeByteAt(animationData[47], timers[currentActor]);
                        baseIndex = 46;
                        break;
                    case 50:
                        if (timers[currentActor] == 3) {
                            facing[currentActor] = 3 - facing[currentActor];
                        }
                        animFrame[currentActor] = safeByteAt(animationData[49], timers[currentActor]);
                        liftHeights[currentActor] = safeByteAt(animationData[50], timers[currentActor]);
                        baseIndex = 48;
                        break;
                }
                absDeltaY = safeByteAt(animationData[baseIndex], timers[currentActor]);
                moveAndSeparate(absDeltaY, 0);
                timers[currentActor] = timers[currentActor] - 1;
                return;
        }
        absDeltaY = safeByteAt(animationData[baseIndex], timers[currentActor]);
        moveAndSeparate(absDeltaY, 0);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Plays the frame table 51 in place.
     */
    public void stepStand() {
        animFrame[currentActor] = safeByteAt(animationData[51], timers[currentActor]);
        moveAndSeparate(0, 0);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Plays the frame table 26 in place.
     */
    public void stepCrouch() {
        animFrame[currentActor] = safeByteAt(animationData[26], timers[currentActor]);
        moveAndSeparate(0, 0);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Enemy waiting step: the timer only runs while the player is within the range
     * for its alertness; very close, type 136 attacks and the others end the wait.
     */
    public void checkAttackRange() {
        // This is called before curType is set, because moveAndSeparate overwrites curType.
        moveAndSeparate(0, 0);
        curType = approximateDistance(posX[0] - posX[currentActor], posY[0] - posY[currentActor]);
        // The timer only runs within 47, 57 or 150 for alertness 0, 1 or 2.
        if (activeFlag[currentActor] == 0) {
            barHeight = 47;
        } else if (activeFlag[currentActor] == 1) {
            barHeight = 57;
        } else {
            barHeight = 150;
        }
        if (curType < 37) {
            if (actionIds[currentActor] == 136) {
                actions[currentActor] = 42;
                timers[currentActor] = 3;
                return;
            } else {
                // -1 marks the wait as already over.
                timers[currentActor] = -1;
                return;
            }
        }
        if (curType < barHeight) {
            timers[currentActor] = timers[currentActor] - 1;
        }
    }

    /**
     * Stands still, then moves along table 40 for the last four frames.
     */
    public void stepDefend() {
        if (timers[currentActor] <= 3) {
            animFrame[currentActor] = safeByteAt(animationData[41], timers[currentActor]);
            absDeltaY = safeByteAt(animationData[40], timers[currentActor]);
            moveAndSeparate(absDeltaY, 1);
        } else {
            moveAndSeparate(0, 0);
        }
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Waits, then turns the actor into a type 128 enemy facing the other way.
     * On stage 813 the wait holds until options 67 and 52 allow it.
     */
    public void stepDeath() {
        moveAndSeparate(0, 0);
        // && binds tighter than ||, so on stage 813 the timer only runs while options[67] is 0 and
        // options[52] is 1.
        if (flags[111] * 100 + flags[91] != 813 || options[67] == 0 && options[52] == 1) {
            timers[currentActor] = timers[currentActor] - 1;
        }
        if (timers[currentActor] < 0) {
            actionIds[currentActor] = 128;
            actions[currentActor] = 41;
            timers[currentActor] = 1;
            animFrame[currentActor] = 11;
            facing[currentActor] = oppositeDirection(facing[currentActor]);
            // Row 2 (128 - 126) of the size tables.
            halfWidths[currentActor] = safeByteAt(animationData[73], actionIds[currentActor] - 126);
            halfDepths[currentActor] = safeByteAt(animationData[74], actionIds[currentActor] - 126);
        }
    }

    /**
     * Stands in place and shows frame 10 for the last two frames.
     */
    public void stepTurn() {
        if (timers[currentActor] <= 1) {
            animFrame[currentActor] = 10;
        }
        moveAndSeparate(0, 0);
        timers[currentActor] = timers[currentActor] - 1;
    }

    /**
     * Keeps the current actor inside the slanted side edges and the top and bottom
     * of the walkable area.
     */
    public void clampToBounds() {
        // Right edge: the x limit grows by half of y, so the walkable band widens lower down.
        // Example: centerX 200, half-width 8, y 40 gives the right limit 20 - 58 + 200 - 8 = 154.
        if (2 * (posX[currentActor] + halfWidths[currentActor] - roomWidth) + 117 >= posY[currentActor]) {
            posX[currentActor] = posY[currentActor] / 2 - 58 + roomWidth - halfWidths[currentActor];
        } else if (-2 * (posX[currentActor] - halfWidths[currentActor]) + 117 >= posY[currentActor]) {
            posX[currentActor] = -posY[currentActor] / 2 + 58 + halfWidths[currentActor];
        }
        if (posY[currentActor] - halfDepths[currentActor] < 0) {
            posY[currentActor] = halfDepths[currentActor];
        }
        if (posY[currentActor] + halfDepths[currentActor] > mapHeight) {
            posY[currentActor] = mapHeight - halfDepths[currentActor];
        }
    }

    /**
     * Moves the current actor in its direction, pushes it apart from overlapping
     * actors, and keeps it inside the walkable area.
     */
    public void moveAndSeparate(int offsetX, int offsetY) {
        // The callers' shared fields curType, barHeight, absDeltaX, absDeltaY, baseIndex,
        // shotType, loopIndex and dialogX are overwritten below, so a caller must read any of them
        // before this call, never after.
        int currentActor = this.currentActor;
        int scaledX = scale15(offsetX);
        int scaledY = scale15(offsetY);
        // step values are signed bytes
        if (scaledX > 127) {
            scaledX -= 256;
        }
        if (scaledY > 127) {
            scaledY -= 256;
        }
        // Direction codes: 1 is -x, 2 is +x, 3 is -y, 4 is +y, 5 is -x-y, 6 is +x-y, 7 is -x+y and
        // 8 is +x+y. Any other value leaves the position unchanged but still runs the separation
        // and the bounds.
        switch (direction[currentActor]) {
            case 1:
                posX[currentActor] -= scaledX;
                break;
            case 2:
                posX[currentActor] += scaledX;
                break;
            case 3:
                posY[currentActor] -= scaledY;
                break;
            case 4:
                posY[currentActor] += scaledY;
                break;
            case 5:
                posX[currentActor] -= scaledX;
                posY[currentActor] -= scaledY;
                break;
            case 6:
                posX[currentActor] += scaledX;
                posY[currentActor] -= scaledY;
                break;
            case 7:
                posX[currentActor] -= scaledX;
                posY[currentActor] += scaledY;
                break;
            case 8:
                posX[currentActor] += scaledX;
                posY[currentActor] += scaledY;
                break;
        }
        // 99 is the starting best value, so only a touching actor whose approximateDistance is below 99
        // can become the player's target.
        if (currentActor == 0) {
            flags[112] = 99;
            blockCount = -1;
        }
        dialogX = 6 + rowIndex - 1;
        while (dialogX >= 0) {
            // Actors of type above 142 take no part. A mover in state 19 is never pushed, so a
            // held player stays against the enemy holding it.
            if (dialogX != currentActor && actionIds[dialogX] <= 142 && actions[currentActor] != 19) {
                // While the mover's liftHeights is positive, it skips separation against every
                // actor. Another actor with a positive liftHeights is skipped on its own.
                if (liftHeights[currentActor] > 0) {
                    break;
                }
                if (liftHeights[dialogX] <= 0) {
                    curType = posX[currentActor] - posX[dialogX];
                    barHeight = posY[currentActor] - posY[dialogX];
                    absDeltaX = absolute(curType);
                    absDeltaY = absolute(barHeight);
                    baseIndex = halfWidths[currentActor] + halfWidths[dialogX];
                    shotType = halfDepths[currentActor] + halfDepths[dialogX];
                    // Two actors overlap when both gaps are within the summed half-sizes, edges
                    // included.
                    if (absDeltaX <= baseIndex && absDeltaY <= shotType) {
                        loopIndex = approximateDistance(curType, barHeight);
                        if (currentActor == 0 && flags[112] > loopIndex && (flagBits[dialogX] & 4) == 4) {
                            flags[112] = loopIndex;
                            blockCount = dialogX;
                        }
                        // Each push is half the overlap. Example: half-widths summing to 20 at a
                        // gap of 14 give 3, and half-heights summing to 10 at a gap of 6 give 2.
                        // Since 3 < 2 << 1, the push is along x.
                        absDeltaX = (baseIndex - absDeltaX) / 2;
                        absDeltaY = (shotType - absDeltaY) / 2;
                        if (absDeltaX < absDeltaY << 1) {
                            // The offset is taken mover minus other, so a negative value pushes
                            // the mover towards smaller x, away from the other actor.
                            if (curType < 0) {
                                absDeltaX = -absDeltaX;
                            }
                            // Against an actor without bit 1, the mover takes the whole push
                            // (twice the half). A pushable actor takes half of it the opposite
                            // way.
                            if ((flagBits[dialogX] & 1) == 0) {
                                posX[currentActor] += absDeltaX << 1;
                            } else {
                                posX[currentActor] += absDeltaX;
                                posX[dialogX] -= absDeltaX;
                            }
                        } else {
                            // baseIndex and shotType are reused here for the other actor's y and
                            // half-height. It is pushed only while it sits strictly inside 0 and
                            // mapHeight.
                            baseIndex = posY[dialogX];
                            shotType = halfDepths[dialogX];
                            if (barHeight < 0) {
                                absDeltaY = -absDeltaY;
                            }
                            if ((flagBits[dialogX] & 1) != 0 && baseIndex + shotType < mapHeight && baseIndex - shotType > 0) {
                                posY[currentActor] += absDeltaY;
                                posY[dialogX] -= absDeltaY;
                            } else {
                                posY[currentActor] += absDeltaY << 1;
                            }
                        }
                    }
                }
            }
            dialogX--;
        }
        // Same right-edge line as clampToBounds. Here the player may pass an exit whose doorTypes
        // entry is 39 or above, but only in walk states 4 or 5 and only while flags[117] is not 1.
        if (2 * (posX[currentActor] + halfWidths[currentActor] - roomWidth) + 117 >= posY[currentActor]) {
            // A negative index counts as 38, which is a closed edge.
            if (rightDoor < 0) {
                barHeight = 38;
            } else {
                barHeight = doorTypes[rightDoor];
            }
            if (barHeight >= 39 && currentActor == 0 && flags[117] != 1 && (actions[currentActor] == 4 || actions[currentActor] == 5)) {
                if (2 * (posX[0] + halfWidths[currentActor] - roomWidth) + 117 >= posY[currentActor] && screenState == 4 && facing[0] == 2) {
                    screenState = 6;
                }
                if (barHeight == 40) {
                    jumpHeights[currentActor] = 0;
                } else if (barHeight != 41 && (posY[currentActor] >= 37 || barHeight != 43)) {
                    // jumpHeights becomes half of how far the actor stands past the edge line. It is
                    // negated for type 41 and for type 43 above y 37, and it is 0 for type 40.
                    jumpHeights[currentActor] = (posY[currentActor] / 2 - 58 + roomWidth - posX[currentActor] - halfWidths[currentActor]) / 2;
                } else {
                    jumpHeights[currentActor] = -(posY[currentActor] / 2 - 58 + roomWidth - posX[currentActor] - halfWidths[currentActor]) / 2;
                }
            } else {
                posX[currentActor] = posY[currentActor] / 2 - 58 + roomWidth - halfWidths[currentActor];
                jumpHeights[currentActor] = 0;
            }
        } else if (-2 * (posX[currentActor] - halfWidths[currentActor]) + 117 >= posY[currentActor]) {
            // Mirror of the right-edge handling, using leftDoor and facing 1.
            if (leftDoor < 0) {
                curType = 38;
            } else {
                curType = doorTypes[leftDoor];
            }
            if (curType >= 39 && currentActor == 0 && flags[117] != 1 && (actions[currentActor] == 4 || actions[currentActor] == 5)) {
                if (-2 * (posX[currentActor] - halfWidths[currentActor]) + 117 >= posY[currentActor] && screenState == 4 && facing[0] == 1) {
                    screenState = 6;
                }
                if (curType == 40) {
                    jumpHeights[currentActor] = 0;
                } else if (curType != 41 && (posY[currentActor] >= 37 || curType != 43)) {
                    jumpHeights[currentActor] = -(58 - posY[currentActor] / 2 - posX[currentActor] + halfWidths[currentActor]) / 2;
                } else {
                    jumpHeights[currentActor] = (58 - posY[currentActor] / 2 - posX[currentActor] + halfWidths[currentActor]) / 2;
                }
            } else {
                posX[currentActor] = -posY[currentActor] / 2 + 58 + halfWidths[currentActor];
                jumpHeights[currentActor] = 0;
            }
        } else {
            jumpHeights[currentActor] = 0;
        }
        // Only one of the vertical limits is applied per call.
        if (posY[currentActor] - halfDepths[currentActor] < 0) {
            posY[currentActor] = halfDepths[currentActor];
        } else if (posY[currentActor] + halfDepths[currentActor] > mapHeight) {
            posY[currentActor] = mapHeight - halfDepths[currentActor];
        }
    }
	
	public void wrapText()
	{	
		flags[5] = 0; 
		int length = lengthOf(currentText);
		flags[4] = 0;
		int count = 0;
		flags[4] = 0;
		//先清空全部25行
		while (flags[4] < 25)
		{
			onMessage(helpLines[flags[4]], flags[9] + 2);
			helpLines[flags[4]] = "";   
			flags[4]++; 
		}
		flags[4] = 0;
		//每行最多flags[9]个字符，遇到"#n"强制换行
		while ((flags[4] < 25) && (count < length))
		{    		  
			onMessage(helpLines[flags[4]], flags[9] + 2);
			helpLines[flags[4]] = "";  
			// A line holds at most flags[9] characters, and the last line is shortened to what
			// remains of the text.
			int charsLeft = flags[9];
			int wideCount = 0;
			if (count + charsLeft > length)
				charsLeft = length - count;    	
			curType = 0;
			for (int ii = count; ii < count + charsLeft; ii++)
			{
				char cV = safeCharAt(currentText, ii);
				helpLines[flags[4]] = (new StringBuffer().append(" ").append(helpLines[flags[4]])).append(cV).toString();
				if ((cV & 0x80) == 1)
					wideCount = (wideCount + 1) % 2;
				else if (cV == '#' && safeCharAt(currentText, ii + 1) == 'n')
				{
					charsLeft = ii - count + 1;	        	   
					count = count + 2;
					curType = -1;
				}
			}           
			helpLines[flags[4]] = helpLines[flags[4]].trim();
			int used = charsLeft - wideCount;
			helpLines[flags[4]] = helpLines[flags[4]].substring(0, (used + curType <= helpLines[flags[4]].length()) ? used + curType : helpLines[flags[4]].length());
			helpLines[flags[4]] = (new StringBuffer().append(" ").append(helpLines[flags[4]])).append('\0').toString();
			helpLines[flags[4]] = helpLines[flags[4]].trim();
			//记录最大行宽
			if (flags[5] < used)
			{  
				flags[5] = used;          
			}    
			count = count + used;
			flags[4]++;
		}
	}
	
	public void updateGameState ()
	{  
		idleFrames = 10;
		// Once the countdown has expired, state 9 always moves to 46. Otherwise the game returns
		// to state 5 only when the 7/8 timers have run out, or flags[76] is 1.
		if (flags[56] < 0)
		{ 
			if (screenState == 9)
			{
				screenState = 46;
				setupViewport();
				drawGround();
				return;
			} 
			if ((flags[69] <= 0 && flags[68] <= 0 && screenState == 8) || (flags[76] == 1) || (flags[69] <= 0 && flags[68] <= 0 && screenState == 7))
			{     		    		
				stopAiTimer();
				setVolume(3);
				drawGround();
				setupViewport();
				screenState = 5; 		    					           
				stopEffect();
			} 
			return;
		}
		decrementCounter();
	}

	public void decrementCounter() {
		// Stops at -1, which is the value updateGameState treats as expired.
		if (flags[56] >= 0) {
			flags[56]--;
		}
	}	   

	public void drawClock ()
	{  
		drawBlinds();
		flags[31] = flags[31] + 3;
		if (screenState != 7)
		{
			if (flags[68] <= 0)
			{   
				// Seconds carry into minutes at 60 and minutes into the first field, which stops
				// at 59 instead of wrapping.
				clock[2] = clock[2] + 1;
				if (clock[2] > 59) 
				{  
					clock[2] = 0; 
					clock[1] = clock[1] + 1;
					if (clock[1] > 59)
					{ 
						clock[1] = 0;
						clock[0] = clock[0] + 1; 
						if (clock[0] > 59)
							clock[0] = 59;
					} 
				} 
				// Resetting to 4 and then counting down means the clock advances once every 5
				// calls. flags[69] drops by one on each advance, and a sound plays while it is
				// below 3.
				flags[68] = 4; 
				if (flags[69] < 3)
				{
					playEffect(2);
				}
				flags[69] = flags[69] - 1;
			}
			else
				flags[68] = flags[68] - 1;
	   
			if (flags[68] != 0)
			{
				setVolume(3);
			}
			else
				setVolume(4);
			barHeight = 0;
			//显示时、分、秒各两位数字
			for (loopIndex = 0; loopIndex < 3; loopIndex++)
			{
				curType = clock[loopIndex];
				// Digit glyphs are uiImages 91..100 for 0..9, so 47 draws images 95 and 98. Each
				// field is 36 pixels apart, and image 101 is the separator drawn between fields.
				drawFrameImage(centerX - 8 - 36 + loopIndex * 36, centerY, uiImages, 91 + curType / 10, barHeight, 0, 0, 0); 
				drawFrameImage(centerX + 5 - 36 + loopIndex * 36, centerY, uiImages, 91 + curType % 10, barHeight, 0, 0, 0);
			} 
			setVolume(4); 
			drawImage(centerX - 16, centerY, uiImages, 101);
			drawImage(centerX - 16 + 36, centerY, uiImages, 101);
		}
		else
		{  
			if (flags[69] == 3)
			{  
				if (flags[68] == 4)
					playEffect(3); 
				setVolume(4 + flags[68] / 2);
			}
			else if (flags[69] == 0)
				setVolume(6 - ((flags[68] - 1) / 2));        	     
			else
				setVolume(3);
		
			setTextStyle(hudFont, 0, 4, 1);
			drawTextAt(centerX, centerY - 7, currentText);
			if (flags[68] <= 0)
			{
				// In this state the countdown restarts at 5, so flags[69] drops once every 6
				// calls.
				flags[68] = 5;
				flags[69] = flags[69] - 1;
			}
			else
				flags[68] = flags[68] - 1;
		}
		onUpdate();   
	}

	public void updateAnimation ()
	{
		if (flags[30] > 0)
			flags[30]--;
		
		// flags[30] counts down. At 30 the player starts the dying action, and at 2 dialog 42
		// opens.
		if (flags[30] == 30)
		{
			actions[0] = 23;
			timers[0] = 10;
		}	
		else if (flags[30] == 2)
		{
			flags[44] = 42;
			setupDialog(); 			
		}
		
		if (randomRange(0, 4) == 0)
			curType = 0;  
		else
			curType = 1;
		
		if (bonusFlag != (curType))
		{
			bonusFlag = (curType);
		}
		
		//画面随机抖动
		scrollX = flags[17] + randomRange(-10, 11);
		scrollY = flags[18] + randomRange(-2, 3);			   
	}
	 
	//声音开启时，只播放优先级不低于当前音效的音效
	public void playEffect (int arg)
	{
		// Plays only when sound is on and either nothing is flagged as playing or the new effect's
		// priority byte is less than or equal to the current one's. The second byte table gives a
		// value that is scaled by 100 for startEventTimer.
		if (flags[88] == 1 && (flags[107] == 0 || safeByteAt(animationData[0], arg) <= safeByteAt(animationData[0], flags[106])))
		{
			flags[106] = arg;
			flags[107] = 1;
			playSound(arg);
			startEventTimer(safeByteAt(animationData[1], arg) * 100, 0);
		}
	}

	public void stopEffect()
	{
		// Clears the playing flag, so the next playEffect call always passes the priority check.
		flags[106] = 2;
		flags[107] = 0;
		stopSound();
	}  

	//两点距离的近似值
	public int approximateDistance(int p, int q)
	{
		int absP = absolute(p);
		int absQ = absolute(q);
		int c = minOf(absP, absQ);
		// Cheap approximation of sqrt(p*p + q*q) using only shifts: |p| + |q| minus about 5/8 of
		// the smaller one. For (10, 10) it gives 20 - 5 - 2 + 1 = 14, against a true 14.14. For
		// (3, 4) it gives 7 - 1 = 6, against 5, because the shifts round down on small values.
		return (absP + absQ - (c >> 1) - (c >> 2) + (c >> 3));
	}

	public void refreshLayers()
	{
		paintWorld();
		drawObjects();
		paintStatus();
	}

	public void refreshWithOverlay()
	{
		drawGround();
		paintWorld();
		drawObjects();
		paintStatus();
		if (flags[87] == 1)
		{
			drawOverlay();
		}
	}

	public void updateActors()
	{
		try
		{
			updatePlayer();
			// Slots 1..5 are the other actors, and slot 143 marks an empty slot. An action whose
			// timer has gone negative is replaced before it is dispatched.
			for (currentActor = 1; currentActor < 6; currentActor++)
			{
				if (actionIds[currentActor] != 143)
				{
					if (timers[currentActor] < 0)
					{
						updateAi();
					}
					switch (actions[currentActor])
					{
						case 1:
							stepAction();
							break;
						case 4:
							handleAttackFrame();
							break;
						case 29:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 36:
						case 37:
						case 38:
						case 39:
						case 40:
						case 47:
						case 48:
						case 49:
						case 50:
						case 59:
						case 60:
							stepAttackCycle();
							break;
						case 41:
							checkAttackRange();
							break;
						case 42:
							stepDefend();
							break;
						case 43:
							stepDeath();
							break;
						case 44:
							stepTurn();
							break;
						case 45:
							stepStand();
							break;
						case 46:
							stepCrouch();
							break;
						case 51:
							stepBlock();
							break;
						case 52:
							stepCharge();
							break;
						case 53:
							stepWait();
							break;
						case 54:
							stepApproach();
							break;
						case 61:
							moveAndSeparate(0, 0);
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer()).append("compute:").append(e).toString());
		}
	}

	public void updatePlayer()
	{
		currentActor = 0;
		// A finished action hands over to walking for 5 frames if it was a run, and to idling for
		// 8 frames otherwise.
		if (timers[0] < 0)
		{
			if (actions[0] == 5)
			{
				actions[0] = 4;
				timers[0] = 5;
			}
			else
			{
				actions[0] = 1;
				timers[0] = 8;
			}
			if (screenState == 5)
			{
				screenState = 4;
				// Progress for this key is recorded only the first time its bit is set. The
				// combined value 808 is recorded every time.
				if (getBit(visitedRooms, flags[98]) == 0 || flags[111] * 100 + flags[91] == 808)
				{
					onCommand(800, flags[111] * 100 + flags[91], 0);
				}
				setBit(visitedRooms, flags[98], 1);
			}
			else if (screenState == 6)
			{
				placeActor();
			}
		}
		switch (actions[0])
		{
			case 1:
				stepAction();
				updateHitCounters();
				return;
			case 2:
				timers[0]--;
				break;
			case 3:
			case 4:
				handleAttackFrame();
				updateHitCounters();
				return;
			case 5:
				advanceFrame();
				updateHitCounters();
				return;
			case 6:
				stepJump();
				return;
			case 7:
				stepShoot();
				return;
			case 8:
				stepHold();
				return;
			case 9:
				stepFall();
				return;
			case 10:
				stepLand();
				return;
			case 11:
				stepHurt();
				return;
			case 13:
				initPlayerState();
				return;
			case 15:
				animFrame[currentActor] = animFrames2[currentActor] = safeByteAt(animationData[2], timers[currentActor]);
				// The pickup happens at one frame only, when the countdown reaches 3.
				if (timers[currentActor] == 3)
				{
					if (bonusFlag == 0)
					{
						curType = itemIds[flags[10]];
						setFlag(curType);
						flags[46] = 0;
						switch (curType)
						{
							case 30:
								flags[72] = 0;
								setFlag(19);
								break;
							case 36:
								flags[117] = 0;
								break;
							case 72:
								// Collectible counts are capped at 99, and classCounts[3] at 10.
								classCounts[0] += 13;
								if (classCounts[0] > 99)
								{
									classCounts[0] = 99;
								}
								break;
							case 116:
							case 117:
							case 118:
								// Items 116..118 map to classCounts[0..2].
								barHeight = curType - 116;
								classCounts[barHeight] += randomRange(4, 10 + flags[111]);
								if (classCounts[barHeight] > 99)
								{
									classCounts[barHeight] = 99;
								}
								// If the item just collected is the one selected in flags[114]
								// (values 3..5), its two-digit display glyphs are refreshed. A
								// count of 47 gives 36 and 39.
								if (flags[114] - 3 == barHeight)
								{
									flags[57] = 32 + classCounts[barHeight] / 10;
									flags[58] = 32 + classCounts[barHeight] % 10;
								}
								break;
							case 119:
								classCounts[3]++;
								if (classCounts[3] > 10)
								{
									classCounts[3] = 10;
								}
								break;
							default:
								break;
						}
						screenState = 34;
					}
					else
					{
						flags[44] = 76;
						screenState = 26;
						setupDialog();
					}
				}
				timers[currentActor]--;
				return;
			case 16:
				stepThrust();
				return;
			case 17:
				stepSwing();
				return;
			case 18:
				stepAim();
				return;
			case 19:
				animFrame[0] = animFrames2[0] = 19;
				absDeltaX = safeByteAt(animationData[64], timers[0]);
				moveAndSeparate(0, absDeltaX);
				timers[0]--;
				if (timers[0] < 0 && hitPoints[0] < 0)
				{
					actions[0] = 23;
					timers[0] = 10;
					return;
				}
				break;
			case 22:
				liftHeights[0] = safeByteAt(animationData[66], timers[0]);
				animFrame[0] = animFrames2[0] = 21;
				if (flags[114] == 5 || flags[114] == 4)
				{
					animFrames2[0] = 40;
				}
				timers[0]--;
				// When the knock-back ends, negative hit points lead to dying for 10 frames, and
				// anything else leads to recovering for 1 frame.
				if (timers[0] < 0)
				{
					if (hitPoints[0] < 0)
					{
						actions[0] = 23;
						timers[0] = 10;
						return;
					}
					actions[0] = 13;
					timers[0] = 1;
					return;
				}
				break;
			case 23:
				stepRetreat();
				return;
			case 24:
				stepFallBack();
				return;
			case 26:
				hitPoints[0]--;
				animFrames2[0] = animFrame[0];
				if (flags[114] == 5 || flags[114] == 4)
				{
					animFrames2[0] += 19;
				}
				absDeltaX = safeByteAt(animationData[65], timers[0]);
				moveAndSeparate(absDeltaX, 0);
				liftHeights[0] = 0;
				timers[0]--;
				if (timers[0] < 0 && hitPoints[0] < 0)
				{
					actions[0] = 23;
					timers[0] = 10;
					return;
				}
				break;
			case 27:
				if (screenState != 4)
				{
					timers[currentActor]--;
					return;
				}
				break;
			default:
				break;
		}
	}

	//资源文件中每张图片前有5位数字表示长度，先跳过skipCount张
	public void loadImages(String path, Image[] images, int start, int end, int skipCount)
	{
		byte[] sizeBytes = new byte[5];
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			for (int n = 0; n < skipCount; n++)
			{
				for (int k = 0; k < sizeBytes.length; k++)
				{
					// Each entry begins with a 5-character ASCII decimal length, for example
					// "01234", followed by that many image bytes. At end of stream read() gives
					// -1, parseInt then throws, and the catch below ends loading silently.
					sizeBytes[k] = (byte) in.read();
				}
				// skip() may pass over fewer bytes than asked, so the entry is read through instead.
				new DataInputStream(in).readFully(new byte[Integer.parseInt(new String(sizeBytes))]);
			}
			int remaining = end;
			int index = start;
			// Loads end - skipCount images into consecutive slots starting at start. With start 0,
			// end 10 and skipCount 3, the first 3 entries are skipped and 7 images go into slots
			// 0..6.
			while (remaining > skipCount)
			{
				for (int k = 0; k < sizeBytes.length; k++)
				{
					sizeBytes[k] = (byte) in.read();
				}
				int size = Integer.parseInt(new String(sizeBytes));
				byte[] data = new byte[size];
				for (int k = 0; k < size; k++)
				{
					data[k] = (byte) in.read();
				}
				images[index] = Image.createImage(data, 0, size);
				// Forces a collection and a short pause on every slot index divisible by 5, to
				// limit heap growth while decoding many images in a row.
				if (index % 5 == 0)
				{
					Runtime.getRuntime().gc();
					delay(30);
				}
				remaining--;
				index++;
			}
			// Any failure skips the close and leaves later slots as they were. Callers get no
			// signal that loading stopped early.
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	public void delay(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public char safeCharAt(String s, int index)
	{
		try
		{
			// A null string or an out-of-range index yields '\0' instead of throwing.
			if (index >= 0 && s != null && index < s.length())
			{
				return s.charAt(index);
			}
			return '\0';
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer()).append("getchar:").append(e).toString());
			return '\0';
		}
	}

	public byte safeByteAt(byte[] data, int index)
	{
		// A negative index gives -1. An index past the end still throws.
		if (index < 0)
		{
			return -1;
		}
		return data[index];
	}
	  
	public void  setClipRect(int x,int y,int right,int bottom )
	{
		// The last two arguments are the inclusive right and bottom edges, not a size. (10, 20,
		// 29, 39) gives a 20x20 clip.
		bufferGraphics.setClip(x,y,right-x+1,bottom-y+1);
	}
   
	public void drawImage(int x, int y,Image[] images,int idx) 
	{		  
		try{
			Image  src = null;
			// Each image array has its own anchor table, and the anchor is subtracted so that (x,
			// y) marks the anchor point. Arrays not listed in this chain draw nothing.
			if (images == aboutImages)
			{
				if(idx>2&&idx<9)
				{
					src = aboutImages[idx];						 
					x = x-aboutAnchors[idx][0];
					y = y-aboutAnchors[idx][1];  
					// These two about-screen images sit a further 10 pixels to the left.
					if(idx == 4||idx == 8)
					{
						x=x-10;
					}
				}
				else
				{
					x = x-aboutAnchors[idx][0];
					y = y-aboutAnchors[idx][1];  
					src = aboutImages[idx];				
				}
			}
			else if (images == uiImages)
			{
				x = x-uiAnchors[idx][0];
				y = y-uiAnchors[idx][1];
				src = uiImages[idx];
			}
			else if(images == backgroundImages)
			{
				// Background images above index 97 are never drawn.
				if(idx>97)
					return;
				x = x-backgroundAnchors[idx][0];
				y = y-backgroundAnchors[idx][1]; 
				src = backgroundImages[idx];
			}
			else if (images == actorImages)
			{
				x = x-actorAnchors[idx][0];
				y = y-actorAnchors[idx][1];
				src = actorImages[idx];
			}
			else if (images == charImages)
			{
				x = x-charAnchors[idx][0];
				y = y-charAnchors[idx][1];	 
				src = charImages[idx];
			}
			else if (images == knifeImages)
			{
				x = x-knifeAnchors[idx][0];
				y = y-knifeAnchors[idx][1]; 				
				src = knifeImages[idx];
			}
			else if (images == axeImages)
			{
				x = x-axeAnchors[idx][0];
				y = y-axeAnchors[idx][1]; 				
				src = axeImages[idx];
			}		
			else if (images == rifleImages)
			{
				x = x-rifleAnchors[idx][0];
				y = y-rifleAnchors[idx][1];  			
				src = rifleImages[idx];
			}
			else if (images == itemImages)
			{
				x = x-itemAnchors[idx][0];
				y = y-itemAnchors[idx][1];  			
				src = itemImages[idx];
			}
			else if (images == swordImages)
			{
				x = x-swordAnchors[idx][0];
				y = y-swordAnchors[idx][1];  			
				src = swordImages[idx];
			}	
			else if (images == zombieImages)
			{
				x = x-zombieAnchors[idx][0];
				y = y-zombieAnchors[idx][1];  			
				src = zombieImages[idx];
			}		
			else if (images == gunImages)
			{
				x = x-gunAnchors[idx][0];
				y = y-gunAnchors[idx][1];  			
				src = gunImages[idx];
			}
			if(src!=null)    
				bufferGraphics.drawImage(src, x , y , 0);
		}
		catch(Exception e)
		{
			System.out.println((new StringBuffer()).append("error in copyimage :").append(e).toString());
		}
	}

	//direction: 0正常 1水平翻转 2垂直翻转 3旋转180度
	public void drawImageDirected(int x, int y,Image[] images,int idx,int direction) 
	{		  
		try{
			Image src = null;
			if (images == aboutImages)
			{
				if(direction==1)
					x=x-aboutAnchors[idx][0]-aboutWidths[idx]+2*aboutAnchors[idx][0];
				else
					x=x-aboutAnchors[idx][0]; 
		         
				y = y-aboutAnchors[idx][1];  
				src = aboutImages[idx];		
			}
			else if (images == uiImages)
			{
				if(direction==1)
					x=x-uiAnchors[idx][0]-uiWidths[idx]+2*uiAnchors[idx][0];
				else
					x=x-uiAnchors[idx][0]; 
			 
				y = y-uiAnchors[idx][1];  
				src = uiImages[idx]; 			 
			}
			else if (images == backgroundImages)
			{
				if(direction==1)
					x=x-backgroundAnchors[idx][0]-backgroundWidths[idx]+2*backgroundAnchors[idx][0];
				else
					x=x-backgroundAnchors[idx][0]; 
			 
				y = y-backgroundAnchors[idx][1];  
				src = backgroundImages[idx];   			
			}		 
			else if (images == actorImages)
			{
				if(direction==1)
					x=x-actorAnchors[idx][0]-actorWidths[idx]+2*actorAnchors[idx][0];           
				else
					x=x-actorAnchors[idx][0]; 
			  
				y = y-actorAnchors[idx][1];
				src = actorImages[idx];
			}					
			else if (images == charImages)
			{
				if(direction==1)
					x=x-charAnchors[idx][0]-charWidths[idx]+2*charAnchors[idx][0];           
				else
					x=x-charAnchors[idx][0]; 
		     
				y = y-charAnchors[idx][1];
				src = charImages[idx];			
			}
			else if (images == knifeImages)
			{
				if(direction==1)
					x=x-knifeAnchors[idx][0]-knifeWidths[idx]+2*knifeAnchors[idx][0];
				else
					x=x-knifeAnchors[idx][0]; 
			 
				y = y-knifeAnchors[idx][1];  
				src = knifeImages[idx];         
			}
			else if (images == axeImages)
			{
				if(direction==1)
					x=x-axeAnchors[idx][0]-axeWidths[idx]+2*axeAnchors[idx][0];
				else
					x=x-axeAnchors[idx][0]; 
			 
				y = y-axeAnchors[idx][1];  
				src = axeImages[idx];		
			}
			else if (images == rifleImages)
			{
				if(direction==1)
					x=x-rifleAnchors[idx][0]-rifleWidths[idx]+2*rifleAnchors[idx][0];
				else
					x=x-rifleAnchors[idx][0]; 
			 
				y = y-rifleAnchors[idx][1];  
				src = rifleImages[idx];
			}
			else if (images == itemImages)
			{
				if(direction==1)
					x=x-itemAnchors[idx][0]-itemWidths[idx]+2*itemAnchors[idx][0];
				else
					x=x-itemAnchors[idx][0]; 
			 
				y = y-itemAnchors[idx][1];  
				src = itemImages[idx];
			}
			else if (images == swordImages)
			{
				if(direction==1)
					x=x-swordAnchors[idx][0]-swordWidths[idx]+2*swordAnchors[idx][0];
				else
					x=x-swordAnchors[idx][0]; 
			 
				y = y-swordAnchors[idx][1];  
				src = swordImages[idx];
			}	
			else if (images == zombieImages)
			{
				if(direction==1)
					x=x-zombieAnchors[idx][0]-zombieWidths[idx]+2*zombieAnchors[idx][0];
				else
					x=x-zombieAnchors[idx][0]; 
			 
				y = y-zombieAnchors[idx][1];  
				src = zombieImages[idx];
			}
			else if (images == gunImages)
			{
				if(direction==1)
					x=x-gunAnchors[idx][0]-gunWidths[idx]+2*gunAnchors[idx][0];
				else
					x=x-gunAnchors[idx][0]; 
			 
				y = y-gunAnchors[idx][1];  
				src = gunImages[idx];
			}
		
			if(src!=null)
			{
				directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
				// Only directions 0 to 3 draw anything. Directions 1, 2 and 3 go through the Nokia
				// DirectGraphics API, and 0 uses the standard call with TOP|LEFT (20).
				if(direction==1)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
				}
				else if(direction==2)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.FLIP_VERTICAL);
				}
				else if(direction==3)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.ROTATE_180);
				}
				else if(direction==0)
				{
					bufferGraphics.drawImage(src, x, y,20);
				}
			}
		}
		catch(Exception e)
		{  			
			System.out.println((new StringBuffer()).append("copyimagedir:").append(e).toString());
		}
	}

	public void  fillRectangle(int x,int y,int width,int height)
	{
		// Unlike setClipRect, the right and bottom edges here are exclusive. (10, 20, 30, 40)
		// fills 20x20.
		bufferGraphics.fillRect(x,y,width-x,height-y);
	}

	public void setSoundMode(int offset,int dx)
	{	
		fullscreenFlag=false;
		dragX=offset;
		// A dx of 0 gives +1 and any other value gives -1.
		if(dx==0)
			dragStartY=1;
		else
			dragStartY=-1;
	}

    /**
     * Clears aiTimerOff and stores interval in aiInterval. A mode of 0 gives +1, which makes the
     * timer fire once, and any other value gives -1.
     */
    public void startAiTimer(int interval, int mode) {
        aiTimerOff = false;
        GameScreen.aiInterval = interval;
        if (mode == 0) {
            GameScreen.aiTimerStop = 1;
            return;
        }
        GameScreen.aiTimerStop = -1;
    }
    
    /**
     * Clears eventTimerOff and stores interval in eventInterval. A mode of 0 gives +1, which makes
     * the timer fire once, and any other value gives -1.
     */
    public void startEventTimer(int interval, int mode) {
        eventTimerOff = false;
        GameScreen.eventInterval = interval;
        if (mode == 0) {
            GameScreen.eventTimerStop = 1;
            return;
        }
        GameScreen.eventTimerStop = -1;
    }
    
    public void stopAiTimer() {
        aiTimerOff = true;
    }
    
    public void stopEventTimer() {
        eventTimerOff = true;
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
                this.bufferGraphics.fillRect(0, 0, 240, 320);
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
                GameScreen.flags[12] = 42;
                GameScreen.screenState = 77;
                GameScreen.flags[18] = 0;
                // A negative row index is clamped to 0 before it sets the highlight position.
                if (GameScreen.flags[14] < 0) {
                    GameScreen.flags[14] = 0;
                }
                GameScreen.textX = GameScreen.centerX;
                GameScreen.textY = GameScreen.centerY - 67;
                this.clearScreen(0);
                this.setColorIndex(0);
                this.fillRectangle(GameScreen.panelX, GameScreen.panelY, GameScreen.clipRight, GameScreen.bottomY);
                // Rows are 27 pixels apart. Row 2 places flags[15] at textY + 54, which is centerY
                // - 13.
                GameScreen.flags[15] = GameScreen.textY + 27 * GameScreen.flags[14];
                GameScreen.flags[30] = -2;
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
                GameScreen.flags[30] = -2;
                return;
            }
            case 2: {
                this.clearScreen(0);
                return;
            }
            case 3: {
                this.clearScreen(0);
                // flags[97] values 11 and 12 use overlay frame 62, and all others use frame 7.
                if (GameScreen.flags[97] >= 11 && GameScreen.flags[97] <= 12) {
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
                    // The overlay is skipped while attackRangeX or actionKey is 66, or flags[97]
                    // is 15.
                    if (GameScreen.attackRangeX != 66 && GameScreen.actionKey != 66 && GameScreen.flags[97] != 15) {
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
        if (this.bufferImage == null) {
            return;
        }
        // Anchor 20 is TOP | LEFT. A null backImage draws nothing.
        g.drawImage(this.bufferImage, 0, 0, 20);
    }
    
    public void setColorRgb(final int red, final int green, final int blue) {
        this.bufferGraphics.setColor(red, green, blue);
    }
    
    public void setColorIndex(final int color) {
        this.bufferGraphics.setColor(color);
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
        this.bufferGraphics.setFont(this.smallFont2);
        this.bufferGraphics.drawString(text, x, y, this.menuCount);
    }
    
    public void drawFrame(final int x1, final int y1, final int x2, final int y2) {
        // Widths shrink by one so the outline spans x1 to x2 - 1. For x1 10 and x2 20 that covers
        // pixels 10 to 19, the same span fillRoundBox fills.
        this.bufferGraphics.drawRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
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
        this.bufferGraphics.drawLine(x1, y, x2, y);
    }
    
    public void drawVLine(final int x, final int y1, final int y2) {
        this.bufferGraphics.drawLine(x, y1, x, y2);
    }
    
    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        this.bufferGraphics.drawLine(x1, y1, x2, y2);
    }
    
    public void setTextStyle(final Font font, final int color, final int index, final int align) {
        // Colour codes not listed fall back to white.
        switch (color) {
            case 0: {
                this.bufferGraphics.setColor(255, 255, 255);
                break;
            }
            case 1: {
                this.bufferGraphics.setColor(192, 192, 192);
                break;
            }
            case 2: {
                this.bufferGraphics.setColor(128, 128, 128);
                break;
            }
            case 3: {
                this.bufferGraphics.setColor(0, 0, 0);
                break;
            }
            case 60: {
                this.bufferGraphics.setColor(128, 160, 192);
                break;
            }
            case 64: {
                this.bufferGraphics.setColor(128, 192, 192);
                break;
            }
            case 87: {
                this.bufferGraphics.setColor(192, 128, 128);
                break;
            }
            case 91: {
                this.bufferGraphics.setColor(192, 160, 128);
                break;
            }
            case 109: {
                this.bufferGraphics.setColor(255, 0, 0);
                break;
            }
            case 118: {
                this.bufferGraphics.setColor(255, 128, 128);
                break;
            }
            case 125: {
                this.bufferGraphics.setColor(255, 192, 0);
                break;
            }
            case 126: {
                this.bufferGraphics.setColor(255, 192, 128);
                break;
            }
            case 131: {
                this.bufferGraphics.setColor(255, 224, 192);
                break;
            }
            default:
                this.bufferGraphics.setColor(255, 255, 255);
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
        this.bufferGraphics.drawRoundRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1, n << 1, n << 1);
    }
    
    public void drawBoxAt(final int x1, final int y1, final int x2, final int y2, final int n) {
        this.fillRectangle(x1, y1, x2, y2);
    }
    
    public void drawFrameImage(final int n, final int n2, final Image[] array, final int n3, final int n4, final int n5, final int n6, final int n7) {
        this.drawImageDirected(n, n2, array, n3, n6);
    }
    
    public void fillRoundBox(final int x1, final int y1, final int x2, final int y2, final int n) {
        this.bufferGraphics.fillRoundRect(x1, y1, x2 - x1, y2 - y1, n << 1, n << 1);
    }
    
    public void drawTextAt(final int x, final int y, final String text) {
        // A null text draws nothing and keeps the anchor.
        if (text == null) {
            return;
        }
        this.bufferGraphics.drawString(text, x, y, this.menuCount);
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
        // exactly 360, which falls to the last case and reads sineTable[0].
        if (i < 0) {
            i = 360 + i % 360;
        }
        if (i <= 90) {
            return GameScreen.sineTable[i] * 100;
        }
        if (i <= 180) {
            return GameScreen.sineTable[180 - i] * 100;
        }
        if (i <= 270) {
            // For example, 200 degrees gives -sineTable[20] * 100.
            return -1 * GameScreen.sineTable[i - 180] * 100;
        }
        return -1 * GameScreen.sineTable[360 - i] * 100;
    }
    
    public void fillScreenRgb(final int r, final int g, final int b) {
        this.bufferGraphics.setColor(r, g, b);
        this.bufferGraphics.fillRect(0, 0, 240, 320);
    }
    
    public void clearScreen(final int color) {
        this.bufferGraphics.setColor(color);
        this.bufferGraphics.fillRect(0, 0, 240, 320);
    }
    
    public void onLoadData(final int[] array) {
    }
    
    public void readClock(final int[] array) {
        this.calendar.setTime(new Date(System.currentTimeMillis()));
        // Eight is added to the hour, which wraps after 23, so 20:00 stores 4. clockDigits needs
        // at least four slots.
        GameScreen.clockDigits[0] = (this.calendar.get(Calendar.HOUR_OF_DAY) + 8) % 24;
        GameScreen.clockDigits[1] = this.calendar.get(Calendar.MINUTE);
        GameScreen.clockDigits[2] = this.calendar.get(Calendar.SECOND);
        GameScreen.clockDigits[3] = this.calendar.get(Calendar.MILLISECOND);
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
    
    public void loadRecord(final int[] array, final int n) {
        this.loadSettings();
    }
    
    public void saveRecord(final int[] array, final int n) {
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
            // read may return fewer bytes than asked, so it is called until size bytes or the end.
            int done = 0;
            int count;
            while (done < size && (count = inputStream.read(bb, done, size - done)) > 0) {
                done += count;
            }
            inputStream.close();
        }
        catch (Exception ex) {
            return null;
        }
        return bb;
    }
    
    public void loadSounds() {
        try {
            for (int i = 0; i < GameScreen.soundNames.length; ++i) {
                // Names come from soundNames and byte sizes from soundSizes at the same index, so
                // both arrays must line up. The first failure stops the loop, and later sounds
                // stay unloaded.
                this.sounds[i] = new Sound(readResource("/" + GameScreen.soundNames[i] + ".ott", GameScreen.soundSizes[i]), Sound.FORMAT_TONE);
            }
        }
        catch (Exception ex) {}
    }
    
    public void playSound(final int soundIndex) {
        try {
            // Sounds play only while flags[88] is 1. The current sound is stopped first, so only
            // one sound plays at a time.
            if (GameScreen.flags[88] != 1) {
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
                    n = n - GameScreen.uiAnchors[index][0] - GameScreen.uiWidths[index] + 2 * GameScreen.uiAnchors[index][0];
                }
                else {
                    n -= GameScreen.uiAnchors[index][0];
                }
                image = GameScreen.uiImages[index];
                n2 -= GameScreen.uiAnchors[index][1];
            }
            else if (array == GameScreen.backgroundImages) {
                if (n3 == 1) {
                    n = n - GameScreen.backgroundAnchors[index][0] - GameScreen.backgroundWidths[index] + 2 * GameScreen.backgroundAnchors[index][0];
                }
                else {
                    n -= GameScreen.backgroundAnchors[index][0];
                }
                image = GameScreen.backgroundImages[index];
                n2 -= GameScreen.backgroundAnchors[index][1];
            }
            else if (array == GameScreen.actorImages) {
                if (n3 == 1) {
                    n = n - GameScreen.actorAnchors[index][0] - GameScreen.actorWidths[index] + 2 * GameScreen.actorAnchors[index][0];
                }
                else {
                    n -= GameScreen.actorAnchors[index][0];
                }
                image = GameScreen.actorImages[index];
                n2 -= GameScreen.actorAnchors[index][1];
            }
            else if (array == GameScreen.charImages) {
                if (n3 == 1) {
                    n = n - GameScreen.charAnchors[index][0] - GameScreen.charWidths[index] + 2 * GameScreen.charAnchors[index][0];
                }
                else {
                    n -= GameScreen.charAnchors[index][0];
                }
                image = GameScreen.charImages[index];
                n2 -= GameScreen.charAnchors[index][1];
            }
            else if (array == GameScreen.knifeImages) {
                if (n3 == 1) {
                    n = n - GameScreen.knifeAnchors[index][0] - GameScreen.knifeWidths[index] + 2 * GameScreen.knifeAnchors[index][0];
                }
                else {
                    n -= GameScreen.knifeAnchors[index][0];
                }
                image = GameScreen.knifeImages[index];
                n2 -= GameScreen.knifeAnchors[index][1];
            }
            else if (array == GameScreen.axeImages) {
                if (n3 == 1) {
                    n = n - GameScreen.axeAnchors[index][0] - GameScreen.axeWidths[index] + 2 * GameScreen.axeAnchors[index][0];
                }
                else {
                    n -= GameScreen.axeAnchors[index][0];
                }
                image = GameScreen.axeImages[index];
                n2 -= GameScreen.axeAnchors[index][1];
            }
            else if (array == GameScreen.rifleImages) {
                if (n3 == 1) {
                    n = n - GameScreen.rifleAnchors[index][0] - GameScreen.rifleWidths[index] + 2 * GameScreen.rifleAnchors[index][0];
                }
                else {
                    n -= GameScreen.rifleAnchors[index][0];
                }
                image = GameScreen.rifleImages[index];
                n2 -= GameScreen.rifleAnchors[index][1];
            }
            else if (array == GameScreen.itemImages) {
                if (n3 == 1) {
                    n = n - GameScreen.itemAnchors[index][0] - GameScreen.itemWidths[index] + 2 * GameScreen.itemAnchors[index][0];
                }
                else {
                    n -= GameScreen.itemAnchors[index][0];
                }
                image = GameScreen.itemImages[index];
                n2 -= GameScreen.itemAnchors[index][1];
            }
            else if (array == GameScreen.swordImages) {
                if (n3 == 1) {
                    n = n - GameScreen.swordAnchors[index][0] - GameScreen.swordWidths[index] + 2 * GameScreen.swordAnchors[index][0];
                }
                else {
                    n -= GameScreen.swordAnchors[index][0];
                }
                image = GameScreen.swordImages[index];
                n2 -= GameScreen.swordAnchors[index][1];
            }
            else if (array == GameScreen.zombieImages) {
                if (n3 == 1) {
                    n = n - GameScreen.zombieAnchors[index][0] - GameScreen.zombieWidths[index] + 2 * GameScreen.zombieAnchors[index][0];
                }
                else {
                    n -= GameScreen.zombieAnchors[index][0];
                }
                image = GameScreen.zombieImages[index];
                n2 -= GameScreen.zombieAnchors[index][1];
            }
            else if (array == GameScreen.gunImages) {
                if (n3 == 1) {
                    n = n - GameScreen.gunAnchors[index][0] - GameScreen.gunWidths[index] + 2 * GameScreen.gunAnchors[index][0];
                }
                else {
                    n -= GameScreen.gunAnchors[index][0];
                }
                image = GameScreen.gunImages[index];
                n2 -= GameScreen.gunAnchors[index][1];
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
                this.bufferGraphics.drawImage(image, n, n2, 20);
            }
            // This marker is drawn after the sprite so it sits on top. It needs axeImages frame 14,
            // flags[65] equal to 6, flags[64] not 21, and cursorShown set.
            if (array == GameScreen.backgroundImages && index == 14 && GameScreen.flags[65] == 6 && GameScreen.flags[64] != 21 && GameScreen.cursorShown != 0) {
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
                        // The overlay marker is drawn only for axeImages frames other than 28 and
                        // 29, and only while cursorShown is non-zero.
                        if (array == GameScreen.backgroundImages && index != 28 && array == GameScreen.backgroundImages && index != 29 && GameScreen.cursorShown != 0) {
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
                        if (array == GameScreen.backgroundImages && index != 28 && array == GameScreen.backgroundImages && index != 29 && GameScreen.cursorShown != 0) {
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
            this.bufferGraphics.setClip(x, y, width, height);
            this.bufferGraphics.setClip(0, 0, 240, 320);
        }
        else if (type > 3) {
            this.bufferGraphics.setClip(x, y, width, height);
            this.bufferGraphics.setClip(0, 0, 240, 320);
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

	/**
	 * Bytes in the data files are signed; table values are read back as 0 to 255.
	 */
	public int toUnsigned(byte value) {
		return value & 0xFF;
	}

	/**
	 * The play states draw the room into the back buffer before it is shown; every other state
	 * has drawn its own screen into the buffer during its update.
	 */
	public synchronized void render(Graphics g) {
		if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 25) {
			refreshLayers();
		}
		drawBackground(g);
	}

	/**
	 * One step of the blinds fade. drawBlinds holds flags[31] at 30, so the step after the screen
	 * is covered takes it past 30, which the logo screen waits for.
	 */
	public void updateFade() {
		drawBlinds();
		flags[31]++;
	}

	/**
	 * The room title card and the play clock (states 7, 8 and 9).
	 */
	public void updateFileMenu() {
		drawClock();
		updateGameState();
	}

	/**
	 * A new game starts in its first room; a saved game is read back and goes on in its room.
	 */
	public void startLoading() {
		if (flags[108] == 99) {
			newGame();
		} else {
			loadState();
		}
	}

	public void setScroll(int screen, int usePoint, int pointer, int item) {
		scrollScreen = screen;
		scrollUsePoint = usePoint;
		scrollPointer = pointer;
		scrollItem = item;
		scrollCursor = 0;
	}

	/**
	 * Draws frames first to last of an image set, one above the other, centred on the screen.
	 */
	public void drawEnding(Image[] images, int first, int last, int step) {
		if (images == null) {
			return;
		}
		drawY = 0;
		for (loopIndex = first; loopIndex <= last && loopIndex < images.length; loopIndex += step) {
			if (images[loopIndex] != null) {
				bufferGraphics.drawImage(images[loopIndex], centerX, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += images[loopIndex].getHeight();
			}
		}
	}

	/**
	 * Debug view: the level, room and the player's position over the play screen.
	 */
	public void drawOverlay() {
		setColorRgb(255, 255, 0);
		bufferGraphics.setFont(smallFont2);
		bufferGraphics.drawString(flags[111] + "-" + flags[91] + " " + posX[0] + "," + posY[0], panelX + 2, panelY + 2, Graphics.TOP | Graphics.LEFT);
	}
}
