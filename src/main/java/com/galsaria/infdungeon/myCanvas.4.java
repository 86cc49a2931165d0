package com.galsaria.infdungeon;
import com.badlogic.gdx.audio.Sound;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas
		extends ArcadeCanvas {
	PlayerProfile activePlayer;
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	static TileMap myWorld = new TileMap();
	static TileMap copyWorld = new TileMap();
	int shadeTarget;
	int nextState;
	static Monster[] monsterList = new Monster[512];
	static DungeonRoom[] roomList = new DungeonRoom[12];
	static int tx;
	static int ty;
	static Rect dest = new Rect();
	static Rect src = new Rect();
	public int ghoulShootDone = 0;
	Sound FX_POTION;
	Sound FX_PICKUP;
	Sound FX_PICKUP2;
	Sound FX_PICKUP3;
	Sound FX_SPAWN;
	Sound FX_EXPLODEBIG;
	Sound FX_COIN;
	Sound FX_EXPLODE;
	Sound FX_CHAT;
	Sound FX_FIRE;
	Sound FX_SWITCH;
	Sound FX_SHINE;
	Sound FX_GHOULSHOOT;
	Sound FX_GHOULSHOOT2;
	Sound FX_ELFSECRET;
	Sound FX_WARRIORSECRET;
	Sound FX_WIZARDSECRET;
	Sound FX_VALSECRET;
	Sound FX_BAT;
	Sound FX_GHOST;
	Sound FX_STATUE;

	/**
	 * Runs once per frame over the whole 512-slot pool. Every slot must hold a Monster, because
	 * fields are read without a null check. A deleted slot is skipped entirely: it is not updated,
	 * counted or drawn.
	 */
	public void monsterUpdate() {
		boolean monsterSwitchAllActive = true;
		int monsterCounter = 0;
		myWorld.curMonstersLive = 0;
		for (int i = 0; i < monsterList.length; i++) {
			if (!monsterList[i].deleted) {
				// While paused, monsters neither move nor raise events, but the died and draw
				// branches below still run, so the screen keeps showing them.
				if (!this.paused) {
					if ((monsterList[i].myType == 6) && (monsterList[i].energy > 0)) {
						// x >> 4 turns a pixel position into a 16-pixel tile index, e.g. x = 100
						// gives tile 6. The last argument is the fog-clearing radius in tiles.
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 4);
					}
					if (monsterList[i].myType == 7) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 1);
					}
					if (monsterList[i].myType == 1) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 2);
					}
					if (monsterList[i].myType == 0) {
						removeFog(monsterList[i].x >> 4, monsterList[i].y >> 4, 1);
					}
					monsterList[i].update(myWorld, this.myPlayer, this.myPlayer2, this.lowDisplayW);
					if (monsterList[i].doShoot) {
						// Each event flag is cleared before it is handled, so one raised flag
						// produces exactly one reaction.
						monsterList[i].doShoot = false;
						switch (monsterList[i].myType) {
							case 4:
								fxAdd(0, 0, 5, 10);
								switch (monsterList[i].subType) {
									case 0:
										playSound(this.FX_ELFSECRET);
										break;
									case 1:
										playSound(this.FX_WARRIORSECRET);
										break;
									case 2:
										playSound(this.FX_WIZARDSECRET);
										break;
									case 3:
										playSound(this.FX_VALSECRET);
								}
								break;
							case 5:
								// Setting shadeTarget to 255 after the first exit event blocks any
								// repeat while the fade runs. Without this guard, each later event
								// would recompute nextLevel and could raise the skill level again.
								if (this.shadeTarget != 255) {
									this.nextState = 51;
									if (monsterList[i].subType == -2) {
										myWorld.nextLevel = myWorld.dungeonLevel;
									} else if (monsterList[i].subType == -1) {
										myWorld.nextLevel = -1;
										myWorld.playerLastX = (monsterList[i].x >> 4);
										myWorld.playerLastY = ((monsterList[i].y >> 4) + 1);
										// Player 2 is placed diagonally below player 1: right
										// first, then left. If both are solid, it falls back to
										// the tile straight below player 1 without checking that
										// tile.
										if (!myWorld.isSolid(myWorld.playerLastX + 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX + 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else if (!myWorld.isSolid(myWorld.playerLastX - 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX - 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else {
											myWorld.player2LastX = myWorld.playerLastX;
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										}
									} else if (monsterList[i].subType == -3) {
										myWorld.nextLevel = -99;
										myWorld.playerLastX = (monsterList[i].x >> 4);
										myWorld.playerLastY = ((monsterList[i].y >> 4) + 1);
										if (!myWorld.isSolid(myWorld.playerLastX + 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX + 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else if (!myWorld.isSolid(myWorld.playerLastX - 1, myWorld.playerLastY + 1)) {
											myWorld.player2LastX = (myWorld.playerLastX - 1);
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										} else {
											myWorld.player2LastX = myWorld.playerLastX;
											myWorld.player2LastY = (myWorld.playerLastY + 1);
										}
									} else {
										myWorld.nextLevel = (myWorld.dungeonLevel + 1);
										myWorld.inShop = false;
										myWorld.inQuest = false;
										// Reaching maxDungeonLevel raises the persistent skill
										// level by one and saves it at once. For skill levels 2 to
										// 5, state 59 replaces the 51 set above.
										if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
											this.activePlayer.playerSkillLevel += 1;
											this.activePlayer.useFullScreen = this.isFullScreen;
											this.activePlayer.saveSettings("dungeon");
											if (this.activePlayer.playerSkillLevel == 5) {
												unlockAchievement(13);
											}
											if ((this.activePlayer.playerSkillLevel < 6) && (this.activePlayer.playerSkillLevel > 1)) {
												this.nextState = 59;
											}
										}
										if (this.activePlayer.playerSkillLevel >= 5) {
											unlockAchievement(13);
										}
										if (myWorld.nextLevel > 5) {
											int next = this.activePlayer.playerSkillLevel;
										}
									}
								}
								this.shadeTarget = 255;

								break;
							case 2:
								if (monsterList[i].subType == 3) {
									playSound(this.FX_BAT);
								} else if (this.ghoulShootDone == 0) {
									if (monsterList[i].subType == 5) {
										playSound(this.FX_GHOULSHOOT2);
									} else {
										playSound(this.FX_GHOULSHOOT);
									}
									this.ghoulShootDone = 1;
								}
								break;
							case 11:
								myWorld.inAvatar = true;
								// A negative speech value ends the conversation. Any other value
								// is the text index to show.
								if (monsterList[i].getSpeech() < 0) {
									myWorld.inAvatar = false;
									if (monsterList[i].subType == 3) {
										myWorld.nextLevel = myWorld.dungeonLevel;
										myWorld.maxSpawnLeft = -99;
										this.shadeTarget = 255;
										this.nextState = 51;
									}
								} else {
									myWorld.inAvatarText = monsterList[i].getSpeech();
									playSound(this.FX_CHAT);
								}
								// Held inputs and stick offsets are zeroed so a direction held
								// when the chat opens does not keep moving the player afterwards.
								this.myPlayer.leftPressed = false;
								this.myPlayer.rightPressed = false;
								this.myPlayer.upPressed = false;
								this.myPlayer.downPressed = false;
								this.myPlayer.actionPressed = false;
								this.myPlayer.stickOffsetX = 0;
								this.myPlayer.stickOffsetY = 0;
								if (myWorld.isCoop) {
									this.myPlayer2.leftPressed = false;
									this.myPlayer2.rightPressed = false;
									this.myPlayer2.upPressed = false;
									this.myPlayer2.downPressed = false;
									this.myPlayer2.actionPressed = false;
									this.myPlayer2.stickOffsetX = 0;
									this.myPlayer2.stickOffsetY = 0;
									if ((myWorld.inShop) && (monsterList[i].aiState == 2)) {
										monsterAdd(3, roomList[2].x + 5, roomList[2].y, 7, myWorld.shopID);
									}
								}
								break;
							case 3:
								if (monsterList[i].subType == 0) {
									playSound(this.FX_POTION);
								}
								break;
							case 8:
								if (monsterList[i].subType == 3) {
									playSound(this.FX_PICKUP);
									monsterAdd(2, monsterList[i].x + getRandom(8) - 4, monsterList[i].y + getRandom(12) - 6, 10, 101);
								} else if (monsterList[i].subType == 2) {
									playSound(this.FX_FIRE);
								} else {
									playSound(this.FX_EXPLODEBIG);
								}
								break;
							case 10:
								playSound(this.FX_EXPLODE);
								bulletAdd(3, 14, monsterList[i].x - 4, monsterList[i].y, 0, 0, 0);
								break;
							case 12:
								playSound(this.FX_EXPLODEBIG);
								tx = (monsterList[i].x >> 4);
								ty = ((monsterList[i].y >> 4) + 1);
								// Each hit moves this three-tile strip one stage along 56, 59, 64,
								// 67, writing ids n, n+1 and n+2 into the render map. A start
								// value of 67 or above, or an unlisted value, leaves the strip
								// unchanged.
								if (myWorld.getTileRenderMap(tx, ty) < 56) {
									myWorld.putRendermap(tx, ty, 56);
									myWorld.putRendermap(tx + 1, ty, 57);
									myWorld.putRendermap(tx + 2, ty, 58);
								} else if (myWorld.getTileRenderMap(tx, ty) == 56) {
									myWorld.putRendermap(tx, ty, 59);
									myWorld.putRendermap(tx + 1, ty, 60);
									myWorld.putRendermap(tx + 2, ty, 61);
								} else if (myWorld.getTileRenderMap(tx, ty) == 59) {
									myWorld.putRendermap(tx, ty, 64);
									myWorld.putRendermap(tx + 1, ty, 65);
									myWorld.putRendermap(tx + 2, ty, 66);
								} else if (myWorld.getTileRenderMap(tx, ty) == 64) {
									myWorld.putRendermap(tx, ty, 67);
									myWorld.putRendermap(tx + 1, ty, 68);
									myWorld.putRendermap(tx + 2, ty, 69);
								}
								break;
							case 17:
								playSound(this.FX_FIRE);
						}
					}
					if (monsterList[i].doFallSound) {
						monsterList[i].doFallSound = false;
						if (monsterList[i].myType == 11) {
							if (monsterList[i].subType == 102) {
								playSound(this.FX_STATUE);
							} else if (monsterList[i].subType == 101) {
								unlockAchievement(7);
							}
						}
					}
					if (monsterList[i].doHitSound) {
						monsterList[i].doHitSound = false;
						if (monsterList[i].myType == 1) {
							playSound(this.FX_PICKUP2);
						}
						if (monsterList[i].myType == 18) {
							monsterAdd(19, monsterList[i].x + getRandom(12) - 4, monsterList[i].y + getRandom(6) - 3, 8, 0);
							monsterAdd(19, monsterList[i].x + getRandom(12) - 4, monsterList[i].y + getRandom(6) - 3, 8, 0);
						}
					}
					if (monsterList[i].doMoveSound) {
						monsterList[i].doMoveSound = false;
						if ((monsterList[i].myType == 2) || (monsterList[i].myType == 11)) {
							playSound(this.FX_SPAWN);
						}
						if (monsterList[i].myType == 14) {
							playSound(this.FX_SWITCH);
						}
						if ((monsterList[i].myType == 11) && ((monsterList[i].aiState == 311) || (monsterList[i].aiState == 314))) {
							playSound(this.FX_EXPLODE);
							unlockAchievement(6);
						}
					}
					if (monsterList[i].doExplodeSound) {
						monsterList[i].doExplodeSound = false;
						playSound(this.FX_EXPLODEBIG);
					}
				}
				if (monsterList[i].died) {
					// A monster is marked deleted in the same frame it dies, so it is never drawn
					// again and its slot can be reused.
					monsterList[i].deleted = true;
					if (monsterList[i].myType == 0) {
						fxAdd(this.myPlayer.x, this.myPlayer.y - 18, 31, monsterList[i].subType);
						playSound(this.FX_PICKUP3);
						// Items 1 to 6 need six pickups, then the counter resets to 0 and the
						// starting XP level for that item rises by one. Items above 6 upgrade on
						// every pickup. Item 0 or a negative item changes nothing. The profile is
						// saved on each counted pickup.
						if ((monsterList[i].subType > 0) && (monsterList[i].subType < 7)) {
							this.activePlayer.permaCount[monsterList[i].subType] += 1;
							if (this.activePlayer.permaCount[monsterList[i].subType] >= 6) {
								myWorld.permaUpgrade = true;
								myWorld.permaItemINDX = monsterList[i].subType;
								this.activePlayer.permaCount[monsterList[i].subType] = 0;
								this.activePlayer.startXPLevel[monsterList[i].subType] += 1;
							}
							this.activePlayer.saveSettings("dungeon");
						} else if (monsterList[i].subType > 6) {
							this.activePlayer.permaCount[monsterList[i].subType] += 1;
							myWorld.permaUpgrade = true;
							myWorld.permaItemINDX = monsterList[i].subType;
							this.activePlayer.saveSettings("dungeon");
						}
					}
					if (monsterList[i].myType == 3) {
						if ((myWorld.inSpecialDungeon > 0) && (monsterList[i].subType >= 5)) {
							fxAdd(this.myPlayer.x, this.myPlayer.y - 18, 29, monsterList[i].subType);
							playSound(this.FX_PICKUP3);
						} else if (myWorld.inShop) {
							fxAdd(this.myPlayer.x, this.myPlayer.y - 18, 29, myWorld.shopID);
							playSound(this.FX_PICKUP3);
						} else if (monsterList[i].subType == 4) {
							playSound(this.FX_COIN);
						} else {
							playSound(this.FX_PICKUP2);
						}
						if (monsterList[i].subType == 8) {
							unlockAchievement(2);
						}
						if (monsterList[i].subType == 16) {
							unlockAchievement(4);
						}
						if ((monsterList[i].subType == 15) && (myWorld.inShop)) {
							unlockAchievement(12);
						}
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 1) && (myWorld.currentQuestItem == monsterList[i].subType)) {
							this.myPlayer.plKillcount += 1;
							// In a shop, items 1 and 2 count as ten toward a collect quest (1 +
							// 9).
							if ((myWorld.inShop) && ((monsterList[i].subType == 1) || (monsterList[i].subType == 2))) {
								this.myPlayer.plKillcount += 9;
							}
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						// The closed flag is set on both maps, so the shop stays closed when the
						// other map is used.
						if (myWorld.inShop) {
							myWorld.shopClosed = true;
							copyWorld.shopClosed = true;
						} else if ((myWorld.inSpecialDungeon > 0) && (monsterList[i].subType != 11) && (monsterList[i].subType > 4)) {
							fxAdd(0, 0, 5, -monsterList[i].subType);
						}
					}
					if (monsterList[i].myType == 2) {
						if ((monsterList[i].subType == 2) && (monsterList[i].energy == 999)) {
							playSound(this.FX_GHOST);
						} else {
							playSound(this.FX_EXPLODE);
						}
						// currentQuestItem is compared with subType - 1 for this type. The energy
						// == 0 condition means only a kill counts, not some other removal.
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem + 1 == monsterList[i].subType) && (monsterList[i].energy == 0)) {
							this.myPlayer.plKillcount += 1;
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						bulletAdd(2, 9, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						// while (--m >= 0) starting at 4 runs four times. The while (--m > 0)
						// loops below starting at 4 run only three times.
						int m = 4;
						while (--m >= 0) {
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						// The kill countdown stops at 0. The key is granted from that value below,
						// so it must not be decremented past it.
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						// Every kill while the total is 5001 to 5009 calls the unlock again, not
						// just the first one.
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 11) {
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 2)) {
							this.myPlayer.plKillcount += 1;
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						// + binds tighter than >>, so this passes the tile coordinate (x + 2) >>
						// 4, e.g. x = 30 gives 2. The other monsterAdd calls here pass pixel
						// coordinates.
						monsterAdd(3, monsterList[i].x + 2 >> 4, monsterList[i].y + 2 >> 4, 7, 0);
						if (monsterList[i].aiState == 202) {
							unlockAchievement(11);
						}
					}
					if (monsterList[i].myType == 8) {
						playSound(this.FX_EXPLODEBIG);
						this.myPlayer.plCyclopEyes += 1;
						if (monsterList[i].subType == 2) {
							unlockAchievement(10);
						} else {
							unlockAchievement(5);
						}
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem == 15) && (monsterList[i].subType != 2)) {
							this.myPlayer.plKillcount += 1;
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						int m = 8;
						while (--m >= 0) {
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						m = 3;
						while (--m >= 0) {
							// The negated target id is passed on for these three spawns.
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, -monsterList[i].playerTargetID);
						}
						m = 4;
						while (--m > 0) {
							bulletAdd(2, 9, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 12) {
						playSound(this.FX_EXPLODEBIG);
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 0) && (myWorld.currentQuestItem == 16)) {
							this.myPlayer.plKillcount += 1;
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
						int m = 8;
						while (--m >= 0) {
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
							fxAdd(monsterList[i].x + getRandom(24), monsterList[i].y + getRandom(24), 20, 0);
						}
						m = 3;
						while (--m >= 0) {
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, -monsterList[i].playerTargetID);
						}
						monsterAdd(3, monsterList[i].x + 12 >> 4, monsterList[i].y + 12 >> 4, 7, 0);
						m = 4;
						while (--m > 0) {
							bulletAdd(2, 9, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 13) {
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 1) {
						playSound(this.FX_EXPLODEBIG);
						if ((myWorld.currentQuest) && (myWorld.currentQuestType == 3)) {
							this.myPlayer.plKillcount += 1;
							this.myPlayer.plKillcountShake = 12;
							if (this.myPlayer.plKillcount >= myWorld.currentQuestAmount) {
								questDone();
							}
						}
					}
					if (monsterList[i].myType == 16) {
						playSound(this.FX_EXPLODEBIG);
						int s = 3;
						while (--s >= 0) {
							monsterAdd(2, monsterList[i].x + 4 >> 4, monsterList[i].y + 4 >> 4, 8, 7);
						}
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 18) {
						playSound(this.FX_EXPLODE);
						bulletAdd(2, 9, monsterList[i].x + getRandom(16) - 4, monsterList[i].y + getRandom(4), 0, 0, 0);
						int m = 4;
						while (--m >= 0) {
							monsterAdd(7, monsterList[i].x, monsterList[i].y, 1, monsterList[i].playerTargetID);
						}
						if (myWorld.maxSpawnBeforeKey > 0) {
							myWorld.maxSpawnBeforeKey -= 1;
						}
						if ((this.myPlayer.plTotalSlayed > 5000) && (this.myPlayer.plTotalSlayed < 5010)) {
							unlockAchievement(9);
						}
					}
					if (monsterList[i].myType == 19) {
						playSound(this.FX_BAT);
					}
				} else {
					// A single switch with aiState 0 blocks the trigger. With no switches at all,
					// triggersSet is still set below.
					if (monsterList[i].myType == 14) {
						if (monsterList[i].aiState == 0) {
							monsterSwitchAllActive = false;
						}
					}
					// Only these four types count as live enemies for curMonstersLive and for the
					// spawn-exhausted check.
					if ((monsterList[i].myType == 12) || (monsterList[i].myType == 8) || (monsterList[i].myType == 2) || (monsterList[i].myType == 13)) {
						monsterCounter++;
					}
					if (monsterList[i].visible) {
						tx = (monsterList[i].x - myWorld.worldOffsetX);
						ty = (monsterList[i].y - myWorld.worldOffsetY);
						// Monsters partly off the left or top edge are still drawn. The right
						// bound is exclusive and the bottom bound is inclusive.
						if ((tx >= -monsterList[i].w) && (ty >= -monsterList[i].h) && (tx < this.lowDisplayW) && (ty <= this.lowDisplayH)) {
							dest.set(tx, ty, tx + monsterList[i].w, ty + monsterList[i].h);
							src.set(monsterList[i].xOffset, monsterList[i].yOffset, monsterList[i].xOffset + monsterList[i].w, monsterList[i].yOffset + monsterList[i].h);
							addSprite(dest, src, monsterList[i].SpriteSet, monsterList[i].alpha, 0);
						}
					}
				}
			}
		}
		myWorld.curMonstersLive = monsterCounter;
		// When spawning has run out and no counted enemies remain, the value moves from 0 to -1 so
		// that this transition happens only once.
		if ((!myWorld.inQuest) && (!myWorld.inShop) && (monsterCounter == 0) && (myWorld.maxSpawnLeft == 0)) {
			myWorld.maxSpawnLeft = -1;
		}
		// The key is granted once: setting the countdown to -1 stops this block from repeating. In
		// a quest or shop, a countdown of 0 waits here until the player leaves.
		if ((!myWorld.inQuest) && (!myWorld.inShop) && (myWorld.maxSpawnBeforeKey == 0)) {
			myWorld.maxSpawnBeforeKey = -1;
			fxAdd(0, 0, 5, 2);
			fxAdd(this.myPlayer.x, this.myPlayer.y - 18, 29, 11);
			playSound(this.FX_SHINE);
			this.myPlayer.addKey(myWorld);
			myWorld.lockedDoors = false;
		}
		if (monsterSwitchAllActive) {
			myWorld.triggersSet = true;
		}
	}
}
