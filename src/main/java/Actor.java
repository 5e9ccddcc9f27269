import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of the game: the player forms, enemies, items, blocks, projectiles and effects.
 * GameCanvas runs all movement and behaviour; the Actor keeps the state, paints one image per
 * type and advances its animation in draw().
 *
 * Reference point (x, y), in screen pixels: the bottom centre (feet) for the player forms and the
 * walking, flying and placed enemies; the top-left corner for blocks, coins, items spawned from
 * blocks (types 2, 4, 7, 12, 14), projectiles and firework pieces. The boss (21) stands with its
 * feet 13 px below y, so that (208, 275) is on the ground.
 */
public class Actor {
    /** Cleared during the grow/shrink blink: every actor then keeps its frame and flags. */
    public static boolean animationEnabled = true;

    /**
     * Per type: main box left, top, right, bottom, then the alternate box, relative to (x, y).
     * Right and bottom are exclusive. The placeholder image of a type has the main box's size.
     */
    private static final int[][] BOXES = {
        {-6, -16, 6, 0, -4, -16, 4, 0},             // 0 small player
        {0, 0, 8, 8, 0, 0, 8, 8},                   // 1 score digit
        {0, 0, 16, 16, 0, 0, 16, 16},               // 2 mushroom
        {-6, -30, 6, 0, -4, -30, 4, 0},             // 3 big player
        {0, 0, 16, 16, 0, 0, 16, 16},               // 4 flower
        {-6, -30, 6, 0, -4, -30, 4, 0},             // 5 fire player
        {0, 0, 8, 8, 0, 0, 8, 8},                   // 6 fireball
        {0, 0, 16, 16, 0, 0, 16, 16},               // 7 block or coin
        {-8, -16, 8, 0, -8, -16, 8, 0},             // 8 walker
        {-8, -24, 8, 0, -8, -24, 8, 0},             // 9 koopa
        {-4, -192, 4, 0, -4, -192, 4, 0},           // 10 goal pole
        {0, 0, 16, 16, 0, 0, 16, 16},               // 11 firework piece
        {0, 0, 16, 16, 0, 0, 16, 16},               // 12 star
        {-6, -30, 6, 0, -6, -30, 6, 0},             // 13 special-attack avatar
        {0, 0, 16, 16, 0, 0, 16, 16},               // 14 special-attack item
        {-8, -24, 8, 0, -16, -24, 16, 0},           // 15 piranha; alt = pipe mouth area
        {-8, -24, 8, 0, -8, -24, 8, 0},             // 16 flyer
        {-8, -24, 8, 0, -8, -24, 8, 0},             // 17 thrower
        {-8, -16, 8, 0, -8, -16, 8, 0},             // 18 thrown bolt
        {-8, -16, 8, 0, -8, -16, 8, 0},             // 19 egg walker
        {-8, -16, 8, 0, -8, -16, 8, 0},             // 20 ledge walker
        {-16, -29, 16, 13, -16, -29, 16, -9},       // 21 boss; alt = stompable top
        {0, 0, 16, 16, 0, 0, 16, 16}                // 22 boss bullet
    };

    /**
     * One image per type, shared by all actors of that type and loaded by the first one built. A
     * failed load leaves the slot null, so every later actor of that type tries again.
     */
    private static final Image[] IMAGES = new Image[BOXES.length];

    public int type;
    /** Player form: 0 small, 1 big, 2 fire (types 0, 3, 5). */
    public int form;
    /** Screen position of the reference point. */
    public int x, y;
    /** Map-space x (screen x minus the scroll), kept by GameCanvas for level actors. */
    public int worldX;
    /** Type 20 only: map y of the feet minus 32; mapY / 16 + 2 is the tile row under the feet. */
    public int mapY;
    /** Half the width. */
    public int halfWidth;
    /** Sprite height. */
    public int spriteHeight;
    public boolean facingLeft;

    /** Current animation (action) index. */
    public int action;
    /** Frame index inside the current animation. */
    public int frame;
    /** Paints already spent on the current frame, 0 on the first paint of a frame. */
    public int frameTick;
    /** True for one paint cycle after the animation has played its last frame. */
    public boolean ready;
    /** Behaviour sub-state (boss, goal pole, koopa, thrower and egg modes). */
    public int state;

    public boolean active;
    public boolean remove;
    public boolean onScreen = true;
    /** A spare type-9 actor not yet in play. */
    public boolean available;
    /** Tile cell of a block actor. */
    public int gridRow, gridCol;

    /** Bounce phase: 1 rising, 2 falling. */
    public int bouncePhase;
    public int stepCount;
    public int timer;
    public int waitTicks;

    /** Coins left in a block; bullets left to throw for the boss. */
    public int remaining;
    public boolean bumped;
    public int hitPoints;
    /** Set by GameCanvas: false while the player is near the piranha's pipe. */
    public boolean playerOnTop = true;
    public boolean frozen;
    public int spawnDelay;
    public boolean invincible;
    public int idleTicks;
    public int bubbleOffsetX = -16;
    public int hitInset, hitInsetAlt;

