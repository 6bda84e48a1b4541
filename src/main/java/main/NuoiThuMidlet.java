package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScene;

/**
 * The game's MIDlet: it shows the canvas with the scene and starts the frame loop.
 */
public class NuoiThuMidlet extends MIDlet {

    public static NuoiThuMidlet midlet;

    protected void startApp() {
        midlet = this;
        GameCanvas canvas = new GameCanvas();
        canvas.initLayout();
        GameCanvas.currentScreen = new GameScene();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
