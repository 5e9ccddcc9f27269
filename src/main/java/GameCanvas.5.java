import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = true;
    private long startTime;
    private long lastTime;
    private int savedScrollX;
    private Actor[] enemies;
    private int currentStage = 1;
    private int scorePerLife = 10000;
    private int coinsPerLife = 100;
    private MusicPlayer bgmPlayer;
    private boolean updatePaused;
    private boolean playBonusMusic;
    private boolean extraLifeGained;
    private boolean levelStarting;
    private boolean gamePaused;
    private boolean actionAvailable;
    private boolean pickupAvailable;
    private boolean enemyFrozen;
    private MusicPlayer levelCompleteMusic;
    private MusicPlayer menuMusic;
    private MusicPlayer bonusMusic;
    private MusicPlayer titleMusic;
    private MusicPlayer levelStartMusic;
    private boolean soundMuted = false;
    static int exitX;
    static int exitY;
    private boolean levelTransition = false;
    private boolean bossStarted = false;
    private boolean bonusStage = false;
    private int verticalOffset = 0;
    private String[] menuOptions;
    private boolean showItemBar;
    private String statusText;
    private String hintText;
    private String aboutText;
    private String helpText;
    private Button menuButtonSelected;
    private Button menuButtonMusic;
    private Button menuButtonSfx;
    private boolean levelTwoReached = false;
    private static int[] counters;
    private int savedPlayerType;
    private boolean bonusStageAvailable = false;
    private boolean playerDead;
    private boolean levelComplete;
    private String[] playerLevelLabels;
    private int cameraX = 0;
    private static Actor currentActor;
    private int coinIconScreenX = 94;
    private int gemIconScreenX = 189;
    private boolean waveModeActive = false;
    private int groundSpawnX = 208;
    private int groundSpawnY = 100;
    private int wavesRemaining;
    private int minWaves = 2;
    private int maxWaves = 3;
    private int wavePieceCount;
    private int minPieces = 10;
    private int maxPieces = 15;
    private int maxSpawnDelay = 12;
    private int waveTimer;
    private int deathFallTimer;
    private int overlayTimer;
    static int scrollX = 0;
    static int scrollY = 0;
    private boolean playerControllable = true;
    private boolean leftKeyHeld;
    private boolean rightKeyHeld;
    private int fallSpeed = 8;
    private byte groundDrift = 0;
    private Actor player;
    private static Level currentLevel = null;
    private Image backgroundImage;
    private Image scoreDigits;
    private Image popupDigits;
    private int score;
    private int coins;
    private int lives = 88;
    private Image bigDigits;
    private Image separator;
    private Image livesIcon;
    private Image coinIconImage;
    private Image gameOverImage;
    private Image pauseImage;
    private Image levelCompleteImage;
    private Actor[] wavePieces;
    private Image stagePanelImage;
    private Image firstItemIcon;
    private Image hudPanel;
    private Image secondItemIcon;
    private Image counterFont;
    private Image itemBarEndImage;
    private boolean bonusPopupVisible;
    private int popupX;
    private int popupY;
    private int popupValue;
    private boolean bossActive = false;
    private Actor boss;
    private Image bossHealthIcon;
    private Actor[] bossProjectiles;
    static int levelIndex = 1;
    private boolean restartPending;
    private int transitionCounter;
    private Image finalCompleteImage;
    private Level savedLevel;
    private Level bonusRoomLevel;
    private Image entranceImage;
    private boolean bonusRoomActive;
    private boolean platformMoving;
    private boolean scrolledToEnd;
    private boolean playerRising;
    private boolean inBonusRoom;
    private int entranceReveal;
    private Image platformImage;
    private int platformX;
    private int platformY;
    private int bonusRoomExitX = 30;
    private Image specialPopupImage;

    private void drawGame(Graphics g) {
        // Restart the level music once when the level starts.
        if (levelStarting) {
            // Cleared first so the restart happens on one frame only; the restart is skipped when
            // loops is 0.
            levelStarting = false;
            if (levelStartMusic.loops != 0) {
                levelStartMusic.restart();
            }
        }

        // Draw parallax sky background, tiled 3 times for scrolling.
        g.drawImage(backgroundImage, cameraX, 0, 0x14);
        g.drawImage(backgroundImage, cameraX - 240, 0, 0x14);
        g.drawImage(backgroundImage, cameraX + 240, 0, 0x14);
        currentLevel.drawBackdrop(g, 0, scrollX, scrollY, 0);

        // Actors of type 15 are drawn behind the tiles.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 0x0f) {
                if (!currentActor.gone) {
                    switch (currentActor.type) {
                        case 0x0f:
                            // An actor counts as on-screen when worldX lies within margin of the
                            // 240-pixel view. Example: scrollX -100 and margin 16 accept worldX
                            // from 84 to 356. Drawing depends only on active, not on onScreen.
                            if (currentActor.worldX < -scrollX - currentActor.margin
                                    || currentActor.worldX > -scrollX + 240 + currentActor.margin)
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

                // The hit value rises 2 pixels per frame and is dropped once hitTimer passes 8, so
                // it shows for 9 frames and rises 18 pixels.
                if (currentActor.showHit) {
                    currentActor.hitTimer++;

                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);

                    if (currentActor.hitTimer > 8) {
                        currentActor.showHit = false;
                        currentActor.hitTimer = 0;
                    }
                }
            }
        }

        // In these modes the world is drawn before the tile layer; otherwise it is drawn after
        // everything else near the end of the frame.
        if (levelTransition || bossStarted || bonusStage) {

            // In boss mode with player.spawnX at 215 or more, the world is not drawn at all this
            // frame, since the later call also excludes boss mode.
            if (!(bossStarted && player.spawnX >= 0xd7)) {
                drawWorld(g);
            }
        }

        currentLevel.drawLayer(g, scrollX, scrollY, 0);

        // HUD: score and coin counters.
        drawDigits(g, "" + score, scoreDigits, 3, 6);
        g.drawImage(coinIconImage, coinIconScreenX, 1, 0x14);
        // The separator sits 2 pixels past the 16-pixel coin icon and the digits 31 pixels past
        // it. With coinIconScreenX 94, that is x 112 and x 125.
        g.drawImage(separator, coinIconScreenX + 16 + 2, 6, 0x14);
        drawDigits(g,
                "" + coins,
                bigDigits,
                coinIconScreenX + 16 + 11 + 4,
                4);

        // HUD: lives counter, shifted left for wider numbers.
        g.setClip(0, 0, 240, 320);

        // Each extra digit shifts the block 11 pixels left. Example: lives 12 puts the icon at
        // 178, the separator at 203 and the digits at 216.
        if (lives > 99) {
            g.drawImage(livesIcon, gemIconScreenX - 22, 0, 0x14);
            g.drawImage(separator, gemIconScreenX + 23 + 2 - 22, 6, 0x14);
            drawDigits(g,
                    "" + lives,
                    bigDigits,
                    gemIconScreenX + 23 + 11 + 4 - 22,
                    4);

        } else if (lives > 9) {
            g.drawImage(livesIcon, gemIconScreenX - 11, 0, 0x14);
            g.drawImage(separator, gemIconScreenX + 23 + 2 - 11, 6, 0x14);
            drawDigits(g,
                    "" + lives,
                    bigDigits,
                    gemIconScreenX + 23 + 11 + 4 - 11,
                    4);

        } else {
            g.drawImage(livesIcon, gemIconScreenX, 0, 0x14);
            g.drawImage(separator, gemIconScreenX + 23 + 2, 6, 0x14);
            drawDigits(g,
                    "" + lives,
                    bigDigits,
                    gemIconScreenX + 23 + 11 + 4,
                    4);
        }

        // HUD: bottom control panel.

        g.drawImage(hudPanel, 2, 318, 0x24);

        if (showItemBar) {
            // Anchor 0x21 is BOTTOM|HCENTER and 0x28 is BOTTOM|RIGHT, so the bar hangs from y 318
            // with its end flush at x 238.
            g.drawImage(firstItemIcon, 90, 318, 0x21);
            drawDigits(g,
                    "" + counters[3],
                    counterFont,
                    106,
                    302);

            g.drawImage(secondItemIcon, 150, 318, 0x21);

            drawDigits(g,
                    "" + counters[4],
                    counterFont,
                    166,
                    302);

            g.drawImage(itemBarEndImage, 238, 318, 0x28);
        }


        // HUD: stage number panel.
        g.setClip(0, 0, 240, 320);
        g.drawImage(stagePanelImage, 0, 0x14, 0x14);
        drawDigits(g,
                "" + currentStage,
                bigDigits,
                46,
                44);

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                enemies[i].draw(g);
            }
        }

        for (int i = 0; i < currentLevel.actors.size(); i++) {
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 7) {
                if (!currentActor.gone) {
                    switch (currentActor.type) {
                        case 7:
                            if (currentActor.worldX < -scrollX - currentActor.margin
                                    || currentActor.worldX > -scrollX + 240 + currentActor.margin)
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

                if (currentActor.showHit) {
                    currentActor.hitTimer++;

                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);

                    if (currentActor.hitTimer > 8) {
                        currentActor.showHit = false;
                        currentActor.hitTimer = 0;
                    }
                }
            }
        }

        // Draw the remaining actors.
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            // Types 0x0f and 7 were drawn in the earlier passes; skipping them here keeps them
            // from being drawn twice.
            if ((currentActor = (Actor) currentLevel.actors.elementAt(i)).type == 0x0f
                    || currentActor.type == 7)
                continue;

            if (!currentActor.gone) {
                switch (currentActor.type) {
                    case 8:
                    case 9:
                    case 0x10:
                    case 0x11:
                    case 0x13:
                    case 0x14:
                        if (currentActor.worldX < -scrollX - currentActor.margin
                                || currentActor.worldX > -scrollX + 240 + currentActor.margin)
                            currentActor.onScreen = false;
                        else
                            currentActor.onScreen = true;
                        break;

                    case 0x0a:
                        if (currentActor.worldX < -scrollX - currentActor.margin
                                || currentActor.worldX > -scrollX + 240 + currentActor.margin)
                            currentActor.onScreen = false;
                        else
                            currentActor.onScreen = true;
                        break;

                    case 0x12:
                        // Type 0x12 is always flagged on-screen, whatever its position.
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

            if (currentActor.showHit) {
                currentActor.hitTimer++;

                if ((currentActor.type == 2) && (currentActor.subType == 3)) {
                    // Type 2 subtype 3 shows an image instead of digits, moved 15 pixels left.
                    g.drawImage(specialPopupImage, currentActor.hitX + currentActor.hitOffsetX - 15,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY,
                            0x14);
                } else {
                    drawDigits(
                            g,
                            "" + currentActor.hitValue,
                            popupDigits,
                            currentActor.hitX + currentActor.hitOffsetX,
                            currentActor.hitY - (currentActor.hitTimer << 1) + currentActor.hitOffsetY);
                }

                if (currentActor.hitTimer > 8) {
                    currentActor.showHit = false;
                    currentActor.hitTimer = 0;
                }
            }
        }

        if (bossActive) {
            boss.draw(g);

            // One icon per remaining boss health unit.
            g.setClip(0, 0, 240, 320);
            for (int i = 0; i < boss.starCount; i++) {
                // Icons are 7 pixels apart, so a starCount of 5 puts them at x 80 to 108.
                g.drawImage(bossHealthIcon, 80 + (i * 7), 50, 0x14);
            }

            for (int i = 0; i < bossProjectiles.length; i++) {
                if (bossProjectiles[i].active) {
                    bossProjectiles[i].draw(g);
                }
            }
        }

        // Floating value that rises until it reaches y 100.
        if (bonusPopupVisible) {
            drawDigits(
                    g,
                    "" + popupValue,
                    popupDigits,
                    popupX,
                    popupY);
            // The popup is drawn at its current y first, so the last frame shown is the one where
            // y is 100 or less.
            if (popupY > 100)
                popupY -= 6;
            else
                bonusPopupVisible = false;
        }

        if (bonusRoomActive) {
            if (!inBonusRoom) {
                // Reveal the entrance from its bottom edge upward and lift the player once it touches it.
                g.setClip(0, exitY - entranceReveal, 240, 320);
                g.drawImage(entranceImage, exitX + scrollX, exitY - 320, 0x14);
                if (entranceReveal < exitY + 50)
                    entranceReveal += 4;

                // The player climbs 4 pixels per frame until y -50 switches to the room.
                if (playerRising) {
                    player.shift(0, -4);
                }

                if (!playerRising
                        && overlapsSprite(
                        exitX + scrollX,
                        exitY - 320,
                        entranceImage.getWidth(),
                        entranceImage.getHeight(),
                        player)) {
                    playerRising = true;
                }


            } else {
                g.drawImage(entranceImage, bonusRoomExitX + scrollX, platformY - 20, 0x14);

                g.drawImage(platformImage, platformX, platformY, 0x14);
                if ((player.y >= platformY) && playerRising) {
                    player.shift(0, -4);
                }
                // The platform glides right 2 pixels per frame, carrying the player through
                // movePlayer. At the centred x, (240 - width) / 2, the map scrolls by 2 instead
                // until its right end, after which the platform moves on. Example: a 60-pixel
                // platform centres at 90.
                if (platformMoving) {
                    if (scrolledToEnd) {
                        platformX += 2;
                        // playerControllable is false only for the duration of the movePlayer
                        // call.
                        playerControllable = false;
                        movePlayer(4, 2);

                        playerControllable = true;
                    } else if (platformX == (240 - platformImage.getWidth()) / 2 && !scrolledToEnd) {
                        if (scrollX > -(currentLevel.mapWidth - 240)) {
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
                        // platformX starts at 5 and steps by 2, so it stays odd. Clamping here
                        // lets the equality test above still match an even centre on the next
                        // frame.
                        if (platformX >= (240 - platformImage.getWidth()) / 2) {
                            platformX = (240 - platformImage.getWidth()) / 2;
                        }
                    }
                }

            }

            // Player left the top of the screen: enter the bonus room.
            if (player.y <= -50) {
                // Held keys are cleared so movement does not carry into the room. scrollX and
                // currentLevel are saved so the exit below can restore them. The player starts at
                // y 320, at x 50 when facing left, otherwise 25.
                leftKeyHeld = false;
                rightKeyHeld = false;
                inBonusRoom = true;

                platformX = 5;
                platformY = 270;
                if (player.facingLeft) {
                    player.setPosition(bonusRoomExitX + 20, 320);
                } else {
                    player.setPosition(bonusRoomExitX - 5, 320);
                }
                savedScrollX = scrollX;

                scrollX = 0;
                savedLevel = currentLevel;

                currentLevel = bonusRoomLevel;
            }

            // Player fell out of the bonus room: return to the saved level.
            if ((player.y > 330) && inBonusRoom) {
                // bonusRoomActive is cleared before scroll() runs, so scroll skips its bonus-room
                // player nudges. roomScrollX must be read before scrollX is restored, because it
                // is then replayed as a delta on the saved level and its actors.
                bonusRoomActive = false;

                int roomScrollX = scrollX;
                currentLevel = savedLevel;
                scrollX = savedScrollX;
                scroll(roomScrollX, 0);
                verticalOffset = 0;
                cameraX = 0;

                player.setState(0);
                player.setPosition(110, 0);
            }

        }

        if (!levelTransition && !bossStarted && !bonusStage) {
            drawWorld(g);
        }

        // Game-over / death overlay.
        if (playerDead) {
            if (lives == 0) {
                g.setClip(0, 0, 240, 320);
                g.drawImage(gameOverImage, 120, 160, 3);
            }

            overlayTimer++;

            // The overlay lasts at least 51 frames and until the player has fallen below y 360.
            // With no lives left the state changes, otherwise a restart is flagged; exitLevel runs
            // in both cases.
            if (overlayTimer > 50 && player.y > 360) {
                overlayTimer = 0;

                if (lives == 0) {
                    changeState(0, 2);
                } else {
                    restartPending = true;
                    transitionCounter = 0;
                }
                exitLevel();
            }

            if (player.subType == 4) {
                // For frames 1 to 10 the frame is held at 0. Frames 11 to 16 raise spawnY by 6
                // each, 36 in all. After that it drops by fallSpeed, 8 per frame.
                deathFallTimer++;
                if (deathFallTimer > 10) {
                    if (deathFallTimer > 0x10)
                        player.spawnY += fallSpeed;
                    else
                        player.spawnY -= 6;
                } else {
                    player.frame = 0;
                }
            }
        }

        if (levelComplete) {
            g.setClip(0, 0, 240, 320);
            // Index 26 is the last level: it shows its own image, then resets the game instead of
            // flagging a restart.
            if (levelIndex == 26) {
                g.drawImage(finalCompleteImage, 120, 160, 3);
            } else {
                g.drawImage(levelCompleteImage, 120, 160, 3);
            }

            overlayTimer++;

            int overlayDuration = 100;

            // The overlay holds for 100 frames normally, or 30 when the level-complete music has
            // loops 0.
            if (levelCompleteMusic.loops == 0)
                overlayDuration = 30;
            if (overlayTimer > overlayDuration) {
                overlayTimer = 0;
                transitionCounter = 0;

                if (levelIndex == 2) {
                    levelTwoReached = true;
                }

                if (levelIndex == 26) {
                    resetGame();
                    changeState(0, 2);
                } else {
                    // Progress is saved only while bonusStageAvailable, with the player type
                    // recorded first.
                    if (bonusStageAvailable) {
                        savedPlayerType = player.type;
                        saveProgress();
                    }

                    restartPending = true;
                }
                exitLevel();
            }
        }

        // This runs after the level-complete block, so the overlay starts on the next frame and
        // already sees the incremented levelIndex.
        if (waveModeActive && updateWaves(g)) {
            waveModeActive = false;
            if (bonusMusic.loops > 0) {
                playBonusMusic = true;
            }
            levelComplete = true;
            levelIndex++;
        }
        // Extra life for every coinsPerLife coins and every scorePerLife points.
        if (coins >= coinsPerLife) {
            // At most one life per counter per frame, with the remainder carried over. Example:
            // coins 230 gives a life now and another next frame, leaving 30.
            extraLifeGained = true;
            lives++;
            counters[2]++;
            flushStorage();
            coins -= coinsPerLife;
        }
        if (score >= scorePerLife) {
            extraLifeGained = true;
            lives++;
            counters[2]++;
            flushStorage();
            score -= scorePerLife;
        }

        g.setClip(0, 0, 240, 320);
    }

    private boolean updateWaves(Graphics g) {
        // Start a new wave when no piece is active.
        if (!wavePieces[0].active && !wavePieces[1].active && !wavePieces[2].active
                && !wavePieces[3].active && !wavePieces[4].active) {
            // wavePieceCount is nonzero only after a wave has been spawned, so the first call
            // falls through and starts waves instead of reporting completion. Zeroing it lets a
            // later wave mode start fresh.
            if (wavesRemaining == 0 && wavePieceCount != 0) {
                wavePieceCount = 0;
                return true;
            }

            if (wavesRemaining == 0) {
                wavesRemaining = randomInt(minWaves, maxWaves);
            }

            wavePieceCount = randomInt(minPieces, maxPieces);

            // Delays left from the previous wave are cleared first. waveTimer is at least 1 when
            // compared, so a delay of 0 never fires and unused pieces stay inactive.
            for (int i = 0; i < wavePieces.length; i++) {
                wavePieces[i].spawnDelay = 0;
            }

            for (int i = 0; i < wavePieceCount; i++) {
                wavePieces[i].spawnX = randomInt(0, groundSpawnX);
                wavePieces[i].spawnY = randomInt(0, groundSpawnY);

                // First piece spawns immediately; others are staggered.
                if (i == 0) {
                    wavePieces[i].active = true;
                    wavePieces[i].spawnDelay = 0;
                } else {
                    wavePieces[i].spawnDelay = randomInt(0, maxSpawnDelay);
                }
                wavePieces[i].setState(0);
            }

            waveTimer = 0;
            wavesRemaining--;
        }

        // Incremented before the comparison below, so the first piece must be activated directly
        // rather than through its delay of 0.
        waveTimer++;

        for (int i = 0; i < 5; i++) {
            if (wavePieces[i].spawnDelay == waveTimer) {
                wavePieces[i].active = true;
            }

            if (wavePieces[i].active) {
                wavePieces[i].draw(g);

                if (wavePieces[i].hidden) {
                    wavePieces[i].active = false;
                }
            }
        }

        return false;
    }

    /**
     * Keeps scrollX between -(mapWidth - 240) and 0, and hands any part of dx that cannot be
     * scrolled to movePlayer. With scrollX -3 and dx +8, it scrolls by 3 and moves the player 5
     * with direction 3. With mapWidth 480, scrollX -236 and dx -8, it scrolls by -4 and moves the
     * player 4 with direction 4. Actors, active enemies and the bonus popup shift by the clamped
     * dx, so they stay aligned with the map.
     */
    private void scroll(int dx, int dy) {
        // While the player is in the room and off the platform's 58x5 top strip, scrolling also
        // moves the player by the scroll amount with direction 3. The same condition suppresses
        // the movePlayer call at the right map edge.
        if (bonusRoomActive && !playerRising && inBonusRoom
                && !overlapsSprite(platformX, platformY + 10, 58, 5, player)) {
            playerControllable = false;
            movePlayer(3, Math.abs(dx));
            playerControllable = true;
        }

        // Clamp the scroll to the level bounds and move the player by the remainder.
        if (scrollX + dx > 0) {
            int requested = dx;
            dx = -scrollX;
            scrollX += dx;
            movePlayer(3, requested - dx);
        } else if (scrollX + dx < -currentLevel.mapWidth + 240) {
            int requested = dx;
            dx = -currentLevel.mapWidth + 240 - scrollX;
            scrollX += dx;
            if (!bonusRoomActive || playerRising || !inBonusRoom
                    || overlapsSprite(platformX, platformY + 10, 58, 5, player)) {
                movePlayer(4, Math.abs(requested) - Math.abs(dx));
            }
        } else {
            scrollX += dx;
        }

        if (scrollY > 0) {
            dy = -scrollY;
        }
        if (scrollY + dy < -currentLevel.mapHeight + 320) {
            dy = -currentLevel.mapHeight + 240 - scrollY;
        }


        // The sky moves at half the scroll speed and is wrapped into the open range -240 to 240.
        // This way the three copies at cameraX - 240, cameraX and cameraX + 240 always cover the
        // 240-pixel screen. Example: dx -6 moves it by -3.
        cameraX += (dx >> 1);

        if (cameraX >= 240) {
            cameraX -= 240;
        }
        if (cameraX <= -240) {
            cameraX += 240;
        }

        for (int i = 0; i < currentLevel.actors.size(); i++) {
            (currentActor = (Actor) currentLevel.actors.elementAt(i)).shift(dx, dy);

            if (currentActor.showHit) {
                currentActor.shiftHitText(dx, dy);
            }
        }

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active)
                enemies[i].shift(dx, dy);
        }

        if (bonusPopupVisible) {
            popupX += dx;
        }

    }

    /**
     * Boxes come from boundAt offsets 0 to 3 as left, top, right and bottom relative to the
     * actor's position, so width is right minus left.
     */
    private boolean overlapsSprite(int ax, int ay, int aw, int ah, Actor sprite) {
        return overlaps(ax, ay, aw, ah,
                sprite.x + sprite.boundAt(0),
                sprite.y + sprite.boundAt(1),
                sprite.boundAt(2) - sprite.boundAt(0),
                sprite.boundAt(3) - sprite.boundAt(1));
    }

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
     * Tests b's alternate box against a's normal box.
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
     * Direction 2 shifts down by dist, then a true tryMove in direction 3 or 4 pushes a 4 pixels
     * back the other way; otherwise a nonzero groundDrift is applied. For directions 3 and 4, a
     * true tryMove after the step undoes it. Otherwise the step is re-applied, with groundDrift
     * replacing it when nonzero. The result is true only after such an applied horizontal step
     * with groundDrift 0; direction 2 always returns false.
     */
    private boolean pushSprite(Actor a, int direction, int dist) {
        int step = dist;
        boolean stopped = false;

        switch (direction) {
            case 2:
                a.shift(0, dist);

                if (tryMove(a, 3, 4))
                    a.shift(4, 0);
                else if (groundDrift != 0)
                    a.shift(groundDrift, 0);

                if (tryMove(a, 4, 4))
                    a.shift(-4, 0);
                else if (groundDrift != 0)
                    a.shift(-groundDrift, 0);

                break;

            case 3:
                a.setFacing(true);
                a.shift(-step, 0);

                if (tryMove(a, 3, step))

                    a.shift(step, 0);

                else {
                    a.shift(step, 0);

                    if (groundDrift != 0)
                        step = groundDrift;

                    a.shift(-step, 0);

                    // For a leftward step the result is true when a.x - halfWidth - scrollX is
                    // above 0.
                    int dx = a.x - a.halfWidth - scrollX;
                    if (dx > 0)
                        stopped = true;
                    if (groundDrift != 0)
                        stopped = false;
                }

                break;

            case 4:
                a.setFacing(false);
                a.shift(step, 0);

                if (tryMove(a, 4, step))

                    a.shift(-step, 0);

                else {
                    a.shift(-step, 0);

                    if (groundDrift != 0)
                        step = groundDrift;

                    a.shift(step, 0);

                    // For a rightward step the result is true while the map can still scroll
                    // right, or, at the map's end, while a's right edge is left of x 240.
                    if (scrollX > -(currentLevel.mapWidth - 240))
                        stopped = true;
                    else {
                        int dx = a.x + a.halfWidth;
                        if (dx < 240)
                            stopped = true;
                    }
                    if (groundDrift != 0)
                        stopped = false;
                }

                break;

            default:
                break;
        }

        return stopped;
    }

}
