import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 7: the full version saves at the end of each level; 'continue' loads it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @Test
    public void a_levelEndSavesAndContinueLoads() throws Exception {
        // Methods run in name order, so b_ relies on the save and the running level-2 game this
        // test leaves.
        GameDriver.toMenu();
        // Without the save feature, 'continue' (entry 1) is skipped.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(2, GameDriver.i("menuIndex"));
        // Steps back so that FIRE in play() confirms the entry the menu started on.
        GameDriver.press(GameDriver.LEFT);
        play();
        GameDriver.buyFullGame();
        buySaveFeature();
        finishLevel();
        // The save holds level 2 (a failed load would reset to level 1 and show the notice).
        toMainMenu();
        GameDriver.press(GameDriver.RIGHT);
        // With the save feature bought, RIGHT now stops on 'continue'.
        assertEquals(1, GameDriver.i("menuIndex"));
        GameDriver.press(GameDriver.FIRE);
        assertFalse(GameDriver.b("emptySaveMsg"));
        GameDriver.waitState(0);
        assertEquals(2, GameDriver.i("level"));
    }

    @Test
    public void b_newGameOverSaveAsksThenWipesIt() throws Exception {
        toMainMenu();
        GameDriver.press(GameDriver.FIRE);
        // A new game while a save exists asks first; LEFT_SOFT answers yes.
        GameDriver.waitFor("overwriteConfirm", true);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(0);
        assertEquals(1, GameDriver.i("level"));
        // The wiped save counts as empty: 'continue' shows the notice and stays in the menu.
        toMainMenu();
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameDriver.b("emptySaveMsg"));
        // 2 is the main-menu state that toMainMenu waits for.
        assertEquals(2, GameDriver.i("state"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertFalse(GameDriver.b("emptySaveMsg"));
    }

    /** Confirms the menu entry and plays past the level intro card. */
    private static void play() throws Exception {
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(0);
        GameDriver.waitFor("showLevelIntro", false);
        GameDriver.press(GameDriver.FIRE);
        // toMainMenu waits for the same count before it uses the soft keys.
        GameDriver.until(() -> GameDriver.i("keyPromptTimer") >= 120);
    }

    /** In-game menu, 'back to the main menu', yes. */
    private static void toMainMenu() throws Exception {
        GameDriver.waitFor("showLevelIntro", false);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameDriver.i("keyPromptTimer") >= 120);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(10);
        // Three steps down reach 'back to the main menu'.
        for (int k = 0; k < 3; k++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        // 16 is the yes/no prompt; LEFT_SOFT answers yes.
        GameDriver.waitState(16);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(2);
    }

    /** Shop tab 4, paid through the stand-in's test call. */
    private static void buySaveFeature() throws Exception {
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20);
        GameDriver.press(GameDriver.LEFT);
        // Only this one press is answered paid; finally resets it even if the press throws.
        PaymentService.setPaid(true);
        try {
            GameDriver.press(GameDriver.LEFT_SOFT);
        } finally {
            PaymentService.setPaid(false);
        }
        assertTrue(GameDriver.b("fullVersion"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(0);
    }

    /** Skips the walk with the game's own scroll (past the exit pipe), then runs into the pole. */
    private static void finishLevel() throws Exception {
        // Moves the player on by 1150 map px, beyond the exit pipe at columns 70-71 (x 1120 to
        // 1151 at 16 px a tile).
        GameDriver.call("scroll", -1150, 0);
        GameDriver.canvas.keyPressed(GameDriver.RIGHT);
        try {
            GameDriver.until(() -> GameDriver.i("level") == 2);
        } finally {
            // Released even on a timeout, so RIGHT is not left held for the next test.
            GameDriver.canvas.keyReleased(GameDriver.RIGHT);
        }
        GameDriver.waitFor("showLevelIntro", true);
    }
}
