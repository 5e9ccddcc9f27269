/*
 * Checks the order the trial opens when it runs out, and the shop, both unpaid and paid, on one
 * game with the tests run in name order. PaymentService.setPaid(true) is turned on only around the
 * presses that should pay and is reset in finally, so a failing wait cannot leave later tests
 * paid. The last test builds a second GameCanvas in the same JVM to see the grants read back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 8: the 'open' order when the trial ends, and the shop's five items; paid only by the test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    @Test
    public void a_trialEndUnpaidBackToMenuAndLockedOut() throws Exception {
        GameDriver.newGame();
        // The unpaid order sends the game back to the main menu with counters[0] still 0 and the
        // hud not busy.
        GameDriver.set("idleCount", 500); // skips the trial's 500 frames
        GameDriver.waitState(2);
        assertEquals(0, GameDriver.counters()[0]);
        assertFalse(((Button) GameDriver.get("hud")).isBusy());
        assertEquals(0, GameDriver.i("previousScreen")); // the order came from play
        // A new game reopens the order at once and lands in the menu again.
        GameDriver.press(GameDriver.FIRE);
        // A new game from the menu sets targetScene to 2 and then ends back in the menu, with
        // targetScene 0 and nothing unlocked.
        GameDriver.waitFor("targetScene", 2);
        GameDriver.until(() -> GameDriver.i("targetScene") == 0 && GameDriver.i("state") == 2);
        assertEquals(0, GameDriver.counters()[0]);
    }

    @Test
    public void b_trialEndPaidUnlocksAndPlayGoesOn() throws Exception {
        // FIRE starts a new game, which reopens the order and this time pays it.
        PaymentService.setPaid(true);
        try {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitFor("nextScreen", 1);
        } finally {
            PaymentService.setPaid(false);
        }
        // Paid: state 21, counters[0] set to 1 and the hud busy. The left softkey then carries on
        // into play.
        assertEquals(21, GameDriver.i("state"));
        assertEquals(1, GameDriver.counters()[0]);
        assertTrue(((Button) GameDriver.get("hud")).isBusy());
        GameDriver.press(GameDriver.LEFT_SOFT);
        playOn();
        GameDriver.frames(10);
        assertEquals(0, GameDriver.i("state"));
    }

    @Test
    public void c_shopUnpaidGrantsNothing() throws Exception {
        int[] before = GameDriver.counters().clone();
        // The right softkey in play opens the shop (state 20). In each pass, the left softkey
        // orders the current tab and RIGHT moves on, and the test checks that the tabs run 0 to 4.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20);
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(tab, GameDriver.i("selectedTab"));
            GameDriver.press(GameDriver.LEFT_SOFT);
            GameDriver.press(GameDriver.RIGHT);
        }
        assertArrayEquals(before, GameDriver.counters());
        assertFalse(GameDriver.b("fullVersion"));
        assertEquals(20, GameDriver.i("state"));
    }

    @Test
    public void d_shopPaidGrantsAndSaves() throws Exception {
        int[] c = GameDriver.counters().clone();
        int stage = GameDriver.i("stage");
        int lives = GameDriver.i("bonusSpeed");
        String[] codes = {"02", "03", "04", "05"};
        PaymentService.setPaid(true);
        try {
            for (int tab = 0; tab < 5; tab++) {
                // Cleared before each order, so a code that is checked can only come from that
                // press. Tab 4 reports no checked code.
                PaymentService.reportedCode = null;
                GameDriver.press(GameDriver.LEFT_SOFT);
                if (tab < 4) {
                    assertEquals(codes[tab], PaymentService.reportedCode);
                }
                GameDriver.press(GameDriver.RIGHT);
            }
        } finally {
            PaymentService.setPaid(false);
        }
        // The combined grants of the five tabs: +10 to counters 3 and 4, +5 to counters 1 and 2,
        // counter 5 set to 1, and +5 each to stage and lives.
        c[3] += 10;
        c[4] += 10;
        c[1] += 5;
        c[2] += 5;
        c[5] = 1;
        assertArrayEquals(c, GameDriver.counters());
        assertEquals(stage + 5, GameDriver.i("stage"));
        assertEquals(lives + 5, GameDriver.i("bonusSpeed"));
        assertTrue(GameDriver.b("fullVersion"));
        // Bought once, the save feature is not ordered again.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertTrue(GameDriver.b("purchased"));
        // A game started afresh reads every grant back from the stores.
        GameCanvas fresh = new GameCanvas();
        GameDriver.field("running").set(fresh, false);
        assertArrayEquals(c, GameDriver.counters());
        assertTrue(GameDriver.field("fullVersion").getBoolean(fresh));
        assertTrue(((Button) GameDriver.field("hud").get(fresh)).isBusy());
    }

    /** Past the level intro card into play. */
    private static void playOn() throws Exception {
        // The same steps as the end of GameDriver.newGame: wait for play and the end of the intro
        // card, then press FIRE and wait out the key prompt.
        GameDriver.waitState(0);
        GameDriver.waitFor("showLevelIntro", false);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameDriver.i("keyPromptTimer") >= 120);
    }
}
