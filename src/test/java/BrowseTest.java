/*
 * Lays out files on the test card, drives the main screen with keys and checks the listed items,
 * the scroll offset and that painting draws text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BrowseTest extends Phone {
	@Test
	public void browsesFoldersAndTracks() throws Exception {
		file("c/browse/sub/x.txt");
		file("c/browse/Song.MP3", audio(1));
		file("c/browse/notes.txt");
		// At start the screen lists the roots.
		assertTrue(items().containsAll(Arrays.asList("c/", "e/")));
		go("/c/browse/");
		// Folders come before tracks, notes.txt is dropped, and the upper-case .MP3 still counts
		// as a track.
		assertEquals(Arrays.asList("../", "sub/", "Song.MP3"), items());
		key(Canvas.FIRE);
		assertEquals("/c/", field(screen, "currentPath"));
	}

	@Test
	public void scrollsToKeepTheSelectionOnScreen() throws Exception {
		for (int i = 0; i < 40; i++) {
			file("c/scroll/t" + i + ".mp3");
		}
		go("/c/scroll/");
		// 41 rows ("../" and 40 tracks), so extra DOWN presses stop at index 40.
		for (int i = 0; i < 45; i++) {
			key(Canvas.DOWN);
		}
		int row = BitmapFont.glyphHeight + 2;
		assertEquals(40, field(screen, "selected"));
		// top is selected minus the visible row count plus one, as keyPressed computes it.
		assertEquals(40 - (screen.getHeight() - row - 2) / row + 1, field(screen, "top"));
		for (int i = 0; i < 40; i++) {
			key(Canvas.UP);
		}
		assertEquals(0, field(screen, "top"));
	}

	@Test
	public void paintsTheListWithTheBitmapFont() throws Exception {
		file("c/paint/Caf\u00e9.mp3");
		go("/c/paint/");
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(image.getGraphics());
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int dark = 0;
		for (int i = 0; i < rgb.length; i++) {
			// The white fill and the selection colour both have a blue byte above 0x40, so the
			// count comes from what BitmapFont draws.
			dark += ((rgb[i] & 0xff) < 0x40) ? 1 : 0;
		}
		assertTrue("text drawn: " + dark, dark > 30);
	}
}
