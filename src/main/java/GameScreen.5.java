import com.hellomoto.fullscreen.FullCn;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State lives in static fields shared by all methods, including loopIndex and loopIndex2; a method
 * that loops on one overwrites any value a caller kept there.
 */
public abstract class GameScreen extends FullCn {
	public static Image iconImage;
	public static Image imageBuffer2;
	public static Image backImage;
	public static int[] flags = new int[118];
	public int[] blockers;
	public int[] options;
	public static final String[] labelTexts = new String[124];
	public static final String[] labels = new String[36];
	public int[][] levelRanges;
	public static byte[][] byteRows1 = new byte[2][2790];
	public static byte[][] byteRows2;
	public static int[] actionIds;
	public static int[] posX;
	public static int[] posY;
	public static int[] damageKind;
	public static int[] timers;
	public static int[] entityTypes;
	public static int[] animEnds;
	public static int[] facing;
	public static int[] animLoops;
	public static int[] animSteps;
	public static int[] baseTimers;
	public static int[] animTimers;
	public static int[] flagBits;
	public static int countA2;
	public static int countB;
	public static int countC;
	public static int rowIndex;
	public static int[] objectTypes;
	public static int[] objectX;
	public static int[] objectY;
	public static int[] objectFlags;
	public static int[] baseX;
	public static int[] colorIndexTable;
	public static int[] animFrameTable;
	public static int centerX;
	public static int centerY;
	public static int screenState;
	public static int hitFlag;
	public static int scrollX;
	public static int dragY;
	public static int mapWidth;
	public static int mapHeight;
	public static int tick;
	public static int bottomIndex;
	public static int actionTimer;
	public static int hudX;
	public static int hudY;
	public static int attackRangeX;
	public static int actionKey;
	public static int[] classCounts;
	public static int bonusFlag;
	public static int[] clock;
	public static int panelX;
	public static int panelY;
	public static int clipRight;
	public static int bottomY;
	public static int panelWidth;
	public static int height;
	public static int textX;
	public static int textY;
	public static int animTimer;
	public static int loopIndex;
	public static int slotY;
	public static int curType;
	public static int workValue;
	public static int workIndex;
	public static int tempValue;
	public static int drawX;
	public static int drawY;
	public static int currentBlock;
	public static int loopIndex2;
	public static int[] saveBuffer;
	public static int cursorShown;
	public static Image[] currentSet;
	public static int currentFrame;
	public static Image[] uiImages;
	public static Image[] actorImages;
	public static Image[] aboutImages;
	public static Image[] doors;
	public static Image[] backgroundImages;
	public static Image[] bgImages;
	public static int[] animFrames;
	public static int[][] tileRows;
	public static int[] masks;
	public static int[][] anchorTable;
	public static int[] gridFlags;
	public static int[][] bulletOffsets;
	public static int[][] colliders;
	public Graphics graphics;
	public static int[] clockDigits;
	public final Font smallFont2;
	public static final Font hudFont;
	public String[] helpLines;
	public String currentText;
	public String[] menuLines;
	public static boolean soundOn;
	public static boolean loaded;
	public static boolean paused;
	public static boolean duplicateFlag;
	public static int stateValue;
	public int cursorIndex;
	public Calendar calendar;
	public Date dateSource;
	public static final String[] helpTexts;
	public static int[] hudStatus;
	public static int[] digitWidths;

