package com.galsaria.infdungeon;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {
    PlayerProfile activePlayer;

    Player 						myPlayer = new Player();
    Player						myPlayer2 = new Player();

    static TileMap              myWorld = new TileMap();
    int                         shadeAlpha,
                                shadeTarget;

    int                         menuSelected,
                                nextState;

    int                         initmapState = 0;

    /**
     * Fixed pools. Every slot must hold an object before GameLoop or destroyMap run, since slots
     * are dereferenced without null checks.
     */
    static FX[] 		        fxList = new FX[128];
    static Monster[] 		    monsterList = new Monster[512];
    static Bullets[]			bulletList = new Bullets[512];
    static Spriter[]			spriteList = new Spriter[512];

    static int[]		        digitsBoard = new int[6];

    /**
     * Shared scratch values, overwritten before each use. removeFog declares a local tx that hides
     * this field.
     */
    static int                  tx,
                                ty;
    static Rect                 dest = new Rect(),
                                src = new Rect();

    Music                       myGameOver;

    public int                  ghoulShootDone = 0;

    Sound                       FX_PICKUP,
                                FX_LEVELUP,
                                FX_TELEPORT,
                                FX_QUEST,
                                FX_LIGHTNING,
                                FX_FIRE,
                                FX_ELFTODIE,
                                FX_WARRIORTODIE,
                                FX_WIZARDTODIE,
                                FX_VALKYRIETODIE,
                                FX_OUCH1,
                                FX_OUCH2,
                                FX_FOUCH1,
                                FX_FOUCH2;

    @Override
    public final void GameLoop() {


        if (ghoulShootDone > 0)
            ghoulShootDone--;

        // Runs every 8th tick.
        if ((worldTicks % 8) == 0) {
            crossFadeMusic();
        }

        //..clear rendering fog
        for (int y=0;y<64;y++) {
            for (int x=0;x<64;x++) {
                // The index expands to x + (y*32)<<1, i.e. x + y*64 because * binds tighter than
                // <<, so this clears the same 64x64 fog grid that removeFog writes. For example
                // x=5, y=2 gives 133.
                myWorld.fogMap[x+(y*32<<1)] = 0;
            }
        }
        //remove deleted sprites
        for (int i=0;i<spriteList.length;i++) {
            // Clears last frame's sprites before this frame queues new ones.
            spriteList[i].doDeleted();
        }

        if (myPlayer.plKillcountShake>0) myPlayer.plKillcountShake--;

        if (!myWorld.inAvatar)
            doControlls();
        else {
            if (controller1.BUTTON_X) {
                // The lock makes a held X advance only one avatar line.
                if (!controller1.BUTTON_Xlocked) {
                    controller1.BUTTON_Xlocked = true;
                    myPlayer.NextAvatarLine = true;
                    myPlayer2.NextAvatarLine = true;
                }
            }
        }

        myWorld.worldAge++;

        //..next spawn.
        if (myWorld.delayedSpawn) {
            if (!myWorld.inShop && !myWorld.inQuest) {
                // Spawns only while under the live-monster cap with spawn budget left.
                if (myWorld.curMonstersLive < myWorld.maxMonstersLive && myWorld.maxSpawnLeft > 0) {
                    spawnMonster();
                }
            }
        }

        myPlayer.update(myWorld);

        if (!myWorld.isCoop) {
            if (myPlayer.died && myPlayer.diedCountDown == 0) {
                shadeTarget =255;
                nextState = 55;
            }

            // The single-player camera is set outright each frame, so any shake jitter added below
            // lasts only one frame.
            myWorld.worldOffsetX = myPlayer.x - (lowDisplayW >>1);
            myWorld.worldOffsetY = myPlayer.y - (lowDisplayH >>1);
        }
        else {
            myPlayer2.update(myWorld);

            if (myPlayer2.died) {
                tx = myPlayer.x;
                ty = myPlayer.y;
            }
            else
            if (myPlayer.died) {
                tx = myPlayer2.x;
                ty = myPlayer2.y;
            }
            else {
                if (myPlayer2.x > myPlayer.x)
                    tx = myPlayer.x + ((12+myPlayer2.x - myPlayer.x)>>1);
                else
                    tx = myPlayer2.x + ((12+myPlayer.x - myPlayer2.x)>>1);

                if (myPlayer2.y > myPlayer.y)
                    ty = myPlayer.y + ((12+myPlayer2.y - myPlayer.y)>>1);
                else
                    ty = myPlayer2.y + ((12+myPlayer.y - myPlayer2.y)>>1);

            }

            // The co-op camera eases a quarter of the remaining gap each frame; a 40-pixel gap
            // moves by 10. >>2 rounds toward negative infinity, so leftward moves round up in
            // size.
            myWorld.worldOffsetX += (tx - (lowDisplayW >>1) -myWorld.worldOffsetX)>>2;
            myWorld.worldOffsetY += (ty - (lowDisplayH >>1) -myWorld.worldOffsetY)>>2;

            // The co-op game ends only when both players are dead and both death countdowns have
            // finished.
            if (myPlayer.died && myPlayer.diedCountDown == 0 && myPlayer2.died && myPlayer2.diedCountDown == 0) {
                shadeTarget =255;
                nextState = 55;
            }

        }


        if (myWorld.shakeCountDown>0) {
            myWorld.shakeCountDown--;
            // Added after the camera position so the jitter is not overwritten. In co-op the
            // easing above pulls it back over the following frames.
            myWorld.worldOffsetX+=getRandom(4)-2;
            myWorld.worldOffsetY+=getRandom(4)-2;
        }

        // Counts down only while triggers are not set.
        if (myWorld.triggerReset > 0 && !myWorld.triggersSet)
            myWorld.triggerReset--;

        if (myPlayer.visible) {

            tx = myPlayer.x-myWorld.worldOffsetX;
            ty = myPlayer.y-myWorld.worldOffsetY;
            dest.set( tx, ty,
                        tx + 12, ty + 12);

            src.set( myPlayer.xOffset, myPlayer.yOffset,
                    myPlayer.xOffset + 12, myPlayer.yOffset + 12);

            if (myPlayer.hasCloack>0) {
                addSprite(dest, src, 19, 128, 0);
            }
            else {
                addSprite(dest, src, 0, 255, 0);
            }

            if (myPlayer.hitFlash>0) {
                dest.set( tx, ty,
                        tx + 12, ty + 12);

                src.set( myPlayer.xOffset+36, myPlayer.yOffset,
                        myPlayer.xOffset + 36+12, myPlayer.yOffset + 12);

                addSprite(dest, src, 0, 200, 0);
            }

            if (myPlayer.hasShield > 0) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        fxAdd(myPlayer.x, myPlayer.y+6, 25, 10+(myPlayer.hasShieldType*2));
                    break;
                    case 1 :
                        fxAdd(myPlayer.x+5, myPlayer.y+6, 25, 11+(myPlayer.hasShieldType*2));
                    break;
                    case 3 :
                        fxAdd(myPlayer.x, myPlayer.y+6, 25, 10+(myPlayer.hasShieldType*2));
                    break;
                }
            }


            if (myPlayer.plKeys > 0 && (!myWorld.isCoop || !myPlayer.died)) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x-2, myPlayer.y, 25, 18);
                        else
                            fxAdd(myPlayer.x-2, myPlayer.y+1, 25, 18);

                        break;
                    case 1 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x+11, myPlayer.y, 25, 18);
                        else
                            fxAdd(myPlayer.x+11, myPlayer.y+1, 25, 18);

                        break;

                    case 2 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x, myPlayer.y, 25, 16);
                        else
                            fxAdd(myPlayer.x, myPlayer.y+1, 25, 16);

                        break;

                    case 3 :
                        if (myPlayer.xOffset==12)
                            fxAdd(myPlayer.x-1, myPlayer.y-1, 25, 17);
                        else
                            fxAdd(myPlayer.x-1, myPlayer.y+0, 25, 17);

                        break;
                }
            }

            // Direction 2 has no case, so nothing is drawn for it.
            if (myPlayer.actionDelay==0 || myPlayer.plClass==0) {
                switch (myPlayer.myDirection) {
                    case 0 :
                        fxAdd(myPlayer.x+8, myPlayer.y+2, 25, 0);
                        break;
                    case 1 :
                        fxAdd(myPlayer.x+2, myPlayer.y+2, 25, 1);
                    break;

                    case 3 :
                        fxAdd(myPlayer.x+9, myPlayer.y, 25, 2);
                    break;
                }
            }
        }

        if (myPlayer.doShootSound) {
            // Each sound request is a one-shot flag, cleared here so the sound plays once per
            // request.
            myPlayer.doShootSound = false;

            switch (myPlayer.plRune) {
                case 1 :
                    playSound(FX_LIGHTNING);
                break;

                case 2 :
                    playSound(FX_FIRE);
                break;
            }
        }

        if (myPlayer.doHitSound) {
            myPlayer.doHitSound = false;
            // Only results 1 and 3 play a sound; any other result stays silent, so not every hit
            // is voiced. Class 3 uses the FOUCH variants.
            tx = getRandom(5);
            switch (tx) {
                case 1 :
                    if (myPlayer.plClass == 3)
                        playSound(FX_FOUCH1);
                    else
                        playSound(FX_OUCH1);
                break;
                case 3 :
                    if (myPlayer.plClass == 3)
                        playSound(FX_FOUCH2);
                    else
                        playSound(FX_OUCH2);
                    break;
            }
        }

        if (myPlayer.doAbouttoDieSound) {
            myPlayer.doAbouttoDieSound = false;
            switch (myPlayer.plClass) {
                case 0 :
                    playSound(FX_ELFTODIE);
                break;

                case 1 :
                    playSound(FX_WARRIORTODIE);
                    break;

                case 2 :
                    playSound(FX_WIZARDTODIE);
                    break;

                case 3 :
                    playSound(FX_VALKYRIETODIE);
                    break;
            }
        }

        if (myPlayer.doTeleportSound) {
            myPlayer.doTeleportSound = false;
            playSound(FX_TELEPORT);
        }

        if (myPlayer.doPickupSound) {
            myPlayer.doPickupSound = false;
            playSound(FX_PICKUP);
        }

        if (myPlayer.doLevelUp) {
            myPlayer.doLevelUp = false;
            fxAdd(myPlayer.x, myPlayer.y, 11,-1);
            fxAdd(myPlayer.x, myPlayer.y, 12,0);
            playSound(FX_LEVELUP);

            // Exact match, so this fires only on the level-up that reaches 10, and only for player
            // one.
            if (myPlayer.plLevel==10)
                unlockAchievement(8);
        }

        if (myWorld.inDarkness) {
            removeFog(((myPlayer.x+6))>>4,
                    ((myPlayer.y+6))>>4, 8);
        }
        else {
            removeFog(((myPlayer.x+6))>>4,
                    ((myPlayer.y+6))>>4, 16);
        }

        if (myWorld.isCoop) {
            if (myPlayer2.visible) {

                tx = myPlayer2.x-myWorld.worldOffsetX;
                ty = myPlayer2.y-myWorld.worldOffsetY;
                dest.set( tx, ty,
                        tx + 12, ty + 12);

                src.set( myPlayer2.xOffset, myPlayer2.yOffset,
                        myPlayer2.xOffset + 12, myPlayer2.yOffset + 12);

                if (myPlayer2.hasCloack>0) {
                    addSprite(dest, src, 19, 128, 0);
                } else {
                    addSprite(dest, src, 12, 255, 0);
                }

                if (myPlayer2.hitFlash>0) {
                    dest.set( tx, ty,
                            tx + 12, ty + 12);

                    src.set( myPlayer2.xOffset+36, myPlayer2.yOffset,
                            myPlayer2.xOffset + 36+12, myPlayer2.yOffset + 12);

                    addSprite(dest, src, 12, 200, 0);
                }

                if (myPlayer2.hasShield > 0) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            fxAdd(myPlayer2.x, myPlayer2.y+6, 25, 10+(myPlayer2.hasShieldType*2));
                        break;
                        case 1 :
                            fxAdd(myPlayer2.x+5, myPlayer2.y+6, 25, 11+(myPlayer2.hasShieldType*2));
                        break;
                        case 3 :
                            fxAdd(myPlayer2.x, myPlayer2.y+6, 25, 10+(myPlayer2.hasShieldType*2));
                        break;
                    }
                }


                // A co-op player two carries player one's key display once player one has died,
                // which matches the !died check made for player one.
                if (myPlayer.plKeys > 0 && myPlayer.died) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x, myPlayer2.y, 25, 17);
                            else
                                fxAdd(myPlayer2.x, myPlayer2.y+1, 25, 17);

                            break;
                        case 1 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x+10, myPlayer2.y, 25, 18);
                            else
                                fxAdd(myPlayer2.x+10, myPlayer2.y+1, 25, 18);

                            break;

                        case 2 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x, myPlayer2.y, 25, 16);
                            else
                                fxAdd(myPlayer2.x, myPlayer2.y+1, 25, 16);

                            break;

                        case 3 :
                            if (myPlayer2.xOffset==12)
                                fxAdd(myPlayer2.x-1, myPlayer2.y, 25, 18);
                            else
                                fxAdd(myPlayer2.x-1, myPlayer2.y+1, 25, 18);

                            break;
                    }
                }

                if (myPlayer2.actionDelay==0 || myPlayer2.plClass==0) {
                    switch (myPlayer2.myDirection) {
                        case 0 :
                            // Player two uses negative subtypes, where player one uses 0 to 2.
                            fxAdd(myPlayer2.x+8, myPlayer2.y+2, 25, -1);
                        break;
                        case 1 :
                            fxAdd(myPlayer2.x+2, myPlayer2.y+2, 25, -2);
                        break;
                        case 3 :
                            fxAdd(myPlayer2.x+9, myPlayer2.y, 25, -3);
                        break;
                    }
                }
            }

            if (myPlayer2.doShootSound) {
                myPlayer2.doShootSound = false;

                switch (myPlayer2.plRune) {
                    case 1 :
                        playSound(FX_LIGHTNING);
                    break;

                    case 2 :
                        playSound(FX_FIRE);
                    break;
                }
            }

            if (myPlayer2.doHitSound) {
                myPlayer2.doHitSound = false;
                tx = getRandom(5);
                switch (tx) {
                    case 1 :
                        if (myPlayer2.plClass == 3)
                            playSound(FX_FOUCH1);
                        else
                            playSound(FX_OUCH1);
                    break;
                    case 3 :
                        if (myPlayer2.plClass == 3)
                            playSound(FX_FOUCH2);
                        else
                            playSound(FX_OUCH2);
                    break;
                }
            }

            if (myPlayer2.doAbouttoDieSound) {
                myPlayer2.doAbouttoDieSound = false;
                switch (myPlayer2.plClass) {
                    case 0 :
                        playSound(FX_ELFTODIE);
                    break;

                    case 1 :
                        playSound(FX_WARRIORTODIE);
                    break;

                    case 2 :
                        playSound(FX_WIZARDTODIE);
                    break;

                    case 3 :
                        playSound(FX_VALKYRIETODIE);
                    break;
                }
            }
            
            if (myPlayer2.doTeleportSound) {
                myPlayer2.doTeleportSound = false;
                playSound(FX_TELEPORT);
            }

            if (myPlayer2.doPickupSound) {
                myPlayer2.doPickupSound = false;
                playSound(FX_PICKUP);
            }

            if (myPlayer2.doLevelUp) {
                myPlayer2.doLevelUp = false;
                fxAdd(myPlayer2.x, myPlayer2.y, 11,-1);
                fxAdd(myPlayer2.x, myPlayer2.y, 12,0);
                playSound(FX_LEVELUP);
            }

            if (myWorld.inDarkness) {
                removeFog(((myPlayer2.x+6))>>4,
                        ((myPlayer2.y+6))>>4, 8);
            }
            else {
                removeFog(((myPlayer2.x+6))>>4,
                        ((myPlayer2.y+6))>>4, 16);
            }

        }
        
        monsterUpdate();
        bulletUpdate();

        if (myPlayer.hasLensSecret) {
            myWorld.showSecret();
            myWorld.isInSecret = true;
        }

        fxUpdate();

        if (myWorld.currentQuest && !myWorld.inShop && !myWorld.inQuest) {
            // Consumes secondPassed, so the timer moves at most once per second. It pauses in
            // shops and quests.
            if (secondPassed) {
                myWorld.currentQuestSec--;

                // The timer runs from sec 59 down past 0. A quest ends on the second after 0:00,
                // when sec drops below 0 with no minutes left.
                if (myWorld.currentQuestSec < 0) {
                    if (myWorld.currentQuestMin == 0) {
                        myWorld.currentQuest = false;
                        fxAdd(myPlayer.x, myPlayer.y, 12, 3);
                        playSound(FX_QUEST);
                    } else {
                        myWorld.currentQuestMin--;
                        myWorld.currentQuestSec = 59;
                    }
                }

                secondPassed = false;
            }
        }

        if (shadeAlpha>shadeTarget) {
            shadeAlpha-=16;
            if (shadeAlpha<=shadeTarget) {
                shadeAlpha=shadeTarget;
            }
        }
        else
        if (shadeAlpha<shadeTarget) {
            // Steps 16 per frame, clamped to the target; a fade from 0 to 255 takes 16 frames.
            // nextState is acted on only when a fade up reaches its target. Fading down never
            // changes state.
            shadeAlpha+=16;
            if (shadeAlpha>=shadeTarget) {
                shadeAlpha=shadeTarget;

                switch (nextState) {
                    case 51 :

                        if (myWorld.nextLevel>=myWorld.maxDungeonLevel)
                            initAnimation(6);

                        // While GameState is 56 the level is not advanced. A nextLevel of 0 or
                        // less keeps the current dungeonLevel.
                        if (GameState!=56) {
                            if (myWorld.nextLevel>0)
                                myWorld.dungeonLevel = myWorld.nextLevel;

                            setDigits(myWorld.dungeonLevel, digitsBoard);

                            GameState = 51;
                            // -1 marks map building as not yet started for the new level.
                            initmapState =-1;
                        }
                    break;

                    case 52 :
                        stopBackground();
                        GameState = 52;
                    break;

                    case 59 :
                        GameState = 59;
                        worldTicks = 0;
                    break;

                    case 55 :
                        stopBackground();

                        // The saved dungeon is cleared before the high score is compared, so a
                        // finished run cannot be resumed.
                        activePlayer.resetSaveGame("dungeon");

                        if (myPlayer.plScore > activePlayer.highScore)
                            activePlayer.highScore = myPlayer.plScore;

                        // Only single-player scores are uploaded. The stored high score still
                        // updates in co-op.
                        if (!myWorld.isCoop)
                            uploadHighscore(activePlayer.highScore);

                        if (activePlayer.useMusic) {
                            myGameOver.play();
                            myGameOver.setVolume(0.7f);
                        }

                        GameState = 55;
                        worldTicks = 0;
                    break;


                    case 61 :
                        GameState = 61;
                        menuSelected = 0;
                        // Queues 55 so that the next completed fade up leads to the game-over
                        // state.
                        nextState = 55;
                    break;
                }
            }
        }

        renderScene();
    }

    //***************************************************************
    //FOG or dark basement
    //***************************************************************
    public final void removeFog(int px, int py, int lightSize) {
        // Callers pass tile coordinates (centre pixel >>4). Doubling converts them to fog cells,
        // two per tile across and down. For example x=100 gives (106>>4)=6, which becomes cell 12.
        px <<=1; py<<=1;
        // columns spreading out to the left and right of the light source
        int lx = px;
        int rx = px+1;
        int sy;
        int ey = py+24;
        int light;
        if (ey>64) ey = 64;
        int tilesFogged = 0;

        // Falloff step per squared fog-cell distance. lightSize 8 gives v=4, so light drops to 0
        // at squared distance 64 (8 cells). lightSize 16 gives v=2, reaching 0 at squared distance
        // 128 (about 11 cells).
        int v = 256 / (lightSize<<3);

        int tx = 0;

        // Sweeps 24 columns to each side. lx walks left from px and rx walks right from px+1, and
        // the same squared step tx is used for both.
        for (int x = 0; x < 24; x++) {
            tx = x*x;

            //left
            if (lx>=0 && lx<64) {

                sy = py - 24;
                if (sy < 0) sy = 0;

                // y can reach ey, which is capped at 64. The y>=64 skip keeps the index inside the
                // 4096-entry grid.
                for (int y = sy; y <= ey; y++) {
                    if (y<0) continue;
                    if (y>=64) continue;


                    if (y<py)
                        tilesFogged = py - y;
                    else
                        tilesFogged = y - py;

                    // The centre cell gives 256, clamped below to 255. Cells out of reach go
                    // negative and are never written, because fogMap was cleared to 0 this frame.
                    // Light is only raised, so the two co-op lights combine by taking the brighter
                    // value.
                    light = 256 - ((tx + tilesFogged * tilesFogged) * v);

                    if (light>255) light = 255;

                    if (light > myWorld.fogMap[lx + (y * (64))]) {
                        // Only cells that pass isEdge or have a render-map value of 48 or more are
                        // lit. Every other cell stays at the 0 set at the start of the frame.
                        if (myWorld.isEdge(lx >> 1, y >> 1) || myWorld.getTileRenderMap(lx >> 1, y >> 1) >= 48)
                            myWorld.fogMap[lx + (y * (64))] = light;
                    }
                }
            }
            lx--;

            // right
            if (rx>=0 && rx<64) {
                sy = py - 24;
                if (sy < 0) sy = 0;

                for (int y = sy; y <= ey; y++) {
                    if (y<0) continue;
                    if (y>=64) continue;

                    if (y<py)
                        tilesFogged = py - y;
                    else
                        tilesFogged = y - py;

                    light = 256 - ((tx + tilesFogged * tilesFogged) * v);

                    if (light>255) light = 255;

                    if (light > myWorld.fogMap[rx + (y * (64))]) {

                        if (myWorld.isEdge(rx >> 1, y >> 1) || myWorld.getTileRenderMap(rx >> 1, y >> 1) >= 48)
                            myWorld.fogMap[rx + (y * (64))] = light;
                    }
                }
            }
            rx++;
        }
    }

    /**
     * Marks every fx, monster and bullet slot free for reuse. Sprites are left alone because
     * GameLoop clears them each frame.
     */
    public static final void destroyMap() {
        for (int i=fxList.length-1;i>=0;i--) {
            fxList[i].deleted=true;
        }

        for (int i=monsterList.length-1;i>=0;i--) {
            monsterList[i].deleted=true;
        }

        for (int i=bulletList.length-1;i>=0;i--) {
            bulletList[i].deleted=true;
        }

        System.gc();
    }

    /**
     * First-fit reuse of a deleted slot, re-initialised in place. Returns null when all 512 slots
     * are live, so callers must check the result.
     */
    public static final Monster monsterAdd(int mType, int aX, int aY, int mSpriteSet, int mSubType) {
        int sID=0;

        // reuse the first free slot
        for (;sID<monsterList.length && monsterList[sID].deleted==false;sID++);
        if (sID<monsterList.length) {
            monsterList[sID].init(mType, aX, aY, mSpriteSet, mSubType, myWorld);

            return monsterList[sID];
        }

        return null;
    }
    
    /**
     * Deletes only types 2, 8 and 13 strictly inside a 192-pixel square around player one. A
     * monster exactly 96 away is kept, and player two's position is ignored.
     */
    public void monsterRemoveNearPlayer() {

        for (int i=0;i<monsterList.length;i++) {
            if (!monsterList[i].deleted) {
                if (monsterList[i].x > myPlayer.x-96) {
                    if (monsterList[i].x < myPlayer.x+96) {
                        if (monsterList[i].y > myPlayer.y-96) {
                            if (monsterList[i].y < myPlayer.y+96) {
                                if (monsterList[i].myType==2 || monsterList[i].myType==8
                                        || monsterList[i].myType==13) {

                                    monsterList[i].deleted=true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that ignores deleted slots, so a freed slot never counts as added.
     */
    public boolean isMonsterAdded(int mType, int mSubType) {
        for (int i=0;i<monsterList.length;i++) {
            if (monsterList[i].deleted) continue;
            if (monsterList[i].myType==mType && monsterList[i].subType==mSubType) return true;
        }
        return false;
    }


}
