/*
 * Holds one player's state (position, stats, items, rune, input and sound flags) and advances it
 * by one step each time update is called. newLife resets stats, and gameReset puts the player on a
 * start tile and clears input and effect flags. setMaxHealth and setRune read plClass and plLevel,
 * so those must be set first. update uses the target that monsterNear calls have stored in
 * nearMonsterX, nearMonsterY and nearBy since its last run, then resets them to -1 so the next
 * round starts empty.
 */
package com.galsaria.infdungeon;

import com.galsaria.utils.Rect;

public class Player {
    /**
     * Values for plClass; the class switches below also test the raw values 0, 3 and 4, and 0
     * equals PL_NONE.
     */
    public static final int PL_NONE = 0;
    public static final int PL_LIGHTNING = 1;
    public static final int PL_FIRE = 2;
    /**
     * floatX and floatY are positions scaled by 16 (four fractional bits), and x and y are those
     * values shifted right by 4, in pixels. Speeds are added to the scaled values, so a speed of
     * 16 moves one pixel per update.
     */
    int floatX, floatY;
    int x, y;
    int targetX,targetY;
    int ySpeed, xSpeed,maxSpeed;
	int myDirection;
	boolean visible,lastPlayer;

	int liveAmmoCount, liveAmmoMax;
	
	/**
	 * Screen-pixel centre and distance score of the nearest visible monster found by monsterNear;
	 * -1 means no target.
	 */
	int nearMonsterX, nearMonsterY, nearBy;
	boolean isAnalog=false;
	/**
	 * Movement stick input; update multiplies it by 3 to get xSpeed and ySpeed.
	 */
	int stickOffsetX, stickOffsetY;

	boolean twinStick=false;
	int stick2OffsetX, stick2OffsetY;
	boolean mouseAim=false;	
	
	boolean died;
	int diedCountDown;
	
	int playerID,	plClass;
	int plLevel, plExperience, plNextLvlUp;
	int plHealth, plMaxHealth, plKeys, plScore, plCoins, plTotalLoot, plTotalSlayed, plCyclopEyes, visualHealth, visualXP;
	/**
	 * hasRegen and hasCloack are counters that update lowers once every 33 world ticks.
	 */
	int hasRegen, hasCloack, hasShield, hasShieldMax, hasShieldType;
	boolean hasCup, hasLensSecret, hasResurrect, hasRingofFire;
	int plRune, plRuneEnergy, plRuneMaxEnergy, plRuneX, plRuneY, plRuneYSpd, plRuneXSpd;
	int plKillcount, plKillcountShake, specialItemValue, specialItemBar;
	boolean specialItemFill;
	
	int yOffset,xOffset, FrameDelay, actionDelay, hitFlash;

	boolean leftPressed,rightPressed,upPressed,downPressed, actionPressed, actionReleased;
	boolean blockPlayerMovement;
	boolean NextAvatarLine, doShootSound, doHitSound, doAbouttoDieSound, doTeleportSound, doPickupSound, doLevelUp;

	static Rect dest = new Rect(),src=new Rect();


