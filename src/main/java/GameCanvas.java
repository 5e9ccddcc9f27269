/*
 * Runs a side-scrolling platform game on a fixed 240x320 MIDP canvas, together with its menus, a
 * persistent item store and SMS or payment order screens. A thread started by the constructor
 * loops once per frame: run() does the logic of states 0, 13, 20, 21 and 22, then repaint() and
 * serviceRepaints() make paint() draw the current state, and paint also reads keys for the other
 * states. Key events only set slots in keyPressed, which the loop and paint read and clear. Item
 * counters persist in the SAVE_DAOJU record store and game progress in "jilu". The static scroll
 * offsets and currentLevel are shared by the tile probes, the actors and the spawn helpers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Main game canvas: game loop, menus and SMS order screens.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * run() keeps looping while this is true. Each pass is one frame: the logic of the current
     * state, then a repaint that finishes before the pass ends.
     */
    private boolean running = true;
    /**
     * Timestamps taken at the start and end of each frame. Their difference is subtracted from
     * frameDelay to decide how long run() sleeps.
     */
    private long startTime;
    private long lastTime;
    /**
     * Target frame length in milliseconds. A frame whose work took 15 ms sleeps the remaining 30
     * ms; a frame that took 45 ms or more does not sleep at all.
     */
    private int frameDelay = 45;
    //表示游戏状态的变量
    private int state = 0;
    /**
     * Holds mapScrollX while the drain or the bonus room stands in for the level, so the original
     * scroll can be put back on exit. The drain entry and exit, and the bonus room entry and exit,
     * each write and read it in pairs.
     */
    private int savedScrollX;
    //飞行中的弹丸
    private Actor[] fireballs;
    //弹丸每帧的水平位移
    /**
     * Signed, set before each use: 8 or -8 for the fireballs, 4 or -4 for the boss bullets and
     * kinds 12 and 20.
     */
    private byte stepX = 8;
    //弹丸每帧的垂直位移
    /**
     * Vertical step and stepCount increment of the fireballs, the boss bullets and kind 12.
     */
    private byte stepY = 5;
    /**
     * Count of special attacks (dazhao) available. Key 0 spends one, the attack item and the shop
     * add to it, and it is persisted both in counters[1] and in the game save. Without
     * fullVersion2 every game starts with 3.
     */
    private int stage = 1;
    private boolean enabled = false;
    /**
     * Text of the help screen. paint wraps it at real newlines to 235 px whenever help is opened
     * from the main menu or the pause menu.
     */
    private String helpText = "左软键：确定/系统菜单\n右软键：返回\n方向键上/2键：跳跃\n1键：左斜跳\n3键：右斜跳\n方向键下/8键：下蹲\n方向键左/4键：向左移动\n方向键右/6键：向右移动\n确定键/5键：人物在大形态下为发射子弹\n0键：使用大招\n#键：使用长大蘑菇，主角会变大\n*键：使用子弹花朵，主角能够发射子弹";
    /**
     * drawGame grants an extra life on each frame that score is at least this, then subtracts it.
     * A score of 23000 yields two lives over two frames and leaves 3000.
     */
    private int scorePerLife = 10000;
    /**
     * Same rule for coins: at 100 coins one life is added and 100 coins are removed.
     */
    private int coinsPerLife = 100;
    //背景音乐
    // ===== 音乐相关 =====
    private MusicPlayer bgmPlayer;
    /**
     * One-shot sound requests. Game code sets a flag, and updateGame (or drawGame, run for a few
     * of them) clears it and plays the matching player unless its volume is 0, so each sound
     * starts at most once per tick however many times it was requested.
     */
    private boolean coinSoundPending;
    private boolean caiguaiSoundPending;
    private boolean dieSoundPending;
    /**
     * Set by a head bump that releases an item from a block; updateGame consumes it to play
     * dingchumoguSound.
     */
    private boolean bumped;
    private boolean guoguanSoundPending;
    private boolean jiarenSoundPending;
    private boolean laqiSoundPending;
    private boolean lihuaSoundPending;
    private boolean meidingsuiSoundPending;
    private boolean zhangdaSoundPending;
    private boolean bianxiaoSoundPending;
    private boolean dazhaoSoundPending;
    private boolean tiaoSoundPending;
    private boolean eatxieziSoundPending;
    private boolean zdSoundPending;
    private boolean zdoverSoundPending;
    //音效
    private MusicPlayer coinSound;
    /**
     * Effect players. coinSound doubles as the master effects volume that refreshSoundSettings
     * copies into all the others. The others are created only by loadResources(0), so they are
     * null until the first level has loaded.
     */
    private MusicPlayer caiguaiSound;
    private MusicPlayer dieSound;
    private MusicPlayer dingchumoguSound;
    private MusicPlayer guoguanSound;
    private MusicPlayer jiarenSound;
    private MusicPlayer laqiSound;
    private MusicPlayer lihuaSound;
    private MusicPlayer meidingsuiSound;
    private MusicPlayer zhangdaSound;
    private MusicPlayer bianxiaoSound;
    private MusicPlayer dazhaoSound;
    private MusicPlayer tiaoSound;
    private MusicPlayer eatxieziSound;
    private MusicPlayer zdSound;
    private MusicPlayer zdoverSound;
    /**
     * Latched true by the pipe-entry test in updateGame, so the entry pipe can be entered only
     * once per round. The level card and loadResources(0) clear it.
     */
    private boolean pipeEntered = false;
    /**
     * Pipe coordinates. The entry x is a map x, since mapScrollX is added before the overlap test;
     * the exit x is only used as a difference with the entry x, and the exit y as a screen y.
     */
    static int pipeEntryX;
    static int pipeEntryY;
    static int pipeExitX;
    static int pipeExitY;
    /**
     * Position of the vine. vineX is a map x (mapScrollX is added when drawing) and vineY the
     * screen y of its lower end, the image being drawn from vineY - 320.
     */
    static int vineX;
    static int vineY;
    /**
     * Three mutually exclusive scripted pipe animations run by run(): sinking into the entry pipe,
     * walking into the drain's exit pipe, and rising out of the exit pipe. pipeTicks counts frames
     * within the current one.
     */
    private boolean sinkingIntoPipe = false;
    private boolean walkingIntoPipe = false;
    private boolean risingFromPipe = false;
    private int pipeTicks = 0;
    /**
     * State to return to when the pause screen (state 9) is dismissed with the right soft key.
     */
    private int stateBeforePause;
    /**
     * Set by wrapText to its line count plus 5, and used as the lower scroll limit of the help
     * screen.
     */
    private static int lineCount;
    /**
     * Wrapped help text, rebuilt from helpText each time help opens.
     */
    private String[] helpLines;
    // 当前选中的Tab
    private int selectedTab = 0;
    /**
     * Resource names of the shop pictures: 0 the background, 1 to 5 one picture per tab, 6 a strip
     * holding five tab headers stacked vertically.
     */
    private static String[] IMAGES = new String[] { "/market.png", "/redmogu.png", "/flor.png", "/wudele.png", "/gremogu.png", "/baocun.png", "/weizi.png" };
    /**
     * One slot per entry of IMAGES; the two arrays share indices.
     */
    private Image[] images = new Image[IMAGES.length];
    /**
     * Set from the third character of config flag string 0. When true, the shop, the item counters
     * and the persisted lives and attack counts are used. When false, each game starts with 3
     * attacks and 10 lives.
     */
    private boolean fullVersion2;
    /**
     * Set from the first config flag character. When false, main menu entry 2 is skipped by the
     * menu cursor.
     */
    private boolean moreGamesEnabled = false;
    /**
     * Integer ratio height / width from the config, truncated (320 / 240 gives 1), passed to the
     * hud Button. Demo mode forces it to 0.
     */
    private byte scale;
    //开场标志图片的数量：0、1或2
    private static int introLogoCount;
    /**
     * Set from GameConfig.isPayEnabled. While true (and not in demo mode, and hud not busy) run()
     * opens the unlock order screen after idleLimit frames of early play or once level 1 has been
     * cleared.
     */
    private boolean inventoryFull;
    /**
     * At the 45 ms frame, 500 frames are about 22.5 seconds of state-0 play before level 2.
     */
    private int idleLimit = 500;
    private int idleCount;
    /**
     * Set from GameConfig.isDream. Every send loop tests it after each attempt and leaves when it
     * is false, so only one send is made per pass in that case.
     */
    private boolean active;
    /**
     * Set from GameConfig.isStandard. It blocks the idle order prompt and zeroes scale.
     */
    private boolean demoMode;
    /**
     * Set from GameConfig.isTipEnabled. It chooses between the notice screen (state 18) and the
     * exit prompt (state 15) for main menu entry 6.
     */
    private boolean hasNotice;
    /**
     * Message body handed to sendSms, read from the config.
     */
    private String orderCode;
    private String gatewayAddress;
    /**
     * Prompt texts for the order screens and the shop tabs, read from the config by index. They
     * are wrapped at 220 px with the letter 'n' as the line mark when the order helpers are built.
     */
    private String openLabel;
    private String dazhaoText;
    private String lifeText;
    private String zhangdaText;
    private String zhangda2Text;
    private String baocunText;
    /**
     * Target passed to platformRequest by main menu entry 2 and by the notice screen; both then
     * end the MIDlet.
     */
    private String moreGamesUrl;
    private String statusText;
    private String creditsText;
    /**
     * Screen size from the config, used only to compute scale. All drawing uses fixed 240x320
     * coordinates.
     */
    private int width;
    private int height;
    /**
     * Order helpers, one per purchase kind: hud for the unlock, fireButton for tab 0, gameScene
     * for tab 1, dazhaoButton for tab 2, lifeButton for tab 3 and baocunButton for tab 4. Their
     * count and total bound the send loops, and advance() reports when the order is complete.
     */
    private Button hud;
    private Button dazhaoButton;
    private Button lifeButton;
    private Button fireButton;
    private Button gameScene;
    private Button baocunButton;
    /**
     * Send state shared by all order flows: 0 idle, 70 while sending, 5 after a partial send while
     * waitStart times out. A new send starts only from 0.
     */
    private int phase;
    /**
     * Set by the confirm keys on the order screens. The next order-processing pass consumes it to
     * begin a send, but only while phase is 0.
     */
    private boolean pendingStart;
    /**
     * Set when the level-clear overlay ends with level already 2, that is after finishing level 1.
     * run() then opens the order screen from state 0 if inventoryFull is set.
     */
    private boolean stageFinished = false;
    /**
     * Sub-screen of states 21 and 22: 0 prompt, 1 success, 2 failure, 3 sending.
     */
    private int nextScreen = -1;
    /**
     * Six persistent values in the SAVE_DAOJU store, used as: 0 unlock done, 1 attack stock, 2
     * lives, 3 growth items (pound key), 4 fire items (star key), 5 save feature owned. loadItems
     * and saveItems read and write them as six ints.
     */
    private static int[] counters;
    /**
     * Defaults used when the store is missing or its record is not 24 bytes; only the lives slot
     * starts at 1.
     */
    private static int[] RECORD_DAOJU = {0, 0, 1, 0, 0, 0};
    /**
     * Record store holding the single game-progress record written by saveGame and read by
     * loadGame.
     */
    private String saveStoreName = "jilu";
    /**
     * Actor type of the player (0, 3 or 5) at the last save. With fullVersion set,
     * loadResources(0) starts the player as bigPlayer for 3 and firePlayer for 5.
     */
    private int savedPlayerType;
    /**
     * Shared generator behind randomInt and chance.
     */
    private static Random random = new Random();
    /**
     * Font.getFont(0, 0, 8): system face, plain style, small size. It sets the height of every
     * menu text line and the widths used for wrapping.
     */
    private final Font smallFont = Font.getFont(0, 0, 8);
    /**
     * True once the save feature is owned, from counters[5] == 1 or a purchase. It enables saving
     * on level clear, the continue entry and the save on the save prompt.
     */
    private boolean fullVersion = false;
    /**
     * dying covers the death animation and its overlay; finishing covers the level-clear overlay.
     * exitLevel clears both when the overlay ends.
     */
    private boolean dying;
    private boolean finishing;
    // 是否正在震屏
    private boolean shakeLatched = false;
    /**
     * shakeLatched marks a shake in progress and blocks new ones; shaking makes paint offset the
     * frame. Both are cleared together once shakeTime drops below zero.
     */
    private boolean shaking = false;
    /**
     * Offsets the shake jitters around, copied from the last shake offsets when a shake starts, so
     * a new shake centres on where the previous one left the view.
     */
    private int shakeOriginX;
    private int shakeOriginY;
    /**
     * Frames left (10 at start) and the jitter range. Each shaking paint adds rng.nextInt() %
     * shakeAmount, -4 to 4 for an amount of 5, to each axis.
     */
    private int shakeTime;
    private int shakeAmount;
    // 震屏时的画面偏移
    private int shakeOffsetX = 0;
    private int shakeOffsetY = 0;
    // 定义系统提供的随机数生成器
    private Random rng = new Random();
    /**
     * Credits scroll offset, 0 or negative, moved 3 px per frame while up or down is held.
     */
    private int infoScroll = 0;
    private String[] infoLines;
    /**
     * Despite the name, this drives the out-of-stock notice: an item key pressed with no stock
     * sets it, paint draws the notice for 50 paints, and while it is set run() skips all state
     * logic.
     */
    private boolean gameOver = false;
    private int tipTimer = 0;
    /**
     * Paints spent in the intro state 19; chooses which logo shows.
     */
    private int introTimer = 0;
    /**
     * Intro logos, one or two depending on introLogoCount, loaded by loadResources(19) and
     * released when the intro ends.
     */
    private Image[] introImages;
    private String[] noticeLines;
    private String tip1Text;
    private String tip2Text;
    private String tip3Text;
    private String tip4Text;
    private String tip5Text;
    // ===== 菜单文本 =====
    private String[] mainMenu;
    /**
     * The wrapped texts of shop tabs 0 to 4 are mainMenu, optionsMenu, storeMenu, helpMenu and
     * aboutMenu, built at 180 px with the letter 'n' as the line mark; state 20 uses their lengths
     * as scroll limits.
     */
    private String[] storeMenu;
    private String[] helpMenu;
    private String[] optionsMenu;
    private String[] aboutMenu;
    /**
     * Shows the already-bought overlay on shop tab 4. While it is set, tab switching is blocked
     * and the right soft key only clears it.
     */
    private boolean purchased = false;
    /**
     * Scroll offset shared by the help, notice and shop texts. wrapText and each tab switch reset
     * it to 0.
     */
    private static int helpScroll = 0;
    /**
     * overlayAlpha packs this into the top byte (117 << 24), giving the ARGB colour with alpha 117
     * that the menus pass to Renderer.fillAlpha for their dimming.
     */
    private static int overlayBase = 117;
    private static int spareCounter = 0;
    private static int spareIndex = 0;
    private static int spareValue = 0;
    private static int overlayAlpha = overlayBase << 24;
    public static int scrollX = 0;
    //表示选择项的变量
    private int menuIndex;
    //表示存档为空的bool值
    private boolean emptySaveMsg;
    //表示是否覆盖的bool值
    private boolean overwriteConfirm;
    /**
     * Frame counter of the loading state, 0 to 6; -1 briefly after the last step.
     */
    private int loadingStep = 0;
    private int rowGap;
    /**
     * Settings row under the cursor: 0 music, 1 sound effects.
     */
    private int selectedRow = 0;
    /**
     * Arrow animation: animTick counts paints and animFrame advances on even ticks, so each of the
     * three arrow cells shows for two paints.
     */
    private int animFrame;
    private int animTick;
    /**
     * Who opened settings or help: -1 the intro, 1 the main menu, 2 the pause menu. It decides
     * where the soft keys return and whether the effect players may be updated.
     */
    private int lastChoice;
    /**
     * Arguments of startScene. The loading state releases targetScene's resources, loads
     * targetParam's, and then sets state to targetParam.
     */
    private int targetScene;
    private int targetParam;
    private int drawX;
    private int drawY;
    /**
     * Sky offset, moved by scroll at half the map speed and kept inside -240..240.
     */
    private int skyOffsetX = 0;
    /**
     * Static scratch actor used by every actor loop and spawn helper. After a loop it holds
     * whichever actor was examined last, so it is never a stable reference.
     */
    private static Actor currentActor;
    /**
     * Second scratch actor for the nested actor searches inside updateActors.
     */
    private Actor otherActor;
    /**
     * Screen x of the coin and lives icons in the HUD; the digits and separators are placed
     * relative to them.
     */
    private int coinIconScreenX = 94;
    private int livesIconScreenX = 189;
    private int delayTimer = 0;
    /**
     * Set once the walk-off after the goal pole reaches tick 45. drawGame then runs the
     * celebration bursts and, when they end, starts the level-clear overlay.
     */
    private boolean advanceRequested = false;
    private int phaseCounter = 0;
    /**
     * Upper bounds of the random x and y given to celebration pieces.
     */
    private int pieceMaxX = 208;
    private int endingCounter = 0;
    /**
     * Upper bound of the random y of celebration pieces.
     */
    private int pieceMaxY = 100;
    /**
     * Celebration bursts left, chosen from minWaves..maxWaves (2 or 3) when a series starts.
     */
    private int wavesRemaining;
    private int minWaves = 2;
    private int maxWaves = 3;
    /**
     * Pieces placed in the current burst, 10 to 15. Nonzero also marks a series as in progress for
     * updateWaves.
     */
    private int wavePieceCount;
    private int minPieces = 10;
    private int maxPieces = 15;
    private int spawnCounter = 0;
    /**
     * Largest random spawn delay of a burst piece, in waveTimer ticks.
     */
    private int maxSpawnDelay = 12;
    /**
     * Ticks since the current burst began; a piece activates when this equals its spawnDelay.
     */
    private int waveTimer;
    /**
     * Frames since the death animation began; drives the pause, hop and fall of the dying player.
     */
    private int deathFallTimer;
    /**
     * Frames the death or level-clear overlay has been shown.
     */
    private int overlayTimer;
    /**
     * Walking speed in pixels per tick before the hold bonus; also the walk-off speed after the
     * goal pole.
     */
    private int baseSpeed = 4;
    /**
     * Held-key tick counts and the resulting speed bonus for each direction. Every holdStep ticks
     * the bonus grows while the total speed is below 6.
     */
    private int rightKeyTicks;
    private int leftKeyTicks;
    private int holdStep = 8;
    private int leftSpeedBonus;
    private int rightSpeedBonus;
    /**
     * These are static, so the scroll offset is shared by all instances. Each is subtracted
     * from a screen coordinate to get the map coordinate.
     */
    // 卷轴横坐标
    static int mapScrollX = 0;
    // 卷轴纵坐标
    static int scrollY = 0;
    // 横向移动后左右两侧的碰撞探测距离
    private int wallProbeStep = 3;
    /**
     * When false, movePlayer's sideways moves neither set the facing nor the walk action and set
     * canAct instead. Scripted moves clear it around their call, and paint restores it.
     */
    private boolean playerControllable = true;
    /**
     * jumpRising: the jump is still rising. inJump: a jump or bounce is in progress. Gravity does
     * not move the player while jumpRising is set.
     */
    private boolean jumpRising;
    private boolean inJump;
    /**
     * Rise limit of a jump in pixels: 80 normally, 32 for a stomp bounce.
     */
    private int maxRise = 80;
    /**
     * Height gained in the current jump; grows while rising and shrinks while falling.
     */
    private int jumpHeight;
    /**
     * Fall step of enemies and items, and the per-frame drop of the dying player.
     */
    private int fallSpeed = 8;
    /**
     * Cleared on every movePlayer call and set back to true late in updateGame. When it is true at
     * that check and no shot animation is playing, the player returns to action 0.
     */
    private boolean canAct = true;
    /**
     * Result of this tick's ground probe for the player; a jump can only start while it is true.
     */
    private boolean onGround = false;
    /**
     * Scratch tile row and column, rewritten by every tile probe: probeTiles, hitsSolid, the
     * dazhao sweep and the actor code.
     */
    private int tileRow;
    /**
     * Scratch tile column paired with tileRow.
     */
    private int tileCol;
    /** 碰撞检测后剩余的可移动距离 */
    /**
     * When nonzero, it replaces fallSpeed, flyerStep or stepY as the push step.
     */
    private byte moveGap = 0;
    /**
     * These are scratch values rewritten by every probeTiles and hitsSolid call. Read them only
     * right after a call.
     */
    private int probeX;
    /**
     * Scratch values of the probes: lineY is the probed row line, probeRight and probeBottom the
     * far edges of the probed span.
     */
    private int lineY;
    private int probeRight;
    private int probeBottom;
    /**
     * The cell of the block bumped this tick; both 0 means none.
     */
    private int bumpedRow;
    /**
     * Scratch bump column, paired with bumpedRow.
     */
    private int bumpedCol;
    /**
     * Set when a head bump or the sweep hits a special block. When a flush head bump hits none,
     * the brick sound is requested instead.
     */
    private boolean hitAny = false;
    /**
     * Static flag of the running special attack. While set, paint draws the avatar, locks the
     * controls and makes the player invulnerable on every frame until the avatar finishes.
     */
    private static boolean dazhaoActive = false;
    /**
     * Allows the screen sweep to run once per attack; set when the attack starts and again after
     * it ends.
     */
    private boolean sweepArmed;
    /**
     * True only on the paint where the attack's sweep runs and false on the next one. Enemies near
     * the screen and the boss react to it in the logic tick in between.
     */
    private boolean bulletTime = false;
    /**
     * Jump speeds: maxJumpStep is the first rise step and the fall cap (10), jumpBaseStep the step
     * at the start of the current phase, acceleration the change per step, stepTicks the steps
     * taken and verticalStep the current step.
     */
    private int maxJumpStep = 10;
    private int jumpBaseStep;
    private int acceleration = 1;
    private int stepTicks;
    private int verticalStep;
    /**
     * Rising ticks; stepTicks grows on every second one, so the rise step drops once per two
     * ticks.
     */
    private int riseTicks = 0;
    /**
     * Set when keys 1 or 3 fake a jump plus a direction. When the jump ends, the direction key is
     * released unless leftHeld or rightHeld still holds it.
     */
    private boolean diagonalJump;
    //Boss巡逻时每帧的移动距离
    private int bossMoveStep = 2;
    /**
     * Boss number, level / 5. 2 or more lets the boss rush when near the player, 4 or more adds
     * random charges, and exactly 3 or 5 lets it throw bullets.
     */
    private int difficulty = 5;
    /**
     * Kind 16 moves this many pixels per frame; maxDrop caps stepCount * flyerStep.
     */
    private byte flyerStep = 4;
    /**
     * With flyerStep 4 and maxDrop 80, a flyer rises for 19 frames and drops for at most 20 per
     * cycle.
     */
    private byte maxDrop = 80;
    /**
     * stepCount bound of the star's rise; with stepY 5 it allows two rising moves.
     */
    private int stepThreshold = 12;
    /**
     * Set on the goal pole and during the special attack. It blocks jumping, firing and sideways
     * input, and gravity does not move the player.
     */
    private boolean controlsLocked;
    /**
     * Set once the player reaches the bottom of the goal pole; stops the slide and the downward
     * nudges of standing probes.
     */
    private boolean poleLanded;
    /**
     * Ticks in goal-pole state 1; also cleared when the special attack ends.
     */
    private int poleTicks = 0;
    /**
     * Ticks of the walk-off after the pole; 45 requests the celebration.
     */
    private int walkOffTicks = 0;
    // 定义一个象征玩家的Actor
    /** 主角 */
    private Actor player;
    /**
     * The three player forms, types 0, 3 and 5. player points at the one in use, and every form
     * change copies position, facing, action and frame into the new one.
     */
    private Actor smallPlayer;
    private Actor bigPlayer;
    private Actor firePlayer;
    /**
     * Static score digit actor, recreated by loadResources(0).
     */
    static Actor scoreDigit;
    // 地图
    private static Level currentLevel = null;
    //表示背景图片的变量
    private Image backgroundImage;
    /**
     * Static image loaded with the level resources.
     */
    static Image noDingImage;
    /**
     * Digit strips: HUD score, floating points, and large numbers for coins, lives and attacks.
     */
    private Image scoreDigits;
    private Image popupDigits;
    /**
     * score and coins are trimmed by drawGame as they earn lives. bonusSpeed is the life count,
     * shown next to the lives icon and mirrored in counters[2].
     */
    private int score;
    private int coins;
    private int bonusSpeed = 88;
    private Image bigDigits;
    private Image separator;
    private Image livesIcon;
    private Image coinIconImage;
    private Image failImage;
    /**
     * Goal pole actor (type 10), created for non-boss levels.
     */
    private Actor goalPole;
    /**
     * Blink state of the bubble icon while climbing or held on the pole.
     */
    private int blinkPhase;
    private int blinkTimer;
    // ===== 图标 =====
    private Image bubbleIconA;
    /**
     * Bubble icons for forms 1 and 2; form 0 uses bubbleIconA.
     */
    private Image bubbleIconB;
    private Image bubbleIconC;
    private Image lightImage;
    private Image levelClearImage;
    private Image flashImage;
    /**
     * Star effect: starActive lasts effectDuration (300) paints, starTicks counts them and
     * effectFrame chooses the half of the flash strip.
     */
    private boolean starActive;
    private int starTicks;
    private int effectDuration = 300;
    private int effectFrame;
    /**
     * Celebration piece actors (15 of type 11) used by updateWaves; created by loadResources(0) on
     * non-boss levels.
     */
    private Actor[] wavePieces;
    /**
     * Special-attack animation actor (type 13), placed on the player when the attack starts.
     */
    private Actor avatar;
    /**
     * Set during the special attack; enemy contact checks skip hurtPlayer while it is set.
     */
    private boolean invulnerable;
    private Image dazhaoIcon;
    private Image zhangdaIcon;
    private Image hudPanel;
    private Image flowerIcon;
    private Image counterFont;
    private Image bottomRightPanel;
    /**
     * Goal pole points popup: its position and value. drawGame raises it 6 px per paint until y
     * 100.
     */
    private boolean polePopupVisible;
    private int popupX;
    private int popupY;
    private int polePoints;
    /**
     * Set on every fifth level; enables the boss, its bullets, its music and the bullet updates.
     */
    private boolean bossLevel = false;
    private Actor bossActor;
    //boss的x坐标
    private int bossX = 208;
    /**
     * Icon drawn once per remaining boss hit point.
     */
    private Image bossHealthIcon;
    /**
     * Three boss bullet actors (type 22), reused by the throwing state.
     */
    private Actor[] bossBullets;
    /**
     * Current level, 1 to 25, and 26 right after the last clear. Static and saved by saveGame.
     */
    static int level = 1;
    /**
     * Multiplies the points (hitValue) of a stomped actor; each stomp bounce doubles it, and it
     * returns to 1 when the jump ends.
     */
    private byte stompMultiplier = 1;
    /**
     * Form-change blink: phaseStarted while running, phaseStep counts ticks, phaseTimer half of
     * them, phaseId chooses the pair of forms (0 small to big, 1 big to fire, 2 big to small, 3
     * fire to small).
     */
    private boolean phaseStarted = false;
    private int phaseTimer = 0;
    private int phaseStep;
    private int phaseId;
    // ===== 图像资源 =====
    private Image menuBackground;
    /**
     * Soft key images drawn by drawSoftKeys at the bottom corners.
     */
    private Image okImage;
    private Image returnImage;
    private Image musicOnImage;
    private Image barImage;
    private Image titleImage;
    private Image menuBgImage;
    private Image arrowImage;
    /**
     * The title loads seven menu icons (loadResources(2)); the level load replaces them with four
     * pause icons (loadResources(0)). The main menu and the pause menu each use whatever set is
     * loaded.
     */
    private Image[] menuIcons;
    private Image pauseImage;
    private Image loadingImage0;
    private Image loadingImage1;
    private Image loadingImage2;
    private Image musicIcon;
    private Image sfxIcon;
    /**
     * While true, state 0 shows the level card instead of play; the card's first paint also
     * rebuilds the level.
     */
    private boolean showLevelIntro;
    /**
     * Paint count of the level card, 0 to 15.
     */
    private int introCardFrame;
    private Image digitImage;
    private Image passImage;
    private Image bossAlertImage;
    private Image pressKeyImage;
    /**
     * Key prompt counter: -1 before the first level, 0 to show the prompt on level 1, 300 or 1000
     * to skip it. Play runs only at 120 or more.
     */
    private int keyPromptTimer = -1;
    /**
     * Drain map loaded with each level; it swaps into currentLevel on pipe entry.
     */
    private Level drainMap;
    /**
     * Level put aside while the drain or bonus room is current.
     */
    private Level savedLevel;
    // 背景天空地图
    private Level bonusLevel;
    /**
     * True while currentLevel is the drain map; initGameState undoes the swap if a round ends
     * there.
     */
    private boolean inDrain;
    // 是否正在加载地图文件
    static boolean loadingMap;
    /**
     * Vine image, shown growing from the bumped block and again as the exit in the bonus room.
     */
    private Image vineImage;
    /**
     * Set when the vine block is bumped. The vine shows, and killPlayer and hurtPlayer do nothing
     * until the bonus room is left.
     */
    private boolean vineSprouted;
    /**
     * Set when the player stands on the bonus platform; the platform then carries the player.
     */
    private boolean platformBoarded;
    /**
     * Set once the bonus map has scrolled to its end during the ride.
     */
    private boolean scrolledToEnd;
    /**
     * Set while the player climbs the vine or sits in the bubble; movement keys are then only
     * consumed.
     */
    private boolean climbing;
    /**
     * True while currentLevel is the bonus map.
     */
    private boolean inBonusRoom;
    /**
     * Height of the vine shown so far, grown 4 px per paint.
     */
    private int vineReveal;
    /**
     * Bonus room platform image and screen position; it starts at (5, 270) on entry.
     */
    private Image platformImage;
    private int platformX;
    private int platformY;
    /**
     * Map x of the vine drawn in the bonus room; the player lands 20 px right or 5 px left of it.
     */
    private int bonusRoomExitX = 30;
    /**
     * Set while the bonus map loads.
     */
    static boolean loadingSky = false;
    // ===== 特效/图片资源 =====
    private Image bubbleFlashA;
    /**
     * Highlighted bubble images, swapped with the plain ones on even blink phases.
     */
    private Image bubbleFlashB;
    private Image bubbleFlashC;
    private Image cpuImage;
    /**
     * Set by killPlayer. The next level card builds a fresh small player, so a player who died
     * restarts small.
     */
    private boolean lifeLost = false;
    /**
     * Key slots: 0 key 0, 1 up or 2, 2 down or 8, 3 left or 4, 4 right or 6, 5 fire or 5, 6 left
     * soft, 7 right soft, 8 key 1, 9 key 3, 10 star, 11 pound. keyPressed sets them; keyReleased,
     * clearKeys or the consuming handler clears them.
     */
    private boolean[] keyPressed = new boolean[12];
    /**
     * True from a right press until any key is released; keeps the direction after a diagonal
     * jump.
     */
    private boolean rightHeld = false;
    /**
     * True from a left press until any key is released.
     */
    private boolean leftHeld = false;
    /**
     * Last normalised key code produced by mapKeyCode.
     */
    private int lastKeyCode;
    /**
     * Set by sendSms to numberOfSegments << 10; the send loops require exactly 1024.
     */
    private int segmentCount;
    /**
     * Connection of the current send, set and closed by sendSms.
     */
    private MessageConnection smsConnection = null;
    /**
     * Set by sendSms to the connection's toString(); the send loops require it to contain '@'.
     */
    private String inputText = "";
    /**
     * Clip of the shop text area: x 30, y 232, width 240 - 60 = 180, height 60.
     */
    private static int clipX = 30;
    private static int clipY = 232;
    private static int clipWidth = 240 - (clipX << 1);
    private static int clipHeight = 60;
    /**
     * State to return to from the order screens, recorded by enterIntroState.
     */
    private int previousScreen = -1;
    /**
     * Time of the last partial send; the order passes reset phase and nextScreen one second later.
     */
    private long waitStart;

    /**
     * Order code used by prepareOrder in state 21.
     */
    private static final String DEFAULT_ORDER_CODE = "01";

    /**
     * Body of the game thread started by the constructor. Each frame runs the logic of the current
     * state, repaints synchronously, then sleeps for the rest of frameDelay.
     */
    public final void run() {
        while (running) {
            startTime = System.currentTimeMillis();
            // idle timeout in the early levels opens the order screen
            if (inventoryFull && !demoMode && !hud.isBusy()) {
                // idleCount counts state-0 frames before level 2 and opens the order prompt once
                // it passes idleLimit; enterIntroState records state 0 as the screen to return to.
                if (state == 0 && level < 2) {
                    idleCount++;
                    if (idleCount > idleLimit) {
                        enterIntroState((byte) 21);
                    }
                }
                // After level 1 is cleared, stageFinished opens the order prompt as soon as state
                // 0 runs again.
                if (state == 0 && stageFinished) {
                    enterIntroState((byte) 21);
                }
            }
            // While the out-of-stock notice is up, no state logic runs, but the repaint below
            // still does, and paint clears the flag after 50 paints.
            if (!gameOver) {
                GameCanvas canvas = this;
                // Only states 0, 13, 20, 21 and 22 have logic here; every other state reads its
                // keys inside paint.
                switch (state) {
                    case 0:
                        // State 0 gameplay runs only while showLevelIntro is false and keyPromptTimer is
                        // at least 120. Leaving state 13 with key 7 sets that flag, so play stays
                        // suspended until the flag is cleared.
                        if (!canvas.showLevelIntro && canvas.keyPromptTimer >= 120) {
                            // The three flags sinkingIntoPipe, walkingIntoPipe and risingFromPipe select a scripted
                            // pipe animation. Normal play (dying, bubble or updateGame) runs only
                            // when all three are false.
                            if (!canvas.sinkingIntoPipe && !canvas.walkingIntoPipe && !canvas.risingFromPipe) {
                                // While dying, input is not read because updateGame is skipped,
                                // but actors and the map keep animating. dieSoundPending acts as a
                                // one-shot trigger so the death sound plays once, and a volume of
                                // 0 skips it.
                                if (canvas.dying) {
                                    if (canvas.dieSoundPending) {
                                        canvas.dieSoundPending = false;
                                        if (canvas.dieSound.volume != 0) {
                                            canvas.dieSound.play();
                                        }
                                    }
                                    canvas.updateActors();
                                    canvas.moveFireballs();
                                    // The boss and its bullets advance during death only when
                                    // bossLevel is set.
                                    if (canvas.bossLevel) {
                                        canvas.updateBoss();
                                        canvas.updateBullets();
                                    }
                                    break;
                                }
                                // In bubble mode only the direction keys 1-4 are read, and they
                                // are consumed. The bubble ends on such a press only when the
                                // player is above platformY.
                                if (canvas.climbing) {
                                    canvas.updateActors();
                                    canvas.moveFireballs();
                                    if (!canvas.keyPressed[3] && !canvas.keyPressed[4] && !canvas.keyPressed[1] && !canvas.keyPressed[2]) {
                                        break;
                                    }
                                    canvas.clearKeys();
                                    if (canvas.player.y < canvas.platformY) {
                                        canvas.climbing = false;
                                    }
                                    break;
                                }
                                canvas.updateGame();
                                break;
                            }
                            canvas.updateActors();
                            canvas.moveFireballs();
                            // walking into the exit pipe out of the drain
                            if (canvas.walkingIntoPipe) {
                                canvas.player.move(2, 0);
                                canvas.pipeTicks++;
                                if (canvas.pipeTicks > 20) {
                                    canvas.walkingIntoPipe = false;
                                    try {
                                        // Restores the level's own background: group (level - 1) /
                                        // 5, so level 7 loads map1_bg.png.
                                        canvas.backgroundImage = Image.createImage(new StringBuffer().append("/map")
                                                .append((level - 1) / 5).append("_bg.png").toString());
                                    } catch (Exception ex) {}
                                    // The player reappears at x 120, 49 px below pipeExitY, and
                                    // then rises out of the pipe in the risingFromPipe branch.
                                    canvas.player.setPosition(120, pipeExitY + 16 + 33);
                                    canvas.inDrain = false;
                                    // This restores the map kept when the drain was entered and
                                    // returns savedScrollX to mapScrollX, undoing the swap made on the
                                    // way in.
                                    currentLevel = canvas.savedLevel;
                                    mapScrollX = canvas.savedScrollX;
                                    // The camera is shifted by pipeEntryX - pipeExitX. For example, pipeExitX
                                    // 300 and pipeEntryX 40 scroll by -260.
                                    canvas.scroll(-(pipeExitX - pipeEntryX), 0);
                                    // Setting risingFromPipe makes the following frames run the
                                    // rise-out-of-pipe branch, and zhangdaSoundPending has drawGame play
                                    // the zhangda sound once.
                                    canvas.risingFromPipe = true;
                                    canvas.zhangdaSoundPending = true;
                                    canvas.pipeTicks = 0;
                                    canvas.skyOffsetX = 0;
                                    canvas.player.setAction(0);
                                }
                                break;
                            }
                            // rising out of the pipe
                            if (canvas.risingFromPipe) {
                                canvas.player.move(0, -2);
                                canvas.pipeTicks++;
                                // The rise stops once the player's bottom edge (y plus bound 3) is
                                // at or above pipeExitY + 16. The one-pixel move down follows
                                // the 2 px steps.
                                if (canvas.player.y + canvas.player.boundAt(3) <= pipeExitY + 16) {
                                    canvas.player.move(0, 1);
                                    canvas.risingFromPipe = false;
                                    canvas.pipeTicks = 0;
                                }
                                break;
                            }
                            // sinking down the pipe
                            canvas.player.setAction(5);
                            canvas.player.move(0, 2);
                            canvas.pipeTicks++;
                            if (canvas.pipeTicks > 20) {
                                canvas.sinkingIntoPipe = false;
                                try {
                                    // The drain always uses the map3 background, whatever the
                                    // level group.
                                    canvas.backgroundImage = Image.createImage("/map3_bg.png");
                                } catch (Exception ex) {}
                                // The player starts at the drain's top left, screen (6, 30).
                                canvas.player.setPosition(6, 30);
                                // Entering the drain saves the scroll position: savedScrollX takes
                                // mapScrollX and mapScrollX is zeroed. Leaving reverses this,
                                // giving the value back to mapScrollX, so the two must stay
                                // paired.
                                canvas.savedScrollX = mapScrollX;
                                mapScrollX = 0;
                                canvas.inDrain = true;
                                canvas.savedLevel = currentLevel;
                                currentLevel = canvas.drainMap;
                            }
                        }
                        break;
                    case 13:
                        // Save prompt, state 13. The left soft key saves and shows state 14 when
                        // the save feature is owned; otherwise it opens the shop order screen for
                        // the save feature (tab 4).
                        if (canvas.keyPressed[6]) {
                            if (canvas.fullVersion) {
                                canvas.savedPlayerType = canvas.player.type;
                                canvas.saveGame();
                                canvas.state = 14;
                                canvas.clearKeys();
                                break;
                            }
                            canvas.nextScreen = 0;
                            canvas.selectedTab = 4;
                            canvas.state = 22;
                            canvas.clearKeys();
                            break;
                        }
                        if (canvas.keyPressed[7]) {
                            canvas.state = 0;
                            canvas.showLevelIntro = true;
                            canvas.clearKeys();
                        }
                        break;
                    case 20:
                        // Shop, state 20. Left and right cycle tabs 0 to 4 with wrap-around unless
                        // the already-bought overlay is up; each switch resets helpScroll.
                        if (!canvas.purchased) {
                            if (canvas.keyPressed[4]) {
                                helpScroll = 0;
                                if (canvas.selectedTab < 4) {
                                    canvas.selectedTab++;
                                } else {
                                    canvas.selectedTab = 0;
                                }
                                canvas.clearKeys();
                            }
                            if (canvas.keyPressed[3]) {
                                helpScroll = 0;
                                if (canvas.selectedTab > 0) {
                                    canvas.selectedTab--;
                                } else {
                                    canvas.selectedTab = 4;
                                }
                                canvas.clearKeys();
                            }
                        }
                        // Up and down scroll the current tab's text inside the 60 px clip.
                        switch (canvas.selectedTab) {
                            case 0:
                                canvas.updateScroll(canvas.mainMenu.length, clipHeight);
                                break;
                            case 1:
                                canvas.updateScroll(canvas.optionsMenu.length, clipHeight);
                                break;
                            case 2:
                                canvas.updateScroll(canvas.storeMenu.length, clipHeight);
                                break;
                            case 3:
                                canvas.updateScroll(canvas.helpMenu.length, clipHeight);
                                break;
                            case 4:
                                canvas.updateScroll(canvas.aboutMenu.length, clipHeight);
                                break;
                            default:
                                break;
                        }
                        // Left soft or fire buys; right soft closes the overlay or leaves the shop
                        // back to play.
                        if (!canvas.keyPressed[6] && !canvas.keyPressed[5]) {
                            if (canvas.keyPressed[7]) {
                                if (canvas.fullVersion && canvas.selectedTab == 4 && canvas.purchased) {
                                    canvas.clearKeys();
                                    canvas.purchased = false;
                                    break;
                                }
                                helpScroll = 0;
                                canvas.state = 0;
                                canvas.clearKeys();
                            }
                            break;
                        }
                        helpScroll = 0;
                        // With the save feature already owned, buying on tab 4 only shows the
                        // overlay.
                        if (canvas.fullVersion && canvas.selectedTab == 4) {
                            canvas.purchased = true;
                        } else {
                            // Other tabs go straight to prepareOrder, which runs the purchase and
                            // grants the reward; pendingStart is set as well.
                            canvas.prepareOrder();
                            canvas.pendingStart = true;
                        }
                        canvas.clearKeys();
                        break;
                    case 21:
                        // Unlock order screens, state 21, entered through enterIntroState.
                        switch (canvas.nextScreen) {
                            case 0:
                                // prepareOrder runs on every frame this sub-screen is current. Its
                                // success moves to sub-screen 1, and a failed unlock sends the
                                // game to the title through the loading screen.
                                canvas.prepareOrder();
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.pendingStart = true;
                                }
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    // The right soft key abandons the order and goes to the title
                                    // through the loading screen.
                                    canvas.startScene(0, 2);
                                }
                                break;
                            case 1:
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    // The success screen returns to the state that opened the
                                    // order.
                                    canvas.state = canvas.previousScreen;
                                }
                                break;
                            case 2:
                                // Failure screen: the right soft key quits to the title, the left
                                // soft key goes back to the prompt.
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    canvas.startScene(0, 2);
                                }
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.nextScreen = 0;
                                }
                                break;
                            case 3:
                                {
                                    GameCanvas sender = canvas;
                                    // A send starts only when a confirm is pending and phase
                                    // is 0. Setting phase to 70 then marks the send as in
                                    // progress and switches off the timeout check. A caller that
                                    // leaves phase nonzero blocks new sends.
                                    if (canvas.pendingStart && sender.phase == 0) {
                                        sender.pendingStart = false;
                                        sender.phase = 70;
                                        helpScroll = 0;
                                        sender.nextScreen = 3;
                                    }
                                    // give up waiting one second after a send
                                    if (sender.phase != 70 && sender.waitStart != 0L && System.currentTimeMillis() - sender.waitStart > 1000L) {
                                        sender.phase = 0;
                                        sender.nextScreen = 0;
                                    }
                                    if (sender.phase == 70) {
                                        System.out.println(new StringBuffer().append("****************").append(sender.gatewayAddress)
                                                .append("******************").toString());
                                        System.out.println(new StringBuffer().append("****************").append(sender.orderCode)
                                                .append("******************").toString());
                                        for (int index = sender.hud.count; index < sender.hud.total; index++) {
                                            // A send counts as done only when sendSms returns
                                            // true, segmentCount is exactly 1024 and hasAtSign
                                            // accepts inputText. If any of the three fails, the
                                            // flow moves to screen 2 at once. The loop starts at
                                            // hud.count, so parts already counted by hud are
                                            // not sent again, and it leaves early as soon as
                                            // active is false.
                                            if (sender.sendSms(sender.gatewayAddress, sender.orderCode) && sender.segmentCount == 1024 && sender.hasAtSign(sender.inputText)) {
                                                sender.phase = 0;
                                                sender.segmentCount = 0;
                                                sender.inputText = "";
                                                if (sender.hud.advance()) {
                                                    // Completing every part records the unlock in
                                                    // counters[0] and persists it at once.
                                                    counters[0] = 1;
                                                    saveItems();
                                                    sender.nextScreen = 1;
                                                    sender.phase = 0;
                                                } else {
                                                    // When more parts remain, phase 5 and a fresh
                                                    // waitStart arm the one-second timeout below, which
                                                    // drops back to the prompt screen.
                                                    sender.waitStart = System.currentTimeMillis();
                                                    sender.phase = 5;
                                                }
                                                System.out.println(333);
                                            } else {
                                                sender.phase = 0;
                                                sender.nextScreen = 2;
                                            }
                                            System.out.println(444);
                                            if (!sender.active) {
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 22:
                        // Shop order screens, state 22, reached from the save prompt.
                        switch (canvas.nextScreen) {
                            case 0:
                                // The left soft key arms a send, except on tab 4 when the save
                                // feature is already owned.
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    if (!canvas.fullVersion || canvas.selectedTab != 4) {
                                        canvas.pendingStart = true;
                                    }
                                }
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    // phase is cleared on leaving, because the send step
                                    // only starts from row 0.
                                    canvas.phase = 0;
                                    // previousScreen is only recorded by enterIntroState, so this
                                    // returns to the state held there.
                                    canvas.state = canvas.previousScreen;
                                }
                                break;
                            case 1:
                                if (canvas.keyPressed[6]) {
                                    canvas.state = canvas.previousScreen;
                                    canvas.clearKeys();
                                }
                                break;
                            case 2:
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    canvas.state = canvas.previousScreen;
                                }
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.nextScreen = 0;
                                }
                                break;
                            case 3:
                                // Sending: the routine for the current tab performs the sends and
                                // grants its reward.
                                switch (canvas.selectedTab) {
                                    case 0:
                                        canvas.processMainOrder();
                                        break;
                                    case 1:
                                        canvas.processOptionsOrder();
                                        break;
                                    case 2:
                                        canvas.processStoreOrder();
                                        break;
                                    case 3:
                                        canvas.processHelpOrder();
                                        break;
                                    case 4:
                                        canvas.processAboutOrder();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // serviceRepaints blocks until paint has run, so the keys handled inside paint are
            // settled before the next logic pass.
            repaint();
            serviceRepaints();
            lastTime = System.currentTimeMillis();
            // Sleeps whatever is left of frameDelay; a 15 ms frame sleeps 30 ms, and a slow frame
            // is not made up later.
            if (lastTime - startTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (lastTime - startTime));
                } catch (Exception ex) {}
            }
        }
    }

    // copies the master volume to every other sound and applies it
    private void refreshSoundSettings() {
        // coinSound.volume is the master effects volume set on the settings screen; every other
        // effect player takes the same value.
        caiguaiSound.volume = coinSound.volume;
        dieSound.volume = coinSound.volume;
        dingchumoguSound.volume = coinSound.volume;
        guoguanSound.volume = coinSound.volume;
        jiarenSound.volume = coinSound.volume;
        laqiSound.volume = coinSound.volume;
        lihuaSound.volume = coinSound.volume;
        meidingsuiSound.volume = coinSound.volume;
        zhangdaSound.volume = coinSound.volume;
        bianxiaoSound.volume = coinSound.volume;
        dazhaoSound.volume = coinSound.volume;
        tiaoSound.volume = coinSound.volume;
        eatxieziSound.volume = coinSound.volume;
        zdSound.volume = coinSound.volume;
        zdoverSound.volume = coinSound.volume;
        // All volumes are assigned first and only then applied to the players.
        caiguaiSound.applyVolume();
        dieSound.applyVolume();
        dingchumoguSound.applyVolume();
        guoguanSound.applyVolume();
        jiarenSound.applyVolume();
        laqiSound.applyVolume();
        lihuaSound.applyVolume();
        meidingsuiSound.applyVolume();
        zhangdaSound.applyVolume();
        bianxiaoSound.applyVolume();
        dazhaoSound.applyVolume();
        tiaoSound.applyVolume();
        eatxieziSound.applyVolume();
        zdSound.applyVolume();
        zdoverSound.applyVolume();
    }

	

	/**
	 * MIDP calls hideNotify when the canvas leaves the screen. It switches to the pause screen
	 * (state 9) and pauses the music, except in the pause, shop and order states.
	 */
	protected final void hideNotify()
	{
		// Returning early keeps stateBeforePause holding the state that was left, rather than the pause
		// state itself.
		if(state==9||state==22||state==20||state==21)
			return;
		stateBeforePause=state;
		state=9;
		// Only audible music is paused; the pause screen's resume plays it again when the volume
		// is above 0.
		if(bgmPlayer.volume>0)
		{
			bgmPlayer.pause();
		} 
	}
	
	// scrolls the wrapped text while the up/down keys are held
	private void updateScroll(int lines,int viewHeight)
	{	
		// helpScroll stays 0 or negative. Up raises it by 3 until 0; down lowers it by 3 until
		// -(lines * fontHeight - viewHeight). Ten 12 px lines in the 60 px view stop at -60.
		if(keyPressed[1]&&helpScroll<0)
		{
			helpScroll+=3;
		}
		if(keyPressed[2]&&helpScroll>-(lines*smallFont.getHeight()-viewHeight))
		{
			helpScroll-=3;
		}		
	}
	
	/**
	 * Splits para into lines no wider than forcedLineWidth, also breaking at each sentenceEndMark,
	 * which is dropped. A mark at the start of a line gives an empty line. Callers pass either
	 * '\n' or the letter 'n', so with 'n' every lowercase n breaks a line. It also resets
	 * helpScroll and sets lineCount to the pass count plus 5. An empty para gives no lines.
	 */
	private static String[] wrapText(String para,int forcedLineWidth,Font font,char sentenceEndMark)
	{
		java.util.Vector vector=new java.util.Vector();
		int i=0;
		int strLen=para.length();
		lineCount=0;
		helpScroll=0;
		// Each pass emits one line starting at index i.
		while(i<strLen)
		{
			lineCount++;
			if(para.charAt(i)==sentenceEndMark)
			{
				vector.addElement("");
				i++;
				continue;
			}
			boolean oneLineFull=false;
			// len grows until the next character is the mark or the first len + 1 characters would
			// be too wide; the line then holds len characters. With a 20 px width and 8 px glyphs
			// each line holds 2 characters, since 3 would be 24 px.
			for(int len=1;i+len<strLen;len++)
			{
				if(para.charAt(i+len)==sentenceEndMark)
				{
					vector.addElement(para.substring(i, i+len));
					oneLineFull=true;
					i+=len+1;
					break;
				}
				if(font.charsWidth(para.toCharArray(),i,len+1)>forcedLineWidth)
				{
					vector.addElement(para.substring(i, i+len));
					oneLineFull=true;
					i+=len;
					break;
				}
			}
			// Reaching the end of para without a break makes the rest the last line.
			if(!oneLineFull)
			{
				vector.addElement(para.substring(i));
				break;
			}
		}
		lineCount+=5;
		String[] lineArr=new String[vector.size()];
		for(int j=0;j<lineArr.length;j++)
			lineArr[j]=(String)vector.elementAt(j);
		return lineArr;
	}
	
	/**
	 * Returns the height of the tab strip image; the argument is ignored. drawMenu takes one fifth
	 * of it per tab.
	 */
	private int getTabStripHeight(int lineheight)
	{
		return getImage(6).getHeight();
	}
	
	/**
	 * Returns null, after printing the name, when the image cannot be created.
	 */
	private static Image loadImage(String filename)
	{
		try
		{
			return Image.createImage(filename);
		}
		catch(Exception e)
		{
			System.out.println("error : fileName "+filename);
			return null;
		}
	}
	
	/**
	 * Loads shop images on first use. A failed load leaves null, so the next call tries again.
	 */
	private Image getImage(int i)
	{
		if(images[i]==null)
		{
			images[i]=loadImage(IMAGES[i]);
		}
		return images[i];
	}
	
	/**
	 * Returns record 1 of the named store, or null when the store does not exist or any read
	 * fails. The store is opened without creation and closed on both paths.
	 */
	private static byte[] readRecord(String record)
	{
		RecordStore rs=null;
		try
		{
			rs=RecordStore.openRecordStore(record,false);
			byte[] d=new byte[rs.getRecordSize(1)];
			rs.getRecord(1,d,0);
			rs.closeRecordStore();
			return d;
		}
		catch(Exception err)
		{
			try
			{
				if(rs!=null)
					rs.closeRecordStore();
			}
			catch(Exception e)
			{
			}
		}
		return null;
	}
	
	/**
	 * Fills counters from SAVE_DAOJU. Only a 24-byte record, six ints, is read; anything else
	 * leaves the defaults.
	 */
	private static void loadItems()
	{
		byte[] recordStore=readRecord("SAVE_DAOJU");
		counters=new int[RECORD_DAOJU.length];
		if(recordStore==null||recordStore.length==0 || recordStore.length!=24)
		{
			System.arraycopy(RECORD_DAOJU, 0, counters, 0, RECORD_DAOJU.length);
		}
		else
		try
		{
			DataInputStream tda=new DataInputStream(new ByteArrayInputStream(recordStore));
			for(int t=0;t<RECORD_DAOJU.length;t++)
				counters[t]=tda.readInt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the six counters as ints into record 1 of SAVE_DAOJU, creating the store and adding
	 * the record when it is empty. Callers invoke it right after changing counters.
	 */
	private static void saveItems()
	{
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            for (int i = 0; i < RECORD_DAOJU.length; i++){
                daos.writeInt(counters[i]);
            }
            byte[] d = baos.toByteArray();
            byte[] data = d;
            RecordStore rs = null;
            String rsName = "SAVE_DAOJU";
            try {
                rs = RecordStore.openRecordStore(rsName, true);

                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // If openRecordStore failed, rs is still null here; the resulting exception is
                    // caught and printed.
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            daos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Builds the whole app state: loads counters and config, wraps the texts, creates the order
	 * helpers and the menu music, sets lives and attacks, loads the intro logos, and only then
	 * starts the game thread in state 19.
	 */
	public GameCanvas()
    {
        setFullScreenMode(true);
        // loadItems allocates counters again, so it always ends with six entries.
        counters=new int[RECORD_DAOJU.length];
    	loadItems();
        GameConfig gc=new GameConfig("/qy", "n73");
        width=gc.getWidth();
        height=gc.getHeight();
        // Integer ratio: 320 / 240 gives 1, while 240 / 320 gives 0.
        scale=(byte)(height/width);
        introLogoCount=gc.getLogoCount();
        inventoryFull=gc.isPayEnabled();
        demoMode=gc.isStandard();
        active=gc.isDream();
        hasNotice=gc.isTipEnabled();
        // The SMS body and its destination both come from the config.
        orderCode=gc.getUrl();
        gatewayAddress=gc.getM3g5();
        openLabel=gc.getText(0);
        zhangdaText=gc.getText(1);
        zhangda2Text=gc.getText(2);
        dazhaoText=gc.getText(3);
        lifeText=gc.getText(5);
        baocunText=gc.getText(4);
        tip1Text=gc.getText(6);
        tip4Text=gc.getText(7);
        tip2Text=gc.getText(8);
        tip3Text=gc.getText(9);
        tip5Text=gc.getText(10);
        moreGamesUrl=gc.getInfoText();
        statusText=gc.getStatusText();
        creditsText=gc.getCreditsText();
        if(demoMode)
            scale=0;
        if(gc.getFlags(0)!=null)
        {
            // The first flag character enables the more-games entry and the third enables renew;
            // the second is read but not kept.
            moreGamesEnabled=gc.getFlags(0).charAt(0)=='1';
            // Only the first and third flag characters are kept; the second is read and discarded.
            if(gc.getFlags(0).length()>1)
                gc.getFlags(0).charAt(1);
            if(gc.getFlags(0).length()>2)
                fullVersion2=gc.getFlags(0).charAt(2)=='1';
        }
        // Each order helper gets its prompt wrapped at 220 px with the letter 'n' as the line
        // mark.
        hud=new Button("open",scale,(byte)0,wrapText(openLabel,220,smallFont,'n'));
        hud.init();
        dazhaoButton=new Button("dazhao",(byte)1,(byte)0,wrapText(dazhaoText,220,smallFont,'n'));
        dazhaoButton.init();
        lifeButton=new Button("life",(byte)1,(byte)0,wrapText(lifeText,220,smallFont,'n'));
        lifeButton.init();
        fireButton=new Button("zhangda",(byte)1,(byte)0,wrapText(zhangdaText,220,smallFont,'n'));
        fireButton.init();
        gameScene=new Button("zhangda",(byte)1,(byte)0,wrapText(zhangda2Text,220,smallFont,'n'));
        gameScene.init();
        baocunButton=new Button("baocun",(byte)1,(byte)0,wrapText(baocunText,220,smallFont,'n'));
        baocunButton.init();
        mainMenu=wrapText(tip1Text,180,smallFont,'n');
        storeMenu=wrapText(tip2Text,180,smallFont,'n');
        helpMenu=wrapText(tip3Text,180,smallFont,'n');
        optionsMenu=wrapText(tip4Text,180,smallFont,'n');
        aboutMenu=wrapText(tip5Text,180,smallFont,'n');
        // Menu music and coinSound are created here, the other effect players only in
        // loadResources(0). An exception here leaves the remaining players in this block null.
        try
        {
	        bgmPlayer=new MusicPlayer("/music/menu.mid",0);
	        coinSound=new MusicPlayer("/music/jinBi.mp3",2);
            Image.createImage("/jt2.png");
	        pauseImage=Image.createImage("/gamePause.png");
        }
        catch(Exception e){
        }
        // Without fullVersion2, games start with 3 attacks and 10 lives. With it, both come from
        // counters, and lives of 0 or less are raised to 1 and saved.
        if(!fullVersion2)
        {
            stage=3;
            bonusSpeed=10;
        }else{
            stage=counters[1];
            bonusSpeed=counters[2];
            if(counters[5]==1)
                fullVersion=true;
            if(bonusSpeed<=0){
                bonusSpeed=1;
                counters[2]=bonusSpeed;
                saveItems();
            }
        }
        // The intro logos load before the thread starts, so the first paint in state 19 finds
        // them.
        loadResources(19);
        state=19;
        new Thread(this).start();
    }
    
    /**
     * Reads the six saved ints in serializeGame's order. A missing store, a record count other
     * than 1, or short data all fall to resetGame, which wipes the store and writes a fresh save
     * at level 1.
     */
    private void loadGame() {
    	//开启存档
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(saveStoreName, false);
            if (rs == null) {
                throw new Exception();     // no data saved
            } else if (rs.getNumRecords() != 1) {
                throw new Exception();    // no data saved or more than
            }
            byte[] raw = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream dais = new DataInputStream(bais);
            coins = dais.readInt();
            score = dais.readInt();
            level = dais.readInt();
            bonusSpeed = dais.readInt();
            savedPlayerType = dais.readInt();
            stage=dais.readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception err) {
            }
            resetGame();
        }
    }
    
    /**
     * Keeps exactly one record: it adds one when the count is not 1, otherwise it overwrites
     * record 1. Errors are swallowed, so a failed save is silent.
     */
    private void saveGame() {//保存存档
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(saveStoreName, true);
            if (rs.getNumRecords() != 1) {
                byte[] raw = serializeGame();
                rs.addRecord(raw, 0, raw.length);

            } else {
                byte[] raw = serializeGame();
                rs.setRecord(1, raw, 0, raw.length);

            }
            rs.closeRecordStore();

        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }
    
    /**
     * Record layout: coins, score, level, lives, player type, attacks, as six ints, 24 bytes in
     * all.
     */
    private byte[] serializeGame() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(coins);
        dos.writeInt(score);
        dos.writeInt(level);
        dos.writeInt(bonusSpeed);
        dos.writeInt(savedPlayerType);
        dos.writeInt(stage);
        return baos.toByteArray();
    }        
    
    /**
     * Deletes the progress store, restarts at level 1 with no coins or score, takes attacks and
     * lives from counters (lives at least 1), sets the small form and saves at once.
     */
    private void resetGame() {
        try {
            RecordStore.deleteRecordStore(saveStoreName);
        } catch (Exception ex) {
        }
        level = 1;
        coins = 0;
        score = 0;
        stage = counters[1];
        bonusSpeed= counters[2];
        if(bonusSpeed<=0){
            bonusSpeed=1;
            counters[2]=bonusSpeed;
            saveItems();
        }
        savedPlayerType=0;
        saveGame();
    }

    /**
     * Resets what would leak from one life or level into the next, before each level and life:
     * the drain swap, the pipe animations, held keys, the jump, the out-of-stock notice and the
     * screen shake. Level, score, coins, lives, counters and the save are left alone.
     */
    private void initGameState() {
        // Ending a round inside the drain puts the level scroll back and drops the saved level;
        // the level card then loads a fresh level anyway.
        if (inDrain) {
            mapScrollX = savedScrollX;
            savedLevel = null;
            inDrain = false;
        }
        sinkingIntoPipe = false;
        walkingIntoPipe = false;
        risingFromPipe = false;
        pipeTicks = 0;
        clearKeys();
        rightHeld = false;
        leftHeld = false;
        rightSpeedBonus = 0;
        leftSpeedBonus = 0;
        rightKeyTicks = 0;
        leftKeyTicks = 0;
        resetJump();
        jumpHeight = 0;
        maxRise = 80;
        diagonalJump = false;
        gameOver = false;
        tipTimer = 0;
        shakeLatched = false;
        shaking = false;
        shakeTime = 0;
    }

    /**
     * Clean-up after the death or level-complete overlay: ends the round flags, removes the
     * player's fireballs and drops the keys held during the overlay.
     */
    private void exitLevel() {
        dying = false;
        finishing = false;
        deathFallTimer = 0;
        for (int i = 0; i < fireballs.length; i++) {
            fireballs[i].active = false;
        }
        clearKeys();
    }
    
    public static int randomInt(int min, int max) {
        int x;
        // nextInt() >>> 1 is never negative, so the modulo gives 0..max - min and adding min gives
        // the range; min 1 and max 3 yield 1, 2 or 3.
        x = (random.nextInt() >>> 1) % (max - min + 1);

        x = Math.abs(x + min);

        return x;
    }
    
    private static boolean chance(int percent) {
        boolean b = false;
        // x is 0 to 100, so percent counts out of 101. A percent of 50 is true 50 times in 101,
        // 101 or more is always true, and 0 or less is never true.
        int x = (random.nextInt() >>> 1) % 101;
        if (x < percent) {
            b = true;
        }
        return b;
    }
    
    /**
     * Places the score popup at the actor's box top-left, less shiftX, adds hitValue to score, and
     * lets drawGame float the number: it rises 2 px per paint and ends after the ninth.
     */
    private void awardScore(Actor actor)
    {
        actor.hitX=actor.x+actor.boundAt(0)-actor.shiftX;
        actor.hitY=actor.y+actor.boundAt(1);
        score+=actor.hitValue;
        actor.scoreShown=true;
    }

    // draws the number string digits from a strip image holding the ten digit glyphs
    private static void drawDigits(Graphics g,String digits,Image digitStrip, final int x,final int y)
    {
		// Every glyph is a tenth of the strip's width and the full strip height.
		final int glyphHeight=digitStrip.getHeight();
		final int glyphWidth=digitStrip.getWidth()/10;
		for (int i=0;i<digits.length();i++)
		{
			// The strip is drawn shifted left by digit glyphs inside a one-glyph clip, so only
			// that digit shows. With 8 px glyphs, a '7' in second place clips x + 8..x + 15 and
			// draws the strip at x + 8 - 56.
			final int digit=digits.charAt(i)-'0';
			g.setClip(x+i*glyphWidth,y,glyphWidth,glyphHeight);
			g.drawImage(digitStrip,x+(i-digit)*glyphWidth,y,0);
		}
		// Callers rely on the clip being back to the full 240x320 screen afterwards.
		g.setClip(0,0,240,320);

	}
    

    //复写paint方法
    public final void paint(Graphics g) {

        //判断游戏的状态属于哪一种，并进行相应的处理
        // playerControllable is set back to true on every repaint.
        if (!playerControllable) {
            playerControllable = true;
        }
        /* 绘制地震 */
        if (shakeLatched) {
            if (shaking) {
                shakeOffsetX = shakeOriginX;
                shakeOffsetY = shakeOriginY;
                // Each shaking paint jitters around the origin by rng.nextInt() % shakeAmount per
                // axis, -4 to 4 for an amount of 5.
                shakeOffsetX += rng.nextInt() % shakeAmount;
                shakeOffsetY += rng.nextInt() % shakeAmount;
                g.translate(shakeOffsetX, shakeOffsetY);
                // shakeTime starts at 10 and drops once per shaking paint, so a shake lasts 11
                // paints before the check below ends it.
                shakeTime--;
            }
            if (shakeTime < 0) {
                shakeTime = 0;
                shaking = false;
                shakeOffsetX = shakeOriginX;
                shakeOffsetY = shakeOriginY;
                shakeLatched = false;
            }
        }

        // From here the current state is drawn. For most menu states paint also reads and consumes
        // the keys, so those screens react at the paint rate.
        g.setFont(smallFont);
        switch (state) {
            case 0:
                //游戏的主界面状态下要处理的问题
                if (gameOver) {
                    // The out-of-stock notice lasts 50 paints; on the 50th it clears and returns
                    // without drawing the game.
                    if (tipTimer < 50) tipTimer++;
                    g.setColor(0x99FF99); // 浅绿色提示框
                    g.fillRect(32, 130, 176, 60);
                    g.setColor(0x000000); // 黑色提示文字
                    g.drawString("数量不足请", 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString("去商店购买", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    if (tipTimer == 50) {
                        gameOver = false;
                        tipTimer = 0;
                        return;
                    }
                    break;
                }
                //关卡开场画面
                if (showLevelIntro) {
                    // introCardFrame 0 marks the first intro frame, so the whole round reset and the
                    // resource loading run exactly once per intro. Later frames only redraw the
                    // title card.
                    if (introCardFrame == 0) {
                        initGameState();
                        pipeEntered = false;
                        resetRoundFlags();
                        stompMultiplier = 1;
                        walkOffTicks = 0;
                        skyOffsetX = 0;
                        bossLevel = false;
                        polePopupVisible = false;
                        bulletTime = false;
                        invulnerable = false;
                        sweepArmed = false;
                        dazhaoActive = false;
                        starActive = false;
                        finishing = false;
                        advanceRequested = false;
                        controlsLocked = false;
                        poleLanded = false;
                        inJump = false;
                        jumpRising = false;
                        overlayTimer = 0;
                        // The lives count comes from the saved counter. A value of 0 or less is
                        // raised to 1 and written back, so later rounds start with at least 1.
                        bonusSpeed = counters[2];
                        if (bonusSpeed <= 0) {
                            bonusSpeed = 1;
                            counters[2] = bonusSpeed;
                            saveItems();
                        }
                        deathFallTimer = 0;
                        dying = false;
                        mapScrollX = 0;
                        scrollY = 0;
                        // After a death, lifeLost makes the card build a fresh small player, so
                        // the form is lost; otherwise the current form is kept and only set to
                        // action 0.
                        if (lifeLost) {
                            smallPlayer = new Actor(0);
                            smallPlayer.setAction(0);
                            player = smallPlayer;
                        } else
                            player.setAction(0);
                        lifeLost = false;
                        //定义玩家位置
                        if ((level >= 21 && level <= 24) || level == 8) {
                            // Levels 8 and 21 to 24 start the player 32 px higher, at y 256.
                            player.setPosition(16, 256);
                        } else {
                            player.setPosition(16, 288);
                        }

                        player.setFacing(false);
                        //加载资源以指定地图
                        try {
                            // Level group (level - 1) / 5 picks the background, map and music;
                            // (level - 1) % 5 picks the map within the group, so level 7 loads
                            // map1_1-RLE.map.
                            backgroundImage = Image.createImage("/map" + ((level - 1) / 5) + "_bg.png");
                        } catch (Exception e) {
                        }

                        // A new Level object for every card, so blocks and actors used in the last
                        // attempt are restored.
                        currentLevel = new Level();
                        currentLevel.load("/map" + (((level - 1) / 5)) + "_" + ((level - 1) % 5) + "-RLE.map");
                        loadingMap = true;
                        drainMap = new Level();
                        // Level 1 always gets drain 1; other levels pick drain 1, 2 or 3 at
                        // random.
                        if (level == 1) {
                            drainMap.load("/" + "drain_1" + "-RLE.map");
                        } else {
                            drainMap.load("/" + "drain_" + randomInt(1, 3) + "-RLE.map");
                        }
                        loadingMap = false;

                        // 加载天空地图期间置位标记
                        loadingSky = true;
                        bonusLevel = new Level();
                        bonusLevel.load("/sky" + randomInt(1, 2) + "-RLE.map");
                        loadingSky = false;

                        // Every fifth level is a boss level, and difficulty is the boss number,
                        // for example level 10 gives 2. Only these levels create the boss sprite
                        // and its three bullets; other levels create goalPole instead.
                        if (level % 5 == 0) {
                            difficulty = level / 5;
                            bossLevel = true;

                            bossActor = new Actor(21);
                            bossActor.setPosition(bossX, 240 + 35);

                            bossBullets = new Actor[3];
                            for (int i = 0; i < bossBullets.length; i++) bossBullets[i] = new Actor(22);
                        } else {
                            bossLevel = false;

                            goalPole = new Actor(10);
                            goalPole.setAction(0);
                        }
                        //停止菜单音乐，释放正在播放的音乐，重载并重新开始.
                        dieSound.stop();
                        // The new music inherits the old player's volume and starts only if that
                        // volume was above 0.
                        int previousVolume = 0;
                        if (bgmPlayer != null) {
                            previousVolume = bgmPlayer.volume;
                            bgmPlayer.close();
                        }
                        bgmPlayer = null;
                        if (level % 5 == 0) {
                            bgmPlayer = new MusicPlayer("/music/boss.mid", 0);
                        } else {
                            // Levels 1 to 4 of each group use game0 to game3.
                            bgmPlayer = new MusicPlayer("/music/game" + ((level % 5) - 1) + ".mid", 0);
                        }
                        //沿用之前的音量设置
                        if (previousVolume != 0) {
                            bgmPlayer.volume = previousVolume;
                            bgmPlayer.play();
                        }

                    }
                    //开场动画
                    if (level % 5 == 0) // Boss 关卡
                    {
                        g.setColor(0x00000001);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(bossAlertImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else // 关卡编号
                    {
                        g.setColor(0x00000001);
                        g.fillRect(0, 0, 240, 320);
                        // Three 26x43 cells centred on screen: the first shows glyph level / 5,
                        // the second the fixed glyph at index 5, the third glyph (level - 1) % 5.
                        // Level 7 shows glyphs 1, 5 and 1.
                        drawX = (240 - digitImage.getWidth() / 6 * 3) >> 1;  //计算x的偏移量
                        drawY = (320 - digitImage.getHeight()) >> 1; //计算y的偏移量
                        g.setClip(drawX, drawY, 26, 43);//设置剪切区域，只显示一个数字
                        g.drawImage(digitImage, drawX - 26 * (level / 5), drawY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(drawX + 26, drawY, 26, 43);
                        g.drawImage(digitImage, drawX + 26 - 26 * 5, drawY, 0);
                        g.setClip(drawX + 26 * 2, drawY, 26, 43);
                        g.drawImage(digitImage, drawX + 26 * 2 - 26 * ((level - 1) % 5), drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    // The card is drawn while introCardFrame runs from 0 to 15, which is 16 frames; on
                    // the frame that reaches 16 the intro ends and the counter is back at 0 for
                    // the next level.
                    introCardFrame++;
                    if (introCardFrame > 15) {
                        introCardFrame = 0;//开场动画播放完毕
                        showLevelIntro = false;
                        return;
                    }
                    break;
                }
                //游戏主界面的基本状况处理
                drawGame(g);
                if (keyPromptTimer < 120) //绘制按键提示
                {
                    // Fire skips the key prompt by setting the counter far past 120.
                    if (keyPressed[5]) { //按键跳过提示
                        keyPromptTimer = 1000;
                        clearKeys();
                    }
                    keyPromptTimer++;
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(pressKeyImage, 120, 110, Graphics.HCENTER | Graphics.VCENTER);
                    // The prompt text shows on 4 of every 8 paints, so it blinks.
                    if ((keyPromptTimer % 8) <= 3) {
                        drawOutlinedText(g, "按确定键继续", 120, 190, 1, -1, Graphics.HCENTER | Graphics.TOP);
                        return;
                    }
                }
                break;

            case 1:
                //设置状态绘制
                g.drawImage(menuBackground, 0, 0, 0);
                rowGap = 10;
                int cellH = musicOnImage.getHeight();
                // Centres two rows of height cellH with rowGap between them, then lifts them 5 px.
                drawY = ((320 - (cellH << 1) - rowGap) >> 1) - 5;
                drawX = (240 - musicOnImage.getWidth()) >> 1;

                //绘制背景音乐一栏
                g.drawImage(musicOnImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                // The bar is clipped to volume sixths of its width, and the volume runs from 0 to 6.
                // Example: a 120-pixel bar at volume 3 shows 60 pixels.
                g.setClip(drawX + 21, drawY + 3, (barImage.getWidth() / 6) * bgmPlayer.volume, 15);// 15为音量条高度(像素)
                g.drawImage(barImage, drawX + 21, drawY + 3, 0);//声音大小图标

                //绘制音效一栏
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicOnImage, drawX, drawY + rowGap + cellH, Graphics.TOP | Graphics.LEFT);
                g.setClip(drawX + 21, drawY + rowGap + cellH + 3, (barImage.getWidth() / 6) * coinSound.volume, 15);
                g.drawImage(barImage, drawX + 21, drawY + rowGap + cellH + 3, 0);

                //绘制背景音乐图标
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicIcon, drawX - musicIcon.getWidth() - 2, drawY + 2, Graphics.TOP | Graphics.LEFT);

                //绘制音效图标
                g.drawImage(sfxIcon, drawX - musicIcon.getWidth() - 2, drawY + rowGap + cellH + 2, Graphics.TOP | Graphics.LEFT);

                //绘制箭头
                g.setClip(drawX + musicOnImage.getWidth() + 2, drawY + 2 + (rowGap + cellH) * selectedRow, 27, 27);
                g.drawImage(arrowImage, drawX + musicOnImage.getWidth() + 2 - (animFrame % 3) * 27, drawY + 2 + (rowGap + cellH) * selectedRow, Graphics.TOP | Graphics.LEFT);

                //动画逻辑
                if (animTick % 2 == 0) {
                    animFrame++;//每两帧切换一次箭头动画
                }
                animTick++;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                drawOutlinedText(g, "关闭音效会使游戏更流畅",
                        120, 190, 1, -1, Graphics.HCENTER | Graphics.TOP);

                drawSoftKeys(g, true, false);

                // Up or down toggles the row; right raises and left lowers the selected volume
                // within 0 to 6.
                if (keyPressed[1] || keyPressed[2]) { // 切换选择项
                    selectedRow = (selectedRow == 0) ? 1 : 0;
                    clearKeys();
                } else if (keyPressed[4]) { // 增大音量
                    if (selectedRow == 0 && bgmPlayer.volume != 6) {
                        bgmPlayer.volume++;
                        // Going from 0 to 1 starts the music, which was stopped at 0; other
                        // changes only reapply the volume.
                        if (bgmPlayer.volume == 1)
                            bgmPlayer.play();
                        else
                            bgmPlayer.applyVolume();
                    } else if (selectedRow == 1 && coinSound.volume != 6) {
                        coinSound.volume++;
                        coinSound.applyVolume();
                        // Only when entered from the pause menu (lastChoice 2) are the other
                        // effect players updated, since they exist only after loadResources(0).
                        if (lastChoice == 2)
                            refreshSoundSettings();
                    }
                    clearKeys();
                } else if (keyPressed[3]) { // 减小音量
                    if (selectedRow == 0 && bgmPlayer.volume != 0) { // 背景音乐
                        bgmPlayer.volume--;
                        if (bgmPlayer.volume == 0)
                            bgmPlayer.stop();
                        else
                            bgmPlayer.applyVolume();
                    } else if (selectedRow == 1 && coinSound.volume != 0) { // 音效
                        coinSound.volume--;
                        coinSound.applyVolume();
                        if (lastChoice == 2)
                            refreshSoundSettings();
                    }
                    clearKeys();
                } else if (keyPressed[6]) {
                    // From the intro (lastChoice -1) it goes to the title through the loading
                    // screen; otherwise it returns to the menu that opened settings.
                    if (lastChoice == -1) {
                        startScene(1, 2);
                    } else {
                        if (lastChoice == 1) {
                            state = 2;
                        } else {
                            state = 10;
                        }
                    }
                    clearKeys();
                }
                break;

            case 2:

                g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (overwriteConfirm) {
                    Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString("已有存档，是否覆盖", 120, 140, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("并开始新的游戏？", 120, 165, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

                    // Yes wipes the save and starts at level 1; no keeps the loaded save and
                    // starts from its level.
                    if (keyPressed[6]) {
                        overwriteConfirm = false;
                        resetGame();
                        startScene(2, 0);
                        clearKeys();
                    } else if (keyPressed[7]) {
                        overwriteConfirm = false;
                        startScene(2, 0);
                        clearKeys();
                    }
                    break;
                }
                if (emptySaveMsg) {
                    Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString("存档为空", 120, 145, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                    if (keyPressed[7]) {
                        emptySaveMsg = false;
                        clearKeys();
                    }
                    break;
                }

                //主菜单绘制

                drawY = 275;
                g.drawImage(menuBgImage, 120, drawY, Graphics.HCENTER | Graphics.TOP);

                // 子菜单图片
                g.drawImage(menuIcons[menuIndex], 120, drawY + (menuBgImage.getHeight() - menuIcons[0].getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
                //处理用户输入
                if (keyPressed[3]) {
                    // The index wraps at both ends. Entry 1 is skipped unless fullVersion is set,
                    // and entry 2 is skipped unless moreGamesEnabled is set. With both off, moving
                    // left from 2 lands on 0 and moving right from 0 lands on 3.
                    menuIndex--;
                    if (menuIndex < 0) menuIndex = menuIcons.length - 1;
                    if (!moreGamesEnabled && menuIndex == 2) menuIndex = 1;
                    if (!fullVersion && menuIndex == 1) menuIndex = 0;
                    clearKeys();
                    break;
                }
                if (keyPressed[4]) {
                    // Moving right wraps past the last entry to 0 and skips entries 1 and 2 by the
                    // same rules as moving left.
                    menuIndex++;
                    if (menuIndex >= menuIcons.length) menuIndex = 0;
                    if (!fullVersion && menuIndex == 1) menuIndex = 2;
                    if (!moreGamesEnabled && menuIndex == 2) menuIndex = 3;
                    clearKeys();
                    break;
                }
                if (keyPressed[6] || keyPressed[5]) {
                    switch (menuIndex) {
                        case 0:
                            // New game. With inventoryFull off (and not demo, hud not busy) it
                            // opens the unlock order. Otherwise, without the save feature, it
                            // starts at the current level; with it, it loads the save and asks
                            // before overwriting a save past level 1.
                            if (!inventoryFull && !demoMode && !hud.isBusy()) {
                                enterIntroState((byte) 21);
                            } else {
                                if (!fullVersion) {
                                    startScene(2, 0);
                                    return;
                                }
                                loadGame();
                                if (level != 1) {
                                    overwriteConfirm = true;
                                } else {
                                    resetGame();
                                    startScene(2, 0);
                                }
                            }
                            break;
                        case 1:
                            // Continue: a loaded level of 1, including the reset after a failed
                            // load, counts as an empty save.
                            loadGame();
                            if (level == 1) {
                                emptySaveMsg = true;
                            } else {
                                startScene(2, 0);
                            }
                            break;
                        case 2:
                            // Opens moreGamesUrl and ends the MIDlet whether or not the request
                            // succeeded.
                            try {
                                // 调出系统浏览器
                                DmgMIDlet.midlet.platformRequest(moreGamesUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DmgMIDlet.midlet.notifyDestroyed();
                            break;
                        case 3:
                            lastChoice = 1;
                            state = 1;
                            break;
                        case 4:
                            lastChoice = 1;
                            state = 5;
                            helpLines = wrapText(helpText, 235, smallFont, '\n');
                            break;
                        case 5:
                            infoLines = wrapText(creditsText, 220, smallFont, '\n');
                            state = 6;
                            break;
                        case 6:
                            // With a notice configured, statusText is wrapped and shown in state
                            // 18; otherwise the exit prompt (state 15) shows.
                            if (hasNotice) {
                                noticeLines = wrapText(statusText, 220, smallFont, '\n');
                                state = 18;
                            } else state = 15;
                            break;
                    }
                    clearKeys();
                    break;
                }
                break;
            case 5: {
                //游戏帮助状态下的绘制
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                //剪切区域，剪切防止文字越界
                g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
                for (int i = 0; i < helpLines.length; i++) {
                    // Lines are spaced one font height plus 2 px and shifted by helpScroll, inside
                    // a clip that stops above the soft key row.
                    g.drawString(helpLines[i], 0, 5 + helpScroll + i * (smallFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 240, 320);
                if (keyPressed[1] && helpScroll < 0)
                    helpScroll += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                // Scrolls one font height per paint. The lower limit uses lineCount (lines + 5)
                // times the font height, less 160.
                if (keyPressed[2] && helpScroll > -(lineCount * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() - 160))
                    helpScroll -= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                drawSoftKeys(g, false, true);
                if (keyPressed[7]) {
                    //恢复状态并清除按键
                    if (lastChoice == 1) state = 2;
                    else state = 10;
                    clearKeys();
                }
                break;
            }
            case 6: {
                //游戏信息状态下的绘制
                g.drawImage(menuBackground, 0, 0, 0);
                //绘制半透明遮罩
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                // Credits are clipped to the top 290 px; down stops once the last line reaches the
                // bottom of that area.
                g.setClip(0, 0, 240, 290);
                g.setColor(0xffffff);
                for (int i = 0; i < infoLines.length; i++) {
                    g.drawString(infoLines[i], 120, 5 + infoScroll + i * smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                }
                g.setClip(0, 0, 240, 320);
                drawSoftKeys(g, false, true);
                int textHeight = smallFont.getHeight();
                int totalHeight = infoLines.length * textHeight;
                int visibleHeight = 290;
                if (keyPressed[1] && infoScroll < 0) {
                    infoScroll += 3; // 往下滚
                }
                if (keyPressed[2] && infoScroll > -(totalHeight - visibleHeight)) {
                    infoScroll -= 3; // 往上滚
                }
                if (keyPressed[7]) {
                    state = 2;
                    clearKeys();
                }

                break;
            }
            case 8: {
                //游戏加载状态下的绘制
                // Loading takes seven frames. Step 0 frees the old scene, step 3 loads the new
                // one, and step 6 frees the loading pictures and enters targetParam. The bar grows
                // by 240 / 6 = 40 pixels per step.
                final int maxValue = 6;//动画进度上限

                try {

                    // The three loading images are created on the first paint of each load and
                    // dropped on the last.
                    if (loadingImage0 == null) {

                        loadingImage0 = Image.createImage("/loading0.png");

                        loadingImage1 = Image.createImage("/loading1.png");

                        loadingImage2 = Image.createImage("/loading2.png");

                    }

                } catch (Exception e) {

                }
                //绘制动画前两张图片
                g.drawImage(loadingImage0, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(loadingImage1, 0, 250, Graphics.TOP | Graphics.LEFT);

                if (loadingStep == maxValue) {

                    g.setClip(0, 0, 240, 320);

                }
                //绘制loadingImage2
                g.setClip(0, 0, loadingStep * (240 / maxValue), 320);
                g.drawImage(loadingImage2, 0, 250, Graphics.TOP | Graphics.LEFT);

                // Step 0 runs on the first paint of the loading state, so the old scene is freed
                // before anything new is loaded.
                switch (loadingStep) {
                    case 0:
                        releaseResources(targetScene);
                        break;
                    case 3:
                        loadResources(targetParam);
                        break;
                    case maxValue:
                        //释放动画资源
                        loadingImage0 = null;
                        loadingImage1 = null;
                        loadingImage2 = null;

                        // -1 plus the increment below leaves the counter at 0 for the next
                        // loading.
                        loadingStep = -1;

                        state = targetParam;
                        break;
                }

                loadingStep++;

                break;
            }
            // Pause screen entered through hideNotify; the right soft key resumes.
            case 9: {
                g.drawImage(menuBackground, 0, 0, 0);
                g.drawImage(pauseImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawSoftKeys(g, false, true);
                if (keyPressed[7]) {
                    // Returns to the state kept in stateBeforePause, and restarts the music only when its
                    // volume is above 0.
                    state = stateBeforePause;
                    // 恢复背景音乐
                    if (bgmPlayer.volume > 0)
                        bgmPlayer.play();
                    clearKeys();
                }
                break;
            }
            case 10:
                drawPauseMenu(g);
                break;
            // Save prompt drawing; its keys are handled in run().
            case 13:
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否保存？", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            // Save done. The left soft key shows the level card again, which rebuilds and restarts
            // the current level.
            case 14:
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("保存成功", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("确定", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                if (keyPressed[6]) {
                    state = 0;
                    showLevelIntro = true;
                    clearKeys();
                }
                break;
            case 15:
                //在游戏退出状态下的绘制
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否退出？", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

                //用户输入的处理
                if (keyPressed[6]) {
                    // Counters are saved before the MIDlet ends.
                    saveItems();
                    DmgMIDlet.midlet.notifyDestroyed();
                    clearKeys();
                } else if (keyPressed[7]) {
                    state = 2;
                    clearKeys();
                }
                break;
            // Quit-to-menu prompt from the pause menu: yes goes to the title through the loading
            // screen, no returns to the pause menu.
            case 16: {
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否返回主菜单？", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

                if (keyPressed[6]) {
                    startScene(0, 2);
                    clearKeys();
                } else if (keyPressed[7]) {
                    //恢复状态
                    state = 10;
                    clearKeys();
                }
                break;
            }
            case 17:
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("没有存档功能，", 120, 130, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是否去商城购买存档？", 120, 160, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 18: {
                g.drawImage(menuBackground, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                String[] lines = this.noticeLines;
                //剪切区域，剪切防止文字越界
                g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
                int scroll = helpScroll;
                int fontHeight = smallFont.getHeight();
                for (int i = 0; i < lines.length; i++) {
                    int y = 5 + scroll + i * (fontHeight + 2);
                    g.drawString(lines[i], 120, y, Graphics.HCENTER | Graphics.TOP);
                }
                g.setClip(0, 0, 240, 320);
                g.drawString("访问", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                // Both choices end the MIDlet; the left soft key first opens moreGamesUrl.
                if (keyPressed[6]) {
                    //调用系统浏览器
                    try {
                        DmgMIDlet.midlet.platformRequest(moreGamesUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DmgMIDlet.midlet.notifyDestroyed();
                    clearKeys();
                    break;
                }
                if (keyPressed[7]) {
                    // 退出
                    DmgMIDlet.midlet.notifyDestroyed();
                    clearKeys();
                }

                break;
            }
            case 19: {
                //在开场动画状态下的处理
                introTimer++;
                // introLogoCount picks the intro length: 0 skips straight to settings, 1 shows one
                // picture for 20 frames, and 2 shows two pictures for 20 frames each.
                if (introLogoCount == 0) {
                    lastChoice = -1;
                    loadResources(1);
                    state = 1;
                    releaseResources(19);
                }
                //在开场动画状态下的绘制
                if (introLogoCount == 1) {
                    // 20 paints per logo, about 0.9 s at the 45 ms frame.
                    if (introTimer < 20) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(introImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        lastChoice = -1;
                        loadResources(1);
                        state = 1;
                        releaseResources(19);
                    }
                }
                if (introLogoCount == 2) {
                    if (introTimer < 20) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(introImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (introTimer < 40) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(introImages[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        lastChoice = -1;
                        loadResources(1);
                        state = 1;
                        releaseResources(19);
                    }
                }
                break;
            }
            case 20:
                drawMenu(g);
                break;
            // The order states draw nothing here; their work is done in run().
            case 21:
                return;
            case 22:
                return;
            default:
                break;
        }
    }

	// 菜单绘制
	private void drawMenu(Graphics g) {
		// Shop screen: background, the tab's picture and text, the highlighted tab strip and, when
		// purchased is set on tab 4, the already-bought overlay.
		g.drawImage(getImage(0), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		switch (selectedTab) {
			case 0:
				g.drawImage(getImage(1), 85, 90, Graphics.VCENTER | Graphics.HCENTER);
				drawTextLines(g, mainMenu, 120, 232, -1, 17);
				break;
			case 1:
				g.drawImage(getImage(2), 155, 90, Graphics.VCENTER | Graphics.HCENTER);
				drawTextLines(g, optionsMenu, 120, 232, -1, 17);
				break;
			case 2:
				g.drawImage(getImage(3), 44, 160, Graphics.VCENTER | Graphics.HCENTER);
				drawTextLines(g, storeMenu, 120, 232, -1, 17);
				break;
			case 3:
				g.drawImage(getImage(4), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				drawTextLines(g, helpMenu, 120, 232, -1, 17);
				break;
			case 4:
				g.drawImage(getImage(5), 196, 160, Graphics.VCENTER | Graphics.HCENTER);
				drawTextLines(g, aboutMenu, 120, 232, -1, 17);
				break;
			default:
				break;
		}
		// 标签条按当前选项截取五分之一
		g.drawRegion(getImage(6), 0, selectedTab * getTabStripHeight(6) / 5, getImage(6).getWidth(),
				getTabStripHeight(6) / 5, 0, 120, 200, Graphics.TOP | Graphics.HCENTER);
		// The overlay is drawn last, covering the whole shop.
		if (fullVersion && selectedTab == 4) {
			if (purchased) {
				String[] z = wrapText("已经购买存档功能无需再购买", 220, smallFont, 'n');
				g.drawImage(menuBackground, 0, 0, 0);
				Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
				g.setColor(0xFFFFFF);
				for (int i = 0; i < z.length; i++) {
					g.drawString(z[i], 120, 200, Graphics.TOP | Graphics.HCENTER);
				}
				g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Pause menu: four icons in a centred column with an animated arrow at menuIndex. Up and down
	 * wrap, left soft or fire chooses, right soft resumes play.
	 */
	private void drawPauseMenu(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		// 菜单项
		rowGap = 20;
		// Centres four icons of height h with three gaps: (320 - 4h - 60) / 2.
		drawY = (320 - (menuIcons[0].getHeight() << 2) - rowGap * 3) >> 1;
		for (int i = 0; i < menuIcons.length; i++) {
			g.drawImage(menuIcons[i], 120, drawY + ((menuIcons[0].getHeight() + rowGap) * i), Graphics.TOP | Graphics.HCENTER);
		}

		drawX = 155;
		g.setClip(drawX, drawY + ((menuIcons[0].getHeight() + rowGap) * menuIndex), 27, 27);
		// The arrow strip holds three 27 px cells; shifting it by animFrame % 3 cells shows one.
		g.drawImage(arrowImage, drawX - ((animFrame % 3) * 27), drawY + ((menuIcons[0].getHeight() + rowGap) * menuIndex), Graphics.TOP | Graphics.LEFT);
		// 光标动画每两帧换一格
		if (animTick % 2 == 0) {
			animFrame++;
		}
		animTick++;
		drawSoftKeys(g, true, true);
		if (keyPressed[1]) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = menuIcons.length - 1;
			}
			clearKeys();
			return;
		}
		if (keyPressed[2]) {
			menuIndex++;
			if (menuIndex >= menuIcons.length) {
				menuIndex = 0;
			}
			clearKeys();
			return;
		}
		if (!keyPressed[6] && !keyPressed[5]) {
			if (keyPressed[7]) {
				state = 0;
				clearKeys();
			}
			return;
		}
		// 0 resume, 1 settings, 2 help, 3 quit prompt. lastChoice 2 makes settings and help return
		// here.
		switch (menuIndex) {
			case 0:
				state = 0;
				break;
			case 1:
				lastChoice = 2;
				state = 1;
				break;
			case 2:
				lastChoice = 2;
				state = 5;
				helpLines = wrapText(helpText, 235, smallFont, '\n');
				break;
			case 3:
				state = 16;
				break;
			default:
				break;
		}
		clearKeys();
	}

	static private void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
		// Drawing the text at four 1 px offsets in colour 1, then in white on top, gives it an
		// outline. The position, colour and anchor arguments are not used; the values are fixed.
		g.setColor(1);
		g.drawString(text, 121, 190, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 119, 190, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 120, 191, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 120, 189, Graphics.TOP | Graphics.HCENTER);
		g.setColor(-1);
		g.drawString(text, 120, 190, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawSoftKeys(Graphics g, boolean showOk, boolean showReturn) {
		// Resets the clip left by the arrow cell. Without this, the ok and return images would
		// be cut.
		g.setClip(0, 0, 240, 320);
		if (showOk) {
			g.drawImage(okImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (showReturn) {
			g.drawImage(returnImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Switches scenes through the loading screen (state 8), which releases fromScene's resources
	 * and loads toScene's. Game to menu also replaces the music with the menu tune at the old
	 * volume.
	 */
	private void startScene(int fromScene, int toScene) {
		if (fromScene == 0 && toScene == 2) {
			int previousVolume = 0;
			if (bgmPlayer != null) {
				previousVolume = bgmPlayer.volume;
				bgmPlayer.stop();
			}
			bgmPlayer = null;
			bgmPlayer = new MusicPlayer("/music/menu.mid", 0);
			if (previousVolume != 0) {
				bgmPlayer.volume = previousVolume;
				bgmPlayer.play();
			}
		}
		menuIndex = 0;
		targetScene = fromScene;
		targetParam = toScene;
		// Any other pair of scenes changes only the scene state, not the music.
		state = 8;
	}

	/**
	 * Deactivates the first item actor (type 7) at the cell; the type argument is ignored.
	 */
	private static void releaseActor(int type, int row, int col) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.gridRow == row && currentActor.gridCol == col) {
				currentActor.active = false;
				break;
			}
		}
	}

	/**
	 * Starts the given animation frame on the first type 7 actor at the cell; the type argument is
	 * ignored.
	 */
	private static void setActorFrame(int type, int frame, int row, int col) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.gridRow == row && currentActor.gridCol == col) {
				currentActor.startAnimation(frame);
				break;
			}
		}
	}

	/**
	 * Deactivates the first type 7 actor at the cell and marks it for removal, so updateActors
	 * keeps it inactive.
	 */
	private static void markActorDone(int type, int row, int col) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.gridRow == row && currentActor.gridCol == col) {
				currentActor.active = false;
				currentActor.remove = true;
				break;
			}
		}
	}

	/**
	 * Claims the first inactive actor of the type in map's pool, places it at screen (x, y) with
	 * worldX = x, records the cell and starts the animation. With no free actor nothing spawns.
	 */
	public static void spawnActor(Level map, int type, int x, int y, int frame, int row, int col) {
		for (int i = 0; i < map.actors.size(); i++) {
			currentActor = (Actor) map.actors.elementAt(i);
			if (!currentActor.active && currentActor.type == type) {
				currentActor.active = true;
				currentActor.setPosition(x, y);
				currentActor.worldX = x;
				currentActor.gridRow = row;
				currentActor.gridCol = col;
				currentActor.startAnimation(frame);
				break;
			}
		}
	}

	/**
	 * Same as spawnActor, on currentLevel.
	 */
	private static void spawnLevelActor(int type, int x, int y, int frame, int row, int col) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (!currentActor.active && currentActor.type == type) {
				currentActor.active = true;
				currentActor.setPosition(x, y);
				currentActor.worldX = x;
				currentActor.gridRow = row;
				currentActor.gridCol = col;
				currentActor.startAnimation(frame);
				break;
			}
		}
	}

	/**
	 * Claims a type 9 actor marked available, whatever the type argument, and places it with
	 * worldX facing left (setFacing(true), the same value pushSprite uses for leftward moves).
	 */
	private static void spawnTimedActor(int type, int x, int y, int frame, int row, int col, int worldX) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.available && currentActor.type == 9) {
				// This pool is claimed through available rather than active. The x argument is
				// then replaced by worldX + mapScrollX, for example 300 + (-120) = 180.
				currentActor.available = false;
				currentActor.active = true;
				currentActor.x = x;
				currentActor.y = y;
				currentActor.gridRow = row;
				currentActor.gridCol = col;
				currentActor.worldX = worldX;
				// 屏幕坐标 = 关卡坐标 + 卷轴偏移
				currentActor.x = currentActor.worldX + mapScrollX;
				currentActor.placeAtX(currentActor.x);
				currentActor.startAnimation(frame);
				currentActor.setFacing(true);
				break;
			}
		}
	}

	private static void spawnTrigger(int type, int x, int y, boolean facingLeft) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			// Triggers come from the type 18 pool. remove is reset so a reused trigger fires again.
			if (!currentActor.active && currentActor.type == 18) {
				currentActor.active = true;
				currentActor.remove = false;
				currentActor.setPosition(x, y);
				currentActor.facingLeft = facingLeft;
				break;
			}
		}
	}

	// 水平镜像绘制
	private static void drawMirrored(Graphics g, Image img, int x, int y, int anchor) {
		// Transform 2 mirrors the image. The anchor argument is not used; the image is drawn
		// top-left anchored.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the player layer: the star flash, the special attack avatar and its screen sweep, the
	 * climb or pole bubble, or the player with its blink and the light near the map end. The clip
	 * is reset afterwards.
	 */
	private void drawPlayerLayer(Graphics g) {
		// The flash is a strip of two 56 px halves; effectFrame advances every second paint and
		// picks the half.
		if (starActive) {
			starTicks++;
			int flashX;
			int flashY;
			if (player.form == 0) {
				flashX = player.x - 28;
				flashY = player.y - flashImage.getHeight() + 15;
			} else {
				flashX = player.x - 28;
				flashY = player.y - flashImage.getHeight() + 10;
			}
			g.setClip(flashX, flashY, 56, 56);
			if (starTicks % 2 == 0) {
				effectFrame++;
			}
			if (effectFrame % 2 == 0) {
				g.drawImage(flashImage, flashX - 56, flashY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(flashImage, flashX, flashY, Graphics.TOP | Graphics.LEFT);
			}
			// 特效持续
			if (starTicks > effectDuration) {
				starActive = false;
				if (bgmPlayer != null && bgmPlayer.volume > 0) {
					bgmPlayer.play();
				}
			}
		}

		if (dazhaoActive) {
			// Each paint of the attack forces these flags again until the avatar finishes.
			invulnerable = true;
			controlsLocked = true;
			avatar.draw(g);
			// Avatar frames 8, 13 and 18 start a screen shake. The shakeLatched latch saves the current
			// shake offset (shakeOffsetX, shakeOffsetY) as the shake origin only on the first such frame.
			if (avatar.frame == 8 || avatar.frame == 13 || avatar.frame == 18) {
				if (!shakeLatched) {
					shakeLatched = true;
					shakeOriginX = shakeOffsetX;
					shakeOriginY = shakeOffsetY;
					shakeTime = 10;
					shakeAmount = 5;
					shaking = true;
				}
			}
			// The sweep runs once per avatar run, because sweepArmed is cleared here. It is set again
			// only when the avatar finishes.
			if (avatar.frame == 18 && sweepArmed) {
				bulletTime = true;
				dazhaoSoundPending = true;
				sweepArmed = false;
				probeRight = 240;
				probeX = 0;
				lineY = player.y + player.boundAt(1) - 1 - baseSpeed;
				// 扫描屏幕内的格子，处理被击中的砖块
				for (int j = 0; j < 16; j++) {
					for (int i = 0; i < 20; i++) {
						// Rows subtract scrollY and columns mapScrollX to turn screen cells into
						// map cells.
						tileRow = ((i << 4) - scrollY) / 16;
						tileCol = (probeX + (j << 4) - mapScrollX) / 16;
						for (int k = 0; k < currentLevel.layerCount; k++) {
							if (currentLevel.tileAt(k, tileRow, tileCol) == 1) {
								if (k == 1 && currentLevel.valueAt(k, tileRow, tileCol) == 2) {
									if (currentLevel.itemCodes[tileRow][tileCol] == 2) {
										markActorDone(7, tileRow, tileCol);
										// Code 2 gives a type 2 item to a small player and a type
										// 4 item otherwise.
										if (player.form == 0) {
											currentLevel.itemCodes[tileRow][tileCol] = -2;
											spawnLevelActor(2, (tileCol << 4) + mapScrollX, (tileRow << 4) + scrollY, 0,
													tileRow, tileCol);
										} else {
											currentLevel.itemCodes[tileRow][tileCol] = -2;
											spawnLevelActor(4, (tileCol << 4) + mapScrollX, (tileRow << 4) + scrollY, 0,
													tileRow, tileCol);
										}
										releaseActor(7, tileRow, tileCol);
									} else if (currentLevel.itemCodes[tileRow][tileCol] == 15) {
										markActorDone(7, tileRow, tileCol);
										currentLevel.itemCodes[tileRow][tileCol] = -5;
										spawnLevelActor(2, (tileCol << 4) + mapScrollX, (tileRow << 4) + scrollY, 1,
												tileRow, tileCol);
										releaseActor(7, tileRow, tileCol);
									} else if (currentLevel.itemCodes[tileRow][tileCol] == 16) {
										markActorDone(7, tileRow, tileCol);
										currentLevel.itemCodes[tileRow][tileCol] = -2;
										spawnLevelActor(14, (tileCol << 4) + mapScrollX, (tileRow << 4) + scrollY, 0,
												tileRow, tileCol);
										releaseActor(7, tileRow, tileCol);
									}
								}
								if (k == 1 && currentLevel.valueAt(k, tileRow, tileCol) == 2
										&& currentLevel.itemCodes[tileRow][tileCol] == 3) {
									markActorDone(7, tileRow, tileCol);
									currentLevel.itemCodes[tileRow][tileCol] = -2;
									spawnLevelActor(12, (tileCol << 4) + mapScrollX, (tileRow << 4) + scrollY, 0, tileRow,
											tileCol);
									releaseActor(7, tileRow, tileCol);
								}
								if (k == 1 && currentLevel.valueAt(k, tileRow, tileCol) == 2) {
									// Code 19 sprouts the vine and records the cell as the bumped
									// block. Codes 5 and 4 only change the cell and the actor
									// frame.
									if (currentLevel.itemCodes[tileRow][tileCol] == 19) {
										vineSprouted = true;
										hitAny = true;
										coinSoundPending = true;
										bumpedRow = tileRow;
										bumpedCol = tileCol;
										currentLevel.itemCodes[tileRow][tileCol] = -2;
										setActorFrame(7, 3, tileRow, tileCol);
									} else if (currentLevel.itemCodes[tileRow][tileCol] == 5) {
										currentLevel.itemCodes[tileRow][tileCol] = -2;
										setActorFrame(7, 1, tileRow, tileCol);
									} else if (currentLevel.itemCodes[tileRow][tileCol] == 4) {
										currentLevel.itemCodes[tileRow][tileCol] = -4;
										setActorFrame(7, 1, tileRow, tileCol);
									}
								}
							}
						}
					}
				}
			} else {
				bulletTime = false;
			}
			// Leaving dazhao mode clears the forced controlsLocked and invulnerable flags and re-arms the sweep.
			if (avatar.ready) {
				poleTicks = 0;
				dazhaoActive = false;
				controlsLocked = false;
				invulnerable = false;
				sweepArmed = true;
			}
		} else {
			// blinkPhase advances every second frame. While the player is above platformY it
			// stays at 1, which is odd, so only the plain icon shows.
			if ((controlsLocked && !poleLanded) || climbing) {
				blinkTimer++;
				if (blinkTimer % 2 == 0) {

					if (player.y < platformY) {
						blinkPhase = 1;
					} else {
						blinkPhase++;
					}
				}
				// form 0, 1 or 2 selects image set A, B or C. A player facing left gets the
				// mirrored bubble at x - 16; otherwise it is drawn at bubbleOffsetX.
				if (climbing) {
					if (player.facingLeft) {
						switch (player.form) {
							case 0:

								if (blinkPhase % 2 == 0) {
									drawMirrored(g, bubbleFlashA, player.x - 16, player.y - player.spriteHeight - 24,
											Graphics.TOP | Graphics.LEFT);
									break;
								} else {
									drawMirrored(g, bubbleIconA, player.x - 16, player.y - player.spriteHeight - 24,
											Graphics.TOP | Graphics.LEFT);
									break;
								}
							case 1:

								if (blinkPhase % 2 == 0) {
									drawMirrored(g, bubbleFlashB, player.x - 16, player.y - player.spriteHeight - 24,
											Graphics.TOP | Graphics.LEFT);
									break;
								}
								drawMirrored(g, bubbleIconB, player.x - 16, player.y - player.spriteHeight - 24,
										Graphics.TOP | Graphics.LEFT);
								break;
							case 2:
								if (blinkPhase % 2 == 0) {
									drawMirrored(g, bubbleFlashC, player.x - 16, player.y - player.spriteHeight - 24,
											Graphics.TOP | Graphics.LEFT);
									break;
								}
								drawMirrored(g, bubbleIconC, player.x - 16, player.y - player.spriteHeight - 24,
										Graphics.TOP | Graphics.LEFT);
								break;
							default:
								break;
						}
					} else {
						switch (player.form) {
							case 0:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashA, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								} else {
									g.drawImage(bubbleIconA, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								}
							case 1:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashB, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								} else {
									g.drawImage(bubbleIconB, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								}
							case 2:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashC, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								} else {
									g.drawImage(bubbleIconC, player.x + player.bubbleOffsetX,
											player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
									break;
								}
							default:
								break;
						}
					}
				} else {
					switch (player.form) {
						case 0:

							g.drawImage(bubbleIconA, player.x + player.bubbleOffsetX,
									player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
							break;
						case 1:

							g.drawImage(bubbleIconB, player.x + player.bubbleOffsetX,
									player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
							break;
						case 2:

							g.drawImage(bubbleIconC, player.x + player.bubbleOffsetX,
									player.y - player.spriteHeight - 24, Graphics.TOP | Graphics.LEFT);
							break;
						default:
							break;
					}
				}
			} else {
				// Near the right edge the player is hidden until the vineSprouted, inDrain or bossLevel state
				// applies. For example, a 50 px light image hides the player from screenX 200 on.
				if (vineSprouted || inDrain || bossLevel || player.x < 240 - lightImage.getWidth() + 10) {
					if (player.invincible && !phaseStarted) {
						player.idleTicks++;
						if (player.idleTicks > 50) {
							player.invincible = false;
						}
						if (player.idleTicks % 3 != 0) {
							player.draw(g);
						}
					} else {
						player.draw(g);
					}
				}

				// The light shows once scrolling is within 10 px of the map end. For example,
				// mapWidth 800 needs mapScrollX <= -550.
				if (!vineSprouted && !inDrain && !bossLevel && mapScrollX <= -(currentLevel.mapWidth - 240) + 10 && player.x > 130) {
					g.drawImage(lightImage, 240 - lightImage.getWidth(), 288 - lightImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		g.setClip(0, 0, 240, 320);
	}

    /**
     * Draws one game frame and also runs rules tied to drawing: popups, the bonus vine and room,
     * the death and clear overlays, the celebration and the extra lives.
     */
    private void drawGame(Graphics g) {
        // zhangdaSoundPending requests the zhangda sound (zhangdaSound) once.
        if (zhangdaSoundPending) {
            // Cleared first so the sound starts on one frame only; it is skipped when its volume
            // is 0.
            zhangdaSoundPending = false;
            if (zhangdaSound.volume != 0) {
                zhangdaSound.play();
            }
        }

        // Draw parallax sky background, tiled 3 times for scrolling.
        g.drawImage(backgroundImage, skyOffsetX, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImage, skyOffsetX - 240, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(backgroundImage, skyOffsetX + 240, 0, Graphics.TOP | Graphics.LEFT);
        // Backdrop layer 0, offset by the map scroll.
        currentLevel.drawBackdrop(g, 0, mapScrollX, scrollY, 0);

        // Actors of type 15 are drawn behind the tiles.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 0x0f) {
                if (!currentActor.remove) {
                    switch (currentActor.type) {
                        case 0x0f:
                            // An actor counts as on-screen when worldX lies within halfWidth of the
                            // 240-pixel view. Example: mapScrollX -100 and halfWidth 16 accept worldX
                            // from 84 to 356. Drawing depends only on active, not on onScreen.
                            if (currentActor.worldX < -mapScrollX - currentActor.halfWidth
                                    || currentActor.worldX > -mapScrollX + 240 + currentActor.halfWidth)
                                currentActor.onScreen = false;
                            else
                                currentActor.onScreen = true;
                            break;

                        default:
                            break;
                    }

                } else {
                    currentActor.onScreen = false;
                }

                if (currentActor.active)
                    currentActor.draw(g);

                // Popup numbers rise 2 px per paint from the hit point; after the ninth paint the
                // popup ends.
                if (currentActor.scoreShown) {
                    currentActor.hitTimer++;

                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);

                    if (currentActor.hitTimer > 8) {
                        currentActor.scoreShown = false;
                        currentActor.hitTimer = 0;
                    }
                }
            }
        }

        // During the pipe animations (sinkingIntoPipe sinking in, walkingIntoPipe walking into the exit pipe,
        // risingFromPipe rising out) the world is drawn before the tile layer; otherwise it is drawn
        // later, after the actors and the HUD and before the death and level-clear overlays.
        if (sinkingIntoPipe || walkingIntoPipe || risingFromPipe) {

            // While walkingIntoPipe is set and player.x is 215 or more, the world is not drawn at all
            // this frame, since the later call also excludes walkingIntoPipe.
            if (!(walkingIntoPipe && player.x >= 0xd7)) {
                drawPlayerLayer(g);
            }
        }

        // Main tile layer, drawn over the type 15 actors.
        currentLevel.drawLayer(g, mapScrollX, scrollY, 0);

        // HUD: score and coin counters.
        drawDigits(g, "" + score, scoreDigits, 3, 6);
        g.drawImage(coinIconImage, coinIconScreenX, 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(separator, coinIconScreenX + 16 + 2, 6, Graphics.TOP | Graphics.LEFT);
        drawDigits(g,
                "" + coins,
                bigDigits,
                coinIconScreenX + 16 + 11 + 4,
                4);

        // HUD: lives counter, shifted left for wider numbers.
        g.setClip(0, 0, 240, 320);

        // Three-digit life counts shift the group 22 px left and two-digit counts 11 px, so the
        // number stays on screen.
        if (bonusSpeed > 99) {
            g.drawImage(livesIcon, livesIconScreenX - 22, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(separator, livesIconScreenX + 23 + 2 - 22, 6, Graphics.TOP | Graphics.LEFT);
            drawDigits(g,
                    "" + bonusSpeed,
                    bigDigits,
                    livesIconScreenX + 23 + 11 + 4 - 22,
                    4);

        } else if (bonusSpeed > 9) {
            g.drawImage(livesIcon, livesIconScreenX - 11, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(separator, livesIconScreenX + 23 + 2 - 11, 6, Graphics.TOP | Graphics.LEFT);
            drawDigits(g,
                    "" + bonusSpeed,
                    bigDigits,
                    livesIconScreenX + 23 + 11 + 4 - 11,
                    4);

        } else {
            g.drawImage(livesIcon, livesIconScreenX, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(separator, livesIconScreenX + 23 + 2, 6, Graphics.TOP | Graphics.LEFT);
            drawDigits(g,
                    "" + bonusSpeed,
                    bigDigits,
                    livesIconScreenX + 23 + 11 + 4,
                    4);
        }

        // HUD: bottom control panel.

        g.drawImage(hudPanel, 2, 318, Graphics.LEFT | Graphics.BOTTOM);

        // Item stock for growth (counters[3]) and fire (counters[4]) shows only with fullVersion2,
        // whose images are loaded only then.
        if (fullVersion2) {
            g.drawImage(zhangdaIcon, 90, 318, 0x21);
            drawDigits(g,
                    "" + counters[3],
                    counterFont,
                    106,
                    302);

            g.drawImage(flowerIcon, 150, 318, 0x21);

            drawDigits(g,
                    "" + counters[4],
                    counterFont,
                    166,
                    302);

            g.drawImage(bottomRightPanel, 238, 318, 0x28);
        }

        // HUD: special-attack count (stage) over its dazhao panel.
        g.setClip(0, 0, 240, 320);
        g.drawImage(dazhaoIcon, 0, 20, Graphics.TOP | Graphics.LEFT);
        drawDigits(g,
                "" + stage,
                bigDigits,
                46,
                44);

        for (int i = 0; i < fireballs.length; i++) {
            if (fireballs[i].active) {
                fireballs[i].draw(g);
            }
        }

        for (int i = 0; i < currentLevel.actors.size(); i++) {
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 7) {
                if (!currentActor.remove) {
                    switch (currentActor.type) {
                        case 7:
                            if (currentActor.worldX < -mapScrollX - currentActor.halfWidth
                                    || currentActor.worldX > -mapScrollX + 240 + currentActor.halfWidth)
                                currentActor.onScreen = false;
                            else
                                currentActor.onScreen = true;
                            break;

                        default:
                            break;
                    }

                } else {
                    currentActor.onScreen = false;
                }

                if (currentActor.active)
                    currentActor.draw(g);

                if (currentActor.scoreShown) {
                    currentActor.hitTimer++;

                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);

                    if (currentActor.hitTimer > 8) {
                        currentActor.scoreShown = false;
                        currentActor.hitTimer = 0;
                    }
                }
            }
        }

        // Draw the remaining actors.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 0x0f
                    || currentActor.type == 7)
                continue;

            if (!currentActor.remove) {
                switch (currentActor.type) {
                    case 8:
                    case 9:
                    case 0x10:
                    case 0x11:
                    case 0x13:
                    case 0x14:
                        if (currentActor.worldX < -mapScrollX - currentActor.halfWidth
                                || currentActor.worldX > -mapScrollX + 240 + currentActor.halfWidth)
                            currentActor.onScreen = false;
                        else
                            currentActor.onScreen = true;
                        break;

                    case 0x0a:
                        if (currentActor.worldX < -mapScrollX - currentActor.halfWidth
                                || currentActor.worldX > -mapScrollX + 240 + currentActor.halfWidth)
                            currentActor.onScreen = false;
                        else
                            currentActor.onScreen = true;
                        break;

                    case 0x12:
                        currentActor.onScreen = true;
                        break;

                    default:
                        break;
                }

            } else {
                currentActor.onScreen = false;
            }

            if (currentActor.active)
                currentActor.draw(g);

            if (currentActor.scoreShown) {
                currentActor.hitTimer++;

                // A life item (type 2, action 3) floats an image instead of its points.
                if ((currentActor.type == 2) && (currentActor.action == 3)) {
                    g.drawImage(cpuImage, currentActor.hitX + currentActor.hitOffsetX - 15,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY,
                            Graphics.TOP | Graphics.LEFT);
                } else {
                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);
                }

                if (currentActor.hitTimer > 8) {
                    currentActor.scoreShown = false;
                    currentActor.hitTimer = 0;
                }
            }
        }

        if (bossLevel) {
            bossActor.draw(g);

            // One icon per remaining boss health unit.
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < bossActor.hitPoints; i++) {
                // Icons are 7 pixels apart, so hitPoints of 5 puts them at x 80 to 108.
                g.drawImage(bossHealthIcon, 80 + (i * 7), 50, Graphics.TOP | Graphics.LEFT);
            }

            for (int i = 0; i < bossBullets.length; i++) {
                if (bossBullets[i].active) {
                    bossBullets[i].draw(g);
                }
            }
        }

        // Floating value that rises until it reaches y 100.
        if (polePopupVisible) {
            drawDigits(
                    g,
                    "" + polePoints,
                    popupDigits,
                    popupX,
                    popupY);
            if (popupY > 100)
                popupY -= 6;
            else
                polePopupVisible = false;
        }

        if (vineSprouted) {
            if (!inBonusRoom) {
                // Reveal the entrance from its bottom edge upward and lift the player once it touches it.
                g.setClip(0, vineY - vineReveal, 240, 320);
                // The vine is drawn 320 px tall from vineY - 320 and revealed from the bottom up
                // through the clip.
                g.drawImage(vineImage, vineX + mapScrollX, vineY - 320, Graphics.TOP | Graphics.LEFT);
                // Growth goes on until vineReveal is 50 px past vineY.
                if (vineReveal < vineY + 50)
                    vineReveal += 4;

                // Climbing lifts the player 4 px per paint until the top of the screen is left.
                if (climbing) {
                    player.move(0, -4);
                }

                if (!climbing
                        && overlapsSprite(
                        vineX + mapScrollX,
                        vineY - 320,
                        vineImage.getWidth(),
                        vineImage.getHeight(),
                        player)) {
                    climbing = true;
                }

            } else {
                // In the bonus room the vine marks the exit at bonusRoomExitX, and the platform
                // carries the player.
                g.drawImage(vineImage, bonusRoomExitX + mapScrollX, platformY - 20, Graphics.TOP | Graphics.LEFT);

                g.drawImage(platformImage, platformX, platformY, Graphics.TOP | Graphics.LEFT);
                if ((player.y >= platformY) && climbing) {
                    player.move(0, -4);
                }
                // Once boarded, the platform moves right 2 px per paint, moving the player with it
                // through movePlayer(4, 2) with control off, until centred; then the map scrolls 2
                // px per paint to its end, after which the platform moves on.
                if (platformBoarded) {
                    if (scrolledToEnd) {
                        platformX += 2;
                        playerControllable = false;
                        movePlayer(4, 2);

                        playerControllable = true;
                    } else if (platformX == (240 - platformImage.getWidth()) / 2 && !scrolledToEnd) {
                        if (mapScrollX > -(currentLevel.mapWidth - 240)) {
                            scroll(-2, 0);
                        } else {
                            scrolledToEnd = true;
                            platformX += 2;
                            playerControllable = false;
                            movePlayer(4, 2);

                            playerControllable = true;
                        }
                    } else {
                        platformX += 2;
                        playerControllable = false;
                        movePlayer(4, 2);

                        playerControllable = true;
                        if (platformX >= (240 - platformImage.getWidth()) / 2) {
                            platformX = (240 - platformImage.getWidth()) / 2;
                        }
                    }
                }

            }

            // Player left the top of the screen: enter the bonus room.
            if (player.y <= -50) {
                // The jump flags are cleared so a jump does not carry into the room. mapScrollX and
                // currentLevel are saved so the exit below can restore them. The player starts at
                // y 320, at x 50 when facing left, otherwise 25.
                jumpRising = false;
                inJump = false;
                inBonusRoom = true;

                platformX = 5;
                platformY = 270;
                if (player.facingLeft) {
                    player.setPosition(bonusRoomExitX + 20, 320);
                } else {
                    player.setPosition(bonusRoomExitX - 5, 320);
                }
                savedScrollX = mapScrollX;

                mapScrollX = 0;
                savedLevel = currentLevel;

                currentLevel = bonusLevel;
            }

            // Player fell out of the bonus room: return to the saved level.
            if ((player.y > 330) && inBonusRoom) {
                // vineSprouted is cleared before scroll() runs, so scroll skips its bonus-room
                // player nudges. roomScrollX must be read before mapScrollX is restored, because it
                // is then replayed as a delta on the saved level and its actors.
                vineSprouted = false;

                int roomScrollX = mapScrollX;
                currentLevel = savedLevel;
                mapScrollX = savedScrollX;
                scroll(roomScrollX, 0);
                pipeTicks = 0;
                skyOffsetX = 0;

                player.startAnimation(0);
                // Back on the level the player drops in from (110, 0), with the scroll restored
                // and shifted by the room's scroll.
                player.setPosition(110, 0);
            }

        }

        if (!sinkingIntoPipe && !walkingIntoPipe && !risingFromPipe) {
            drawPlayerLayer(g);
        }

        // Game-over / death overlay.
        if (dying) {
            // With no lives left, the fail image shows over the game.
            if (bonusSpeed == 0) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(failImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }

            overlayTimer++;

            // The overlay ends once 50 paints have passed and the player has fallen below y 360.
            // With no lives the game goes to the title; otherwise the level card restarts the
            // level.
            if (overlayTimer > 50 && player.y > 360) {
                overlayTimer = 0;

                if (bonusSpeed == 0) {
                    startScene(0, 2);
                } else {
                    showLevelIntro = true;
                    introCardFrame = 0;
                }
                exitLevel();
            }

            if (player.action == 4) {
                // For frames 1 to 10 the frame is held at 0. Frames 11 to 16 raise player.y by 6
                // each, 36 in all. After that it drops by fallSpeed, 8 per frame.
                deathFallTimer++;
                // The death sequence: 10 frames still, 6 frames rising 6 px each, then falling
                // fallSpeed (8) per frame.
                if (deathFallTimer > 10) {
                    if (deathFallTimer > 0x10)
                        player.y += fallSpeed;
                    else
                        player.y -= 6;
                } else {
                    player.frame = 0;
                }
            }
        }

        if (finishing) {
            g.setClip(0, 0, 240, 320);
            // level is raised when the clear starts, so 26 means level 25 was just cleared; that
            // shows the final image and resets the save.
            if (level == 26) {
                g.drawImage(passImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(levelClearImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }

            overlayTimer++;

            int overlayDuration = 100;

            // The overlay holds for 100 frames normally, or 30 when sound effects are off
            // (coinSound volume 0).
            if (coinSound.volume == 0)
                overlayDuration = 30;
            if (overlayTimer > overlayDuration) {
                overlayTimer = 0;
                introCardFrame = 0;

                // level 2 here means level 1 has just been cleared.
                if (level == 2) {
                    stageFinished = true;
                }

                if (level == 26) {
                    resetGame();
                    startScene(0, 2);
                } else {
                    // Progress is saved only while fullVersion, with the player type
                    // recorded first.
                    if (fullVersion) {
                        savedPlayerType = player.type;
                        saveGame();
                    }

                    showLevelIntro = true;
                }
                exitLevel();
            }
        }

        // This runs after the level-complete block, so the overlay starts on the next frame and
        // already sees the incremented level.
        if (advanceRequested && updateWaves(g)) {
            advanceRequested = false;
            if (guoguanSound.volume > 0) {
                guoguanSoundPending = true;
            }
            finishing = true;
            level++;
        }
        // Extra life for every coinsPerLife coins and every scorePerLife points.
        if (coins >= coinsPerLife) {
            jiarenSoundPending = true;
            bonusSpeed++;
            counters[2]++;
            saveItems();
            coins -= coinsPerLife;
        }
        if (score >= scorePerLife) {
            jiarenSoundPending = true;
            bonusSpeed++;
            counters[2]++;
            saveItems();
            score -= scorePerLife;
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Runs the celebration after the walk-off. It starts a series of 2 or 3 bursts, each placing
     * 10 to 15 pieces at random with staggered delays, and returns true once the series is over.
     */
    private boolean updateWaves(Graphics g) {
        // Start a new wave when no piece is active.
        if (!wavePieces[0].active && !wavePieces[1].active && !wavePieces[2].active
                && !wavePieces[3].active && !wavePieces[4].active) {
            // No piece active, no bursts left and a burst placed means the series has ended; the
            // count is cleared so the next call starts afresh.
            if (wavesRemaining == 0 && wavePieceCount != 0) {
                wavePieceCount = 0;
                return true;
            }

            if (wavesRemaining == 0) {
                wavesRemaining = randomInt(minWaves, maxWaves);
            }

            wavePieceCount = randomInt(minPieces, maxPieces);

            for (int i = 0; i < wavePieces.length; i++) {
                wavePieces[i].spawnDelay = 0;
            }

            // Piece 0 starts at once; the others wait until waveTimer equals their spawnDelay.
            for (int i = 0; i < wavePieceCount; i++) {
                wavePieces[i].x = randomInt(0, pieceMaxX);
                wavePieces[i].y = randomInt(0, pieceMaxY);

                // First piece spawns immediately; others are staggered.
                if (i == 0) {
                    wavePieces[i].active = true;
                    wavePieces[i].spawnDelay = 0;
                } else {
                    wavePieces[i].spawnDelay = randomInt(0, maxSpawnDelay);
                }
                wavePieces[i].startAnimation(0);
            }

            waveTimer = 0;
            wavesRemaining--;
        }

        waveTimer++;

        for (int i = 0; i < 5; i++) {
            if (wavePieces[i].spawnDelay == waveTimer) {
                wavePieces[i].active = true;
            }

            if (wavePieces[i].active) {
                wavePieces[i].draw(g);

                // A piece disappears when its animation ends.
                if (wavePieces[i].ready) {
                    wavePieces[i].active = false;
                }
            }
        }

        return false;
    }

    /**
     * Keeps mapScrollX between -(mapWidth - 240) and 0, and hands any part of dx that cannot be
     * scrolled to movePlayer. With mapScrollX -3 and dx +8, it scrolls by 3 and moves the player 5
     * with direction 3. With mapWidth 480, mapScrollX -236 and dx -8, it scrolls by -4 and moves the
     * player 4 with direction 4. Actors, active enemies and the bonus popup shift by the clamped
     * dx, so they stay aligned with the map.
     */
    private void scroll(int dx, int dy) {
        // In the bonus room, off the platform and not climbing, any scroll also walks the player
        // left by |dx|.
        if (vineSprouted && !climbing && inBonusRoom
                && !overlapsSprite(platformX, platformY + 10, 58, 5, player)) {
            playerControllable = false;
            movePlayer(3, Math.abs(dx));
            playerControllable = true;
        }

        // Clamp the scroll to the level bounds and move the player by the remainder.
        if (mapScrollX + dx > 0) {
            int requested = dx;
            dx = -mapScrollX;
            mapScrollX += dx;
            movePlayer(3, requested - dx);
        } else if (mapScrollX + dx < -currentLevel.mapWidth + 240) {
            int requested = dx;
            dx = -currentLevel.mapWidth + 240 - mapScrollX;
            mapScrollX += dx;
            if (!vineSprouted || climbing || !inBonusRoom
                    || overlapsSprite(platformX, platformY + 10, 58, 5, player)) {
                movePlayer(4, Math.abs(requested) - Math.abs(dx));
            }
        } else {
            mapScrollX += dx;
        }

        // Vertical scroll is clamped as well, so scrollY stays at or below 0.
        if (scrollY > 0) {
            dy = -scrollY;
        }
        if (scrollY + dy < -currentLevel.mapHeight + 320) {
            dy = -currentLevel.mapHeight + 240 - scrollY;
        }

        // The sky moves at half the scroll speed and is wrapped into the open range -240 to 240.
        // This way the three copies at skyOffsetX - 240, skyOffsetX and skyOffsetX + 240 always cover the
        // 240-pixel screen. Example: dx -6 moves it by -3.
        skyOffsetX += (dx >> 1);

        if (skyOffsetX >= 240) {
            skyOffsetX -= 240;
        }
        if (skyOffsetX <= -240) {
            skyOffsetX += 240;
        }

        // Every actor is shifted by the applied scroll, active or not, so screen positions stay
        // consistent with the map.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            (currentActor = (Actor) currentLevel.actors.elementAt(i)).move(dx, dy);

            if (currentActor.scoreShown) {
                currentActor.shiftHitText(dx, dy);
            }
        }

        for (int i = 0; i < fireballs.length; i++) {
            if (fireballs[i].active)
                fireballs[i].move(dx, dy);
        }

        if (polePopupVisible) {
            popupX += dx;
        }

    }

    /**
     * Tests a rectangle against the sprite's box; boundAt(0) to boundAt(3) are the left, top,
     * right and bottom offsets from x and y.
     */
    private boolean overlapsSprite(int ax, int ay, int aw, int ah, Actor sprite) {
        return overlaps(ax, ay, aw, ah,
                sprite.x + sprite.boundAt(0),
                sprite.y + sprite.boundAt(1),
                sprite.boundAt(2) - sprite.boundAt(0),
                sprite.boundAt(3) - sprite.boundAt(1));
    }

    /**
     * Box-against-box test of two actors.
     */
    private boolean spritesOverlap(Actor a, Actor b) {
        return overlaps(
                b.x + b.boundAt(0),
                b.y + b.boundAt(1),
                b.boundAt(2) - b.boundAt(0),
                b.boundAt(3) - b.boundAt(1),
                a.x + a.boundAt(0),
                a.y + a.boundAt(1),
                a.boundAt(2) - a.boundAt(0),
                a.boundAt(3) - a.boundAt(1));
    }

    /**
     * Same test, with b's alternate box.
     */
    private boolean overlapsAltBox(Actor a, Actor b) {
        return overlaps(
                b.x + b.altBound(0),
                b.y + b.altBound(1),
                b.altBound(2) - b.altBound(0),
                b.altBound(3) - b.altBound(1),
                a.x + a.boundAt(0),
                a.y + a.boundAt(1),
                a.boundAt(2) - a.boundAt(0),
                a.boundAt(3) - a.boundAt(1));
    }

    /**
     * Direction 2 shifts down by dist, then a true probeTiles in direction 3 or 4 pushes a 4 pixels
     * back the other way; otherwise a nonzero moveGap is applied. For directions 3 and 4, a
     * true probeTiles after the step undoes it. Otherwise the step is re-applied, with moveGap
     * replacing it when nonzero. The result is true only after such an applied horizontal step
     * with moveGap 0; direction 2 always returns false.
     */
    private boolean pushSprite(Actor a, int direction, int dist) {
        // step starts as dist and is replaced by moveGap only for the re-applied horizontal move.
        int step = dist;
        boolean moved = false;

        switch (direction) {
            case 2:
                a.move(0, dist);

                if (probeTiles(a, 3, 4))
                    a.move(4, 0);
                else if (moveGap != 0)
                    a.move(moveGap, 0);

                if (probeTiles(a, 4, 4))
                    a.move(-4, 0);
                else if (moveGap != 0)
                    a.move(-moveGap, 0);

                break;

            case 3:
                a.setFacing(true);
                a.move(-step, 0);

                if (probeTiles(a, 3, step))

                    a.move(step, 0);

                else {
                    a.move(step, 0);

                    if (moveGap != 0)
                        step = moveGap;

                    a.move(-step, 0);

                    // For a leftward step the result is true when a.x - a.halfWidth - mapScrollX is
                    // above 0.
                    if (a.x - a.halfWidth - mapScrollX > 0)
                        moved = true;
                    if (moveGap != 0)
                        moved = false;
                }

                break;

            case 4:
                a.setFacing(false);
                a.move(step, 0);

                if (probeTiles(a, 4, step))

                    a.move(-step, 0);

                else {
                    a.move(-step, 0);

                    if (moveGap != 0)
                        step = moveGap;

                    a.move(step, 0);

                    if (mapScrollX > -(currentLevel.mapWidth - 240))
                        moved = true;
                    else {
                        if (a.x + a.halfWidth < 240)
                            moved = true;
                    }
                    if (moveGap != 0)
                        moved = false;
                }

                break;

            default:
                break;
        }

        return moved;
    }

    /** 角色方向：上，下，左，右 */
        private void movePlayer(int dir, int dist) {
        // canAct is cleared on every move. Left and right set it back when playerControllable is false.
        canAct = false;
        switch (dir) {
            case 1: // 上
                // moveGap is whatever the last probeTiles left, so a nonzero gap replaces dist.
                if (moveGap != 0) dist = moveGap;
                player.move(0, -dist);
                player.setAction(2);
                break;
            case 2: // 下
                if (moveGap != 0) dist = moveGap;
                // Down sets action 3 and returns at once.
                player.move(0, dist);
                player.setAction(3);
                return;
            case 3: // 左
                if (playerControllable) {
                    player.setFacing(true);
                    player.setAction(1);
                } else {
                    canAct = true;
                }
                player.move(-dist, 0);
                // probeTiles expects the player already displaced by dist. The player is moved back
                // either way, and the move is then redone by the allowed amount.
                if (probeTiles(player, 3, dist)) {
                    player.move(dist, 0);
                } else {
                    player.move(dist, 0);
                    if (moveGap != 0) dist = moveGap;
                    // mapScrollX runs from 0 at the left end of the map down to
                    // -(currentLevel.mapWidth - 240) at the right. 240 is the screen width and 120
                    // its middle. Example: mapWidth 800 gives a range of 0 to -560.
                    if ( !bossLevel && mapScrollX < 0) {
                        // With vineSprouted set, climbing off and inBonusRoom on, the player moves on
                        // screen instead of scrolling the map.
                        if (vineSprouted && !climbing && inBonusRoom) {
                            player.move(-dist, 0);
                        } else if (player.x > 120) // 越过半场
                        {
                            player.move(-dist, 0);
                        } else {
                            scroll(dist, 0);
                        }
                    } else {
                        // At the left end of the map, the player keeps moving until x minus halfWidth
                        // reaches 0.
                        if (player.x - player.halfWidth > 0) player.move(-dist, 0);
                    }
                }
                // After moving, both sides are probed with wallProbeStep. The player is shifted by
                // wallProbeStep, or by the reported gap, on each side that reports contact.
                if (this.jumpRising) {
                    if (probeTiles(player, 3, wallProbeStep)) {
                        player.move(wallProbeStep, 0);
                    } else if (moveGap != 0) player.move(moveGap, 0);
                    if (probeTiles(player, 4, wallProbeStep)) {
                        player.move(-wallProbeStep, 0);
                        break;
                    } else if (moveGap != 0) {
                        player.move(-moveGap, 0);
                        break;
                    }
                    break;
                } else {
                    if (probeTiles(player, 3, wallProbeStep)) {
                        player.move(wallProbeStep, 0);
                    } else if (moveGap != 0) player.move(moveGap, 0);
                    if (probeTiles(player, 4, wallProbeStep)) {
                        player.move(-wallProbeStep, 0);
                        break;
                    } else if (moveGap != 0) {
                        player.move(-moveGap, 0);
                        break;
                    }
                }
                break;
            case 4: // 右

                if (playerControllable) {
                    player.setFacing(false);
                    player.setAction(1);
                } else {
                    canAct = true;
                }
                player.move(dist, 0);
                // Right: a flush wall cancels the move.
                if (probeTiles(player, 4, dist)) {
                    player.move(-dist, 0);
                    break;
                }
                player.move(-dist, 0);
                if (moveGap != 0) dist = moveGap;
                // Right scrolling stops once mapScrollX reaches -(mapWidth - 240). Past that point,
                // the player moves until its right edge reaches 240.
                if (mapScrollX > -(currentLevel.mapWidth - 240)) {
                    if (vineSprouted && !climbing && inBonusRoom) {
                        player.move(dist, 0);
                        break;
                    }
                    if (player.x < 120) // 越过半场
                    {
                        player.move(dist, 0);
                        break;
                    }
                    // Past the middle of the screen the map scrolls instead of the player moving;
                    // scroll moves the player by any part it cannot scroll.
                    scroll(-dist, 0);
                } else {
                    if (player.x + player.halfWidth < 240) player.move(dist, 0);
                }
                break;
            default:
                break;
        }
        }

    /** 角色/怪物是否触碰地砖检测 */
    private boolean hitsSolid(Actor a) {
        probeX = a.x + a.boundAt(2);
        // The probe point is at the box(2) x offset and 10 pixels below the box bottom. Example: y
        // 100 and box(3) 32 give 141, which is row 8. The row uses no scrollY, while the column
        // subtracts mapScrollX.
        probeBottom = a.y + a.boundAt(3) - 1 + 10; // 判定点下移
        tileRow = probeBottom / 16;
        tileCol = (probeX - mapScrollX) / 16;
        for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
            if (currentLevel.tileAt(layer, tileRow, tileCol) == 1) return true;
        }

        return false;
    }

    /** 碰撞后停止检测 */
    private boolean probeTiles(Actor a, int dir, int dist) {
        // The probe uses the actor's current position, which is treated as already moved by dist
        // toward dir. Adding dist back gives the edge before the move. The method returns true
        // only when that edge was already flush with a solid tile, so no movement is allowed; for
        // up, true also needs type 0, 3 or 5. It returns false with moveGap holding the gap
        // when a tile lies within dist, and false with moveGap 0 when nothing is hit. All
        // probe fields and moveGap are cleared first, so a gap from an earlier call never
        // carries over.
        probeX = 0;
        lineY = 0;
        probeRight = 0;
        probeBottom = 0;
        moveGap = 0;
        switch (dir) {
            case 2: // 下
                // Actors of type 0, 3 or 5 standing still are probed with the alternate box.
                // Moving or airborne actors use the normal box.
                if ((a.type == 0 && a.action == 0)
                        || (a.type == 3 && a.action == 0)
                        || (a.type == 5 && a.action == 0)) {
                    probeX = a.x + a.altBound(0) + a.hitInsetAlt;
                    probeRight = a.x + a.altBound(2) - a.hitInsetAlt - 1;
                    lineY = a.y + a.altBound(3) - 1 + dist;
                } else {
                    probeX = a.x + a.boundAt(0) + a.hitInsetAlt;
                    probeRight = a.x + a.boundAt(2) - a.hitInsetAlt - 1;
                    lineY = a.y + a.boundAt(3) - 1 + dist;
                }
                int firstTile, tileCount;
                // Columns are counted in map space, with mapScrollX removed; rows use lineY less
                // scrollY.
                firstTile = (probeX - mapScrollX) / 16;
                // This counts the tile columns the box spans. With probeX - mapScrollX = 20 and
                // probeRight - mapScrollX = 47, that is columns 1 to 2, so two columns are tested.
                tileCount = (probeRight - mapScrollX) / 16 - firstTile + 1;
                for (int x = 0; x < tileCount; x++) {
                    tileRow = (lineY - scrollY) / 16;
                    tileCol = (probeX + (x << 4) - mapScrollX) / 16;
                    for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
                        // Rows past the bottom of the map are caught before tileAt is called.
                        // Falling off the map reports no ground and leaves moveGap 0.
                        if (tileRow >= currentLevel.rows) {
                            if ( !poleLanded && !controlsLocked && a.type == 0 && a.action == 0) {
                                // A standing actor of type 0 is nudged 4 pixels sideways after
                                // each downward probe. It goes left when hitsSolid finds a solid
                                // tile under its right-edge probe point, and right otherwise.
                                if (hitsSolid(a)) a.move(-4, 0);
                                else a.move(4, 0);
                            }
                            return false;
                        }
                        if (currentLevel.tileAt(layer, tileRow, tileCol) == 1) {
                            // This undoes the -1 and +dist offsets and converts to map
                            // coordinates, giving the pre-move bottom edge to compare with the
                            // tile top at tileRow*16.
                            lineY = lineY + 1 - dist;
                            lineY -= scrollY;
                            if (tileRow * 16 - lineY == 0) return true;
                            // Example: a tile at row 18 has its top at 288; a pre-move bottom edge
                            // at 282 gives moveGap 6.
                            moveGap = (byte) Math.abs(tileRow * 16 - lineY);
                            if ( !poleLanded && !controlsLocked && a.type == 0 && a.action == 0) {
                                if (hitsSolid(a)) a.move(-4, 0);
                                else a.move(4, 0);
                            }
                            return false;
                        }
                    }
                }

                if ( !poleLanded && !controlsLocked && (a.type == 0 || a.type == 3 || a.type == 5)
                    && a.action == 0) {
                    if (hitsSolid(a)) a.move(-4, 0);
                    else a.move(4, 0);
                }
                return false;
            case 1: // 上
                // The upward probe first uses the alternate box and also treats any layer 1 cell
                // whose item code is not -1 or 6 as solid.
                probeX = a.x + a.altBound(0) + a.hitInset;
                probeRight = a.x + a.altBound(2) - a.hitInset - 1;
                lineY = a.y + a.boundAt(1) - 1 - dist;
                firstTile = (probeX - mapScrollX) / 16;
                tileCount = (probeRight - mapScrollX) / 16 - firstTile + 1;

                for (int x = 0; x < tileCount; ++x) {
                    tileRow = (lineY - scrollY) / 16;
                    tileCol = (probeX + (x << 4) - mapScrollX) / 16;
                    for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
                        if (currentLevel.tileAt(layer, tileRow, tileCol) == 1
                            || (layer == 1 && tileRow > 0 && tileCol > 0 && currentLevel.itemCodes[tileRow][tileCol] != -1 && currentLevel.itemCodes[tileRow][tileCol] != 6)) {
                            hitAny = false;
                            lineY = lineY + 1 + dist - scrollY;
                            // Special blocks react only when the head is exactly flush below the
                            // tile and the actor is of type 0, 3 or 5. Any other contact just
                            // reports the gap.
                            if ((a.type == 0 || a.type == 3 || a.type == 5)
                                && tileRow * 16 + 16 - lineY == 0) {
                                hitAny = false;
                                // The flag check runs before the tile checks. Flag 5 becomes -2,
                                // or becomes -4 with meidingsuiSoundPending set when form is 0.
                                if (layer == 1 && currentLevel.valueAt(layer, tileRow, tileCol) == 5 && currentLevel.brickStates[tileRow][tileCol] == 5) {
                                    bumpedRow = tileRow;
                                    bumpedCol = tileCol;
                                    if (a.form != 0) currentLevel.brickStates[tileRow][tileCol] = -2;
                                    else {
                                        meidingsuiSoundPending = true;
                                        currentLevel.brickStates[tileRow][tileCol] = -4;
                                    }
                                }
                                if (layer == 1) {
                                    if (currentLevel.itemCodes[tileRow][tileCol] == 2) {
                                        hitAny = true;
                                        bumped = true;
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        markActorDone(7, tileRow, tileCol);
                                        if (a.form == 0) {
                                            currentLevel.itemCodes[tileRow][tileCol] = -2;
                                            // bumpedCol holds the column and bumpedRow the row, so
                                            // this turns the tile back into screen coordinates: x
                                            // = column*16 + mapScrollX, y = row*16 + scrollY.
                                            spawnLevelActor(2, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        } else {
                                            currentLevel.itemCodes[tileRow][tileCol] = -2;
                                            spawnLevelActor(4, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        }
                                        releaseActor(7, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 15) {
                                        hitAny = true;
                                        bumped = true;
                                        markActorDone(7, tileRow, tileCol);
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -5;
                                        spawnLevelActor(2, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 1, tileRow, tileCol);
                                        releaseActor(7, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 16) {
                                        hitAny = true;
                                        bumped = true;
                                        markActorDone(7, tileRow, tileCol);
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        spawnLevelActor(14, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        releaseActor(7, tileRow, tileCol);
                                    }
                                }
                                if (layer == 1 && currentLevel.itemCodes[tileRow][tileCol] == 3) {
                                    hitAny = true;
                                    bumped = true;
                                    markActorDone(7, tileRow, tileCol);
                                    bumpedRow = tileRow;
                                    bumpedCol = tileCol;
                                    currentLevel.itemCodes[tileRow][tileCol] = -2;
                                    spawnLevelActor(12, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                    releaseActor(7, tileRow, tileCol);
                                }
                                if (layer == 1) {
                                    if (currentLevel.itemCodes[tileRow][tileCol] == 19) {
                                        vineSprouted = true;
                                        hitAny = true;
                                        coinSoundPending = true;
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        setActorFrame(7, 3, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 5) {
                                        hitAny = true;
                                        coinSoundPending = true;
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        setActorFrame(7, 1, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 4
                                        || currentLevel.itemCodes[tileRow][tileCol] == -4) {
                                        hitAny = true;
                                        coinSoundPending = true;
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -4;
                                        setActorFrame(7, 1, tileRow, tileCol);
                                    }
                                }
                                // meidingsuiSoundPending is raised only when this contact hit no special
                                // block in the first pass.
                                if ( !hitAny) {
                                    meidingsuiSoundPending = true;
                                }
                                return true;
                            }
                            // Gap to the tile's bottom edge: a tile at row 5 ends at 96, so a head
                            // at 100 gives moveGap 4.
                            moveGap = (byte) Math.abs(tileRow * 16 + 16 - lineY);
                            return false;
                        }
                    }
                }
                // The second pass runs only when the first found nothing. It uses the normal box
                // and value 1 tiles only, and block effects also need valueAt on layer 1 to be 2.
                // It never sets meidingsuiSoundPending.
                probeX = a.x + a.boundAt(0) + a.hitInset;
                probeRight = a.x + a.boundAt(2) - a.hitInset - 1;
                lineY = a.y + a.boundAt(1) - 1 - dist;
                firstTile = (probeX - mapScrollX) / 16;
                tileCount = (probeRight - mapScrollX) / 16 - firstTile + 1;
                for (int x = 0; x < tileCount; ++x) {
                    tileRow = (lineY - scrollY) / 16;
                    tileCol = (probeX + (x << 4) - mapScrollX) / 16;
                    for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
                        if (currentLevel.tileAt(layer, tileRow, tileCol) == 1) {
                            lineY = lineY + 1 + dist - scrollY;
                            if ((a.type == 0 || a.type == 3 || a.type == 5)
                                && tileRow * 16 + 16 - lineY == 0) {
                                if (layer == 1 && currentLevel.valueAt(layer, tileRow, tileCol) == 5 && currentLevel.brickStates[tileRow][tileCol] == 5) {
                                    bumpedRow = tileRow;
                                    bumpedCol = tileCol;
                                    if (a.form != 0) currentLevel.brickStates[tileRow][tileCol] = -2;
                                    else currentLevel.brickStates[tileRow][tileCol] = -4;
                                }
                                if (layer == 1 && currentLevel.valueAt(layer, tileRow, tileCol) == 2) {
                                    if (currentLevel.itemCodes[tileRow][tileCol] == 2) {
                                        markActorDone(7, tileRow, tileCol);
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        if (a.form == 0) {
                                            currentLevel.itemCodes[tileRow][tileCol] = -2;
                                            spawnLevelActor(2, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        } else {
                                            currentLevel.itemCodes[tileRow][tileCol] = -2;
                                            spawnLevelActor(4, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        }
                                        releaseActor(7, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 15) {
                                        markActorDone(7, tileRow, tileCol);
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -5;
                                        spawnLevelActor(2, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 1, tileRow, tileCol);
                                        releaseActor(7, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 16) {
                                        markActorDone(7, tileRow, tileCol);
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        spawnLevelActor(14, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                        releaseActor(7, tileRow, tileCol);
                                    }
                                }
                                if (layer == 1
                                    && currentLevel.valueAt(layer, tileRow, tileCol) == 2
                                    && currentLevel.itemCodes[tileRow][tileCol] == 3) {
                                    markActorDone(7, tileRow, tileCol);
                                    bumpedRow = tileRow;
                                    bumpedCol = tileCol;
                                    currentLevel.itemCodes[tileRow][tileCol] = -2;
                                    spawnLevelActor(12, bumpedCol * 16 + mapScrollX, bumpedRow * 16 + scrollY, 0, tileRow, tileCol);
                                    releaseActor(7, tileRow, tileCol);
                                }
                                if (layer == 1 && currentLevel.valueAt(layer, tileRow, tileCol) == 2) {
                                    if (currentLevel.itemCodes[tileRow][tileCol] == 19) {
                                        vineSprouted = true;
                                        hitAny = true;
                                        coinSoundPending = true;
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        setActorFrame(7, 3, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 5) {
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -2;
                                        setActorFrame(7, 1, tileRow, tileCol);
                                    } else if (currentLevel.itemCodes[tileRow][tileCol] == 4
                                        || currentLevel.itemCodes[tileRow][tileCol] == -4) {
                                        bumpedRow = tileRow;
                                        bumpedCol = tileCol;
                                        currentLevel.itemCodes[tileRow][tileCol] = -4;
                                        setActorFrame(7, 1, tileRow, tileCol);
                                    }
                                }
                                return true;
                            }
                            moveGap = (byte) Math.abs(tileRow * 16 + 16 - lineY);
                            return false;
                        }
                    }
                }
                return false;
            case 3: // 左
                probeX = a.x + a.boundAt(0);
                lineY = a.y + a.boundAt(1);
                probeBottom = a.y + a.boundAt(3) - 1;
                firstTile = lineY / 16;
                tileCount = probeBottom / 16 - firstTile + 1;

                for (int y = 0; y < tileCount; ++y) {
                    // tileRow holds the tile row and tileCol the column. The row uses no scroll,
                    // while the column subtracts mapScrollX to turn screen x into map x.
                    tileRow = (lineY + (y << 4)) / 16;
                    tileCol = (probeX - mapScrollX) / 16;
                    for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
                        if (currentLevel.tileAt(layer, tileRow, tileCol) == 1) {
                            probeX += dist;
                            probeX -= mapScrollX;
                            // Example: a tile at column 3 has its right edge at map x 64. A
                            // pre-move left edge at 64 is flush and blocks; at 66 with dist 4,
                            // moveGap is 2.
                            if ( ( (tileCol + 1) << 4) - probeX == 0) return true;
                            moveGap = (byte) Math.abs( ( (tileCol + 1) << 4) - probeX);
                            return false;
                        }
                    }
                }
                return false;
            case 4: // 右
                probeX = a.x + a.boundAt(2);
                lineY = a.y + a.boundAt(1);
                probeBottom = a.y + a.boundAt(3) - 1;
                firstTile = lineY / 16;
                tileCount = probeBottom / 16 - firstTile + 1;

                for (int y = 0; y < tileCount; ++y) {
                    tileRow = (lineY + (y << 4)) / 16;
                    tileCol = (probeX - mapScrollX) / 16;
                    for (int layer = 0; layer < currentLevel.layerCount; ++layer) {
                        if (currentLevel.tileAt(layer, tileRow, tileCol) == 1) {
                            probeX -= dist;
                            probeX -= mapScrollX;
                            // Right: the tile's left edge tileCol * 16 is compared with the
                            // pre-move right edge; column 5 at 80 against an edge at 77 gives
                            // moveGap 3.
                            if ( (tileCol << 4) - probeX == 0) return true;
                            moveGap = (byte) Math.abs( (tileCol << 4) - probeX);
                            return false;
                        }
                    }
                }
                return false;
        }

        return false;
    }

    /**
     * 重置跳跃参数
     */
    private void resetJump() {
        // With the defaults maxJumpStep 10 and acceleration 1, verticalStep starts at 10 + 1*0 = 10.
        riseTicks = 0;
        jumpBaseStep = maxJumpStep;
        acceleration = 1;
        stepTicks = 0;
        verticalStep = jumpBaseStep + acceleration * stepTicks;
    }

    // Per-frame update: plays queued sounds, runs the transformation blink,
    // handles key input, jumping, walking and the projectile updates.
    private void updateGame(){

        // Queued sounds come first: each flag is cleared and its player started unless muted.
        if (coinSoundPending) {
            coinSoundPending = false;
            if (coinSound.volume != 0) {
                coinSound.play();
            }
        }
        if (caiguaiSoundPending) {
            caiguaiSoundPending = false;
            if (caiguaiSound.volume != 0) {
                caiguaiSound.play();
            }
        }
        if (bumped) {
            bumped = false;
            if (dingchumoguSound.volume != 0) {
                dingchumoguSound.play();
            }
        }
        if (meidingsuiSoundPending) {
            meidingsuiSoundPending = false;
            if (meidingsuiSound.volume != 0) {
                meidingsuiSound.play();
            }
        }
        if (bianxiaoSoundPending) {
            bianxiaoSoundPending = false;
            if (bianxiaoSound.volume != 0) {
                bianxiaoSound.play();
            }
        }
        if (jiarenSoundPending) {
            jiarenSoundPending = false;
            if (jiarenSound.volume != 0) {
                jiarenSound.play();
            }
        }
        if (dazhaoSoundPending) {
            dazhaoSoundPending = false;
            if (dazhaoSound.volume != 0) {
                dazhaoSound.play();
            }
        }
        if (tiaoSoundPending) {
            tiaoSoundPending = false;
            if (tiaoSound.volume != 0) {
                tiaoSound.play();
            }
        }
        if (eatxieziSoundPending) {
            eatxieziSoundPending = false;
            if (eatxieziSound.volume != 0) {
                eatxieziSound.play();
            }
        }
        if (zdSoundPending) {
            zdSoundPending = false;
            if (zdSound.volume != 0) {
                zdSound.play();
            }
        }
        if (zdoverSoundPending) {
            zdoverSoundPending = false;
            if (zdoverSound.volume != 0) {
                zdoverSound.play();
            }
        }
        if (laqiSoundPending) {
            laqiSoundPending = false;
            // The pole sound stops the music before playing.
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                bgmPlayer.stop();
            }
            if (laqiSound.volume != 0) {
                laqiSound.play();
            }
        }
        // lihuaSoundPending is not cleared here, so lihuaSound.play() runs every tick until the
        // guoguanSoundPending branch clears the flag. That branch comes after this one, so a tick with both
        // flags set plays lihuaSound before guoguanSound.
        if (lihuaSoundPending) {
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                bgmPlayer.volume = 0;
            }
            if (lihuaSound.volume != 0) {
                lihuaSound.play();
            }
        }
        if (this.guoguanSoundPending) {
            lihuaSoundPending = false;
            this.guoguanSoundPending = false;
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                bgmPlayer.stop();
            }
            if (guoguanSound.volume != 0) {
                guoguanSound.play();
            }
        }

        // While transforming, the player sprite blinks between two forms and nothing else runs.
        if (phaseStarted) {
            // Actor animation is frozen during the form-change blink.
            Actor.animationEnabled = false;
            // phaseTimer advances every second tick, so the form alternates every two ticks.
            // Counting both counters from zero, phaseTimer passes 5 on the 12th tick and the blink
            // ends. Phases 0 and 1 end on bigPlayer and firePlayer; phases 2 and 3 end on
            // smallPlayer.
            phaseStep++;
            if (phaseStep % 2 == 0) {
                phaseTimer++;
            }
            if (phaseId == 0) {
                if (phaseTimer % 2 == 1) {
                    this.player = bigPlayer;
                } else {
                    this.player = smallPlayer;
                }
                 if (phaseTimer > 5) {
                    this.player = bigPlayer;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 1) {
                if (phaseTimer % 2 == 1) {
                    this.player = firePlayer;
                } else {
                    this.player = bigPlayer;
                }

                 if (phaseTimer > 5) {
                    this.player = firePlayer;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 2) {
                if (phaseTimer % 2 == 1) {
                    // The alternate sprite is moved to smallPlayer's position so both forms
                    // appear at the same spot.
                    bigPlayer.x = smallPlayer.x;
                    bigPlayer.y = smallPlayer.y;
                    this.player = bigPlayer;
                } else {
                    this.player = smallPlayer;
                }

                 if (phaseTimer > 5) {
                    this.player = smallPlayer;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 3) {
                if (phaseTimer % 2 == 1) {
                    firePlayer.x = smallPlayer.x;
                    firePlayer.y = smallPlayer.y;
                    this.player = firePlayer;
                } else {
                    this.player = smallPlayer;
                }

                 if (phaseTimer > 5) {
                    this.player = smallPlayer;
                    phaseStarted = false;
                    return;
                }
            }
            return;
        } else {
            Actor.animationEnabled = true;
        }

        // The left soft key opens the pause menu and ends the tick; the right soft key opens the
        // shop with fullVersion2, and the tick goes on.
        if (keyPressed[6]) {
            menuIndex = 0;

            state = 10;

            clearKeys();

            return;
        } else if (fullVersion2 && keyPressed[7]) {
            state = 20;
            clearKeys();
        }
        if (keyPressed[9]) {
            clearKeys();
            diagonalJump = true;

            // Keys 9 and 8 become a jump plus key 4 or key 3. These are set after clearKeys so
            // they survive into this tick. diagonalJump releases the direction once the jump is
            // over, unless rightHeld or leftHeld keeps it held.
            keyPressed[1] = true;
            keyPressed[4] = true;
        }
        if (keyPressed[8]) {
            clearKeys();
            diagonalJump = true;

            keyPressed[1] = true;
            keyPressed[3] = true;
        }

        // Pound grows a small player into bigPlayer (switchScene(1)) for one counters[3] item,
        // saved at once; with no stock it shows the out-of-stock notice.
        if (keyPressed[11]) {
            if (counters[3] <= 0) {
                gameOver = true;
            }
            if (this.player == bigPlayer || this.player == firePlayer || counters[3] <= 0) {
            } else {

                switchScene(1);
                counters[3]--;

                saveItems();

            }
            clearKeys();
        }
        // Star gives the fire form for one counters[4] item; with no stock it shows the
        // out-of-stock notice.
        if (keyPressed[10]) {
            if (counters[4] <= 0) {
                gameOver = true;
            }
            // Key 10 acts only while the player is bigPlayer.
            if (this.player != bigPlayer || this.player == firePlayer || counters[4] <= 0) {
            } else {
                switchScene(2);

                counters[4]--;

                saveItems();

            }
            clearKeys();
        }

        if (keyPressed[0]) {
            keyPromptTimer = 300;
            // Key 0 spends one stage and one counters[1] to start dazhao mode. It is blocked
            // while poleLanded, controlsLocked, dying or already dazhaoActive. The avatar takes the player's
            // position and facing. dazhaoActive is static, so it outlasts this instance; while it is
            // set, gravity, key 2's action and bullet contact are skipped.
            if (stage <= 0) {
                gameOver = true;
            }
            if (poleLanded || controlsLocked || dying || dazhaoActive || stage <= 0) {
            } else {

                counters[1] = counters[1] - 1;
                stage--;

                saveItems();

                avatar.x = this.player.x;
                avatar.y = this.player.y;
                dazhaoActive = true;
                sweepArmed = true;
                avatar.facingLeft = this.player.facingLeft;
                avatar.startAnimation(0);

            }
            clearKeys();
        }

        if (controlsLocked) {
            verticalStep = 6;
        }
        // Gravity runs before the jump code, so it uses the verticalStep left from the previous
        // tick: maxJumpStep when not jumping, 6 once controlsLocked. While jumpRising is set the jump is still
        // rising, and gravity does not move the player. A nonzero moveGap replaces the fall
        // step.
        if (controlsLocked || dazhaoActive) {
        } else if (vineSprouted && !climbing && inBonusRoom) {
            // The platform top is a 58x5 box at (platformX, platformY + 10). The player only
            // stands on it while the feet are above platformY + 30, and player.y is clamped to
            // 285.
            if (overlapsSprite(platformX, platformY + 10, 58, 5, player) && player.y + player.boundAt(3) < platformY + 30) {
                platformBoarded = true;
                if (player.y > 285) {
                    player.placeAtY(285);
                }
                onGround = true;
                if (!jumpRising) {
                    inJump = false;
                }
            } else {
                onGround = false;
                if (!jumpRising) {
                    movePlayer(2, verticalStep);
                }
            }
        } else if (!probeTiles(player, 2, verticalStep)) {
            onGround = false;
            if (!jumpRising) {
                if (moveGap != 0) {
                    movePlayer(2, moveGap);
                } else {
                    movePlayer(2, verticalStep);
                }
            }
        } else {
            onGround = true;
            if (!jumpRising) {
                inJump = false;
            }
        }
        // A jump starts only from the ground and outside a jump; the key is consumed either way.
        if (!controlsLocked && keyPressed[1]) {
            keyPressed[1] = false;
            if (!inJump && onGround) {
                tiaoSoundPending = true;
                resetJump();
                inJump = true;
                jumpRising = true;
                jumpHeight = 0;
            }
        }
        // Firing needs the fire form (form 2), no ducking (action 5), and neither the pole nor the
        // attack.
        if (!controlsLocked && !poleLanded && keyPressed[5] && player.form == 2 && player.action != 5) {
            // The shot uses the first inactive slot in fireballs. If all slots are active nothing
            // spawns, but key 5 is still consumed.
            for (int i = 0; i < fireballs.length; i++) {
                if (fireballs[i].active) continue;
                zdSoundPending = true;
                fireballs[i].active = true;
                player.setAction(8);
                if (!player.facingLeft) {
                    fireballs[i].setPosition(player.x + 4, player.y - 20);
                } else {
                    fireballs[i].setPosition(player.x - 12, player.y - 20);
                }
                fireballs[i].facingLeft = player.facingLeft;
                fireballs[i].bouncePhase = 2;
                fireballs[i].stepCount = 0;
                break;
            }
            keyPressed[5] = false;
        }

        // Back to action 0 unless a shot animation is still playing.
        if (canAct && (this.player.action != 8 || this.player.ready)) {
            player.setAction(0);
        }
        // Down alone ducks, and over the entry pipe it starts the sink.
        if (keyPressed[2] && !dazhaoActive && !keyPressed[3] && !keyPressed[4]) {
            player.setAction(5);
            // pipeEntered makes the 4x16 check at (pipeEntryX + mapScrollX + 6, pipeEntryY) fire
            // only once; it sets zhangdaSoundPending and restarts pipeTicks.
            if (!pipeEntered) {
                if (overlaps(pipeEntryX + mapScrollX + 6, pipeEntryY, 4, 16, player.x + player.boundAt(0), player.y + player.boundAt(1), player.boundAt(2) - player.boundAt(0), player.boundAt(3) - player.boundAt(1))) {
                    pipeEntered = true;
                    sinkingIntoPipe = true;

                    zhangdaSoundPending = true;
                    pipeTicks = 0;
                }
            }
        }

        canAct = true;

        // The bump cell is cleared each tick before the jump probe, so only this tick's bump
        // reaches updateActors.
        bumpedRow = 0;
        bumpedCol = 0;

        if (inJump) {
            if (jumpHeight < maxRise && jumpRising) {
                // While rising, the speed starts at jumpBaseStep and drops by acceleration every
                // second tick, with a floor of 6; jumpHeight adds up these steps until it
                // reaches maxRise. With jumpBaseStep 10, acceleration 1 and an even riseTicks the
                // steps are 10,10,9,9,8,8,7,7,6,6, which reaches 80 after ten ticks.
                verticalStep = jumpBaseStep - acceleration * stepTicks;
                if (verticalStep <= 6) {
                    verticalStep = 6;
                }
                jumpHeight += verticalStep;
                riseTicks++;
                if (riseTicks % 2 == 0) {
                    stepTicks++;
                }
                // A true result means the rise was blocked. The current speed becomes the starting
                // speed of the fall, and clearing jumpRising moves the jump into the falling
                // branch on the next tick.
                if (probeTiles(player, 1, verticalStep)) {
                    jumpBaseStep = verticalStep;
                    stepTicks = 0;
                    jumpRising = false;
                } else if (moveGap != 0) {
                    movePlayer(1, moveGap);
                } else {
                    movePlayer(1, verticalStep);
                }

                player.setAction(2);
            } else {
                if (jumpRising) {
                    jumpBaseStep = verticalStep;
                    stepTicks = 0;
                    jumpRising = false;
                }
                // Falling speed grows by acceleration each tick and is capped at maxJumpStep.
                // inJump is cleared here only if jumpHeight lands exactly on zero;
                // otherwise the landing check in the gravity step clears it.
                verticalStep = jumpBaseStep + acceleration * stepTicks;
                stepTicks++;
                if (verticalStep >= maxJumpStep) {
                    verticalStep = maxJumpStep;
                }
                jumpHeight -= verticalStep;
                if (jumpHeight == 0) {
                    inJump = false;
                }
            }
        } else {
            stompMultiplier = 1;
            if (diagonalJump) {
                diagonalJump = false;
                if (!rightHeld) {
                    keyPressed[4] = false;
                }
                if (!leftHeld) {
                    keyPressed[3] = false;
                }
            }
            // Between jumps the rise limit returns to 80 and the fall step to maxJumpStep.
            maxRise = 80;

            verticalStep = maxJumpStep;
        }
        // Holding a direction adds 1 px of speed every holdStep (8) ticks up to 6: 4 px for the
        // first 7 ticks, 5 from tick 8, 6 from tick 16. Releasing both resets it.
        if (!controlsLocked && player.y <= 320) {
            if (keyPressed[3]) {
                leftKeyTicks++;

                if (leftKeyTicks % holdStep == 0 && baseSpeed + leftSpeedBonus < 6) {
                    leftSpeedBonus++;
                }
                movePlayer(3, baseSpeed + leftSpeedBonus);
            } else if (keyPressed[4]) {
                rightKeyTicks++;

                if (rightKeyTicks % holdStep == 0 && baseSpeed + rightSpeedBonus < 6) {
                    rightSpeedBonus++;
                }
                movePlayer(4, baseSpeed + rightSpeedBonus);
            } else {
                rightSpeedBonus = 0;
                rightKeyTicks = 0;
                leftSpeedBonus = 0;
                leftKeyTicks = 0;
            }
        }
        updateActors();
        if (bossLevel) {
            updateBoss();

            updateBullets();

        }
        moveFireballs();
        // Death triggers once player.y exceeds 408, that is, 88 below 320.
        if (!dying && player.y - 88 > 320) {
            killPlayer();
        }
        // Reaching the drain's exit, with the bottom at ground level 288 and x past 196, starts
        // walking into the exit pipe.
        if (inDrain && player.y + player.boundAt(3) >= 288 && player.x > 196) {
            walkingIntoPipe = true;
            zhangdaSoundPending = true;
            pipeTicks = 0;
        }
    }

    // Moves each bouncing bullet and deactivates it when it hits a wall or leaves the screen.
    private void updateBullets() {

        // Bullets are updated after the boss in the same tick, so a bullet thrown this tick
        // already moves.
        for (int i = 0; i < bossBullets.length; i++) {
            // A bullet not yet thrown (or already dropped) is not drawn; it neither moves nor hits.
            if (!bossBullets[i].active) {
                continue;
            }
            // Touching the player, outside dazhaoActive or dying, calls hurtPlayer and the bullet
            // does not move that tick.
            if (!dazhaoActive && !dying && spritesOverlap(bossBullets[i], player)) {
                hurtPlayer();
            } else {
                if (!bossBullets[i].facingLeft) {
                    // stepX is reused as the bullet's horizontal step, +4 or -4 per tick;
                    // stepY, 5, is the vertical step.
                    stepX = 4;
                    if (bossBullets[i].bouncePhase == 2) {
                        if (!probeTiles(bossBullets[i], 2, stepY)) {
                            if (moveGap != 0) {
                                bossBullets[i].move(stepX, moveGap);
                            } else {
                                bossBullets[i].move(stepX, stepY);
                            }
                            // Hitting a wall while moving ends the bullet, and so does any nonzero
                            // moveGap.
                            if (probeTiles(bossBullets[i], 4, stepX)) {
                                bossBullets[i].active = false;
                            } else if (moveGap != 0) {
                                bossBullets[i].active = false;
                            }
                        } else {

                            // A bounce climbs 5 per tick. The landing tick moves up once,
                            // stepCount 5 and 10 stay below 12, and at 15 the bullet turns back
                            // to falling, so each bounce rises 15.
                            bossBullets[i].stepCount = 0;
                            bossBullets[i].bouncePhase = 1;

                            bossBullets[i].move(stepX, -stepY);
                        }
                    } else if (bossBullets[i].bouncePhase == 1) {
                        bossBullets[i].stepCount += stepY;
                        if (bossBullets[i].stepCount < 12) {

                            bossBullets[i].move(stepX, -stepY);
                            if (probeTiles(bossBullets[i], 4, stepX)) {
                                bossBullets[i].active = false;
                            } else if (moveGap != 0) {
                                bossBullets[i].active = false;
                            }
                        } else {
                            bossBullets[i].stepCount = 0;
                            bossBullets[i].bouncePhase = 2;

                            bossBullets[i].move(stepX, stepY);
                        }
                    }
                    // Leaving the 240x320 area with a 4 px margin ends the bullet.
                    if (bossBullets[i].x < -4 || bossBullets[i].x > 244 || bossBullets[i].y < -4 || bossBullets[i].y > 324) {
                        bossBullets[i].active = false;
                    }
                } else {
                    stepX = -4;
                    if (bossBullets[i].bouncePhase == 2) {
                        if (!probeTiles(bossBullets[i], 2, stepY)) {
                            if (moveGap != 0) {
                                bossBullets[i].move(stepX, moveGap);
                            } else {
                                bossBullets[i].move(stepX, stepY);
                            }
                            if (probeTiles(bossBullets[i], 3, stepX)) {
                                bossBullets[i].active = false;
                            } else if (moveGap != 0) {
                                bossBullets[i].active = false;
                            }
                        } else {

                            bossBullets[i].stepCount = 0;
                            bossBullets[i].bouncePhase = 1;

                            bossBullets[i].move(stepX, -stepY);
                        }
                    } else if (bossBullets[i].bouncePhase == 1) {
                        bossBullets[i].stepCount += stepY;
                        if (bossBullets[i].stepCount < 12) {

                            bossBullets[i].move(stepX, -stepY);
                            if (probeTiles(bossBullets[i], 3, stepX)) {
                                bossBullets[i].active = false;
                            } else if (moveGap != 0) {
                                bossBullets[i].active = false;
                            }
                        } else {
                            bossBullets[i].stepCount = 0;
                            bossBullets[i].bouncePhase = 2;

                            bossBullets[i].move(stepX, stepY);
                        }
                    }
                    if (bossBullets[i].x < -4 || bossBullets[i].x > 244 || bossBullets[i].y < -4 || bossBullets[i].y > 324) {
                        bossBullets[i].active = false;
                    }
                }
            }
        }
    }

    /**
     * Boss logic, once per tick. States 0, 1, 4, 5, 8, 9, 11 and 12 cycle; state 10 ends the
     * level. Stomps cost 1 hit point and each sweep tick 2; fireballs are removed on contact
     * without costing hit points.
     */
    private void updateBoss() {
        // State 10: after 20 more ticks the level is raised once and the clear overlay begins.
        if (bossActor.state == 10) {
            bossActor.waitTicks++;
            if (bossActor.waitTicks > 20) {
                if (!finishing) {
                    level++;
                    if (laqiSound.volume > 0) {
                        guoguanSoundPending = true;
                    }
                }
                finishing = true;
            }
            return;
        }

        if (bulletTime) {
            bossActor.setState(5);
            bossActor.setAction(3);
            // Each tick that sees bulletTime costs 2 hit points.
            bossActor.hitPoints -= 2;

            if (bossActor.hitPoints <= 0) {
                bossActor.waitTicks = 0;
                bossActor.setState(10);
                bossActor.startAnimation(10);
            }
            return;
        }

        // During the special attack the boss is sent back to state 0 unless it is in state 5 or 9.
        if (dazhaoActive && bossActor.state != 5
            && bossActor.state != 9) {
            bossActor.setState(0);
            bossActor.setAction(0);
            bossActor.stepCount = 0;
        }

        if (bossActor.state == 0
            || bossActor.state == 1
            || bossActor.state == 4
            || bossActor.state == 11
            || bossActor.state == 8) {
            if (dying) {
                return;
            }

            // A hit from above means the bottom of the player's box is no lower than 28 px below
            // the top of the sprite's alt box. The stomp costs one hit point and calls
            // startStompBounce, which sets jumpRising, so contact damage is ignored while that
            // bounce is still rising.
            if (!jumpRising
                && player.y + player.boundAt(3)
                <= bossActor.y + bossActor.altBound(1) + 28) {
                if (overlapsAltBox(player, bossActor)) {
                    bossActor.hitPoints--;
                    startStompBounce();
                    bossActor.setState(5);
                    bossActor.startAnimation(3);
                    if (bossActor.hitPoints <= 0) {
                        bossActor.waitTicks = 0;
                        bossActor.setState(10);
                        bossActor.startAnimation(10);
                    }
                    return;
                }
            } else if (!jumpRising && spritesOverlap(bossActor, player) && !invulnerable) {
                hurtPlayer();
            }
        }

        if (bossActor.state == 12
            && spritesOverlap(bossActor, player) && !invulnerable) {
            hurtPlayer();
        }

        if (bossActor.state == 0
            || bossActor.state == 1
            || bossActor.state == 4
            || bossActor.state == 11) {
            // Any active fireball puts the boss into state 5 unless it is already showing action 3
            // or 4.
            for (int i = 0; i < fireballs.length && bossActor.action != 3 && bossActor.action != 4;
                 i++) {
                if (fireballs[i].active) {
                    bossActor.setState(5);
                    bossActor.startAnimation(3);
                    break;
                }
            }
        }

        //弹丸击中时消除弹丸
        if (bossActor.state != 10) {
            for (int i = 0; i < fireballs.length; i++) {
                if (fireballs[i].active && spritesOverlap(bossActor, fireballs[i])) {
                    zdoverSoundPending = true;
                    fireballs[i].active = false;
                    break;
                }
            }
        }

        switch (bossActor.state) {
            // State 0 waits 20 ticks, then starts patrolling in state 1.
            case 0:
                bossActor.waitTicks++;
                if (bossActor.waitTicks > 20) {
                    bossActor.waitTicks = 0;
                    bossActor.setState(1);
                    bossActor.startAnimation(1);
                }
                if (dazhaoActive) {
                    bossActor.setState(0);
                    bossActor.setAction(0);
                    bossActor.stepCount = 0;
                    return;
                } else {
                    return;
                }
            // Patrol walks 2 px per tick between x 25 and bossX, turning at each end. Within 60 px
            // of the player a boss of difficulty 2 or more enters state 4; farther away,
            // difficulty 4 or more enters state 8 with a 5% chance per tick. Any boss enters state
            // 5 with a 1% chance.
            case 1:
                if (!dazhaoActive) {
                    if (bossActor.facingLeft) {
                        if (bossActor.x <= 25) {
                            bossActor.setFacing(false);
                        } else {
                            bossActor.move(-bossMoveStep, 0);
                        }
                    } else {
                        if (bossActor.x >= bossX) {
                            bossActor.setFacing(true);
                        } else {
                            bossActor.move(bossMoveStep, 0);
                        }
                    }
                }
                if (difficulty >= 2) {
                    if (Math.abs(bossActor.x - player.x) < 60) {
                        bossActor.setState(4);
                        bossActor.startAnimation(8);
                    } else if (difficulty >= 4) {
                        if (chance(5)) {
                            bossActor.setState(8);
                            bossActor.startAnimation(7);
                        }
                    }
                }
                if (chance(1)) {
                    bossActor.setState(5);
                    bossActor.startAnimation(3);
                }
                if (dazhaoActive) {
                    bossActor.setState(0);
                    bossActor.setAction(0);
                    bossActor.stepCount = 0;
                    return;
                } else {
                    return;
                }
            case 4:
                if (bossActor.ready) {
                    bossActor.setState(0);
                    bossActor.startAnimation(0);
                    bossActor.stepCount = 0;
                    return;
                }
                break;
            // State 5 hurts the player on contact and moves to state 9 when its animation ends.
            case 5:
                if (!jumpRising && spritesOverlap(bossActor, player) && !invulnerable) {
                    hurtPlayer();
                }
                if (bossActor.ready) {
                    bossActor.setState(9);
                    bossActor.startAnimation(4);
                    return;
                } else {
                    return;
                }
            case 8:
                if (bossActor.ready) {
                    bossActor.setState(12);
                    bossActor.startAnimation(9);
                    return;
                }
                break;
            // State 9 waits 40 ticks and for every fireball to be gone, turns toward the player,
            // then throws (difficulty 3: 1 to 2 bullets, 5: 2 to 3) on a 50% chance, or patrols
            // again.
            case 9:
                if (dying) {
                    return;
                }

                if (!jumpRising && spritesOverlap(bossActor, player) && !invulnerable) {
                    hurtPlayer();
                }

                bossActor.stepCount++;
                if (bossActor.stepCount > 40) {
                    for (int i = 0; i < fireballs.length; i++) {
                        if (fireballs[i].active) {
                            return;
                        }
                    }
                    bossActor.stepCount = 0;
                    if (bossActor.x < player.x) {
                        bossActor.setFacing(false);
                    } else {
                        bossActor.setFacing(true);
                    }
                    boolean chanceHit = chance(50);
                    if ((difficulty == 3 || difficulty == 5) && chanceHit) {
                        if (difficulty == 3) {
                            bossActor.remaining = randomInt(1, 2);
                        } else {
                            bossActor.remaining = randomInt(2, 3);
                        }
                        bossActor.setState(11);
                        bossActor.startAnimation(5);
                        return;
                    } else {
                        bossActor.setState(1);
                        bossActor.startAnimation(1);
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                bossActor.waitTicks++;
                if (bossActor.waitTicks > 20) {
                    if (!finishing) {
                        level++;
                        if (laqiSound.volume > 0) {
                            guoguanSoundPending = true;
                        }
                    }
                    finishing = true;
                    return;
                } else {
                    return;
                }
            case 11:
                //在指定帧扔出一个子弹
                if (bossActor.frame == 9 && bossActor.frameTick == 0) {
                    for (int i = 0; i < bossBullets.length; i++) {
                        if (!bossBullets[i].active) {
                            bossActor.remaining--;
                            bossBullets[i].active = true;
                            if (bossActor.facingLeft) {
                                bossBullets[i].setPosition(bossActor.x - 35,
                                    bossActor.y - 20);
                                bossBullets[i].facingLeft = true;
                                break;
                            }
                            bossBullets[i].setPosition(bossActor.x + 20,
                                bossActor.y - 20);
                            bossBullets[i].facingLeft = false;
                            break;
                        }
                    }

                }
                // Throwing ends after the animation once every bullet of the throw is out.
                if (bossActor.ready && bossActor.remaining == 0) {
                    bossActor.setState(1);
                    bossActor.startAnimation(1);
                }
                if (dazhaoActive) {
                    for (int i = 0; i < bossBullets.length; i++) {
                        bossBullets[i].active = false;
                    }
                    bossActor.setState(0);
                    bossActor.setAction(0);
                    bossActor.stepCount = 0;
                    return;
                } else {
                    return;
                }
            case 12:
                // The charge lasts more than 40 ticks. With bossMoveStep 2 the step is (2 << 1) + 2 =
                // 6 px per tick, and -6 px when moving left.
                bossActor.timer++;
                if (bossActor.timer > 40) {
                    bossActor.setState(0);
                    bossActor.startAnimation(0);
                    bossActor.timer = 0;
                    return;
                }
                if (!dazhaoActive) {
                    if (bossActor.facingLeft) {
                        if (bossActor.x <= 25) {
                            bossActor.setFacing(false);
                            return;
                        } else {
                            bossActor.move((-bossMoveStep << 1) - 2, 0);
                            return;
                        }
                    } else {
                        if (bossActor.x >= bossX) {
                            bossActor.setFacing(true);
                            return;
                        } else {
                            bossActor.move((bossMoveStep << 1) + 2, 0);
                            return;
                        }
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    //主角失去一条命
    private void killPlayer() {
        // Each guard makes this a no-op: vineSprouted (the bonus-room entrance is open), already dying,
        // or being invincible.
        // Setting dying makes any repeat call in the same death ignored.
        if (vineSprouted) {
            return;
        }
        if (dying) {
            return;
        }
        if (player.invincible) {
            return;
        }
        // Music stops, the death sound is queued, one life is taken and saved, fireballs vanish
        // and the death animation (action 4) starts; drawGame then runs the fall.
        lifeLost = true;
        bgmPlayer.stop();
        dieSoundPending = true;
        bonusSpeed--;
        counters[2]--;
        saveItems();
        dying = true;
        for (int i = 0; i < fireballs.length; i++) {
            fireballs[i].active = false;
        }
        player.startAnimation(4);
    }

    //受伤时降级为较弱的形态，无法降级则失去一条命
    private void hurtPlayer() {
        if (vineSprouted) {
            return;
        }
        if (dying) {
            return;
        }
        // Only types 3 and 5 can be downgraded: type 3 blinks through phase 2 and type 5 through
        // phase 3, and both end on the small smallPlayer. Every other type loses a life
        // instead.
        if (player.type != 3 && player.type != 5) {
            killPlayer();
            return;
        }
        if (player.type == 3) {
            startPhase(2);
        } else {
            startPhase(3);
        }
        smallPlayer.facingLeft = player.facingLeft;
        smallPlayer.x = player.x;
        smallPlayer.y = player.y;
        smallPlayer.frame = player.frame;
        smallPlayer.action = player.action;
        player = smallPlayer;
        // The small form blinks and ignores killPlayer for 50 paints, counted by drawPlayerLayer.
        player.invincible = true;
        player.idleTicks = 0;
        bianxiaoSoundPending = true;
    }

    //移动飞行中的弹丸
    private void moveFireballs() {
        for (int i = 0; i < fireballs.length; i++) {
            if (fireballs[i].active) {
                if (!fireballs[i].facingLeft) {
                    // stepX is a shared field rewritten for each projectile, so after the loop
                    // it holds the direction of the last projectile moved.
                    stepX = 8;
                    if (fireballs[i].bouncePhase == 2) {
                        // probeTiles on direction 2 decides the arc: while it returns false the
                        // projectile keeps falling, and when it returns true it bounces into phase
                        // 1. The rise is 15 px with stepY 5: one step of 5 at the switch,
                        // then counter 5 and 10 each move up 5, and counter 15 is at least 12, so
                        // it falls again.
                        if (!probeTiles(fireballs[i], 2, stepY)) {
                            // With a nonzero moveGap, any step that is not a bounce removes
                            // the projectile right after it moves, so it never arcs.
                            if (moveGap != 0) {
                                fireballs[i].move(stepX, moveGap);
                            } else {
                                fireballs[i].move(stepX, stepY);
                            }
                            if (probeTiles(fireballs[i], 4, stepX)) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            } else if (moveGap != 0) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            }
                        } else {
                            fireballs[i].stepCount = 0;
                            fireballs[i].bouncePhase = 1;
                            fireballs[i].move(stepX, -stepY);
                        }
                    } else if (fireballs[i].bouncePhase == 1) {
                        fireballs[i].stepCount += stepY;
                        if (fireballs[i].stepCount < 12) {
                            fireballs[i].move(stepX, -stepY);
                            if (probeTiles(fireballs[i], 4, stepX)) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            } else if (moveGap != 0) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            }
                        } else {
                            fireballs[i].stepCount = 0;
                            fireballs[i].bouncePhase = 2;
                            fireballs[i].move(stepX, stepY);
                        }
                    }

                    // Leaving the 240x320 area with a 4 px margin removes the projectile without
                    // setting zdoverSoundPending; only hits and stops set it.
                    if (fireballs[i].x < -4 || fireballs[i].x > 244
                        || fireballs[i].y < -4 || fireballs[i].y > 324) {
                        fireballs[i].active = false;
                    }
                } else {
                    stepX = -8;
                    if (fireballs[i].bouncePhase == 2) {
                        if (!probeTiles(fireballs[i], 2, stepY)) {
                            if (moveGap != 0) {
                                fireballs[i].move(stepX, moveGap);
                            } else {
                                fireballs[i].move(stepX, stepY);
                            }
                            if (probeTiles(fireballs[i], 3, stepX)) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            } else if (moveGap != 0) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            }
                        } else {
                            fireballs[i].stepCount = 0;
                            fireballs[i].bouncePhase = 1;
                            fireballs[i].move(stepX, -stepY);
                        }
                    } else if (fireballs[i].bouncePhase == 1) {
                        fireballs[i].stepCount += stepY;
                        if (fireballs[i].stepCount < 12) {
                            fireballs[i].move(stepX, -stepY);
                            if (probeTiles(fireballs[i], 3, stepX)) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            } else if (moveGap != 0) {
                                fireballs[i].active = false;
                                zdoverSoundPending = true;
                            }
                        } else {
                            fireballs[i].stepCount = 0;
                            fireballs[i].bouncePhase = 2;
                            fireballs[i].move(stepX, stepY);
                        }
                    }

                    if (fireballs[i].x < -4 || fireballs[i].x > 244
                        || fireballs[i].y < -4 || fireballs[i].y > 324) {
                        fireballs[i].active = false;
                    }
                }
            }
        }
    }

    private void startStompBounce() {
        caiguaiSoundPending = true;
        // stompMultiplier is a byte, and this doubles it on each call.
        stompMultiplier <<= 1;
        inJump = true;
        jumpRising = true;
        jumpHeight = 0;
        // 32 replaces the default dash limit of 80 for this bounce.
        maxRise = 32;
        // resetJump restores the step of 10, so the bounce rises 10, 10, 9, 9 and stops after 38
        // px, the first height past 32.
        resetJump();
    }

    /**
     * Kind 15 is removed by the sweep while near the screen, by a fireball or by a star touch;
     * otherwise touching hurts the player. Its position is only shifted and restored for the top
     * test.
     */
    private void updatePiranha(Actor actor) {
        if (bulletTime && actor.x >= -40 && actor.x <= 250) {
            awardScore(actor);
            actor.remove = true;
            return;
        }
        // The fireball loop stops once a hit has shown the score.
        for (int i = 0; i < fireballs.length && !actor.scoreShown; i++) {
            if (fireballs[i].active && spritesOverlap(actor, fireballs[i])) {
                zdoverSoundPending = true;
                fireballs[i].active = false;
                awardScore(actor);
                actor.remove = true;
                return;
            }
        }
        if (!dying && spritesOverlap(actor, player)) {
            // While starActive is set, touching the player defeats the actor instead of hurting
            // the player.
            if (starActive) {
                awardScore(actor);
                actor.remove = true;
                return;
            } else {
                hurtPlayer();
            }
        }
        //检查主角是否在其上方
        actor.move(0, -30);
        if (overlapsAltBox(player, actor)) {
            actor.playerOnTop = false;
        } else {
            actor.playerOnTop = true;
        }
        actor.move(0, 30);
    }

    //更新道具和被顶起的砖块
    private void updateItem(Actor actor) {

        // A multi-coin block bumped for more than 60 ticks drops to its last coin.
        if (actor.bumped && actor.remaining > 1) {
            actor.timer++;
            if (actor.timer > 60) {
                actor.remaining = 1;
                return;
            }
        }

        // A finished action 3 leaves the cell empty (-3) and sets layer 1 to 20 unless that cell
        // already holds 1.
        if (actor.action == 3 && actor.ready) {
            currentLevel.itemCodes[actor.gridRow][actor.gridCol] = -3;
            actor.active = false;
            actor.remove = true;

            if (currentLevel.tileAt(1, actor.gridRow, actor.gridCol) != 1) {
                currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;
            }
        }

        if (actor.action == 1) {
            // The coin is counted once, when frame 1 shows, since awardScore then sets scoreShown.
            if (!actor.scoreShown && actor.frame == 1) {
                coins++;
                actor.remaining--;
                awardScore(actor);
            }

            if (currentLevel.itemCodes[actor.gridRow][actor.gridCol] == -4
                && actor.remaining <= 0) {
                currentLevel.itemCodes[actor.gridRow][actor.gridCol] = -2;
            }

            // When the bounce ends, a -4 cell with coins left returns to idle: code 5 with one
            // coin left, 4 with more.
            if (actor.ready) {
                if (currentLevel.itemCodes[actor.gridRow][actor.gridCol]
                    == -4
                    && actor.remaining >= 0) {
                    actor.setAction(0);
                    actor.bumped = true;
                    if (actor.remaining == 1) {
                        currentLevel.itemCodes[actor.gridRow][actor.gridCol] = 5;
                    } else {
                        currentLevel.itemCodes[actor.gridRow][actor.gridCol] = 4;
                    }

                    currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;

                } else {
                    currentLevel.itemCodes[actor.gridRow][actor.gridCol] = -3;

                    if (currentLevel.tileAt(1, actor.gridRow, actor.gridCol) != 1) {
                        currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;
                    }

                    actor.active = false;
                    actor.remove = true;
                }
            }
        }
        if (actor.action == 2) {
            // In bullet time, items within half an item width of the 240 px visible window collect
            // themselves. Each collection gives 50 points and one coin.
            if (bulletTime && actor.worldX >= -mapScrollX - actor.halfWidth
                && actor.worldX <= -mapScrollX + 240 + actor.halfWidth) {
                score += 50;
                coins++;
                actor.active = false;
                actor.remove = true;
            } else if (spritesOverlap(actor, player)) {
                coinSoundPending = true;
                score += 50;
                coins++;
                actor.active = false;
                actor.remove = true;
            }

        }
    }

    /**
     * Clears the vine, bonus room and goal pole state at the start of each level.
     */
    private void resetRoundFlags() {
        vineReveal = 0;
        vineSprouted = false;
        scrolledToEnd = false;
        platformBoarded = false;
        climbing = false;
        inBonusRoom = false;
        poleTicks = 0;
        walkOffTicks = 0;
        poleLanded = false;
        controlsLocked = false;

    }

    private void updateGoalPole(Actor actor) {
        // State 0 waits for contact, state 1 slides the player down, state 2 walks off and
        // requests the celebration.
        switch (actor.state) {
            case 0:
                if (spritesOverlap(actor, player)) {
                    polePopupVisible = true;
                    popupX = actor.x + actor.boundAt(2);
                    popupY = actor.y + actor.boundAt(3);
                    //触碰得越高，得分越多
                    if (player.y >= 235) {
                        // Example: touching at y 195 scores 500, at y 140 900, and above y 130
                        // 1000.
                        polePoints = 100;
                    } else if (player.y >= 220) {
                        polePoints = 200;
                    } else if (player.y >= 210) {
                        polePoints = 300;
                    } else if (player.y >= 200) {
                        polePoints = 400;
                    } else if (player.y >= 190) {
                        polePoints = 500;
                    } else if (player.y >= 180) {
                        polePoints = 600;
                    } else if (player.y >= 170) {
                        polePoints = 700;
                    } else if (player.y >= 150) {
                        polePoints = 800;
                    } else if (player.y >= 130) {
                        polePoints = 900;
                    } else {
                        polePoints = 1000;
                    }
                    controlsLocked = true;
                    inJump = false;
                    actor.setState(1);
                    // The player's y is clamped to at least 117 and x is snapped to 14 px left of
                    // the actor.
                    if (player.y < 117) {
                        player.y = 117;
                    }
                    player.placeAtX(actor.x - 14);
                    return;
                } else {
                    return;
                }
            case 1:
                // The special attack is cancelled while sliding.
                dazhaoActive = false;
                // poleTicks counts ticks in this state. The animation changes after tick 6, and
                // laqiSoundPending is set only on tick 7 when volume is above 0.
                poleTicks++;
                if (poleTicks > 6) {
                    actor.setAction(1);
                    if (poleTicks == 7 && laqiSound.volume > 0) {
                        laqiSoundPending = true;
                    }
                }
                verticalStep = 6;
                // The slide ends at the bottom of the pole. For example, with a height of 30
                // that is once y reaches 306.
                if (player.y - player.spriteHeight + 12 >= 288) {
                    // poleLanded makes the snap to y 288 and the 8 px shift happen only once.
                    if (!poleLanded) {
                        if (player.y != 288) {
                            player.placeAtY(288);
                        }
                        player.x += 8;
                    }
                    poleLanded = true;

                    if (poleTicks > 20 && actor.ready) {
                        actor.setState(2);
                        actor.setAction(2);
                    }
                    return;
                }
                if (poleTicks > 6) {
                    movePlayer(2, verticalStep);
                    return;
                }
                return;
            case 2:
                // The player walks right at baseSpeed until x 200.
                if (player.x < 200) {
                    movePlayer(4, baseSpeed);
                }
                walkOffTicks++;
                // advanceRequested makes this fire once, exactly at tick 45, unless bossLevel is set.
                if (walkOffTicks == 45 && !bossLevel && !advanceRequested) {
                    advanceRequested = true;
                    if (laqiSound.volume > 0) {
                        lihuaSoundPending = true;
                    }
                }
                return;
            default:
                break;
        }
    }

    //两个会移动的对象相撞后各自掉头
    private void turnCollidingWalkers(Actor actor) {
        // Finds the first other active walker (kind 8, 19, or 9 not in state 3) touching actor;
        // both turn and are pushed 2 px in their new directions. The x inequality skips actor
        // itself.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            currentActor = (Actor) currentLevel.actors.elementAt(i);
            if (currentActor.active
                && currentActor.x != actor.x
                && ((currentActor.type == 9 && currentActor.state != 3)
                || currentActor.type == 8
                || currentActor.type == 19)
                && spritesOverlap(currentActor, actor)) {
                actor.setFacing(!actor.facingLeft);
                currentActor.setFacing(!currentActor.facingLeft);

                if (!actor.facingLeft) {
                    pushSprite(actor, 4, 2);
                }
                if (actor.facingLeft) {
                    pushSprite(actor, 3, 2);
                }

                if (!currentActor.facingLeft) {
                    pushSprite(currentActor, 4, 2);
                }
                if (currentActor.facingLeft) {
                    pushSprite(currentActor, 3, 2);
                }

                return;
            }
        }

    }

	// Runs one frame of behaviour for every actor of the current level.
	private void updateActors() {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			// First, removal and activation: removed actors are deactivated, item kind 7 is active
			// only near the screen, and kinds 8, 9, 10, 16, 17, 19 and 20 are always made active.
			if ((this.currentActor = (Actor) currentLevel.actors.elementAt(i)).remove) {
				this.currentActor.active = false;
			} else {
				switch (this.currentActor.type) {
					// Kind 7 is active only while worldX lies within halfWidth of a 240-pixel
					// span starting at -mapScrollX. E.g. mapScrollX = -100 and halfWidth = 8 give 92
					// to 348.
					case 7:
						if (this.currentActor.worldX < -GameCanvas.mapScrollX - this.currentActor.halfWidth
								|| this.currentActor.worldX > -GameCanvas.mapScrollX + 240
										+ this.currentActor.halfWidth) {
							this.currentActor.active = false;
						} else {
							this.currentActor.active = true;
						}
						break;

					case 8:
					case 9:
					case 10:
					case 16:
					case 17:
					case 19:
					case 20:
						this.currentActor.active = true;
						break;
				}
			}

			if (this.currentActor.active) {
				actorSwitch:
				switch (this.currentActor.type) {
					// Kind 2: an item that pops out of its block, then falls and walks, turning at
					// walls.
					case 2:
						Actor mushroomActor = this.currentActor;

						// Action 1 on a -5 tile becomes 3, and action 0 becomes 2. Either way the
						// actor moves -16 in y, the tile becomes -3, and layer 1 gets 20 unless it
						// already holds 1. A ready action 1 actor on any other tile is left as it
						// is.
						if (mushroomActor.action == 1
								&& currentLevel.itemCodes[mushroomActor.gridRow][mushroomActor.gridCol] == -5
								&& mushroomActor.ready) {
							mushroomActor.setAction(3);
							mushroomActor.move(0, -16);
							currentLevel.itemCodes[mushroomActor.gridRow][mushroomActor.gridCol] = -3;
							if (currentLevel.tileAt(1, mushroomActor.gridRow, mushroomActor.gridCol) != 1) {
								currentLevel.layers[1][mushroomActor.gridRow][mushroomActor.gridCol] = 20;
							}
						} else if (mushroomActor.action == 0 && mushroomActor.ready) {
							mushroomActor.setAction(2);
							mushroomActor.move(0, -16);
							currentLevel.itemCodes[mushroomActor.gridRow][mushroomActor.gridCol] = -3;
							if (currentLevel.tileAt(1, mushroomActor.gridRow, mushroomActor.gridCol) != 1) {
								currentLevel.layers[1][mushroomActor.gridRow][mushroomActor.gridCol] = 20;
							}
						} else if (mushroomActor.action == 2 || mushroomActor.action == 3) {
							if (this.spritesOverlap(mushroomActor, this.player)) {
								// Only action 3 raises bonusSpeed and counters[2]. The
								// counter is bumped before saveItems, so the save sees it.
								if (mushroomActor.action == 3) {
									this.bonusSpeed++;
									GameCanvas.counters[2]++;
									GameCanvas.saveItems();
									this.jiarenSoundPending = true;
									this.awardScore(mushroomActor);
								} else {
									if (this.player.type == 5) {
										this.awardScore(mushroomActor);
									}

									// Items other than a life change the player form through
									// switchSceneByState.
									this.switchSceneByState();
								}

								mushroomActor.active = false;
								mushroomActor.setFacing(false);
								break;
							}
							// When probeTiles in direction 2 returns false, the actor is pushed that
							// way by moveGap when nonzero, otherwise by fallSpeed.
							if (!this.probeTiles(mushroomActor, 2, this.fallSpeed)) {
								if (this.moveGap == 0) {
									this.pushSprite(mushroomActor, 2, this.fallSpeed);
								} else {
									this.pushSprite(mushroomActor, 2, this.moveGap);
								}
							}

							if (!mushroomActor.facingLeft) {
								if (!this.pushSprite(mushroomActor, 4, 3)) {
									mushroomActor.setFacing(true);
								}
							} else if (!this.pushSprite(mushroomActor, 3, 3)) {
								mushroomActor.setFacing(false);
							}
						}

						// bumpedRow and bumpedCol both 0 means no bumped block. Its box is 16 by 16 at x
						// = bumpedCol * 16 + mapScrollX, y = bumpedRow * 16 - 16. E.g. bumpedCol 10,
						// bumpedRow 5 and mapScrollX -40 give (120, 64).
						if ((this.bumpedRow != 0 || this.bumpedCol != 0)
								&& this.overlapsSprite((this.bumpedCol << 4) + GameCanvas.mapScrollX,
										(this.bumpedRow << 4) - 16, 16, 16, mushroomActor)) {
							// The actor's centre, less mapScrollX, is compared with bumpedCol * 16 + 8
							// to pick its facing.
							if (mushroomActor.x + (mushroomActor.boundAt(2) - mushroomActor.boundAt(0)) / 2
									- GameCanvas.mapScrollX > (this.bumpedCol << 4) + 8) {
								mushroomActor.setFacing(false);
							} else {
								mushroomActor.setFacing(true);
							}
						}
						break;

					// Kind 4 pops out, then stays until touched; touching changes the player form.
					case 4:
						Actor flowerActor = this.currentActor;

						if (flowerActor.action == 0 && flowerActor.ready) {
							flowerActor.setAction(1);
							flowerActor.move(0, -16);
							currentLevel.itemCodes[flowerActor.gridRow][flowerActor.gridCol] = -3;
							if (currentLevel.tileAt(1, flowerActor.gridRow, flowerActor.gridCol) != 1) {
								currentLevel.layers[1][flowerActor.gridRow][flowerActor.gridCol] = 20;
							}
						} else if (flowerActor.action == 1
								&& this.spritesOverlap(flowerActor, this.player)) {
							this.awardScore(flowerActor);
							this.switchSceneByState();
							flowerActor.active = false;
							flowerActor.setFacing(false);
						}
						break;

					case 7:
						this.updateItem(this.currentActor);
						break;

					// Kind 8: action 1 vanishes when its animation ends; action 2 hops up 4 px a
					// tick for four ticks, then falls 8 px a tick until below y 345.
					case 8:
						Actor walkerActor = this.currentActor;

						if (walkerActor.action == 1) {
							if (walkerActor.ready) {
								walkerActor.remove = true;
								walkerActor.active = false;
							}
						} else if (!this.dying) {
							if (walkerActor.action == 2) {
								walkerActor.timer++;
								if (walkerActor.timer > 4) {
									walkerActor.move(0, 8);
								} else {
									walkerActor.move(0, -4);
								}

								if (walkerActor.y > 345) {
									walkerActor.remove = true;
									walkerActor.active = false;
								}
							} else if (this.bulletTime && walkerActor.x >= -40
									&& walkerActor.x <= 250) {
								this.awardScore(walkerActor);
								walkerActor.setAction(2);
							} else {
								// Touching an active kind 9 state 3 actor knocks this one out,
								// but the break ends only the search, so the player and enemy
								// checks below still run this frame.
								for (int k = 0; k < currentLevel.actors.size(); ++k) {
									this.otherActor = (Actor) currentLevel.actors.elementAt(k);
									if (this.otherActor.active
											&& this.otherActor.type == 9
											&& this.otherActor.state == 3
											&& this.spritesOverlap(walkerActor, this.otherActor)) {
										this.awardScore(walkerActor);
										walkerActor.setAction(1);
										break;
									}
								}

								// Stomp test: it holds when the actor's y + boundAt(3) - 10 is at
								// least the player's y + boundAt(3) - 8, e.g. 100 + 20 - 10 = 110
								// against 90 + 24 - 8 = 106. While it holds and jumpRising is
								// false, the damage branch below is skipped even without an
								// overlap.
								if (!this.jumpRising
										&& walkerActor.y + walkerActor.boundAt(3) - 10 >= this.player.y
												+ this.player.boundAt(3) - 8) {
									if (this.spritesOverlap(walkerActor, this.player)) {
										// hitValue is unchanged while stompMultiplier stays 1.
										walkerActor.hitValue *= this.stompMultiplier;
										this.awardScore(walkerActor);
										walkerActor.setAction(1);
										this.startStompBounce();
										break;
									}
								} else if (this.spritesOverlap(walkerActor, this.player)
										&& !this.invulnerable) {
									// With starActive, the touch knocks this actor out instead of
									// calling hurtPlayer; invulnerable skips both.
									if (this.starActive) {
										this.awardScore(walkerActor);
										walkerActor.setAction(2);
										break;
									}

									this.hurtPlayer();
								}

								// The scan stops once scoreShown is set. A hit deactivates that
								// fireballs entry, sets zdoverSoundPending, and skips this actor's movement via
								// break actorSwitch.
								for (int k = 0; k < this.fireballs.length && !walkerActor.scoreShown;
										++k) {
									if (this.fireballs[k].active
											&& this.spritesOverlap(walkerActor, this.fireballs[k])) {
										this.zdoverSoundPending = true;
										this.fireballs[k].active = false;
										this.awardScore(walkerActor);
										walkerActor.setAction(2);
										break actorSwitch;
									}
								}

								if (!this.probeTiles(walkerActor, 2, this.fallSpeed)) {
									if (this.moveGap == 0) {
										this.pushSprite(walkerActor, 2, this.fallSpeed);
									} else {
										this.pushSprite(walkerActor, 2, this.moveGap);
									}
								}

								if ((this.bumpedRow != 0 || this.bumpedCol != 0)
										&& this.overlapsSprite(
												(this.bumpedCol << 4) + GameCanvas.mapScrollX,
												(this.bumpedRow << 4) - 16, 16, 16, walkerActor)) {
									this.awardScore(walkerActor);
									walkerActor.setAction(2);
								} else {
									// x is rebuilt from worldX before the moves and worldX is taken
									// back from x after, keeping x = worldX + mapScrollX.
									walkerActor.x = walkerActor.worldX + GameCanvas.mapScrollX;
									if (!walkerActor.facingLeft) {
										if (!this.pushSprite(walkerActor, 4, 2)) {
											walkerActor.setFacing(true);
										} else {
											// Ledge probe: the actor is shifted 12 px ahead, and a
											// false probeTiles in direction 2 there turns it round,
											// or back again if the opposite push fails. The -12
											// move undoes the shift.
											walkerActor.move(12, 0);
											if (!this.probeTiles(walkerActor, 2, this.fallSpeed)) {
												walkerActor.setFacing(true);
												if (!this.pushSprite(walkerActor, 3, 2)) {
													walkerActor.setFacing(false);
												}
											}

											walkerActor.move(-12, 0);
										}
									} else if (!this.pushSprite(walkerActor, 3, 2)) {
										walkerActor.setFacing(false);
									} else {
										walkerActor.move(-12, 0);
										if (!this.probeTiles(walkerActor, 2, this.fallSpeed)) {
											walkerActor.setFacing(false);
											if (!this.pushSprite(walkerActor, 4, 2)) {
												walkerActor.setFacing(true);
											}
										}

										walkerActor.move(12, 0);
									}

									walkerActor.worldX = walkerActor.x - GameCanvas.mapScrollX;
								}
							}
						}
						break;

					case 9:
						// Dormant (available) kind 9 actors are skipped entirely, as are those
						// with worldX below -50.
						if (!this.currentActor.available) {
							Actor koopaActor = this.currentActor;

							if (koopaActor.worldX >= -50) {
								// While dying, the only step is removing action 4 actors once
								// ready; this break leaves the whole behaviour switch.
								if (this.dying) {
									if (koopaActor.action == 4 && koopaActor.ready) {
										koopaActor.remove = true;
										koopaActor.active = false;
									}
									break;
								} else if (koopaActor.state == 3 || koopaActor.state == 2
										|| koopaActor.state == 13) {
									for (int k = 0; k < currentLevel.actors.size(); ++k) {
										this.otherActor = (Actor) currentLevel.actors.elementAt(k);
										if (this.otherActor.action != 6
												&& this.otherActor.x != koopaActor.x
												&& this.otherActor.active
												&& this.otherActor.type == 9
												&& this.otherActor.state == 3
												&& this.spritesOverlap(koopaActor, this.otherActor)) {
											this.awardScore(koopaActor);
											koopaActor.setAction(6);
											this.awardScore(this.otherActor);
											this.otherActor.setAction(6);
											break actorSwitch;
										}
									}
								}

								// Kind 9 states: 1 walks with a ledge check, 2 waits without
								// moving, 3 slides 10 px a tick, 13 counts ten ticks and returns
								// to 1.
								switch (koopaActor.state) {
									case 1:
										if (koopaActor.action == 5) {
											koopaActor.timer++;
											if (koopaActor.timer > 4) {
												koopaActor.move(0, 8);
											} else {
												koopaActor.move(0, -4);
											}

											if (koopaActor.y > 355) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (koopaActor.action == 4) {
											if (koopaActor.ready) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (this.bulletTime && koopaActor.x >= -40
												&& koopaActor.x <= 250) {
											this.awardScore(koopaActor);
											koopaActor.setAction(5);
										} else {
											for (int k = 0; k < currentLevel.actors.size(); ++k) {
												this.otherActor = (Actor) currentLevel.actors.elementAt(k);
												if (this.otherActor.active
														&& this.otherActor.type == 9
														&& this.otherActor.state == 3
														&& this.spritesOverlap(koopaActor,
																this.otherActor)) {
													this.awardScore(koopaActor);
													koopaActor.setAction(4);
													break;
												}
											}

											// action is tested again after the search above, which
											// on a hit calls setAction(4) and leaves only the loop.
											if (koopaActor.action != 4) {
												// In state 1 the damage branch also needs
												// jumpRising to be false, so once jumpRising is
												// set state 1 never calls hurtPlayer.
												if (!this.jumpRising
														&& koopaActor.y + koopaActor.boundAt(3) - 10 >= this.player.y
																+ this.player.boundAt(3) - 8) {
													if (this.spritesOverlap(koopaActor,
															this.player)) {
														koopaActor.hitValue *= this.stompMultiplier;
														this.awardScore(koopaActor);
														koopaActor.setAction(2);
														koopaActor.setState(2);
														this.startStompBounce();
														break;
													}
												} else if (!this.jumpRising
														&& this.spritesOverlap(koopaActor,
																this.player)
														&& !this.invulnerable) {
													if (this.starActive) {
														this.awardScore(koopaActor);
														koopaActor.setAction(5);
														break;
													}

													this.hurtPlayer();
												}

												for (int k = 0; k < this.fireballs.length && !koopaActor.scoreShown;
														++k) {
													if (this.fireballs[k].active
															&& this.spritesOverlap(koopaActor,
																	this.fireballs[k])) {
														this.zdoverSoundPending = true;
														this.fireballs[k].active = false;
														this.awardScore(koopaActor);
														koopaActor.setAction(4);
														break;
													}
												}

												if (koopaActor.action != 4) {
													if ((this.bumpedRow != 0 || this.bumpedCol != 0)
															&& this.overlapsSprite(
																	(this.bumpedCol << 4) + GameCanvas.mapScrollX,
																	(this.bumpedRow << 4) - 16, 16, 16,
																	koopaActor)) {
														this.awardScore(koopaActor);
														koopaActor.setAction(5);
													} else {
														koopaActor.x = koopaActor.worldX + GameCanvas.mapScrollX;

														// Walking sits in the else-if chain here, so it runs
														// only on frames where probeTiles in direction 2
														// returns true; kind 8 walks every frame.
														if (!this.probeTiles(koopaActor, 2,
																this.fallSpeed)) {
															if (this.moveGap == 0) {
																this.pushSprite(koopaActor, 2,
																		this.fallSpeed);
															} else {
																this.pushSprite(koopaActor, 2,
																		this.moveGap);
															}
														} else if (!koopaActor.facingLeft) {
															if (!this.pushSprite(koopaActor, 4, 2)) {
																koopaActor.setFacing(true);
															} else {
																koopaActor.move(12, 0);
																if (!this.probeTiles(koopaActor, 2,
																		this.fallSpeed)) {
																	koopaActor.setFacing(true);
																	if (!this.pushSprite(koopaActor, 3, 2)) {
																		koopaActor.setFacing(false);
																	}
																}

																koopaActor.move(-12, 0);
															}
														} else if (!this.pushSprite(koopaActor, 3, 2)) {
															koopaActor.setFacing(false);
														} else {
															koopaActor.move(-12, 0);
															if (!this.probeTiles(koopaActor, 2,
																	this.fallSpeed)) {
																koopaActor.setFacing(false);
																if (!this.pushSprite(koopaActor, 4, 2)) {
																	koopaActor.setFacing(true);
																}
															}

															koopaActor.move(12, 0);
														}

														koopaActor.worldX = koopaActor.x - GameCanvas.mapScrollX;
													}
												}
											}
										}
										break;

									case 2:
										if (koopaActor.action == 6) {
											koopaActor.timer++;
											if (koopaActor.timer > 4) {
												koopaActor.move(0, 8);
											} else {
												koopaActor.move(0, -4);
											}

											if (koopaActor.y > 355) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (this.bulletTime && koopaActor.x >= -40
												&& koopaActor.x <= 250) {
											this.awardScore(koopaActor);
											koopaActor.setAction(6);
										} else if (this.spritesOverlap(koopaActor, this.player)
												&& !this.invulnerable) {
											if (this.starActive) {
												this.awardScore(koopaActor);
												koopaActor.setAction(6);
											} else {
												// Touching it in state 2 sends it sliding away from
												// the player in state 3.
												koopaActor.timer = 0;
												koopaActor.setAction(3);
												koopaActor.setState(3);
												// setFacing(false) when the player's x + boundAt(0)
												// + 6 is at or below the actor's x + boundAt(0) +
												// 10, otherwise setFacing(true).
												if (this.player.x + this.player.boundAt(0) + 6 <= koopaActor.x
														+ koopaActor.boundAt(0) + 10) {
													koopaActor.setFacing(false);
												} else {
													koopaActor.setFacing(true);
												}
											}
										} else {
											// Without contact, waitTicks counts frames. On the
											// 61st increment it resets and sets state 13.
											// State 2 makes no move of its own here.
											koopaActor.waitTicks++;
											if (koopaActor.waitTicks > 60) {
												koopaActor.waitTicks = 0;
												koopaActor.setAction(3);
												koopaActor.setState(13);
											} else {
												for (int k = 0; k < this.fireballs.length
														&& !koopaActor.scoreShown; ++k) {
													if (this.fireballs[k].active
															&& this.spritesOverlap(koopaActor,
																	this.fireballs[k])) {
														this.zdoverSoundPending = true;
														this.fireballs[k].active = false;
														this.awardScore(koopaActor);
														koopaActor.setAction(6);
														break;
													}
												}

												if ((this.bumpedRow != 0 || this.bumpedCol != 0)
														&& this.overlapsSprite(
																(this.bumpedCol << 4) + GameCanvas.mapScrollX,
																(this.bumpedRow << 4) - 16, 16, 16,
																koopaActor)) {
													this.awardScore(koopaActor);
													koopaActor.setAction(6);
												}
											}
										}
										break;

									case 3:
										if (koopaActor.action == 6) {
											koopaActor.timer++;
											if (koopaActor.timer > 4) {
												koopaActor.move(0, 8);
											} else {
												koopaActor.move(0, -4);
											}

											if (koopaActor.y > 355) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (koopaActor.action == 4) {
											if (koopaActor.ready) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (this.bulletTime && koopaActor.x >= -40
												&& koopaActor.x <= 250) {
											this.awardScore(koopaActor);
											koopaActor.setAction(6);
										} else {
											if (!this.jumpRising
													&& koopaActor.y + koopaActor.boundAt(1) >= this.player.y
															+ this.player.boundAt(3) - 8) {
												if (this.spritesOverlap(koopaActor, this.player)) {
													this.startStompBounce();
													// A stomp turns state 3 into state 2. The break
													// leaves the state switch and ends this actor's
													// frame.
													koopaActor.state = 2;
													koopaActor.setAction(2);
													break;
												}
											} else if (koopaActor.timer++ > 5
													&& this.spritesOverlap(koopaActor, this.player)
													&& !this.invulnerable) {
												if (this.starActive) {
													this.awardScore(koopaActor);
													koopaActor.setAction(6);
													break;
												}

												this.hurtPlayer();
											}

											for (int k = 0; k < this.fireballs.length && !koopaActor.scoreShown;
													++k) {
												if (this.fireballs[k].active
														&& this.spritesOverlap(koopaActor,
																this.fireballs[k])) {
													this.zdoverSoundPending = true;
													this.fireballs[k].active = false;
													this.awardScore(koopaActor);
													koopaActor.setAction(6);
													break;
												}
											}

											if ((this.bumpedRow != 0 || this.bumpedCol != 0)
													&& this.overlapsSprite(
															(this.bumpedCol << 4) + GameCanvas.mapScrollX,
															(this.bumpedRow << 4) - 16, 16, 16, koopaActor)) {
												this.awardScore(koopaActor);
												koopaActor.setAction(6);
											} else {
												koopaActor.x = koopaActor.worldX + GameCanvas.mapScrollX;
												if (!this.probeTiles(koopaActor, 2, this.fallSpeed)) {
													if (this.moveGap == 0) {
														this.pushSprite(koopaActor, 2, this.fallSpeed);
													} else {
														this.pushSprite(koopaActor, 2,
																this.moveGap);
													}
												}

												if (!koopaActor.facingLeft) {
													// State 3 pushes 10 px sideways per frame instead
													// of 2, with no ledge probe.
													if (!this.pushSprite(koopaActor, 4, 10)) {
														koopaActor.setFacing(true);
													}
												} else if (!this.pushSprite(koopaActor, 3, 10)) {
													koopaActor.setFacing(false);
												}

												koopaActor.worldX = koopaActor.x - GameCanvas.mapScrollX;
												// The left-edge turn uses x - mapScrollX, not the screen x.
												if (koopaActor.x - GameCanvas.mapScrollX <= 10) {
													koopaActor.setFacing(true);
												}
											}
										}
										break;

									case 13:
										if (koopaActor.action == 6) {
											koopaActor.timer++;
											if (koopaActor.timer > 4) {
												koopaActor.move(0, 8);
											} else {
												koopaActor.move(0, -4);
											}

											if (koopaActor.y > 355) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else if (koopaActor.action == 4) {
											if (koopaActor.ready) {
												koopaActor.remove = true;
												koopaActor.active = false;
											}
										} else {
											koopaActor.waitTicks++;
											// waitTicks resets every 11th frame. That frame sets
											// state 1 and skips the bulletTime and contact
											// checks.
											if (koopaActor.waitTicks > 10) {
												koopaActor.waitTicks = 0;
												koopaActor.setAction(1);
												koopaActor.setState(1);
											} else if (this.bulletTime && koopaActor.x >= -40
													&& koopaActor.x <= 250) {
												this.awardScore(koopaActor);
												koopaActor.setAction(6);
											} else {
												// Same grace as state 3: the timer++ test only
												// lets a touch call hurtPlayer from its seventh
												// evaluation counted from 0.
												if (!this.jumpRising
														&& koopaActor.y + koopaActor.boundAt(1) >= this.player.y
																+ this.player.boundAt(3) - 8) {
													if (this.spritesOverlap(koopaActor, this.player)) {
														this.startStompBounce();
														koopaActor.state = 2;
														koopaActor.setAction(2);
														break;
													}
												} else if (koopaActor.timer++ > 5
														&& this.spritesOverlap(koopaActor, this.player)
														&& !this.invulnerable) {
													if (this.starActive) {
														this.awardScore(koopaActor);
														koopaActor.setAction(6);
														break;
													}

													this.hurtPlayer();
												}

												for (int k = 0; k < this.fireballs.length && !koopaActor.scoreShown;
														++k) {
													if (this.fireballs[k].active
															&& this.spritesOverlap(koopaActor,
																	this.fireballs[k])) {
														this.zdoverSoundPending = true;
														this.fireballs[k].active = false;
														this.awardScore(koopaActor);
														koopaActor.setAction(6);
														break;
													}
												}

												if ((this.bumpedRow != 0 || this.bumpedCol != 0)
														&& this.overlapsSprite(
																(this.bumpedCol << 4) + GameCanvas.mapScrollX,
																(this.bumpedRow << 4) - 16, 16, 16, koopaActor)) {
													this.awardScore(koopaActor);
													koopaActor.setAction(6);
												} else {
													// No move lies between these two assignments, so
													// x keeps its value and state 13 does not
													// walk here; only the left-edge check can turn it.
													koopaActor.x = koopaActor.worldX + GameCanvas.mapScrollX;
													koopaActor.worldX = koopaActor.x - GameCanvas.mapScrollX;
													if (koopaActor.x - GameCanvas.mapScrollX <= 10) {
														koopaActor.setFacing(true);
													}
												}
											}
										}
								}
							}
						}
						break;

					// The goal pole runs only until the clear overlay starts.
					case 10:
						if (!this.finishing) {
							this.updateGoalPole(this.currentActor);
						}
						break;

					// Kind 12 pops out, then bounces along in arcs until touched or off screen;
					// touching starts the star effect.
					case 12:
						Actor starActor = this.currentActor;

						if (starActor.action == 0 && starActor.ready) {
							starActor.setAction(1);
							starActor.move(0, -16);
							currentLevel.itemCodes[starActor.gridRow][starActor.gridCol] = -3;
							if (currentLevel.tileAt(1, starActor.gridRow, starActor.gridCol) != 1) {
								currentLevel.layers[1][starActor.gridRow][starActor.gridCol] = 20;
							}
						} else if (starActor.action == 1) {
							if (this.spritesOverlap(starActor, this.player)) {
								if (this.dying) {
									break;
								}

								// Picking this up sets starActive and restarts starTicks and
								// effectFrame at 0.
								this.starActive = true;
								this.starTicks = 0;
								this.effectFrame = 0;
								this.awardScore(starActor);
								starActor.active = false;
							} else if (!starActor.facingLeft) {
								// stepX is a shared field that each mover rewrites as its signed
								// horizontal step, here 4 or -4. stepY, 5, is the vertical
								// step.
								this.stepX = 4;
								if (starActor.bouncePhase == 2) {
									// In bouncePhase 2, a false probeTiles steps by moveGap (if
									// nonzero) or stepY in y and may turn; a true one sets
									// bouncePhase 1 and steps -stepY in y.
									if (!this.probeTiles(starActor, 2, this.stepY)) {
										if (this.moveGap != 0) {
											starActor.move(this.stepX,
													this.moveGap);
										} else {
											starActor.move(this.stepX,
													this.stepY);
										}

										// It turns when probeTiles in direction 4 returns true, or
										// always while moveGap is nonzero; either way
										// stepCount resets and bouncePhase becomes 1.
										if (this.probeTiles(starActor, 4, this.stepX)) {
											starActor.facingLeft = true;
											starActor.stepCount = 0;
											starActor.bouncePhase = 1;
										} else if (this.moveGap != 0) {
											starActor.facingLeft = true;
											starActor.stepCount = 0;
											starActor.bouncePhase = 1;
										}
									} else {
										starActor.stepCount = 0;
										starActor.bouncePhase = 1;
										starActor.move(this.stepX,
												-this.stepY);
									}
								} else if (starActor.bouncePhase == 1) {
									// stepCount grows by stepY per frame. With 5 and a
									// stepThreshold of 12 it reads 5 and 10 on two frames that
									// move -5 in y, then 15 on the third, which sets bouncePhase 2
									// and moves +5 in y.
									starActor.stepCount += this.stepY;
									if (starActor.stepCount < this.stepThreshold) {
										starActor.move(this.stepX, -this.stepY);
										if (this.probeTiles(starActor, 4, this.stepX)) {
											starActor.facingLeft = true;
											starActor.stepCount = 0;
											starActor.bouncePhase = 2;
										} else if (this.moveGap != 0) {
											starActor.facingLeft = true;
											starActor.stepCount = 0;
											starActor.bouncePhase = 2;
										}
									} else {
										starActor.stepCount = 0;
										starActor.bouncePhase = 2;
										starActor.move(this.stepX, this.stepY);
									}
								}

								if (starActor.y < -4 || starActor.y > 324) {
									starActor.active = false;
									break;
								}
							} else {
								this.stepX = -4;
								if (starActor.bouncePhase == 2) {
									if (!this.probeTiles(starActor, 2, this.stepY)) {
										if (this.moveGap != 0) {
											starActor.move(this.stepX,
													this.moveGap);
										} else {
											starActor.move(this.stepX,
													this.stepY);
										}

										if (this.probeTiles(starActor, 3, this.stepX)) {
											starActor.facingLeft = false;
											starActor.stepCount = 0;
											starActor.bouncePhase = 1;
										} else if (this.moveGap != 0) {
											starActor.facingLeft = false;
											starActor.stepCount = 0;
											starActor.bouncePhase = 1;
										}
									} else {
										starActor.stepCount = 0;
										starActor.bouncePhase = 1;
										starActor.move(this.stepX,
												-this.stepY);
									}
								} else if (starActor.bouncePhase == 1) {
									starActor.stepCount += this.stepY;
									if (starActor.stepCount < this.stepThreshold) {
										starActor.move(this.stepX, -this.stepY);
										if (this.probeTiles(starActor, 3, this.stepX)) {
											starActor.facingLeft = false;
											starActor.stepCount = 0;
											starActor.bouncePhase = 2;
										} else if (this.moveGap != 0) {
											starActor.facingLeft = false;
											starActor.stepCount = 0;
											starActor.bouncePhase = 2;
										}
									} else {
										starActor.stepCount = 0;
										starActor.bouncePhase = 2;
										starActor.move(this.stepX, this.stepY);
									}
								}

								if (starActor.y < -4 || starActor.y > 324) {
									starActor.active = false;
									break;
								}
							}
						}
						break;

					// Kind 14 adds one special attack when touched, persisted in counters[1].
					case 14:
						Actor attackItemActor = this.currentActor;

						if (attackItemActor.action == 0 && attackItemActor.ready) {
							attackItemActor.setAction(1);
							attackItemActor.move(0, -16);
							currentLevel.itemCodes[attackItemActor.gridRow][attackItemActor.gridCol] = -3;
							if (currentLevel.tileAt(1, attackItemActor.gridRow, attackItemActor.gridCol) != 1) {
								currentLevel.layers[1][attackItemActor.gridRow][attackItemActor.gridCol] = 20;
							}
						} else if (attackItemActor.action == 1
								&& this.spritesOverlap(attackItemActor, this.player)) {
							this.eatxieziSoundPending = true;
							this.awardScore(attackItemActor);
							GameCanvas.counters[1] = GameCanvas.counters[1] + 1;
							this.stage++;
							GameCanvas.saveItems();
							attackItemActor.active = false;
							attackItemActor.setFacing(false);
						}
						break;

					case 15:
						this.updatePiranha(this.currentActor);
						break;

					// Kind 16 moves up and down on the spot; defeating it spawns a kind 9 actor
					// near it.
					case 16:
						Actor flyerActor = this.currentActor;

						if (!this.dying) {
							if (this.bulletTime && flyerActor.x >= -40 && flyerActor.x <= 250) {
								this.awardScore(flyerActor);
								// tileRow and tileCol are shared tile-probe fields (probeTiles and
								// kind 20 write them), so the values passed here are whatever
								// the last probe left.
								this.spawnTimedActor(9, flyerActor.x - 10, flyerActor.y + 20, 5,
										this.tileRow, this.tileCol, flyerActor.worldX + 2);
								flyerActor.remove = true;
							} else {
								if (!this.jumpRising
										&& flyerActor.y + flyerActor.boundAt(1) + 15 >= this.player.y
												+ this.player.boundAt(3)) {
									if (this.spritesOverlap(flyerActor, this.player)) {
										flyerActor.hitValue *= this.stompMultiplier;
										this.awardScore(flyerActor);
										flyerActor.move(0, this.flyerStep);
										this.spawnTimedActor(9, flyerActor.x, flyerActor.y, 1, this.tileRow,
												this.tileCol, flyerActor.worldX + 2);
										flyerActor.remove = true;
										this.startStompBounce();
										break;
									}
								} else if (this.spritesOverlap(flyerActor, this.player)
										&& !this.invulnerable) {
									if (this.starActive) {
										this.awardScore(flyerActor);
										this.spawnTimedActor(9, flyerActor.x - 10, flyerActor.y + 20, 5,
												this.tileRow, this.tileCol, flyerActor.worldX + 2);
										flyerActor.remove = true;
										break;
									}

									this.hurtPlayer();
								}

								for (int k = 0; k < this.fireballs.length && !flyerActor.scoreShown; ++k) {
									if (this.fireballs[k].active
											&& this.spritesOverlap(flyerActor, this.fireballs[k])) {
										this.zdoverSoundPending = true;
										this.fireballs[k].active = false;
										this.awardScore(flyerActor);
										this.spawnTimedActor(9, flyerActor.x - 10, flyerActor.y + 20, 5,
												this.tileRow, this.tileCol, flyerActor.worldX + 2);
										flyerActor.remove = true;
										// This break leaves only the loop, so the flyer still
										// moves this frame after being flagged for removal.
										break;
									}
								}

								flyerActor.x = flyerActor.worldX + GameCanvas.mapScrollX;
								if (flyerActor.bouncePhase == 1) {
									flyerActor.stepCount++;
									// Rising stops when stepCount * flyerStep reaches maxDrop.
									// With 4 and 80 that is the 20th frame, after 19 frames of -4
									// in y (76 px).
									if (flyerActor.stepCount * this.flyerStep >= this.maxDrop) {
										flyerActor.stepCount = 0;
										flyerActor.bouncePhase = 2;
										flyerActor.move(0, this.flyerStep);
									} else {
										flyerActor.move(0, -this.flyerStep);
									}
								} else if (flyerActor.bouncePhase == 2) {
									flyerActor.stepCount++;
									// Dropping goes on while probeTiles returns false and stepCount *
									// flyerStep stays at or below maxDrop; otherwise the actor
									// moves -8 in y and starts rising again.
									if (!this.probeTiles(flyerActor, 2, this.flyerStep)
											&& flyerActor.stepCount * this.flyerStep <= this.maxDrop) {
										if (this.moveGap != 0) {
											flyerActor.move(0, this.moveGap);
										} else {
											flyerActor.move(0, this.flyerStep);
										}
									} else {
										flyerActor.stepCount = 0;
										flyerActor.bouncePhase = 1;
										flyerActor.move(0, -8);
									}
								}

								flyerActor.worldX = flyerActor.x - GameCanvas.mapScrollX;
							}
						}
						break;

					// Kind 17 paces within 100 px of the player and spawns a kind 18 actor on
					// frame 5 of its attack.
					case 17:
						Actor throwerActor = this.currentActor;

						if (this.dying) {
							throwerActor.setAction(0);
						} else if (throwerActor.action == 2) {
							throwerActor.timer++;
							if (throwerActor.timer > 4) {
								throwerActor.move(0, 8);
							} else {
								throwerActor.move(0, -4);
							}

							if (throwerActor.y > 345) {
								throwerActor.remove = true;
								throwerActor.active = false;
							}
						} else if (this.bulletTime && throwerActor.x >= -40 && throwerActor.x <= 250) {
							this.awardScore(throwerActor);
							throwerActor.setAction(2);
						} else {
							if (!this.jumpRising
									&& throwerActor.y + throwerActor.boundAt(3) - 10 >= this.player.y
											+ this.player.boundAt(3) - 8) {
								if (this.spritesOverlap(throwerActor, this.player)) {
									throwerActor.hitValue *= this.stompMultiplier;
									this.awardScore(throwerActor);
									throwerActor.setAction(2);
									this.startStompBounce();
									break;
								}
							} else if (this.spritesOverlap(throwerActor, this.player)
									&& !this.invulnerable) {
								if (this.starActive) {
									this.awardScore(throwerActor);
									throwerActor.setAction(2);
									break;
								}

								this.hurtPlayer();
							}

							for (int k = 0; k < this.fireballs.length && !throwerActor.scoreShown; ++k) {
								if (this.fireballs[k].active
										&& this.spritesOverlap(throwerActor, this.fireballs[k])) {
									this.zdoverSoundPending = true;
									this.fireballs[k].active = false;
									this.awardScore(throwerActor);
									throwerActor.setAction(2);
									break;
								}
							}

							switch (throwerActor.state) {
								case 1:
									// frozen follows mapScrollX each frame: set below -1200, and
									// cleared (with a stepCount reset) from -1200 up. While
									// frozen, the only move is 4 px left, made when worldX is
									// above 1000.
									if (GameCanvas.mapScrollX < -1200) {
										throwerActor.frozen = true;
									}

									if (GameCanvas.mapScrollX >= -1200) {
										throwerActor.frozen = false;
										throwerActor.stepCount = 0;
									}

									if (throwerActor.frozen) {
										if (throwerActor.worldX > 1000) {
											throwerActor.x = throwerActor.worldX + GameCanvas.mapScrollX;
											throwerActor.move(-4, 0);
											throwerActor.setFacing(true);
											throwerActor.worldX = throwerActor.x - GameCanvas.mapScrollX;
										}
									} else {
										throwerActor.x = throwerActor.worldX + GameCanvas.mapScrollX;
										if (throwerActor.facingLeft) {
											if (throwerActor.x < this.player.x - 100) {
												throwerActor.move(4, 0);
												throwerActor.setFacing(false);
											} else {
												throwerActor.move(-4, 0);
											}
										} else if (throwerActor.x > this.player.x + 100) {
											throwerActor.move(-4, 0);
											throwerActor.setFacing(true);
										} else {
											throwerActor.move(4, 0);
										}

										throwerActor.worldX = throwerActor.x - GameCanvas.mapScrollX;
										// timer alternates between 0 and 1, so each heading starts
										// one attack. Facing left it fires once player.x >= x -
										// 85, otherwise once player.x <= x + 85; each sets
										// state 4 and action 1.
										if (throwerActor.timer == 0 && throwerActor.facingLeft
												&& this.player.x >= throwerActor.x - 85) {
											throwerActor.timer = 1;
											throwerActor.setState(4);
											throwerActor.setAction(1);
										} else if (throwerActor.timer == 1 && !throwerActor.facingLeft
												&& throwerActor.x + 85 >= this.player.x) {
											throwerActor.timer = 0;
											throwerActor.setState(4);
											throwerActor.setAction(1);
											break;
										}
									}

									break;

								case 4:
									// spawnTrigger runs on every frame where frame is 5, 40 px
									// above, and either 40 px left of x or 5 px right.
									if (throwerActor.frame == 5) {
										if (throwerActor.facingLeft) {
											this.spawnTrigger(18, throwerActor.x - 40, throwerActor.y - 40,
													throwerActor.facingLeft);
										} else {
											this.spawnTrigger(18, throwerActor.x + 5, throwerActor.y - 40,
													throwerActor.facingLeft);
										}
									}

									if (throwerActor.ready) {
										throwerActor.setState(1);
										throwerActor.setAction(0);
									}
									break;
							}
						}
						break;

					// Kind 18 moves 2 px sideways per tick and falls until it lands or drops below
					// the screen.
					case 18:
						Actor boltActor = this.currentActor;

						// A bolt is removed on contact even with starActive; only the
						// hurtPlayer call is skipped.
						if (this.spritesOverlap(boltActor, this.player) && !this.invulnerable) {
							boltActor.remove = true;
							if (!this.starActive) {
								this.hurtPlayer();
							}
						} else {
							if (boltActor.facingLeft) {
								boltActor.move(-2, 0);
							} else {
								boltActor.move(2, 0);
							}

							// A true probeTiles in direction 2 removes the bolt, and a false one
							// pushes it by 8 or moveGap. This push uses a literal 8, not
							// fallSpeed.
							if (!this.probeTiles(boltActor, 2, this.fallSpeed)) {
								if (this.moveGap == 0) {
									this.pushSprite(boltActor, 2, 8);
								} else {
									this.pushSprite(boltActor, 2, this.moveGap);
								}
							} else {
								boltActor.remove = true;
							}

							if (boltActor.y >= 320) {
								boltActor.remove = true;
							}
						}
						break;

					// Kind 19 walks with a 16 px ledge check, and touching its bumped block or a
					// sliding kind 9 knocks it out.
					case 19:
						Actor eggActor = this.currentActor;

						if (!this.dying) {
							if (eggActor.action == 4) {
								eggActor.timer++;
								if (eggActor.timer > 4) {
									eggActor.move(0, 8);
								} else {
									eggActor.move(0, -4);
								}

								if (eggActor.y > 345) {
									eggActor.remove = true;
									eggActor.active = false;
								}
							} else if (this.bulletTime && eggActor.x >= -40 && eggActor.x <= 250) {
								this.awardScore(eggActor);
								eggActor.setAction(4);
							} else {
								for (int k = 0; k < currentLevel.actors.size(); ++k) {
									this.otherActor = (Actor) currentLevel.actors.elementAt(k);
									if (this.otherActor.active
											&& this.otherActor.type == 9
											&& this.otherActor.state == 3
											&& this.spritesOverlap(eggActor, this.otherActor)) {
										this.awardScore(eggActor);
										eggActor.setAction(4);
										break actorSwitch;
									}
								}

								// Kind 19 has no stomp branch. A touch always calls
								// hurtPlayer unless invulnerable or starActive is set.
								if (this.spritesOverlap(eggActor, this.player)
										&& !this.invulnerable) {
									if (this.starActive) {
										this.awardScore(eggActor);
										eggActor.setAction(4);
										break;
									}

									this.hurtPlayer();
								}

								for (int k = 0; k < this.fireballs.length && !eggActor.scoreShown; ++k) {
									if (this.fireballs[k].active
											&& this.spritesOverlap(eggActor, this.fireballs[k])) {
										this.zdoverSoundPending = true;
										this.fireballs[k].active = false;
										this.awardScore(eggActor);
										eggActor.setAction(4);
										break actorSwitch;
									}
								}

								switch (eggActor.state) {
									case 1:
										// Touching the bumped block knocks the actor out but does not stop
										// the walking code below this frame.
										if ((this.bumpedRow != 0 || this.bumpedCol != 0)
												&& this.overlapsSprite(
														(this.bumpedCol << 4) + GameCanvas.mapScrollX,
														(this.bumpedRow << 4) - 16, 16, 16, eggActor)) {
											this.awardScore(eggActor);
											eggActor.setAction(4);
										}

										eggActor.x = eggActor.worldX + GameCanvas.mapScrollX;
										// Action 1 waits for ready, then sets state 5 and action
										// 2; other actions walk with a 16 px ledge probe.
										if (eggActor.action == 1) {
											if (eggActor.ready) {
												eggActor.setState(5);
												eggActor.setAction(2);
											}
										} else {
											if (!this.probeTiles(eggActor, 2, this.fallSpeed)) {
												if (this.moveGap == 0) {
													this.pushSprite(eggActor, 2, this.fallSpeed);
												} else {
													this.pushSprite(eggActor, 2, this.moveGap);
												}
											}

											if (!eggActor.facingLeft) {
												if (!this.pushSprite(eggActor, 4, 2)) {
													eggActor.setFacing(true);
												} else {
													eggActor.move(16, 0);
													if (!this.probeTiles(eggActor, 2, this.fallSpeed)) {
														eggActor.setFacing(true);
														if (!this.pushSprite(eggActor, 3, 2)) {
															eggActor.setFacing(false);
														}
													}

													eggActor.move(-16, 0);
												}
											} else if (!this.pushSprite(eggActor, 3, 2)) {
												eggActor.setFacing(false);
											} else {
												eggActor.move(-16, 0);
												if (!this.probeTiles(eggActor, 2, this.fallSpeed)) {
													eggActor.setFacing(false);
													if (!this.pushSprite(eggActor, 4, 2)) {
														eggActor.setFacing(true);
													}
												}

												eggActor.move(16, 0);
											}

											eggActor.worldX = eggActor.x - GameCanvas.mapScrollX;
										}
										break;

									case 5:
										if (eggActor.action == 3) {
											if (eggActor.ready) {
												eggActor.setState(1);
												eggActor.setAction(0);
											}
										}
										break;
								}
							}
						}
						break;

					case 20:
						Actor ledgeWalkerActor = this.currentActor;

						if (!this.dying) {
							if (ledgeWalkerActor.action == 1 || ledgeWalkerActor.action == 2) {
								ledgeWalkerActor.timer++;
								if (ledgeWalkerActor.timer > 4) {
									ledgeWalkerActor.move(0, 8);
								} else {
									ledgeWalkerActor.move(0, -4);
								}

								if (ledgeWalkerActor.y > 345) {
									ledgeWalkerActor.remove = true;
									ledgeWalkerActor.active = false;
								}
							} else if (this.bulletTime && ledgeWalkerActor.x >= -40 && ledgeWalkerActor.x <= 250) {
								this.awardScore(ledgeWalkerActor);
								ledgeWalkerActor.setAction(1);
							} else {
								for (int k = 0; k < currentLevel.actors.size(); ++k) {
									this.otherActor = (Actor) currentLevel.actors.elementAt(k);
									if (this.otherActor.active
											&& this.otherActor.type == 9
											&& this.otherActor.state == 3
											&& this.spritesOverlap(ledgeWalkerActor, this.otherActor)) {
										this.awardScore(ledgeWalkerActor);
										ledgeWalkerActor.setAction(1);
										break;
									}
								}

								if (!this.jumpRising
										&& ledgeWalkerActor.y + ledgeWalkerActor.boundAt(3) - 10 >= this.player.y
												+ this.player.boundAt(3) - 8) {
									if (this.spritesOverlap(ledgeWalkerActor, this.player)) {
										ledgeWalkerActor.hitValue *= this.stompMultiplier;
										this.awardScore(ledgeWalkerActor);
										ledgeWalkerActor.setAction(2);
										this.startStompBounce();
										break;
									}
								} else if (this.spritesOverlap(ledgeWalkerActor, this.player)
										&& !this.invulnerable) {
									if (this.starActive) {
										this.awardScore(ledgeWalkerActor);
										ledgeWalkerActor.setAction(1);
										break;
									}

									this.hurtPlayer();
								}

								for (int k = 0; k < this.fireballs.length && !ledgeWalkerActor.scoreShown; ++k) {
									if (this.fireballs[k].active
											&& this.spritesOverlap(ledgeWalkerActor, this.fireballs[k])) {
										this.zdoverSoundPending = true;
										this.fireballs[k].active = false;
										this.awardScore(ledgeWalkerActor);
										ledgeWalkerActor.setAction(1);
										break actorSwitch;
									}
								}

								// The two 4 px moves around the probe cancel. This code's own net
								// step is stepX when the actor walks on and 0 when probeTiles
								// returns true or moveGap is nonzero and it turns.
								ledgeWalkerActor.x = ledgeWalkerActor.worldX + GameCanvas.mapScrollX;
								if (!ledgeWalkerActor.facingLeft) {
									this.stepX = 4;
									ledgeWalkerActor.move(4, 0);
									if (!this.probeTiles(ledgeWalkerActor, 4, this.stepX)
											&& this.moveGap == 0) {
										ledgeWalkerActor.move(this.stepX, 0);
									} else {
										ledgeWalkerActor.setFacing(true);
									}

									ledgeWalkerActor.move(-4, 0);
									// tileRow is mapY / 16 + 2, and tileCol is x - mapScrollX +
									// player.boundAt(2) + 4 over 16. E.g. mapY 64, x - mapScrollX
									// 100 and boundAt(2) 12 give (6, 7). Java division truncates
									// toward zero, so sums from -15 to 15 all give 0. If neither
									// layer 0 nor 1 holds 1 there, the actor turns.
									this.tileRow = ledgeWalkerActor.mapY / 16 + 2;
									this.tileCol = (ledgeWalkerActor.x - GameCanvas.mapScrollX + this.player
											.boundAt(2) + 4) / 16;
									if (currentLevel.tileAt(0, this.tileRow, this.tileCol) != 1
											&& currentLevel.tileAt(1, this.tileRow, this.tileCol) != 1) {
										ledgeWalkerActor.setFacing(true);
									}
								} else {
									this.stepX = -4;
									ledgeWalkerActor.move(-4, 0);
									if (!this.probeTiles(ledgeWalkerActor, 3, this.stepX)
											&& this.moveGap == 0) {
										ledgeWalkerActor.move(this.stepX, 0);
									} else {
										ledgeWalkerActor.setFacing(false);
									}

									ledgeWalkerActor.move(4, 0);
									this.tileRow = ledgeWalkerActor.mapY / 16 + 2;
									// The facing-left probe uses x - mapScrollX - 14 instead, so 100
									// gives 86 / 16 = 5.
									this.tileCol = (ledgeWalkerActor.x - GameCanvas.mapScrollX - 14) / 16;
									if (currentLevel.tileAt(0, this.tileRow, this.tileCol) != 1
											&& currentLevel.tileAt(1, this.tileRow, this.tileCol) != 1) {
										ledgeWalkerActor.setFacing(false);
									}
								}

								ledgeWalkerActor.worldX = ledgeWalkerActor.x - GameCanvas.mapScrollX;
								if ((this.bumpedRow != 0 || this.bumpedCol != 0)
										&& this.overlapsSprite(
												(this.bumpedCol << 4) + GameCanvas.mapScrollX,
												(this.bumpedRow << 4) - 16, 16, 16, ledgeWalkerActor)) {
									this.awardScore(ledgeWalkerActor);
									ledgeWalkerActor.setAction(1);
								}
							}
						}
						break;
				}
			}
		}

		// Second pass: switch contact is handled only after every actor has moved this frame. It
		// covers active kind 8, kind 19 and kind 9 actors other than state 3.
		for (int i = 0; i < currentLevel.actors.size(); ++i) {
			if ((this.currentActor = (Actor) currentLevel.actors.elementAt(i)).active && ((this.currentActor.type == 9 && this.currentActor.state != 3) || this.currentActor.type == 8 || this.currentActor.type == 19)) {
				this.turnCollidingWalkers(this.currentActor);
			}
		}
	}

	/**
	 * Does nothing while dying. Form 0 hands over to bigPlayer and form 1 to firePlayer. Any
	 * other form only resets the three sprite states.
	 */
	private void switchSceneByState()
	{
		// Ignored while dying, so an item picked up during death changes nothing.
		if (dying) return;
		smallPlayer.setAction(0);
		bigPlayer.setAction(0);
		firePlayer.setAction(0);
		switch (player.form)
		{
			case 0:
				zhangdaSoundPending = true;
				startPhase(0);
				bigPlayer.facingLeft = player.facingLeft;
				bigPlayer.setPosition(player.x, player.y);
				bigPlayer.action = player.action;
				bigPlayer.frame = player.frame;
				player = bigPlayer;
				break;
			case 1:
				zhangdaSoundPending = true;
				startPhase(1);
				firePlayer.facingLeft = player.facingLeft;
				firePlayer.setPosition(player.x, player.y);
				firePlayer.action = player.action;
				firePlayer.frame = player.frame;
				player = firePlayer;
		}
	}

	/**
	 * Same handoff as switchSceneByState, chosen by targetForm: 1 goes to bigPlayer and 2 to
	 * firePlayer. Other values only reset sprite states.
	 */
	private void switchScene(int targetForm)
	{
		// Used by the item keys: 1 for the pound key, 2 for the star key.
		if (dying) return;
		smallPlayer.setAction(0);
		bigPlayer.setAction(0);
		firePlayer.setAction(0);
		if (targetForm == 1)
		{
			zhangdaSoundPending = true;
			startPhase(0);
			bigPlayer.facingLeft = player.facingLeft;
			bigPlayer.setPosition(player.x, player.y);
			bigPlayer.action = player.action;
			bigPlayer.frame = player.frame;
			player = bigPlayer;
			return;
		}
		if (targetForm == 2)
		{
			zhangdaSoundPending = true;
			startPhase(1);
			firePlayer.facingLeft = player.facingLeft;
			firePlayer.setPosition(player.x, player.y);
			firePlayer.action = player.action;
			firePlayer.frame = player.frame;
			player = firePlayer;
		}
	}

	/**
	 * Half-open rectangles, so touching edges do not overlap: (0, 0, 10, 10) and (10, 0, 5, 5)
	 * give false, while the second at x 9 gives true.
	 */
	private static boolean overlaps(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		if (x1 >= x2 + w2 || x1 + w1 <= x2 || y1 + h1 <= y2 || y1 >= y2 + h2) {
			return false;
		}
		return true;
	}

	/**
	 * 开始播放阶段
	 */
	private void startPhase(int id) {
		// Restarts the blink counters; updateGame then runs the blink instead of play for 12
		// ticks.
		phaseStep = 0;
		phaseId = id;
		phaseStarted = true;
		phaseTimer = 0;
	}

	/**
	 * Drops references so images and maps can be collected: 0 the game scene, 2 the title, 19 the
	 * intro logos.
	 */
	private void releaseResources(int type)
	{
		switch (type)
		{
			case 0:
				cpuImage = null;
				currentLevel = null;
				fireballs = null;
				avatar = null;
				smallPlayer = null;
				bigPlayer = null;
				firePlayer = null;
				player = null;
				backgroundImage = null;
				scoreDigit = null;
				loadingMap = true;
				drainMap = null;
				bonusLevel = null;
				bossBullets = null;
				bossActor = null;
				wavePieces = null;
				goalPole = null;
				cpuImage = null;
				platformImage = null;
				vineImage = null;
				noDingImage = null;
				scoreDigits = null;
				popupDigits = null;
				bigDigits = null;
				separator = null;
				livesIcon = null;
				coinIconImage = null;
				failImage = null;
				bubbleIconA = null;
				bubbleIconB = null;
				bubbleIconC = null;
				bubbleFlashA = null;
				bubbleFlashB = null;
				bubbleFlashC = null;
				lightImage = null;
				levelClearImage = null;
				flashImage = null;
				dazhaoIcon = null;
				zhangdaIcon = null;
				hudPanel = null;
				bottomRightPanel = null;
				flowerIcon = null;
				counterFont = null;
				bossHealthIcon = null;
				digitImage = null;
				passImage = null;
				bossAlertImage = null;
				pressKeyImage = null;
				menuIcons = null;
				break;
			case 2:
				titleImage = null;
				menuIcons = null;
				return;
			case 19:
				// introLogoCount 1 loaded one logo and phase 2 loaded two. Any other phase has nothing
				// to release.
				if (introLogoCount == 1)
				{
					introImages[0] = null;
					return;
				}
				if (introLogoCount == 2)
				{
					introImages[0] = null;
					introImages[1] = null;
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Loads a scene: 0 the level (state, actors, maps, images, music, effect players), 1 the
	 * settings images, 2 the title images, 19 the intro logos. A failing load prints the error and
	 * skips the rest of that case.
	 */
	private void loadResources(int type)
	{
		try
		{
			switch (type)
			{
				case 0:
					// Lives and attacks as in the constructor; with fullVersion2 only lives are
					// refreshed here.
					if (!fullVersion2)
					{
						stage = 3;
						bonusSpeed = 10;
					}
					else if ((bonusSpeed = counters[2]) <= 0)
					{
						bonusSpeed = 1;
						counters[2] = bonusSpeed;
						saveItems();
					}
					pipeEntered = false;
					initGameState();
					resetRoundFlags();
					sinkingIntoPipe = false;
					walkingIntoPipe = false;
					risingFromPipe = false;
					inDrain = false;
					skyOffsetX = 0;
					// introCardFrame 1 skips the card's rebuild step, since this case already
					// built the level; the card then shows for 15 paints.
					introCardFrame = 1;
					showLevelIntro = true;
					stompMultiplier = 1;
					walkOffTicks = 0;
					bossLevel = false;
					polePopupVisible = false;
					bulletTime = false;
					invulnerable = false;
					sweepArmed = false;
					dazhaoActive = false;
					starActive = false;
					finishing = false;
					advanceRequested = false;
					controlsLocked = false;
					poleLanded = false;
					inJump = false;
					jumpRising = false;
					overlayTimer = 0;
					deathFallTimer = 0;
					dying = false;
					mapScrollX = 0;
					scrollY = 0;
					// Two fireball slots, so at most two shots are in flight at once.
					fireballs = new Actor[2];
					for (int i = 0; i < fireballs.length; i++)
					{
						fireballs[i] = new Actor(6);
					}
					avatar = new Actor(13);
					smallPlayer = new Actor(0);
					smallPlayer.setAction(0);
					bigPlayer = new Actor(3);
					firePlayer = new Actor(5);
					player = smallPlayer;
					if (level >= 21 && level <= 24 || level == 8)
					{
						player.setPosition(16, 256);
					}
					else
					{
						player.setPosition(16, 288);
					}
                                        // In the full version, savedPlayerType 3 starts as bigPlayer and
                                        // 5 as firePlayer. The handoff matches switchScene but
                                        // sets neither zhangdaSoundPending nor a phase.
                                        if(fullVersion)
                                        {
					    switch (savedPlayerType)
					    {
						    case 3:
							    smallPlayer.setAction(0);
							    bigPlayer.setAction(0);
							    firePlayer.setAction(0);
							    bigPlayer.facingLeft = player.facingLeft;
							    bigPlayer.setPosition(player.x, player.y);
							    bigPlayer.action = player.action;
							    bigPlayer.frame = player.frame;
							    player = bigPlayer;
							    break;
						    case 5:
							    smallPlayer.setAction(0);
							    bigPlayer.setAction(0);
							    firePlayer.setAction(0);
							    firePlayer.facingLeft = player.facingLeft;
							    firePlayer.setPosition(player.x, player.y);
							    firePlayer.action = player.action;
							    firePlayer.frame = player.frame;
							    player = firePlayer;
							    break;
					    }
                                        }
					backgroundImage = Image.createImage("/map" + ((level - 1) / 5) + "_bg.png");
					scoreDigit = new Actor(1);
					(currentLevel = new Level()).load("/map" + ((level - 1) / 5) + "_" + ((level - 1) % 5) + "-RLE.map");
					loadingMap = true;
					drainMap = new Level();
					if (level == 1)
					{
						drainMap.load("/drain_1-RLE.map");
					}
					else
					{
						drainMap.load("/drain_" + randomInt(1, 3) + "-RLE.map");
					}
					loadingMap = false;
					loadingSky = true;
					bonusLevel = new Level();
					bonusLevel.load("/sky" + randomInt(1, 2) + "-RLE.map");
					loadingSky = false;
					// Every fifth level (5, 10, 15, ...) is a boss level. It sets bossLevel, a boss
					// sprite and three bullets instead of wavePieces and goalPole, and difficulty
					// becomes level / 5, so level 10 gives 2.
					if(level % 5 != 0){
                                            bossLevel = false;	
                                            wavePieces = new Actor[15];
                                            for (int i = 0; i < wavePieces.length; i++)
                                                    wavePieces[i] = new Actor(11);
                                            goalPole = new Actor(10);
                                            goalPole.setAction(0);
                                        }else{
                                            difficulty = level / 5;
                                            bossLevel = true;
                                            bossActor = new Actor(21);
                                            bossActor.setPosition(bossX, 275);
                                            bossBullets = new Actor[3];
                                            for (int i = 0; i < bossBullets.length; i++)
                                            {
                                                bossBullets[i] = new Actor(22);
                                            }
                                        }                                        
					cpuImage = Image.createImage("/cpu.png");
					platformImage = Image.createImage("/yun.png");
					vineImage = Image.createImage("/teng.png");
					noDingImage = Image.createImage("/noDing.png");
					scoreDigits = Image.createImage("/fenshu.png");
					popupDigits = Image.createImage("/tishifs.png");
					bigDigits = Image.createImage("/lifenum.png");
					separator = Image.createImage("/x.png");
					livesIcon = Image.createImage("/tou.png");
					coinIconImage = Image.createImage("/jinbiicon.png");
					failImage = Image.createImage("/shibai.png");
					bubbleIconA = Image.createImage("/bao0.png");
					bubbleIconB = Image.createImage("/bao1.png");
					bubbleIconC = Image.createImage("/bao2.png");
					bubbleFlashA = Image.createImage("/bao0_1.png");
					bubbleFlashB = Image.createImage("/bao1_1.png");
					bubbleFlashC = Image.createImage("/bao2_1.png");
					lightImage = Image.createImage("/guangzi.png");
					levelClearImage = Image.createImage("/guoguan.png");
					flashImage = Image.createImage("/wudi.png");
					dazhaoIcon = Image.createImage("/dazhao.png");
					// HUD item images load only with fullVersion2, matching the HUD code that
					// draws them.
					if (fullVersion2)
					{
						bottomRightPanel = Image.createImage("/shop.png");
						zhangdaIcon = Image.createImage("/zhangda.png");
						flowerIcon = Image.createImage("/file.png");
						counterFont = Image.createImage("/number.png");
					}
					hudPanel = Image.createImage("/menu.png");
					bossHealthIcon = Image.createImage("/life.png");
					digitImage = Image.createImage("/guan.png");
					passImage = Image.createImage("/tongguan.png");
					bossAlertImage = Image.createImage("/findboss.png");
					pressKeyImage = Image.createImage("/ts.png");

					// Any level above 1 sets keyPromptTimer to 1000. Level 1 sets it to 0 only while it
					// is still -1, so reloading level 1 keeps the current value.
					if (level != 1)
					{
						keyPromptTimer = 1000;
					}
					else if (keyPromptTimer == -1)
					{
						keyPromptTimer = 0;
					}
					// Pause menu icons replace the title's menuIcons.
					menuIcons = new Image[4];
					menuIcons[0] = Image.createImage("/menu1.png");
					menuIcons[1] = Image.createImage("/menu3.png");
					menuIcons[2] = Image.createImage("/menu4.png");
					menuIcons[3] = Image.createImage("/menu7.png");
					int previousVolume = 0;
					if (bgmPlayer != null)
					{
						previousVolume = bgmPlayer.volume;
						bgmPlayer.close();
					}
					bgmPlayer = null;
					if (level % 5 == 0)
					{
						bgmPlayer = new MusicPlayer("/music/boss.mid", 0);
					}
					else
					{
						bgmPlayer = new MusicPlayer("/music/game" + (level % 5 - 1) + ".mid", 0);
					}
					if (previousVolume != 0)
					{
						bgmPlayer.volume = previousVolume;
						bgmPlayer.play();
					}
					// Effect players are created once and kept across levels.
					if (caiguaiSound == null)
					{
						caiguaiSound = new MusicPlayer("/music/caiguai.mp3", 2);
						dieSound = new MusicPlayer("/music/die.mp3", 2);
						dingchumoguSound = new MusicPlayer("/music/dingchumogu.mp3", 2);
						guoguanSound = new MusicPlayer("/music/guoguan.mp3", 2);
						laqiSound = new MusicPlayer("/music/laqi.mp3", 2);
						lihuaSound = new MusicPlayer("/music/lihua.mp3", 2);
						meidingsuiSound = new MusicPlayer("/music/meidingsui.mp3", 2);
						zhangdaSound = new MusicPlayer("/music/zhangda.mp3", 2);
						jiarenSound = new MusicPlayer("/music/jiaren.mp3", 2);
						bianxiaoSound = new MusicPlayer("/music/bianxiao.mp3", 2);
						dazhaoSound = new MusicPlayer("/music/dazhao.mp3", 2);
						tiaoSound = new MusicPlayer("/music/tiao.mp3", 2);
						eatxieziSound = new MusicPlayer("/music/eatxiezi.mp3", 2);
						zdSound = new MusicPlayer("/music/zd.mp3", 2);
						zdoverSound = new MusicPlayer("/music/zdover.mp3", 2);	
					}
					// Applies the master effects volume to the players just created.
					refreshSoundSettings();
					return;
				case 1:
					menuBackground = Image.createImage("/bg.png");
					okImage = Image.createImage("/ok.png");
					returnImage = Image.createImage("/return.png");
					musicOnImage = Image.createImage("/music0.png");
					barImage = Image.createImage("/music1.png");
					musicIcon = Image.createImage("/yinyue.png");
					sfxIcon = Image.createImage("/yinxiao.png");
					arrowImage = Image.createImage("/jt.png");
					break;
				case 2:
					titleImage = Image.createImage("/title.png");
					menuBgImage = Image.createImage("/menubg.png");
					// Seven title menu icons, menu0 to menu6.
					menuIcons = new Image[7];
					for (int i = 0; i < 7; i++)
					{
						menuIcons[i] = Image.createImage("/menu" + i + ".png");
					}
					break;
				case 19:
					if (introLogoCount == 1)
					{
						introImages = new Image[1];
						introImages[0] = Image.createImage("/logo0.png");
						break;
					}
					else
					{
						if (introLogoCount == 2)
						{
							introImages = new Image[2];
							introImages[0] = Image.createImage("/logo0.png");
							introImages[1] = Image.createImage("/logo1.png");
							break;
						}
						return;
					}
				default:
					break;
			}
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * Turns a key press into its keyPressed slot. Left and right clear each other and set leftHeld
	 * or rightHeld.
	 */
	public final void keyPressed(int key)
	{
		int keyCode;
		if ((keyCode = mapKeyCode(key)) == Canvas.KEY_NUM0) // '0'
		{
			keyPressed[0] = true;
			return;
		}
		if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) // UP
		{
			keyPressed[1] = true;
			return;
		}
		if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) // DOWN
		{
			keyPressed[2] = true;
			return;
		}
		if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) // LEFT
		{
			this.leftHeld = true;
			keyPressed[3] = true;
			keyPressed[4] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) // RIGHT
		{
			this.rightHeld = true;
			keyPressed[4] = true;
			keyPressed[3] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) // FIRE
		{
			keyPressed[5] = true;
			return;
		}
		if (keyCode == -6) // LEFT_SOFT
		{
			keyPressed[6] = true;
			return;
		}
		if (keyCode == -7) // RIGHT_SOFT
		{
			keyPressed[7] = true;
			return;
		}
		if (keyCode == Canvas.KEY_NUM1) // '1'
		{
			keyPressed[8] = true;
			return;
		}
		if (keyCode == Canvas.KEY_NUM3) { // '3'
			keyPressed[9] = true;
			return;
		}
                if (keyCode == Canvas.KEY_STAR)
                {
                    keyPressed[10] = true;
                    return;
                }
                if (keyCode == Canvas.KEY_POUND)
                {
                    keyPressed[11] = true;
                }
	}

	/**
	 * leftHeld and rightHeld clear on any key release, not only on left or right.
	 */
	public final void keyReleased(int key) {
		this.leftHeld = false;
		this.rightHeld = false;
		int keyCode;
		if ((keyCode = mapKeyCode(key)) == Canvas.KEY_NUM0) // '0'
		{
			keyPressed[0] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM2 || keyCode == -1) // UP
		{
			keyPressed[1] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) // DOWN
		{
			keyPressed[2] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) // LEFT
		{
			keyPressed[3] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) // RIGHT
		{
			keyPressed[4] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) // FIRE
		{
			keyPressed[5] = false;
			return;
		}
		if (keyCode == -6) // LEFT_SOFT
		{
			keyPressed[6] = false;
			return;
		}
		if (keyCode == -7) // RIGHT_SOFT
		{
			keyPressed[7] = false;
			return;
		}
		// Releasing 1 or 3 also drops the jump those keys set.
		if (keyCode == Canvas.KEY_NUM1) // '1'
		{
			keyPressed[8] = false;
			keyPressed[1] = false;
			return;
		}
		if (keyCode == Canvas.KEY_NUM3) { // '3'
			keyPressed[9] = false;
			keyPressed[1] = false;
			return;
		}
                if (keyCode == Canvas.KEY_STAR)
                {
                    keyPressed[10] = false;
                    return;
                }
                if (keyCode == Canvas.KEY_POUND)
                {
                    keyPressed[11] = false;
                }
	}

	/**
	 * Clears every slot but leaves leftHeld and rightHeld as they are.
	 */
	private void clearKeys() {
		for (int i = 0; i < keyPressed.length; i++) {
			keyPressed[i] = false;
		}
	}

	// 将按键的keyCode进行规范化
	private int mapKeyCode(int key) {
		// The absolute value comes first, so negative device codes match; directional game actions
		// become -1 to -4.
		this.lastKeyCode = Math.abs(key);
		int rawKey = this.lastKeyCode;
		try {
			switch (this.getGameAction(key)) {
				case Canvas.UP:
					this.lastKeyCode = -1;
					break;
				case Canvas.DOWN:
					this.lastKeyCode = -2;
					break;
				case Canvas.LEFT:
					this.lastKeyCode = -3;
					break;
				case Canvas.RIGHT:
					this.lastKeyCode = -4;
					break;
			}
		} catch (Exception ex) {
			;
		}
		// 处理FIRE键和软键
		switch (this.lastKeyCode) {
			case 5:
			case 20:
				this.lastKeyCode = -5;
				break;
			case 6:
			case 21:
				this.lastKeyCode = -6;
				break;
			case 7:
			case 22:
				this.lastKeyCode = -7;
				break;
		}
		// 处理数字键
		switch (rawKey) {
			case Canvas.KEY_STAR:
			case 'u':
				this.lastKeyCode = Canvas.KEY_STAR;
				break;
			case Canvas.KEY_POUND:
			case 'j':
				this.lastKeyCode = Canvas.KEY_POUND;
				break;
			case Canvas.KEY_NUM0:
			case 'm':
				this.lastKeyCode = Canvas.KEY_NUM0;
				break;
			case Canvas.KEY_NUM1:
			case 'r':
				this.lastKeyCode = Canvas.KEY_NUM1;
				break;
			case Canvas.KEY_NUM2:
			case 't':
				this.lastKeyCode = Canvas.KEY_NUM2;
				break;
			case Canvas.KEY_NUM3:
			case 'y':
				this.lastKeyCode = Canvas.KEY_NUM3;
				break;
			case Canvas.KEY_NUM4:
			case 'f':
				this.lastKeyCode = Canvas.KEY_NUM4;
				break;
			case Canvas.KEY_NUM5:
			case 'g':
				this.lastKeyCode = Canvas.KEY_NUM5;
				break;
			case Canvas.KEY_NUM6:
			case 'h':
				this.lastKeyCode = Canvas.KEY_NUM6;
				break;
			case Canvas.KEY_NUM7:
			case 'v':
				this.lastKeyCode = Canvas.KEY_NUM7;
				break;
			case Canvas.KEY_NUM8:
			case 'b':
				this.lastKeyCode = Canvas.KEY_NUM8;
				break;
			case Canvas.KEY_NUM9:
			case 'n':
				this.lastKeyCode = Canvas.KEY_NUM9;
				break;
		}
		return this.lastKeyCode;
	}

	/**
	 * True when text contains '@'.
	 */
	private boolean hasAtSign(String text) {
		char tmp[] = new char[text.length()];
		for (int i = 0; i < text.length(); i++) {
			if ((tmp[i] = text.charAt(i)) == '@')
				return true;
		}
		return false;
	}

    private boolean sendSms(String destination, String content) {
        smsConnection = null;
        boolean sent = true;

        try {
            String address = "sms://" + destination;
            smsConnection = (MessageConnection) Connector.open(address);

            // 构建消息
            TextMessage textMessage = (TextMessage) smsConnection.newMessage("text");
            textMessage.setAddress(address);
            textMessage.setPayloadText(content);

            smsConnection.send(textMessage);

            segmentCount = smsConnection.numberOfSegments(textMessage);
            if (segmentCount > 0) {
                segmentCount <<= 10;
            }
            inputText = smsConnection.toString();

        } catch (Throwable t) {
            sent = false;
        }

        // A failing close returns false even after a successful send.
        if (smsConnection != null) {
            try {
                smsConnection.close();
            } catch (Exception e) {
                return false;
            }
        }

        return sent;
    }

    /**
     * Draws the lines centred at x 120 from y 232 plus helpScroll, one font height apart, inside
     * the shop text clip; the x, y, width and height arguments are not used.
     */
    private void drawTextLines(Graphics g, String[] lines, int x, int y, int width, int height) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(0xFFFFFF);

        for(int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 120, 232+helpScroll+i * this.smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Opens the order prompt (state 21, sub-screen 0) and remembers the current state for the
     * return; the argument is not used.
     */
    private void enterIntroState(byte bEnterEffect) {
        this.nextScreen = 0;
        this.previousScreen = this.state;
        this.state = 21;
    }

    /**
     * Send flow for shop tab 0: starts on a pending confirm with phase 0, sends once for each
     * remaining part of fireButton, and when advance() reports completion adds 10 growth items to
     * counters[3]. A failed or unverified send shows the failure screen.
     */
    private final void processMainOrder() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }

        // After a partial send, one second without progress drops back to the prompt.
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }

        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");

            // Starting at count resumes after the parts already done.
            for (int i = this.fireButton.count; i < this.fireButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.fireButton.advance()) {
                        this.fireButton.reset();
                        counters[3] = counters[3] + 10;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }

                if (!this.active) {
                    return;
                }
            }
        }
    }

    /**
     * Same flow for tab 1 with gameScene; completion adds 10 fire items to counters[4].
     */
    private final void processOptionsOrder() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.gameScene.count; i < this.gameScene.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.gameScene.advance()) {
                        this.gameScene.reset();
                        counters[4] = counters[4] + 10;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    /**
     * Same flow for tab 2 with dazhaoButton; completion adds 5 attacks to stage and counters[1].
     */
    private final void processStoreOrder() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.dazhaoButton.count; i < this.dazhaoButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.dazhaoButton.advance()) {
                        this.dazhaoButton.reset();
                        this.stage += 5;
                        counters[1] = counters[1] + 5;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    /**
     * Same flow for tab 3 with lifeButton; completion adds 5 lives to bonusSpeed and counters[2].
     */
    private final void processHelpOrder() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");
            for (int i = this.lifeButton.count; i < this.lifeButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.lifeButton.advance()) {
                        this.lifeButton.reset();
                        this.bonusSpeed += 5;
                        counters[2] = counters[2] + 5;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }
                if (!this.active) {
                    return;
                }
            }
        }
    }

    /**
     * Same flow for tab 4 with baocunButton; completion turns on the save feature and stores
     * counters[5] = 1.
     */
    private final void processAboutOrder() {
        if (this.pendingStart && this.phase == 0) {
            this.pendingStart = false;
            this.phase = 70;
            helpScroll = 0;
            this.nextScreen = 3;
        }
        if (this.phase != 70 && this.waitStart != 0L && System.currentTimeMillis() - this.waitStart > 1000L) {
            this.phase = 0;
            this.nextScreen = 0;
        }
        if (this.phase == 70) {
            System.out.println("****************" + this.gatewayAddress + "******************");
            System.out.println("****************" + this.orderCode + "******************");

            for(int i = this.baocunButton.count; i < this.baocunButton.total; ++i) {
                boolean sent = this.sendSms(this.gatewayAddress, this.orderCode);
                if (sent && this.segmentCount == 1024 && this.hasAtSign(this.inputText)) {
                    this.phase = 0;
                    this.segmentCount = 0;
                    this.inputText = "";
                    if (this.baocunButton.advance()) {
                        this.fullVersion = true;
                        counters[5] = 1;
                        saveItems();
                        this.nextScreen = 1;
                        this.phase = 0;
                    } else {
                        this.waitStart = System.currentTimeMillis();
                        this.phase = 5;
                    }
                } else {
                    this.phase = 0;
                    this.nextScreen = 2;
                }

                if (!this.active) {
                    return;
                }
            }
        }
    }

    /**
     * Runs one purchase through PaymentService for the current order: the unlock in state 21, or
     * the tab's item in state 20, each with its own order code, price and prompt. On success the
     * reward is granted and saved and the success screen chosen; a failed unlock returns to the
     * title.
     */
    private void prepareOrder() {

        String orderCode = "01";
        int price = 40;
        String prompt = this.openLabel;

        if (state == 21) {
            orderCode = DEFAULT_ORDER_CODE;
            price = 40;
            prompt = openLabel;
        }
        if (state == 20) {
            if (selectedTab == 0) {
                orderCode = "02";
                price = 20;
                prompt = zhangdaText;
            }
            if (selectedTab == 1) {
                orderCode = "03";
                price = 20;
                prompt = zhangda2Text;
            }
            if (selectedTab == 2) {
                orderCode = "04";
                price = 20;
                prompt = dazhaoText;
            }
            if (selectedTab == 3) {
                orderCode = "05";
                price = 20;
                prompt = lifeText;
            }
            if (selectedTab == 4) {
                orderCode = "06";
                price = 20;
                prompt = baocunText;
            }
        }

        // purchase receives the MIDlet, this canvas, the prompt, fixed identifiers, the order code
        // and the price; its boolean result decides whether any reward is given.
        boolean purchaseResult = PaymentService.purchase(DmgMIDlet.midlet,
                this, prompt, "133", "63", orderCode, "01", price);
        if (purchaseResult) {
            if (state == 21) {
                // Marks every part of the unlock as done before advance().
                this.hud.count = this.hud.total;
                this.hud.advance();
                counters[0] = 1;
                saveItems();
                nextScreen = 1;
            }
            if (state == 20) {
                if (selectedTab == 0) {
                    this.fireButton.advance();
                    this.fireButton.reset();
                    counters[3] = counters[3] + 10;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("02", 0);
                }
                if (selectedTab == 1) {
                    this.gameScene.advance();
                    this.gameScene.reset();
                    counters[4] = counters[4] + 10;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("03", 0);
                }
                if (selectedTab == 2) {
                    this.dazhaoButton.advance();
                    this.dazhaoButton.reset();
                    this.stage += 5;
                    counters[1] = counters[1] + 5;
                    saveItems();
                    nextScreen = 1;
                    this.phase = 0;
                    PaymentService.reportPurchase("04", 0);
                }
                if (selectedTab == 3) {
                    this.lifeButton.advance();
                    this.lifeButton.reset();
                    this.bonusSpeed += 5;
                    counters[2] = counters[2] + 5;
                    saveItems();
                    nextScreen = 1;
                    PaymentService.reportPurchase("05", 0);
                }
                // Tab 4 grants the save feature and returns without choosing a result screen.
                if (selectedTab == 4) {
                    this.baocunButton.advance();
                    this.fullVersion = true;
                    counters[5] = 1;
                    saveItems();
                    return;
                }
            }
        } else if (state == 21) {
            this.startScene(0, 2);
        }
    }
}
