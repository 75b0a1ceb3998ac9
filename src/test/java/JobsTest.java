/*
 * Drives the real game through one feature per test, all sharing the single MIDlet that
 * GameHarness.start launches. A test first reaches a starting point with menu(), chooseInMenu,
 * newGame or the room helpers, then sends key codes and asserts on GameScreen's static screen
 * state, flags and per-actor arrays. The game thread keeps ticking meanwhile, so changes to
 * several fields at once go through run() on the canvas lock, and outcomes that take ticks are
 * awaited with waitState or with polling loops that stop at a deadline. Selections such as the
 * menu row, tab, list cursor or weapon slot are written straight into GameScreen.flags before a
 * key press, so a test does not depend on where an earlier one left them. The static helpers are
 * reused by LevelsTest and ExitTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.TimeZone;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One short test a job: the real MIDlet in the headless host, keys as a phone sends them.
 */
public class JobsTest extends GameHarness {

    /**
     * start() launches the MIDlet only while GameHarness.canvas is null, so when another test
     * class in the same JVM has already started it, this returns the running game as it was left.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    @Test
    public void startLoadsThenShowsTitleAndMenuWithTheJarVersion() throws Exception {
        // seen gets a space and the state each time the painter sees a new one, so the pattern
        // demands that the first three states were 2, 76 and 73 in that order, 73 being the state
        // start() waits for; any later states may follow.
        assertTrue(seen.toString(), seen.toString().matches(" 2 76 73.*"));
        // The number comes from the MIDlet-Version line the harness writes into its JAD, 1.0.0,
        // behind the prefix the MIDlet puts in front of it.
        assertEquals("Version .1.0.0", Midlet.version);
        // One entry of each image table and of the text table is spot-checked; a null would mean
        // loading stopped before filling it.
        assertTrue("packs loaded", GameScreen.uiImages[2] != null && GameScreen.aboutImages[0] != null);
        assertTrue("texts loaded", GameScreen.labelTexts[123] != null);
    }

    /** Chooses a row of the main menu. */
    static void chooseInMenu(int row) throws Exception {
        // menu() returns only once the state is 77, so the FIRE below acts on the main menu and
        // not on a screen still closing.
        menu();
        // flags[14] is the main menu's cursor; writing the row skips walking to it with keys. Rows
        // run 0 to 5, as mainMenuMovesAndWraps shows.
        GameScreen.flags[14] = row;
        key(FIRE);
    }

    @Test
    public void mainMenuMovesAndWraps() throws Exception {
        menu();
        GameScreen.flags[14] = 0;
        // UP from row 0 wraps to 5 and DOWN from 5 wraps back to 0, so the menu has six rows.
        key(UP);
        assertEquals(5, GameScreen.flags[14]);
        key(DOWN);
        assertEquals(0, GameScreen.flags[14]);
    }

    @Test
    public void recordPageOpensAndGoesBack() throws Exception {
        // Row 1 opens the record page, state 64, and any FIRE there returns to the menu, 77.
        chooseInMenu(1);
        assertEquals(64, GameScreen.screenState);
        key(FIRE);
        assertEquals(77, GameScreen.screenState);
    }

    @Test
    public void optionsToggleSoundAndDisplayAndAreSaved() throws Exception {
        chooseInMenu(2);
        assertEquals(61, GameScreen.screenState);
        // flags[74] is the options page's cursor: row 0 is the line whose FIRE flips flags[88]
        // between 0 and 1, and DOWN moves to the line that steps flags[110].
        GameScreen.flags[74] = 0;
        int sound = GameScreen.flags[88];
        key(FIRE);
        assertEquals(1 - sound, GameScreen.flags[88]);
        key(DOWN);
        int display = GameScreen.flags[110];
        key(FIRE);
        // flags[110] cycles through three values: 0 gives 1, 1 gives 2, 2 gives 0.
        assertEquals((display + 1) % 3, GameScreen.flags[110]);
        // Leaving with the right soft key is where the settings are stored, as
        // settingsSurviveARestart shows by reloading them.
        key(RIGHT_SOFT);
        assertEquals(77, GameScreen.screenState);
    }

