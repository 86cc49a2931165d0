package com.galsaria.infdungeon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.galsaria.utils.ArcadeCanvas;

/**
 * Builds levels and spawns monsters on a 32x32 tile map indexed x + y*32. In tileMap, 1 is wall
 * and 0 is carved floor.
 */
public class myCanvas extends ArcadeCanvas {

    String assetsRoot = "data/";

    PlayerProfile activePlayer;


    Player myPlayer = new Player();
    Player myPlayer2 = new Player();

    static TileMap myWorld = new TileMap();

    int playerStartX;
    int playerStartY;

    /**
     * Entries are reused for every level and must be allocated before a generator runs.
     * generateCave rewrites only as many as it manages to carve, so later entries keep an older
     * layout.
     */
    static DungeonRoom[] roomList = new DungeonRoom[12];

    /**
     * These are shared scratch coordinates for every generator and spawnMonster. addItem and
     * addPermaItem leave tx and ty at 0, so read them before calling either.
     */
    static int tx;
    static int ty;
    static int tx2;


    public final void spawnMonster() {

        // pick a free tile that is not right next to the player
        tx = 0;
        ty = 0;
        while (myWorld.isSolidForMonster(tx, ty)) {
            // Candidates are in pixels (tile times 16), so the 64-pixel box around the player,
            // four tiles each way, can be tested before shifting back to tiles.
            tx = (2 + getRandom(28)) << 4;
            ty = (2 + getRandom(28)) << 4;

            while (tx > myPlayer.x - 64 && tx < myPlayer.x + 64 && ty > myPlayer.y - 64 && ty < myPlayer.y + 64) {
                tx = (2 + getRandom(28)) << 4;
                ty = (2 + getRandom(28)) << 4;
            }
            tx >>= 4;
            ty >>= 4;
        }


        // This 12-tick check wins over the 54- and 40-tick checks below. Tick 108 is a multiple of
        // both 12 and 54, and it still takes this branch.
        if (myWorld.worldAge % 12 == 0) {
            tx2 = 999;
            if (myWorld.currentQuest && myWorld.currentQuestType == 0) {
                tx2 = myWorld.currentQuestItem + 1;
            }

            if (myWorld.dungeonLevel > 6 && tx2 >= 4) {
                tx2 = -(4 + getRandom(3));
            } else if (myWorld.dungeonLevel > 4 && tx2 >= 3) {
                tx2 = -(2 + getRandom(4));

                // -3 needs skill level 2 or more and -5 needs 3 or more. Otherwise the pick falls
                // back to -2.
                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else if (myWorld.dungeonLevel > 3) {
                tx2 = -(1 + getRandom(4));

                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else if (myWorld.dungeonLevel > 2) {
                tx2 = -(1 + getRandom(3));

                if (tx2 == -3 && activePlayer.playerSkillLevel < 2) {
                    tx2 = -2;
                }

                if (tx2 == -5 && activePlayer.playerSkillLevel < 3) {
                    tx2 = -2;
                }

            } else {
                tx2 = -1;
            }

            // The two calls differ only in the sign of the last argument: negative when
            // delayedSpawn is set, positive otherwise.
            if (myWorld.delayedSpawn) {
                monsterAdd(2, tx, ty, 0x06, tx2);
            } else {
                monsterAdd(2, tx, ty, 0x06, -tx2);
            }

            myWorld.maxSpawnLeft--;

        } else if (myWorld.worldAge % 54 == 0 && myWorld.checkCorners(tx, ty, false, false, false, false)
                && (activePlayer.playerSkillLevel > 4 && (myWorld.dungeonLevel > 4 || getRandom(80) < 16) || myWorld.dungeonLevel > 10)) {

            // Past level 10 the bound grows by 20 per level (level 12: 40 + 40 = 80). At level 10
            // or below it stays at 40.
            if (myWorld.dungeonLevel > 10) {
                tx2 = getRandom(40 + 20 * (myWorld.dungeonLevel - 10));
            } else {
                tx2 = getRandom(40);
            }

            if (tx2 > 60 && activePlayer.playerSkillLevel > 5) {
                monsterAdd(8, tx, ty, 0x08, 2);
            } else if (tx2 > 40 && activePlayer.playerSkillLevel > 4) {
                monsterAdd(12, tx, ty, 0x08, 0);
            } else if (tx2 > 20) {
                monsterAdd(8, tx, ty, 0x08, 0);
            }

            // The counter drops even when the roll is 20 or less and nothing was added.
            myWorld.maxSpawnLeft--;
        } else if (activePlayer.playerSkillLevel > 3 && ((myWorld.dungeonLevel > 9) || getRandom(80) < 8)
                && myWorld.worldAge % 40 == 0) {

            monsterAdd(13, tx, ty, 0x08, 0);

            myWorld.maxSpawnLeft--;

        } else if (myWorld.dungeonLevel <= 15 && (activePlayer.playerSkillLevel <= 4 || myWorld.dungeonLevel <= 3)
                || getRandom(40) <= 20 || myWorld.worldAge % 38 != 0) {

            if (activePlayer.playerSkillLevel > 3 && getRandom(20) > 16 && myWorld.worldAge % 16 == 0) {
                // These four use pixel coordinates (tile << 4) offset by 4 pixels, unlike the tile
                // coordinates passed elsewhere. This branch and the ones after it leave
                // maxSpawnLeft unchanged.
                monsterAdd(19, (tx << 4), (ty << 4), 0x08, -tx2);
                monsterAdd(19, (tx << 4) + 4, (ty << 4) + 4, 0x08, -tx2);
                monsterAdd(19, (tx << 4) + 4, (ty << 4), 0x08, -tx2);
                monsterAdd(19, (tx << 4), (ty << 4) + 4, 0x08, -tx2);
            } else if (getRandom(20) > 16 && myWorld.worldAge % 64 == 0 && myWorld.checkCorners(tx, ty, false, false, false, false) && (activePlayer.playerSkillLevel > 5 || myWorld.dungeonLevel > 35)) {

                monsterAdd(8, tx, ty, 0x08, 3);

            }

        } else if (myWorld.delayedSpawn) {
            // This is reached only on a tick that is a multiple of 38 and took no earlier branch,
            // with getRandom(40) above 20. The level must also be above 15, or the level above 3
            // with skill above 4.
            monsterAdd(18, tx, ty, 0x08, tx2);
        } else {
            monsterAdd(18, tx, ty, 0x08, -tx2);
        }


    }


    public final void postGenerateShop() {

        // This must run before the renderMap edits below, which patch its result.
        myWorld.createRenderMap();

        int tx2, ty2;
        if (!myWorld.fullLit) {
            for (ty2 = 1; ty2 < 30; ty2++) {
                // The pass visits every fifth column (1, 6, 11, 16, 21, 26) on rows 1-29. A render
                // tile of 2 becomes 36 and gets a type 6 monster on the same tile.
                for (tx2 = 1; tx2 < 30; tx2 += 5) {
                    if (myWorld.renderMap[tx2 + (ty2 * 32)] == 2) {
                        myWorld.renderMap[tx2 + (ty2 * 32)] = 36;
                        monsterAdd(6, tx2, ty2, 0, 0);
                    }
                }
            }
        }


        tx = (roomList[2].x + 1);
        ty = (roomList[2].y + 2);

        myWorld.renderMap[tx + (ty * 32)] = 48;
        myWorld.renderMap[tx + 1 + (ty * 32)] = 49;
        myWorld.renderMap[tx + 2 + (ty * 32)] = 50;
        // Setting tileMap to 1, the generators' wall value, makes these decorated tiles solid as
        // well as drawn.
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + 1 + (ty * 32)] = 1;
        myWorld.tileMap[tx + 2 + (ty * 32)] = 1;

        tx = (roomList[2].x + 1);
        ty = (roomList[2].y - 1);

        myWorld.renderMap[tx + (ty * 32)] = 51;
        myWorld.renderMap[tx + ((ty + 1) * 32)] = 52;
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + ((ty + 1) * 32)] = 1;


        tx = roomList[2].x;
        ty = roomList[2].y - 1;

        myWorld.renderMap[tx + (ty * 32)] = 51;
        myWorld.renderMap[tx + ((ty + 1) * 32)] = 52;
        myWorld.tileMap[tx + (ty * 32)] = 1;
        myWorld.tileMap[tx + ((ty + 1) * 32)] = 1;


        // The monster is added only outside coop, but its tile still becomes render tile 56 and
        // solid.
        if (!myWorld.isCoop) {
            monsterAdd(3, roomList[2].x + 5, roomList[2].y, 7, myWorld.shopID);
        }

        monsterAdd(11, roomList[2].x + 2, roomList[2].y + 1, 11, 0);

        tx = roomList[2].x + 5;
        ty = roomList[2].y;
        myWorld.renderMap[tx + (ty * 32)] = 56;
        myWorld.tileMap[tx + (ty * 32)] = 1;


        monsterAdd(5, roomList[0].x, roomList[0].y - 1, 2, -2);

        myWorld.clean(99);
    }

