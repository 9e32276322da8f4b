/*
 * Drives the MIDlet's search form through Phone's helpers and checks which tracks it lists. Each
 * test starts in /c/find/ with three tagged tracks and a text file; search fills and runs the
 * form, and assertResults compares the rows after "../" in any order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SearchTest extends Phone {
	@Before
	public void setUp() throws Exception {
		// JUnit runs Phone's start first, so these files are written after the screen is back at
		// the roots.
		file("c/find/sub/One.mp3", id3v2(3, "TPE1", text(1, "Alpha")), audio(1));
		file("c/find/sub/deep/two.mp3", audio(1), id3v1("", "the alpha band", ""));
		file("c/find/twofold.mp3", id3v2(3, "TPE1", text(0, "Beta")), audio(1), id3v1("", "Alpha", ""));
		file("c/find/two.txt");
		go("/c/find/");
	}

	private static SearchForm form() throws Exception {
		command(screen, "searchCommand");
		return (SearchForm) current();
	}

	private static void search(String name, String artist, boolean inResults) throws Exception {
		SearchForm form = form();
		form.nameField.setString(name);
		form.titleField.setString("");
		form.artistField.setString(artist);
		form.albumField.setString("");
		// Index 0 of resultGroup chooses whether to search only the rows now shown.
		form.resultGroup.setSelectedIndex(0, inResults);
		command(form, "searchCommand");
		assertEquals(screen, current());
	}

	private static void assertResults(String... paths) throws Exception {
		assertEquals(new HashSet(Arrays.asList(paths)), new HashSet(items().subList(1, items().size())));
		assertEquals("../", items().get(0));
	}

	@Test
	public void findsTracksInSubfoldersByPartOfTheNameInAnyCase() throws Exception {
		search("ONE", "", false);
		assertResults("/c/find/sub/One.mp3");
		select("/c/find/sub/One.mp3");
		command(screen, "infoCommand");
		assertTrue(text((InfoForm) current()).contains("Nama: /c/find/sub/One.mp3"));
		select("../");
		key(Canvas.FIRE);
		// Going up from the results returns to the folder searched from, whose listing leaves out
		// two.txt.
		assertEquals("/c/find/", field(screen, "currentPath"));
		assertEquals(Arrays.asList("../", "sub/", "twofold.mp3"), items());
	}

	@Test
	public void findsAnArtistInTheId3v2OrTheId3v1Tag() throws Exception {
		search("", "alpha", false);
		// twofold.mp3 holds Alpha only in its ID3v1 tag, beside Beta in its ID3v2 tag
		assertResults("/c/find/sub/One.mp3", "/c/find/sub/deep/two.mp3", "/c/find/twofold.mp3");
	}

	@Test
	public void narrowsTheResultsShowing() throws Exception {
		// Only "the alpha band" holds "alpha b", so the second search, run over these results,
		// drops twofold.mp3 although its name holds "two".
		search("", "ALPHA B", false);
		search("TWO", "", true);
		assertResults("/c/find/sub/deep/two.mp3");
	}

	@Test
	public void findsNothingAndCancelKeepsThePreviousValues() throws Exception {
		search("nothing", "", false);
		assertResults();
		SearchForm form = form();
		form.nameField.setString("changed");
		command(form, "cancelCommand");
		// The reopened form keeps the last search's name, not the text dropped by cancel.
		assertEquals("nothing", form().nameField.getString());
	}
}
