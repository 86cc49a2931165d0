/*
 * Holds one projectile or short-lived hazard: init sets it up from a type code and subtype, and
 * update then advances it once per call. update moves it in 1/16-pixel fixed point, runs down its
 * lifetime, spawns trail effects and damages any living player it overlaps. init must run before
 * update, because it seeds floatX/floatY from x/y and update derives pixel x/y back from them;
 * tile lookups use pixel>>4. Monster hits go through collidesWith and hitMonster. died is the flag
 * every path sets when the shot should end, and nothing here clears it except init.
 */
package com.galsaria.infdungeon;

public class Bullets {
	/**
	 * Type codes read by both switches in init and update; a code that matches no case gets only
	 * the shared defaults and does nothing in update.
	 */
	public static final int bARROW=1;
	public static final int bWARRIOR=2;
	public static final int bWIZARD=3;
	public static final int bROGUE=4;
	public static final int bFIRE=5;
	public static final int bLIGHTNING=6;		// lightning flash
	public static final int bENERGY=7;			// energy ball
	public static final int bTHUMB=8;
	public static final int bCOIN=9;
	public static final int bFIRERUNE=10;
	public static final int bROCKDEBRI=11;
	public static final int bFLAME=12;
	public static final int bKRAKEN=13;
	public static final int bTRIGGER=14;
	public static final int bBARBARIAN=15;
	public static final int bFIRETURRET=16;		// fire turret
	
	/**
	 * update tests players only when bOwner is above OWNER_PLAYER2, that is monster or anyone;
	 * collidesWith returns false early only for OWNER_MONSTER.
	 */
	public static final int OWNER_PLAYER=0;
	public static final int OWNER_PLAYER2=1;
	public static final int OWNER_MONSTER=2;
	public static final int OWNER_ANYONE=3;
	
	/**
	 * For most types aiCountDown is the remaining lifetime in updates; aiState becomes 999 when a
	 * wall ends the shot in defaultArrow or the turret case.
	 */
	int myType, subType, aiState, aiCountDown, bOwner;
	boolean died;
	/**
	 * floatX/floatY are the position times 16, and speeds are in sixteenths of a pixel per update,
	 * so a speed of 80 moves 5 pixels.
	 */
	int energy, floatX, floatY, x, y, xSpeed, ySpeed, ySpeedInc, xSpeedInc, targetY, targetX, rotation;
	
	/**
	 * w/h are both the hitbox and the sprite size; xOffset/yOffset select the frame on the sheet
	 * chosen by SpriteSet.
	 */
	int w, h, xOffset, yOffset, animDelay, SpriteSet;
	
	boolean visible;
	
	int alpha;
	
	/**
	 * A new instance counts as deleted until init clears the flag.
	 */
	boolean deleted=true;
	
	/**
	 * Not every field is reset here: aiState, animDelay and ySpeedInc, plus w, h, xOffset and
	 * yOffset for types that skip them, keep earlier values on a reused instance. For aimed types
	 * (pTX,pTY) gives only a direction, which is normalised and scaled, so (3,4) at speed 80 gives
	 * xSpeed 48 and ySpeed 64; a zero vector makes 0/0.0 NaN, which casts to 0 and leaves the shot
	 * still.
	 */
	public final void init(int pOwner, int pX, int pY, int pType, int subtype, int pTX, int pTY) {
		deleted=false;
		died=false;
		SpriteSet=3;	// default to main spritesheet
		bOwner=pOwner;
		rotation=0;
		
		x=pX;
		y=pY;
		xSpeed=0;
		ySpeed=0;
		energy=1;
		myType=pType;
		subType=subtype;
	
		visible=true;
		alpha=255;
		
		double d;
		int i;
		
		
		switch (myType) {
			case bCOIN:
				w=7;
				h=5;
				xOffset=36;
				yOffset=7;
				if (myCanvas.getRandom(24)<12) {
					xOffset=43;
				}
			
				// -64 is an upward hop of 4 px per update; ySpeedInc holds the next bounce speed,
				// and targetY is the floor height in fixed point.
				ySpeed=-64;
				ySpeedInc=ySpeed;
				 
				// (roll-2)<<4, so a roll of 4 gives 32, and friction in update stops it after two
				// updates, moving 2 px and then 1 px.
				xSpeed=((myCanvas.getRandom(5)-2)<<4);
				targetY=y<<4;
				// For coins energy is the lifetime in updates, and it also drives the blinking in
				// update.
				energy=80;
				aiState=0;
				
				break;
			
			case bKRAKEN:
				w=6;
				h=6;
				xOffset=48;
				yOffset=20;
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * 80));
				ySpeed = (int)(((pTY / d) * 80));
				