    public final void newLife() {
        plScore = 0;
        plLevel = 1;
        plMaxHealth =100;
        plHealth=plMaxHealth;
        plExperience =0;
        // The level-up threshold is plLevel * 256, so level 1 needs 256 experience.
        plNextLvlUp=(plLevel<<1)<<7;
        plKeys =0;
        plCyclopEyes =0;
        plTotalLoot =0;
        plTotalSlayed = 0;
        hasRegen = 0;
        hasCloack =0;
        hasShield =0;
		hasResurrect = false;
        plCoins =0;
        plKillcount =0;
        visualHealth=0;
        visualXP=0;
        hasCup=false;
        hasLensSecret=false;
        specialItemFill=false;
        died=false;
        visible=true;
		setRune(0);
		lastPlayer=false;
    }
	
	
	public final void setMaxHealth() {
        plMaxHealth =100;
        if (plClass ==Player.PL_LIGHTNING) plMaxHealth =200;
        plHealth=plMaxHealth;
	}
	
	
	public final void gameReset(int startX, int startY) {
		// Converts tile coordinates to pixels (16-pixel tiles) and then to the scaled form: startX
		// 3 gives x 48 and floatX 768.
		x=startX<<4;
		y=startY<<4;
		NextAvatarLine=false;
		floatX = x<<4;
		floatY = y<<4;
		// -1 marks "no target". update only aims at a monster when nearMonsterX > 0 and nearBy >
		// 0.
		nearMonsterX=-1;
		nearMonsterY=-1;
		nearBy=-1;
		
		xOffset=0;
		yOffset=0;
		FrameDelay=0;

		doShootSound = false;
		doHitSound = false;
		doTeleportSound = true;
		doPickupSound = false;
		doLevelUp=false;
		doAbouttoDieSound = false;

		leftPressed=false;
		rightPressed=false;
		upPressed=false;
		downPressed=false;
		actionPressed=false;
		actionReleased = true;
		blockPlayerMovement=false;
        actionDelay = 0;
		
		myDirection=0;
		hitFlash=0;
	}
	
	
	public final void addScore(int value) {
		plScore +=value;
	}

    public final void addKey(TileMap myWorld) {
        // Keys stop at 9. The first key also calls fxAdd at the exit door position.
        if (plKeys ==9) return;
        if (plKeys ==0) {
            // add text FX
            myCanvas.fxAdd(myWorld.exitDoorX +4, myWorld.exitDoorY, FX.fEXITSIGN, 4);
        }
        plKeys++;
    }

