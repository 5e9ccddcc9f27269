import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One piece of music or one sound effect. Type 0 is looping MIDI music, type 2 a one-shot MP3
 * effect. A sound that the phone cannot play stays silent: no method throws.
 */
public final class MusicPlayer {
    // Level 0 (off) to 6; set by the caller, applied by play() and applyVolume().
    public int volume;
    // True before the first play() and after stop() or close().
    public boolean stopped = true;
    private final int type;
    // null when the sound could not be loaded, or after close()
    private Player player;

    // loads the sound but does not start it
    public MusicPlayer(String path, int type) {
        this.type = type;
        try {
            Player p = Manager.createPlayer(getClass().getResourceAsStream(path),
                    type == 0 ? "audio/midi" : "audio/mpeg");
            // Realizing here makes an unloadable sound fail now, and makes its controls available
            // to applyVolume.
            p.realize();
            if (type == 0) {
                // -1 loops the music until it is stopped.
                p.setLoopCount(-1);
            }
            player = p;
        } catch (Throwable t) {
            // no player for this sound or type: it stays silent
        }
    }

    // starts or resumes the music; plays an effect from its beginning
    public void play() {
        stopped = false;
        if (player == null) {
            return;
        }
        try {
            // Music is not rewound, so play() after pause() resumes it.
            if (type != 0) {
                // start() on a started player does nothing, so a repeated effect is stopped and
                // rewound first to play again from the start.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                player.setMediaTime(0);
            }
            applyVolume();
            player.start();
        } catch (Exception e) {
            // silent
        }
    }

    // stops but keeps the position, so play() resumes
    public void pause() {
        // pause() leaves stopped as it is, so the flag tells a pause from a stop.
        if (player == null || player.getState() != Player.STARTED) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            // silent
        }
    }

    // stops and rewinds; the object stays usable
    public void stop() {
        stopped = true;
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.setMediaTime(0);
        } catch (Exception e) {
            // silent
        }
    }

    // releases the sound; the caller replaces the object
    public void close() {
        stopped = true;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // sets the player's volume from the level 0..6
    public void applyVolume() {
        if (player == null) {
            return;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // Integer scale to 0..100: level 3 gives 50, level 1 gives 16.
            control.setLevel(volume * 100 / 6);
        }
    }
}
