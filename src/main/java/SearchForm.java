/*
 * Builds a search form whose four text fields and one-option checkbox group are prefilled from
 * MainMidlet's static search values, so reopening it shows the last criteria. Cari copies the
 * entries back into those statics before calling runSearch, while Batal only returns to the midlet
 * screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Форма для ввода параметров поиска.
 */
public final class SearchForm extends Form implements CommandListener {
	private MainMidlet midlet;

	private Command cancelCommand = new Command("Batal", Command.BACK, 0);
	private Command searchCommand = new Command("Cari", Command.OK, 0);

	public TextField
		nameField,
		titleField,
		artistField,
		albumField;

	public ChoiceGroup resultGroup;

	public SearchForm(MainMidlet midlet) {
		super("Cari");
		this.midlet = midlet;

		addCommand(cancelCommand);
		addCommand(searchCommand);
		setCommandListener(this);

		// The initial text must fit the 255-character limit, or the TextField constructor throws
		// IllegalArgumentException.
		append(nameField = new TextField("Nama: ", MainMidlet.searchName, 255, TextField.ANY));
		append(titleField = new TextField("Judul: ", MainMidlet.searchTitle, 255, TextField.ANY));
		append(artistField = new TextField("Artis: ", MainMidlet.searchArtist, 255, TextField.ANY));
		append(albumField = new TextField("\u0410lbum: ", MainMidlet.searchAlbum, 255, TextField.ANY));
		append(resultGroup = new ChoiceGroup(
			"",
			Choice.MULTIPLE,
			new String[] {"Hasil Pencarian"},
			null
		));

		// MainMidlet.searchFlags needs at least one entry, matching the group's single option, or
		// MIDP throws IllegalArgumentException.
		resultGroup.setSelectedFlags(MainMidlet.searchFlags);

		midlet.getDisplay().setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			midlet.getDisplay().setCurrent(midlet);
		} else if (c == searchCommand) {
			// The statics are written before runSearch is called, and the next form is prefilled
			// from them.
			MainMidlet.searchName = nameField.getString();
			MainMidlet.searchTitle = titleField.getString();
			MainMidlet.searchArtist = artistField.getString();
			MainMidlet.searchAlbum = albumField.getString();
			// Fills the existing searchFlags array in place rather than returning a new one.
			resultGroup.getSelectedFlags(MainMidlet.searchFlags);
			midlet.runSearch();
		}
	}
}
