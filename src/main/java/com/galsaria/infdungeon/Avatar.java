/*
 * Models one sprite (hero, monster or effect) whose animation and movement for its type run on
 * each update call. reset picks the sprite sheet area and size from the type and aims the sprite
 * at its own start point; setTarget then moves that goal, and update steers toward it each tick,
 * advances animation frames and, for some types, applies gravity and floor bounces. Movement math
 * runs in sixteenths of a unit in floatX and floatY, and x is taken from floatX by a right shift
 * of 4. Callers set the pressed flags before update, which clears left, right and action at its
 * end.
 */
package com.galsaria.infdungeon;

public class Avatar {
	public static final int A_ELF=1;
	public static final int A_KNIGHT=2;
	public static final int A_VALKYRIE=3;
	public static final int A_WIZARD=4;
	
	public static final int A_BAT=5;
	public static final int A_CYCLOP=6;
	public static final int A_FIRE=7;
	public static final int A_FLAME=8;
	public static final int A_MINOTAUR=9;
	public static final int A_BATSIGN=10;
	public static final int A_PERMAITEM=11;
	
	/**
	 * Fixed-point position in sixteenths of a unit, so x=3 pairs with floatX=48.
	 */
	int floatX;
	int floatY;
	int x;
	int y;
	int targetX;
	int targetY;
	int w;
	int h;
	/**
	 * Ground level in whole units; only the default branch of update snaps y back to it.
	 */
	int floorY;
	boolean onGround;
	/**
	 * Vertical speed in sixteenths per tick; gravity adds 16 per tick, stopping at 128.
	 */
	int ySpeed;
	/**
	 * Rebound speed, halved at each floor contact in the default branch until it is zeroed.
	 */
	int ySpeedBounce;
	int xSpeed;
	int maxSpeed;
	int myDirection;
	boolean visible;
	int myType;
	int playerID;

	int yOffset;
	int xOffset;
	int xIncrease;
	int FrameDelay;
	int actionDelay;
	
	int rotation;
	
	int SpriteSet;
	int alpha;
	
	boolean leftPressed;
	boolean rightPressed;
	boolean upPressed;
	boolean downPressed;
	boolean actionPressed;
	boolean actionReleased;
	
	boolean doHitfloor;
	boolean doMove;
	
	boolean isFallen;
	
	/**
	 * Starts true for a new object; reset clears it.
	 */
	boolean deleted=true;
	
	public final void reset(int ax, int ay, int aType) {
		deleted=false;
		x=ax;
		y=ay;
		floorY=y;
		onGround=true;
		alpha=255;
		rotation=0;
		xSpeed=0;
		ySpeed=0;
		floatX=x*16;
		floatY=y*16;
		xOffset=0;
		yOffset=0;
		FrameDelay=myCanvas.getRandom(4);
		actionDelay=0;
		myDirection=0;
		ySpeedBounce=0;
		visible=true;
		leftPressed=false;
		rightPressed=false;
		upPressed=false;
		downPressed=false;
		actionPressed=false;
		actionReleased=false;
		doHitfloor=false;
		doMove=false;
		isFallen=false;
		
		myType=aType;
		switch (myType) {
			case A_ELF:
				SpriteSet=15;
				w=12;
				h=12;
				
			break;
			case A_KNIGHT:
				SpriteSet=16;
				w=12;
				h=12;
			break;
			case A_VALKYRIE:
				SpriteSet=17;
				w=12;
				h=12;
			break;
			case A_WIZARD:
				SpriteSet=18;
				w=12;
				h=12;
			break;
			
			case A_CYCLOP:
				SpriteSet=8;
				w=24;
				h=24;
				xOffset=0;
				yOffset=0;
			break;
			case A_FLAME:
				SpriteSet=1;
				w=6;
				h=8;
				xOffset=79;
				yOffset=159;
			break;
			case A_BATSIGN:
				SpriteSet=1;
				w=13;
				h=13;
				xOffset=293;
				yOffset=42;
				alpha=0;
			break;
			case A_BAT:
				SpriteSet=8;
				w=12;
				h=12;
				// Starts on frame getRandom(3)*12; only a start at 0 climbs, and any other start
				// steps down first.
				xOffset=0+(myCanvas.getRandom(3)*12);
				yOffset=96;
				if (xOffset==0) {
					xIncrease=12;
				} else {
					xIncrease=-12;
				}
			break;
			case A_FIRE:
				SpriteSet=8;
				w=12;
				h=12;
				xOffset=36;
				yOffset=96;
				xIncrease=12;
			break;
			case A_MINOTAUR:
				SpriteSet=8;
				w=24;
				h=24;
				xOffset=72;
				yOffset=120;
			break;
			case A_PERMAITEM:
				SpriteSet=7;
				w=12;
				h=12;
				xOffset=84;
				yOffset=12;
			break;
		}
		
		// Target equals the start point, so update causes no horizontal movement until setTarget
		// gives another point.
		setTarget(x, y);
	}
	
	public final void setTarget(int ax, int ay) {
		targetX=ax;
		targetY=ay;
	}
	
