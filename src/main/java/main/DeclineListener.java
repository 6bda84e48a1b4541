package main;

/**
 * The "Không" that every confirm shares: it closes the dialog.
 */
public class DeclineListener extends DialogDismissListener {
}
