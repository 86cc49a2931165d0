package com.galsaria.infdungeon;

import com.galsaria.utils.ArcadeCanvas;

// This file is one excerpt of the myCanvas class. It holds the dungeon post-generation pass,
// which picks shop types, places exits and special monsters and items, and spawns the initial monsters.
// Members used here that are declared in other parts of the class:
//   public static final Monster monsterAdd(int mType, int aX, int aY, int mSpriteSet, int mSubType)
//   public final void spawnMonster()
//   public final void addItem(int count, int type, boolean needPath)
//   public final void addPermaItem(int type, boolean needPath)
//   public final boolean hasPath(int sx, int sy, int dx, int dy, boolean inverse)
//   public final void initAnimation(int anim)
public class myCanvas extends ArcadeCanvas {

    PlayerProfile activePlayer;
    Player myPlayer = new Player();
    Player myPlayer2 = new Player();
    static TileMap myWorld = new TileMap();
    int playerStartX, playerStartY;
    static DungeonRoom[] roomList = new DungeonRoom[12];
    static int tx, ty, tx2;
    int roomID = 0;

    /**
     * Finishes a freshly built level. The render map is created first because exit, lamp, dirt and
     * crack placement read and write it. Shop choice comes before exits, and all static placements
     * and items come before the initial monster spawn.
     */
    public final void postGeneratePass() {

        myWorld.createRenderMap();

        // Seeded with 4 so the loop below draws at least once.
        myWorld.shopID = 4;

        // pick a random shop, never shop 4
        while (myWorld.shopID == 4) {
            myWorld.shopID = 1 + getRandom(16);
        }

        // skip shop 12 until the life spring has been seen
        if (myWorld.shopID == 12 && !activePlayer.hasSeenLifeSpring) {
            // 12 becomes 13 here, before the checks below, so the shop-13 rule still applies to
            // it.
            myWorld.shopID++;
        }


        // shop 17 is the resurrection point
        if (myWorld.shopID == 17) {

            // don't place a resurrect statue if you already have one
            if ((myPlayer.hasResurrect)) {
                // The checks run from the highest id down. A replacement id is only tested by the
                // checks that come after this one.
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a lens of truth shop if you already have the truth
        if (myWorld.shopID == 16) {
            if ((myPlayer.hasLensSecret)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield of type 2 or higher
        if (myWorld.shopID == 15) {
            if ((myPlayer.hasShield > 0 && myPlayer.hasShieldType > 1)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield of type 1 or higher
        if (myWorld.shopID == 14) {
            if ((myPlayer.hasShield > 0 && myPlayer.hasShieldType > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a shield shop if you already have a shield
        if (myWorld.shopID == 13) {
            if ((myPlayer.hasShield > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a holy grail shop if you already have the grail
        if (myWorld.shopID == 12) {
            if ((myPlayer.hasCup)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // don't place a rune shop if you already have a rune
        if (myWorld.shopID == 10 || myWorld.shopID == 9) {
            if ((myPlayer.plRune != 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // already have the cloak of darkness
        if (myWorld.shopID == 8) {
            if ((myPlayer.hasCloack > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // already have regeneration
        if (myWorld.shopID == 7) {
            if ((myPlayer.hasRegen > 0)) {
                myWorld.shopID = 1 + getRandom(3);
            }
        }

        // in co-op, force a resurrection point when a player has died
        if (myWorld.isCoop) {
            // This runs after every replacement, so in co-op a death always forces shop 17, even
            // when the resurrect check above swapped it out.
            if ((myPlayer.died) || (myPlayer2.died)) {
                myWorld.shopID = 17;
            }
        }

        // Number of exits placed: one on skill 0 below dungeon level 2, otherwise two.
        int maxCount = 2;
        if (activePlayer.playerSkillLevel == 0 && myWorld.dungeonLevel < 2) {
            maxCount = 1;
        }
        for (int rnd = 1; rnd <= maxCount; rnd++) {

            boolean validExit = false;

            // Search starts in the last room (roomID - 1) and walks back toward room 0. It is
            // clamped so that roomID 0 does not index -1.
            int i = roomID - 1;
            if (i < 0) {
                i = 0;
            }
            tx = -1;

            // Tries left in the current room before moving to the previous one.
            int rSide1 = 16;

            // pick a random spot in a room, starting with the last room
            while (!validExit) {
                tx = roomList[i].x + getRandom(roomList[i].w);
                ty = roomList[i].y + getRandom(roomList[i].h);

                if (myWorld.isSolid(tx, ty) == false) {

                    // then check if there is a path to the player start
                    if (hasPath(tx, ty, playerStartX, playerStartY, true)) {

                        // move to the room's center column and up to the wall above
                        tx = roomList[i].x + (roomList[i].w >> 1);
                        // Climb from the tested floor tile in the centre column until a solid tile
                        // is reached. For example, x=4 and w=7 give column 7.
                        while (!myWorld.isSolid(tx, ty)) {
                            ty--;
                        }
                        // The exit is accepted only on a solid tile with walls on its left, right
                        // and above, so it sits inside a wall face.
                        if (myWorld.isWall(tx - 1, ty) && myWorld.isWall(tx + 1, ty)) {
                            if (myWorld.isWall(tx, ty - 1)) {


                                // 46 marks an exit already written. This keeps the second pass
                                // from reusing the first exit's tile.
                                if (myWorld.getTileRenderMap(tx, ty) != 46) {
                                    // renderMap is 32 tiles wide. Tile (5,3) is index 5 + 3*32 =
                                    // 101.
                                    myWorld.renderMap[tx + (ty * 32)] = 46;
                                    // found our exit
                                    if (rnd == 1) {
                                        monsterAdd(5, tx, ty, 2, rnd);
                                        // Stored in pixels at 16 per tile. Tile 5 becomes 80.
                                        myWorld.exitDoorX = tx << 4;
                                        myWorld.exitDoorY = ty << 4;
                                    } else {
                                        // 2nd exits can be a secret
                                        if (!(myPlayer.died || myPlayer2.died) && myWorld.currentQuest == false && getRandom(64) < 44 && (activePlayer.playerSkillLevel > 0 || myWorld.dungeonLevel > 3)) {
                                            monsterAdd(5, tx, ty, 2, -3);
                                        } else {
                                            if (activePlayer.playerSkillLevel > 0 || myWorld.dungeonLevel > 1) {
                                                monsterAdd(5, tx, ty, 2, -1);
                                            }
                                        }
                                    }
                                    validExit = true;
                                }
                            }
                        }
                    }
                }
                // after 16 tries, switch to a different room
                if (!validExit) {
                    // When the room tries run out and no room is left, the first exit is forced. A
                    // second exit is simply given up.
                    rSide1--;
                    if (rSide1 <= 0) {
                        rSide1 = 16;
                        i--;
                        if (i < 0) {
                            // out of rooms: the first exit goes straight above the player's start position,
                            // a second exit is dropped
                            if (rnd == 1) {
                                tx = playerStartX;
                                ty = playerStartY;

                                // ty > 0 stops the climb at the top row if no solid tile is found
                                // above the start.
                                while (myWorld.isSolid(tx, ty) == false && ty > 0) {
                                    ty--;
                                }
                                monsterAdd(5, tx, ty, 2, rnd);
                                validExit = true;
                            } else {
                                validExit = true;
                            }
                        }
                    }
                }
            }
        }


        if (myWorld.fullLit == false && myWorld.inDarkness == false) {
            // These local tx and ty shadow the static fields, so this scan leaves them untouched.
            // It covers rows 1..29 and columns 1, 6, 11, 16, 21 and 26.
            for (int ty = 1; ty < 30; ty++) {
                for (int tx = 1; tx < 30; tx += 5) {
                    if (myWorld.renderMap[tx + (ty * 32)] == 2) {
                        myWorld.renderMap[tx + (ty * 32)] = 36;
                        monsterAdd(6, tx, ty, 0, 0);
                    }
                }
            }
        }


        myWorld.maxSpawnBeforeKey = 58;
        // Spawn budget grows by one every 4 levels. Level 20 gives 69, and the cap of 100 is first
        // hit at level 144. The co-op bonus is added after the cap, so it can reach 120.
        myWorld.maxSpawnLeft =64+ (myWorld.dungeonLevel >> 2);
        if (myWorld.maxSpawnLeft>100) {
            myWorld.maxSpawnLeft = 100;
        }
        if (myWorld.isCoop) {
            myWorld.maxSpawnLeft += 20;
        }
        // Level 5 allows 8 + 10 = 18 monsters alive.
        myWorld.maxMonstersLive = 8 + (myWorld.dungeonLevel << 1);
        myWorld.curMonstersLive = 0;

        // add an obsidian chest
        if (myWorld.dungeonLevel > 8 && myWorld.dungeonLevel < 22) {
            // Only levels 9..21. The count is level - 2 capped at 8, so level 9 places 7 and later
            // levels place 8.
            int i = 2 + (myWorld.dungeonLevel - 4);

            if (i > 8) {
                i = 8;
            }
            tx = 0;
            ty = 0;

            // One budget of 128 random draws shared by the whole placement loop. It refills after
            // each success. Once it is spent, the outer loop stops too.
            maxCount = 128;
            while (i > 0 && maxCount > 0) {

                // A chest spot must be open with walls directly above and below it.
                while (maxCount > 0 && (myWorld.isSolid(tx, ty) || !(myWorld.isWall(tx, ty - 1) && myWorld.isWall(tx, ty + 1)))) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(10, tx, ty, 9, 0);
                    // The 99 marks stay in the world through the addItem calls below and are
                    // removed by clean(99) afterwards.
                    myWorld.put(tx, ty, 99);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }

        boolean addedSpecialItem = false;
        if (addedSpecialItem == false) {
            // Life spring on even levels for skill above 2. Only the first room after room 0 with
            // width and height above 4 is tried. If its centre area is blocked, no spring is
            // placed.
            if (myWorld.dungeonLevel % 2== 0 && activePlayer.playerSkillLevel > 2) {
                tx = 0;
                ty = 0;
                boolean found = false;

                for (int r = 1; r < roomID && found == false; r++) {
                    if (roomList[r].w > 4 && roomList[r].h > 4) {
                        found = true;

                        tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                        ty = roomList[r].y + (roomList[r].h >> 1);
                    }
                }

                if (found) {
                    // Needs a clear footprint from tx-1 to tx+2 on the centre row, the outer
                    // columns two rows up, and tx, tx+1 one row above and below.
                    if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx + 2, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                        if (myWorld.isSolid(tx + 2, ty - 1) == false && myWorld.isSolid(tx - 1, ty - 1) == false) {
                            if (myWorld.isSolid(tx + 2, ty - 2) == false && myWorld.isSolid(tx - 1, ty - 2) == false) {
                                if (myWorld.isSolid(tx, ty - 1) == false && myWorld.isSolid(tx + 1, ty - 1) == false) {
                                    if (myWorld.isSolid(tx, ty + 1) == false && myWorld.isSolid(tx + 1, ty + 1) == false) {
                                        if (myWorld.isSolid(tx + 2, ty - 1) == false && myWorld.isSolid(tx + 1, ty + 1) == false) {
                                            monsterAdd(11, tx, ty - 2, 9, 102);
                                            myWorld.putarea(tx, ty, 2, 1, 1);
                                            found = true;
                                            addedSpecialItem = true;
                                            // Setting this unlocks shop 12 on later passes (see
                                            // the check at the top).
                                            activePlayer.hasSeenLifeSpring = true;
                                        } else {
                                            found = false;
                                        }
                                    } else {
                                        found = false;
                                    }
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        } else {
                            found = false;
                        }
                    } else {
                        found = false;
                    }
                }
            }
        }
        // add a fairy fountain + 3 snakes
        if (addedSpecialItem == false) {
            // The fairy fountain is only tried when no life spring was placed, for skill above 3.
            if (activePlayer.playerSkillLevel > 3) {
                if (getRandom(80) > 76) {
                    tx = 0;
                    ty = 0;
                    boolean found = false;

                    for (int r = 1; r < roomID && found == false; r++) {
                        if (roomList[r].w > 3 && roomList[r].h > 3) {
                            found = true;

                            tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                            ty = roomList[r].y + (roomList[r].h >> 1);
                        }
                    }

                    if (found) {
                        if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                            if (myWorld.isSolid(tx, ty - 1) == false) {
                                if (myWorld.isSolid(tx, ty + 1) == false) {
                                    monsterAdd(11, tx, ty, 9, 103);
                                    monsterAdd(14, tx, ty + 1, 9, 0);
                                    myWorld.put(tx, ty, 1);

                                    // Three extra type-14 monsters on random open tiles, each with
                                    // open tiles on all four sides. Draws repeat until all three
                                    // are placed.
                                    int r = 3;
                                    while (r > 0) {
                                        tx = 2 + getRandom(28);
                                        ty = 2 + getRandom(28);

                                        if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx - 1, ty) == false && myWorld.isSolid(tx + 1, ty) == false) {
                                            if (myWorld.isSolid(tx, ty - 1) == false) {
                                                if (myWorld.isSolid(tx, ty + 1) == false) {
                                                    monsterAdd(14, tx, ty, 9, 0);
                                                    r--;
                                                }
                                            }
                                        }
                                    }
                                    found = true;
                                    addedSpecialItem = true;

                                    initAnimation(4);
                                } else {
                                    found = false;
                                }
                            } else {
                                found = false;
                            }
                        } else {
                            found = false;
                        }
                    }
                }
            }
        }

        // add pillar of fire
        if (myWorld.dungeonLevel > 12 && myWorld.dungeonLevel < 20) {
            // Levels 13..19 place level - 4 pillars, so 9 to 15. Unlike the chest loop, a spent
            // budget does not end this loop. The remaining iterations just count down without
            // placing.
            int i = 6 + (myWorld.dungeonLevel - 10);

            tx = 0;
            ty = 0;

            maxCount = 128;
            while (i > 0) {

                // Spots inside room 0's bounds, edges included, are rejected.
                while (maxCount > 0 && (myWorld.isSolid(tx, ty) || (tx >= roomList[0].x && tx <= roomList[0].x + roomList[0].w && ty >= roomList[0].y && ty <= roomList[0].y + roomList[0].h))) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(9, tx, ty, 6, 1);
                    monsterAdd(9, tx, ty, 6, 2);
                    monsterAdd(9, tx, ty, 6, 3);
                    myWorld.put(tx, ty, 99);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }

        // add random owls
        if (myWorld.dungeonLevel > 26 && getRandom(24)>20) {
            // Count is level - 18, so level 27 tries for 9. Both tx and tx+1 must be open.
            int i = 2 + (myWorld.dungeonLevel - 20);

            tx = 0;
            ty = 0;

            maxCount = 128;
            while (i > 0) {

                while (maxCount > 0 &&
                        (myWorld.isSolid(tx, ty)
                        || myWorld.isSolid(tx + 1, ty)
                        || (tx >= roomList[0].x && tx <= roomList[0].x + roomList[0].w && ty >= roomList[0].y && ty <= roomList[0].y + roomList[0].h))
                    ) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                    maxCount--;
                }

                if (maxCount > 0) {
                    monsterAdd(20, tx, ty, 8, 0);

                    maxCount = 128;
                }
                tx = 0;
                ty = 0;
                i--;
            }
        }


        // add healthrune
        if ((myWorld.dungeonLevel > 24|| (activePlayer.playerSkillLevel > 4 && myWorld.dungeonLevel>8))) {
            tx = 0;
            ty = 0;
            boolean found = false;

            // Same rule as the springs: only the centre of the first room after room 0 larger than
            // 3x3 is tried.
            for (int r = 1; r < roomID && found == false; r++) {
                if (roomList[r].w > 3 && roomList[r].h > 3) {
                    found = true;

                    tx = roomList[r].x + (roomList[r].w >> 1) - 1;
                    ty = roomList[r].y + (roomList[r].h >> 1);
                }
            }

            if (found) {
                if (myWorld.isSolid(tx, ty) == false && myWorld.isSolid(tx + 1, ty) == false && myWorld.isSolid(tx - 1, ty) == false) {
                    if (myWorld.isSolid(tx, ty - 1) == false) {
                        if (myWorld.isSolid(tx, ty + 1) == false) {
                            monsterAdd(17, tx, ty, 10, getRandom(2));
                        }
                    }
                }
            }

        }

        // generate items
        boolean hasPermaItem = false;

        // add permanent upgrade for the player's class, if it's not maxed already
        if (myWorld.isCoop == false) {
            // Class upgrade only on the level stored in permaHiddenInLevel, and only while
            // startXPLevel for the class is below 9. The class is indexed as plClass + 1.
            if (activePlayer.playerSkillLevel > 4 && activePlayer.startXPLevel[myPlayer.plClass + 1] < 9 && myWorld.dungeonLevel == myWorld.permaHiddenInLevel) {
                addPermaItem(myPlayer.plClass + 1, false);
                hasPermaItem = true;
            }
        }

        // add random permanent upgrade if there's no class upgrade
        if (hasPermaItem == false && myWorld.isCoop == false) {

            // Shared static scratch value. Only 33, 34 or 35 allow the play-time upgrade.
            tx2 = getRandom(100);

            // general upgrade
            if (myWorld.dungeonLevel > 30 && activePlayer.startXPLevel[myPlayer.plClass + 1] > (activePlayer.permaCount[7] * 2)) {
                addPermaItem(7, false);
            }
            // play-time upgrade
            else if (myWorld.dungeonLevel > 30 && activePlayer.permaCount[8] == 0 && tx2>32 && tx2<36) {
                addPermaItem(8, false);
            }
        }

        // addItem takes the count first. The number of type-3 items equals the dungeon level.
        addItem(myWorld.dungeonLevel, 3, false);
        addItem(8, 0, false);
        addItem(10, 1, false);
        addItem(12, 4, false);
        addItem(8, 2, false);

        // Temporary 99 markers from the chest and pillar placement are cleared only here, after
        // all items have been placed.
        myWorld.clean(99);
        myWorld.clean(2);
        myWorld.hasHostage = false;
        if ((activePlayer.playerSkillLevel == 1 && myWorld.dungeonLevel > 6) || (myWorld.dungeonLevel > 2 && activePlayer.seenAnimation[5]) || activePlayer.playerSkillLevel > 2) {
            myWorld.hasHostage = true;
            addItem(1 + getRandom(3), 100, false);
        }


        // random dirt
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                // Tile 34 with monster-solid tiles on both sides may turn into 37.
                if (myWorld.getTileRenderMap(x, y) == 34) {
                    if (myWorld.isSolidForMonster(x - 1, y) && myWorld.isSolidForMonster(x + 1, y)) {
                        if (getRandom(64) > 48) {
                            myWorld.putRendermap(x, y, 37);
                        }
                    }
                }
            }
        }


        // add random cracks
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                if (myWorld.getTileRenderMap(x, y) == 44) {
                    if (getRandom(64) < 26) {
                        // tx is reused as the variant picker. Nothing later in this method reads
                        // it before overwriting it.
                        tx = getRandom(4);

                        switch (tx) {
                            case 0:
                                myWorld.putRendermap(x, y, 62);
                                break;
                            case 1:
                                myWorld.putRendermap(x, y, 63);
                                break;
                            case 2:
                                myWorld.putRendermap(x, y, 70);
                                break;
                            case 3:
                                myWorld.putRendermap(x, y, 71);
                                break;
                        }
                    }
                }
            }
        }


        if (activePlayer.playerSkillLevel > 2 && myWorld.dungeonLevel > 5) {
            // Between 4 + getRandom(8) type-16 monsters. There is no draw budget, so each one
            // retries until a tile that is not monster-solid comes up.
            int i = 4 + getRandom(8);

            tx = 0;
            ty = 0;
            while (i > 0) {

                while (myWorld.isSolidForMonster(tx, ty) == true) {
                    tx = 2 + getRandom(28);
                    ty = 2 + getRandom(28);
                }
                monsterAdd(16, tx, ty, 6, 0);
                tx = 0;
                ty = 0;
                i--;
            }

        }

        // With delayed spawn set, nothing is spawned here. Otherwise spawnMonster runs until
        // maxSpawnLeft is no longer positive, with a fresh random worldAge before each call.
        if (activePlayer.playerSkillLevel > 2 && getRandom(128) > 120 && myWorld.dungeonLevel > 5) {
            myWorld.delayedSpawn = true;
        } else {
            myWorld.delayedSpawn = false;

            while (myWorld.maxSpawnLeft > 0) {
                myWorld.worldAge = getRandom(1000);
                spawnMonster();
            }
        }

    }

}
