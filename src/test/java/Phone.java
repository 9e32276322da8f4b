import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator on a temporary memory card and acts as its user.
 */
public class Phone {
	static File card;
	static MainMidlet screen;

	@Before
	public void start() throws Exception {
		if (screen == null) {
			File home = Files.createTempDirectory("phone").toFile();
			System.setProperty("user.home", home.getPath());
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
			card = new File(home, ".microemulator/filesystem");
			while (screen == null) {
				Thread.sleep(20);
				screen = (MainMidlet) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
		}
		go("/");
	}

	// What shows once the screen changes asked for so far have run
	static Displayable current() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		screen.getDisplay().callSerially(done::countDown);
		done.await();
		return screen.getDisplay().getCurrent();
	}

	static Object field(Object o, String name) throws Exception {
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) {
			}
		}
	}

	static Vector items() throws Exception {
		return (Vector) field(screen, "items");
	}

	static void key(int action) {
		screen.keyPressed(screen.getKeyCode(action));
	}

	// Moves the selection onto the row that reads name
	static void select(String name) throws Exception {
		int at = items().indexOf(name);
		if (at < 0) {
			throw new AssertionError(name + " not in " + items());
		}
		while (((Integer) field(screen, "selected")).intValue() > at) {
			key(Canvas.UP);
		}
		while (((Integer) field(screen, "selected")).intValue() < at) {
			key(Canvas.DOWN);
		}
	}

	// Goes up to the roots, then into each folder of path
	static void go(String path) throws Exception {
		while (!"/".equals(field(screen, "currentPath")) || ((Boolean) field(screen, "showingResults")).booleanValue()) {
			select("../");
			key(Canvas.FIRE);
		}
		for (String name : path.substring(1).split("(?<=/)")) {
			if (name.length() > 0) {
				select(name);
				key(Canvas.FIRE);
			}
		}
	}

	// Selects name in folder, then runs the main screen's command held in the field command
	static Displayable open(String folder, String name, String command) throws Exception {
		go(folder);
		select(name);
		command(screen, command);
		return current();
	}

	// Runs the command that the screen's listener holds in the private field name
	static void command(Displayable d, String name) throws Exception {
		CommandListener listener = (CommandListener) field(d, "listener");
		listener.commandAction((Command) field(listener, name), d);
	}

	static String text(Form form) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				sb.append(((StringItem) form.get(i)).getText());
			}
		}
		return sb.toString().replaceAll("\\s+", " ");
	}

	static File file(String path, byte[]... parts) throws Exception {
		File f = new File(card, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), concat(parts));
		return f;
	}

	static byte[] picture() throws Exception {
		return Files.readAllBytes(new File("src/main/resources/art.png").toPath());
	}

	// MPEG-1 Layer III frames at 128 kbit/s: 16000 bytes a second
	static byte[] audio(int seconds) {
		byte[] b = new byte[16000 * seconds];
		for (int i = 0; i + 417 <= b.length; i += 417) {
			b[i] = (byte) 0xff;
			b[i + 1] = (byte) 0xfb;
			b[i + 2] = (byte) 0x90;
		}
		return b;
	}

	static byte[] id3v1(String title, String artist, String album) {
		byte[] b = new byte[128];
		String[] fields = {"TAG", title, artist, album};
		for (int f = 0, at = 0; f < 4; at += (f++ == 0) ? 3 : 30) {
			System.arraycopy(fields[f].getBytes(), 0, b, at, fields[f].length());
		}
		return b;
	}

	// An ID3v2 tag of the given version; frames come as id and body, sizes synchsafe in 2.4
	static byte[] id3v2(int version, Object... frames) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i += 2) {
			byte[] body = (byte[]) frames[i + 1];
			int n = body.length;
			out.write(((String) frames[i]).getBytes());
			out.write(version == 4 ? new byte[] {0, 0, (byte) (n >> 7), (byte) (n & 127), 0, 0} : new byte[] {0, 0, (byte) (n >> 8), (byte) n, 0, 0});
			out.write(body);
		}
		int n = out.size();
		byte[] head = {'I', 'D', '3', (byte) version, 0, 0, 0, 0, (byte) (n >> 7), (byte) (n & 127)};
		return concat(head, out.toByteArray());
	}

	static byte[] concat(byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part);
		}
		return out.toByteArray();
	}

	// A text frame's body: encoding byte, then the text in that encoding
	static byte[] text(int encoding, String s) throws Exception {
		String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
		return concat(new byte[] {(byte) encoding}, s.getBytes(charsets[encoding]));
	}
}
