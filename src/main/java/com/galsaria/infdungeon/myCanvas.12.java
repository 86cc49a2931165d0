package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas {

	String assetsRoot="data/";

	// gameplay-related variables
	PlayerProfile activePlayer;	// which player/profile is selected
	Player myPlayer = new Player();
	Player myPlayer2 = new Player();

	static TileMap myWorld = new TileMap();

	int playerStartX;
	int playerStartY;

	static DungeonRoom[] roomList = new DungeonRoom[12];
	int tile;
	static int tx;
	static int ty;
	int roomID = 0;

	public final void generateArenaRoom() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;

		// The range grows by 10 every third dungeon level through integer division. Level 5 gives
		// 50+1*10 = 60. Values of 100 and above fall back to set 1.
		tx = getRandom(50+((this.myWorld.dungeonLevel/3)*10));
		if (tx<20) {
			this.myWorld.SpriteSet=1;
		} else if (tx<40) {
			this.myWorld.SpriteSet=2;
		} else if (tx<60) {
			this.myWorld.SpriteSet=3;
		} else if (tx<80) {
			this.myWorld.SpriteSet=4;
		} else if (tx<100) {
			this.myWorld.SpriteSet=5;
		} else {
			this.myWorld.SpriteSet=1;
		}
		loadTiles();

		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				// The fog map is 64 wide. `*` binds tighter than `<<`, so the index is ix + jy*64;
				// for example, jy=2, ix=3 gives 131.
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		roomID=0;
		// roomList[0] must already hold an object, since only its fields are set here.
		roomList[roomID].w=11;roomList[roomID].h=6;
		roomList[roomID].x=7;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// Start is (12,26), two rows below the carved room, which spans rows 18 to 23.
		playerStartX=roomList[0].x+5;							// start position below the arena
		playerStartY=roomList[0].y+roomList[0].h+2;
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}
		myWorld.createRenderMap();

		// replace marked render tiles and add a monster on each of them
		for(int ty=1;ty<30;ty++) {
			// Columns 1, 6, 11, 16, 21 and 26 are the only ones checked.
			for(int tx=1;tx<30;tx+=5) {
				if (myWorld.renderMap[tx+ty*32]==2) {
					myWorld.renderMap[tx+ty*32]=36;
					this.monsterAdd(6, tx, ty, 0, 0);
				}
			}
		}

		tx = 1 + getRandom(7);											// what kind of arena
		// Order matters: each line may lower tx to a value a later line checks again. For example,
		// a roll of 7 with skill 4 drops to 5, then 3, then 2, where it stays. Only skill 9 or
		// more keeps a roll of 3.
		if (this.tx==7) { if (this.activePlayer.playerSkillLevel<6) { this.tx = 5; } }
		if (this.tx==6) { if (this.activePlayer.playerSkillLevel<5) { this.tx = 3; } }
		if (this.tx==5) { if (this.activePlayer.playerSkillLevel<5) { this.tx = 3; } }
		if (this.tx==4) { if (this.activePlayer.playerSkillLevel<3) { this.tx = 2; } }
		if (this.tx==3) { if (this.activePlayer.playerSkillLevel<9) { this.tx = 2; } }
		if (this.tx==2) { if (this.activePlayer.playerSkillLevel<2) { this.tx = 0; } }
		if (this.tx==1) { if (this.activePlayer.playerSkillLevel<3) { this.tx = 0; } }

		switch(this.tx) {
			case 0: {
				myWorld.maxSpawnBeforeKey = 10;
				myWorld.maxSpawnLeft = 0;
				// This allows 8 plus twice the dungeon level alive at once; level 3 gives 14.
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=10;
				// Pre-decrement runs the body exactly 10 times, with i going 9 down to 0.
				while(--i>=0) {
					// The room is 11x6 at (7,18), so x is 8 plus a roll from getRandom(9), keeping
					// spawns off the room's outer ring.
					monsterAdd(2,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 1+getRandom(2));
				}

				break;
			}
			case 1: {
				myWorld.maxSpawnBeforeKey = 10;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=10;
				while(--i>=0) {
					monsterAdd(2,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 5);
				}

				break;
			}
			case 2: {
				myWorld.maxSpawnBeforeKey = 14;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				int i=14;
				while(--i>=0) {
					monsterAdd(2,roomList[0].x+1+getRandom(roomList[0].w-2),roomList[0].y+1+getRandom(roomList[0].h-2), 6, 3);
				}

				break;
			}
			case 3:
				myWorld.maxSpawnBeforeKey = 4;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(13, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(13, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				monsterAdd(13, roomList[0].x + 2, roomList[0].y+4, 8, 0);
				monsterAdd(13, roomList[0].x + 8, roomList[0].y+4, 8, 0);

				break;
			case 4:
				myWorld.maxSpawnBeforeKey = 33;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;
				monsterAdd(16, roomList[0].x+1, roomList[0].y+1, 6, 0);
				monsterAdd(16, roomList[0].x+3, roomList[0].y+1, 6, 0);
				monsterAdd(16, roomList[0].x+6, roomList[0].y+1, 6, 0);
				monsterAdd(16, roomList[0].x+3, roomList[0].y+3, 6, 0);
				monsterAdd(16, roomList[0].x+7, roomList[0].y+2, 6, 0);
				monsterAdd(16, roomList[0].x+1, roomList[0].y+4, 6, 0);
				monsterAdd(16, roomList[0].x+6, roomList[0].y+5, 6, 0);
				monsterAdd(16, roomList[0].x+8, roomList[0].y+5, 6, 0);
				monsterAdd(16, roomList[0].x+2, roomList[0].y+5, 6, 0);
				monsterAdd(16, roomList[0].x+9, roomList[0].y+1, 6, 0);
				monsterAdd(16, roomList[0].x+8, roomList[0].y+4, 6, 0);

				break;
			case 5:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(8, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(8, roomList[0].x + 5, roomList[0].y + 1, 8, 0);
				monsterAdd(8, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				break;
			case 6:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(12, roomList[0].x + 2, roomList[0].y + 1, 8, 0);
				monsterAdd(12, roomList[0].x + 8, roomList[0].y + 1, 8, 0);
				monsterAdd(12, roomList[0].x + 5, roomList[0].y + 4, 8, 0);
				break;
			case 7:
				myWorld.maxSpawnBeforeKey = 3;
				myWorld.maxSpawnLeft = 0;
				myWorld.maxMonstersLive = (8+(this.myWorld.dungeonLevel<<1));
				myWorld.curMonstersLive = 0;

				monsterAdd(8, roomList[0].x + 2, roomList[0].y + 1, 8, 2);
				monsterAdd(8, roomList[0].x + 5, roomList[0].y + 1, 8, 2);
				monsterAdd(8, roomList[0].x + 8, roomList[0].y + 1, 8, 2);
				break;
		}

		// The door sits one row above the room at (12,17), and its position is recorded for later
		// use.
		monsterAdd(5,roomList[0].x+5,roomList[0].y-1, 2, 1);		// the only way out
		myWorld.exitDoorX = roomList[0].x+5;
		myWorld.exitDoorY = roomList[0].y-1;
		myWorld.clean(99);

	}

	public final void generateShop() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;
		// The shop loads its own tile sheet into slot 2 instead of calling loadTiles.
		sprites[2] = new Texture(Gdx.files.internal(assetsRoot + "t64.png"));

		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		// create 3 rooms
		roomID=0;
		roomList[roomID].w=3;roomList[roomID].h=1;
		roomList[roomID].x=7;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=1;
		roomList[roomID].w=3;roomList[roomID].h=4;
		roomList[roomID].x=10;roomList[roomID].y=16;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=2;
		roomList[roomID].w=6;roomList[roomID].h=6;
		roomList[roomID].x=8;roomList[roomID].y=8;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// force a closed wall
		roomList[0].fill();
		roomList[1].fill();
		roomList[2].fill();

		// connect the rooms with corridors
		roomID=3;

		int rTargetX = roomList[1].x + 1;
		int rTargetY = roomList[1].y;
		// This carves from (11,16) up to row 14, the first row below room 2, which spans rows 8 to
		// 13.
		while (rTargetY >= (roomList[2].y + roomList[2].h)) {
			myWorld.tileMap[(rTargetX + (rTargetY * 32))] = 0;
			rTargetY--;
		}

		rTargetX = roomList[0].x+roomList[0].w;
		rTargetY = roomList[0].y;
		// This only carves when there is a gap. Room 0 ends at x=9 and room 1 starts at x=10, so
		// with these sizes nothing is carved.
		while(rTargetX<roomList[1].x){
			myWorld.tileMap[(rTargetX+(rTargetY*32))] = 0;
			rTargetX++;
		}

		playerStartX=roomList[0].x+1;							// start position inside the first room
		// With h=1, h>>1 is 0, so the start is (8,18).
		playerStartY=roomList[0].y+(roomList[0].h>>1);
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}

	}

	public final void generateQuest() {
		myWorld.fullLit = false;
		myWorld.inDarkness = false;
		sprites[2] = new Texture(Gdx.files.internal(assetsRoot + "t63.png"));
		roomID = 0;
		// setup TileMap
		for(int jy=0;jy<32;jy++) {
			for(int ix=0;ix<32;ix++) {
				myWorld.tileMap[ix+jy*32]=1;
			}
		}
		// clean Fog of War map
		for(int jy=0;jy<64;jy++) {
			for(int ix=0;ix<64;ix++) {
				myWorld.fogMap[ix+(jy*32<<1)]=0;
			}
		}

		// create 2 rooms
		roomID=0;
		roomList[roomID].w=3;roomList[roomID].h=3;
		roomList[roomID].x=11;roomList[roomID].y=18;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		roomID=1;
		roomList[roomID].w=7;roomList[roomID].h=7;
		roomList[roomID].x=9;roomList[roomID].y=4;
		for(int ix=roomList[roomID].x;ix<roomList[roomID].x+roomList[roomID].w;ix++) {
			for(int iy=roomList[roomID].y;iy<roomList[roomID].y+roomList[roomID].h;iy++) {
				myWorld.tileMap[ix+iy*32]=0;
			}
		}

		// force a closed wall
		roomList[0].fill();
		roomList[1].fill();

		// connect the rooms with a corridor going up
		roomID=2;

		int rTargetX = roomList[0].x + 1;
		int rTargetY = roomList[0].y;
		// This carves column 12 from row 18 up to row 11, directly below room 1, which spans rows
		// 4 to 10.
		while (rTargetY >= (roomList[1].y + roomList[1].h)) {
			myWorld.tileMap[(rTargetX + (rTargetY * 32))] = 0;
			rTargetY--;
		}

		playerStartX=roomList[0].x+1;							// start position inside the first room
		playerStartY=roomList[0].y+(roomList[0].h>>1);
		myPlayer.gameReset(playerStartX, playerStartY);
		if (myWorld.isCoop) {
			myPlayer2.gameReset(playerStartX+1, playerStartY);
		}

	}

	public final void generateSecret() {
		// The search starts at a room other than 0 and wraps round, trying each of the roomID
		// rooms at most once.
		int myRoom = 1 + getRandom(roomID-1);
		boolean done = false;
		// Once done is set, no further edges or rooms are tried, so at most one secret area is
		// placed.
		for(int itterate=0;itterate<roomID;itterate++) {
			if (!done) {
				// next check if we can enter the dungeon here ... LEFT EDGE
				tx = roomList[myRoom].x - 4;
				ty = roomList[myRoom].y + (roomList[myRoom].h >> 1) - 2;
				// This scans left from four tiles outside the room until a solid tile is hit or x
				// reaches 1.
				while ((!myWorld.isSolid(tx, ty)) && (tx > 1)) {
					tx--;
				}
				tile = myWorld.getTileRenderMap(roomList[myRoom].x - 1, (roomList[myRoom].y + (roomList[myRoom].h >> 1)));
				// The wall tile beside the room's middle must not be 46 or -1. The checked area is
				// one column wider on the left than the 3x3 area carved.
				if ((!done) && (myWorld.checkAreaForSecret(tx - 1, ty, 4, 3)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							// Each of the 9 tiles becomes type 9 and gets its own monster of type
							// 3.
							myWorld.tileMap[(x + (y * 32))] = 9;
							this.monsterAdd(3, x, y, 7, this.getRandom(9));
						}
					}
					// The area position is saved before ty is reused for the exit row below.
					this.myWorld.secretAreaX = tx;
					this.myWorld.secretAreaY = ty;
					fxAdd(tx, ty, 19, 0);
					monsterAdd(4, tx, ty, 2, 1);			// reward
					// ty is overwritten here, so the exit uses the room's middle row in the wall
					// column x-1.
					ty = roomList[myRoom].y + (roomList[myRoom].h >> 1);
					myWorld.tileMap[(roomList[myRoom].x - 1) + (ty * 32)] = 9;
					monsterAdd(4, (roomList[myRoom].x - 1), ty, 2, 0);			// exit
					done = true;
				}

				// TOP EDGE
				tx = roomList[myRoom].x + (roomList[myRoom].w >> 1) - 2;
				ty = roomList[myRoom].y - 4;
				while ((!myWorld.isSolid(tx, ty)) && (ty > 1)) {
					ty--;
				}
				tile = myWorld.getTileRenderMap((roomList[myRoom].x + (roomList[myRoom].w >> 1)), roomList[myRoom].y - 1);
				// For the top edge, the checked area starts one row above the carved 3x3.
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty - 1, 3, 4)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							this.monsterAdd(3, x, y, 7, this.getRandom(9));
						}
					}

					this.myWorld.secretAreaX = tx;
					this.myWorld.secretAreaY = ty;
					fxAdd(tx, ty, 19, 0);

					monsterAdd(4, tx, ty, 2, 1);			// reward
					tx = roomList[myRoom].x + (roomList[myRoom].w >> 1);
					myWorld.tileMap[tx + ((roomList[myRoom].y - 1) * 32)] = 9;
					monsterAdd(4, tx, (roomList[myRoom].y - 1), 2, 0);			// exit
					done = true;
				}

				// RIGHT EDGE
				tx = roomList[myRoom].x + roomList[myRoom].w + 1;
				ty = roomList[myRoom].y + (roomList[myRoom].h >> 1) - 2;
				while ((!myWorld.isSolid(tx, ty)) && (tx < 31)) {
					tx++;
				}
				tile = myWorld.getTileRenderMap(roomList[myRoom].x + roomList[myRoom].w, (roomList[myRoom].y + (roomList[myRoom].h >> 1)));
				// For the right and bottom edges, the 4-wide or 4-tall check starts at tx,ty,
				// extending past the far side.
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty, 4, 3)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							this.monsterAdd(3, x, y, 7, this.getRandom(9));
						}
					}
					this.myWorld.secretAreaX = tx;
					this.myWorld.secretAreaY = ty;
					fxAdd(tx, ty, 19, 0);

					monsterAdd(4, tx, ty, 2, 1);			// reward
					ty = roomList[myRoom].y + (roomList[myRoom].h >> 1);
					myWorld.tileMap[roomList[myRoom].x + roomList[myRoom].w + (ty * 32)] = 9;
					monsterAdd(4, (roomList[myRoom].x + roomList[myRoom].w), ty, 2, 0);			// exit
					done = true;
				}

				// BOTTOM
				tx = roomList[myRoom].x + (roomList[myRoom].w >> 1) - 2;
				ty = roomList[myRoom].y + (roomList[myRoom].h + 1);
				while ((!myWorld.isSolid(tx, ty)) && (ty < 31)) {
					ty++;
				}
				tile = myWorld.getTileRenderMap((roomList[myRoom].x + (roomList[myRoom].w >> 1)), roomList[myRoom].y + roomList[myRoom].h);
				if ((!done) && (myWorld.checkAreaForSecret(tx, ty, 3, 4)) && (tile != 46) && (tile != -1)) {
					// MAKE IT SO
					for (int x = tx; x < tx + 3; x++) {
						for (int y = ty; y < ty + 3; y++) {
							myWorld.tileMap[(x + (y * 32))] = 9;
							this.monsterAdd(3, x, y, 7, this.getRandom(9));
						}
					}

					this.myWorld.secretAreaX = tx;
					this.myWorld.secretAreaY = ty;
					fxAdd(tx, ty, 19, 0);

					monsterAdd(4, tx, ty, 2, 1);			// reward
					tx=roomList[myRoom].x+(roomList[myRoom].w>>1);
					myWorld.tileMap[(tx)+((roomList[myRoom].y+roomList[myRoom].h)*32)]=9;
					monsterAdd(4,tx,(roomList[myRoom].y+roomList[myRoom].h),2, 0);			// exit
					done = true;
				}
			}
			myRoom++;
			// Wrapping to room 0 lets a start near the end still reach every room.
			if (myRoom>=roomID) { myRoom=0; }
		}
	}

}
