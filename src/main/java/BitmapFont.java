import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Класс для вывода текста с помощью собственных bitmap-шрифтов.
 *
 */
public final class BitmapFont {	
	// Цвета, используемые при рисовании
	public static int colorFace = 0xd4d0c8; // поверхность кнопки
	public static int colorHighlight = 0xffffff; // светлая линия
	public static int colorShadow = 0x808080; // тёмно-серая линия
	public static int colorDark = 0x000000; // чёрная линия

	// Поля для работы с шрифтом

	// Массивы смещений и ширин символов
	private static int[] glyphOffsets = new int[162];
	private static int[] glyphWidths = new int[162];
	// Вектор отдельных изображений символов
	private static Vector glyphImages = new Vector();
	// Высота символов
	public static int glyphHeight;

	// Статический блок инициализации. Выполняется только один раз при загрузке
	// класса в память.
	static {
		try {
			// Загрузить шрифт и файл с шириной символов
			Image fontImage = Image.createImage("/font.png");
			InputStream isWidths = Class.forName("javax.microedition.lcdui.Graphics")
					.getResourceAsStream("/font.dat");

			// Высота глифа в пикселях - это высота изображения шрифта
			glyphHeight = fontImage.getHeight();

			// Разделить шрифт на символы и внести их в векторы смещений, ширин
			// и самих изображений
			int offset = 0;
			String widthString = "";
			int width = 0;
			int ch;
			for (int i = 0; i < 162;)
			{
				// font.dat holds decimal widths, each ended by a comma or a zero byte; the loop
				// stops after 162 widths.
				if ((ch = isWidths.read()) != -1) {
					if (ch == ',' || ch == 0) {
						// Glyphs sit side by side in font.png, so each offset is the sum of the
						// previous widths. For example, widths "5,3," give offsets 0 and 5.
						glyphOffsets[i] = offset;
						glyphWidths[i] = Integer.parseInt(widthString);
						width = glyphWidths[i];
						glyphImages.addElement(Image.createImage(
						// Исходное изображение
								fontImage,
								// Координаты вырезаемой из исходного изображения
								// области
								offset, 0,
								// Ширина и высота вырезаемой из исходного
								// изображения области
								width, glyphHeight,
								// Преобразование - не используется
								Sprite.TRANS_NONE));
						offset += width;
						widthString = "";
						i++;
						continue;
					}
					widthString = widthString + ((char) ch);
				}
			
			}
			isWidths.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Отрисовка 3D-панели.
	 * @param g Graphics
	 * @param ax,ay,width,height размеры и положение панели на экране
	 */
	public static void drawBevelPanel(Graphics g, int ax,int ay, int width, int height) {
		g.setColor(colorFace);
		g.fillRect(ax, ay, width, height);
		g.setColor(colorHighlight);
		g.drawLine(ax + 1, ay + 1, ax + width - 2, ay + 1);
		g.drawLine(ax + 1, ay + 1, ax + 1, ay + height - 2);
		g.setColor(colorShadow);
		g.drawLine(ax + width - 2, ay + 1, ax + width - 2, ay + height - 2);
		g.drawLine(ax + 1, ay + height - 2, ax + width - 2, ay + height - 2);
		g.setColor(colorDark);
		g.drawLine(ax + width - 1, ay, ax + width - 1, ay + height - 1);
		g.drawLine(ax, ay + height - 1, ax + width - 1, ay + height - 1);
	}

	/**
	 * Вывод текста строки слева сверху в заданных координатах.
	 * @param g Graphics
	 * @param string текст
	 * @param ax левая координата строки
	 * @param ay верхняя координата строки
	 */
	public static void drawText(Graphics g, String string, int ax, int ay) {
		char[] chars = new char[string.length()];
		string.getChars(0, string.length(), chars, 0);

		for (int i = 0; i < chars.length; i++) {
			int ch;
			// Glyph index is the code minus 32. Codes 32..127 give 0..95, Ё gives 96, ё gives 97,
			// and А..я become 0x82..0xC1, giving 98..161. Other characters, which have no glyph,
			// are drawn as '?'.
			if ((ch = chars[i]) >= 0x80) {
				// Перевод кириллицы в номер символа шрифта
				if (ch == 0x0401) {
					ch = 0x0080; // Ё
				} else if (ch == 0x0451) {
					ch = 0x0081; // ё
				} else if ((ch >= 0x0410) && (ch <= 0x044f)) {
					ch = ch - 0x0410 + 0x0082;
				} else {
					ch = '?';
				}
			} else if (ch < 32) {
				ch = '?';
			}
			ch = ch - 32;
			int w = glyphWidths[ch];
			g.drawImage((Image) glyphImages.elementAt(ch), ax, ay, 0);
			// Each glyph is followed by a one-pixel gap, matching measureText.
			ax+=w+1;
		}
	}

	/**
	 * Возвращение ширины текста
	 * @param string текст
	 * @return ширина текста в пикселях
	 */
	public static int measureText(String string) {
		int width = 0;
		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int ch;
			// This mapping must stay identical to drawText, or measured and drawn widths will
			// differ.
			if ((ch = chars[i]) >= 0x80) {
				// Перевод кириллицы в номер символа шрифта
				if (ch == 0x0401) {
					ch = 0x0080; // Ё
				} else if (ch == 0x0451) {
					ch = 0x0081; // ё
				} else if ((ch >= 0x0410) && (ch <= 0x044f)) {
					ch = ch - 0x0410 + 0x0082;
				} else {
					ch = '?';
				}
			} else if (ch < 32) {
				ch = '?';
			}
			ch = ch - 32;
			// The trailing gap is counted too. For example, glyph widths 4 and 5 give 11.
			width += glyphWidths[ch] + 1;
		}
		return width;
	}

	/**
	 * Возвращение строки, содержащей верхний регистр.
	 * @param string текст
	 * @return текст в верхнем регистре
	 */
	public static String toUpperCase(String string) {
		// Null and empty input both give an empty string.
		if ((string == null) || (string.equals(""))) {
			return "";
		}

		char[] chars = string.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Cyrillic а..я (0x430..0x44F) minus 0x20 gives А..Я (0x410..0x42F). ё is outside that
			// range and is handled separately.
			if ((chars[i] >= '\u0430') && (chars[i] <= '\u044f')) { // Кирилица
				chars[i] = (char) (chars[i] - '\u0020');
			} else if ((chars[i] >= 'a') && (chars[i] <= 'z')) { // Латинские
				chars[i] = (char) (chars[i] - '\u0020');
			} else if (chars[i] == '\u0451') { // ё
				chars[i] = '\u0401'; // Ё
			}
		}
		return String.valueOf(chars);
	}

	/**
	 * Дополнение целого числа слева нулями до нужной длины.
	 * @param number исходное число
	 * @param length необходимая длина
	 * @return строка
	 */
	public static String padLeft(int number, int length) {
		String result = number + "";
		// Numbers already as long as length are returned unchanged; padLeft(7, 3) gives "007".
		while (result.length() < length) {
			result = ("0" + result);
		}
		return result;
	}

	/**
	 * Перевод размера в байтах в строку с обозначением размерности.
	 * @param bytes размер в байтах
	 * @return строка с размерностью
	 */
	public static String formatSize(long bytes) {
		// Thresholds are decimal and division truncates: 1500 gives "1 КB" and 999999 gives "999
		// КB".
		if (bytes < 1000) {
			// Байты
			return bytes + " Bit";
		} 
		if (bytes < 1000000) {
			// Килобайты
			return (bytes / 1000) + " \u041aB";
		}
		// Мегабайты
		return (bytes / 1000000) + " \u041cB";
	}
}