    public final void postGenerateQuest() {
        myWorld.createRenderMap();

        tx = roomList[0].x - 1;
        ty = roomList[1].y - 1;

        myWorld.renderMap[tx + (ty * 32)] = 36;
        monsterAdd(6, tx, ty, 0, 0);
        myWorld.renderMap[tx + 4 + (ty * 32)] = 36;
        monsterAdd(6, tx + 4, ty, 0, 0);

        tx = roomList[0].x;
        ty = roomList[0].y + roomList[0].h - 1;
        // This paints a three-wide strip (57, 58, 59) from room 0's bottom row up to room 1's top
        // row, skipping solid tiles. If room 1 starts below that row, nothing is painted.
        while (ty >= roomList[1].y) {
            if (!myWorld.isSolid(tx, ty)) {
                myWorld.putRendermap(tx, ty, 57);
            }
            if (!myWorld.isSolid(tx + 1, ty)) {
                myWorld.putRendermap(tx + 1, ty, 58);
            }
            if (!myWorld.isSolid(tx + 2, ty)) {
                myWorld.putRendermap(tx + 2, ty, 59);
            }
            ty -= 1;
        }
        tx = roomList[1].x;

        while (tx < roomList[1].x + roomList[1].w) {
            // Rows y+2 and y+4 of room 1 become a crossing. Strip tiles 57/58/59 turn into
            // 60/61/62, and anything else turns into 53.
            ty = roomList[1].y + 2;

            if (myWorld.getTileRenderMap(tx, ty) == 57) {
                myWorld.putRendermap(tx, ty, 60);
            } else if (myWorld.getTileRenderMap(tx, ty) == 58) {
                myWorld.putRendermap(tx, ty, 61);
            } else if (myWorld.getTileRenderMap(tx, ty) == 59) {
                myWorld.putRendermap(tx, ty, 62);
            } else {
                myWorld.putRendermap(tx, ty, 53);
            }

            ty += 2;
            if (myWorld.getTileRenderMap(tx, ty) == 57) {
                myWorld.putRendermap(tx, ty, 60);
            } else if (myWorld.getTileRenderMap(tx, ty) == 58) {
                myWorld.putRendermap(tx, ty, 61);
            } else if (myWorld.getTileRenderMap(tx, ty) == 59) {
                myWorld.putRendermap(tx, ty, 62);
            } else {
                myWorld.putRendermap(tx, ty, 53);
            }
            tx += 1;
        }

        tx = roomList[1].x + 2;
        ty = roomList[1].y;
        monsterAdd(11, tx, ty, 9, 100);
        monsterAdd(11, tx + 1, ty + 1, 11, 101);
        tx += 1;
        ty += 1;

        // The quest level gets no spawn budget.
        myWorld.maxSpawnLeft = 0;
        myWorld.clean(99);
    }


