import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Leaving the MIDlet ends it, so this job has a host of its own. */
public class ExitTest extends GameHarness {

    @Test
    public void confirmingTheExitLeavesTheMidlet() throws Exception {
        start();
        menu();
        GameScreen.flags[14] = 5;
        key(FIRE);
        assertEquals(80, GameScreen.screenState);
        key(FIRE);
        assertEquals("5 does not confirm", 80, GameScreen.screenState);
        key(LEFT_SOFT);
        assertNotSame(canvas, Display.getDisplay(GameCanvas.midlet).getCurrent());
    }
}