	/**
	 * Launches an upward hop of -64; the default branch of update halves it at each landing to
	 * -32, -16, -8 and -4, then -2 falls inside the cutoff, which ends the bounce and sets
	 * doHitfloor.
	 */
	public final void doBounce() {
		ySpeedBounce=-64;
		ySpeed=ySpeedBounce;
	}
	
	public final void update() {
		switch (myType) {
			case A_BATSIGN:
				// Fade-in: alpha climbs 16 per tick while the sign rises 1 unit per tick; after 16
				// ticks it reaches 256 and is clamped to 255, which stops both.
				if (alpha<255) {
					alpha+=16;
					y-=1;
					if (alpha>=255) {
						alpha=255;
					}
				}
			break;
			case A_PERMAITEM:
				
			break;
			
			case A_BAT:
			case A_FIRE:
				if (FrameDelay>0) {
					FrameDelay--;
				} else {
					// Ping-pongs the frame 0, 12, 24, 12, 0; fire runs 36, 48, 60, 48, 36.
					xOffset+=xIncrease;
					if (xOffset==24 || xOffset==60) {
						xIncrease=-12;
					} else
					if (xOffset==0 || xOffset==36) {
						xIncrease=12;
					}
					FrameDelay=2;
				}
				
				
				
				// The side the target is on picks a virtual key press, and the speed code below
				// turns that press into xSpeed.
				if (x<targetX) {
					rightPressed=true;
				} else if (x>targetX) {
					leftPressed=true;
				}
				
				// Speed is 20 plus getRandom(8) minus 4 sixteenths per tick, and a new value is
				// picked on every tick.
				maxSpeed=20+myCanvas.getRandom(8)-4;
				
				// Left is checked first, so if both flags are set the sprite goes left.
				if (leftPressed) {
					xSpeed=-maxSpeed;
					myDirection=-1;
				} else {
					if (rightPressed) {
						xSpeed=maxSpeed;
						myDirection=1;
					} else {
						xSpeed=0;
					}
				}
				
				
				// Steps only while short of the target and clamps so it never overshoots: from
				// floatX=172 (x=10) toward 11 at speed 24, 196>>4 is 12, which is past 11, so
				// floatX becomes 176.
				if (x<targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)>targetX) {
						floatX=(targetX<<4);
					}
					
				} else
				if (x>targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)<targetX) {
						floatX=(targetX<<4);
					}
				}
				
				x=(floatX>>4);
				y=(floatY>>4);
				
			break;
			case A_CYCLOP:
				// An action press halts both speeds and shows attack frame 48 for 8 ticks; the
				// next frame switch goes to 0 because 48 is not 0.
				if (actionPressed) {
					actionPressed=false;
					FrameDelay=8;
					ySpeed=0;
					xSpeed=0;
					xOffset=48;
				}
				
				if (FrameDelay>0) {
					FrameDelay--;
				} else {
					if (xOffset==0) {
						xOffset=24;
					} else {
						xOffset=0;
					}
					
					FrameDelay=4;
				}
				
				
				if (x<targetX) {
					rightPressed=true;
				} else if (x>targetX) {
					leftPressed=true;
				}
				
				maxSpeed=20+myCanvas.getRandom(8)-4;
				
				if (leftPressed) {
					xSpeed=-maxSpeed;
					myDirection=-1;
				} else {
					if (rightPressed) {
						xSpeed=maxSpeed;
						myDirection=1;
					} else {
						xSpeed=0;
					}
				}

				// The sheet row follows facing: 12 for left, 0 for right, and 36 while myDirection
				// is still 0 from reset.
				if (myDirection<0) {
					yOffset=12;
				} else
				if (myDirection>0) {
					yOffset=0;
				} else  
				if (myDirection==0) {
					yOffset=36;
				}
				
				
				if (x<targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)>targetX) {
						floatX=(targetX<<4);
					}
					
				} else
				if (x>targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)<targetX) {
						floatX=(targetX<<4);
					}
				}
				
				
				// Gravity: from a multiple of 16, ySpeed grows by 16 per tick and stops at 128.
				floatY+=ySpeed;
				if (ySpeed<128) {
					ySpeed+=16;
				}
				
				x=(floatX>>4);
				
			break;
			
			case A_FLAME:
				
				if (FrameDelay>0) {
					FrameDelay--;
				} else {
					
					// Three frames 6 wide at 79, 85 and 91; the next step, 97, exceeds 91 and
					// wraps to 79.
					xOffset+=6;
					
					if (xOffset>(79+12)) {
						xOffset=79;
					}
					
					FrameDelay=2;
				}
				
				if (x<targetX) {
					rightPressed=true;
				} else if (x>targetX) {
					leftPressed=true;
				}
				
				maxSpeed=24;
				
				if (leftPressed) {
					xSpeed=-maxSpeed;
					myDirection=-1;
				} else {
					if (rightPressed) {
						xSpeed=maxSpeed;
						myDirection=1;
					} else {
						xSpeed=0;
					}
				}
				
				
				if (x<targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)>targetX) {
						floatX=(targetX<<4);
					}
					
				} else
				if (x>targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)<targetX) {
						floatX=(targetX<<4);
					}
				}
				
				// ySpeed is not changed in this branch, so floatY drifts at a fixed rate.
				floatY+=ySpeed;
				
				x=(floatX>>4);
				y=(floatY>>4);			
			break;
			
			
			case A_MINOTAUR:
				// Attack frame 48 is held for 16 ticks.
				if (actionPressed) {
					actionPressed=false;
					FrameDelay=16;
					ySpeed=0;
					xSpeed=0;
					xOffset=48;
				}
				
				if (FrameDelay>0) {
					FrameDelay--;
				} else {
					// At the target it shows frame 72 and leaves FrameDelay at 0, so the walk
					// cycle resumes on the first tick the positions differ again.
					if (x==targetX) {
						xOffset=72;
					} else {
						if (xOffset==0) {
							xOffset=24;
						} else {
							xOffset=0;
						}
						
						FrameDelay=4;
					}
				}
				
				
				if (x<targetX) {
					rightPressed=true;
				} else if (x>targetX) {
					leftPressed=true;
				}
				
				maxSpeed=20+myCanvas.getRandom(8)-4;
				
				if (leftPressed) {
					xSpeed=-maxSpeed;
					myDirection=-1;
				} else {
					if (rightPressed) {
						xSpeed=maxSpeed;
						myDirection=1;
					} else {
						xSpeed=0;
					}
				}
				
				
				if (x<targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)>targetX) {
						floatX=(targetX<<4);
					}
					
				} else
				if (x>targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)<targetX) {
						floatX=(targetX<<4);
					}
				}
				
				
				floatY+=ySpeed;
				if (ySpeed<128) {
					ySpeed+=16;
				}
				
				x=(floatX>>4);
				
			break;
			
		
		
		
			// Heroes and any type without its own case: walking, gravity, floor landing, rebounds
			// and a two-frame walk cycle.
			default:
				if (x<targetX) {
					rightPressed=true;
				} else if (x>targetX) {
					leftPressed=true;
				}
				
				maxSpeed=20+myCanvas.getRandom(8)-4;
				
				if (leftPressed) {
					xSpeed=-maxSpeed;
					myDirection=-1;
				} else {
					if (rightPressed) {
						xSpeed=maxSpeed;
						myDirection=1;
					} else {
						xSpeed=0;
					}
				}

				if (myDirection<0) {
					yOffset=12;
				} else
				if (myDirection>0) {
					yOffset=0;
				} else
				if (myDirection==0) {
					yOffset=36;
				}
				
				
				if (x<targetX) {
					floatX+=xSpeed;
					if ((floatX>>4)>targetX) {
						floatX=(targetX<<4);
					}
					
				} else
					if (x>targetX) {
						floatX+=xSpeed;
						if ((floatX>>4)<targetX) {
							floatX=(targetX<<4);
						}
					}
				
				
				floatY+=ySpeed;
				if (ySpeed<128) {
					ySpeed+=16;
				}
				
				x=(floatX>>4);
				y=(floatY>>4);
				
				// A landing counts only while the sprite is not rising (ySpeed >= 0).
				if ((y>=floorY) && (ySpeed>=0)) {
					// doMove marks the tick an airborne sprite lands; it is set here and cleared
					// only by reset.
					if (onGround==false) {
						doMove=true;
					}
					
					onGround=true;
					y=floorY;
					floatY=(y<<4);
					ySpeed=0;
					
					// A pending rebound is halved and relaunched, so the sprite leaves the floor
					// again on the same tick.
					if (ySpeedBounce!=0) {
						ySpeedBounce>>=1;
						if (ySpeedBounce>-4 && ySpeedBounce<4) {
							ySpeedBounce=0;
							yOffset=0;
							xOffset=0;
							doHitfloor=true;
						}
						ySpeed=ySpeedBounce;
						onGround=false;
					}
				}
				
				
				
				
				if (FrameDelay>0) {
					FrameDelay--;
				} else {
					// Idle frames hold 16 plus getRandom(2) ticks; moving ones hold 4 plus
					// getRandom(3).
					if (xSpeed==0 && ySpeed==0) {
						FrameDelay=16+myCanvas.getRandom(2);
					} else {
						FrameDelay=4+myCanvas.getRandom(3);
					}
					
					if (xOffset==0) {
						xOffset=12;
					} else {
						xOffset=0;
					}
				}
				
				// While bouncing or fallen, the pose at column 24 replaces the walk frame, in row
				// 24 when facing right and row 36 otherwise; it runs after the frame code, so it
				// takes priority.
				if (ySpeedBounce!=0 || isFallen==true) {
					xOffset=24;
					if (myDirection>0) {
						yOffset=24;
					} else {
						yOffset=36;
					}
				}
			break;
			
		}
		
		// Move and action flags last one tick and must be set again before the next update; up and
		// down are not cleared.
		leftPressed=false;
		rightPressed=false;
		actionPressed=false;
	}
	
}