    public final void addItem(int count, int type, boolean needPath) {
        int itterationMax = 16;
        tx = 0;
        ty = 0;
        // The loop stops after count placements or 16 failed attempts in total, so fewer than
        // count items may appear.
        while (count > 0 && itterationMax > 0) {

            boolean done = false;
            // keep rolling positions until a free tile is found
            while (myWorld.isSolid(tx, ty)) {
                tx = 2 + getRandom(28);
                ty = 2 + getRandom(28);
            }

            // playerStartX/Y must already be set when needPath is true.
            if (!needPath || hasPath(tx, ty, playerStartX, playerStartY, true)) {
                done = true;

                if (type == 100) {
                    monsterAdd(11, tx, ty, 0x0B, 99);
                } else if (type == 101) {
                    // Type 101 also needs all four neighbours open. A blocked neighbour counts as
                    // a failed attempt.
                    if (myWorld.isSolid(tx - 1, ty) || myWorld.isSolid(tx + 1, ty) || myWorld.isSolid(tx, ty - 1) || myWorld.isSolid(tx, ty + 1)) {
                        done = false;
                    } else {
                        monsterAdd(1, tx, ty, 0x06, 0x01);
                    }

                } else {
                    monsterAdd(3, tx, ty, 0x07, type);
                }

            }
            // Resetting to (0,0) forces a fresh roll on the next pass. This relies on isSolid(0,0)
            // being true, and the generators carve nothing below column 3.
            tx = 0;
            ty = 0;
            if (done) {
                count--;

            } else {
                itterationMax--;
            }

        }
    }

