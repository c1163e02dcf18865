/*
 * Reports the browser's selected entry to its return screen, which must implement
 * FileSelectionListener, but only when the name ends with the browser's root name.
 */
package app.wallet.ui;

final class PathSelectTask implements Runnable {
    private FileBrowser browser;

    PathSelectTask(FileBrowser browser) {
        this.browser = browser;
    }

    public final void run() {
        // A path starting with "/" is dropped, so the listener then receives the bare entry name.
        String path = FileBrowser.getPath(this.browser).startsWith("/") ? "" : FileBrowser.getPath(this.browser);
        if (FileBrowser.getSelectedName(this.browser).endsWith(FileBrowser.getRootName(this.browser))) {
            ((FileSelectionListener) FileBrowser.getReturnScreen(this.browser)).onFileSelected(path + FileBrowser.getSelectedName(this.browser));
        }
    }
}
