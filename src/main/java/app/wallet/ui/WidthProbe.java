package app.wallet.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that is never shown; its width is the screen width.
 */
final class WidthProbe extends Canvas {

	WidthProbe(SearchForm form) {
	}

	protected final void paint(Graphics g) {
	}
}
