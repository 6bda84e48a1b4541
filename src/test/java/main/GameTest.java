/*
 * Drives the real MIDlet in a windowless MicroEmulator and checks it through GameCanvas statics:
 * key mapping, pointer hit tests, heart recovery and saving, and how dialogs and help take input
 * away from the scene. start() launches the MIDlet once and waits for the canvas to show. Each
 * test then injects events through the emulator's DisplayAccess and calls settle() so the frame
 * loop acts before asserting. All tests share one running canvas, so tests that change its statics
 * put them back in finally blocks.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.DialogListener;
import unnamed.DialogScreen;
import unnamed.GameScene;
import unnamed.HelpOverlay;
import unnamed.SettingsStore;

/** Plays the real MIDlet, started once in MicroEmulator without a window. */
public class GameTest {

    /**
     * The emulator's display of the running MIDlet, used to inject key and pointer events as a
     * device would.
     */
    private static DisplayAccess display;

    @BeforeClass
    public static void start() throws Exception {
        // Only starts when no earlier run has set the midlet; memory RMS keeps saved ints in
        // memory, and the system class loader lets the test read the same GameCanvas statics as
        // the game.
        if (NuoiThuMidlet.midlet == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "main.NuoiThuMidlet" });
        }
        // The canvas may not exist yet when Headless.main returns, so poll until it is shown.
        while (GameCanvas.instance == null || !GameCanvas.instance.isShown()) {
            settle();
        }
        display = MIDletBridge.getMIDletAccess(NuoiThuMidlet.midlet).getDisplayAccess();
    }

    /** Lets queued events arrive and a few frames pass. */
    private static void settle() throws InterruptedException {
        // A fixed sleep, not a frame count, so every wait in these tests costs at least 250 ms.
        Thread.sleep(250);
    }

    /**
     * Press and release go together so one frame sees the release; settle() then lets the screen
     * or overlay handle it.
     */
    private static void press(int key) throws InterruptedException {
        display.keyPressed(key);
        display.keyReleased(key);
        settle();
    }

    /**
     * Writes a private GameCanvas static by reflection; value must be the field's boxed type, such
     * as Boolean or Long.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void startsTheSceneAndRunsTheFrameLoop() throws Exception {
        assertSame(GameCanvas.instance, Display.getDisplay(NuoiThuMidlet.midlet).getCurrent());
        GameCanvas.keyHeld[2] = true; // each frame the scene's input pass clears it
        settle();
        assertFalse(GameCanvas.keyHeld[2]);
    }

    @Test
    public void mapsRawCodesAndSoftKeyMode() throws Exception {
        GameScene scene = GameCanvas.currentScreen;
        GameCanvas.currentScreen = null; // the loop then consumes no input
        settle();
        try {
            // A digit press is expected to mark only digitPressed, and the raw release -7 to land
            // in slot 13, the slot GameScene treats as quit.
            display.keyPressed(Canvas.KEY_NUM2);
            display.keyReleased(-7);
            settle();
            assertTrue(GameCanvas.digitPressed[2]);
            assertFalse(GameCanvas.keyHeld[2]);
            assertTrue(GameCanvas.keyReleased[13]);
            // Held slots follow the keypad layout: 4 and 6 are left and right in DialogScreen, 8
            // is down below.
            display.keyPressed(-1);
            settle();
            assertTrue(GameCanvas.keyHeld[2]);

            // In soft-key mode -21 is expected to release into slot 12, the slot GameScene opens
            // help with.
            setStatic("softKeyMode", Boolean.TRUE);
            display.keyPressed(-2); // mapped through its game action, DOWN
            display.keyReleased(-21);
            settle();
            assertTrue(GameCanvas.keyHeld[8]);
            assertTrue(GameCanvas.keyReleased[12]);
        } finally {
            // A leftover slot-13 release would make the restored scene open its quit confirm in a
            // later test.
            setStatic("softKeyMode", Boolean.FALSE);
            GameCanvas.keyReleased[12] = false;
            GameCanvas.keyReleased[13] = false;
            GameCanvas.resetKeys();
            GameCanvas.currentScreen = scene;
        }
    }

    @Test
    public void touchHasInclusiveEdgesAndAReleaseLastsOneFrame() throws Exception {
        display.pointerPressed(30, 30);
        settle();
        // Both edges count as inside: 10 + 20 reaches the press at 30, while 10 + 19 = 29 falls
        // short.
        assertTrue(GameCanvas.isPointerInRect(10, 10, 20, 20));
        assertTrue(GameCanvas.isPointerInRect(30, 30, 0, 0));
        assertFalse(GameCanvas.isPointerInRect(10, 10, 19, 20));
        assertFalse(GameCanvas.isPointerInRect(10, 10, 20, 19));
        display.pointerReleased(30, 30); // on the hearts line: the scene opens the message
        settle();
        assertTrue(GameCanvas.overlay instanceof DialogScreen);
        // Once released, the pointer no longer hits even the rectangle it hit before.
        assertFalse(GameCanvas.isPointerInRect(10, 10, 20, 20));
        GameCanvas.clearDialog();
        settle();
        assertNull(GameCanvas.overlay);
    }

    @Test
    public void heartsDefaultLoadAndComeBack() throws Exception {
        // Constructing a canvas is expected to replace GameCanvas.instance, so the running one is
        // kept to restore.
        GameCanvas running = GameCanvas.instance;
        try {
            new GameCanvas();
            assertEquals(5, GameCanvas.heartCount);
            // 29 minutes 59 seconds: one tick short of the 30 minutes that GameScene's message
            // counts down from.
            GameCanvas.minuteCounter = 29;
            setStatic("secondCounter", new Long(59));
            SettingsStore.putInt(GameCanvas.heartKey, 3);
            new GameCanvas();
            assertEquals(3, GameCanvas.heartCount);
            // Waits past one second; one heart is expected back, 3 to 4, and the new count saved
            // under heartKey.
            Thread.sleep(1500);
            assertEquals(4, GameCanvas.heartCount);
            assertEquals(4, SettingsStore.getInt(GameCanvas.heartKey));
        } finally {
            // Later tests, such as the full-hearts message, expect 5 hearts.
            GameCanvas.instance = running;
            GameCanvas.heartCount = 5;
        }
    }

    @Test
    public void confirmRunsTheChoiceAndTheSceneGetsNoInput() throws Exception {
        final int[] yes = new int[1];
        // DialogScreen only runs the chosen button and never closes itself, so the listener must
        // clear the dialog.
        DialogListener listener = new DialogListener() {
            public void chosen() {
                yes[0]++;
                GameCanvas.clearDialog();
            }
        };
        GameCanvas.showConfirm("?", listener);
        press(-5); // "Có" is chosen first; the scene must not then open its message on this fire
        assertEquals(1, yes[0]);
        assertNull(GameCanvas.overlay);

        GameCanvas.showConfirm("?", listener);
        // Moves the choice one step right, off the first option.
        press(-4);
        press(-5); // "Không"
        assertNull(GameCanvas.overlay);

        GameCanvas.showConfirm("?", listener);
        press(-7); // dismissed; the scene must not then open its quit confirm
        assertNull(GameCanvas.overlay);
        // Neither the decline nor the dismiss ran the listener.
        assertEquals(1, yes[0]);
    }

    @Test
    public void messageTellsTheNextHeartAndOkClosesIt() throws Exception {
        // With 5 hearts fire opens the full-hearts message; the second fire picks its option,
        // which closes it.
        press(-5);
        assertEquals("Tim đã đầy", ((DialogScreen) GameCanvas.overlay).message);
        press(-5);
        assertNull(GameCanvas.overlay);
        try {
            GameCanvas.heartCount = 3;
            // 30 - 10 gives the 20 minutes expected in the message.
            GameCanvas.minuteCounter = 10;
            press(-5);
            assertEquals("Tim mới sau 20 phút", ((DialogScreen) GameCanvas.overlay).message);
            // Must land in the box DialogScreen hit-tests, x from 12 and y from centerY - 32 + 38,
            // so it depends on the emulator's screen size.
            display.pointerPressed(88, 126); // on OK
            display.pointerReleased(88, 126);
            settle();
            assertNull(GameCanvas.overlay);
        } finally {
            GameCanvas.heartCount = 5;
        }
    }

    @Test
    public void helpOpensByKeyAndClosesWithoutTheSceneActing() throws Exception {
        press(-6);
        assertTrue(HelpOverlay.active);
        // HelpOverlay clears every release flag while closing, so the scene cannot also open its
        // heart message on this fire.
        press(-5);
        assertFalse(HelpOverlay.active);
        assertNull(GameCanvas.overlay);
    }
}