    public final void useKey(int value) {
        plKeys-=value;
    }
	
	
	public final void addHealth(int value) {
		// Heals value + plLevel, for example 10 at level 3 gives 13, then clamps to plMaxHealth.
		// The effect shows the raw value only for heals below 30.
		plHealth +=(value+plLevel);
        if (value<30) {
            myCanvas.fxAdd(x+9, y, FX.fPLUME, value);
        }
        if (plHealth > plMaxHealth) plHealth =plMaxHealth;
	}
	
	
	public final void addExperience(int value) {
		int prevXP=plExperience;
        // The threshold is recomputed from the current level before the gain. The prevXP test
        // makes a level-up happen only when the threshold is crossed. Any surplus is dropped: at
        // level 2 (threshold 512), 500 + 30 gives level 3 with 0 experience. plMaxHealth grows by
        // 20 but plHealth does not.
        plNextLvlUp=(plLevel<<1)<<7;
        plExperience +=value;
        if (prevXP<plNextLvlUp && plExperience >=plNextLvlUp) {
            plLevel++;
			doLevelUp=true;
            plExperience =0;
			visualXP=0;
            plMaxHealth +=20;
		}
	}
	
	
	/**
	 * Rune 0 clears energy. Runes 1 and 2 scale energy by plLevel per class, for example rune 1
	 * with plClass 2 at level 3 gives 24. Any other type keeps energy 16 and leaves
	 * plRuneMaxEnergy unchanged.
	 */
	public final void setRune(int rType) {
		plRune=rType;
		
		plRuneEnergy=16;
		
		switch (plRune) {
			case 0:
				plRuneEnergy=0;
				plRuneMaxEnergy=plRuneEnergy;
				break;							
			case 1:
				if (plClass ==0) plRuneEnergy =12* plLevel;
				else if (plClass ==Player.PL_LIGHTNING || plClass ==4) plRuneEnergy =3* plLevel;
				else if (plClass ==Player.PL_FIRE) plRuneEnergy =8* plLevel;
				else plRuneEnergy =9* plLevel;
				plRuneMaxEnergy=plRuneEnergy;
				break;		
			case 2:
				plRuneEnergy=64* plLevel;
				// The class chain covers every case, so the value set on the line above is always
				// replaced.
				if (plClass ==0) plRuneEnergy =48* plLevel;
				else if (plClass ==Player.PL_LIGHTNING || plClass ==4) plRuneEnergy =16* plLevel;
				else if (plClass ==Player.PL_FIRE) plRuneEnergy =32* plLevel;
				else plRuneEnergy =64* plLevel;
				plRuneMaxEnergy=plRuneEnergy;
				break;							
		}
			// Sets the starting offset and velocity of the fire rune's aim vector from the facing
			// direction. A direction outside 0 to 3 keeps the previous values.
			switch (myDirection) {
				case 0: plRuneX=16; plRuneY=0; plRuneYSpd=2; plRuneXSpd=2; break;
				case 1: plRuneX=-16; plRuneY=0; plRuneYSpd=-2; plRuneXSpd=2; break;
				case 2: plRuneX=0; plRuneY=-16; plRuneYSpd=2; plRuneXSpd=2; break;
				case 3: plRuneX=0; plRuneY=16; plRuneYSpd=-2; plRuneXSpd=-2; break;
			}
	}
	
	
	public final void update(TileMap myWorld) {
        // The displayed health and experience move one unit per update toward the real values.
        if (visualHealth> plHealth) visualHealth--;
        else if (visualHealth< plHealth) visualHealth++;

		if (visualXP> plExperience) visualXP--;
        else if (visualXP< plExperience) visualXP++;

		if (hitFlash>0) hitFlash--;
		
		// A dead player only runs the death countdown: no movement, firing or runes.
		if (died) {
			if (diedCountDown>0) diedCountDown--;
			return;
		}
		
		xSpeed=stickOffsetX*3;
		ySpeed=stickOffsetY*3;
		
        // In single-stick mode the player faces the nearest monster if one was found, otherwise
        // the way it is moving. In twin-stick or mouse mode it faces the second stick while that
        // is deflected (mouse aim also needs action pressed), otherwise the way it is moving.
        // Direction 0 to 3 means right, left, up, down, paired with sprite rows 0, 12, 24, 36.
        // Equal magnitudes take the vertical branch, and zero input keeps the last facing.
        if (!twinStick && !mouseAim) {
			if (nearMonsterX>0 && nearBy>0) {
                if (Math.abs(nearMonsterX - x) > Math.abs(nearMonsterY - y)) {
                    if ((nearMonsterX - x) < 0) {
                        yOffset = 12;
                        myDirection = 1;
                    } else if ((nearMonsterX - x) > 0) {
                        yOffset = 0;
                        myDirection = 0;
                    }
                } else {
                    if ((nearMonsterY - y) < 0) {
                        yOffset = 24;
                        myDirection = 2;
                    } else if ((nearMonsterY - y) > 0) {
                        yOffset = 36;
                        myDirection = 3;
                    }
                }
            } else {
				if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
					if (xSpeed<0) {
						yOffset=12;
						myDirection=1;
					} else
					if (xSpeed>0) {
						yOffset=0;
						myDirection=0;
					}
				} else {
					if (ySpeed<0) {
						yOffset=24;
						myDirection=2;
					} else
					if (ySpeed>0) {
						yOffset=36;
						myDirection=3;
					}		
				}
            }
		} else if ((stick2OffsetX!=0 || stick2OffsetY!=0) && !(mouseAim && !actionPressed)) {

			if (Math.abs(stick2OffsetX) > Math.abs(stick2OffsetY)) {
				if (stick2OffsetX < 0) {
					yOffset = 12;
					myDirection = 1;
				} else if (stick2OffsetX > 0) {
					yOffset = 0;
					myDirection = 0;
				}
			} else {
				if (stick2OffsetY < 0) {
					yOffset = 24;
					myDirection = 2;
				} else if (stick2OffsetY > 0) {
					yOffset = 36;
					myDirection = 3;
				}
			}
        } else if (Math.abs(xSpeed)>Math.abs(ySpeed)) {
			if (xSpeed<0) {
				yOffset=12;
				myDirection=1;
			} else
			if (xSpeed>0) {
				yOffset=0;
				myDirection=0;
			}
		} else {
			if (ySpeed<0) {
				yOffset=24;
				myDirection=2;
			} else
			if (ySpeed>0) {
				yOffset=36;
				myDirection=3;
			}		
		}
		
