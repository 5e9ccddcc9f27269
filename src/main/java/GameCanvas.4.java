import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布 - 处理渲染和输入的核心类
public final class GameCanvas extends Canvas implements Runnable {

	private boolean running = true;
	private long startTime;
	private long lastTime;
	private int FPS = 45;
	private int state = 0;
	private Actor[] actors;
	private byte columnCount = 5;

	// ===== 音乐相关 =====
	private MusicPlayer bgmPlayer;

	private boolean hitBlock;
	private boolean hitLeft;
	private boolean attacking;
	private boolean bootsOn;
	private boolean keyApplied;
	private boolean levelDone;
	private boolean hitPause;
	private boolean keyUsed;

	private MusicPlayer hitPlayer;
	private MusicPlayer dialogPlayer;

	static int frameCounter;
	private String[] helpLines;
	private int selectedTab = 0;
	private String statusText;
	private Popup popup;
	private final Font smallFont = Font.getFont(0, 0, 8);
	private boolean fullVersion = false;
	private boolean recording = false;
	private boolean flashing = false;
	private int savedX;
	private int savedY;
	private int shakeTime;
	private int shakeAmount;
	private int playerX = 0;
	private int playerY = 0;

	// ===== 菜单文本 =====
	private String[] mainMenu;
	private String[] storeMenu;
	private String[] helpMenu;
	private String[] optionsMenu;
	private String[] aboutMenu;

	private boolean purchased = false;
	private static int overlayAlpha = alphaBase << 24;
	private int cursorEllipse;
	private int rowGap;
	private int arrowFrame;
	private int arrowTicks;
	private int playerHP;
	private int tapX;
	private int tapStartX;
	private int startX;
	private int startY;
	private static Actor currentActor;
	private int baseSpeed = 4;
	static int scrollX = 0;
	static int scrollY = 0;
	private int effectX;
	private int effectY;
	private int probeX;
	private int lineY;
	private int cameraLimit;
	private int doorCol;
	private int doorRow;
	private boolean hitAny = false;
	private static boolean endless = false;
	private boolean flagX2;
	private boolean bulletTime = false;
	private boolean dead;
	private boolean dialogOpen;
	private int deathCount = 0;
	private Actor player;
	private static Level currentLevel = null;
	private int blinkPhase;
	private int blinkTimer;

	// ===== 图标 =====
	private Image bubbleIconA;
	private Image bubbleIconB;
	private Image bubbleIconC;
	private Image lightImage;
	private Image flashImage;

	private boolean bossActive;
	private int attackTicks;
	private int effectDuration = 300;
	private int effectFrame;
	private Actor avatar;
	private boolean flagAD;
	private boolean frozen = false;
	private boolean phaseStarted = false;

	// ===== 图像资源 =====
	private Image backgroundImage2;
	private Image groundImage;
	private Image returnImage;
	private Image arrowImage;
	private Image[] menuIcons;

	private boolean ending;
	private boolean hasKey;
	private boolean bubbleMode;
	private int bubbleLimitY;

	// ===== 特效/图片资源 =====
	private Image bubbleFlashA;
	private Image bubbleFlashB;
	private Image bubbleFlashC;

	/**
	 * Key states are indexed by key code. Index 1 moves the menu cursor up, index 2 down, 5 and 6
	 * confirm, and 7 goes back.
	 */
	private boolean[] keyPressed = new boolean[12];

