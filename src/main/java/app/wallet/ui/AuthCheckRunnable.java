/*
 * Fills the browser's list through FileBrowser.populateList; a SecurityException becomes a
 * two-second error alert, and any other exception is only printed.
 */
package app.wallet.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Заполняет список и показывает ошибку, если доступ к API запрещён.
 */
final class AuthCheckRunnable implements Runnable {
    private FileBrowser fb;

    AuthCheckRunnable(FileBrowser parent) {
        fb = parent;
    }

    
    public final void run() {
        try {
            FileBrowser.populateList(fb);
        } catch (SecurityException se) {
            Alert alert = new Alert("Error", "You are not authorized to access the restricted API\n", null, AlertType.ERROR);
            alert.setTimeout(2000);
            // Passing fb as the next screen returns the display to the browser once the 2000 ms
            // alert times out.
            FileBrowser.getDisplay(fb).setCurrent(alert, fb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