		// Dead zone: analog speeds below 4 and digital speeds below 16 become 0. A digital stick
		// offset of 5 gives 15 and so stops.
		if (isAnalog) {
			if (xSpeed<0 && xSpeed>-4) xSpeed=0; else
			if (xSpeed>0 && xSpeed<4) xSpeed=0;
				
			if (ySpeed<0 && ySpeed>-4) ySpeed=0; else
			if (ySpeed>0 && ySpeed<4) ySpeed=0;
		} else {
			if (xSpeed<0 && xSpeed>-16) xSpeed=0; else
			if (xSpeed>0 && xSpeed<16) xSpeed=0;
	
			if (ySpeed<0 && ySpeed>-16) ySpeed=0; else
			if (ySpeed>0 && ySpeed<16) ySpeed=0;
		}
		
		// Outside quests and shops, every 33rd world tick spends one cloak unit. It also spends
		// one regen unit only while hurt, healing 1 + plLevel through addHealth.
		if (!myWorld.inQuest && !myWorld.inShop) {
			if ((myWorld.worldAge%33)==0) {
				if (hasCloack >0)  hasCloack--;
				if (hasRegen>0 && plHealth < plMaxHealth) {
					hasRegen--;
					addHealth(1);
				}
			}
		}
		
		// Base speed per class; a class not listed keeps the previous maxSpeed.
		switch (plClass) {
			case 0: maxSpeed=48; break;
			case Player.PL_LIGHTNING: maxSpeed=40; break;
			case Player.PL_FIRE: maxSpeed=40; break;
			case 3: maxSpeed=48; break;
			case 4: maxSpeed=36; break;
		}

        // Adds 4 per level, caps at 56, then co-op subtracts 12 after the cap. Class 4 at level 2
        // gives 44, or 32 in co-op.
        maxSpeed +=(4* plLevel);
		if (maxSpeed>56) maxSpeed=56;
		
		if (myWorld.isCoop) {
			maxSpeed=maxSpeed-12;
		}
		
		if (xSpeed<maxSpeed*-1) xSpeed=maxSpeed*-1; else
		if (xSpeed>maxSpeed) xSpeed=maxSpeed;

		if (ySpeed<maxSpeed*-1) ySpeed=maxSpeed*-1; else
		if (ySpeed>maxSpeed) ySpeed=maxSpeed;

		blockPlayerMovement=false;
		
		// Toggles the walk frame column between 0 and 12 every 5 updates when moving and every 9
		// when idle.
		if (FrameDelay>0) FrameDelay--; else {
			if (xSpeed == 0 && ySpeed == 0) FrameDelay = 8; else FrameDelay = 4;
			if (xOffset==0) xOffset=12; else xOffset=0;
		}
		
		// Moves vertically first and clamps y inside the visible window, from worldOffsetY + 6 to
		// worldOffsetY + displayH - 16.
		floatY+=ySpeed;
		y=floatY>>4;
        if (y<myWorld.worldOffsetY+6) {
            y=myWorld.worldOffsetY+6;
            floatY =(y<<4);
        }
        if (y>myWorld.worldOffsetY+myWorld.displayH-16) {
            y=myWorld.worldOffsetY+ myWorld.displayH-16;
            floatY =y<<4;
        }
		
		int ty1,ty2;
		// Collision tests use columns x+1 and x+11, a box about 12 pixels wide.
		int tx1 = ((x+1)>>4);
		int tx2 = ((x+11)>>4);

