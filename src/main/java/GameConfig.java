import java.io.InputStream;
import java.util.Hashtable;

/**
 * The build settings, read from a plain-text resource of UTF-8 lines "key=value". Lines that are
 * empty or start with '#' are skipped, and "\n" in a value stands for a line break. The screen
 * size is kept per device, as "<device>.width" and "<device>.height". A missing resource or key
 * gives the default of its getter, so the constructor never throws.
 */
public final class GameConfig {
    private final Hashtable values = new Hashtable();
    private final String device;

    public GameConfig(String path, String device) {
        this.device = device;
        try {
            // A missing resource gives a null stream; the exception that follows is caught below,
            // leaving every default.
            InputStream in = getClass().getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            int length = 0;
            int n;
            // read returns -1 at the end. The buffer doubles whenever it fills (1024, 2048, ...),
            // so the free space passed to read is never 0.
            while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
                length += n;
                if (length == buffer.length) {
                    byte[] grown = new byte[length * 2];
                    System.arraycopy(buffer, 0, grown, 0, length);
                    buffer = grown;
                }
            }
            in.close();
            parse(new String(buffer, 0, length, "UTF-8"));
        } catch (Exception e) {
            // no settings: every getter gives its default
        }
    }

    private void parse(String text) {
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // trim also drops the '\r' of CRLF line ends and spaces around the line.
            String line = text.substring(start, end).trim();
            start = end + 1;
            int eq = line.indexOf('=');
            if (line.length() == 0 || line.charAt(0) == '#' || eq < 0) {
                continue;
            }
            // Everything after the first '=' is the value, so a value may itself contain '='.
            StringBuffer value = new StringBuffer(line.substring(eq + 1));
            // Scans right to left, so a deletion only shifts the part already scanned: backslash
            // then 'n' becomes one line break.
            for (int i = value.length() - 2; i >= 0; i--) {
                if (value.charAt(i) == '\\' && value.charAt(i + 1) == 'n') {
                    value.deleteCharAt(i + 1);
                    value.setCharAt(i, '\n');
                }
            }
            // A repeated key keeps its last value.
            values.put(line.substring(0, eq).trim(), value.toString());
        }
    }

    private String getString(String key) {
        String value = (String) values.get(key);
        // An absent key reads as an empty value, which getInt turns into its default and
        // getBoolean into false.
        return value == null ? "" : value;
    }

    private int getInt(String key, int def) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private boolean getBoolean(String key) {
        // Only exactly "true" counts; "TRUE" or "yes" read as false.
        return "true".equals(getString(key));
    }

    public int getWidth() {
        return getInt(device + ".width", 240);
    }

    public int getHeight() {
        return getInt(device + ".height", 320);
    }

    // number of intro logos, 0 to 2
    public int getLogoCount() {
        return getInt("maxColor", 0);
    }

    // true: level 1 plays as a trial before the order screen; false: the order comes first
    public boolean isPayEnabled() {
        return getBoolean("pay");
    }

    // true: a build with no "open" billing
    public boolean isStandard() {
        return getBoolean("standard");
    }

    // true: all SMS parts of an order are sent in one go
    public boolean isDream() {
        return getBoolean("dream");
    }

    // true: exit shows the notice screen instead of the exit confirm
    public boolean isTipEnabled() {
        return getBoolean("tip");
    }

    // SMS body of an order
    public String getUrl() {
        return getString("url");
    }

    // SMS destination number of an order
    public String getM3g5() {
        return getString("m3g5");
    }

    // prompt and shop texts 0 to 10; the letter 'n' marks a line break
    public String getText(int index) {
        return getString("text" + index);
    }

    // address opened by "more games"
    public String getInfoText() {
        return getString("info");
    }

    // text of the notice screen
    public String getStatusText() {
        return getString("status");
    }

    // text of the about screen
    public String getCreditsText() {
        return getString("credits");
    }

    // flag characters '0'/'1', or null when the set is missing
    public String getFlags(int index) {
        // Unlike the other getters this gives null, not an empty string, for a missing key.
        return (String) values.get("flags" + index);
    }
}
