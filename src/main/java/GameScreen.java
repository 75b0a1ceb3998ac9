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
	public static Image imageBuffer1;

	public static Image imageBuffer2;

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
	 * Asks for the system face, plain style, small size (0, 0, 8). The device may substitute the
	 * nearest font it has.
	 */
	public Font smallFont = Font.getFont(0, 0, 8);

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
	 * Blank final. It must be assigned exactly once on every constructor path, or the class does
	 * not compile.
	 */
	public final int capacity;

	/**
	 * All 118 entries start at zero when the class loads and are shared by every instance.
	 */
	public static int[] flags = new int[118];

	public int[] blockers;

	public int[] extra;

	public int[] options;

	/**
	 * final fixes only the array reference. Every slot starts as null and can be replaced later,
	 * so code that reads an entry must allow for null until it is filled.
	 */
	public static final String[] itemNames = new String[124];

	public static final String[] hints = new String[59];

	public static final String[] labelTexts = new String[124];

	public static final String[] labels = new String[36];

	public static final String[] dialogTexts = new String[148];

	public int[][] levelRanges;

	/**
	 * The sizes are fixed at class load. Writing past 955 or 1050 bytes throws
	 * ArrayIndexOutOfBoundsException rather than growing the array.
	 */
	public static byte[] tileData = new byte[955];

	public static byte[] itemData = new byte[1050];

	public static byte[] byteBuffer3 = new byte[320];

	/**
	 * Two rows of 2790 bytes each, 5580 bytes in all. They are allocated when the class loads,
	 * whether or not they are used.
	 */
	public static byte[][] byteRows1 = new byte[2][2790];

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

	public static byte[][] byteRows2;

	public static int[] actionIds;

	public static int[] posX;

	public static int[] posY;

	public static int[] damageKind;

	public static int[] timers;

	public static int[] direction;

	public static int[] animFrame;

	public static int[] animFrames2;

	public static int[] facing;

	public static int[] angleTable;

	public static int[] hitX;

	public static int[] endTable;

	public static int[] facingDirs;

	public static int[] damages;

	public static int[] animStarts;

	public static int[] animEnds;

	public static int[] animSteps;

	public static int[] animLoops;

	public static int[] animTimers;

	public static int[] activeFlag;

	public static int[] flagBits;

	public static int[] animOrders;

	public static int[] bossLevels;

	public static int countA2;

	public static int countB;

	public static int countC;

	public static int rowIndex;

	public static int[] frameIndexes;

	public static int[] columnTable;

	public static int[] cellTable2;

	public static int[] blockTable;

	public static int blockCount;

	public static int[][] frameTable;

	public static int[][] blockOffsets;

	public static int[][] itemPositions;

	public static int[] actionType;

	public static int[] baseX;

	public static int[] countA;

	public static int[] colorIndexTable;

	public static int[] bonusTable;

	public static int[] actionOffset;

	public static int[] actionGroup;

	public static int[] enemyKind;

	public static int[] costs;

	public static int[] enemyW;

	public static int[] dataInts;

	public static int[] enemyIndex;

	public static int[] dirTable;

	public static int centerX;

	public static int centerY;

	public static int idleFrames;

	public static int screenState;

	public static int hitFlag;

	public static int scrollX;

	public static int scrollY;

	public static int tick;

	public static int mapHeight;

	public static int enemyCount;

	public static int activeCount;

	public static int bottomIndex;

	public static int actionTimer;

	public static int hudX;

	public static int exitStep;

	public static int hudY;

	public static int attackRangeX;

	public static int actionKey;

	public static int bossType;

	public static int[] classCounts;

	public static int bonusFlag;

	public static int[] bossFlags;

	public static int[] clock;

	public static int[] effectOffsets;

	public static int[] clockNow;

	public static int bossHp;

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

	public static int[] bars;

	public static int[] saveBuffer;

	public static int mode2;

	public static int cursorShown;

	public static int gameState;

	public static Image[] currentSet;

	public static int currentFrame;

	public static Image[] uiImages;

	public static Image[] charImages;

	public static Image[] enemyImages;

	public static Image[] bgImages;

	public static Image[] effects;

	public static Image[] aboutImages;

	public static Image[] bullets;

	public static Image[] effectImages;

	public static Image[] doors;

	public static Image[] backgroundImages;

	public static Image[] actorImages;

	public static Image[] altImages;

	public static int[][] cursorCoords;

	public static int[] cursorXs;

	public static int[] cursorYs;

	public static int[][] digitOffsets;

	public static int[] digitWidths;

	public static int[] frameSources;

	public static int[][] animTable;

	public static int[] animIds;

	public static int[] hudWidths;

	public static int[][] cursorOffsets;

	public static int[] cursorWidths;

	public static int[] gridFlags;

	public static int[][] anchorTable;

	public static int[] messageOffsets;

	public static int[] messageLengths;

	public static int[][] dialogTable;

	public static int[] dialogIndex;

	public static int[] animFrames;

	public static int[][] cellRows;

	public static int[] bgWidths;

	public static int[] hitHeights;

	public static int[][] clipRects;

	public static int[] clipSizes;

	public static int[] clipStarts;

	public static int[][] bulletOffsets;

	public static int[] bulletWidths;

	public static int[] optionOffsets;

	public static int[][] colliders;

	public static int[] creditOffsets;

	public static int[] creditLengths;

	public static int[][] cellTable;

	public static int[] cellCounts;

	public static int[] cellFlags;

	public static int[][] overlayOffsets;

	public static int[] helpOffsets;

	public static int[] helpLengths;

	public Image bufferImage;

	public Graphics bufferGraphics;

	public static int[] clockDigits;

	public static int[][] keyTable;

	/**
	 * Blank final like capacity. It must be set exactly once during construction.
	 */
	public final Font smallFont2;

	/**
	 * Static blank final. It must be assigned exactly once in a static initializer of this class.
	 * The same holds for hudFont, resourcePaths, palette and helpTexts.
	 */
	public static final Font titleFont;

	public static final Font hudFont;

	public int menuCount;

	public String[] helpLines;

	public String currentText;

	public String title;

	public String[] labels2;

	public static final String[][] resourcePaths;

	public RecordStore recordStore;

	public static int score;

	public static boolean actionPending;

	public static boolean soundOn;

	public static boolean musicOn;

	public static boolean musicPlaying;

	public static boolean exitRequested;

	public static boolean loaded;

	public static boolean fadeFlag;

	public static boolean flashFlag;

	public static boolean hasShield;

	public static boolean gameOver;

	public static boolean hasMap;

	public byte[][] imageBytes;

	public byte[][] audioBytes;

	public DirectGraphics directGraphics;

	public static boolean fullscreenFlag;

	public static boolean paused2;

	public static boolean active2;

	public static int dragX;

	public static int dragX2;

	public static int dragStartX;

	public static int dragStartY;

	public static int dirX;

	public static int dirY;

	public int cursorIndex;

	public Random random;

	public static final int[] palette;

	public Calendar calendar;

	public Date dateSource;

	public int[] highScores;

	public static final String[] helpTexts;

	public static int currentSound;

	public static int[] inventory;

	public Sound[] sounds;

	public static int soundIndexCursor;

	public static int[] sampleBuffer;

	public static int[] mixBuffer;

	public static int[] sfxLengths;

	public static int[] lookup;

	public static int[] hudStatus;

	public static int counter;

}