    public final void addPermaItem(int type, boolean needPath) {
        int itterationMax = 16;
        tx = 0;
        ty = 0;
        // This places one item and gives up silently after 16 tiles without a path.
        while (itterationMax > 0) {

            boolean done = false;
            // keep rolling positions until a free tile is found
            while (myWorld.isSolid(tx, ty)) {
                tx = 2 + getRandom(28);
                ty = 2 + getRandom(28);
            }

            if (!needPath || hasPath(tx, ty, playerStartX, playerStartY, true)) {
                done = true;
                monsterAdd(0, tx, ty, 0x07, type);
            }
            tx = 0;
            ty = 0;
            if (done) {
                // -1 ends the loop after the single placement.
                itterationMax = -1;

            } else {
                itterationMax--;
            }

        }
    }


    int fillprob = 30;
    int[] tileMap2 = new int[(32 * 32)];
    int roomID = 0;

    public final void loadTiles() {

        // SpriteSet values outside 1..5 leave the current tile texture in place.
        switch (myWorld.SpriteSet) {
            default:
                break;
            case 1:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t01.png"));
                break;
            case 2:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t02.png"));
                break;
            case 3:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t03.png"));
                break;
            case 4:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t04.png"));
                break;
            case 5:
                sprites[0x02] = new Texture(Gdx.files.internal(assetsRoot + "t05.png"));
                break;
        }

    }

    public final void generateCave() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = false;
        // dungeonLevel % 4 > 2 only on levels 3, 7, 11 and so on.
        if (getRandom(48) > 40 && myWorld.dungeonLevel % 4 > 2 && activePlayer.playerSkillLevel > 3) {
            myWorld.inDarkness = true;
        }

