/*
 * Handles a pick in the file browser: an entry ending in "/" or the "Up .." entry changes into
 * that directory, and any other entry is reported as the chosen file.
 */
package app.wallet.ui;

final class FileClickAction implements Runnable {
    private FileBrowser browser;

    FileClickAction(FileBrowser browser) {
        this.browser = browser;
    }

    public final void run() {
        if (!FileBrowser.getSelectedName(this.browser).endsWith("/")&& !FileBrowser.getSelectedName(this.browser).equals("Up ..")) {
            FileBrowser.notifyFileChosen(this.browser);
            return;
        }
        FileBrowser.changeDirectory(this.browser, FileBrowser.getSelectedName(this.browser));
    }
}
