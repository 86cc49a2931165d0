package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

/**
 * Screen-level state machine for the game, keyed on the integer GameState. It covers 40 init, 41
 * splash, 42 main menu, 51 map building, 52 pause, 53 character select, 54 options, 55 final
 * score, 56 cutscenes, 57 continue, 58 controls, 59 skill rating, 61 end-of-game choice and 62
 * permanent upgrade. 43 is the state entered whenever play resumes, and this switch has no case
 * for it.
 */
public class myCanvas extends ArcadeCanvas {
	
	/**
	 * Profile data for the current player: skill level, unlocks, permanent item counts and
	 * settings.
	 */
	PlayerProfile activePlayer;
	
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	/**
	 * copyWorld holds the dungeon level while the player is in a shop or quest room, and is
	 * restored on return.
	 */
	static TileMap myWorld = new TileMap();
	static TileMap copyWorld = new TileMap();
	/**
	 * Full-screen black overlay alpha (0 to 255) and the value it moves toward, 16 per tick during
	 * cutscenes.
	 */
	int shadeAlpha;
	int shadeTarget;
	
	int playerStartX, playerStartY;
	int player2StartX, player2StartY;
	
	static Texture splash;
	int splashFrame;
	boolean splashDone;
	int splashAlpha;
	int splashYSpeed;
	int splashY;
	
	int menuSelected;
	int nextState;
	int menuSelectedChar;
	int menuSelectedChar2;
	int menuFlagFrame;
	int menuFlagDelay;
	int menuFlagFrame2;
	int menuFlagDelay2;
	/**
	 * Step counter for building a map in state 51. Callers set -1 to start a fresh build.
	 */
	int initmapState = 0;
	boolean menuReadyPlayer1, menuReadyPlayer2;
	
	int statusBarY;
	int statusBarTarget;
	
	/**
	 * monsterList and copyMonsterList are copied index by index, so both must keep the same
	 * length.
	 */
	static Monster[] monsterList = new Monster[512];
	static Spriter[] spriteList = new Spriter[512];
	static Monster[] copyMonsterList = new Monster[512];
	/**
	 * Six decimal digits filled by setDigits. Index 5 holds the last digit.
	 */
	static int[] digitsBoard = new int[6];
	
	int animAge, animWorld, animScene;
	int animCounter, animShakecount;
	static Avatar[] avatarList = new Avatar[16];
	int animAgeSkipCounter;
	
	/**
	 * Shared scratch coordinates. Every drawing block sets them right before use.
	 */
	static int tx,ty, tx2;
	
	static boolean foundFirst;
	/**
	 * Shared scratch rectangles, set immediately before each drawBitmap or addSprite.
	 */
	static Rect dest = new Rect();
	static Rect src = new Rect();
	
	Music myGameOver;
	/**
	 * Targets switch between 0.7 and 0.0 when moving between dungeon and shop or quest rooms. The
	 * volumes are separate current values.
	 */
	public float mainMusicVolume = 0.7f;
	public float shopMusicVolume = 0.0f;
	public float mainMusicTarget = 0.7f;
	public float shopMusicTarget = 0.0f;
	