        // The bound grows by 10 every three levels: 50 on levels 0-2 and 100 on level 15. From
        // level 18 on, a roll of 100 or more wraps back to set 1.
        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        // fogMap is a 64x64 grid indexed x + y*64; (yi*32) << 1 is y*64.
        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }

        int maxLoop = 16;
        int maxRooms = 5;
        if (myWorld.isCoop) {
            maxRooms = 7;
        }
        // At most 16 attempts are made, so fewer than maxRooms rooms can come out. roomID ends as
        // the number carved.
        while (roomID < maxRooms && maxLoop > 0) {
            boolean roomSafe = true;
            if (myWorld.isCoop) {
                roomList[roomID].w = 5 + getRandom(3);
                roomList[roomID].h = 5 + getRandom(3);
                // With w = 5 this is 3 + getRandom(22), which keeps wall between every room and
                // the map edge.
                roomList[roomID].x = 3 + getRandom(32 - (roomList[roomID].w + 5));
                roomList[roomID].y = 3 + getRandom(32 - (roomList[roomID].h + 5));
            } else {
                roomList[roomID].w = 3 + getRandom(3);
                roomList[roomID].h = 3 + getRandom(3);
                roomList[roomID].x = 3 + getRandom(32 - (roomList[roomID].w + 5));
                roomList[roomID].y = 3 + getRandom(32 - (roomList[roomID].h + 5));
            }


            // a room must keep a two-tile margin from any room already carved
            for (ix = roomList[roomID].x - 2; ix <= roomList[roomID].x + roomList[roomID].w + 1; ix++) {
                for (iy = roomList[roomID].y - 2; iy <= roomList[roomID].y + roomList[roomID].h + 1; iy++) {
                    if (!(ix < 0 || iy < 0 || ix >= 32 || iy >= 32)) {
                        if (myWorld.tileMap[ix + (iy * 32)] == 0) {
                            roomSafe = false;
                            // break leaves only the inner loop. The outer loop keeps scanning, but
                            // roomSafe stays false.
                            break;
                        }
                    }
                }
            }
            if (roomSafe) {
                for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
                    for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                        myWorld.tileMap[ix + (iy * 32)] = 0;
                    }
                }
                roomList[roomID].fill();

                roomID++;
            }
            maxLoop = maxLoop - 1;
        }

    }

    public final void generateCoinRoom() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = false;


        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }


        roomID = 0;

        // This is a fixed 11x6 room covering columns 7-17 and rows 18-23.
        roomList[roomID].w = 11;
        roomList[roomID].h = 6;
        roomList[roomID].x = 7;
        roomList[roomID].y = 18;

        for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
            for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                myWorld.tileMap[ix + (iy * 32)] = 0;
            }
        }


        // The start tile is (12, 26), three rows below the room's last row, 23.
        playerStartX = roomList[0].x + 5;
        playerStartY = roomList[0].y + (roomList[0].h + 2);
        myPlayer.gameReset(playerStartX, playerStartY);
        if (myWorld.isCoop) {
            myPlayer2.gameReset(playerStartX + 1, playerStartY);
        }

        myWorld.createRenderMap();

        int tx2;
        int ty2;
        // This is the same every-fifth-column pass as the shop, run regardless of fullLit.
        for (ty2 = 1; ty2 < 30; ty2++) {
            for (tx2 = 1; tx2 < 30; tx2 += 5) {
                if (myWorld.renderMap[tx2 + (ty2 * 32)] == 2) {
                    myWorld.renderMap[tx2 + (ty2 * 32)] = 36;
                    monsterAdd(6, tx2, ty2, 0, 0);
                }
            }
        }

        addItem(24, 4, false);
        addItem(3, 3, false);

        monsterAdd(5, roomList[0].x + 5, roomList[0].y - 1, 2, 1);
        // The exit door is at (12, 17), the row just above the room, in the start column.
        myWorld.exitDoorX = roomList[0].x + 5;
        myWorld.exitDoorY = roomList[0].y - 1;
        myPlayer.addKey(myWorld);

        myWorld.clean(99);
    }

    public final void generateItemRoom() {
        int xi = 0;
        int yi = 0;

        myWorld.fullLit = false;

        myWorld.inDarkness = true;

        tx = getRandom(50 + (10 * (myWorld.dungeonLevel / 3)));
        if (tx < 20) {
            myWorld.SpriteSet = 0x01;
        } else if (tx < 40) {
            myWorld.SpriteSet = 0x02;
        } else if (tx < 60) {
            myWorld.SpriteSet = 0x03;
        } else if (tx < 80) {
            myWorld.SpriteSet = 0x04;
        } else if (tx < 100) {
            myWorld.SpriteSet = 0x05;
        } else {
            myWorld.SpriteSet = 0x01;
        }

        loadTiles();

        int ix;
        int iy;
        roomID = 0;
        for (yi = 0; yi < 32; yi++) {
            for (xi = 0; xi < 32; xi++) {
                myWorld.tileMap[xi + (yi * 32)] = 1;
            }
        }

        for (yi = 0; yi < 64; yi++) {
            for (xi = 0; xi < 64; xi++) {
                myWorld.fogMap[xi + ((yi * 32) << 1)] = 0;
            }
        }


        roomID = 0;

        roomList[roomID].w = 11;
        roomList[roomID].h = 6;
        roomList[roomID].x = 7;
        roomList[roomID].y = 18;

        for (ix = roomList[roomID].x; ix < roomList[roomID].x + roomList[roomID].w; ix++) {
            for (iy = roomList[roomID].y; iy < roomList[roomID].y + roomList[roomID].h; iy++) {
                myWorld.tileMap[ix + (iy * 32)] = 0;
            }
        }


        playerStartX = roomList[0].x + 5;
        // The start tile is (12, 24), the first row under the room.
        playerStartY = roomList[0].y + 6;
        myPlayer.gameReset(playerStartX, playerStartY);
        if (myWorld.isCoop) {
            myPlayer2.gameReset(playerStartX + 1, playerStartY);
        }

        myWorld.createRenderMap();


        tx = roomList[0].x + 5;
        ty = roomList[0].y + 1;
        // The single item sits mid-room on row 19, and its id comes from 5 + getRandom(12).
        monsterAdd(3, tx, ty, 7, 5 + getRandom(12));

        addItem(24, 4, false);
        addItem(3, 3, false);

        monsterAdd(5, roomList[0].x + 5, roomList[0].y - 1, 2, 1);
        myWorld.exitDoorX = roomList[0].x + 5;
        myWorld.exitDoorY = roomList[0].y - 1;
        myPlayer.addKey(myWorld);

        myWorld.clean(99);
    }

}
