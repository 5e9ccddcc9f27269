import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 主游戏画布：负责画面绘制、按键输入处理以及状态的切换。
 */
public final class GameCanvas extends Canvas implements Runnable {

    private boolean is_running = true;
    private long startTime;
    private long lastTime;
    private int FRAME_RATE = 45;
    private int state = 0;//表示游戏状态的变量
    private byte WAIT_TIME = 8;
    private int timeLimit = 10000;
    //背景音乐
    private MusicPlayer bgmPlayer;
    private boolean frozen;
    private boolean bonusReached;
    private boolean is_ready;
    private boolean gameOver2;
    //音效
    private MusicPlayer coinSound;
    private MusicPlayer menuMusic;
    private boolean paused = false;
    private int lastScore;
    private static int lineCount;
    private String[] helpLines;
    private boolean continueEnabled = false;
    private static int introPhase;//表示开场动画阶段
    private boolean inventoryFull;
    private boolean demoMode;
    private boolean hasNotice;
    private String infoText;
    private String statusText;
    private String creditsText;
    private Hud hud;
    private static int[] counters;
    private final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private boolean fullVersion = false;
    private boolean dying;
    private boolean finishing;
    private boolean recording = false; // 是否正在震屏
    private boolean flashing = false;
    private int savedX;
    private int savedY;
    private int shakeTime;
    private int shakeAmount;
    // 震屏时的画面偏移
    private int playerX = 0;
    private int playerY = 0;
    // 定义系统提供的随机数生成器
    private Random rng = new Random();
    private int infoScroll = 0;
    private String[] infoLines;
    private boolean gameOver = false;
    private int tipTimer = 0;
    private int introTimer = 0;
    private Image[] introImages;
    private String[] noticeLines;
    private static int helpScroll = 0;
    /**
     * Shifts the overlay level into the top (alpha) byte of an ARGB colour, with black below it.
     * Example: level 0x80 gives 0x80000000.
     */
    private static int overlayAlpha = GameCanvas.overlayLevel << 24;
    private int menuIndex;//表示选择项的变量
    private boolean emptySaveMsg;//表示存档为空的bool值
    private boolean overwriteConfirm;//表示是否覆盖的bool值
    private int loadingStep = 0;
    private int rowGap;
    private int selectedRow = 0;
    private int animFrame;
    private int animTick;
    private int lastChoice;
    private int targetScene;
    private int targetParam;
    private int drawX;
    private int drawY;
    private int combo = 0;
    private boolean advanceRequested = false;
    private int dyingTimer;
    private int comboCount;
    static int scrollX = 0;
    static int scrollY = 0;
    private boolean canMove = true;
    private boolean attackReady;
    private boolean bossStarted;
    private static boolean endless = false;
    private boolean warningShown;
    private boolean bulletTime = false;
    private int difficulty = 5;
    private boolean dead;
    private boolean dialogOpen;
    private int idleTimer = 0;
    // 定义一个象征玩家的Actor
    private Actor player;
    private Actor newPlayerSprite;
    private static Level currentLevel = null; // 地图
    private Image backgroundImage;//表示背景图片的变量
    private int bonusSpeed = 88;
    private Actor bonusLayer;
    private boolean bossTriggered;
    private boolean bossEntered;
    private boolean enemyAttacking;
    private boolean bossActive = false;
    private Actor bonusSprite;
    private int bossX = 208;//boss的x坐标
    private Actor[] bullets;
    static int level = 1;
    private byte dashMultiplier = 1;
    private Image backgroundImage2;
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
    private boolean showLevelIntro;
    private int exitCode;
    private Image digitImage;
    private Image bossAlertImage;
    private Image pressKeyImage;
    private int lastKey = -1;
    private Level drainMap;
    private Level bonusLevel; // 背景天空地图
    static boolean loadingMap; // 是否正在加载地图文件
    static boolean loadingSky = false;
    private boolean newGame = false;
    /**
     * Key slots used here: 1 and 2 move between rows or scroll, 3 and 4 step left and right, 5 is
     * confirm, and 6 and 7 answer the left and right softkey labels. Handlers call clearKeys so
     * that one press acts only once.
     */
    private boolean[] keyPressed = new boolean[12];

