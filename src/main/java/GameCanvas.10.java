import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private boolean running = true;

	private long startTime;

	private long lastTime;

	private int frameDelay = 45;

	private Actor[] enemies;

	private byte columnCount = 5;

	private int stage = 1;

	private int timeLimit = 10000;

	private MusicPlayer bgmPlayer;

	private boolean gameOver;

	private boolean gameOver2;

	private boolean levelDone;

	private boolean blinkPending;

	private boolean jumping;

	private boolean bonusReached;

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

	private boolean flagV = false;

	private boolean bossActive2 = false;

	private boolean bonusActive = false;

	private boolean fullVersion2;

	private static int introPhase;

	private Refresher refresher;

	private static int[] counters;

	private int gameMode;

	private boolean fullVersion = false;

	private boolean dying;

	private boolean finishing;

	private Image[] introImages;

	private int combo = 0;

	private boolean advanceRequested = false;

	private int dyingTimer;

	private int comboCount;

	static int scrollX2 = 0;

	static int scrollY = 0;

	private boolean attackReady;

	private boolean bossStarted;

	private static boolean endless = false;

	private boolean flagX2;

	private boolean bulletTime = false;

	private int difficulty = 5;

	private boolean dead;

	private boolean dialogOpen;

	private int idleTimer = 0;

	private Actor player;

	private Actor newPlayerSprite;

	private Actor playerAlt1;

	private Actor playerAlt2;

	static Actor scoreDigit;

	private static Level currentLevel = null;

	private Image backgroundImage;

	static Image noDingImage;

	private Image coinIcon;

	private Image hintImage;

	private int bonusSpeed = 88;

	private Image bigDigits;

	private Image separator;

	private Image headImage;

	private Image coinIconImage;

	private Image failImage;

	private Actor bonusLayer;

	private Image bubbleIconA;

	private Image bubbleIconB;

	private Image bubbleIconC;

	private Image lightImage;

	private Image levelClearImage;

	private Image flashImage;

	private boolean bossActive;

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

	private Image imgBg;

	private Image okImage;

	private Image returnImage;

	private Image musicOnImage;

	private Image musicIcon;

	private Image imgHelpBg;

	private Image menuBgImage;

	private Image arrowImage;

	private Image[] menuIcons;

	private Image musicLabelImage;

	private Image sideImageRight;

	private boolean flagAH;

	private int bonusPhase;

	private Image digitImage;

	private Image passImage;

	private Image bossAlertImage;

	private Image pressKeyImage;

	/**
	 * -1 means not yet set. Level 1 replaces it with 0 on its first load.
	 */
	private int lastKey = -1;

	private Level drainMap;

	private Level bonusLevel;

	private boolean bossAlert;

	static boolean loadingMap;

	private Image exitImage;

	private Image cloudImage;

	static boolean loadingSky = false;

	private Image bubbleFlashA;

	private Image bubbleFlashB;

	private Image bubbleFlashC;

	private Image cpuImage;

	/**
	 * Slot layout: 0 '0', 1 up, 2 down, 3 left, 4 right, 5 fire, 6 left soft, 7 right soft, 8 '1',
	 * 9 '3', 10 '*', 11 '#'.
	 */
	private boolean[] keyPressed = new boolean[12];

	private boolean keepDash = false;

	private boolean keepShoot = false;

	private int lastKeyCode;

	private String inputText = "";

	/**
	 * Does nothing while dying. Form 0 hands over to playerAlt1 and form 1 to playerAlt2. Any
	 * other form only resets the three sprite states.
	 */
	private void switchSceneByState()
	{
		if (dying) return;
		newPlayerSprite.setState(0);
		playerAlt1.setState(0);
		playerAlt2.setState(0);
		switch (player.form)
		{
			case 0:
				levelDone = true;
				startPhase(0);
				// The state is copied from the current player before player is reassigned, because
				// player still refers to the old sprite here.
				playerAlt1.facing = player.facing;
				playerAlt1.setPosition(player.x, player.y);
				playerAlt1.action = player.action;
				playerAlt1.speed = player.speed;
				player = playerAlt1;
				break;
			case 1:
				levelDone = true;
				startPhase(1);
				playerAlt2.facing = player.facing;
				playerAlt2.setPosition(player.x, player.y);
				playerAlt2.action = player.action;
				playerAlt2.speed = player.speed;
				player = playerAlt2;
		}
	}

	/**
	 * Same handoff as switchSceneByState, chosen by step: 1 goes to playerAlt1 and 2 to
	 * playerAlt2. Other steps only reset sprite states.
	 */
	private void switchScene(int step)
	{
		if (dying) return;
		newPlayerSprite.setState(0);
		playerAlt1.setState(0);
		playerAlt2.setState(0);
		if (step == 1)
		{
			levelDone = true;
			startPhase(0);
			playerAlt1.facing = player.facing;
			playerAlt1.setPosition(player.x, player.y);
			playerAlt1.action = player.action;
			playerAlt1.speed = player.speed;
			player = playerAlt1;
			return;
		}
		if (step == 2)
		{
			levelDone = true;
			startPhase(1);
			playerAlt2.facing = player.facing;
			playerAlt2.setPosition(player.x, player.y);
			playerAlt2.action = player.action;
			playerAlt2.speed = player.speed;
			player = playerAlt2;
		}
	}

	/**
	 * Edges are exclusive, so touching rectangles do not overlap. With x1 0, w1 10, the result is
	 * false for x2 10 and true for x2 9.
	 */
	private static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		if (x1 >= x2 + w2 || x1 + w1 <= x2 || y1 + h1 <= y2 || y1 >= y2 + h2) {
			return false;
		}
		return true;
	}

	/**
	 * 开始播放阶段
	 */
	private void startPhase(int addr) {
		// Restarting always resets the step and timer, even if a phase is still running.
		phaseStep = 0;
		phaseId = addr;
		phaseStarted = true;
		phaseTimer = 0;
	}

	/**
	 * Type 0 drops every in-game reference, type 2 the title images and type 19 the intro logos.
	 * Each must mirror the same type in loadResources.
	 */
	private void releaseResources(int type)
	{
		switch (type)
		{
			case 0:
				cpuImage = null;
				currentLevel = null;
				enemies = null;
				avatar = null;
				newPlayerSprite = null;
				playerAlt1 = null;
				playerAlt2 = null;
				player = null;
				backgroundImage = null;
				scoreDigit = null;
				loadingMap = true;
				drainMap = null;
				bonusLevel = null;
				bullets = null;
				bonusSprite = null;
				enemies2 = null;
				bonusLayer = null;
				cpuImage = null;
				cloudImage = null;
				exitImage = null;
				noDingImage = null;
				coinIcon = null;
				hintImage = null;
				bigDigits = null;
				separator = null;
				headImage = null;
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
				levelBackdrop = null;
				bonusIcon = null;
				hudPanel = null;
				bottomRightPanel = null;
				bonus2Icon = null;
				counterFont = null;
				bonusStar = null;
				digitImage = null;
				passImage = null;
				bossAlertImage = null;
				pressKeyImage = null;
				// menuIcons holds either the 4 in-game icons or the 7 menu icons, whichever was
				// loaded last, and both type 0 and type 2 clear it.
				menuIcons = null;
				break;
			case 2:
				imgHelpBg = null;
				menuIcons = null;
				return;
			case 19:
				// introPhase 1 loaded one logo and phase 2 loaded two. Any other phase has nothing
				// to release.
				if (introPhase == 1)
				{
					introImages[0] = null;
					return;
				}
				if (introPhase == 2)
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
	 * Any exception while loading is printed and swallowed. Every field after the failing resource
	 * in that case stays unassigned, and the method returns as if it had succeeded.
	 */
	private void loadResources(int type)
	{
		try
		{
			switch (type)
			{
				case 0:
					// The non-full version forces stage 3 and bonusSpeed 10. The full version
					// reads bonusSpeed from counters[2]. A stored value of 0 or less is replaced
					// by 1 and saved back.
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
					flagU = false;
					initGameState();
					initLevelState();
					flagV = false;
					bossActive2 = false;
					bonusActive = false;
					bossAlert = false;
					combo = 0;
					bonusPhase = 1;
					flagAH = true;
					dashMultiplier = 1;
					idleTimer = 0;
					frozen = false;
					enemyAttacking = false;
					bulletTime = false;
					flagAD = false;
					flagX2 = false;
					endless = false;
					bossActive = false;
					finishing = false;
					advanceRequested = false;
					dead = false;
					dialogOpen = false;
					attackReady = false;
					bossStarted = false;
					comboCount = 0;
					dyingTimer = 0;
					dying = false;
					scrollX2 = 0;
					scrollY = 0;
					enemies = new Actor[2];
					for (int i = 0; i < enemies.length; i++)
					{
						enemies[i] = new Actor(6);
					}
					avatar = new Actor(13);
					newPlayerSprite = new Actor(0);
					newPlayerSprite.setState(0);
					playerAlt1 = new Actor(3);
					playerAlt2 = new Actor(5);
					player = newPlayerSprite;
					// Levels 8 and 21 to 24 start the player higher, at y 256 instead of 288.
					if (level >= 21 && level <= 24 || level == 8)
					{
						player.setPosition(16, 256);
					}
					else
					{
						player.setPosition(16, 288);
					}
                                        // In the full version, gameMode 3 starts as playerAlt1 and
                                        // 5 as playerAlt2. The handoff matches switchScene but
                                        // sets neither levelDone nor a phase.
                                        if(fullVersion)
                                        {
					    switch (gameMode)
					    {
						    case 3:
							    newPlayerSprite.setState(0);
							    playerAlt1.setState(0);
							    playerAlt2.setState(0);
							    playerAlt1.facing = player.facing;
							    playerAlt1.setPosition(player.x, player.y);
							    playerAlt1.action = player.action;
							    playerAlt1.speed = player.speed;
							    player = playerAlt1;
							    break;
						    case 5:
							    newPlayerSprite.setState(0);
							    playerAlt1.setState(0);
							    playerAlt2.setState(0);
							    playerAlt2.facing = player.facing;
							    playerAlt2.setPosition(player.x, player.y);
							    playerAlt2.action = player.action;
							    playerAlt2.speed = player.speed;
							    player = playerAlt2;
							    break;
					    }
                                        }
					// Five levels share one map group. Level 7 gives "/map1_bg.png" and
					// "/map1_1-RLE.map", and level 5 gives "/map0_4-RLE.map".
					backgroundImage = Image.createImage("/map" + ((level - 1) / 5) + "_bg.png");
					scoreDigit = new Actor(1);
					(currentLevel = new Level()).load("/map" + ((level - 1) / 5) + "_" + ((level - 1) % 5) + "-RLE.map");
					// loadingMap and loadingSky are static and stay true only while their map is
					// loading. Level 1 always uses drain_1, and other levels pick a drain map at
					// random.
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
					// Every fifth level (5, 10, 15, ...) is a boss level. It gets frozen, a boss
					// sprite and three bullets instead of enemies2 and bonusLayer, and difficulty
					// becomes level / 5, so level 10 gives 2.
					if(level % 5 != 0){
                                            frozen = false;	
                                            enemies2 = new Actor[15];
                                            for (int i = 0; i < enemies2.length; i++)
                                                    enemies2[i] = new Actor(11);
                                            bonusLayer = new Actor(10);
                                            bonusLayer.setState(0);
                                        }else{
                                            difficulty = level / 5;
                                            frozen = true;
                                            bonusSprite = new Actor(21);
                                            bonusSprite.setPosition(bossX, 275);
                                            bullets = new Actor[3];
                                            for (int i = 0; i < bullets.length; i++)
                                            {
                                                bullets[i] = new Actor(22);
                                            }
                                        }                                        
					cpuImage = Image.createImage("/cpu.png");
					cloudImage = Image.createImage("/yun.png");
					exitImage = Image.createImage("/teng.png");
					noDingImage = Image.createImage("/noDing.png");
					coinIcon = Image.createImage("/fenshu.png");
					hintImage = Image.createImage("/tishifs.png");
					bigDigits = Image.createImage("/lifenum.png");
					separator = Image.createImage("/x.png");
					headImage = Image.createImage("/tou.png");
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
					levelBackdrop = Image.createImage("/dazhao.png");
					// These four images are loaded only in the full version.
					if (fullVersion2)
					{
						bottomRightPanel = Image.createImage("/shop.png");
						bonusIcon = Image.createImage("/zhangda.png");
						bonus2Icon = Image.createImage("/file.png");
						counterFont = Image.createImage("/number.png");
					}
					hudPanel = Image.createImage("/menu.png");
					bonusStar = Image.createImage("/life.png");
					digitImage = Image.createImage("/guan.png");
					passImage = Image.createImage("/tongguan.png");
					bossAlertImage = Image.createImage("/findboss.png");
					pressKeyImage = Image.createImage("/ts.png");

					// Any level above 1 sets lastKey to 1000. Level 1 sets it to 0 only while it
					// is still -1, so reloading level 1 keeps the current value.
					if (level != 1)
					{
						lastKey = 1000;
					}
					else if (lastKey == -1)
					{
						lastKey = 0;
					}
					menuIcons = new Image[4];
					menuIcons[0] = Image.createImage("/menu1.png");
					menuIcons[1] = Image.createImage("/menu3.png");
					menuIcons[2] = Image.createImage("/menu4.png");
					menuIcons[3] = Image.createImage("/menu7.png");
					int tmpMusicState = bgmPlayer.volume;
					if (bgmPlayer != null)
					{
						bgmPlayer.close();
					}
					bgmPlayer = null;
					// Boss levels play boss.mid. Other levels use level % 5 - 1, so level 7 plays
					// game1.mid and level 4 plays game3.mid.
					if (level % 5 == 0)
					{
						bgmPlayer = new MusicPlayer("/music/boss.mid", 0);
					}
					else
					{
						bgmPlayer = new MusicPlayer("/music/game" + (level % 5 - 1) + ".mid", 0);
					}
					// The new player inherits the old volume and starts only if that volume is
					// nonzero, so muted music stays muted across levels.
					if (tmpMusicState != 0)
					{
						bgmPlayer.volume = tmpMusicState;
						bgmPlayer.play();
					}
					// The sound effects are created once, guarded by caiguaiSound. They survive
					// every level reload, and releaseResources never clears them.
					if (caiguaiSound == null)
					{
						caiguaiSound = new MusicPlayer("/music/caiguai.mp3", 2);
						dieSound = new MusicPlayer("/music/die.mp3", 2);
						dingchumoguSound = new MusicPlayer("/music/dingchumogu.mp3", 2);
						dieTimer = new MusicPlayer("/music/guoguan.mp3", 2);
						gameScreen = new MusicPlayer("/music/laqi.mp3", 2);
						bonusStats = new MusicPlayer("/music/lihua.mp3", 2);
						flashTimer = new MusicPlayer("/music/meidingsui.mp3", 2);
						ticker = new MusicPlayer("/music/zhangda.mp3", 2);
						jiarenSound = new MusicPlayer("/music/jiaren.mp3", 2);
						bianxiaoSound = new MusicPlayer("/music/bianxiao.mp3", 2);
						dazhaoSound = new MusicPlayer("/music/dazhao.mp3", 2);
						stunTimer = new MusicPlayer("/music/tiao.mp3", 2);
						boostTimer = new MusicPlayer("/music/eatxiezi.mp3", 2);
						shieldTimer = new MusicPlayer("/music/zd.mp3", 2);
						endScreen = new MusicPlayer("/music/zdover.mp3", 2);	
					}
					// Runs after every level object, image and sound above has been assigned.
					prepareLevel();
					return;
				case 1:
					imgBg = Image.createImage("/bg.png");
					okImage = Image.createImage("/ok.png");
					returnImage = Image.createImage("/return.png");
					musicOnImage = Image.createImage("/music0.png");
					musicIcon = Image.createImage("/music1.png");
					musicLabelImage = Image.createImage("/yinyue.png");
					sideImageRight = Image.createImage("/yinxiao.png");
					arrowImage = Image.createImage("/jt.png");
					break;
				case 2:
					imgHelpBg = Image.createImage("/title.png");
					menuBgImage = Image.createImage("/menubg.png");
					menuIcons = new Image[7];
					for (int i = 0; i < 7; i++)
					{
						menuIcons[i] = Image.createImage("/menu" + i + ".png");
					}
					break;
				// Intro phases other than 1 and 2 load nothing.
				case 19:
					if (introPhase == 1)
					{
						introImages = new Image[1];
						introImages[0] = Image.createImage("/logo0.png");
						break;
					}
					else
					{
						if (introPhase == 2)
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

	public final void keyPressed(int key)
	{
		int keyCode;
		if ((keyCode = mapKeyCode(key)) == 48) // '0'
		{
			keyPressed[0] = true;
			return;
		}
		if (keyCode == 50 || keyCode == -1) // UP
		{
			keyPressed[1] = true;
			return;
		}
		if (keyCode == 56 || keyCode == -2) // DOWN
		{
			keyPressed[2] = true;
			return;
		}
		// Left and right exclude each other: pressing one clears the other's slot, so both are
		// never held at once.
		if (keyCode == 52 || keyCode == -3) // LEFT
		{
			this.keepShoot = true;
			keyPressed[3] = true;
			keyPressed[4] = false;
			return;
		}
		if (keyCode == 54 || keyCode == -4) // RIGHT
		{
			this.keepDash = true;
			keyPressed[4] = true;
			keyPressed[3] = false;
			return;
		}
		if (keyCode == 53 || keyCode == -5) // FIRE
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
		if (keyCode == 49) // '1'
		{
			keyPressed[8] = true;
			return;
		}
		if (keyCode == 51) { // '3'
			keyPressed[9] = true;
			return;
		}
                if (keyCode == 42)
                {
                    keyPressed[10] = true;
                    return;
                }
                if (keyCode == 35)
                {
                    keyPressed[11] = true;
                }
	}

	/**
	 * keepShoot and keepDash clear on any key release, not only on left or right.
	 */
	public final void keyReleased(int key) {
		this.keepShoot = false;
		this.keepDash = false;
		int keyCode;
		if ((keyCode = mapKeyCode(key)) == 48) // '0'
		{
			keyPressed[0] = false;
			return;
		}
		if (keyCode == 50 || keyCode == -1) // UP
		{
			keyPressed[1] = false;
			return;
		}
		if (keyCode == 56 || keyCode == -2) // DOWN
		{
			keyPressed[2] = false;
			return;
		}
		if (keyCode == 52 || keyCode == -3) // LEFT
		{
			keyPressed[3] = false;
			return;
		}
		if (keyCode == 54 || keyCode == -4) // RIGHT
		{
			keyPressed[4] = false;
			return;
		}
		if (keyCode == 53 || keyCode == -5) // FIRE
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
		// Releasing '1' or '3' also clears the up slot.
		if (keyCode == 49) // '1'
		{
			keyPressed[8] = false;
			keyPressed[1] = false;
			return;
		}
		if (keyCode == 51) { // '3'
			keyPressed[9] = false;
			keyPressed[1] = false;
			return;
		}
                if (keyCode == 42)
                {
                    keyPressed[10] = false;
                    return;
                }
                if (keyCode == 35)
                {
                    keyPressed[11] = false;
                }
	}

	/**
	 * Clears every slot but leaves keepShoot and keepDash as they are.
	 */
	private void clearKeys() {
		for (int i = 0; i < keyPressed.length; i++) {
			keyPressed[i] = false;
		}
	}

	// 将按键的keyCode进行规范化
	private int mapKeyCode(int key) {
		// The code starts as the absolute value of the raw key, so negative device codes such as
		// -6 become 6 and reach the soft-key cases below. The last switch uses rawKey, so a digit
		// or letter key always ends as its keypad constant, even if getGameAction mapped it to a
		// direction.
		this.lastKeyCode = Math.abs(key);
		int rawKey = this.lastKeyCode;
		try {
			// getGameAction throws IllegalArgumentException for a code it does not know. The
			// exception is ignored, so lastKeyCode keeps the absolute raw code.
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
			// Each letter is folded onto the same keypad constant as its digit, so either key sets
			// the same keyPressed slot.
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

	private boolean hasAtSign(String text) {
		char tmp[] = new char[text.length()];
		for (int i = 0; i < inputText.length(); i++) {
			if ((tmp[i] = text.charAt(i)) == '@')
				return true;
		}
		return false;
	}

}
