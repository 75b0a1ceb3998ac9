/*
 * Checks the level data through the game's own loading and play: a sweep that loads every room of
 * levels 1 to 22 in turn, a list of rooms that must hold a prop of a given type, and walks through
 * exits, doors, lifts and props. Rooms are reached with JobsTest.enterRoom or loadRoom rather than
 * by playing there, and enter() then moves zombies out of the way so they cannot interrupt the
 * player. prop() finds a usable prop in the actor arrays, touch() walks up to it and presses FIRE,
 * and takeReward() reads the following dialogs back into play. Room ids in assertions and in
 * EVENTS are written as level * 100 + room.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped level data, loaded room by room with the game's own loadLevel: what each room
 * holds, and that it does its job when played.
 */
public class LevelsTest extends GameHarness {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /**
     * Loads a room as the game enters one, and lets its title card and scenes pass. The zombies
     * that come by chance are sent away, so that none holds the player.
     */
    static void enter(int level, int room) throws Exception {
        // enterRoom loads the room and reads its scenes into play; only after that are the zombies
        // sent away.
        JobsTest.enterRoom(level, room);
        sendZombiesAway();
    }

    static void sendZombiesAway() {
        run(new Runnable() {
            public void run() {
                // Actor slots 1 to 5 get action id 143, and the player's action is reset to 1 so
                // that a hold already started does not keep him.
                for (int i = 1; i < 6; i++) {
                    GameScreen.actionIds[i] = 143;
                }
                GameScreen.actions[0] = 1;
            }
        });
    }

    /** The slot of the room's touchable prop of this type, or -1. */
    static int prop(int type) {
        // Props are looked for in slots 6 to 45: id 134 marks a prop, animFrame holds its type,
        // and bit 4 of flagBits marks it as one the player can use; the first match wins.
        for (int i = 6; i < 46; i++) {
            if (GameScreen.actionIds[i] == 134 && GameScreen.animFrame[i] == type && (GameScreen.flagBits[i] & 4) == 4) {
                return i;
            }
        }
        return -1;
    }

    /** Walks up to the prop and presses fire, as a player uses it. */
    static void touch(int type) throws Exception {
        sendZombiesAway();
        int slot = prop(type);
        assertTrue("a prop of type " + type, slot >= 0);
        // The player stands 6 pixels left of the prop, RIGHT turns him to face it, and FIRE uses
        // it; the assertion fails first when the room has no such prop.
        JobsTest.standAt(GameScreen.posX[slot] - 6, GameScreen.posY[slot]);
        key(RIGHT);
        key(FIRE);
    }