    //复写paint方法
    public final void paint(Graphics graphics) {

        //判断游戏的状态属于哪一种，并进行相应的处理
        Graphics g = graphics;
        // canMove is set back to true on every repaint.
        if (!canMove) {
            canMove = true;
        }
        /* 绘制地震 */
        if (recording) {
            if (flashing) {
                playerX = savedX;
                playerY = savedY;
                // Each shaken frame starts again from the saved origin, so offsets do not pile up.
                // nextInt() % shakeAmount lies between -(shakeAmount - 1) and shakeAmount - 1, and
                // shakeAmount must not be 0 or the remainder throws ArithmeticException.
                playerX += rng.nextInt() % shakeAmount;
                playerY += rng.nextInt() % shakeAmount;
                g.translate(playerX, playerY);
                shakeTime--;
            }
            // Shaking stops only after shakeTime has gone below 0, so a shake lasts shakeTime + 1
            // frames. The offset is then put back to the saved origin.
            if (shakeTime < 0) {
                shakeTime = 0;
                flashing = false;
                playerX = savedX;
                playerY = savedY;
                recording = false;
            }
        }

        g.setFont(smallFont);
        switch (state) {
            case 0:
                //游戏的主界面状态下要处理的问题
                if (gameOver) {
                    // The notice stays for 50 frames, then clears itself and the main screen
                    // returns.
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
                    // exitCode 0 marks the first intro frame, so the whole round reset and the
                    // resource loading run exactly once per intro. Later frames only redraw the
                    // title card.
                    if (exitCode == 0) {
                        GameCanvas game = this;
                        resetGame();
                        game.paused = false;
                        game.resetRoundFlags();
                        game.dashMultiplier = 1;
                        game.idleTimer = 0;
                        game.combo = 0;
                        game.bossActive = false;
                        game.enemyAttacking = false;
                        game.bulletTime = false;
                        game.bossEntered = false;
                        game.warningShown = false;
                        endless = false;
                        game.bossTriggered = false;
                        game.finishing = false;
                        game.advanceRequested = false;
                        game.dead = false;
                        game.dialogOpen = false;
                        game.attackReady = false;
                        game.bossStarted = false;
                        game.comboCount = 0;
                        // The bonus speed comes from the saved counter. A value of 0 or less is
                        // raised to 1 and written back, so later rounds start from at least 1.
                        game.bonusSpeed = counters[2];
                        if (game.bonusSpeed <= 0) {
                            game.bonusSpeed = 1;
                            counters[2] = game.bonusSpeed;
                            saveItems();
                        }
                        game.dyingTimer = 0;
                        game.dying = false;
                        scrollX = 0;
                        scrollY = 0;
                        if (game.newGame) {
                            game.newPlayerSprite = new Actor(0);
                            game.newPlayerSprite.setAction(0);
                            game.player = game.newPlayerSprite;
                        } else
                            game.player.setAction(0);
                        game.newGame = false;
                        //定义玩家位置
                        if ((level >= 21 && level <= 24) || level == 8) {
                            game.player.setPosition(16, 256);
                        } else {
                            game.player.setPosition(16, 288);
                        }

                        game.player.setActive(false);
                        //加载资源以指定地图
                        try {
                            // Five levels share one map group: (level - 1) / 5 picks the group and
                            // (level - 1) % 5 picks the stage. Example: level 7 loads map1_bg.png
                            // and /map1_1-RLE.map, and level 5 loads /map0_4-RLE.map.
                            game.backgroundImage = Image.createImage("/map" + ((level - 1) / 5) + "_bg.png");
                        } catch (Exception e) {
                        }

                        currentLevel = new Level();
                        currentLevel.load("/map" + (((level - 1) / 5)) + "_" + ((level - 1) % 5) + "-RLE.map");
                        // Only the drain map load lies inside this flag; the main level map above
                        // is loaded before it is set.
                        loadingMap = true;
                        game.drainMap = new Level();
                        if (level == 1) {
                            game.drainMap.load("/" + "drain_1" + "-RLE.map");
                        } else {
                            game.drainMap.load("/" + "drain_" + randomInt(1, 3) + "-RLE.map");
                        }
                        loadingMap = false;

                        // 加载天空地图期间置位标记
                        loadingSky = true;
                        game.bonusLevel = new Level();
                        game.bonusLevel.load("/sky" + randomInt(1, 2) + "-RLE.map");
                        loadingSky = false;


                        // Every fifth level is a boss level, and difficulty is the boss number,
                        // for example level 10 gives 2. Only these levels create the boss sprite
                        // and its three bullets; other levels create bonusLayer instead.
                        if (level % 5 == 0) {
                            game.difficulty = level / 5;
                            game.bossActive = true;

                            game.bonusSprite = new Actor(21);
                            game.bonusSprite.setPosition(game.bossX, 240 + 35);

                            game.bullets = new Actor[3];
                            for (int i = 0; i < game.bullets.length; i++) game.bullets[i] = new Actor(22);
                        } else {
                            game.bossActive = false;

                            game.bonusLayer = new Actor(10);
                            game.bonusLayer.setAction(0);
                        }
                        //停止菜单音乐，释放正在播放的音乐，重载并重新开始.
                        game.menuMusic.stop();
                        int previousTrack = game.bgmPlayer.track;
                        if (game.bgmPlayer != null) {
                            game.bgmPlayer.close();
                        }
                        game.bgmPlayer = null;
                        if (level % 5 == 0) {
                            game.bgmPlayer = new MusicPlayer("/music/boss.mid", 0);
                        } else {
                            // Here level % 5 is 1 to 4, so normal stages use game0 to game3, and
                            // every fifth level has already taken the boss track.
                            game.bgmPlayer = new MusicPlayer("/music/game" + ((level % 5) - 1) + ".mid", 0);
                        }
                        //沿用之前的音量设置
                        if (previousTrack != 0) {
                            game.bgmPlayer.track = previousTrack;
                            game.bgmPlayer.play();
                        }

                    }
                    //开场动画
                    int levelNum = level;
                    Graphics gfx = g;
                    GameCanvas game = this;
                    if (levelNum % 5 == 0) // Boss 关卡
                    {
                        gfx.setColor(0x00000001);
                        gfx.fillRect(0, 0, 240, 320);
                        gfx.drawImage(game.bossAlertImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else // 关卡编号
                    {
                        gfx.setColor(0x00000001);
                        gfx.fillRect(0, 0, 240, 320);
                        // Centres three 26-pixel cells horizontally. The digit strip is assumed to
                        // be six cells wide. Example: a 156-pixel strip gives cells of 26, a total
                        // of 78, and drawX = (240 - 78) >> 1 = 81.
                        game.drawX = (240 - game.digitImage.getWidth() / 6 * 3) >> 1;  //计算x的偏移量
                        game.drawY = (320 - game.digitImage.getHeight()) >> 1; //计算y的偏移量
                        gfx.setClip(game.drawX, game.drawY, 26, 43);//设置剪切区域，只显示一个数字
                        // Non-boss levels reach this branch, so level / 5 equals (level - 1) / 5
                        // and the first digit is the same map-group index used for the file names.
                        // The second cell is always frame 5 of the strip, and the third is the
                        // position inside the group. Example: level 12 draws frames 2, 5, 1.
                        gfx.drawImage(game.digitImage, game.drawX - 26 * (levelNum / 5), game.drawY, Graphics.TOP | Graphics.LEFT);
                        gfx.setClip(game.drawX + 26, game.drawY, 26, 43);
                        gfx.drawImage(game.digitImage, game.drawX + 26 - 26 * 5, game.drawY, 0);
                        gfx.setClip(game.drawX + 26 * 2, game.drawY, 26, 43);
                        gfx.drawImage(game.digitImage, game.drawX + 26 * 2 - 26 * ((levelNum - 1) % 5), game.drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    // The card is drawn while exitCode runs from 0 to 15, which is 16 frames; on
                    // the frame that reaches 16 the intro ends and the counter is back at 0 for
                    // the next level.
                    exitCode++;
                    if (exitCode > 15) {
                        exitCode = 0;//开场动画播放完毕
                        showLevelIntro = false;
                        return;
                    }
                    break;
                }
                //游戏主界面的基本状况处理
                drawGame(g);
                // The key prompt shows for up to 120 frames. Pressing key 5 sets the counter to
                // 1000, which ends it at once.
                if (lastKey < 120) //绘制按键提示
                {
                    if (keyPressed[5]) { //按键跳过提示
                        lastKey = 1000;
                        clearKeys();
                    }
                    lastKey++;
                    g.setClip(0, 0, 240, 320);
                    g.drawImage(pressKeyImage, 120, 110, Graphics.HCENTER | Graphics.VCENTER);
                    // The prompt text blinks, shown in 4 of every 8 frames.
                    if ((lastKey % 8) <= 3) {
                        drawOutlinedText(g, "按确定键继续", 120, 190, 1, -1, 17);
                        return;
                    }
                }
                break;

            case 1:
                //设置状态绘制
                g.drawImage(backgroundImage2, 0, 0, 0);
                rowGap = 10;
                int cellH = musicOnImage.getHeight();
                // Centres the two rows and the gap between them vertically, then lifts them 5
                // pixels. Example: cellH 30 gives ((320 - 60 - 10) >> 1) - 5 = 120.
                drawY = ((320 - (cellH << 1) - rowGap) >> 1) - 5;
                drawX = (240 - musicOnImage.getWidth()) >> 1;

                //绘制背景音乐一栏
                g.drawImage(musicOnImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                // The bar is clipped to track sixths of its width, and track runs from 0 to 6.
                // Example: a 120-pixel bar at track 3 shows 60 pixels.
                g.setClip(drawX + 21, drawY + 3, (barImage.getWidth() / 6) * GameCanvas.this.bgmPlayer.track, 15);// 15为音量条高度(像素)
                g.drawImage(barImage, drawX + 21, drawY + 3, 0);//声音大小图标

                //绘制音效一栏
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicOnImage, drawX, drawY + rowGap + cellH, Graphics.TOP | Graphics.LEFT);
                g.setClip(drawX + 21, drawY + rowGap + cellH + 3, (barImage.getWidth() / 6) * coinSound.track, 15);
                g.drawImage(barImage, drawX + 21, drawY + rowGap + cellH + 3, 0);

                //绘制背景音乐图标
                g.setClip(0, 0, 240, 320);
                g.drawImage(musicIcon, drawX - musicIcon.getWidth() - 2, drawY + 2, Graphics.TOP | Graphics.LEFT);

                //绘制音效图标
                g.drawImage(sideImageRight, drawX - musicIcon.getWidth() - 2, drawY + rowGap + cellH + 2, Graphics.TOP | Graphics.LEFT);

                //绘制箭头
                g.setClip(drawX + musicOnImage.getWidth() + 2, drawY + 2 + (rowGap + cellH) * selectedRow, 27, 27);
                // The arrow strip has three 27-pixel frames, and animFrame % 3 slides the right
                // frame under the 27x27 clip.
                g.drawImage(arrowImage, drawX + musicOnImage.getWidth() + 2 - (animFrame % 3) * 27, drawY + 2 + (rowGap + cellH) * selectedRow, Graphics.TOP | Graphics.LEFT);

                //动画逻辑
                if (animTick % 2 == 0) {
                    animFrame++;//每两帧切换一次箭头动画
                }
                animTick++;
                g.setClip(0, 0, 240, 320);
                g.setColor(0xffffff);
                drawOutlinedText(g, "关闭音效会使游戏更流畅",
                        120, 190, 1, -1, 17);

                drawScenery(g, true, false);

                if (keyPressed[1] || keyPressed[2]) { // 切换选择项
                    selectedRow = (selectedRow == 0) ? 1 : 0;
                    clearKeys();
                } else if (keyPressed[4]) { // 增大音量
                    if (selectedRow == 0 && GameCanvas.this.bgmPlayer.track != 6) {
                        GameCanvas.this.bgmPlayer.track++;
                        // Raising the music from 0 to 1 starts playback, and lowering it to 0
                        // below stops it; every other step only changes the volume.
                        if (GameCanvas.this.bgmPlayer.track == 1)
                            GameCanvas.this.bgmPlayer.play();
                        else
                            GameCanvas.this.bgmPlayer.applyVolume();
                    } else if (selectedRow == 1 && coinSound.track != 6) {
                        coinSound.track++;
                        coinSound.applyVolume();
                        if (lastChoice == 2)
                            refreshSoundSettings();
                    }
                    clearKeys();
                } else if (keyPressed[3]) { // 减小音量
                    if (selectedRow == 0 && GameCanvas.this.bgmPlayer.track != 0) { // 背景音乐
                        GameCanvas.this.bgmPlayer.track--;
                        if (GameCanvas.this.bgmPlayer.track == 0)
                            GameCanvas.this.bgmPlayer.stop();
                        else
                            GameCanvas.this.bgmPlayer.applyVolume();
                    } else if (selectedRow == 1 && coinSound.track != 0) { // 音效
                        coinSound.track--;
                        coinSound.applyVolume();
                        if (lastChoice == 2)
                            refreshSoundSettings();
                    }
                    clearKeys();
                } else if (keyPressed[6]) {
                    // A lastChoice of -1 means the settings screen was opened straight from the
                    // intro, so leaving it has to load the menu scene. Otherwise it returns to the
                    // screen that opened it.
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

                g.drawImage(helpBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (overwriteConfirm) {
                    Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                    g.setColor(0xffffff);
                    g.drawString("已有存档，是否覆盖", 120, 140, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("并开始新的游戏？", 120, 165, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

                    if (keyPressed[6]) {
                        overwriteConfirm = false;
                        resetProgress();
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
                    // and entry 2 is skipped unless continueEnabled is set. With both off, moving
                    // left from 2 lands on 0 and moving right from 0 lands on 3.
                    menuIndex--;
                    if (menuIndex < 0) menuIndex = menuIcons.length - 1;
                    if (!continueEnabled && menuIndex == 2) menuIndex = 1;
                    if (!fullVersion && menuIndex == 1) menuIndex = 0;
                    clearKeys();
                    break;
                }
                // The skip checks run in the opposite order to the left move, so a run of disabled
                // entries is passed over in the direction of travel.
                if (keyPressed[4]) {
                    menuIndex++;
                    if (menuIndex >= menuIcons.length) menuIndex = 0;
                    if (!fullVersion && menuIndex == 1) menuIndex = 2;
                    if (!continueEnabled && menuIndex == 2) menuIndex = 3;
                    clearKeys();
                    break;
                }
                if (keyPressed[6] || keyPressed[5]) {
                    switch (menuIndex) {
                        case 0:
                            if (!inventoryFull && !demoMode && !hud.isActive()) {
                                enterIntroState((byte) 21);
                            } else {
                                if (!fullVersion) {
                                    startScene(2, 0);
                                    return;
                                }
                                loadGame();
                                // After loadGame a level other than 1 means a saved game exists,
                                // so starting anew first asks whether to overwrite it.
                                if (level != 1) {
                                    overwriteConfirm = true;
                                } else {
                                    resetProgress();
                                    startScene(2, 0);
                                }
                            }
                            break;
                        case 1:
                            loadGame();
                            // Level 1 after loading is taken as an empty save.
                            if (level == 1) {
                                emptySaveMsg = true;
                            } else {
                                startScene(2, 0);
                            }
                            break;
                        case 2:
                            try {
                                // 调出系统浏览器
                                ((MIDlet) DmgMIDlet.midlet).platformRequest(infoText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((MIDlet) DmgMIDlet.midlet).notifyDestroyed();
                            break;
                        case 3:
                            lastChoice = 1;
                            state = 1;
                            break;
                        case 4:
                            lastChoice = 1;
                            state = 5;
                            // Help text is wrapped to 235 pixels; the credits and the notice
                            // screen use 220.
                            helpLines = wrapText(helpText, 235, smallFont, '\n');
                            break;
                        case 5:
                            infoLines = wrapText(creditsText, 220, smallFont, '\n');
                            state = 6;
                            break;
                        case 6:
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
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                String[] sl = helpLines;
                //剪切区域，剪切防止文字越界
                g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
                for (int i = 0; i < sl.length; i++) {
                    g.drawString(sl[i], 0, 5 + helpScroll + i * (smallFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, 240, 320);
                GameCanvas game = this;
                // helpScroll stays at 0 or below and moves one proportional-font line per frame
                // while the key is held. It cannot go past lineCount lines less 160 pixels.
                if (keyPressed[1] && helpScroll < 0)
                    helpScroll += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                if (game.keyPressed[2] && helpScroll > -(lineCount * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() - 160))
                    helpScroll -= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                drawScenery(g, false, true);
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
                g.drawImage(backgroundImage2, 0, 0, 0);
                //绘制半透明遮罩
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setClip(0, 0, 240, 290);
                g.setColor(0xffffff);
                for (int i = 0; i < infoLines.length; i++) {
                    g.drawString(infoLines[i], 120, 5 + infoScroll + i * smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
                }
                g.setClip(0, 0, 240, 320);
                drawScenery(g, false, true);
                int textHeight = smallFont.getHeight();
                int totalHeight = infoLines.length * textHeight;
                int visibleHeight = 290;
                GameCanvas _this = this;
                if (keyPressed[1] && _this.infoScroll < 0) {
                    _this.infoScroll += 3; // 往下滚
                }
                // Scrolls 3 pixels per frame. When the text is shorter than the 290-pixel window
                // the lower bound is positive, so the text never scrolls.
                if (_this.keyPressed[2] && _this.infoScroll > -(totalHeight - visibleHeight)) {
                    _this.infoScroll -= 3; // 往上滚
                }
                if (keyPressed[7]) {
                    state = 2;
                    clearKeys();
                }

                break;
            }
            case 8: {
                //游戏加载状态下的绘制
                int progress = loadingStep;
                // Loading takes seven frames. Step 0 frees the old scene, step 3 loads the new
                // one, and step 6 frees the loading pictures and enters targetParam. The bar grows
                // by 240 / 6 = 40 pixels per step.
                final int maxValue = 6;//动画进度上限
                int frameValue = progress;

                try {

                    // The loading pictures are created once per loading sequence and dropped again
                    // at the last step.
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

                if (frameValue == maxValue) {

                    g.setClip(0, 0, 240, 320);

                }
                //绘制loadingImage2
                g.setClip(0, 0, frameValue * (240 / maxValue), 320);
                g.drawImage(loadingImage2, 0, 250, Graphics.TOP | Graphics.LEFT);

                GameCanvas game = this;
                switch (loadingStep) {
                    case 0:
                        game.releaseResources(game.targetScene);
                        break;
                    case 3:
                        game.loadResources(game.targetParam);
                        break;
                    case maxValue:
                        //释放动画资源
                        game.loadingImage0 = null;
                        game.loadingImage1 = null;
                        game.loadingImage2 = null;

                        // Set to -1 so that the increment below leaves 0, and the next loading
                        // sequence starts again from its first step.
                        game.loadingStep = -1;

                        game.state = game.targetParam;
                        break;
                }

                game.loadingStep++;

                break;
            }
            case 9: {
                g.drawImage(backgroundImage2, 0, 0, 0);
                g.drawImage(endImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawScenery(g, false, true);
                if (keyPressed[7]) {
                    // Returns to the state kept in lastScore, and restarts the music only when its
                    // volume is above 0.
                    state = lastScore;
                    // 恢复背景音乐
                    if (GameCanvas.this.bgmPlayer.track > 0)
                        GameCanvas.this.bgmPlayer.play();
                    clearKeys();
                }
                break;
            }
            case 10:
                drawMainMenu(graphics);
                break;
            case 13:
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否保存？", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 14:
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("保存成功", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("确定", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                if (keyPressed[6]) {
                    // After saving, play resumes with the level intro, which reloads the level
                    // from the start.
                    state = 0;
                    showLevelIntro = true;
                    clearKeys();
                }
                break;
            case 15:
                //在游戏退出状态下的绘制
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("是否退出？", 120, 145, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

                //用户输入的处理
                if (keyPressed[6]) {
                    saveItems();
                    ((MIDlet) DmgMIDlet.midlet).notifyDestroyed();
                    clearKeys();
                } else if (keyPressed[7]) {
                    state = 2;
                    clearKeys();
                }
                break;
            case 16: {
                g.drawImage(backgroundImage2, 0, 0, 0);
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
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("没有存档功能，", 120, 130, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是否去商城购买存档？", 120, 160, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 18: {
                g.drawImage(backgroundImage2, 0, 0, 0);
                Renderer.fillAlpha(g, overlayAlpha, 0, 0, 240, 320);
                g.setColor(0xffffff);
                String[] lines = this.noticeLines;
                //剪切区域，剪切防止文字越界
                g.setClip(0, 0, 240, 320 - smallFont.getHeight() - 5);
                // This screen reuses the static helpScroll offset of the help screen.
                int scroll = helpScroll;
                int fontHeight = smallFont.getHeight();
                for (int i = 0; i < lines.length; i++) {
                    int y = 5 + scroll + i * (fontHeight + 2);
                    g.drawString(lines[i], 120, y, Graphics.HCENTER | Graphics.TOP);
                }
                g.setClip(0, 0, 240, 320);
                g.drawString("访问", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
                if (keyPressed[6]) {
                    //调用系统浏览器
                    try {
                        ((MIDlet) DmgMIDlet.midlet).platformRequest(infoText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((MIDlet) DmgMIDlet.midlet).notifyDestroyed();
                    clearKeys();
                    break;
                }
                if (keyPressed[7]) {
                    // 退出
                    ((MIDlet) DmgMIDlet.midlet).notifyDestroyed();
                    clearKeys();
                }

                break;
            }
            case 19: {
                //在开场动画状态下的处理
                GameCanvas game = this;
                introTimer++;
                // introPhase picks the intro length: 0 skips straight to settings, 1 shows one
                // picture for 20 frames, and 2 shows two pictures for 20 frames each.
                if (introPhase == 0) {
                    game.lastChoice = -1;
                    // The settings resources are loaded before the intro resources are released,
                    // and lastChoice -1 makes the settings screen load the menu on exit.
                    game.loadResources(1);
                    game.state = 1;
                    game.releaseResources(19);
                }
                //在开场动画状态下的绘制
                if (introPhase == 1) {
                    if (game.introTimer < 20) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(game.introImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        game.lastChoice = -1;
                        game.loadResources(1);
                        game.state = 1;
                        game.releaseResources(19);
                    }
                }
                if (introPhase == 2) {
                    if (game.introTimer < 20) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(game.introImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (game.introTimer < 40) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 240, 320);
                        g.drawImage(game.introImages[1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        game.lastChoice = -1;
                        game.loadResources(1);
                        game.state = 1;
                        game.releaseResources(19);
                    }
                }
                break;
            }
            case 20:
                drawSubScreen(graphics);
                break;
            // States 21 and 22 draw nothing here.
            case 21:
                return;
            case 22:
                return;
            default:
                break;
        }
    }

}
