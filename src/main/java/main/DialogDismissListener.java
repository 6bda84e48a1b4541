package main;

import unnamed.DialogListener;

/**
 * Closes the dialog: the dismiss button of every dialog.
 */
public class DialogDismissListener implements DialogListener {

    public void chosen() {
        GameCanvas.clearDialog();
    }
}
