/*
 * Starts the app: the first startApp builds the main screen, and every startApp call, including
 * one after a pause, shows it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the main screen.
 */
public final class Main extends MIDlet {
	private MainMidlet mainScreen;

	protected void startApp() {
		if (mainScreen == null) {
			mainScreen = new MainMidlet(this);
		}
		Display.getDisplay(this).setCurrent(mainScreen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
