/*
 * Lifecycle entry point that builds one GameCanvas on first start, shows it and starts its thread,
 * reshows it on later starts, and tells it to hide on pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	private GameCanvas mainScreen = null;
	public static String version = "1.0.0";
	public void startApp() {
		// startApp also runs on resume, so this guard keeps a second canvas and thread from being
		// made.
		if (mainScreen == null) {
			try {
				String version_ = getAppProperty("MIDlet-Version");
				// Without the attribute, the default version string stays.
				if (version_!=null)
					Midlet.version = "Version ."+version_;
			} catch (Exception e) {
			}
			mainScreen = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(mainScreen);
			mainScreen.startThread();
		} else {
			Display.getDisplay(this).setCurrent(mainScreen);
		}
	}

	public void pauseApp() {
		if (mainScreen != null) {
			mainScreen.handleHide();
		}
	}

	public void destroyApp(boolean unconditional) {
	}

}
