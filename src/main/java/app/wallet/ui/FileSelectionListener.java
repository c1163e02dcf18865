/*
 * Callback through which a browser hands the chosen path back to its screen.
 */
package app.wallet.ui;

interface FileSelectionListener {
    void onFileSelected(String s);
}
