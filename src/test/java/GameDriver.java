import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless mode in this JVM, as DmgMIDlet starts it, and
 * drives its canvas: keys go through keyPressed and keyReleased, results are read from the
 * canvas's fields. Surefire gives each test class a JVM of its own.
 */
final class GameDriver {
    /**
     * Negative codes are the arrow, fire and softkey codes, passed as they are to keyPressed. The
     * positive ones are the characters '*', '#', '0', '1' and '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, STAR = 42, POUND = 35, KEY0 = 48, KEY1 = 49, KEY3 = 51;

    /**
     * Null until start() finds the canvas; every helper reads and writes this one instance.
     */
    static GameCanvas canvas;

    private GameDriver() {
    }

    /** Starts the game once and waits for the sound settings screen that follows the logos. */
    static GameCanvas start() throws Exception {
        // Only the first call boots the emulator and waits for state 1. Later calls return at
        // once, whatever state the game has reached.
        if (canvas == null) {
            // The system class loader makes DmgMIDlet and GameCanvas the same classes the test
            // sees, which the static reads and casts below depend on.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "DmgMIDlet"});
            Field f = DmgMIDlet.class.getDeclaredField("canvas");
            f.setAccessible(true);
            // Polls every 50 ms for up to 10 s. If the canvas is still null after that, waitState
            // fails with a NullPointerException on the reflective read.
            for (int i = 0; i < 200 && canvas == null; i++) {
                Thread.sleep(50);
                canvas = DmgMIDlet.midlet == null ? null : (GameCanvas) f.get(DmgMIDlet.midlet);
            }
            waitState(1);
        }
        return canvas;
    }

    /** From the settings screen after the start: the left softkey loads the main menu. */
    static void toMenu() throws Exception {
        start();
        press(LEFT_SOFT);
        waitState(2);
    }

    /** New game from the main menu, past the level intro card, into play. */
    static void newGame() throws Exception {
        toMenu();
        set("menuIndex", 0);
        press(FIRE);
        waitState(0);
        waitFor("showLevelIntro", false);
        press(FIRE);
        // Play counts as begun once keyPromptTimer reaches 120.
        until(() -> i("keyPromptTimer") >= 120);
    }

    /** Pays the 'open' order through the stand-in's test call, as the trial's end opens it. */
    static void buyFullGame() throws Exception {
        PaymentService.setPaid(true);
        // The byte cast is needed: call() passes its arguments to invoke as they are, and invoke
        // never narrows an Integer to a byte.
        call("enterIntroState", (byte) 21);
        waitFor("nextScreen", 1);
        press(LEFT_SOFT);
        // Reset so that later orders stay unpaid unless a test pays them itself.
        PaymentService.setPaid(false);
    }

    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static int i(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static boolean b(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    static Actor player() throws Exception {
        return (Actor) get("player");
    }

    static int[] counters() throws Exception {
        return (int[]) get("counters");
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static Object call(String name, Object... args) throws Exception {
        // Matches on name and argument count only, and takes the first such method found.
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A short press: down for three frames, then up. */
    static void press(int key) throws Exception {
        hold(key, 3);
    }

    static void hold(int key, int frames) throws Exception {
        canvas.keyPressed(key);
        frames(frames);
        canvas.keyReleased(key);
        // The two frames after the release let the game see it before the next key comes.
        frames(2);
    }

    static void frames(int n) throws InterruptedException {
        // A frame is 50 ms of wall time, not a tick of the game's own loop.
        Thread.sleep(n * 50L);
    }

    static void waitState(int state) throws Exception {
        waitFor("state", state);
    }

    /** Waits up to 20 s for a field to hold the value, else fails. */
    static void waitFor(String name, Object value) throws Exception {
        // equals is type-strict: the value must be the field's boxed type, since an Integer never
        // equals a Byte.
        until(() -> get(name).equals(value));
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // 400 polls of 50 ms make the 20 s limit.
        for (int t = 0; t < 400; t++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 20 s");
    }
}
