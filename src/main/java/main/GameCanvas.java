/*
 * Runs the game's main canvas. One thread loop updates the current GameScene, any overlay and the
 * help overlay about every 50 ms, then repaints through an off-screen image. Key and pointer
 * callbacks write input into shared static arrays and fields, which scene code reads during
 * update; resetKeys clears the latched presses. The class also keeps a heart count, stored through
 * SettingsStore and refilled by the loop, and static helpers that show a DialogScreen as the
 * overlay. The constructor sets instance, and initLayout, which uses it and creates the trail list
 * that paint and pointerDragged need, must run before startThread.
 */
package main;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Config;
import unnamed.DialogButton;
import unnamed.DialogListener;
import unnamed.DialogScreen;
import unnamed.GameScene;
import unnamed.HelpOverlay;
import unnamed.PointerTrail;
import unnamed.Screen;
import unnamed.SettingsStore;

public final class GameCanvas extends Canvas implements Runnable {

    public static Date startDate = new Date();
    public static Calendar calendar = Calendar.getInstance();

    public static int savedCount;
    public static int savedLevel;

    /**
     * Slots follow keypad digit positions: 2 up, 4 left, 5 fire, 6 right, 8 down, 10 star, 11
     * pound, 12 and 13 the two soft keys. A keyHeld slot stays true after the key is let go, until
     * resetKeys clears it.
     */
    public static boolean[] keyHeld = new boolean[14];
    /**
     * Set on release only for fire, star, pound and the soft keys; the direction slots are never
     * flagged here.
     */
    public static boolean[] keyReleased = new boolean[14];
    private static boolean[] keyState = new boolean[14];

    public static boolean[] digitPressed = new boolean[10];
    private static boolean softKeyMode;

    private int vibrateTimer;

    private static Config settings = new Config();
    public static GameCanvas instance;
    private static boolean running;
    private boolean touchFlash = false;
    private int flashSize = 1;

    private static int frameCounter;
    public static boolean pointerDown;
    public static boolean pointerUp;
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int rightX;
    public static int margin;

    private static Vector trails;
    private Image buffer;

    public static GameScene currentScreen;
    private static DialogScreen dialog = new DialogScreen();
    public static Screen overlay;
    private static Vector pendingItems = new Vector();

    public static int heartCount;
    private static long lastTickMs;
    private static long secondCounter;
    public static long minuteCounter;

    /**
     * Keys under which SettingsStore keeps the heart count and the two saved values.
     */
    public static String heartKey = "nbli";
    public static String savedCountKey = "tiH";
    public static String savedLevelKey = "tiM";

    /**
     * One shared button instance, reused as the second option of every confirm dialog.
     */
    private static DialogButton cancelOption = new DialogButton("Không", new DeclineListener());

    public GameCanvas() {
        lastTickMs = System.currentTimeMillis();
        // The stored value is narrowed to a byte; -1 means nothing saved yet
        byte storedHearts = (byte) SettingsStore.getInt(heartKey);
        // Any negative narrowed value also ends up as 5; for example a stored 200 narrows to -56,
        // becomes -1 here, then 5 below.
        heartCount = storedHearts >= 0 ? storedHearts : -1;
        if (storedHearts == -1) {
            heartCount = 5;
        }
        savedCount = SettingsStore.getInt(savedCountKey);
        savedLevel = SettingsStore.getInt(savedLevelKey);
        setFullScreenMode(true);
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.buffer = Image.createImage(screenWidth, screenHeight);
    }

    protected final void keyPressed(int key) {
        // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the subtraction yields 0 to 9 for digit
        // keys. Digits still go on to the checks below, where getGameAction may also map one to a
        // direction.
        int digit = key - KEY_NUM0;
        if (digit >= 0 && digit <= 9) {
            digitPressed[digit] = true;
        }

        // Game actions are checked first here, so a mapped key never reaches the raw-code switch.
        if (softKeyMode) {
            switch (getGameAction(key)) {
            case UP:
                keyState[2] = true;
                keyHeld[2] = true;
                return;
            case LEFT:
                keyState[4] = true;
                keyHeld[4] = true;
                return;
            case RIGHT:
                keyState[6] = true;
                keyHeld[6] = true;
                return;
            case DOWN:
                keyState[8] = true;
                keyHeld[8] = true;
                return;
            case FIRE:
                keyState[5] = true;
                keyHeld[5] = true;
                return;
            }
            if (key == -21) {
                key = -6;
            } else if (key == -22) {
                key = -7;
            }
        }

        // Each key sets both its live state and its latched keyHeld slot, so a press shorter than
        // one frame is still seen by the next update.
        switch (key) {
        case -39:
        case -2:
            keyState[8] = true;
            keyHeld[8] = true;
            return;
        case -38:
        case -1:
            keyState[2] = true;
            keyHeld[2] = true;
            return;
        case -22:
        case -7:
            keyState[13] = true;
            keyHeld[13] = true;
            return;
        case -21:
        case -6:
            keyState[12] = true;
            keyHeld[12] = true;
            return;
        case -5:
        case 10:
            keyState[5] = true;
            keyHeld[5] = true;
            return;
        case -4:
            keyState[6] = true;
            keyHeld[6] = true;
            return;
        case -3:
            keyState[4] = true;
            keyHeld[4] = true;
            return;
        case KEY_POUND:
            keyState[11] = true;
            keyHeld[11] = true;
            return;
        case KEY_STAR:
            keyState[10] = true;
            keyHeld[10] = true;
            return;
        default:
        }
    }

