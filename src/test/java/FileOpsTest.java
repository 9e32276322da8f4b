/*
 * Runs the item menu on the main screen (rename, copy, cut, paste, delete) and checks both the
 * files on the card and the alert or screen shown afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class FileOpsTest extends Phone {
	// Pilihan on the selected row, then the item at index
	private static Displayable menu(String name, int index) throws Exception {
		select(name);
		command(screen, "menuCommand");
		ItemMenu menu = (ItemMenu) current();
		menu.setSelectedIndex(index, true);
		command(menu, "selectCommand");
		return current();
	}

	private static Displayable rename(String name, String to) throws Exception {
		TextBox box = (TextBox) menu(name, 0);
		box.setString(to);
		command(box, "okCommand");
		return current();
	}

	private static String alert() throws Exception {
		return ((Alert) current()).getString();
	}

	@Test
	public void renamesFilesAndFoldersAndRefusesEmptyOrTakenNames() throws Exception {
		file("c/ops1/a.mp3", audio(1));
		file("c/ops1/dir/x.txt");
		file("c/ops1/taken.mp3");
		go("/c/ops1/");
		// The rename box starts with the folder's name, without its trailing "/".
		assertEquals("dir", ((TextBox) menu("dir/", 0)).getString());
		// A successful rename returns to the main screen.
		assertSame(screen, rename("a.mp3", "b.mp3"));
		assertSame(screen, rename("dir/", "dir2"));
		assertTrue(new File(card, "c/ops1/dir2/x.txt").exists());
		assertTrue(items().contains("b.mp3") && !items().contains("a.mp3"));
		// Empty and taken names each end in an alert.
		assertTrue(rename("b.mp3", "") instanceof Alert);
		assertTrue(rename("b.mp3", "taken.mp3") instanceof Alert);
		// The refused rename leaves both files as they were; taken.mp3 is still empty.
		assertTrue(new File(card, "c/ops1/b.mp3").exists() && new File(card, "c/ops1/taken.mp3").length() == 0);
	}

	@Test
	public void copiesAndPastesAFileAndAFolderWithItsFiles() throws Exception {
		file("c/ops2/src/a.mp3", audio(1));
		file("c/ops2/src/dir/deep/x.mp3", audio(2));
		file("c/ops2/dst/keep.txt");
		go("/c/ops2/src/");
		menu("a.mp3", 2);
		go("/c/ops2/dst/");
		// Paste works with "../" selected, because index 3 skips the selection check.
		menu("../", 3);
		go("/c/ops2/src/");
		menu("dir/", 2);
		go("/c/ops2/dst/");
		menu("../", 3);
		assertArrayEquals(audio(1), Files.readAllBytes(new File(card, "c/ops2/dst/a.mp3").toPath()));
		assertArrayEquals(audio(2), Files.readAllBytes(new File(card, "c/ops2/dst/dir/deep/x.mp3").toPath()));
		// A copy leaves the source in place.
		assertTrue(new File(card, "c/ops2/src/dir/deep/x.mp3").exists());
		menu("../", 3);
		// The clipboard is still set after a copy, so a second paste reaches checkFree and fails.
		assertEquals("Gagal: Nama sudah ada", alert());
	}

	@Test
	public void cutsAndPastesAFileThenHasNothingToPaste() throws Exception {
		file("c/ops3/a.mp3", audio(1));
		file("c/ops3/to/b.txt");
		go("/c/ops3/");
		menu("a.mp3", 1);
		go("/c/ops3/to/");
		menu("../", 3);
		assertTrue(items().contains("a.mp3"));
		// A cut deletes the source once the copy is done.
		assertFalse(new File(card, "c/ops3/a.mp3").exists());
		menu("../", 3);
		// The cut cleared the clipboard, so a second paste finds nothing.
		assertTrue(alert().startsWith("Gagal: Tidak ada"));
	}

	@Test
	public void deletesAFileAndAFolderWithItsFilesAfterConfirming() throws Exception {
		file("c/ops4/a.mp3", audio(1));
		file("c/ops4/dir/sub/x.mp3", audio(1));
		go("/c/ops4/");
		// "../" cannot be deleted.
		assertTrue(menu("../", 4) instanceof Alert);
		command(menu("a.mp3", 4), "cancelCommand");
		assertTrue(new File(card, "c/ops4/a.mp3").exists());
		command(menu("a.mp3", 4), "okCommand");
		command(menu("dir/", 4), "okCommand");
		assertFalse(new File(card, "c/ops4/a.mp3").exists() || new File(card, "c/ops4/dir").exists());
		// Only "../" is left in the folder.
		assertEquals("[../]", items().toString());
	}
}
