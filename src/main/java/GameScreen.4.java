import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Image;

/**
 * Abstract screen whose level state lives mostly in static parallel arrays indexed by one slot
 * number, so entries at the same index across posX, posY, actionIds and the anim arrays describe
 * one actor.
 */
public abstract class GameScreen extends FullCn {

	public int[] keyStates = { -1, -1, -1, -1, -1 };

	public static int[] state = new int[118];

	public int[] blockers;

	public int[] extra;

	public int[] options;

	public static final String[] dialogTexts = new String[148];

	public int[][] levelRanges;

	public static byte[] tileData = new byte[955];

	public static byte[] itemData = new byte[1050];

	public static byte[] byteBuffer3 = new byte[320];

	public static byte[][] byteRows1 = new byte[2][2790];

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

	public static int[] animStarts;

	public static int[] animEnds;

	public static int[] animSteps;

	public static int[] animLoops;

	public static int[] animTimers;

	public static int[] activeFlag;

	public static int[] flagBits;

	public static int[] bossLevels;

	public static int countA2;

	public static int countB;

	public static int countC;

	public static int rowIndex;

	public static int[] frameIndexes;

	public static int[] columnTable;

	public static int[] cellTable2;

	public static int[] actionType;

	public static int[] actorX;

	public static int[] actorY;

	public static int[] colorIndexTable;

	public static int[] bonusTable;

	public static int[] dataIndex;

	public static int[] actionGroup;

	public static int[] enemyKind;

	public static int[] costs;

	public static int[] enemyW;

	public static int[] dataInts;

	public static int[] enemyIndex;

	public static int[] dirTable;

	public static int centerX;

	public static int centerY;

	public static int screenState;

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

	public static int bonusFlag;

	public static int[] bossFlags;

	public static int bossHp;

	public static int panelY;

	public static int height;

	public static int loopIndex;

	public static int curType;

	public static int barHeight;

	public static int absDeltaX;

	public static int absDeltaY;

	public static int currentBlock;

	public static int gameState;

	public static Image[] effects;

	public static int[][] levelRows;

	public String currentText;

	public String[] labels2;

	public static boolean loaded;

	public static final int[] palette;

