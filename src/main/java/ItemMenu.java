import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Меню операций с файлом или папкой.
 *
 */
public final class ItemMenu extends List implements CommandListener{
	private MainMidlet midlet;

	private Command selectCommand = new Command("Pilih", Command.OK, 0);
	private Command backCommand = new Command("Kembali", Command.BACK, 0);

	// Иконки для элементов меню
	private Image iconRename, iconCut, iconCopy, iconPaste, iconDelete;

	/**
	 * Конструктор. Наполняет список Pilihan элементами и показывает его на экране.
	 * @param midlet ссылка на основной класс приложения
	 */
	public ItemMenu(MainMidlet midlet) {
		// Создать список
		super("Pilihan", List.IMPLICIT);
		this.midlet = midlet;

		// Загрузить иконки
		try {
			// If any icon fails to load, the rest are skipped and stay null, so those items show
			// text only.
			iconRename = Image.createImage("/rename.png");
			iconCut = Image.createImage("/cut.png");
			iconCopy = Image.createImage("/copy.png");
			iconPaste = Image.createImage("/paste.png");
			iconDelete = Image.createImage("/delete.png");
		} catch (IOException e) {
		}

		// Добавить элементы с иконками
		append("Ganti Nama", iconRename);
		// The order of appends fixes the indexes passed to performAction: 0 rename, 1 cut, 2 copy,
		// 3 paste, 4 delete.
		append("Potong", iconCut);
		append("Salin", iconCopy);
		append("Paste", iconPaste);
		append("Hapus", iconDelete);

		// Установить команды и сделать экран текущим
		setSelectCommand(selectCommand);
		addCommand(backCommand);
		setCommandListener(this);
		// The constructor shows the list itself, so callers only need to create it.
		midlet.getDisplay().setCurrent(this);
	}

	/**
	 * Обработка команд экрана.
	 * @param c команда
	 * @param s экран (не используется)
	 */
	public final void commandAction(Command c, Displayable s) {
		// Both commands first return to the main screen, so performAction runs with the menu
		// already closed.
		midlet.getDisplay().setCurrent(midlet);
		if (c == selectCommand) {
			midlet.performAction(getSelectedIndex());
		}
	}
}
