import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile map with its actors, read from a "-RLE.map" resource.
 *
 * Every grid is indexed [row][col] and every accessor takes (layer, row, col). Cells are 16 px.
 * Layer 0 holds the ground, layer 1 the pipes and blocks. Tile id 0 is empty, ids 1 to 63 are
 * solid, ids from 64 up are scenery the player passes through. On layer 1, id 2 is an item block
 * base, 5 a brick, and GameCanvas writes 20 for a used block.
 *
 * File format, big-endian:
 * <pre>
 * u8   layerCount
 * u16  cols
 * u8   rows
 * runs for each layer, then runs for itemCodes: pairs (u8 count, value), row after row;
 *      layer values are unsigned, itemCodes values signed
 * u8   actor count, then per actor: u8 type, s16 x, s16 y (map pixels)
 * u8   1 if six s16 follow: pipe entry x and y, pipe exit x and y, vine x and y, which go to
 *      GameCanvas.pipeEntryX, pipeEntryY, pipeExitX, pipeExitY, vineX and vineY; 0 otherwise
 * </pre>
 */
public class Level {
    /** The placeholder image every drawn tile uses. */
    private static Image tileImage;

    /** Number of tile layers. */
    int layerCount;
    /** Tile id per layer and cell, [layer][row][col]. */
    int[][][] layers;
    /** Block or item code per cell, -1 for none. */
    int[][] itemCodes;
    /** Brick state per cell: 5 intact, -2 broken, -4 bumped, 0 no brick. */
    int[][] brickStates;
    int rows;
    /** Map size in pixels. */
    int mapWidth;
    int mapHeight;
    Vector actors = new Vector();

