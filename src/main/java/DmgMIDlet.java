import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it keeps itself in a static field and shows the game canvas.
 */
public class DmgMIDlet extends MIDlet {
    /** The running MIDlet, for platformRequest, notifyDestroyed and the payment SDK. */
    public static DmgMIDlet midlet;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause: create the canvas only once
        if (canvas == null) {
            // Set before the canvas is built, so GameCanvas can reach the MIDlet from its
            // constructor.
            midlet = this;
            canvas = new GameCanvas();
        }
        // Runs on every start, so the canvas is shown again after a pause.
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
