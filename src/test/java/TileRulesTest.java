import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tile rules under job 3: collision against tiles (tryMove, pushSprite, hitsSolid) and the
 * block codes of Level. Level 1: blocks in row 14 at columns 8 (item), 9 and 11 (bricks), 10
 * (coin), 12 (multi-coin), the special-attack block at row 10 column 10, the entry pipe at
 * columns 14-15, a hidden 1-up block at column 26, the pit at 36-37, the exit pipe at 70-71.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TileRulesTest {
    /**
     * Lowest y seen in the last jump; a smaller y is higher on screen.
     */
    private static int top;

    @Test
    public void a_collision() throws Exception {
        // The only newGame; b_ and z_ run after this (names sorted) and keep its level.
        GameDriver.newGame();
        GameDriver.frames(5);
        assertEquals(288, GameDriver.player().y);
        assertTrue(GameDriver.b("onGround"));

        // A hidden block is no tile until bumped: it stops the head, lets out its 1-up and turns
        // solid.
        assertEquals(0, level().tileAt(1, 14, 26));
        // Column 26 spans x 416 to 431.
        placeAt(424);
        assertEquals(288, jump(GameDriver.UP));
        assertEquals(256, top);
        assertEquals(2, actorAt(14, 26).type);
        GameDriver.until(() -> level().itemCodes[14][26] == -3);
        assertEquals(1, level().tileAt(1, 14, 26));

        // Walking left into the exit pipe stops flush with its right side.
        placeAt(1200);
        GameDriver.canvas.keyPressed(GameDriver.LEFT);
        // 1158 = 72 * 16 + 6. Three more frames with LEFT held show it stays there.
        GameDriver.until(() -> mapX() == 72 * 16 + 6);
        GameDriver.frames(3);
        GameDriver.canvas.keyReleased(GameDriver.LEFT);
        assertEquals(72 * 16 + 6, mapX());
        assertEquals(288, GameDriver.player().y);
    }

    @Test
    public void b_blockCodes() throws Exception {
        Level l = level();
        // A small player only shakes a brick.
        placeAt(152);
        assertEquals(288, jump(GameDriver.UP));
        assertEquals(256, top);
        assertEquals(1, l.tileAt(1, 14, 9));
        // -2 marks a broken brick, as the last case shows.
        assertNotEquals(-2, l.brickStates[14][9]);

        // The coin block gives one coin, then is used up and stays solid.
        placeAt(168);
        jump(GameDriver.UP);
        assertEquals(1, GameDriver.i("coins"));
        GameDriver.until(() -> l.itemCodes[14][10] == -3);
        jump(GameDriver.UP);
        assertEquals(1, GameDriver.i("coins"));
        assertEquals(1, l.tileAt(1, 14, 10));

        // The multi-coin block gives a coin a bump and stays a multi-coin block.
        placeAt(200);
        jump(GameDriver.UP);
        // The block's code comes back to 4 before it can be bumped again.
        GameDriver.until(() -> l.itemCodes[14][12] == 4);
        jump(GameDriver.UP);
        // 3 coins: one from the coin block, two from these bumps.
        assertEquals(3, GameDriver.i("coins"));

        // The item block gives a small player the mushroom, which makes it big on the pipe.
        placeAt(136);
        jump(GameDriver.UP);
        Actor mushroom = actorAt(14, 8);
        assertEquals(2, mushroom.type);
        assertTrue(mushroom.active);
        GameDriver.canvas.keyPressed(GameDriver.RIGHT);
        // 218 is 6 px short of column 14 (x 224), the mirror of 72 * 16 + 6 at the exit pipe.
        GameDriver.until(() -> mapX() == 218);
        GameDriver.canvas.keyPressed(GameDriver.UP);
        GameDriver.until(() -> mapX() >= 230);
        GameDriver.canvas.keyReleased(GameDriver.RIGHT);
        land();
        GameDriver.until(() -> GameDriver.player().type == 3);

        // Key 1 from the pipe lands on the blocks; from there the special-attack block gives its
        // item.
        assertEquals(224, jump(GameDriver.KEY1));
        placeAt(168);
        jump(GameDriver.UP);
        assertEquals(14, actorAt(10, 10).type);

        // A big player breaks a brick: it is no tile any more.
        placeAt(100);
        // 100 is left of the blocks (column 8 starts at 128), so the player drops to the ground
        // before the next jump.
        land();
        placeAt(184);
        jump(GameDriver.UP);
        assertEquals(-2, l.brickStates[14][11]);
        assertEquals(0, l.tileAt(1, 14, 11));
    }

    @Test
    public void z_pitHasNoGround() throws Exception {
        placeAt(592);
        GameDriver.until(() -> GameDriver.b("dying"));
        // Below 288, the ground y in this level.
        assertTrue(GameDriver.player().y > 320);
    }

    /** Presses the key and returns the player's y once it has landed; top is its highest y. */
    private static int jump(int key) throws Exception {
        GameDriver.canvas.keyPressed(key);
        // Starts from the y before takeoff, so top is never below it.
        top = GameDriver.player().y;
        GameDriver.until(() -> GameDriver.b("inJump"));
        GameDriver.canvas.keyReleased(key);
        return land();
    }

    private static int land() throws Exception {
        GameDriver.canvas.keyReleased(GameDriver.UP);
        // Gives up after about 4000 × 5 ms = 20 s and returns the y as it is then.
        for (int t = 0; t < 4000 && (GameDriver.b("inJump") || !GameDriver.b("onGround")); t++) {
            top = Math.min(top, GameDriver.player().y);
            Thread.sleep(5);
        }
        return GameDriver.player().y;
    }

    private static Level level() throws Exception {
        return (Level) GameDriver.get("currentLevel");
    }

    private static int mapX() throws Exception {
        return GameDriver.player().x - GameDriver.i("mapScrollX");
    }

    /** Moves the map with the game's own scroll() so that the player stands at map x. */
    private static void placeAt(int x) throws Exception {
        // Shifting the map by mapX() - x leaves mapX() equal to x; the two frames let the move
        // take effect.
        GameDriver.call("scroll", mapX() - x, 0);
        GameDriver.frames(2);
    }

    /** The item actor a block at the cell let out. */
    private static Actor actorAt(int row, int col) throws Exception {
        for (Object o : level().actors) {
            Actor a = (Actor) o;
            if (a.type != 7 && a.active && a.gridRow == row && a.gridCol == col) {
                return a;
            }
        }
        // null when no block at that cell has let out an active item.
        return null;
    }
}
