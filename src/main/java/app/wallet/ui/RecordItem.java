package app.wallet.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * One row of a record list: title, icon and record ID.
 */
final class RecordItem {
	String text;
	Image icon;
	Integer id;

	RecordItem(String text, Image icon, Integer id) {
		this.text = text;
		this.icon = icon;
		this.id = id;
	}

	/** The text, cut and ended with ".." when it is wider than width. */
	final String fitText(Font font, int width) {
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int n = text.length();
		while (n > 0 && font.stringWidth(text.substring(0, n) + "..") > width) {
			n--;
		}
		return text.substring(0, n) + "..";
	}
}
