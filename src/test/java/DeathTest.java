import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 6: dying by enemy contact while small and by falling into a pit, losing a life, the level
 * restarting with its intro card, and game over back to the main menu. One game, played in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {
    /**
     * Tests run by name, a_ to c_, and share one game: each one starts where the previous left
     * off.
     */
    @Test
    public void a_losingTheLastLifeEndsInTheMainMenu() throws Exception {
        GameDriver.newGame();
        // The tests read the life count from bonusSpeed; a new game starts with one.
        assertEquals(1, GameDriver.i("bonusSpeed"));
        runIntoWalker();
        assertEquals(0, GameDriver.i("bonusSpeed"));
        // counters()[2] follows the same count.
        assertEquals(0, GameDriver.counters()[2]);
        // With no life left the game goes to state 2, the main menu.
        GameDriver.waitState(2);
    }

    @Test
    public void b_enemyContactWhileSmallCostsALifeAndRestartsTheLevel() throws Exception {
        // Menu entry 0 starts a new game from the main menu.
        GameDriver.set("menuIndex", 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(0);
        GameDriver.waitFor("showLevelIntro", false);
        assertEquals(1, GameDriver.i("bonusSpeed")); // the next game starts with one life again
        GameDriver.buyFullGame();
        buyLives();
        int lives = GameDriver.i("bonusSpeed");
        runIntoWalker();
        assertEquals(lives - 1, GameDriver.i("bonusSpeed"));
        assertEquals(lives - 1, GameDriver.counters()[2]);
        restarted();
    }

    @Test
    public void c_fallingIntoThePitCostsALife() throws Exception {
        int lives = GameDriver.i("bonusSpeed");
        placeAt(592); // over the pit, columns 36-37
        GameDriver.waitFor("dying", true);
        // Below the 320 px screen: the player fell into the pit rather than being hit.
        assertTrue(GameDriver.player().y > 400);
        assertEquals(lives - 1, GameDriver.i("bonusSpeed"));
        restarted();
    }

    /** Places the small player past the entry pipe and walks on until the first walker kills it. */
    private static void runIntoWalker() throws Exception {
        placeAt(270);
        // At most 100 steps, so a missed walker fails the assert below instead of looping on.
        for (int i = 0; i < 100 && !GameDriver.b("dying"); i++) {
            GameDriver.hold(GameDriver.RIGHT, 1);
        }
        assertTrue(GameDriver.b("dying"));
        // Still on screen: the walker, not the pit, caused the death.
        assertTrue(GameDriver.player().y < 320);
    }

    /** Moves the map with the game's own scroll() so that the player stands at map x. */
    private static void placeAt(int mapX) throws Exception {
        // With the player at x 16, mapScrollX 0 and mapX 270, this scrolls by -254.
        GameDriver.call("scroll", GameDriver.player().x - GameDriver.i("mapScrollX") - mapX, 0);
    }

    /** After the death the level starts again from its intro card, with a small player at the start. */
    private static void restarted() throws Exception {
        GameDriver.waitFor("showLevelIntro", true);
        GameDriver.waitFor("showLevelIntro", false);
        assertEquals(0, GameDriver.i("state"));
        assertEquals(1, GameDriver.i("level"));
        assertFalse(GameDriver.b("dying"));
        assertEquals(0, GameDriver.i("mapScrollX"));
        assertEquals(0, GameDriver.player().type);
        // 16 is the player's start x, with the map scrolled back to 0.
        assertEquals(16, GameDriver.player().x);
    }

    /** Buys five lives in the shop (right softkey during play), paid through the stand-in. */
    private static void buyLives() throws Exception {
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(20);
        // At most five presses to reach tab 3, the lives pack.
        for (int i = 0; i < 5 && GameDriver.i("selectedTab") != 3; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        int lives = GameDriver.i("bonusSpeed");
        // Payments succeed only inside this try; finally restores the default so later tests are
        // not paid.
        PaymentService.setPaid(true);
        try {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.until(() -> GameDriver.i("bonusSpeed") == lives + 5);
        } finally {
            PaymentService.setPaid(false);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(0);
    }
}
