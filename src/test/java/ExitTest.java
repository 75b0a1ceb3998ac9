import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving the MIDlet ends it, so this job has a host of its own. */
public class ExitTest extends GameHarness {

    @Test
    public void confirmingTheExitLeavesTheMidlet() throws Exception {
        start();
        JobsTest.chooseInMenu(5);
        assertEquals(80, GameScreen.screenState);
        key(FIRE);
        assertEquals("5 does not confirm", 80, GameScreen.screenState);
        key(LEFT_SOFT);
        assertNull("the host has let the MIDlet go", MIDletBridge.getMIDletContext(GameCanvas.midlet));
    }
}
