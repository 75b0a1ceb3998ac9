import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.rules.Timeout;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, with the classes loaded by the test's
 * own class loader, and drives it the way a phone does: key codes into keyPressed, the game
 * thread running updateGame.
 */
public class GameHarness {

    @Rule
    public Timeout timeout = Timeout.seconds(90);

    static GameCanvas canvas;

    /** The states the game has shown since it started, in order, as the painter saw them. */
    static final StringBuffer seen = new StringBuffer();

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            // The properties a MIDlet reads from its JAR's manifest, given to the host as a JAD.
            File jad = File.createTempFile("game", ".jad");
            jad.deleteOnExit();
            FileWriter out = new FileWriter(jad);
            out.write("MIDlet-1: Game, /logo.png, Midlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game developers\n"
                    + "MIDlet-Version: 1.0.0\n");
            out.close();
            Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "Midlet" });
            long end = System.currentTimeMillis() + 20000;
            while (GameCanvas.midlet == null || Display.getDisplay(GameCanvas.midlet).getCurrent() == null) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the MIDlet did not start");
                }
                Thread.sleep(20);
            }
            canvas = (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
            // The headless host shows nothing, so nothing paints; paint as a screen would.
            Thread painter = new Thread() {
                public void run() {
                    while (true) {
                        if (!seen.toString().endsWith(" " + GameScreen.screenState)) {
                            seen.append(" " + GameScreen.screenState);
                        }
                        screen();
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            painter.setDaemon(true);
            painter.start();
            waitState(73, 30000);
            // and until the painter has seen it
            while (!seen.toString().endsWith(" 73")) {
                Thread.sleep(10);
            }
        }
        return canvas;
    }

    /** Waits until the game is in the state, failing after the timeout. */
    static void waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (GameScreen.screenState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameScreen.screenState + ", expected " + state);
            }
            Thread.sleep(10);
        }
    }

    /** Runs one of the game's own methods on the game thread's lock, as a key press would. */
    static void run(Runnable action) {
        synchronized (canvas) {
            action.run();
        }
    }

    /** The main menu, as the title screen's back key opens it. */
    static void menu() throws Exception {
        run(new Runnable() {
            public void run() {
                GameScreen.active = false;
                canvas.openMainMenu();
            }
        });
        waitState(77, 2000);
    }

    /** A new game from the main menu, through the prologue pages, to play in its first room. */
    static void newGame() throws Exception {
        menu();
        run(new Runnable() {
            public void run() {
                canvas.resetSaveData();
                GameScreen.flags[14] = 0;
            }
        });
        key(FIRE);
        waitState(42, 2000);
        long end = System.currentTimeMillis() + 30000;
        while (GameScreen.screenState != 4 && System.currentTimeMillis() < end) {
            if (GameScreen.screenState == 42 || GameScreen.screenState == 26) {
                key(FIRE);
            }
            Thread.sleep(40);
        }
        waitState(4, 1000);
        // The first room's event lays the player down; keys wait until he is up.
        while (GameScreen.actions[0] > 14 && GameScreen.actions[0] < 28 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A step, so that he stands as a player does.
        key(LEFT);
        while (GameScreen.actions[0] != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Waits for play, reading through the scenes that entering a room starts. */
    static void playOn() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.screenState != 4 && System.currentTimeMillis() < end) {
            if (GameScreen.screenState == 26) {
                key(FIRE);
            }
            Thread.sleep(30);
        }
        waitState(4, 100);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static void key(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(80);
    }

    static void ticks(int n) throws Exception {
        Thread.sleep(40L * n);
    }

    /** Paints the canvas as the host would and returns the picture. */
    static BufferedImage screen() {
        Image shot = Image.createImage(240, 320);
        Graphics g = shot.getGraphics();
        synchronized (canvas) {
            canvas.paint(g);
        }
        return (BufferedImage) ((J2SEMutableImage) shot).getImage();
    }

    static void save(String name) throws Exception {
        ImageIO.write(screen(), "png", new File(name));
    }
}
