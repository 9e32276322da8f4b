/*
 * Shows the given text as a delete confirmation with OK and cancel commands. Either command first
 * returns the display to the midlet's own screen, and only OK then calls deleteSelected.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Окно подтверждения удаления.
 *
 */
public final class DeleteConfirmForm extends Form implements CommandListener{
	private MainMidlet midlet;

	private Command
		cancelCommand = new Command("Batal", Command.BACK, 0),
		okCommand = new Command("OK", Command.OK, 0);

	public DeleteConfirmForm(MainMidlet midlet, String text) {
		super("Hapus?");
		this.midlet = midlet;

		append(text);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		// Runs for both commands, so cancelling needs no branch of its own.
		midlet.getDisplay().setCurrent(midlet);
		if (c == okCommand) {
			midlet.deleteSelected();
		}
	}
}
