package com.galsaria.infdungeon;

import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();
	static TileMap myWorld = new TileMap();

	int joystick1CenterX;
	int joystick1CenterY;
	int joystick1X;
	int joystick1Y;
	
	static int[] digitsBoard  = new int[6];
    static int tx, ty;
	static boolean foundFirst = false;
	
	static Rect dest = new Rect();
	static Rect src = new Rect();
	
	float percent;

	// Draws the on-screen HUD: health, shield, special item, keys, level, score, coins,
	// rune energy, quest timer and joystick overlays.
	public final void renderStatusBar(){

		// When a coop player 1 has died, only the icon in the else branch is drawn in place of
		// their stats.
		if (!myWorld.isCoop || !myPlayer.died){

			tx = 2;
			ty = 2;
			// When isOuya is set, HUD elements are shifted 4 px inward from the screen edges.
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// crystal?
			dest.set(tx,ty, tx+12,ty+12);
			src.set(12,0,24,12);
			drawBitmap(sprites[0], src, dest);


			// special item status
		if (myPlayer.specialItemFill && !myWorld.inQuest && GameState !=52) {
			tx = (lowDisplayW >>1)-18;
			ty = 32;
			if (isOuya){
				ty+=4;
			}
			dest.set(tx,ty, tx+35,ty+5);
			src.set(44,189,79,194);
			drawBitmap(sprites[1], src, dest);

			// The fill is scaled into the 32 px inside the 35 px frame. For example, a bar of 100
			// with value 50 gives 16 px. The source width is cut to the same amount, so the sprite
			// is cropped rather than stretched.
			percent = (32f/myPlayer.specialItemBar) * myPlayer.specialItemValue;
			tx++;
			ty++;
			dest.set(tx,ty, tx+(int)percent,ty+2);
			src.set(10,196,10+(int)percent,198);
			drawBitmap(sprites[1], src, dest);

		}


		// bar health
		if (myPlayer.plHealth <= 40 && worldTicks % 8 >= 4 && myPlayer.hasShield <= 0){
			tx = 15;
			ty = 2;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
		}else{

			tx = 19;
			ty = 4;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// Above level 4, the health and shield frame widens to 52 px with a 50 px fill.
			// Otherwise the frame is 35 px with a 32 px fill.
			if (myPlayer.plLevel > 4){
				dest.set(tx,ty, tx+52,ty+5);
				src.set(0,199,52,204);
				drawBitmap(sprites[1], src, dest);
			}else{
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);
			}

			if (myPlayer.hasShield > 0){
				tx++;
				ty++;
				if (myPlayer.plLevel > 4){
					percent = (50f/myPlayer.hasShieldMax) * myPlayer.hasShield;
					dest.set(tx,ty, tx+(int)percent,ty+2);
					src.set(53,199,53+(int)percent,201);
					drawBitmap(sprites[1], src, dest);
				}else{
					percent = (32f/myPlayer.hasShieldMax) * myPlayer.hasShield;
					dest.set(tx,ty, tx+(int)percent,ty+2);
					src.set(10,196,10+(int)percent,198);
					drawBitmap(sprites[1], src, dest);
				}
				tx = 15;
				ty = 2;
				if (isOuya){
					tx += 4;
					ty += 4;
				}
				
				// heart
				dest.set(tx,ty, tx+7,ty+6);
				src.set(53,10,60,16);
				drawBitmap(sprites[28], src, dest);
				
			}else{
				tx++;
				ty++;
				if (myPlayer.plLevel > 4){
					percent = (50f/myPlayer.plMaxHealth) * myPlayer.plHealth;
				}else{
					percent = (32f/myPlayer.plMaxHealth) * myPlayer.plHealth;
				}
				dest.set(tx,ty, tx+(int)percent,ty+2);
				src.set(44,196,44+(int)percent,198);
				drawBitmap(sprites[1], src, dest);
				tx = 15;
				ty = 2;
				if (isOuya){
					tx += 4;
					ty += 4;
				}
				
				// heart
				dest.set(tx,ty, tx+7,ty+6);
				src.set(24,10,31,16);
				drawBitmap(sprites[28], src, dest);
				
			}
			
			
		}
		
		// keys
		if (!myWorld.isCoop && myPlayer.plKeys > 0){
			// Keys start right of the health bar, which is 52 px wide above level 4 and 35 px
			// otherwise. This relies on tx being 15 from the health block.
			if (myPlayer.plLevel > 4){
				tx+= 56;	
			}else{
				tx+= 40;
			}
			
			ty = 2;
			if (isOuya){
				ty += 4;
			}
			
			// At most 5 key icons are drawn. Icons are 6 px wide on a 5 px step, so they overlap
			// by one pixel.
			if (myPlayer.plKeys>5 ){
				int c=5; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}	
			}else{
				
				int c=myPlayer.plKeys; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}
			}
			
		}

		// xp bar

		tx = 19;
		ty = 11;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		dest.set(tx,ty, tx+35,ty+5);
		src.set(44,189,79,194);
		drawBitmap(sprites[1], src, dest);
		percent = (32f/myPlayer.plNextLvlUp) * (myPlayer.visualXP);
		tx++;
		ty++;
		dest.set(tx,ty, tx+(int)percent,ty+2);
		src.set(44,194,44+(int)percent,196);
		drawBitmap(sprites[1], src, dest);

		tx = 15;
		ty = 8;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		
		// star
		dest.set(tx,ty, tx+9,ty+7);
		src.set(79,189,88,196);
		drawBitmap(sprites[1], src, dest);

		tx= tx+40;
		ty++;
			setDigits(myPlayer.plLevel,digitsBoard);
			foundFirst = false;
			for (int cp=0;cp<6;cp++){
				// Leading zero digits are skipped until the first non-zero one. cp == 5 forces the
				// last digit, so a value of 0 still draws a single "0".
				if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
					foundFirst = true;
					dest.set(tx,ty, tx+6,ty+7);
					src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
					drawBitmap(sprites[28], src, dest);
					tx+=6;
				}
			}
			

		// Rune energy shows steadily above 16. At 16 or below, it blinks on ticks where
		// worldTicks%16 is over 8, and it is hidden at 0 or in a shop.
		if (!myWorld.inShop && (myPlayer.plRuneEnergy > 16 || (worldTicks%16 > 8 && myPlayer.plRuneEnergy>0) )  ){
			tx=19;
			ty=19;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			dest.set(tx,ty, tx+35,ty+5);
			src.set(44,189,79,194);
			drawBitmap(sprites[1], src, dest);
			
			percent = (32f/myPlayer.plRuneMaxEnergy) * (myPlayer.plRuneEnergy );
			
			tx++;
			ty++;
			dest.set(tx,ty, tx+(int)percent,ty+2);
			src.set(10,194,10+(int)percent,196);
			drawBitmap(sprites[1], src, dest);
			tx=15;
			ty=16;
			if (isOuya){
				tx += 4;
				ty += 4;
			}
			// rune icon
			dest.set(tx,ty, tx+7,ty+8);
			src.set(94 + (myPlayer.plRune*7),0,101 + (myPlayer.plRune*7),8);
			drawBitmap(sprites[28], src, dest);
		}
			
	}else if (myWorld.isCoop){
		tx = 2;
		ty = 2;
		if (isOuya){
			tx += 4;
			ty += 4;
		}
		
		
		// crystal?
		dest.set(tx,ty, tx+12,ty+12);
		src.set(112,120,124,132);
		drawBitmap(sprites[28], src, dest);
	}
			
			
		// active player 2
		if (myWorld.isCoop){
			if (!myPlayer2.died){
				
				// Player 2's HUD mirrors player 1's, laid out leftward from the right edge of the
				// screen.
				tx = lowDisplayW - 14;
				ty = 2;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+12,ty+12);
				src.set(12,12,24,24);
				drawBitmap(sprites[12], src, dest);
				
				
				// special item status
			if (myPlayer2.specialItemFill && !myWorld.inQuest && GameState !=52) {
				
				tx = (lowDisplayW >>1)-18;
				ty = 38;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);

				percent = (32f/myPlayer2.specialItemBar) * myPlayer2.specialItemValue;
				tx++;
				ty++;
				dest.set(tx,ty, tx+(int)percent,ty+2);
				src.set(10,196,10+(int)percent,198);
				drawBitmap(sprites[1], src, dest);


				}
				
				
				// bar health
				if (myPlayer2.plHealth <= 40 && worldTicks % 8 >= 4 && myPlayer2.hasShield <= 0){
					if (myPlayer2.plLevel > 4){
						tx = lowDisplayW - 15 - 46;
					}else{
						tx = lowDisplayW - 15 - 25;
					}
					ty = 2;
					if (isOuya){
						tx -= 4;
						ty += 4;
					}
					
				}else{

					ty = 4;
					if (isOuya){
						ty += 4;
					}
					if (myPlayer2.plLevel > 4){
						tx = lowDisplayW - 52 - 19;
						dest.set(tx,ty, tx+52,ty+5);
						src.set(0,199,52,204);
						drawBitmap(sprites[1], src, dest);
					}else{
						tx = lowDisplayW - 36 - 19;
						dest.set(tx,ty, tx+35,ty+5);
						src.set(44,189,79,194);
						drawBitmap(sprites[1], src, dest);
					}

					if (myPlayer2.hasShield > 0){

						tx++;
						ty++;
						
						if (myPlayer2.plLevel > 4){
							percent = (50f/myPlayer2.hasShieldMax) * myPlayer2.hasShield;
							// Player 2's bars are mirrored. The destination starts at
							// tx+50-percent so the fill grows leftward from the right edge, while
							// the source still takes the leftmost percent pixels.
							dest.set(tx+50 - (int)percent,ty, tx+50,ty+2);
							src.set(53,199,53+(int)percent,201);
							drawBitmap(sprites[1], src, dest);
							
							// heart
							tx += 48;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(53,10,60,16);
							drawBitmap(sprites[28], src, dest);
							
						}else{
							percent = (32f/myPlayer2.hasShieldMax) * myPlayer2.hasShield;

							dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
							src.set(10,196,10+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							
							
							
							// heart
							tx += 32;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(53,10,60,16);
							drawBitmap(sprites[28], src, dest);
						}
						
					}else{


						tx++;
						ty++;
						if (myPlayer2.plLevel > 4){
							percent = (50f/myPlayer2.plMaxHealth) * myPlayer2.plHealth;
							dest.set(tx+50 - (int)percent,ty, tx+50,ty+2);							
							src.set(44,196,44+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							// heart
							tx += 48;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							dest.set(tx,ty, tx+7,ty+6);
							src.set(24,10,31,16);
							drawBitmap(sprites[28], src, dest);
						}else{
							percent = (32f/myPlayer2.plMaxHealth) * myPlayer2.plHealth;
							dest.set(tx+32 - (int)percent,ty, tx+32,ty+2);							
							src.set(44,196,44+(int)percent,198);
							drawBitmap(sprites[1], src, dest);
							
							// heart
							tx += 32;
							ty = 2;
							if (isOuya){
								ty += 4;
							}
							
							dest.set(tx,ty, tx+7,ty+6);
							src.set(24,10,31,16);
							drawBitmap(sprites[28], src, dest);
							
					}
						
						

				}
					
				}
				
				
				// xp bar
				tx = lowDisplayW - 36 - 19;
				ty = 11;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				
				dest.set(tx,ty, tx+35,ty+5);
				src.set(44,189,79,194);
				drawBitmap(sprites[1], src, dest);

				percent = (32f/myPlayer2.plNextLvlUp) * (myPlayer2.visualXP);
				tx++;
				ty++;
				dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
				src.set(44,194,44+(int)percent,196);
				drawBitmap(sprites[1], src, dest);


				// The star sits just right of the mirrored XP bar, at lowDisplayW-25 before any
				// isOuya shift.
				tx += 29;
				ty = 8;
				if (isOuya){
					ty += 4;
				}
				
				// star
				dest.set(tx,ty, tx+9,ty+7);
				src.set(79,189,88,196);
				drawBitmap(sprites[1], src, dest);


				// level
				tx = lowDisplayW - 36 - 25;
				ty++;
				
				setDigits(myPlayer2.plLevel,digitsBoard);
				foundFirst = false;
				for (int cp=0;cp<6;cp++){
					if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
						foundFirst = true;
						dest.set(tx,ty, tx+6,ty+7);
						src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
						drawBitmap(sprites[28], src, dest);
						tx+=6;
					}
				}

				if (  !myWorld.inShop && (myPlayer2.plRuneEnergy > 16 || (worldTicks%16 > 8 && myPlayer2.plRuneEnergy>0) )  ){
					tx=lowDisplayW - 36 - 19;
					ty=19;
					if (isOuya){
						tx -= 4;
						ty += 4;
					}
					
					dest.set(tx,ty, tx+36,ty+5);
					src.set(44,189,80,194);
					drawBitmap(sprites[1], src, dest);

					percent = (32f/myPlayer2.plRuneMaxEnergy) * (myPlayer2.plRuneEnergy );

					tx++;
					ty++;
					dest.set(tx+32-(int)percent,ty, tx+32,ty+2);
					src.set(10,194,10+(int)percent,196);
					drawBitmap(sprites[1], src, dest);

					tx+=32;
					ty=16;
					// rune icon
					dest.set(tx,ty, tx+7,ty+8);
					src.set(94 + (myPlayer2.plRune*7),0,101 + (myPlayer2.plRune*7),8);
					drawBitmap(sprites[28], src, dest);
				}
				
			}else{
				// crystal?
				tx = lowDisplayW - 2 - 12;
				ty = 2;
				if (isOuya){
					tx -= 4;
					ty += 4;
				}
				dest.set(tx,ty, tx+12,ty+12);
				src.set(112,120,124,132);
				drawBitmap(sprites[28], src, dest);
			}
			
			
		}
		
		
			// score
		if (!myWorld.isCoop){

			tx = (lowDisplayW >>1)-18;
			ty = 2;
			if (isOuya){
				ty+=4;
			}
			setDigits(myPlayer.plScore,digitsBoard);

			foundFirst = false;
			// Unlike level and coins, the score always draws all 6 digits, including leading
			// zeros.
			for (int cp=0;cp<6;cp++){
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
				drawBitmap(sprites[28], src, dest);
				tx+=6;
			}
		}else{
			// coop shared keys
			
			tx = (lowDisplayW >>1)-27;
			ty = 2;
			if (isOuya){
				ty += 4;
			}
			
			if (myPlayer.plKeys>5 ){
				int c=5; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}	
			}else{
				
				int c=myPlayer.plKeys; 
				while(c-- >0){
					dest.set(tx,ty, tx+6,ty+8);
					src.set(46,10,52,18);
					drawBitmap(sprites[28], src, dest);
					tx+=5;
					
				}
			}
		}
			
		
		
		setDigits(myPlayer.plCoins,digitsBoard);
		foundFirst = false;
		for (int cp=0;cp<6;cp++){
			if (foundFirst || digitsBoard[cp] != 0 || cp == 5){
				// The coin icon is drawn once, just before the first digit that is shown.
				if (foundFirst ==false){
					// coin
					if (myWorld.isCoop){
						tx = (lowDisplayW >>1) + 2;
						ty = 2;
						if (isOuya){
							ty += 4;
						}
						
					}else{
						// Right-aligns the coin count. With cp as the first significant digit,
						// (6-cp) digits follow the 8 px icon. For example, 3 digits (cp=3) gives
						// tx = W-26, so the number ends exactly at W.
						tx = lowDisplayW - ((6-cp)*6) - 8;
						ty = 2;					
						if (isOuya){
							ty += 4;
							tx += -8;
						}
						
					}
					dest.set(tx,ty, tx+7,ty+7);
					src.set(38,10,45,17);
					drawBitmap(sprites[28], src, dest);
					tx+=8;	
				}
				
				foundFirst = true;
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[cp]*6),0,(digitsBoard[cp]*6)+6,7);
				drawBitmap(sprites[28], src, dest);
				tx+=6;
			}
		}
		
	
		

		// quest timer?
		if (myWorld.currentQuest && !myWorld.inQuest){

			this.renderMiniStatusQuest();		

			// miniquest bar!

			if (!myWorld.inShop && GameState != 52){
				// In the final 10 seconds of the last minute, the minutes digit blinks using
				// worldAge%8. The minutes value is drawn as one glyph, so it is read as a single
				// digit.
				if (myWorld.currentQuestMin>0 || myWorld.currentQuestSec>10 || (myWorld.currentQuestMin==0 && myWorld.worldAge%8 <4) ){
					ty = lowDisplayH - 55;
					tx = (lowDisplayW>>1)-7;
				// minutes
					dest.set(tx,ty, tx+6,ty+7);
					src.set((myWorld.currentQuestMin*6),0,(myWorld.currentQuestMin*6)+6,7);
					drawBitmap(sprites[28], src, dest);					

				}

				tx += 6;
				dest.set(tx,ty, tx+3,ty+7);
				src.set(123,0,126,7);
				drawBitmap(sprites[28], src, dest);
				tx+=5;
				setDigits(myWorld.currentQuestSec,digitsBoard);

				// Only the last two digits of the board are drawn, so seconds always show two
				// digits. For example, 7 appears as "07".
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[4]*6),0,(digitsBoard[4]*6)+6,7);
				drawBitmap(sprites[28], src, dest);	
				tx += 6;
				dest.set(tx,ty, tx+6,ty+7);
				src.set((digitsBoard[5]*6),0,(digitsBoard[5]*6)+6,7);
				drawBitmap(sprites[28], src, dest);	

			}

		}

		// controls
		if (keyBoardOut || GameState ==52 || GameState ==57 || GameState ==62 ){
			// ignore
		}else{
			// Controls are drawn translucent. Alpha is restored to 255 at the end so later drawing
			// is opaque.
			setAlpha(120);
			if (!myWorld.inQuest){
				// -99 marks the stick as untouched, so its base is drawn at a fixed bottom-left
				// spot. Any other negative value draws nothing.
				if (joystick1CenterX == -99){
					tx = 32;
					ty=lowDisplayH-24;

					dest.set(tx-12,ty-12,tx+12,ty+12);
					src.set(0,48,24,72);
					drawBitmap(sprites[4], src, dest);

				}else if (joystick1CenterX >= 0){
					tx = joystick1CenterX;
					ty=joystick1CenterY;

					tx -= 12;
					ty -= 12;
					dest.set(tx,ty,tx+24,ty+24);
					src.set(0,48,24,72);
					drawBitmap(sprites[4], src, dest);

					// The knob is drawn at the current touch point, centred by the -4/+4 offsets.
					dest.set(joystick1X-4,joystick1Y-4,joystick1X+4,joystick1Y+4);
					src.set(24,48,32,56);
					drawBitmap(sprites[4], src, dest);
				}
			}
			tx = this.lowDisplayW - 34;
			ty = this.lowDisplayH - 34;
			dest.set(tx,ty,tx+30,ty+30);
			src.set(48,16,78,46);
			drawBitmap(sprites[4], src, dest);

			if (!myWorld.inShop && !myWorld.inQuest){
				tx = (lowDisplayW>>1) + 24;
				ty = 16;
				dest.set(tx,ty,tx+14,ty+14);
				src.set(40,48,54,62);
				drawBitmap(sprites[4], src, dest);
			}
			setAlpha(255);
		}

	}

}
