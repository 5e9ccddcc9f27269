import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 3: new game, intro card, level 1 by keys (walk, run, jumps, crouch, coins, a block, an item,
 * an enemy, the HUD counters). SaveTest plays the full version's overwrite prompt. Level 1: item
 * block at column 8, entry pipe at 14-15 under free coins, a walker beyond it.
 */
public class PlayTest {
    @Test
    public void playsLevelOneByKeys() throws Exception {
        // New game from the menu: the level intro card, then the key prompt until fire.
        GameDriver.toMenu();
        // In this class's own JVM the menu opens on entry 0, new game.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(0);
        assertTrue(GameDriver.b("showLevelIntro"));
        GameDriver.waitFor("showLevelIntro", false);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameDriver.i("keyPromptTimer") >= 120);
        // level is static; Field.get ignores the canvas for static fields.
        assertEquals(1, GameDriver.i("level"));
        assertEquals(0, GameDriver.player().type);
        assertEquals(288, GameDriver.player().y);
        assertEquals(0, GameDriver.i("score") + GameDriver.i("coins"));
        // bonusSpeed holds the lives, and a new game starts with at least one.
        assertTrue(GameDriver.i("bonusSpeed") > 0);

        // Key 3 jumps up and right, key 1 up and left.
        assertEquals(288, jump(GameDriver.KEY3, 2));
        int x = mapX();
        assertTrue(x > 60);
        assertEquals(288, jump(GameDriver.KEY1, 2));
        // Key 1 carried the player more than 40 px back to the left.
        assertTrue(mapX() < x - 40);
        assertTrue(GameDriver.player().facingLeft);

        // The item block lets out a mushroom that runs along the blocks and over the pipe. Held
        // right, the walk speeds up to the run and the pipe stops the player; a jump onto it takes
        // free coins (50 points each), and there the mushroom makes the player big.
        placeAt(136);
        jump(GameDriver.UP, 0);
        GameDriver.canvas.keyPressed(GameDriver.RIGHT);
        // 218 is where the pipe, starting at x 224, stops the player. The jump then lands on it
        // past 230.
        GameDriver.until(() -> mapX() == 218);
        GameDriver.canvas.keyPressed(GameDriver.UP);
        GameDriver.until(() -> mapX() >= 230);
        // A bonus of 2 is the run speed reached by holding RIGHT.
        assertEquals(2, GameDriver.i("rightSpeedBonus"));
        GameDriver.canvas.keyReleased(GameDriver.RIGHT);
        // 256 is the pipe's top, 32 px above the ground.
        assertEquals(256, land());
        GameDriver.until(() -> GameDriver.player().type == 3);
        assertTrue(GameDriver.i("coins") > 0);
        // 50 points a coin with nothing else scored yet, so 4 coins make 200.
        assertEquals(50 * GameDriver.i("coins"), GameDriver.i("score"));

        // Key 3 leaps off the pipe to the right; down held there is the crouch.
        assertEquals(288, jump(GameDriver.KEY3, 2));
        assertTrue(mapX() > 256);
        GameDriver.canvas.keyPressed(GameDriver.DOWN);
        GameDriver.frames(3);
        // Action 5 is the crouch.
        assertEquals(5, GameDriver.player().action);
        GameDriver.canvas.keyReleased(GameDriver.DOWN);

        // Jumped on, the walker is knocked out for 100 points.
        Actor walker = actor(8);
        GameDriver.until(() -> {
            int d = walker.x - GameDriver.player().x;
            if (Math.abs(d) < 40 && d > 0 == walker.facingLeft) {
                jump(GameDriver.UP, 0);
            } else if (Math.abs(d) > 48) {
                GameDriver.hold(d > 0 ? GameDriver.RIGHT : GameDriver.LEFT, 1);
            }
            return walker.action != 0;
        });
        assertEquals(1, walker.action);
        // The walker adds 100 points, and type 3 shows the player took no hit.
        assertEquals(50 * GameDriver.i("coins") + 100, GameDriver.i("score"));
        assertEquals(3, GameDriver.player().type);
    }

    private static int jump(int key, int frames) throws Exception {
        GameDriver.hold(key, 3 + frames);
        return land();
    }

    private static int land() throws Exception {
        GameDriver.canvas.keyReleased(GameDriver.UP);
        GameDriver.until(() -> !GameDriver.b("inJump") && GameDriver.b("onGround"));
        return GameDriver.player().y;
    }

    private static int mapX() throws Exception {
        return GameDriver.player().x - GameDriver.i("mapScrollX");
    }

    /** Moves the map with the game's own scroll() so that the player stands at map x. */
    private static void placeAt(int x) throws Exception {
        // For example, at map x 200, placeAt(136) calls scroll(64, 0).
        GameDriver.call("scroll", mapX() - x, 0);
        GameDriver.frames(2);
    }

    private static Actor actor(int type) throws Exception {
        for (Object o : ((Level) GameDriver.get("currentLevel")).actors) {
            if (((Actor) o).type == type) {
                return (Actor) o;
            }
        }
        // Null when the level has no actor of that type.
        return null;
    }
}