		// Moving up tests the tile row at y and snaps just below a solid tile (row * 16 + 16).
		// Otherwise it tests the row at y+12 and snaps above it (row * 16 - 12).
		if (ySpeed<0) {
			ty1=(y>>4);
			if (ty1<0 || ty1>32 || tx1<0 || tx2>32) { }
			else
			if (myWorld.isSolid(tx1, ty1) || myWorld.isSolid(tx2, ty1)) {
				ySpeed=0;
				y=(ty1<<4)+16;
				floatY =y<<4;
			}
		}
		else {
			ty1=((y+12)>>4);
			if (ty1<0 || ty1>=32 || tx1<0 || tx1>=32) { }
			else
			if (myWorld.isSolid(tx1, ty1) || myWorld.isSolid(tx2, ty1)) {
				ySpeed=0;
				y=(ty1<<4)-12;
				floatY =y<<4;
			}
		}
		
		// Horizontal movement is resolved after the vertical move, so each axis is blocked on its
		// own and the player slides along walls.
		floatX+=xSpeed;
		x=floatX>>4;

        if (x<myWorld.worldOffsetX+6) {
            x=myWorld.worldOffsetX+6;
            floatX =(x<<4);
        }
        if (x>myWorld.worldOffsetX+myWorld.displayW-16) {
            x=myWorld.worldOffsetX+myWorld.displayW-16;
            floatX =x<<4;
        }

		// Rows y+1 and y+11 bound the box vertically for the side tests.
		ty1=(y+1)>>4;
		ty2=(y+11)>>4;
		
		if (xSpeed<0) {
			tx1=(x>>4);
			if (tx1>=0 && tx1<32) {
				if (ty1>=0 && ty1<32 && myWorld.isSolid(tx1, ty1)) {
					x=(tx1<<4)+16;
					floatX =x<<4;
					xSpeed=0;
					tx1=x>>4;
				}
				if (ty2>=0 && ty2<32 && myWorld.isSolid(tx1, ty2)) {
					x=(tx1<<4)+16;
					floatX =x<<4;
					xSpeed=0;
				}
			}
		} else
		if (xSpeed>0) {
			tx1=((x+12)>>4);
			if (tx1>=0 && tx1<32) {
				if (ty1>=0 && ty1<32 && myWorld.isSolid(tx1, ty1)) {
					x=(tx1<<4)-12;
					floatX =x<<4;
					xSpeed=0;
					tx1=x>>4;
				}
				if (ty2>=0 && ty2<32 && myWorld.isSolid(tx1, ty2)) {
					x=(tx1<<4)-12;
					floatX =x<<4;
					xSpeed=0;
				}
			}
		}
		
		// Re-derives the pixel position from the scaled values after all snapping.
		x=floatX>>4;
		y=floatY>>4;
		
		// A second stick pushed beyond 16 on either axis fires without a button, except in
		// mouse-aim mode.
		if ((Math.abs(stick2OffsetX)>16 || Math.abs(stick2OffsetY)>16 ) && !mouseAim) {
			actionPressed=true;
		}
		