    // Score popup: shown while scoreShown is set, drawn and timed by GameCanvas.
    public boolean scoreShown;
    public int hitX, hitY, hitValue, hitTimer;
    public int hitOffsetX, hitOffsetY, shiftX;

    private int[] box;
    /** Type 15: position in the rise, wait, sink, wait cycle; 0 is hidden. */
    private int pipeTick;

    public Actor(int type) {
        this.type = type;
        // box is the shared BOXES row, not a copy per actor. Small player: -6..6 by -16..0 gives
        // halfWidth 6 and spriteHeight 16; the boss gives 16 and 42.
        box = BOXES[type];
        halfWidth = (box[2] - box[0]) / 2;
        spriteHeight = box[3] - box[1];
        if (type == 3) {
            form = 1;
        } else if (type == 5) {
            form = 2;
        }
        // These types start in the falling phase of their bounce.
        if (type == 6 || type == 12 || type == 16 || type == 22) {
            bouncePhase = 2;
        }
        if (type == 9 || type == 17 || type == 19) {
            state = 1;
        }
        if (type == 21) {
            hitPoints = 5;
        }
        if (type == 2 || type == 4 || type == 12 || type == 14) {
            // Value of the score popup: items 1000; blocks, piranha, flyer and thrower 200; every
            // other type 100.
            hitValue = 1000;
        } else if (type == 7 || type == 15 || type == 16 || type == 17) {
            hitValue = 200;
        } else {
            hitValue = 100;
        }
        if (IMAGES[type] == null) {
            try {
                IMAGES[type] = Image.createImage("/actor" + type + ".png");
            } catch (Exception e) {
                // A missing image leaves the actor invisible.
            }
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void placeAtX(int x) {
        this.x = x;
    }

    public void placeAtY(int y) {
        this.y = y;
    }

    public void setFacing(boolean left) {
        facingLeft = left;
    }

    /** Switches to animation a, restarting it only if it is not the current one. */
    public void setAction(int a) {
        // Calling this every tick with the same a keeps the animation running instead of holding
        // it on frame 0.
        if (a != action) {
            startAnimation(a);
        }
    }

    /** Starts animation a from its first frame. */
    public void startAnimation(int a) {
        action = a;
        frame = 0;
        frameTick = 0;
        ready = false;
    }

    public void setState(int m) {
        state = m;
    }

    /**
     * i is 0 left, 1 top, 2 right, 3 bottom, relative to (x, y).
     */
    public int boundAt(int i) {
        return box[i];
    }

    public int altBound(int i) {
        return box[4 + i];
    }

    public void shiftHitText(int dx, int dy) {
        hitX += dx;
        hitY += dy;
    }

    /**
     * Paints the current frame (mirrored when facing left), then advances the animation. Every
     * animation loops; ready is set on the paint that wraps it and cleared on the next one.
     */
    public void draw(Graphics g) {
        Image img = IMAGES[type];
        // Only the painting is skipped off screen or while available; the animation and the
        // piranha cycle below still advance.
        if (img != null && onScreen && !available) {
            // Transform 2 is Sprite.TRANS_MIRROR.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), facingLeft ? 2 : 0,
                    x + box[0], y + box[1], Graphics.TOP | Graphics.LEFT);
        }
        if (!animationEnabled) {
            return;
        }
        // Cleared before the advance, so ready stays set for only the one paint after the wrap.
        ready = false;
        // The thrower's throw shows each frame once, so frame 5 spawns one bolt.
        frameTick++;
        // A frame normally lasts two paints, so a 4-frame animation wraps every 8 paints and the
        // 20-frame avatar every 40.
        if (frameTick >= (type == 17 && action == 1 ? 1 : 2)) {
            frameTick = 0;
            frame++;
            if (frame >= frameCount()) {
                frame = 0;
                ready = true;
            }
        }
        // Once a cycle has begun (pipeTick > 0) it runs on to 0 even with the player near, so the
        // piranha always stops at its starting height. It rises during ticks 1-24 and sinks during
        // 49-72.
        if (type == 15 && (pipeTick > 0 || playerOnTop)) {
            // The piranha rises 24 px, waits, sinks back and waits; it stays hidden while the
            // player is near the pipe.
            pipeTick = (pipeTick + 1) % 96;
            if (pipeTick >= 1 && pipeTick <= 24) {
                y--;
            } else if (pipeTick > 48 && pipeTick <= 72) {
                y++;
            }
        }
    }

    /**
     * Frames per animation. The avatar needs frames 8, 13 and 18, the boss throw (5) frame 9 and
     * the thrower's throw (1) frame 5.
     */
    private int frameCount() {
        // Animations whose needed frame lies past 3 get longer loops; all others have 4 frames.
        if (type == 13) {
            return 20;
        }
        if (type == 21 && action == 5) {
            return 10;
        }
        if (type == 17 && action == 1) {
            return 6;
        }
        return 4;
    }
}