				// Lifetime 4+4*subtype reaches the cap of 48 at subtype 11.
				aiCountDown=4+(subtype*4);
				
				if (aiCountDown>48) {
					aiCountDown=48;
				}
				alpha=200;
				energy=1;
				
				break;

			case bFIRE:
				w=4;
				h=4;
				xOffset=40;
				yOffset=0;
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);

				xSpeed = (int)(((pTX / d) * 80));
				ySpeed = (int)(((pTY / d) * 80));
			
				aiCountDown=4+(subtype*4);
				if (aiCountDown>48) {
					aiCountDown=48;
				}
				alpha=200;
				energy=2;
				
				break;

			case bENERGY:
				w=4;
				h=4;
				xOffset=44;
				yOffset=0;
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * 80));
				ySpeed = (int)(((pTY / d) * 80));
				
				aiCountDown=4+(subtype*4);
				
				if (aiCountDown>48) {
					aiCountDown=48;
				}
				
				alpha=200;
				
				energy=2;
				
				break;

			case bTHUMB:
				// An invisible square of side subtype, shifted by half a side: subtype 10 placed
				// at (100,50) spans x 95 to 105.
				w=subtype;
				h=subtype;
				x-=(subtype>>1);
				y-=(subtype>>1);
				visible=false;
			
				aiCountDown=2;
				energy=1;
				
				break;

			case bLIGHTNING:
				// x is pX<<4 here and the shared seed below shifts it again, so floatX is pX<<8;
				// update's isWall then gets ((pX<<4)+4)>>4, which is pX again.
				x=pX<<4;
				y=pY<<4;
				w=24;
				h=24;
				visible=false;
				
				energy=32;
				
				break;

			case bTRIGGER:
				w=24;
				h=24;
				visible=false;
				energy=100;
				aiCountDown=2;
				
				break;

			case bROGUE:
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * 80));
				ySpeed = (int)(((pTY / d) * 80));

				// Three sprite rows chosen by subtype (below 4, 4 to 5, 6 and up). Mainly
				// horizontal motion uses the base frame, or +6 when moving left; vertical motion,
				// including an exact diagonal tie, uses +12.
				if (subtype<4) {
					w=6;
					h=10;
					xOffset=55;
					yOffset=0;
					
					if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
						if (xSpeed<0) {
							xOffset+=6;
						}
					}  else {
						xOffset+=12;
					}
					
					
				} else {
					if (subtype<6) {
						w=6;
						h=16;
						xOffset=0;
						yOffset=41;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset+=6;
							}
						}  else {
							xOffset+=12;
						}
						
						
					} else {
						w=6;
						h=16;
						xOffset=18;
						yOffset=41;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset+=6;
							}
						}  else {
							xOffset+=12;
						}

					}
					
				}
								
				// Lifetime 12+2*subtype reaches its cap of 24 at subtype 6, and energy 1+subtype
				// reaches its cap of 16 at subtype 15.
				aiCountDown=12+(subtype * 2);
				
				if (aiCountDown>24) {
					aiCountDown=24;
				}
				
				energy=1+subtype;
				
				if (energy>16) {
					energy=16;
				}

				break;
				
			case bWIZARD:
				d=Math.sqrt(pTX * pTX + pTY * pTY);

				xSpeed = (int)(((pTX / d) * 80));
				ySpeed = (int)(((pTY / d) * 80));

				if (subtype<6) {
					w=4;
					h=4;
					xOffset=36;
					yOffset=0;
					alpha=200;
				} else {
					if (subtype<10) {
						w=8;
						h=8;
						yOffset=12;
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset=36;
							} else {
								xOffset=44;
							}
						}  else {
							if (ySpeed<0) {
								xOffset=52;
							} else {
								xOffset=60;
							}
								
						}

					} else {
						
						// The largest orb swaps between a 16x11 and an 11x16 frame by direction
						// and shifts the position 2 px on its narrow axis.
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							w=16;
							h=11;
							y-=2;
							yOffset=41;
							if (xSpeed<0) {
								xOffset=37;
							} else {
								xOffset=54;
							}
						}  else {
							w=11;
							h=16;
							x-=2;
							yOffset=57;
							if (ySpeed<0) {
								xOffset=0;
							} else {
								xOffset=11;
							}
								
						}
						
					}
					
				}
				 
				// Lifetime reaches its cap of 18 at subtype 8, and energy 3+subtype reaches its
				// cap of 10 at subtype 7.
				aiCountDown=2+(subtype*2);
				
				if (aiCountDown>18) {
					aiCountDown=18;
				}
				
				energy=3+subtype;
				
				if (energy>10) {
					energy=10;
				}

								
				break;
				
			case bFIRETURRET:
				w=6;
				h=6;
				xOffset=204;
				yOffset=191;
				SpriteSet=1;
				
				// 32 gates the wall check in update rather than ending the shot; the fade in
				// update ends it.
				aiCountDown=32;
				
				// subType 0 to 3 picks left, up, right or down at 2 px per update, and any other
				// value leaves the speed at 0; getRandom(3)-1 jitters the start across the path.
				switch(subType) {
					case 0:
						// left
						xSpeed=-32;
						ySpeed=0;
						y+=(myCanvas.getRandom(3)-1);
						
						x-=6;
						y+=3;
						
						break;
					case 1:
						// up
						xSpeed=0;
						ySpeed=-32;
						x+=(myCanvas.getRandom(3)-1);
						
						x+=5;
						y-=6;
						
						break;
					case 2:
						// right
						xSpeed=32;
						ySpeed=0;
						y+=(myCanvas.getRandom(3)-1);
						
						x+=16;
						y+=3;
						
						break;
					case 3:
						// down
						xSpeed=0;
						ySpeed=32;
						x+=(myCanvas.getRandom(3)-1);
						
						x+=5;
						y+=9;
						
						break;
				}
				
				energy=2;
				
				break;
				
			case bROCKDEBRI:
				w=5;
				h=5;
				// Starts on a random frame of a 2x2 grid of 5-pixel frames, which update then
				// cycles through.
				xOffset=86+(myCanvas.getRandom(2)*5);
				yOffset=0+(myCanvas.getRandom(2)*5);
				
				xSpeed=0;
				ySpeed=0;

				d=Math.sqrt(pTX * pTX + pTY * pTY);

				// Speed 60+4*subtype reaches its cap of 80 at subtype 5.
				i=60+(subtype*4);
				
				if (i>80) {
					i=80;
				}
				
				xSpeed = (int)(((pTX / d) * i));
				ySpeed = (int)(((pTY / d) * i));
								
				aiCountDown=24;
				
				energy=4;
				animDelay=2;
				
				SpriteSet=6;
				break;
				
			case bFIRERUNE:
				w=8;
				h=8;
				xOffset=8;
				yOffset=23;
				
				xSpeed=0;
				ySpeed=0;
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				i=60+(subtype*4);
				
				if (i>80) {
					i=80;
				}
				
				xSpeed = (int)(((pTX / d) * i));
				ySpeed = (int)(((pTY / d) * i));
				
				aiCountDown=16;
				
				energy=16+(subtype*4);
				
				// A monster-owned rune uses subtype as its damage, while a player-owned rune's
				// energy is its lifetime in update.
				if (bOwner==OWNER_MONSTER) {
					energy=(subtype);
				}
				
				animDelay=2;
				
				SpriteSet=1;
				break;
				
			case bFLAME:

				// Each branch returns early, so it seeds floatX/floatY itself because the shared
				// seed at the end of init is skipped.
				switch(subType) {
					case 0:
						w=6;
						h=8;
						xOffset=79+(myCanvas.getRandom(3)*6);
						yOffset=159;
						
						xSpeed=0;
						ySpeed=0;
						
						aiCountDown=6;
						
						energy=16;
						animDelay=2;
						
						SpriteSet=1;
				
						floatX=x<<4;
						floatY=y<<4;

						return; 
					case 1:	// BIG FLAME
						w=9;
						h=11;
						xOffset=96;
						yOffset=159;
						
						xSpeed=0;
						ySpeed=0;
						
						aiState=0;
						aiCountDown=16;
						
						energy=24;
						animDelay=2;
						
						SpriteSet=1;
				
						floatX=x<<4;
						floatY=y<<4;

						return; 
						
					default:
						floatX=x<<4;
						floatY=y<<4;
						return; 
				}
				
				
			case bBARBARIAN:
				
				// Speed 60+2*subtype reaches its cap of 80 at subtype 10.
				i=60+(subtype*2);
				if (i>80) {
					i=80;
				}
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * i));
				ySpeed = (int)(((pTY / d) * i));

				if (subtype<4) {
					w=7;
					h=10;
					xOffset=22;
					yOffset=57;
					
					if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
						if (xSpeed<0) {
							xOffset+=7;
						}
					}  else {
						xOffset+=14;
					}
					
					
				} else {
					if (subtype<8) {
						
						w=7;
						h=10;
						xOffset=44;
						yOffset=57;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset+=7;
							}
						}  else {
							xOffset+=14;
						}
						
						
					} else {
						// Big axe frames sit at xOffset 22, 34, 46 and 58 for left, right, up and
						// down; update's twirl switch reads these values back.
						w=12;
						h=12;
						xOffset=22;
						yOffset=67;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset=22;
							} else {
								xOffset=22+12;
							}
						}  else {
							if (ySpeed<0) {
								xOffset=22+24;
							} else {
								xOffset=22+36;
							}
						}

					}
					
				}
								
				// Lifetime reaches its cap of 48 at subtype 20, and energy reaches its cap of 20
				// at subtype 14.
				aiCountDown=8+(subtype * 2);
				
				if (aiCountDown>48) {
					aiCountDown=48;
				}
				
				energy=6+subtype;
				if (energy>20) {
					energy=20;
				}
				
				break;
				
			case bWARRIOR:

				i=60+(subtype*2);
				if (i>80) {
					i=80;
				}
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * i));
				ySpeed = (int)(((pTY / d) * i));

				if (subtype<4) {
					w=6;
					h=10;
					xOffset=18;
					yOffset=0;
					
					if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
						if (xSpeed<0) {
							xOffset+=6;
						}
					}  else {
						xOffset+=12;
					}
					
					
				} else {
					if (subtype<8) {
						
						w=6;
						h=10;
						xOffset=54;
						yOffset=20;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset+=6;
							}
						}  else {
							xOffset+=12;
						}
						
						
					} else {
						// Frames at xOffset 0, 12, 24 and 36 for left, right, up and down are the
						// values update's twirl switch matches.
						w=12;
						h=12;
						yOffset=20;
						
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							if (xSpeed<0) {
								xOffset=0;
							} else {
								xOffset=12;
							}
						}  else {
							if (ySpeed<0) {
								xOffset=12+12;
							} else {
								xOffset=24+12;
							}
						}

					}
					
				}
								
				// Lifetime reaches its cap of 32 at subtype 14, and energy reaches its cap of 12
				// at subtype 10.
				aiCountDown=4+(subtype * 2);
				
				if (aiCountDown>32) {
					aiCountDown=32;
				}
				
				energy=2+subtype;
				if (energy>12) {
					energy=12;
				}

				break;

			case bARROW:

				i=60+(subtype*4);
				if (i>80) {
					i=80;
				}
				
				d=Math.sqrt(pTX * pTX + pTY * pTY);
				
				xSpeed = (int)(((pTX / d) * i));
				ySpeed = (int)(((pTY / d) * i));

				// Four sprite tiers, with boundaries at subtypes 3, 6 and 10; the upper tiers use
				// distinct frames for all four directions.
				if (subtype<3) {
					w=6;
					h=10;
					xOffset=0;
					yOffset=0;
					
					if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
						if (xSpeed<0) {
							xOffset+=6;
						}
					}  else {
						xOffset+=12;
					}
					
					
				} else {
					if (subtype<6) {
						if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
							w=9;
							h=7;
							yOffset=13;
							if (xSpeed<0) {
								xOffset=13;
							} else {
								xOffset=0+4;
							}
						}  else {
							w=7;
							h=9;
							yOffset=11;
							if (ySpeed<0) {
								xOffset=29;
							} else {
								xOffset=22;
							}
						}
						
					} else {
						if (subtype<10) {
							if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
								w=9;
								h=7;
								yOffset=34;
								if (xSpeed<0) {
									xOffset=0+9;
								} else {
									xOffset=0;
								}
							}  else {
								w=7;
								h=9;
								yOffset=32;
								if (ySpeed<0) {
									xOffset=25;
								} else {
									xOffset=18;
								}
							}
							
						} else {
							if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
								w=9;
								h=9;
								yOffset=32;
								if (xSpeed<0) {
									xOffset=32+9;
								} else {
									xOffset=32;
								}
							}  else {
								w=9;
								h=9;
								yOffset=32;
								if (ySpeed<0) {
									xOffset=50+9;
								} else {
									xOffset=50;
								}
							}
							
						}
						
					}
					
				}
								
				// Lifetime 24+4*subtype reaches its cap of 64 at subtype 10.
				aiCountDown=24+(subtype * 4);
				
				if (aiCountDown>64) {
					aiCountDown=64;
				}
				
				// Energy jumps at the threshold: subtype 6 gives 1+3=4, but subtype 7 gives 8.
				if (subtype>6) {
					energy=1+subtype;
				} else {
					energy=1+(subtype>>1);	// 1 2 3 4
				}

				break;

		}

		  
		// The fixed-point position is seeded from the final pixel position, so the per-type nudges
		// above are included.
		floatX=x<<4;
		floatY=y<<4;
	}
	
	/**
	 * Runs one tick for this shot. The player overlap is computed first, and the type's case then
	 * moves the shot, ages it, adds effects and applies damage.
	 */
	public void update(Player myPlayer, Player myPlayer2, TileMap myWorld) {
		boolean toPlayer=false;
		boolean toPlayer2=false;
		
		// Each living player counts as a box from offset 2 to 14 on both axes, tested against this
		// shot's w-by-h box.
		if (bOwner>OWNER_PLAYER2) {
			if (myPlayer.died==false) {
				if ((myPlayer.x+14)>=x) {
					if ((myPlayer.x+2)<(x+w)) {
						if ((myPlayer.y+14)>y) {
							if ((myPlayer.y+2)<(y+h)) {
								toPlayer=true;
							}
						}
					}
				}
			}
			if (myPlayer2.died==false) {
				if ((myPlayer2.x+14)>=x) {
					if ((myPlayer2.x+2)<(x+w)) {
						if ((myPlayer2.y+14)>y) {
							if ((myPlayer2.y+2)<(y+h)) {
								toPlayer2=true;
							}
						}
					}
				}
			}
		}
		
		switch(myType) {
			case bCOIN:
				// A pickup bumps plCoins, adds a plume effect and ends the coin.
				if (toPlayer) {
					myPlayer.plCoins++;
					myCanvas.fxAdd(x+1, y-4, FX.fCOINPLUME, 1);
					died=true;
					aiState=800;
				}
				
				if (toPlayer2) {
					myPlayer.plCoins++;
					myCanvas.fxAdd(x+1, y-4, FX.fCOINPLUME, 1);
					died=true;
					aiState=800;
				}
				
				// On reaching the floor the speed becomes the stored bounce speed, which then
				// halves: -64, -32, -16 and so on down to -1, and that is set to 0, so the bounces
				// die out.
				floatY+=ySpeed;
				if (floatY>=targetY) {
					floatY=targetY;
					ySpeed=ySpeedInc;
					ySpeedInc>>=1;
					
					if (ySpeedInc>=-1) {
						ySpeedInc=0;
					}
					
				}
				
				// Gravity of 16 per update, until the downward speed reaches 64.
				if (ySpeed<64) {
					ySpeed+=16;
				}
				
				y=floatY>>4;
				
				floatX+=xSpeed;
				// Friction moves xSpeed 16 toward zero and clamps it so the sign never flips.
				if (xSpeed>0) {
					xSpeed-=16;
					if (xSpeed<0) {
						xSpeed=0;
					}
				} else {
					if (xSpeed<0) {
						xSpeed+=16;
						if (xSpeed>0) {
							xSpeed=0;
						}
						
					}
					
				}
				
				x=floatX>>4;
	
				if (myWorld.isSolidExBullet(x>>4, y>>4)) {
					died=true;
				}
				
				// Once energy reaches 0, the next update ends the coin.
				if (energy>0) {
					energy--;
				} else {
					died=true;
				}
	
				// blink when nearly expired
				if (energy>16 || energy%4<2) {
					visible=true;
				} else {
					visible=false;
				}
				
				break;
			
			// Moves without a wall check; it ends when its lifetime runs out or when it touches a
			// player.
			case bKRAKEN:
				floatX+=xSpeed;
				floatY+=ySpeed;

				x=floatX>>4;
				y=floatY>>4;
				
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					died=true;
				}
				
				myCanvas.fxAdd(x, y, FX.fPARTICLE, 6+myCanvas.getRandom(2));
				
				if (toPlayer) {
					myPlayer.decHealth(energy);
					died=true;
				}
				
				if (toPlayer2) {
					myPlayer2.decHealth(energy);
					died=true;
				}
				break;

			case bBARBARIAN:
				// Subtypes 4 and 5 leave a plain twirl on even world ages. From subtype 6 up the
				// twirl variant follows the frame offset: differences 0, 12, 24 and 36 give
				// variants 3 to 6, and any other difference adds nothing.
				if (subType>3 && subType <6) {
					if (myWorld.worldAge%2==0) {
						myCanvas.fxAdd(x, y, FX.fTWIRL, 2);
					}
				} else {
					if (subType>5) {
						if (myWorld.worldAge%2==0) {
							switch(xOffset-22) {
								case 0:	myCanvas.fxAdd(x, y, FX.fTWIRL, 3);
										 break;
								case 12:myCanvas.fxAdd(x, y, FX.fTWIRL, 4);
										 break;
								case 24:myCanvas.fxAdd(x, y, FX.fTWIRL, 5);
										 break;
								case 36:myCanvas.fxAdd(x, y, FX.fTWIRL, 6);
										 break;
							}

						}
					}
				}
				// run a default colition
				defaultArrow(myWorld);
				
				// spin something cute
				if (xSpeed<0) {
					// Spins 16 degrees per update in the direction of travel and wraps into 0 to
					// 360; 360 itself is kept.
					rotation-=16;
				} else {
					rotation+=16;
				}
				if (rotation>360) {
					rotation-=360;
				}
				if (rotation<0) {
					rotation+=360;
				}
				
				break;
				
			case bFIRETURRET:
				// move without an immediate wall check
				floatX+=xSpeed;
				floatY+=ySpeed;

				x=floatX>>4;
				y=floatY>>4;
				
				// Fades by 14 per update: from 255 it is still 3 after 18 updates and ends on the
				// 19th.
				alpha-=14;
				if (alpha<=0) {
					alpha=0;
					died=true;
				}
				
				
				// age things
				
				if (aiCountDown>0) {
					aiCountDown--;
				}
				
				// The countdown falls from 32 to 28 over the first four updates, so the wall check
				// starts on the fifth and the shot can leave the turret's own tile.
				if (aiCountDown<28) {
					if (myWorld.isSolidExBullet(x>>4, y>>4)) {
						aiState=999;
						died=true;
					}
				}
				
				if (toPlayer) {
					// Ring of fire halves the damage with a shift, so energy 2 does 1.
					if (myPlayer.hasRingofFire) {
						myPlayer.decHealth(energy>>1);
					} else {
						myPlayer.decHealth(energy);
					}
					died=true;
					
				}
				
				if (toPlayer2) {
					if (myPlayer2.hasRingofFire) {
						myPlayer2.decHealth(energy>>1);
					} else {
						myPlayer2.decHealth(energy);
					}
					died=true;
					
				}
				
				break;
				
			case bROGUE:
				
				
				// From subtype 6 up, a twirl trail on even world ages that passes the current
				// rotation to the effect.
				if (subType>=6) {
					if (myWorld.worldAge%2==0) {
						myCanvas.fxAdd(x, y, FX.fTWIRLROGUE, rotation); 
					}
				}
				
				// run a default colition
				defaultArrow(myWorld);
				
				// spin something cute
				if (xSpeed<0) {
					rotation-=16;
				} else {
					rotation+=16;
				}
				if (rotation>360) {
					rotation-=360;
				}
				if (rotation<0) {
					rotation+=360;
				}
				break;
				
			case bFIRERUNE:
				floatX+=xSpeed;
				floatY+=ySpeed;

				y=floatY>>4;
				x=floatX>>4;
			
				if (myWorld.isSolidExBullet(x>>4, y>>4)) {
					died=true;
				}
				
				// Only a monster-owned rune has a timed lifetime and hurts players; a player-owned
				// rune counts down its energy instead.
				if (bOwner==OWNER_MONSTER) {
					if (aiCountDown>0) {
						aiCountDown--;
					} else {
						died=true;
					}
					
					if (toPlayer) {
						myPlayer.decHealth(energy);
						died=true;
					}
					
					if (toPlayer2) {
						myPlayer2.decHealth(energy);
						died=true;
					}
				} else {
					if (energy>0) {
						energy--;
					} else {
						died=true;
					}
				}
				
				break;
				
			case bROCKDEBRI:
				floatX+=xSpeed;
				floatY+=ySpeed;

				y=floatY>>4;
				x=floatX>>4;
			
				if (myWorld.isSolidExBullet(x>>4, y>>4)) {
					died=true;
				}
				
				// Cycles the 2x2 frame grid: (86,0), (91,0), (86,5), (91,5), then back.
				xOffset+=5;
				if (xOffset>86+5) {
					xOffset=86;
					yOffset+=5;
					if (yOffset>0+5) {
						yOffset=0;
					}
				}
				
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					died=true;
				}
				
				if (toPlayer) {
					myPlayer.decHealth(energy);
					died=true;
				}
				
				if (toPlayer2) {
					myPlayer2.decHealth(energy);
					died=true;
				}
				
				break;
				
			case bFLAME:
				
				switch(subType) {
					case 0:
						// Every third update it picks a random frame and uses up one unit of
						// lifetime, so a start of 6 ends it after about 18 updates; any
						// overlapping player loses 1 health on each update.
						if (animDelay>0) {
							animDelay--;
						} else {
							animDelay=2;
							
							xOffset=79+(myCanvas.getRandom(3)*6);
							
							aiCountDown--;
							if(aiCountDown==0) {
								died=true;
							}
							
							
						}
						
						if (toPlayer) {
							myPlayer.decHealth(1);
						}
						
						if (toPlayer2) {
							myPlayer2.decHealth(1);
						}
						
						return;
					case 1:
						// Phase 0 waits out the countdown, then widens the frame by 9 px every
						// third update (96, 105, 114, then 123 clamped to 115). It then enters
						// phase 2 for 16 more updates and ends with a burst of four particles.
						if (aiState==0) {
							if (aiCountDown>0) {
								aiCountDown--;
							} else {
								if (animDelay>0) {
									animDelay--;
								} else {
									// open it
									xOffset+=9;
									animDelay = 2;
									if (xOffset>=115) {
										xOffset=115;
										aiState=2;
										aiCountDown=16;
									}
								}
							}
						} else {
							if (aiCountDown<=0) {
								died=true;
								for(int i=4; --i>=0;) {
									myCanvas.fxAdd(x+myCanvas.getRandom(w), y+myCanvas.getRandom(h), FX.fPARTICLE, 0);
								}
							} else {
								aiCountDown--;
							}
						}
						
						if (toPlayer) {
							myPlayer.decHealth(2);
						}
						
						if (toPlayer2) {
							myPlayer2.decHealth(2);
						}
						
				}
				break;
				
			case bWIZARD:
				defaultArrow(myWorld);
				
				// Only the smallest orbs, below subtype 4, leave magic particles.
				if (subType<4) {
					myCanvas.fxAdd(x, y, FX.fMAGICPARTICLE, 0);
				}
				
				break;				
				
			case bWARRIOR:
				if (subType>7) {
					if (myWorld.worldAge%2==0) {
						// Trail variant is keyed to the big-blade frame offset set by init; other
						// offsets add no effect.
						switch(xOffset) {
							case 0:		myCanvas.fxAdd(x, y, FX.fTWIRL, 3);
										break;
						
							case 12:	myCanvas.fxAdd(x, y, FX.fTWIRL, 4);
										break;
						
							case 24:	myCanvas.fxAdd(x, y, FX.fTWIRL, 5);
										break;
						
							case 36:	myCanvas.fxAdd(x, y, FX.fTWIRL, 6);
										break;
						
							}
					}
				}
				// run a default colition
				defaultArrow(myWorld);
				
				// spin something cute
				if (xSpeed<0) {
					rotation-=16;
				} else {
					rotation+=16;
				}
				if (rotation>360) {
					rotation-=360;
				}
				if (rotation<0) {
					rotation+=360;
				}
				break;
			case bARROW:

				// smoke trails
				if (subType>3) {
					if (myWorld.worldAge%2==0) {
						myCanvas.fxAdd(x, y, FX.fTWIRL, 2);
					}
				}
		defaultArrow(myWorld);
				
				break;				
				
			case bLIGHTNING:
				
				// Lasts a single update: it adds an energy spot unless that tile is a wall, then
				// ends.
				if (myWorld.isWall(((x+4)>>4), ((y+4)>>4))==false) {
					myCanvas.fxAdd(x+4, y+4, FX.fENERGYSPOT, 100);
				}
	
				died=true;
				break;
				
			case bTRIGGER:
				// Only counts down and ends; it deals no damage here.
				if (aiCountDown>0) {
					aiCountDown--;
					
				} else {
					died=true;
				}
				break;				

			case bFIRE:

				// Damage is recomputed every update from the dungeon level: level 7 gives 1+3=4,
				// halved to 2 by the ring.
				energy=1+(myWorld.dungeonLevel>>1); 
				// just run a default colition
				defaultArrow(myWorld);
				
				myCanvas.fxAdd(x, y, FX.fMAGICPARTICLE, 1);
				
				if (toPlayer) {
					if (myPlayer.hasRingofFire) {
						myPlayer.decHealth(energy>>1);
					} else {
						myPlayer.decHealth(energy);
					}
					died=true;
					
				}
				
				if (toPlayer2) {
					if (myPlayer2.hasRingofFire) {
						myPlayer2.decHealth(energy>>1);
					} else {
						myPlayer2.decHealth(energy);
					}
					died=true;
					
				}
				
				break;				
				
			case bENERGY:
				// Dungeon level 32 gives 3+2=5 damage.
				energy=3+(myWorld.dungeonLevel>>4); 

				floatX+=xSpeed;
				floatY+=ySpeed;

				x=floatX>>4;
				y=floatY>>4;
				
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					died=true;
				}
				
				myCanvas.fxAdd(x, y, FX.fMAGICPARTICLE, 1);
				
				
				if (toPlayer) {
					myPlayer.decHealth(energy);
					died=true;
				}
				
				if (toPlayer2) {
					myPlayer2.decHealth(energy);
					died=true;
				}
				
				break;				
				
			case bTHUMB:
				// no colition
				
				if (toPlayer) {
					myPlayer.decHealth(energy);
					
				}
				
				if (toPlayer2) {
					myPlayer2.decHealth(energy);
					
				}
				
				if (aiCountDown>0) {
					aiCountDown--;
				} else {
					died=true;
				}
				break;				
				
		}
		
	}
	
	/**
	 * Shared move for aimed shots: it advances the fixed-point position and ends the shot on a
	 * solid tile or when the lifetime runs out. A lifetime of n ends the shot on update n+1.
	 */
	public final void defaultArrow(TileMap myWorld) {
		floatX+=xSpeed;
		floatY+=ySpeed;
		
		x=floatX>>4;
		y=floatY>>4;
		
		if (myWorld.isSolidExBullet(x>>4, y>>4)) {
			aiState=999;
			died=true;
		}
		
		if (aiCountDown>0) {
			aiCountDown--;
		} else {
			died=true;
		}
	}
	
	/**
	 * The monster argument is not read; any hit ends the shot.
	 */
	public final void hitMonster(Monster myMonster) {
		died=true;	// this kills all shots
	}
	
	/**
	 * Tests overlap with a monster's box; monster-owned shots never hit monsters.
	 */
	public final boolean collidesWith(Monster myMonster) {
		boolean hit=false;
		
		// Only OWNER_MONSTER returns early; every other owner code falls through to the box test.
		if (bOwner==OWNER_PLAYER || bOwner==OWNER_ANYONE || bOwner==OWNER_PLAYER2) {
			
		} else {
			if (bOwner==OWNER_MONSTER) {
				return false;
			}
		}
		
		// The edge tests are inclusive, so boxes that only touch still count as a hit.
		int cw=x+w;
		int ch=y+h;
		if (myMonster.x<=cw) {
			if ((myMonster.x+myMonster.w)>=x) {
				if (myMonster.y<=ch) {
					if ((myMonster.y+myMonster.h)>=y) {
						hit=true;
					}
				}
			}
		}
		
		return hit;
	}
}
