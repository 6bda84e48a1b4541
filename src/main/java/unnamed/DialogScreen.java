package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * A box over the scene with a message and a row of options. While it is the overlay it takes the
 * input: left and right move the choice, fire or the left soft key runs it, a tap runs the option
 * tapped and the right soft key runs the dismiss button.
 */
public class DialogScreen implements Screen {

    public boolean visible;
    public String message;
    private DialogButton dismiss;
    private Vector options;
    private int chosen;
    private int top;
    private int optionWidth;

    public void open(String message, DialogButton dismiss, Vector options) {
        this.message = message;
        this.dismiss = dismiss;
        this.options = options;
        chosen = 0;
        top = GameCanvas.centerY - 32;
        optionWidth = (GameCanvas.screenWidth - 24) / options.size();
        visible = true;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(8, top, GameCanvas.screenWidth - 16, 64);
        g.setColor(0x804000);
        g.drawRect(8, top, GameCanvas.screenWidth - 16, 64);
        g.drawString(message, GameCanvas.centerX, top + 8, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < options.size(); i++) {
            int x = 12 + i * optionWidth;
            if (i == chosen) {
                g.setColor(0xFFC040);
                g.fillRect(x, top + 38, optionWidth - 4, 20);
                g.setColor(0x804000);
            }
            g.drawRect(x, top + 38, optionWidth - 4, 20);
            g.drawString(((DialogButton) options.elementAt(i)).label, x + optionWidth / 2 - 2, top + 41,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void update() {
        if (GameCanvas.keyHeld[4] && chosen > 0) {
            chosen--;
        }
        if (GameCanvas.keyHeld[6] && chosen < options.size() - 1) {
            chosen++;
        }
        DialogButton button = null;
        if (GameCanvas.keyReleased[5] || GameCanvas.keyReleased[12]) {
            button = (DialogButton) options.elementAt(chosen);
        } else if (GameCanvas.keyReleased[13]) {
            button = dismiss;
        } else if (GameCanvas.pointerUp) {
            for (int i = 0; i < options.size(); i++) {
                if (GameCanvas.isPointerInRect(12 + i * optionWidth, top + 38, optionWidth - 4, 20)) {
                    button = (DialogButton) options.elementAt(i);
                }
            }
        }
        GameCanvas.keyReleased[5] = false;
        GameCanvas.keyReleased[12] = false;
        GameCanvas.keyReleased[13] = false;
        GameCanvas.resetKeys();
        if (button != null) {
            button.choose();
        }
    }
}
