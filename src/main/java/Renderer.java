import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helper for what MIDP 2.0 Graphics lacks.
 */
public final class Renderer {
    // Rows in the cached band image.
    private static final int BAND = 16;
    // A band of bandWidth x BAND pixels, all of bandColor.
    private static Image band;
    private static int bandColor;
    private static int bandWidth;

    // Fills a rectangle with an ARGB colour, blended by its alpha, within the current clip.
    // The colour goes through an RGB image rather than drawRGB, because MicroEmulator's drawRGB
    // copies the pixels over the screen without blending or clipping.
    public static void fillAlpha(Graphics g, int argb, int x, int y, int w, int h) {
        // The band is rebuilt only when the colour or width changes; fills with the same colour
        // and width reuse it.
        if (band == null || bandColor != argb || bandWidth != w) {
            int[] pixels = new int[w * BAND];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            band = Image.createRGBImage(pixels, w, BAND, true);
            bandColor = argb;
            bandWidth = w;
        }
        // The height is covered in band-high strips: h 40 draws 16, 16 and 8 rows. h of 0 or less
        // draws nothing.
        for (int top = 0; top < h; top += BAND) {
            int rows = h - top < BAND ? h - top : BAND;
            g.drawRegion(band, 0, 0, w, rows, 0, x, y + top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
