/*
 * Checks the tag editor opened from the main screen: the six fields it loads, its copy, clear and
 * cancel commands, saving both tags while keeping the audio, the other frames and the cover,
 * taking values from the file and folder names, and choosing a cover in a file browser. tags()
 * reads a saved file back the way the editor does.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class EditorTest extends Phone {
	/**
	 * open selects the item, runs the named command and returns what is then current.
	 */
	private EditorForm edit(String folder, String name) throws Exception {
		return (EditorForm) open(folder, name, "editCommand");
	}

	private static String fields(EditorForm f) {
		return f.titleV1Field.getString() + "|" + f.artistV1Field.getString() + "|" + f.albumV1Field.getString() + "|"
			+ f.titleV2Field.getString() + "|" + f.artistV2Field.getString() + "|" + f.albumV2Field.getString();
	}

	// Both tags as the editor reads them
	private static String tags(String path) throws Exception {
		// ID3v1 is read and copied out first because readId3v2 resets the same fields.
		TrackInfo info = new TrackInfo(path, null);
		info.readId3v1();
		String v1 = info.title + "|" + info.artist + "|" + info.album;
		info.readId3v2();
		return v1 + "|" + info.title + "|" + info.artist + "|" + info.album;
	}

	@Test
	public void opensOnFireWithBothTagsAndCopiesClearsAndCancels() throws Exception {
		file("c/edit1/a.mp3", id3v2(3, "TIT2", text(0, "T2"), "TPE1", text(0, "A2"), "TALB", text(0, "B2")), audio(1), id3v1("T1", "A1", "B1"));
		go("/c/edit1/");
		select("a.mp3");
		key(Canvas.FIRE);
		EditorForm form = (EditorForm) current();
		assertEquals("T1|A1|B1|T2|A2|B2", fields(form));
		// The assertions show each copy command overwriting the other version's three fields.
		command(form, "id3v1ToId3v2Command");
		assertEquals("T1|A1|B1|T1|A1|B1", fields(form));
		form.titleV2Field.setString("X");
		command(form, "id3v2ToId3v1Command");
		assertEquals("X|A1|B1|X|A1|B1", fields(form));
		command(form, "clearCommand");
		assertEquals("|||||", fields(form));
		command(form, "cancelCommand");
		assertSame(screen, current());
	}

	@Test
	public void savesBothTagsKeepingAudioOtherFramesAndTheCover() throws Exception {
		byte[] audio = audio(2);
		String cyrillic = "\u0413\u0440\u0443\u043f\u043f\u0430 \u0451";
		byte[] v1 = id3v1("Old", "", "");
		// Byte 93 follows the album field and byte 127 ends the block; write fills only bytes 3 to
		// 92, so both must survive.
		v1[93] = '7';
		v1[127] = 17;
		File track = file("c/edit2/a.mp3", id3v2(4, "TYER", text(0, "1999"), "TIT2", text(0, "Old"),
			"APIC", concat("\0image/png\0\3\0".getBytes(), picture())), audio, v1);
		// Saving twice checks that the second save replaces the first one's ID3v1 block instead of
		// adding another.
		for (int i = 0; i < 2; i++) {
			EditorForm form = edit("/c/edit2/", "a.mp3");
			form.titleV1Field.setString("New 1");
			form.albumV1Field.setString("Album 1");
			form.artistV2Field.setString(cyrillic);
			command(form, "saveCommand");
			assertEquals("Tag telah disimpan", ((Alert) current()).getString());
		}
		// Unchanged fields keep what the editor loaded: the empty ID3v1 artist and the ID3v2 title
		// "Old".
		assertEquals("New 1||Album 1|Old|" + cyrillic + "|", tags("/c/edit2/a.mp3"));
		byte[] b = Files.readAllBytes(track.toPath());
		// Synchsafe bytes are below 0x80, so the signed bytes give the right size; this small tag
		// needs only bytes 8 and 9.
		int start = 10 + (b[8] << 7 | b[9]);
		// One ID3v1 block after the untouched audio, its year and genre kept
		assertArrayEquals(audio, Arrays.copyOfRange(b, start, b.length - 128));
		// b.length - 35 is offset 93 of the block, the '7' set above.
		assertEquals("TAG7", new String(b, b.length - 128, 3) + (char) b[b.length - 35]);
		assertEquals(17, b[b.length - 1]);
		// The TYER frame from the 2.4 tag comes back in the 2.3 layout: size 5 (encoding byte plus
		// "1999"), two zero flag bytes, then encoding 0.
		assertTrue(new String(b, 0, start, "ISO-8859-1").contains("TYER\0\0\0\5\0\0\0" + "1999"));
		TrackInfo info = new TrackInfo("/c/edit2/a.mp3", null);
		info.readId3v2();
		// The cover survives a save with no new picture chosen.
		assertArrayEquals(picture(), info.coverData);
	}

	@Test
	public void savesTitleFromTheNameAndArtistAndAlbumFromTheFolder() throws Exception {
		file("c/edit3/Queen/Bicycle.mp3", id3v2(3, "TIT2", text(0, "x")), audio(1));
		EditorForm form = edit("/c/edit3/Queen/", "Bicycle.mp3");
		form.titleFromNameChoice.setSelectedIndex(0, true);
		form.artistFromFolderChoice.setSelectedIndex(0, true);
		form.albumFromFolderChoice.setSelectedIndex(0, true);
		command(form, "saveCommand");
		// Title from the file name, artist and album from the folder, in both tags.
		assertEquals("Bicycle|Queen|Queen|Bicycle|Queen|Queen", tags("/c/edit3/Queen/Bicycle.mp3"));
	}

	// Chooses the row that reads name in FileBrowser's list
	private static void pick(String name) throws Exception {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(name)) {
				list.setSelectedIndex(i, true);
			}
		}
		command(list, "selectCommand");
	}

	@Test
	public void addsAPictureChosenInTheBrowser() throws Exception {
		file("c/edit4/a.mp3", audio(1));
		file("c/edit4/pics/cover.png", picture());
		file("c/edit4/pics/notes.txt");
		EditorForm form = edit("/c/edit4/", "a.mp3");
		command(form, "addImageCommand");
		pick("c/");
		pick("edit4/");
		pick("pics/");
		List list = (List) current();
		// notes.txt is not listed; the picture is the second row.
		assertEquals(2, list.size());
		assertEquals("cover.png", list.getString(1));
		pick("cover.png");
		assertEquals("/c/edit4/pics/cover.png", form.coverPath);

		command(form, "addImageCommand");
		// Going back from the browser clears coverPath.
		command(current(), "backCommand");
		assertNull(form.coverPath);

		command(form, "addImageCommand");
		pick("c/");
		pick("edit4/");
		pick("pics/");
		// "../" climbs out of pics/ before going back in.
		pick("../");
		pick("pics/");
		pick("cover.png");
		command(form, "saveCommand");
		InfoForm info = (InfoForm) open("/c/edit4/", "a.mp3", "infoCommand");
		// After the save, the info screen shows the new cover instead of the placeholder.
		assertNotSame(screen.noCoverImage, ((ImageItem) info.get(0)).getImage());
	}
}