	/**
	 * Builds every actor, exit, item and decoration for the room picked by state[111] and
	 * state[91]; any exception ends the load silently at that step.
	 */
	public void loadLevel() {
		try {
			// The room number is the row's start offset plus state[91], and it picks a 5-byte
			// record in tileData.
			state[98] = levelRanges[state[111] - 1][0] + state[91];
			state[72] = 0;
			state[97] = safeByteAt(tileData, state[98] * 5 + 4);
			state[33] = 0;
			scrollY = centerY + 15;
			scrollX = posX[0] - centerX;
			// Room width grows 150 per unit of byte 2, e.g. a value of 2 gives 2 * 150 + 126 =
			// 426.
			GameScreen.tick = safeByteAt(tileData, state[98] * 5 + 2)
					* 150 + 126;
			mapHeight = 75;
			bottomIndex = -1;
			GameScreen.actionTimer = -1;
			state[46] = 0;
			state[31] = 0;
			// Pulls the view up so its bottom sits 3 above the panel edge, e.g. panelY 0 and
			// height 160 put scrollY at 160 - 3 - 75 = 82.
			if (scrollY + mapHeight >= panelY + height - 8) {
				scrollY = panelY + height - 3 - mapHeight;
			}
			// Start of a five-slot group (26, 31, 36 or 41) to copy into slots 1..5 later; -1
			// means none.
			int i = -1;
			if (bossLevels[0] == state[98]) {
				i = 26;
			} else if (bossLevels[1] == state[98]) {
				i = 31;
			} else if (bossLevels[2] == state[98]) {
				i = 36;
			} else if (bossLevels[3] == state[98]) {
				i = 41;
			}
			bonusFlag = 0;
			// Packs the two indexes into one code, e.g. 6 and 18 give 618; codes stay distinct
			// only while state[91] is below 100.
			curType = state[111] * 100 + state[91];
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
			fillArray(angleTable, 0, 6, 0);
			rowIndex = 1;
			// Slots fill from 1; after each row the next free slot is marked 143, so a row that
			// loadEnemy rejects leaves no stale entry.
			for (loopIndex = levelRanges[(state[111] - 1)][3]; loopIndex < levelRanges[state[111]][3]; loopIndex++) {
				barHeight = safeByteAt(byteRows1[0], 6 * loopIndex);
				if (barHeight == state[91]) {
					currentBlock = 0;
					loadEnemy();
				}
				actionIds[rowIndex] = 143;
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(byteRows1[1], 6 * loopIndex);
				if (barHeight == state[97]) {
					currentBlock = 1;
					loadEnemy();
				}
			}
			onIdle(state[111] * 100 + state[91]);
			int k = randomRange(1, 5);
			// The room checks below override this roll.
			if ((state[98] % 3 == 0) && (randomRange(0, 100) < 40)) {
				k = 0;
			}
			if (11 == state[98]) {
				k = 2;
			} else if ((29 == state[98]) || (31 == state[98])) {
				k = 2 + randomRange(0, 3);
			} else if ((5 == state[97]) || (state[98] == 1) || (2 == state[98])
					|| (state[98] == 30) || (state[98] == 188)
					|| (13 == state[98]) || (14 == state[98])
					|| (13 == state[98]) || (28 == state[98])) {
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
			for (loopIndex = levelRanges[(state[111] - 1)][3]; loopIndex < levelRanges[state[111]][3]; loopIndex++) {
				barHeight = safeByteAt(byteRows1[0], 6 * loopIndex);
				if (barHeight == state[91]) {
					currentBlock = 0;
					loadSprite();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(byteRows1[1], 6 * loopIndex);
				if (barHeight == state[97]) {
					currentBlock = 1;
					loadSprite();
				}
			}
			// Slots past 6 + the sprite count are cleared.
			for (j = 6 + rowIndex; j < 26; j++) {
				actionIds[j] = 143;
			}
			if ((state[111] * 100 + state[91] == 601) && (options[15] == 0)) {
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
					damageKind[j] = damageKind[m];
					timers[j] = timers[m];
					direction[j] = direction[m];
					animFrame[j] = animFrame[m];
					animFrames2[j] = animFrames2[m];
					facing[j] = facing[m];
					animStarts[j] = animStarts[m];
					animEnds[j] = animEnds[m];
					animSteps[j] = animSteps[m];
					animLoops[j] = animLoops[m];
					animTimers[j] = animTimers[m];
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
			absDeltaX = state[97];
			// Only these values of state[97] change the two keys from their default of 3.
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
			fillArray(bonusTable, 0, 8, 0);
			state[92] = -1;
			enemyCount = 0;
			for (j = levelRanges[(state[111] - 1)][2]; j < levelRanges[state[111]][2]; j++) {
				// Exit records are 10 bytes: byte 0 room, byte 2 side, byte 3 action type.
				if (safeByteAt(byteBuffer3, j * 10) != state[91]) {
					continue;
				}
				colorIndexTable[enemyCount] = safeByteAt(byteBuffer3,
						j * 10 + 2);
				actionType[enemyCount] = safeByteAt(byteBuffer3,
						j * 10 + 3);
				dataIndex[enemyCount] = j;
				actionGroup[enemyCount] = -1;
				switch (safeByteAt(byteBuffer3, j * 10 + 2)) {
				case 1:
					actorX[enemyCount] = 43;
					actorY[enemyCount] = 46;
					bottomIndex = enemyCount;
					state[103] = actionType[enemyCount];
					break;
				case 2:
					// The right-side actor sits 43 in from the right edge, e.g. a width of 426
					// puts it at 384.
					actorX[enemyCount] = GameScreen.tick + 1
							- 43;
					actorY[enemyCount] = 46;
					GameScreen.actionTimer = enemyCount;
					state[104] = actionType[enemyCount];
				}
				enemyCount++;
			}
			onIdle(state[98]);
			curType = 0;
			barHeight = 0;
			for (j = levelRanges[(state[111] - 1)][1]; j < levelRanges[state[111]][1]; j++) {
				int n;
				// Item records are 6 bytes; a match on byte 0 reads its column from byte 1, a
				// match on byte 3 reads byte 4 and mirrors the side.
				if (safeByteAt(itemData, j * 6) == state[91]) {
					n = 0;
					colorIndexTable[enemyCount] = safeByteAt(
							itemData, j * 6 + 2);
				} else {
					if (safeByteAt(itemData, j * 6 + 3) != state[91]) {
						continue;
					}
					n = 3;
					colorIndexTable[enemyCount] = oppositeDirection(safeByteAt(itemData, j * 6 + 2));
				}
				actionType[enemyCount] = safeByteAt(
						itemData, j * 6 + 5);
				dataIndex[enemyCount] = j;
				actionGroup[enemyCount] = n;
				switch (colorIndexTable[enemyCount]) {
				case 1:
					actorX[enemyCount] = 43;
					actorY[enemyCount] = 46;
					bottomIndex = enemyCount;
					if ((options[64] == 1)
							&& (state[111] * 100 + state[91] == 305)) {
						state[117] = 1;
					}
					state[103] = actionType[enemyCount];
					break;
				case 2:
					actorX[enemyCount] = GameScreen.tick + 1
							- 43;
					actorY[enemyCount] = 46;
					GameScreen.actionTimer = enemyCount;
					state[104] = actionType[enemyCount];
					break;
				case 3:
					// Columns are 150 apart from 138, e.g. column 2 gives 438.
					actorX[enemyCount] = 138 + 150
							* safeByteAt(itemData, j * 6 + 1 + n);
					actorY[enemyCount] = 0;
					curType = state[111] * 100 + state[91];
					if (curType == 306) {
						actionType[enemyCount] = 17;
					} else if ((curType == 804)
							&& (getBit(blockers, levelRanges[7][0]) == 1)) {
						if (actionType[enemyCount] != 6) {
							actionType[enemyCount] = 17;
						}
					}
					break;
				case 4:
					// Cell width is the room width over the column count, e.g. 426 / 2 = 213, and
					// actors go to the cell centre: column 1 gives 213 + 106 = 319; a count of 0
					// divides by zero and the outer catch ends the load.
					k = 126 + 150
							* safeByteAt(tileData, state[98]
									* 5 + 2);
					k /= safeByteAt(tileData, state[98]
							* 5 + 2);
					actorX[enemyCount] = k
							* safeByteAt(itemData, j * 6 + 1 + n)
							+ k / 2;
					actorY[enemyCount] = mapHeight;
					curType = state[111] * 100 + state[91];
					hudY = 29;
					if ((curType == 305) && (options[64] == 0)) {
						actionType[enemyCount] = 5;
					} else if ((curType == 800) || (curType == 801)) {
						actionType[enemyCount] = 17;
					}
				}
				enemyCount++;
			}
			// The left and right indexes stay -1 when no exit on that side was found, so their
			// settings keep earlier values.
			if (bottomIndex >= 0) {
				if ((actionType[bottomIndex] == 19)
						|| (actionType[bottomIndex] == 11)) {
					hudX = 1;
				} else {
					hudX = 8;
				}
			}
			if (GameScreen.actionTimer >= 0) {
				if ((actionType[GameScreen.actionTimer] == 19)
						|| (actionType[GameScreen.actionTimer] == 11)) {
					exitStep = 1;
				} else {
					exitStep = 8;
				}
			}
			// With options[16] at 0, action types 25, 26 and 31 become 17.
			if (options[16] == 0) {
				if ((state[103] == 26) || (state[103] == 25)) {
					state[103] = 17;
				}
				if ((state[104] == 26) || (state[104] == 25)) {
					state[104] = 17;
				}
				for (j = 0; j < enemyCount; j++) {
					if ((actionType[j] == 26)
							|| (actionType[j] == 25)
							|| (actionType[j] == 31)) {
						actionType[j] = 17;
					}
				}
				curType = state[111] * 100 + state[91];
				if (curType == 615) {
					state[103] = 16;
					actionType[bottomIndex] = 16;
				} else if (curType == 601) {
					state[104] = 17;
					actionType[GameScreen.actionTimer] = 17;
				} else if (curType == 602) {
					state[103] = 17;
					actionType[bottomIndex] = 17;
				}
			}
			if ((options[66] == 1)
					&& (state[111] * 100 + state[91] == 1607)) {
				actionType[GameScreen.actionTimer] = 8;
			} else if ((options[18] == 0)
					&& (state[111] * 100 + state[91] == 2201)) {
				for (j = 0; j < enemyCount; j++) {
					if (actionType[j] == 17) {
						actionType[j] = 18;
					}
				}
			} else if ((state[111] * 100 + state[91] == 201)
					&& (state[54] == 0)) {
				state[103] = 5;
				actionType[bottomIndex] = 5;
			} else if (state[111] * 100 + state[91] == 2203) {
				state[103] = 5;
				actionType[bottomIndex] = 5;
			}
			activeCount = 0;
			// Link records are 3 bytes: byte 0 kind, byte 1 and byte 2 the two room indexes.
			for (j = 0; j < 113; j++) {
				if ((safeByteAt(byteRows2[0], j * 3 + 1) != state[111])
						|| (safeByteAt(byteRows2[0], j * 3 + 2) != state[91])) {
					continue;
				}
				if (getBit(blockers, 1) == 0) {
					curType = state[111] * 100 + state[91];
					if ((curType >= 303) && (curType <= 305)) {
						// Leaves the whole link scan, not just this record.
						break;
					}
				}
				enemyKind[activeCount] = safeByteAt(
						byteRows2[0], j * 3 + 0);
				if ((enemyKind[activeCount] == 69) && (state[101] < 1)) {
					continue;
				}
				for (k = levelRanges[(state[111] - 1)][3]; k < levelRanges[state[111]][3]; k++) {
					barHeight = safeByteAt(byteRows1[0], 6 * k);
					if (barHeight != state[91]) {
						continue;
					}
					absDeltaY = safeByteAt(byteRows1[0],
							6 * k + 4);
					// The first link needs a row with type 62 and the second one with type 66.
					if (((absDeltaY != 62) || (activeCount != 0)) && ((absDeltaY != 66) || (activeCount != 1))) {
						continue;
					}
					// Position is hundreds plus units, then scaled by 3/2, e.g. 2 and 40 give 240,
					// then 360.
					enemyW[activeCount] = 100 * safeByteAt(
							byteRows1[0], 6 * k + 1)
							+ safeByteAt(byteRows1[0], 6 * k
									+ 2);
					dataInts[activeCount] = passThrough(safeByteAt(
							byteRows1[0], 6 * k + 3));
					costs[activeCount] = safeByteAt(
							animationData[67], enemyKind[activeCount]);
					enemyW[activeCount] = 3 * enemyW[activeCount] / 2;
					dataInts[activeCount] = 3 * dataInts[activeCount] / 2;
					enemyIndex[activeCount] = j;
					// The view starts at the last accepted link.
					scrollX = enemyW[activeCount];
					state[47] = activeCount;
					state[46] = 10;
					if (getBit(extra, j) == 1) {
						enemyKind[activeCount] = 5;
					}
					activeCount++;
					break;
				}
			}
			// Decorations share the tables: scenery first, then the random ones, then rare items
			// from countB, then special items from countC.
			countA2 = 0;
			for (loopIndex = levelRanges[(state[111] - 1)][3]; loopIndex < levelRanges[state[111]][3]; loopIndex++) {
				barHeight = safeByteAt(byteRows1[0], 6 * loopIndex);
				if (barHeight == state[91]) {
					currentBlock = 0;
					loadScenery();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(byteRows1[1], 6 * loopIndex);
				if (barHeight == state[97]) {
					currentBlock = 1;
					loadScenery();
				}
			}
			onIdle(state[98]);
			currentBlock = randomRange(1, 6);
			for (loopIndex = 0; loopIndex < currentBlock; loopIndex++) {
				columnTable[countA2] = randomRange(30, GameScreen.tick
						- 30);
				cellTable2[countA2] = randomRange(30, mapHeight - 5);
				if (randomRange(0, 100) < 50) {
					frameIndexes[countA2] = 56;
				} else {
					frameIndexes[countA2] = randomRange(55, 58);
				}
				countA2++;
			}
			countB = countA2;
			for (loopIndex = levelRanges[(state[111] - 1)][3]; loopIndex < levelRanges[state[111]][3]; loopIndex++) {
				barHeight = safeByteAt(byteRows1[0], 6 * loopIndex);
				if (barHeight == state[91]) {
					currentBlock = 0;
					loadRareItems();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(byteRows1[1], 6 * loopIndex);
				if (barHeight == state[97]) {
					currentBlock = 1;
					loadRareItems();
				}
			}
			countC = countB;
			for (loopIndex = levelRanges[(state[111] - 1)][3]; loopIndex < levelRanges[state[111]][3]; loopIndex++) {
				barHeight = safeByteAt(byteRows1[0], 6 * loopIndex);
				if (barHeight == state[91]) {
					currentBlock = 0;
					loadSpecialItems();
				}
			}
			for (loopIndex = 0; loopIndex < 257; loopIndex++) {
				barHeight = safeByteAt(byteRows1[1], 6 * loopIndex);
				if (barHeight == state[97]) {
					currentBlock = 1;
					loadSpecialItems();
				}
			}
			curType = state[111] * 100 + state[91];
			// Only these rooms shift kind-3 exits right by 1 and use 89 instead of 10.
			if ((curType == 204) || (curType == 302) || (curType == 306)) {
				for (j = 0; j < enemyCount; j++) {
					if (colorIndexTable[j] == 3) {
						actorX[j]++;
					}
				}
				bossType = 89;
			} else {
				bossType = 10;
			}
			buildLevelTables();
			if (screenState < 56) {
				curType = state[111] * 100 + state[91];
				// Screen state 46 goes straight to 9 with no text.
				if (screenState == 46) {
					screenState = 9;
					state[56] = 11;
					state[68] = 0;
					state[69] = 0;
				} else if ((getBit(blockers, state[98]) == 0)
						&& ((curType == 101) || (curType == 203)
								|| (curType == 302) || (curType == 616)
								|| (curType == 811) || (curType == 1010)
								|| (curType == 1210) || (curType == 1607) || (curType == 2202))) {
					screenState = 7;
					state[56] = 11;
					state[68] = 5;
					state[69] = 3;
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
					state[56] = 11;
					state[68] = 5;
					state[69] = 2;
				}
				updateClock2();
				if (screenState != 9) {
					setHorizontalDir(state[100], 0);
				}
			}
			// bossHp is set to each slot from 1 to 5 before both calls.
			for (j = 1; j < 6; j++) {
				bossHp = j;
				moveAndSeparate(0, 0);
				clampToBounds();
				if (bonusFlag == 1) {
					activeFlag[j] = 0;
				} else {
					activeFlag[j] = 1;
				}
			}
			updateEntities();
		} catch (Exception localException1) {
		}
	}

	/**
	 * Fills slot rowIndex from row loopIndex of byteRows1[currentBlock], or at random when
	 * currentBlock is negative; rowIndex only advances when a slot is kept.
	 */
	public void loadEnemy() {
		try {
			if (currentBlock < 0) {
				absDeltaX = 50;
				// Sets bit 0 and clears bit 2; the rolls below may clear bit 3 and bit 4.
				flagBits[rowIndex] = ((randomRange(0, 32) | 1) & 251);
				if ((randomRange(0, 100) < 80) || (29 == state[98])
						|| (31 == state[98])) {
					flagBits[rowIndex] &= 247;
				}
				if (randomRange(0, 100) < 50) {
					flagBits[rowIndex] &= 239;
				}
				actionIds[rowIndex] = 128;
				posX[rowIndex] = randomRange(40, GameScreen.tick
						- 40);
				posY[rowIndex] = randomRange(0, mapHeight - 5);
			} else {
				// Rows stop being read once 46 slots are used.
				if (rowIndex >= 46) {
					return;
				}
				absDeltaX = animFrame[rowIndex] = safeByteAt(
						byteRows1[currentBlock], 6
								* loopIndex + 4);
				flagBits[rowIndex] = safeByteAt(
						byteRows1[currentBlock], 6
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
						byteRows1[currentBlock], 6
								* loopIndex + 1)
						+ safeByteAt(byteRows1[currentBlock],
								6 * loopIndex + 2);
				posY[rowIndex] = safeByteAt(byteRows1[currentBlock],
						6 * loopIndex + 3);
			}
			animSteps[rowIndex] = (8 + state[111] / 2);
			// Bit 1 set gives facing 1, clear gives 2.
			facing[rowIndex] = (1 - ((flagBits[rowIndex] & 0x2) >> 1) + 1);
			direction[rowIndex] = facing[rowIndex];
			animStarts[rowIndex] = 0;
			animEnds[rowIndex] = 0;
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
			animLoops[rowIndex] = safeByteAt(byteRows2[1],
					2 * absDeltaX) / 2;
			animTimers[rowIndex] = safeByteAt(byteRows2[1],
					2 * absDeltaX + 1) / 2;
			animSteps[rowIndex] = (8 + state[111] / 2);
			if (absDeltaX == 49) {
				// A type 49 without bit 4 is not kept, and the next call writes over this slot.
				if ((flagBits[rowIndex] & 0x10) != 16) {
					return;
				}
				actionIds[rowIndex] = 136;
				damageKind[rowIndex] = 43;
				timers[rowIndex] = 20;
				if (state[111] * 100 + state[91] == 813) {
					if ((options[52] == 0) && (options[30] == 0)) {
						actionIds[rowIndex] = 134;
						flagBits[rowIndex] &= 254;
					} else if (options[30] == 1) {
						actionIds[rowIndex] = 137;
						animFrame[rowIndex] = 17;
						damageKind[rowIndex] = 61;
						timers[rowIndex] = 0;
						// Animation tables are indexed from action 126, so 137 reads entry 11.
						animLoops[rowIndex] = safeByteAt(
								animationData[73],
								actionIds[rowIndex] - 126);
						animTimers[rowIndex] = safeByteAt(
								animationData[74],
								actionIds[rowIndex] - 126);
					}
				}
			} else if (absDeltaX == 50) {
				if ((options[64] == 1)
						&& (state[111] * 100 + state[91] == 305)) {
					return;
				}
				// Bit 3 takes priority over bit 4.
				if ((flagBits[rowIndex] & 0x8) == 8) {
					actionIds[rowIndex] = 137;
					animFrame[rowIndex] = 17;
					animLoops[rowIndex] = safeByteAt(animationData[73],
							actionIds[rowIndex] - 126);
					animTimers[rowIndex] = safeByteAt(
							animationData[74], actionIds[rowIndex]
									- 126);
					damageKind[rowIndex] = 61;
					timers[rowIndex] = 0;
					rowIndex++;
					return;
				}
				if ((flagBits[rowIndex] & 0x10) == 16) {
					animFrame[rowIndex] = 17;
					damageKind[rowIndex] = 43;
					timers[rowIndex] = 20;
					rowIndex++;
					return;
				}
				// The frame comes from the random timer value.
				damageKind[rowIndex] = 4;
				timers[rowIndex] = randomRange(0, 6);
				animFrame[rowIndex] = safeByteAt(animationData[53],
						timers[rowIndex]);
				animSteps[rowIndex] = 8;
			} else {
				damageKind[rowIndex] = 1;
				timers[rowIndex] = randomRange(0, 6);
				animSteps[rowIndex] = 8;
			}
			rowIndex++;
		} catch (Exception localException) {
			System.out.println(new StringBuffer().append("loadEnemy:")
					.append(localException).toString());
		}
	}
}
