import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, with the classes loaded by the test's
 * own class loader, and drives it the way a phone does: key codes into keyPressed, the game
 * thread running updateGame.
 */
public class GameHarness {

    static GameCanvas canvas;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "Midlet" });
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
