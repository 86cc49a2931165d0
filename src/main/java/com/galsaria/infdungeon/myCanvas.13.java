package com.galsaria.infdungeon;

import com.badlogic.gdx.audio.Sound;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas
{
	 PlayerProfile activePlayer;
	 
	 Player myPlayer = new Player();
	 Player myPlayer2 = new Player();


	 /**
	  * tileMap is 32x32 and indexed x+y*32. A value of 0 is floor and 1 is wall.
	  */
	 static TileMap myWorld = new TileMap();	 
	 
	 int shadeAlpha, shadeTarget;
	 

     int playerStartX, playerStartY; 

     
     int popAchievementID,  popAchievementYTarget;
     int popAchievementDelay	= 0;
 
   
	 
	static Monster [] monsterList = new Monster [512];

	/**
	 * roomID counts the rooms in use. generatePaths reads roomList[0..roomID-1], so roomID must
	 * not exceed 12.
	 */
	static DungeonRoom [] roomList = new DungeonRoom [12];
     
	 // intro		
	int animAge;
	int animWorld, animScene;
	int animShakecount;
	static Avatar [] avatarList = new Avatar [16];
	int animAgeSkipCounter;
	
	static int tx, ty;
	static Rect dest = new Rect();
	static Rect src = new Rect();
	 public float mainMusicTarget 		= .7f;
	 public float shopMusicTarget 		= 0.0f;

	 Sound FX_ACHIEVE;
	 int roomID = 0;

	     
	 public final void generatePaths() {
		 int i, x, y, targetRoomID, rSide1, rSide1s, rSide2, rSide2s, rTileX, rTileY, rTargetX, rTargetY;
		 
		targetRoomID = 0;
		// to ensure we can navigate between all rooms, and every room has at least one connection to the world
		for (i = 0; i<roomID-1;i++) 
		{
			// targetRoomID doubles as the loop flag. It starts at i+1 and is set to i once the
			// rooms are linked, or once all 16 side pairs have failed.
			targetRoomID = i+1;
			
			// from
			rSide1 = rSide1s = getRandom(4);
			
			// to
			rSide2 = rSide2s = getRandom(4);

		
			// targetRoomID is set back to i once this room is done
			while (targetRoomID != i)
			{
				switch (rSide1)
				{
					case 1:	// right
						// The door stays off the room's corners. Right and down use x+w and y+h,
						// which is one past the room's last column or row.
						rTileY = roomList[i].y+1+getRandom(roomList[i].h-2);
						rTileX = roomList[i].x+roomList[i].w;
						break;
					case 2:	// down
						rTileX = roomList[i].x+1+getRandom(roomList[i].w-2);
						rTileY = roomList[i].y+roomList[i].h;
						break;
					case 3:	// left
						rTileY = roomList[i].y+1+getRandom(roomList[i].h-2);
						rTileX = roomList[i].x;
						break;
					default:	// up
						rTileX = roomList[i].x+1+getRandom(roomList[i].w-2);
						rTileY = roomList[i].y;
						break;
				}

				switch (rSide2)
				{
					case 1:	// right
						rTargetY = roomList[targetRoomID].y+1+getRandom(roomList[targetRoomID].h-2);
						rTargetX = roomList[targetRoomID].x+roomList[targetRoomID].w;
						break;
					case 2:	// down
						rTargetX = roomList[targetRoomID].x+1+getRandom(roomList[targetRoomID].w-2);
						rTargetY = roomList[targetRoomID].y+roomList[targetRoomID].h;
						break;
					case 3:	// left
						rTargetY = roomList[targetRoomID].y+1+getRandom(roomList[targetRoomID].h-2);
						rTargetX = roomList[targetRoomID].x;
						break;
					default:	// up
						rTargetX = roomList[targetRoomID].x+1+getRandom(roomList[targetRoomID].w-2);
						rTargetY = roomList[targetRoomID].y;
						break;
				}
					
				// The search runs before any carving. The target tile must still be non-floor
				// here, or updateNode turns it away and room i+1 is never reached.
				if (hasPath(rTileX, rTileY, rTargetX, rTargetY, false)) { // route through non-floor tiles
					myWorld.tileMap[rTargetX+rTargetY*32] = 0;

		 
					// follow the trail.
					tx = rTargetX+rTargetY*32; // starting position
					ty = rTileX+rTileY*32; // goal

					while (tx != ty)
					{
						// carve the corridor and mark its wall neighbours as edge
						myWorld.tileMap[tx] = 0;
						// 20 marks walls touching the corridor. It still counts as non-floor for
						// later searches, and it is turned back into 1 below, so no 20 survives
						// generatePaths.
						if (myWorld.tileMap[tx+1] == 1)
							myWorld.tileMap[tx+1] = 20; 
						if (myWorld.tileMap[tx-1] == 1)
							myWorld.tileMap[tx-1] = 20; 
						if (myWorld.tileMap[tx+32] == 1)
							myWorld.tileMap[tx+32] = 20; 
						if (myWorld.tileMap[tx-32] == 1)
							myWorld.tileMap[tx-32] = 20; 
				
						// parentMap points back toward the hasPath source. The walk runs from the
						// target room to room i, and the source tile itself is cleared after the
						// loop.
						tx = myWorld.parentMap[tx];
					}
					myWorld.tileMap[tx] = 0;

					targetRoomID = i;
				}
				else
				{
					// Each failed try moves to the next target side, and a full turn moves to the
					// next source side. The offsets along each side are rolled again on every try.
					rSide2 ++;
					if (rSide2 > 3)
						rSide2 = 0;
					
					
					if (rSide2 == rSide2s)
					{
						rSide1 ++;
						if (rSide1 > 3)
							rSide1 = 0;
						// all side combinations tried, give up on this room
						if (rSide1 == rSide1s)
							targetRoomID = i;

					}

				}

			}
		}

		
		// change all transitional pixels into walls, so we also have an edge
		for (x=0; x<32;x++)
			for (y=0; y<32;y++)
				if (myWorld.tileMap[x+y*32] == 20) 
						myWorld.tileMap[x+y*32] = 1; 

		
		
		
		// find starting room:
		
		playerStartX = roomList[0].x+(roomList[0].w >> 1);
		playerStartY = roomList[0].y+(roomList[0].h >> 1);
		
		
		// rooms without a path to the starting room are filled with wall

		for (i=1;i<roomID;i++)
		{
			// check for a path between current room and the starting room.
				if (!hasPath(roomList[i].x+(roomList[i].w >> 1), roomList[i].y+(roomList[i].h >> 1), playerStartX, playerStartY, true))
				{
					// Room 0 holds the start, so only rooms from 1 on are tested. The inverse
					// search walks floor only, and an unreachable room is filled with wall over
					// its whole w by h area.
					for (x=roomList[i].x; x<roomList[i].x+roomList[i].w;x++)
						for (y=roomList[i].y; y<roomList[i].y+roomList[i].h;y++)
							myWorld.tileMap[x+y*32] = 1; // set as wall

				}

		 }
		
		

		
		 
		myPlayer.gameReset(playerStartX, playerStartY);
		

		
		// The second player starts one tile to the right of the first.
		if (myWorld.isCoop)
			myPlayer2.gameReset(playerStartX+1, playerStartY);
	    
 }
	 
	 
	 
	 
	 // A* search on the 32x32 grid from source to destination.
	 // inverse walks over floor tiles, otherwise over non-floor tiles.
	 public final boolean hasPath(int sx, int sy, int dx, int dy, boolean inverse) 
	 {
		 int x,y, nx, ny, bestcost;
		 boolean done = false;
		
		 
		 x = 32;
		 while (--x >= 0)
				for (y=0;y<32;y++)
				{
					 // All four maps are reset on every call. A parentMap value of -1 marks a tile
					 // that was never reached.
					 myWorld.openMap[x+y*32] = 0; //PathNone;
					 myWorld.costMap[x+y*32] = 9999;
					 myWorld.fMap[x+y*32] = 9999;
					 myWorld.parentMap[x+y*32] = -1;
				}
		 		
			 
			 // note that 10 is used as the cost of moving one tile 
			 // horizontally or vertically to an adjacent tile.
			 myWorld.openMap[sx+sy*32] = 1;   // put this starting node on the open list
			 myWorld.costMap[sx+sy*32] = 1;
			 myWorld.fMap[sx+sy*32] = 1;

			 
			 // make the current position equal to the start tile
			 nx = sx;
			 ny = sy;

			 while (!done) // keep searching for a path
			 {
				// look for the lowest cost square on the open list. We refer to this as the current square.
				// Switch it to the closed list.
					bestcost = 999;
					done = false;
					x = 32;
						 
					while (--x >= 0)
						for (y=31; y>=0; y--)
					{
						// Nodes are picked by lowest costMap alone. On a tie the first one found
						// in this scan wins: highest x, then highest y.
						if (myWorld.openMap[x+y*32] == 1)  // on the open list
							if (myWorld.costMap[x+y*32] < bestcost) // lower than our best known value
							{
								bestcost = myWorld.costMap[x+y*32];
								nx = x;
								ny = y;
								done = true;
							}
					 }
						 	
					if  (!done) // empty openlist, nowhere to go.
						 return false;
			
				 
				 // break the loop
				 if ((nx == dx) && (ny == dy)) // reached destination!
					return true;	// nothing to do anymore
				 
				 
				 // seal the current node
				myWorld.openMap[nx+ny*32] = -1; // closed list
				 
				 // check the 4 squares adjacent to this current square
				 updateNode(sx,sy,dx,dy, nx-1,ny,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx+1,ny,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx,ny-1,  nx,ny, inverse);
				 updateNode(sx,sy,dx,dy, nx,ny+1,  nx,ny, inverse);

				 done = true;
				 x = 32;
				 while (--x >= 0)
					 for (y=31; y>=0; y--)
					 {	
						 if (myWorld.openMap[x+y*32] > 0) // still open list
							done = false;
					 }

			 }
	 
	 	return false;
	 }
	 
	 public final void updateNode(int sx, int sy, int dx, int dy, int x, int y, int nx,int ny, boolean inverse) 
	 {
		 // Every node stays at least two tiles from the border. This also keeps the ±1 and ±32
		 // neighbour writes in generatePaths inside the 32x32 map.
		 if ((x < 2) || (y < 2) || (x > 30) || (y > 30)) return;
		 if ((!inverse) && (myWorld.tileMap[x+y*32] == 0)) return; // non-walkable
		 if ((inverse) && (myWorld.tileMap[x+y*32] != 0)) return; // non-walkable
		 
		 if (myWorld.openMap[x+y*32] < 0)  // on the closed list
			 return; 

		 
		 if (myWorld.openMap[x+y*32] == 0)  // not on the open list, so add it
		 {
			 //Make the current square the parent of this square. Record the costs of the square. 
			 myWorld.openMap[x+y*32] = 1;
		 
			 // Each of the four neighbours is one step away, so this always adds exactly 10.
			 myWorld.costMap[x+y*32] = myWorld.costMap[nx+ny*32] + ((Math.abs(nx-x) + Math.abs(ny-y)) * 10);
			 myWorld.fMap[x+y*32] = myWorld.costMap[x+y*32] + (Math.abs((sx)-(dx)) + Math.abs((sy)-(dy)));
			 myWorld.parentMap[x+y*32] = nx+ny*32;
		 }
		 else	
			 // it's on the open list already, check to see if this path to that square is better, using G cost as the measure.
			 if (myWorld.costMap[x+y*32] > (myWorld.costMap[nx+ny*32] + ( (Math.abs(nx-x) + Math.abs(ny-y)) * 10)))
			 {
				//Make the current square the parent of this square. 
				myWorld.costMap[x+y*32] = myWorld.costMap[nx+ny*32] + ((Math.abs(nx-x) + Math.abs(ny-y)) * 10);

				myWorld.parentMap[x+y*32] = nx+ny*32;
			 }

	 }
	   
	 
	 
	
	 public final boolean hasPickup(int tx, int ty)
	 {
		 // Tile coordinates are multiplied by 16 before comparing with startX/startY, e.g. tile 3
		 // becomes 48.
		 tx <<= 4;
		 ty <<= 4;
		 
		 // All 512 entries must be non-null. Deleted entries are skipped.
		 for (int i=0; i< monsterList.length;i++)
			 if (!monsterList[i].deleted) 
				 if ((monsterList[i].startX == tx) && (monsterList[i].startY == ty)) 
					 return true;
	 	
		 return false;
	 }
	 
	 
	 
	 // checks that no monster (of the given type, or any type when below 1) starts within size of tx,ty
	 public final boolean isMonsterFree(int tx, int ty, int size, int monsterType)
	 {
		 // Both bounds are inclusive: with size 16 and tx 48, startX 32 through 64 counts as
		 // taken.
		 boolean result = true;
		 
		 for (int i=0; i< monsterList.length;i++)
			 if (!monsterList[i].deleted)
				 if ((monsterList[i].startX >= tx-size) && (monsterList[i].startX <= tx+size)
				&& (monsterList[i].startY >= ty-size) && (monsterList[i].startY <= ty+size))
					if ((monsterType <1) || (monsterList[i].myType == monsterType))
				 	result = false; 
		 
		 return result;
	 }
	 
		
		public final void removeBlock(int x,int y)
		{
			if ((y >= 0) && (y < 31)) return;
		}
		 
	
		// remove the four blocks around x,y
		public final void explodeAt(int x,int y)
		{
			removeBlock(x, y-1);
			removeBlock(x, y+1);
			removeBlock(x-1, y);
			removeBlock(x+1, y);
		}
		
	
		
	
		public final void initAnimation(int anim)
		{
			int count;

			
			// each animation is shown only once, and never while one is running
			if (activePlayer.seenAnimation[anim] || GameState == 56) return;
			
			mainMusicTarget = 0;
			shopMusicTarget = .7f;

			
			animWorld = anim;
			animScene = 1;
			animAge = 0;
			animShakecount = 0;
			animAgeSkipCounter = 0;
			shadeAlpha = 255;
			shadeTarget = 0;
			
			myWorld.worldOffsetX = 0;
			myWorld.worldOffsetY = 0;

			// reset all avatars
			count = avatarList.length;
			// Every avatar is marked deleted first, so an anim number without a case below leaves
			// the scene empty.
			while (--count >= 0)
				avatarList[count].deleted = true;
		
			// find its build-up scene (to show heroes walk in)  
	
			switch (animWorld)
			{


				case 1:	
					// build up
		    		avatarList[0].reset(-48, -2, 4);	avatarList[0].setTarget(56, -2);
		    		avatarList[1].reset(-60, -4, 1);	avatarList[1].setTarget(42, -4);
		    		avatarList[2].reset(-70, -2, 3);	avatarList[2].setTarget(32, -2);
						
					break;
				case 2:
					avatarList[0].reset(81, -4, 2);	avatarList[0].myDirection = 0;
		    		avatarList[1].reset(71, -4, 3);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(52, -4, 4);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(60, -2, 1);	avatarList[3].myDirection = 0;

					break;
				case 3:
					avatarList[0].reset(84, -2, 1);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, 4);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, 3);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, 2);	avatarList[3].myDirection = -1;			
					break;
				case 4:
		    		avatarList[0].reset(58, -2,  4);	avatarList[0].setTarget(84, -2);
		    		avatarList[1].reset(48, 0, 1);	avatarList[1].setTarget(74, -2);
		    		avatarList[2].reset(37, -3, 3);	avatarList[2].setTarget(63, -2);
		    		avatarList[3].reset(35, -2, 2);	avatarList[3].setTarget(35, -2);
		    		avatarList[3].myDirection = 1;
		    		break;
		    	case 5:
		    		avatarList[0].reset(84, -2, 1);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, 4);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, 3);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, 2);	avatarList[3].myDirection = -1;	
		    		
		    		avatarList[4].reset(0, -29, 5);
		    		avatarList[5].reset(17, -19, 5);
		    		avatarList[6].reset(26, -26, 5);
		    		avatarList[7].reset(92, -30, 5);
		    		avatarList[8].reset(115, -22, 5);
		    		
					// tx and ty are static scratch fields, shared with generatePaths and
					// avatarUpdate. This is the avatarUpdate screen mapping for avatar 3, shifted
					// by 10 and 7.
					tx=(lowDisplayW >> 1)-68+ avatarList[3].x+10;
					ty=(lowDisplayH >> 1)+18+ avatarList[3].y+7;

		    		break;
		    	case 6:
		    		avatarList[0].reset(-48, -2, 4);	avatarList[0].setTarget(56, -2);
		    		avatarList[1].reset(-60, -4, 1);	avatarList[1].setTarget(42, -4);
		    		avatarList[2].reset(-78, -4, 2);	avatarList[2].setTarget(32, -2);
		    		avatarList[3].reset(-70, -2, 3);	avatarList[3].setTarget(24, -2);
		    		
		    		break;
		    	case 7:
		    		avatarList[0].reset(84, -2, 1);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(71, -2, 4);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(56, -3, 3);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(41, -2, 2);	avatarList[3].myDirection = -1;	
		    		
		    		break;
		    	case 8:
		    		avatarList[0].reset(162, -3, 1);	avatarList[0].setTarget(92, -3);
		    		avatarList[1].reset(154, -2, 4);	avatarList[1].setTarget(82, -2);
		    		avatarList[2].reset(172, -3, 3);	avatarList[2].setTarget(100, -3);
		    		avatarList[3].reset(142, -2, 2);	avatarList[3].setTarget(72, -2);
		    		
		    		avatarList[4].reset(-48, -18, 6);	avatarList[4].setTarget(16, -20);
					break;
				case 9:
					avatarList[0].reset(71, -4, 2);	avatarList[0].myDirection = 0;
		    		avatarList[1].reset(61, -4, 3);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(42, -4, 4);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(50, -2, 1);	avatarList[3].myDirection = 0;
		    		
		    		break;	
		    	case 10:
		    		avatarList[0].reset(-48, -4, 2);	avatarList[0].setTarget(71, -4);
		    		avatarList[1].reset(-60, -4, 3);	avatarList[1].setTarget(23, -3);
		    		avatarList[2].reset(-72, -3, 4);	avatarList[2].setTarget(38, -3);
		    		avatarList[3].reset(-78, -3, 1);	avatarList[3].setTarget(52, -3);
		    		
		    		break;
		    	case 11:
		    		avatarList[0].reset(59, -3, 1);	avatarList[0].setTarget(95, -3);
		    		avatarList[1].reset(46, -4, 4);	avatarList[1].setTarget(82, -4);
		    		avatarList[2].reset(30, -3, 3);	avatarList[2].setTarget(71, -3);
		    		avatarList[3].reset(10, -3, 2);	avatarList[3].setTarget(61, -3);
		    		break;
		    	case 12:
		    		avatarList[0].reset(44, -3, 1);	avatarList[0].myDirection = 1;
		    		avatarList[1].reset(31, -4, 3);	avatarList[1].myDirection = 1;
		    		avatarList[2].reset(82, -4, 2);	avatarList[2].myDirection = -1;
		    		avatarList[3].reset(93, -2, 4);	avatarList[3].myDirection = -1;
		    		avatarList[4].reset(62, -8, 11);	avatarList[4].setTarget(16, -20);
		    		break;
		    	default:
		    		break;
		    }

			
			GameState = 56;	
		}
		
	     	
	   	
	     
		 public void avatarUpdate()
		 {
			for (int j = 0; j < avatarList.length; j++)
				if (!avatarList[j].deleted)
				{
					avatarList[j].update();
					
					// Avatars left of -20 are not drawn, so those placed at -48 or further out
					// stay hidden until they walk in.
					if (avatarList[j].x > -20)
					{
						// Screen x is lowDisplayW/2-68+x. With lowDisplayW 320, an avatar at 56
						// lands at 148.
						tx=(lowDisplayW >> 1)-68+ avatarList[j].x;
						ty=(lowDisplayH >> 1)+18+ avatarList[j].y;
		    			dest.set(tx,ty,tx+avatarList[j].w, ty+avatarList[j].h); 
	                			src.set(avatarList[j].xOffset,avatarList[j].yOffset,avatarList[j].xOffset+avatarList[j].w, avatarList[j].yOffset+avatarList[j].h);
		    			addSprite(dest, src, avatarList[j].SpriteSet, avatarList[j].alpha, avatarList[j].rotation);

					}
				}			
										 
		 }
		     

		
		    
		 	public final void uploadHighscore(int score)
		 	{
		        // scores are only uploaded on Steam
		        if ((!isSteam) || (userStats == null) || (score <= 0)) return;
		        
		        steamUploadScore("Top looters", score, true);
		           
		 	}
		 
		 	public final void unlockAchievement(int id)
		 	{
		 		// Coop games neither report nor save achievements.
		 		if (myWorld.isCoop) return;
		 		
		    		 // Steam is told before the local check, so it receives the id on every call,
		    		 // even for achievements already unlocked.
		    		 if ((isSteam) && (userStats.setAchievement(PlayerProfile.googleplusAchievements[id])))
		    	     		userStats.storeStats();
		    	     	
		    		if (activePlayer.unlockedAchievements[id]) return;
		    		activePlayer.unlockedAchievements[id] = true;
		    		activePlayer.useFullScreen = isFullScreen;
		    		activePlayer.saveSettings("dungeon");
		    		playSound(FX_ACHIEVE);
		 		
		    		// A popup already on screen (target >= 0) is not replaced. The unlock is still
		    		// saved and the sound still plays.
		    		if (popAchievementYTarget >=0) return;
		 		
		    		popAchievementYTarget = 2;
		    		popAchievementDelay=64;
		    		popAchievementID = id;
		 	}
		 
		    
		 	 public final void renderText(String myText, int myX, int myY)
			    {
			    	String convertedText = 	myText.toUpperCase();
			    	char [] myChars = convertedText.toCharArray();
			    
			    	int i, CharValue;
			    	// These locals shadow the static tx and ty, so text drawing leaves the shared
			    	// fields untouched.
			    	int tx = myX;
			    	int ty = myY;
			    	
			    	// Characters other than A-Z and space, digits included, are neither drawn nor
			    	// advance tx.
			    	for (i=0; i<myChars.length; i++)
			    	{
			    		CharValue = (int)myChars[i];
			    		if (CharValue == 32)
			    		{
			    			tx+=5;
			    		}
			    		else if ((CharValue > 64) & (CharValue < 91))
			    		{
			    			// Glyphs are 5 wide and spaced 6 apart. 'C' (67) becomes 2 and reads x
			    			// 12 to 17 of row 0..7.
			    			CharValue -=65;
			    			dest.set(tx, ty, tx+5, ty+7);
			    			src.set(CharValue*6, 0, CharValue*6+5, 7);
			    			drawBitmap(sprites[25],src, dest);
			    			tx+=5;
			    		}
			    	}
			    }
		 	
		 
	 
}
