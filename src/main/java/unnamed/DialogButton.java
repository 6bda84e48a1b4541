/*
 * Pairs the label DialogScreen draws with the listener that choose() runs when that option is
 * picked.
 */
package unnamed;

public class DialogButton {

    public String label;
    private DialogListener listener;

    public DialogButton(String label, DialogListener listener) {
        this.label = label;
        this.listener = listener;
    }

    public void choose() {
        listener.chosen();
    }
}