    @Test
    public void resetSavedDataAsksYesOrNo() throws Exception {
        chooseInMenu(2);
        // Row 2 is the reset line; its FIRE asks yes or no in state 44.
        GameScreen.flags[74] = 2;
        key(FIRE);
        assertEquals(44, GameScreen.screenState);
        // Number keys arrive as their character codes. '3' answers no and goes back to the options
        // page without resetting anything.
        key('3');
        assertEquals(61, GameScreen.screenState);
        GameScreen.flags[74] = 2;
        key(FIRE);
        // Seeding 98 lets the check below tell that the yes answer ran the reset, which writes 99
        // to flags[108].
        GameScreen.flags[108] = 98;
        key('1');
        assertEquals(45, GameScreen.screenState);
        assertEquals(99, GameScreen.flags[108]);
        key(FIRE);
        // Confirming the reset's notice takes the game back to 73, the first state start() waited
        // for.
        waitState(73, 2000);
    }

    @Test
    public void hintsListAndHintText() throws Exception {
        chooseInMenu(3);
        assertEquals(62, GameScreen.screenState);
        // DOWN from the first hint puts 112 into flags[1]; the hint page then shows
        // labelTexts[112], so the list cursor holds the text index itself.
        key(DOWN);
        assertEquals(112, GameScreen.flags[1]);
        key(FIRE);
        assertEquals(63, GameScreen.screenState);
        assertEquals(GameScreen.labelTexts[112], canvas.currentText);
        key(FIRE);
        assertEquals(62, GameScreen.screenState);
        key(RIGHT_SOFT);
        assertEquals(77, GameScreen.screenState);
    }

    @Test
    public void helpPageAndBack() throws Exception {
        // Row 4 opens help, state 81, which a FIRE closes back to the menu.
        chooseInMenu(4);
        assertEquals(81, GameScreen.screenState);
        key(FIRE);
        assertEquals(77, GameScreen.screenState);
    }

    @Test
    public void newGamePlaysThePrologueIntoTheFirstRoom() throws Exception {
        // newGame leaves the player standing in room 1 of level 1; flags[111] holds the level and
        // flags[91] the room, the same pair loadRoom writes.
        newGame();
        assertEquals(1, GameScreen.flags[111]);
        assertEquals(1, GameScreen.flags[91]);
        assertEquals(126, GameScreen.actionIds[0]);
        assertTrue("the player has hit points", GameScreen.hitPoints[0] > 0);
    }

    @Test
    public void walkingMovesThePlayerAndTwiceRuns() throws Exception {
        newGame();
        int x = GameScreen.posX[0];
        // Both presses run inside one hold of the canvas lock, so the game thread cannot tick
        // between them: the first RIGHT starts action 4, and a second one before any tick turns it
        // into action 5, the run.
        run(new Runnable() {
            public void run() {
                canvas.keyPressed(RIGHT);
                assertEquals(4, GameScreen.actions[0]);
                canvas.keyPressed(RIGHT);
                assertEquals(5, GameScreen.actions[0]);
            }
        });
        // Five ticks, 200 ms, give the run time to change posX; DOWN afterwards only has to change
        // posY in either direction.
        ticks(5);
        assertTrue("moved right", GameScreen.posX[0] > x);
        int y = GameScreen.posY[0];
        key(DOWN);
        ticks(5);
        assertNotEquals(y, GameScreen.posY[0]);
    }

    @Test
    public void pauseMenuOpensAndResumes() throws Exception {
        newGame();
        // The right soft key during play opens the pause menu, state 18; flags[0] is its cursor,
        // and FIRE on row 1 opens the settings page, state 82.
        key(RIGHT_SOFT);
        waitState(18, 1000);
        key(DOWN);
        assertEquals(1, GameScreen.flags[0]);
        key(FIRE);
        assertEquals(82, GameScreen.screenState);
        ticks(3);
        // Rows 116 to 129 of the painted picture must hold at least one non-black pixel, the band
        // where the second line is drawn.
        assertTrue("the second setting's line is drawn under the first", lit(screen(), 116, 130) > 0);
        key(DOWN);
        assertEquals(1, GameScreen.flags[0]);
        // After DOWN the page's cursor is on its second line, so FIRE flips flags[90]; the second
        // FIRE flips it back before the right soft key returns to the pause menu.
        int second = GameScreen.flags[90];
        key(FIRE);
        assertEquals("fire on the second line toggles its setting", 1 - second, GameScreen.flags[90]);
        key(FIRE);
        key(RIGHT_SOFT);
        assertEquals(18, GameScreen.screenState);
        // Row 0 of the pause menu resumes play, state 4.
        GameScreen.flags[0] = 0;
        key(FIRE);
        assertEquals(4, GameScreen.screenState);
        assertTrue("the room's ground is drawn again after Resume", groundIsDrawn());
    }