		// Firing waits on a per-class cooldown that shrinks with level for some classes, with a
		// floor of 3. Class 3 at level 1 gives 4 - 2 = 2, raised to 3. liveAmmoMax caps how many
		// shots can be live at once.
		if (actionDelay>0) actionDelay--; else
        if (actionPressed && !myWorld.inShop) {
            switch (plClass) {
                case 0:
                    actionDelay=6;
                    actionDelay -= plLevel;
                    liveAmmoMax=1+ plLevel;
                    if (liveAmmoMax>6) liveAmmoMax=6;
                    break;
                case Player.PL_LIGHTNING:
                    actionDelay=8;
                    actionDelay -= plLevel;
                    liveAmmoMax=1+(plLevel<<1);
                    if (liveAmmoMax>5) liveAmmoMax=5;
                    break;
                case Player.PL_FIRE:
                    actionDelay=6;
                    liveAmmoMax=1+ plLevel;
                    if (liveAmmoMax>6) liveAmmoMax=6;
                    break;
                case 3:
                    actionDelay=4;
                    actionDelay -=(2* plLevel);
                    liveAmmoMax=1+ plLevel;
                    if (liveAmmoMax>12) liveAmmoMax=12;
                    break;
                case 4:
                    actionDelay=8;
                    liveAmmoMax=1+(plLevel<<1);
                    if (liveAmmoMax>3) liveAmmoMax=3;
                    break;
            }

            if (actionDelay < 3) actionDelay = 3;
        
        // With no target, single-stick aim picks a point 32 pixels ahead in the facing direction;
        // otherwise it keeps the monster centre. targetX and targetY set the muzzle offset, and a
        // random jitter from myCanvas.getRandom is added, shifted a further 4 upward on Y.
        if (!twinStick && !mouseAim) {
			if (nearMonsterX < 0) {
				switch (myDirection) {
					case 0:
						nearMonsterX=x+32;
						nearMonsterY=y+2;
						targetX=x+6;
						targetY=y+1;
						break;

					case 1: 
						nearMonsterX=x-32;
						nearMonsterY=y+2;
						targetX=x+6;
						targetY=y+1;
						break;

					case 2:
						nearMonsterX=x;
						nearMonsterY=y-32;
						targetX=x;
						targetY=y-3;
						break;

					case 3:
						nearMonsterX=x;
						nearMonsterY=y+32;
						targetX=x+6;
						targetY=y+6;
						break;
				}
            } else {
				switch (myDirection) {
					case 0:
						targetX=x+6;
						targetY=y+2;
						break;

					case 1: 
						targetX=x+6;
						targetY=y+2;
						break;

					case 2:
						targetX=x;
						targetY=y-3;
						break;

					case 3:
						targetX=x+6;
						targetY=y+6;
						break;
				}
			}
			nearMonsterX+=myCanvas.getRandom(8)-4;
			nearMonsterY+=myCanvas.getRandom(8)-4-4;
			
        } else {
			// Twin-stick and mouse aim place the aim point at the position plus the second-stick
			// offset.
			if ((stick2OffsetX!=0 || stick2OffsetY!=0) && !(mouseAim && !actionPressed)) {
				nearMonsterX=x+stick2OffsetX;
				nearMonsterY=y+stick2OffsetY;
				
				switch (myDirection) {
					case 0:
						targetX=x+6;
						targetY=y+1;
						break;

					case 1: 
						targetX=x+6;
						targetY=y+1;
						break;

					case 2:
						targetX=x;
						targetY=y-3;
						break;

					case 3:
						targetX=x+6;
						targetY=y+6;
						break;
				}
			}

			nearMonsterX+=myCanvas.getRandom(3)-1;
			nearMonsterY+=myCanvas.getRandom(3)-1;
        }
        // A shot is added only while liveAmmoCount < liveAmmoMax. Its direction vector is the aim
        // point minus the player position, and the value passed grows with plLevel per class.
        switch (plClass) {
            case 0:
                if (liveAmmoCount < liveAmmoMax)
                    myCanvas.bulletAdd(playerID - 1, Bullets.bARROW, targetX, targetY, plLevel + 1, nearMonsterX - x, nearMonsterY - y);
                break;

            case Player.PL_LIGHTNING:
                if (liveAmmoCount < liveAmmoMax)
                    myCanvas.bulletAdd(playerID - 1, Bullets.bWARRIOR, targetX, targetY, plLevel + 3, nearMonsterX - x, nearMonsterY - y);
                break;

            case Player.PL_FIRE:
                if (liveAmmoCount < liveAmmoMax)
                    myCanvas.bulletAdd(playerID - 1, Bullets.bWIZARD, targetX, targetY + 4, plLevel + 2, nearMonsterX - x, nearMonsterY - y);
                break;

            case 3:
                if (liveAmmoCount < liveAmmoMax)
                    myCanvas.bulletAdd(playerID - 1, Bullets.bROGUE, targetX, targetY, 2 +(plLevel >>1), nearMonsterX - x, nearMonsterY - y);
                break;

            case 4:
                if (liveAmmoCount < liveAmmoMax)
                    myCanvas.bulletAdd(playerID - 1, Bullets.bBARBARIAN, targetX, targetY, 2 +(plLevel >>1), nearMonsterX - x, nearMonsterY - y);
                break;
        }
	}		
        // Runes act while action is held outside shops and quests, even during the weapon
        // cooldown.
        if (!myWorld.inShop && !myWorld.inQuest) {
            	switch (plRune) {
				case 1:
					// Rune 1 fires on every 16th world tick: four bullets at the tile coordinates
					// around the player, plus a screen shake. It costs 4 energy for plClass below
					// 2, 1 for class 2, and 2 otherwise.
					if (plRuneEnergy>0 && (myWorld.worldAge%16)==0 && actionPressed) {
						targetX=x>>4;
						targetY=y>>4;
						
						myCanvas.bulletAdd(playerID-1, Bullets.bLIGHTNING, targetX-1, targetY,  plLevel, 0, 0);
						myCanvas.bulletAdd(playerID-1, Bullets.bLIGHTNING, targetX, targetY-1,  plLevel, 0, 0);
						myCanvas.bulletAdd(playerID-1, Bullets.bLIGHTNING, targetX+1, targetY,  plLevel, 0, 0);
						myCanvas.bulletAdd(playerID-1, Bullets.bLIGHTNING, targetX, targetY+1,  plLevel, 0, 0);
						
						myWorld.shakeCountDown=8;
						doShootSound=true;
						if (plClass < 2) plRuneEnergy -= 4; else
						if (plClass ==2) plRuneEnergy--; else
						plRuneEnergy-=2;
						if (plRuneEnergy<0) plRuneEnergy=0;
					}
					break;
					
				case 2:
					if (plRuneEnergy>0 && actionPressed) {
						// Rune 2 fires every update from the player centre along plRuneX and
						// plRuneY. These step by 2 and bounce between -16 and 16, so the stream
						// sweeps, and each shot costs 1 energy; 64 energy lasts 64 updates.
						myCanvas.bulletAdd(playerID-1, Bullets.bFIRERUNE, x+4, y+4, plLevel, plRuneX, plRuneY);
				
						if ((myWorld.worldAge%4)==0) doShootSound=true;
				
						plRuneX+=plRuneXSpd;
						if (plRuneX<=-16) plRuneXSpd=2; else
						if (plRuneX>=16) plRuneXSpd=-2; 

						plRuneY+=plRuneYSpd;
						if (plRuneY<=-16) plRuneYSpd=2; else
						if (plRuneY>=16) plRuneYSpd=-2; 

						plRuneEnergy--;
						if (plRuneEnergy<0) plRuneEnergy=0;
					}
					break;
			}
        } 
			
