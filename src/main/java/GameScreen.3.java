import com.hellomoto.fullscreen.FullCn;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameScreen extends FullCn {

	public InputStream input;
	public DataInputStream dataStream;
	public int localeIndex = 0;
	public static int[] flags = new int[118];
	public int[] blockers;
	public int[] extra;
	public int[] options;
	public static final String[] itemNames = new String[124];
	public static final String[] hints = new String[59];
	public static final String[] labelTexts = new String[124];
	public static final String[] labels = new String[36];
	public static final String[] dialogTexts = new String[148];
	public int[][] levelRanges;
	public static byte[] tileData = new byte[955];
	public static byte[] itemData = new byte[1050];
	public static byte[] byteBuffer3 = new byte[320];
	public static int[] actionIds;
	public static int[] posX;
	public static int[] posY;
	public static int[] damageKind;
	public static int[] timers;
	public static int[] direction;
	public static int[] animFrame;
	public static int[] animFrames2;
	public static int[] facing;
	public static int[] extraValues;
	public static int[] health;
	public static int[] animLoops;
	public static int[] animTimers;
	public static int[] flagBits;
	public static int[] bossLevels;
	public static int[][] frameTable;
	public static int[][] blockOffsets;
	public static int[][] itemPositions;
	public static int centerX;
	public static int idleFrames;
	public static int screenState;
	public static int centerY;
	public static int counterValue;
	public static int offsetValue;
	public static int[] gems;
	public static int activeCount;
	public static int[] clock;
	public static int[] effectOffsets;
	public static int[] clipY;
	public static int panelX;
	public static int panelY;
	public static int clipRight;
	public static int bottomY;
	public static int panelWidth;
	public static int height;
	public static int dragOffset;
	public static int bandWidth;
	public static int tempValue;
	public static int loopIndex;
	public static int markerValue;
	public static int dialogX;
	public static int absDeltaX;
	public static int baseIndex;
	public static int shotType;
	public static int scanIndex;
	public static int bitIndex;
	public static int[] textX;
	public static int stateCode;
	public static Image[] images;
	public static int[] valueTable;
	public static int[] indexTable;
	public static int[][] grid;
	public static int[] clockDigits;
	public String[] lines;
	public static String[][] resourcePaths;
	public RecordStore recordStore;
	public static boolean enabledFlag;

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
		flags[88] = (textX[31] & 4) >> 2;
		flags[110] = textX[31] & 3;
		flags[101] = (textX[31] & 240) >> 4;
		flags[81] = (textX[31] & 256) >> 8;
		flags[79] = (textX[31] & 1536) >> 9;
		flags[90] = (textX[31] & 2048) >> 11;
	}

	public void packSettings() {
		// Bit layout of slot 31: bits 0-1 flags[110], bit 2 flags[88], bits 4-7 flags[101], bit 8
		// flags[81], bits 9-10 flags[79], bit 11 flags[90]. The +8 binds before the |, so bit 3 is
		// always set and a packed slot is never 0, which loadLevel2 relies on. flags[101] is not
		// masked, so it must stay within 0..15.
		textX[31] = ((flags[90] << 11) & 2048) | ((flags[79] << 9) & 1536) | (((flags[81] & 1) << 8)) | (flags[101] << 4) | (flags[110] & 3) | ((flags[88] << 2) & 4) + 8;
		pollInput(textX, 32);
	}

	public boolean loadSettings() {
		try {
			recordStore = RecordStore.openRecordStore("virus", true);

			// 128 bytes hold the 32 ints of textX as 4 big-endian bytes each. The data lives in
			// record 1.
			byte[] gameRecord = new byte[128];
			// create an empty record on first run
			if (recordStore.getNumRecords() < 1) {
				for (int i = gameRecord.length - 1; i >= 0; --i) gameRecord[i] = 0;
				recordStore.addRecord(gameRecord, 0, gameRecord.length);
			} else {
				gameRecord = recordStore.getRecord(1);
				for (int i = 0; i < 32; ++i) textX[i] = readInt(gameRecord, i * 4);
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
			for (int i = 0; i < 32; ++i) writeInt(gameRecord, i * 4, textX[i]);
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

	public void loadLevel2() {
		try {
			initSession();
			fillArray(textX, 0, 32, 0);
			pollState(textX, 32);

			readClock(clockDigits);
			for (scanIndex = 0; scanIndex < 3; ++scanIndex) {
				effectOffsets[scanIndex] = clockDigits[scanIndex];
				clock[scanIndex] = 0;
			}

			fillArray(gems, 0, 4, 0);

			// A save is present only when slot 30 is 0, which saveState writes, and slots 0-2 are
			// not all zero.
			if (textX[30] == 0 && textX[0] + textX[1] + textX[2] != 0) {
				flags[108] = 98;

				bitIndex = 0;
				scanIndex = 0;
				flags[91] = 0;
				flags[111] = 0;
				health[0] = 0;
				posX[0] = 0;
				posY[0] = 0;
				flags[88] = 0;
				flags[110] = 0;
				flags[114] = 0;

				// unpack the saved game from the bit fields of textX
				while (scanIndex < 480) {
					if (scanIndex < 191) {
						setBit(blockers, scanIndex, getBit(textX, scanIndex));
					}

					else if (scanIndex < 200) {
						flags[91] <<= 1;
						flags[91] |= getBit(textX, scanIndex);
					}

					else if (scanIndex < 205) {
						flags[111] <<= 1;
						flags[111] |= getBit(textX, scanIndex);
					}

					else if (scanIndex < 212) {
						health[0] <<= 1;
						health[0] |= getBit(textX, scanIndex);
					}

					// clock, 6 bits per entry
					else if (scanIndex < 230) {
						// Runs from 17 down to 0, so clock[2] is read first. For example,
						// scanIndex 212 gives loopIndex 17, which is entry 2.
						loopIndex = 230 - scanIndex - 1;
						clock[loopIndex / 6] <<= 1;
						clock[loopIndex / 6] |= getBit(textX, scanIndex);
					}

					// gems, 7 bits per entry
					else if (scanIndex < 258) {
						loopIndex = 258 - scanIndex - 1;
						gems[loopIndex / 7] <<= 1;
						gems[loopIndex / 7] |= getBit(textX, scanIndex);
					}

					else if (scanIndex < 268) {
						posX[0] <<= 1;
						posX[0] |= getBit(textX, scanIndex);
					}

					else if (scanIndex < 275) {
						posY[0] <<= 1;
						posY[0] |= getBit(textX, scanIndex);
					}

					else if (scanIndex < 278) {
						flags[114] <<= 1;
						flags[114] |= getBit(textX, scanIndex);
					}

					else {
						if (scanIndex >= 391) break;
						bitIndex = scanIndex - 278;
						shotType = getBit(textX, scanIndex);
						setBit(extra, bitIndex, shotType);
					}

					++scanIndex;
				}

				unpackSettings();

				// The field holds flags[114]+1, so the -1 default is stored as 0.
				flags[114]--;

				// This runs after unpackSettings because setupViewport picks its layout from
				// flags[110].
				setPlayerClass();

				timers[0] = 0;
				damageKind[0] = 1;

				setupViewport();
				restoreFlags();
			}

			else {
				flags[110] = 0;

				initDefaults();

				flags[108] = 99;

				// A non-zero slot 31 holds settings, because packSettings always sets bit 3.
				if (textX[31] != 0) unpackSettings();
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

	public void updateClock2() {
		readClock(clockDigits);
		for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
			clipY[loopIndex] = clockDigits[loopIndex];
			clock[loopIndex + 3] = clipY[loopIndex] - effectOffsets[loopIndex];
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
			effectOffsets[loopIndex] = clockDigits[loopIndex];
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

		updateClock2();

		bitIndex = 0;
		// pack the game into the bit fields of textX
		for (scanIndex = 0; scanIndex < 480; ++scanIndex) {
			if (scanIndex < 191) {
				setBit(textX, scanIndex, getBit(blockers, scanIndex));
			}

			else if (scanIndex < 200) {
				bitIndex = 200 - scanIndex - 1;
				setBit(textX, scanIndex, (flags[91] & (1 << bitIndex)) >> bitIndex);
			}

			else if (scanIndex < 205) {
				bitIndex = 205 - scanIndex - 1;
				setBit(textX, scanIndex, (flags[111] & (1 << bitIndex)) >> bitIndex);
			}

			else if (scanIndex < 212) {
				bitIndex = 212 - scanIndex - 1;
				setBit(textX, scanIndex, (health[0] & (1 << bitIndex)) >> bitIndex);
			}

			// clock, 6 bits per entry
			else if (scanIndex < 230) {
				loopIndex = 230 - scanIndex - 1;
				bitIndex = loopIndex % 6;
				setBit(textX, scanIndex, (clock[loopIndex / 6] & (1 << bitIndex)) >> bitIndex);
			}

			// gems, 7 bits per entry
			else if (scanIndex < 258) {
				loopIndex = 258 - scanIndex - 1;
				bitIndex = loopIndex % 7;
				setBit(textX, scanIndex, (gems[loopIndex / 7] & (1 << bitIndex)) >> bitIndex);
			}

			else if (scanIndex < 268) {
				bitIndex = 268 - scanIndex - 1;
				setBit(textX, scanIndex, (posX[0] & (1 << bitIndex)) >> bitIndex);
			}

			else if (scanIndex < 275) {
				bitIndex = 275 - scanIndex - 1;
				setBit(textX, scanIndex, (posY[0] & (1 << bitIndex)) >> bitIndex);
			}

			else if (scanIndex < 278) {
				bitIndex = 278 - scanIndex - 1;
				// The +1 lets -1 be stored in 3 bits, so flags[114] must stay within -1..6.
				setBit(textX, scanIndex, ((flags[114] + 1) & (1 << bitIndex)) >> bitIndex);
			}

			else {
				if (scanIndex >= 391) break;
				bitIndex = scanIndex - 278;
				shotType = getBit(extra, bitIndex);
				setBit(textX, scanIndex, shotType);
			}
		}

		textX[30] = 0;

		packSettings();

		pollInput(textX, 32);
	}

	public void newGame() {
		initDefaults();

		// initDefaults has already run loadLevel. These changes and the new level come after it.
		setBit(blockers, 29, 0);
		setBit(blockers, 31, 0);
		clearFlag(72);

		damageKind[0] = 23;
		timers[0] = 0;

		screenState = 4;
		flags[111] = 1;
		flags[91] = 1;
		health[0] = 90;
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
		fillArray(blockers, 0, 12, 0);
		fillArray(extra, 0, 8, 0);
		fillArray(flags, 0, 76, 0);

		for (loopIndex = 1; loopIndex < 46; ++loopIndex) actionIds[loopIndex] = 143;

		fillArray(bossLevels, 0, 4, 0);
		fillArray(gems, 0, 4, 0);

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
				effectOffsets[loopIndex] = clockDigits[loopIndex];
				clock[loopIndex] = 0;
			}

			initSession();

			damageKind[0] = 3;
			timers[0] = 5;
			animFrames2[0] = 15;
			animFrame[0] = animFrames2[0];
			direction[0] = 2;
			facing[0] = direction[0];
			health[0] = 10;
			setFlag(72);
			flags[114] = 3;

			gems[0] = 7;
			setFlag(11);

			activeCount = 0;
			flags[105] = flags[102] = 6;

			// These are the two digits of gems[0], offset by 32. For example, 7 gives 32 and 39.
			flags[57] = 32 + gems[0] / 10;
			flags[58] = 32 + gems[0] % 10;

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

			damageKind[0] = 1;
			timers[0] = 8;
			animFrame[0] = 0;
			animLoops[0] = safeByteAt(animationData[73], actionIds[0] - 126);
			animTimers[0] = safeByteAt(animationData[74], actionIds[0] - 126);

			flags[114] = -1;

			flags[105] = 3;
			flags[111] = 3;
			flags[91] = 4;
			flags[1] = 1;

			flags[3] = 75;
			flags[2] = 69;

			// keep the range inside the panel
			flags[60] = centerY - 120;
			flags[61] = centerY + 67;
			if (flags[60] < panelY + 10) flags[60] = (panelY + 10);
			if (flags[61] > panelY + height - 13) flags[61] = (panelY + height - 13);

		} catch (Exception e) {}
	}

	public void buildLevelTables() {
		// base positions, 5 bytes per entry in tileData
		dialogX = levelRanges[flags[111] - 1][0];
		absDeltaX = levelRanges[flags[111]][0];
		for (scanIndex = 0; scanIndex < absDeltaX - dialogX; ++scanIndex) {
			frameTable[scanIndex][0] = safeByteAt(tileData, (scanIndex + dialogX) * 5) * 28;
			frameTable[scanIndex][1] = safeByteAt(tileData, (scanIndex + dialogX) * 5 + 1) * 13;
		}

		baseIndex = dialogX;

		// block positions, 6 bytes per entry in itemData
		dialogX = levelRanges[flags[111] - 1][1];
		absDeltaX = levelRanges[flags[111]][1];
		for (scanIndex = 0; scanIndex < absDeltaX - dialogX; ++scanIndex) {
			shotType = safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 0);
			// Block and item types index frameTable relative to baseIndex. The tileData lookups
			// add baseIndex back.
			blockOffsets[scanIndex][0] = frameTable[shotType][0];
			blockOffsets[scanIndex][1] = frameTable[shotType][1];

			blockOffsets[scanIndex][2] = safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 5);

			// The adjustments depend on byte 3 of the tile and byte 2 of the block. With byte 2 of
			// the block set to 0 and byte 1 set to 2, the block moves right by 6+56 = 62.
			if (safeByteAt(tileData, (shotType + baseIndex) * 5 + 3) == 1) {
				if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 1) {
					blockOffsets[scanIndex][1] += 1;
				}
				else if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 2) {
					blockOffsets[scanIndex][1] += 1;
					blockOffsets[scanIndex][0] += (safeByteAt(tileData, (shotType + baseIndex) * 5 + 2)) * 28;
				}
				else if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 3) {
					blockOffsets[scanIndex][0] += 6 + (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 1) * 28);
				}
				else {
					blockOffsets[scanIndex][0] += 6 + (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 1) * 28);
					blockOffsets[scanIndex][1] += 13;
				}
			}
			else {
				if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 1) blockOffsets[scanIndex][1] += 6;
				else if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 2) {
					blockOffsets[scanIndex][1] += 6;
					blockOffsets[scanIndex][0] += (safeByteAt(tileData, (shotType + baseIndex) * 5 + 2)) * 28;
				}
				else if (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 2) == 3) {
					blockOffsets[scanIndex][0] += 6 + (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 1) * 28);
				} else {
					blockOffsets[scanIndex][0] += 6 + (safeByteAt(itemData, ((scanIndex + dialogX) * 6) + 1) * 28);
					blockOffsets[scanIndex][1] += 26;
				}
			}
		}

		// item positions, 10 bytes per entry in byteBuffer3
		dialogX = levelRanges[flags[111] - 1][2];
		absDeltaX = levelRanges[flags[111]][2];
		for (scanIndex = 0; scanIndex < absDeltaX - dialogX; ++scanIndex) {
			shotType = safeByteAt(byteBuffer3, ((scanIndex + dialogX) * 10));
			itemPositions[scanIndex][0] = frameTable[shotType][0];
			itemPositions[scanIndex][1] = frameTable[shotType][1];

			switch (safeByteAt(byteBuffer3, ((scanIndex + dialogX) * 10) + 2)) {
			case 1:
				itemPositions[scanIndex][0] -= 12;
				break;

			case 2:
				itemPositions[scanIndex][0] += ((safeByteAt(byteBuffer3, ((scanIndex + dialogX) * 10) + 1) + 1) * 28);
				break;

			default:
				break;
			}
		}
	}
}
