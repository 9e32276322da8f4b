/*
 * Shows a full-screen list of the card roots, of one folder's subfolders and .mp3 tracks, or of
 * search results, and moves a highlighted row with the game keys. FIRE and the commands either
 * change currentPath and rebuild items through readList, or hand the selected path to the editor,
 * info, menu, rename and delete screens, and the public methods carry out what those screens
 * request. Cut and copy store a path in clipboard until a paste copies it into the folder showing,
 * removing the source after a cut. Tag access goes through TrackInfo, and failures are caught and
 * shown with showAlert.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen: lists the memory card or the search results and runs what the forms ask for.
 */
public final class MainMidlet extends Canvas implements CommandListener {
	// Search values, kept between searches by SearchForm
	public static String searchName = "", searchTitle = "", searchArtist = "", searchAlbum = "";
	/**
	 * Only index 0 is read here: when it is set while results show, runSearch filters those
	 * results instead of walking folders.
	 */
	public static boolean[] searchFlags = new boolean[1];

	/**
	 * Loaded once in the constructor; if one createImage fails, that image and the ones after it
	 * stay null, because the catch ends the whole block.
	 */
	public Image noCoverImage, folderImage, alertIcon;

	private Main main;
	private Display display;

	private Command infoCommand = new Command("Info", Command.SCREEN, 1);
	private Command editCommand = new Command("Edit Tag", Command.SCREEN, 2);
	private Command menuCommand = new Command("Pilihan", Command.SCREEN, 3);
	private Command searchCommand = new Command("Cari", Command.SCREEN, 4);
	private Command exitCommand = new Command("Keluar", Command.EXIT, 5);

	// "/" is the list of roots; folder paths end with "/"
	private String currentPath = "/";
	// Names in the folder, or "../" and the full paths of the search results
	private Vector items = new Vector();
	/**
	 * True while items holds search results, whose entries are full paths starting with "/", so
	 * selectedPath uses them as they are.
	 */
	private boolean showingResults;
	/**
	 * selected is the index in items of the highlighted row; top is the index of the first row
	 * painted under the header.
	 */
	private int selected, top;
	// Path remembered by cut or copy
	private String clipboard;
	/**
	 * True when clipboard came from a cut, so the next paste deletes the source and clears
	 * clipboard; after a copy, clipboard stays set for further pastes.
	 */
	private boolean cutting;

	public MainMidlet(Main main) {
		this.main = main;
		display = Display.getDisplay(main);
		try {
			noCoverImage = Image.createImage("/nocover.png");
			folderImage = Image.createImage("/folder.png");
			alertIcon = Image.createImage("/alert.png");
		}
		catch (IOException e) {
		}
		addCommand(infoCommand);
		addCommand(editCommand);
		addCommand(menuCommand);
		addCommand(searchCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		// currentPath starts as "/", so the first screen lists the roots.
		readList();
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Shows an alert until it is dismissed, then the main screen; queued after the screen
	 * changes that the caller has asked for.
	 */
	public void showAlert(String text) {
		Alert alert = new Alert("Informasi", text, alertIcon, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(this);
		display.setCurrent(alert);
	}

	private String selectedPath() {
		String item = (String) items.elementAt(selected);
		// Folder entries, roots included, are names relative to currentPath, so "/" plus "c/"
		// gives "/c/"; "../" gives currentPath + "../".
		return item.startsWith("/") ? item : currentPath + item;
	}

	private static boolean isTrack(String name) {
		return name.toLowerCase().endsWith(".mp3");
	}

	// Names in a folder, folders ending with "/"; the roots for "/"
	private static Enumeration list(String path) throws IOException {
		// Roots come back as names such as "c/", so they join onto "/" the same way folder entries
		// join onto a folder path.
		if (path.equals("/")) {
			return FileSystemRegistry.listRoots();
		}
		FileConnection fc = TrackInfo.open(path);
		try {
			return fc.list("*", true);
		}
		finally {
			fc.close();
		}
	}

	// "../", the folders, then the tracks of currentPath
	private void readList() {
		items = new Vector();
		showingResults = false;
		selected = top = 0;
		int folders = 0;
		// Every list except the roots starts with "../", so items is empty only when the root
		// listing is empty or fails.
		if (!currentPath.equals("/")) {
			items.addElement("../");
			folders++;
		}
		try {
			Enumeration en = list(currentPath);
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				if (name.endsWith("/")) {
					// Inserting at folders keeps folders ahead of tracks, each group in listing
					// order: with "../" at 0 the first folder goes to 1 and the next to 2, while
					// tracks are appended; other files are left out.
					items.insertElementAt(name, folders++);
				}
				else if (isTrack(name)) {
					items.addElement(name);
				}
			}
		}
		catch (Exception e) {
			// On failure the entries read so far stay listed.
			showAlert("Gagal: " + e.getMessage());
		}
		repaint();
	}

	private int rowHeight() {
		// One glyph line plus 2 pixels; the header panel is one row plus 2 more, which is why rows
		// start at row + 2.
		return BitmapFont.glyphHeight + 2;
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int row = rowHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, getHeight());
		BitmapFont.drawBevelPanel(g, 0, 0, width, row + 2);
		BitmapFont.drawText(g, showingResults ? "Hasil Pencarian" : currentPath, 3, 2);
		for (int i = top; i < items.size(); i++) {
			int y = row + 2 + (i - top) * row;
			if (i == selected) {
				g.setColor(0xa6caf0);
				g.fillRect(0, y, width, row);
			}
			BitmapFont.drawText(g, (String) items.elementAt(i), 3, y + 1);
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == UP && selected > 0) {
			selected--;
		}
		else if (action == DOWN && selected < items.size() - 1) {
			selected++;
		}
		else if (action == FIRE && !items.isEmpty()) {
			String item = (String) items.elementAt(selected);
			if (item.equals("../")) {
				// In results mode currentPath is untouched, so "../" reloads the folder the search
				// started from instead of going up.
				if (!showingResults) {
					currentPath = TrackInfo.parentPath(currentPath);
				}
				readList();
			}
			else if (item.endsWith("/")) {
				// Folder names end with "/", so currentPath keeps ending with "/".
				currentPath += item;
				readList();
			}
			else {
				// Anything else is a track, since readList and search keep only folders and .mp3
				// files.
				new EditorForm(this, selectedPath());
			}
		}
		// Keep the selection among the rows that fit under the header
		int rows = (getHeight() - rowHeight() - 2) / rowHeight();
		top = Math.max(Math.min(top, selected), selected - rows + 1);
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			main.notifyDestroyed();
		}
		else if (c == searchCommand) {
			new SearchForm(this);
		}
		else if (items.isEmpty()) {
			return;
		}
		else if (c == infoCommand) {
			display.setCurrent(new InfoForm(this, display, selectedPath()));
		}
		else if (c == editCommand && !selectedPath().endsWith("/")) {
			new EditorForm(this, selectedPath());
		}
		else if (c == menuCommand) {
			new ItemMenu(this);
		}
	}

