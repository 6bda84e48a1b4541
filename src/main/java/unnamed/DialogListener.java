/*
 * Callback for a chosen dialog button; dismiss, confirm and quit actions implement it.
 */
package unnamed;

public interface DialogListener {

    void chosen();
}