		// Clears the target so the next round of monsterNear calls starts fresh; targetX and
		// targetY are left as the player's tile coordinates.
		nearMonsterY=-1;
		nearMonsterX=-1;
		nearBy=-1;
		
		targetY=y>>4;
		targetX=x>>4;
	}
	
	/**
	 * Shield capacity by type, doubled for class 0. An unknown type keeps the current hasShield
	 * and copies it into hasShieldMax.
	 */
	public final void setShield(int value) {
		hasShieldType=value;
		switch (hasShieldType) {
			case 0:
				if (plClass==0)	hasShield=100; else hasShield=50;
				break;
				
			case 1:
				if (plClass==0)	hasShield=200; else hasShield=100;
				break;
				
			case 2:
				if (plClass==0)	hasShield=400; else hasShield=200;
				break;
		}
		
		hasShieldMax=hasShield;
	}
	
	/**
	 * Any positive shield absorbs the whole hit, however large, and may go negative. Otherwise
	 * health drops, reaching 0 starts a 64-update death countdown and hides the player, and the
	 * low-health warning fires only when health crosses 40 going down.
	 */
	public final void decHealth(int value) {
		if (died) return;
		
		if (hasShield>0) {
			hasShield-=value;
            myCanvas.fxAdd(x, y, FX.fPLUME, -value);
			return;
		}
		int prevHealth=plHealth;
		plHealth -=value;
		hitFlash=3;
        if (plHealth <= 0) {
            plHealth =0;
			died=true;
			diedCountDown=64;
			visible=false;
			// add dead fx
            myCanvas.fxAdd(x, y-6, FX.fTOMBSTONE, 0);
		}
        if (plHealth <=40 && prevHealth>40) {
			// add low warning
            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 1);
            doAbouttoDieSound = true;
		}
		doHitSound=true;
        myCanvas.fxAdd(x, y, FX.fPLUME, -value);
	}
	
	
	/**
	 * Damage depends on monster type: skulls deal their subType, wall spikes 4 with ten particles,
	 * spikes 1, and anything else 2. Every path returns true.
	 */
	public final boolean hitByMonster(Monster tmpMonster) {
		switch (tmpMonster.myType) {
			case Monster.mSKULL:
				decHealth(tmpMonster.subType);
                myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
                myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
				return true;
				
			default: 
				decHealth(2);
                myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
                myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
				return true;
				
			case Monster.mWALLSPIKE: {
				decHealth(4);
				int i=10;
				while (--i>=0) {
                    myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
				}
				return true;
			}
				
			case Monster.mSPIKES: 
				decHealth(1);
                myCanvas.fxAdd(x+ myCanvas.getRandom(12), y+ myCanvas.getRandom(12), FX.fPARTICLE, 0);
				return true;
		}
	}	
	
	/**
	 * Rejects monsters whose centre is more than 96 pixels away on either axis, scoring the rest
	 * by Manhattan pixel distance. It then walks tiles from the player to the monster's top-left
	 * tile with Bresenham stepping; a solid tile on the path, the start tile included, returns
	 * false. An unblocked monster returns true and is stored as the target only if its score beats
	 * nearBy or none is stored yet.
	 */
	public final boolean monsterNear(Monster tmpMonster, TileMap myWorld) {
		int cmx, cmy, mx,my,tx1,ty1, tx2, ty2, distance;
        int err, e2, sx, sy;
		boolean isBlocked;

		cmy=tmpMonster.y + (tmpMonster.h>>1);
		cmx=tmpMonster.x + (tmpMonster.w>>1);
		mx=Math.abs(cmx-x);
		my=Math.abs(cmy-y);
		if (mx>96 || my>96) return false;
		
		distance=mx+my;
	
		tx1=(x>>4);
		ty1=(y>>4);
	
		tx2=(tmpMonster.x>>4);
		ty2=(tmpMonster.y>>4);

		// line of sight
		mx=Math.abs(tx2-tx1);
		my=Math.abs(ty2-ty1);
		
		if ((x<tmpMonster.x)) sx=1; else sx=-1;
		if ((y<tmpMonster.y)) sy=1; else sy=-1;
		err=mx-my;
		isBlocked=false;
		while (!isBlocked && (tx1!=(tmpMonster.x>>4) || ty1!=(tmpMonster.y>>4))) {

			if (myWorld.isSolid(tx1, ty1)) {
				distance+=128;
				isBlocked=true;
			}
			e2=err*2;
			if (e2 > -my) { 
				err = err-my;
				tx1 += sx; 
			}
			if (e2 < mx) { 
				err = err+mx; 
				ty1 += sy; 
			}
		}
	
		if (isBlocked) return false;
		if (!isBlocked && (distance<nearBy || nearBy==-1)) {
			nearMonsterX=tmpMonster.x + (tmpMonster.w>>1);
			nearMonsterY=tmpMonster.y + (tmpMonster.h>>1);
			nearBy=distance;
		}
		return true;
	}


}