	/**
	 * Runs an ItemMenu choice: 0 rename, 1 cut, 2 copy, 3 paste, 4 delete.
	 */
	public void performAction(int index) {
		String path = selectedPath();
		String name = TrackInfo.baseName(path, true);
		// "../" and the roots can't be renamed, cut, copied or deleted
		if (index != 3 && (path.endsWith("../") || TrackInfo.parentPath(path).equals("/"))) {
			showAlert("Gagal: " + name);
		}
		else if (index == 0) {
			display.setCurrent(new RenameBox(this, name));
		}
		else if (index == 1 || index == 2) {
			clipboard = path;
			cutting = (index == 1);
		}
		else if (index == 4) {
			display.setCurrent(new DeleteConfirmForm(this, "Hapus " + name + "?"));
		}
		else if (index == 3) {
			try {
				if (clipboard == null) {
					throw new IOException("Tidak ada yang dipotong atau disalin");
				}
				// Example: clipboard "/c/src/dir/" pasted with currentPath "/c/dst/" targets
				// "/c/dst/dir/"; the trailing "/" marks the target as a folder for copy.
				String target = currentPath + TrackInfo.baseName(clipboard, true) + (clipboard.endsWith("/") ? "/" : "");
				checkFree(target);
				copy(clipboard, target);
				// The source is deleted only after the whole copy returns; an exception skips this
				// and leaves clipboard set.
				if (cutting) {
					delete(clipboard);
					clipboard = null;
				}
			}
			catch (Exception e) {
				showAlert("Gagal: " + e.getMessage());
			}
			// Reloads whether or not the paste worked, so a new item appears and the selection
			// returns to the top.
			readList();
		}
	}

	/**
	 * Paste and rename both call this first, so neither replaces an existing file or folder.
	 */
	private static void checkFree(String path) throws IOException {
		FileConnection fc = TrackInfo.open(path);
		boolean taken = fc.exists();
		fc.close();
		if (taken) {
			throw new IOException("Nama sudah ada");
		}
	}

