package unnamed;

import javax.microedition.lcdui.Graphics;

import main.DialogDismissListener;
import main.GameCanvas;
import main.NuoiThuMidlet;

/**
 * The game's scene: it shows the hearts and the saved level and count, and opens the dialogs and
 * the help. It is also the listener of "Có" in the quit confirm.
 */
public class GameScene implements Screen, DialogListener {

    private static final int HEART_LINE_HEIGHT = 20;

    public void paint(Graphics g) {
        g.setColor(0xFFF0D0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xC02040);
        g.drawString("Tim: " + GameCanvas.heartCount, GameCanvas.margin, GameCanvas.margin,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0x402000);
        g.drawString("Cấp: " + GameCanvas.savedLevel, GameCanvas.margin, GameCanvas.margin + 24,
                Graphics.TOP | Graphics.LEFT);
        g.drawString("Số lần: " + GameCanvas.savedCount, GameCanvas.margin, GameCanvas.margin + 48,
                Graphics.TOP | Graphics.LEFT);
    }

    public void update() {
    }

    public void handleInput() {
        if (GameCanvas.keyReleased[13]) {
            GameCanvas.keyReleased[13] = false;
            GameCanvas.showConfirm("Thoát trò chơi?", this);
        } else if (GameCanvas.keyReleased[5] || GameCanvas.pointerUp
                && GameCanvas.isPointerInRect(0, GameCanvas.margin, GameCanvas.screenWidth, HEART_LINE_HEIGHT)) {
            GameCanvas.keyReleased[5] = false;
            GameCanvas.showMessage(GameCanvas.heartCount < 5 ? "Tim mới sau " + (30 - GameCanvas.minuteCounter)
                    + " phút" : "Tim đã đầy", new DialogDismissListener());
        } else if (GameCanvas.keyReleased[12] || GameCanvas.keyReleased[10]) {
            GameCanvas.keyReleased[12] = false;
            GameCanvas.keyReleased[10] = false;
            HelpOverlay.active = true;
        }
        GameCanvas.resetKeys();
    }

    /** "Có" in the quit confirm ends the game. */
    public void chosen() {
        NuoiThuMidlet.midlet.notifyDestroyed();
    }
}
