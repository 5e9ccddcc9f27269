import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: intro logos, the sound settings screen, loading, the main menu. */
public class StartTest {
    @Test
    public void logosThenSettingsThenMenu() throws Exception {
        GameDriver.start();
        assertEquals(1, GameDriver.i("state"));
        // -1 marks the settings screen reached at start; from the in-game menu it is 2.
        assertEquals(-1, GameDriver.i("lastChoice"));
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(2);
        assertTrue(GameDriver.get("menuIcons") != null);
    }
}
