package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;

/**
 * The help page, drawn over everything while active. Fire, either soft key or a tap closes it; it
 * takes all input while open, so the scene acts on none.
 */
public class HelpOverlay {

    public static boolean active;
    private static HelpOverlay instance = new HelpOverlay();

    private static final String[] LINES = { "TRỢ GIÚP", "Phím giữa: khi nào có tim",
            "Chạm dòng tim: như trên", "Mềm trái hoặc *: trợ giúp", "Mềm phải: thoát",
            "Trái/phải: chọn trong hộp", "Dưới 5 tim: 30 phút", "hồi lại 1 tim",
            "Giữa, mềm, chạm: đóng" };

    public static HelpOverlay getInstance() {
        return instance;
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFE0);
        g.fillRect(4, 4, GameCanvas.screenWidth - 8, GameCanvas.screenHeight - 8);
        g.setColor(0x402000);
        g.drawRect(4, 4, GameCanvas.screenWidth - 8, GameCanvas.screenHeight - 8);
        for (int i = 0; i < LINES.length; i++) {
            g.drawString(LINES[i], 10, 10 + i * 22, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void update() {
    }

    public void handleInput() {
        if (GameCanvas.keyReleased[5] || GameCanvas.keyReleased[12] || GameCanvas.keyReleased[13]
                || GameCanvas.pointerUp) {
            active = false;
        }
        for (int i = 0; i < GameCanvas.keyReleased.length; i++) {
            GameCanvas.keyReleased[i] = false;
        }
        GameCanvas.resetKeys();
    }
}
