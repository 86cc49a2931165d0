/*
 * Models every non-player object of a dungeon level as one mutable record whose behaviour is
 * chosen by myType and subType: chasing enemies, large walkers, loot, shop items, doors, exits,
 * traps and talking figures. init turns a slot into a given object at a tile or pixel position,
 * choosing its size, sprite-sheet frame, energy scaled by the dungeon level and a starting
 * aiState; update then runs one frame of that type's state machine, driven by aiState and the
 * general timer aiCountDown; hit applies a bullet and returns a per-type boolean. Movement uses
 * fixed point in sixteenths of a pixel with tile collision against the TileMap. Results leave the
 * object through calls into the map, the two players and myCanvas, and through flags such as died,
 * visible and the sound booleans. init must run before update, and update does nothing while the
 * object lies outside the camera rectangle.
 */
package com.galsaria.infdungeon;

public class Monster {



    /**
     * Values for myType. init and update both switch on them; hit has its own case for every value
     * except mPICKUP, mDOOR, mORB and mACID, which take its default branch.
     */
    final public static int mPICKUP=0,
            mALTAR=1,
            mSKULL=2,
            mITEM=3,
            mDOOR=4,
            mEXIT=5,
            mFLAME=6,
            mORB=7,
            mCYCLOP=8,
            mSPIKES=9,
            mWALLSPIKE=10,
            mAVATAR=11,
            mROCKO=12,
            mFLAMEHEAD=13,
            mSWITCH=14,
            mKRAKEN=15,
            mMEETSPAWN=16,
            mFLAMERTURRET=17,
            mMEETBOY=18,
            mMEETBOYTINY=19,
            mACID=20;

    /**
     * Size in pixels, used as the contact box against the player and for tile collision. Some
     * types change it while running: the wall spike grows h from 7 to 13 to 24 and back, and the
     * statue avatar becomes 16 by 48 once risen.
     */
    int w,h;
    /**
     * x and y are pixel positions, a tile index times 16 for objects placed by tile. floatX and
     * floatY hold the same position times 16 so that speeds, also kept in sixteenths of a pixel,
     * can move by fractions: with xSpeed 20, floatX grows by 20 per step and x, taken as
     * floatX>>4, advances 5 pixels every 4 steps. targetX and targetY mean different things per
     * type: a pixel goal, a tile coordinate, or a counter.
     */
    int x,y,floatX,floatY, targetX,targetY, startX, startY, ySpeed,xSpeed, xIncrease, yIncrease, myDirection, maxSpeed;
    /**
     * SpriteSet selects the sheet and xOffset/yOffset the pixel origin of the current frame in it;
     * nearly every animation here works by rewriting these two offsets. animDelay counts the
     * updates left before the next frame change, and several types reuse it as a plain timer.
     */
    int SpriteSet, xOffset, yOffset,xOffsetAdd,animDelay, animIncrease, animSpeed;
    /**
     * visible false hides the object, and several branches of hit refuse damage while it is false,
     * so hidden enemies cannot be shot before they appear.
     */
    boolean visible, firstpass;
    /**
     * Draw opacity from 0 to 255; init sets 255 and orbs lower it to 190.
     */
    int alpha;

    /**
     * myType is one of the m constants. subType picks the variant, and init often rewrites it:
     * negative skull and meet-boy values are flipped, skull codes 100 and 101 become 1 and 5,
     * avatar codes are decremented, and orbs collapse to 0 or 1.
     */
    int myType,subType;
    /**
     * maxEnergy is chosen in init and copied into energy at its end; hit lowers energy. The value
     * 999 marks objects the default branch of hit leaves untouched. hitCount is set to 2 by a
     * counted hit and counts down once per on-camera update; while it is above 0 many types draw
     * from a flash row of the sheet.
     */
    int energy, hitCount, maxEnergy;
    /**
     * aiState selects the current step of the type's state machine and aiCountDown is its timer;
     * talking avatars reuse aiCountDown as the index of the current speech line. playerTargetID
     * records which player last damaged the object, and for orbs which player collects it.
     */
    int aiState,aiCountDown, playerTargetID;

    /**
     * died marks the object as finished; update and hit set it, and only init and a failed shop
     * purchase in update clear it again.
     */
    boolean died, hasPlayer;
    /**
     * Speech line ids for avatars, read through getSpeech; a negative entry ends the list. The
     * array always has 5 entries and doCopy copies exactly 5.
     */
    int[] charSpeech;

    // sound hooks
    boolean doShoot, doHitSound, doMoveSound, doExplodeSound, doFallSound;


    /**
     * Starts true and is set false by init, so a freshly constructed object counts as an unused
     * slot until it is initialised.
     */
    boolean deleted=true;

    /**
     * Only the speech array is allocated here; every other field keeps Java's default until init
     * or doCopy fills it.
     */
    public Monster(){

        charSpeech = new int[5];
    }

    /**
     * Copies every instance field of tmp into this object. charSpeech is copied entry by entry
     * into this object's own array rather than taking tmp's reference, so later edits to one
     * object's speech do not show in the other; tmp's array must have at least 5 entries.
     */
    public final void doCopy(Monster tmp){
        w=tmp.w;
        h=tmp.h;
        x=tmp.x;
        y=tmp.y;
        floatX=tmp.floatX;
        floatY=tmp.floatY;
        targetX=tmp.targetX;
        targetY=tmp.targetY;
        startX=tmp.startX;
        startY=tmp.startY;
        ySpeed=tmp.ySpeed;
        xSpeed=tmp.xSpeed;
        xIncrease=tmp.xIncrease;
        yIncrease=tmp.yIncrease;
        myDirection=tmp.myDirection;
        maxSpeed=tmp.maxSpeed;
        SpriteSet=tmp.SpriteSet;
        xOffset=tmp.xOffset;
        yOffset=tmp.yOffset;
        xOffsetAdd=tmp.xOffsetAdd;
        animDelay=tmp.animDelay;
        animIncrease=tmp.animIncrease;
        animSpeed=tmp.animSpeed;
        visible=tmp.visible;
        firstpass=tmp.firstpass;
        alpha=tmp.alpha;
        myType=tmp.myType;
        subType=tmp.subType;
        energy=tmp.energy;
        hitCount=tmp.hitCount;
        maxEnergy=tmp.maxEnergy;
        aiState=tmp.aiState;
        aiCountDown=tmp.aiCountDown;
        playerTargetID=tmp.playerTargetID;
        died=tmp.died;
        hasPlayer=tmp.hasPlayer;
        deleted=tmp.deleted;


        // The pre-decrement makes the loop visit indexes 4, 3, 2, 1 and 0 and stop once i reaches
        // -1.
        int i=5;
        while (--i >= 0){
            charSpeech[i] = tmp.charSpeech[i];
        }

        doShoot=tmp.doShoot;
        doHitSound=tmp.doHitSound;
        doMoveSound=tmp.doMoveSound;
        doExplodeSound=tmp.doExplodeSound;
        doFallSound=tmp.doFallSound;
    }

