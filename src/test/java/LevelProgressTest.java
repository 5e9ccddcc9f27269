import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 5: the goal, fireworks and next level; the drain pipe; the sky vine; the boss of level 5;
 * the last level. The tests play on in order, each ending at the next level.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelProgressTest {
    /**
     * The player's position on the map is screen x less the scroll, which goes negative as the map
     * moves on. For example, x 120 at scroll -1000 is map x 1120.
     */
    private static int mapX() throws Exception {
        return GameDriver.player().x - GameDriver.i("mapScrollX");
    }

    /**
     * Raw key events, without the frame waits that press adds, so keys can stay down across polls.
     */
    private static void key(int code, boolean down) {
        if (down) {
            GameDriver.canvas.keyPressed(code);
        } else {
            GameDriver.canvas.keyReleased(code);
        }
    }

    /** Holds RIGHT, jumping at once and whenever the player is held up, until done holds. */
    private static void runRight(Callable<Boolean> done) throws Exception {
        key(GameDriver.RIGHT, true);
        // last starts at the current map x, so the first poll sees no movement and jumps at once.
        // After that UP is down only while map x stands still between polls.
        for (int t = 0, last = mapX(); !done.call(); t++, Thread.sleep(50)) {
            // 600 polls of 50 ms give 30 s before the run counts as stuck.
            assertTrue("stuck at map x " + mapX(), t < 600);
            key(GameDriver.UP, mapX() == last);
            last = mapX();
        }
        key(GameDriver.RIGHT, false);
        key(GameDriver.UP, false);
    }

    /** Runs to the goal pole, through the fireworks and the overlay, into the next level. */
    private static void finishLevel() throws Exception {
        // level is static and already holds the next level once finishing is set.
        int next = GameCanvas.level + 1;
        runRight(() -> GameDriver.b("finishing"));
        assertEquals(next, GameCanvas.level);
        GameDriver.waitFor("showLevelIntro", true);
        GameDriver.waitFor("showLevelIntro", false);
        // Each new level starts unscrolled, with the player at screen x 16.
        assertEquals(0, GameDriver.i("mapScrollX"));
        assertEquals(16, GameDriver.player().x);
    }

    @Test
    public void a_goalFireworksNextLevel() throws Exception {
        GameDriver.newGame();
        // Bought so that the trial's end cannot stop the run through several levels.
        GameDriver.buyFullGame();
        GameDriver.waitState(0);
        Object map = GameDriver.get("currentLevel");
        // A scroll of -1000 moves the map straight to the stretch before the goal.
        GameDriver.call("scroll", -1000, 0);
        // controlsLocked marks the pole as reached; the fireworks come next, and finishing only
        // after them.
        runRight(() -> GameDriver.b("controlsLocked"));
        GameDriver.until(() -> ((Actor[]) GameDriver.get("wavePieces"))[0].active);
        GameDriver.waitFor("finishing", true);
        assertEquals(2, GameCanvas.level);
        GameDriver.waitFor("showLevelIntro", true);
        GameDriver.waitFor("showLevelIntro", false);
        assertEquals(0, GameDriver.i("state"));
        assertTrue(GameDriver.get("currentLevel") != map);
    }

    @Test
    public void b_drainInAndOut() throws Exception {
        Object map = GameDriver.get("currentLevel");
        // Onto the entry pipe (columns 14-15), then down it.
        runRight(() -> mapX() >= 236);
        GameDriver.until(() -> GameDriver.player().y == 256);
        key(GameDriver.DOWN, true);
        GameDriver.waitFor("sinkingIntoPipe", true);
        GameDriver.until(() -> GameDriver.get("currentLevel") == GameDriver.get("drainMap"));
        key(GameDriver.DOWN, false);
        // Through the drain to its exit, and up out of the exit pipe (columns 70-71).
        runRight(() -> GameDriver.b("risingFromPipe"));
        GameDriver.waitFor("risingFromPipe", false);
        assertSame(map, GameDriver.get("currentLevel"));
        // The exit pipe, columns 70-71, spans map x 1120 to 1151, hence the bounds on map x below.
        assertEquals(120, GameDriver.player().x);
        assertEquals(256, GameDriver.player().y);
        assertTrue(mapX() > 1120 && mapX() < 1152);
        finishLevel();
    }

    @Test
    public void c_skyVineUpAndBack() throws Exception {
        Object map = GameDriver.get("currentLevel");
        // Past the pit, under the vine block (column 42), bump it, then jump onto it.
        GameDriver.call("scroll", -600, 0);
        key(GameDriver.RIGHT, true);
        GameDriver.until(() -> mapX() >= 678);
        key(GameDriver.RIGHT, false);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFor("vineSprouted", true);
        key(GameDriver.LEFT, true);
        GameDriver.until(() -> mapX() <= 630);
        key(GameDriver.LEFT, false);
        runRight(() -> mapX() >= 668);
        GameDriver.until(() -> GameDriver.get("currentLevel") == GameDriver.get("bonusLevel"));
        // Off the vine onto the cloud, which carries the player across the sky and drops it.
        GameDriver.until(() -> GameDriver.player().y < 270);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.until(() -> GameDriver.get("currentLevel") == map);
        // Back on the level, the vine is gone again.
        assertFalse(GameDriver.b("vineSprouted"));
        finishLevel();
    }

    @Test
    public void d_bossOfLevel5() throws Exception {
        // Level 4 is run through only to reach the boss level.
        GameDriver.call("scroll", -1000, 0);
        finishLevel();
        assertEquals(5, GameCanvas.level);
        assertTrue(GameDriver.b("bossLevel"));
        Actor boss = (Actor) GameDriver.get("bossActor");
        boolean crossing = false;
        // Polls every 10 ms, at most 18000 times (about 3 min), and fails if the player dies.
        for (int t = 0; boss.hitPoints > 0; t++, Thread.sleep(10)) {
            assertTrue(t < 18000 && !GameDriver.b("dying"));
            Actor p = GameDriver.player();
            // Only boss states 0 and 1 can be jumped on. y 288 is the ground.
            boolean stompable = boss.state == 0 || boss.state == 1;
            boolean ground = p.y == 288 && !GameDriver.b("jumpRising");
            int d = p.x - boss.x;
            int target;
            if (ground && d < 0) {
                // Left of the boss: jump over it when it stands or comes this way.
                crossing = d > -60 && (boss.state != 1 || boss.facingLeft);
                // When crossing, aim 44 px past the boss's x; otherwise stay 60 px to its left.
                target = crossing ? boss.x + 44 : boss.x - 60;
                key(GameDriver.UP, crossing);
            } else if (ground) {
                // Right of it: wait at the edge, out of its reach; jump when it comes near.
                crossing = false;
                key(GameDriver.UP, stompable && d < 60);
                // 234 is the waiting spot at the edge.
                target = stompable && d < 60 ? boss.x + 28 : 234;
            } else {
                // In the air keep 28 px off its centre; close in only when falling past its top.
                boolean dive = stompable && p.y >= 238 && p.y < 268 && !GameDriver.b("jumpRising");
                target = crossing ? boss.x + 44 : dive ? boss.x : boss.x + (d >= 0 ? 28 : -28);
            }
            // A 3 px dead band keeps LEFT and RIGHT from flickering around the target.
            key(GameDriver.LEFT, target < p.x - 3);
            key(GameDriver.RIGHT, target > p.x + 3);
        }
        key(GameDriver.LEFT, false);
        key(GameDriver.RIGHT, false);
        GameDriver.waitFor("finishing", true);
        assertEquals(6, GameCanvas.level);
        GameDriver.waitFor("showLevelIntro", true);
        GameDriver.waitFor("showLevelIntro", false);
        assertFalse(GameDriver.b("bossLevel"));
    }

    @Test
    public void e_lastLevelResetsGame() throws Exception {
        // Skips levels 6 to 24 and the last boss: finishing level 25 leads to level 26.
        GameCanvas.level = 25;
        GameDriver.call("scroll", -1000, 0);
        runRight(() -> GameDriver.b("finishing"));
        assertEquals(26, GameCanvas.level);
        // After the last level the game goes back to the main menu, with level reset to 1.
        GameDriver.waitState(2);
        assertEquals(1, GameCanvas.level);
    }
}
