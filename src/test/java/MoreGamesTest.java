import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Job 10, 'more games': the main menu entry asks the platform to open the address of /qy, then
 * ends the MIDlet. Headless MicroEmulator reports the request as an info message and, on the
 * end, drops the MIDlet's context and starts its launcher; the JVM goes on.
 */
public class MoreGamesTest {
    @Test
    public void moreGamesRequestsTheAddressThenEnds() throws Exception {
        final Vector<String> requests = new Vector<>();
        // Registered before the game starts. A Vector is used because the messages may arrive on
        // another thread.
        Message.addListener((level, title, text, t) -> requests.addElement(text));
        GameDriver.toMenu();
        // Entry 2 is 'more games'; continue, entry 1, is skipped in the trial.
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(2, GameDriver.i("menuIndex"));
        assertNotNull(MIDletBridge.getMIDletContext(DmgMIDlet.midlet));
        GameDriver.press(GameDriver.FIRE);
        // The context goes first; the message is waited for on its own, since it may come later.
        GameDriver.until(() -> MIDletBridge.getMIDletContext(DmgMIDlet.midlet) == null);
        GameDriver.until(() -> requests.contains(
                "MIDlet requests that the device handle the following URL: http://www.example.com/"));
    }
}
