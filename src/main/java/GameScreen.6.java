import com.hellomoto.fullscreen.FullCn;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: opening sequence, timer, dialogs, menus and the game-over screen.
public abstract class GameScreen extends FullCn {
	public static Image mainImage;
	public static boolean enabled;
	public int counter = 0;
	public int lineHeight = baseFont.getHeight() + 4;
	public final int baseValue;
	public static int[] flags = new int[118];
	public int[] blockers;
	public int[] options;
	public static final String[] itemNames = new String[124];
	public static final String[] hints = new String[59];
	public static final String[] labelTexts = new String[124];
	public static final String[] labels = new String[36];
	public static final String[] dialogTexts = new String[148];
	public int[][] levelRanges;
	public static byte[] byteData = new byte[955];
	public static byte[][] byteRows;

	// Entity state
	public static int[] posX;
	public static int[] posY;
	public static int[] timers;
	public static int[] direction;
	public static int[] animFrame;
	public static int[] animFrames2;
	public static int[] facing;
	public static int countA2;
	public static int countB;
	public static int stepCount;
	public static int[][] valueTable;
	public static int[] actionType;
	public static int[] extraValues;
	public static int[] enemyKind;
	public static int centerX;
	public static int centerY;
	public static int screenState;
	public static int scrollX;
	public static int scrollY;
	public static int dragX;
	public static int mapHeight;
	public static int offset;
	public static int extraY;
	public static int limit;
	public static int attackRangeX;
	public static int actionKey;
	public static int[] clock;
	public static int[] counters;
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
	public static int loopIndex;
	public static int dialogX;
	public static int curType;
	public static int barHeight;
	public static int absDeltaX;
	public static int loopIndex2;
	public static int bitIndex;
	public static int[] indices;
	public static int cursorShown;
	public static int total;
	public static int amount;
	public static Image[] uiImages;
	public static Image[] charImages;
	public static Image[] backgroundImages;
	public static Image[] tileImages;
	public static Image[] objectImages;
	public static int[][] dataTable;
	public static int[] entityData;
	public static int[] keyCodes;
	public static int[] queue;
	public Graphics graphics;
	public static int[] clockDigits;
	public final Font smallFont2;
	public static final Font titleFont;
	public static final Font hudFont;
	public String[] helpLines;
	public String currentText;
	public String tempText;
	public static boolean exitRequested;
	public static boolean running;
	public byte[][] byteTable;
	public byte[][] mapBytes;
	public static boolean toggled;
	public static int auxValue;
	public static int auxCount;
	public int cursorIndex;
	public Random random;
	public static final int[] constantTable;
	public static final String[] stringTable;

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
			bossHp = 0;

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
		onSuspend();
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
			graphics.setColor(0, 0, 0);
			graphics.fillRect(centerX + 43 - 1, centerY - 15, 15, 27);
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

			setBit(blockers, flags[98], 0);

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

	public void updateDialog() {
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

	public void updateGameOver() {
		int randomRectX = 0;
		int randomRectY = 0;

		// Value where it will stop animating
		if (flags[30] > -200) flags[30]--;
		if (flags[30] == -30) setMode(11);

		if (flags[30] < -30) {
			drawState(cursorIndex);
			setTextStyle(titleFont, 0, 4, 1);

			// Shake the words now and then
			if (randomRange(0, 3) == 0) {
				randomRectX = randomRange(-10, 11);
				randomRectY = randomRange(-6, 7);
			}

			drawTextAt(centerX + randomRectX, centerY + randomRectY, "Game Over");
			graphics.drawString(labelTexts[61], centerX / 2 - 40, 188, 0);

		} else {
			drawBlinds();
		}

		onSuspend();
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
		renderFrame();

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
				currentText = pickOr(currentText, hints[actionType[flags[92]]]);
				break;
			case 29:
				currentText = pickOr(currentText, itemNames[actionType[flags[92]]]);
				currentText = concat(currentText, labels[7]);
				break;
			case 30:
				currentText = pickOr(currentText, itemNames[actionType[flags[92]]]);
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
				currentText = pickOr(currentText, itemNames[enemyKind[flags[10]]]);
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

	public void updateMenu() {
		// Draw the text
		for (loopIndex = 0; loopIndex < flags[4]; loopIndex++) {
			setTextStyle(smallFont2, 0, 4, 1);
			drawText(centerX, centerY + 5 + loopIndex * 18 - flags[4] * 18 / 2, helpLines[loopIndex]);
		}

		onSuspend();
		flags[30]--;

		if (screenState == 29) {
			screenState = 40;

		} else if (screenState == 33) {
			screenState = 41;

		} else if (screenState == 28 && actionType[flags[92]] == 17 && getBit(blockers, 4) == 0) {
			screenState = 36;

		} else if (screenState == 28 && actionType[flags[92]] == 18) {
			screenState = 37;

		} else if (screenState == 28 && actionType[flags[92]] == 34) {
			screenState = 38;
			flags[44] = 82;

		} else if (screenState == 28 && actionType[flags[92]] == 8) {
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
				renderFrame();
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
					renderFrame();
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
			onSuspend();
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

		setMode(3);
	}

	public void updateCamera() {
		if (dragX < panelWidth + flags[116]) {
			// A map no wider than the panel is centred instead of followed.
			scrollX = -(240 - dragX) / 2 + flags[116];
		} else {
			// Beyond the centred case, the camera closes 1/7 of the gap to the player each frame
			// (a gap of 70 moves 10 px), then is clamped to the map edges.
			flags[115] = (-panelX + posX[0] - dragOffset - scrollX) / 7;
			scrollX += flags[116];
			scrollX += flags[115];
			if (scrollX > -panelX + dragX - panelWidth + flags[116]) scrollX = -panelX + dragX - panelWidth + flags[116];
			else if (scrollX < -panelX + flags[116]) scrollX = -panelX + flags[116];
		}
	}

	public void drawProgressBar(int barX, int barY, int barTiles, int cns, int mbars) {
		if (cns == 2) {
			setColorRgb(0, 0, 0);
		} else {
			setColorRgb(128, 128, 128);
		}

		drawFrame(barX + 1, barY + 1, barX + barTiles * 28 - 1, barY + mbars * 13 - 1);

		if (cns == 2) {
			setColorRgb(255, 255, 255);
			// The player's map position is scaled into the bar's inner width, which is 28 px per
			// tile minus 2.
			bitIndex = (posX[0] * (barTiles * 28 - 2)) / (dragX - 86);
			drawImage(barX + bitIndex, barY + 1 + (posY[0] * (mbars * 13 - 2)) / mapHeight, uiImages, 70 - cursorShown);
		}
	}

	public void goToExit() {
		screenState = 4;

		exitRequested = true;
	}

	public void openPauseMenu() {
		screenState = 47;

		drawPanel();
	}

	public void drawPanel() {
		flags[13] = panelX + panelWidth;

		setColorRgb(192, 192, 192);
		fillRectangle(panelX, panelY, panelX + panelWidth, panelY + height);
		setMode(6);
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
		setMode(2);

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
					graphics.drawString(labelTexts[63],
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
		onSuspend();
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
}
