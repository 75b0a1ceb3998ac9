import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas holding the actor state tables, the enemy AI, the per-state actor
 * actions and the actor movement with collision.
 */
public abstract class GameScreen extends FullCn {

    public static boolean active;

    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size.
     */
    public Font smallFont = Font.getFont(0, 0, 8);

    /** Game flags and stage values. */
    public static int[] flags = new int[118];

    public int[] blockers;

    public int[] options;

    public static final String[] labelTexts = new String[124];

    public static byte[] tileData = new byte[955];

    /** Actor type per slot; slot 0 is the player. */
    public static int[] actionIds;

    public static int[] posX;

    public static int[] posY;

    /** Current action state per actor. */
    public static int[] damageKind;

    /** Frame counter of the current action per actor. */
    public static int[] timers;

    /** Movement direction per actor (1..8). */
    public static int[] direction;

    public static int[] animFrame;

    public static int[] animFrames2;

    /** Facing per actor: 1 or 2. */
    public static int[] facing;

    public static int[] angleTable;

    /**
     * A positive value excludes the actor from separation in moveAndSeparate.
     */
    public static int[] animStarts;

    /**
     * Set by moveAndSeparate to half the overshoot past an open edge, and 0 otherwise.
     */
    public static int[] animEnds;

    /** Hit points per actor. */
    public static int[] animSteps;

    /** Collision half-width per actor. */
    public static int[] animLoops;

    /** Collision half-height per actor. */
    public static int[] animTimers;

    /** Enemy alertness: 0 and 1 idle, 2 chasing the player. */
    public static int[] activeFlag;

    /** Collision bits per actor: 1 pushable, 4 targetable. */
    public static int[] flagBits;

    /**
     * Separation checks slots 0 to 6 + rowIndex - 1.
     */
    public static int rowIndex;

    /** Nearest targetable actor touching the player, or -1. */
    public static int blockCount;

    /**
     * Edge type read at actionTimer and bottomIndex. Values of 38 and below block the actor.
     */
    public static int[] actionType;

    public static int[] countA;

    public static int[] actionGroup;

    public static int[] frameSources;

    public static int enemyCount;

    public static int screenState;

    public static int hitFlag;

    /**
     * Shifts the right slanted edge along x.
     */
    public static int centerX;

    /**
     * Lowest y the actor's bottom may reach.
     */
    public static int mapHeight;

    public static int activeCount;

    public static int tick;

    public static int bottomIndex;

    public static int actionTimer;

    /** Index of the actor being updated. */
    public static int bossHp;

    public static int loopIndex;

    public static int dialogX;

    /**
     * curType, barHeight, absDeltaX, absDeltaY, baseIndex, shotType and loopIndex are scratch
     * values shared across methods.
     */
    public static int curType;

    public static int barHeight;

    public static int absDeltaX;

    public static int absDeltaY;

    public static int baseIndex;

    public static int shotType;

    /**
     * Compared with the actor index modulo 3 to thin idle enemy movement.
     */
    public static int cursorShown;

    public static int[] clipStarts;

    public static int[] clipEnds;

    public static int[] clockDigits;

    public static int[] extraStates;

    public static int[] extraTimers;

    public Image backImage;

    public static int[] extraCounts;

    public static final Font titleFont;

    public String[] labels;

    public RecordStore recordStore;

    public static int score;