    /** Reads dialogs to the item they give, and takes it. */
    static void takeReward() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // FIRE is pressed every 80 ms until play resumes, within 10 s.
        while (GameScreen.screenState != 4 && System.currentTimeMillis() < end) {
            key(FIRE);
        }
        waitState(4, 100);
    }

    @Test
    public void everyRoomLoadsWholeWithItsDoorsAndFloorItems() throws Exception {
        newGame();
        // 6-2's question open, as 6-18's prop leaves it: 16-7's right door answers with a message
        canvas.options[66] = 1;
        final StringBuffer cut = new StringBuffer();
        run(new Runnable() {
            public void run() {
                for (int level = 1; level <= 22; level++) {
                    // A level's room count is the difference of two levelRanges entries: if
                    // levelRanges[0][0] were 0 and levelRanges[1][0] 14, level 1 would hold rooms
                    // 0 to 13.
                    for (int room = 0; room < canvas.levelRanges[level][0] - canvas.levelRanges[level - 1][0]; room++) {
                        GameScreen.flags[111] = level;
                        GameScreen.flags[91] = room;
                        GameScreen.screenState = 5;
                        canvas.loadLevel();
                        // The whole sweep runs within one hold of the lock, so no tick runs
                        // between loads; a room whose load does not end in state 7 or 8 is added
                        // as level-room.
                        if (GameScreen.screenState != 7 && GameScreen.screenState != 8) {
                            cut.append(" " + level + "-" + room);
                        }
                        // 602 is room 2 of level 6; the item the sweep expects there must be on
                        // its floor list.
                        if (level * 100 + room == 602) {
                            assertEquals("item 41 lies in 6-2", 41, GameScreen.itemIds[0]);
                        }
                    }
                }
            }
        });
        assertEquals("rooms whose loading stopped part way", "", cut.toString());
        // After the sweep the game is left standing in room 1-1, so the next test starts from a
        // played room.
        enter(1, 1);
    }

    /**
     * Each pair is a room, level * 100 + room, and the prop type it must hold; 1219 with 41 is
     * also the panel atThePanel opens.
     */
    static final int[][] EVENTS = { { 101, 47 }, { 203, 14 }, { 205, 47 }, { 207, 40 }, { 207, 14 }, { 302, 14 },
            { 305, 14 }, { 411, 37 }, { 411, 38 }, { 414, 47 }, { 601, 47 }, { 602, 14 }, { 603, 49 }, { 616, 36 },
            { 621, 14 }, { 623, 14 }, { 813, 49 }, { 1000, 47 }, { 1008, 49 }, { 1012, 47 }, { 1015, 14 },
            { 1202, 47 }, { 1204, 47 }, { 1206, 49 }, { 1219, 41 }, { 1600, 35 }, { 1808, 49 }, { 2205, 14 },
            { 105, 30 } };

    @Test
    public void eachRoomEventHasItsObjectAndTheSecondLockOpensFromIt() throws Exception {
        newGame();
        for (final int[] event : EVENTS) {
            run(new Runnable() {
                public void run() {
                    // The room id splits back into level and room: 1219 gives level 12 and room
                    // 19.
                    GameScreen.flags[111] = event[0] / 100;
                    GameScreen.flags[91] = event[0] % 100;
                    canvas.loadLevel();
                }
            });
            assertTrue("room " + event[0] + " holds type " + event[1], prop(event[1]) >= 0);
        }
        // In room 10-12 the prop of type 47 opens the lock screen, 12, with flags[29] at 2212.
        enter(10, 12);
        touch(47);
        assertEquals(12, GameScreen.screenState);
        assertEquals(2212, GameScreen.flags[29]);
    }

    @Test
    public void aRisingPropStartsTheStoryPagesOfItsRoom() throws Exception {
        newGame();
        // loadRoom without playOn, since the wait for play would press through the scenes that
        // lead to the pages; FIRE is pressed only on dialogs, 26, until state 43 or 20 s.
        JobsTest.loadRoom(8, 4);
        long end = System.currentTimeMillis() + 20000;
        while (GameScreen.screenState != 43 && System.currentTimeMillis() < end) {
            if (GameScreen.screenState == 26) {
                key(FIRE);
            }
            Thread.sleep(30);
        }
        assertEquals(43, GameScreen.screenState);
        assertEquals(110, GameScreen.flags[70]);
    }

    /** Walks out of the room by its exit on the side of the key, RIGHT or LEFT. */
    static void walkOut(int side) throws Exception {
        // Full hit points keep a zombie from killing the player during the walk.
        GameScreen.hitPoints[0] = 100;
        // read first: a walk still going on may take the player out while standAt waits
        int level = GameScreen.flags[111], room = GameScreen.flags[91];
        // The player is placed 60 pixels from the chosen edge at height 40, and the key is pressed
        // until the level or the room changes, for at most 5 s.
        JobsTest.standAt(side == RIGHT ? GameScreen.roomWidth - 60 : 60, 40);
        long end = System.currentTimeMillis() + 5000;
        while (GameScreen.flags[111] == level && GameScreen.flags[91] == room && System.currentTimeMillis() < end) {
            key(side);
        }
        playOn();
    }

    @Test
    public void theLevelsFrom12To22LeadOnOneToTheNext() throws Exception {
        newGame();
        enter(12, 21);
        walkOut(RIGHT);
        assertEquals(13, GameScreen.flags[111]);
        walkOut(RIGHT);
        assertEquals(1, GameScreen.flags[91]);
        for (int level = 14; level <= 22; level++) {
            walkOut(RIGHT);
            assertEquals(level, GameScreen.flags[111]);
            assertEquals(0, GameScreen.flags[91]);
            if (level < 22) {
                // the exit is in the level's last room on the way
                int last = canvas.levelRanges[level][0] - canvas.levelRanges[level - 1][0] - 1;
                enter(level, level == 16 ? 14 : last);
            }
        }
    }

    /** Uses the door on the wall of the key, LEFT or RIGHT. */
    static void useDoor(int side) throws Exception {
        // Side doors are reached 45 pixels in from the chosen wall at height 46; the key faces the
        // wall, eight ticks let the step finish, and FIRE uses the door.
        JobsTest.standAt(side == RIGHT ? GameScreen.roomWidth - 45 : 45, 46);
        key(side);
        ticks(8);
        key(FIRE);
    }

    @Test
    public void theLiftOf8To15TakesThePlayerToAnotherLift() throws Exception {
        newGame();
        canvas.options[22] = 1;
        canvas.options[19] = 1;
        enter(8, 15);
        useDoor(LEFT);
        waitState(11, 2000);
        // The left door of 8-15 opens the lift screen, 11, with flags[22] at 6; UP and FIRE take
        // the lift to room 10-14.
        assertEquals(6, GameScreen.flags[22]);
        key(UP);
        key(FIRE);
        assertEquals(10, GameScreen.flags[111]);
        assertEquals(14, GameScreen.flags[91]);
        // roomData keeps five values per room in one run over all levels, and levelRanges[9][0] +
        // 14 is room 14 of level 10; value 4 of that record is 5.
        assertEquals("a lift room", 5, GameScreen.roomData[(canvas.levelRanges[9][0] + 14) * 5 + 4]);
        assertEquals(19, GameScreen.doorTypes[0]);
    }

    @Test
    public void once8To13HasTakenItem52ItsExitStillLeadsOn() throws Exception {
        newGame();
        // options[52] and options[67] are set up front; the prop of type 49 asks a question, 31,
        // which '1' answers, and the room's right exit must still lead into level 9.
        canvas.options[52] = 1;
        canvas.options[67] = 1;
        enter(8, 13);
        touch(49);
        waitState(31, 2000);
        key('1');
        takeReward();
        walkOut(RIGHT);
        assertEquals(9, GameScreen.flags[111]);
    }

    @Test
    public void whoLeft8To13WithoutItem30ComesBackToItFrom10To0() throws Exception {
        newGame();
        enter(10, 0);
        walkOut(LEFT);
        // The left exit of 10-0 leads back to 8-13 when item 30 was not taken there.
        assertEquals(813, GameScreen.flags[111] * 100 + GameScreen.flags[91]);
    }

    @Test
    public void theDoorAfterItem23WantsIt() throws Exception {
        newGame();
        canvas.options[22] = 1;
        enter(1, 6);
        // The item of room 1-6 lies at 90, 30 like the map device in 1-1, and taking it sets
        // options[23].
        JobsTest.standAt(90, 30);
        key(FIRE);
        waitState(41, 2000);
        takeReward();
        assertEquals(1, canvas.options[23]);
        JobsTest.useTopDoor();
        // With item 23 the top door asks, 30; '1' answers, 40 follows, and its FIRE leads into
        // room 7.
        assertEquals(30, GameScreen.screenState);
        key('1');
        waitState(40, 2000);
        key(FIRE);
        playOn();
        assertEquals(7, GameScreen.flags[91]);
    }

    @Test
    public void after6To21sSceneThePropOf6To18SetsTheQuestionOf6To2() throws Exception {
        newGame();
        canvas.options[22] = 1;
        // options[22] and options[16] are set up front; the top door of 6-21 leads into 6-18,
        // where UP at 138, 40 starts a dialog, 26, whose end sets options[66].
        canvas.options[16] = 1;
        enter(6, 21);
        JobsTest.useTopDoor();
        playOn();
        assertEquals(618, GameScreen.flags[111] * 100 + GameScreen.flags[91]);
        sendZombiesAway();
        JobsTest.standAt(138, 40);
        key(UP);
        waitState(26, 2000);
        takeReward();
        assertEquals(1, canvas.options[66]);
        enter(6, 23);
        // The left door of 6-23 leads into 6-2, where the prop of type 14 asks its question, 32;
        // answering '1' and reading on clears options[66] again.
        useDoor(LEFT);
        playOn();
        assertEquals(602, GameScreen.flags[111] * 100 + GameScreen.flags[91]);
        touch(14);
        waitState(32, 2000);
        key('1');
        takeReward();
        assertEquals(0, canvas.options[66]);
    }

    @Test
    public void before6To21sSceneTheDoorOf6To14Into6To15StaysShut() throws Exception {
        newGame();
        canvas.options[22] = 1;
        enter(6, 14);
        // Without options[16] the right door of 6-14 only shows message 39, and the player is
        // still in 6-14 after reading it.
        useDoor(RIGHT);
        waitState(39, 2000);
        takeReward();
        assertEquals(614, GameScreen.flags[111] * 100 + GameScreen.flags[91]);
    }

    @Test
    public void theSwitchItemsAndTheLastWeaponAreGiven() throws Exception {
        newGame();
        enter(16, 0);
        // The first use of the type-35 prop of 16-0 gives options[32], the second options[50]; the
        // type-47 prop of 12-2 gives weapon slot 5, options[69 + 5].
        touch(35);
        takeReward();
        assertEquals(1, canvas.options[32]);
        touch(35);
        takeReward();
        assertEquals("switch item 50", 1, canvas.options[50]);
        enter(12, 2);
        touch(47);
        takeReward();
        assertEquals("weapon slot 5", 1, canvas.options[74]);
    }
}
