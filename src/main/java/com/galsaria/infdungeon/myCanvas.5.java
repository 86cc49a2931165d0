package com.galsaria.infdungeon;
import com.badlogic.gdx.audio.Sound;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {
	
	PlayerProfile activePlayer;
	
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	
	static TileMap myWorld = new TileMap();
	
	int shadeAlpha;
	
	
	boolean menuReadyPlayer1;
	boolean menuReadyPlayer2;
	
	static FX[] fxList = new FX[128];
	static Monster[] monsterList = new Monster[512];
	static Bullets[] bulletList = new Bullets[512];
	static Spriter[] spriteList = new Spriter[512];
	
	static int[] digitsBoard = new int[6];
	
	int tile;
	
	
	static int tx;
	static int ty;
	static int tx2;
	static Rect dest = new Rect();
	static Rect src = new Rect();
	
	
	Sound FX_HIT;
	Sound FX_COIN;
	Sound FX_ACHIEVE;
	

	/**
	 * Takes the first free slot; when all 512 are in use the sprite is dropped without notice.
	 */
	public void addSprite(Rect mDest, Rect mSrc, int idx, int alpha, int mrotate) {
		
		int i;
		
		for (i = 0; i < spriteList.length; i++) {
			if (spriteList[i].deleted == true) {
				break;
			}
		}
		
		
		if (i < spriteList.length) {
			spriteList[i].reinit(idx, mDest, mSrc, alpha, mrotate);
		}
	}
	
	
	// draws queued sprites ordered by their bottom edge, top to bottom
	public void spriteRender() {
		int vLine = 0;
		int topSpot = 0;
		while (vLine < (lowDisplayH + 64)) {
			vLine = topSpot;
			topSpot = -99;
			for(int i = 0; i < spriteList.length; i++) {
				if (spriteList[i].deleted == false) {
					ty = spriteList[i].dest.bottom;
					if (ty == vLine) {
						setAlpha(spriteList[i].spriteAlpha);
						if (spriteList[i].rotation != 0) {
							drawBitmapRotated(sprites[spriteList[i].spriteIDX], spriteList[i].src, spriteList[i].dest, spriteList[i].rotation);
						} else {
							drawBitmap(sprites[spriteList[i].spriteIDX], spriteList[i].src, spriteList[i].dest);
						}
						setAlpha(255);
						spriteList[i].doDeleted();
					} else {
						if ((ty < topSpot) || (topSpot == -99)) {
							topSpot = ty;
						}
					}
				}
			}
			if (topSpot == -99) {
				topSpot = vLine + 1;
			}
		}
	}

	
	
	/**
	 * Same rule as addSprite: the first free slot is used, otherwise the effect is dropped.
	 */
	public static void fxAdd(int ax, int ay, int aType, int aSubType) {
		
		int i;
		
		for (i = 0; i < fxList.length; i++) {
			if (fxList[i].deleted == true) {
				break;
			}
		}
		
		if (i < fxList.length) {
			fxList[i].init(ax, ay, aType, aSubType);
		}
	}
	
	
	public void fxUpdate() {
		
		for (int i = 0; i < fxList.length; i++) {
			if (fxList[i].deleted == false) {
				
				if (paused == false) {
					
					fxList[i].update(myWorld);
					
					if ((fxList[i].fType == 11) && (fxList[i].aiState == 100)) {
						removeFog(fxList[i].x >> 4, fxList[i].y >> 4, 2);
					}
					
					// Plays the sound once: aiCountDown is cleared right away so later frames skip
					// it.
					if ((fxList[i].fType == 5) && (fxList[i].aiCountDown == 1)) {
						if (fxList[i].SubType != 14) {
							playSound(FX_ACHIEVE);
						}
						fxList[i].aiCountDown = 0;
					}
					
					if (fxList[i].fType == 16) {
						tx = fxList[i].x - myWorld.worldOffsetX;
						ty = fxList[i].y - myWorld.worldOffsetY;
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
						// Type 16 is queued as a sprite rather than drawn in fxRender, so it is
						// depth-sorted.
						addSprite(dest, src, fxList[i].spriteSet, fxList[i].alpha, 0);
					}
				} 
				
				
				// This runs even while paused, so dead effects are still freed.
				if (fxList[i].died == true) {
					
					// A dying type 11 effect with aiState 0 spawns one subtype -2 effect plus 14
					// more at x+13 down to x+0 with subtypes 13 down to 0. The current slot is not
					// yet deleted, so none of them reuse it. Those placed in later slots are
					// updated in this same loop.
					if ((fxList[i].fType == 11) && (fxList[i].aiState == 0)) {
						fxAdd(fxList[i].x, fxList[i].y, 11, -2);
						int f = 14;
						while (--f >= 0) {
							fxAdd(fxList[i].x + f, fxList[i].y, 11, f);
						}
					}
					
					fxList[i].deleted = true;
				} else {
					if ((fxList[i].fType == 14) && (fxList[i].SubType > 4)) {
						if (fxList[i].SubType == 5) {
							if (myWorld.isCoop) {
								fxList[i].x = myWorld.charSelectX1 - 2;
							} else {
								fxList[i].x = myWorld.charSelectX1;
							}
							// The player 1 marker is removed once GameState leaves 53. The player
							// 2 marker has no such check here.
							if (GameState != 53) {
								fxList[i].died = true;
							}
						} else {
							fxList[i].x = myWorld.charSelectX2 + 2;
						}
					}
				}
				
			}
		}
		
	}
	
	
	public void fxRender(int renderPass) {
		
		int messagesPL1Y = 0;
		
		for (int i = 0; i < fxList.length; i++) {
			if ((fxList[i].deleted == false) && (fxList[i].renderPass == renderPass) && (fxList[i].visible == true)) {
				
				tx = fxList[i].x - myWorld.worldOffsetX;
				ty = fxList[i].y - myWorld.worldOffsetY;
				
				
				// Type 18 uses screen coordinates. Types 29 and 31 sit at a fixed spot:
				// (lowDisplayW / 2 - 24, 12).
				if (fxList[i].fType == 18) {
					tx = fxList[i].x;
					ty = fxList[i].y;
				} else if ((fxList[i].fType == 29) || (fxList[i].fType == 31)) {
					tx = lowDisplayW >> 1;
					ty = 32;
					
					tx -= 24;
					ty -= 20;
				}
				
				
				setAlpha(fxList[i].alpha);
				
				if (fxList[i].fType == 5) {
					
					// Only the first type 5 message reached in a call is drawn. Later ones are
					// hidden by zeroing alpha and aiState.
					if (messagesPL1Y == 0) {
						
						tx = (lowDisplayW >> 1) - 64;
						ty = lowDisplayH - 55;
						messagesPL1Y = 18;
						dest.set(tx, ty, tx + 128, ty + 24);
						src.set(0, 31, 128, 55);
						drawBitmap(sprites[1], src, dest);
						
						tx += 4;
						ty += 4;
						dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
						src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
						drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						
						
						if (fxList[i].SubType < 0) {
							ty += 6;
							renderItemName(-fxList[i].SubType, tx, ty, 0, 0);
						}
						
						messagesPL1Y = 1;
					} else {
						fxList[i].aiState = 0;
						fxList[i].alpha = 0;
					}
					
				} else if (fxList[i].fType == 12) {
					if (fxList[i].SubType != 0) {
						tx = (lowDisplayW >> 1) - 64;
						ty = lowDisplayH - 55;
						
						dest.set(tx, ty, tx + 128, ty + 24);
						src.set(0, 31, 128, 55);
						drawBitmap(sprites[1], src, dest);
						
						tx = (lowDisplayW >> 1) - (fxList[i].w >> 1);
						ty = lowDisplayH - 48;
					} else {
						tx = (lowDisplayW >> 1) - (fxList[i].w >> 1);
						ty = 24;
					}
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					
					
					
				} else if (fxList[i].fType == 19) {
					
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + 16, fxList[i].aOffset + 16);
					
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					ty += 16;
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					ty += 16;
					dest.set(tx, ty, tx + 16, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 16, ty, tx + 32, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					dest.set(tx + 32, ty, tx + 48, ty + 16);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
					
					
				} else if (fxList[i].fType == 32) {
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					
				} else {
					
					// Off-screen culling applies only to effect types handled in this branch.
					if ((ty < -24) || (ty >= lowDisplayH) || (tx <= -24) || (tx >= lowDisplayW)) continue;
					
					dest.set(tx, ty, tx + fxList[i].w, ty + fxList[i].h);
					src.set(fxList[i].animFrame, fxList[i].aOffset, fxList[i].animFrame + fxList[i].w, fxList[i].aOffset + fxList[i].h);
					if (fxList[i].rotation != 0) {
						drawBitmapRotated(sprites[fxList[i].spriteSet], src, dest, fxList[i].rotation);
					} else {
						drawBitmap(sprites[fxList[i].spriteSet], src, dest);
					}
					
					if ((fxList[i].fType == 14) && (fxList[i].SubType > 4)) {
						if ((fxList[i].SubType == 5) && (menuReadyPlayer1)) {
							dest.set(tx - 5, ty - 6, tx + 14, ty - 1);
							src.set(287, 140, 306, 145);
							drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						} else if ((fxList[i].SubType == 6) && (menuReadyPlayer2)) {
							dest.set(tx - 5, ty - 6, tx + 14, ty - 1);
							src.set(287, 140, 306, 145);
							drawBitmap(sprites[fxList[i].spriteSet], src, dest);
						}
					}
					if ((fxList[i].fType == 29) && (fxList[i].SubType > 0)) {
						tx = (lowDisplayW >> 1) - 6;
						ty = 26;
						dest.set(tx, ty, tx + 12, ty + 12);
						src.set(fxList[i].SubType * 12, 0, (fxList[i].SubType * 12) + 12, 12);
						drawBitmap(sprites[7], src, dest);
					}
					if ((fxList[i].fType == 31)) {
						tx = (lowDisplayW >> 1) - 6;
						ty = 26;
						dest.set(tx, ty, tx + 12, ty + 12);
						if (fxList[i].SubType < 7) {
							// SubType 2 gives src x 96 to 108 on row 12 to 24. SubType 9 uses the
							// next row: x 24 to 36, y 24 to 36.
							src.set(72 + fxList[i].SubType * 12, 12, (7 * 12) + (fxList[i].SubType * 12), 24);
						} else {
							src.set((fxList[i].SubType - 7) * 12, 24, 0 + 12 + ((fxList[i].SubType - 7) * 12), 24 + 12);
						}
						drawBitmap(sprites[7], src, dest);
					}
					
					
				}
			}
		}
		
		setAlpha(255);
		
	}
	
	
	
	
	
	public static void bulletAdd(int bOwner, int bType, int ax, int ay, int aSubType, int targetX, int targetY) {
		
		int i;
		
		for (i = 0; i < bulletList.length; i++) {
			if (bulletList[i].deleted == true) {
				break;
			}
		}
		
		// Only the first 128 slots can receive a new bullet.
		if (i < 128) {
			bulletList[i].init(bOwner, ax, ay, bType, aSubType, targetX, targetY);
		}
	}
	
	
	public void bulletUpdate() {
		int m;
		
		// Reset every frame; only visible, undead bullets inside the on-screen window below are
		// counted.
		myPlayer.liveAmmoCount = 0;
		myPlayer2.liveAmmoCount = 0;
		
		for (int i = 0; i < bulletList.length; i++) {
			if (bulletList[i].deleted == false) {
				if (paused == false) {
					bulletList[i].update(myPlayer, myPlayer2, myWorld);
					
					for (m = 0; m < monsterList.length; m++) {
						if ((monsterList[m].deleted == false) && (monsterList[m].died == false)) {
							// The monster loop continues after a hit, so one bullet can hit
							// several monsters in the same frame. Owner 0 credits myPlayer and any
							// other owner credits myPlayer2.
							if (bulletList[i].collidesWith(monsterList[m])) {
								if (bulletList[i].bOwner == 0) {
									if (monsterList[m].hit(bulletList[i], myPlayer) == true) {
										bulletList[i].died = true;
										playSound(FX_HIT);
									}
								} else {
									if (monsterList[m].hit(bulletList[i], myPlayer2) == true) {
										bulletList[i].died = true;
										playSound(FX_HIT);
									}
								}
							}
						}
					}
					
				}
				
				
				
				if (bulletList[i].died == true) {
					bulletList[i].deleted = true;
					if (bulletList[i].aiState == 999) {
						fxAdd(bulletList[i].x, bulletList[i].y, 9, 0);
					}
					if ((bulletList[i].aiState == 800) && (bulletList[i].myType == 9)) {
						playSound(FX_COIN);
					}
				} else {
					if (bulletList[i].visible == true) {
						if ((bulletList[i].myType == 3) || (bulletList[i].myType == 12) || (bulletList[i].myType == 6)) { // reveal the fog around these bullets
							removeFog(bulletList[i].x >> 4, bulletList[i].y >> 4, 1);
						}
						
						
						tx = bulletList[i].x - myWorld.worldOffsetX;
						ty = bulletList[i].y - myWorld.worldOffsetY;
						
						if ((tx > -48) && (ty > -48) && (tx < lowDisplayW) && (ty < lowDisplayH)) {
							
							if (bulletList[i].bOwner == 0) {
								myPlayer.liveAmmoCount++;
							}
							if (bulletList[i].bOwner == 1) {
								myPlayer2.liveAmmoCount++;
							}
							
							
							dest.set(tx, ty, tx + bulletList[i].w, ty + bulletList[i].h);
							src.set(bulletList[i].xOffset, bulletList[i].yOffset, bulletList[i].xOffset + bulletList[i].w, bulletList[i].yOffset + bulletList[i].h);
							// Bullets go through the sprite queue so they are depth-sorted with
							// other sprites.
							addSprite(dest, src, bulletList[i].SpriteSet, bulletList[i].alpha, bulletList[i].rotation);
						}
					}
					
					
					
				}
				
			}
		}
	}
	
	
	
	
	
	/**
	 * Returns the drawn width plus 4 as the advance for following text, for example 11 + 4 = 15.
	 * An unknown class draws nothing and returns 0.
	 */
	public final int renderClassName(int classdude, int mx, int my, boolean centered) {
		
		switch (classdude) {
		
			case 1:
				if (centered == true) {
					mx -= 5;
				}
				dest.set(mx, my, mx + 11, my + 5);
				src.set(60, 0, 71, 5);
				drawBitmap(sprites[28], src, dest);
				return(15);
				
				
			case 2:
				if (centered == true) {
					mx -= 13;
				}
				dest.set(mx, my, mx + 27, my + 5);
				src.set(72, 0, 99, 5);
				drawBitmap(sprites[28], src, dest);
				return(31);
				
			case 3:
				if (centered == true) {
					mx -= 11;
				}
				dest.set(mx, my, mx + 23, my + 5);
				src.set(60, 6, 83, 11);
				drawBitmap(sprites[28], src, dest);
				return(27);
				
			case 4:
				if (centered == true) {
					mx -= 15;
				}
				dest.set(mx, my, mx + 31, my + 5);
				src.set(60, 12, 91, 17);
				drawBitmap(sprites[28], src, dest);
				return(35);
				
			case 5:
				if (centered == true) {
					mx -= 15;
				}
				dest.set(mx, my, mx + 35, my + 5);
				src.set(135, 73, 170, 78);
				drawBitmap(sprites[28], src, dest);
				return(39);
			
				
		}
		
		return(0);
	}
	
	
	
	public final void renderSpecialItem(int ax, int ay, int plclass) {
		
		dest.set(ax, ay, ax + 21, ay + 18);
		src.set(86, 49, 107, 67);
		drawBitmap(sprites[9], src, dest);
		
		dest.set(ax + 6, ay + 4, ax + 18, ay + 16);
		src.set(72 + (plclass * 12), 12, 84 + (plclass * 12), 24);
		drawBitmap(sprites[7], src, dest);
		
		
		ay += 19;
		
		if (GameState == 62) {
			tx2 = 6;
			setDigits(tx2, digitsBoard);
		} else {
			setDigits(activePlayer.permaCount[plclass], digitsBoard);
		}
		
		
		ax += 8;
		
		// The tens digit is drawn only when permaCount exceeds 9, even in state 62. Otherwise the
		// single digit is shifted 4px left to stay centred.
		if (activePlayer.permaCount[plclass] > 9) {
			ax -= 8;
			dest.set(ax, ay, ax + 3, ay + 5);
			src.set(96 + (digitsBoard[4] * 3), 228, 99 + (digitsBoard[4] * 3), 233);
			drawBitmap(sprites[28], src, dest);
			ax += 4;
		} else {
			ax -= 4;
		}
		
		dest.set(ax, ay, ax + 3, ay + 5);
		// Digit glyphs are 3px wide starting at x 96, so digit 7 is src x 117 to 120.
		src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
		drawBitmap(sprites[28], src, dest);
		ax += 4;
		
		
		dest.set(ax, ay, ax + 3, ay + 5);
		src.set(53, 141, 56, 146);
		drawBitmap(sprites[28], src, dest);
		ax += 4;
		
		
		// Outside state 62 the second figure is also 6. Since tx2 is 6 in both branches, its tens
		// digit is never drawn.
		if (GameState != 62) {
			tx2 = 6;
			setDigits(tx2, digitsBoard);
		}
		
		if (tx2 > 9) {
			dest.set(ax, ay, ax + 3, ay + 5);
			src.set(96 + (digitsBoard[4] * 3), 228, 99 + (digitsBoard[4] * 3), 233);
			drawBitmap(sprites[28], src, dest);
			ax += 4;
		}
		
		dest.set(ax, ay, ax + 3, ay + 5);
		src.set(96 + (digitsBoard[5] * 3), 228, 99 + (digitsBoard[5] * 3), 233);
		drawBitmap(sprites[28], src, dest);
		
		
		
	}
	
	
	/**
	 * Draws five slots; a rating of 0 or less shows all empty and 6 or more shows all filled.
	 */
	public final void renderStatRating(int ax, int ay, int rating) {
		
		for (int i = 1; i <= 5; i++) {
			dest.set(ax, ay - 1, ax + 7, ay + 6);
			if (i <= rating) {
				src.set(109, 145, 116, 152);
			} else {
				src.set(117, 145, 124, 152);
			}
			drawBitmap(sprites[28], src, dest);
			ax += 8;
		}
		
	}
	
	
	public final void renderScene() {
		

		drawPaint(255, 0, 0, 0);
		setAlpha(255);
		
		tx = -myWorld.worldOffsetX;
		for (int x = 0; x < 32; x++) {
			if ((tx >= -16) && (tx < lowDisplayW)) {
				ty = -myWorld.worldOffsetY;
				for (int y = 0; y < 32; y++) {
					if ((ty >= -16) && (ty < lowDisplayH)) {
						dest.set(tx, ty, tx + 16, ty + 16);
						tile = myWorld.renderMap[x + (y * 32)];
						if (tile > 0) {
							// The tile sheet is 8 tiles wide at 16px. Tile 13 gives column 5, row
							// 1, so src is (80,16)-(96,32). Tile 0 is never drawn and leaves the
							// black background.
							src.set((tile & 7) << 4, (tile >> 3) << 4, ((tile & 7) << 4) + 16, ((tile >> 3) << 4) + 16);
							
							drawBitmap(sprites[2], src, dest);
							
						}
					}
					ty += 16;
				}
			}
			tx += 16;
		}
	

		
		// Draw order matters: tiles, fx pass 1 below sprites, sorted sprites, passes 2 and 3
		// above, then fog over everything.
		fxRender(1);
		
		spriteRender();
		
		fxRender(2);
		
		fxRender(3);
		
		
		if (myWorld.fullLit == false) {
			src.set(0, 7, 8, 15);
			tx = -myWorld.worldOffsetX;
			for (int x = 0; x < 64; x++) {
				
				if ((tx >= -8) && (tx < lowDisplayW)) {
					ty = -myWorld.worldOffsetY;
					for (int y = 0; y < 64; y++) {
						// The fog grid is 64x64 cells of 8px, twice the tile resolution, so y << 5
						// << 1 is y * 64. Negative fog values are skipped. Alpha is 255 minus the
						// value, so a value of 255 draws fully transparent.
						tx2 = myWorld.fogMap[x + (y << 5 << 1)];
						
						if ((tx2 >= 0) && (ty >= -8) && (ty < lowDisplayH)) {
							
							
							setAlpha(255 - myWorld.fogMap[x + (y << 5 << 1)]);
							dest.set(tx, ty, tx + 8, ty + 8);
							drawBitmap(sprites[1], src, dest);
						}
						
						ty += 8;
					}
				}
				tx += 8;
			}
		}
		
		setAlpha(255);
	}
	
	
	
	
	@Override
	public final void renderPostLights() {
		
		
		switch (GameState) {
		
			case 43:
				
				fxRender(4);
				fxRender(5);
				
				if (myWorld.inAvatar == true) {
					tx = (lowDisplayW >> 1) - 64;
					ty = 48;
					dest.set(tx, ty, tx + 128, ty + 24);
					src.set(0, 31, 128, 55);
					drawBitmap(sprites[1], src, dest);
					// A nextLevel of -99 selects the quest panel; any other value shows the shop.
					if (myWorld.nextLevel == -99) {
						renderQuest(tx + 4, ty + 4);
					} else {
						renderShop(tx + 4, ty + 4);
					}
					// Blinks: visible 8 out of every 16 ticks.
					if ((worldTicks % 16) < 8) {
						tx = (lowDisplayW >> 1) + 64 - 12;
						ty = 76;
						dest.set(tx, ty, tx + 8, ty + 5);
						src.set(118, 56, 126, 61);
						drawBitmap(sprites[1], src, dest);
					}
					
				}
				
				
				// The pointer is drawn only when both coordinates are positive, so a cursor at 0
				// on either axis is hidden.
				if ((cursorX > 0) && (cursorY > 0)) {
					
					setAlpha(255);
					
					tx = (int) cursorX;
					ty = (int) cursorY;
					dest.set(tx, ty, tx + 11, ty + 11);	// mouse pointer
					src.set(117,47, 128, 58);
					drawBitmap(sprites[26], src, dest);
				}
				
				
				if (GameState == 43) {
					renderStatusBar();
				}
				
				fxRender(5);
				
				
				// Painted after the status bar so the shade dims it too. The level banner and
				// achievements are drawn afterwards, on top.
				if (shadeAlpha > 0) {
					drawPaint(shadeAlpha, 0, 0, 0);
					setAlpha(255);
				}
				
				
				if ((myWorld.worldAge < 64) && (myWorld.inQuest == false) && (myWorld.inShop == false)) {
					
					// Fades out from age 33 to 63 as (64 - age) * 4, so age 48 gives alpha 64. Up
					// to age 32 it draws at the current alpha.
					if (myWorld.worldAge > 32) {
						setAlpha((64 - myWorld.worldAge) * 4);
					}
					tx = 8; ty = lowDisplayH >> 1; 
					dest.set(tx + 2, ty + 7, tx + 64, ty + 9);
					src.set(2, 53, 66, 55);
					drawBitmap(sprites[1], src, dest);
					
					renderDungeonLevel(tx + 5, ty);
					
					setAlpha(255);
				}
				
				
				
				renderUnlockedAchievement();
				
				break;
				
			default:
				break;
		}
	}
	
	
}
