import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

	private boolean running = true;
	private long startTime;
	private long lastTime;
	private int state = 0;
	private Actor[] enemies;
	/**
	 * Reused as a signed 4 px step by kinds 12 and 20, so this 8 holds only until one of them
	 * runs.
	 */
	private byte cellSize = 8;
	/**
	 * Vertical step and stepCount increment for kind 12.
	 */
	private byte columnCount = 5;
	private int stage = 1;
	private int gemsPerExtraLife = 100;
	private boolean gameOver3;
	private boolean gameOver4;
	private boolean levelUp;
	private boolean levelDone;
	private boolean gameOver2;
	private boolean bonusReached;
	private boolean paused;
	private boolean ended;
	private MusicPlayer dieTimer;
	private MusicPlayer bgmder;
	private MusicPlayer gameScreen;
	private MusicPlayer pauseScreen;
	private MusicPlayer flashTimer;
	private MusicPlayer endScreen;
	static int frameCounter;
	private boolean bossActive2 = false;
	private int lastScore;
	private String statusText;
	private String hudText;
	private Button hud;
	private Button dazhaoButton;
	private Button fireButton;
	private Button baocunButton;
	private static int[] counters;
	private boolean dying;
	private boolean finishing;
	public static int scrollX = 0;
	private static Actor currentActor;
	private Actor otherActor;
	/**
	 * For the actors updated here, worldX = screenX + scrollX2.
	 */
	static int scrollX2 = 0;
	private boolean bossStarted;
	private int fallSpeed = 8;
	/**
	 * Scratch tile indices written by kind 20 and passed on by kind 16.
	 */
	private int effectX;
	private int effectY;
	/**
	 * When nonzero, it replaces fallSpeed, fallSpeed2 or columnCount as the push step.
	 */
	private byte bounceSpeed = 0;
	/**
	 * doorCol and doorRow both 0 means there is no door.
	 */
	private int doorCol;
	private int doorRow;
	private boolean bulletTime = false;
	/**
	 * Kind 16 moves this many pixels per frame; maxDrop caps stepCount * fallSpeed2.
	 */
	private byte fallSpeed2 = 4;
	private byte maxDrop = 80;
	private int stepThreshold = 12;
	private Actor player;
	private static Level currentLevel = null;
	private int bonusSpeed = 88;
	private boolean bossActive;
	private int attackTicks;
	private int effectFrame;
	private boolean invulnerable;
	/**
	 * Multiplies an actor's speed on a stomp; 1 leaves it unchanged.
	 */
	private byte dashMultiplier = 1;

	// Runs one frame of behaviour for every actor of the current level.
	private void updateActors() {
		for (int i = 0; i < currentLevel.actors.size(); i++) {
			// Actors flagged remove stay in the vector and are only deactivated here, so a flag
			// set during this pass takes effect on the next one. size() is read again on every
			// iteration.
			if ((this.currentActor = (Actor) currentLevel.actors.elementAt(i)).remove) {
				this.currentActor.active = false;
			} else {
				switch (this.currentActor.kind) {
					// Kind 7 is active only while screenX lies within halfWidth of a 240-pixel
					// span starting at -scrollX2. E.g. scrollX2 = -100 and halfWidth = 8 give 92
					// to 348.
					case 7:
						if (this.currentActor.screenX < -GameCanvas.scrollX2 - this.currentActor.halfWidth
								|| this.currentActor.screenX > -GameCanvas.scrollX2 + 240
										+ this.currentActor.halfWidth) {
							this.currentActor.active = false;
						} else {
							this.currentActor.active = true;
						}
						break;

					// These kinds are forced active every frame; kinds not listed keep whatever
					// active value they already have.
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
				// Labelled so break actorSwitch can leave the whole behaviour switch from inside a
				// for loop. A plain break inside those loops only ends the loop, and the actor
				// keeps being processed this frame.
				actorSwitch:
				switch (this.currentActor.kind) {
					case 2:
						Actor dogActor = this.currentActor;
						GameCanvas dogCanvas = this;

						// State 1 on a -5 tile becomes 3, and state 0 becomes 2. Either way the
						// actor moves -16 in y, the tile becomes -3, and layer 1 gets 20 unless it
						// already holds 1. A ready state 1 actor on any other tile is left as it
						// is.
						if (dogActor.state == 1
								&& currentLevel.tiles[dogActor.col][dogActor.row] == -5
								&& dogActor.ready) {
							dogActor.setState(3);
							dogActor.move(0, -16);
							currentLevel.tiles[dogActor.col][dogActor.row] = -3;
							if (currentLevel.tileAt(1, dogActor.col, dogActor.row) != 1) {
								currentLevel.layers[1][dogActor.col][dogActor.row] = 20;
							}
						} else if (dogActor.state == 0 && dogActor.ready) {
							dogActor.setState(2);
							dogActor.move(0, -16);
							currentLevel.tiles[dogActor.col][dogActor.row] = -3;
							if (currentLevel.tileAt(1, dogActor.col, dogActor.row) != 1) {
								currentLevel.layers[1][dogActor.col][dogActor.row] = 20;
							}
						} else if (dogActor.state == 2 || dogActor.state == 3) {
							if (dogCanvas.spritesOverlap(dogActor, dogCanvas.player)) {
								// Only the state 3 form raises bonusSpeed and counters[2]. The
								// counter is bumped before saveItems, so the save sees it.
								if (dogActor.state == 3) {
									dogCanvas.bonusSpeed++;
									GameCanvas.counters[2]++;
									GameCanvas.saveItems();
									dogCanvas.gameOver4 = true;
									dogCanvas.updateSprite(dogActor);
								} else {
									if (dogCanvas.player.state == 5) {
										dogCanvas.updateSprite(dogActor);
									}

									dogCanvas.switchSceneByState();
								}

								dogActor.active = false;
								dogActor.setFacing(false);
								break;
							}
							// When tryMove in direction 2 returns false, the actor is pushed that
							// way by bounceSpeed when nonzero, otherwise by fallSpeed.
							if (!dogCanvas.tryMove(dogActor, 2, dogCanvas.fallSpeed)) {
								if (dogCanvas.bounceSpeed == 0) {
									dogCanvas.pushSprite(dogActor, 2, dogCanvas.fallSpeed);
								} else {
									dogCanvas.pushSprite(dogActor, 2, dogCanvas.bounceSpeed);
								}
							}

							// Direction 4 is pushed while not facing left, and 3 while facing
							// left; a false result turns the actor round.
							if (!dogActor.facingLeft) {
								if (!dogCanvas.pushSprite(dogActor, 4, 3)) {
									dogActor.setFacing(true);
								}
							} else if (!dogCanvas.pushSprite(dogActor, 3, 3)) {
								dogActor.setFacing(false);
							}
						}

						// doorCol and doorRow both 0 means no door. The door box is 16 by 16 at x
						// = doorRow * 16 + scrollX2, y = doorCol * 16 - 16. E.g. doorRow 10,
						// doorCol 5 and scrollX2 -40 give (120, 64).
						if ((dogCanvas.doorCol != 0 || dogCanvas.doorRow != 0)
								&& dogCanvas.overlapsSprite((dogCanvas.doorRow << 4) + GameCanvas.scrollX2,
										(dogCanvas.doorCol << 4) - 16, 16, 16, dogActor)) {
							// The actor's centre, less scrollX2, is compared with doorRow * 16 + 8
							// to pick its facing.
							if (dogActor.x + (dogActor.boundOf(2) - dogActor.boundOf(0)) / 2
									- GameCanvas.scrollX2 > (dogCanvas.doorRow << 4) + 8) {
								dogActor.setFacing(false);
							} else {
								dogActor.setFacing(true);
							}
						}
						break;

					case 4:
						Actor stoneActor = this.currentActor;
						GameCanvas stoneCanvas = this;

						if (stoneActor.state == 0 && stoneActor.ready) {
							stoneActor.setState(1);
							stoneActor.move(0, -16);
							currentLevel.tiles[stoneActor.col][stoneActor.row] = -3;
							if (currentLevel.tileAt(1, stoneActor.col, stoneActor.row) != 1) {
								currentLevel.layers[1][stoneActor.col][stoneActor.row] = 20;
							}
						} else if (stoneActor.state == 1
								&& stoneCanvas.spritesOverlap(stoneActor, stoneCanvas.player)) {
							stoneCanvas.updateSprite(stoneActor);
							stoneCanvas.switchSceneByState();
							stoneActor.active = false;
							stoneActor.setFacing(false);
						}
						break;

					case 7:
						this.updateItem(this.currentActor);
						break;

					case 8:
						Actor moveAxeActor = this.currentActor;
						GameCanvas moveAxeCanvas = this;

						if (moveAxeActor.state == 1) {
							if (moveAxeActor.ready) {
								moveAxeActor.remove = true;
								moveAxeActor.active = false;
							}
						} else if (!moveAxeCanvas.dying) {
							if (moveAxeActor.state == 2) {
								// Knock-out arc: timer rises each frame, moving -4 in y while it
								// is 4 or less and +8 after. From 0 that is four frames up (16 px)
								// before the drop, and past y 345 the actor is removed.
								moveAxeActor.timer++;
								if (moveAxeActor.timer > 4) {
									moveAxeActor.move(0, 8);
								} else {
									moveAxeActor.move(0, -4);
								}

								if (moveAxeActor.y > 345) {
									moveAxeActor.remove = true;
									moveAxeActor.active = false;
								}
							} else if (moveAxeCanvas.bulletTime && moveAxeActor.x >= -40
									&& moveAxeActor.x <= 250) {
								moveAxeCanvas.updateSprite(moveAxeActor);
								moveAxeActor.setFrame(2);
							} else {
								// Touching an active kind 9 variant 3 actor knocks this one out,
								// but the break ends only the search, so the player and enemy
								// checks below still run this frame.
								for (int k = 0; k < currentLevel.actors.size(); ++k) {
									moveAxeCanvas.otherActor = (Actor) currentLevel.actors.elementAt(k);
									if (moveAxeCanvas.otherActor.active
											&& moveAxeCanvas.otherActor.kind == 9
											&& moveAxeCanvas.otherActor.variant == 3
											&& moveAxeCanvas.spritesOverlap(moveAxeActor, moveAxeCanvas.otherActor)) {
										moveAxeCanvas.updateSprite(moveAxeActor);
										moveAxeActor.setFrame(1);
										break;
									}
								}

								// Stomp test: it holds when the actor's y + boundOf(3) - 10 is at
								// least the player's y + boundOf(3) - 8, e.g. 100 + 20 - 10 = 110
								// against 90 + 24 - 8 = 106. While it holds and bossStarted is
								// false, the damage branch below is skipped even without an
								// overlap.
								if (!moveAxeCanvas.bossStarted
										&& moveAxeActor.y + moveAxeActor.boundOf(3) - 10 >= moveAxeCanvas.player.y
												+ moveAxeCanvas.player.boundOf(3) - 8) {
									if (moveAxeCanvas.spritesOverlap(moveAxeActor, moveAxeCanvas.player)) {
										// speed is unchanged while dashMultiplier stays 1.
										moveAxeActor.speed *= moveAxeCanvas.dashMultiplier;
										moveAxeCanvas.updateSprite(moveAxeActor);
										moveAxeActor.setFrame(1);
										moveAxeCanvas.startSpecialAttack();
										break;
									}
								} else if (moveAxeCanvas.spritesOverlap(moveAxeActor, moveAxeCanvas.player)
										&& !moveAxeCanvas.invulnerable) {
									// With bossActive, the touch knocks this actor out instead of
									// calling switchToReserve; invulnerable skips both.
									if (moveAxeCanvas.bossActive) {
										moveAxeCanvas.updateSprite(moveAxeActor);
										moveAxeActor.setFrame(2);
										break;
									}

									moveAxeCanvas.switchToReserve();
								}

								// The scan stops once blocked is set. A hit deactivates that
								// enemies entry, sets ended, and skips this actor's movement via
								// break actorSwitch.
								for (int k = 0; k < moveAxeCanvas.enemies.length && !moveAxeActor.blocked;
										++k) {
									if (moveAxeCanvas.enemies[k].active
											&& moveAxeCanvas.spritesOverlap(moveAxeActor, moveAxeCanvas.enemies[k])) {
										moveAxeCanvas.ended = true;
										moveAxeCanvas.enemies[k].active = false;
										moveAxeCanvas.updateSprite(moveAxeActor);
										moveAxeActor.setFrame(2);
										break actorSwitch;
									}
								}

								if (!moveAxeCanvas.tryMove(moveAxeActor, 2, moveAxeCanvas.fallSpeed)) {
									if (moveAxeCanvas.bounceSpeed == 0) {
										moveAxeCanvas.pushSprite(moveAxeActor, 2, moveAxeCanvas.fallSpeed);
									} else {
										moveAxeCanvas.pushSprite(moveAxeActor, 2, moveAxeCanvas.bounceSpeed);
									}
								}

								if ((moveAxeCanvas.doorCol != 0 || moveAxeCanvas.doorRow != 0)
										&& moveAxeCanvas.overlapsSprite(
												(moveAxeCanvas.doorRow << 4) + GameCanvas.scrollX2,
												(moveAxeCanvas.doorCol << 4) - 16, 16, 16, moveAxeActor)) {
									moveAxeCanvas.updateSprite(moveAxeActor);
									moveAxeActor.setFrame(2);
								} else {
									// worldX is taken from screenX before the moves and screenX is
									// rebuilt from it after, keeping screenX = worldX - scrollX2.
									moveAxeActor.worldX = moveAxeActor.screenX + GameCanvas.scrollX2;
									if (!moveAxeActor.facingLeft) {
										if (!moveAxeCanvas.pushSprite(moveAxeActor, 4, 2)) {
											moveAxeActor.setFacing(true);
										} else {
											// Ledge probe: the actor is shifted 12 px ahead, and a
											// false tryMove in direction 2 there turns it round,
											// or back again if the opposite push fails. The -12
											// move undoes the shift.
											moveAxeActor.move(12, 0);
											if (!moveAxeCanvas.tryMove(moveAxeActor, 2, moveAxeCanvas.fallSpeed)) {
												moveAxeActor.setFacing(true);
												if (!moveAxeCanvas.pushSprite(moveAxeActor, 3, 2)) {
													moveAxeActor.setFacing(false);
												}
											}

											moveAxeActor.move(-12, 0);
										}
									} else if (!moveAxeCanvas.pushSprite(moveAxeActor, 3, 2)) {
										moveAxeActor.setFacing(false);
									} else {
										moveAxeActor.move(-12, 0);
										if (!moveAxeCanvas.tryMove(moveAxeActor, 2, moveAxeCanvas.fallSpeed)) {
											moveAxeActor.setFacing(false);
											if (!moveAxeCanvas.pushSprite(moveAxeActor, 4, 2)) {
												moveAxeActor.setFacing(true);
											}
										}

										moveAxeActor.move(12, 0);
									}

									moveAxeActor.screenX = moveAxeActor.worldX - GameCanvas.scrollX2;
								}
							}
						}
						break;

					case 9:
						// Dormant kind 9 actors are skipped entirely, as are those with screenX
						// below -50.
						if (!this.currentActor.dormant) {
							Actor beetleActor = this.currentActor;
							GameCanvas beetleCanvas = this;

							if (beetleActor.screenX >= -50) {
								// While dying, the only step is removing state 4 actors once
								// ready; this break leaves the whole behaviour switch.
								if (beetleCanvas.dying) {
									if (beetleActor.state == 4 && beetleActor.ready) {
										beetleActor.remove = true;
										beetleActor.active = false;
									}
									break;
								} else if (beetleActor.variant == 3 || beetleActor.variant == 2
										|| beetleActor.variant == 13) {
									for (int k = 0; k < currentLevel.actors.size(); ++k) {
										beetleCanvas.otherActor = (Actor) currentLevel.actors.elementAt(k);
										if (beetleCanvas.otherActor.state != 6
												&& beetleCanvas.otherActor.x != beetleActor.x
												&& beetleCanvas.otherActor.active
												&& beetleCanvas.otherActor.kind == 9
												&& beetleCanvas.otherActor.variant == 3
												&& beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.otherActor)) {
											beetleCanvas.updateSprite(beetleActor);
											beetleActor.setFrame(6);
											beetleCanvas.updateSprite(beetleCanvas.otherActor);
											beetleCanvas.otherActor.setFrame(6);
											break actorSwitch;
										}
									}
								}

								switch (beetleActor.variant) {
									case 1:
										if (beetleActor.state == 5) {
											// Same knock-out arc as kind 8, but removal waits
											// until y passes 355.
											beetleActor.timer++;
											if (beetleActor.timer > 4) {
												beetleActor.move(0, 8);
											} else {
												beetleActor.move(0, -4);
											}

											if (beetleActor.y > 355) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleActor.state == 4) {
											if (beetleActor.ready) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleCanvas.bulletTime && beetleActor.x >= -40
												&& beetleActor.x <= 250) {
											beetleCanvas.updateSprite(beetleActor);
											beetleActor.setFrame(5);
										} else {
											for (int k = 0; k < currentLevel.actors.size(); ++k) {
												beetleCanvas.otherActor = (Actor) currentLevel.actors.elementAt(k);
												if (beetleCanvas.otherActor.active
														&& beetleCanvas.otherActor.kind == 9
														&& beetleCanvas.otherActor.variant == 3
														&& beetleCanvas.spritesOverlap(beetleActor,
																beetleCanvas.otherActor)) {
													beetleCanvas.updateSprite(beetleActor);
													beetleActor.setFrame(4);
													break;
												}
											}

											// state is tested again after the search above, which
											// on a hit calls setFrame(4) and leaves only the loop.
											if (beetleActor.state != 4) {
												// In this variant the damage branch also needs
												// bossStarted to be false, so once bossStarted is
												// set variant 1 never calls switchToReserve.
												if (!beetleCanvas.bossStarted
														&& beetleActor.y + beetleActor.boundOf(3) - 10 >= beetleCanvas.player.y
																+ beetleCanvas.player.boundOf(3) - 8) {
													if (beetleCanvas.spritesOverlap(beetleActor,
															beetleCanvas.player)) {
														beetleActor.speed *= beetleCanvas.dashMultiplier;
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(2);
														beetleActor.setSubState(2);
														beetleCanvas.startSpecialAttack();
														break;
													}
												} else if (!beetleCanvas.bossStarted
														&& beetleCanvas.spritesOverlap(beetleActor,
																beetleCanvas.player)
														&& !beetleCanvas.invulnerable) {
													if (beetleCanvas.bossActive) {
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(5);
														break;
													}

													beetleCanvas.switchToReserve();
												}

												for (int k = 0; k < beetleCanvas.enemies.length && !beetleActor.blocked;
														++k) {
													if (beetleCanvas.enemies[k].active
															&& beetleCanvas.spritesOverlap(beetleActor,
																	beetleCanvas.enemies[k])) {
														beetleCanvas.ended = true;
														beetleCanvas.enemies[k].active = false;
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(4);
														break;
													}
												}

												// Tested again after the enemy loop, which on a hit
												// leaves only the loop.
												if (beetleActor.state != 4) {
													if ((beetleCanvas.doorCol != 0 || beetleCanvas.doorRow != 0)
															&& beetleCanvas.overlapsSprite(
																	(beetleCanvas.doorRow << 4) + GameCanvas.scrollX2,
																	(beetleCanvas.doorCol << 4) - 16, 16, 16,
																	beetleActor)) {
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(5);
													} else {
														beetleActor.worldX = beetleActor.screenX + GameCanvas.scrollX2;

														// Walking sits in the else-if chain here, so it runs
														// only on frames where tryMove in direction 2
														// returns true; kind 8 walks every frame.
														if (!beetleCanvas.tryMove(beetleActor, 2,
																beetleCanvas.fallSpeed)) {
															if (beetleCanvas.bounceSpeed == 0) {
																beetleCanvas.pushSprite(beetleActor, 2,
																		beetleCanvas.fallSpeed);
															} else {
																beetleCanvas.pushSprite(beetleActor, 2,
																		beetleCanvas.bounceSpeed);
															}
														} else if (!beetleActor.facingLeft) {
															if (!beetleCanvas.pushSprite(beetleActor, 4, 2)) {
																beetleActor.setFacing(true);
															} else {
																beetleActor.move(12, 0);
																if (!beetleCanvas.tryMove(beetleActor, 2,
																		beetleCanvas.fallSpeed)) {
																	beetleActor.setFacing(true);
																	if (!beetleCanvas.pushSprite(beetleActor, 3, 2)) {
																		beetleActor.setFacing(false);
																	}
																}

																beetleActor.move(-12, 0);
															}
														} else if (!beetleCanvas.pushSprite(beetleActor, 3, 2)) {
															beetleActor.setFacing(false);
														} else {
															beetleActor.move(-12, 0);
															if (!beetleCanvas.tryMove(beetleActor, 2,
																	beetleCanvas.fallSpeed)) {
																beetleActor.setFacing(false);
																if (!beetleCanvas.pushSprite(beetleActor, 4, 2)) {
																	beetleActor.setFacing(true);
																}
															}

															beetleActor.move(12, 0);
														}

														beetleActor.screenX = beetleActor.worldX - GameCanvas.scrollX2;
													}
												}
											}
										}
										break;

									case 2:
										if (beetleActor.state == 6) {
											beetleActor.timer++;
											if (beetleActor.timer > 4) {
												beetleActor.move(0, 8);
											} else {
												beetleActor.move(0, -4);
											}

											if (beetleActor.y > 355) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleCanvas.bulletTime && beetleActor.x >= -40
												&& beetleActor.x <= 250) {
											beetleCanvas.updateSprite(beetleActor);
											beetleActor.setFrame(6);
										} else if (beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.player)
												&& !beetleCanvas.invulnerable) {
											if (beetleCanvas.bossActive) {
												beetleCanvas.updateSprite(beetleActor);
												beetleActor.setFrame(6);
											} else {
												beetleActor.timer = 0;
												beetleActor.setFrame(3);
												beetleActor.setSubState(3);
												// setFacing(false) when the player's x + boundOf(0)
												// + 6 is at or below the actor's x + boundOf(0) +
												// 10, otherwise setFacing(true).
												if (beetleCanvas.player.x + beetleCanvas.player.boundOf(0) + 6 <= beetleActor.x
														+ beetleActor.boundOf(0) + 10) {
													beetleActor.setFacing(false);
												} else {
													beetleActor.setFacing(true);
												}
											}
										} else {
											// Without contact, waitTimer counts frames. On the
											// 61st increment it resets and sets subState 13.
											// Variant 2 makes no move of its own here.
											beetleActor.waitTimer++;
											if (beetleActor.waitTimer > 60) {
												beetleActor.waitTimer = 0;
												beetleActor.setFrame(3);
												beetleActor.setSubState(13);
											} else {
												for (int k = 0; k < beetleCanvas.enemies.length
														&& !beetleActor.blocked; ++k) {
													if (beetleCanvas.enemies[k].active
															&& beetleCanvas.spritesOverlap(beetleActor,
																	beetleCanvas.enemies[k])) {
														beetleCanvas.ended = true;
														beetleCanvas.enemies[k].active = false;
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(6);
														break;
													}
												}

												if ((beetleCanvas.doorCol != 0 || beetleCanvas.doorRow != 0)
														&& beetleCanvas.overlapsSprite(
																(beetleCanvas.doorRow << 4) + GameCanvas.scrollX2,
																(beetleCanvas.doorCol << 4) - 16, 16, 16,
																beetleActor)) {
													beetleCanvas.updateSprite(beetleActor);
													beetleActor.setFrame(6);
												}
											}
										}
										break;

									case 3:
										if (beetleActor.state == 6) {
											beetleActor.timer++;
											if (beetleActor.timer > 4) {
												beetleActor.move(0, 8);
											} else {
												beetleActor.move(0, -4);
											}

											if (beetleActor.y > 355) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleActor.state == 4) {
											if (beetleActor.ready) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleCanvas.bulletTime && beetleActor.x >= -40
												&& beetleActor.x <= 250) {
											beetleCanvas.updateSprite(beetleActor);
											beetleActor.setFrame(6);
										} else {
											// The else-if below increments timer on every
											// evaluation, hit or not, and passes only once the old
											// value exceeds 5. Starting from 0, the first six
											// evaluations see 0 to 5 and cannot hurt the player;
											// the seventh can.
											if (!beetleCanvas.bossStarted
													&& beetleActor.y + beetleActor.boundOf(1) >= beetleCanvas.player.y
															+ beetleCanvas.player.boundOf(3) - 8) {
												if (beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.player)) {
													beetleCanvas.startSpecialAttack();
													// A stomp turns variant 3 into variant 2. The break
													// leaves the variant switch and ends this actor's
													// frame.
													beetleActor.variant = 2;
													beetleActor.setFrame(2);
													break;
												}
											} else if (beetleActor.timer++ > 5
													&& beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.player)
													&& !beetleCanvas.invulnerable) {
												if (beetleCanvas.bossActive) {
													beetleCanvas.updateSprite(beetleActor);
													beetleActor.setFrame(6);
													break;
												}

												beetleCanvas.switchToReserve();
											}

											for (int k = 0; k < beetleCanvas.enemies.length && !beetleActor.blocked;
													++k) {
												if (beetleCanvas.enemies[k].active
														&& beetleCanvas.spritesOverlap(beetleActor,
																beetleCanvas.enemies[k])) {
													beetleCanvas.ended = true;
													beetleCanvas.enemies[k].active = false;
													beetleCanvas.updateSprite(beetleActor);
													beetleActor.setFrame(6);
													break;
												}
											}

											if ((beetleCanvas.doorCol != 0 || beetleCanvas.doorRow != 0)
													&& beetleCanvas.overlapsSprite(
															(beetleCanvas.doorRow << 4) + GameCanvas.scrollX2,
															(beetleCanvas.doorCol << 4) - 16, 16, 16, beetleActor)) {
												beetleCanvas.updateSprite(beetleActor);
												beetleActor.setFrame(6);
											} else {
												beetleActor.worldX = beetleActor.screenX + GameCanvas.scrollX2;
												if (!beetleCanvas.tryMove(beetleActor, 2, beetleCanvas.fallSpeed)) {
													if (beetleCanvas.bounceSpeed == 0) {
														beetleCanvas.pushSprite(beetleActor, 2, beetleCanvas.fallSpeed);
													} else {
														beetleCanvas.pushSprite(beetleActor, 2,
																beetleCanvas.bounceSpeed);
													}
												}

												if (!beetleActor.facingLeft) {
													// Variant 3 pushes 10 px sideways per frame instead
													// of 2, with no ledge probe.
													if (!beetleCanvas.pushSprite(beetleActor, 4, 10)) {
														beetleActor.setFacing(true);
													}
												} else if (!beetleCanvas.pushSprite(beetleActor, 3, 10)) {
													beetleActor.setFacing(false);
												}

												beetleActor.screenX = beetleActor.worldX - GameCanvas.scrollX2;
												// The left-edge turn uses x - scrollX2, not screenX.
												if (beetleActor.x - GameCanvas.scrollX2 <= 10) {
													beetleActor.setFacing(true);
												}
											}
										}
										break;

									case 13:
										if (beetleActor.state == 6) {
											beetleActor.timer++;
											if (beetleActor.timer > 4) {
												beetleActor.move(0, 8);
											} else {
												beetleActor.move(0, -4);
											}

											if (beetleActor.y > 355) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else if (beetleActor.state == 4) {
											if (beetleActor.ready) {
												beetleActor.remove = true;
												beetleActor.active = false;
											}
										} else {
											beetleActor.waitTimer++;
											// waitTimer resets every 11th frame. That frame sets
											// subState 1 and skips the bulletTime and contact
											// checks.
											if (beetleActor.waitTimer > 10) {
												beetleActor.waitTimer = 0;
												beetleActor.setFrame(1);
												beetleActor.setSubState(1);
											} else if (beetleCanvas.bulletTime && beetleActor.x >= -40
													&& beetleActor.x <= 250) {
												beetleCanvas.updateSprite(beetleActor);
												beetleActor.setFrame(6);
											} else {
												// Same grace as variant 3: the timer++ test only
												// lets a touch call switchToReserve from its seventh
												// evaluation counted from 0.
												if (!beetleCanvas.bossStarted
														&& beetleActor.y + beetleActor.boundOf(1) >= beetleCanvas.player.y
																+ beetleCanvas.player.boundOf(3) - 8) {
													if (beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.player)) {
														beetleCanvas.startSpecialAttack();
														beetleActor.variant = 2;
														beetleActor.setFrame(2);
														break;
													}
												} else if (beetleActor.timer++ > 5
														&& beetleCanvas.spritesOverlap(beetleActor, beetleCanvas.player)
														&& !beetleCanvas.invulnerable) {
													if (beetleCanvas.bossActive) {
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(6);
														break;
													}

													beetleCanvas.switchToReserve();
												}

												for (int k = 0; k < beetleCanvas.enemies.length && !beetleActor.blocked;
														++k) {
													if (beetleCanvas.enemies[k].active
															&& beetleCanvas.spritesOverlap(beetleActor,
																	beetleCanvas.enemies[k])) {
														beetleCanvas.ended = true;
														beetleCanvas.enemies[k].active = false;
														beetleCanvas.updateSprite(beetleActor);
														beetleActor.setFrame(6);
														break;
													}
												}

												if ((beetleCanvas.doorCol != 0 || beetleCanvas.doorRow != 0)
														&& beetleCanvas.overlapsSprite(
																(beetleCanvas.doorRow << 4) + GameCanvas.scrollX2,
																(beetleCanvas.doorCol << 4) - 16, 16, 16, beetleActor)) {
													beetleCanvas.updateSprite(beetleActor);
													beetleActor.setFrame(6);
												} else {
													// No move lies between these two assignments, so
													// screenX keeps its value and variant 13 does not
													// walk here; only the left-edge check can turn it.
													beetleActor.worldX = beetleActor.screenX + GameCanvas.scrollX2;
													beetleActor.screenX = beetleActor.worldX - GameCanvas.scrollX2;
													if (beetleActor.x - GameCanvas.scrollX2 <= 10) {
														beetleActor.setFacing(true);
													}
												}
											}
										}
								}
							}
						}
						break;

					case 10:
						// No behaviour runs for kind 10 while finishing is set.
						if (!this.finishing) {
							this.handleEnemyAction(this.currentActor);
						}
						break;

					case 12:
						Actor wireToolActor = this.currentActor;
						GameCanvas wireToolCanvas = this;

						if (wireToolActor.state == 0 && wireToolActor.ready) {
							wireToolActor.setState(1);
							wireToolActor.move(0, -16);
							currentLevel.tiles[wireToolActor.col][wireToolActor.row] = -3;
							if (currentLevel.tileAt(1, wireToolActor.col, wireToolActor.row) != 1) {
								currentLevel.layers[1][wireToolActor.col][wireToolActor.row] = 20;
							}
						} else if (wireToolActor.state == 1) {
							if (wireToolCanvas.spritesOverlap(wireToolActor, wireToolCanvas.player)) {
								// While dying the pickup is ignored and the actor stays active.
								if (wireToolCanvas.dying) {
									break;
								}

								// Picking this up sets bossActive and restarts attackTicks and
								// effectFrame at 0.
								wireToolCanvas.bossActive = true;
								wireToolCanvas.attackTicks = 0;
								wireToolCanvas.effectFrame = 0;
								wireToolCanvas.updateSprite(wireToolActor);
								wireToolActor.active = false;
							} else if (!wireToolActor.facingLeft) {
								// cellSize is overwritten as a signed horizontal step here and in
								// kind 20, so its initial 8 lasts only until the first such actor
								// runs. columnCount, 5, is the vertical step.
								wireToolCanvas.cellSize = 4;
								if (wireToolActor.velocity == 2) {
									// In velocity 2, a false tryMove steps by bounceSpeed (if
									// nonzero) or columnCount in y and may turn; a true one sets
									// velocity 1 and steps -columnCount in y.
									if (!wireToolCanvas.tryMove(wireToolActor, 2, wireToolCanvas.columnCount)) {
										if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.move(wireToolCanvas.cellSize,
													wireToolCanvas.bounceSpeed);
										} else {
											wireToolActor.move(wireToolCanvas.cellSize,
													wireToolCanvas.columnCount);
										}

										// It turns when tryMove in direction 4 returns true, or
										// always while bounceSpeed is nonzero; either way
										// stepCount resets and velocity becomes 1.
										if (wireToolCanvas.tryMove(wireToolActor, 4, wireToolCanvas.cellSize)) {
											wireToolActor.facingLeft = true;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 1;
										} else if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.facingLeft = true;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 1;
										}
									} else {
										wireToolActor.stepCount = 0;
										wireToolActor.velocity = 1;
										wireToolActor.move(wireToolCanvas.cellSize,
												-wireToolCanvas.columnCount);
									}
								} else if (wireToolActor.velocity == 1) {
									// stepCount grows by columnCount per frame. With 5 and a
									// stepThreshold of 12 it reads 5 and 10 on two frames that
									// move -5 in y, then 15 on the third, which sets velocity 2
									// and moves +5 in y.
									wireToolActor.stepCount += wireToolCanvas.columnCount;
									if (wireToolActor.stepCount < wireToolCanvas.stepThreshold) {
										wireToolActor.move(wireToolCanvas.cellSize, -wireToolCanvas.columnCount);
										if (wireToolCanvas.tryMove(wireToolActor, 4, wireToolCanvas.cellSize)) {
											wireToolActor.facingLeft = true;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 2;
										} else if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.facingLeft = true;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 2;
										}
									} else {
										wireToolActor.stepCount = 0;
										wireToolActor.velocity = 2;
										wireToolActor.move(wireToolCanvas.cellSize, wireToolCanvas.columnCount);
									}
								}

								// Leaving the y range -4 to 324 deactivates the actor without
								// setting remove.
								if (wireToolActor.y < -4 || wireToolActor.y > 324) {
									wireToolActor.active = false;
									break;
								}
							} else {
								wireToolCanvas.cellSize = -4;
								if (wireToolActor.velocity == 2) {
									if (!wireToolCanvas.tryMove(wireToolActor, 2, wireToolCanvas.columnCount)) {
										if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.move(wireToolCanvas.cellSize,
													wireToolCanvas.bounceSpeed);
										} else {
											wireToolActor.move(wireToolCanvas.cellSize,
													wireToolCanvas.columnCount);
										}

										if (wireToolCanvas.tryMove(wireToolActor, 3, wireToolCanvas.cellSize)) {
											wireToolActor.facingLeft = false;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 1;
										} else if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.facingLeft = false;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 1;
										}
									} else {
										wireToolActor.stepCount = 0;
										wireToolActor.velocity = 1;
										wireToolActor.move(wireToolCanvas.cellSize,
												-wireToolCanvas.columnCount);
									}
								} else if (wireToolActor.velocity == 1) {
									wireToolActor.stepCount += wireToolCanvas.columnCount;
									if (wireToolActor.stepCount < wireToolCanvas.stepThreshold) {
										wireToolActor.move(wireToolCanvas.cellSize, -wireToolCanvas.columnCount);
										if (wireToolCanvas.tryMove(wireToolActor, 3, wireToolCanvas.cellSize)) {
											wireToolActor.facingLeft = false;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 2;
										} else if (wireToolCanvas.bounceSpeed != 0) {
											wireToolActor.facingLeft = false;
											wireToolActor.stepCount = 0;
											wireToolActor.velocity = 2;
										}
									} else {
										wireToolActor.stepCount = 0;
										wireToolActor.velocity = 2;
										wireToolActor.move(wireToolCanvas.cellSize, wireToolCanvas.columnCount);
									}
								}

								if (wireToolActor.y < -4 || wireToolActor.y > 324) {
									wireToolActor.active = false;
									break;
								}
							}
						}
						break;

					case 14:
						Actor exitActor = this.currentActor;
						GameCanvas exitCanvas = this;

						if (exitActor.state == 0 && exitActor.ready) {
							exitActor.setState(1);
							exitActor.move(0, -16);
							currentLevel.tiles[exitActor.col][exitActor.row] = -3;
							if (currentLevel.tileAt(1, exitActor.col, exitActor.row) != 1) {
								currentLevel.layers[1][exitActor.col][exitActor.row] = 20;
							}
						} else if (exitActor.state == 1
								&& exitCanvas.spritesOverlap(exitActor, exitCanvas.player)) {
							exitCanvas.bonusReached = true;
							exitCanvas.updateSprite(exitActor);
							// counters[1] and stage are bumped before saveItems, so the save
							// includes them.
							GameCanvas.counters[1] = GameCanvas.counters[1] + 1;
							exitCanvas.stage++;
							GameCanvas.saveItems();
							exitActor.active = false;
							exitActor.setFacing(false);
						}
						break;

					case 15:
						this.handleEnemyTurn(this.currentActor);
						break;

					case 16:
						Actor spikeActor = this.currentActor;
						GameCanvas spikeCanvas = this;

						if (!this.dying) {
							if (spikeCanvas.bulletTime && spikeActor.x >= -40 && spikeActor.x <= 250) {
								spikeCanvas.updateSprite(spikeActor);
								// effectX and effectY are the fields last written by a kind 20
								// actor, so the values passed here come from whichever one ran
								// last.
								this.spawnTimedActor(9, spikeActor.x - 10, spikeActor.y + 20, 5,
										spikeCanvas.effectX, spikeCanvas.effectY, spikeActor.screenX + 2);
								spikeActor.remove = true;
							} else {
								if (!spikeCanvas.bossStarted
										&& spikeActor.y + spikeActor.boundOf(1) + 15 >= spikeCanvas.player.y
												+ spikeCanvas.player.boundOf(3)) {
									if (spikeCanvas.spritesOverlap(spikeActor, spikeCanvas.player)) {
										spikeActor.speed *= spikeCanvas.dashMultiplier;
										spikeCanvas.updateSprite(spikeActor);
										spikeActor.move(0, spikeCanvas.fallSpeed2);
										this.spawnTimedActor(9, spikeActor.x, spikeActor.y, 1, spikeCanvas.effectX,
												spikeCanvas.effectY, spikeActor.screenX + 2);
										spikeActor.remove = true;
										spikeCanvas.startSpecialAttack();
										break;
									}
								} else if (spikeCanvas.spritesOverlap(spikeActor, spikeCanvas.player)
										&& !spikeCanvas.invulnerable) {
									if (spikeCanvas.bossActive) {
										spikeCanvas.updateSprite(spikeActor);
										this.spawnTimedActor(9, spikeActor.x - 10, spikeActor.y + 20, 5,
												spikeCanvas.effectX, spikeCanvas.effectY, spikeActor.screenX + 2);
										spikeActor.remove = true;
										break;
									}

									spikeCanvas.switchToReserve();
								}

								for (int k = 0; k < spikeCanvas.enemies.length && !spikeActor.blocked; ++k) {
									if (spikeCanvas.enemies[k].active
											&& spikeCanvas.spritesOverlap(spikeActor, spikeCanvas.enemies[k])) {
										spikeCanvas.ended = true;
										spikeCanvas.enemies[k].active = false;
										spikeCanvas.updateSprite(spikeActor);
										this.spawnTimedActor(9, spikeActor.x - 10, spikeActor.y + 20, 5,
												spikeCanvas.effectX, spikeCanvas.effectY, spikeActor.screenX + 2);
										spikeActor.remove = true;
										// This break leaves only the loop, so the spike still
										// moves this frame after being flagged for removal.
										break;
									}
								}

								spikeActor.worldX = spikeActor.screenX + GameCanvas.scrollX2;
								if (spikeActor.velocity == 1) {
									spikeActor.stepCount++;
									// Rising stops when stepCount * fallSpeed2 reaches maxDrop.
									// With 4 and 80 that is the 20th frame, after 19 frames of -4
									// in y (76 px).
									if (spikeActor.stepCount * spikeCanvas.fallSpeed2 >= spikeCanvas.maxDrop) {
										spikeActor.stepCount = 0;
										spikeActor.velocity = 2;
										spikeActor.move(0, spikeCanvas.fallSpeed2);
									} else {
										spikeActor.move(0, -spikeCanvas.fallSpeed2);
									}
								} else if (spikeActor.velocity == 2) {
									spikeActor.stepCount++;
									// Dropping goes on while tryMove returns false and stepCount *
									// fallSpeed2 stays at or below maxDrop; otherwise the actor
									// moves -8 in y and starts rising again.
									if (!spikeCanvas.tryMove(spikeActor, 2, spikeCanvas.fallSpeed2)
											&& spikeActor.stepCount * spikeCanvas.fallSpeed2 <= spikeCanvas.maxDrop) {
										if (spikeCanvas.bounceSpeed != 0) {
											spikeActor.move(0, spikeCanvas.bounceSpeed);
										} else {
											spikeActor.move(0, spikeCanvas.fallSpeed2);
										}
									} else {
										spikeActor.stepCount = 0;
										spikeActor.velocity = 1;
										spikeActor.move(0, -8);
									}
								}

								spikeActor.screenX = spikeActor.worldX - GameCanvas.scrollX2;
							}
						}
						break;

					case 17:
						Actor waspActor = this.currentActor;
						GameCanvas waspCanvas = this;

						if (this.dying) {
							waspActor.setState(0);
						} else if (waspActor.state == 2) {
							waspActor.timer++;
							if (waspActor.timer > 4) {
								waspActor.move(0, 8);
							} else {
								waspActor.move(0, -4);
							}

							if (waspActor.y > 345) {
								waspActor.remove = true;
								waspActor.active = false;
							}
						} else if (waspCanvas.bulletTime && waspActor.x >= -40 && waspActor.x <= 250) {
							waspCanvas.updateSprite(waspActor);
							waspActor.setFrame(2);
						} else {
							if (!waspCanvas.bossStarted
									&& waspActor.y + waspActor.boundOf(3) - 10 >= waspCanvas.player.y
											+ waspCanvas.player.boundOf(3) - 8) {
								if (waspCanvas.spritesOverlap(waspActor, waspCanvas.player)) {
									waspActor.speed *= waspCanvas.dashMultiplier;
									waspCanvas.updateSprite(waspActor);
									waspActor.setFrame(2);
									waspCanvas.startSpecialAttack();
									break;
								}
							} else if (waspCanvas.spritesOverlap(waspActor, waspCanvas.player)
									&& !waspCanvas.invulnerable) {
								if (waspCanvas.bossActive) {
									waspCanvas.updateSprite(waspActor);
									waspActor.setFrame(2);
									break;
								}

								waspCanvas.switchToReserve();
							}

							for (int k = 0; k < waspCanvas.enemies.length && !waspActor.blocked; ++k) {
								if (waspCanvas.enemies[k].active
										&& waspCanvas.spritesOverlap(waspActor, waspCanvas.enemies[k])) {
									waspCanvas.ended = true;
									waspCanvas.enemies[k].active = false;
									waspCanvas.updateSprite(waspActor);
									waspActor.setFrame(2);
									break;
								}
							}

							switch (waspActor.variant) {
								case 1:
									// frozen follows scrollX2 each frame: set below -1200, and
									// cleared (with a stepCount reset) from -1200 up. While
									// frozen, the only move is 4 px left, made when screenX is
									// above 1000.
									if (GameCanvas.scrollX2 < -1200) {
										waspActor.frozen = true;
									}

									if (GameCanvas.scrollX2 >= -1200) {
										waspActor.frozen = false;
										waspActor.stepCount = 0;
									}

									if (waspActor.frozen) {
										if (waspActor.screenX > 1000) {
											waspActor.worldX = waspActor.screenX + GameCanvas.scrollX2;
											waspActor.move(-4, 0);
											waspActor.setFacing(true);
											waspActor.screenX = waspActor.worldX - GameCanvas.scrollX2;
										}
									} else {
										waspActor.worldX = waspActor.screenX + GameCanvas.scrollX2;
										// Patrols 100 px either side of the player at 4 px per
										// frame, turning when it passes those bounds.
										if (waspActor.facingLeft) {
											if (waspActor.x < waspCanvas.player.x - 100) {
												waspActor.move(4, 0);
												waspActor.setFacing(false);
											} else {
												waspActor.move(-4, 0);
											}
										} else if (waspActor.x > waspCanvas.player.x + 100) {
											waspActor.move(-4, 0);
											waspActor.setFacing(true);
										} else {
											waspActor.move(4, 0);
										}

										waspActor.screenX = waspActor.worldX - GameCanvas.scrollX2;
										// timer alternates between 0 and 1, so each heading starts
										// one attack. Facing left it fires once player.x >= x -
										// 85, otherwise once player.x <= x + 85; each sets
										// subState 4 and state 1.
										if (waspActor.timer == 0 && waspActor.facingLeft
												&& waspCanvas.player.x >= waspActor.x - 85) {
											waspActor.timer = 1;
											waspActor.setSubState(4);
											waspActor.setState(1);
										} else if (waspActor.timer == 1 && !waspActor.facingLeft
												&& waspActor.x + 85 >= waspCanvas.player.x) {
											waspActor.timer = 0;
											waspActor.setSubState(4);
											waspActor.setState(1);
											break;
										}
									}

									break;

								case 4:
									// spawnTrigger runs on every frame where animation is 5, 40 px
									// above, and either 40 px left of x or 5 px right.
									if (waspActor.animation == 5) {
										if (waspActor.facingLeft) {
											this.spawnTrigger(18, waspActor.x - 40, waspActor.y - 40,
													waspActor.facingLeft);
										} else {
											this.spawnTrigger(18, waspActor.x + 5, waspActor.y - 40,
													waspActor.facingLeft);
										}
									}

									if (waspActor.ready) {
										waspActor.setSubState(1);
										waspActor.setState(0);
									}
									break;
							}
						}
						break;

					case 18:
						Actor boltActor = this.currentActor;
						GameCanvas boltCanvas = this;

						// A bolt is removed on contact even with bossActive; only the
						// switchToReserve call is skipped.
						if (this.spritesOverlap(boltActor, boltCanvas.player) && !boltCanvas.invulnerable) {
							boltActor.remove = true;
							if (!boltCanvas.bossActive) {
								boltCanvas.switchToReserve();
							}
						} else {
							if (boltActor.facingLeft) {
								boltActor.move(-2, 0);
							} else {
								boltActor.move(2, 0);
							}

							// A true tryMove in direction 2 removes the bolt, and a false one
							// pushes it by 8 or bounceSpeed. This push uses a literal 8, not
							// fallSpeed.
							if (!boltCanvas.tryMove(boltActor, 2, boltCanvas.fallSpeed)) {
								if (boltCanvas.bounceSpeed == 0) {
									boltCanvas.pushSprite(boltActor, 2, 8);
								} else {
									boltCanvas.pushSprite(boltActor, 2, boltCanvas.bounceSpeed);
								}
							} else {
								boltActor.remove = true;
							}

							// Also removed once y reaches 320.
							if (boltActor.y >= 320) {
								boltActor.remove = true;
							}
						}
						break;

					case 19:
						Actor eggActor = this.currentActor;
						GameCanvas eggCanvas = this;

						if (!this.dying) {
							if (eggActor.state == 4) {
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
							} else if (eggCanvas.bulletTime && eggActor.x >= -40 && eggActor.x <= 250) {
								eggCanvas.updateSprite(eggActor);
								eggActor.setFrame(4);
							} else {
								for (int j1 = 0; j1 < currentLevel.actors.size(); ++j1) {
									eggCanvas.otherActor = (Actor) currentLevel.actors.elementAt(j1);
									if (eggCanvas.otherActor.active
											&& eggCanvas.otherActor.kind == 9
											&& eggCanvas.otherActor.variant == 3
											&& eggCanvas.spritesOverlap(eggActor, eggCanvas.otherActor)) {
										eggCanvas.updateSprite(eggActor);
										eggActor.setFrame(4);
										break actorSwitch;
									}
								}

								// Kind 19 has no stomp branch. A touch always calls
								// switchToReserve unless invulnerable or bossActive is set.
								if (eggCanvas.spritesOverlap(eggActor, eggCanvas.player)
										&& !eggCanvas.invulnerable) {
									if (eggCanvas.bossActive) {
										eggCanvas.updateSprite(eggActor);
										eggActor.setFrame(4);
										break;
									}

									eggCanvas.switchToReserve();
								}

								for (int k = 0; k < eggCanvas.enemies.length && !eggActor.blocked; ++k) {
									if (eggCanvas.enemies[k].active
											&& eggCanvas.spritesOverlap(eggActor, eggCanvas.enemies[k])) {
										eggCanvas.ended = true;
										eggCanvas.enemies[k].active = false;
										eggCanvas.updateSprite(eggActor);
										eggActor.setFrame(4);
										break actorSwitch;
									}
								}

								switch (eggActor.variant) {
									case 1:
										// Touching the door knocks the actor out but does not stop
										// the walking code below this frame.
										if ((eggCanvas.doorCol != 0 || eggCanvas.doorRow != 0)
												&& eggCanvas.overlapsSprite(
														(eggCanvas.doorRow << 4) + GameCanvas.scrollX2,
														(eggCanvas.doorCol << 4) - 16, 16, 16, eggActor)) {
											eggCanvas.updateSprite(eggActor);
											eggActor.setFrame(4);
										}

										eggActor.worldX = eggActor.screenX + GameCanvas.scrollX2;
										// state 1 waits for ready, then sets subState 5 and state
										// 2; other states walk with a 16 px ledge probe.
										if (eggActor.state == 1) {
											if (eggActor.ready) {
												eggActor.setSubState(5);
												eggActor.setState(2);
											}
										} else {
											if (!eggCanvas.tryMove(eggActor, 2, eggCanvas.fallSpeed)) {
												if (eggCanvas.bounceSpeed == 0) {
													eggCanvas.pushSprite(eggActor, 2, eggCanvas.fallSpeed);
												} else {
													eggCanvas.pushSprite(eggActor, 2, eggCanvas.bounceSpeed);
												}
											}

											if (!eggActor.facingLeft) {
												if (!eggCanvas.pushSprite(eggActor, 4, 2)) {
													eggActor.setFacing(true);
												} else {
													eggActor.move(16, 0);
													if (!eggCanvas.tryMove(eggActor, 2, eggCanvas.fallSpeed)) {
														eggActor.setFacing(true);
														if (!eggCanvas.pushSprite(eggActor, 3, 2)) {
															eggActor.setFacing(false);
														}
													}

													eggActor.move(-16, 0);
												}
											} else if (!eggCanvas.pushSprite(eggActor, 3, 2)) {
												eggActor.setFacing(false);
											} else {
												eggActor.move(-16, 0);
												if (!eggCanvas.tryMove(eggActor, 2, eggCanvas.fallSpeed)) {
													eggActor.setFacing(false);
													if (!eggCanvas.pushSprite(eggActor, 4, 2)) {
														eggActor.setFacing(true);
													}
												}

												eggActor.move(16, 0);
											}

											eggActor.screenX = eggActor.worldX - GameCanvas.scrollX2;
										}
										break;

									case 5:
										if (eggActor.state == 3) {
											if (eggActor.ready) {
												eggActor.setSubState(1);
												eggActor.setState(0);
											}
										}
										break;
								}
							}
						}
						break;

					case 20:
						Actor axeActor = this.currentActor;
						GameCanvas axeCanvas = this;

						if (!this.dying) {
							if (axeActor.state == 1 || axeActor.state == 2) {
								axeActor.timer++;
								if (axeActor.timer > 4) {
									axeActor.move(0, 8);
								} else {
									axeActor.move(0, -4);
								}

								if (axeActor.y > 345) {
									axeActor.remove = true;
									axeActor.active = false;
								}
							} else if (axeCanvas.bulletTime && axeActor.x >= -40 && axeActor.x <= 250) {
								axeCanvas.updateSprite(axeActor);
								axeActor.setFrame(1);
							} else {
								for (int j1 = 0; j1 < currentLevel.actors.size(); ++j1) {
									axeCanvas.otherActor = (Actor) currentLevel.actors.elementAt(j1);
									if (axeCanvas.otherActor.active
											&& axeCanvas.otherActor.kind == 9
											&& axeCanvas.otherActor.variant == 3
											&& axeCanvas.spritesOverlap(axeActor, axeCanvas.otherActor)) {
										axeCanvas.updateSprite(axeActor);
										axeActor.setFrame(1);
										break;
									}
								}

								if (!axeCanvas.bossStarted
										&& axeActor.y + axeActor.boundOf(3) - 10 >= axeCanvas.player.y
												+ axeCanvas.player.boundOf(3) - 8) {
									if (axeCanvas.spritesOverlap(axeActor, axeCanvas.player)) {
										axeActor.speed *= axeCanvas.dashMultiplier;
										axeCanvas.updateSprite(axeActor);
										axeActor.setFrame(2);
										axeCanvas.startSpecialAttack();
										break;
									}
								} else if (axeCanvas.spritesOverlap(axeActor, axeCanvas.player)
										&& !axeCanvas.invulnerable) {
									if (axeCanvas.bossActive) {
										axeCanvas.updateSprite(axeActor);
										axeActor.setFrame(1);
										break;
									}

									axeCanvas.switchToReserve();
								}

								for (int k = 0; k < axeCanvas.enemies.length && !axeActor.blocked; ++k) {
									if (axeCanvas.enemies[k].active
											&& axeCanvas.spritesOverlap(axeActor, axeCanvas.enemies[k])) {
										axeCanvas.ended = true;
										axeCanvas.enemies[k].active = false;
										axeCanvas.updateSprite(axeActor);
										axeActor.setFrame(1);
										break actorSwitch;
									}
								}

								// The two 4 px moves around the probe cancel. This code's own net
								// step is cellSize when the actor walks on and 0 when tryMove
								// returns true or bounceSpeed is nonzero and it turns.
								axeActor.worldX = axeActor.screenX + GameCanvas.scrollX2;
								if (!axeActor.facingLeft) {
									axeCanvas.cellSize = 4;
									axeActor.move(4, 0);
									if (!axeCanvas.tryMove(axeActor, 4, axeCanvas.cellSize)
											&& axeCanvas.bounceSpeed == 0) {
										axeActor.move(axeCanvas.cellSize, 0);
									} else {
										axeActor.setFacing(true);
									}

									axeActor.move(-4, 0);
									// effectX is mapX / 16 + 2, and effectY is x - scrollX2 +
									// player.boundOf(2) + 4 over 16. E.g. mapX 64, x - scrollX2
									// 100 and boundOf(2) 12 give (6, 7). Java division truncates
									// toward zero, so sums from -15 to 15 all give 0. If neither
									// layer 0 nor 1 holds 1 there, the actor turns.
									axeCanvas.effectX = axeActor.mapX / 16 + 2;
									axeCanvas.effectY = (axeActor.x - GameCanvas.scrollX2 + axeCanvas.player
											.boundOf(2) + 4) / 16;
									if (currentLevel.tileAt(0, axeCanvas.effectX, axeCanvas.effectY) != 1
											&& currentLevel.tileAt(1, axeCanvas.effectX, axeCanvas.effectY) != 1) {
										axeActor.setFacing(true);
									}
								} else {
									axeCanvas.cellSize = -4;
									axeActor.move(-4, 0);
									if (!axeCanvas.tryMove(axeActor, 3, axeCanvas.cellSize)
											&& axeCanvas.bounceSpeed == 0) {
										axeActor.move(axeCanvas.cellSize, 0);
									} else {
										axeActor.setFacing(false);
									}

									axeActor.move(4, 0);
									axeCanvas.effectX = axeActor.mapX / 16 + 2;
									// The facing-left probe uses x - scrollX2 - 14 instead, so 100
									// gives 86 / 16 = 5.
									axeCanvas.effectY = (axeActor.x - GameCanvas.scrollX2 - 14) / 16;
									if (currentLevel.tileAt(0, axeCanvas.effectX, axeCanvas.effectY) != 1
											&& currentLevel.tileAt(1, axeCanvas.effectX, axeCanvas.effectY) != 1) {
										axeActor.setFacing(false);
									}
								}

								axeActor.screenX = axeActor.worldX - GameCanvas.scrollX2;
								if ((axeCanvas.doorCol != 0 || axeCanvas.doorRow != 0)
										&& axeCanvas.overlapsSprite(
												(axeCanvas.doorRow << 4) + GameCanvas.scrollX2,
												(axeCanvas.doorCol << 4) - 16, 16, 16, axeActor)) {
									axeCanvas.updateSprite(axeActor);
									axeActor.setFrame(1);
								}
							}
						}
						break;
				}
			}
		}

		// Second pass: switch contact is handled only after every actor has moved this frame. It
		// covers active kind 8, kind 19 and kind 9 actors other than variant 3.
		for (int i2 = 0; i2 < currentLevel.actors.size(); ++i2) {
			if ((this.currentActor = (Actor) currentLevel.actors.elementAt(i2)).active && ((this.currentActor.kind == 9 && this.currentActor.variant != 3) || this.currentActor.kind == 8 || this.currentActor.kind == 19)) {
				this.handleSwitchContact(this.currentActor);
			}
		}
	}
}