    /**
     * Resets this slot and sets it up as a new object of type mType. aX and aY are tile
     * coordinates for most types and are shifted left by 4 into pixels, but skull codes 100 and
     * 101, orbs and the tiny meet boy take them as pixel coordinates. myWorld supplies the dungeon
     * level used to scale energy and is written to by some types; this must run before update,
     * which reads the fields set here.
     */
    public void init(int mType, int aX, int aY, int mSpriteSet, int mSubType, TileMap myWorld){

        deleted=false;
        firstpass=true;

        myType = mType;
        subType = mSubType;
        // Tile to pixel: tile (3,5) becomes pixel (48,80), since each tile is 16 pixels wide.
        x = aX << 4;
        y = aY << 4;
        // startX and startY keep the tile coordinates; the wall spike later writes and clears the
        // world tile at exactly this spot.
        startX = aX;
        startY = aY;
        // Default goal is the object's own pixel position; many type branches below overwrite it
        // with -1, a tile coordinate or a counter.
        targetX = x;
        targetY = y;
        SpriteSet = mSpriteSet;
        visible = true;
        alpha = 255;

        // Every flag left from a previous use of this slot is cleared so no stale sound request or
        // death carries over into the new object.
        aiState=0;
        died = false;
        hasPlayer = false;
        doHitSound = false;
        doShoot = false;
        doMoveSound = false;
        doExplodeSound = false;
        doFallSound = false;


        // Zeroed first so that types whose branch sets no energy, such as the wall spike, switch,
        // acid and most avatar codes, start with 0.
        energy = 0;
        maxEnergy = 0;
        hitCount = 0;

        // Each branch sets size, sprite frame, energy and starting aiState for its type; an
        // unknown type keeps only the common values set above.
        switch (myType) {
            case mALTAR:
                w = 16;
                h = 16;

                // Altar frame column is subType times 16, so subType 2 draws from xOffset 32.
                xOffset = subType << 4;
                yOffset = 0;

                startX=aX;
                startY=aY;
                aiState=0;
                // Random delay before the first idle action, and 32 energy before it is destroyed.
                aiCountDown=32+myCanvas.getRandom(32);
                maxEnergy = 32;

                break;

            case mSKULL:
                w = 12;
                h = 12;
                // targetX -1 means no wander goal yet; update picks a new one whenever it is
                // negative.
                targetX = -1;
                targetY = -1;
                // Skulls start active in state 2; the negative-code branch below sends them to
                // hidden state 0 instead.
                aiState = 2;
                // negative sub type: appear once on screen
                if (subType<0){
                    subType = -subType;
                    aiState = 0;
                    aiCountDown=16;
                }


                maxEnergy = 2;
                // Each code sets top speed, in sixteenths of a pixel per step, and base energy;
                // the default branch covers code 1 and any code without its own case.
                switch (subType){
                    default:
                        maxSpeed=20;
                        // Dungeon level 4 gives 3+4 = 7 energy.
                        maxEnergy=3+myWorld.dungeonLevel;
                        break;

                    case 100:
                        subType = 1;
                        // Code 100 behaves as code 1 but takes aX and aY as pixel coordinates,
                        // replacing the tile shift done above.
                        x = aX;
                        y = aY;
                        maxSpeed = 20;
                        maxEnergy = 4+myWorld.dungeonLevel;
                        break;


                    case 2:
                        maxSpeed=48;
                        maxEnergy = 2+myWorld.dungeonLevel;
                        break;

                    case 3:
                        // Eyeball variant: its first shot check comes after 4 updates, its speed
                        // grows with depth and it draws from sheet 8.
                        aiCountDown = 4;
                        maxSpeed = 16+myWorld.dungeonLevel;
                        // dungeonLevel>>2 is a quarter of the level, rounded down, so level 10
                        // gives 16+2 = 18.
                        maxEnergy = 16+(myWorld.dungeonLevel>>2);
                        SpriteSet = 8;
                        break;

                    case 5:
                        aiCountDown = 4;
                        maxSpeed = 24;
                        // dungeonLevel>>1 halves the level: level 10 gives 16+5 = 21.
                        maxEnergy = 16+(myWorld.dungeonLevel>>1);
                        break;

                    case 6:
                        aiCountDown = 4;
                        maxSpeed = 32;
                        maxEnergy = 16+(myWorld.dungeonLevel>>1);
                        break;

                    case 4:
                        aiCountDown = 6;
                        maxSpeed = 16;
                        // Works out to the level plus 8, so level 2 gives 10.
                        maxEnergy = 12+myWorld.dungeonLevel-4;
                        break;

                    case 7:
                        maxSpeed=48;
                        maxEnergy = 8+myWorld.dungeonLevel;
                        // Random starting drift in steps of 8 sixteenths on each axis; the state
                        // is forced active so this variant moves at once even with a negative
                        // code.
                        xSpeed = (myCanvas.getRandom(4)-2)<<3;
                        ySpeed = (myCanvas.getRandom(4)-2)<<3;
                        aiState = 2;
                        break;

                    case 101:
                        // Code 101 behaves as code 5 but at a pixel position.
                        subType = 5;
                        aiCountDown = 4;
                        maxSpeed = 24;
                        maxEnergy = 16+(myWorld.dungeonLevel>>1);
                        x = aX;
                        y = aY;
                        break;


                }

                // Extra energy from level 9 on: (level>>3)<<1 adds 2 for levels 9 to 15 and 4 for
                // levels 16 to 23.
                if (myWorld.dungeonLevel>8){
                    maxEnergy += ((myWorld.dungeonLevel>>3)<<1);
                }


                // Hidden skulls are worth double. Trace for code -2 at level 10: subType becomes
                // 2, aiState 0, energy 2+10 = 12, plus 2 for depth = 14, doubled to 28; in coop
                // mode the block after the switch doubles it again to 56.
                if (aiState==0){
                    maxEnergy<<=1;
                }

                // Sprite column per variant, two 12-pixel frames each: 1 gives 0, 2 gives 24, 4
                // gives 48, 5 gives 72, 6 gives 96. Variant 3 has no column in this row, hence the
                // subType-2 branch for higher values.
                if (subType<3){
                    xOffset = (subType-1)*24;
                }else{
                    xOffset = (subType-2)*24;
                }
                yOffset = 16;
                if (subType==3) {
                    // random eyeball
                    xOffset = (myCanvas.getRandom(3))*12;
                    // Starting frame 0, 12 or 24; xIncrease points away from the nearest end so
                    // the ping-pong in update starts moving inward.
                    if (xOffset==24){
                        xIncrease=-12;
                    }else xIncrease = 12;
                    yOffset = 96;
                }else{
                    if (subType==7){
                        // orb
                        xOffset = 98+(myCanvas.getRandom(2))*12;
                        // Starts on frame 98 or 110 in row 96, the two frames update then
                        // alternates between.
                        yOffset = 96;
                    }
                }
                break;

            case mPICKUP:
                w = 12;
                h = 12;

                // Sub types 1 to 6 use row 12 from column 84 up to 144; all others use row 24
                // counted from sub type 7, so sub type 9 draws from column 24.
                if (subType>0 && subType<7){
                    xOffset = 72+subType*12;
                    yOffset = 12;
                }else{
                    xOffset = (subType-7)*12;
                    yOffset = 24;
                }

                // Pickup remembers its own tile coordinates.
                targetX = x >> 4;
                targetY = y >> 4;
                maxEnergy = 2;
                // ySpeed and yIncrease seed the bobbing that update runs in shops; the final
                // energy of 999 below leaves the pickup untouched by the default branch of hit.
                ySpeed = 0;
                yIncrease = -8;
                maxEnergy = 999;
                aiState = 0;
                // Random start for the timer so pickups on one screen do not act in step.
                aiCountDown = myCanvas.getRandom(48);
                break;

            case mCYCLOP:
                w = 24;
                h = 24;
                // Shift the 24-pixel sprite so it sits centred over its 16-pixel tile and stands 8
                // pixels up.
                x -= 4;
                y -= 8;
                // Tile coordinates of the spawn point, passed as the position of the wake-up
                // effect.
                targetX = aX;
                targetY = aY;
                aiState = 0;
                aiCountDown=16;
                // Stays hidden, and immune to hits, until a player comes near.
                visible = false;
                switch (subType){
                    default:
                        maxSpeed = 16;
                        // Default variant: 160 plus 4 per level, so 200 at level 10.
                        maxEnergy = 160+(myWorld.dungeonLevel<<2);
                        xOffset = 0;
                        yOffset = 0;
                        break;
                    case 3:
                        maxSpeed = 8;
                        // Variant 3 is slower and tougher and uses the frames from column 192.
                        maxEnergy = 200+(myWorld.dungeonLevel*3);
                        xOffset = 192;
                        yOffset = 0;
                        break;
                    case 2:
                        maxSpeed = 24;
                        maxEnergy = 200+(myWorld.dungeonLevel*3);
                        xOffset = 0;
                        yOffset = 120;
                        break;
                }
                break;

            case mROCKO:
                w = 24;
                h = 24;
                // Shift the 24-pixel sprite over its tile; targetY keeps this y as the ground line
                // a jump lands back on.
                x-=4;
                y-=13;
                targetX = x;
                targetY = y;

                aiState = 0;
                aiCountDown=16;
                visible = false;
                maxSpeed = 16;
                // 180 plus 8 per level, so 260 at level 10.
                maxEnergy =180+(myWorld.dungeonLevel<<3);
                xOffset = 72;
                yOffset = 0;
                break;


            case mFLAMERTURRET:

                w = 16;
                h = 16;
                // Sub type 0 starts in warm-up state 0 and any other in state 2, so neighbouring
                // turrets can fire their two pairs of directions out of phase.
                if (subType==0){
                    aiState=0;
                    aiCountDown=48;
                }else{
                    aiState=2;
                    aiCountDown=48;
                }
                xOffset = 104;
                yOffset = 0;
                // Writes value 1 into the world at the turret's own tile, the same value the wall
                // spike writes while extended.
                myWorld.put(aX,aY, 1);
                break;

            case mAVATAR:
                w = 12;
                h = 12;

                // Decremented first, so the codes tested below are one lower than those passed in:
                // 99 reaches case 98, 104 reaches case 103.
                subType--;
                aiState=0;
                aiCountDown=0;
                // Default speech list: one line with id 1, then -1 to end it.
                charSpeech[0]=1;
                charSpeech[1]=-1;

                switch (subType){
                    default:
                        break;

                    case 98:
                        // Caged figure: state 200 in update, and hit takes one energy per hit, so
                        // 4 hits free it.
                        aiState=200;
                        maxEnergy=4;
                        break;

                    case 99:
                        w = 46;
                        h = 29;
                        xOffset = 39;
                        yOffset = 0;
                        // State 999 makes update write value 1 into three tiles in a row from
                        // targetX and return at once, with no animation.
                        aiState = 999;
                        targetX = aX;
                        targetY = aY;
                        x+=2;
                        y-=12;
                        break;

                    case 100:
                        xOffset = 72;
                        yOffset = 0;

                        charSpeech[0]=1;
                        charSpeech[1]=-1;


                        // Setting subType to 3 makes it skip the random look below; update then
                        // animates between columns 72 and 84, because 3 times 24 is 72.
                        subType = 3;
                        y-=8;
                        x+=4;
                        break;

                    case 101:
                        xOffset = 85;
                        yOffset = 0;
                        w = 32;
                        h = 48;
                        // Fountain: state 300, and energy starts at 0 because update reuses it as
                        // the fill counter.
                        aiState=300;
                        y+=8;
                        targetX = aX;
                        targetY = aY;
                        maxEnergy = 0;
                        break;

                    case 102:
                        xOffset = 16;
                        yOffset = 50;
                        y+=4;
                        w = 16;
                        h = 14;
                        // targetY starts at 6 and is used as the statue's rise height, counted up
                        // to 38 and back down in update.
                        targetY=6;
                        aiState=310;
                        break;

                    case 103:
                        xOffset = 39;
                        yOffset = 30;
                        w = 24;
                        h = 48;
                        // Only animDelay runs in state 320.
                        aiState=320;




                }


                // regular avatars get a random look
                if (subType<99 && subType!=3){

                    // Any decremented code under 99 other than 3, including the caged 98, gets one
                    // of three looks. A draw equal to 3 is lowered to 2, so xOffset ends at 0, 24
                    // or 48.
                    subType = myCanvas.getRandom(3);

                    if (subType==3) subType--;
                    xOffset = (subType)*24;
                    yOffset = 0;

                }


                break;


            case mITEM:
                w = 12;
                h = 12;

                xOffset = subType * 12;
                yOffset = 0;

                // Items sit 2 pixels right to centre the 12-pixel sprite in its tile.
                x+=2;

                targetX = x >> 4;
                targetY = y >> 4;
                maxEnergy = 2;
                ySpeed = 0;
                yIncrease = -8;
                maxEnergy = 999;
                // In a shop, items are raised 8 pixels; update then bobs them.
                if (myWorld.inShop){
                    y-=8;
                }
                aiState = 0;
                aiCountDown = myCanvas.getRandom(48);
                break;

            case mDOOR:
                w = 16;
                h = 16;

                maxEnergy = 999;

                if (subType==0){
                    // The render map is indexed as column plus row times 32. The tile value is
                    // then split into a frame on an 8-column sheet: value 13 gives xOffset
                    // (13&7)*16 = 80 and yOffset (13>>3)*16 = 16.
                    targetX = myWorld.renderMap[aX + (aY<<5)];
                    xOffset = (targetX & 7)<<4;
                    yOffset = (targetX>>3)<<4;
                    aiState=0;
                    // targetX/targetY are reused for the door's tile coordinates, which update
                    // writes to.
                    targetX=aX;
                    targetY=aY;
                }else{
                    if (subType==1){
                       // secret
                        w = 48;
                        // Invisible 48 by 48 trigger area; aiCountDown 1 marks that the first
                        // entry has not yet happened.
                        h = 48;
                        visible = false;
                        aiState=10;
                        aiCountDown=1;
                    }
                }
                break;

            case mEXIT:
                w = 16;
                h = 16;
                xOffset = 96;
                yOffset = 80;

                aiState=0;

                // Negative sub types pick special exits: -1 the shop door in state 6, -2 the
                // one-way exit in state 7, -3 the quest door in state 8. Others stay closed in
                // state 0.
                if (subType==-1){
                    yOffset = 96;
                    xOffset = 80;
                    aiState = 6;
                }else{
                    if (subType==-2){
                        yOffset = 96;
                        aiState = 7;
                    }else{
                        if (subType==-3){
                            yOffset = 96;
                            xOffset = 80;
                            aiState = 8;
                        }
                    }
                }

                // Tile coordinates; update compares the player's centre column against targetX.
                targetX = aX;
                targetY = aY;
                maxEnergy = 999;
                break;

            case mFLAME:
                w = 16;
                h = 16;
                visible = false;
                aiState = 0;
                aiCountDown = 0;
                // Centred over its tile; the 16 energy lets update emit flames while energy stays
                // above 0.
                y+=2;
                x+=7;
                maxEnergy = 16;
                break;

            case mSPIKES:

                w = 7;
                h = 12;

                // Nudge the 7 by 12 spike into place for each wall orientation; other sub types
                // keep the tile corner.
                switch (subType){
                    default:
                        break;
                    case 1:
                        x+=9;
                        break;
                    case 0:
                        x+=1;
                        y-=5;
                        break;
                    case 2:
                        x+=3;
                        y+=4;
                        break;
                }

                xOffset = 78;
                yOffset = 0;

                aiState=0;
                aiCountDown=64+myCanvas.getRandom(64);
                // Random wait of at least 64 before anything happens; 32 energy once armed.
                maxEnergy = 32;
                break;

            case mWALLSPIKE:
                startX = aX;
                startY = aY;
                x+=2;
                y-=8;

                w = 13;
                h = 7;

                aiState = 0;
                // Random first wait in multiples of 16, so wall spikes in one room fire at
                // different times.
                aiCountDown = myCanvas.getRandom(4)<<4;


                xOffset = 0;
                yOffset = 0;
                break;

            case mORB:
                // Orbs are spawned at pixel positions, not tiles.
                x=aX;
                y=aY;

                // Most draws give the 2 by 2 orb and some the larger 4 by 4 one.
                if (myCanvas.getRandom(4)>2){
                    w=4;
                    h=4;
                    xOffset=33;
                    yOffset=25;
                }else{
                    w=2;
                    h=2;
                    xOffset=34;
                    yOffset=26;
                }


                // negative sub type: health orb, otherwise experience orb
                playerTargetID=subType;
                // A negative sub type makes a health orb drawn 4 pixels further right, with
                // playerTargetID holding the magnitude; otherwise an experience orb whose
                // playerTargetID is the sub type as given.
                if (subType<0){
                    xOffset+=4;
                    playerTargetID=-subType;
                    subType =1;
                }else{
                    subType=0;
                }


                // 96 updates of life; update makes it fly at its player and pays out once the
                // timer runs out even if it never arrives.
                aiState=0;
                alpha=190;
                aiCountDown=96;
                break;


            case mFLAMEHEAD:
                w = 12;
                h = 12;
                targetX = -1;
                targetY = -1;

                aiState = 0;
                // Sets the retarget timer to expire on the first active update.
                aiCountDown=1;
                switch (subType){
                    case 1:
                        maxSpeed = 20;
                        maxEnergy = 64;
                        xOffset = 72;
                        yOffset = 96;
                        break;

                    default:
                        maxSpeed = 20;
                        // 16 per level capped at 64: level 3 gives 48, level 5 gives 80 cut to 64.
                        maxEnergy = myWorld.dungeonLevel<<4;
                        if (maxEnergy>64){
                            maxEnergy=64;
                        }
                        // Frame 36, 48 or 60; at 60 the ping-pong in update starts moving down.
                        xOffset = 36+(myCanvas.getRandom(3)*12);
                        if (xOffset==60){
                            xIncrease=-12;
                        }else{
                            xIncrease=12;
                        }
                        yOffset = 96;
                        break;
                }
                // Beyond level 8 half the level is added after the cap: level 10 gives 64+5 = 69.
                if (myWorld.dungeonLevel>8){
                    maxEnergy += (myWorld.dungeonLevel>>1);
                }
                break;

            case mSWITCH:

                // Only sub type 0 is set up; other switch sub types keep size 0 and do nothing in
                // update.
                switch (subType){
                    default:
                        break;

                    case 0:
                        w = 16;
                        h = 16;
                        visible = false;
                        aiState = 0;
               }

                break;

            case mKRAKEN:
                w=16;
                h=47;
                aiState=0;
                aiCountDown=0;
                xOffset=133;
                yOffset=152;
                // 40 plus 10 per level, so 140 at level 10.
                maxEnergy=40+(myWorld.dungeonLevel*10);
                break;

            case mMEETSPAWN:
                w=16;
                h=12;

                // Starts on frame 32 or 48, the two frames update alternates.
                xOffset=32+(myCanvas.getRandom(2)*16);
                yOffset=4;
                aiState=0;
                aiCountDown=0;
                maxEnergy=16+myWorld.dungeonLevel;
                break;


            case mMEETBOY:
                w = 12;
                h = 12;
                targetX = -1;
                targetY = -1;
                aiState = 2;
                if (subType<0){
                    subType = -subType;
                    aiState = 0;
                    aiCountDown=16;
                }

                // Sets the wind-up to 4 for both signs, replacing the 16 set by the negative
                // branch.
                aiCountDown = 4;
                maxSpeed = 24;
                // Level 12: 24+3 = 27, plus (12>>2)<<1 = 6 gives 33, doubled to 66 if hidden.
                maxEnergy =24+(myWorld.dungeonLevel>>2);

                if (myWorld.dungeonLevel>8){
                    maxEnergy += ((myWorld.dungeonLevel>>2)<<1);
                }


                if (aiState==0){
                    maxEnergy<<=1;
                }
                xOffset = 98;
                yOffset = 144;
                break;

            case mMEETBOYTINY:

                w = 7;
                h = 5;

                // Pixel coordinates, replacing the tile shift.
                x = aX;
                y = aY;

                xOffset = 122;
                yOffset = 144;

                aiState = 2;

                maxEnergy = 12;
                maxSpeed = 48;

                break;

            case mACID:
                w=24;
                h=14;
                xOffset=0;
                yOffset=242;
                // Kept invisible; update draws it through effects every frame instead.
                visible=false;

                break;


            default:
                break;
        }


        // these sub types get double energy in coop mode
        if (myWorld.isCoop){
            // This tests subType whatever myType is. It runs after every per-type branch, so it
            // also catches types whose subType was remapped to 2, 8, 12 or 18 above. An unhurtable
            // 999 is kept as it is.
            if ((subType==2 || subType==12 || subType==8 || subType==18) && maxEnergy!=999){
                maxEnergy+=maxEnergy;
            }
        }

        // Chasers that spawn inside a solid tile are marked dead at once.
        if (myType==mSKULL || myType==mMEETBOY || myType == mMEETBOYTINY){
            // check in solid
            if (myWorld.isSolid(x>>4, y>>4)){
                died = true;
            }
        }



        // Full energy after all type and coop adjustments.
        energy = maxEnergy;

        // animSpeed is not set by init, so this takes whatever value the field already holds.
        animDelay = animSpeed;
        // Seeded last so every per-type pixel nudge above also reaches the fixed-point copy;
        // otherwise the first move would jump back to the unadjusted spot.
        floatX = x<<4;
        floatY = y<<4;
    }

    /**
     * While aiState is 0 or 1 this returns the charSpeech entry at aiCountDown, which in talking
     * state 1 is the current line index; every later state yields -1.
     */
    public int getSpeech(){
        if (aiState>1){
            return -1;
        }else{
            return charSpeech[aiCountDown];
        }
    }

