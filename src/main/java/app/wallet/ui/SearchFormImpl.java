package app.wallet.ui;

import javax.microedition.lcdui.Display;

/**
 * The search form that filters its list by the typed text.
 */
final class SearchFormImpl extends SearchForm {

	SearchFormImpl(Display display, String title) {
		super(display, title);
	}

	public final void applyFilter(String query) {
		setFilter(query);
	}
}