    /**
     * Reads the map and creates its actors. A read error is printed, not thrown: the callers load
     * maps outside any try block.
     */
    void load(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            layerCount = in.readUnsignedByte();
            int cols = in.readUnsignedShort();
            rows = in.readUnsignedByte();
            mapWidth = cols * 16;
            mapHeight = rows * 16;
            // Layer 1 is read below for bricks and blocks, so a map needs at least two layers.
            layers = new int[layerCount][rows][cols];
            for (int l = 0; l < layerCount; l++) {
                readRuns(in, layers[l], false);
            }
            itemCodes = new int[rows][cols];
            readRuns(in, itemCodes, true);
            brickStates = new int[rows][cols];

            // Cells are visited row by row, so block actors and the idle items they give come
            // before the placed actors in the list, in map order.
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    if (layers[1][r][c] == 5) {
                        brickStates[r][c] = 5;
                    }
                    int code = itemCodes[r][c];
                    if (code == 6) {
                        // A free coin.
                        addBlockActor(r, c, 1).setAction(2);
                    } else if (code > 0 && tileAt(1, r, c) == 1) {
                        // A visible block. Code 4 gives several coins; hidden blocks get no actor.
                        addBlockActor(r, c, code == 4 ? 10 : 1);
                    }
                    // The items the block can give wait, inactive, in the actor list.
                    if (code == 2 || code == 15) {
                        // Code 2 gets both a mushroom and a flower, code 15 only a mushroom.
                        addActor(2);
                    }
                    if (code == 2) {
                        addActor(4);
                    }
                    if (code == 3) {
                        addActor(12);
                    }
                    if (code == 16) {
                        addActor(14);
                    }
                }
            }

            // Placed actors stand at x (centre) and y (feet) and start walking left.
            int count = in.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                Actor a = addActor(in.readUnsignedByte());
                int x = in.readShort();
                int y = in.readShort();
                a.setPosition(x, y);
                a.worldX = x;
                // Feet at y 208 give mapY 176, and 176 / 16 + 2 = 13, the tile row starting at 208
                // just under the feet.
                a.mapY = y - 32;
                a.facingLeft = true;
                a.active = true;
                if (a.type == 16) {
                    // The koopa a flying koopa drops, parked off the map until it is claimed.
                    Actor spare = addActor(9);
                    spare.setPosition(-1000, 1000);
                    spare.worldX = -1000;
                    spare.available = true;
                } else if (a.type == 17) {
                    // Each thrower brings four bolt actors of its own into the list.
                    for (int k = 0; k < 4; k++) {
                        addActor(18);
                    }
                }
            }

            // Only overworld maps carry the pipe and vine positions, so the drain and sky maps,
            // loaded after them, leave these alone.
            if (in.readUnsignedByte() == 1) {
                GameCanvas.pipeEntryX = in.readShort();
                GameCanvas.pipeEntryY = in.readShort();
                GameCanvas.pipeExitX = in.readShort();
                GameCanvas.pipeExitY = in.readShort();
                GameCanvas.vineX = in.readShort();
                GameCanvas.vineY = in.readShort();
            }
            in.close();
            // One tile image for all levels, loaded by the first map.
            if (tileImage == null) {
                tileImage = Image.createImage("/tiles.png");
            }
        } catch (Exception e) {
            // After an error the fields read so far stay as they are; nothing is reset.
            e.printStackTrace();
        }
    }

    /**
     * Fills grid row after row from (count, value) pairs.
     */
    private static void readRuns(DataInputStream in, int[][] grid, boolean signed) throws IOException {
        // Runs may cross row ends: with 4 columns, the pair (6, 9) fills row 0 and the first two
        // cells of row 1. A run of count 0 fills nothing.
        int cols = grid[0].length;
        int total = grid.length * cols;
        int n = 0;
        while (n < total) {
            int count = in.readUnsignedByte();
            // Item codes are signed, so byte 0xFF reads as -1, no item; tile ids read 0 to 255.
            int value = signed ? in.readByte() : in.readUnsignedByte();
            for (; count > 0; count--, n++) {
                grid[n / cols][n % cols] = value;
            }
        }
    }

    private Actor addActor(int type) {
        Actor a = new Actor(type);
        actors.addElement(a);
        return a;
    }

    /**
     * A type 7 actor on a block or coin cell: its (x, y) is the cell's top-left corner.
     */
    private Actor addBlockActor(int row, int col, int remaining) {
        Actor a = addActor(7);
        a.setPosition(col * 16, row * 16);
        a.worldX = col * 16;
        a.gridRow = row;
        a.gridCol = col;
        a.remaining = remaining;
        return a;
    }

    /**
     * Returns 1 when the cell is solid and 0 otherwise, also outside the map. A broken brick is
     * no longer solid.
     */
    int tileAt(int layer, int row, int col) {
        int t = valueAt(layer, row, col);
        // Only layer 1 has bricks, so brickStates is checked there alone.
        if (t == 0 || t >= 64 || (layer == 1 && brickStates[row][col] == -2)) {
            return 0;
        }
        return 1;
    }

    /**
     * Returns the raw tile id of the cell, 0 outside the map.
     */
    int valueAt(int layer, int row, int col) {
        // layers[0][0].length is the column count, the same for every layer.
        if (layer < 0 || layer >= layerCount || row < 0 || row >= rows || col < 0 || col >= layers[0][0].length) {
            return 0;
        }
        return layers[layer][row][col];
    }

    /**
     * Draws one layer, normally the ground layer 0, behind the actors.
     */
    void drawBackdrop(Graphics g, int layer, int scrollX, int scrollY, int yOffset) {
        drawTiles(g, layer, scrollX, scrollY + yOffset);
    }

    /**
     * Draws layers 1 and up: pipes, bricks and blocks.
     */
    void drawLayer(Graphics g, int scrollX, int scrollY, int yOffset) {
        for (int l = 1; l < layerCount; l++) {
            drawTiles(g, l, scrollX, scrollY + yOffset);
        }
    }

    /**
     * Draws the visible columns of one layer. A broken brick is skipped; a bumped one is drawn
     * 4 px higher once and then becomes hittable again.
     */
    private void drawTiles(Graphics g, int layer, int scrollX, int scrollY) {
        // scrollX is 0 or negative as the map moves left: scrollX -40 makes column 2 the first.
        // Sixteen columns (256 px) cover the screen plus a partly shown one, clamped to the last
        // map column.
        int first = -scrollX / 16;
        int last = Math.min(first + 15, layers[0][0].length - 1);
        for (int r = 0; r < rows; r++) {
            for (int c = first; c <= last; c++) {
                // Scenery ids of 64 and up are drawn too.
                if (layers[layer][r][c] == 0 || (layer == 1 && brickStates[r][c] == -2)) {
                    continue;
                }
                int y = r * 16 + scrollY;
                if (layer == 1 && brickStates[r][c] == -4) {
                    // Drawing ends the bump: the raised brick shows for one paint, and its state
                    // is back to intact.
                    brickStates[r][c] = 5;
                    y -= 4;
                }
                g.drawImage(tileImage, c * 16 + scrollX, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