	// Each level record is 6 bytes: +1/+2 x (hundreds, units), +3 y, +4 type, +5 flags.
	public void readSpawnEntry() {
		// Spawned entities start at slot 6; slots 1 to 5 are the ones the type 32 branch below
		// rewrites.
		workIndex = rowIndex + 6;
		tempValue = entityTypes[workIndex] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 4);
		if (tempValue != 50 && tempValue <= 52) {
			flagBits[workIndex] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 5);
			if (tempValue == 29) {
				flags[75] = 20;
				if ((flagBits[workIndex] & 8) == 8) {
					if (getBit(blockers, 1) == 1) {
						bonusFlag = 1;
					}
					// For type 29 with bit 3 set, bit 2 must also be set or the entity is not
					// placed.
					if ((flagBits[workIndex] & 4) != 4) {
						return;
					}
				}
			} else if (tempValue == 38 && (flagBits[workIndex] & 0x10) == 16) {
				animSteps[workIndex] = 0;
				flagBits[workIndex] |= 8;
			}
			// Records with flag bit 0 are never placed, and bit 4 stops placement except for types
			// 29 and 38.
			if (((flagBits[workIndex] & 0x10) != 16 || tempValue == 29 || tempValue == 38)
					&& (flagBits[workIndex] & 1) != 1) {
				actionIds[workIndex] = 134;
				posX[workIndex] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 1) * 100
						+ safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 2);
				posY[workIndex] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 3);
				// Flag bit 1 picks the facing: clear gives 2, set gives 1.
				facing[workIndex] = 1 - ((flagBits[workIndex] & 2) >> 1) + 1;
				// The y byte is read unsigned; values above 127 wrap negative, so 200 becomes -56,
				// then -57 after the shift below and -85 after scaling, since Java division
				// truncates toward zero.
				if (posY[workIndex] > 127) {
					posY[workIndex] -= 256;
				}
				posY[workIndex] -= 1;
				// Level coordinates are scaled by 3/2; x bytes 3 and 45 give 345, then 517.
				posX[workIndex] = posX[workIndex] * 3 / 2;
				posY[workIndex] = posY[workIndex] * 3 / 2;
				// Timers come from a two-byte entry per type in byteRows2[1], halved and then
				// scaled by 3/2, so a stored 40 becomes 30.
				baseTimers[workIndex] = safeByteAt(byteRows2[1], tempValue << 1) / 2;
				animTimers[workIndex] = safeByteAt(byteRows2[1], (tempValue << 1) + 1) / 2;
				baseTimers[workIndex] = baseTimers[workIndex] * 3 / 2;
				animTimers[workIndex] = animTimers[workIndex] * 3 / 2;
				damageKind[workIndex] = 1;
				timers[workIndex] = randomRange(0, 6);
				animSteps[workIndex] = 8;
				if (tempValue == 32) {
					if (getBit(blockers, flags[98]) != 0 && screenState != 46) {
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
		objectTypes[countA2] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 4);
		// Types 62 to 73 are left out here; 68 to 73 go to readBlockEntry, and type 74 is dropped
		// when options[16] is 0 and flags[111] is 3 or more.
		if (objectTypes[countA2] >= 53 && objectTypes[countA2] <= 93
				&& (objectTypes[countA2] < 68 || objectTypes[countA2] > 73)
				&& (objectTypes[countA2] < 62 || objectTypes[countA2] > 67)
				&& (options[16] != 0 || flags[111] < 3 || objectTypes[countA2] != 74)) {
			objectFlags[countA2] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 5);
			workIndex = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 2);
			objectX[countA2] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 1) * 100 + workIndex;
			objectY[countA2] = toSigned(safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 3));
			objectY[countA2]--;
			objectX[countA2] = objectX[countA2] * 3 / 2;
			objectY[countA2] = objectY[countA2] * 3 / 2;
			countA2++;
		}
	}

	public void readBlockEntry() {
		objectTypes[countB] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 4);
		// Shares the object arrays with the other two readers, each with its own counter, so the
		// counters must cover separate ranges or one reader's entries overwrite another's.
		if (objectTypes[countB] >= 68 && objectTypes[countB] <= 73) {
			objectFlags[countB] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 5);
			workIndex = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 2);
			objectX[countB] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 1) * 100 + workIndex;
			objectY[countB] = toSigned(safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 3));
			objectY[countB]--;
			objectX[countB] = objectX[countB] * 3 / 2;
			objectY[countB] = objectY[countB] * 3 / 2;
			countB++;
		}
	}

	public void readHighTypeEntry() {
		objectTypes[countC] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 4);
		if (objectTypes[countC] >= 94) {
			objectFlags[countC] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 5);
			workIndex = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 2);
			objectX[countC] = safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 1) * 100 + workIndex;
			objectY[countC] = toSigned(safeByteAt(byteRows1[currentBlock], 6 * loopIndex + 3));
			objectY[countC]--;
			objectX[countC] = objectX[countC] * 3 / 2;
			objectY[countC] = objectY[countC] * 3 / 2;
			countC++;
		}
	}

	public void setPlayerClass() {
		workValue = flags[114];

		// timers[0] is chosen from the previous flags[102] before flags[102] is recomputed below,
		// so reordering these changes the result.
		if (workValue == 3) {
			damageKind[0] = 6;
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
		} else if (workValue == 4) {
			damageKind[0] = 8;
			if (flags[102] <= 0) {
				timers[0] = 6;
			} else {
				timers[0] = 1;
			}
			curType = 1;
			flags[105] = 3 + (flags[101] >> 1);
			flags[109] = 2;
		} else if (workValue == 5) {
			damageKind[0] = 10;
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
			damageKind[0] = 1;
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
		setMode(9);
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
		if (hitFlag == 18) {
			int lastHit = hitFlag;
		}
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
		onSuspend();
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
			setMode(10);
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
		onSuspend();
	}

	public void initClockScreen() {
		try {
			showCountPopup(7);
			screenState = 14;
			setVerticalDir(200, 1);
			flags[68] = 5;
			readClock(clockDigits);
			clock[6] = clockDigits[0];
			clock[7] = clockDigits[1];
			clock[8] = clockDigits[2];
			for (loopIndex2 = 0; loopIndex2 < 3; ++loopIndex2) {
				// The split overwrites slots 0 to 5 in place, which is why the clock fields were
				// copied from slots 0 to 2 before this loop.
				clockDigits[(loopIndex2 << 1)] = clockDigits[loopIndex2] / 10;
				clockDigits[(loopIndex2 << 1) + 1] = (clockDigits[loopIndex2] % 10);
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
			onSuspend();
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
		setMode(4);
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
		onSuspend();
	}

	public void resetSlotsFive() {
		screenState = 15;
		fillScreenRgb(0, 0, 0);
		flags[23] = 0;
		for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
			flags[(24 + loopIndex)] = 0;
		}
		setMode(5);
	}

	public void drawSlotsFive() {
		drawState(cursorIndex);
		for (loopIndex = 0; loopIndex < 5; ++loopIndex) {
			// The selected slot is not drawn while animTimer is 0 or less in state 15.
			if (loopIndex != flags[23] || animTimer > 0 || screenState != 15) {
				slotY = centerY;
				if (options[46 + loopIndex] == 0) {
					setVolume(5);
				} else if (flags[24 + loopIndex] == 1) {
					setVolume(3);
					slotY = centerY - 5;
				} else {
					setVolume(4);
				}
				drawImage(centerX + (loopIndex - 2) * 18, slotY, uiImages, 104);
				if (options[46 + loopIndex] == 1) {
					setVolume(3);
				}
				drawImage(centerX + (loopIndex - 2) * 18, slotY, uiImages, 105);
				drawImage(centerX + (loopIndex - 2) * 18, slotY, uiImages, 106 + loopIndex);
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
		onSuspend();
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
			onSuspend();
			return;
		}
		newGame();
		onSuspend();
	}

	public void drawDialogBox() {

		graphics.setFont(smallFont2);
		resetState2();
		clearScreen(0x0);
		dragY = centerY + 22;
		// The box is 216 pixels wide and starts 108 left of centerX, so it is centered; scrollX
		// holds that left edge negated.
		scrollX = -(centerX - 45 - 63);
		mapWidth = 216;
		mapHeight = 75;
		// Keeps the 75-pixel box 3 pixels above the panel bottom once it would come within 8.
		if (dragY + mapHeight >= panelY + height - 8) {
			dragY = panelY + height - 3 - mapHeight;
		}
		bottomIndex = -2;
		actionTimer = -2;
		if (bonusFlag == 1) {
			setVolume(4);
		} else {
			setVolume(3);
		}
		for (loopIndex2 = 0; loopIndex2 < panelWidth / 25 + 1; ++loopIndex2) {
			drawImage(panelX + loopIndex2 * 25, dragY, uiImages, 7);
			drawImage(panelX + loopIndex2 * 25, dragY, uiImages, 2);
		}
		setColorIndex(0x000000);
		fillRectangle(panelX, panelY, -scrollX - 1, (panelY + height));
		fillRectangle(panelX - scrollX + mapWidth + 1, panelY, clipRight,
				(panelY + height));
		attackRangeX = 3;
		actionKey = 3;
		drawPanels();
		drawImage(-scrollX + mapWidth - 31 - 13, dragY - 67,
				backgroundImages, 72);
		drawImage(-scrollX + 63 - 15, dragY + 33, backgroundImages, 56);
		drawImage(-scrollX + mapWidth - 63 - 18, dragY + 48,
				backgroundImages, 73);
		drawImage(-scrollX + 63 + 45 + 22, dragY + 7, backgroundImages,
				49);
		drawX = -scrollX + 63 + 45;
		drawY = dragY;
		currentSet = uiImages;
		currentFrame = 4;
		drawFrames();
		if (bonusFlag == 1) {
			graphics.setClip(0, 0, 240, 320);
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
			drawY = dragY - 130;
			drawFrames();
		}
		setVolume(4);
		flags[11] += 1;
		if (flags[11] > 11) {
			flags[11] = 0;
		}
		drawImage(centerX + flags[24] - 7, dragY - 40 + flags[25],
				uiImages, 6);
		setVolume(3);
		if (randomRange(0, 5) == 0) {
			// flags[24] and flags[25] also hold the slot screens' values; here they are reused as
			// the jitter offset.
			flags[24] = randomRange(-10, 16);
			flags[25] = randomRange(-10, 11);
		}
		drawImage(centerX + flags[24] - 7, dragY - 40
				+ flags[25], uiImages, 6);
		drawTextAt(smallFont2, 0, 4, 1);
		// Places the image four fifths down the panel but no lower than 25 pixels above its
		// bottom; height 320 at panelY 0 gives 256.
		curType = (height << 2) / 5 + panelY;
		if (curType > height - 25 + panelY) {
			curType = height - 25 + panelY;
		}
		drawImage(centerX, curType + 13, aboutImages, 2);
		graphics.drawImage(imageBuffer2, -10, 193, 0);
		graphics.drawImage(iconImage, 115, 193, 0);
		graphics.drawImage(backImage, 156, 65, 0);
	}

	public void showResultScreen() {
		screenState = 80;
		clearScreen(0);
		setColorIndex(0x0);
		fillRectangle(10, 10, 240, 320);
		paintSoundToggle();
	}

	public void drawSoftKeys() {
		drawTextAt(smallFont2, 0, 4, 1);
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
			setMode(1);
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
		tempValue = centerX;
		setColorIndex(0x0);
		drawTextAt(hudFont, 3, 4, 1);
		for (loopIndex2 = 0; loopIndex2 < 7; ++loopIndex2) {
			curType = (textY + (27 * loopIndex2) + flags[18] + 3);
			workValue = safeByteAt(animationData[71], loopIndex2)
					+ curType - 13 - 3;
			workIndex = safeByteAt(animationData[72], loopIndex2)
					+ curType - 13 - 3;
			drawLine(tempValue - 60, workValue, tempValue + 59, workIndex);
			// Seven lines are drawn but only six labels; row 6 gets its line only.
			if (loopIndex2 != 6) {

				// flags[108] of 99 is set by resetSaveData and switches the first row to
				// labelTexts[0].
				if (loopIndex2 == 0 && flags[108] == 99) {
					currentText = pickOr(currentText, labelTexts[0]);
				} else {
					currentText = pickOr(currentText, labelTexts[(loopIndex2 + 1)]);
				}
				drawText(tempValue, curType - 5, currentText);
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

		setMode(12);
	}

	public void resetSaveData() {
		flags[108] = 99;
		fillArray(saveBuffer, 0, 28, 0);
		pollInput(saveBuffer, 32);
		for (loopIndex2 = 0; loopIndex2 < 9; ++loopIndex2) {
			clock[loopIndex2] = 0;
		}
	}

	public void resumeGame() {

		updateFrame();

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
			resetItems();
		}
		flags[31] = 0;
	}
}
