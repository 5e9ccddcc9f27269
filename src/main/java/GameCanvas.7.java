import javax.microedition.lcdui.Canvas;

/**
 * Game canvas. cameraX, frameCounter, scrollX2, counters and endless are static and shared by
 * every instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = true;
    private long startTime;
    private long lastTime;
    private int frameDelay = 45;
    private int state = 0;
    private int level2;
    private Actor[] enemies;
    private byte cellSize = 8;
    private byte columnCount = 5;
    private int stage = 1;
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
    private MusicPlayer dingchumoguSound;
    private MusicPlayer dieTimer;
    private MusicPlayer jiarenSound;
    private MusicPlayer gameScreen;
    private MusicPlayer bonusStats;
    private MusicPlayer flashTimer;
    private MusicPlayer bianxiaoSound;
    private MusicPlayer dazhaoSound;
    private MusicPlayer stunTimer;
    private MusicPlayer boostTimer;
    private MusicPlayer shieldTimer;
    private MusicPlayer endScreen;
    private boolean targetTouched = false;
    static int cameraX;
    static int frameCounter;
    private boolean targetReached = false;
    private boolean bossActive2 = false;
    private int pauseCounter = 0;
    private boolean fullVersion2;
    private String statusText;
    private Button hud;
    private Button dazhaoButton;
    private static int[] counters;
    private boolean dying;
    private boolean gameOver;
    private int resetCounter;
    private int baseSpeed = 4;
    private int leftHoldTicks;
    private int rightHoldTicks;
    private int holdStep = 8;
    private int holdSpeedB;
    private int holdSpeedA;
    static int scrollX2 = 0;
    private boolean attackReady;
    private boolean bossStarted;
    private int dashLimit = 80;
    private int dashDistance;
    private boolean canAct = true;
    private boolean onGround = false;
    private byte bounceSpeed = 0;
    private int doorCol;
    private int doorRow;
    private static boolean endless = false;
    private boolean specialStarted;
    private int maxDash = 10;
    private int dashBase;
    private int acceleration = 1;
    private int dashTicks;
    private int attackDelay;
    private int dashCount = 0;
    private boolean dashEnding;
    private boolean dead;
    private boolean dialogOpen;
    private Actor player;
    private Actor newPlayerSprite;
    private Actor playerAlt1;
    private Actor playerAlt2;
    private Actor avatar;
    private boolean frozen = false;
    private Actor[] bullets;
    private byte dashMultiplier = 1;
    private boolean phaseStarted = false;
    private int phaseTimer = 0;
    private int phaseStep;
    private int phaseId;
    private int lastKey = -1;
    private boolean ending;
    private boolean hasKey;
    private boolean bossDefeated;
    private boolean bubbleMode;
    private boolean doubleJump;
    private int carryX;
    private int bubbleLimitY;
    private boolean[] keyPressed = new boolean[12];
    private boolean keepDash = false;
    private boolean keepShoot = false;

    // Per-frame update: plays queued sounds, runs the transformation blink,
    // handles key input, jumping, walking and the projectile updates.
    private void tick(){

        // Each flag queues a one-shot sound. The flag is cleared even when the volume is 0, so a
        // muted sound is dropped, not delayed.
        if (hitBlock) {
            hitBlock = false;
            if (coinSound.volume != 0) {
                coinSound.play();
            }
        }
        if (paused) {
            paused = false;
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
        if (flashPending) {
            flashPending = false;
            if (flashTimer.volume != 0) {
                flashTimer.play();
            }
        }
        if (blinkPending) {
            blinkPending = false;
            if (bianxiaoSound.volume != 0) {
                bianxiaoSound.play();
            }
        }
        if (gameOver4) {
            gameOver4 = false;
            if (jiarenSound.volume != 0) {
                jiarenSound.play();
            }
        }
        if (hitPause) {
            hitPause = false;
            if (dazhaoSound.volume != 0) {
                dazhaoSound.play();
            }
        }
        if (jumping) {
            jumping = false;
            if (stunTimer.volume != 0) {
                stunTimer.play();
            }
        }
        if (bonusReached) {
            bonusReached = false;
            if (boostTimer.volume != 0) {
                boostTimer.play();
            }
        }
        if (paused2) {
            paused2 = false;
            if (shieldTimer.volume != 0) {
                shieldTimer.play();
            }
        }
        if (ended) {
            ended = false;
            if (endScreen.volume != 0) {
                endScreen.play();
            }
        }
        if (bonusAwarded) {
            bonusAwarded = false;
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                bgmPlayer.stop();
            }
            if (gameScreen.volume != 0) {
                gameScreen.play();
            }
        }
        // bonusPending is not cleared here, so bonusStats.play() runs every tick until the
        // gameOver3 branch clears the flag. That branch comes after this one, so a tick with both
        // flags set plays bonusStats before dieTimer.
        if (bonusPending) {
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                // Here the music is muted by setting its volume to 0 rather than stopped.
                bgmPlayer.volume = 0;
            }
            if (bonusStats.volume != 0) {
                bonusStats.play();
            }
        }
        if (this.gameOver3) {
            bonusPending = false;
            this.gameOver3 = false;
            if (bgmPlayer != null && bgmPlayer.volume != 0 && !bgmPlayer.stopped) {
                bgmPlayer.stop();
            }
            if (dieTimer.volume != 0) {
                dieTimer.play();
            }
        }

        // While transforming, the player sprite blinks between two forms and nothing else runs.
        if (phaseStarted) {
            // Actor animation stays off for the whole blink and is turned back on in the first
            // tick after it.
            Actor.animationEnabled = false;
            // phaseTimer advances every second tick, so the form alternates every two ticks.
            // Counting both counters from zero, phaseTimer passes 5 on the 12th tick and the blink
            // ends. Phases 0 and 1 end on playerAlt1 and playerAlt2; phases 2 and 3 end on
            // newPlayerSprite.
            phaseStep++;
            if (phaseStep % 2 == 0) {
                phaseTimer++;
            }
            if (phaseId == 0) {
                if (phaseTimer % 2 == 1) {
                    this.player = playerAlt1;
                } else {
                    this.player = newPlayerSprite;
                }
                 if (phaseTimer > 5) {
                    this.player = playerAlt1;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 1) {
                if (phaseTimer % 2 == 1) {
                    this.player = playerAlt2;
                } else {
                    this.player = playerAlt1;
                }

                 if (phaseTimer > 5) {
                    this.player = playerAlt2;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 2) {
                if (phaseTimer % 2 == 1) {
                    // The alternate sprite is moved to newPlayerSprite's position so both forms
                    // appear at the same spot.
                    playerAlt1.worldX = newPlayerSprite.worldX;
                    playerAlt1.worldY = newPlayerSprite.worldY;
                    this.player = playerAlt1;
                } else {
                    this.player = newPlayerSprite;
                }

                 if (phaseTimer > 5) {
                    this.player = newPlayerSprite;
                    phaseStarted = false;
                    return;
                }
            } else if (phaseId == 3) {
                if (phaseTimer % 2 == 1) {
                    playerAlt2.worldX = newPlayerSprite.worldX;
                    playerAlt2.worldY = newPlayerSprite.worldY;
                    this.player = playerAlt2;
                } else {
                    this.player = newPlayerSprite;
                }

                 if (phaseTimer > 5) {
                    this.player = newPlayerSprite;
                    phaseStarted = false;
                    return;
                }
            }
            return;
        } else {
            Actor.animationEnabled = true;
        }

        // Key 6 switches state to 10 and ends the tick with all keys cleared. Key 7 switches to 20
        // only when fullVersion2 is set, and the tick continues.
        if (keyPressed[6]) {
            resetCounter = 0;

            state = 10;


            clearKeys();

            return;
        } else if (fullVersion2 && keyPressed[7]) {
            state = 20;
            clearKeys();
        }
        if (keyPressed[9]) {
            clearKeys();
            dashEnding = true;

            // Keys 9 and 8 become a jump plus key 4 or key 3. These are set after clearKeys so
            // they survive into this tick. dashEnding releases the direction once the jump is
            // over, unless keepDash or keepShoot keeps it held.
            keyPressed[1] = true;
            keyPressed[4] = true;
        }
        if (keyPressed[8]) {
            clearKeys();
            dashEnding = true;

            keyPressed[1] = true;
            keyPressed[3] = true;
        }

        if (keyPressed[11]) {
            // gameOver is set whenever the count is 0 or less, even if no switch happens. Key 11
            // needs a count left and the player in neither alternate form, and the count is saved
            // right after use.
            if (counters[3] <= 0) {
                gameOver = true;
            }
            if (this.player == playerAlt1 || this.player == playerAlt2 || counters[3] <= 0) {
            } else {

                switchScene(1);
                counters[3]--;


                saveItems();

            }
            clearKeys();
        }
        if (keyPressed[10]) {
            if (counters[4] <= 0) {
                gameOver = true;
            }
            // Key 10 acts only while the player is playerAlt1.
            if (this.player != playerAlt1 || this.player == playerAlt2 || counters[4] <= 0) {
            } else {
                switchScene(2);

                counters[4]--;


                saveItems();

            }
            clearKeys();
        }



        if (keyPressed[0]) {
            lastKey = 300;
            // Key 0 spends one stage and one counters[1] to start endless mode. It is blocked
            // while dialogOpen, dead, dying or already endless. The avatar takes the player's
            // position and facing. endless is static, so it outlasts this instance; while it is
            // set, gravity, key 2's action and bullet contact are skipped.
            if (stage <= 0) {
                gameOver = true;
            }
            if (dialogOpen || dead || dying || endless || stage <= 0) {
            } else {

                counters[1] = counters[1] - 1;
                stage--;


                saveItems();

                avatar.worldX = this.player.worldX;
                avatar.worldY = this.player.worldY;
                endless = true;
                specialStarted = true;
                avatar.facingLeft = this.player.facingLeft;
                avatar.setFrame(0);

            }
            clearKeys();
        }

        if (dead) {
            attackDelay = 6;
        }
        // Gravity runs before the jump code, so it uses the attackDelay left from the previous
        // tick: maxDash when not jumping, 6 once dead. While bossStarted is set the jump is still
        // rising, and gravity does not move the player. A nonzero bounceSpeed replaces the fall
        // step.
        if (dead || endless) {
        } else if (hasKey && !bubbleMode && doubleJump) {
            // The platform top is a 58x5 box at (carryX, bubbleLimitY + 10). The player only
            // stands on it while the feet are above bubbleLimitY + 30, and worldY is clamped to
            // 285.
            if (overlapsSprite(carryX, bubbleLimitY + 10, 58, 5, player) && player.screenY + player.getCollisionBound(3) < bubbleLimitY + 30) {
                bossDefeated = true;
                if (player.worldY > 285) {
                    player.setWorldY(285);
                }
                onGround = true;
                if (!bossStarted) {
                    attackReady = false;
                }
            } else {
                onGround = false;
                if (!bossStarted) {
                    movePlayer(2, attackDelay);
                }
            }
        } else if (!tryMove(player, 2, attackDelay)) {
            onGround = false;
            if (!bossStarted) {
                if (bounceSpeed != 0) {
                    movePlayer(2, bounceSpeed);
                } else {
                    movePlayer(2, attackDelay);
                }
            }
        } else {
            onGround = true;
            if (!bossStarted) {
                attackReady = false;
            }
        }
        if (!dead && keyPressed[1]) {
            keyPressed[1] = false;
            // A jump starts only from the ground and never mid-jump; key 1 is consumed even when
            // the jump is refused.
            if (!attackReady && onGround) {
                jumping = true;
                resetJump();
                attackReady = true;
                bossStarted = true;
                dashDistance = 0;
            }
        }
        if (!dead && !dialogOpen && keyPressed[5] && player.form == 2 && player.action != 5) {
            // The shot uses the first inactive slot in enemies. If all slots are active nothing
            // spawns, but key 5 is still consumed.
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].active) continue;
                paused2 = true;
                enemies[i].active = true;
                player.setAction(8);
                if (!player.facingLeft) {
                    enemies[i].setPosition(player.screenX + 4, player.screenY - 20);
                } else {
                    enemies[i].setPosition(player.screenX - 12, player.screenY - 20);
                }
                enemies[i].facingLeft = player.facingLeft;
                enemies[i].verticalState = 2;
                enemies[i].riseDistance = 0;
                break;
            }
            keyPressed[5] = false;
        }

        // canAct is false here only if something after the reset below cleared it in the previous
        // tick; the current action then survives one more tick.
        if (canAct && (this.player.action != 8 || this.player.actionFinished)) {
            player.setAction(0);
        }
        if (keyPressed[2] && !endless && !keyPressed[3] && !keyPressed[4]) {
            player.setAction(5);
            // targetTouched makes the 4x16 check at (cameraX + scrollX2 + 6, frameCounter) fire
            // only once; it sets levelDone and restarts pauseCounter.
            if (!targetTouched) {
                int i = cameraX + scrollX2 + 6;
                int frameCount = frameCounter;
                Actor playerSprite = player;



                if (rectsOverlap(i, frameCount, 4, 16, playerSprite.screenX + playerSprite.getFrameBound(0), playerSprite.screenY + playerSprite.getFrameBound(1), playerSprite.getFrameBound(2) - playerSprite.getFrameBound(0), playerSprite.getFrameBound(3) - playerSprite.getFrameBound(1))) {
                    targetTouched = true;
                    targetReached = true;

                    levelDone = true;
                    pauseCounter = 0;
                }
            }
        }

        canAct = true;

        doorCol = 0;
        doorRow = 0;

        if (attackReady) {
            if (dashDistance < dashLimit && bossStarted) {
                // While rising, the speed starts at dashBase and drops by acceleration every
                // second tick, with a floor of 6; dashDistance adds up these steps until it
                // reaches dashLimit. With dashBase 10, acceleration 1 and an even dashCount the
                // steps are 10,10,9,9,8,8,7,7,6,6, which reaches 80 after ten ticks.
                attackDelay = dashBase - acceleration * dashTicks;
                if (attackDelay <= 6) {
                    attackDelay = 6;
                }
                dashDistance += attackDelay;
                dashCount++;
                if (dashCount % 2 == 0) {
                    dashTicks++;
                }
                // A true result means the rise was blocked. The current speed becomes the starting
                // speed of the fall, and clearing bossStarted moves the jump into the falling
                // branch on the next tick.
                if (tryMove(player, 1, attackDelay)) {
                    dashBase = attackDelay;
                    dashTicks = 0;
                    bossStarted = false;
                } else if (bounceSpeed != 0) {
                    movePlayer(1, bounceSpeed);
                } else {
                    movePlayer(1, attackDelay);
                }

                player.setAction(2);
            } else {
                if (bossStarted) {
                    dashBase = attackDelay;
                    dashTicks = 0;
                    bossStarted = false;
                }
                // Falling speed grows by acceleration each tick and is capped at maxDash.
                // attackReady is cleared here only if dashDistance lands exactly on zero;
                // otherwise the landing check in the gravity step clears it.
                attackDelay = dashBase + acceleration * dashTicks;
                dashTicks++;
                if (attackDelay >= maxDash) {
                    attackDelay = maxDash;
                }
                dashDistance -= attackDelay;
                if (dashDistance == 0) {
                    attackReady = false;
                }
            }
        } else {
            dashMultiplier = 1;
            if (dashEnding) {
                dashEnding = false;
                if (!keepDash) {
                    keyPressed[4] = false;
                }
                if (!keepShoot) {
                    keyPressed[3] = false;
                }
            }
            // Between jumps the rise limit returns to 80 and the fall step to maxDash.
            dashLimit = 80;

            attackDelay = maxDash;
        }
        if (!dead && player.screenY <= 320) {
            if (keyPressed[3]) {
                rightHoldTicks++;


                // Holding a direction adds 1 to the speed every holdStep ticks until the total
                // reaches 6. With baseSpeed 4 and holdStep 8 the speed is 4, then 5 from the 8th
                // tick and 6 from the 16th. Key 3 wins if both are held, and releasing both resets
                // both counters.
                if (rightHoldTicks % holdStep == 0 && baseSpeed + holdSpeedB < 6) {
                    holdSpeedB++;
                }
                movePlayer(3, baseSpeed + holdSpeedB);
            } else if (keyPressed[4]) {
                leftHoldTicks++;


                if (leftHoldTicks % holdStep == 0 && baseSpeed + holdSpeedA < 6) {
                    holdSpeedA++;
                }
                movePlayer(4, baseSpeed + holdSpeedA);
            } else {
                holdSpeedA = 0;
                leftHoldTicks = 0;
                holdSpeedB = 0;
                rightHoldTicks = 0;
            }
        }
        updateActors();
        if (frozen) {
            stepPlayerState();



            updateBullets();


        }
        moveProjectiles();
        // Death triggers once screenY exceeds 408, that is, 88 below 320.
        if (!dying && player.screenY - 88 > 320) {
            handleDeath();
        }
        // In an ending stage, the level finishes once the feet reach 288 or lower on screen with x
        // past 196.
        if (ending && player.screenY + player.getCollisionBound(3) >= 288 && player.screenX > 196) {
            bossActive2 = true;
            levelDone = true;
            pauseCounter = 0;
        }
    }

    // Moves each bouncing bullet and deactivates it when it hits a wall or leaves the screen.
    private void updateBullets() {

        for (int i = 0; i < bullets.length; i++) {
            // Touching the player, outside endless or dying, calls switchToReserve and the bullet
            // does not move that tick.
            if (!endless && !dying && spritesOverlap(bullets[i], player)) {
                switchToReserve();
            } else {
                if (!bullets[i].facingLeft) {
                    // cellSize is reused as the bullet's horizontal step, +4 or -4 per tick;
                    // columnCount, 5, is the vertical step.
                    cellSize = 4;
                    if (bullets[i].verticalState == 2) {
                        if (!tryMove(bullets[i], 2, columnCount)) {
                            if (bounceSpeed != 0) {
                                bullets[i].move(cellSize, bounceSpeed);
                            } else {
                                bullets[i].move(cellSize, columnCount);
                            }
                            // Hitting a wall while moving ends the bullet, and so does any nonzero
                            // bounceSpeed.
                            if (tryMove(bullets[i], 4, cellSize)) {
                                bullets[i].active = false;
                            } else if (bounceSpeed != 0) {
                                bullets[i].active = false;
                            }
                        } else {

                            // A bounce climbs 5 per tick. The landing tick moves up once,
                            // riseDistance 5 and 10 stay below 12, and at 15 the bullet turns back
                            // to falling, so each bounce rises 15.
                            bullets[i].riseDistance = 0;
                            bullets[i].verticalState = 1;

                            bullets[i].move(cellSize, -columnCount);
                        }
                    } else if (bullets[i].verticalState == 1) {
                        bullets[i].riseDistance += columnCount;
                        if (bullets[i].riseDistance < 12) {

                            bullets[i].move(cellSize, -columnCount);
                            if (tryMove(bullets[i], 4, cellSize)) {
                                bullets[i].active = false;
                            } else if (bounceSpeed != 0) {
                                bullets[i].active = false;
                            }
                        } else {
                            bullets[i].riseDistance = 0;
                            bullets[i].verticalState = 2;

                            bullets[i].move(cellSize, columnCount);
                        }
                    }
                    // A bullet is dropped once it is more than 4 outside x 0..240 or y 0..320.
                    if (bullets[i].screenX < -4 || bullets[i].screenX > 244 || bullets[i].screenY < -4 || bullets[i].screenY > 324) {
                        bullets[i].active = false;
                    }
                } else {
                    // Mirrors the branch above with a -4 step and wall checks in direction 3.
                    cellSize = -4;
                    if (bullets[i].verticalState == 2) {
                        if (!tryMove(bullets[i], 2, columnCount)) {
                            if (bounceSpeed != 0) {
                                bullets[i].move(cellSize, bounceSpeed);
                            } else {
                                bullets[i].move(cellSize, columnCount);
                            }
                            if (tryMove(bullets[i], 3, cellSize)) {
                                bullets[i].active = false;
                            } else if (bounceSpeed != 0) {
                                bullets[i].active = false;
                            }
                        } else {

                            bullets[i].riseDistance = 0;
                            bullets[i].verticalState = 1;

                            bullets[i].move(cellSize, -columnCount);
                        }
                    } else if (bullets[i].verticalState == 1) {
                        bullets[i].riseDistance += columnCount;
                        if (bullets[i].riseDistance < 12) {

                            bullets[i].move(cellSize, -columnCount);
                            if (tryMove(bullets[i], 3, cellSize)) {
                                bullets[i].active = false;
                            } else if (bounceSpeed != 0) {
                                bullets[i].active = false;
                            }
                        } else {
                            bullets[i].riseDistance = 0;
                            bullets[i].verticalState = 2;

                            bullets[i].move(cellSize, columnCount);
                        }
                    }
                    if (bullets[i].screenX < -4 || bullets[i].screenX > 244 || bullets[i].screenY < -4 || bullets[i].screenY > 324) {
                        bullets[i].active = false;
                    }
                }
            }
        }
    }
}
