/*
 * Checks the info screen for a tagged track, an untagged track and a folder, saving the cover to a
 * file, and TrackInfo's handling of text encodings, synchsafe frame sizes and an MPEG-2 bitrate.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

public class InfoTest extends Phone {
	private InfoForm info(String folder, String name) throws Exception {
		return (InfoForm) open(folder, name, "infoCommand");
	}

	@Test
	public void showsATracksCoverDurationSizeAndEachTagSource() throws Exception {
		file("c/info1/Band/Song.mp3", id3v2(3, "TIT2", text(0, "V2 Title"), "TPE1", text(0, "V2 Artist"), "TALB", text(0, "V2 Album"),
			"APIC", concat("\0image/png\0\3\0".getBytes(), picture())), audio(10), id3v1("V1 Title", "V1 Artist", "V1 Album"));
		InfoForm form = info("/c/info1/Band/", "Song.mp3");
		assertNotSame(screen.noCoverImage, ((ImageItem) form.get(0)).getImage());
		// The MetaData section shows readMetadata's values from the file and folder names, ahead
		// of the ID3v1 and ID3v2 sections.
		assertTrue(text(form), text(form).contains("Nama: /c/info1/Band/Song.mp3 Durasi: 00:10 Ukuran: 160 \u041aB"
			+ " MetaData Judul: Song Artis: Band \u0410lbum: Band ID3v1 Judul: V1 Title Artis: V1 Artist \u0410lbum: V1 Album"
			+ " ID3v2 Judul: V2 Title Artis: V2 Artist \u0410lbum: V2 Album"));

		command(form, "saveCommand");
		// Saving writes the cover beside the track, named from the track's base name with a .png
		// ending.
		assertArrayEquals(picture(), Files.readAllBytes(new File(card, "c/info1/Band/Song.png").toPath()));
		assertTrue(((Alert) current()).getString().contains("/c/info1/Band/Song.png"));
	}

	@Test
	public void showsEmptyTagsAndNoCoverForAnUntaggedTrack() throws Exception {
		file("c/info2/plain.mp3", audio(1));
		InfoForm form = info("/c/info2/", "plain.mp3");
		assertSame(screen.noCoverImage, ((ImageItem) form.get(0)).getImage());
		// With no tags, all six tag fields are empty.
		assertTrue(text(form), text(form).endsWith("ID3v1 Judul: Artis: \u0410lbum: ID3v2 Judul: Artis: \u0410lbum: "));
	}

	@Test
	public void showsAFolderWithTheSizeOfItsSubfolders() throws Exception {
		file("c/info3/top/a.mp3", new byte[1500]);
		file("c/info3/top/sub/b.mp3", new byte[2500]);
		InfoForm form = info("/c/info3/", "top/");
		assertSame(screen.folderImage, ((ImageItem) form.get(0)).getImage());
		// The two files hold 4000 bytes together, the subfolder's file included, and the form
		// shows 4.
		assertTrue(text(form), text(form).contains("Nama: /c/info3/top/ Ukuran: 4 \u041aB Status Memori: Digunakan:"));
	}

	@Test
	public void readsEachTextEncodingAndSynchsafeFrameSizes() throws Exception {
		String cyrillic = "\u0413\u0440\u0443\u043f\u043f\u0430";
		// Text encodings 0, 1 and 2 in one tag.
		file("c/rules/a.mp3", id3v2(3, "TIT2", text(0, "Caf\u00e9"), "TPE1", text(1, cyrillic), "TALB", text(2, cyrillic + "!")));
		TrackInfo info = new TrackInfo("/c/rules/a.mp3", null);
		info.readId3v2();
		assertEquals("Caf\u00e9|" + cyrillic + "|" + cyrillic + "!", info.title + "|" + info.artist + "|" + info.album);

		// A 200-byte frame: its 2.4 size is synchsafe
		String longTitle = new String(new char[199]).replace('\0', 'x');
		// The frame is 199 chars plus the encoding byte, 200 bytes: synchsafe 01 48, which read as
		// plain 8-bit would be 328 and overrun the tag.
		file("c/rules/b.mp3", id3v2(4, "TIT2", text(3, longTitle), "TPE1", text(3, cyrillic)));
		info = new TrackInfo("/c/rules/b.mp3", null);
		info.readId3v2();
		assertEquals(longTitle + "|" + cyrillic + "|", info.title + "|" + info.artist + "|" + info.album);
	}

	@Test
	public void takesTheDurationFromTheMpeg2Bitrate() throws Exception {
		// MPEG-2 Layer III at 64 kbit/s after a few stray bytes: 8000 bytes a second
		byte[] audio = new byte[24005];
		// Sync ff f3 80 at offset 5, after stray zero bytes, so load has to scan for it.
		audio[5] = (byte) 0xff;
		audio[6] = (byte) 0xf3;
		audio[7] = (byte) 0x80;
		file("c/rules/c.mp3", id3v2(3, "TIT2", text(0, "x")), audio);
		TrackInfo info = new TrackInfo("/c/rules/c.mp3", null);
		info.load();
		// (24005 - 5) × 8 / 64000 = 3 seconds.
		assertEquals(3, info.duration);
	}
}
