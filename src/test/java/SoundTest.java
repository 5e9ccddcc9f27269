/*
 * Checks the music and effects volume settings by driving the running game through GameDriver and
 * reading each MusicPlayer's volume and stopped fields. Test a sets both levels on the settings
 * screen shown at start, then starts a game and checks that its music and every listed effect take
 * those levels. Test b reopens the settings from the in-game menu. It relies on test a leaving a
 * game in play, which the name-ascending method order guarantees.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 2: music and effects volume, 0 to 6, from the start and from the in-game menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    /** Every effect that refreshSoundSettings gives the effects volume of coinSound. */
    private static final String[] EFFECTS = {"caiguaiSound", "dieSound", "dingchumoguSound", "guoguanSound",
            "jiarenSound", "laqiSound", "lihuaSound", "meidingsuiSound", "zhangdaSound", "bianxiaoSound", "dazhaoSound",
            "tiaoSound", "eatxieziSound", "zdSound", "zdoverSound"};

    /**
     * Looks up a game field by name and casts it, so the asserts can read the player's volume and
     * stopped fields directly.
     */
    private static MusicPlayer sound(String name) throws Exception {
        return (MusicPlayer) GameDriver.get(name);
    }

    private static void press(int key, int times) throws Exception {
        for (int n = 0; n < times; n++) {
            GameDriver.press(key);
        }
    }

    @Test
    public void a_settingsAtStartStepBetweenZeroAndSixAndCarryIntoPlay() throws Exception {
        GameDriver.start();
        assertEquals(0, GameDriver.i("selectedRow"));
        // Seven presses are one more than the range holds, so reaching 6 shows the upper bound
        // clamps; the seven LEFT presses then show the floor of 0, where the music stops.
        press(GameDriver.RIGHT, 7);
        assertEquals(6, sound("bgmPlayer").volume);
        assertFalse(sound("bgmPlayer").stopped);
        press(GameDriver.LEFT, 7);
        assertEquals(0, sound("bgmPlayer").volume);
        assertTrue(sound("bgmPlayer").stopped);
        // From 0, three steps leave music at 3; row 1 is the effects row, where two steps give 2
        // without touching the music.
        press(GameDriver.RIGHT, 3);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, GameDriver.i("selectedRow"));
        press(GameDriver.RIGHT, 2);
        assertEquals(2, sound("coinSound").volume);
        assertEquals(3, sound("bgmPlayer").volume);

        // leave for the menu, start a game: its music and effects take the levels set
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(2);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(0);
        GameDriver.waitFor("showLevelIntro", false);
        assertEquals(3, sound("bgmPlayer").volume);
        assertFalse(sound("bgmPlayer").stopped);
        for (String e : EFFECTS) {
            assertEquals(e, 2, sound(e).volume);
        }
    }

    @Test
    public void b_effectsVolumeFromInGameMenuReachesEverySound() throws Exception {
        // These are the same steps the other tests use to get past the level intro prompt before
        // the left soft key opens the in-game menu.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameDriver.i("keyPromptTimer") >= 120);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(10);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitState(1);
        assertEquals(2, GameDriver.i("lastChoice"));
        assertEquals(1, GameDriver.i("selectedRow"));
        // Effects start at 2 here, so 2 + 5 would be 7; the cap holds it at 6, and six LEFT
        // presses then land exactly on 0.
        press(GameDriver.RIGHT, 5);
        assertEquals(6, sound("coinSound").volume);
        for (String e : EFFECTS) {
            assertEquals(e, 6, sound(e).volume);
        }
        press(GameDriver.LEFT, 6);
        for (String e : EFFECTS) {
            assertEquals(e, 0, sound(e).volume);
        }
        // The left soft key backs out to the in-game menu, and the right soft key resumes play.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(10);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(0);
    }
}