    protected final void keyReleased(int key) {
        if (softKeyMode) {
            switch (getGameAction(key)) {
            case UP:
                keyState[2] = false;
                return;
            case LEFT:
                keyState[4] = false;
                return;
            case RIGHT:
                keyState[6] = false;
                return;
            case DOWN:
                keyState[8] = false;
                return;
            case FIRE:
                keyState[5] = false;
                return;
            }
            if (key == -21) {
                key = -6;
            } else if (key == -22) {
                key = -7;
            }
        }

        // Only keyState is cleared for directions; keyHeld keeps the press until resetKeys runs.
        switch (key) {
        case -39:
        case -2:
            keyState[8] = false;
            return;
        case -38:
        case -1:
            keyState[2] = false;
            return;
        case -22:
        case -7:
            keyState[13] = false;
            keyReleased[13] = true;
            return;
        case -21:
        case -6:
            keyState[12] = false;
            keyReleased[12] = true;
            return;
        case -5:
        case 10:
            keyState[5] = false;
            keyReleased[5] = true;
            return;
        case -4:
            keyState[6] = false;
            return;
        case -3:
            keyState[4] = false;
            return;
        case KEY_POUND:
            keyState[11] = false;
            keyReleased[11] = true;
            return;
        case KEY_STAR:
            keyState[10] = false;
            keyReleased[10] = true;
            return;
        default:
        }
    }

    /**
     * The test is inclusive on both edges: with x = 10 and w = 20, any pointerX from 10 to 30
     * matches. It only answers while the pointer is down or on the single frame in which pointerUp
     * is set.
     */
    public static boolean isPointerInRect(int x, int y, int w, int h) {
        if (!pointerDown && !pointerUp) {
            return false;
        }
        if (pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h) {
            return true;
        }
        return false;
    }

    /**
     * Clears keyHeld and pointerUp only; keyReleased, digitPressed and pointerDown are left as
     * they are.
     */
    public static void resetKeys() {
        pointerUp = false;
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
    }

    protected final void paint(Graphics g) {
        Graphics buf = this.buffer.getGraphics();
        if (currentScreen != null) {
            currentScreen.paint(buf);
            // Translation and clip are reset after the scene paints, so overlay and markers are
            // drawn in screen coordinates whatever offset the scene left behind.
            buf.translate(-buf.getTranslateX(), -buf.getTranslateY());

            for (int i = 0; i < pendingItems.size(); i++) {
                pendingItems.elementAt(i);
            }

            buf.setClip(0, 0, screenWidth, screenHeight);
        }

        buf.translate(-buf.getTranslateX(), -buf.getTranslateY());
        buf.setClip(0, 0, screenWidth, screenHeight);

        if (overlay != null) {
            overlay.paint(buf);
        }

        buf.setColor(0x050505);
        // Small growing cross at the last touch point
        if (this.touchFlash) {
            // With flashSize s, the vertical bar sits at pointerX and spans 2s+1 pixels from
            // pointerY - s. For s = 2 that is 5 pixels, crossed by a matching horizontal bar.
            buf.fillRect(pointerX - this.flashSize + (this.flashSize << 1) / 2,
                    pointerY - this.flashSize, 1, (this.flashSize << 1) + 1);
            buf.fillRect(pointerX - this.flashSize, pointerY - this.flashSize
                    + (this.flashSize << 1) / 2, (this.flashSize << 1) + 1, 1);
            // The cross grows by one on every even frame and is dropped once its size passes 3.
            if (frameCounter % 2 == 0) {
                this.flashSize++;
            }
            if (this.flashSize > 3) {
                this.touchFlash = false;
                this.flashSize = 0;
            }
        }

        // Each trail mark grows once per paint and is removed after its size passes 2. The i--
        // keeps the loop from skipping the element that shifts into the removed slot.
        if (hasPointerEvents() && trails.size() > 0) {
            for (int i = 0; i < trails.size(); i++) {
                PointerTrail trail = (PointerTrail) trails.elementAt(i);
                trail.size++;
                buf.fillRect(trail.x + trail.size / 2, trail.y, 1, trail.size);
                buf.fillRect(trail.x, trail.y + trail.size / 2, trail.size, 1);
                if (trail.size > 2) {
                    trails.removeElement(trail);
                    i--;
                }
            }
        }

        if (HelpOverlay.active) {
            HelpOverlay.getInstance().paint(buf);
        }

        // The buffer is drawn in one call, so the screen never shows a half-painted frame.
        g.drawImage(this.buffer, 0, 0, 0);
    }

