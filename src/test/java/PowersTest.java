import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 4: the special attack (key 0), growing, fire and fireballs, losing the power on a hit, the
 * items used with # and *, each with its stock, and the shortage notice on an empty stock.
 * One game, played in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PowersTest {
    @BeforeClass
    public static void play() throws Exception {
        GameDriver.newGame();
        GameDriver.buyFullGame();
    }

    @Test
    public void a_specialAttackSpendsAStageAndOpensTheBlocksOnScreen() throws Exception {
        // Onto the entry pipe (columns 14-15), over which the block's mushroom will walk.
        for (int i = 0; i < 60 && mapX() < 215; i++) {
            GameDriver.hold(GameDriver.RIGHT, 1);
        }
        GameDriver.press(GameDriver.UP);
        GameDriver.hold(GameDriver.RIGHT, 3);
        GameDriver.until(() -> GameDriver.player().y == 256 && GameDriver.b("onGround"));
        // One of each, so a single use empties both; counters[1] is the stock for key 0.
        GameDriver.set("stage", 1); // stock given for the key
        GameDriver.counters()[1] = 1;
        GameDriver.press(GameDriver.KEY0);
        assertTrue(GameDriver.b("dazhaoActive"));
        assertEquals(0, GameDriver.i("stage"));
        assertEquals(0, GameDriver.counters()[1]);
        GameDriver.waitFor("dazhaoActive", false);
        // The mushroom block (row 14, column 8) opens and gives its mushroom to the small player.
        assertTrue(((Level) GameDriver.get("currentLevel")).itemCodes[14][8] < 0);
        // Type 2 is the mushroom, let out but not yet taken.
        assertTrue(actor(2).active);
        // Stage and stock are both 0 now, so the key shows the notice and starts no attack.
        pressOnEmptyStock(GameDriver.KEY0);
        assertFalse(GameDriver.b("dazhaoActive"));
    }

    @Test
    public void b_mushroomMakesSmallPlayerBig() throws Exception {
        // Type 3 is big, and the player field then points at the bigPlayer instance.
        waitForm(3);
        assertSame(GameDriver.get("bigPlayer"), GameDriver.player());
        assertFalse(actor(2).active);
    }

    @Test
    public void c_flowerItemMakesBigPlayerFireAndFireShoots() throws Exception {
        int[] c = GameDriver.counters();
        // With the flower stock empty, the key shows the notice and the player stays big.
        pressOnEmptyStock(GameDriver.STAR);
        assertEquals(3, GameDriver.player().type);
        // counters[4] is the flower stock, spent by '*'.
        c[4] = 1; // stock given for the key
        GameDriver.press(GameDriver.STAR);
        waitForm(5);
        assertSame(GameDriver.get("firePlayer"), GameDriver.player());
        assertEquals(0, c[4]);
        // A short LEFT turns the player so the fireball flies left.
        GameDriver.press(GameDriver.LEFT); // shoot to the left, away from the walker
        GameDriver.canvas.keyPressed(GameDriver.FIRE);
        GameDriver.until(() -> fireball() != null);
        GameDriver.canvas.keyReleased(GameDriver.FIRE);
        Actor ball = fireball();
        int x = ball.x;
        GameDriver.until(() -> ball.x < x);
    }

    @Test
    public void d_hitWhilePoweredShrinksWithoutLosingALife() throws Exception {
        // bonusSpeed holds the lives.
        int lives = GameDriver.i("bonusSpeed");
        // 150 is off the pipe's left side, so the player falls to the ground at 288.
        placeAt(150); // down from the pipe, not onto the walker
        GameDriver.until(() -> GameDriver.player().y == 288);
        placeAt(270); // past the entry pipe, where the first walker goes to and fro
        // Steps right one frame at a time until a walker's hit makes the player small (type 0), at
        // most 100 steps.
        for (int i = 0; i < 100 && GameDriver.player().type != 0; i++) {
            GameDriver.hold(GameDriver.RIGHT, 1);
        }
        waitForm(0);
        assertSame(GameDriver.get("smallPlayer"), GameDriver.player());
        // Shrinking leaves the player invincible and costs no life.
        assertTrue(GameDriver.player().invincible);
        assertFalse(GameDriver.b("dying"));
        assertEquals(lives, GameDriver.i("bonusSpeed"));
    }

    @Test
    public void e_growItemMakesSmallPlayerBig() throws Exception {
        placeAt(150); // back before the pipe, away from the walker
        int[] c = GameDriver.counters();
        // With the grow stock empty, the key shows the notice and the player stays small.
        pressOnEmptyStock(GameDriver.POUND);
        assertEquals(0, GameDriver.player().type);
        // counters[3] is the grow stock, spent by '#'.
        c[3] = 1; // stock given for the key
        GameDriver.press(GameDriver.POUND);
        waitForm(3);
        assertSame(GameDriver.get("bigPlayer"), GameDriver.player());
        assertEquals(0, c[3]);
    }

    /** The key on an empty stock shows the shortage notice, which clears itself after 50 frames. */
    private static void pressOnEmptyStock(int key) throws Exception {
        GameDriver.press(key);
        // gameOver serves as the notice's flag here and is set at once by the key.
        assertTrue(GameDriver.b("gameOver"));
        GameDriver.waitFor("gameOver", false);
    }

    /** Waits for the player to take the form of the type once the blink is over. */
    private static void waitForm(int type) throws Exception {
        // phaseStarted stays true during the blink, so the type alone is not enough.
        GameDriver.until(() -> GameDriver.player().type == type && !GameDriver.b("phaseStarted"));
    }

    private static int mapX() throws Exception {
        return GameDriver.player().x - GameDriver.i("mapScrollX");
    }

    /** Moves the map with the game's own scroll() so that the player stands at map x. */
    private static void placeAt(int mapX) throws Exception {
        GameDriver.call("scroll", mapX() - mapX, 0);
    }

    private static Actor fireball() throws Exception {
        for (Actor a : (Actor[]) GameDriver.get("fireballs")) {
            if (a.active) {
                return a;
            }
        }
        return null;
    }

    private static Actor actor(int type) throws Exception {
        Level level = (Level) GameDriver.get("currentLevel");
        for (int i = 0; i < level.actors.size(); i++) {
            Actor a = (Actor) level.actors.elementAt(i);
            if (a.type == type) {
                return a;
            }
        }
        return null;
    }
}
