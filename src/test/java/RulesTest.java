/*
 * Checks the game canvas's fixed rules through the harness: key codes, packed settings, the
 * 128-byte saved game, the image pack and sprite tables, room loading, item pickup caps, hit
 * reactions and weapon switching. Each test writes the shared static fields of GameScreen and
 * canvas inside run, calls one canvas method, then asserts on those same fields. The fields
 * persist between tests, so each test sets every input it later checks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: keys, saved data, the pack and table readers, the level data and
 * the item counts.
 */
public class RulesTest extends GameHarness {

    /**
     * Runs start once, before any test, because every test uses canvas. The sprite-table test also
     * reads tables it never loads itself.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start();
    }

    /** The internal code keyPressed makes of a raw key in a state. */
    static int keyIn(final int state, final int raw) {
        // A one-element array lets the anonymous Runnable pass its result out, since a local it
        // captures must be final.
        final int[] code = new int[1];
        run(new Runnable() {
            public void run() {
                // screenState is saved and put back so that probing one state does not leave the
                // screen in it for later calls.
                int before = GameScreen.screenState;
                GameScreen.screenState = state;
                canvas.keyPressed(raw);
                // keyPressed leaves the mapped code in canvas.key, and that field is the result.
                code[0] = canvas.key;
                GameScreen.screenState = before;
            }
        });
        return code[0];
    }

    @Test
    public void keyMapping() {
        // state 3 has no handler, so only the mapping runs
        assertEquals(18, keyIn(3, '2'));
        // The arrow and its digit map to the same code, so UP and '2' both give 18.
        assertEquals(18, keyIn(3, UP));
        assertEquals(19, keyIn(3, DOWN));
        assertEquals(16, keyIn(3, LEFT));
        assertEquals(17, keyIn(3, '6'));
        assertEquals(20, keyIn(3, '5'));
        // LEFT_SOFT gives 20, the same code as '5'.
        assertEquals(20, keyIn(3, LEFT_SOFT));
        assertEquals(13, keyIn(3, RIGHT_SOFT));
        assertEquals(11, keyIn(3, '*'));
        assertEquals(12, keyIn(3, '#'));
        assertEquals(10, keyIn(3, '0'));
        assertEquals(1, keyIn(3, '1'));
        assertEquals(3, keyIn(3, '3'));
        // the exceptions
        assertEquals("the left soft key does nothing in help", LEFT_SOFT, keyIn(81, LEFT_SOFT));
        assertEquals("5 is back on the record page", 13, keyIn(64, FIRE));
        assertEquals("only the soft key confirms the exit", FIRE, keyIn(80, FIRE));
    }

    @Test
    public void settingsBitsPackAndUnpack() {
        run(new Runnable() {
            public void run() {
                GameScreen.flags[88] = 1;
                GameScreen.flags[110] = 2;
                GameScreen.flags[101] = 9;
                GameScreen.flags[81] = 1;
                GameScreen.flags[79] = 3;
                GameScreen.flags[90] = 0;
                canvas.packSettings();
                // Worked number: 2 + 4 + 8 + 144 + 256 + 1536 = 1950, all packed into
                // saveBuffer[31].
                assertEquals(2 | 4 | 8 | 9 << 4 | 1 << 8 | 3 << 9, GameScreen.saveBuffer[31]);
                // Each flag is set to a wrong value, and flag 90 to 1, so unpackSettings must
                // write every field back, including the zero.
                GameScreen.flags[88] = 0;
                GameScreen.flags[110] = 0;
                GameScreen.flags[101] = 0;
                GameScreen.flags[81] = 0;
                GameScreen.flags[79] = 0;
                GameScreen.flags[90] = 1;
                canvas.unpackSettings();
                assertEquals(1, GameScreen.flags[88]);
                assertEquals(2, GameScreen.flags[110]);
                assertEquals(9, GameScreen.flags[101]);
                assertEquals(1, GameScreen.flags[81]);
                assertEquals(3, GameScreen.flags[79]);
                assertEquals(0, GameScreen.flags[90]);
            }
        });
    }

