/*
 * Drawn and advanced once per frame; GameScene and DialogScreen implement it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {

    void paint(Graphics g);

    void update();
}
