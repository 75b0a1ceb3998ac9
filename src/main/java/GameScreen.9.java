import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends FullCn {
    public final int fixedSetting;
    public static int[] flags = new int[118];
    public int[] inventory;
    public int[] eventFlags;
    public int[][] colliders;
    public static byte[] doorData = new byte[1050];
    public static int[] actorType;
    public static int[] actorX;
    public static int[] actorY;
    public static int[] actorAction;
    public static int[] actorStep;
    public static int[] actorFrame;
    public static int[] animFrame;
    public static int[] actorDirection;
    public static int[] effectCounter;
    public static int[] effectX;
    public static int[] effectY;
    public static int[] effectDirection;
    public static int[] actorZ;
    public static int[] actorJump;
    public static int[] actorTimer;
    public static int[] actorSpeed;
    public static int[] actorStepSize;
    public static int[] actorMode;
    public static int[] actorFlags;
    public static int vehicleCount;
    public static int focusedActor;
    public static int[][] layoutTable;
    public static int[] doorDestinations;
    public static int[] baseX;
    public static int[] actorGroup;
    public static int[] effectLevels;
    public static int[] doorRows;
    public static int[] doorOffsets;
    public static int[] auxValues;
    public static int[] actorOrder;
    public static int screenState;
    public static int animStartX;
    public static int animStartY;
    public static int auxCount;
    public static int screenHeight;
    public static int enemyCount;
    public static int auxIndex;
    public static int auxState;
    public static int shieldFrame;
    public static int bonusFlag;
    public static int panelX;
    public static int panelWidth;
    public static int animStep;
    public static int doorParam;
    public static int currentActorType;
    public static int drawX;
    public static int drawY;
    public static int flipMode;
    public static int blinkPhase;
    public static int cursorShown;
    public static Image[] currentImages;
    public static int currentImageIndex;
    public static Image[] gameTiles;
    public static Image[] playerImages;
    public static Image[] eyeItems;
    public static Image[] cloakImages;
    public static Image[] iconImages;
    public static Image[] costumeImages;
    public static Image[] arrowImages;
    public static Image[] objectImages;
    public static Image[] propImages;
    public static Image[] outfitImages;
    public static int[][] rowTable;
    public static int[] valueList;
    public static int[][] pairTable;
    public String message;
    public String[] messages;
    public static boolean loaded;
    public static boolean fadeFlag;
    public static boolean flashFlag;
    public static boolean hasShield;
    public static boolean gameOver;
    public static boolean hasMap;
    public static int selection;
    public static int[] selectionList;

    /**
     * Draws one frame in this order: shadows, then drawPanels, then actors sorted by y, then at
     * most one enemy effect. Drawing also advances game state (flags[71], flags[75], flags[80],
     * actor timers, effectCounter, screenState), so calling it more or less than once per frame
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
            for (int index = startIndex; index < 5 + vehicleCount; index++) {
                for (int other = index + 1; other < 6 + vehicleCount; other++) {
                    if (actorY[actorOrder[index]] > actorY[actorOrder[other]]) {
                        int tmp = actorOrder[index];
                        actorOrder[index] = actorOrder[other];
                        actorOrder[other] = tmp;
                    }
                }
            }
            // shadows of grounded actors
            for (int index = startIndex; index < 6 + vehicleCount; index++) {
                currentActorType = actorType[index];
                if (actorJump[index] == 0 && currentActorType != 143) {
                    int screenX = actorX[index] - animStartX;
                    int screenY = actorY[index] + animStartY;
                    // Direction 2 gives flipMode 0 and direction 1 gives flipMode 1. The same
                    // mapping is used for every sprite below.
                    flipMode = 2 - actorDirection[index];
                    switch (currentActorType) {
                        case 126:
                            drawImageSide(screenX, screenY, playerImages, 23, flipMode);
                            break;
                        case 128:
                        case 133:
                        case 137:
                            if (actorFrame[index] != 17) {
                                drawImageSide(screenX, screenY, playerImages, 23, flipMode);
                            }
                            break;
                        case 134:
                            if (actorFrame[index] == 31) {
                                drawImageSide(screenX, screenY, propImages, 8, flipMode);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            drawPanels();
            for (int index = startIndex; index < 6 + vehicleCount; index++) {
                int actor = actorOrder[index];
                currentActorType = actorType[actor];
                if (currentActorType != 143) {
                    int screenX = actorX[actor] - animStartX;
                    // The shadow pass used the ground y. Here the sprite is lifted by both actorZ
                    // and actorJump.
                    int screenY = actorY[actor] + animStartY - actorZ[actor] - actorJump[actor];
                    flipMode = 2 - actorDirection[actor];
                    // The shadow pass skips jumping actors, so while actor 0 jumps its shadow
                    // frame 23 is drawn at the lifted position instead.
                    if (actorJump[0] != 0 && actor == 0) {
                        setVolume(3);
                        drawFrameImage(screenX, screenY, playerImages, 23, 0, 0, flipMode, 0);
                    }
                    // Every actor uses actor 0's jump here. y >= 26 with |jump| <= 7 gives
                    // brightNear, y >= 8 with |jump| <= 15 gives brightMid, and anything else
                    // gives brightFar. Example: y 30 with jump 10 gives brightMid.
                    if (actorY[actor] >= 8 && absolute(actorJump[0]) <= 15) {
                        if (actorY[actor] >= 26 && absolute(actorJump[0]) <= 7) {
                            setVolume(brightNear);
                        } else {
                            setVolume(brightMid);
                        }
                    } else {
                        setVolume(brightFar);
                    }
                    switch (currentActorType) {
                        case 126:
                            drawFrameImage(screenX, screenY, playerImages, actorFrame[actor], 0, 0, flipMode, 0);
                            // costume overlay chosen by flags[114]
                            switch (flags[114]) {
                                case 0:
                                    if (!gameOver) {
                                        gameOver = true;
                                    }
                                    setVolume(3);
                                    // The bounds allow only step 1, so the frame is always 24 - 1
                                    // = 23 during step 1 of action 17.
                                    if (actorStep[0] < 2 && actorAction[0] == 17 && actorStep[0] > 0) {
                                        drawFrameImage(screenX, screenY, costumeImages, 24 - actorStep[0], 0, 0, flipMode, 0);
                                        continue;
                                    }
                                    drawFrameImage(screenX, screenY, costumeImages, actorFrame[actor], 0, 0, flipMode, 0);
                                    continue;
                                case 1:
                                    if (!hasMap) {
                                        hasMap = true;
                                    }
                                    setVolume(3);
                                    drawFrameImage(screenX, screenY, outfitImages, actorFrame[actor], 0, 0, flipMode, 0);
                                    continue;
                                case 2:
                                    if (!flashFlag) {
                                        flashFlag = true;
                                    }
                                    if (actorStep[0] == 1 && actorAction[0] == 16) {
                                        drawFrameImage(screenX, screenY, cloakImages, 23, 2, 0, flipMode, 0);
                                    }
                                    drawFrameImage(screenX, screenY, cloakImages, actorFrame[actor], 0, 0, flipMode, 0);
                                    continue;
                                case 3:
                                    if (!hasShield) {
                                        hasShield = true;
                                    }
                                    drawFrameImage(screenX, screenY, eyeItems, actorFrame[actor], 0, 0, flipMode, 0);
                                    if (actorFrame[actor] == 10) {
                                        setVolume(3);
                                        drawImageSide(screenX, screenY, playerImages, 24, flipMode);
                                        drawImageSide(screenX, screenY, playerImages, randomRange(25, 27), flipMode);
                                    }
                                    continue;
                                case 4:
                                    if (!fadeFlag) {
                                        fadeFlag = true;
                                    }
                                    drawFrameImage(screenX, screenY, iconImages, animFrame[actor], 0, 0, flipMode, 0);
                                    if (animFrame[actor] == 11) {
                                        setVolume(3);
                                        drawFrameImage(screenX, screenY, iconImages, animFrame[actor], 0, 0, flipMode, 0);
                                        drawFrameImage(screenX, screenY, iconImages, 32, 0, 0, flipMode, 0);
                                        if (randomRange(0, 2) == 0) {
                                            drawFrameImage(screenX, screenY, iconImages, 30, 0, 0, flipMode, 0);
                                            drawFrameImage(screenX, screenY, iconImages, 31, 0, 0, flipMode, 0);
                                            continue;
                                        }
                                        drawFrameImage(screenX, screenY, iconImages, 29, 0, 0, flipMode, 0);
                                        drawFrameImage(screenX, screenY, iconImages, 28, 0, 0, flipMode, 0);
                                    }
                                    continue;
                                case 5:
                                    if (!loaded) {
                                        loaded = true;
                                    }
                                    drawFrameImage(screenX, screenY, iconImages, animFrame[actor], 0, 0, flipMode, 0);
                                    if (animFrame[actor] == 22) {
                                        setVolume(3);
                                        drawFrameImage(screenX, screenY, iconImages, animFrame[actor], 0, 0, flipMode, 0);
                                        drawFrameImage(screenX, screenY, iconImages, 33, 0, 0, flipMode, 0);
                                        drawFrameImage(screenX, screenY, iconImages, 35 + randomRange(0, 3), 0, 0, flipMode, 0);
                                        continue;
                                    }
                                    if (animFrame[actor] == 23) {
                                        drawFrameImage(screenX, screenY, iconImages, 34, 0, 0, flipMode, 0);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        case 128:
                        case 133:
                            drawFrameImage(screenX, screenY, arrowImages, actorFrame[actor], 0, 0, flipMode, 0);
                            // A counter of -1 or less means no effect. The counter drops by one
                            // per drawn frame, showing arrowImages frames 23 + counter, so counter
                            // 3..0 shows frames 26..23.
                            if (effectCounter[actor] >= 0) {
                                setVolume(3);
                                // The effect position is captured only when the counter is 3 and
                                // kept for the later frames. animationData[69] holds two bytes per
                                // frame: x at frame * 2 and y at frame * 2 + 1. Frame 5 reads
                                // bytes 10 and 11. The x offset is mirrored unless direction is 2.
                                if (effectCounter[actor] == 3) {
                                    if (actorDirection[actor] == 2) {
                                        effectX[actor] = actorX[actor] + passThrough(safeByteAt(animationData[69], actorFrame[actor] << 1));
                                    } else {
                                        effectX[actor] = actorX[actor] - passThrough(safeByteAt(animationData[69], actorFrame[actor] << 1));
                                    }
                                    effectY[actor] = actorY[actor] + passThrough(safeByteAt(animationData[69], (actorFrame[actor] << 1) + 1));
                                }
                                setColorRgb(255, 255, 255);
                                // The effect uses its own effectDirection, not the actor's, so it
                                // keeps its facing if the actor turns.
                                drawFrameImage(effectX[actor] - animStartX, effectY[actor] + animStartY, arrowImages, 23 + effectCounter[actor], 0, 0, 2 - effectDirection[actor], 0);
                                effectCounter[actor]--;
                            }
                            break;
                        case 134:
                            {
                                int drawDepth;
                                // Only the focused prop gets a depth-based level, two below the
                                // set picked at the top. screenY - animStartY is actorY - actorZ -
                                // actorJump. With bonusFlag 0 and a height of 20, the level is 4 -
                                // 2 = 2. Every other prop uses a fixed 3.
                                if (actor == focusedActor) {
                                    if (screenY - animStartY < 8) {
                                        setVolume(brightFar - 2);
                                        drawDepth = brightFar - 2;
                                    } else if (screenY - animStartY < 26) {
                                        setVolume(brightMid - 2);
                                        drawDepth = brightMid - 2;
                                    } else {
                                        setVolume(brightNear - 2);
                                        drawDepth = brightNear - 2;
                                    }
                                } else {
                                    drawDepth = 3;
                                }
                                // From here on, currentActorType holds the prop's frame, not its
                                // actor type. Later cases and the shared setFrame call below read
                                // it that way.
                                currentActorType = actorFrame[actor];
                                drawX = screenX;
                                drawY = screenY;
                                // Cases that break (0-3, 8, 37, 39) reach the shared setFrame call
                                // after the switch, which draws objectImages[frame]. Cases that
                                // continue skip it.
                                switch (currentActorType) {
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
                                        // setFrame reads currentImages, currentImageIndex, drawX
                                        // and drawY from the statics, so all four must be set
                                        // before each call.
                                        currentImages = propImages;
                                        currentImageIndex = currentActorType + 29;
                                        setFrame(drawDepth);
                                        currentImages = objectImages;
                                        currentImageIndex = currentActorType;
                                        setFrame(drawDepth);
                                        continue;
                                    case 7:
                                        currentImages = objectImages;
                                        currentImageIndex = currentActorType;
                                        setFrame(drawDepth);
                                        drawSpell(screenX, screenY, propImages, 26, 0, drawDepth);
                                        continue;
                                    case 9:
                                    case 10:
                                        // The first copy is drawn at screenX - 16 and the second
                                        // at -16 + 31 = screenX + 15. The image index is 17 -
                                        // frame, so frame 9 uses 8 and frame 10 uses 7.
                                        drawX -= 16;
                                        currentImages = objectImages;
                                        currentImageIndex = 17 - currentActorType;
                                        setFrame(drawDepth);
                                        drawX += 31;
                                        currentImages = objectImages;
                                        currentImageIndex = 17 - currentActorType;
                                        setFrame(drawDepth);
                                        drawSpell(screenX - 22, screenY, propImages, 26, 0, drawDepth);
                                        drawSpell(screenX + 22, screenY, propImages, 26, 0, drawDepth);
                                        continue;
                                    case 11:
                                        drawSpell(screenX, screenY, propImages, 0, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, propImages, 2, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
                                        continue;
                                    case 14:
                                        drawSpell(screenX, screenY, objectImages, 14, flipMode, drawDepth);
                                        setVolume(3);
                                        if ((actorFlags[actor] & 4) == 4 && cursorShown != 0) {
                                            drawSpell(screenX, screenY, propImages, 37, flipMode, drawDepth);
                                        }
                                        if (flags[54] > 0) {
                                            drawSpell(screenX, screenY, propImages, 38, flipMode, drawDepth);
                                        }
                                        continue;
                                    case 15:
                                        drawSpell(screenX, screenY, objectImages, 15, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, propImages, 4, flipMode, drawDepth);
                                        // flags[111] * 100 + flags[91] packs two flags into one
                                        // key. For example 6 and 18 give 618, which is unambiguous
                                        // only while flags[91] stays below 100. The red lines show
                                        // while the conditions hold. Once actor 0 is above y 33,
                                        // the dialog values are set before setupDialog runs.
                                        if (colliders[5][0] + 14 < 12 && actorDirection[actor] == 2 && flags[111] * 100 + flags[91] == 618
                                                && eventFlags[66] == 0 && eventFlags[16] == 1 && inventory[colliders[5][0] + 14] == 0) {
                                            setColorRgb(255, 0, 0);
                                            drawHLine(screenX + 30, screenX + 109, screenY - 29);
                                            drawHLine(screenX + 30, screenX + 109, screenY - 27);
                                            if (actorY[0] < 33) {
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
                                        drawSpell(screenX, screenY, propImages, 3, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
                                        continue;
                                    case 20:
                                    case 21:
                                        drawSpell(screenX, screenY, propImages, 7, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, propImages, currentActorType - 15, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
                                        continue;
                                    case 28:
                                        drawSpell(screenX, screenY, objectImages, 28, 0, drawDepth);
                                        // This shows only while animStep is below 4, on steps
                                        // where animStep + blinkPhase is even. With blinkPhase 0
                                        // those are steps 0 and 2.
                                        if (animStep < 4 && (animStep + blinkPhase) % 2 == 0) {
                                            setVolume(2);
                                            drawSpell(screenX, screenY, propImages, 27 + animStep, flipMode, 2);
                                        }
                                        continue;
                                    case 29:
                                        if (focusedActor == actor) {
                                            setVolume(2);
                                        } else {
                                            setVolume(3);
                                        }
                                        if (focusedActor == actor) {
                                            drawSpell(screenX, screenY, objectImages, 29, 0, 2);
                                        } else {
                                            drawImage(screenX, screenY, objectImages, 29);
                                        }
                                        setVolume(3);
                                        // A nonzero blinkPhase draws the two lines black.
                                        // Otherwise they are red in bonus mode and green outside
                                        // it.
                                        if (blinkPhase == 0) {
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
                                                if ((actorFlags[actor] & 0x10) == 16) {
                                                    if (flags[75] <= 0) {
                                                        playEffect(2);
                                                        bonusFlag = 1;
                                                        enterBonusMode();
                                                        resetScene();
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
                                        drawSpell(screenX, screenY, objectImages, 30, 0, drawDepth);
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
                                            drawImage(screenX, screenY - 67 + sinScaled(flags[80] - 90) / 14, gameTiles, 63);
                                            drawImage(screenX, screenY - 67 + sinScaled(flags[80] - 80) / 14, gameTiles, 113);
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
                                        // actorY reaches -5. Then it becomes type 143, so this
                                        // case stops running, and the dialog for the current key
                                        // is queued. Key 404 has a dialog only at this exit.
                                        if (flags[71] > 10) {
                                            if (actorY[actor] > -5) {
                                                actorY[actor]--;
                                            } else {
                                                actorType[actor] = 143;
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
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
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
                                            actorType[1] = 133;
                                            actorMode[1] = 2;
                                            actorStep[1] = 0;
                                            actorAction[1] = 4;
                                            actorTimer[1] = 150;
                                            actorFrame[1] = 90;
                                            actorFlags[1] |= 1;
                                            actorSpeed[1] = 10;
                                            actorStepSize[1] = 4;
                                            actorX[1] = actorX[actor] + 10;
                                            actorY[1] = screenHeight / 2;
                                            actorZ[1] = 0;
                                            actorDirection[1] = 1;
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
                                        drawSpell(screenX, screenY, objectImages, 34, flipMode, drawDepth);
                                        // Tile 112 is drawn only before the spawn step.
                                        if (flags[71] < 15) {
                                            drawSpell(screenX, screenY, gameTiles, 112, flipMode, drawDepth);
                                        }
                                        continue;
                                    case 38:
                                        // Once flag 8 is set, and while event 65 is clear, only
                                        // the plain image is drawn.
                                        if ((actorFlags[actor] & 8) == 8 && eventFlags[65] == 0) {
                                            drawSpell(screenX, screenY, objectImages, 38, 0, drawDepth);
                                            continue;
                                        }
                                        setVolume(3);
                                        currentImages = propImages;
                                        currentImageIndex = 31;
                                        setFrame(drawDepth);
                                        if (randomRange(0, 3) < 2) {
                                            drawSpell(screenX, screenY, propImages, 32, 0, drawDepth);
                                        }
                                        // With flag 0x10, actorTimer counts down one per drawn
                                        // frame. At 0, flag 8 is set and effect 2 plays once,
                                        // after which the branch above takes over.
                                        if ((actorFlags[actor] & 0x10) == 16 && eventFlags[65] == 0) {
                                            if (actorTimer[actor] > 0) {
                                                actorTimer[actor]--;
                                                continue;
                                            }
                                            actorFlags[actor] |= 8;
                                            playEffect(2);
                                        }
                                        continue;
                                    case 39:
                                        currentImages = propImages;
                                        currentImageIndex = 9;
                                        setFrame(drawDepth);
                                        break;
                                    case 40:
                                        drawSpell(screenX, screenY, objectImages, 40, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, propImages, 10, flipMode, drawDepth);
                                        drawSpell(screenX, screenY, propImages, 26, flipMode, drawDepth);
                                        setVolume(3);
                                        if ((actorFlags[actor] & 4) == 4) {
                                            if (cursorShown > 0) {
                                                drawSpell(screenX, screenY, propImages, 12, flipMode, drawDepth);
                                            }
                                            if (eventFlags[12] == 1) {
                                                drawSpell(screenX, screenY, propImages, 11, flipMode, drawDepth);
                                            }
                                        }
                                        continue;
                                    case 41:
                                        currentImages = objectImages;
                                        currentImageIndex = 41;
                                        setFrame(drawDepth);
                                        currentImages = propImages;
                                        currentImageIndex = 13;
                                        setFrame(drawDepth);
                                        if ((actorFlags[actor] & 4) == 4) {
                                            if (focusedActor == actor) {
                                                setVolume(3);
                                            } else {
                                                setVolume(4);
                                            }
                                            // Two copies of object 91 are drawn 66 pixels up, at x
                                            // - 46 and x + 3.
                                            drawSpell(screenX - 46, screenY - 66, objectImages, 91, 0, drawDepth);
                                            drawSpell(screenX + 3, screenY - 66, objectImages, 91, 0, drawDepth);
                                            if (animStep > 1) {
                                                setVolume(3);
                                                drawSpell(screenX, screenY + 15, propImages, 12, flipMode, drawDepth);
                                            }
                                        }
                                        continue;
                                    case 42:
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                        drawSpell(screenX, screenY, propImages, 26, 0, drawDepth);
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
                                        // The extra overlay needs all three: frame 47, the focused
                                        // actor, and flag 4.
                                        if (currentActorType == 47 && actor == focusedActor && (actorFlags[actor] & 4) == 4) {
                                            drawSpell(screenX, screenY, propImages, 36, flipMode, drawDepth);
                                        }
                                        continue;
                                    default:
                                        drawSpell(screenX, screenY, objectImages, currentActorType, flipMode, drawDepth);
                                        continue;
                                }
                                currentImages = objectImages;
                                currentImageIndex = currentActorType;
                                setFrame(drawDepth);
                                break;
                            }
                        case 136:
                            drawImageSide(screenX, screenY, objectImages, 49, flipMode);
                            break;
                        default:
                            break;
                    }
                }
            }
            setVolume(3);
            // Only the first enemy in group 4 with a positive level is drawn, because of the
            // return. Level 1 gives the argument 4 - 1 = 3. The y is animStartY alone, not the
            // enemy's.
            for (int index = 0; index < enemyCount; index++) {
                if (actorGroup[index] == 4 && effectLevels[index] > 0) {
                    drawFrameImage(-animStartX + baseX[index], animStartY, gameTiles, shieldFrame, 4 - effectLevels[index], 0, 0, 0);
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
     * flags[92] selects the current door in doorDestinations, doorRows and doorOffsets.
     * Destinations of 39 and above do nothing. The checks run in priority order, and the first one
     * that applies returns.
     */
    public void goThroughDoor() {
        try {
            if (doorDestinations[flags[92]] < 39) {
                // While flags[72] is set, which drawObjects does between steps 5 and 110 of prop
                // frame 34, every door leads to screenState 20.
                if (flags[72] > 0) {
                    screenState = 20;
                    changeScreen();
                    return;
                }
                // When countOf gives 0 for all three values, exitArea runs and no door data is
                // read.
                if (countOf(inventory, 29) == 0 && countOf(inventory, 31) == 0 && countOf(inventory, 1) == 0) {
                    exitArea();
                    return;
                }
                // doorData rows are 6 bytes wide, so row 2 with offset 0 reads byte 2 * 6 + 3 =
                // 15. The 1050-byte array holds 175 such rows.
                doorParam = safeByteAt(doorData, doorRows[flags[92]] * 6 + 3 - doorOffsets[flags[92]]);
                // With event 11 set and event 22 clear, slot 0 of doorDestinations is set to 22
                // whatever flags[92] is. This check comes before the per-destination event check.
                if (eventFlags[22] == 0 && eventFlags[11] == 1) {
                    doorDestinations[0] = 22;
                    screenState = 28;
                    changeScreen();
                    playEffect(1);
                    return;
                }
                // A destination whose own event flag is set goes through onCommand(802,
                // destination, doorParam) instead of a screen change.
                if (eventFlags[doorDestinations[flags[92]]] == 1) {
                    onCommand(802, doorDestinations[flags[92]], doorParam);
                    return;
                }
                // flags[33] latches the transition so it starts only once. This method never
                // clears it. Destination 6 goes to enterSpecialRoom with no screenState 28 and no
                // sound.
                if (flags[33] == 0) {
                    if (doorDestinations[flags[92]] == 6) {
                        enterSpecialRoom();
                    } else {
                        screenState = 28;
                        changeScreen();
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
}
