package Main.Celsius.j2me;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that hands each key press to keyPress_m and each release to keyReleas_m.
 */
public abstract class ConvKeyCanvas extends Canvas {

    protected final void keyPressed(int key) {
        keyPress_m(key);
    }

    protected final void keyReleased(int key) {
        keyReleas_m(key);
    }

    protected abstract void keyPress_m(int key);

    protected abstract void keyReleas_m(int key);
}