	private static void copy(String from, String to) throws IOException {
		FileConnection fc = TrackInfo.open(to);
		if (from.endsWith("/")) {
			// The folder is made before its children are copied; child folder names end with "/",
			// so from + name stays a folder path for the recursion.
			fc.mkdir();
			Enumeration en = list(from);
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				copy(from + name, to + name);
			}
		}
		else {
			// The file is created empty, then filled from the source until its end, since the
			// count is Long.MAX_VALUE.
			fc.create();
			FileConnection source = TrackInfo.open(from);
			InputStream in = source.openInputStream();
			OutputStream out = fc.openOutputStream();
			TrackInfo.pipe(in, out, Long.MAX_VALUE);
			in.close();
			out.close();
			source.close();
		}
		fc.close();
	}

	private static void delete(String path) throws IOException {
		if (path.endsWith("/")) {
			// Children are deleted first, depth first, so each folder is empty when its own delete
			// runs.
			Enumeration en = list(path);
			while (en.hasMoreElements()) {
				delete(path + en.nextElement());
			}
		}
		FileConnection fc = TrackInfo.open(path);
		fc.delete();
		fc.close();
	}

	public void renameTo(String name) {
		try {
			if (name.length() == 0) {
				throw new IOException("Nama kosong");
			}
			String path = selectedPath();
			// The check drops the trailing "/": renaming folder "/c/d/" to "e" checks "/c/e".
			checkFree(TrackInfo.parentPath(path) + name);
			FileConnection fc = TrackInfo.open(path);
			// FileConnection.rename takes the new name only, so the item stays in the same parent.
			fc.rename(name);
			fc.close();
		}
		catch (Exception e) {
			showAlert("Gagal: " + e.getMessage());
		}
		readList();
	}

	public void deleteSelected() {
		try {
			delete(selectedPath());
		}
		catch (Exception e) {
			showAlert("Gagal: " + e.getMessage());
		}
		readList();
	}

	public void saveEditor(EditorForm form) {
		String path = selectedPath();
		TrackInfo info = new TrackInfo(path, this);
		info.readMetadata();
		String[] v1 = {form.titleV1Field.getString(), form.artistV1Field.getString(), form.albumV1Field.getString()};
		String[] v2 = {form.titleV2Field.getString(), form.artistV2Field.getString(), form.albumV2Field.getString()};
		boolean[] fromPlace = {form.titleFromNameChoice.isSelected(0), form.artistFromFolderChoice.isSelected(0),
			form.albumFromFolderChoice.isSelected(0)};
		// readMetadata put the file name without extension in title and the folder name in artist
		// and album; each checked choice copies that value into both tag versions, e.g.
		// "/c/Queen/Bicycle.mp3" gives Bicycle, Queen, Queen.
		String[] place = {info.title, info.artist, info.album};
		for (int i = 0; i < 3; i++) {
			if (fromPlace[i]) {
				v1[i] = v2[i] = place[i];
			}
		}
		try {
			// write reads both tags again itself; the list is not reloaded after a save.
			info.write(v1, v2, form.coverPath);
			showAlert("Tag telah disimpan");
		}
		catch (Exception e) {
			showAlert("Gagal: " + e.getMessage());
		}
	}

	// Name, title, artist and album hold the search values, in any case
	private static boolean contains(String text, String part) {
		// Both sides are upper-cased through BitmapFont, and an empty search value matches any
		// text because indexOf("") is 0.
		return BitmapFont.toUpperCase(text).indexOf(BitmapFont.toUpperCase(part)) >= 0;
	}

	private static boolean tagMatches(TrackInfo info) {
		return contains(info.title, searchTitle) && contains(info.artist, searchArtist) && contains(info.album, searchAlbum);
	}

	private static boolean matches(String path) {
		if (!contains(TrackInfo.baseName(path, true), searchName)) {
			return false;
		}
		// With no midlet, unreadable files fail without alerts; each tag read resets title, artist
		// and album, so each test below sees one tag only.
		TrackInfo info = new TrackInfo(path, null);
		info.readId3v2();
		// A track matches when either tag alone holds all three values; ID3v1 is read only when
		// ID3v2 fails.
		if (tagMatches(info)) {
			return true;
		}
		info.readId3v1();
		return tagMatches(info);
	}

	private static void search(String path, Vector found) throws IOException {
		Enumeration en = list(path);
		while (en.hasMoreElements()) {
			String child = path + en.nextElement();
			if (child.endsWith("/")) {
				// Recurses into every subfolder; only matching .mp3 files are collected, as full
				// paths.
				search(child, found);
			}
			else if (isTrack(child) && matches(child)) {
				found.addElement(child);
			}
		}
	}

	/**
	 * Searches the folder showing and those below it, or only the results showing when
	 * "Hasil Pencarian" is checked.
	 */
	public void runSearch() {
		// Brings back the main screen in place of the search form before the walk.
		display.setCurrent(this);
		Vector found = new Vector();
		try {
			if (searchFlags[0] && showingResults) {
				// Starts at 1 to skip the "../" row that heads every result list.
				for (int i = 1; i < items.size(); i++) {
					if (matches((String) items.elementAt(i))) {
						found.addElement(items.elementAt(i));
					}
				}
			}
			else {
				search(currentPath, found);
			}
		}
		catch (Exception e) {
			// On failure the results found so far are still shown.
			showAlert("Gagal: " + e.getMessage());
		}
		// Every result list gets "../" at index 0, which FIRE turns into a reload of currentPath.
		found.insertElementAt("../", 0);
		items = found;
		showingResults = true;
		selected = top = 0;
		repaint();
	}
}