    protected final void pointerDragged(int x, int y) {
        // trails is null until initLayout has run.
        trails.addElement(new PointerTrail(x, y));
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerPressed(int x, int y) {
        this.touchFlash = true;
        pointerDown = true;
        pressX = x;
        pressY = y;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerUp = true;
        pointerX = x;
        pointerY = y;
    }

    protected final void sizeChanged(int w, int h) {
    }

    public final void run() {
        running = true;
        while (running) {
            try {
                // vibrateTimer counts loop frames; when it reaches zero, vibrate(0) is called
                // once.
                if (this.vibrateTimer > 0) {
                    this.vibrateTimer--;
                    if (this.vibrateTimer == 0) {
                        Display.getDisplay(NuoiThuMidlet.midlet).vibrate(0);
                    }
                }

                long start = System.currentTimeMillis();
                frameCounter++;
                // frameCounter only drives the even-frame check in paint, so wrapping back to 0 is
                // harmless.
                if (frameCounter > 10000) {
                    frameCounter = 0;
                }

                if (currentScreen != null) {
                    currentScreen.update();
                    if (HelpOverlay.active) {
                        HelpOverlay.getInstance().update();
                        HelpOverlay.getInstance().handleInput();
                    }

                    // While an overlay is shown, it receives updates and the scene's handleInput
                    // is skipped, so a dialog blocks scene input. The help overlay's input runs
                    // regardless.
                    if (overlay != null) {
                        overlay.update();
                    } else {
                        currentScreen.handleInput();
                    }
                }

                // Cleared after update, so a release is visible to scene code for exactly one
                // frame.
                pointerUp = false;
                repaint();
                // serviceRepaints blocks until paint has finished, so drawing is part of the
                // measured frame time.
                serviceRepaints();

                // Aim for roughly 50 ms per frame
                long elapsed = System.currentTimeMillis() - start;
                try {
                    // For example, a 30 ms frame sleeps 20 ms, and a 70 ms frame sleeps just 1 ms
                    // to yield the CPU.
                    if (elapsed < 50L) {
                        Thread.sleep(50L - elapsed);
                    } else {
                        Thread.sleep(1L);
                    }
                } catch (InterruptedException ie) {
                }
            } catch (Exception e) {
                // A failing frame is logged and the loop goes on with the next one.
                e.printStackTrace();
            }
            // Regain one heart every 30 minutes while below 5
            if (heartCount < 5 && System.currentTimeMillis() - lastTickMs >= 1000L) {
                lastTickMs = System.currentTimeMillis();
                if (++secondCounter == 60L) {
                    secondCounter = 0L;
                    if (++minuteCounter >= 30L) {
                        minuteCounter = 0L;
                        heartCount++;
                        SettingsStore.putInt(heartKey, heartCount);
                    }
                }
            }
        }
    }

    public final void startThread() {
        new Thread(this).start();
    }

    public final void initLayout() {
        // Soft key mode is on when the device reports key code -20 for FIRE, so the game-action
        // mapping is tried first in the key handlers.
        softKeyMode = getKeyCode(FIRE) == -20;
        screenWidth = instance.getWidth();
        screenHeight = instance.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // rightX is three quarters of the width, for example 180 on a 240-pixel screen.
        rightX = screenWidth * 3 / 4;
        margin = 20;
        trails = new Vector();
    }

    public static void clearDialog() {
        // Both the dialog and any other overlay are dropped, which returns input to the current
        // scene.
        dialog.visible = false;
        overlay = null;
    }

    public static void showDialog(String message, Vector options) {
        clearDialog();
        // Any earlier overlay is cleared first. Installing the dialog as overlay makes run update
        // it in place of the scene's input handling.
        dialog.open(message, new DialogButton("", new DialogDismissListener()), options);
        overlay = dialog;
    }

    public static void showConfirm(String message, DialogListener listener) {
        Vector options = new Vector();
        // The caller's listener goes on the first option, and the shared cancelOption is always
        // added second.
        options.addElement(new DialogButton("Có", listener));
        options.addElement(cancelOption);
        showDialog(message, options);
    }

    public static void showMessage(String message, DialogListener listener) {
        Vector options = new Vector();
        // A single option, so the dialog can only be closed through this listener's button.
        options.addElement(new DialogButton("OK", listener));
        showDialog(message, options);
    }
}