    /**
     * Chooses the next action and its timer for the current enemy from its alertness,
     * its type and its distance to the player.
     */
    public void updateAi() {
        // Types above 135 never choose a new action here.
        if (actionIds[bossHp] > 135) {
            return;
        }
        // Alertness 0 wakes at a combineScores below 37 and 1 below 150. Once set to 2 it is never
        // lowered here.
        switch (activeFlag[bossHp]) {
            case 0:
                curType = combineScores(posX[0] - posX[bossHp], posY[0] - posY[bossHp]);
                if (curType < 37) {
                    activeFlag[bossHp] = 2;
                }
                break;
            case 1:
                curType = combineScores(posX[0] - posX[bossHp], posY[0] - posY[bossHp]);
                if (curType < 150) {
                    activeFlag[bossHp] = 2;
                }
                break;
        }
        absDeltaY = combineScores(posX[0] - posX[bossHp], posY[0] - posY[bossHp]);
        switch (actionIds[bossHp]) {
            case 128:
                break;
            case 133:
                // A type 133 whose HP is below zero sets flags[71] to 109 while options[64] is 0.
                if (animSteps[bossHp] < 0 && options[64] == 0) {
                    flags[71] = 109;
                    break;
                } else if (absDeltaY > 75 || randomRange(0, 100) < 30) {
                    damageKind[bossHp] = 54;
                    timers[bossHp] = 4;
                    break;
                } else {
                    break;
                }
            // Types other than 128 and 133 get a long timer of 99 and no new action.
            default:
                timers[bossHp] = 99;
                return;
        }
        // Frame 17 with HP below zero ends the enemy. It becomes type 137, and every type except
        // 133 first calls spawnUnit.
        if (animFrame[bossHp] == 17) {
            if (animSteps[bossHp] < 0) {
                barHeight = actionIds[bossHp];
                if (barHeight != 133) {
                    spawnUnit();
                }
                actionIds[bossHp] = 137;
                animStarts[bossHp] = 0;
                // Size tables 73 and 74 are indexed by type minus 126, so type 137 reads row 11.
                animLoops[bossHp] = safeByteAt(animationData[73], actionIds[bossHp] - 126);
                animTimers[bossHp] = safeByteAt(animationData[74], actionIds[bossHp] - 126);
                // The stage code is flags[111] * 100 + flags[91], so 8 and 13 give 813.
                if (bossHp == flags[73] && flags[111] * 100 + flags[91] == 813) {
                    flags[44] = 10;
                    screenState = 24;
                }
                damageKind[bossHp] = 61;
                timers[bossHp] = 0;
                return;
            }
            damageKind[bossHp] = 41;
            if (activeFlag[bossHp] == 2) {
                barHeight = randomRange(0, 10);
            } else {
                barHeight = randomRange(0, 30);
            }
            timers[bossHp] = 3 + barHeight;
            return;
        }
        if (animFrame[bossHp] == 11) {
            if (animSteps[bossHp] < 0) {
                damageKind[bossHp] = 61;
                timers[bossHp] = 0;
                return;
            }
            damageKind[bossHp] = 44;
            if (activeFlag[bossHp] == 2) {
                barHeight = randomRange(0, 8);
            } else {
                barHeight = randomRange(4, 20);
            }
            timers[bossHp] = 1 + barHeight;
            return;
        }
        if (activeFlag[bossHp] == 2) {
            // While the player is in a state from 22 to 27, chasing enemies scatter in random
            // directions.
            if (damageKind[0] > 21 && damageKind[0] < 28) {
                direction[bossHp] = randomRange(1, 9);
            } else if (posX[bossHp] < posX[0] - 75) {
                if (posY[bossHp] < posY[0] - 13) {
                    direction[bossHp] = 8;
                } else if (posY[bossHp] > posY[0] + 13) {
                    direction[bossHp] = 6;
                } else {
                    direction[bossHp] = 2;
                }
            } else if (posX[bossHp] > posX[0] + 75) {
                if (posY[bossHp] < posY[0] - 13) {
                    direction[bossHp] = 7;
                } else if (posY[bossHp] > posY[0] + 13) {
                    direction[bossHp] = 5;
                } else {
                    direction[bossHp] = 1;
                }
            } else if (posY[bossHp] < posY[0] - 13) {
                direction[bossHp] = 4;
            } else if (posY[bossHp] > posY[0] + 13) {
                direction[bossHp] = 3;
            } else {
                if (posX[bossHp] < posX[0]) {
                    direction[bossHp] = 2;
                } else {
                    direction[bossHp] = 1;
                }
                // Lunge chance in percent: 80, minus 50 within 35 on x, minus 10 within 5 on y.
                // Fully close gives 20, so near enemies mostly try the grab (state 51).
                curType = 80;
                if (absolute(posX[bossHp] - posX[0]) < 35) {
                    curType -= 50;
                }
                if (absolute(posY[bossHp] - posY[0]) < 5) {
                    curType -= 10;
                }
                if (randomRange(0, 100) < curType) {
                    damageKind[bossHp] = 54;
                    timers[bossHp] = 4;
                } else {
                    damageKind[bossHp] = 51;
                    timers[bossHp] = 5;
                }
                facing[bossHp] = direction[bossHp];
                return;
            }
            damageKind[bossHp] = 4;
            timers[bossHp] = 5;
        } else {
            direction[bossHp] = randomRange(1, 9);
            if (randomRange(0, 100) < 70) {
                damageKind[bossHp] = 4;
                timers[bossHp] = 5;
            } else if (animFrame[bossHp] == 17 || animFrame[bossHp] == 11) {
                damageKind[bossHp] = 1;
                timers[bossHp] = randomRange(1, 5);
            } else {
                damageKind[bossHp] = 46;
                timers[bossHp] = 5;
            }
        }
        // Diagonals and sideways moves set facing from their x part. Directions 3 and 4 keep the
        // old facing.
        curType = direction[bossHp];
        if (curType == 6 || curType == 8 || curType == 2) {
            facing[bossHp] = 2;
        } else if (curType == 5 || curType == 7 || curType == 1) {
            facing[bossHp] = 1;
        }
    }

