import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends FullCn {
    public int lineHeight = smallFont.getHeight() + 4;
    public final int capacity;
    /**
     * Indices used here run up to 111.
     */
    public static int[] flags = new int[118];
    public int[] blockers;
    public int[] slotList;
    public int[] options;
    public int[][] levelRanges;
    /**
     * 955 bytes hold 191 five-byte records.
     */
    public static byte[] tileData = new byte[955];
    /**
     * 1050 bytes hold 175 six-byte records.
     */
    public static byte[] itemData = new byte[1050];
    /**
     * 320 bytes hold 32 ten-byte records, so actionOffset values 0 to 31 address whole records.
     */
    public static byte[] byteBuffer3 = new byte[320];
    public static byte[][] byteRows2;
    public static int[] actionIds;
    /**
     * Actor arrays: index 0 is the player, 1 to 5 are the actors saved by insertQueueEntry, and 26
     * to 45 are its queue blocks.
     */
    public static int[] posX;
    public static int[] posY;
    public static int[] damageKind;
    public static int[] timers;
    public static int[] direction;
    public static int[] animFrame;
    public static int[] animFrames2;
    public static int[] facing;
    public static int[] animStarts;
    public static int[] animEnds;
    public static int[] animSteps;
    public static int[] animLoops;
    public static int[] animTimers;
    public static int[] activeFlag;
    public static int[] flagBits;
    /**
     * Four queue keys taken from flags[98]; bossFlags keeps the bonusFlag stored with each entry.
     */
    public static int[] bossLevels;
    public static int rowIndex;
    public static int blockCount;
    public static int[] actionType;
    public static int[] actionOffset;
    public static int[] actionGroup;
    public static int centerX;
    public static int centerY;
    public static int idleFrames;
    public static int screenState;
    public static int scrollX;
    public static int scrollY;
    public static int screenWidth;
    public static int mapHeight;
    public static int mapWidth;
    public static int activeCount;
    public static int bonusFlag;
    public static int[] bossFlags;
    public static int[] clockNow;
    public static int panelY;
    public static int height;
    public static int loopIndex;
    public static int dialogX;
    public static int curType;
    public static int barHeight;
    public static int loopIndex2;
    public static int bitIndex;
    public static int[] saveBuffer;
    public static int mode2;
    public static int gameState;
    public static Image[] uiImages;
    public static Image[] effectImages;
    public static Image[] doors;
    public static int[][] bulletOffsets;
    public static int[][] colliders;
    public String[] labels2;
    public static boolean loaded;

    public void placeActor() {
        idleFrames = 5;
        // flags[92] indexes actionType, actionOffset and actionGroup. A negative value changes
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
            switch (actionType[flags[92]]) {
                case 41:
                    // byteBuffer3 is read as 10-byte records. Byte 2 is reversed into the entry
                    // side, and bytes 7, 8 and 9 give flags[111], flags[91] and span. With
                    // actionOffset 3 the record starts at 30 and flags[91] comes from byte 38.
                    flags[91] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 8);
                    flags[111] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 7);
                    span = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 9);
                    side = oppositeDirection(safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 2));
                    startX = 0;
                    offsetY = 25;
                    break;
                case 42:
                    flags[91] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 5);
                    flags[111] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 4);
                    span = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 6);
                    side = oppositeDirection(safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 2));
                    startX = 6;
                    offsetY = -25;
                    break;
                case 43:
                    // A negative animEnds[0] reads bytes 4 to 6 of the record, as case 42 does.
                    // Any other value reads bytes 7 to 9, as case 41 does.
                    if (animEnds[0] < 0) {
                        flags[91] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 5);
                        flags[111] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 4);
                        span = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 6);
                        side = oppositeDirection(safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 2));
                        startX = 6;
                        offsetY = -25;
                        break;
                    }
                    flags[91] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 8);
                    flags[111] = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 7);
                    span = safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 9);
                    side = oppositeDirection(safeByteAt(byteBuffer3, actionOffset[flags[92]] * 10 + 2));
                    startX = 0;
                    offsetY = 25;
                    break;
                default:
                    flags[32] = 0;
                    // With offsetY = posY[0] - 37, sides 1 and 2 compute posY[0] = 37 + offsetY,
                    // which leaves the vertical position unchanged.
                    startX = 43;
                    offsetY = -37 + posY[0];
                    // itemData is read as 6-byte records, and actionGroup picks the byte pair. For
                    // actionGroup 0, slot is 3: flags[91] and span come from bytes 3 and 4, and
                    // the side in byte 2 is reversed.
                    int slot = 3 - actionGroup[flags[92]];
                    flags[91] = safeByteAt(itemData, actionOffset[flags[92]] * 6 + slot);
                    span = safeByteAt(itemData, actionOffset[flags[92]] * 6 + 1 + slot);
                    side = safeByteAt(itemData, actionOffset[flags[92]] * 6 + 2);
                    if (slot == 3) {
                        side = oppositeDirection(side);
                    }
                    curType = actionType[flags[92]];
                    if (curType < 38) {
                        playEffect(4);
                        break;
                    }
                    break;
            }
            // The sign of animEnds[0] flips on every placement. That is what lets a type-43 entry
            // use its two ends in turn on later passes. A value of 0 stays 0, so it always picks
            // bytes 7 to 9.
            animEnds[0] = -animEnds[0];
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
                    posX[0] = GameScreen.screenWidth - startX;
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
                    // tileData is read as 5-byte records, indexed by flags[91] plus the first
                    // levelRanges entry of level flags[111]. flags[111] is 1-based, so it must be
                    // at least 1. Byte 2 of the record must be nonzero or the division throws.
                    // With that byte 3 and span 1, slot is (126 + 450) / 3 = 192 and posX is 192 +
                    // 96 = 288.
                    int slot = (126 + 150 * safeByteAt(tileData, (flags[91] + levelRanges[flags[111] - 1][0]) * 5 + 2)) / safeByteAt(tileData, (flags[91] + levelRanges[flags[111] - 1][0]) * 5 + 2);
                    posX[0] = slot * span + slot / 2;
                    // Entering from side 4 starts 5 pixels below mapHeight.
                    posY[0] = mapHeight + 5;
                    direction[0] = 3;
                    break;
            }
            timers[0] = 5;
            damageKind[0] = 3;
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
                        damageKind[curType] = damageKind[barHeight];
                        timers[curType] = timers[barHeight];
                        direction[curType] = direction[barHeight];
                        animFrame[curType] = animFrame[barHeight];
                        animFrames2[curType] = animFrames2[barHeight];
                        facing[curType] = facing[barHeight];
                        animStarts[curType] = animStarts[barHeight];
                        animSteps[curType] = animSteps[barHeight];
                        animLoops[curType] = animLoops[barHeight];
                        animTimers[curType] = animTimers[barHeight];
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
                damageKind[loopIndex2] = damageKind[barHeight];
                timers[loopIndex2] = timers[barHeight];
                direction[loopIndex2] = direction[barHeight];
                animFrame[loopIndex2] = animFrame[barHeight];
                animFrames2[loopIndex2] = animFrames2[barHeight];
                facing[loopIndex2] = facing[barHeight];
                animStarts[loopIndex2] = animStarts[barHeight];
                animSteps[loopIndex2] = animSteps[barHeight];
                animLoops[loopIndex2] = animLoops[barHeight];
                animTimers[loopIndex2] = animTimers[barHeight];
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
                damageKind[blockCount] = 42;
                animSteps[blockCount] = 40;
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
                    damageKind[0] = 24;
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
                    if (getBit(blockers, 1) == 0) {
                        flags[44] = 0;
                        clearFlag(11);
                        break;
                    } else {
                        flags[44] = 48;
                        break;
                    }
                case 304:
                    if (getBit(blockers, 1) == 0) {
                        flags[44] = 1;
                        break;
                    } else {
                        return;
                    }
                case 305:
                    if (getBit(blockers, 1) == 0) {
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
                    if (options[68] == 0 && getBit(blockers, levelRanges[15][0] + 1) == 1) {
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
                animSteps[0] = 100;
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
                        animSteps[blockCount] = safeByteAt(animationData[52], blockCount - 9);
                    } else {
                        animSteps[blockCount] = randomRange(0, 100);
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
                            } else if (getBit(blockers, 1) == 1) {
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
                    actionType[0] = 17;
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
                        // flags[49] carries the item action (75 to 105) into openItemScreen.
                        // screenState becomes 27 only after that call returns.
                        openItemScreen();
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
     * Clears options[flag] and the slotList bit of the first of 113 three-byte records in
     * byteRows2[0] whose byte 0 equals flag. With no match, only options changes.
     */
    public void clearFlag(int flag) {
        options[flag] = 0;
        loopIndex2 = 0;
        while (loopIndex2 < 113) {
            if (safeByteAt(byteRows2[0], loopIndex2 * 3) == flag) {
                setBit(slotList, loopIndex2, 0);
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
                setBit(slotList, loopIndex2, 1);
                return;
            }
            loopIndex2++;
        }
    }

    /**
     * Rebuilds options from the set bits in slotList, each marking its record's id. It only sets
     * entries to 1 and never clears any.
     */
    public void restoreFlags() {
        loopIndex2 = 0;
        while (loopIndex2 < 113) {
            if (getBit(slotList, loopIndex2) == 1) {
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
            // mapHeight; otherwise it is centerY + 15. Both are shifted by mode2.
            if (scrollY + mapHeight >= panelY + height - 8) {
                scrollY = (panelY + height) - 3 - mapHeight + mode2;
            } else {
                scrollY = centerY + 15 + mode2;
            }
            flags[55] -= flags[54];
        } else {
            flags[55] -= flags[54];
        }
        // Below x 63 the banner wraps back to screenWidth - 63.
        if (flags[55] < 63) {
            flags[55] = screenWidth - 63;
        }
        drawImage(flags[55] - scrollX, scrollY - 33, uiImages, 67);
    }
}
