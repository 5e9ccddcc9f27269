import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = true;
    private long startTime;
    private long lastTime;
    private int frameDelay = 45;
    private int state = 0;

    private int level2;
    private MusicPlayer bgmPlayer;

    //飞行中的弹丸
    private Actor[] enemies;

    //弹丸每帧的水平位移
    private byte cellSize = 8;

    //弹丸每帧的垂直位移
    private byte columnCount = 5;
    private int stage = 1;
    private int timeLimit = 10000;
    private boolean hitBlock;
    private boolean paused;

    private boolean gameOver2;
    private boolean gameOver3;
    private boolean bonusAwarded;
    private boolean bonusPending;
    private boolean blinkPending;
    private boolean paused2;
    private boolean ended;

    private MusicPlayer gameScreen;
    private MusicPlayer bonusStats;
    private MusicPlayer endScreen;

    static int cameraX;
    static int frameCounter;
    private int lastScore;
    private String gatewayAddress;

    private String statusText;
    private Button dazhaoButton;
    private Button fireButton;
    private Button gameScene;
    private static int[] counters;
    private boolean dying;
    private boolean finishing;

    private String[] aboutMenu;

    private static Actor currentActor;

    private boolean advanceRequested = false;
    private int baseSpeed = 4;

    static int scrollX2 = 0;
    static int scrollY = 0;

    private boolean attackReady;
    private boolean bossStarted;
    private int dashLimit = 80;
    private int dashDistance;
    private byte bounceSpeed = 0;

    private static boolean endless = false;
    private boolean bulletTime = false;
    private int attackDelay;

    //角色移动速度
    private int moveStep = 2;
    private int difficulty = 5;

    private boolean dead;
    private boolean dialogOpen;
    private int deathCount = 0;
    private int idleTimer = 0;

    private Actor player;
    private Actor newPlayerSprite;

    private static Level currentLevel = null;
    private int score;
    private int coins;
    private int bonusSpeed = 88;

    private boolean bossActive;
    private boolean contactImmune;
    private boolean enemyAttacking;


    private int floatingTextX;
    private int floatingTextY;

    private int damage;
    private boolean frozen = false;

    private Actor bonusSprite;
    private int bossX = 208;

    private Actor[] bullets;

    static int level = 1;
    private byte dashMultiplier = 1;
    private boolean hasKey;
    private boolean bossDefeated;
    private boolean reachedEnd;
    private boolean bubbleMode;
    private boolean doubleJump;
    private int exitClipTop;
    private boolean newGame = false;


    private void stepPlayerState() {
        // State 10 is the defeat countdown. After more than 20 ticks, level advances once, because
        // finishing guards it, even though this branch keeps running every tick.
        if (bonusSprite.state == 10) {
            bonusSprite.waitTicks++;
            if (bonusSprite.waitTicks > 20) {
                if (!finishing) {
                    level++;
                    if (gameScreen.volume > 0) {
                        gameOver3 = true;
                    }
                }
                finishing = true;
            }
            return;
        }

        // In bullet time the sprite loses 2 hit points every tick and is held in state 5 until it
        // reaches state 10.
        if (bulletTime) {
            bonusSprite.setState(5);
            bonusSprite.setAnimation(3);
            bonusSprite.hitPoints -= 2;

            if (bonusSprite.hitPoints <= 0) {
                bonusSprite.waitTicks = 0;
                bonusSprite.setState(10);
                bonusSprite.startAnimation(10);
            }
            return;
        }

        // Endless mode pins the sprite to idle state 0 unless it is in state 5 or 9.
        if (endless && bonusSprite.state != 5
            && bonusSprite.state != 9) {
            bonusSprite.setState(0);
            bonusSprite.setAnimation(0);
            bonusSprite.counter = 0;
        }

        if (bonusSprite.state == 0
            || bonusSprite.state == 1
            || bonusSprite.state == 4
            || bonusSprite.state == 11
            || bonusSprite.state == 8) {
            if (dying) {
                return;
            }


            // A hit from above means the bottom of the player's box is no lower than 28 px below
            // the top of the sprite's alt box. The stomp costs one hit point and calls
            // startSpecialAttack, which sets bossStarted, so contact damage is ignored afterwards.
            if (!bossStarted
                && player.posY + player.boxValue(3)
                <= bonusSprite.posY + bonusSprite.altBoxValue(1) + 28) {
                if (overlapsAltBox(player, bonusSprite)) {
                    bonusSprite.hitPoints--;
                    startSpecialAttack();
                    bonusSprite.setState(5);
                    bonusSprite.startAnimation(3);
                    if (bonusSprite.hitPoints <= 0) {
                        bonusSprite.waitTicks = 0;
                        bonusSprite.setState(10);
                        bonusSprite.startAnimation(10);
                    }
                    return;
                }
            } else if (!bossStarted && spritesOverlap(bonusSprite, player) && !contactImmune) {
                switchToReserve();
            }
        }

        if (bonusSprite.state == 12
            && spritesOverlap(bonusSprite, player) && !contactImmune) {
            switchToReserve();
        }

        if (bonusSprite.state == 0
            || bonusSprite.state == 1
            || bonusSprite.state == 4
            || bonusSprite.state == 11) {
            // The loop condition ends the scan as soon as the animation becomes 3 or 4, so one
            // active projectile is enough to put the sprite into state 5.
            for (int i = 0; i < enemies.length && bonusSprite.animation != 3 && bonusSprite.animation != 4;
                 i++) {
                if (enemies[i].active) {
                    bonusSprite.setState(5);
                    bonusSprite.startAnimation(3);
                    break;
                }
            }
        }

        //弹丸击中时消除弹丸
        if (bonusSprite.state != 10) {
            // Only the first projectile overlapping the sprite is consumed each tick.
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].active && spritesOverlap(bonusSprite, enemies[i])) {
                    ended = true;
                    enemies[i].active = false;
                    break;
                }
            }
        }

        switch (bonusSprite.state) {
            case 0:
                bonusSprite.waitTicks++;
                if (bonusSprite.waitTicks > 20) {
                    bonusSprite.waitTicks = 0;
                    bonusSprite.setState(1);
                    bonusSprite.startAnimation(1);
                }
                if (endless) {
                    bonusSprite.setState(0);
                    bonusSprite.setAnimation(0);
                    bonusSprite.counter = 0;
                    return;
                } else {
                    return;
                }
            case 1:
                if (!endless) {
                    if (bonusSprite.facingLeft) {
                        // The patrol bounces between x 25 and bossX, 208 by default.
                        if (bonusSprite.posX <= 25) {
                            bonusSprite.setFacingLeft(false);
                        } else {
                            bonusSprite.move(-moveStep, 0);
                        }
                    } else {
                        if (bonusSprite.posX >= bossX) {
                            bonusSprite.setFacingLeft(true);
                        } else {
                            bonusSprite.move(moveStep, 0);
                        }
                    }
                }
                if (difficulty >= 2) {
                    if (Math.abs(bonusSprite.posX - player.posX) < 60) {
                        bonusSprite.setState(4);
                        bonusSprite.startAnimation(8);
                    } else if (difficulty >= 4) {
                        if (chance(5)) {
                            bonusSprite.setState(8);
                            bonusSprite.startAnimation(7);
                        }
                    }
                }
                // This roll runs after the distance and chance(5) choices, so it can override them
                // in the same tick.
                if (chance(1)) {
                    bonusSprite.setState(5);
                    bonusSprite.startAnimation(3);
                }
                if (endless) {
                    bonusSprite.setState(0);
                    bonusSprite.setAnimation(0);
                    bonusSprite.counter = 0;
                    return;
                } else {
                    return;
                }
            case 4:
                if (bonusSprite.animationDone) {
                    bonusSprite.setState(0);
                    bonusSprite.startAnimation(0);
                    bonusSprite.counter = 0;
                    return;
                }
                break;
            case 5:
                if (!bossStarted && spritesOverlap(bonusSprite, player) && !contactImmune) {
                    switchToReserve();
                }
                if (bonusSprite.animationDone) {
                    bonusSprite.setState(9);
                    bonusSprite.startAnimation(4);
                    return;
                } else {
                    return;
                }
            case 8:
                if (bonusSprite.animationDone) {
                    bonusSprite.setState(12);
                    bonusSprite.startAnimation(9);
                    return;
                }
                break;
            case 9:
                if (dying) {
                    return;
                }

                if (!bossStarted && spritesOverlap(bonusSprite, player) && !contactImmune) {
                    switchToReserve();
                }

                // The next action waits for more than 40 ticks and for no projectile to be active,
                // then turns the sprite to face the player.
                bonusSprite.counter++;
                if (bonusSprite.counter > 40) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i].active) {
                            return;
                        }
                    }
                    bonusSprite.counter = 0;
                    if (bonusSprite.posX < player.posX) {
                        bonusSprite.setFacingLeft(false);
                    } else {
                        bonusSprite.setFacingLeft(true);
                    }
                    boolean chanceHit = chance(50);
                    // Only difficulties 3 and 5 throw bullets: randomInt(1, 2) of them at
                    // difficulty 3 and randomInt(2, 3) at difficulty 5.
                    if ((difficulty == 3 || difficulty == 5) && chanceHit) {
                        if (difficulty == 3) {
                            bonusSprite.remaining = (byte) randomInt(1, 2);
                        } else {
                            bonusSprite.remaining = (byte) randomInt(2, 3);
                        }
                        bonusSprite.setState(11);
                        bonusSprite.startAnimation(5);
                        return;
                    } else {
                        bonusSprite.setState(1);
                        bonusSprite.startAnimation(1);
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                bonusSprite.waitTicks++;
                if (bonusSprite.waitTicks > 20) {
                    if (!finishing) {
                        level++;
                        if (gameScreen.volume > 0) {
                            gameOver3 = true;
                        }
                    }
                    finishing = true;
                    return;
                } else {
                    return;
                }
            case 11:
                //在指定帧扔出一个子弹
                if (bonusSprite.frame == 9 && bonusSprite.frameTick == 0) {
                    for (int i = 0; i < bullets.length; i++) {
                        if (!bullets[i].active) {
                            bonusSprite.remaining--;
                            bullets[i].active = true;
                            if (bonusSprite.facingLeft) {
                                bullets[i].setPosition(bonusSprite.posX - 35,
                                    bonusSprite.posY - 20);
                                bullets[i].facingLeft = true;
                                break;
                            }
                            bullets[i].setPosition((bonusSprite.posX) + 20,
                                bonusSprite.posY - 20);
                            bullets[i].facingLeft = false;
                            break;
                        }
                    }

                }
                // The sprite leaves the throwing state only once the animation has finished and
                // every planned bullet has been spawned.
                if (bonusSprite.animationDone && bonusSprite.remaining == 0) {
                    bonusSprite.setState(1);
                    bonusSprite.startAnimation(1);
                }
                // Endless mode clears every bullet, including any just spawned above.
                if (endless) {
                    for (int i = 0; i < bullets.length; i++) {
                        bullets[i].active = false;
                    }
                    bonusSprite.setState(0);
                    bonusSprite.setAnimation(0);
                    bonusSprite.counter = 0;
                    return;
                } else {
                    return;
                }
            case 12:
                // The charge lasts more than 40 ticks. With moveStep 2 the step is (2 << 1) + 2 =
                // 6 px per tick, and -6 px when moving left.
                bonusSprite.ticks++;
                if (bonusSprite.ticks > 40) {
                    bonusSprite.setState(0);
                    bonusSprite.startAnimation(0);
                    bonusSprite.ticks = 0;
                    return;
                }
                if (!endless) {
                    if (bonusSprite.facingLeft) {
                        if (bonusSprite.posX <= 25) {
                            bonusSprite.setFacingLeft(false);
                            return;
                        } else {
                            bonusSprite.move((-moveStep << 1) - 2, 0);
                            return;
                        }
                    } else {
                        if (bonusSprite.posX >= bossX) {
                            bonusSprite.setFacingLeft(true);
                            return;
                        } else {
                            bonusSprite.move((moveStep << 1) + 2, 0);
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
        // Each guard makes this a no-op: holding the key, already dying, or being invincible.
        // Setting dying makes any repeat call in the same death ignored.
        if (hasKey) {
            return;
        }
        if (dying) {
            return;
        }
        if (player.invincible) {
            return;
        }
        newGame = true;
        bgmPlayer.stop();
        gameOver2 = true;
        bonusSpeed--;
        // counters[2] is decremented and then saved immediately, so the loss persists even if the
        // round is abandoned.
        counters[2]--;
        saveCounters();
        dying = true;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].active = false;
        }
        player.startAnimation(4);
    }

    //受伤时降级为较弱的形态，无法降级则失去一条命
    private void switchToReserve() {
        if (hasKey) {
            return;
        }
        if (dying) {
            return;
        }
        // Only types 3 and 5 can be downgraded, 3 to form 2 and 5 to form 3. Every other type
        // loses a life instead.
        if (player.type != 3 && player.type != 5) {
            killPlayer();
            return;
        }
        if (player.type == 3) {
            loadPlayerForm(2);
        } else {
            loadPlayerForm(3);
        }
        // The new sprite inherits facing, anchor, frame and animation so the swap does not jump on
        // screen.
        newPlayerSprite.facingLeft = player.facingLeft;
        newPlayerSprite.anchorX = player.anchorX;
        newPlayerSprite.anchorY = player.anchorY;
        newPlayerSprite.frame = player.frame;
        newPlayerSprite.animation = player.animation;
        player = newPlayerSprite;
        // The new form starts invincible from tick 0, so killPlayer ignores further hits until the
        // invincibility ends.
        player.invincible = true;
        player.invincibleTicks = 0;
        blinkPending = true;
    }

    //移动飞行中的弹丸
    private void moveProjectiles() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].active) {
                if (!enemies[i].facingLeft) {
                    // cellSize is a shared field rewritten for each projectile, so after the loop
                    // it holds the direction of the last projectile moved.
                    cellSize = 8;
                    if (enemies[i].phase == 2) {
                        // tryMove on direction 2 decides the arc: while it returns false the
                        // projectile keeps falling, and when it returns true it bounces into phase
                        // 1. The rise is 15 px with columnCount 5: one step of 5 at the switch,
                        // then counter 5 and 10 each move up 5, and counter 15 is at least 12, so
                        // it falls again.
                        if (!tryMove(enemies[i], 2, columnCount)) {
                            // With a nonzero bounceSpeed, any step that is not a bounce removes
                            // the projectile right after it moves, so it never arcs.
                            if (bounceSpeed != 0) {
                                enemies[i].move(cellSize, bounceSpeed);
                            } else {
                                enemies[i].move(cellSize, columnCount);
                            }
                            if (tryMove(enemies[i], 4, cellSize)) {
                                enemies[i].active = false;
                                ended = true;
                            } else if (bounceSpeed != 0) {
                                enemies[i].active = false;
                                ended = true;
                            }
                        } else {
                            enemies[i].counter = 0;
                            enemies[i].phase = 1;
                            enemies[i].move(cellSize, -columnCount);
                        }
                    } else if (enemies[i].phase == 1) {
                        enemies[i].counter += columnCount;
                        if (enemies[i].counter < 12) {
                            enemies[i].move(cellSize, -columnCount);
                            if (tryMove(enemies[i], 4, cellSize)) {
                                enemies[i].active = false;
                                ended = true;
                            } else if (bounceSpeed != 0) {
                                enemies[i].active = false;
                                ended = true;
                            }
                        } else {
                            enemies[i].counter = 0;
                            enemies[i].phase = 2;
                            enemies[i].move(cellSize, columnCount);
                        }
                    }

                    // Leaving the 240x320 area with a 4 px margin removes the projectile without
                    // setting ended; only hits and stops set it.
                    if (enemies[i].posX < -4 || enemies[i].posX > 244
                        || enemies[i].posY < -4 || enemies[i].posY > 324) {
                        enemies[i].active = false;
                    }
                } else {
                    cellSize = -8;
                    if (enemies[i].phase == 2) {
                        if (!tryMove(enemies[i], 2, columnCount)) {
                            if (bounceSpeed != 0) {
                                enemies[i].move(cellSize, bounceSpeed);
                            } else {
                                enemies[i].move(cellSize, columnCount);
                            }
                            if (tryMove(enemies[i], 3, cellSize)) {
                                enemies[i].active = false;
                                ended = true;
                            } else if (bounceSpeed != 0) {
                                enemies[i].active = false;
                                ended = true;
                            }
                        } else {
                            enemies[i].counter = 0;
                            enemies[i].phase = 1;
                            enemies[i].move(cellSize, -columnCount);
                        }
                    } else if (enemies[i].phase == 1) {
                        enemies[i].counter += columnCount;
                        if (enemies[i].counter < 12) {
                            enemies[i].move(cellSize, -columnCount);
                            if (tryMove(enemies[i], 3, cellSize)) {
                                enemies[i].active = false;
                                ended = true;
                            } else if (bounceSpeed != 0) {
                                enemies[i].active = false;
                                ended = true;
                            }
                        } else {
                            enemies[i].counter = 0;
                            enemies[i].phase = 2;
                            enemies[i].move(cellSize, columnCount);
                        }
                    }

                    if (enemies[i].posX < -4 || enemies[i].posX > 244
                        || enemies[i].posY < -4 || enemies[i].posY > 324) {
                        enemies[i].active = false;
                    }
                }
            }
        }
    }

    private void startSpecialAttack() {
        paused = true;
        // dashMultiplier is a byte, and this doubles it on each call.
        dashMultiplier <<= 1;
        attackReady = true;
        bossStarted = true;
        dashDistance = 0;
        // 32 replaces the default dash limit of 80 for this attack.
        dashLimit = 32;
        resetJump();
    }

    private void handleEnemyTurn(Actor actor) {
        // Bullet time defeats only actors whose x lies between -40 and 250, roughly the visible
        // area.
        if (bulletTime && actor.posX >= -40 && actor.posX <= 250) {
            updateSprite(actor);
            actor.finished = true;
            return;
        }
        for (int i = 0; i < enemies.length && !actor.defeated; i++) {
            if (enemies[i].active && spritesOverlap(actor, enemies[i])) {
                ended = true;
                enemies[i].active = false;
                updateSprite(actor);
                actor.finished = true;
                return;
            }
        }
        if (!dying && spritesOverlap(actor, player)) {
            // While bossActive is set, touching the player defeats the actor instead of hurting
            // the player.
            if (bossActive) {
                updateSprite(actor);
                actor.finished = true;
                return;
            } else {
                switchToReserve();
            }
        }
        //检查主角是否在其上方
        actor.move(0, -30);
        // The actor is raised 30 px only for this probe and lowered again below, so its net
        // position does not change. playerOnTop is set false when the player overlaps the raised
        // alt box.
        if (overlapsAltBox(player, actor)) {
            actor.playerOnTop = false;
        } else {
            actor.playerOnTop = true;
        }
        actor.move(0, 30);
    }

    //更新道具和被顶起的砖块
    private void updateItem(Actor actor) {

        // A bumped block that still has more than one item left for over 60 ticks is cut down to
        // its last item.
        if (actor.bumped && actor.remaining > 1) {
            actor.ticks++;
            if (actor.ticks > 60) {
                actor.remaining = 1;
                return;
            }
        }

        if (actor.animation == 3 && actor.animationDone) {
            currentLevel.itemMap[actor.gridRow][actor.gridCol] = -3;
            actor.active = false;
            actor.finished = true;

            // Layer 1 is overwritten with 20 unless it already holds 1.
            if (currentLevel.layerValue(1, actor.gridRow, actor.gridCol) != 1) {
                currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;
            }
        }

        if (actor.animation == 1) {
            if (!actor.defeated && actor.frame == 1) {
                coins++;
                actor.remaining--;
                updateSprite(actor);
            }

            // An emptied -4 cell becomes -2. Because of this, the -4 test below only passes when
            // items remain.
            if (currentLevel.itemMap[actor.gridRow][actor.gridCol] == -4
                && actor.remaining <= 0) {
                currentLevel.itemMap[actor.gridRow][actor.gridCol] = -2;
            }

            if (actor.animationDone) {
                if (currentLevel.itemMap[actor.gridRow][actor.gridCol]
                    == -4
                    && actor.remaining >= 0) {
                    actor.setAnimation(0);
                    actor.bumped = true;
                    // The cell becomes 5 when one item is left and 4 when more are left.
                    if (actor.remaining == 1) {
                        currentLevel.itemMap[actor.gridRow][actor.gridCol] = 5;
                    } else {
                        currentLevel.itemMap[actor.gridRow][actor.gridCol] = 4;
                    }

                    currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;

                } else {
                    currentLevel.itemMap[actor.gridRow][actor.gridCol] = -3;

                    if (currentLevel.layerValue(1, actor.gridRow, actor.gridCol) != 1) {
                        currentLevel.layers[1][actor.gridRow][actor.gridCol] = 20;
                    }

                    actor.active = false;
                    actor.finished = true;
                }
            }
        }
        if (actor.animation == 2) {
            // In bullet time, items within one item width of the 240 px visible window collect
            // themselves. Each collection gives 50 points and one coin.
            if (bulletTime && actor.mapX >= -scrollX2 - actor.width
                && actor.mapX <= -scrollX2 + 240 + actor.width) {
                score += 50;
                coins++;
                actor.active = false;
                actor.finished = true;
            }
            if (spritesOverlap(actor, player)) {
                hitBlock = true;
                score += 50;
                coins++;
                actor.active = false;
                actor.finished = true;
            }

        }
    }

    /**
     * These flags are cleared per round. Score, coins and level are not touched.
     */
    private void resetRoundFlags() {
        exitClipTop = 0;
        hasKey = false;
        reachedEnd = false;
        bossDefeated = false;
        bubbleMode = false;
        doubleJump = false;
        deathCount = 0;
        idleTimer = 0;
        dialogOpen = false;
        dead = false;

    }

    private void handleEnemyAction(Actor actor) {
        switch (actor.state) {
            case 0:
                if (spritesOverlap(actor, player)) {
                    enemyAttacking = true;
                    floatingTextX = actor.posX + actor.boxValue(2);
                    floatingTextY = actor.posY + actor.boxValue(3);
                    //触碰得越高，得分越多
                    if (player.posY >= 235) {
                        damage = 100;
                    } else if (player.posY >= 220) {
                        damage = 200;
                    } else if (player.posY >= 210) {
                        damage = 300;
                    } else if (player.posY >= 200) {
                        damage = 400;
                    } else if (player.posY >= 190) {
                        damage = 500;
                    } else if (player.posY >= 180) {
                        damage = 600;
                    } else if (player.posY >= 170) {
                        damage = 700;
                    } else if (player.posY >= 150) {
                        damage = 800;
                    } else if (player.posY >= 130) {
                        damage = 900;
                    } else {
                        damage = 1000;
                    }
                    dead = true;
                    attackReady = false;
                    actor.setState(1);
                    // The player is clamped to an anchorY of at least 117 and snapped to 14 px
                    // left of the actor.
                    if (player.anchorY < 117) {
                        player.anchorY = 117;
                    }
                    player.placeAtX(actor.posX - 14);
                    return;
                } else {
                    return;
                }
            case 1:
                endless = false;
                // deathCount counts ticks in this state. The animation changes after tick 6, and
                // bonusAwarded is set only on tick 7 when volume is above 0.
                deathCount++;
                if (deathCount > 6) {
                    actor.setAnimation(1);
                    if (deathCount == 7 && gameScreen.volume > 0) {
                        bonusAwarded = true;
                    }
                }
                attackDelay = 6;
                // For example, with a height of 30 the player counts as above the exit once
                // anchorY reaches 306.
                boolean aboveExit = player.anchorY
                    - player.height
                    + 12 >= 288;
                if (aboveExit) {
                    // dialogOpen makes the snap to y 288 and the 8 px shift happen only once.
                    if (!dialogOpen) {
                        if (player.anchorY != 288) {
                            player.placeAtY(288);
                        }
                        player.anchorX += 8;
                    }
                    dialogOpen = true;

                    // The actor moves to state 2 only after more than 20 ticks and a finished
                    // animation.
                    if (deathCount > 20 && actor.animationDone) {
                        actor.setState(2);
                        actor.setAnimation(2);
                    }
                    return;
                }
                if (deathCount > 6) {
                    movePlayer(2, attackDelay);
                    return;
                }
                return;
            case 2:
                if (player.posX < 200) {
                    movePlayer(4, baseSpeed);
                }
                idleTimer++;
                // advanceRequested makes this fire once, exactly at tick 45, unless frozen is set.
                if (idleTimer == 45 && !frozen && !advanceRequested) {
                    advanceRequested = true;
                    if (gameScreen.volume > 0) {
                        bonusPending = true;
                    }
                }
                return;
            default:
                break;
        }
    }

    //两个会移动的对象相撞后各自掉头
    private void handleSwitchContact(Actor actor) {
        for (int i = 0; i < currentLevel.actors.size(); i++) {
            currentActor = (Actor) currentLevel.actors.elementAt(i);
            if (currentActor.active
                && currentActor.anchorX != actor.anchorX
                && ((currentActor.type == 9 && currentActor.state != 3)
                || currentActor.type == 8
                || currentActor.type == 19)
                && spritesOverlap(currentActor, actor)) {
                actor.setFacingLeft(!actor.facingLeft);
                currentActor.setFacingLeft(!currentActor.facingLeft);

                // After flipping, each actor is pushed 2 px in its new direction, 4 when facing
                // right and 3 when facing left, so the pair separates.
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

                // Only the first collision is handled per call. currentActor is a static field
                // that is overwritten here.
                return;
            }
        }

    }

}