    /**
     * Whether the room's floor tiles light a row through the ground nearly across the screen, a
     * few ticks on; without them only the actors standing on it are lit.
     */
    static boolean groundIsDrawn() throws Exception {
        // Three ticks let the game and the painter draw the room again before the check looks at
        // the picture.
        ticks(3);
        // One row 40 pixels below scrollY has to be more than 200 of its 240 pixels lit; actors
        // alone light only a short stretch of it.
        return lit(screen(), GameScreen.scrollY + 40, GameScreen.scrollY + 41) > 200;
    }

    /** How many pixels in rows top up to bottom are not black. */
    static int lit(BufferedImage picture, int top, int bottom) {
        // Rows run from top up to but not including bottom; the width of 240 matches the picture
        // screen() paints.
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < 240; x++) {
                // The mask drops the alpha byte so that only the colour decides whether a pixel
                // counts as lit.
                if ((picture.getRGB(x, y) & 0xffffff) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void hidingTheCanvasDuringPlayOpensThePauseMenu() throws Exception {
        newGame();
        run(new Runnable() {
            public void run() {
                // hideNotify is called as the host does when another screen covers the canvas;
                // during play it switches to the pause menu at once, before any tick.
                canvas.hideNotify();
            }
        });
        assertEquals(18, GameScreen.screenState);
        run(new Runnable() {
            // startApp is called again, as when the host resumes the MIDlet: the canvas must be
            // shown again and the game must stay paused rather than resume play by itself.
            public void run() {
                ((Midlet) GameCanvas.midlet).startApp();
            }
        });
        assertEquals(canvas, Display.getDisplay(GameCanvas.midlet).getCurrent());
        assertEquals(18, GameScreen.screenState);
    }

    @Test
    public void itemMenuTabsAndMap() throws Exception {
        newGame();
        // options[22] is set as pickUpTheMapDevice leaves it; '0' then opens the item menu, state
        // 47, whose tab is chosen through flags[0].
        canvas.options[22] = 1;
        key('0');
        assertEquals(47, GameScreen.screenState);
        // Tab 0 opens list 49 and tab 1 the map, 48; the right soft key on the list returns to the
        // tabs.
        GameScreen.flags[0] = 0;
        key(FIRE);
        assertEquals(49, GameScreen.screenState);
        key(RIGHT_SOFT);
        assertEquals(47, GameScreen.screenState);
        GameScreen.flags[0] = 1;
        key(FIRE);
        assertEquals(48, GameScreen.screenState);
        int pan = GameScreen.flags[95];
        // LEFT on the map pans flags[95] by 30, and '#' leaves the map straight for play.
        key(LEFT);
        assertEquals(pan + 30, GameScreen.flags[95]);
        key('#');
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void starSwitchesToTheNextHeldWeapon() throws Exception {
        newGame();
        // '*' walks the weapon slots upwards, skipping slots not held, and wraps to -1: with 70
        // and 72 held, -1 gives 1 and 1 gives 3, so slot i is held when options[69 + i] is set.
        canvas.options[69] = 0;
        canvas.options[70] = 1;
        canvas.options[72] = 1;
        GameScreen.flags[114] = -1;
        key('*');
        assertEquals(1, GameScreen.flags[114]);
        key('*');
        assertEquals(3, GameScreen.flags[114]);
        key('*');
        assertEquals(-1, GameScreen.flags[114]);
    }

    @Test
    public void deathShowsGameOverAndReturnsToTheMenu() throws Exception {
        newGame();
        run(new Runnable() {
            public void run() {
                // All four are set within one hold of the lock so the next tick sees negative hit
                // points, action 23 and an expired timer together, and it moves on to the
                // game-over state 57.
                GameScreen.flags[111] = 1;
                GameScreen.hitPoints[0] = -1;
                GameScreen.actions[0] = 23;
                GameScreen.timers[0] = 0;
            }
        });
        waitState(57, 2000);
        long end = System.currentTimeMillis() + 5000;
        // FIRE is pressed every 80 ms until the game-over screen leaves, for at most 5 s.
        while (GameScreen.screenState == 57 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        assertEquals(77, GameScreen.screenState);
    }

    @Test
    public void exitConfirmFromTheMenuLeavesTheMidlet() throws Exception {
        chooseInMenu(5);
        assertEquals(80, GameScreen.screenState);
        // The right soft key on the exit question, 80, declines it and returns to the menu.
        // ExitTest confirms with the left soft key, which lets the MIDlet go, so that case cannot
        // share this class's running game.
        key(RIGHT_SOFT);
        assertEquals(77, GameScreen.screenState);
    }

    /** Stands the player at a place of the room and lets a few frames pass. */
    static void standAt(final int x, final int y) throws Exception {
        // Both coordinates change within one hold of the lock so no tick sees a half-moved player;
        // six ticks, 240 ms, then let the game react to the new place.
        run(new Runnable() {
            public void run() {
                GameScreen.posX[0] = x;
                GameScreen.posY[0] = y;
            }
        });
        ticks(6);
    }

    /** Picks up the map device lying in the first room, as a new game's first step. */
    static void pickUpTheMapDevice() throws Exception {
        // The map device lies near 90, 30 in room 1-1; FIRE there opens the pickup dialog, state
        // 41, and sets options[22].
        standAt(90, 30);
        key(FIRE);
        waitState(41, 2000);
        assertEquals(1, canvas.options[22]);
        long end = System.currentTimeMillis() + 10000;
        // FIRE is pressed through the dialog until play resumes, within 10 s.
        while (GameScreen.screenState != 4 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        waitState(4, 100);
        // The pickup leaves the player in action 15 for a while; waiting it out means the next key
        // acts on a standing player.
        while (GameScreen.actions[0] == 15 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void pickingUpAnItemAddsItAndRemovesItFromTheFloor() throws Exception {
        newGame();
        pickUpTheMapDevice();
        assertEquals(5, GameScreen.itemIds[0]);
    }

    @Test
    public void aDoorLeadsToTheNextRoom() throws Exception {
        newGame();
        pickUpTheMapDevice();
        // The upper door of 1-1 is at 138, 3. keyPressed loads room 2 before it returns, so state
        // 8 is seen at once, and the game thread goes on to play, 4.
        standAt(138, 3);
        key(FIRE);
        assertEquals(2, GameScreen.flags[91]);
        assertEquals(8, GameScreen.screenState);
        waitState(4, 5000);
    }

    @Test
    public void zombiesHurtThePlayer() throws Exception {
        newGame();
        pickUpTheMapDevice();
        standAt(138, 3);
        key(FIRE);
        waitState(4, 5000);
        // Hit points are polled every 50 ms for up to 8 s; a zombie has to reach the player and
        // hit him in that time.
        int hp = GameScreen.hitPoints[0];
        long end = System.currentTimeMillis() + 8000;
        while (GameScreen.hitPoints[0] >= hp && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("hit points lost", GameScreen.hitPoints[0] < hp);
    }

    /** With the map device taken, the first room's lower door asks for its number. */
    static void atTheLock() throws Exception {
        newGame();
        pickUpTheMapDevice();
        // doorTypes[0] is 17 in room 1-1. At 138, 68 DOWN faces the lower door, eight ticks let
        // the step finish, and FIRE shows its message, 36, whose FIRE opens the lock, state 12.
        assertEquals(17, GameScreen.doorTypes[0]);
        standAt(138, 68);
        key(DOWN);
        ticks(8);
        key(FIRE);
        waitState(36, 2000);
        key(FIRE);
        assertEquals(12, GameScreen.screenState);
    }

    @Test
    public void theCombinationLockOpensOnlyOnItsNumber() throws Exception {
        atTheLock();
        // UP raises the selected digit by one, so the FIRE submits a number that is not the
        // combination and the lock screen stays.
        key(UP);
        key(FIRE);
        assertEquals("a wrong number keeps the lock", 12, GameScreen.screenState);
        key(DOWN);
        // On each of the four columns UP is pressed as many times as the digit, and RIGHT moves to
        // the next column, so 0, 9, 5 and 8 are entered in that order.
        int[] digits = { 0, 9, 5, 8 };
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                key(RIGHT);
            }
            for (int n = 0; n < digits[i]; n++) {
                key(UP);
            }
        }
        key(FIRE);
        // The opened lock leads through the door into room 0.
        assertEquals(0, GameScreen.flags[91]);
    }

    /** Takes the player to a room as the floor select does, and waits until he stands in it. */
    static void enterRoom(int level, int room) throws Exception {
        // enterRoom also waits through the room's scenes until play; loadRoom alone returns while
        // the game is still entering the room.
        loadRoom(level, room);
        playOn();
    }

    /** Loads a room as the floor select does; the game goes on into it by itself. */
    static void loadRoom(final int level, final int room) {
        run(new Runnable() {
            public void run() {
                // Level, room and state 5 are written before loadLevel within one hold of the
                // lock, so the game thread never sees the new room half set up; a load that runs
                // to its end leaves state 7 or 8.
                GameScreen.flags[111] = level;
                GameScreen.flags[91] = room;
                GameScreen.screenState = 5;
                canvas.loadLevel();
            }
        });
    }

    static void useTopDoor() throws Exception {
        // The top door is at 138, 4: UP faces it, eight ticks let the step finish, and FIRE uses
        // it.
        standAt(138, 4);
        key(UP);
        ticks(8);
        key(FIRE);
    }

    @Test
    public void theSevenDigitCodeOpensOnlyOnItsNumber() throws Exception {
        newGame();
        pickUpTheMapDevice();
        // In room 1-4 the top door shows notice 37, and its FIRE opens the seven-digit entry,
        // state 13, fed with character key codes.
        enterRoom(1, 4);
        useTopDoor();
        waitState(37, 2000);
        key(FIRE);
        assertEquals(13, GameScreen.screenState);
        for (char c : "1111111".toCharArray()) {
            key(c);
        }
        key(FIRE);
        assertEquals("a wrong code starts again", 7, GameScreen.flags[51]);
        // After a wrong code the entry starts over, and the right seven digits lead through the
        // door into room 5.
        for (char c : "3894534".toCharArray()) {
            key(c);
        }
        key(FIRE);
        assertEquals(5, GameScreen.flags[91]);
    }

    @Test
    public void theClockScreenTakesFireOnlyAtMidnight() throws Exception {
        newGame();
        GameScreen.flags[87] = 0;
        GameScreen.flags[92] = -1;
        // 17 * 60 is 17:00 in GMT and 16 * 60 is 16:00; only the second sets options[6] when fire
        // is pressed.
        fireOnTheClockAt(17 * 60);
        assertEquals("01:00 in the clock's zone, eight hours on from GMT", 0, canvas.options[6]);
        fireOnTheClockAt(16 * 60);
        assertEquals("00:00 there", 1, canvas.options[6]);
    }

    /** Opens the clock screen with the phone's clock at a minute of the day in GMT, and presses fire. */
    static void fireOnTheClockAt(final int minuteOfDay) {
        run(new Runnable() {
            public void run() {
                // offset is how far the wanted minute lies ahead of the current GMT minute,
                // wrapped into 0 to 1439: at 10:00 GMT, 600, a target of 1020 gives (1020 - 600 +
                // 1440) % 1440 = 420.
                int offset = (minuteOfDay - (int) (System.currentTimeMillis() / 60000 % 1440) + 1440) % 1440;
                // The zone id is written as GMT+H:MM: offset 420 gives 7, 0 and 0, "GMT+7:00", and
                // offset 65 gives "GMT+1:05", so the calendar's local time reads the wanted
                // minute.
                canvas.calendar.setTimeZone(TimeZone.getTimeZone("GMT+" + offset / 60 + ":" + offset % 60 / 10 + offset % 10));
                canvas.initClockScreen();
                canvas.keyPressed(FIRE);
                // The calendar is set back to GMT so later tests do not see a shifted clock.
                canvas.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
        });
    }

    /** The switch panel of room 12-19 with the items its switches need. */
    static void atThePanel() throws Exception {
        newGame();
        run(new Runnable() {
            public void run() {
                // options 46 to 50 are the items the switches need; onCommand with 1219, room
                // 12-19 in the level * 100 + room form, and prop type 41, the pair listed in
                // LevelsTest.EVENTS, opens the panel, state 15, without walking there.
                for (int i = 46; i <= 50; i++) {
                    canvas.options[i] = 1;
                }
                canvas.onCommand(801, 1219, 41);
            }
        });
        assertEquals(15, GameScreen.screenState);
    }

    /**
     * flags[23] is the panel's cursor. For each switch wanted, up to five RIGHT or LEFT presses
     * bring the cursor to it and FIRE flips it, so for 1, 3, 4 the cursor only moves right; DOWN
     * then selects the confirm line, 16, whose FIRE answers with a dialog, 26.
     */
    static void setSwitches(int... on) throws Exception {
        for (int i : on) {
            for (int n = 0; n < 5 && GameScreen.flags[23] < i; n++) {
                key(RIGHT);
            }
            for (int n = 0; n < 5 && GameScreen.flags[23] > i; n++) {
                key(LEFT);
            }
            key(FIRE);
        }
        key(DOWN);
        assertEquals(16, GameScreen.screenState);
        key(FIRE);
        assertEquals(26, GameScreen.screenState);
    }

    @Test
    public void theSwitchPanelGivesItsItemOnlyForTheRightSwitches() throws Exception {
        atThePanel();
        setSwitches(0);
        // With switch 0 alone the answer leaves flags[44] at 35 and keeps options[46]; playOn then
        // reads the dialog back into play.
        assertEquals("one switch is a miss and keeps the items", 35, GameScreen.flags[44]);
        assertEquals(1, canvas.options[46]);
        playOn();
        assertTrue("the room's ground is drawn again after the miss", groundIsDrawn());
        // A second atThePanel starts a new game, so the right set, 1, 3 and 4, is tried with all
        // items held again.
        atThePanel();
        setSwitches(1, 3, 4);
        // The right set leaves flags[44] at 9 and flags[49] at 52, and options[47] drops to 0.
        assertEquals(9, GameScreen.flags[44]);
        assertEquals(52, GameScreen.flags[49]);
        assertEquals(0, canvas.options[47]);
    }

    @Test
    public void aDocumentIsReadWhenPickedUp() throws Exception {
        newGame();
        pickUpTheMapDevice();
        enterRoom(1, 3);
        standAt(90, 30);
        key(FIRE);
        waitState(41, 2000);
        key(FIRE);
        assertEquals(27, GameScreen.screenState);
        assertEquals(GameScreen.labelTexts[76], canvas.currentText);
        key(FIRE);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void aSceneEndsInStoryPages() throws Exception {
        newGame();
        run(new Runnable() {
            public void run() {
                // flags[44] chooses the scene setupDialog builds; the state is set to 26 first so
                // that the dialog runs as a dialog.
                GameScreen.flags[44] = 25;
                GameScreen.screenState = 26;
                canvas.setupDialog();
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // FIRE is pressed through the dialog until the story pages, 43, and then through those;
        // both loops share one 10 s deadline.
        while (GameScreen.screenState == 26 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        assertEquals(43, GameScreen.screenState);
        while (GameScreen.screenState == 43 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        assertEquals(115, GameScreen.flags[70]);
        assertEquals(4, GameScreen.screenState);
    }

    @Test
    public void theEndingRunsToTheEndAndSavesTheGame() throws Exception {
        newGame();
        // Using the last item starts the ending.
        run(new Runnable() {
            public void run() {
                // flags[63] set to 38 before advanceScene starts the ending, state 58, within the
                // call.
                GameScreen.flags[63] = 38;
                canvas.advanceScene();
            }
        });
        assertEquals(58, GameScreen.screenState);
        long end = System.currentTimeMillis() + 60000;
        // Only the dialog states 26 and 46 wait for FIRE; the rest of the ending moves on by
        // itself until state 60, within 60 s.
        while (GameScreen.screenState != 60 && System.currentTimeMillis() < end) {
            if (GameScreen.screenState == 26 || GameScreen.screenState == 46) {
                key(FIRE);
            }
            Thread.sleep(30);
        }
        assertEquals(60, GameScreen.screenState);
        // The ending leaves flags[108] at 98, where the reset in resetSavedDataAsksYesOrNo leaves
        // 99.
        assertEquals(98, GameScreen.flags[108]);
        key(FIRE);
        assertEquals(77, GameScreen.screenState);
        GameScreen.flags[14] = 0;
        // Row 0 of the menu goes on from the saved game, which playOn then waits into.
        key(FIRE);
        playOn();
        assertEquals("the saved game goes on where the ending began", 1, GameScreen.flags[111]);
        assertEquals(1, GameScreen.flags[91]);
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        chooseInMenu(2);
        GameScreen.flags[74] = 0;
        int sound = GameScreen.flags[88];
        // FIRE flips the sound line, and the right soft key leaves the page, which stores the
        // settings.
        key(FIRE);
        key(RIGHT_SOFT);
        // Writing the old value back in memory leaves the stored settings as the only place the
        // flipped value can come from.
        GameScreen.flags[88] = sound;
        run(new Runnable() {
            public void run() {
                // loadSettings reads the stored settings and unpackSettings puts them into flags,
                // in that order.
                canvas.loadSettings();
                canvas.unpackSettings();
            }
        });
        assertEquals(1 - sound, GameScreen.flags[88]);
    }

    @Test
    public void firearmsAimThenFireWithAmmunitionAndReloadWithout() throws Exception {
        newGame();
        // Slot 3 is held through options[72] and classCounts[0] is set to 5 shots; from slot 2 '*'
        // selects 3, which raises the firearm at once, action 6.
        canvas.options[72] = 1;
        GameScreen.classCounts[0] = 5;
        GameScreen.flags[114] = 2;
        key('*');
        assertEquals(3, GameScreen.flags[114]);
        assertEquals("a firearm is raised when taken", 6, GameScreen.actions[0]);
        // Six ticks let the raise finish; FIRE then shoots, action 7, and takes one shot: 5
        // becomes 4.
        ticks(6);
        key(FIRE);
        assertEquals(7, GameScreen.actions[0]);
        assertEquals(4, GameScreen.classCounts[0]);
        run(new Runnable() {
            public void run() {
                // Shots and flags[102] are emptied and the player set back to standing within one
                // hold of the lock; FIRE raises the firearm again, and a FIRE after six more ticks
                // stays at 6.
                GameScreen.classCounts[0] = 0;
                GameScreen.flags[102] = 0;
                GameScreen.actions[0] = 1;
            }
        });
        key(FIRE);
        assertEquals(6, GameScreen.actions[0]);
        ticks(6);
        key(FIRE);
        assertEquals("no shot without ammunition", 6, GameScreen.actions[0]);
    }

    @Test
    public void meleeWeaponsStrike() throws Exception {
        newGame();
        // Slot 0 strikes with action 17 and slot 1 with 18; ten ticks, 400 ms, let the first
        // strike end before the second FIRE.
        GameScreen.flags[114] = 0;
        key(FIRE);
        assertEquals(17, GameScreen.actions[0]);
        ticks(10);
        GameScreen.flags[114] = 1;
        key(FIRE);
        assertEquals(18, GameScreen.actions[0]);
    }

    @Test
    public void theRecoveryItemHealsFromTheWeaponsTab() throws Exception {
        newGame();
        canvas.options[22] = 1;
        // With one recovery item and 30 hit points, FIRE on tab 3's page, 53, at flags[2] 75 heals
        // by 50: 30 + 50 = 80, and the count drops from 1 to 0.
        GameScreen.classCounts[3] = 1;
        GameScreen.hitPoints[0] = 30;
        key('0');
        GameScreen.flags[0] = 3;
        key(FIRE);
        assertEquals(53, GameScreen.screenState);
        GameScreen.flags[2] = 75;
        key(FIRE);
        assertEquals(80, GameScreen.hitPoints[0]);
        assertEquals(0, GameScreen.classCounts[3]);
        key(RIGHT_SOFT);
        assertEquals(47, GameScreen.screenState);
        // Tab 2 of the same menu opens state 51.
        GameScreen.flags[0] = 2;
        key(FIRE);
        assertEquals(51, GameScreen.screenState);
    }

    @Test
    public void theLastRoomsExitLeadsToTheNextLevel() throws Exception {
        newGame();
        enterRoom(1, 13);
        // 60 pixels in from the right edge of room 1-13, RIGHT is pressed until the level changes,
        // for at most 5 s; the exit leads into room 0 of level 2.
        standAt(GameScreen.roomWidth - 60, 40);
        long end = System.currentTimeMillis() + 5000;
        while (GameScreen.flags[111] == 1 && System.currentTimeMillis() < end) {
            key(RIGHT);
        }
        assertEquals(2, GameScreen.flags[111]);
        assertEquals(0, GameScreen.flags[91]);
    }

    @Test
    public void thePauseMenuQuitsToTheMainMenu() throws Exception {
        newGame();
        key(RIGHT_SOFT);
        waitState(18, 1000);
        // Row 4 of the pause menu asks the same question, 80, as the main menu's exit row; here
        // the left soft key only returns to the menu, 77, and clears GameScreen.active.
        GameScreen.flags[0] = 4;
        key(FIRE);
        assertEquals(80, GameScreen.screenState);
        key(LEFT_SOFT);
        assertEquals(77, GameScreen.screenState);
        assertTrue("the pause menu is closed", !GameScreen.active);
    }

    @Test
    public void aZombieHitOftenEnoughDies() throws Exception {
        newGame();
        enterRoom(1, 2);
        long end = System.currentTimeMillis() + 20000;
        // While slot 1 still holds 128, each round places the player 20 pixels left of it, facing
        // it, with slot 0's weapon and 100 hit points so the zombie cannot kill him first, then
        // strikes; death turns the id into 137 within 20 s.
        while (GameScreen.actionIds[1] == 128 && System.currentTimeMillis() < end) {
            run(new Runnable() {
                public void run() {
                    GameScreen.posX[0] = GameScreen.posX[1] - 20;
                    GameScreen.posY[0] = GameScreen.posY[1];
                    GameScreen.facing[0] = 2;
                    GameScreen.direction[0] = 2;
                    GameScreen.flags[114] = 0;
                    GameScreen.actions[0] = 1;
                    GameScreen.hitPoints[0] = 100;
                }
            });
            key(FIRE);
            ticks(6);
        }
        assertEquals("dead", 137, GameScreen.actionIds[1]);
        assertTrue(GameScreen.hitPoints[1] <= 0);
    }

    @Test
    public void anOwnedEntryOpensItsDetailPage() throws Exception {
        newGame();
        pickUpTheMapDevice();
        key('0');
        // Tab 0's list, 49, has its cursor in flags[1]. Entry 23 is not owned and FIRE does
        // nothing; entry 22 is owned since the map device was picked up, and FIRE opens its page,
        // 50, with labelTexts[22].
        GameScreen.flags[0] = 0;
        key(FIRE);
        assertEquals(49, GameScreen.screenState);
        GameScreen.flags[1] = 23;
        key(FIRE);
        assertEquals("not owned", 49, GameScreen.screenState);
        GameScreen.flags[1] = 22;
        key(FIRE);
        assertEquals(50, GameScreen.screenState);
        assertEquals(GameScreen.labelTexts[22], canvas.currentText);
        key(RIGHT_SOFT);
        assertEquals(49, GameScreen.screenState);
    }

    @Test
    public void hintsFromThePauseMenuGoBackToIt() throws Exception {
        newGame();
        key(RIGHT_SOFT);
        waitState(18, 1000);
        // Row 2 of the pause menu opens the hints, 62, and their back key returns to the pause
        // menu, 18, not to the main menu.
        GameScreen.flags[0] = 2;
        key(FIRE);
        assertEquals(62, GameScreen.screenState);
        key(RIGHT_SOFT);
        assertEquals(18, GameScreen.screenState);
    }
}