	// 菜单绘制
	private void drawMenu(Graphics g) {
		g.drawImage(getImage(0), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		// selectedTab is expected to be 0 to 4. Other values draw only the background.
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
		g.drawRegion(getImage(6), 0, selectedTab * getLineHeight(6) / 5, getImage(6).getWidth(),
				getLineHeight(6) / 5, 0, 120, 200, Graphics.TOP | Graphics.HCENTER);
		// The purchased notice covers the menu with the background and a dimming overlay.
		if (fullVersion && selectedTab == 4) {
			if (purchased) {
				String[] z = wrapText("已经购买存档功能无需再购买", 220, smallFont, 'n');
				g.drawImage(backgroundImage2, 0, 0, 0);
				Renderer.fill(g, overlayAlpha, 0, 0, 240, 320);
				g.setColor(0xFFFFFF);
				for (int i = 0; i < z.length; i++) {
					g.drawString(z[i], 120, 200, Graphics.TOP | Graphics.HCENTER);
				}
				g.drawString("返回", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	private void drawMainMenu(Graphics g) {
		g.drawImage(backgroundImage2, 0, 0, 20);
		// 菜单项
		rowGap = 20;
		// Centres four icons with three gaps vertically. For example, 40 px icons give (320 - 160
		// - 60) / 2 = 50.
		startY = (320 - (menuIcons[0].getHeight() << 2) - rowGap * 3) >> 1;
		for (int i = 0; i < menuIcons.length; i++) {
			g.drawImage(menuIcons[i], 120, startY + ((menuIcons[0].getHeight() + rowGap) * i), Graphics.TOP | Graphics.HCENTER);
		}

		startX = 155;
		// The clip shows one 27 px cell of the arrow strip. The strip is shifted left by 27 px per
		// frame, for example frame 4 % 3 = 1 gives x = 128.
		g.setClip(startX, startY + ((menuIcons[0].getHeight() + rowGap) * cursorEllipse), 27, 27);
		g.drawImage(arrowImage, startX - ((arrowFrame % 3) * 27), startY + ((menuIcons[0].getHeight() + rowGap) * cursorEllipse), 20);
		// 光标动画每两帧换一格
		if (arrowTicks % 2 == 0) {
			arrowFrame++;
		}
		arrowTicks++;
		drawScenery(g, true, true);
		// Key 1 moves the cursor up and wraps to the last item. Returning after clearKeys keeps it
		// to one action per frame.
		if (keyPressed[1]) {
			cursorEllipse--;
			if (cursorEllipse < 0) {
				cursorEllipse = menuIcons.length - 1;
			}
			clearKeys();
			return;
		}
		if (keyPressed[2]) {
			cursorEllipse++;
			if (cursorEllipse >= menuIcons.length) {
				cursorEllipse = 0;
			}
			clearKeys();
			return;
		}
		// Keys 5 and 6 confirm. Key 7 alone sets state 0.
		if (!keyPressed[6] && !keyPressed[5]) {
			if (keyPressed[7]) {
				state = 0;
				clearKeys();
			}
			return;
		}
		switch (cursorEllipse) {
			case 0:
				state = 0;
				break;
			case 1:
				playerHP = 2;
				state = 1;
				break;
			case 2:
				playerHP = 2;
				state = 5;
				// The help text is wrapped once, on entering, at a width of 235 px.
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

	static private void drawOutlinedText(Graphics g, String text, int x, int y, int tx, int bodyH, int color) {
		// Drawing the text at four 1 px offsets in colour 1, then in white on top, gives it an
		// outline.
		g.setColor(1);
		g.drawString(text, 121, 190, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 119, 190, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 120, 191, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text, 120, 189, Graphics.TOP | Graphics.HCENTER);
		g.setColor(-1);
		g.drawString(text, 120, 190, Graphics.TOP | Graphics.HCENTER);
	}

	private void drawScenery(Graphics g, boolean showTiles, boolean showDecor) {
		// Resets the clip left by the arrow cell. Without this, the ground and return images would
		// be cut. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
		g.setClip(0, 0, 240, 320);
		if (showTiles) {
			g.drawImage(groundImage, 0, 320, 36);
		}
		if (showDecor) {
			g.drawImage(returnImage, 240, 320, 40);
		}
	}

	private void startScene(int mode, int index) {
		// Restarting the menu music keeps the old volume. A volume of 0 leaves the new player
		// silent.
		if (mode == 0 && index == 2) {
			int tmpVol = bgmPlayer.volume;
			if (bgmPlayer != null) {
				bgmPlayer.stop();
			}
			bgmPlayer = null;
			bgmPlayer = new MusicPlayer("/music/menu.mid", 0);
			if (tmpVol != 0) {
				bgmPlayer.volume = tmpVol;
				bgmPlayer.play();
			}
		}
		cursorEllipse = 0;
		tapX = mode;
		tapStartX = index;
		// Any other mode or index changes only the scene state, not the music.
		state = 8;
	}

	/**
	 * Only the first type 7 actor on the cell is affected. Each of these lookups leaves
	 * currentActor on the last actor visited.
	 */
	private static void releaseActor(int type, int col, int row) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.col == col && currentActor.row == row) {
				currentActor.active = false;
				break;
			}
		}
	}

	private static void setActorFrame(int type, int frame, int col, int row) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.col == col && currentActor.row == row) {
				currentActor.setAnim(frame);
				break;
			}
		}
	}

	private static void markActorDone(int type, int col, int row) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.type == 7 && currentActor.col == col && currentActor.row == row) {
				currentActor.active = false;
				currentActor.done = true;
				break;
			}
		}
	}

	/**
	 * Reuses the first inactive pooled actor of the given type. If none is free, nothing spawns.
	 */
	public static void spawnActor(Level l, int type, int x, int y, int frame, int col, int row) {
		for (int i = 0; i < l.actors.size(); i++) {
			currentActor = (Actor) l.actors.elementAt(i);
			if (!currentActor.active && currentActor.type == type) {
				currentActor.active = true;
				currentActor.setPosition(x, y);
				currentActor.offsetX = x;
				currentActor.col = col;
				currentActor.row = row;
				currentActor.setAnim(frame);
				break;
			}
		}
	}

	private static void spawnLevelActor(int type, int x, int y, int frame, int col, int row) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (!currentActor.active && currentActor.type == type) {
				currentActor.active = true;
				currentActor.setPosition(x, y);
				currentActor.offsetX = x;
				currentActor.col = col;
				currentActor.row = row;
				currentActor.setAnim(frame);
				break;
			}
		}
	}

	private static void spawnPooledActor(int type, int x, int y, int frame, int col, int row, int offsetX) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			if (currentActor.available && currentActor.type == 9) {
				// This pool is claimed through available rather than active. The x argument is
				// then replaced by offsetX + scrollX, for example 300 + (-120) = 180.
				currentActor.available = false;
				currentActor.active = true;
				currentActor.x = x;
				currentActor.y = y;
				currentActor.col = col;
				currentActor.row = row;
				currentActor.offsetX = offsetX;
				// 屏幕坐标 = 关卡坐标 + 卷轴偏移
				currentActor.x = currentActor.offsetX + scrollX;
				currentActor.placeAtX(currentActor.x);
				currentActor.setAnim(frame);
				currentActor.setEnabled(true);
				break;
			}
		}
	}

	private static void spawnTrigger(int type, int x, int y, boolean show) {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			currentActor = (Actor) currentLevel.actors.elementAt(i);
			// Triggers come from the type 18 pool. done is reset so a reused trigger fires again.
			if (!currentActor.active && currentActor.type == 18) {
				currentActor.active = true;
				currentActor.done = false;
				currentActor.setPosition(x, y);
				currentActor.visible = show;
				break;
			}
		}
	}

	// 水平镜像绘制
	private static void drawImageAt(Graphics g, Image img, int bubbleX, int bubbleY, int anchor) {
		// Transform 2 mirrors the image, which is drawn top-left anchored.
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 2, bubbleX, bubbleY, 20);
	}

	private void drawWorld(Graphics g) {
		if (bossActive) {
			attackTicks++;
			int flashX;
			int flashY;
			if (player.direction == 0) {
				flashX = player.screenX - 28;
				flashY = player.screenY - flashImage.getHeight() + 15;
			} else {
				flashX = player.screenX - 28;
				flashY = player.screenY - flashImage.getHeight() + 10;
			}
			// The clip is one 56x56 frame of a two-frame strip. Drawing the strip at flashX - 56
			// shows its right-hand frame.
			g.setClip(flashX, flashY, 56, 56);
			// effectFrame advances every 2 ticks, so each flash frame holds for two frames.
			if (attackTicks % 2 == 0) {
				effectFrame++;
			}
			if (effectFrame % 2 == 0) {
				g.drawImage(flashImage, flashX - 56, flashY, 20);
			} else {
				g.drawImage(flashImage, flashX, flashY, 20);
			}
			// 特效持续
			if (attackTicks > effectDuration) {
				bossActive = false;
				if (bgmPlayer != null && bgmPlayer.volume > 0) {
					bgmPlayer.play();
				}
			}
		}

		if (endless) {
			flagAD = true;
			dead = true;
			avatar.draw(g);
			// Anim states 8, 13 and 18 start a screen shake. The recording latch stores the player
			// position only on the first such frame.
			if (avatar.animState == 8 || avatar.animState == 13 || avatar.animState == 18) {
				if (!recording) {
					recording = true;
					savedX = playerX;
					savedY = playerY;
					shakeTime = 10;
					shakeAmount = 5;
					flashing = true;
				}
			}
			// The sweep runs once per avatar run, because flagX2 is cleared here. It is set again
			// only when the avatar finishes.
			if (avatar.animState == 18 && flagX2) {
				bulletTime = true;
				hitPause = true;
				flagX2 = false;
				cameraLimit = 240;
				probeX = 0;
				lineY = player.screenY + player.getSpan(1) - 1 - baseSpeed;
				// 扫描屏幕内的格子，处理被击中的砖块
				for (int j = 0; j < 16; j++) {
					for (int i = 0; i < 20; i++) {
						effectX = ((i << 4) - scrollY) / 16;
						effectY = (probeX + (j << 4) - scrollX) / 16;
						for (int k = 0; k < currentLevel.layerCount; k++) {
							if (currentLevel.tileAt(k, effectX, effectY) == 1) {
								if (k == 1 && currentLevel.cellAt(k, effectX, effectY) == 2) {
									if (currentLevel.cells[effectX][effectY] == 2) {
										markActorDone(7, effectX, effectY);
										if (player.direction == 0) {
											// Hit cells are rewritten to negative codes. No branch
											// here matches a negative code, so a later sweep skips
											// the cell.
											currentLevel.cells[effectX][effectY] = -2;
											spawnLevelActor(2, (effectY << 4) + scrollX, (effectX << 4) + scrollY, 0,
													effectX, effectY);
										} else {
											currentLevel.cells[effectX][effectY] = -2;
											spawnLevelActor(4, (effectY << 4) + scrollX, (effectX << 4) + scrollY, 0,
													effectX, effectY);
										}
										releaseActor(7, effectX, effectY);
									} else if (currentLevel.cells[effectX][effectY] == 15) {
										markActorDone(7, effectX, effectY);
										currentLevel.cells[effectX][effectY] = -5;
										spawnLevelActor(2, (effectY << 4) + scrollX, (effectX << 4) + scrollY, 1,
												effectX, effectY);
										releaseActor(7, effectX, effectY);
									} else if (currentLevel.cells[effectX][effectY] == 16) {
										markActorDone(7, effectX, effectY);
										currentLevel.cells[effectX][effectY] = -2;
										spawnLevelActor(14, (effectY << 4) + scrollX, (effectX << 4) + scrollY, 0,
												effectX, effectY);
										releaseActor(7, effectX, effectY);
									}
								}
								// This check runs after the block above. Cells that block rewrote
								// are already negative, so one cell is never handled twice in the
								// same pass.
								if (k == 1 && currentLevel.cellAt(k, effectX, effectY) == 2
										&& currentLevel.cells[effectX][effectY] == 3) {
									markActorDone(7, effectX, effectY);
									currentLevel.cells[effectX][effectY] = -2;
									spawnLevelActor(12, (effectY << 4) + scrollX, (effectX << 4) + scrollY, 0, effectX,
											effectY);
									releaseActor(7, effectX, effectY);
								}
								if (k == 1 && currentLevel.cellAt(k, effectX, effectY) == 2) {
									// Code 19 gives the key and records the cell as the door
									// position. Codes 5 and 4 only change the cell and the actor
									// frame.
									if (currentLevel.cells[effectX][effectY] == 19) {
										hasKey = true;
										hitAny = true;
										hitBlock = true;
										doorCol = effectX;
										doorRow = effectY;
										currentLevel.cells[effectX][effectY] = -2;
										setActorFrame(7, 3, effectX, effectY);
									} else if (currentLevel.cells[effectX][effectY] == 5) {
										currentLevel.cells[effectX][effectY] = -2;
										setActorFrame(7, 1, effectX, effectY);
									} else if (currentLevel.cells[effectX][effectY] == 4) {
										currentLevel.cells[effectX][effectY] = -4;
										setActorFrame(7, 1, effectX, effectY);
									}
								}
							}
						}
					}
				}
			} else {
				bulletTime = false;
			}
			// Leaving endless mode clears the forced dead and flagAD flags and re-arms the sweep.
			if (avatar.finished) {
				deathCount = 0;
				endless = false;
				dead = false;
				flagAD = false;
				flagX2 = true;
			}
		} else {
			// blinkPhase advances every second frame. While the player is above bubbleLimitY it
			// stays at 1, which is odd, so only the plain icon shows.
			if ((dead && !dialogOpen) || bubbleMode) {
				blinkTimer++;
				if (blinkTimer % 2 == 0) {

					if (player.screenY < bubbleLimitY) {
						blinkPhase = 1;
					} else {
						blinkPhase++;
					}
				}
				// direction 0, 1 or 2 selects image set A, B or C. A visible player gets the
				// mirrored bubble at x - 16; otherwise it is drawn at bubbleOffsetX.
				if (bubbleMode) {
					if (player.visible) {
						switch (player.direction) {
							case 0:

								if (blinkPhase % 2 == 0) {
									drawImageAt(g, bubbleFlashA, player.x - 16, player.y - player.bubbleHeight - 24,
											20);
									break;
								} else {
									drawImageAt(g, bubbleIconA, player.x - 16, player.y - player.bubbleHeight - 24,
											20);
									break;
								}
							case 1:

								if (blinkPhase % 2 == 0) {
									drawImageAt(g, bubbleFlashB, player.x - 16, player.y - player.bubbleHeight - 24,
											20);
									break;
								}
								drawImageAt(g, bubbleIconB, player.x - 16, player.y - player.bubbleHeight - 24,
										20);
								break;
							case 2:
								if (blinkPhase % 2 == 0) {
									drawImageAt(g, bubbleFlashC, player.x - 16, player.y - player.bubbleHeight - 24,
											20);
									break;
								}
								drawImageAt(g, bubbleIconC, player.x - 16, player.y - player.bubbleHeight - 24,
										20);
								break;
							default:
								break;
						}
					} else {
						switch (player.direction) {
							case 0:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashA, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								} else {
									g.drawImage(bubbleIconA, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								}
							case 1:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashB, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								} else {
									g.drawImage(bubbleIconB, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								}
							case 2:

								if (blinkPhase % 2 == 0) {
									g.drawImage(bubbleFlashC, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								} else {
									g.drawImage(bubbleIconC, player.x + player.bubbleOffsetX,
											player.y - player.bubbleHeight - 24, 20);
									break;
								}
							default:
								break;
						}
					}
				} else {
					switch (player.direction) {
						case 0:

							g.drawImage(bubbleIconA, player.x + player.bubbleOffsetX,
									player.y - player.bubbleHeight - 24, 20);
							break;
						case 1:

							g.drawImage(bubbleIconB, player.x + player.bubbleOffsetX,
									player.y - player.bubbleHeight - 24, 20);
							break;
						case 2:

							g.drawImage(bubbleIconC, player.x + player.bubbleOffsetX,
									player.y - player.bubbleHeight - 24, 20);
							break;
						default:
							break;
					}
				}
			} else {
				// Near the right edge the player is hidden until the key, ending or frozen state
				// applies. For example, a 50 px light image hides the player from screenX 200 on.
				if (hasKey || ending || frozen || player.screenX < 240 - lightImage.getWidth() + 10) {
					if (player.hurt && !phaseStarted) {
						player.idleTicks++;
						if (player.idleTicks > 50) {
							player.hurt = false;
						}
						// While hurt, the player skips every third tick. This makes a blink that
						// stops after 50 ticks.
						if (player.idleTicks % 3 != 0) {
							player.draw(g);
						}
					} else {
						player.draw(g);
					}
				}

				// The light shows once scrolling is within 10 px of the map end. For example,
				// mapWidth 800 needs scrollX <= -550.
				if (!hasKey && !ending && !frozen && scrollX <= -(currentLevel.mapWidth - 240) + 10 && player.x > 130) {
					g.drawImage(lightImage, 240 - lightImage.getWidth(), 288 - lightImage.getHeight(), 20);
				}
			}
		}
		// Restores the full screen, because the flash effect above narrowed the clip.
		g.setClip(0, 0, 240, 320);
	}

}
