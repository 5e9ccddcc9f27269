import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;

/**
 * Main game canvas: game loop, menus and SMS order screens.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = true;
    private long startTime;
    private long lastTime;
    /**
     * Target frame length in milliseconds, about 22 frames per second.
     */
    private int frameDelay = 45;
    private int state = 0;
    private int level2;
    private Actor[] enemies;
    private byte cellSize = 8;
    private byte columnCount = 5;
    private int stage = 1;
    private boolean enabled = false;
    private String helpText = "左软键：确定/系统菜单\n右软键：返回\n方向键上/2键：跳跃\n1键：左斜跳\n3键：右斜跳\n方向键下/8键：下蹲\n方向键左/4键：向左移动\n方向键右/6键：向右移动\n确定键/5键：人物在大形态下为发射子弹\n0键：使用大招\n#键：使用长大蘑菇，主角会变大\n*键：使用子弹花朵，主角能够发射子弹";
    private int timeLimit = 10000;
    private int gemsPerExtraLife = 100;
    private MusicPlayer bgmPlayer;
    private boolean hitBlock;
    private boolean paused;
    private boolean gameOver2;
    private boolean bumped;
    private boolean gameOver3;
    private boolean gameOver4;
    private boolean bonusAwarded;
    private boolean bonusPending;
    private boolean flashPending;
    private boolean levelDone;
    private boolean blinkPending;
    private boolean hitPause;
    private boolean jumping;
    private boolean bonusReached;
    private boolean paused2;
    private boolean ended;
    private MusicPlayer coinSound;
    private MusicPlayer caiguaiSound;
    private MusicPlayer dieSound;
    private MusicPlayer dingchumoguSound;
    private MusicPlayer dieTimer;
    private MusicPlayer jiarenSound;
    private MusicPlayer gameScreen;
    private MusicPlayer bonusStats;
    private MusicPlayer flashTimer;
    private MusicPlayer ticker;
    private MusicPlayer bianxiaoSound;
    private MusicPlayer dazhaoSound;
    private MusicPlayer stunTimer;
    private MusicPlayer boostTimer;
    private MusicPlayer shieldTimer;
    private MusicPlayer endScreen;
    private boolean flagU = false;
    static int cameraX;
    static int frameCounter;
    static int bonus;
    static int groundLevel;
    static int startX;
    static int startY;
    private boolean flagV = false;
    private boolean bossActive2 = false;
    private boolean bonusActive = false;
    private int pauseCounter = 0;
    private int auxCounter;
    private static int sharedCounter;
    private String[] helpLines;
    private int selectedTab = 0;
    private static String[] imagePaths = new String[] { "/market.png", "/redmogu.png", "/flor.png", "/wudele.png", "/gremogu.png", "/baocun.png", "/weizi.png" };
    /**
     * One slot per entry of imagePaths; the two arrays share indices.
     */
    private Image[] images = new Image[imagePaths.length];
    private boolean fullVersion2;
    private boolean continueEnabled = false;
    private byte ratio;
    private static int introPhase;
    private boolean inventoryFull;
    private int idleLimit = 500;
    private int idleCount;
    private boolean active;
    private boolean demoMode;
    private boolean hasNotice;
    private String orderCode;
    private String gatewayAddress;
    private String openLabel;
    private String dazhaoLabel;
    private String fourthTierCode;
    private String firstTierCode;
    private String secondTierCode;
    private String baocunLabel;
    private String infoText;
    private String statusText;
    private String creditsText;
    private int rowGap;
    private int widthUnit;
    private Button hud;
    private Button dazhaoButton;
    private Button lifeButton;
    private Button fireButton;
    private Button gameScene;
    private Button baocunButton;
    private int selectedRow;
    private boolean pendingStart;
    private boolean stageFinished = false;
    private int nextScreen = -1;
    private static int[] records;
    private static int[] defaultRecords = {0, 0, 1, 0, 0, 0};
    private String recordStoreName = "jilu";
    private int savedLives;
    private static Random random;
    private final Font smallFont = Font.getFont(0, 0, 8);
    private boolean fullVersion = false;
    private boolean dying;
    private boolean finishing;
    private boolean recording = false;
    private boolean flashing = false;
    private int savedX;
    private int savedY;
    private int shakeTime;
    private int shakeAmount;
    private int playerX = 0;
    private int playerY = 0;
    private Random rng = new Random();
    private int infoScroll = 0;
    private String[] infoLines;
    private boolean gameOver = false;
    private int tipTimer = 0;
    private int introTimer = 0;
    private Image[] introImages;
    private String[] noticeLines;
    private String tip1Text;
    private String tip2Text;
    private String tip3Text;
    private String tip4Text;
    private String tip5Text;
    private String[] mainMenu;
    private String[] storeMenu;
    private String[] helpMenu;
    private String[] optionsMenu;
    private String[] aboutMenu;
    private boolean purchased = false;
    private static int helpScroll = 0;
    private static int overlayBase = 117;
    private static int spareCounter = 0;
    private static int spareIndex = 0;
    private static int spareValue = 0;
    /**
     * 117 shifted into the top byte gives 0x75000000, ARGB black at about 46% opacity.
     */
    private static int overlayColor = overlayBase << 24;
    public static int scrollX = 0;
    private int restTicks;
    private boolean emptySaveMsg;
    private boolean overwriteConfirm;
    private int loadingStep = 0;
    private int phase;
    private int animFrame = 0;
    private int animTick;
    private int lastChoice;
    private int targetScene;
    private int targetParam;
    private int drawX;
    private int drawY;
    private int lastScore;
    private int combo = 0;
    private static Actor currentActor;
    private Actor otherActor;
    private int coinIconX = 94;
    private int gemIconX = 189;
    private int delayTimer = 0;
    private boolean advanceRequested = false;
    private int phaseCounter = 0;
    private int spawnMaxX = 208;
    private int endingCounter = 0;
    private int spawnMaxY = 100;
    private int wavesLeft;
    private int minWaves = 2;
    private int maxWaves = 3;
    private int waveSpawnCount;
    private int minSpawnCount = 10;
    private int maxSpawnCount = 15;
    private int spawnCounter = 0;
    private int maxSpawnDelay = 12;
    private int waveTimer;
    private int dyingTimer;
    private int comboCount;
    private int baseSpeed = 4;
    private int leftHoldTicks;
    private int rightHoldTicks;
    private int holdStep = 8;
    private int holdSpeedB;
    private int holdSpeedA;
    static int pendingLevel = 0;
    static int spareCount = 0;
    private int moveSpeed = 3;
    private boolean canMove = true;
    private boolean bossStarted;
    private boolean bossFinished;
    private int dashLimit = 80;
    private int dashDistance;
    private int fallSpeed = 8;
    private boolean canAct = true;
    private boolean onGround = false;
    private int effectX;
    private int effectY;
    private byte bounceSpeed = 0;
    private int probeX;
    private int lineY;
    private int cameraLimit;
    private int probeBottom;
    private int doorCol;
    private int doorRow;
    private boolean hitAny = false;
    private static boolean endless = false;
    private boolean flagX2;
    private boolean bulletTime = false;
    private int maxDash = 10;
    private int dashBase;
    private int acceleration = 1;
    private int dashTicks;
    private int attackDelay;
    private int dashCount = 0;
    private boolean dashEnding;
    private int moveStep = 2;
    private int difficulty = 5;
    private byte fallSpeed2 = 4;
    private byte maxDrop = 80;
    private int stepThreshold = 12;
    private boolean dead;
    private boolean dialogOpen;
    private int deathCount = 0;
    private int idleTimer = 0;
    private Actor player;
    private Actor newPlayerSprite;
    private Actor playerAlt1;
    private Actor playerAlt2;
    static Actor radarLayer;
    private static Level currentLevel = null;
    private Image backgroundImage;
    static Image noDingImage;
    private Image coinIcon;
    private Image hintImage;
    private int score;
    private int coins;
    private int bonusSpeed = 88;
    private Image bigDigits;
    private Image separator;
    private Image headImage;
    private Image coinIconImage;
    private Image failImage;
    private Actor bonusLayer;
    private int blinkPhase;
    private int blinkTimer;
    private Image bubbleIconA;
    private Image bubbleIconB;
    private Image bubbleIconC;
    private Image lightImage;
    private Image levelClearImage;
    private Image flashImage;
    private boolean bossActive;
    private int attackTicks;
    private int effectDuration = 300;
    private int effectFrame;
    private Actor[] enemies2;
    private Actor avatar;
    private boolean flagAD;
    private Image levelBackdrop;
    private Image bonusIcon;
    private Image hudPanel;
    private Image bonus2Icon;
    private Image counterFont;
    private Image bottomRightPanel;
    private boolean enemyAttacking;
    private int floatingTextX;
    private int floatingTextY;
    private int damage;
    private boolean frozen = false;
    private Actor bonusSprite;
    private int bossX = 208;
    private Image bonusStar;
    private Actor[] bullets;
    static int level = 1;
    private byte dashMultiplier = 1;
    private boolean phaseStarted = false;
    private int phaseTimer = 0;
    private int phaseStep;
    private int phaseId;
    private Image backgroundImage2;
    private Image groundImage;
    private Image returnImage;
    private Image musicOnImage;
    private Image barImage;
    private Image helpBackground;
    private Image menuBgImage;
    private Image arrowImage;
    private Image[] menuIcons;
    private Image endImage;
    private Image loadingImage0;
    private Image loadingImage1;
    private Image loadingImage2;
    private Image musicIcon;
    private Image sideImageRight;
    private boolean bossActive2Flag;
    private int exitCode;
    private Image digitImage;
    private Image passImage;
    private Image bossAlertImage;
    private Image pressKeyImage;
    private int lastKey = -1;
    private Level drainMap;
    private Level savedLevel;
    private Level bonusLevel;
    private boolean ending;
    static boolean loadingMap;
    private Image exitImage2;
    private boolean hasKey;
    private boolean bossDefeated;
    private boolean reachedEnd;
    private boolean bubbleMode;
    private boolean doubleJump;
    private int exitClipTop;
    private Image cloudImage2;
    private int carryX;
    private int bubbleLimitY;
    private int exitX = 30;
    static boolean loadFinished = false;
    private Image cloudImage3;
    private Image cloudImage4;
    private Image cloudImage5;
    private Image cpuImage2;
    private boolean newGame = false;
    /**
     * Indexed by key slot; this loop reads slots 1-7.
     */
    private boolean[] keyPressed = new boolean[12];
    private boolean keepDash = false;
    private boolean keepShoot = false;
    private int lastKeyCode;
    private int segmentCount;
    private MessageConnection smsConnection = null;
    private String inputText = "";
    private static int clipX = 30;
    private static int clipY = 232;
    /**
     * 240 minus two 30 px margins, 180 px wide.
     */
    private static int clipWidth = 240 - (clipX << 1);
    private static int clipHeight = 60;
    private int previousScreen = -1;
    private long waitStart;

    public final void run() {
        while (running) {
            startTime = System.currentTimeMillis();
            // idle timeout in the early levels opens the order screen
            if (inventoryFull && !demoMode && !hud.isBusy()) {
                // idleCount counts frames, not time, and only in state 0 below level 2. With
                // idleLimit 500 and 45 ms frames, that is at least about 22.5 s; slow frames
                // stretch it.
                if (state == 0 && level < 2) {
                    idleCount++;
                    if (idleCount > idleLimit) {
                        changeState((byte) 21);
                    }
                }
                // Once stageFinished is set, the order screen is forced on every frame that state
                // 0 and the guard above hold, at any level.
                if (state == 0 && stageFinished) {
                    changeState((byte) 21);
                }
            }
            // When gameOver is set, no state logic runs, but repainting and frame pacing continue.
            if (!gameOver) {
                GameCanvas canvas = this;
                switch (state) {
                    case 0:
                        // State 0 gameplay runs only while bossActive2Flag is false and lastKey is
                        // at least 120. Leaving state 13 with key 7 sets that flag, so play stays
                        // suspended until the flag is cleared.
                        if (!canvas.bossActive2Flag && canvas.lastKey >= 120) {
                            // The three flags flagV, bossActive2 and bonusActive select a scripted
                            // pipe animation. Normal play (dying, bubble or updateGame) runs only
                            // when all three are false.
                            if (!canvas.flagV && !canvas.bossActive2 && !canvas.bonusActive) {
                                // While dying, input is not read because updateGame is skipped,
                                // but actors and the map keep animating. gameOver2 acts as a
                                // one-shot trigger so the death sound plays once, and a volume of
                                // 0 skips it.
                                if (canvas.dying) {
                                    if (canvas.gameOver2) {
                                        canvas.gameOver2 = false;
                                        if (canvas.dieSound.volume != 0) {
                                            canvas.dieSound.play();
                                        }
                                    }
                                    canvas.updateActors();
                                    canvas.updateMap();
                                    // Enemies and items advance during death only when frozen is
                                    // set.
                                    if (canvas.frozen) {
                                        canvas.updateEnemies();
                                        canvas.updateItems();
                                    }
                                    break;
                                }
                                // In bubble mode only the direction keys 1-4 are read, and they
                                // are consumed. The bubble ends on such a press only when the
                                // player is above bubbleLimitY.
                                if (canvas.bubbleMode) {
                                    canvas.updateActors();
                                    canvas.updateMap();
                                    if (!canvas.keyPressed[3] && !canvas.keyPressed[4] && !canvas.keyPressed[1] && !canvas.keyPressed[2]) {
                                        break;
                                    }
                                    canvas.clearKeys();
                                    if (canvas.player.y < canvas.bubbleLimitY) {
                                        canvas.bubbleMode = false;
                                    }
                                    break;
                                }
                                canvas.updateGame();
                                break;
                            }
                            canvas.updateActors();
                            canvas.updateMap();
                            // walking into the pipe towards the bonus area
                            if (canvas.bossActive2) {
                                // The player is pushed 2 px right each frame. The counter passes
                                // 20 on the 21st frame, so the walk covers 42 px.
                                canvas.player.move(2, 0);
                                canvas.pauseCounter++;
                                if (canvas.pauseCounter > 20) {
                                    canvas.bossActive2 = false;
                                    try {
                                        // The background comes from /map<n>_bg.png with n = (level
                                        // - 1) / 5, so levels 1-5 use map0 and level 7 uses map1.
                                        // If loading fails, the previous background is silently
                                        // kept.
                                        canvas.backgroundImage = Image.createImage(new StringBuffer().append("/map")
                                                .append((level - 1) / 5).append("_bg.png").toString());
                                    } catch (Exception ex) {}
                                    canvas.player.setPosition(120, groundLevel + 16 + 33);
                                    canvas.ending = false;
                                    // This restores the map kept when the drain was entered and
                                    // returns level2 to pendingLevel, undoing the swap made on the
                                    // way in.
                                    currentLevel = canvas.savedLevel;
                                    pendingLevel = canvas.level2;
                                    // The camera is shifted by cameraX - bonus. For example, bonus
                                    // 300 and cameraX 40 scroll by -260.
                                    canvas.scrollBy(-(bonus - cameraX), 0);
                                    // Setting bonusActive and levelDone makes the following frames
                                    // run the rise-out-of-pipe branch.
                                    canvas.bonusActive = true;
                                    canvas.levelDone = true;
                                    canvas.pauseCounter = 0;
                                    canvas.combo = 0;
                                    canvas.player.setDirection(0);
                                }
                                break;
                            }
                            // rising out of the pipe
                            if (canvas.bonusActive) {
                                canvas.player.move(0, -2);
                                canvas.pauseCounter++;
                                // The rise stops once the player's bottom edge (y plus bound 3) is
                                // at or above groundLevel + 16. The one-pixel move down follows
                                // the 2 px steps.
                                if (canvas.player.y + canvas.player.getBound(3) <= groundLevel + 16) {
                                    canvas.player.move(0, 1);
                                    canvas.bonusActive = false;
                                    canvas.pauseCounter = 0;
                                }
                                break;
                            }
                            // sinking down the pipe
                            canvas.player.setAction(5);
                            canvas.player.move(0, 2);
                            canvas.pauseCounter++;
                            if (canvas.pauseCounter > 20) {
                                canvas.flagV = false;
                                try {
                                    // The underground background is the same for every level,
                                    // unlike the level-dependent one used on exit.
                                    canvas.backgroundImage = Image.createImage("/map3_bg.png");
                                } catch (Exception ex) {}
                                canvas.player.setPosition(6, 30);
                                // Entering the drain swaps the level numbers: level2 takes
                                // pendingLevel and pendingLevel is zeroed. Leaving reverses this,
                                // giving the value back to pendingLevel, so the two must stay
                                // paired.
                                canvas.level2 = pendingLevel;
                                pendingLevel = 0;
                                canvas.ending = true;
                                // The overworld map is kept in savedLevel so the exit branch can
                                // restore it into currentLevel.
                                canvas.savedLevel = currentLevel;
                                currentLevel = canvas.drainMap;
                            }
                        }
                        break;
                    // Key 6 saves and goes to state 14 in the full version. Otherwise it opens the
                    // order screen on tab 4 at the prompt. Key 7 returns to play.
                    case 13:
                        if (canvas.keyPressed[6]) {
                            if (canvas.fullVersion) {
                                canvas.savedLives = canvas.player.lives;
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
                            canvas.bossActive2Flag = true;
                            canvas.clearKeys();
                        }
                        break;
                    case 20:
                        if (!canvas.purchased) {
                            // Tabs wrap within 0-4, and the scroll resets so the new list starts
                            // at the top. Switching is locked while purchased is true.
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
                        // The scroll range follows the active tab's list length inside the 60 px
                        // clip height.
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
                        // Keys 6 and 5 both confirm; key 7 goes back. In the full version on tab
                        // 4, confirm sets purchased instead of ordering, and back first clears
                        // purchased before leaving the screen.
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
                        if (canvas.fullVersion && canvas.selectedTab == 4) {
                            canvas.purchased = true;
                        } else {
                            canvas.prepareOrder();
                            canvas.pendingStart = true;
                        }
                        canvas.clearKeys();
                        break;
                    case 21:
                        // nextScreen selects the sub-screen: 0 prompt, 1 success, 2 failure, 3
                        // sending.
                        switch (canvas.nextScreen) {
                            case 0:
                                canvas.prepareOrder();
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.pendingStart = true;
                                }
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    canvas.showScreen(0, 2);
                                }
                                break;
                            case 1:
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.state = canvas.previousScreen;
                                }
                                break;
                            case 2:
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    canvas.showScreen(0, 2);
                                }
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    canvas.nextScreen = 0;
                                }
                                break;
                            case 3:
                                {
                                    GameCanvas sender = canvas;
                                    // A send starts only when a confirm is pending and selectedRow
                                    // is 0. Setting selectedRow to 70 then marks the send as in
                                    // progress and switches off the timeout check. A caller that
                                    // leaves selectedRow nonzero blocks new sends.
                                    if (canvas.pendingStart && sender.selectedRow == 0) {
                                        sender.pendingStart = false;
                                        sender.selectedRow = 70;
                                        helpScroll = 0;
                                        sender.nextScreen = 3;
                                    }
                                    // give up waiting one second after a send
                                    if (sender.selectedRow != 70 && sender.waitStart != 0L && System.currentTimeMillis() - sender.waitStart > 1000L) {
                                        sender.selectedRow = 0;
                                        sender.nextScreen = 0;
                                    }
                                    if (sender.selectedRow == 70) {
                                        System.out.println(new StringBuffer().append("****************").append(sender.gatewayAddress)
                                                .append("******************").toString());
                                        System.out.println(new StringBuffer().append("****************").append(sender.orderCode)
                                                .append("******************").toString());
                                        for (int index = sender.hud.sentCount; index < sender.hud.totalCount; index++) {
                                            // A send counts as done only when sendSms returns
                                            // true, segmentCount is exactly 1024 and checkReply
                                            // accepts inputText. If any of the three fails, the
                                            // flow moves to screen 2 at once. The loop starts at
                                            // hud.sentCount, so parts already counted by hud are
                                            // not sent again, and it leaves early as soon as
                                            // active is false.
                                            if (sender.sendSms(sender.gatewayAddress, sender.orderCode) && sender.segmentCount == 1024 && sender.checkReply(sender.inputText)) {
                                                sender.selectedRow = 0;
                                                sender.segmentCount = 0;
                                                sender.inputText = "";
                                                if (sender.hud.isComplete()) {
                                                    // The purchase flag in records[0] is set and saved
                                                    // before switching to screen 1, so the unlocked
                                                    // state persists even if the app is closed on the
                                                    // success screen.
                                                    records[0] = 1;
                                                    saveRecords();
                                                    sender.nextScreen = 1;
                                                    sender.selectedRow = 0;
                                                } else {
                                                    // When more parts remain, selectedRow 5 and a fresh
                                                    // waitStart arm the one-second timeout below, which
                                                    // drops back to the prompt screen.
                                                    sender.waitStart = System.currentTimeMillis();
                                                    sender.selectedRow = 5;
                                                }
                                                System.out.println(333);
                                            } else {
                                                sender.selectedRow = 0;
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
                        // This mirrors state 21, but back returns to previousScreen. The sending
                        // step is handed to the processor for the selected tab.
                        switch (canvas.nextScreen) {
                            case 0:
                                if (canvas.keyPressed[6]) {
                                    canvas.clearKeys();
                                    // In the full version, confirming on tab 4 does not start an
                                    // order.
                                    if (!canvas.fullVersion || canvas.selectedTab != 4) {
                                        canvas.pendingStart = true;
                                    }
                                }
                                if (canvas.keyPressed[7]) {
                                    canvas.clearKeys();
                                    // selectedRow is cleared on leaving, because the send step
                                    // only starts from row 0.
                                    canvas.selectedRow = 0;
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
            // serviceRepaints blocks until paint finishes, so the measured frame time includes
            // drawing.
            repaint();
            serviceRepaints();
            lastTime = System.currentTimeMillis();
            // Only the remainder of the 45 ms budget is slept; a 15 ms frame sleeps 30 ms. Frames
            // over budget do not sleep and are not caught up.
            if (lastTime - startTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - (lastTime - startTime));
                } catch (Exception ex) {}
            }
        }
    }

    // copies the master volume to every other sound and applies it
    private void syncVolume() {
        caiguaiSound.volume = coinSound.volume;
        dieSound.volume = coinSound.volume;
        dingchumoguSound.volume = coinSound.volume;
        dieTimer.volume = coinSound.volume;
        jiarenSound.volume = coinSound.volume;
        gameScreen.volume = coinSound.volume;
        bonusStats.volume = coinSound.volume;
        flashTimer.volume = coinSound.volume;
        ticker.volume = coinSound.volume;
        bianxiaoSound.volume = coinSound.volume;
        dazhaoSound.volume = coinSound.volume;
        stunTimer.volume = coinSound.volume;
        boostTimer.volume = coinSound.volume;
        shieldTimer.volume = coinSound.volume;
        endScreen.volume = coinSound.volume;
        caiguaiSound.applyVolume();
        dieSound.applyVolume();
        dingchumoguSound.applyVolume();
        dieTimer.applyVolume();
        jiarenSound.applyVolume();
        gameScreen.applyVolume();
        bonusStats.applyVolume();
        flashTimer.applyVolume();
        ticker.applyVolume();
        bianxiaoSound.applyVolume();
        dazhaoSound.applyVolume();
        stunTimer.applyVolume();
        boostTimer.applyVolume();
        shieldTimer.applyVolume();
        endScreen.applyVolume();
    }
}
