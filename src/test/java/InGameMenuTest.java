/*
 * Exercises the in-game menu and the pause on one running game, with the tests run in name order
 * so that each starts where the last one left off. The first test starts play, the second begins
 * in play, and the third begins in the in-game menu that the second leaves open. States are read
 * through GameDriver: 0 is play, 10 the in-game menu, 5 help, 16 the confirm screen, 9 the pause
 * and 2 the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 9: the in-game menu (continue, help, back to the main menu; settings in SoundTest), the pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {
    /**
     * Opens the in-game menu from play, checks that the cursor starts on entry 0, then moves it
     * down index times and selects. For example, index 2 means two DOWN presses, which select
     * help.
     */
    private static void menuEntry(int index) throws Exception {
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(10);
        assertEquals(0, GameDriver.i("menuIndex"));
        for (int n = 0; n < index; n++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
    }

    /** Another screen covers the game, as an incoming call does, then the game is shown again. */
    private static void hideAndShow() throws Exception {
        // Making a Form current hides the canvas. The four frames (200 ms) give the game time to
        // react before the canvas is shown again.
        Display display = Display.getDisplay(DmgMIDlet.midlet);
        display.setCurrent(new Form("call"));
        GameDriver.frames(4);
        display.setCurrent(GameDriver.canvas);
        GameDriver.frames(4);
    }

    @Test
    public void a_continueAndHelpReturnToPlay() throws Exception {
        GameDriver.newGame();
        menuEntry(0);
        GameDriver.waitState(0);

        // Entry 2 opens help (state 5) and records lastChoice 2. Leaving help with the right
        // softkey keeps the cursor on 2, so one DOWN gives 3.
        menuEntry(2);
        GameDriver.waitState(5);
        assertEquals(2, GameDriver.i("lastChoice"));
        assertTrue(((String[]) GameDriver.get("helpLines")).length > 1);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(10);

        GameDriver.press(GameDriver.DOWN);
        assertEquals(3, GameDriver.i("menuIndex"));
        // Entry 3 opens the confirm screen. The right softkey declines it, and a second right
        // softkey leaves the menu for play.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(10);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(0);
    }

    @Test
    public void b_hidingPausesAndTheRightSoftkeyResumes() throws Exception {
        hideAndShow();
        // Hiding play pauses the game and stores 0 as the state to resume.
        assertEquals(9, GameDriver.i("state"));
        assertEquals(0, GameDriver.i("stateBeforePause"));
        // hidden again while paused: the state to go back to is kept
        hideAndShow();
        assertEquals(9, GameDriver.i("state"));
        assertEquals(0, GameDriver.i("stateBeforePause"));
        // Ten frames of RIGHT while paused must leave the player's x as it was.
        int x = GameDriver.player().x;
        GameDriver.hold(GameDriver.RIGHT, 10);
        assertEquals("no play while paused", x, GameDriver.player().x);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(0);

        // hidden in the in-game menu: it comes back to the menu
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(10);
        // This time the pause stores 10, so the right softkey resumes into the menu rather than
        // play.
        hideAndShow();
        assertEquals(9, GameDriver.i("state"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(10);
    }

    @Test
    public void c_backToMainMenuAfterConfirm() throws Exception {
        // Relies on the previous test leaving the in-game menu open; three DOWN presses reach the
        // back-to-main-menu entry.
        for (int n = 0; n < 3; n++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(16);
        // Confirming with the left softkey lands in the main menu (state 2), which has seven
        // icons, and the level is cleared.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(2);
        assertEquals(7, ((Object[]) GameDriver.get("menuIcons")).length);
        assertNull(GameDriver.get("currentLevel"));
    }
}