    /**
     * Runs one frame for this object. It first checks the camera, then picks the player to act on,
     * then runs the type's state machine, which may move the object, add effects and bullets
     * through myCanvas, write tiles into myWorld, hurt or reward a player, and set the result
     * flags.
     */
    public void update(TileMap myWorld, Player myPlayer, Player myPlayer2, int displayW){

        boolean tmpInCam=false;

        // Runs before the camera test, so pickups add their effect every frame even while off
        // screen.
        if (myType==mPICKUP){
            myCanvas.fxAdd(x, y, FX.fLIGHTBEAM, 0);
        }


        // Inside the camera rectangle counts from w pixels left of it and h above it, so a partly
        // visible object still updates: with worldOffsetX 100 and w 12, any x from 88 qualifies.
        if (x>=myWorld.worldOffsetX-w && y >= myWorld.worldOffsetY-h && x < myWorld.worldOffsetX+myWorld.displayW && y < myWorld.worldOffsetY+myWorld.displayH){
            tmpInCam=true;
        }

        // Off-camera objects are frozen entirely, including their timers and hitCount.
        if (!tmpInCam) return;

        boolean hitPlayer = false;
        Player tmpPlayer=myPlayer;

        // in coop, target the nearest living player
        if (myWorld.isCoop){
            // Manhattan distance to each player: x gap plus y gap.
            int tmpA = Math.abs(myPlayer.x-x);
            int tmpB = Math.abs(myPlayer.y-y);

            int tmpC = Math.abs(myPlayer2.x-x);
            int tmpD = Math.abs(myPlayer2.y-y);

            // A dead player gets 10000 added so the living one wins the comparison.
            if (myPlayer.died) tmpA += 10000;
            if (myPlayer2.died) tmpC += 10000;

            // Ties go to player 1. Player 1 at gaps 30 and 40 sums to 70, player 2 at 20 and 20
            // sums to 40, so player 2 is chosen unless dead.
            if ((tmpD+tmpC) < (tmpB+tmpA) && !myPlayer2.died){
                tmpPlayer = myPlayer2;
            }else{
                tmpPlayer = myPlayer;
            }

        }


        // Overlap test that uses this object's own w and h for the player's size too; several
        // types below replace it with their own box.
        if (tmpPlayer.x+w >= x && tmpPlayer.x < x+w && tmpPlayer.y+h >= y && tmpPlayer.y < y+h){
            hitPlayer = true;
        }

        // Counts down only while on camera, so the flash shows for the two on-camera updates after
        // a hit.
        if (hitCount>0){
            hitCount--;
        }

        switch (myType){


            // Orbs fly to a player and pay out on touch or when their time runs out.
            case mORB:
                // playerTargetID overrides the nearest-player choice: 1 and 3 pick player 1, 2 and
                // 4 player 2. Values 3 and 4 also recheck contact with the player taken as 12 by
                // 12 instead of the orb's own small size.
                if (playerTargetID==1){
                    tmpPlayer=myPlayer;
                }else if (playerTargetID==2){
                    tmpPlayer=myPlayer2;
                }else if (playerTargetID==3){
                    tmpPlayer=myPlayer;
                    hitPlayer=false;
                    if (tmpPlayer.x+12 >= x && tmpPlayer.x < x+w && tmpPlayer.y+12 >= y && tmpPlayer.y < y+h){
                        hitPlayer = true;
                    }
                }else if (playerTargetID==4){
                    tmpPlayer=myPlayer2;
                    hitPlayer=false;
                    if (tmpPlayer.x+12 >= x && tmpPlayer.x < x+w && tmpPlayer.y+12 >= y && tmpPlayer.y < y+h){
                        hitPlayer = true;
                    }
                }

                // fly toward the player
                if (x>tmpPlayer.x){
                    // Each axis accelerates by 16 toward the player and stops growing at 96, which
                    // is 6 pixels per update. When aligned on that axis it brakes by 8, so from 96
                    // it takes 12 aligned updates to stop.
                    if (xSpeed>-96){
                        xSpeed-=16;
                    }
                }else if (x<tmpPlayer.x){
                    if (xSpeed<96){
                        xSpeed+=16;
                    }
                }else if (xSpeed>0){
                    xSpeed-=8;
                }else if (xSpeed<0){
                    xSpeed+=8;
                }

                if (y>tmpPlayer.y){
                    if (ySpeed>-96){
                        ySpeed-=16;
                    }
                }else if (y<tmpPlayer.y){
                    if (ySpeed<96){
                        ySpeed+=16;
                    }
                }else if (ySpeed>0){
                    ySpeed-=8;
                }else if (ySpeed<0){
                    ySpeed+=8;
                }

                // Fixed point to pixels after both axes have been updated.
                floatX+=xSpeed;
                floatY+=ySpeed;
                x=floatX>>4;
                y=floatY>>4;

                if (aiCountDown>0){
                    aiCountDown--;
                }

                // Touching the player or running out its 96-update life both pay out and end the
                // orb.
                if (hitPlayer || aiCountDown==0){
                    // Experience orbs give 1 point; classes above 1 always get a second point,
                    // classes 0 and 1 only when worldAge is a multiple of 3. Health orbs give 1
                    // health.
                    if (subType==0){
                        tmpPlayer.addExperience(1);
                        if (tmpPlayer.plClass>1){
                            tmpPlayer.addExperience(1);
                        }else if (tmpPlayer.plClass<2 && myWorld.worldAge%3==0){
                            tmpPlayer.addExperience(1);
                        }
                    }else{
                        tmpPlayer.addHealth(1);
                    }
                    died=true;
                }
                break;

            // Acid never moves; it hurts the chosen player and draws its surface and splashes as
            // effects.
            case mACID:
                hitPlayer=false;
                // Uses its own overlap test with the acid's box pulled in by 3 pixels at the sides
                // and 2 at top and bottom.
                if (tmpPlayer.x+24 >= x+3 && tmpPlayer.x < x+w-3 && tmpPlayer.y+14 >= y+2 && tmpPlayer.y+3 < y+h-2){
                    hitPlayer = true;
                }
                if (hitPlayer){
                    tmpPlayer.hitByMonster(this);
                }
                myCanvas.fxAdd(x,y,FX.fACID,0);
                if (myCanvas.getRandom(24)>12){
                    // Occasional extra splash at a random spot along its width.
                    myCanvas.fxAdd(x+myCanvas.getRandom(w)-2,y+5+myCanvas.getRandom(3),FX.fACID,1);
                }
                break;


            // Skulls: hidden until on screen, winding up, active chase, and knocked back.
            case mSKULL:
                // A skull pushed into a solid tile dies at once, before any state runs.
                if (myWorld.isSolid(x>>4, y>>4)){
                    died = true;
                    break;
                }
                switch (aiState){
                    default:
                        break;

                    case 0:
                        visible = false;
                        // Appears only once its point is strictly inside the camera, a tighter
                        // test than the update gate, so it pops in on screen rather than at the
                        // edge.
                        if (x>myWorld.worldOffsetX && y > myWorld.worldOffsetY && x<myWorld.worldOffsetX+myWorld.displayW && y<myWorld.worldOffsetY+myWorld.displayH){
                            aiState=1;
                            visible = true;

                            myCanvas.fxAdd(x,y,FX.fENERGYSPOT,-1);

                            // Spawn sound only when within 64 pixels of the target player.
                            if (x>=(tmpPlayer.x-64) && (x<=tmpPlayer.x+64) && (y>=tmpPlayer.y-64) && (y<tmpPlayer.y+64)) {
                                doMoveSound = true;
                            }
                        }
                        break;

                    case 1:
                        // wind up to attack
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=2;
                        break;

                    // Active: animate, steer, clamp, move with collision, shoot, then check
                    // contact.
                    case 2: {
                            // A frame change every 5 updates, 4 of delay then the flip. Variants 1
                            // and 2 alternate between (subType-1)*24 and 12 more, so variant 1
                            // between 0 and 12.
                            if (animDelay>0){
                                animDelay--;
                            }else if (subType<3){
                                if (xOffset == ((subType-1)*24)){
                                    xOffset = (12+(subType-1)*24);
                                }else{
                                    xOffset = ((subType-1)*24);
                                }
                                animDelay = 4;
                            }else{
                                // The eyeball ping-pongs 0, 12, 24, 12, 0 with a change every 3
                                // updates.
                                if (subType==3){
                                    xOffset += xIncrease;
                                    if (xOffset==24){
                                        xIncrease = -12;
                                    }else{
                                        if (xOffset==0){
                                            xIncrease=12;
                                        }
                                    }
                                    animDelay = 2;
                                }else{
                                    if (subType==7){
                                        if (xOffset == 98){
                                            xOffset=110;
                                        }else{
                                            xOffset = 98;
                                        }
                                        animDelay = 4;
                                    }else {
                                        // Variants 4 to 6 alternate between (subType-2)*24 and 12
                                        // more, so variant 5 between 72 and 84.
                                        if (xOffset == ((subType - 2) * 24)) {
                                            xOffset = (12 + (subType - 2) * 24);
                                        } else {
                                            xOffset = ((subType - 2) * 24);
                                        }
                                        animDelay = 4;
                                    }
                                }
                            }

                            // While the target is cloaked every variant wanders instead of
                            // hunting.
                            if (tmpPlayer.hasCloack>0){

                                // wander around while the player is cloaked
                                if (targetX<0 || animDelay==0){
                                    // New goal up to 64 pixels around the skull's own position;
                                    // animDelay is restarted as the wander timer, so the goal also
                                    // changes whenever it runs out.
                                    targetX = x+myCanvas.getRandom(128)-64;
                                    targetY = y+myCanvas.getRandom(128)-64;
                                    animDelay = 8+myCanvas.getRandom(16);
                                }

                                // Speed is the raw pixel distance to the goal; the clamp below
                                // turns it into at most maxSpeed sixteenths per step.
                                xSpeed = targetX-x;
                                ySpeed = targetY-y;

                                // Within 8 pixels on both axes the goal is dropped, so a new one
                                // is picked next update.
                                if (x>targetX-8 && x<targetX+8&& y>targetY-8 && y<targetY+8){
                                   targetX=-1;
                                }

                            }else {
                                // Variants 2 and 7 head straight at the player.
                                if (subType == 2 || subType == 7) {
                                    xSpeed = tmpPlayer.x - x;
                                    ySpeed = tmpPlayer.y - y;
                                }else{
                                    if (subType==3){
                                        // The eyeball accelerates by 4 per update toward the
                                        // player up to 16, so it drifts and overshoots instead of
                                        // locking on.
                                        if (tmpPlayer.x>x && xSpeed<16){
                                            xSpeed+=4;
                                        }else if (tmpPlayer.x<x && xSpeed>-16){
                                            xSpeed-=4;
                                        }
                                        if (tmpPlayer.y>y && ySpeed<16){
                                            ySpeed+=4;
                                        }else if (tmpPlayer.y<y && ySpeed>-16){
                                            ySpeed -= 4;
                                        }
                                    }else{
                                        if (subType==4){
                                            // Variant 4 aims at a point 32 pixels short of the
                                            // player on its own side, so it hovers at that range
                                            // to shoot.
                                            if (tmpPlayer.x > x){
                                                xSpeed = (tmpPlayer.x-32)-x;
                                            }else{
                                                xSpeed = (tmpPlayer.x+32)-x;
                                            }
                                            if (tmpPlayer.y > y){
                                                ySpeed = (tmpPlayer.y-32)-y;
                                            }else{
                                                ySpeed = (tmpPlayer.y+32)-y;
                                            }
                                        }else{
                                            if (subType==5){
                                                // Variant 5 keeps 64 pixels away the same way.
                                                if (tmpPlayer.x > x){
                                                    xSpeed = (tmpPlayer.x-64)-x;
                                                }else{
                                                    xSpeed = (tmpPlayer.x+64)-x;
                                                }
                                                if (tmpPlayer.y > y){
                                                    ySpeed = (tmpPlayer.y-64)-y;
                                                }else{
                                                    ySpeed = (tmpPlayer.y+64)-y;
                                                }
                                            }else {
                                                // All other variants close to 5 pixels short of the
                                                // player.
                                                if (tmpPlayer.x > x) {
                                                    xSpeed = (tmpPlayer.x - 5) - x;
                                                } else {
                                                    xSpeed = (tmpPlayer.x + 5) - x;
                                                }
                                                if (tmpPlayer.y > y) {
                                                    ySpeed = (tmpPlayer.y - 5) - y;
                                                } else {
                                                    ySpeed = (tmpPlayer.y + 5) - y;
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            // Clamp both axes to maxSpeed: a player 100 pixels to the right with
                            // maxSpeed 20 gives xSpeed 100 cut to 20, which is 1.25 pixels per
                            // applied step.
                            if (xSpeed<-maxSpeed){
                                xSpeed=-maxSpeed;
                            }else{
                                if (xSpeed>maxSpeed){
                                    xSpeed=maxSpeed;
                                }
                            }

                            if (ySpeed<-maxSpeed){
                                ySpeed=-maxSpeed;
                            }else{
                                if (ySpeed>maxSpeed){
                                    ySpeed=maxSpeed;
                                }
                            }

                            // Pick the facing row by horizontal direction, then the flash row
                            // while hitCount is set: 108 or 96 for variant 7, plus 24 when
                            // flashing; 28 or 16 plus 40 for the others.
                            if (subType==7){

                                if (xSpeed<0){
                                    yOffset = 108;
                                }else{
                                    yOffset = 96;
                                }
                                if (hitCount>0){
                                    yOffset+=24;
                                }
                            }else {
                                if (subType != 3) {
                                    if (xSpeed < 0) {
                                        yOffset = 28;
                                    } else {
                                        yOffset = 16;
                                    }
                                    if (hitCount > 0) {
                                        yOffset += 40;
                                    }
                                } else {
                                    // The eyeball has no facing; only the flash changes its row.
                                    if (hitCount > 0) {
                                        yOffset = 108;
                                    } else {
                                        yOffset = 96;
                                    }
                                }
                            }


                            // slight delay on movement
                            if (myCanvas.getRandom(24)<12){
                                // The vertical move applies only when the random draw is under 12,
                                // so skulls stutter instead of gliding.
                                floatY+=ySpeed;
                            }
                            // y is refreshed from floatY even when floatY did not change this
                            // update.
                            y = floatY>>4;
                            // Columns tested are pulled in by 1 pixel so a skull exactly aligned
                            // with a tile edge does not test the neighbour column: x 32 with w 12
                            // gives columns (33>>4) = 2 and (43>>4) = 2.
                            int tileLeft=(x+1)>>4;
                            int tileRight=(x+w-1)>>4;

                            // check above and below
                            if (ySpeed<0){
                                // which tile to check
                                int tileY = (y)>>4;
                                // Moving up: if the tile row under the top edge blocks either
                                // column, snap the top to the bottom of that tile and stop
                                // vertical motion.
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)+16;
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }else{
                                if (ySpeed>0){
                                    // Moving down tests the row under the bottom edge. With y 37
                                    // and h 12 the row is 49>>4 = 3; if blocked, y becomes 48-12 =
                                    // 36 and floatY is resynced so the next step starts there.
                                    int tileY = (y+h)>>4;
                                    if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                        y=(tileY<<4)-h;
                                        floatY=y<<4;
                                        ySpeed=0;
                                    }
                                }
                            }

                            // slight delay on movement
                            if (myCanvas.getRandom(24)<12){
                                // Horizontal moves after the vertical one, so the row span below
                                // uses the already corrected y.
                                floatX+=xSpeed;
                            }
                            x = floatX>>4;

                            int tileTop=(y+1)>>4;
                            int tileBottom=(y+h-1)>>4;

                            // Same snap on the x axis against the left or right edge column.
                            if (xSpeed<0) {
                                int tx = (x) >> 4;
                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x = (tx<<4)+16;
                                    floatX = x<<4;
                                    xSpeed=0;
                                }
                            }else{
                                if (xSpeed>0){
                                    int tx = (x+w) >> 4;

                                    if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                        x = (tx<<4)-w;
                                        floatX = x<<4;
                                        xSpeed=0;
                                    }
                                }
                            }

                            // Player 1 is told about the skull every active update, whichever
                            // player is the target; the boolean result is not used here.
                            myPlayer.monsterNear(this,myWorld);

                            // No shooting and no shot-timer countdown while the target is cloaked.
                            if (tmpPlayer.hasCloack==0){
                                if (aiCountDown>0){
                                    aiCountDown--;
                                }else if (tmpPlayer.x > (x - 64) && tmpPlayer.x < (x + 64) && tmpPlayer.y > (y - 64) && tmpPlayer.y < (y + 64)) {
                                    // shoot at player

                                    doShoot=false;
                                    switch (subType) {
                                        default:
                                            break;

                                            // Variant 4 fires a fire bullet every 25 updates,
                                            // variant 5 an energy bullet every 33, variant 6 a
                                            // fire bullet with argument 6 instead of 2 every 17,
                                            // each aimed by the pixel offset to the player.
                                            case 4:
                                                aiCountDown=24;
                                                myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRE, x, y, 2, tmpPlayer.x-x, tmpPlayer.y-y);
                                                doShoot=true;

                                                break;

                                            case 5:
                                                aiCountDown=32;
                                                myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bENERGY, x, y, 2, tmpPlayer.x-x, tmpPlayer.y-y);
                                                doShoot=true;

                                                break;

                                            case 6:
                                                aiCountDown = 16;
                                                myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRE, x, y, 6, tmpPlayer.x-x, tmpPlayer.y-y);
                                                doShoot = true;
                                                break;
                                    }
                                }
                            }

                            if (myWorld.isCoop){
                                myPlayer2.monsterNear(this,myWorld);
                            }

                            // Contact damage is a random chance per update for most variants;
                            // variant 4 always hurts on contact.
                            if (hitPlayer){

                                switch ( subType){
                                    default:
                                        if (myCanvas.getRandom(24)>18){
                                            tmpPlayer.hitByMonster(this);
                                        }
                                        break;

                                    // Variant 2 is a one-time charger: on contact it may hurt the
                                    // player and always dies, with energy set to 999.
                                    case 2:
                                        if (myCanvas.getRandom(24)>12){
                                            tmpPlayer.hitByMonster(this);
                                        }
                                        died = true;
                                        energy=999;
                                        break;

                                    // The eyeball also raises doShoot when its contact lands.
                                    case 3:
                                        if (myCanvas.getRandom(24)>16){
                                            tmpPlayer.hitByMonster(this);
                                            doShoot = true;
                                        }
                                        break;

                                    case 4:
                                        tmpPlayer.hitByMonster(this);
                                        break;
                                }
                            }
                        }
                        break;
                    // knocked back, slow down and slide along walls
                    case 3:
                        // Knocked back: both players are still told about the skull.
                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }
                        // Speeds halve each update, so a push of 64 gives 32, 16, 8, 4, 2, 1 and
                        // then 0; the arithmetic shift keeps a speed of -1 at -1.
                        ySpeed>>=1;
                        xSpeed>>=1;

                        // No random stutter here; the slide applies every update with the same
                        // collision as state 2.
                        floatY+=ySpeed;
                        y = floatY>>4;
                        int tileLeft=(x+1)>>4;
                        int tileRight=(x+w-1)>>4;

                        // check above and below
                        if (ySpeed<0){
                            // which tile to check
                            int tileY = (y)>>4;
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y=(tileY<<4)+16;
                                floatY=y<<4;
                                ySpeed=0;
                            }
                        }else{
                            if (ySpeed>0){
                                int tileY = (y+h)>>4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)-h;
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }
                        }

                        floatX+=xSpeed;
                        x = floatX>>4;

                        int tileTop=(y+1)>>4;
                        int tileBottom=(y+h-1)>>4;

                        if (xSpeed<0) {
                            int tx = (x) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){

                                x = (tx<<4)+16;
                                floatX = x<<4;
                                xSpeed=0;
                            }
                        }else{
                            if (xSpeed>0){
                                int tx = (x+w) >> 4;

                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){

                                    x = (tx<<4)-w;
                                    floatX = x<<4;
                                    xSpeed=0;
                                }
                            }
                        }

                        // Only variant 7 changes its row while sliding.
                        if (subType==7){

                            if (xSpeed<0){
                                yOffset = 108;
                            }else{
                                yOffset = 96;
                            }
                            if (hitCount>0){
                                yOffset+=24;
                            }
                        }
                        // When the knockback timer runs out the skull returns to the chase state
                        // from rest.
                        if (aiCountDown>0){
                            aiCountDown--;
                        }else{
                            aiState=2;
                            xSpeed=0;
                            ySpeed=0;
                        }
                        break;
                }

                break;

            // Pressure switch, sub type 0: up, pressed, and waiting to reset.
            case mSWITCH:
                switch (subType){
                    default:
                        break;

                    case 0:
                        switch (aiState) {
                            default:
                                break;


                            case 0:
                                // check if player is on top
                                myWorld.putRendermap(x>>4,y>>4, 72);
                                // Pressed when the player stands on it and the world's
                                // triggerReset is not negative; the statue avatar sets it to -1
                                // once every trigger is done, which locks all switches.
                                if (hitPlayer && myWorld.triggerReset>=0) {
                                    aiState=1;
                                    doMoveSound = true;
                                    myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,14);
                                }
                                break;

                            case 1:
                                // While held it keeps drawing render value 73; stepping off arms
                                // the world's triggerReset at 200.
                                myWorld.putRendermap(x>>4,y>>4, 73);
                                if (!hitPlayer){
                                    aiState=2;
                                    myWorld.triggerReset=200;
                                }
                                break;

                            case 2:
                                // Pops up again only once triggerReset has reached 0 and not all
                                // triggers are set.
                                if (myWorld.triggerReset==0 && !myWorld.triggersSet){
                                    aiState = 0;
                                    doMoveSound = true;
                                }
                                break;

                        }
                        break;
                }

                break;


            case mMEETSPAWN:
                // The spawn keeps writing value 2 into its tile while alive, unless that tile
                // holds 9; on death it writes 0 under the same rule.
                if (myWorld.getTile(x>>4,y>>4)!=9){
                    myWorld.put(x>>4, y>>4, 2);
                }
                if (hitCount>0){
                    yOffset=44;
                }else{
                    yOffset=4;
                }
                // Frame alternates 32 and 48 with a random gap between changes.
                if (animDelay>0){
                    animDelay--;
                }else{
                    if (xOffset==32){
                        xOffset=48;
                    }else{
                        xOffset=32;
                    }
                    animDelay=4+myCanvas.getRandom(4);
                }

                myPlayer.monsterNear(this,myWorld);

                if (myWorld.isCoop){
                    myPlayer2.monsterNear(this,myWorld);
                }
                // State 999 comes from hit when energy runs out.
                if (aiState==999){
                    if (myWorld.getTile(x>>4,y>>4)!=9){
                        myWorld.put(x>>4, y>>4, 0);

                    }
                    died = true;
                }
                break;


            // Flame turret cycle: warm up, fire one pair of directions for 24 updates, warm up,
            // fire the other pair, repeat.
            case mFLAMERTURRET:
                switch (aiState){
                    default:
                        break;

                    case 0:

                        // The screen shakes during the last 8 updates of each warm-up.
                        if (aiCountDown<8){
                            myWorld.shakeCountDown=12;
                        }
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // The first warm-up lasts 48 from init; later ones 24.
                        aiState=1;
                        aiCountDown=24;
                        break;

                    case 2:
                        if (aiCountDown<8){
                            myWorld.shakeCountDown=12;
                        }
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=3;
                        aiCountDown=24;
                        break;

                    case 1:
                        if (aiCountDown>0){
                            aiCountDown--;
                            // Two bullets per update with direction arguments 0 and 2; state 3
                            // uses 1 and 3.
                            myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRETURRET, x, y, 0, 0, 0);
                            myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRETURRET, x, y, 2, 0, 0);

                            // flame bullet
                            if (aiCountDown%4==0){
                                doShoot=true;
                            }
                            break;
                        }
                        aiState=2;
                        aiCountDown=24;
                        break;

                    case 3:
                        if (aiCountDown>0){
                            aiCountDown--;
                            myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRETURRET, x, y, 1, 0, 0);
                            myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRETURRET, x, y, 3, 0, 0);
                            if (aiCountDown%4==0){
                                doShoot=true;
                            }
                            break;
                        }
                        aiState=0;
                        aiCountDown=24;
                        break;

                }
                break;


            // Tiny meet boy: always in chase state 2.
            case mMEETBOYTINY:
                switch (aiState) {
                    default:
                        break;

                    case 2:
                        // Heads straight at the player, clamped to 48, which is 3 pixels per
                        // applied step.
                        xSpeed = tmpPlayer.x - x;
                        ySpeed = tmpPlayer.y - y;

                        if (x>targetX-8 && x<targetX+8&& y>targetY-8 && y<targetY+8){
                            targetX=-1;
                        }

                        if (xSpeed<-maxSpeed){
                            xSpeed=-maxSpeed;
                        }else{
                            if (xSpeed>maxSpeed){
                                xSpeed=maxSpeed;
                            }
                        }

                        if (ySpeed<-maxSpeed){
                            ySpeed=-maxSpeed;
                        }else{
                            if (ySpeed>maxSpeed){
                                ySpeed=maxSpeed;
                            }
                        }

                        // The flash frame sits 7 pixels below the normal one.
                        yOffset=144;
                        if (hitCount>0){
                            yOffset+=7;
                        }


                        // slight delay on movement
                        if (myCanvas.getRandom(24)<12){
                            floatY+=ySpeed;
                        }
                        y = floatY>>4;
                        int tileLeft=(x+1)>>4;
                        int tileRight=(x+w-1)>>4;

                        // check above and below
                        if (ySpeed<0){
                            // which tile to check
                            int tileY = (y)>>4;
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y=(tileY<<4)+16;
                                floatY=y<<4;
                                ySpeed=0;
                            }
                        }else{
                            if (ySpeed>0){
                                int tileY = (y+h)>>4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)-h;
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }
                        }

                        // slight delay on movement
                        if (myCanvas.getRandom(24)<12){
                            floatX+=xSpeed;
                        }
                        x = floatX>>4;

                        int tileTop=(y+1)>>4;
                        int tileBottom=(y+h-1)>>4;

                        if (xSpeed<0) {
                            int tx = (x) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                x = (tx<<4)+16;
                                floatX = x<<4;
                                xSpeed=0;
                            }
                        }else{
                            if (xSpeed>0){
                                int tx = (x+w) >> 4;

                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x = (tx<<4)-w;
                                    floatX = x<<4;
                                    xSpeed=0;
                                }
                            }
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        // Contact always hurts.
                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }

                        break;
                }
                break;


            // Meet boy: hidden until in view, wind-up, then random wandering with contact damage;
            // it never steers at the player.
            case mMEETBOY:
                switch (aiState){
                    default:
                        break;

                    case 0:
                        visible = false;
                        if (x>myWorld.worldOffsetX && y > myWorld.worldOffsetY && x<myWorld.worldOffsetX+myWorld.displayW && y<myWorld.worldOffsetY+myWorld.displayH){
                            aiState=1;
                            visible = true;

                            myCanvas.fxAdd(x,y,FX.fENERGYSPOT,-1);

                            if (x>=(tmpPlayer.x-64) && (x<=tmpPlayer.x+64) && (y>=tmpPlayer.y-64) && (y<tmpPlayer.y+64)) {
                                doMoveSound = true;
                            }
                        }
                        break;

                    case 1:
                        // wind up to attack
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=2;

                        break;

                    case 2:

                        // Frames 98 and 110 alternate.
                        if (animDelay>0){
                            animDelay--;
                        }else{
                            if (xOffset == 98){
                                xOffset = 110;
                            }else{
                                xOffset = 98;
                            }
                            animDelay = 4;
                        }

                        // Wander goal within 64 pixels of itself; it changes when reached or when
                        // animDelay, reused as the wander timer, runs out.
                        if (targetX<0 || animDelay==0){
                            targetX = x+myCanvas.getRandom(128)-64;
                            targetY = y+myCanvas.getRandom(128)-64;
                            animDelay = 8+myCanvas.getRandom(16);
                        }

                        xSpeed = targetX-x;
                        ySpeed = targetY-y;

                        if (x>targetX-8 && x<targetX+8&& y>targetY-8 && y<targetY+8){
                            targetX=-1;
                        }

                        if (xSpeed<-maxSpeed){
                            xSpeed=-maxSpeed;
                        }else{
                            if (xSpeed>maxSpeed){
                                xSpeed=maxSpeed;
                            }
                        }

                        if (ySpeed<-maxSpeed){
                            ySpeed=-maxSpeed;
                        }else{
                            if (ySpeed>maxSpeed){
                                ySpeed=maxSpeed;
                            }
                        }

                        // Facing rows 156 left and 144 right, 24 lower while flashing.
                        if (xSpeed<0){
                            yOffset = 156;
                        }else{
                            yOffset = 144;
                        }
                        if (hitCount>0){
                            yOffset+=24;
                        }

                        // slight delay on movement
                        if (myCanvas.getRandom(24)<12){
                            floatY+=ySpeed;
                        }
                        y = floatY>>4;
                        int tileLeft=(x+1)>>4;
                        int tileRight=(x+w-1)>>4;

                        // check above and below
                        if (ySpeed<0){
                            // which tile to check
                            int tileY = (y)>>4;
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y=(tileY<<4)+16;
                                floatY=y<<4;
                                ySpeed=0;
                            }
                        }else{
                            if (ySpeed>0){
                                int tileY = (y+h)>>4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)-h;
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }
                        }

                        // slight delay on movement
                        if (myCanvas.getRandom(24)<12){
                            floatX+=xSpeed;
                        }
                        x = floatX>>4;

                        int tileTop=(y+1)>>4;
                        int tileBottom=(y+h-1)>>4;

                        if (xSpeed<0) {
                            int tx = (x) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                x = (tx<<4)+16;
                                floatX = x<<4;
                                xSpeed=0;
                            }
                        }else{
                            if (xSpeed>0){
                                int tx = (x+w) >> 4;

                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x = (tx<<4)-w;
                                    floatX = x<<4;
                                    xSpeed=0;
                                }
                            }
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        // Touch always hurts.
                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                }
                break;

            // Doors: state 0 closed until touched, state 1 after touching, state 10 the secret
            // area.
            case mDOOR:
                switch (aiState){

                    default:
                        break;

                    case 0:
                        if (hitPlayer){
                            aiState=1;
                        }
                        // Every update the door's tile in the render map is set to 9, both before
                        // and after the touch.
                        myWorld.putRendermap(targetX, targetY, 9);
                        break;

                    case 1:
                        myWorld.putRendermap(targetX, targetY, 9);
                        break;

                    case 10:
                        // secret area
                        if (hitPlayer){
                            // Entering shows the secret once and sets isInSecret so it is not
                            // shown again each frame.
                            if (!myWorld.isInSecret){
                                myWorld.showSecret();
                            }
                            myWorld.isInSecret=true;
                            // First entry only: raises doShoot and stores the entering player's
                            // class in subType.
                            if (aiCountDown>0){
                                doShoot=true;
                                aiCountDown=0;
                                subType=myPlayer.plClass;
                            }
                            break;
                        }
                        // Leaving hides the secret, also only once.
                        if (myWorld.isInSecret){
                            myWorld.hideSecret();
                        }
                        myWorld.isInSecret=false;
                        break;

                }


                break;

            // Flame head: hidden until on screen, then hovering attacks around the player.
            case mFLAMEHEAD:
                switch (aiState){
                    default:
                        break;

                    case 0:
                        visible = false;
                        if (x>myWorld.worldOffsetX && y > myWorld.worldOffsetY && x<myWorld.worldOffsetX+myWorld.displayW && y<myWorld.worldOffsetY+myWorld.displayH){
                            aiState=1;
                            visible = true;

                            myCanvas.fxAdd(x,y,FX.fENERGYSPOT,-1);

                            if (x>=(tmpPlayer.x-64) && (x<=tmpPlayer.x+64) && (y>=tmpPlayer.y-64) && (y<tmpPlayer.y+64)) {
                                doMoveSound = true;
                            }
                        }
                        break;

                    case 1:

                        // Sub type 0 ping-pongs 36, 48, 60 with a change every 3 updates.
                        if (subType==0){
                            if (animDelay>0){
                                animDelay--;
                            }else{
                                xOffset+=xIncrease;
                                if (xOffset==60){
                                    xIncrease=-12;
                                }else if (xOffset==36){
                                    xIncrease=12;
                                }
                                animDelay=2;
                            }
                        }

                        // pick a random spot around the player
                        if (targetX<0){
                            // Goal within 64 pixels of the target player, kept until reached or
                            // until the timer expires.
                            targetX = tmpPlayer.x+myCanvas.getRandom(128)-64;
                            targetY = tmpPlayer.y+myCanvas.getRandom(128)-64;
                        }
                        xSpeed = targetX-x;
                        ySpeed = targetY-y;

                        // aiCountDown is both the retarget timer and the shot cooldown. While the
                        // player is visible it drops here and again in the shot code below: from 8
                        // it reads 6, 4, 2, 0 at the ends of the next four updates, and the fifth
                        // update fires and drops the goal, one shot every 5 updates.
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        }

                        // && binds before ||, so the goal resets on a zero timer or on arriving
                        // within 8 pixels.
                        if (aiCountDown==0 || x>targetX-8 && x<targetX+8&& y>targetY-8 && y<targetY+8){
                            targetX=-1;
                        }

                        if (xSpeed < -maxSpeed) {
                            xSpeed = -maxSpeed;
                        } else {
                            if (xSpeed > maxSpeed) {
                                xSpeed = maxSpeed;
                            }
                        }

                        if (ySpeed < -maxSpeed) {
                            ySpeed = -maxSpeed;
                        } else {
                            if (ySpeed > maxSpeed) {
                                ySpeed = maxSpeed;
                            }
                        }

                        if (hitCount > 0) {
                            yOffset = 108;
                        }else{
                            yOffset = 96;
                        }

                        // Unlike skulls, flame heads move every update with no random skip.
                        floatY += ySpeed;
                        y = floatY >> 4;
                        int tileLeft = (x + 1) >> 4;
                        int tileRight = (x + w - 1) >> 4;

                        // check above and below
                        if (ySpeed < 0) {
                            // which tile to check
                            int tileY = (y) >> 4;
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y = (tileY << 4) + 16;
                                floatY = y << 4;
                                ySpeed = 0;
                            }
                        } else {
                            if (ySpeed > 0) {
                                int tileY = (y + h) >> 4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y = (tileY << 4) - h;
                                    floatY = y << 4;
                                    ySpeed = 0;
                                }
                            }
                        }

                        floatX += xSpeed;
                        x = floatX >> 4;

                        int tileTop = (y + 1) >> 4;
                        int tileBottom = (y + h - 1) >> 4;

                        if (xSpeed < 0) {
                            int tx = (x) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                x = (tx << 4) + 16;
                                floatX = x << 4;
                                xSpeed = 0;
                            }
                        } else {
                            if (xSpeed > 0) {
                                int tx = (x + w) >> 4;

                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x = (tx << 4) - w;
                                    floatX = x << 4;
                                    xSpeed = 0;
                                }
                            }
                        }


                        // Fires only while the target is not cloaked; sub types 1 and 0 differ
                        // only in the fifth bullet argument, 1 versus 0.
                        if (tmpPlayer.hasCloack==0){
                            switch (subType) {
                                default:
                                    break;

                                case 1:
                                    if (aiCountDown > 0) {
                                        aiCountDown--;
                                        break;
                                    }
                                    aiCountDown = 8;
                                    myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFLAME, x, y, 1, 0, 0);

                                    break;

                                case 0:
                                    if (aiCountDown > 0) {
                                        aiCountDown--;
                                        break;
                                    }
                                    aiCountDown = 8;
                                    myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFLAME, x, y, 0, 0, 0);

                                    break;
                            }
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }
                        // Contact always hurts.
                        if (hitPlayer){

                            switch (subType){
                                default:
                                    tmpPlayer.hitByMonster(this);
                                    break;

                                case 0:
                                    tmpPlayer.hitByMonster(this);
                                    break;
                            }
                        }

                        break;


                    case 999: // dead
                        // In state 999 it leaves a flame effect 4 pixels above and ends.
                        myCanvas.fxAdd(x, y-4, FX.fFLAME, 0);
                        died=true;
                        break;
                }

                break;

            // Exits: locked doors needing keys, the shop door, a one-way exit and the quest door.
            case mEXIT:
                // Special exits show a sign effect, passed 1, 2 or 3.
                if (subType==-1 || subType==-2 || subType==-3){
                    myCanvas.fxAdd(x, y, FX.fEXITSIGN, -subType);
                }

                switch (aiState){
                    default:
                        break;

                    case 0:
                        // closed, check if hit and opened
                        if (aiCountDown>0) {
                            aiCountDown--;
                        }

                        hitPlayer=false;
                        // The column test uses the player's centre: player x 37 gives (37+6)>>4 =
                        // 2, matching an exit at tile column 2.
                        if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX)){
                            if (tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+5){
                                hitPlayer = true;
                            }
                        }


                        // Only positive sub types act as locked doors.
                        if (subType>0) {

                            // Opens when a living target player is in its column from 1 pixel
                            // above to 24 pixels past its bottom and player 1 holds a key; the key
                            // is spent later in state 3.
                            if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX) && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+24 && myPlayer.plKeys>0) {
                                aiState=1;
                                aiCountDown=10;
                                xOffset = 80;
                            }else{
                                // Without a key the locked message shows, at most once per 49
                                // updates.
                                if (((tmpPlayer.x+6)>>4==targetX) && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+24 && aiCountDown==0) {
                                    myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,0);
                                    aiCountDown=48;
                                }
                            }
                        }
                        break;

                    // One update to start the door effect; state 2 then waits out the 10 set on
                    // opening.
                    case 1:
                        myCanvas.fxAdd(x,y,FX.fDOOR,0);
                        aiState=2;
                        break;

                    case 2:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=3;
                        // The tile is cleared to 0 only after the door animation.
                        myWorld.put(x>>4, y>>4, 0);
                        break;

                    case 3:
                        // Through the opened door: a living player in its column with y from the
                        // exit's y to 3 below.
                        hitPlayer=false;
                        if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX)){
                            if (tmpPlayer.y+12 >= y+12 && tmpPlayer.y < y+4){
                                hitPlayer = true;
                            }
                        }
                        // Only a standing player passes; doShoot reports it, state 99 ends the
                        // exit's work and useKey is called with this sub type.
                        if (hitPlayer && tmpPlayer.xSpeed==0 && tmpPlayer.ySpeed==0){
                            doShoot=true;
                            aiState=99;
                            myPlayer.useKey(subType);
                        }
                        break;

                    case 6: // shop door
                        // Shop door: once the world marks the shop closed it moves to state 98
                        // with tile value 1 and the closed frame.
                        if (myWorld.shopClosed){
                            aiState=98;
                            xOffset=96;
                            myWorld.put(x>>4, y>>4, 1);
                            break;
                        }
                        // Open: tile 0 each update, and a standing player in the doorway raises
                        // doShoot on every such update.
                        myWorld.put(x>>4, y>>4, 0);
                        hitPlayer=false;
                        if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX)){
                            if (tmpPlayer.y+12 >= y && tmpPlayer.y < y+4){
                                hitPlayer = true;
                            }
                        }
                        if (hitPlayer && tmpPlayer.xSpeed==0 && tmpPlayer.ySpeed==0){
                            doShoot=true;
                        }
                        break;


                    // One-way exit: same doorway test but reports once and moves to state 99.
                    case 7:
                        myWorld.put(x>>4, y>>4, 0);
                        hitPlayer=false;

                        if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX)){
                            if (tmpPlayer.y+12 > y && tmpPlayer.y < y+4){
                                hitPlayer = true;
                            }
                        }
                        if (hitPlayer && tmpPlayer.xSpeed==0 && tmpPlayer.ySpeed==0){
                            doShoot=true;
                            aiState=99;
                        }
                        break;

                    // Quest door: shut while the world has a current quest.
                    case 8: // quest door
                        if (myWorld.currentQuest){
                            aiState=98;
                            xOffset=96;
                            myWorld.put(x>>4, y>>4, 1);
                            break;
                        }
                        myWorld.put(x>>4, y>>4, 0);
                        hitPlayer=false;
                        if ((tmpPlayer.plHealth>0) && ((tmpPlayer.x+6)>>4==targetX)){
                            if (tmpPlayer.y+12 > y && tmpPlayer.y < y+4){
                                hitPlayer = true;
                            }
                        }
                        if (hitPlayer && tmpPlayer.xSpeed==0 && tmpPlayer.ySpeed==0){
                            doShoot=true;
                        }
                        break;

                    // Shows the message, then returns to closed state 0.
                    case 10:
                        myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,0);
                        aiState=0;
                        break;

                    // Terminal state that only spends the timer.
                    case 98:
                        if (aiCountDown>0){
                            aiCountDown--;
                        }
                        break;
                }
                break;

            // Pickups: bob in shops, collected on touch.
            case mPICKUP:
                hitPlayer=false;
                if (myWorld.inShop){
                    // bob up and down in the shop
                    floatY+=ySpeed;
                    // ySpeed swings between -32 and 32 in steps of 8, turning once past 24 either
                    // way, so the pickup rises and sinks a few pixels.
                    ySpeed+=yIncrease;
                    if (ySpeed>24){
                        yIncrease=-8;
                    }else if (ySpeed<-24){
                        yIncrease=8;
                    }
                    y = floatY>>4;
                    // The shop box reaches 16 pixels below so a player standing under the raised
                    // item can take it.
                    if (tmpPlayer.x+12 >= x-3 && tmpPlayer.x < x+w+3 && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+16){
                        hitPlayer = true;
                    }
                }else{
                    if (tmpPlayer.x+12 >= x-3 && tmpPlayer.x < x+w+3 && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+5){
                        hitPlayer = true;
                    }
                }

                switch (aiState){
                    default:
                        break;

                    case 0:
                        // Loot is counted on player 1's total whichever player touched it.
                        if (hitPlayer){
                            died = true;
                            myPlayer.plTotalLoot++;
                        }
                        break;
                }
                break;

            // Altar: idle, destroyed and blinking, then exploding.
            case mALTAR:
                switch (aiState){
                    default:
                        break;

                    case 0:
                        // While intact it keeps writing value 2 into its tile.
                        myWorld.put(x>>4, y>>4, 2);
                        myCanvas.fxAdd(x+7, y+8, FX.fALTARSHINE, 0);
                        break;

                    case 999:
                        // destroyed, blink before exploding
                        if (aiCountDown>0){
                            aiCountDown--;
                            // Blinks faster as the 48-update fuse burns: period 8 above 16, period
                            // 4 above 8, then every other update; each blink-on also raises
                            // doHitSound.
                            if (aiCountDown>16){
                                if (aiCountDown%8<4){
                                    yOffset=40;
                                }else{
                                    yOffset=0;
                                }
                            }else if (aiCountDown>8){
                                if (aiCountDown%4<2){
                                    yOffset=40;
                                }else{
                                    yOffset=0;
                                }
                            }else if (aiCountDown%2==1){
                                yOffset=40;
                            }else{
                                yOffset=0;
                            }

                            if (yOffset==40){
                                doHitSound=true;
                            }
                            // Debris each fuse update at a random spot in its box shifted 8 pixels
                            // up and left.
                            myCanvas.fxAdd(x+myCanvas.getRandom(w)-8, y+myCanvas.getRandom(h)-8, FX.fDEBRI, 1);
                            break;
                        }
                        // 12 updates of explosion follow.
                        aiState=1000;
                        aiCountDown=12;
                        break;

                    // Each explosion update clears its tile, shakes, hides it and adds one twirl
                    // and four particles; after 12 it dies, with doExplodeSound raised throughout.
                    case 1000:
                        doExplodeSound=true;
                        myWorld.put(x>>4, y>>4, 0);
                        myWorld.shakeCountDown=24;
                        visible=false;
                        if (aiCountDown>0){
                            aiCountDown--;
                            myCanvas.fxAdd(x+myCanvas.getRandom(w)-8, y+myCanvas.getRandom(h)-8, FX.fTWIRL, 1);
                            int i=4;
                            while (--i>=0){
                                myCanvas.fxAdd(x+myCanvas.getRandom(w), y+myCanvas.getRandom(h), FX.fPARTICLE, 0);
                            }
                            break;
                        }
                        died=true;
                        break;
                }

                // Flash row while hit, only before destruction begins.
                if (aiState<999){
                    if (hitCount>0){
                        yOffset=40;
                    }else{
                        yOffset=0;
                    }
                }
                break;

            // Flame: every 4th update adds one flame effect jittered by a pixel, while energy
            // stays positive.
            case mFLAME:
                if (aiCountDown>0){
                    aiCountDown--;
                    break;
                }
                aiCountDown=3;
                if (energy>0){
                    myCanvas.fxAdd(x+myCanvas.getRandom(3)-1, y, FX.fFLAME, 0);
                }
                break;


            // Cyclop: asleep, then walking and stomping or shooting fire runes, by sub type.
            case mCYCLOP:
                hitPlayer=false;
                // Only the lower part of its box, from 12 pixels down, touches the player.
                if (tmpPlayer.x+w >= x && tmpPlayer.x < x+w && tmpPlayer.y+h >= y+12 && tmpPlayer.y < y+h){
                    hitPlayer = true;
                }

                switch ( aiState) {
                    default:
                        break;

                    case 0:

                        visible = false;
                        // Wakes when the target player's monsterNear returns true.
                        if (tmpPlayer.monsterNear(this,myWorld)) {

                            // cyclop waking up
                            visible = true;
                            myCanvas.fxAdd(targetX, targetY, FX.fENERGYSPOT, -1);
                            doMoveSound=true;
                            aiState = 2;

                            // Sub type 3 goes to state 5 instead of 2.
                            if (subType==3){
                                aiState = 5;
                            }
                        }

                        break;



                    // State 5: sub type 3 walking, with its own shot timer.
                    case 5:
                        if (animDelay>0){
                            animDelay--;
                        }else{
                            // Frames 192, 216, 240, then back to 192.
                            xOffset+=24;
                            if (xOffset>240){
                                xOffset=192;
                            }
                            animDelay = 4;
                        }

                        // After a shot sets the timer to 32 it stands still with speeds zeroed
                        // until the timer falls below 24, 8 updates later.
                        if (aiCountDown<24){
                            if (tmpPlayer.x>x){
                                xSpeed = (tmpPlayer.x-5)-x;
                            }else{
                                xSpeed = (tmpPlayer.x+5)-x;
                            }
                            if (tmpPlayer.y>y){
                                ySpeed = (tmpPlayer.y-5)-y;
                            }else{
                                ySpeed = (tmpPlayer.y+5)-y;
                            }
                        }

                        if (xSpeed<-maxSpeed){
                            xSpeed=-maxSpeed;

                        }else{
                            if (xSpeed>maxSpeed){
                                xSpeed=maxSpeed;
                            }
                        }

                        if (ySpeed<-maxSpeed){
                            ySpeed=-maxSpeed;
                        }else{
                            if (ySpeed>maxSpeed){
                                ySpeed=maxSpeed;
                            }
                        }

                        if (xSpeed<0){
                            myDirection=-1;
                            yOffset = 24;
                        }else{
                            myDirection=1;
                            yOffset = 0;
                        }
                        if (hitCount>0){
                            yOffset+=48;
                        }

                        floatY+=ySpeed;
                        y = floatY>>4;
                        // Collision uses a narrower body: columns 6 and 18 pixels in from the left
                        // edge.
                        int tileLeft=(x+6)>>4;
                        int tileRight=(x+18)>>4;

                        // check above and below
                        if (ySpeed<0){
                            // which tile to check
                            int tileY = (y+h-9)>>4;
                            // Upward checks at 9 pixels above the bottom, so only the feet
                            // collide: with h 24 the row under y+15 is tested and on a hit y snaps
                            // so that point sits on the tile's lower edge.
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y=(tileY<<4)+16-(h-9);
                                floatY=y<<4;
                                ySpeed=0;
                            }
                        }else{
                            if (ySpeed>0){
                                // Downward checks 2 pixels below the bottom edge.
                                int tileY = (y+h+2)>>4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)-(h+2);
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }
                        }


                        floatX+=xSpeed;
                        x = floatX>>4;

                        int tileTop=(y+h-8)>>4;
                        int tileBottom=(y+h-1)>>4;

                        if (xSpeed<0) {

                            myDirection=-1;
                            // Sideways checks 5 pixels in on the left and 19 on the right, against
                            // rows from 8 pixels above the bottom down to the bottom.
                            int tx = (x+5) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                x=(tx<<4)+16-5;
                                floatX=x<<4;
                                xSpeed=0;
                            }
                        }else{
                            if (xSpeed>0){
                                myDirection=1;
                                int tx = (x+19) >> 4;
                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x=(tx<<4)-19;
                                    floatX=x<<4;
                                    xSpeed=0;
                                }
                            }
                        }

                        // tmpInCam is always true here, because update returns earlier when off
                        // camera, so the screen shakes on every update in this state.
                        if (tmpInCam){
                            myWorld.shakeCountDown = 8;
                        }

                        // can shoot here
                        if (aiCountDown>0) {
                            aiCountDown--;
                        }else{
                            // Fires only with the player from 24 above to 40 below.
                            if (tmpPlayer.y>y-24 && tmpPlayer.y<y+40) {
                                // && binds before ||: in front means within 36 pixels while moving
                                // right or within 56 while facing right; the left side uses 24 and
                                // 48.
                                if ((xSpeed > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 36) || myDirection > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 56) {

                                    // Shot pause: 32 on the timer and motion stopped.
                                    aiCountDown=32;
                                    animDelay=8;
                                    ySpeed=0;
                                    xSpeed=0;

                                    doShoot=true;

                                } else {

                                    if ((xSpeed < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 24) || myDirection < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 48) {

                                        aiCountDown=32;
                                        animDelay=8;
                                        ySpeed=0;
                                        xSpeed=0;

                                        doShoot=true;

                                    }
                                }
                            }
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;


                    // State 2: the other cyclop sub types walking and attacking.
                    case 2:

                        if (animDelay>0){
                            animDelay--;
                        }else{
                            // Two walking frames, 0 and 24, every 5 updates.
                            if (xOffset==0){
                                xOffset=24;
                            }else{
                                xOffset=0;
                            }
                            animDelay = 4;
                        }

                        if (aiCountDown<24){
                            if (tmpPlayer.x>x){
                                xSpeed = (tmpPlayer.x-5)-x;
                            }else{
                                xSpeed = (tmpPlayer.x+5)-x;
                            }
                            if (tmpPlayer.y>y){
                                ySpeed = (tmpPlayer.y-5)-y;
                            }else{
                                ySpeed = (tmpPlayer.y+5)-y;
                            }
                        }

                        if (xSpeed<-maxSpeed){
                            xSpeed=-maxSpeed;

                        }else{
                            if (xSpeed>maxSpeed){
                                xSpeed=maxSpeed;
                            }
                        }

                        if (ySpeed<-maxSpeed){
                            ySpeed=-maxSpeed;
                        }else{
                            if (ySpeed>maxSpeed){
                                ySpeed=maxSpeed;
                            }
                        }

                        if (xSpeed<0){
                            myDirection=-1;
                            // Sub type 2 has its own rows, 144 and 120.
                            if (subType==2){
                                yOffset = 144;
                            }else{
                                yOffset = 24;
                            }
                        }else{
                            myDirection=1;
                            if (subType==2) {
                                yOffset = 120;
                            }else{
                                yOffset = 0;
                            }

                        }
                        if (hitCount>0){
                            yOffset+=48;
                        }

                        floatY+=ySpeed;
                        y = floatY>>4;
                        tileLeft=(x+6)>>4;
                        tileRight=(x+18)>>4;

                        // check above and below
                        if (ySpeed<0){
                            // which tile to check
                            int tileY = (y+h-9)>>4;
                            if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                y=(tileY<<4)+16-(h-9);
                                floatY=y<<4;
                                ySpeed=0;
                            }
                        }else{
                            if (ySpeed>0){
                                int tileY = (y+h+2)>>4;
                                if (myWorld.isSolidForMonster(tileLeft, tileY) || myWorld.isSolidForMonster(tileRight, tileY)){
                                    y=(tileY<<4)-(h+2);
                                    floatY=y<<4;
                                    ySpeed=0;
                                }
                            }
                        }


                        floatX+=xSpeed;
                        x = floatX>>4;

                        tileTop=(y+h-8)>>4;
                        tileBottom=(y+h-1)>>4;

                        if (xSpeed<0) {
                            myDirection=-1;
                            int tx = (x+5) >> 4;
                            if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                x=(tx<<4)+16-5;
                                floatX=x<<4;
                                xSpeed=0;
                            }
                        }else{
                            if (xSpeed>0){
                                myDirection=1;
                                int tx = (x+19) >> 4;
                                if (myWorld.isSolidForMonster(tx, tileTop) || myWorld.isSolidForMonster(tx, tileBottom)){
                                    x=(tx<<4)-19;
                                    floatX=x<<4;
                                    xSpeed=0;
                                }
                            }
                        }

                        // Sub type 2 shakes the screen while inside the camera or within 24 pixels
                        // of its top-left edge.
                        if ( subType ==2){
                            if (x>myWorld.worldOffsetX-24 && y>myWorld.worldOffsetY-24 && x<myWorld.worldOffsetX+myWorld.displayW && y<myWorld.worldOffsetY+myWorld.displayH){
                                myWorld.shakeCountDown = 8;
                            }
                        }

                        // can shoot here
                        if (aiCountDown>0) {
                            aiCountDown--;
                        }else if (subType==0){

                            // shoot fire!
                            if (tmpPlayer.y>y-24 && tmpPlayer.y<y+40) {

                                // Sub type 0 stomps with the same in-front rule as state 5.
                                if ((xSpeed > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 36) || myDirection > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 56) {
                                    // Stomp frame at column 48, that is 48 plus 0 times 72.
                                    xOffset=48+(subType*72);
                                    aiCountDown = 32;
                                    animDelay = 8;
                                    ySpeed=0;
                                    xSpeed=0;
                                    myWorld.shakeCountDown = 16;

                                    myCanvas.fxAdd(x - 12, y + 12, FX.fFLOORTHUMP, 0);
                                    myCanvas.fxAdd(x - 12, y + 12, FX.fFLOORTHUMP, 1);
                                    // The shock bullet belongs to anyone, but hit ignores bTHUMB
                                    // bullets on cyclops and rockos, so it never hurts them.
                                    myCanvas.bulletAdd(Bullets.OWNER_ANYONE, Bullets.bTHUMB, x + 12, y + 16, 48, 0, 0);

                                    doShoot=true;


                                } else {

                                    if ((xSpeed < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 24) || myDirection < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 48) {
                                        xOffset=48+(subType*72);
                                        aiCountDown = 32;
                                        animDelay = 8;
                                        ySpeed=0;
                                        xSpeed=0;
                                        myWorld.shakeCountDown = 16;

                                        myCanvas.fxAdd(x - 12, y + 12, FX.fFLOORTHUMP, 0);
                                        myCanvas.fxAdd(x - 12, y + 12, FX.fFLOORTHUMP, 1);
                                        myCanvas.bulletAdd(Bullets.OWNER_ANYONE, Bullets.bTHUMB, x + 12, y + 16, 48, 0, 0);

                                        doShoot=true;
                                    }
                                }
                            }
                        }else{
                            // start shooting tears
                            if (tmpPlayer.y>y-24 && tmpPlayer.y<y+40) {

                                // Sub types other than 0 fire one rune aimed at the player's
                                // position and switch to state 3.
                                if ((xSpeed > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 36) || myDirection > 0 && tmpPlayer.x > x && tmpPlayer.x < x + 56) {
                                    xOffset=48;
                                    aiCountDown = 24;
                                    aiState=3;
                                    ySpeed=0;
                                    xSpeed=0;
                                    // The argument after the position grows by half the level: 24
                                    // at level 0, 29 at level 10.
                                    myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRERUNE, x+12, y+11, 24+(myWorld.dungeonLevel>>1), tmpPlayer.x, tmpPlayer.y);

                                } else {

                                    if ((xSpeed < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 24) || myDirection < 0 && tmpPlayer.x < x && tmpPlayer.x > x - 48) {
                                        xOffset=48;
                                        aiCountDown = 24;
                                        aiState=3;
                                        ySpeed=0;
                                        xSpeed=0;
                                        myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRERUNE, x+12, y+11, 24+(myWorld.dungeonLevel>>1), tmpPlayer.x, tmpPlayer.y);
                                    }
                                }
                            }
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                    // State 3: 24 updates of smaller runes.
                    case 3:
                        // shoot tears
                        if (myDirection<0){
                            yOffset = 144;
                        }else{
                            yOffset = 120;
                        }
                        if (hitCount>0){
                            yOffset+=48;
                        }

                        // shoot little tears at player.. then move on
                        if (aiCountDown>0){
                            aiCountDown--;
                            // One rune on every 4th worldAge tick, aimed by pixel offset.
                            if (myWorld.worldAge%4==0){
                                myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bFIRERUNE, x+12, y+11, 48, tmpPlayer.x-x, tmpPlayer.y-y);
                                doShoot=true;
                            }
                        }else{
                            // Then a snort effect on its facing side and a 24-update pause in
                            // state 4.
                            aiState=4;

                            if (myDirection>0){
                                myCanvas.fxAdd(x+9,y+13,FX.fMINOSNUFF,1);
                            }else{
                                myCanvas.fxAdd(x+2,y+13,FX.fMINOSNUFF,-1);
                            }

                            // pause
                            aiCountDown=24;
                            xOffset = 72;
                            animDelay = 0;
                        }

                        myPlayer.monsterNear(this,myWorld);

                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                    case 4:
                        if (myDirection<0){
                            yOffset = 144;
                        }else{
                            yOffset = 120;
                        }
                        if (hitCount>0){
                            yOffset+=48;
                        }

                        // Halfway through the pause a second snort shows at the right-facing
                        // offset.
                        if (aiCountDown==12){
                            myCanvas.fxAdd(x+9,y+13,FX.fMINOSNUFF,1);
                        }

                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // Back to walking from frame 0.
                        aiState=2;
                        xOffset=0;

                        break;

                }
                break;

            // Floor spikes: dormant, rising, armed, and destroyed.
            case mSPIKES:

                switch (aiState){
                    default:
                        break;

                    // inactive, check if player is anywhere in me
                    case 0:
                        // Dormant until the target's monsterNear returns true.
                        if ( tmpPlayer.monsterNear(this,myWorld)){
                            aiState=1;
                            animDelay = 4;
                            xOffset = 64;
                        }
                        break;

                    case 1:
                        // spring the spikes
                        if (animDelay>0){
                            animDelay--;
                        }else{
                            // Rises one 7-pixel frame at a time, 64, 71, then 78, which arms it.
                            animDelay = 3;
                            xOffset+=7;
                            if (xOffset>=78){
                                aiState = 2;
                                aiCountDown=32;
                                xOffset=78;
                            }
                        }
                        // check player hit
                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                    // Armed stays on; both players are told about it.
                    case 2:
                        xOffset=78;
                        myPlayer.monsterNear(this,myWorld);
                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }

                        // check player hit
                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                    // Destroyed: particles, one score to the target, and it ends.
                    case 999:
                        myCanvas.fxAdd(x, y, FX.fPARTICLE, 0);
                        myCanvas.fxAdd(x, y, FX.fCOINPLUME, 1);
                        tmpPlayer.addScore(1);
                        died = true;
                        break;
                }
                // Armed spikes show the hit frame 96 while flashing.
                if (hitCount>0 && aiState>1){
                    xOffset = 96;
                }
                break;


            // Wall spike cycle: retracted wait, half out for 6 updates, fully out for 32, half in
            // for 6, then retracted for 96.
            case mWALLSPIKE:

                // move up and down on wall
                switch (aiState){
                    default:
                        break;
                    case 0:
                        // inactive up
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // Half out: frame 13 and height 13.
                        aiState=1;
                        xOffset = 13;
                        h = 13;
                        aiCountDown=6;

                        break;

                    case 1:
                        // come down!
                        if (aiCountDown>0){
                            aiCountDown--;
                        }else{
                            // Fully out: height 24, a shake and doShoot.
                            xOffset = 26;
                            h = 24;
                            aiState=2;
                            aiCountDown=32;
                            myWorld.shakeCountDown=16;

                            doShoot = true;

                        }
                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);
                        }
                        break;

                    case 2:
                        // out!
                        hitPlayer=false;
                        // Uses the shared box with a 12 by 12 player.
                        if (tmpPlayer.x+12 >= x && tmpPlayer.x < x+w && tmpPlayer.y+12 >= y && tmpPlayer.y < y+h){
                            hitPlayer = true;
                        }

                        if (hitPlayer){
                            tmpPlayer.hitByMonster(this);

                        }else{
                            // block the tile once the player is out of reach
                            if (tmpPlayer.x<=x+16 && (tmpPlayer.x>=x-16) && (tmpPlayer.y<=y+32) && (tmpPlayer.y>=y-16)) {
                            } else {
                                // While out and the player is clear of the area from 16 either
                                // side to 32 below, value 1 is written at its start tile every
                                // update.
                                myWorld.put(startX, startY, 1);
                            }
                        }

                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // Pulling back clears the tile again.
                        aiState=3;
                        aiCountDown=6;
                        xOffset = 13;
                        h = 13;


                        myWorld.put(startX, startY, 0);
                        break;

                    case 3:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // Retracted again for 96 updates.
                        aiState=0;
                        xOffset = 0;
                        h = 7;
                        aiCountDown=96;

                        break;
                }

                break;

            // Items: collected like pickups, but each sub type applies an effect and shop items
            // cost coins.
            case mITEM:
                hitPlayer=false;
                if (myWorld.inShop){
                    // bob up and down in the shop
                    floatY+=ySpeed;
                    ySpeed+=yIncrease;
                    if (ySpeed>24){
                        yIncrease=-8;
                    }else if (ySpeed<-24){
                        yIncrease=8;
                    }
                    y = floatY>>4;
                    if (tmpPlayer.x+12 >= x-3 && tmpPlayer.x < x+w+3 && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+16){
                        hitPlayer = true;
                    }
                }else{
                    if (tmpPlayer.x+12 >= x-3 && tmpPlayer.x < x+w+3 && tmpPlayer.y+12 >= y-1 && tmpPlayer.y < y+h+5){
                        hitPlayer = true;
                    }
                }

                switch (aiState){
                    default:
                        break;

                    case 0:
                        // Collected: marked dead first; the shop branches below undo that when
                        // coins fall short.
                        if (hitPlayer){
                            died = true;
                            myPlayer.plTotalLoot++;

                            // in the shop every item costs coins, without enough coins it stays
                            switch (subType){
                                default:
                                    break;

                                case 0: {
                                    // Random reward: above 80 heals 25, above 64 a rune, above 36
                                    // heals 5, above 24 two coins, above 8 one coin; lower draws
                                    // give nothing.
                                    int tmpRandom = myCanvas.getRandom(100);
                                    if (tmpRandom>80){
                                        myCanvas.fxAdd(x+1, y-4, FX.fPLUME, 102);
                                        tmpPlayer.addHealth(25);
                                        doShoot=true;
                                    }else if (tmpRandom>64){
                                        tmpRandom = myCanvas.getRandom(100);
                                        if (tmpRandom>50){
                                            tmpPlayer.setRune(1);
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 5);
                                        }else{
                                            tmpPlayer.setRune(2);
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 11);
                                        }
                                    }else if (tmpRandom>36){
                                        tmpPlayer.addHealth(5);
                                        myCanvas.fxAdd(x+1, y, FX.fPLUME, 101);
                                    }else if (tmpRandom>24){
                                        myCanvas.fxAdd(x+1, y-4, FX.fCOINPLUME, 5);
                                        myPlayer.addScore(2);
                                        myPlayer.plCoins+=2;
                                    }else if (tmpRandom>8){
                                        myCanvas.fxAdd(x+1, y-4, FX.fCOINPLUME, 2);
                                        myPlayer.addScore(1);
                                        myPlayer.plCoins++;
                                    }
                                    break;
                                }

                                // Sub types 1 and 2 score 10.
                                case 1:
                                case 2:
                                    if (myWorld.inShop){
                                        // Short of the price: message 7, the item stays, and state
                                        // 1 makes it wait before it can be tried again.
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        // Coins are always taken from player 1.
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    myPlayer.addScore(10);
                                    myCanvas.fxAdd(x+1, y, FX.fCOINPLUME, 10);
                                    break;

                                // Healing: shop buys heal 50 for class 0 and 25 for others.
                                case 3: {
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                        if (myPlayer.plClass==0){
                                            tmpPlayer.addHealth(50);
                                        }else{
                                            tmpPlayer.addHealth(25);
                                        }
                                        break;
                                    }
                                    // Outside shops 5 per level capped at 25, doubled for class 0:
                                    // level 3 gives 15, or 30 for class 0.
                                    int tmpHealth = 5*tmpPlayer.plLevel;
                                    if (tmpHealth>25){
                                        tmpHealth=25;
                                    }
                                    if (myPlayer.plClass==0){
                                        tmpHealth<<=1;
                                    }
                                    tmpPlayer.addHealth(tmpHealth);
                                    myCanvas.fxAdd(x+1, y, FX.fPLUME, 101);
                                    break;
                                }

                                // Sub type 4 is free: two coins and two score.
                                case 4:
                                    myPlayer.plCoins+=2;
                                    myPlayer.addScore(2);
                                    myCanvas.fxAdd(x+1, y, FX.fCOINPLUME, 5);
                                    break;

                                case 5:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Experience as a share of plNextLvlUp: half for class 0, a
                                    // third for 1 and 2, all of it for 3, half for 4.
                                    switch (tmpPlayer.plClass){
                                        default:
                                            break;
                                        case 0:
                                            tmpPlayer.addExperience(tmpPlayer.plNextLvlUp>>1);
                                            break;
                                        case 1:
                                            tmpPlayer.addExperience(tmpPlayer.plNextLvlUp/3);
                                            break;
                                        case 2:
                                            tmpPlayer.addExperience(tmpPlayer.plNextLvlUp/3);
                                            break;
                                        case 3:
                                            tmpPlayer.addExperience(tmpPlayer.plNextLvlUp);
                                            break;
                                        case 4:
                                            tmpPlayer.addExperience(tmpPlayer.plNextLvlUp/2);
                                            break;
                                    }
                                    break;

                                case 6:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.addHealth(tmpPlayer.plMaxHealth);
                                    break;

                                case 7:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Regeneration credit by class.
                                    switch (tmpPlayer.plClass){
                                        default:
                                            break;
                                        case 0:
                                            tmpPlayer.hasRegen+=200;
                                            break;
                                        case 1:
                                            tmpPlayer.hasRegen+=280;
                                            break;
                                        case 2:
                                            tmpPlayer.hasRegen+=320;
                                            break;
                                        case 3:
                                            tmpPlayer.hasRegen+=300;
                                            break;
                                        case 4:
                                            tmpPlayer.hasRegen+=280;
                                            break;
                                    }
                                    break;

                                case 8:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Cloak credit by class.
                                    switch (tmpPlayer.plClass){
                                        default:
                                            break;
                                        case 0:
                                            tmpPlayer.hasCloack+=32;
                                            break;
                                        case 1:
                                            tmpPlayer.hasCloack+=20;
                                            break;
                                        case 2:
                                            tmpPlayer.hasCloack+=64;
                                            break;
                                        case 3:
                                            tmpPlayer.hasCloack+=48;
                                            break;
                                        case 4:
                                            tmpPlayer.hasCloack+=12;
                                            break;
                                    }
                                    break;

                                case 9:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.setRune(1);
                                    break;

                                case 10:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.setRune(2);
                                    break;

                                // Key: in shops it is just added; found keys also show message 2
                                // and a plume.
                                case 11:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                        myPlayer.addKey(myWorld);
                                        break;
                                    }
                                    myPlayer.addKey(myWorld);
                                    myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 2);
                                    myCanvas.fxAdd(x, y, FX.fPLUME, 100);
                                    break;

                                case 12:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Both players get the cup flag.
                                    myPlayer.hasCup=true;
                                    myPlayer2.hasCup=true;
                                    break;

                                case 13:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.setShield(0);
                                    break;

                                case 14:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.setShield(1);
                                    break;

                                case 15:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    tmpPlayer.setShield(2);
                                    break;

                                case 16:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Both players get the lens flag.
                                    myPlayer.hasLensSecret=true;
                                    myPlayer2.hasLensSecret=true;
                                    break;

                                case 17:
                                    if (myWorld.inShop){
                                        if (myPlayer.plCoins<myWorld.shopPrice){
                                            myCanvas.fxAdd(0, 0, FX.fMESSAGEPL1, 7);
                                            died=false;
                                            aiState=1;
                                            aiCountDown=96;
                                            break;
                                        }
                                        myPlayer.plCoins-=myWorld.shopPrice;
                                    }
                                    // Only player 1 gets resurrect.
                                    myPlayer.hasResurrect=true;
                                    break;
                            }
                        }
                        break;

                    case 1:
                        // wait before it can be picked up again
                        if (aiCountDown>0){
                            // The wait is shorter than its number: aiCountDown is also decremented
                            // at the end of this case, so 96 lasts about 48 updates.
                            aiCountDown--;
                            break;
                        }
                        aiState=0;
                        break;

                    case 999:
                        died=true;
                        break;
                }

                // Shared with the state timers: each expiry shows a glint for sub types under 5
                // and restarts at 16 plus a random amount.
                if (aiCountDown>0){
                    aiCountDown--;
                }else{
                    if (subType<5){
                        myCanvas.fxAdd(x, y, FX.fITEMFLINK, subType);
                    }
                    aiCountDown = 16+myCanvas.getRandom(16);
                }
                break;

            // Rocko: asleep, then a cycle of wait, jump, landing with a rock spray, and recovery.
            case mROCKO:
                // Row by horizontal direction, flash row 48 lower.
                if (xSpeed<0){
                    yOffset = 24;
                }else{
                    yOffset = 0;
                }
                if (hitCount>0){
                    yOffset+=48;
                }

                switch (aiState){
                    default:
                        break;

                    case 0:
                        visible = false;
                        // Wakes when the target's monsterNear returns true and goes straight to
                        // state 2.
                        if (tmpPlayer.monsterNear(this,myWorld)){
                            visible = true;
                            aiState = 2;
                            myCanvas.fxAdd(targetX, targetY, FX.fENERGYSPOT, -1);
                            doMoveSound = true;
                        }
                        break;

                    case 1:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=2;
                        break;

                    // Jumps when its timer is spent; targetY records the ground line.
                    case 2:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        // jump
                        ySpeed=-64;
                        aiState=3;
                        xOffset=96;
                        targetY=y;
                        break;

                    // Gravity adds 16 per update up to 64. From -64, floatY moves -64, -48, -32,
                    // -16, 0, 16, 32, 48, 64: a 10-pixel hop that is back on the ground on the
                    // ninth update.
                    case 3:
                        floatY+=ySpeed;
                        y = floatY>>4;
                        if (ySpeed<64){
                            ySpeed+=16;
                        }
                        if (y>=targetY){
                            // landed, spray rocks around
                            y=targetY;
                            floatY=y<<4;
                            myWorld.shakeCountDown=16;
                            aiCountDown=24;
                            aiState=4;
                            xOffset=120;
                            doShoot=true;
                            // Sixteen rock bullets with spread values that zig-zag: x from 16 down
                            // in steps of 4 to -16, then back up in steps of 6; y the same way
                            // starting from 0 upward.
                            int spreadX=16;
                            int spreadY=0;
                            int spreadXStep=-4;
                            int spreadYStep=4;
                            myCanvas.fxAdd(x-12, y+12, FX.fFLOORTHUMP, 0);
                            myCanvas.fxAdd(x-12, y+12, FX.fFLOORTHUMP, 1);
                            int i=16;
                            while (--i>=0){
                                myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bROCKDEBRI, x+myCanvas.getRandom(24), y+22+myCanvas.getRandom(3), 0, spreadX, spreadY);
                                spreadX+=spreadXStep;
                                if (spreadX<=-16){
                                    spreadXStep=6;
                                }else if (spreadX>=16){
                                    spreadXStep=-6;
                                }
                                spreadY+=spreadYStep;
                                if (spreadY<=-16){
                                    spreadYStep=6;
                                }else if (spreadY>=16){
                                    spreadYStep=-6;
                                }
                            }
                        }
                        break;

                    // Recovery shakes for 25 updates, then state 1 waits out 16 and state 2 jumps
                    // at once because its timer is already 0.
                    case 4:
                        if (aiCountDown>0){
                            aiCountDown--;
                        }else{
                            aiState=1;
                            xOffset=72;
                            aiCountDown=16;
                        }
                        myWorld.shakeCountDown=16;
                        break;
                }

                myPlayer.monsterNear(this,myWorld);

                if (myWorld.isCoop){
                    myPlayer2.monsterNear(this,myWorld);
                }

                if (hitPlayer){
                    tmpPlayer.hitByMonster(this);
                }
                break;

            // Kraken: waiting below, rising, then attacking.
            case mKRAKEN:
                switch (aiState){
                    default:
                        break;

                    case 0:
                        hitPlayer=false;
                        // Wakes when the player's box overlaps the area from 8 pixels left to 24
                        // right and from its top to 56 below.
                        if (tmpPlayer.x < x+24 && tmpPlayer.x+12 > x-8 && tmpPlayer.y > y && tmpPlayer.y < y+56){
                            hitPlayer = true;
                        }
                        if (hitPlayer){
                            aiState=1;
                            doMoveSound = true;
                            animDelay=2;
                        }
                        break;

                    case 1:
                        // rising up
                        if (animDelay>0){
                            animDelay--;
                            break;
                        }
                        // Rise frames step 16 every 2 updates from 133: 149, 165 up to 245 after 7
                        // steps, then it switches to sheet 8.
                        animDelay=1;
                        xOffset+=16;
                        if (xOffset>=245){
                            xOffset=245;
                            aiState=2;
                            xOffset=144;
                            yOffset=0;
                            xIncrease=16;
                            SpriteSet=8;
                            animDelay=2;
                        }
                        break;

                    // Attack frames ping-pong 144, 160, 176, changing every 5 updates.
                    case 2:
                        if (animDelay>0){
                            animDelay--;
                        }else{
                            animDelay=4;
                            xOffset+=xIncrease;
                            if (xOffset==176){
                                xIncrease=-16;
                            }else if (xOffset==144){
                                xIncrease=16;
                            }
                        }

                        // Faces the player: row 47 right, 0 left, unchanged while the player is
                        // under it.
                        if (tmpPlayer.x > x+16){
                            yOffset=47;
                        }else if (tmpPlayer.x+12 < x){
                            yOffset=0;
                        }
                        // Flash rows are 94 below; the <94 test keeps them from being added twice.
                        if (hitCount>0 && yOffset<94){
                            yOffset+=94;
                        }

                        // Fires a kraken bullet every 11 updates, aimed by pixel offset.
                        if (aiCountDown>0){
                            aiCountDown--;
                        }else{
                            aiCountDown=10;
                            myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bKRAKEN, x+5, y+22, 2, tmpPlayer.x-x, tmpPlayer.y-y);
                        }

                        myPlayer.monsterNear(this,myWorld);
                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }
                        break;

                    case 999:
                        // After death clears the tile two rows below its top.
                        myWorld.put(x>>4, (y>>4)+2, 0);
                        break;
                }
                break;

            // Avatars: talking figures, the caged one, the bridge, the cup fountain and the rising
            // statue.
            case mAVATAR:

                // Bridge: value 1 in three tiles from targetX, and nothing else runs.
                if (aiState==999){
                    myWorld.put(targetX, targetY, 1);
                    myWorld.put(targetX+1, targetY, 1);
                    myWorld.put(targetX+2, targetY, 1);
                    return;
                }
                // States below 300 share a two-frame idle animation every 9 updates and face the
                // target player.
                if (aiState<300) {
                    if (animDelay > 0) {
                        animDelay--;
                    } else {
                        if (xOffset == subType * 24) {
                            xOffset = (12 + (subType * 24));
                        } else {
                            xOffset = (subType * 24);
                        }
                        animDelay = 8;
                    }
                    if (tmpPlayer.x<x){
                        yOffset = 12;
                    }else{
                        yOffset = 0;
                    }
                }
                switch ( aiState){
                    default:
                        break;

                    case 0:
                        // waiting for a player to come and talk
                        myWorld.put(x>>4, y>>4, 1);
                        // Speech bubble every 23 updates while waiting.
                        if (aiCountDown>0){
                            aiCountDown--;
                        }else{
                            myCanvas.fxAdd(x, y-7, FX.fSPEECH, 0);
                            aiCountDown=22;
                        }

                        hitPlayer=false;
                        // Talk range: from 16 left to 56 past its right edge and from 8 above to
                        // 32 below; dead players do not count.
                        if (!myPlayer.died && myPlayer.x+12 >= x-16 && myPlayer.x < x+w+56 && myPlayer.y+h >= y-8 && myPlayer.y < y+32+h){
                            hitPlayer = true;
                        }
                        // Player 2 is only checked when player 1 is not in range.
                        if (myWorld.isCoop && !hitPlayer && !myPlayer2.died){
                            hitPlayer=false;
                            if (myPlayer2.x+12 >= x-16 && myPlayer2.x < x+w+56 && myPlayer2.y+h >= y-8 && myPlayer2.y < y+32+h){
                                hitPlayer = true;
                            }
                        }

                        // Starts talking unless the world reports a talk already active;
                        // aiCountDown becomes the line index.
                        if (hitPlayer && !myWorld.inAvatar){
                            doShoot=true;
                            aiState=1;
                            aiCountDown=0;
                        }
                        break;

                    case 1:
                        // talking, next line when the player asks for it
                        if (tmpPlayer.NextAvatarLine){
                            tmpPlayer.NextAvatarLine=false;
                            // Advances one line per request from the target; a negative entry ends
                            // the talk, so the default list 1, -1 ends after the first request.
                            aiCountDown++;
                            doShoot=true;
                            if (charSpeech[aiCountDown]<0){
                                aiState=2;
                                aiCountDown=0;
                            }
                        }
                        break;

                    // After talking the bubble keeps coming every 23 updates.
                    case 2:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        myCanvas.fxAdd(x, y-7, FX.fSPEECH, 0);
                        aiCountDown=22;
                        break;

                    // Caged: cage effect, flashing while hit, and value 2 written into its tile.
                    case 200:
                        if (hitCount>0){
                            myCanvas.fxAdd(x-2,y-4,FX.fCAGE,1);
                        }else{
                            myCanvas.fxAdd(x-2,y-4,FX.fCAGE,0);
                        }

                        myWorld.put(x>>4,y>>4, 2);
                        myPlayer.monsterNear(this,myWorld);
                        if (myWorld.isCoop){
                            myPlayer2.monsterNear(this,myWorld);
                        }
                        break;

                    case 201:
                        // boss dying
                        myWorld.put(x>>4,y>>4, 0);
                        // Freed: tile cleared, 5 experience and 200 score to player 1, then 24
                        // updates before it ends.
                        myCanvas.fxAdd(x+1, y-4, FX.fPLUME, 200);
                        aiCountDown=24;
                        aiState=202;

                        myPlayer.addExperience(5);
                        myPlayer.addScore(200);
                        break;
                    case 202:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        died=true;
                        doMoveSound = true;
                        myCanvas.fxAdd(x, y, FX.fENERGYSPOT, -1);
                        break;


                    // Fountain: waits for a still target player standing in front of it.
                    case 300:
                        if (aiCountDown>0){
                            aiCountDown--;
                        }
                        hitPlayer=false;
                        // Box from 18 to 52 pixels below its top.
                        if (tmpPlayer.xSpeed==0 && tmpPlayer.x < x+w && tmpPlayer.x+12 > x && tmpPlayer.y < y+52 && tmpPlayer.y+12 > y+18){
                                hitPlayer = true;
                        }
                        if (hitPlayer && aiCountDown==0){
                            // Without the cup a still player 1 sees message 12, at most once per
                            // 49 updates.
                            if (!myPlayer.hasCup){
                                // msg you need cup!
                                if (myPlayer.xSpeed==0 && myPlayer.ySpeed==0) {
                                    myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,12);
                                    aiCountDown=48;
                                }
                            }else{
                                if (myPlayer.hasCup){
                                    // With the cup both players' bars start filling from 0 toward
                                    // 100.
                                    myPlayer.specialItemBar =100;
                                    myPlayer.specialItemValue = 0;
                                    myPlayer.specialItemFill = true;

                                    myPlayer2.specialItemBar =100;
                                    myPlayer2.specialItemValue = 0;
                                    myPlayer2.specialItemFill = true;

                                    aiState = 301;
                                    energy=0;
                                    aiCountDown=0;

                                }
                            }
                        }

                        break;

                    case 301: // filling the cup
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }

                        // Each player standing below it gets the current count as bar value, and
                        // full health once it reaches the bar.
                        hitPlayer=false;
                        if (!myPlayer.died && myPlayer.x < x+w && myPlayer.x+12 > x && myPlayer.y < y+h+16 && myPlayer.y+12 > y+h-12){
                            hitPlayer = true;
                            myPlayer.specialItemValue= energy;

                            if (myPlayer.specialItemValue>=myPlayer.specialItemBar){
                                myPlayer.addHealth(myPlayer.plMaxHealth);
                                myPlayer.specialItemFill = false;
                            }
                        }

                        if (!myPlayer2.died && myPlayer2.x < x+w && myPlayer2.x+12 > x && myPlayer2.y < y+h+16 && myPlayer2.y+12 > y+h-12){
                            hitPlayer = true;
                            myPlayer2.specialItemValue= energy;

                            if (myPlayer2.specialItemValue>=myPlayer2.specialItemBar){
                                myPlayer2.addHealth(myPlayer2.plMaxHealth);
                                myPlayer2.specialItemFill = false;
                            }
                        }

                        // The count grows by 1 every other update while anyone stands there, so
                        // 100 takes about 200 updates. Walking off returns to state 300, and the
                        // next visit restarts from 0.
                        if (hitPlayer){
                            energy++;
                            aiCountDown=1;
                        }else{
                            aiState=300;
                            myPlayer.specialItemFill = false;
                            myPlayer2.specialItemFill = false;
                        }

                        // && binds before ||: a single player needs player 1's bar full, coop
                        // needs both bars full.
                        if (myPlayer.specialItemValue>=myPlayer.specialItemBar && !myWorld.isCoop || myPlayer.specialItemValue>=myPlayer.specialItemBar && myPlayer2.specialItemValue>=myPlayer2.specialItemBar && myWorld.isCoop) {
                            aiState = 302;
                            aiCountDown = 256;
                            doFallSound = true;
                            myPlayer.specialItemFill = false;

                            myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,13);
                        }

                        break;

                    // The fountain rests 256 updates before it can be used again.
                    case 302:
                        if (aiCountDown>0){
                            aiCountDown--;
                            break;
                        }
                        aiState=300;
                        break;

                    case 310:
                        // wait for all triggers to be set
                        if (myWorld.triggersSet){
                            // Once triggersSet, switches are locked through the negative
                            // triggerReset and the statue starts rising.
                            aiState=311;
                            animDelay=16;
                            myWorld.triggerReset=-1;
                            break;
                        }
                        // Until then a touching player sees message 15, at most once per 97
                        // updates.
                        hitPlayer=false;
                        if (aiCountDown>0){
                            aiCountDown--;
                        }
                        if (tmpPlayer.x < x+w && tmpPlayer.x+12 > x && tmpPlayer.y < y+20 && tmpPlayer.y+12 > y){
                            hitPlayer = true;
                        }

                        if (hitPlayer && aiCountDown==0){
                            myCanvas.fxAdd(0,0,FX.fMESSAGEPL1,15);
                            aiCountDown=96;
                        }
                        break;

                    case 311:
                        myWorld.shakeCountDown=12;
                        if (animDelay>0){
                            animDelay--;

                        }else{
                            animDelay=8;
                            doMoveSound = true;
                        }
                        // Rises one pixel per update, 32 updates from 6 to 38.
                        targetY++;

                        myCanvas.fxAdd(x, y+6-targetY, FX.fSTATUERISE,targetY);

                        myCanvas.fxAdd(x+myCanvas.getRandom(16)-4, y+6-targetY+(myCanvas.getRandom(targetY)), FX.fTWIRL,myCanvas.getRandom(3));


                        // Risen: the box becomes 16 by 48 and moves 34 pixels up.
                        if (targetY==38){
                            aiState=312;
                            aiCountDown=256;
                            w=16;
                            h=48;
                            xOffset=0;
                            yOffset=16;
                            y-=34;
                        }
                        break;

                    // Touching starts 296 updates of rewards.
                    case 312:
                        hitPlayer=false;
                        if (tmpPlayer.x < x+w && tmpPlayer.x+12 > x && tmpPlayer.y < y+h+16 && tmpPlayer.y+12 > y+h-12){
                            hitPlayer = true;
                        }

                        if (hitPlayer){
                            aiState=313;
                            aiCountDown=296;
                            myCanvas.fxAdd(x+3,y+8,FX.fENERGYSPOT,120);
                            myCanvas.fxAdd(x+9,y+8,FX.fENERGYSPOT,120);
                        }
                        break;


                    case 313:
                        if (aiCountDown>0){
                            aiCountDown--;

                        }else{
                            // Time up: the box moves back down 34 pixels and state 314 lowers the
                            // statue.
                            aiState=314;
                            xOffset=16;
                            yOffset=50;
                            w=16;
                            h=48;
                            y+=34;
                        }
                        // Each player standing in the area gets two orbs on every 4th tick and 2
                        // experience on the other ticks.
                        if (!myPlayer.died && myPlayer.x < x+w && myPlayer.x+12 > x && myPlayer.y < y+h+16 && myPlayer.y+12 > y+h-12){
                            if (myWorld.worldAge%4==0){
                                myCanvas.monsterAdd(mORB, x+1, y+7, 1, myPlayer.playerID+2);
                                myCanvas.monsterAdd(mORB, x+7, y+7, 1, myPlayer.playerID+2);
                                doFallSound = true;
                            }else{
                              myPlayer.addExperience(2);
                            }
                        }

                        if (!myPlayer2.died && myPlayer2.x < x+w && myPlayer2.x+12 > x && myPlayer2.y < y+h+16 && myPlayer2.y+12 > y+h-12) {
                            if (myWorld.worldAge % 4 == 0) {
                                myCanvas.monsterAdd(mORB, x + 1, y + 7, 1, myPlayer2.playerID + 2);
                                myCanvas.monsterAdd(mORB, x + 7, y + 7, 1, myPlayer2.playerID + 2);
                                doFallSound = true;
                            } else {
                                myPlayer2.addExperience(2);
                            }
                        }
                        break;

                    case 314:

                        myWorld.shakeCountDown=12;
                        if (animDelay>0){
                            animDelay--;

                        }else{
                            animDelay=8;
                            doMoveSound = true;
                        }
                        targetY--;

                        myCanvas.fxAdd(x, y+6-targetY, FX.fSTATUERISE,targetY);

                        myCanvas.fxAdd(x+myCanvas.getRandom(16)-4, y+6-targetY+(myCanvas.getRandom(targetY)), FX.fTWIRL,myCanvas.getRandom(3));

                        // Lowered to 6 it stays in state 315, which has no case.
                        if (targetY==6){
                            aiState=315;
                        }
                        break;

                     // Statue 103 only ticks animDelay.
                     case 320:
                         if (animDelay>0){
                             animDelay--;
                             break;
                         }
                         animDelay=4;

                         break;

                }

                break;

            default:
                break;

        }
    }



    /**
     * Applies tmpBullet, fired by myPlayer, to this object and returns a per-type boolean; types
     * with no case of their own take the default branch.
     */
    public final boolean hit(Bullets tmpBullet, Player myPlayer){

        switch ( myType) {
            default:
                // Pickups, doors, orbs and acid: 999 energy ignores hits; otherwise energy drops
                // and reaching zero starts state 999; always returns false.
                playerTargetID = myPlayer.playerID;

                // can't be hurt
                if (energy==999) return false;

                energy -= tmpBullet.energy;
                if (energy<=0){
                    aiState=999;
                }
                return false;

            // The altar takes damage only before destruction starts; at zero the 48-update fuse
            // begins.
            case mALTAR:
                if (aiState>99) return false;

                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    aiState=999;
                    aiCountDown=48;
                }
                return true;

            case mITEM:
                return false;

            case mEXIT:
                return false;

            // Only the caged avatar takes hits: one energy each, whatever the bullet.
            case mAVATAR:
                if (aiState==200){
                    energy--;
                    hitCount = 2;
                    if (energy<=0){
                        energy=0;
                        aiState=201;
                    }
                    return true;
                }

                return false;

            // Spikes only take hits once armed.
            case mSPIKES:
                if (aiState<2) return false;

                playerTargetID = myPlayer.playerID;
                energy-=tmpBullet.energy;
                if (energy<=0){
                    aiState=999;
                }
                hitCount = 2;

                return true;

            case mSWITCH:
                return false;

            case mFLAMERTURRET:
                return false;

            case mWALLSPIKE:
                // cant hurt this
                return false;

            // Kraken: the bullet's bottom must reach 32 pixels below its top; a bullet ending at
            // y+20 passes by.
            case mKRAKEN:
                // only the lower part can be hit
                if ((tmpBullet.y+tmpBullet.h) < (y+32)){
                    return false;
                }

                playerTargetID = myPlayer.playerID;
                // The first hit while waiting wakes it without damage.
                if (aiState==0){
                    // activate
                    aiState=1;
                    doMoveSound = true;
                    animDelay=2;
                    return true;
                }

                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    died = true;
                    energy = 0;
                    myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                    int i=8;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,6+myCanvas.getRandom(2));
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fDEBRI,0);
                    }
                    playerTargetID = myPlayer.playerID;
                    myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,15);
                    myPlayer.addScore(15);
                    aiState=999;
                    return true;
                }else{
                    // -tmpBullet.xSpeed<<2 is the negated speed times 4: bullet xSpeed 6 gives
                    // -24.
                    xSpeed = -tmpBullet.xSpeed<<2;
                    ySpeed = -tmpBullet.ySpeed<<2;
                    return true;
                }

            // Meet spawn: hidden ones ignore hits; death sets state 999 so update clears its tile.
            case mMEETSPAWN:
                if (!visible) return false;
                playerTargetID = myPlayer.playerID;
                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    aiState=999;
                    energy = 0;
                    myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                    int i=8;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }
                    return true;
                }else{
                    return true;
                }

            // Rocko: ignores hits while hidden and all bTHUMB bullets; death gives 25 score.
            case mROCKO:

                if (!visible) return false;
                if (tmpBullet.myType==Bullets.bTHUMB) return false;

                playerTargetID = myPlayer.playerID;
                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    died = true;
                    myPlayer.plTotalSlayed++;
                    int i=4;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fTWIRL,1);
                    }

                    i=14;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }

                    // Breakup particles are mirrored by myDirection.
                    if (myDirection>0){
                        myCanvas.fxAdd(x,y+2,FX.fROCKOPARTICLE,0);
                        myCanvas.fxAdd(x+11,y+2,FX.fROCKOPARTICLE,1);
                        myCanvas.fxAdd(x,y+12,FX.fROCKOPARTICLE,2);
                        myCanvas.fxAdd(x+11,y+13,FX.fROCKOPARTICLE,3);
                    }else{
                        myCanvas.fxAdd(x+2,y+2,FX.fROCKOPARTICLE,4);
                        myCanvas.fxAdd(x+11,y+2,FX.fROCKOPARTICLE,5);
                        myCanvas.fxAdd(x+2,y+13,FX.fROCKOPARTICLE,6);
                        myCanvas.fxAdd(x+10,y+12,FX.fROCKOPARTICLE,7);
                    }

                    playerTargetID = myPlayer.playerID;
                    myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,25);
                    myPlayer.addScore(25);
                    return true;
                }else{
                    return true;
                }

            case mCYCLOP:

                if (!visible) return false;
                if (tmpBullet.myType==Bullets.bTHUMB) return false;

                playerTargetID = myPlayer.playerID;
                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    died = true;
                    myPlayer.plTotalSlayed++;
                    int i=4;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fTWIRL,1);
                    }

                    i=14;
                    while (--i>=0){

                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }

                    playerTargetID = myPlayer.playerID;
                    myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,25);
                    myPlayer.addScore(25);
                    return true;
                }else{
                    // Cyclop knockback is only double the bullet's speed, with the sign flipped.
                    xSpeed = -tmpBullet.xSpeed<<1;
                    ySpeed = -tmpBullet.ySpeed<<1;
                    return true;
                }

            case mSKULL:

                    // Skulls ignore hits while hidden or in any state from 900 up.
                    if (!visible || aiState>=900){
                        return false;
                    }
                    if (subType==3){
                        // sometimes ignore the hit
                        if (myCanvas.getRandom(4)>2){
                            return false;
                        }
                    }

                    hitCount = 2;
                    energy -= tmpBullet.energy;
                    if (energy<=0){
                        died = true;
                        myPlayer.plTotalSlayed++;
                        energy = 0;
                        myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                        int i=8;
                        while (--i>=0){

                            myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                        }

                        playerTargetID = myPlayer.playerID;
                        // Score by variant: 2 for variant 4, 5 for variant 5, 1 otherwise.
                        switch ( subType){
                            default:
                                myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,1);
                                myPlayer.addScore(1);

                                break;

                            case 4:
                                myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,2);
                                myPlayer.addScore(2);
                                break;

                            case 5:
                                myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,5);
                                myPlayer.addScore(5);
                                break;
                        }

                        return true;
                    }else{
                        xSpeed = -tmpBullet.xSpeed<<2;
                        ySpeed = -tmpBullet.ySpeed<<2;
                        return true;
                    }


            // Flame heads ignore hits while hidden; death gives 5 score.
            case mFLAMEHEAD:
                if (!visible) return false;

                if (subType==3){
                    // sometimes ignore the hit
                    if (myCanvas.getRandom(4)>2){
                        return false;
                    }
                }


                playerTargetID = myPlayer.playerID;
                hitCount = 2;
                energy -= tmpBullet.energy;
                if (energy<=0){
                    died = true;
                    myPlayer.plTotalSlayed++;
                    energy = 0;
                    myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                    int i=8;
                    while (--i>=0){

                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }

                    playerTargetID = myPlayer.playerID;
                    myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,5);
                    myPlayer.addScore(5);
                    return true;
                }else{
                    xSpeed = -tmpBullet.xSpeed<<2;
                    ySpeed = -tmpBullet.ySpeed<<2;
                    return true;
                }



            case mFLAME:
                return false;

            case mMEETBOY:
                if (!visible || aiState>=900){
                    return false;
                }

                // Meet boys shrug off some hits at random.
                if (myCanvas.getRandom(4)>2){
                                        return false;
                                    }

                hitCount = 2;

                energy -= tmpBullet.energy;
                doHitSound = true;
                if (energy<=0){
                    died = true;
                    myPlayer.plTotalSlayed++;
                    energy = 0;
                    myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                    int i=8;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }

                    playerTargetID = myPlayer.playerID;
                    myCanvas.fxAdd(x+1,y,FX.fCOINPLUME,2);
                    myPlayer.addScore(2);

                    return true;
                }else{
                    xSpeed = -tmpBullet.xSpeed<<2;
                    ySpeed = -tmpBullet.ySpeed<<2;
                    return true;
                }

            // Tiny ones have no visibility or state check before taking damage.
            case mMEETBOYTINY:
                energy -= tmpBullet.energy;
                if (energy<=0){
                    died = true;
                    myPlayer.plTotalSlayed++;
                    energy = 0;
                    myCanvas.fxAdd(x,y,FX.fTWIRL,1);
                    int i=8;
                    while (--i>=0){
                        myCanvas.fxAdd(x+myCanvas.getRandom(w),y+myCanvas.getRandom(h),FX.fPARTICLE,0);
                    }

                    playerTargetID = myPlayer.playerID;

                    return true;
                }else{
                    xSpeed = -tmpBullet.xSpeed<<2;
                    ySpeed = -tmpBullet.ySpeed<<2;
                    return true;
                }

        }

    }


}
