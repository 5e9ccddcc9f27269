import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
        private boolean running = true;
        private long lastTick;
        private long frameTime;
        private boolean hitBlock;
        private boolean hitPause;
        private boolean bumped;
        private boolean waiting;
        private boolean flashPending;
        private boolean finished;
        private GameMidlet midlet;
        private String[] textLines;

    private Image[] images = new Image[imagePaths.length];

        /**
         * These are static, so the scroll offset is shared by all instances. Each is subtracted
         * from a screen coordinate to get the map coordinate.
         */
        static int scrollX2 = 0; // 卷轴横坐标
        static int scrollY = 0; // 卷轴纵坐标
        private int moveSpeed = 3; // 角色移动速度
        private boolean canMove = true;
        private boolean bossStarted;
        private boolean canAct = true;
        private int effectX, effectY;
        /** 碰撞检测后剩余的可移动距离 */
        private byte bounceSpeed = 0;
        /**
         * These are scratch values rewritten by every tryMove and hitsSolid call. Read them only
         * right after a call.
         */
        private int probeX, lineY, cameraLimit, probeBottom;
        private int doorCol, doorRow;
        private boolean hitAny = false;
        private int maxDash = 10;
        private int dashBase;
        private int acceleration = 1;
        private int dashTicks;
        private int attackDelay;
        private int dashCount = 0;
        private boolean dead;
        private boolean dialogOpen;

        /** 主角 */
        private Actor player;

        private static Level currentLevel = null;
        private boolean frozen = false;
        private boolean hasKey;
        private boolean bubbleMode;
        private boolean doubleJump;

    /** 角色方向：上，下，左，右 */
        private void movePlayer(int dir, int dist) {
        // canAct is cleared on every move. Left and right set it back when canMove is false.
        canAct = false;
        switch (dir) {
            case 1: // 上
                // bounceSpeed is whatever the last tryMove left, so a nonzero gap replaces dist.
                if (bounceSpeed != 0) dist = bounceSpeed;
                player.move(0, -dist);
                player.setFrame(2);
                break;
            case 2: // 下
                if (bounceSpeed != 0) dist = bounceSpeed;
                player.move(0, dist);
                player.setFrame(3);
                return;
            case 3: // 左
                if (canMove) {
                    player.setMirrored(true);
                    player.setFrame(1);
                } else {
                    canAct = true;
                }
                player.move(-dist, 0);
                // tryMove expects the player already displaced by dist. The player is moved back
                // either way, and the move is then redone by the allowed amount.
                if (tryMove(player, 3, dist)) {
                    player.move(dist, 0);
                } else {
                    player.move(dist, 0);
                    if (bounceSpeed != 0) dist = bounceSpeed;
                    // scrollX2 runs from 0 at the left end of the map down to -(currentLevel.width
                    // - 240) at the right. 240 is the screen width and 120 its middle. Example:
                    // width 800 gives a range of 0 to -560.
                    if ( !frozen && scrollX2 < 0) {
                        // With hasKey set, bubbleMode off and doubleJump on, the player moves on
                        // screen instead of scrolling the map.
                        if (hasKey && !bubbleMode && doubleJump) {
                            player.move(-dist, 0);
                        } else if (player.x > 120) // 越过半场
                        {
                            player.move(-dist, 0);
                        } else {
                            scroll(dist, 0);
                        }
                    } else {
                        // At the left end of the map, the player keeps moving until x minus width
                        // reaches 0.
                        if (player.x - player.width > 0) player.move(-dist, 0);
                    }
                }
                // After moving, both sides are probed with moveSpeed. The player is shifted by
                // moveSpeed, or by the reported gap, on each side that reports contact.
                if (this.bossStarted) {
                    if (tryMove(player, 3, moveSpeed)) {
                        player.move(moveSpeed, 0);
                    } else if (bounceSpeed != 0) player.move(bounceSpeed, 0);
                    if (tryMove(player, 4, moveSpeed)) {
                        player.move(-moveSpeed, 0);
                        break;
                    } else if (bounceSpeed != 0) {
                        player.move(-bounceSpeed, 0);
                        break;
                    }
                    break;
                } else {
                    if (tryMove(player, 3, moveSpeed)) {
                        player.move(moveSpeed, 0);
                    } else if (bounceSpeed != 0) player.move(bounceSpeed, 0);
                    if (tryMove(player, 4, moveSpeed)) {
                        player.move(-moveSpeed, 0);
                        break;
                    } else if (bounceSpeed != 0) {
                        player.move(-bounceSpeed, 0);
                        break;
                    }
                }
                break;
            case 4: // 右

                if (canMove) {
                    player.setMirrored(false);
                    player.setFrame(1);
                } else {
                    canAct = true;
                }
                player.move(dist, 0);
                if (tryMove(player, 4, dist)) {
                    player.move(-dist, 0);
                    break;
                }
                player.move(-dist, 0);
                if (bounceSpeed != 0) dist = bounceSpeed;
                // Right scrolling stops once scrollX2 reaches -(width - 240). Past that point, the
                // player moves until its right edge reaches 240.
                if (scrollX2 > -(currentLevel.width - 240)) {
                    if (hasKey && !bubbleMode && doubleJump) {
                        player.move(dist, 0);
                        break;
                    }
                    // Left of the middle the player walks; at or past it the map scrolls instead.
                    if (player.x < 120) // 越过半场
                    {
                        player.move(dist, 0);
                        break;
                    }
                    scroll(-dist, 0);
                } else {
                    if (player.x + player.width < 240) player.move(dist, 0);
                }
                break;
            default:
                break;
        }
        }

    /** 角色/怪物是否触碰地砖检测 */
    private boolean hitsSolid(Actor a) {
        probeX = a.x + a.getBox(2);
        // The probe point is at the box(2) x offset and 10 pixels below the box bottom. Example: y
        // 100 and box(3) 32 give 141, which is row 8. The row uses no scrollY, while the column
        // subtracts scrollX2.
        probeBottom = a.y + a.getBox(3) - 1 + 10; // 判定点下移
        effectX = probeBottom / 16;
        effectY = (probeX - scrollX2) / 16;
        // Returns true if any layer has value 1 at that cell.
        for (int d = 0; d < currentLevel.layers; ++d) {
            if (currentLevel.tileAt(d, effectX, effectY) == 1) return true;
        }

        return false;
    }

    /** 碰撞后停止检测 */
    private boolean tryMove(Actor a, int dir, int dist) {
        // The probe uses the actor's current position, which is treated as already moved by dist
        // toward dir. Adding dist back gives the edge before the move. The method returns true
        // only when that edge was already flush with a solid tile, so no movement is allowed; for
        // up, true also needs state 0, 3 or 5. It returns false with bounceSpeed holding the gap
        // when a tile lies within dist, and false with bounceSpeed 0 when nothing is hit. All
        // scratch fields and bounceSpeed are cleared first, so a gap from an earlier call never
        // carries over.
        probeX = 0;
        lineY = 0;
        cameraLimit = 0;
        probeBottom = 0;
        bounceSpeed = 0;
        switch (dir) {
            case 2: // 下
                // Actors standing still in states 0, 3 or 5 are probed with the alternate box.
                // Moving or airborne actors use the normal box.
                if ((a.state == 0 && a.speedY == 0)
                        || (a.state == 3 && a.speedY == 0)
                        || (a.state == 5 && a.speedY == 0)) {
                    probeX = a.x + a.getAltBox(0) + a.hitInsetAlt;
                    cameraLimit = a.x + a.getAltBox(2) - a.hitInsetAlt - 1;
                    lineY = a.y + a.getAltBox(3) - 1 + dist;
                } else {
                    probeX = a.x + a.getBox(0) + a.hitInsetAlt;
                    cameraLimit = a.x + a.getBox(2) - a.hitInsetAlt - 1;
                    lineY = a.y + a.getBox(3) - 1 + dist;
                }
                int bottom, right;
                bottom = (probeX - scrollX2) / 16;
                // This counts the tile columns the box spans. With probeX - scrollX2 = 20 and
                // cameraLimit - scrollX2 = 47, that is columns 1 to 2, so two columns are tested.
                right = (cameraLimit - scrollX2) / 16 - bottom + 1;
                for (int x = 0; x < right; x++) {
                    effectX = (lineY - scrollY) / 16;
                    effectY = (probeX + (x << 4) - scrollX2) / 16;
                    for (int d = 0; d < currentLevel.layers; ++d) {
                        // Rows past the bottom of the map are caught before tileAt is called.
                        // Falling off the map reports no ground and leaves bounceSpeed 0.
                        if (effectX >= currentLevel.rows) {
                            if ( !dialogOpen && !dead && a.state == 0 && a.speedY == 0) {
                                // A standing actor in state 0 is nudged 4 pixels sideways after
                                // each downward probe. It goes left when hitsSolid finds a solid
                                // tile under its right-edge probe point, and right otherwise.
                                if (hitsSolid(a)) a.move(-4, 0);
                                else a.move(4, 0);
                            }
                            return false;
                        }
                        if (currentLevel.tileAt(d, effectX, effectY) == 1) {
                            // This undoes the -1 and +dist offsets and converts to map
                            // coordinates, giving the pre-move bottom edge to compare with the
                            // tile top at effectX*16.
                            lineY = lineY + 1 - dist;
                            lineY -= scrollY;
                            if (effectX * 16 - lineY == 0) return true;
                            bounceSpeed = (byte) Math.abs(effectX * 16 - lineY);
                            if ( !dialogOpen && !dead && a.state == 0 && a.speedY == 0) {
                                if (hitsSolid(a)) a.move(-4, 0);
                                else a.move(4, 0);
                            }
                            return false;
                        }
                    }
                }

                if ( !dialogOpen && !dead && (a.state == 0 || a.state == 3 || a.state == 5)
                    && a.speedY == 0) {
                    if (hitsSolid(a)) a.move(-4, 0);
                    else a.move(4, 0);
                }
                return false;
            case 1: // 上
                probeX = a.x + a.getAltBox(0) + a.hitInset;
                cameraLimit = a.x + a.getAltBox(2) - a.hitInset - 1;
                lineY = a.y + a.getBox(1) - 1 - dist;
                bottom = (probeX - scrollX2) / 16;
                right = (cameraLimit - scrollX2) / 16 - bottom + 1;

                for (int x = 0; x < right; ++x) {
                    effectX = (lineY - scrollY) / 16;
                    effectY = (probeX + (x << 4) - scrollX2) / 16;
                    for (int layer = 0; layer < currentLevel.layers; ++layer) {
                        // First pass: the alternate box inset by hitInset. On layer 1, any tile
                        // other than -1 and 6 also blocks, at row and column above 0.
                        if (currentLevel.tileAt(layer, effectX, effectY) == 1
                            || (layer == 1 && effectX > 0 && effectY > 0 && currentLevel.tiles[effectX][effectY] != -1 && currentLevel.tiles[effectX][effectY] != 6)) {
                            hitAny = false;
                            lineY = lineY + 1 + dist - scrollY;
                            // Special blocks react only when the head is exactly flush below the
                            // tile and the actor is in state 0, 3 or 5. Any other contact just
                            // reports the gap.
                            if ((a.state == 0 || a.state == 3 || a.state == 5)
                                && effectX * 16 + 16 - lineY == 0) {
                                hitAny = false;
                                // The flag check runs before the tile checks. Flag 5 becomes -2,
                                // or becomes -4 with flashPending set when facing is 0.
                                if (layer == 1 && currentLevel.valueAt(layer, effectX, effectY) == 5 && currentLevel.flags[effectX][effectY] == 5) {
                                    doorCol = effectX;
                                    doorRow = effectY;
                                    if (a.facing != 0) currentLevel.flags[effectX][effectY] = -2;
                                    else {
                                        flashPending = true;
                                        currentLevel.flags[effectX][effectY] = -4;
                                    }
                                }
                                // Each triggered block is rewritten to a negative code so it does
                                // not fire again. markActorDone and releaseActor bracket the spawn
                                // on actor kind 7.
                                if (layer == 1) {
                                    if (currentLevel.tiles[effectX][effectY] == 2) {
                                        hitAny = true;
                                        bumped = true;
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        markActorDone(7, effectX, effectY);
                                        if (a.facing == 0) {
                                            currentLevel.tiles[effectX][effectY] = -2;
                                            // doorRow holds the column and doorCol the row, so
                                            // this turns the tile back into screen coordinates: x
                                            // = column*16 + scrollX2, y = row*16 + scrollY.
                                            spawnLevelActor(2, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        } else {
                                            currentLevel.tiles[effectX][effectY] = -2;
                                            spawnLevelActor(4, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        }
                                        releaseActor(7, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 15) {
                                        hitAny = true;
                                        bumped = true;
                                        markActorDone(7, effectX, effectY);
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -5;
                                        spawnLevelActor(2, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 1, effectX, effectY);
                                        releaseActor(7, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 16) {
                                        hitAny = true;
                                        bumped = true;
                                        markActorDone(7, effectX, effectY);
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        spawnLevelActor(14, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        releaseActor(7, effectX, effectY);
                                    }
                                }
                                if (layer == 1 && currentLevel.tiles[effectX][effectY] == 3) {
                                    hitAny = true;
                                    bumped = true;
                                    markActorDone(7, effectX, effectY);
                                    doorCol = effectX;
                                    doorRow = effectY;
                                    currentLevel.tiles[effectX][effectY] = -2;
                                    spawnLevelActor(12, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                    releaseActor(7, effectX, effectY);
                                }
                                if (layer == 1) {
                                    if (currentLevel.tiles[effectX][effectY] == 19) {
                                        hasKey = true;
                                        hitAny = true;
                                        hitBlock = true;
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        setActorFrame(7, 3, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 5) {
                                        hitAny = true;
                                        hitBlock = true;
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        setActorFrame(7, 1, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 4
                                        || currentLevel.tiles[effectX][effectY] == -4) {
                                        hitAny = true;
                                        hitBlock = true;
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -4;
                                        setActorFrame(7, 1, effectX, effectY);
                                    }
                                }
                                // flashPending is raised only when this contact hit no special
                                // block in the first pass.
                                if ( !hitAny) {
                                    flashPending = true;
                                }
                                return true;
                            }
                            bounceSpeed = (byte) Math.abs(effectX * 16 + 16 - lineY);
                            return false;
                        }
                    }
                }
                // The second pass runs only when the first found nothing. It uses the normal box
                // and value 1 tiles only, and block effects also need valueAt on layer 1 to be 2.
                // It never sets flashPending.
                probeX = a.x + a.getBox(0) + a.hitInset;
                cameraLimit = a.x + a.getBox(2) - a.hitInset - 1;
                lineY = a.y + a.getBox(1) - 1 - dist;
                bottom = (probeX - scrollX2) / 16;
                right = (cameraLimit - scrollX2) / 16 - bottom + 1;
                for (int x = 0; x < right; ++x) {
                    effectX = (lineY - scrollY) / 16;
                    effectY = (probeX + (x << 4) - scrollX2) / 16;
                    for (int layer = 0; layer < currentLevel.layers; ++layer) {
                        if (currentLevel.tileAt(layer, effectX, effectY) == 1) {
                            lineY = lineY + 1 + dist - scrollY;
                            if ((a.state == 0 || a.state == 3 || a.state == 5)
                                && effectX * 16 + 16 - lineY == 0) {
                                if (layer == 1 && currentLevel.valueAt(layer, effectX, effectY) == 5 && currentLevel.flags[effectX][effectY] == 5) {
                                    doorCol = effectX;
                                    doorRow = effectY;
                                    if (a.facing != 0) currentLevel.flags[effectX][effectY] = -2;
                                    else currentLevel.flags[effectX][effectY] = -4;
                                }
                                if (layer == 1 && currentLevel.valueAt(layer, effectX, effectY) == 2) {
                                    if (currentLevel.tiles[effectX][effectY] == 2) {
                                        markActorDone(7, effectX, effectY);
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        if (a.facing == 0) {
                                            currentLevel.tiles[effectX][effectY] = -2;
                                            spawnLevelActor(2, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        } else {
                                            currentLevel.tiles[effectX][effectY] = -2;
                                            spawnLevelActor(4, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        }
                                        releaseActor(7, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 15) {
                                        markActorDone(7, effectX, effectY);
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -5;
                                        spawnLevelActor(2, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 1, effectX, effectY);
                                        releaseActor(7, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 16) {
                                        markActorDone(7, effectX, effectY);
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        spawnLevelActor(14, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                        releaseActor(7, effectX, effectY);
                                    }
                                }
                                if (layer == 1
                                    && currentLevel.valueAt(layer, effectX, effectY) == 2
                                    && currentLevel.tiles[effectX][effectY] == 3) {
                                    markActorDone(7, effectX, effectY);
                                    doorCol = effectX;
                                    doorRow = effectY;
                                    currentLevel.tiles[effectX][effectY] = -2;
                                    spawnLevelActor(12, doorRow * 16 + scrollX2, doorCol * 16 + scrollY, 0, effectX, effectY);
                                    releaseActor(7, effectX, effectY);
                                }
                                if (layer == 1 && currentLevel.valueAt(layer, effectX, effectY) == 2) {
                                    if (currentLevel.tiles[effectX][effectY] == 19) {
                                        hasKey = true;
                                        hitAny = true;
                                        hitBlock = true;
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        setActorFrame(7, 3, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 5) {
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -2;
                                        setActorFrame(7, 1, effectX, effectY);
                                    } else if (currentLevel.tiles[effectX][effectY] == 4
                                        || currentLevel.tiles[effectX][effectY] == -4) {
                                        doorCol = effectX;
                                        doorRow = effectY;
                                        currentLevel.tiles[effectX][effectY] = -4;
                                        setActorFrame(7, 1, effectX, effectY);
                                    }
                                }
                                return true;
                            }
                            bounceSpeed = (byte) Math.abs(effectX * 16 + 16 - lineY);
                            return false;
                        }
                    }
                }
                return false;
            case 3: // 左
                probeX = a.x + a.getBox(0);
                lineY = a.y + a.getBox(1);
                probeBottom = a.y + a.getBox(3) - 1;
                bottom = lineY / 16;
                right = probeBottom / 16 - bottom + 1;

                for (int y = 0; y < right; ++y) {
                    // effectX holds the tile row and effectY the column. The row uses no scroll,
                    // while the column subtracts scrollX2 to turn screen x into map x.
                    effectX = (lineY + (y << 4)) / 16;
                    effectY = (probeX - scrollX2) / 16;
                    for (int d = 0; d < currentLevel.layers; ++d) {
                        if (currentLevel.tileAt(d, effectX, effectY) == 1) {
                            probeX += dist;
                            probeX -= scrollX2;
                            // Example: tile column 3 has its right edge at 64. A pre-move left
                            // edge at map x 70 gives a gap of 6, so only 6 pixels of movement are
                            // allowed. At 64 the edge is flush and the move is refused.
                            if ( ( (effectY + 1) << 4) - probeX == 0) return true;
                            bounceSpeed = (byte) Math.abs( ( (effectY + 1) << 4) - probeX);
                            return false;
                        }
                    }
                }
                return false;
            case 4: // 右
                probeX = a.x + a.getBox(2);
                lineY = a.y + a.getBox(1);
                probeBottom = a.y + a.getBox(3) - 1;
                bottom = lineY / 16;
                right = probeBottom / 16 - bottom + 1;

                for (int y = 0; y < right; ++y) {
                    effectX = (lineY + (y << 4)) / 16;
                    effectY = (probeX - scrollX2) / 16;
                    for (int s = 0; s < currentLevel.layers; ++s) {
                        if (currentLevel.tileAt(s, effectX, effectY) == 1) {
                            probeX -= dist;
                            probeX -= scrollX2;
                            if ( (effectY << 4) - probeX == 0) return true;
                            bounceSpeed = (byte) Math.abs( (effectY << 4) - probeX);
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
        // With the defaults maxDash 10 and acceleration 1, attackDelay starts at 10 + 1*0 = 10.
        dashCount = 0;
        dashBase = maxDash;
        acceleration = 1;
        dashTicks = 0;
        attackDelay = dashBase + acceleration * dashTicks;
    }
}
