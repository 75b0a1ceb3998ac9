import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends FullCn {
    public static boolean paused;
    public static int[] flags = new int[118];
    public int[] blockers;
    public int[] options;
    public static final String[] labelTexts = new String[124];
    public static final String[] labels = new String[36];
    public int[][] levelRanges;
    public static byte[] tileData = new byte[955];
    public static byte[] itemData = new byte[1050];
    public static byte[] byteBuffer3 = new byte[320];
    public static int[] posX;
    public static int[] posY;
    public static int[] damageKind;
    public static int[] timers;
    public static int[] animFrames2;
    public static int[] animSteps;
    public static int[] flagBits;
    public static int countA2;
    public static int countB;
    public static int countC;
    public static int countD;
    public static int[] frameIndexes;
    public static int[] columnTable;
    public static int[] cellTable2;
    public static int[] blockTable;
    public static int[][] frameTable;
    public static int[][] blockOffsets;
    public static int[][] itemPositions;
    public static int[] baseX;
    public static int[] colorIndexTable;
    public static int[] bonusTable;
    public static int[] enemyKind;
    public static int[] costs;
    public static int[] enemyW;
    public static int[] dataInts;
    public static int centerX;
    public static int centerY;
    public static int screenState;
    public static int scrollX;
    public static int scrollY;
    public static int tick;
    public static int enemyCount;
    public static int activeCount;
    public static int bossType;
    public static int bonusFlag;
    public static int[] clockNow;
    public static int panelX;
    public static int panelY;
    public static int clipRight;
    public static int bottomY;
    public static int panelWidth;
    public static int height;
    public static int textY;
    public static int scratchValue;
    public static int curType;
    public static int barHeight;
    public static int drawX;
    public static int drawY;
    public static int currentBlock;
    public static int loopIndex2;
    public static int bitIndex;
    public static int mode2;
    public static Image[] activeImages;
    public static int currentFrame;
    public static Image[] hudImages;
    public static Image[] actorImages;
    public static Image[] objectImages;
    public static Image[] overlayImages;
    public static Image[] extraImages;
    public static int[][] arr1;
    public static int[][] arr2;
    public Graphics g;
    public static final Font font;
    public String[] helpLines;
    public String helpText;
    public static boolean loaded;
    public int cursorIndex;
    public static final int[] palette;
    public static int[] LUT;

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
            helpText = pickOr(helpText, labelTexts[68]);
            wrapText();
            for (ei = 0; ei <= 2; ei++) {
                this.g.drawString(this.helpLines[ei], 30, 80 + ei * 12, 0);
            }
            drawImage(panelX + panelWidth, panelY + height, hudImages, 25);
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
        // row flags[65] gives its end. Column 0 counts 5-byte tileData records, column 1 counts
        // 6-byte itemData records and column 2 counts 10-byte byteBuffer3 records.
        ei = levelRanges[flags[65] - 1][0];
        _ex = levelRanges[flags[65]][0];
        for (el = 0; el < _ex - ei; el++) {
            if (getBit(blockers, el + ei) != 0 || flags[87] != 0) {
                // frameTable, blockOffsets and itemPositions are indexed by the position within
                // this map (el), not by the global record index el + ei.
                int ex = frameTable[el][0] + flags[93] + curType;
                int ey = frameTable[el][1] + flags[94];
                // flags[64] is a map-local index, so it is compared with el, not el + ei.
                if (el == flags[64]) {
                    drawProgressBar(ex, ey, safeByteAt(tileData, ((el + ei) * 5) + 2), 2, safeByteAt(tileData, ((el + ei) * 5) + 3));
                } else {
                    drawProgressBar(ex, ey, safeByteAt(tileData, ((el + ei) * 5) + 2), 0, safeByteAt(tileData, ((el + ei) * 5) + 3));
                }
            }
        }
        lineStart = levelRanges[flags[65] - 1][1];
        lineEnd = levelRanges[flags[65]][1];
        setColorRgb(255, 0, 0);
        for (el = 0; el < lineEnd - lineStart; el++) {
            // line endpoints are block indexes counted from the first table's start
            if (getBit(blockers, safeByteAt(itemData, (el + lineStart) * 6) + ei) == 1 || getBit(blockers, safeByteAt(itemData, ((el + lineStart) * 6) + 3) + ei) == 1 || flags[87] == 1) {
                int ex = blockOffsets[el][0] + flags[93] + curType;
                int ey = blockOffsets[el][1] + flags[94];
                // Type 40 lines are only drawn when vertical, as a 3-pixel-wide filled bar. The
                // horizontal case draws nothing. Other types draw a 1-pixel line, vertical when
                // record byte 2 is at most 2.
                switch (blockOffsets[el][2]) {
                    case 40:
                        setColorRgb(192, 192, 192);
                        if (safeByteAt(itemData, ((el + lineStart) * 6) + 2) <= 2) {
                            fillRectangle(ex - 1, ey + 1, ex + 1, ey + 10);
                            break;
                        }
                        break;
                    default:
                        setColorRgb(128, 128, 128);
                        if (safeByteAt(itemData, ((el + lineStart) * 6) + 2) <= 2) {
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
            // read the block's bit and its tileData byte 3, which chooses frame 50 or 49.
            scratchValue = safeByteAt(byteBuffer3, (el + markStart) * 10) + ei;
            if (getBit(blockers, scratchValue) == 1 || flags[87] == 1) {
                int ex = itemPositions[el][0] + flags[93] + curType;
                int ey = itemPositions[el][1] + flags[94];
                if (safeByteAt(tileData, (scratchValue * 5) + 3) == 1) {
                    drawFrameImage(ex, ey, hudImages, 50, 2, 0, 0, 0);
                } else {
                    drawFrameImage(ex, ey, hudImages, 49, 2, 0, 0, 0);
                }
            }
        }
        // Restores the whole-panel clip after the map-area clip set above, so the title bar and
        // corner image are not cut off.
        setClipRect(panelX, panelY, clipRight - 1, bottomY - 1);
        setColorRgb(0, 0, 0);
        fillRoundBox(curType, panelY + 5, (curType + panelWidth) - 7, ((panelY + 17) + 6), 2);
        setTextStyle(font, 1, 4, 2);
        drawTextAt(curType + 3, panelY + 9, labels[flags[65] + 13]);
        drawImage(panelX + panelWidth, panelY + height, hudImages, 25);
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
        for (loopIndex2 = 0; loopIndex2 < enemyCount; loopIndex2++) {
            if (colorIndexTable[loopIndex2] == 4) {
                if (bonusTable[loopIndex2] < 4) {
                    drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, 28);
                }
            }
        }
        if (flags[97] >= 13 && flags[97] <= 15) {
            setVolume(5);
        }
        for (loopIndex2 = 0; loopIndex2 < countA2; loopIndex2++) {
            drawX = -scrollX + columnTable[loopIndex2];
            drawY = scrollY + cellTable2[loopIndex2];
            // Bit 1 of the block flags becomes the 0/1 direction passed to the directed draws.
            currentBlock = (blockTable[loopIndex2] & 2) >> 1;
            curType = frameIndexes[loopIndex2];
            switch (curType) {
                case 53:
                    for (bitIndex = 1; bitIndex < 6; bitIndex++) {
                        if ((flagBits[bitIndex] & 16) == 16) {
                            barHeight = combineScores(columnTable[loopIndex2] - posX[bitIndex], cellTable2[loopIndex2] - posY[bitIndex]);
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
                                posX[bitIndex] = columnTable[loopIndex2] - (((columnTable[loopIndex2] - posX[bitIndex]) << 2) / 5);
                                posY[bitIndex] = cellTable2[loopIndex2] - (((cellTable2[loopIndex2] - posY[bitIndex]) << 2) / 5);
                            }
                        }
                    }
                    drawImage(drawX, drawY, objectImages, 53);
                    break;
                case 74:
                case 75:
                    if (bonusFlag == 0) {
                        activeImages = objectImages;
                        currentFrame = curType;
                        drawFrames();
                    }
                    break;
                case 76:
                    if (options[66] == 1 && mode2 == 0) {
                        activeImages = overlayImages;
                        currentFrame = 21;
                    } else {
                        activeImages = objectImages;
                        currentFrame = 76;
                    }
                    drawFrames();
                    break;
                case 77:
                    drawImageDirected(drawX, drawY, objectImages, 77, currentBlock);
                    drawImageDirected(drawX, drawY, overlayImages, 16, currentBlock);
                    drawImageDirected(drawX, drawY, overlayImages, 17, currentBlock);
                    drawImageDirected(drawX, drawY, overlayImages, 18, currentBlock);
                    break;
                case 81:
                    activeImages = objectImages;
                    currentFrame = 81;
                    drawFrames();
                    drawImage(drawX, drawY, overlayImages, 22);
                    drawImage(drawX, drawY, overlayImages, 23);
                    break;
                case 84:
                    if (flags[97] < 13 || flags[97] > 15) {
                        activeImages = overlayImages;
                        currentFrame = 24;
                        drawFrames();
                    }
                    activeImages = overlayImages;
                    currentFrame = 25;
                    drawFrames();
                // Case 84 deliberately falls through, so after its overlay frames it also draws
                // object frame 84 through currentFrame = curType.
                case 83:
                case 85:
                    activeImages = objectImages;
                    currentFrame = curType;
                    drawFrames();
                    break;
                case 86:
                    // With block bit 16 set, the object is drawn only when randomRange returns 0,
                    // so it flickers. Without the bit it is always drawn.
                    if (randomRange(0, 4) == 0 || (blockTable[loopIndex2] & 16) != 16) {
                        drawImage(drawX, drawY, objectImages, 86);
                    }
                    break;
                case 92:
                    drawImage(drawX, drawY, objectImages, 92);
                    drawImage(drawX, drawY, overlayImages, 20);
                    break;
                default:
                    drawImageDirected(drawX, drawY, objectImages, curType, currentBlock);
                    break;
            }
        }
        for (loopIndex2 = 0; loopIndex2 < enemyCount; loopIndex2++) {
            if (colorIndexTable[loopIndex2] == 3) {
                if (bossType == 10) {
                    drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, 0);
                }
                drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, 12);
                if (bonusTable[loopIndex2] > 3) {
                    drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, bossType);
                    setVolume(3);
                    if (bossType == 92) {
                        drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, 124);
                    } else {
                        drawImage(-scrollX + baseX[loopIndex2], scrollY, hudImages, 125);
                    }
                }
            }
        }
        for (loopIndex2 = 0; loopIndex2 < activeCount; loopIndex2++) {
            if (enemyKind[loopIndex2] != 5) {
                setColorRgb(255, 255, 255);
                drawImage(enemyW[loopIndex2] - scrollX, dataInts[loopIndex2] + scrollY, actorImages, costs[loopIndex2]);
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
                        drawFrameImage(enemyW[loopIndex2] - scrollX, dataInts[loopIndex2] + scrollY, actorImages, flags[46] % 3, 1, 0, 0, 0);
                        flags[46]--;
                    }
                }
            }
        }
        setVolume(3);
        this.g.setClip(0, 0, 240, 126);
        this.g.setClip(0, 0, 240, 320);
    }

    public void paintStatus() {
        int ei;
        try {
            scratchValue = flags[60];
            if (bonusFlag == 1) {
                setVolume(4);
            }
            for (loopIndex2 = countB; loopIndex2 < countC; loopIndex2++) {
                drawImageDirected(-scrollX + columnTable[loopIndex2], scrollY + cellTable2[loopIndex2], objectImages, frameIndexes[loopIndex2], (blockTable[loopIndex2] & 2) >> 1);
            }
            setVolume(5);
            drawImage(panelX + 9, scratchValue, hudImages, 13);
            setVolume(3);
            // Bar width is 113% of the value. For example, 100 gives 113 pixels. A value of 0
            // takes neither branch.
            if ((ei = (animSteps[0] * 113) / 100) > 0) {
                setClipRect(panelX + 9, scratchValue, (panelX + 9) + ei, 4 + scratchValue);
                // The highlight moves 6 pixels per paint and is clipped to the bar width.
                flags[62] += 6;
                if (flags[62] - 63 > ei) {
                    flags[62] = ei;
                    drawFrameImage(panelX + 9, scratchValue, hudImages, 13, 1, 0, 0, 0);
                } else {
                    drawImage(panelX + 9 + flags[62], scratchValue, hudImages, 30);
                }
                setClipRect(panelX, panelY, clipRight - 1, bottomY - 1);
            } else if ((animSteps[0] < 0) && (animSteps[0] > -100)) {
                damageKind[0] = 23;
                timers[0] = 10;
                // Setting -100 latches this branch so the damage and timer are set only once.
                animSteps[0] = -100;
            }
            scratchValue = flags[61];
            if (flags[114] >= 3) {
                drawImage(panelX + panelWidth - 40, scratchValue, hudImages, flags[57]);
                drawImage(panelX + panelWidth - 27, scratchValue, hudImages, flags[58]);
                drawImage(panelX + panelWidth - 54, scratchValue, hudImages, 31);
            }
            if (flags[114] != -1) {
                // Drawn after frame 31 at the same x, so it lies on top of it.
                drawImage(panelX + (panelWidth - 54), scratchValue, hudImages, 83 + flags[114]);
            }
            if (flags[32] > 0) {
                flags[32]--;
                // The text grows as flags[32] counts down. For example, 14 gives size 1 and 4
                // gives size 3. The label offset of 13 matches the map title lookup.
                setTextStyle(font, 3 - flags[32] / 5, 4, 1);
                drawTextAt(centerX, centerY - 5, labels[flags[111] + 13]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