    @Test
    public void theSavedGameGoesThroughThe128ByteRecordAndBack() throws Exception {
        run(new Runnable() {
            public void run() {
                GameScreen.flags[111] = 2;
                GameScreen.flags[91] = 5;
                GameScreen.hitPoints[0] = 77;
                GameScreen.classCounts[0] = 33;
                GameScreen.classCounts[3] = 4;
                GameScreen.flags[114] = 3;
                canvas.setFlag(72);
                canvas.setBit(canvas.visitedRooms, 20, 1);
                canvas.saveState();
                canvas.saveSettings();
            }
        });
        // The saved game is record 1 of the store "virus", laid out as 32 ints of four bytes each.
        RecordStore store = RecordStore.openRecordStore("virus", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(128, record.length);
        for (int i = 0; i < 32; i++) {
            // Rebuilds each int high byte first; the & 0xff stops a negative byte from
            // sign-extending over the higher bits.
            int value = (record[i * 4] & 0xff) << 24 | (record[i * 4 + 1] & 0xff) << 16 | (record[i * 4 + 2] & 0xff) << 8
                    | record[i * 4 + 3] & 0xff;
            assertEquals("int " + i, GameScreen.saveBuffer[i], value);
        }
        assertEquals("a save is marked by slot 30", 0, GameScreen.saveBuffer[30]);
        run(new Runnable() {
            public void run() {
                // The values are changed before loadState, so the assertions below can only pass
                // if the values come back from the record.
                GameScreen.flags[111] = 7;
                GameScreen.flags[91] = 1;
                GameScreen.hitPoints[0] = 1;
                GameScreen.classCounts[0] = 0;
                canvas.clearFlag(72);
                GameScreen.screenState = 77;
                canvas.loadState();
            }
        });
        // flags[108] reads 98 after loading, a value this test never sets.
        assertEquals(98, GameScreen.flags[108]);
        assertEquals(2, GameScreen.flags[111]);
        assertEquals(5, GameScreen.flags[91]);
        assertEquals(77, GameScreen.hitPoints[0]);
        assertEquals(33, GameScreen.classCounts[0]);
        assertEquals(4, GameScreen.classCounts[3]);
        assertEquals(3, GameScreen.flags[114]);
        assertEquals(1, canvas.options[72]);
        assertEquals(1, canvas.getBit(canvas.visitedRooms, 20));
        // loadState leaves screenState at the 77 set just before it.
        assertEquals("the menu offers to continue", 77, GameScreen.screenState);
    }

    @Test
    public void thePackReaderPutsEntryIInSlotIAndStopsAtTheEnd() {
        final Image[] images = new Image[20];
        run(new Runnable() {
            public void run() {
                // The proto pack should fill only slot 2, at 25 by 75 pixels, leaving slots 1 and
                // 3 null.
                canvas.loadImages("img_proto.dat", images, 2, 3, 2);
                // Slot 12 is filled and slot 13 is null, so the reader stops at the pack's last
                // entry instead of filling up to the limit passed.
                canvas.loadImages("imgItem.dat", images, 5, 20, 5);
            }
        });
        assertNull(images[1]);
        assertEquals(25, images[2].getWidth());
        assertEquals(75, images[2].getHeight());
        assertNull(images[3]);
        assertNotNull(images[12]);
        assertNull("the item pack has 13 entries", images[13]);
    }

    @Test
    public void theSpriteTableGivesEachFrameItsSizeAndAnchor() {
        // The width and height tables for frame 2 must match the size of the loaded image itself.
        assertEquals(GameScreen.uiImages[2].getWidth(), GameScreen.uiWidths[2]);
        assertEquals(GameScreen.uiImages[2].getHeight(), GameScreen.uiHeights[2]);
        assertEquals(56, GameScreen.uiWidths[117]);
        assertEquals(63, GameScreen.backgroundWidths[48]);
        assertEquals("the last set, the gun, ends at record 476", 24, GameScreen.gunWidths[22]);
        assertEquals("feet anchor", 47, GameScreen.charAnchors[0][1]);
        assertEquals(12, GameScreen.charAnchors[0][0]);
    }

    @Test
    public void aRoomIsLoadedWithItsSizeDoorsExitsAndItems() throws Exception {
        run(new Runnable() {
            public void run() {
                // With flags 111 and 91 both 1 the room is expected to be 150 * 1 + 126 = 276
                // wide.
                GameScreen.flags[111] = 1;
                GameScreen.flags[91] = 1;
                GameScreen.screenState = 77;
                // Flags 22 and 70 are cleared; these are the ids of the items expected to lie in
                // this room.
                canvas.clearFlag(22);
                canvas.clearFlag(70);
                canvas.loadLevel();
            }
        });
        assertEquals(150 * 1 + 126, GameScreen.roomWidth);
        assertEquals("a lower and an upper door", 2, GameScreen.doorCount);
        assertEquals(4, GameScreen.doorSides[0]);
        assertEquals(3, GameScreen.doorSides[1]);
        assertEquals(138, GameScreen.doorX[1]);
        assertEquals("the map device and the axe lie here", 22, GameScreen.itemIds[0]);
        assertEquals(70, GameScreen.itemIds[1]);
        assertEquals(90, GameScreen.itemX[0]);
        run(new Runnable() {
            public void run() {
                // Only flags[91] changes, to 13, and the reload gives a right door of type 41 on
                // side 2.
                GameScreen.flags[91] = 13;
                canvas.loadLevel();
            }
        });
        assertEquals("the last room's exit", 41, GameScreen.doorTypes[GameScreen.rightDoor]);
        assertEquals(2, GameScreen.doorSides[GameScreen.rightDoor]);
    }

    /** The pick-up frame of an item lying in slot 0. */
    static void pickUp(final int item) {
        // Puts the item in slot 0 and sets action 15 with timer 3, so a single updatePlayer step
        // runs the pick-up.
        run(new Runnable() {
            public void run() {
                GameScreen.itemIds[0] = item;
                GameScreen.flags[10] = 0;
                GameScreen.bonusFlag = 0;
                GameScreen.actions[0] = 15;
                GameScreen.timers[0] = 3;
                canvas.updatePlayer();
            }
        });
    }

    @Test
    public void pickedUpAmmunitionAndMedicineStopAtTheirCaps() {
        // 98 plus ammunition item 116 gives 99, and 90 plus item 72 also gives 99, so the count is
        // capped at 99.
        GameScreen.classCounts[0] = 98;
        pickUp(116);
        assertEquals(99, GameScreen.classCounts[0]);
        GameScreen.classCounts[0] = 90;
        pickUp(72);
        assertEquals(99, GameScreen.classCounts[0]);
        // Count 3 stays at 10 after item 119, yet the pick-up still sets screenState to 34 and
        // options[119] to 1.
        GameScreen.classCounts[3] = 10;
        pickUp(119);
        assertEquals(10, GameScreen.classCounts[3]);
        assertEquals(34, GameScreen.screenState);
        assertEquals(1, canvas.options[119]);
    }

    @Test
    public void hitReactions32And39KeepTheirOwnFrameAndFacing() {
        run(new Runnable() {
            public void run() {
                // Actor 1 is stepped, so index 1 of each per-actor array is the one read.
                GameScreen.currentActor = 1;
                // each state starts at its timer in table 76, as the attacks set it
                GameScreen.actions[1] = 32;
                GameScreen.timers[1] = 3;
                canvas.stepAttackCycle();
                assertEquals(10, GameScreen.animFrame[1]);
                GameScreen.actions[1] = 39;
                GameScreen.timers[1] = 4;
                GameScreen.facing[1] = 1;
                canvas.stepAttackCycle();
                assertEquals("only state 40 turns the actor round", 1, GameScreen.facing[1]);
                // State 39 takes its frame from byte 4 of animationData[36], read through
                // safeByteAt.
                assertEquals(canvas.safeByteAt(GameScreen.animationData[36], 4), GameScreen.animFrame[1]);
            }
        });
    }

    @Test
    public void weaponSwitchingSkipsWeaponsNotHeld() throws Exception {
        run(new Runnable() {
            public void run() {
                // Options 69 to 74 are cleared, then only 71 and 74 are set, so only those two
                // weapons are held.
                for (int i = 69; i <= 74; i++) {
                    canvas.options[i] = 0;
                }
                canvas.options[71] = 1;
                canvas.options[74] = 1;
                GameScreen.screenState = 4;
                GameScreen.actions[0] = 1;
                GameScreen.flags[114] = -1;
                canvas.keyPressed('*');
                // Worked trace: from -1, '*' moves to 71 - 69 = 2, then to 74 - 69 = 5, then wraps
                // back to -1 past the last held weapon.
                assertEquals(2, GameScreen.flags[114]);
                canvas.keyPressed('*');
                assertEquals(5, GameScreen.flags[114]);
                canvas.keyPressed('*');
                assertEquals(-1, GameScreen.flags[114]);
            }
        });
    }
}