	Sound FX_SHOOT;
	Sound FX_PICKUP;
	Sound FX_PICKUP2;
	Sound FX_PICKUP3;
	Sound FX_SPAWN;
	Sound FX_HIT;
	Sound FX_EXPLODEBIG;
	Sound FX_EXPLODE;
	Sound FX_CHAT;
	Sound FX_SWITCH;
	Sound FX_CHAT1;
	Sound FX_CHAT2;
	Sound FX_BAT;
	
	
	/**
	 * Runs one tick per call. Input handling and drawing for the current GameState happen in the
	 * same pass, so each case reads controls and issues its draw calls together. A state change
	 * made here shows up on the next call. The mouse cursor and the achievement popup are drawn
	 * last so they sit on top of every screen.
	 */
	@Override
	public final void LogicLoop() {

		// erase touch info
		touchX = -1;
		touchY = -1;
		// touchX and touchY stay at -1 unless the first finger is down, so every touch hit test at
		// non-negative coordinates fails on frames without a touch.
		if ((mTouchX[0] >= 0) && (mTouchY[0] >= 0)) {
			// Scales physical touch positions to the low-resolution canvas through a percentage.
			// For example, with displayH 720, lowDisplayH 180 and a touch at y 360: 100 / 720 *
			// 360 = 50 percent, times 1.8 gives 90. The float cast keeps the division from
			// truncating.
			touchY = ((float)lowDisplayH / 100.0f) * ((100.0f / displayH) * mTouchY[0]);
			touchX = ((float)lowDisplayW / 100.0f) * ((100.0f / displayW) * mTouchX[0]);
		}
		
		int xi, yi;
		
		switch (GameState) {
		
		case 40: {
			init();
		} break;
		
		case 41: {
			// splash screen
			drawPaint(255, 255, 255, 255);
			
			// adjust splash alpha
			setAlpha(splashAlpha);
			
			// The splash fades in by 32 per tick, clamped to 255, e.g. 0, 32, ..., 224, then 256
			// clamped to 255 after 8 ticks.
			if ((!splashDone) || (splashAlpha < 255)) {
				splashAlpha = splashAlpha + 32;
				if (splashAlpha > 255) {
					splashAlpha = 255;
				}
			}
			
			// is splash done flapping the wings?
			if (!splashDone) {
				// The wing animation steps 16 pixels per tick along a 16-pixel-wide strip. It ends
				// only when splashFrame equals 96 exactly, so it must start at a multiple of 16 no
				// higher than 80. Otherwise splashDone is never set and the menu is never reached.
				splashFrame = splashFrame + 16;
				
				if (splashFrame == 96) {
					splashFrame = 0;
					splashDone = true;
				}
			}
			
			// do splash sliding down
			if (splashYSpeed < 6) {
				splashYSpeed++;
			}
			
			// Falling speed grows by 1 up to 6. On reaching y 0 the speed flips and halves, e.g. 6
			// becomes -3, giving a small bounce that dies out.
			splashY = splashY + splashYSpeed;
			if (splashY >= 0) {
				splashY = 0;
				splashYSpeed = - (splashYSpeed >> 1);
			}
			
			// The 16 by 16 source frame is drawn at 72 by 72, centred horizontally and raised 48
			// pixels above the middle.
			tx = (lowDisplayW >> 1) - 36;
			ty = (lowDisplayH >> 1) - 48 + splashY;
			dest.set(tx, ty, tx + 72, ty + 72);
			src.set(splashFrame, 0, splashFrame + 16, 16);
			drawBitmap(splash, src, dest);
			
			tx = (lowDisplayW >> 1) - 61;
			ty = (lowDisplayH >> 1) + 30;
			dest.set(tx, ty, tx + 122, ty + 26);
			src.set(0, 16, 122, 42);
			drawBitmap(splash, src, dest);
			
			// splash done: continue to the menu
			if ((worldTicks > 48) && (splashDone)) {
				// The splash texture is disposed here. Drawing state 41 again afterwards would use
				// a disposed texture, so the menu must be entered in this same tick.
				splash.dispose();
				
				if (isDesktop) {
					initSteam();
				}
				
				// upload highscore
				uploadHighscore(activePlayer.highScore);
				
				// InitMenu runs before the menu hero is picked, so the picks below are not
				// overwritten by the menu setup.
				InitMenu();
				
				// set myPlayer image in charselect images
				menuSelectedChar = 1 + getRandom(4);
				// Player 2 starts on the same hero as player 1, wrapping to 1 if that value is
				// above 4. Player 2 can only choose heroes 1 to 4.
				menuSelectedChar2 = menuSelectedChar;
				if (menuSelectedChar2 > 4) {
					menuSelectedChar2 = 1;
				}
				
				// force init avatars
				initAnimation(1);
			}
		} break;
		
		case 42: {
			// main menu
			statusBarTarget = 0;
			
			drawPaint(255,0,0,0);
			
			// draw background
			tx = (320 - lowDisplayW) >> 1;
			// The background is 320 pixels wide and is cropped around its middle, e.g. a 240-wide
			// canvas reads source x 40 to 280.
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);

			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				// Setting the lock makes one press move the cursor one step. The lock has to be
				// released elsewhere before the direction is read again.
				controller1.leftLocked = true;
				if (menuSelected > 0) {
					menuSelected--;
					playSound(FX_SPAWN);
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 1) {
					menuSelected++;
					playSound(FX_SPAWN);
				}
			}
			
			// Eases the bar toward the target by half the remaining distance per tick. From -57 it
			// reads -29, -15, -8, -4, -2, then -1.
			if (statusBarY < statusBarTarget) {
				statusBarY = statusBarY + ((statusBarTarget - statusBarY)>>1);
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 39);
			src.set(0, 0, 113, 39);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			// The flag has 7 frames (0 to 6), each 7 pixels tall, so frame 3 reads source y 176 to
			// 183.
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				// The frame changes every third tick (delay 2, 1, 0), one cycle taking 21 ticks.
				// This screen steps the frames downwards, while character select and options step
				// them upwards.
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}
			
			
			// render heroes
			tx = (lowDisplayW >> 1) - 56;
			ty = 45;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);

			tx = tx + 17;
			ty = ty + 29;

			dest.set(tx, ty, tx + 13, ty + 12);
			// The four heroes use different periods (32, 24, 20, 48) so they blink out of step. In
			// the second half of each period a random roll mostly picks one row and sometimes a
			// third.
			if (worldTicks % 32 <= 16) {
				src.set(0, 96, 13, 108);
			} else {
				if (getRandom(64) <= 56) {
					src.set(0, 84, 13, 96);
				} else {
					src.set(0, 108, 13, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 24 <= 12) {
				src.set(13, 96, 26, 108);
			} else {
				if (getRandom(64) <= 60) {
					src.set(13, 84, 26, 96);
				} else {
					src.set(13, 108, 26, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 21;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 20 <= 10) {
				src.set(26, 96, 39, 108);
			} else {
				if (getRandom(64) <= 54) {
					src.set(26, 84, 39, 96);
				} else {
					src.set(26, 108, 39, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);

			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(39, 96, 52, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(39, 84, 52, 96);
				} else {
					src.set(39, 108, 52, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
		
			// show skill rating
			if (activePlayer.playerSkillLevel > 0) {
				// The skill row only appears once the profile has a skill level above 0.
				tx = (lowDisplayW >> 1) - 58;
				ty = 42;
				dest.set(tx, ty, tx + 72, ty + 5);
				src.set(244, 134, 316, 139);
				drawBitmap(sprites[1], src, dest);
				renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			}
			
			// show active control schemes...
			tx = (lowDisplayW >> 1) - 52;
			ty = 153;
			dest.set(tx, ty, tx + 104, ty + 5);
			src.set(0, 90, 104, 95);
			drawBitmap(sprites[26], src, dest);
			
			// darken area
			setARGB(128,0,0,0);
			ty = 100;
			fillRect(0,ty, lowDisplayW, 20);
			
			// reset alpha
			setAlpha(255);
			
			// control hints, depending on controllers found
			if (controllersFound <= 0) {
				// Without controllers the keyboard hint is shown with a dimmed second line. With
				// controllers a single controller hint is shown.
				tx = (lowDisplayW >> 1) - 60;
				ty = 104;
				dest.set(tx, ty, tx + 119, ty + 5);
				src.set(0, 84, 119, 89);
				drawBitmap(sprites[26], src, dest);
				
				ty = ty + 7;
				setAlpha(140);
				tx = (lowDisplayW >> 1) - 48;
				dest.set(tx, ty, tx + 97, ty + 5);
				src.set(26, 118, 123, 123);
				drawBitmap(sprites[26], src, dest);
				ty = ty + 14;
				setAlpha(255);
			} else {
				tx = (lowDisplayW >> 1) - 28;
				ty = 104;
				dest.set(tx, ty, tx + 57, ty + 11);
				src.set(128, 0, 185, 11);
				drawBitmap(sprites[26], src, dest);
			}
			
			/////////////////////////////
			/// PLAY
			tx = 16;
			// The touch area for PLAY is 40 by 16, larger than the 22 by 5 label.
			ty = lowDisplayH - 19;
			dest.set(tx, ty, tx + 22, ty + 5);
			src.set(137, 38, 159, 43);
			drawBitmap(sprites[28], src, dest);
			
			// The touch test and the controller test share one branch. Only the input that fired
			// is consumed: touchReleased is cleared for a tap, or the X lock is set for a button.
			if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 40) && (touchY <= ty + 16)) ||
					((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked))
					) {
				if (!controller1.BUTTON_X) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Xlocked = true;
				}
				
				playSound(FX_CHAT);
				// Character select is prepared first, so when no save exists (dungeon level stays
				// 0) the player simply lands there.
				initCharSelect();
				
				// load savegame
				activePlayer.loadGame("dungeon", myWorld, myPlayer);
				
				// continue a saved game
				if (myWorld.dungeonLevel > 0) {
					// If the save sits on the level holding the hidden item, that item moves at
					// least 4 levels further on. The extra random range grows with the class start
					// level times (permaCount + 1). startXPLevel and permaCount are indexed by
					// hero number 1 to 5, which is plClass + 1.
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
					
					initNewGame(true);
					
					// A saved run goes to the continue screen (57) instead of character select.
					GameState = 57;
				}
			}
			
			/////////////////////////////
			/// OPTIONS
			tx = lowDisplayW - 50;
			ty = lowDisplayH - 25;
			dest.set(tx, ty, tx + 34, ty + 11);
			src.set(218, 32, 252, 43);
			drawBitmap(sprites[28], src, dest);
			
			// OPTIONS is opened by tap or button A, and it sets the A lock when A fired.
			if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 40) && (touchY <= ty + 16)) ||
					((controller1.BUTTON_A) && (!controller1.BUTTON_Xlocked))
					) {
				if (!controller1.BUTTON_A) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Alocked = true;
				}
				
				playSound(FX_CHAT);
				// The options screen reuses menuSelectedChar as its cursor (0 music, 1 sound, 2
				// and 3 for the last entries), so it starts on music.
				menuSelectedChar = 0;
				menuSelected = 0;
				myWorld.worldOffsetX = 0;
				myWorld.worldOffsetY = 0;
				GameState = 54;
			}
			/////////////////////////////
			
			// back in the menu closes the game
			if ((controller1.backPressed) && (!controller1.backLocked)) {
				// Back on the main menu exits the application.
				controller1.backLocked = true;
				Gdx.app.exit();
			}
			
		} break;
		
		// Builds the next map in steps. See the initmapState switch below.
		case 51: {
			// build the next map
			drawPaint(255,0,0,0);
			
			// a permanent upgrade was found: show it first
			if ((myWorld.permaUpgrade) && (myWorld.nextLevel != -99) && (myWorld.nextLevel != -1) && (!myWorld.inShop) && (!myWorld.inQuest)) {
				// The upgrade screen is shown only when heading for a normal level. nextLevel -1
				// marks the way to the shop and -99 the way to a quest room, and the player must
				// not already be in a shop or quest. Otherwise the upgrade waits until a later
				// build.
				destroyMap();

				// add some particles and sounds...
				fxAdd(0, 0, 29, 0);
				playSound(FX_PICKUP3);

				// After the upgrade screen (62) the game comes back here to build the map.
				nextState = 51;
				GameState = 62;
				// This return leaves the tick early. initmapState is not advanced, lockedDoors is
				// not set, and the cursor and achievement drawing at the end of LogicLoop are
				// skipped for this tick. Because nextState is 51, the build resumes at the same
				// step after screen 62.
				return;
			}
			
			// Achievement 1 is tied to dungeon level 15, and level 30 also unlocks hero class 5.
			if (myWorld.dungeonLevel == 15) {
				unlockAchievement(1);
			}

			if (myWorld.dungeonLevel == 30) {
				activePlayer.unlockedClasses[5] = true;
				unlockAchievement(14);
			}
			
			// A value of -1 from the callers is normalised here, so both -1 and 0 start the build
			// at step 0.
			if (initmapState < 0) {
				initmapState = 0;
			}
			
			// Map building is split into steps, one per tick, counted by initmapState. Step 0
			// decides where the player goes and snapshots or restores the level. Step 1 generates
			// the room, step 2 adds paths, and step 3 runs the post passes. Any later value
			// finishes the level and switches to state 43. Callers start a build by setting
			// initmapState to -1, which the check above turns into 0.
			switch (initmapState) {
			case 0: {
				paused = false;
				// nextLevel doubles as a destination code. -99 opens a quest room, -1 opens the
				// shop, and any other value continues in the dungeon, or returns from the shop or
				// quest room when one of those is active.
				if (myWorld.nextLevel != -99) {
					if (myWorld.nextLevel != -1) {
						// returning from shop or quest room
						if ((myWorld.inShop) || (myWorld.inQuest)) {
							// Returning from a shop or quest room restores the dungeon from the
							// snapshot taken on the way in, so the player comes back to the same
							// level, monsters and positions.
							destroyMap();
							
							// revive with resurrect
							if ((myPlayer.died) || (myPlayer2.died)) {
								// A stored resurrect brings a dead player back at full health and
								// is used up in the process.
								if ((myPlayer.died) && (myPlayer.hasResurrect)) {
									myPlayer.died = false;
									myPlayer.visible = true;
									myPlayer.plHealth = myPlayer.plMaxHealth;
									myPlayer.hasResurrect = false;
								}
								if ((myPlayer2.died) && (myPlayer.hasResurrect)) {
									myPlayer2.died = false;
									myPlayer2.visible = true;
									myPlayer2.plHealth = myPlayer2.plMaxHealth;
									myPlayer.hasResurrect = false;
								}
							}
							
							// copyWorld was filled when the player left for the shop or quest
							// room. Its nextLevel was set to dungeonLevel + 1 at that point, so
							// the exit leads one level deeper.
							myWorld.doCopy(copyWorld);
							myWorld.inShop = false;
							myWorld.inQuest = false;
							
							// add broken key particles
							if (myPlayer.plKeys > 0) {
								fxAdd(myWorld.exitDoorX + 4, myWorld.exitDoorY, 14, 4);
							}
							
							loadTiles();
							// copyMonsterList is indexed with monsterList's indices, so the two
							// arrays must keep the same length (512 each).
							for (int i = monsterList.length - 1; i >= 0; i--) {
								monsterList[i].doCopy(copyMonsterList[i]);
							}
							
							// The players reappear where they stood when they left the level, not
							// at a fresh start point.
							playerStartX = myWorld.playerLastX;
							playerStartY = myWorld.playerLastY;
							player2StartX = myWorld.player2LastX;
							player2StartY = myWorld.player2LastY;
							
							myPlayer.gameReset(playerStartX, playerStartY);
							if (myWorld.isCoop) {
								myPlayer2.gameReset(player2StartX, player2StartY);
							}
							
							// add secret area
							if (myWorld.secretAreaX > 0) {
								// A secretAreaX of 0 means the level has no secret area. Step 3
								// sets it to 0 before possibly generating one.
								fxAdd(myWorld.secretAreaX, myWorld.secretAreaY, 19, 0);
							}
							
							// GameState becomes 43 here, but initmapState is still incremented at
							// the end of this case. Since 43 does not run this case, the restore
							// path finishes in a single tick and skips generation. The next build
							// starts again from -1.
							GameState = 43;
							shadeAlpha = 255;
							shadeTarget = 0;

							// reset the fogmap
							for (yi = 0; yi < 64; yi++) {
								// The fog map is 64 by 64 cells over a 32 by 32 tile render map,
								// and each tile covers 2 by 2 fog cells. yi << 5 << 1 equals yi *
								// 64, so xi 5, yi 3 gives index 197 and reads tile (2, 1). Cells
								// over empty tiles (render value 0) get -1 and all others 0.
								for (xi = 0; xi < 64; xi++) {
									myWorld.fogMap[xi + (yi << 5 << 1)] = 0;
									if (myWorld.getTileRenderMap(xi >> 1, yi >> 1) == 0) {
										myWorld.fogMap[xi + (yi << 5 << 1)] = -1;
									}
								}
							}
							// Main music comes back and the shop music fades out, the reverse of
							// the values used when entering the shop or quest room.
							mainMusicTarget = 0.7f;
							shopMusicTarget = 0.0f;
							
						} else {
							// save game before clearing map
							if (!myWorld.isCoop) {
								// Only single-player runs are saved. The save is written before
								// destroyMap so it still holds the finished level's state.
								activePlayer.saveGame("dungeon", myWorld, myPlayer);
							}
							destroyMap();
						}
					} else {
						// go to shop
						copyWorld.doCopy(myWorld);
						// The snapshot's nextLevel is pushed one level deeper, so leaving the shop
						// continues to the next dungeon level rather than the one just finished.
						copyWorld.nextLevel = copyWorld.dungeonLevel + 1;
						// The monster list is copied into the snapshot alongside the world so both
						// can be restored together on return.
						for (int i = monsterList.length - 1; i >= 0; i--) {
							copyMonsterList[i].doCopy(monsterList[i]);
						}
						
						// inShop is set after the snapshot, so the copy keeps the dungeon's own
						// inShop value.
						myWorld.inShop = true;
						destroyMap();
						mainMusicTarget = 0.0f;
						shopMusicTarget = 0.7f;
					}
				} else {
					
					// enter quest room
					myWorld.currentQuest = true;
					// Quest types are 0, 1 and 2. Type 2 needs at least dungeon level 3 and skill
					// level 2, and falls back to type 0 otherwise.
					myWorld.currentQuestType = getRandom(3);

					// quest type 2 needs dungeon level and skill
					if ((myWorld.currentQuestType == 2) && ((myWorld.dungeonLevel < 3) || (activePlayer.playerSkillLevel < 2))) {
						myWorld.currentQuestType = 0;
					}

					if ((myWorld.currentQuestType == 2) && (myWorld.dungeonLevel < 3)) {
						myWorld.currentQuestType = 0;
					}

					// generate content for quest room
					switch (myWorld.currentQuestType) {
					
					// Type 0 picks a quest item. Items 16 and 15 are reserved for deeper levels or
					// high skill. Items 2 to 4 unlock from level 4, and item 1 only appears on
					// level 5.
					case 0: {
						myWorld.currentQuestItem = 0;
						// Each of the two rolls is independent, so item 16 is tried first and item
						// 15 only when that roll or its conditions fail.
						if ((getRandom(48) > 24) && (((myWorld.dungeonLevel > 4) && (activePlayer.playerSkillLevel > 4)) || (myWorld.dungeonLevel > 14))) {
							myWorld.currentQuestItem = 16;
						} else if ((getRandom(48) > 24) && (((activePlayer.playerSkillLevel > 4) && (myWorld.dungeonLevel > 4)) || (myWorld.dungeonLevel > 12))) {
							myWorld.currentQuestItem = 15;
						} else {
							if (myWorld.dungeonLevel > 6) {
								myWorld.currentQuestItem = 2 + getRandom(3);

								// items 2 and 4 need a higher skill level
								if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
									// Items 2 and 4 are swapped for item 3 when the skill level is
									// too low. Item 2 needs skill 2 and item 4 needs skill 3.
									myWorld.currentQuestItem = 3;
								}
								if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
									myWorld.currentQuestItem = 3;
								}
							} else {
								if ((myWorld.dungeonLevel > 4) && (myWorld.dungeonLevel < 6)) {
									myWorld.currentQuestItem = 1 + getRandom(3);

									// items 2 and 4 need a higher skill level
									if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
										myWorld.currentQuestItem = 3;
									}
									if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
										myWorld.currentQuestItem = 3;
									}
								} else {	
									if (myWorld.dungeonLevel > 3) {
										myWorld.currentQuestItem = 2 + getRandom(2);
										
										// items 2 and 4 need a higher skill level
										if ((myWorld.currentQuestItem == 2) && (activePlayer.playerSkillLevel < 2)) {
											myWorld.currentQuestItem = 3;
										}
										if ((myWorld.currentQuestItem == 4) && (activePlayer.playerSkillLevel < 3)) {
											myWorld.currentQuestItem = 3;
										}
									}
								}
							}
						}
						
						if (myWorld.currentQuestItem < 15) {
							// The amount is always a multiple of 5 for regular items. Items 15 and
							// above get small counts and a fixed 59 seconds.
							myWorld.currentQuestAmount = (1 + getRandom(13)) * 5;
							
							// random: do you need to pay coins for chest?
							myWorld.currentQuestCoin = getRandom(8);
							// Timer values are stored as minutes and seconds separately, e.g. min
							// 2 and sec 40 means 2:40.
							myWorld.currentQuestMin = 1 + getRandom(2);
							myWorld.currentQuestSec = 30 + getRandom(25);
						} else {
							myWorld.currentQuestAmount = 1+ getRandom(4);
							myWorld.currentQuestCoin = 4 + getRandom(8);
							myWorld.currentQuestMin = 2 + getRandom(2);
							myWorld.currentQuestSec = 59;
						}
						
						if (myWorld.currentQuestCoin == 0) {
							// A coin price is only computed when currentQuestCoin is 0. For
							// example, amount 20, a roll of 5 and item 3 gives (20 + 5) * (2 + 3 *
							// 2) = 200.
							myWorld.currentQuestPayment = (myWorld.currentQuestAmount + getRandom(16)) * (2 + (myWorld.currentQuestItem) * 2);
						}
						if (myWorld.currentQuestItem >= 15) {
							myWorld.currentQuestPayment = myWorld.currentQuestPayment * 2; 
						}
					} break;
					
					case 1: {
						myWorld.currentQuestItem = getRandom(3);
						
						// random: do you need to pay coins for this quest
						myWorld.currentQuestCoin = getRandom(5);
						
						if (myWorld.currentQuestItem != 0) {
							myWorld.currentQuestAmount = 7 + getRandom(14);
							if (myWorld.currentQuestAmount > 30) {
								myWorld.currentQuestMin = 2;
							}
						} else {
							myWorld.currentQuestAmount = 5 + getRandom(10);
						}
						
						// The minute count is always rerolled here, so the time depends only on
						// this roll. Min 1 gives 1:20 and min 2 gives 2:00, because the seconds
						// are 40 - min * 20.
						myWorld.currentQuestMin = 1 + getRandom(2);
						myWorld.currentQuestSec = 40 - (myWorld.currentQuestMin * 20);
						// The price scales with the amount, e.g. amount 10 and a roll of 3 gives
						// 10 * 13 = 130.
						myWorld.currentQuestPayment = myWorld.currentQuestAmount * (10 + getRandom(7));
					} break;
					
					case 2: {
						myWorld.currentQuestItem = getRandom(4);
						
						// random: do you need to pay coins for this quest
						myWorld.currentQuestCoin = 1 + getRandom(4);
						myWorld.currentQuestAmount = 1 + getRandom(10);
						// 1 + (amount - 1) equals the amount, so one minute is given per unit. An
						// amount of 10 would need 10 minutes and is capped to 9:59 below.
						myWorld.currentQuestMin = 1 + (myWorld.currentQuestAmount - 1);
						myWorld.currentQuestSec = (getRandom(30));
						
						if (myWorld.currentQuestMin > 9) {
							myWorld.currentQuestMin = 9;
							myWorld.currentQuestSec = 59;
						}
					} break;
					}
					
					// questDone is cleared before the snapshot, so the copy taken below carries
					// the cleared flag.
					myWorld.questDone = false;
					
					// currentQuest is already set when the snapshot is taken, so the restored
					// dungeon still knows a quest is running. inQuest is only set after the copy.
					copyWorld.doCopy(myWorld);
					copyWorld.nextLevel = copyWorld.dungeonLevel + 1;
					for (int i = monsterList.length - 1; i >= 0; i--) {
						copyMonsterList[i].doCopy(monsterList[i]);
					}
					
					myWorld.inQuest = true;
					destroyMap();
					mainMusicTarget = 0.0f;
					shopMusicTarget = 0.7f;
					// The kill counter restarts so quest progress counts only kills made inside
					// the quest room.
					myPlayer.plKillcount = 0;
					myPlayer.plKillcountShake = 0;
				}
				// Triggers are re-armed for whichever room is built next.
				myWorld.triggersSet = false;
				myWorld.triggerReset = 0;
			} break;

			case 1: {
				myWorld.inSpecialDungeon = 0;
				if (!myWorld.inQuest) {
					if (!myWorld.inShop) {
						// special room? No special rooms on continue game
						if ((myWorld.inContinue) || ((myWorld.dungeonLevel % 5) != 0) || (getRandom(64) <= 16) || (activePlayer.playerSkillLevel <= 2)) {
							// Special rooms only appear on every fifth dungeon level. They also
							// require a skill level above 2, are not generated when continuing a
							// saved game, and lose a random roll some of the time. Otherwise a
							// normal cave is generated.
							generateCave();
						} else {
							// inSpecialDungeon values are 1 coin room, 2 arena and 3 item room. 0
							// means a normal cave, and later steps test for that.
							myWorld.inSpecialDungeon = 1 + getRandom(3);
							
							switch (myWorld.inSpecialDungeon) {
							case 1: {
								generateCoinRoom();
							} break;
							
							case 2: {
								generateArenaRoom();

								// try achievement
								unlockAchievement(3);
							} break;
							
							case 3: {
								generateItemRoom();
							} break;
							}
						}
					} else {
						generateShop();
					}
				} else {
					generateQuest();
				}
				// Any room built here starts with the shop open.
				myWorld.shopClosed = false;
			} break;

			case 2: {
				// exiting on dungeon level?
				if (myWorld.nextLevel >= 0) {
					// Paths are only generated for dungeon destinations. Shop (-1) and quest (-99)
					// destinations skip this step.
					generatePaths();
				}
			} break;

			case 3: {
				if ((!myWorld.inQuest) && (!myWorld.inShop)) {
					switch (myWorld.inSpecialDungeon) {
						case 0: {
							postGeneratePass();

							// Cleared first so that no secret area from the previous level
							// survives when the roll below fails.
							myWorld.secretAreaX = 0;
							if (getRandom(48) > 24) {
								generateSecret();
							}
						} break;
					}
				} else {
					if (!myWorld.inQuest) {
						postGenerateShop();
					} else {
						postGenerateQuest();
					}
				}
			} break;

			default: {
				// refresh the fogmap
				for (yi = 0; yi < 64; yi++) {
					// The same fog rebuild as the restore path: cells over empty tiles become -1
					// and the rest 0.
					for (xi = 0; xi < 64; xi++) {
						myWorld.fogMap[xi + (yi << 5 << 1)] = 0;
						if (myWorld.getTileRenderMap(xi >> 1, yi >> 1) == 0) {
							myWorld.fogMap[xi + (yi << 5 << 1)] = -1;
						}
					}
				}
				
				myWorld.worldAge = 0;
				// Centres the camera on the first player, e.g. player x 400 on a 240-wide canvas
				// gives worldOffsetX 280.
				myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >> 1);
				myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >> 1);

				myWorld.worldAge++;
				
				// Every finished build returns to play through a full shade that fades out.
				GameState = 43;
				shadeAlpha = 255;
				shadeTarget = 0;
				
				// Reaching maxDungeonLevel raises the cap to five levels per skill point, with a
				// minimum of 5, e.g. skill 3 gives 15.
				if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
					worldTicks = 0;
					
					myWorld.maxDungeonLevel = activePlayer.playerSkillLevel * 5;
					if (myWorld.maxDungeonLevel < 5) {
						myWorld.maxDungeonLevel = 5;
					}

					// try achievement
					unlockAchievement(0);
				}
				
				// Any cap above 1 also tries achievement 0, whether or not the cap was just
				// raised.
				if (myWorld.maxDungeonLevel > 1) {
					unlockAchievement(0);
				}

				// no intro animations in special rooms
				if (myWorld.inSpecialDungeon != 0) {
					// This break leaves the initmapState switch, not the case, so initmapState++
					// and lockedDoors below still run for special rooms.
					break;
				}

				// check start animations
				if (myWorld.nextLevel == 1) {
					initAnimation(2);
				}
				if (myWorld.inShop) {
					initAnimation(7);
				}
				if (myWorld.inQuest) {
					initAnimation(3);
				}
				if (myWorld.hasHostage) {
					initAnimation(9);
				}
				if ((activePlayer.playerSkillLevel == 2) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(5);
				}
				if ((activePlayer.playerSkillLevel > 3) && (myWorld.dungeonLevel > 9) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(10);
				}
				if ((isMonsterAdded(8,0)) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(8);
				}
				if ((isMonsterAdded(8,2)) && (!myWorld.inShop) && (!myWorld.inQuest)) {
					initAnimation(11);
				}
				// hidden item level
				if ((myWorld.dungeonLevel == myWorld.permaHiddenInLevel) && (activePlayer.playerSkillLevel > 4)) {
					// The hidden-item intro plays only on the level chosen for the hidden item and
					// only above skill level 4.
					initAnimation(12);
				}
			} break;
			}
			// Advances one step per tick. Each step body above runs exactly once per build.
			initmapState++;

			myWorld.lockedDoors = true;

		} break;
		
		case 52: {
			// pause screen
			tx = (320-lowDisplayW) >> 1;
			// Same cropped 320-wide background as the main menu.
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				// The pause cursor only moves between 1 (resume) and 2 (quit).
				if (menuSelected > 1) {
					menuSelected--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 2) {
					menuSelected++;
				}
			}
			
			// render box
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// The avatar is moved 10 pixels left in co-op so two avatars fit side by side.
			tx = tx + 50;
			if (myWorld.isCoop) {
				tx -= 10;
			}
			ty = ty + 29;
			
			// show player(s) avatar
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				if (myPlayer.plClass <= 3) {
					src.set(myPlayer.plClass * 13, 96, myPlayer.plClass * 13 + 13, 108);
				} else {
					// plClass is zero-based. Classes 0 to 3 sit side by side from x 0, 13 pixels
					// apart, and class 4 starts at x 172, matching hero 5 on character select.
					src.set(172 + ((myPlayer.plClass - 4) * 13), 96, 172 + ((myPlayer.plClass - 4) * 13) + 13, 108);
				}
			} else {
				if (getRandom(64) <= 56) {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 84, myPlayer.plClass * 13 + 13, 96);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 84, 172 + ((myPlayer.plClass - 4) * 13) + 13, 96);
					}
				} else {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 108, myPlayer.plClass * 13 + 13, 120);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			if (myWorld.isCoop) {
				tx = tx + 20;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (worldTicks % 24 <= 12) {
					if (myPlayer2.plClass <= 3) {
						src.set(myPlayer2.plClass * 13, 96, myPlayer2.plClass * 13 + 13, 108);
					} else {
						src.set(172 + ((myPlayer2.plClass - 4) * 13), 96, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 108);
					}
				} else {
					if (getRandom(64) <= 60) {
						if (myPlayer2.plClass <= 3) {
							src.set(myPlayer2.plClass * 13, 84, myPlayer2.plClass * 13 + 13, 96);
						} else {
							src.set(172 + ((myPlayer2.plClass - 4) * 13), 84, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 96);
						}
					} else {
						if (myPlayer2.plClass <= 3) {
							src.set(myPlayer2.plClass * 13, 108, myPlayer2.plClass * 13 + 13, 120);
						} else {
							src.set(172 + ((myPlayer2.plClass - 4) * 13), 108, 172 + ((myPlayer2.plClass - 4) * 13) + 13, 120);
						}
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			// show flags
			tx = (lowDisplayW >> 1) - 46;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 32;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flags
			if (menuFlagDelay <= 0) {
				// The two flags keep separate delays and frames so each can run its own cycle.
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			ty = ty + 24;
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(269, 97, 304, 102);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 7;
			
			// calculate what to render
			tx = lowDisplayW >> 1;
			
			// count satchel items
			tx2 = 0;
			// tx2 counts icons in the satchel row to centre it. The class icon always counts, and
			// each other item counts once when present.
			tx2++;
			if (myPlayer.plKeys > 0) {
				tx2++;
			}
			if (myPlayer.hasRegen > 0) {
				tx2++;
			}
			if (myPlayer.hasCloack > 0) {
				tx2++;
			}
			if (myPlayer.hasCup) {
				tx2++;
			}
			if (myPlayer.hasShield > 0) {
				tx2++;
			}
			if (myPlayer.hasLensSecret) {
				tx2++;
			}

			// Single player adds one slot plus one per permanent item with indices 7 to 13. Co-op
			// shows no permanent items.
			if (!myWorld.isCoop) {
				tx2++;
				// add perma item satchel items
				for (int i = 7; i < 14; i++) {
					if (activePlayer.permaCount[i] > 0) {
						tx2++;
					}
				}
			}
			
			// Each icon advances 14 pixels, so half the row is tx2 * 7. For example, 3 icons start
			// 21 pixels left of centre.
			tx = tx - (tx2 * 7);
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(myPlayer.plClass * 12, 12, myPlayer.plClass * 12 + 12, 24);
			drawBitmap(sprites[7], src, dest);
			tx = tx + 14;

			// The class item is shown only above skill level 4. It is looked up by hero number,
			// plClass + 1.
			if (activePlayer.permaCount[myPlayer.plClass+1] > 0 && (activePlayer.playerSkillLevel > 4)) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72 + (myPlayer.plClass+1) * 12, 12, 84 + (myPlayer.plClass+1) * 12, 24);
				drawBitmap(sprites[7], src, dest);
				
				// Only digitsBoard[5], the last digit, is drawn, so counts of 10 or more show
				// their ones digit only.
				setDigits(activePlayer.permaCount[myPlayer.plClass+1], digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}

			// add perma items that have been found
			for (int i = 7; i < 14; i++) {
				// Permanent items 7 to 13 map to source x 0 to 72 in 12-pixel steps on row 24.
				// Screen 62 uses the same layout.
				if (activePlayer.permaCount[i] > 0) {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set((i-7) * 12, 24, 12 + (i-7) * 12, 36);
					drawBitmap(sprites[7], src, dest);

					setDigits(activePlayer.permaCount[i], digitsBoard);
					foundFirst = false;
					dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
					src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
					drawBitmap(sprites[28], src, dest);
					tx = tx + 14;
				}
			}
			
			if (myPlayer.plKeys > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(132, 0, 144, 12);
				drawBitmap(sprites[7], src, dest);

				setDigits(myPlayer.plKeys, digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasRegen > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(84, 0, 96, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCloack > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(96, 0, 108, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCup) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(144, 0, 156, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasShield > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(156 + (myPlayer.hasShieldType * 12), 0, 168 + (myPlayer.hasShieldType * 12), 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasLensSecret) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(192, 0, 204, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			ty = ty + 24;

			if (myWorld.currentQuest) {
				tx = (lowDisplayW >> 1) - 10;
				dest.set(tx, ty, tx + 19, ty + 5);
				src.set(137, 62, 156, 67);
				drawBitmap(sprites[1], src, dest);
				
				tx = (lowDisplayW >> 1) - 64;
				ty = ty + 7;
				dest.set(tx, ty, tx + 128, ty + 24);
				src.set(0, 31, 128, 55);
				drawBitmap(sprites[1], src, dest);
				renderQuest(tx + 4, ty + 4);
			}
			
			// render the level, score, etc.
			// shift left for two-digit levels
			tx = (lowDisplayW >> 1) - 16;
			// Two-digit levels are shifted 2 pixels left to stay centred.
			if (myWorld.dungeonLevel > 9) {
				tx -= 2;
			}
			ty = 20;
			renderDungeonLevel(tx, ty);

			renderStatusBar();

			// This branch handles the cursor-driven layout, with buttons drawn at cursor positions
			// 1 and 2. The other branch uses the text labels and tap areas.
			if (!isNoTouchScreen()) {
				/////////////////////////////
				/// resume
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(80, 20, 110, 30);
				drawBitmap(sprites[28], src, dest);
				
				// Resuming also restarts the music and fades out the shade.
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) {
					controller1.BUTTON_Xlocked = true;
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					GameState = 43;
					paused = false;
				}
				
				/////////////////////////////
				/// quit to menu
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 26, ty + 10);
				src.set(92, 10, 118, 20);
				drawBitmap(sprites[28], src, dest);
				
				// Back on the pause screen quits to the menu, the same as choosing quit.
				if (
						((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) ||
						((controller1.backPressed) && (!controller1.backLocked))
					) {
					// Locks whichever control triggered the quit so it is not read again next
					// tick.
					if (!controller1.backPressed) {
						controller1.BUTTON_Xlocked = true;
					} else {
						controller1.backLocked = true;
					}
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREEN
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				
				// The resume tap area covers the left 26 pixels of the bottom 19-pixel strip.
				if (
						(
								(touchReleased) && (touchX >= 0) && (touchY >= ty) && (touchX <= 26) && (touchY <= lowDisplayH)
						) ||
						(
								(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					GameState = 43;
					paused = false;
				}
				
				if (
						(
								(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 26) && (touchY <= lowDisplayH)
						) || 
						(
								(controller1.backPressed) && (!controller1.backLocked)
						)
						|| 
						(
								(controller2.backPressed) && (!controller2.backLocked)
						)
					) {
					// Controller 2 is checked first, then controller 1, and only a tap clears
					// touchReleased.
					if (!controller2.backPressed) {
						if (!controller1.backPressed) {
							touchReleased = false;
						} else {
							controller1.backLocked = true;
						}
					} else {
						controller2.backLocked = true;
					}
					
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
				}
			}
		} break;
		
		case 53: {
			// character select
			statusBarTarget = -57;
			
			// Same cropped background. The status bar is eased up to -57 below, making room for
			// the larger title.
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked) && (!menuReadyPlayer1)) {
				// Player 1 chooses heroes 1 to 5. Input is ignored once the player has confirmed.
				controller1.leftLocked = true;
				if (menuSelectedChar > 1) {
					menuSelectedChar--;
				} 
				
				playSound(FX_SPAWN);
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked) && (!menuReadyPlayer1)) {
				controller1.rightLocked = true;
				if (menuSelectedChar < 5) {
					menuSelectedChar++;
				} 
				
				playSound(FX_SPAWN);
			}
			if (myWorld.isCoop) {
				if ((controller2.leftPressed) && (!controller2.leftLocked) && (!menuReadyPlayer2)) {
					controller2.leftLocked = true;
					// Player 2 is limited to heroes 1 to 4.
					if (menuSelectedChar2 > 1) {
						menuSelectedChar2--;
					} 
					
					playSound(FX_SPAWN);
				}
				if ((controller2.rightPressed) && (!controller2.rightLocked) && (!menuReadyPlayer2)) {
					controller2.rightLocked = true;
					if (menuSelectedChar2 < 4) {
						menuSelectedChar2++;
					} 
					
					playSound(FX_SPAWN);
				}
			}
			
			if (statusBarY > statusBarTarget) {
				// Eases toward -57 by half the remaining distance per tick: 0, -28, -42, -49, -53,
				// -55, then -56.
				statusBarY = statusBarY - ((statusBarY - statusBarTarget)>>1);
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 45);
			src.set(0, 0, 113, 45);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				// On this screen the flag frames count upwards, wrapping from 6 to 0.
				menuFlagFrame++;
				if (menuFlagFrame > 6) {
					menuFlagFrame = 0;
				}
			} else {
				menuFlagDelay--;
			}
			
			// render heroes
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 72;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);

			tx = tx + 11;
			ty = ty + 29;

			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				src.set(0, 96, 13, 108);
			} else {
				if (getRandom(64) <= 56) {
					src.set(0, 84, 13, 96);
				} else {
					src.set(0, 108, 13, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				// A tap on a hero's 14 by 14 area selects it for player 1 only.
				touchReleased = false;
				menuSelectedChar = 1;
			}
			
			// The hovered hero records its x for each player. All other heroes get a dimmed
			// overlay at alpha 190.
			if ((menuSelectedChar == 1) || ((myWorld.isCoop) && (menuSelectedChar2 == 1))) {
				if (menuSelectedChar == 1) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 1) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(52, 84, 65, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 24 <= 12) {
				src.set(13, 96, 26, 108);
			} else {
				if (getRandom(64) <= 60) {
					src.set(13, 84, 26, 96);
				} else {
					src.set(13, 108, 26, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 2;
			}
			
			if ((menuSelectedChar == 2) || ((myWorld.isCoop) && (menuSelectedChar2 == 2))) {
				if (menuSelectedChar == 2) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 2) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(65, 84, 78, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 21;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 20 <= 10) {
				src.set(26, 96, 39, 108);
			} else {
				if (getRandom(64) <= 54) {
					src.set(26, 84, 39, 96);
				} else {
					src.set(26, 108, 39, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 3;
			}
			
			if ((menuSelectedChar == 3) || ((myWorld.isCoop) && (menuSelectedChar2 == 3))) {
				if (menuSelectedChar == 3) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 3) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(78, 84, 91, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(39, 96, 52, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(39, 84, 52, 96);
				} else {
					src.set(39, 108, 52, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 4;
			}
			if ((menuSelectedChar == 4) || ((myWorld.isCoop) && (menuSelectedChar2 == 4))) {
				if (menuSelectedChar == 4) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 4) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(91, 84, 104, 96);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			tx = tx + 20;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 48 <= 24) {
				src.set(172, 96, 185, 108);
			} else {
				if (getRandom(64) <= 48) {
					src.set(172, 84, 185, 96);
				} else {
					src.set(172, 108, 185, 120);
				}
			}
			drawBitmap(sprites[28], src, dest);
			// scan for touch selection
			if ((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 14) && (touchY <= ty + 14)) {
				touchReleased = false;
				menuSelectedChar = 5;
			}
			if ((menuSelectedChar == 5) || ((myWorld.isCoop) && (menuSelectedChar2 == 5))) {
				if (menuSelectedChar == 5) {
					myWorld.charSelectX1 = tx;
				}
				if (menuSelectedChar2 == 5) {
					myWorld.charSelectX2 = tx;
				}
			} else {
				setAlpha(190);
				src.set(172, 120, 185, 132);
				drawBitmap(sprites[28], src, dest);
				setAlpha(255);
			}
			
			// Co-op shows a shared box with each player's confirmed class. Single player shows the
			// class, its stats and the skill row.
			if (myWorld.isCoop) {
				///////////////////////////////////////////////////////////////
				//// COOPERATIVE MODE
				///////////////////////////////////////////////////////////////
				// render box with player choices
				tx = (lowDisplayW >> 1) - 64;
				ty = (lowDisplayH >> 1) - 16;
				dest.set(tx, ty, tx + 128, ty + 24);
				src.set(0, 31, 128, 55);
				drawBitmap(sprites[1], src, dest);
				ty = ty + 8;
				
				// Confirmed lines stack 6 pixels apart. Player 2's line continues from player 1's
				// x when both have confirmed.
				if ((menuReadyPlayer1) || (menuReadyPlayer2)) {
					// show player 1 confirmed selection
					if (menuReadyPlayer1) {
						tx = tx + 8;
						tx = tx + renderClassName(menuSelectedChar, tx, ty, false);
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(82, 136, 105, 141);
						drawBitmap(sprites[28], src, dest);
						ty = ty + 6;
					}
					
					// show player 2 confirmed selection
					if (menuReadyPlayer2) {
						tx = tx + 8;
						tx = tx + renderClassName(menuSelectedChar2, tx, ty, false);
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(82, 136, 105, 141);
						drawBitmap(sprites[28], src, dest);
					}
					
				} else {
					tx = (lowDisplayW >> 1) - 32;
					dest.set(tx, ty, tx + 63, ty + 5);
					src.set(74, 161, 137, 166);
					drawBitmap(sprites[28], src, dest);
				}
				// Resets ty to the box bottom so the skill row below sits in the same place in
				// both layouts.
				ty = ((lowDisplayH >> 1) - 16) + 12;
				
			} else {
				
				tx = lowDisplayW >> 1;
				ty = ty + 15;
				
				// TYPE
				if ((activePlayer.startXPLevel[menuSelectedChar] <= 1) || (activePlayer.startXPLevel[menuSelectedChar] >= 9)) {
					// Hero 5 shows its name only once unlockedClasses[5] is set (done on reaching
					// dungeon level 30). Otherwise a locked label and unlock hint are drawn.
					if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
						renderClassName(menuSelectedChar, tx, ty, true);
					} else {
						// character locked
						tx = tx - 12;
						dest.set(tx, ty, tx + 23, ty + 5);
						src.set(225, 18, 248, 23);
						drawBitmap(sprites[28], src, dest);
						
						ty = ty + 20;
						tx = (lowDisplayW >> 1) - 50;
						dest.set(tx, ty, tx + 49, ty + 5);
						src.set(207, 11, 256, 16);
						drawBitmap(sprites[28], src, dest);
						
						tx = tx + 55;
						switch (menuSelectedChar) {
						case 5: {
							dest.set(tx, ty, tx + 3, ty + 5);
							src.set(105, 228, 108, 233);
							drawBitmap(sprites[28], src, dest);
							tx = tx + 4;				
							dest.set(tx, ty, tx + 3, ty + 5);
							src.set(96, 228, 99, 233);
							drawBitmap(sprites[28], src, dest);
							tx = tx + 7;
						}break;
						}

						dest.set(tx, ty, tx + 33, ty + 5);
						src.set(207, 18, 240, 23);
						drawBitmap(sprites[28], src, dest);
					}
				} else {
					// starting level with class name
					switch (menuSelectedChar) {
					// Start levels 2 to 8 get a level prefix. The offsets centre prefix plus name
					// for each class's name width.
					case 1: {
						tx = tx - 21;
					} break;
					case 2: {
						tx = tx - 29;
					} break;
					case 3: {
						tx = tx - 27;
					} break;
					case 4: {
						tx = tx - 28;
					} break;
					case 5: {
						tx = tx - 28;
					} break;
					}
					dest.set(tx, ty, tx + 19, ty + 5);
					src.set(167, 168, 186, 173);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 21;
					
					// Only start levels 2 to 8 reach this branch, so the single digit from
					// digitsBoard[5] is enough.
					setDigits(activePlayer.startXPLevel[menuSelectedChar], digitsBoard);
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
					drawBitmap(sprites[28], src, dest);
					tx = tx + 7;
					
					renderClassName(menuSelectedChar, tx, ty, false);
				}

				
				// Stats and the skill row are hidden for a hero that is still locked.
				if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
					// STATS
					ty = ty + 20;
					tx = (lowDisplayW >> 1) - 38;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 146, 107, 151);
					drawBitmap(sprites[28], src, dest);
			
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					}
					
					ty = ty + 9;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 151, 107, 156);
					drawBitmap(sprites[28], src, dest);
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					}
					
					ty = ty + 9;
					dest.set(tx, ty, tx + 33, ty + 5);
					src.set(74, 156, 107, 161);
					drawBitmap(sprites[28], src, dest);
					switch (menuSelectedChar) {
					case 1 : {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 2: {
						renderStatRating(tx + 35, ty, 3);
					} break;
					case 3: {
						renderStatRating(tx + 35, ty, 4);
					} break;
					case 4: {
						renderStatRating(tx + 35, ty, 5);
					} break;
					case 5: {
						renderStatRating(tx + 35, ty, 2);
					} break;
					}
					
					// Above skill level 4 the class's special item is drawn 28 pixels left of and
					// 18 pixels above the stats.
					if (activePlayer.playerSkillLevel > 4) {
						ty = ty + -18;
						tx = tx + -28;
						renderSpecialItem(tx, ty, menuSelectedChar);
						tx = tx + 28;
						ty = ty + 18;
					}
				}
			}
				
			// SKILL
			if ((menuSelectedChar < 5) || ((menuSelectedChar >= 5) && activePlayer.unlockedClasses[menuSelectedChar])) {
				// The skill row follows whichever block was drawn last, 14 pixels lower.
				tx = (lowDisplayW >> 1) - 58;
				ty = ty + 14;
				dest.set(tx, ty, tx + 72, ty + 5);
				src.set(244, 134, 316, 139);
				drawBitmap(sprites[1], src, dest);
				renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			}
			
			fxUpdate();
			fxRender(4);
			
			if (!isNoTouchScreen()) {
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(80, 20, 110, 30);
				drawBitmap(sprites[28], src, dest);
				// In this layout X only confirms player 1. Unlike the other layout it cannot
				// unconfirm.
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)) {
					controller1.BUTTON_Xlocked = true;
					playSound(FX_CHAT);
					
					menuReadyPlayer1 = true;
				}
				
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 6;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(47, 126, 77, 136);
				drawBitmap(sprites[28], src, dest);
				
				// Back returns to the main menu and leaves its cursor at -1.
				if ((controller1.backPressed) && (!controller1.backLocked)) {
					controller1.backLocked = true;
					playSound(FX_CHAT);
					GameState = 42;
					menuSelected = -1;
				}
				
			} else {
				/////////////////////////////
				/// TOUCHSCREENS
				if (controllersFound > 1 && !myWorld.isCoop) {
					// blink player-2 join text
					if (worldTicks % 24 < 12) {
						// The player-2 join hint blinks for 12 of every 24 ticks while more than
						// one controller is connected and co-op is off.
						tx = lowDisplayW - 44;
						ty = 2;
						dest.set(tx, ty, tx + 42, ty + 15);
						src.set(100, 209, 142, 224);
						drawBitmap(sprites[28], src, dest);
					}
					if ((controller2.BUTTON_X) && (!controller2.BUTTON_Xlocked)) {
						controller2.BUTTON_Xlocked = true;
						
						// Pressing X on controller 2 switches this selection to co-op. Ready
						// checks then require both players.
						myWorld.isCoop = true;
						
						fxAdd(0, 16, 14, 6);
					}
				}
				
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if (
						(
								(touchReleased) && (touchX >= 0) && (touchY >= lowDisplayH - 20) && (touchX <= 26) && (touchY <= lowDisplayH)
						) ||
						(
								(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					// Here X or the tap toggles player 1's ready state, so a second press
					// unconfirms.
					menuReadyPlayer1 = !menuReadyPlayer1;
				}
				
				if (myWorld.isCoop) {
					if ((controller2.BUTTON_X) && (!controller2.BUTTON_Xlocked)) {
						controller2.BUTTON_Xlocked = true;
						
						playSound(FX_CHAT);
						menuReadyPlayer2 = !menuReadyPlayer2;
					}	
				}
				
				// Back here returns to the main menu with cursor 0.
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 30) && (touchY <= lowDisplayH)
						) || 
						(
							(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					GameState = 42;
					menuSelected = 0;
				}
			}
		
			// reverse selection if not unlocked
			if ((menuSelectedChar > 4) && (!activePlayer.unlockedClasses[menuSelectedChar])) {
				// Ready flags are cleared every tick while a locked hero is selected, so the start
				// check below cannot pass with hero 5 still locked.
				menuReadyPlayer1 = false;
			}
			if ((menuSelectedChar2 > 4) && (!activePlayer.unlockedClasses[menuSelectedChar2])) {
				menuReadyPlayer2 = false;
			}
			// check if menu selection was made, to init game
			if (((menuReadyPlayer1) && (!myWorld.isCoop)) || ((menuReadyPlayer1) && (menuReadyPlayer2))) {
				// close menu
				stopBackground();
				// The game starts as soon as player 1 is ready in single player, or both players
				// are ready in co-op. Background music stops first.
				initNewGame(false);
			}
			
		} break;
		
		// menuSelectedChar is the options cursor here.
		case 54: {
			// options
			drawPaint(255,0,0,0);
			
			// draw background
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelectedChar > 0) {
					menuSelectedChar--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				// Desktop allows cursor 0 to 2. Other platforms allow 0 to 3.
				if (!isDesktop) {
					if (menuSelectedChar < 3) {
						menuSelectedChar++;
					}
				} else {
					if (menuSelectedChar < 2) {
						menuSelectedChar++;
					}
				}
			}
			// render title
			tx = (lowDisplayW >> 1) - 56;
			ty = statusBarY + 2;
			dest.set(tx, ty, tx + 113, ty + 45);
			src.set(0, 0, 113, 45);
			drawBitmap(sprites[29], src, dest);
			
			// render blinking flag
			tx = tx + 94;
			ty = ty + 25;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			// increase animation for blinking flag
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame++;
				if (menuFlagFrame > 6) {
					menuFlagFrame = 0;
				}
			} else {
				menuFlagDelay--;
			}
			
			// render options box
			tx = (lowDisplayW >> 1) - 56;
			ty = 72;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// The row of icons is shifted 6 pixels left for each extra option shown (desktop full
			// screen, cursor layout).
			tx = tx + 32;
			
			if (isDesktop) {
				tx = tx - 6;
			}
			if (!isNoTouchScreen()) {
				tx = tx - 6;
			}
			
			ty = ty + 29;
			
			// render music option
			if (activePlayer.useMusic) {
				dest.set(tx, ty, tx + 12, ty + 12);
				if (worldTicks % 32 <= 16) {
					src.set(112, 96, 124, 108);
				} else {
					if (getRandom(64) <= 56) {
						src.set(112, 84, 124, 96);
					} else {
						src.set(112, 108, 124, 120);
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			// render a note
			if (activePlayer.useMusic) {
				// While music is on, a note effect is added every 6 ticks.
				if (worldTicks % 6 == 0) {
					fxAdd(tx + 8, ty, 18, 0);
				}
			} else {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(112, 120, 124, 132);
				drawBitmap(sprites[28], src, dest);
			}
			
			// The dim overlay is drawn only in the cursor layout. The selected option gets a
			// marker above it instead.
			if (menuSelectedChar != 0) {
				if (isNoTouchScreen()) {
					setAlpha(180);
					if (!activePlayer.useMusic) {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 120, 136, 132);
						drawBitmap(sprites[28], src, dest);
					} else {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(112, 132, 124, 144);
						drawBitmap(sprites[28], src, dest);			
					}
					setAlpha(255);
				}
			} else {
				dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
				src.set(118, 56, 126, 61);
				drawBitmap(sprites[1], src, dest);
			}
			// check changing music option
			if (
					(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 0)
					)
				) {
				if (!controller1.BUTTON_X) {
					touchReleased = false;
				} else {
					controller1.BUTTON_Xlocked = true;
				}
				
				// A tap also moves the cursor to the tapped option.
				menuSelectedChar = 0;
				// Turning music on sets the two volumes before playBackground, with shop at 0.5
				// and main at 0.0.
				if (!activePlayer.useMusic) {
					shopMusicVolume = 0.5f;
					mainMusicVolume = 0.0f;
					activePlayer.useMusic = !activePlayer.useMusic;
					playBackground();
					fxAdd(tx - 2, ty, 11, -1);
					
				} else {
					stopBackground();
					fxAdd(tx - 2, ty, 11, 100);
					activePlayer.useMusic = !activePlayer.useMusic;
				}
				// The current window mode is copied in before every settings save so the stored
				// value matches the screen.
				activePlayer.useFullScreen = isFullScreen;
				activePlayer.saveSettings("dungeon");
			}
			
			tx = tx + 20;
			
			// render sound option
			if (activePlayer.useSFX) {
				dest.set(tx, ty, tx + 12, ty + 12);
				if (worldTicks % 32 <= 16) {
					src.set(124, 96, 136, 108);
				} else {
					if (worldTicks % 32 <= 28) {
						src.set(124, 84, 136, 96);
					} else {
						// The sound icon plays a hit on ticks 29 to 31 of every 32, but only while
						// music is off, as an audible sample.
						if (!activePlayer.useMusic) {
							playSound(FX_HIT);
						}
						src.set(124, 108, 136, 120);
						fxAdd(tx + 8, ty - 8, 18, 0);
					}
				}
				drawBitmap(sprites[28], src, dest);
			}
			if (!activePlayer.useSFX) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(112, 120, 125, 132);
				drawBitmap(sprites[28], src, dest);
			}
			
			if (menuSelectedChar != 1) {
				if (isNoTouchScreen()) {
					setAlpha(180);
					if (!activePlayer.useSFX) {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 120, 136, 132);
						drawBitmap(sprites[28], src, dest);				
					} else {
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(124, 132, 136, 144);
						drawBitmap(sprites[28], src, dest);				
					}
					setAlpha(255);
				}
			} else {
				dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
				src.set(118, 56, 126, 61);
				drawBitmap(sprites[1], src, dest);
			}

			if (
					(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 1)
					)
				) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}

					menuSelectedChar = 1;
					// The effect argument -1 is used for switching on and 100 for switching off,
					// the same as for music.
					activePlayer.useSFX = !activePlayer.useSFX;
					if (activePlayer.useSFX) {
						fxAdd(tx - 2, ty, 11, -1);
					} else {
						fxAdd(tx - 2, ty, 11, 100);
					}
					
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings("dungeon");
			}
			
			// full screen option
			if (isDesktop) {
				// The full-screen option exists only on desktop.
				tx = tx + 20;
				
				if (!isFullScreen) {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set(160, 132, 172, 144);
					drawBitmap(sprites[28], src, dest);
				} else {
					dest.set(tx, ty, tx + 12, ty + 12);
					src.set(172, 132, 184, 144);
					drawBitmap(sprites[28], src, dest);
				}
				// render cursor
				if (menuSelectedChar != 2) {
					if (isNoTouchScreen()) {
						setAlpha(180);
						if (!isFullScreen) {
							dest.set(tx, ty, tx + 12, ty + 12);
							src.set(160, 144, 172, 156);
							drawBitmap(sprites[28], src, dest);				
						} else {
							dest.set(tx, ty, tx + 12, ty + 12);
							src.set(172, 144, 184, 156);
							drawBitmap(sprites[28], src, dest);				
						}
						setAlpha(255);
					}
				} else {
					dest.set(tx + 2, ty - 8, tx + 10, ty - 3);
					src.set(118, 56, 126, 61);
					drawBitmap(sprites[1], src, dest);
				}
				// change full screen setting
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 12) && (touchY <= ty + 12)
						) ||
						(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelectedChar == 2)
						)
					) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					menuSelectedChar = 2;
					// Switches between windowed 1080 by 720 and full screen. The setting is stored
					// after the call, so the saved value is whatever isFullScreen holds once the
					// switch was requested.
					setDisplayMode(1080, 720, !isFullScreen);
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings("dungeon");
				}
			}
			
			// render music, sfx, fullscreen description from cursor
			tx = lowDisplayW >> 1;
			ty = ty + 25;
			
			// Shows the description for whichever option the cursor is on.
			switch (menuSelectedChar) {
			case 0: {
				if (!activePlayer.useMusic) {
					tx = tx - 25;
					dest.set(tx, ty, tx + 50, ty + 5);
					src.set(0, 141, 50, 146);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 40;
					dest.set(tx, ty, tx + 79, ty + 5);
					src.set(0, 136, 79, 141);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			
			case 1: {
				if (!activePlayer.useSFX) {
					tx = tx - 25;
					dest.set(tx, ty, tx + 54, ty + 5);
					src.set(0, 151, 54, 156);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 35;
					dest.set(tx, ty, tx + 69, ty + 5);
					src.set(0, 146, 69, 151);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			case 2: {
				if (!isDesktop) {
					tx = tx - 19;
					dest.set(tx, ty, tx + 38, ty + 5);
					src.set(108, 156, 146, 161);
					drawBitmap(sprites[28], src, dest);
				} else {
					tx = tx - 32;
					dest.set(tx, ty, tx + 65, ty + 5);
					src.set(187, 161, 252, 166);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			case 3: {
				tx = tx - 20;
				dest.set(tx, ty, tx + 41, ty + 5);
				src.set(141, 161, 182, 166);
				drawBitmap(sprites[28], src, dest);
			} break;
			}
			
			fxUpdate();
			fxRender(3);
			
			/////////////////////////////
			/// BACK
			if (!isNoTouchScreen()) {
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 30, ty + 10);
				src.set(47, 126, 77, 136);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.backPressed) && (!controller1.backLocked)) {
					controller1.backLocked = true;
					playSound(FX_CHAT);
					// The options cursor reused menuSelectedChar, so a hero value is re-picked the
					// same way as after the splash before returning to the menu.
					menuSelectedChar = 1 + getRandom(4);
					if (!keyBoardOut) {
						menuSelected = -1;
					} else {
						menuSelected = 0;
					}
					
					GameState = 42;
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREENS
				tx = lowDisplayW - 34;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if (
						(
								(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 30) && (touchY <= ty + 6)
						) ||
						(
								(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					menuSelectedChar = 1 + getRandom(4);
					GameState = 42;
				}
			}
		} break;
		
		// Final score after a run ends.
		case 55: {
			// game over: final score
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 6;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			// tx2 holds the source row (12) for both pedestal and hero frames here, not an icon
			// count.
			tx2 = 12;
			if (myWorld.isCoop) {
				// render player 1
				tx = (lowDisplayW >> 1) - 16;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer.plClass != 4) {
					src.set(135 + (myPlayer.plClass * 13), tx2, 148 + (myPlayer.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
				
				// render player 2
				tx = tx + 14;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer2.plClass != 4) {
					src.set(135 + (myPlayer2.plClass * 13), tx2, 148 + (myPlayer2.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer2.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer2.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
			} else {
				tx = (lowDisplayW >> 1) - 8;
				ty = 34;
				dest.set(tx, ty, tx + 16, ty + 12);
				src.set(187, tx2, 203, tx2 + 12);
				drawBitmap(sprites[28], src, dest);
				
				tx = tx + 2;
				ty = ty - 7;
				dest.set(tx, ty, tx + 13, ty + 12);
				if (myPlayer.plClass != 4) {
					src.set(135 + (myPlayer.plClass * 13), tx2, 148 + (myPlayer.plClass * 13), tx2 + 12);
				} else {
					src.set(211 + ((myPlayer.plClass-4) * 13), tx2 + 72, 224 + ((myPlayer.plClass-4) * 13), tx2 + 84);
				}
				drawBitmap(sprites[28], src, dest);
			}
			
			tx = (lowDisplayW >> 1) - 48;
			ty = 35;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(0,0,12,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = (lowDisplayW >> 1) + 30;
			ty = 44;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = tx + 10;
			ty = ty - 2;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			// show flags
			tx = (lowDisplayW >> 1) - 31;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 18;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// blinking animations for flags
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			// score
			tx = (lowDisplayW >> 1) - 18;
			ty = 2;
			// The score shows all six digits including leading zeros.
			setDigits(myPlayer.plScore, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				dest.set(tx, ty, tx + 6, ty + 7);
				src.set(digitsBoard[i] * 6, 0, digitsBoard[i] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 6;
			}
			
			if (myWorld.isCoop) {
				ty = 68;
			} else {
				// player level
				tx = lowDisplayW >> 1;
				ty = 52;
				ty = ty + 16;
				tx = (lowDisplayW >> 1) - 32;
				dest.set(tx, ty, tx + 32, ty + 5);
				src.set(157, 168, 189, 173);
				drawBitmap(sprites[1], src, dest);
				tx = (lowDisplayW >> 1) + 2;
				setDigits(myPlayer.plLevel, digitsBoard);
				foundFirst = false;
				for (int i = 0; i < 6; i++) {
					// Leading zeros are skipped until the first non-zero digit. The last digit (i
					// == 5) is always drawn, so 0 still shows as "0".
					if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
						foundFirst = true;
						dest.set(tx, ty, tx + 3, ty + 5);
						src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
						drawBitmap(sprites[1], src, dest);
						tx = tx + 4;
					}
				}
			}
			
			// dungeon level
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 30;
			dest.set(tx, ty, tx + 30, ty + 5);
			src.set(190, 168, 220, 173);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myWorld.dungeonLevel, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			// total loot
			ty = ty + 14;
			tx = (lowDisplayW >> 1) - 49;
			dest.set(tx, ty, tx + 49, ty + 5);
			src.set(157, 174, 206, 179);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myPlayer.plTotalLoot, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			// total slayed
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 61;
			dest.set(tx, ty, tx + 61, ty + 5);
			src.set(207, 174, 268, 179);
			drawBitmap(sprites[1], src, dest);
			tx = (lowDisplayW >> 1) + 2;
			setDigits(myPlayer.plTotalSlayed, digitsBoard);
			foundFirst = false;
			for (int i = 0; i < 6; i++) {
				if ((foundFirst) || (digitsBoard[i] != 0) || (i == 5)) {
					foundFirst = true;
					dest.set(tx, ty, tx + 3, ty + 5);
					src.set(207 + digitsBoard[i] * 3, 56, 210 + digitsBoard[i] * 3, 61);
					drawBitmap(sprites[1], src, dest);
					tx = tx + 4;
				}
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = 108;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) - 17;
			ty = ty + 8;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(62, 76, 97, 81);
			drawBitmap(sprites[1], src, dest);
			
			if (!isNoTouchScreen()) {
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 26, ty + 10);
				src.set(92, 10, 118, 20);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) {
					controller1.BUTTON_Xlocked = true;
					// InitMenu runs first. If a permanent upgrade is pending, GameState is then
					// overridden to 62 so the upgrade is shown before the menu.
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
					
					// show the permanent upgrade first
					if (myWorld.permaUpgrade) {
						destroyMap();
						fxAdd(0, 0, 29, 0);
						playSound(FX_PICKUP3);
						// After the upgrade screen the game goes to the main menu (42).
						nextState = 42;
						GameState = 62;
					}
				}
			} else {
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 8;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(0, 161, 30, 166);
				drawBitmap(sprites[28], src, dest);
				if ((
						(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 31) && (touchY <= ty + 8)
					) || 
					(
						(controller1.backPressed) && (!controller1.backLocked)
					) || 
					(
						(controller2.backPressed) && (!controller2.backLocked)
					)) {
					if (!controller2.backPressed) {
						if (!controller1.backPressed) {
							touchReleased = false;
						} else {
							controller1.backLocked = true;
						}
					} else {
						controller2.backLocked = true;
					}
					playSound(FX_CHAT);
					InitMenu();
					paused = false;
					
					// show the permanent upgrade first
					if (myWorld.permaUpgrade) {
						destroyMap();
						fxAdd(0, 0, 29, 0);
						playSound(FX_PICKUP3);
						nextState = 42;
						GameState = 62;
					}
				}
			}
		} break;

		// Cutscenes. animWorld picks the scene and animAge counts ticks within it, and events fire
		// on exact animAge values.
		case 56: {
			// cutscenes
			if (worldTicks % 8 == 0) {
				// Music is crossfaded every 8 ticks while a cutscene runs.
				crossFadeMusic();
			}
			
			// Every sprite slot is processed before the scene adds new sprites with addSprite.
			for (int i = 0; i < spriteList.length; i++) {
				spriteList[i].doDeleted();
			}

			drawPaint(255,0,0,0);
			
			// The floor strip is drawn at a fixed spot, and avatar positions are offsets from its
			// left edge (centre - 68).
			tx = (lowDisplayW >> 1) - 68;
			ty = (lowDisplayH >> 1) + 22;
			
			// shake?
			if (animShakecount > 0) {
				// Shake jitters the strip for animShakecount ticks, set to 4 or 16 by the scenes
				// below.
				animShakecount--;
				tx = tx + getRandom(8) - 4;
				ty = ty + getRandom(4) - 2;
			}
			
			dest.set(tx, ty, tx + 137, ty + 13);
			src.set(0, 187, 137, 200);
			drawBitmap(sprites[28], src, dest);
			
			// inc age
			animAge++;
			// animAgeSkipCounter never resets inside a scene, so the skip button appears after 128
			// ticks even when animAge jumps.
			animAgeSkipCounter++;
			
			switch (animWorld) {
			case 1: {
				avatarUpdate();
				switch (animScene) {
				case 1: {
					// Scene 1 waits until avatar 2 walks past x 16, then restarts the clock for
					// scene 2.
					if (avatarList[2].x > 16) {
						animScene = 2;
						animAge = 0;
						animCounter = 0;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) + 14;
					ty = lowDisplayH >> 1;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx + 4, ty - 6, 27, 1);
					} break;
					
					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 6, 27, 2);
					} break;
					
					case 60: {
						playSound(FX_CHAT1);
						fxAdd(tx + 8, ty - 6, 27, 3);
					} break;
					
					case 100: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT2);
						fxAdd(tx, ty - 8, 27, 8);
					} break;
					
					case 160: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 6, 27, 4);
					} break;
					
					case 180: {
						playSound(FX_CHAT1);
						fxAdd(tx - 4, ty - 6, 27, 5);
					} break;
					
					case 240: {
						avatarList[3].reset(-12, 0, 2);
						avatarList[3].setTarget(16, 0);
						avatarList[3].doBounce();
						avatarList[2].myDirection = -1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						playSound(FX_PICKUP);
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, 27, 7);
					} break;
					
					case 320: {
						avatarList[0].myDirection = 1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, 27, 9);
					} break;
					
					case 340: {
						playSound(FX_CHAT1);
						fxAdd(tx + 20, ty - 6, 27, 7);
					} break;
					
					case 360: {
						shadeTarget = 255;						
					} break;
					}
					
					// A landing is reported once through doHitfloor, which is cleared here so the
					// effect and sound play one time.
					if (!avatarList[3].deleted) {
						if (avatarList[3].doHitfloor) {
							avatarList[3].doHitfloor = false;
							
							tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
							fxAdd(tx - 4, ty - 2, 27, 6);
							
							playSound(FX_CHAT2);
							avatarList[0].myDirection = -1;
							avatarList[1].myDirection = -1;
						}
						avatarList[3].isFallen = true;
					}
				} break;
				}
				
				// doMove is a one-shot signal from the avatar. Clearing it here plays the sound
				// once per move.
				if (avatarList[3].doMove) {
					avatarList[3].doMove = false;
					playSound(FX_PICKUP2);
				}
				
				// front door
				tx = (lowDisplayW >> 1) + 14;
				ty = lowDisplayH >> 1;
				dest.set(tx, ty, tx + 46, ty + 29);
				src.set(39, 0, 85, 29);
				drawBitmap(sprites[9], src, dest);
				tx = tx + 18;
				ty = ty + 9;
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72, 12, 84, 24);
				drawBitmap(sprites[11], src, dest);
			} break;
			
			case 2: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}

				dest.set(tx, ty + 6, tx + 6, ty + 12);
				src.set(292, 31, 298, 37);
				addSprite(dest, src, 1, 255,0);

				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;

				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 8, 27, 10);
						fxAdd(tx + 32, ty - 8, 27, 11);
					} break;

					case 80: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, 27, 12);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 8, 27, 13);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, 27, 14);
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 8, 27, 15);
					} break;
					
					case 220: {
						shadeTarget = 255;
					} break;
				}
			
				if (animAge > 100) {
					// fade in the extra details
					tx = (animAge - 100) << 1;
					// Fades the extra details in at 2 alpha per tick after tick 100, e.g. 150
					// gives 100. It reaches 255 at tick 228, where 256 is clamped.
					if (tx > 255) {
						tx = 255;
					}
					setAlpha(tx);
					tx = (lowDisplayW >> 1) - 68 + 34;
					ty = (lowDisplayH >> 1) + 22 - 6;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 10;
					ty = ty - 11;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 12;
					ty = ty - 9;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 14;
					ty = ty + 2;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 3;
					ty = ty + 2;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 15;
					ty = ty + 6;
					dest.set(tx, ty, tx + 7, ty + 3);
					src.set(16, 16, 23, 19);
					drawBitmap(sprites[9], src, dest);
					tx = tx + 3;
					ty = ty - 8;
					dest.set(tx, ty, tx + 4, ty + 1);
					src.set(6, 59, 10, 60);
					drawBitmap(sprites[9], src, dest);
					setAlpha(255);
				}
			} break;
			
			case 3: {
				// floor tiles
				tx = (lowDisplayW >> 1) - 40;
				ty = (lowDisplayH >> 1) + 22 - 16;
				
				// Five 16-pixel floor tiles span 80 pixels starting 40 left of centre.
				int cnt = 5;
				while (--cnt>=0) {
					dest.set(tx, ty, tx + 16, ty + 16);
					src.set(64, 16, 80, 32);
					drawBitmap(sprites[2], src, dest);
					tx = tx + 16;
				}

				tx = (lowDisplayW >> 1) - 8;
				ty = (lowDisplayH >> 1) + 22 - 16;
				dest.set(tx, ty, tx+ 16, ty + 16);
				src.set(96, 80, 112, 96);
				drawBitmap(sprites[2], src, dest);

				ty -= 9;
				dest.set(tx, ty, tx+ 16, ty + 7);
				src.set(188, 35, 204, 42);
				drawBitmap(sprites[1], src, dest);

				avatarUpdate();
				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx - 4, ty + 1, tx + 2, ty + 11);
				src.set(30, 0, 36, 10);
				addSprite(dest, src, 16, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;
				
				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, 27, 17);
					} break;

					case 60: {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 24, 27, 16);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 20, 27, 18);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 16, 27, 19);
					} break;
					
					case 180: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx - 16, ty - 20, 27, 20);
						avatarList[3].myDirection = 1;
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx, ty - 16, 27, 21);
					} break;
					
					case 220: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						
						playSound(FX_CHAT2);
						fxAdd(tx + 4, ty - 12, 27, 22);
					} break;
					
					case 260: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;
						playSound(FX_CHAT1);
						fxAdd(tx - 2, ty - 12, 27, 7);
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
						avatarList[0].myDirection = -1;
					} break;
					
					case 280: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 4: {
				switch (animScene) {
				case 1: {
					avatarUpdate();
					// wait until the avatar reached its target
					if (avatarList[0].x == avatarList[0].targetX) {
						// Scene 2 only starts once avatar 0 stands exactly on its target x.
						animScene = 2;
						animAge = 0;
					}
				} break;
				
				case 2: {
					avatarUpdate();
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
					
					switch (animAge) {
					case 10: {
						fxAdd(tx - 2, ty - 18, 27, 23);
						playSound(FX_CHAT1);
					} break;
					
					case 30: {
						fxAdd(tx - 2, ty - 12, 27, 24);
						playSound(FX_CHAT1);
					} break;
					
					case 90: {
						avatarList[3].myDirection = -1;
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						fxAdd(tx - 2, ty - 12, 27, 25);
						playSound(FX_CHAT2);
					} break;
					
					case 130: {
						avatarList[3].setTarget(25,-2);
						animScene = 3;
					} break;
					}
				} break;
				
				case 3: {
					avatarUpdate();
					if (avatarList[3].x == avatarList[3].targetX) {
						playSound(FX_SWITCH);
						
						tx = (lowDisplayW >> 1) - 38;
						ty = (lowDisplayH >> 1) + 16;
						fxAdd(tx - 2, ty - 12, 27, 26);
						
						animScene = 4;
						// Starting at 6 with 2 added per tick (one here, one at the top) keeps
						// animAge even, so the check for 38 is hit after 16 ticks. An odd start
						// would skip it.
						animAge = 6;
					}
				} break;
				
				case 4: {
					avatarUpdate();
					animAge++;
					animShakecount = 4;
					
					// With animAge even, the explosion sound plays every other tick.
					if (animAge % 4 == 0) {
						playSound(FX_EXPLODE);
					}
					
					if (animAge == 38) {
						animScene = 5;
						
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) - 18;
						fxAdd(tx + 3, ty + 8, 11, 120);
						fxAdd(tx + 9, ty + 8, 11, 120);
						
						animAge = 0;
					}
				} break;
				
				case 5: {
					avatarUpdate();
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
					
					switch (animAge) {
					case 0: {
						fxAdd(tx - 32, ty - 12, 27, 27);
						playSound(FX_CHAT1);
					} break;
				
					case 10: {
						fxAdd(tx - 16, ty - 12, 27, 28);
						playSound(FX_CHAT1);
						avatarList[3].myDirection = 1;
					} break;
					
					case 40: {
						fxAdd(tx - 8, ty - 12, 27, 29);
						playSound(FX_CHAT1);
					} break;
					
					case 70: {
						fxAdd(tx, ty - 12, 27, 30);
						playSound(FX_CHAT1);
					} break;
					
					case 100: {
						avatarList[3].myDirection = -1;
					} break;
					
					case 130: {
						avatarList[3].myDirection = 1;
						
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						avatarList[3].setTarget(avatarList[2].x - 10, -2);
						fxAdd(tx, ty - 12, 27, 31);
						playSound(FX_CHAT1);
					} break;
					
					case 210: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
				
				// Scene 4 draws the collapsing wall with dust and rubble effects. Later scenes
				// draw it opened, and earlier ones closed.
				if (animScene >= 4) {
					if (animScene != 4) {
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) - 18;
						dest.set(tx, ty, tx + 16, ty + 48);
						src.set(0, 16, 16, 64);
						drawBitmap(sprites[9], src, dest);
						
						tx = (lowDisplayW >> 1) - 47;
						ty = (lowDisplayH >> 1) + 22;
						dest.set(tx, ty, tx + 7, ty + 6);
						src.set(104, 200, 111, 206);
						drawBitmap(sprites[28], src, dest);
					} else {
						tx = (lowDisplayW >> 1) + 38;
						ty = (lowDisplayH >> 1) + 14;
						dest.set(tx, ty, tx + 16, ty + 14);
						src.set(16, 50, 32, 64);
						drawBitmap(sprites[9], src, dest);
						fxAdd(tx, ty + 6 - animAge, 24, animAge);
						fxAdd(tx + getRandom(16) - 4, ty + 6 - animAge + getRandom(animAge), 9, getRandom(3));
						
						tx = (lowDisplayW >> 1) - 47;
						ty = (lowDisplayH >> 1) + 22;
						dest.set(tx, ty, tx + 7, ty + 6);
						src.set(104, 200, 111, 206);
						drawBitmap(sprites[28], src, dest);
					}
				} else {
					tx = (lowDisplayW >> 1) + 38;
					ty = (lowDisplayH >> 1) + 14;
					dest.set(tx, ty, tx + 16, ty + 14);
					src.set(16, 50, 32, 64);
					drawBitmap(sprites[9], src, dest);
					
					tx = (lowDisplayW >> 1) - 47;
					ty = (lowDisplayH >> 1) + 22;
					dest.set(tx, ty, tx + 7, ty + 6);
					src.set(96, 200, 103, 206);
					drawBitmap(sprites[28], src, dest);
				}
			} break;
			
			case 5: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				
				switch (animAge) {
					case 20: {
						fxAdd(tx - 20, ty - 18, 27, 32);
						playSound(FX_CHAT1);
					} break;

					case 30: {
						fxAdd(tx - 22, ty - 12, 27, 33);
						playSound(FX_CHAT1);
					} break;
					
					case 80: {
						fxAdd(tx - 18, ty - 12, 27, 34);
						playSound(FX_CHAT1);
					} break;
					
					case 140: {
						fxAdd(tx, ty - 12, 27, 35);
						playSound(FX_CHAT1);
					} break;
					
					case 160: {
						avatarList[9].reset(36, -21, 10);
					} break;
					
					case 200: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x - 32;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						fxAdd(tx + 16, ty - 16, 27, 37);
						playSound(FX_CHAT2);
					} break;
					
					case 220: {
						avatarList[0].myDirection = -1;
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
						avatarList[4].setTarget(52, -21);
						avatarList[5].setTarget(52, -21);
						avatarList[6].setTarget(52, -21);
						avatarList[7].setTarget(52, -21);
						avatarList[8].setTarget(52, -21);
						playSound(FX_BAT);
						fxAdd(tx + 24, ty - 12, 27, 38);
						playSound(FX_CHAT1);
					} break;
					
					case 240: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 6: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[2].x > 16) {
						animScene = 2;
						animAge = 0;
						animCounter = 0;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) + 14;
					ty = lowDisplayH >> 1;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 17, 27, 39);
					} break;
					
					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 12, 27, 40);
					} break;
					
					case 80: {
						playSound(FX_CHAT1);
						fxAdd(tx + 8, ty - 16, 27, 41);
					} break;
					
					case 120: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 12, 27, 42);
					} break;
					
					case 140: {
						playSound(FX_CHAT1);
						fxAdd(tx - 4, ty - 6, 27, 43);
					} break;
					
					case 160: {
						playSound(FX_CHAT2);
						fxAdd(tx - 48, ty - 6, 27, 17);
					} break;
					
					case 200: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 16, 27, 44);
					} break;
					
					case 220: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 14, 27, 45);
					} break;
					
					case 240: {
						playSound(FX_CHAT1);
						fxAdd(tx + 16, ty - 12, 27, 46);
					} break;
					
					case 270: {
						playSound(FX_CHAT2);
						fxAdd(tx - 40, ty - 15, 27, 15);
					} break;
					
					case 290: {
						playSound(FX_CHAT2);
						fxAdd(tx - 48, ty - 6, 27, 47);
					} break;
					
					case 310: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
				
				// front door
				tx = (lowDisplayW >> 1) + 14;
				ty = lowDisplayH >> 1;
				dest.set(tx, ty, tx + 46, ty + 29);
				src.set(39, 0, 85, 29);
				drawBitmap(sprites[9], src, dest);
				tx = tx + 18;
				ty = ty + 9;
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72, 12, 84, 24);
				drawBitmap(sprites[11], src, dest);
			} break;
			
			case 7: {
				// floor tiles
				tx = (lowDisplayW >> 1) - 40;
				ty = (lowDisplayH >> 1) + 22 - 16;
				
				int cnt = 5;
				while (--cnt>=0) {
					dest.set(tx, ty, tx + 16, ty + 16);
					src.set(64, 16, 80, 32);
					drawBitmap(sprites[2], src, dest);
					tx = tx + 16;
				}

				tx = (lowDisplayW >> 1) - 8;
				ty = (lowDisplayH >> 1) + 22 - 16;
				dest.set(tx, ty, tx+ 16, ty + 16);
				src.set(96, 80, 112, 96);
				drawBitmap(sprites[2], src, dest);

				ty -= 9;
				dest.set(tx, ty, tx+ 16, ty + 7);
				src.set(188, 21, 204, 28);
				drawBitmap(sprites[1], src, dest);
				
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx - 4, ty + 1, tx + 2, ty + 11);
				src.set(30, 0, 36, 10);
				addSprite(dest, src, 16, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				// adjust if sliding...
				if (avatarList[0].xOffset == 12) {
					ty++;
				}
				
				dest.set(tx + 8, ty + 2, tx + 14, ty + 12);
				src.set(24, 0, 30, 10);
				addSprite(dest, src, 15, 255,0);
				
				tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
				
				switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, 27, 48);
						avatarList[0].myDirection = -1;
					} break;

					case 40: {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 24, 27, 49);
					} break;
					
					case 70: {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 20, 27, 50);
					} break;
					
					case 100: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 16, 27, 51);
						avatarList[1].myDirection = -1;
					} break;
					
					case 122: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 20, 27, 52);
					} break;
					
					case 244: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						avatarList[3].myDirection = 1;
						fxAdd(tx, ty - 16, 27, 55);
					} break;
					
					case 300: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						avatarList[0].myDirection = -1;
						fxAdd(tx + 4, ty - 12, 27, 25);
					} break;
					
					case 330: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 20, ty - 18, 27, 53);
					} break;
					
					case 340: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 2, ty - 12, 27, 54);
						fxAdd(tx + 20, ty - 12, 27, 55);
					} break;
					
					case 382: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;
						playSound(FX_CHAT1);
						fxAdd(tx + 4, ty - 12, 27, 7);
					} break;
					
					case 400: {
						shadeTarget = 255;
					} break;
				}
			} break;
			
			case 8: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[2].x == avatarList[2].targetX) {
						animAge = 0;
						animScene = 2;
					}
				} break;
				
				case 2: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
					
					switch (animAge) {
					case 20: {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 30, 27, 56);
					} break;
					
					case 30: {
						playSound(FX_CHAT1);
						fxAdd(tx - 8, ty - 24, 27, 57);
					} break;
					
					// Ticks 100 and 116 share the first two blasts. Tick 124 is the third and also
					// throws all four avatars to x 154.
					case 100:
					case 116: {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx - 12, ty + 12, 13, 0);
						fxAdd(tx - 12, ty + 12, 13, 1);
						playSound(FX_EXPLODEBIG);
					} break;
					
					case 124: {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx - 12, ty + 12, 13, 0);
						fxAdd(tx - 12, ty + 12, 13, 1);
						playSound(FX_EXPLODEBIG);
						
						avatarList[0].setTarget(154,0);
						avatarList[0].doBounce();
						avatarList[1].setTarget(154,0);
						avatarList[1].doBounce();
						avatarList[2].setTarget(154,0);
						avatarList[2].doBounce();
						avatarList[3].setTarget(154,0);
						avatarList[3].doBounce();
					} break;
					
					case 130: {
						fxAdd(tx - 16, ty - 30, 27, 58);
						playSound(FX_EXPLODEBIG);
						playSound(FX_CHAT2);
					} break;
					
					case 140: {
						fxAdd(tx, ty - 22, 27, 59);
						playSound(FX_EXPLODEBIG);
						playSound(FX_CHAT1);
					} break;
					
					case 200: {
						shadeTarget = 255;
					} break;
					}
				} break;
				}
		
				if (avatarList[0].doMove) {
					avatarList[0].doMove = false;
					playSound(FX_PICKUP2);
				}
				if (avatarList[2].doMove) {
					avatarList[2].doMove = false;
					playSound(FX_PICKUP2);
				}
			} break;

			case 9: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
				// adjust if sliding...
				if (avatarList[3].xOffset == 12) {
					ty++;
				}

				dest.set(tx, ty + 6, tx + 6, ty + 12);
				src.set(292, 31, 298, 37);
				addSprite(dest, src, 1, 255,0);

				tx = (lowDisplayW >> 1) - 68 + 89;
				ty = (lowDisplayH >> 1) +18 - 2;

				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(48,12,60,24);
				drawBitmap(sprites[11], src, dest);

				tx -= 2;
				ty -= 4;
				dest.set(tx, ty, tx + 16, ty + 16);
				src.set(104, 0, 120, 16);
				drawBitmap(sprites[6], src, dest);

				switch (animAge) {
					case 20: {
						fxAdd(tx - 16, ty - 22, 27, 15);
						playSound(FX_CHAT1);
					} break;

					case 40: {
						fxAdd(tx - 12, ty - 16, 27, 60);
						playSound(FX_CHAT1);
					} break;

					case 80: {
						avatarList[3].myDirection = 1;
						avatarList[2].myDirection = 1;
						avatarList[1].myDirection = 1;
						avatarList[0].myDirection = 1;
						fxAdd(tx - 16, ty - 18, 27, 61);
						playSound(FX_CHAT1);
					} break;

					case 90: {
						fxAdd(tx - 4, ty - 14, 27, 62);
						playSound(FX_CHAT1);
					} break;

					case 110: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 4, ty - 18, 27, 63);
						playSound(FX_CHAT2);
					} break;

					case 130: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx, ty - 14, 27, 7);
						playSound(FX_CHAT2);
					} break;

					case 150: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 10, ty - 14, 27, 64);
						playSound(FX_CHAT2);
					} break;

					case 180: {
						fxAdd(tx, ty - 14, 27, 7);
						playSound(FX_CHAT1);
					} break;

					case 200: {
						fxAdd(tx, ty - 14, 27, 65);
						playSound(FX_CHAT1);
					} break;

					case 240: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx, ty - 14, 27, 66);
						playSound(FX_CHAT2);
					} break;

					case 310: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 8, ty - 22, 27, 67);
						playSound(FX_CHAT2);
					} break;

					case 320: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;
						fxAdd(tx - 4, ty - 15, 27, 68);
						playSound(FX_CHAT2);
					} break;

					case 360: {
						fxAdd(tx, ty - 14, 27, 7);
						playSound(FX_CHAT1);
					} break;
					
					case 400: {
						shadeTarget = 255;
					} break;
				}
			} break;

			case 10: {
				avatarUpdate();

				switch (animScene) {
					case 1: {
						if (avatarList[0].x == avatarList[0].targetX) {
							animAge = 0;
							animScene = 2;
							avatarList[2].myDirection = -1;
						}
					} break;

					case 2: {
						tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

						switch (animAge) {
							case 20: {
								tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
								ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

								playSound(FX_CHAT1);
								fxAdd(tx - 16, ty - 30, 27, 69);
							} break;

							case 40: {
								tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
								ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

								playSound(FX_CHAT1);
								fxAdd(tx - 8, ty - 22, 27, 70);

								avatarList[3].myDirection = -1;
								avatarList[0].myDirection = -1;
							} break;

							case 90: {
								playSound(FX_CHAT2);
								fxAdd(tx - 8, ty - 25, 27, 71);

								avatarList[4].reset(164,-4,7);
								avatarList[4].setTarget(108,-4);
							} break;

							case 130: {
								playSound(FX_CHAT2);
								fxAdd(tx - 6, ty - 18, 27, 72);
								avatarList[0].setTarget(91,-4);
							} break;

							case 150: {
								playSound(FX_CHAT2);
								fxAdd(tx - 4, ty - 18, 27, 73);
							} break;

							case 210: {
								playSound(FX_CHAT2);
								fxAdd(tx - 4, ty - 28, 27, 74);
							} break;

							case 230: {
								playSound(FX_CHAT2);
								fxAdd(tx - 8, ty - 22, 27, 75);

								avatarList[0].setTarget(95,-4);
							} break;
						}
					} break;

					case 3: {
						switch (animAge) {
							case 40: {
								avatarList[0].myDirection = 1;
							} break;

							case 60: {
								// Jumping to 230 reuses the shooting window (ticks 231 to 319) and
								// the fade at 248 for the end of this scene.
								animAge = 230;
							} break;

							case 248: {
								shadeTarget = 255;
							} break;
						}
					} break;
				}

				if ( (animAge > 230) && (animAge < 320) ) {
					// shooting
					if ( (animAge % 32) >= 16) {
						// During the shooting window, the first 16 ticks of every 32 draw the
						// muzzle flash and push avatar 4 to 112. The other 16 let it spring back
						// to 108.
						avatarList[4].setTarget(108,-4);
					} else {
						tx = (lowDisplayW >> 1) - 68 + avatarList[0].x + 4;
						ty = (lowDisplayH >> 1) + 18 + avatarList[0].y + 8;

						dest.set(tx, ty, tx + 10, ty + 3);
						src.set(97, 55, 107, 58);
						drawBitmap(sprites[1], src, dest);

						avatarList[4].setTarget(112,-4);
						playSound(FX_SHOOT);
					}
				} else if (animAge == 322) {
					// At tick 322 avatar 5 is launched from just left of avatar 4, at avatar 0's
					// height.
					tx = avatarList[4].x - 2;
					ty = avatarList[0].y + 6;
					avatarList[5].reset(tx, ty, 8);
					avatarList[5].setTarget(-48, ty);
				}

				// Avatar 5 reaching x 48 switches to scene 3. Until then its position drives the
				// others' reactions.
				if (!avatarList[5].deleted) {
					if (avatarList[5].x != 48) {
						if (avatarList[5].x < 85) {
							avatarList[1].setTarget(-48,0);
							avatarList[2].setTarget(-48,0);
							avatarList[3].setTarget(-48,0);
						} else if (avatarList[5].x < 105) {
							avatarList[1].myDirection = 1;
							avatarList[2].myDirection = 1;
							avatarList[3].myDirection = 1;
							avatarList[0].myDirection = -1;
						} else if (avatarList[5].x < 110) {
							playSound(FX_CHAT1);
							tx = (lowDisplayW >> 1) - 68 + avatarList[1].x + 4;
							ty = (lowDisplayH >> 1) + 18 + avatarList[1].y + 8;
							fxAdd(tx, ty - 8, 27, 8);
						}
					} else {
						animScene = 3;
						animAge = 0;
					}
				}

				if ( (animAge > 320)  && (animScene < 3)) {
					// draw bullet
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x + 4;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y + 8;

					dest.set(tx, ty, tx + 10, ty + 3);
					src.set(97, 55, 107, 58);
					drawBitmap(sprites[1], src, dest);

					avatarList[4].setTarget(112,-4);
				}
			} break;

			case 11: {
				avatarUpdate();

				switch (animScene) {
				case 1: {
					if (avatarList[1].x == avatarList[1].targetX) {
						animScene = 2;
						animAge = 0;
					}
				} break;

				case 2: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[0].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[0].y;

					// An else-if chain, so at most one event fires per tick.
					if (animAge == 4) {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 40, 27, 76);
					} else if (animAge == 24) {
						playSound(FX_CHAT1);
						fxAdd(tx - 20, ty - 34, 27, 77);
					} else if (animAge == 44) {
						playSound(FX_CHAT1);
						fxAdd(tx - 14, ty - 29, 27, 78);
						avatarList[4].reset(-40, -18, 9);
						avatarList[4].setTarget(20, -18);
					} else if (animAge == 64) {
						playSound(FX_CHAT1);
						fxAdd(tx - 16, ty - 24, 27, 79);
					} else if (animAge == 84) {
						avatarList[3].myDirection = -1;
					} else if (animAge == 104) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx - 4, ty - 24, 27, 80);
					} else if ((animAge >= 134) && (animAge <= 164) && (animAge % 8 == 0)) {
						// Fires on ticks 136, 144, 152 and 160, the multiples of 8 between 134 and
						// 164.
						tx = (lowDisplayW >> 1) - 68 + avatarList[3].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[3].y;
						playSound(FX_CHAT2);
						fxAdd(tx + getRandom(24) - 12, ty - (16 + getRandom(12)), 27, 81);
					} else if (animAge == 180) {
						playSound(FX_CHAT1);
						fxAdd(tx, ty - 15, 27, 82);
						avatarList[0].myDirection = -1;
						avatarList[1].myDirection = -1;
						avatarList[2].myDirection = -1;
					} else if (animAge == 216) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx + 9, ty + 13, 26, 1);
					} else if (animAge == 260) {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						playSound(FX_EXPLODEBIG);
					} else if (animAge == 290) {
						avatarList[4].actionPressed = true;
						animShakecount = 16;
						playSound(FX_EXPLODEBIG);
						avatarList[0].setTarget(154, 0);
						avatarList[0].doBounce();
						avatarList[1].setTarget(154, 0);
						avatarList[1].doBounce();
						avatarList[2].setTarget(154, 0);
						avatarList[2].doBounce();
						avatarList[3].setTarget(154, 0);
						avatarList[3].doBounce();
					} else if (animAge == 300) {
						fxAdd(tx - 16, ty - 30, 27, 58);
						playSound(FX_EXPLODEBIG);
					} else if (animAge == 320) {
						tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
						ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
						fxAdd(tx + 9, ty + 13, 26, 1);
					} else if (animAge == 324) {
						shadeTarget = 255;
					}
				} break;
				}
			} break;

			case 12: {
				avatarUpdate();

				tx = (lowDisplayW >> 1) - 68 + avatarList[4].x;
				ty = (lowDisplayH >> 1) + 18 + avatarList[4].y;
				fxAdd(tx, ty, 32, 0);

				switch (animScene) {
				case 1: {
					tx = (lowDisplayW >> 1) - 68 + avatarList[1].x;
					ty = (lowDisplayH >> 1) + 18 + avatarList[1].y;

					switch (animAge) {
						case 4: {
							playSound(FX_CHAT1);
							fxAdd(tx - 20, ty - 40, 27, 83);
						} break;

						case 34: {
							tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

							playSound(FX_CHAT2);
							fxAdd(tx - 16, ty - 38, 27, 84);
						} break;

						case 54: {
							playSound(FX_CHAT1);
							fxAdd(tx - 16, ty - 32, 27, 85);
						} break;

						case 66: {
							playSound(FX_CHAT1);
							fxAdd(tx - 18, ty - 25, 27, 86);
						} break;

						case 90: {
							playSound(FX_CHAT1);
							fxAdd(tx - 16, ty - 20, 27, 87);
						} break;

						case 120: {
							tx = (lowDisplayW >> 1) - 68 + avatarList[2].x;
							ty = (lowDisplayH >> 1) + 18 + avatarList[2].y;

							playSound(FX_CHAT2);
							fxAdd(tx - 4, ty - 12, 27, 88);
						} break;

						case 160: {
							shadeTarget = 255;
						} break;
					}
				} break;
				}
			} break;
			}

			fxUpdate();
			fxRender(1);
			
			spriteRender();
			
			fxRender(2);
			fxRender(5);
				
			// render side doors of cutscene
			tx = (lowDisplayW >> 1) - 108;
			ty = (lowDisplayH >> 1);
			dest.set(tx, ty, tx + 48, ty + 39);
			src.set(0, 200, 48, 239);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) + 68;
			dest.set(tx, ty, tx + 48, ty + 39);
			src.set(48, 200, 96, 239);
			drawBitmap(sprites[28], src, dest);
	
			// skip button
			if (animAgeSkipCounter > 128) {
				// The skip button only appears after 128 ticks. Skipping fades out like a normal
				// ending instead of cutting away.
				tx = lowDisplayW - 40;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 30, ty + 5);
				src.set(226, 46, 256, 51);
				drawBitmap(sprites[28], src, dest);
				if (
					((touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX < tx + 30) && (touchY <= ty + 8)) ||
					((controller1.backPressed) && (!controller1.backLocked))
				) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					shadeTarget = 255;
				} 
			}
			
			// While below the target the shade rises 16 per tick, e.g. 0 to 255 takes 16 ticks,
			// the last step 256 clamped to 255. The ending work runs only on the tick the rise
			// reaches the target, so a shade already at 255 never triggers it.
			if (shadeAlpha <= shadeTarget) {
				if (shadeAlpha < shadeTarget) {
					shadeAlpha += 16;
					if (shadeAlpha >= shadeTarget) {
						shadeAlpha = shadeTarget;
						
						// seenAnimation is indexed by animWorld, so it must hold indices up to 12.
						activePlayer.seenAnimation[animWorld] = true;
						// The intro cutscene (1) returns to the main menu. All others resume play
						// with the camera centred on player 1 and the main music back.
						if (animWorld != 1) {
							myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >> 1);
							myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >> 1);
							myWorld.worldAge = 0;
							mainMusicTarget = 0.7f;
							shopMusicTarget = 0.0f;
							
							GameState = 43;
							shadeAlpha = 255;
							shadeTarget = 0;
						} else {
							GameState = 42;
						}
						
						// Cutscene 6 comes from the skill screen. It performs the level advance
						// that screen skipped: cap raised, next level applied and map build
						// restarted with initmapState -1.
						if (animWorld == 6) {
							myWorld.maxDungeonLevel = activePlayer.playerSkillLevel * 5;
							if (myWorld.maxDungeonLevel < 5) {
								myWorld.maxDungeonLevel = 5;
							}
							
							if (myWorld.nextLevel > 0) {
								myWorld.dungeonLevel = myWorld.nextLevel;
								if (myWorld.dungeonLevel == 15) {
									unlockAchievement(1);
								}
							}
							setDigits(myWorld.dungeonLevel, digitsBoard);
							
							GameState = 51;
							initmapState = -1;
						}
						
						// store that the animation was seen
						activePlayer.useFullScreen = isFullScreen;
						activePlayer.saveSettings("dungeon");
					}
				}			
			} else {
				// Fading in drops 16 per tick and stops at the target.
				shadeAlpha = shadeAlpha - 16;
				if (shadeAlpha <= shadeTarget) {
					shadeAlpha = shadeTarget;
				}
			}
			
			// fade overlay
			if (shadeAlpha > 0) {
				drawPaint(shadeAlpha,0,0,0);
				setAlpha(255);
			}
			
		} break;
		
		// Continue screen for a saved run, with a summary like the pause screen.
		case 57: {
			// continue saved game
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			// update menu selection
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelected > 1) {
					menuSelected--;
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 2) {
					menuSelected++;
				}
			}
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			tx = tx + 50;
			ty = ty + 29;
			dest.set(tx, ty, tx + 13, ty + 12);
			if (worldTicks % 32 <= 16) {
				if (myPlayer.plClass <= 3) {
					src.set(myPlayer.plClass * 13, 96, myPlayer.plClass * 13 + 13, 108);
				} else {
					src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
				}
			} else {
				if (getRandom(64) <= 56) {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 84, myPlayer.plClass * 13 + 13, 96);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				} else {
					if (myPlayer.plClass <= 3) {
						src.set(myPlayer.plClass * 13, 108, myPlayer.plClass * 13 + 13, 120);
					} else {
						src.set(172 + ((myPlayer.plClass - 4) * 13), 108, 172 + ((myPlayer.plClass - 4) * 13) + 13, 120);
					}
				}
			}
			drawBitmap(sprites[28], src, dest);
			
			ty = ty + 24;	
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 35, ty + 5);
			src.set(269, 97, 304, 102);
			drawBitmap(sprites[1], src, dest);
			ty = ty + 7;
			
			// calculate what to render
			tx = lowDisplayW >> 1;
			
			// The same satchel centring as the pause screen, without permanent items.
			tx2 = 0;
			tx2++;
			if (myPlayer.plKeys > 0) {
				tx2++;
			}
			if (myPlayer.hasRegen > 0) {
				tx2++;
			}
			if (myPlayer.hasCloack > 0) {
				tx2++;
			}
			if (myPlayer.hasCup) {
				tx2++;
			}
			if (myPlayer.hasShield > 0) {
				tx2++;
			}
			if (myPlayer.hasLensSecret) {
				tx2++;
			}
			
			tx = tx - (tx2 * 7);
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(myPlayer.plClass * 12, 12, myPlayer.plClass * 12 + 12, 24);
			drawBitmap(sprites[7], src, dest);
			tx = tx + 14;
			
			if (activePlayer.permaCount[myPlayer.plClass+1] > 0 && (activePlayer.playerSkillLevel > 4)) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(72 + (myPlayer.plClass+1) * 12, 12, 84 + (myPlayer.plClass+1) * 12, 24);
				drawBitmap(sprites[7], src, dest);
				
				setDigits(activePlayer.permaCount[myPlayer.plClass+1], digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			
			if (myPlayer.plKeys > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(132, 0, 144, 12);
				drawBitmap(sprites[7], src, dest);
				setDigits(myPlayer.plKeys, digitsBoard);
				foundFirst = false;
				dest.set(tx + 6, ty + 5, tx + 12, ty + 12);
				src.set(digitsBoard[5] * 6, 0, digitsBoard[5] * 6 + 6, 7);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasRegen > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(84, 0, 96, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCloack > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(96, 0, 108, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasCup) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(144, 0, 156, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasShield > 0) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(156 + (myPlayer.hasShieldType * 12), 0, 168 + (myPlayer.hasShieldType * 12), 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			if (myPlayer.hasLensSecret) {
				dest.set(tx, ty, tx + 12, ty + 12);
				src.set(192, 0, 204, 12);
				drawBitmap(sprites[7], src, dest);
				tx = tx + 14;
			}
			ty = ty + 24;
			
			tx = (lowDisplayW >> 1) - 64;
			ty = ty + 7;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			tx = tx + 4;
			ty = ty + 4;
			dest.set(tx, ty, tx + 79, ty + 5);
			src.set(0, 205, 79, 210);
			drawBitmap(sprites[1], src, dest);
			
			// render the level, score, etc.
			// shift left for two-digit levels
			tx = (lowDisplayW >> 1) - 16;
			if (myWorld.dungeonLevel > 9) {
				tx -= 2;
			}
			ty = 20;
			renderDungeonLevel(tx, ty);
			renderStatusBar();
			
			if (!isNoTouchScreen()) {
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 1) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 15;
				ty = ty + 2;
				dest.set(tx, ty, tx + 24, ty + 10);
				src.set(111, 20, 135, 30);
				drawBitmap(sprites[28], src, dest);
				// Back here also takes the continue path, as does X on cursor 1.
				if (((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) || ((controller1.backPressed) && (!controller1.backLocked))) {
					
					if (!controller1.backPressed) {
						controller1.BUTTON_Xlocked = true;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					// initNewGame runs before loadGame, so the loaded values are the ones left in
					// myWorld and myPlayer.
					initNewGame(true);
					
					// The hidden item is moved ahead again when the save sits on its level, the
					// same as on the main menu.
					activePlayer.loadGame("dungeon", myWorld, myPlayer);
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
				}
				
				tx = lowDisplayW - 64;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 60, ty + 15);
				if (menuSelected != 2) {
					src.set(52, 96, 112, 111);
				} else {
					src.set(52, 111, 112, 126);
				}
				drawBitmap(sprites[28], src, dest);
				tx = tx + 22;
				ty = ty + 2;
				dest.set(tx, ty, tx + 16, ty + 10);
				src.set(119, 10, 135, 20);
				drawBitmap(sprites[28], src, dest);
				
				if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 2)) {
					controller1.BUTTON_Xlocked = true;
					
					playSound(FX_CHAT);
					// Choosing the other button drops the save and goes to character select.
					initCharSelect();
				}
			} else {
				/////////////////////////////
				/// TOUCHSCREEN
				tx = 4;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(0, 156, 22, 161);
				drawBitmap(sprites[28], src, dest);
		
				tx = lowDisplayW - 38;
				ty = lowDisplayH - 19;
				dest.set(tx, ty, tx + 22, ty + 5);
				src.set(166, 46, 188, 51);
				drawBitmap(sprites[28], src, dest);
				// The continue tap area is x 4 to 26 on the bottom strip.
				if (
					(
						(touchReleased) && (touchX >= 4) && (touchY >= ty) && (touchX <= 26) && (touchY <= lowDisplayH)
					) ||
					(
							(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
					)
				) {
					if (!controller1.BUTTON_X) {
						touchReleased = false;
					} else {
						controller1.BUTTON_Xlocked = true;
					}
					
					playSound(FX_CHAT);
					playBackground();
					shadeTarget = 0;
					paused = false;
					// The same continue sequence as the cursor layout, with the shade and pause
					// state also cleared.
					initNewGame(true);
					
					activePlayer.loadGame("dungeon", myWorld, myPlayer);
					if (myWorld.permaHiddenInLevel == myWorld.dungeonLevel) {
						myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
					}
				}
				
				if (
						(
							(touchReleased) && (touchX >= tx) && (touchY >= ty) && (touchX <= tx + 26) && (touchY <= lowDisplayH)
						) || 
						(
							(controller1.backPressed) && (!controller1.backLocked)
						)
					) {
					if (!controller1.backPressed) {
						touchReleased = false;
					} else {
						controller1.backLocked = true;
					}
					
					playSound(FX_CHAT);
					initCharSelect();
					paused = false;
				}
			}
		} break;
		
		// Controls screen. Any X or back press marks the controls as shown and resumes play.
		case 58: {
			renderScene();
			
			tx = (lowDisplayW >> 1) - 120;
			ty = (lowDisplayH >> 1) - 55;
			dest.set(tx, ty, tx + 240, ty + 110);
			src.set(0, 14, 240, 124);
			
			if (
					(
						(controller1.backPressed) && (!controller1.backLocked)
					) ||
					(
						(controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)
					)
				) {
					
				if (!controller1.BUTTON_X) {
					controller1.backLocked = true;
				} else {
					controller1.BUTTON_Xlocked = true;
				}

				activePlayer.shownControls = true;
				
				// resume game
				paused = false;
				GameState = 43;
			}
		} break;
		
		// Skill rating screen. The four items appear one by one at ticks 20, 40, 60 and 80 when
		// the skill level is high enough.
		case 59: {
			// skill rating and unlocked items
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);

			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) - 58;
			ty = ty + 56;
			dest.set(tx, ty, tx + 72, ty + 5);
			src.set(244, 134, 316, 139);
			drawBitmap(sprites[1], src, dest);
			renderStatRating(tx + 76, ty, activePlayer.playerSkillLevel);
			
			ty = ty - 16;
			tx = tx + 10;
			dest.set(tx, ty - 12, tx + 12, ty);
			src.set(0, 16, 12, 28);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 15;
			if ((activePlayer.playerSkillLevel <= 1) || (worldTicks < 20)) {
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(0, 216, 12, 228);
				drawBitmap(sprites[8], src, dest);
			} else {
				// The sound plays only on the exact tick the item is revealed.
				if (worldTicks == 20) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(0, 96, 12, 108);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 15;
			if ((activePlayer.playerSkillLevel <= 2) || (worldTicks < 40)) {
				dest.set(tx, ty - 19, tx + 23, ty);
				src.set(24, 216, 47, 235);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 40) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 19, tx + 23, ty);
				src.set(0, 5, 23, 24);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 25;
			if ((activePlayer.playerSkillLevel <= 3) || (worldTicks < 60)) {
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(12, 216, 24, 228);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 60) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 12, tx + 12, ty);
				src.set(36, 96, 48, 108);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = tx + 13;
			if ((activePlayer.playerSkillLevel <= 4) || (worldTicks < 80)) {
				dest.set(tx, ty - 23, tx + 24, ty);
				src.set(47, 216, 71, 239);
				drawBitmap(sprites[8], src, dest);
			} else {
				if (worldTicks == 80) {
					playSound(FX_PICKUP);
				}
				dest.set(tx, ty - 23, tx + 24, ty);
				src.set(48, 121, 72, 144);
				drawBitmap(sprites[8], src, dest);
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = (lowDisplayH >> 1) + 12;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);
			
			tx = tx + 5;
			ty = ty + 10;
			dest.set(tx, ty, tx + 62, ty + 5);
			src.set(157, 156, 219, 161);
			drawBitmap(sprites[1], src, dest);
			
			tx = 16;
			ty = lowDisplayH - 19;
			dest.set(tx, ty, tx + 22, ty + 5);
			src.set(137, 38, 159, 43);
			drawBitmap(sprites[28], src, dest);
			
			// continue automatically or on button press
			if ((worldTicks == 400) || ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked))) {
				// Continues on X or automatically when worldTicks reaches exactly 400.
				if (controller1.BUTTON_X) {
					controller1.BUTTON_Xlocked = true;
				}
				playSound(FX_CHAT);
				
				// GameState is set to 51 first so the check below can tell whether
				// initAnimation(6) switched to a cutscene.
				GameState = 51;
				if (myWorld.nextLevel >= myWorld.maxDungeonLevel) {
					initAnimation(6);
				}
				
				// Any value other than 51 here means initAnimation(6) changed the state. The level
				// advance is then left to the end of cutscene 6, which performs the same steps.
				if (GameState != 56) {
					// nextLevel 0 or below leaves dungeonLevel unchanged.
					if (myWorld.nextLevel > 0) {
						myWorld.dungeonLevel = myWorld.nextLevel;
					}
					setDigits(myWorld.dungeonLevel, digitsBoard);
					GameState = 51;
					initmapState = -1;
				}
			}
		} break;
		
		// End-of-game choice. Cursor 0 is buy and 1 is finish.
		case 61: {
			// end of game: buy or finish
			if ((controller1.leftPressed) && (!controller1.leftLocked)) {
				controller1.leftLocked = true;
				if (menuSelected > 0) {
					menuSelected--;
					playSound(FX_SPAWN);
				}
			}
			if ((controller1.rightPressed) && (!controller1.rightLocked)) {
				controller1.rightLocked = true;
				if (menuSelected < 1) {
					menuSelected++;
					playSound(FX_SPAWN);
				}
			}
			
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 6;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
			
			tx2 = 12;
			tx = (lowDisplayW >> 1) - 8;
			ty = 34;
			dest.set(tx, ty, tx + 16, ty + 12);
			src.set(187, tx2, 203, tx2 + 12);
			drawBitmap(sprites[28], src, dest);
			
			tx = tx + 2;
			ty = ty - 7;
			dest.set(tx, ty, tx + 13, ty + 12);
			src.set(135, tx2, 148, tx2 + 12);
			drawBitmap(sprites[28], src, dest);
			
			tx = (lowDisplayW >> 1) - 48;
			ty = 35;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(0,0,12,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = (lowDisplayW >> 1) + 30;
			ty = 44;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			tx = tx + 10;
			ty = ty - 2;
			dest.set(tx, ty, tx + 12, ty + 12);
			src.set(48,0,60,12);
			drawBitmap(sprites[7], src, dest);
			
			// show flags
			tx = (lowDisplayW >> 1) - 31;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
		
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame * 7), 156, 162 + (menuFlagFrame * 7));
			drawBitmap(sprites[1], src, dest);
			
			tx = (lowDisplayW >> 1) + 18;
			ty = 33;
			dest.set(tx, ty, tx + 7, ty + 11);
			src.set(78, 1, 85, 12);
			drawBitmap(sprites[6], src, dest);
			
			tx = tx + 2;
			ty = ty - 2;
			dest.set(tx, ty, tx + 18, ty + 7);
			src.set(138, 155 + (menuFlagFrame2 * 7), 156, 162 + (menuFlagFrame2 * 7));
			drawBitmap(sprites[1], src, dest);
			
			// blinking animations for flags
			if (menuFlagDelay <= 0) {
				menuFlagDelay = 2;
				menuFlagFrame--;
				if (menuFlagFrame < 0) {
					menuFlagFrame = 6;
				}
			} else {
				menuFlagDelay--;
			}

			if (menuFlagDelay2 <= 0) {
				menuFlagDelay2 = 2;
				menuFlagFrame2--;
				if (menuFlagFrame2 < 0) {
					menuFlagFrame2 = 6;
				}
			} else {
				menuFlagDelay2--;
			}
			
			// text lines
			tx = (lowDisplayW >> 1) - 84;
			ty = 64;
			dest.set(tx, ty, tx + 168, ty + 14);
			src.set(0, 216, 168, 230);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 17;
			tx = (lowDisplayW >> 1) - 35;
			dest.set(tx, ty, tx + 70, ty + 5);
			src.set(0, 230, 70, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			tx = (lowDisplayW >> 1) - 16;
			dest.set(tx, ty, tx + 33, ty + 5);
			src.set(71, 230, 104, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 49, ty + 5);
			src.set(105, 230, 154, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 68, ty + 5);
			src.set(155, 230, 223, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 41, ty + 5);
			src.set(232, 230, 273, 235);
			drawBitmap(sprites[1], src, dest);
			
			ty = ty + 6;
			dest.set(tx, ty, tx + 36, ty + 5);
			src.set(275, 230, 311, 235);
			drawBitmap(sprites[1], src, dest);
			
			/////////////////////////////
			/// BUY
			tx = 4;
			ty = lowDisplayH - 19;
			// On Ouya both buttons are moved up 6 pixels.
			if (isOuya) {
				ty = ty - 6;
			}
			dest.set(tx, ty, tx + 60, ty + 15);
			if (menuSelected != 0) {
				src.set(52, 96, 112, 111);
			} else {
				src.set(52, 111, 112, 126);
			}
			drawBitmap(sprites[28], src, dest);
			tx = tx + 15;
			ty = ty + 2;
			dest.set(tx, ty, tx + 36, ty + 10);
			src.set(206, 0, 242, 10);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 0)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				Gdx.net.openURI("http://www.shop.example/buy/");
				
				// Full screen is left before the page is opened, and the new mode is saved.
				if (isFullScreen) {
					setDisplayMode(1080, 720, !isFullScreen);
					activePlayer.useFullScreen = isFullScreen;
					activePlayer.saveSettings("dungeon");
				}
				
				stopBackground();
				
				// reset game
				activePlayer.resetSaveGame("dungeon");

				// The save is reset before the game-over music and the final score screen (55).
				if (activePlayer.useMusic) {
					myGameOver.play();
					myGameOver.setVolume(0.7f);
				}

				GameState = 55;
				worldTicks = 0;
			}
			
			/////////////////////////////
			/// FINISH
			tx = lowDisplayW - 64;
			ty = lowDisplayH - 19;
			
			if (isOuya) {
				ty = ty - 6;
				tx = tx - 4;
			}
			
			dest.set(tx, ty, tx + 60, ty + 15);
			if (menuSelected != 1) {
				src.set(52, 96, 112, 111);
			} else {
				src.set(52, 111, 112, 126);
			}
			drawBitmap(sprites[28], src, dest);
			
			tx = tx + 6;
			ty = ty + 2;
			dest.set(tx, ty, tx + 58, ty + 10);
			src.set(135, 53, 193, 63);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked) && (menuSelected == 1)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				
				// Coming from the main menu path (nextState 42) finish simply returns to the menu.
				// Otherwise the run is wiped and the final score shown.
				if (nextState != 42) {
					stopBackground();
					
					// reset game
					activePlayer.resetSaveGame("dungeon");
					
					if (activePlayer.useMusic) {
						myGameOver.play();
						myGameOver.setVolume(0.7f);
					}
					
					GameState = 55;
					worldTicks = 0;
				} else {
					InitMenu();
				}
			}
		} break;

		// Permanent upgrade screen. Entered from map building (nextState 51) or from the final
		// score (nextState 42).
		case 62: {
			// permanent upgrade found
			tx = (320 - lowDisplayW) >> 1;
			dest.set(0, 0, lowDisplayW, lowDisplayH);
			src.set(tx, 0, tx + lowDisplayW, lowDisplayH);
			drawBitmap(sprites[30], src, dest);
			
			tx = (lowDisplayW >> 1) - 56;
			ty = 4;
			dest.set(tx, ty, tx + 113, ty + 48);
			src.set(0, 30, 113, 78);
			drawBitmap(sprites[28], src, dest);
		
			fxUpdate();
			fxRender(4);
			renderStatusBar();
			
			// render item
			tx = (lowDisplayW >> 1) - 10;
			ty = 19;

			// Indices 7 and above are satchel items drawn from row 24. Lower indices mean the
			// class's special item.
			if (myWorld.permaItemINDX >= 7) {
				dest.set(tx + 6, ty + 4, tx + 18, ty + 16);
				src.set((myWorld.permaItemINDX-7) * 12, 24, 12 + (myWorld.permaItemINDX-7) * 12, 36);
				drawBitmap(sprites[7], src, dest);
			} else {
				// The class item is looked up by hero number, plClass + 1.
				renderSpecialItem(tx, ty, myPlayer.plClass+1);
			}
			
			tx = (lowDisplayW >> 1) - 64;
			ty = (lowDisplayH >> 1) + 12;
			dest.set(tx, ty, tx + 128, ty + 24);
			src.set(0, 31, 128, 55);
			drawBitmap(sprites[1], src, dest);

			if (myWorld.permaItemINDX >= 7) {
				ty = ty + 6;
				tx = (lowDisplayW >> 1);
				
				switch (myWorld.permaItemINDX) {
				case 7: {
					tx = tx - 30;
					dest.set(tx, ty, tx + 61, ty + 5);
					src.set(170, 222, 231, 227);
					drawBitmap(sprites[1], src, dest);
					ty = ty + 6;
					tx = (lowDisplayW >> 1) - 32;
					dest.set(tx, ty, tx + 65, ty + 5);
					src.set(233, 222, 298, 227);
					drawBitmap(sprites[1], src, dest);
				} break;
				
				case 8: {
					tx = tx - 21;
					dest.set(tx, ty, tx + 43, ty + 5);
					src.set(49, 235, 92, 240);
					drawBitmap(sprites[1], src, dest);
					ty = ty + 6;
					tx = (lowDisplayW >> 1) - 29;
					dest.set(tx, ty, tx + 58, ty + 5);
					src.set(93, 235, 151, 240);
					drawBitmap(sprites[1], src, dest);
				} break;
				}
			} else {
				ty = ty + 6;
				renderClassName(myPlayer.plClass+1, (lowDisplayW >> 1), ty, true);
				
				ty = ty + 6;
				tx = (lowDisplayW >> 1) - 42;
				dest.set(tx, ty, tx + 68, ty + 5);
				src.set(193, 216, 261, 221);
				drawBitmap(sprites[1], src, dest);
				tx = tx + 71;
				setDigits(activePlayer.startXPLevel[myPlayer.plClass+1], digitsBoard);
				dest.set(tx, ty, tx + 3, ty + 5);
				src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
				drawBitmap(sprites[28], src, dest);
				tx = tx + 5;
				dest.set(tx, ty, tx + 7, ty + 5);
				src.set(157, 168, 164, 173);
				drawBitmap(sprites[1], src, dest);
			}		
			
			tx = lowDisplayW - 64;
			ty = lowDisplayH - 19;
			if (isOuya) {
				ty = ty - 6;
				tx = tx - 16;
			}
			dest.set(tx, ty, tx + 60, ty + 15);
			src.set(52, 111, 112, 126);
			drawBitmap(sprites[28], src, dest);
			tx = tx + 15;
			ty = ty + 2;
			dest.set(tx, ty, tx + 30, ty + 10);
			src.set(80, 20, 110, 30);
			drawBitmap(sprites[28], src, dest);
			
			if ((controller1.BUTTON_X) && (!controller1.BUTTON_Xlocked)) {
				controller1.BUTTON_Xlocked = true;
				playSound(FX_CHAT);
				destroyMap();
				
				// pick a new level for the hidden item
				if (myWorld.permaItemINDX < 7) {
					// Only a class item picks a new hidden level, at least 4 levels beyond the
					// current one.
					myWorld.permaHiddenInLevel = myWorld.dungeonLevel + 4 + (getRandom(activePlayer.startXPLevel[myPlayer.plClass+1] * (activePlayer.permaCount[myPlayer.plClass+1]+1)));
				}
				// The flag is cleared before leaving, so the checks in states 51 and 55 do not
				// send the player here again.
				myWorld.permaUpgrade = false;
				GameState = nextState;
				paused = false;
			}
		} break;
		}
		
		// mouse cursor
		if ((cursorX > 0) && (cursorY > 0)) {
			// The cursor is drawn at full alpha, centred on the 11 by 11 sprite, and only when
			// both coordinates are above 0.
			setAlpha(255);
			tx = (int) cursorX - 5;
			ty = (int) cursorY - 5;
			dest.set(tx, ty, tx + 11, ty + 11);
			src.set(117, 47, 128, 58);
			drawBitmap(sprites[26], src, dest);
		}
		
		// Achievement popups are drawn after everything else so no screen covers them.
		renderUnlockedAchievement();
	}
	
}