    /**
     * Standing step: keeps the actor in place (with collision) and counts its timer down.
     */
    public void stepAction() {
        switch (actionIds[bossHp]) {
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
                timers[bossHp] = timers[bossHp] - 1;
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
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Walk step for the player or an enemy. An enemy that is not chasing the player
     * skips the ticks on which its index matches the current phase.
     */
    public void handleAttackFrame() {
        switch (actionIds[bossHp]) {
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
                if (activeFlag[bossHp] != 2 && bossHp % 3 == cursorShown) {
                    return;
                }
                absDeltaY = safeByteAt(animationData[54], timers[bossHp]);
                moveAndSeparate(absDeltaY, 1);
                animFrame[bossHp] = safeByteAt(animationData[53], timers[bossHp]);
                break;
        }
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Attack animation; the attack is applied when the player's timer reaches 2.
     */
    public void stepSwing() {
        if (timers[0] == 2) {
            applyRangedAttacks();
        }
        animFrame[bossHp] = safeByteAt(animationData[60], timers[bossHp]);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Attack animation; the attack is applied when the player's timer reaches 2.
     */
    public void stepThrust() {
        if (timers[0] == 2) {
            applyRangedAttacks();
        }
        animFrame[bossHp] = safeByteAt(animationData[59], timers[bossHp]);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Attack animation; the hit is applied when the player's timer reaches 1.
     */
    public void stepAim() {
        if (timers[0] == 1) {
            updateUnitMovement();
        }
        animFrame[bossHp] = safeByteAt(animationData[61], timers[bossHp]);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Animation with a sound effect on frame 3; the timer stops at 0.
     */
    public void stepJump() {
        if (timers[bossHp] == 3) {
            playEffect(2);
        }
        animFrame[bossHp] = safeByteAt(animationData[8], timers[bossHp]);
        animFrames2[bossHp] = animFrame[bossHp];
        // The timer holds at 0, so the last frame stays until another step changes the state.
        if (timers[bossHp] > 0) {
            timers[bossHp] = timers[bossHp] - 1;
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
        animFrame[bossHp] = safeByteAt(animationData[9], timers[bossHp]);
        animFrames2[bossHp] = animFrame[bossHp];
        timers[bossHp] = timers[bossHp] - 1;
        // The player leaves this attack one tick after timer 0, into state 6.
        if (timers[bossHp] < 0) {
            damageKind[0] = 6;
            timers[0] = 0;
        }
    }

    /**
     * Animation with a sound effect on frames 3 and 5; the timer stops at 0.
     */
    public void stepHold() {
        if (timers[bossHp] == 3 || timers[bossHp] == 5) {
            playEffect(2);
        }
        animFrame[bossHp] = safeByteAt(animationData[10], timers[bossHp]);
        animFrames2[bossHp] = safeByteAt(animationData[11], timers[bossHp]);
        if (timers[bossHp] > 0) {
            timers[bossHp] = timers[bossHp] - 1;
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
        animFrame[bossHp] = safeByteAt(animationData[12], timers[bossHp]);
        animFrames2[bossHp] = safeByteAt(animationData[13], timers[bossHp]);
        absDeltaY = passThrough(safeByteAt(animationData[14], timers[0]));
        moveAndSeparate(absDeltaY, 0);
        timers[bossHp] = timers[bossHp] - 1;
        if (timers[bossHp] < 0) {
            damageKind[0] = 8;
            timers[0] = 0;
        }
    }

    /**
     * Animation with a sound effect on frames 4 and 2; the timer stops at 0.
     */
    public void stepLand() {
        if (timers[bossHp] == 4 || timers[bossHp] == 2) {
            playEffect(2);
        }
        animFrame[bossHp] = safeByteAt(animationData[15], timers[bossHp]);
        animFrames2[bossHp] = safeByteAt(animationData[16], timers[bossHp]);
        if (timers[bossHp] > 0) {
            timers[bossHp] = timers[bossHp] - 1;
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
        animFrame[bossHp] = safeByteAt(animationData[17], timers[bossHp]);
        animFrames2[bossHp] = safeByteAt(animationData[18], timers[bossHp]);
        absDeltaY = passThrough(safeByteAt(animationData[19], timers[0]));
        moveAndSeparate(absDeltaY, 0);
        timers[bossHp] = timers[bossHp] - 1;
        if (timers[bossHp] < 0) {
            damageKind[0] = 10;
            timers[0] = 0;
        }
    }

    /**
     * Sets the player's standing frame.
     */
    public void initPlayerState() {
        animStarts[0] = 0;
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
        if (timers[bossHp] < 0) {
            damageKind[0] = 27;
            timers[0] = 1;
            if (animSteps[0] < 0) {
                // The knock-down leads to a stage event only on stages 303 and 305, and only while
                // bit 1 of blockers is clear. Every other case goes to showTitle.
                if (getBit(blockers, 1) != 0 || flags[111] * 100 + flags[91] != 303 && flags[111] * 100 + flags[91] != 305) {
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
            damageKind[0] = 12;
        }
    }

    /**
     * If the current enemy is close to the player, puts the player into the hit state,
     * turns it towards the enemy and takes HP.
     */
    public void checkContact() {
        // A positive offset means the enemy is to the player's right, so the player is knocked
        // towards -x (direction 1).
        curType = posX[bossHp] - posX[0];
        barHeight = absolute(posY[bossHp] - posY[0]);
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
            posX[bossHp] = posX[bossHp] - curType / 2;
            playEffect(7);
            damageKind[0] = 26;
            // Type 133 hits take 15 HP and all others take 5.
            if (actionIds[bossHp] == 133) {
                animSteps[0] -= 10;
            }
            animSteps[0] -= 5;
            timers[0] = 2;
            // A grab attempt that lands instead turns into state 52 for 6 ticks.
            if (damageKind[bossHp] == 51) {
                damageKind[bossHp] = 52;
                timers[bossHp] = 6;
            }
            hitFlag = 0;
        }
    }

    /**
     * Enemy lunge attack: on frame 2 it closes a third of the gap and checks for a hit.
     */
    public void stepBlock() {
        animFrame[bossHp] = safeByteAt(animationData[57], timers[bossHp]);
        if (timers[bossHp] == 2) {
            // The integer division truncates towards zero, so a gap of 30 closes by 10 from either
            // side.
            posX[bossHp] -= (posX[bossHp] - posX[0]) / 3;
            checkContact();
        }
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Enemy attack that checks for a hit on frame 2.
     */
    public void stepCharge() {
        animFrame[bossHp] = safeByteAt(animationData[58], timers[bossHp]);
        if (timers[bossHp] == 2) {
            checkContact();
        }
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Enemy grab: moves towards the player and, if close enough when done, grabs the
     * player; otherwise it walks off in a random direction.
     */
    public void stepApproach() {
        // The last three ticks (timer 2, 1, 0) each close a third of the x gap.
        if (timers[bossHp] < 3) {
            posX[bossHp] += (posX[0] - posX[bossHp]) / 3;
        }
        animFrame[bossHp] = safeByteAt(animationData[55], timers[bossHp]);
        timers[bossHp] = timers[bossHp] - 1;
        if (timers[bossHp] < 0) {
            curType = absolute(posX[bossHp] - posX[0]);
            if (curType < 22 && absolute(posY[bossHp] - posY[0]) < 12) {
                // Closer than 10, the enemy is set 10 away on the side it faces from.
                if (curType < 10) {
                    if (facing[bossHp] == 2) {
                        posX[bossHp] = posX[0] - 10;
                    } else {
                        posX[bossHp] = posX[0] + 10;
                    }
                }
                damageKind[bossHp] = 53;
                timers[bossHp] = 5;
                playEffect(7);
                posY[bossHp] = (posY[bossHp] + posY[0]) / 2;
                // Both actors meet at their average y with the player one unit above it. State 19
                // also exempts the player from separation.
                damageKind[0] = 19;
                timers[0] = 5;
                posY[0] = posY[bossHp] - 1;
                return;
            }
            direction[bossHp] = randomRange(1, 9);
            damageKind[bossHp] = 4;
            timers[bossHp] = 5;
        }
    }

    /**
     * Enemy holding the player: drains the player's HP each tick, then walks off.
     */
    public void stepWait() {
        animFrame[bossHp] = safeByteAt(animationData[56], timers[bossHp]);
        timers[bossHp] = timers[bossHp] - 1;
        // The timer starts at 5, so the hold lasts six ticks: 6 HP plus a 15% chance of one more
        // each tick.
        animSteps[0]--;
        if (randomRange(0, 100) < 15) {
            animSteps[0]--;
        }
        if (timers[bossHp] < 0) {
            direction[bossHp] = randomRange(1, 9);
            damageKind[bossHp] = 4;
            timers[bossHp] = 5;
        }
    }

    /**
     * Hit reactions: picks the frame and movement tables for the current state and
     * moves the actor along them.
     */
    public void stepAttackCycle() {
        switch (damageKind[bossHp]) {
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
                switch (damageKind[bossHp]) {
                    case 30:
                        animFrame[bossHp] = 10;
                    case 29:
                        baseIndex = 21;
                        break;
                    case 31:
                        baseIndex = 22;
                        break;
                    case 32:
                        animFrame[bossHp] = 10;
                        baseIndex = 23;
                    case 33:
                        animFrame[bossHp] = 6;
                        baseIndex = 24;
                        break;
                    case 34:
                        animFrame[bossHp] = safeByteAt(animationData[26], timers[bossHp]);
                        baseIndex = 25;
                        break;
                    case 35:
                        animFrame[bossHp] = safeByteAt(animationData[28], timers[bossHp]);
                        baseIndex = 27;
                        break;
                    case 36:
                        animFrame[bossHp] = safeByteAt(animationData[30], timers[bossHp]);
                        baseIndex = 29;
                        break;
                    case 37:
                        animFrame[bossHp] = safeByteAt(animationData[32], timers[bossHp]);
                        baseIndex = 31;
                        break;
                    case 38:
                        animFrame[bossHp] = safeByteAt(animationData[34], timers[bossHp]);
                        baseIndex = 33;
                        break;
                    case 39:
                        animFrame[bossHp] = safeByteAt(animationData[36], timers[bossHp]);
                        baseIndex = 35;
                    case 40:
                        if (timers[bossHp] == 4) {
                            // 3 - facing swaps 1 and 2.
                            facing[bossHp] = 3 - facing[bossHp];
                        }
                        animFrame[bossHp] = safeByteAt(animationData[37], timers[bossHp]);
                        animStarts[bossHp] = passThrough(safeByteAt(animationData[39], timers[bossHp]));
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
                switch (damageKind[bossHp]) {
                    default:
                        break;
                    case 47:
                        animFrame[bossHp] = safeByteAt(animationData[43], timers[bossHp]);
                        baseIndex = 42;
                        break;
                    case 48:
                        animFrame[bossHp] = safeByteAt(animationData[45], timers[bossHp]);
                        baseIndex = 44;
                        break;
                    case 49:
                        animFrame[bossHp] = safeByteAt(animationData[47], timers[bossHp]);
                        baseIndex = 46;
                        break;
                    case 50:
                        if (timers[bossHp] == 3) {
                            facing[bossHp] = 3 - facing[bossHp];
                        }
                        animFrame[bossHp] = safeByteAt(animationData[49], timers[bossHp]);
                        animStarts[bossHp] = safeByteAt(animationData[50], timers[bossHp]);
                        baseIndex = 48;
                        break;
                }
                absDeltaY = passThrough(safeByteAt(animationData[baseIndex], timers[bossHp]));
                moveAndSeparate(absDeltaY, 0);
                timers[bossHp] = timers[bossHp] - 1;
                return;
        }
        absDeltaY = passThrough(safeByteAt(animationData[baseIndex], timers[bossHp]));
        moveAndSeparate(absDeltaY, 0);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Plays the frame table 51 in place.
     */
    public void stepStand() {
        animFrame[bossHp] = safeByteAt(animationData[51], timers[bossHp]);
        moveAndSeparate(0, 0);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Plays the frame table 26 in place.
     */
    public void stepCrouch() {
        animFrame[bossHp] = safeByteAt(animationData[26], timers[bossHp]);
        moveAndSeparate(0, 0);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Enemy waiting step: the timer only runs while the player is within the range
     * for its alertness; very close, type 136 attacks and the others end the wait.
     */
    public void checkAttackRange() {
        // This is called before curType is set, because moveAndSeparate overwrites curType.
        moveAndSeparate(0, 0);
        curType = combineScores(posX[0] - posX[bossHp], posY[0] - posY[bossHp]);
        // The timer only runs within 47, 57 or 150 for alertness 0, 1 or 2.
        if (activeFlag[bossHp] == 0) {
            barHeight = 47;
        } else if (activeFlag[bossHp] == 1) {
            barHeight = 57;
        } else {
            barHeight = 150;
        }
        if (curType < 37) {
            if (actionIds[bossHp] == 136) {
                damageKind[bossHp] = 42;
                timers[bossHp] = 3;
                return;
            } else {
                // -1 marks the wait as already over.
                timers[bossHp] = -1;
                return;
            }
        }
        if (curType < barHeight) {
            timers[bossHp] = timers[bossHp] - 1;
        }
    }

    /**
     * Stands still, then moves along table 40 for the last four frames.
     */
    public void stepDefend() {
        if (timers[bossHp] <= 3) {
            animFrame[bossHp] = safeByteAt(animationData[41], timers[bossHp]);
            absDeltaY = safeByteAt(animationData[40], timers[bossHp]);
            moveAndSeparate(absDeltaY, 1);
        } else {
            moveAndSeparate(0, 0);
        }
        timers[bossHp] = timers[bossHp] - 1;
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
            timers[bossHp] = timers[bossHp] - 1;
        }
        if (timers[bossHp] < 0) {
            actionIds[bossHp] = 128;
            damageKind[bossHp] = 41;
            timers[bossHp] = 1;
            animFrame[bossHp] = 11;
            facing[bossHp] = oppositeDirection(facing[bossHp]);
            // Row 2 (128 - 126) of the size tables.
            animLoops[bossHp] = safeByteAt(animationData[73], actionIds[bossHp] - 126);
            animTimers[bossHp] = safeByteAt(animationData[74], actionIds[bossHp] - 126);
        }
    }

    /**
     * Stands in place and shows frame 10 for the last two frames.
     */
    public void stepTurn() {
        if (timers[bossHp] <= 1) {
            animFrame[bossHp] = 10;
        }
        moveAndSeparate(0, 0);
        timers[bossHp] = timers[bossHp] - 1;
    }

    /**
     * Keeps the current actor inside the slanted side edges and the top and bottom
     * of the walkable area.
     */
    public void clampToBounds() {
        // Right edge: the x limit grows by half of y, so the walkable band widens lower down.
        // Example: centerX 200, half-width 8, y 40 gives the right limit 20 - 58 + 200 - 8 = 154.
        if (2 * (posX[bossHp] + animLoops[bossHp] - centerX) + 117 >= posY[bossHp]) {
            posX[bossHp] = posY[bossHp] / 2 - 58 + centerX - animLoops[bossHp];
        } else if (-2 * (posX[bossHp] - animLoops[bossHp]) + 117 >= posY[bossHp]) {
            posX[bossHp] = -posY[bossHp] / 2 + 58 + animLoops[bossHp];
        }
        if (posY[bossHp] - animTimers[bossHp] < 0) {
            posY[bossHp] = animTimers[bossHp];
        }
        if (posY[bossHp] + animTimers[bossHp] > mapHeight) {
            posY[bossHp] = mapHeight - animTimers[bossHp];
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
        int bossHp = this.bossHp;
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
        switch (direction[bossHp]) {
            case 1:
                posX[bossHp] -= scaledX;
                break;
            case 2:
                posX[bossHp] += scaledX;
                break;
            case 3:
                posY[bossHp] -= scaledY;
                break;
            case 4:
                posY[bossHp] += scaledY;
                break;
            case 5:
                posX[bossHp] -= scaledX;
                posY[bossHp] -= scaledY;
                break;
            case 6:
                posX[bossHp] += scaledX;
                posY[bossHp] -= scaledY;
                break;
            case 7:
                posX[bossHp] -= scaledX;
                posY[bossHp] += scaledY;
                break;
            case 8:
                posX[bossHp] += scaledX;
                posY[bossHp] += scaledY;
                break;
        }
        // 99 is the starting best value, so only a touching actor whose combineScores is below 99
        // can become the player's target.
        if (bossHp == 0) {
            flags[112] = 99;
            blockCount = -1;
        }
        dialogX = 6 + rowIndex - 1;
        while (dialogX >= 0) {
            // Actors of type above 142 take no part. A mover in state 19 is never pushed, so a
            // held player stays against the enemy holding it.
            if (dialogX != bossHp && actionIds[dialogX] <= 142 && damageKind[bossHp] != 19) {
                // While the mover's animStarts is positive, it skips separation against every
                // actor. Another actor with a positive animStarts is skipped on its own.
                if (animStarts[bossHp] > 0) {
                    break;
                }
                if (animStarts[dialogX] <= 0) {
                    curType = posX[bossHp] - posX[dialogX];
                    barHeight = posY[bossHp] - posY[dialogX];
                    absDeltaX = absolute(curType);
                    absDeltaY = absolute(barHeight);
                    baseIndex = animLoops[bossHp] + animLoops[dialogX];
                    shotType = animTimers[bossHp] + animTimers[dialogX];
                    // Two actors overlap when both gaps are within the summed half-sizes, edges
                    // included.
                    if (absDeltaX <= baseIndex && absDeltaY <= shotType) {
                        loopIndex = combineScores(curType, barHeight);
                        if (bossHp == 0 && flags[112] > loopIndex && (flagBits[dialogX] & 4) == 4) {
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
                                posX[bossHp] += absDeltaX << 1;
                            } else {
                                posX[bossHp] += absDeltaX;
                                posX[dialogX] -= absDeltaX;
                            }
                        } else {
                            // baseIndex and shotType are reused here for the other actor's y and
                            // half-height. It is pushed only while it sits strictly inside 0 and
                            // mapHeight.
                            baseIndex = posY[dialogX];
                            shotType = animTimers[dialogX];
                            if (barHeight < 0) {
                                absDeltaY = -absDeltaY;
                            }
                            if ((flagBits[dialogX] & 1) != 0 && baseIndex + shotType < mapHeight && baseIndex - shotType > 0) {
                                posY[bossHp] += absDeltaY;
                                posY[dialogX] -= absDeltaY;
                            } else {
                                posY[bossHp] += absDeltaY << 1;
                            }
                        }
                    }
                }
            }
            dialogX--;
        }
        // Same right-edge line as clampToBounds. Here the player may pass an exit whose actionType
        // is 39 or above, but only in walk states 4 or 5 and only while flags[117] is not 1.
        if (2 * (posX[bossHp] + animLoops[bossHp] - centerX) + 117 >= posY[bossHp]) {
            // A negative index counts as 38, which is a closed edge.
            if (actionTimer < 0) {
                barHeight = 38;
            } else {
                barHeight = actionType[actionTimer];
            }
            if (barHeight >= 39 && bossHp == 0 && flags[117] != 1 && (damageKind[bossHp] == 4 || damageKind[bossHp] == 5)) {
                if (2 * (posX[0] + animLoops[bossHp] - centerX) + 117 >= posY[bossHp] && screenState == 4 && facing[0] == 2) {
                    screenState = 6;
                }
                if (barHeight == 40) {
                    animEnds[bossHp] = 0;
                } else if (barHeight != 41 && (posY[bossHp] >= 37 || barHeight != 43)) {
                    // animEnds becomes half of how far the actor stands past the edge line. It is
                    // negated for type 41 and for type 43 above y 37, and it is 0 for type 40.
                    animEnds[bossHp] = (posY[bossHp] / 2 - 58 + centerX - posX[bossHp] - animLoops[bossHp]) / 2;
                } else {
                    animEnds[bossHp] = -(posY[bossHp] / 2 - 58 + centerX - posX[bossHp] - animLoops[bossHp]) / 2;
                }
            } else {
                posX[bossHp] = posY[bossHp] / 2 - 58 + centerX - animLoops[bossHp];
                animEnds[bossHp] = 0;
            }
        } else if (-2 * (posX[bossHp] - animLoops[bossHp]) + 117 >= posY[bossHp]) {
            // Mirror of the right-edge handling, using bottomIndex and facing 1.
            if (bottomIndex < 0) {
                curType = 38;
            } else {
                curType = actionType[bottomIndex];
            }
            if (curType >= 39 && bossHp == 0 && flags[117] != 1 && (damageKind[bossHp] == 4 || damageKind[bossHp] == 5)) {
                if (-2 * (posX[bossHp] - animLoops[bossHp]) + 117 >= posY[bossHp] && screenState == 4 && facing[0] == 1) {
                    screenState = 6;
                }
                if (curType == 40) {
                    animEnds[bossHp] = 0;
                } else if (curType != 41 && (posY[bossHp] >= 37 || curType != 43)) {
                    animEnds[bossHp] = -(58 - posY[bossHp] / 2 - posX[bossHp] + animLoops[bossHp]) / 2;
                } else {
                    animEnds[bossHp] = (58 - posY[bossHp] / 2 - posX[bossHp] + animLoops[bossHp]) / 2;
                }
            } else {
                posX[bossHp] = -posY[bossHp] / 2 + 58 + animLoops[bossHp];
                animEnds[bossHp] = 0;
            }
        } else {
            animEnds[bossHp] = 0;
        }
        // Only one of the vertical limits is applied per call.
        if (posY[bossHp] - animTimers[bossHp] < 0) {
            posY[bossHp] = animTimers[bossHp];
        } else if (posY[bossHp] + animTimers[bossHp] > mapHeight) {
            posY[bossHp] = mapHeight - animTimers[bossHp];
        }
    }
}
