/*
 * Walks the main menu's screens and checks that each one returns to the menu with the cursor where
 * it was. Both tests share one game: the first leaves the cursor on the last entry (6), which the
 * second selects at once. Menu indexes run 0 to 6 and wrap at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Job 10: the main menu's settings, help, about and exit confirm ('more games': MoreGamesTest).
 * /qy has tip=false, so the exit entry opens the exit confirm (state 15); the notice screen
 * (state 18) cannot be reached.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * Each call is a full press, so the cursor moves one entry per press.
     */
    private static void right(int times) throws Exception {
        for (int n = 0; n < times; n++) {
            GameDriver.press(GameDriver.RIGHT);
        }
    }

    @Test
    public void a_settingsHelpAboutAndExitConfirmReturnToMenu() throws Exception {
        GameDriver.toMenu();
        right(1);
        assertEquals("continue is skipped without the full version", 2, GameDriver.i("menuIndex"));
        // Index 3 opens the same settings screen (state 1) that follows the logos; the left
        // softkey goes back.
        right(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);
        assertEquals(1, GameDriver.i("lastChoice"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(2);
        right(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(5);
        assertEquals(1, GameDriver.i("lastChoice"));
        // Six frames of DOWN scroll the help text below 0, and twenty frames of UP must bring it
        // back to exactly 0.
        GameDriver.hold(GameDriver.DOWN, 6);
        assertTrue(GameDriver.i("helpScroll") < 0);
        GameDriver.hold(GameDriver.UP, 20);
        assertEquals(0, GameDriver.i("helpScroll"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(2);

        // Index 5 opens the about screen (state 6).
        right(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(6);
        String[] credits = (String[]) GameDriver.get("infoLines");
        assertEquals("the two lines of the credits in /qy", 2, credits.length);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(2);

        // Index 6 opens the exit confirm; the right softkey declines it.
        right(1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(15);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(2);
        right(1);
        assertEquals("the menu wraps", 0, GameDriver.i("menuIndex"));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(6, GameDriver.i("menuIndex"));
    }

    /** 'Yes' ends the MIDlet: the emulator drops its context and starts its own launcher. */
    @Test
    public void b_exitConfirmYesEndsTheMidlet() throws Exception {
        // The MIDlet context exists before 'yes' and is gone after it.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(15);
        assertNotNull(MIDletBridge.getMIDletContext(DmgMIDlet.midlet));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.until(() -> MIDletBridge.getMIDletContext(DmgMIDlet.midlet) == null);
    }
}
