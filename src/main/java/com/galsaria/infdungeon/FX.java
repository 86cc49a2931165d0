/*
 * Models one short-lived visual effect: init chooses its look, motion and lifetime from an effect
 * kind (fType) and a variant (SubType), and each update call advances it one tick until it sets
 * died. Positions live in floatX and floatY in sixteenths of a pixel, and update rewrites x and y
 * from them at its end. update runs two switches on fType: a frame step that fires when the
 * animDelay countdown reaches zero, then per-tick motion and fading, which some kinds also use to
 * hold off the frame step. init resets only part of the fields, so a reused object keeps whatever
 * its new branch leaves alone.
 */
package com.galsaria.infdungeon;

/**
 * Every field except deleted is public, so other classes read and write them directly. There is no
 * constructor, so before init runs the numbers are zero, visible and died are false and deleted is
 * true.
 */
public class FX {
    /**
     * Effect kinds, passed to init as aType and kept in fType; the values run from 1 to 33 and
     * none is reused. A new kind needs a branch in init, and in update either a case in the
     * frame-step switch or a motion case that rewrites animDelay every tick; otherwise the
     * frame-step default marks it died as soon as animDelay first reaches zero.
     */
    public static final int fDOT = 1;
    public static final int fPLUME = 2;
    public static final int fFLAME = 3;
    public static final int fDOOR = 4;
    public static final int fMESSAGEPL1 = 5; // message particle
    public static final int fMAGICPARTICLE = 6;
    public static final int fPARTICLE = 7;
    public static final int fBROKEVASE = 8;
    public static final int fTWIRL = 9; // twirl fx
    public static final int fITEMFLINK = 10;
    public static final int fENERGYSPOT = 11;
    public static final int fLVLUP = 12; // plume FX
    public static final int fFLOORTHUMP = 13; // puddles...
    public static final int fEXITSIGN = 14; // exit tag/sign
    public static final int fCOINPLUME = 15; // plume of coins
    public static final int fTOMBSTONE = 16; // RIP
    public static final int fSPEECH = 17; // speech bubble
    public static final int fMUSIC = 18; // music note
    public static final int fMASK = 19; // stamp top alpha mask!
    public static final int fDEBRI = 20; // debris
    public static final int fCAGE = 21; // cage briefly, before freeing something
    public static final int fBOSS = 22; // boss intro
    public static final int fALTARSHINE = 23; // weapon/tool on altar
    public static final int fSTATUERISE = 24; // summon stuff
    public static final int fPLAYERITEM = 25; // when player picks up an item
    public static final int fMINOSNUFF = 26; // candleflame mino
    public static final int fANIMSPEECH = 27; // animate speech
    public static final int fTWIRLROGUE = 28; // passing-by twirl fx
    public static final int fSHINETWIRL = 29; // flash of brightness
    public static final int fROCKOPARTICLE = 30; // crumble structure
    public static final int fSPECIALITEM = 31; // shiny item to pick up
    public static final int fLIGHTBEAM = 32; // light beam
    public static final int fACID = 33;

    /**
     * ty is a rest or landing height whose unit depends on the kind: whole pixels for fPARTICLE,
     * fEXITSIGN and fROCKOPARTICLE, where it is compared with y, but sixteenths of a pixel for
     * fTOMBSTONE and fDEBRI, where it is compared with floatY.
     */
    public int tx;
    public int ty;
    /**
     * Fixed-point position with four fractional bits. After init floatX equals x times 16, so x 10
     * gives floatX 160, and a ySpeed of -32 added each tick moves the effect up 2 pixels per tick.
     */
    public int floatX;
    public int floatY;
    /**
     * Pixel position. The last two lines of update always overwrite x and y with floatX>>4 and
     * floatY>>4, so a branch that changes only y during update loses that change unless it also
     * sets floatY.
     */
    public int x;
    public int y;
    /**
     * Velocity in sixteenths of a pixel per update call; falling kinds raise ySpeed toward a cap
     * each tick.
     */
    public int xSpeed;
    public int ySpeed;
    public int w;
    public int h;
    /**
     * Frame-step timer: update decrements animDelay and, only on reaching exactly zero, reloads it
     * from animSpeed and adds animFrameA to animFrame. Kinds that must never take a frame step
     * write 99 or 999 into animDelay on every tick, so the countdown never gets to zero while they
     * are live.
     */
    public int animDelay;
    public int animSpeed;
    public int animFrame;
    /**
     * Change added to animFrame on each frame step; zero keeps the frame fixed, and a negative
     * value steps backward, as the energy pillar with SubType -2 does with -14.
     */
    public int animFrameA;
    public int aOffset;
    /**
     * Set once the effect has finished; init clears it and update never clears it, so once true it
     * stays true until the next init.
     */
    public boolean died;
    /**
     * Reused by kind: fENERGYSPOT subtype 120 keeps its alpha step here, fMUSIC its vertical
     * acceleration, and fTOMBSTONE and fDEBRI their next bounce speed, which halves at each
     * landing.
     */
    public int xIncrease;
    public int yIncrease;
    /**
     * Per-kind phase number and tick counter, set by each kind's init branch and read back in
     * update; fMESSAGEPL1, for example, uses phases 0, 1 and 2 for fade-in, hold and fade-out.
     */
    public int aiState;
    public int aiCountDown;
    /**
     * renderPass takes values from 0 to 5 here, and spriteSet takes 0, 1, 2, 3, 5, 6, 8, 9 or 12;
     * update changes neither.
     */
    public int renderPass;
    public int spriteSet;

    /**
     * fType picks the branch in init and in both switches of update. SubType picks the variant;
     * fPLAYERITEM rewrites it in init, fTWIRLROGUE copies it into rotation and fSTATUERISE into h.
     */
    public int fType;
    public int SubType;
    /**
     * fSHINETWIRL and fSPECIALITEM keep rotation below 360 by adding 12 per tick and subtracting
     * 360 on wrap. Many kinds fade alpha toward zero and clamp it at 0 when they set died.
     */
    public int rotation;
    public int alpha;
    /**
     * init sets visible true; fFLOORTHUMP subtype 1 starts hidden and shows itself when its wait
     * ends, fEXITSIGN subtype 4 follows the world's quest and shop flags, and fTOMBSTONE clears it
     * on every tick.
     */
    public boolean visible;

    /**
     * Starts true and is cleared by init; no code in this class sets it back.
     */
    boolean deleted = true;


    /**
     * Sets the effect up at pixel position (ax, ay). Shared defaults are written first, then one
     * switch on aType overrides size, sprite coordinates, speeds, timers and layer, and may nudge
     * x and y. Only after the switch are floatX, floatY and animDelay derived, so every nudge is
     * carried into the fixed-point position. Fields that neither the defaults nor the chosen
     * branch assign keep their previous values, and an aType outside the constants gets the
     * defaults alone.
     */
    public void init(int ax, int ay, int aType, int aSubType) {
        deleted = false;

        // Defaults for every kind. animFrameA 0 means no frame change per step unless a branch
        // sets one, and animSpeed 2 means a kind whose branch leaves it alone takes its first
        // frame step on its second update.
        spriteSet=1;
        x = ax;
        y = ay;
        fType = aType;
        SubType = aSubType;
        ySpeed = 0;
        xSpeed = 0;
        animSpeed = 2;
        animFrameA = 0;
        renderPass = 1;
        alpha = 255;
        rotation = 0;
        visible = true;
        switch (fType) {
            case fDOT:
                w = 2;
                h = 2;
                animFrame = 4;
                animFrameA = 0;
                aOffset = 18;
                animSpeed = 4;
                spriteSet = 6;
                renderPass = 4;
                // SubType 1 picks a different sprite cell. The dot has no case in either switch of
                // update, so with animSpeed 4 it is marked died on its fourth update.
                if (SubType == 1) {
                    animFrame = 18;
                    aOffset = 3;
                }
                break;
            case fPLUME:
                animFrameA = 0;
                renderPass = 4;

                // Plumes rise and slow: update adds ySpeed and then raises it by 8 while negative,
                // so -32 gives moves of -32, -24, -16 and -8 sixteenths, a 5-pixel rise that stops
                // on the fourth tick. aiCountDown is read only for SubType 100 and above.
                aiCountDown = 16;
                ySpeed = -32;
                animSpeed = 8;
                alpha = 255;

                // Listed SubType values choose a fixed sprite; any other value falls to the
                // default branch, which picks one of two 5 by 5 cells by sign alone, so 3 and 7
                // look the same and 0 counts as non-negative.
                switch (SubType) {
                    case -10:
                        animFrame = 40;
                        aOffset = 0;
                        w = 12;
                        h = 7;
                        break;
                    case -5:
                        animFrame = 32;
                        aOffset = 0;
                        w = 8;
                        h = 7;
                        break;
                    case -1:
                        animFrame = 0;
                        aOffset = 0;
                        w = 8;
                        h = 7;
                        break;
                    case 1:
                        animFrame = 52;
                        aOffset = 0;
                        w = 8;
                        h = 7;
                        break;
                    case 2:
                        animFrame = 60;
                        aOffset = 0;
                        w = 9;
                        h = 7;
                        break;
                    case 5:
                        animFrame = 69;
                        aOffset = 0;
                        w = 9;
                        h = 7;
                        break;
                    case 10:
                        animFrame = 78;
                        aOffset = 0;
                        w = 12;
                        h = 7;
                        break;
                    case 25:
                        animFrame = 90;
                        aOffset = 0;
                        w = 13;
                        h = 7;
                        break;
                    // The icicle subtypes and 200 are at least 100, which sends update down the
                    // hold path: the -64 start slows to zero after 8 ticks, an 18-pixel rise, then
                    // aiCountDown holds it for 16 more ticks before it dies, with no alpha fade.
                    case 100:  // icicles
                        animFrame = 96;
                        aOffset = 18;
                        w = 12;
                        h = 10;
                        ySpeed = -64;
                        break;
                    case 101:  // icicles
                        w=8;
                        h=7;
                        animFrame=108;
                        aOffset=18;
                        ySpeed = -64;
                        break;
                    case 102:  // icicles
                        w=8;
                        h=9;
                        animFrame=116;
                        aOffset=18;
                        ySpeed = -64;
                        break;
                    case 200:  // icicle break
                        w= 31;
                        h= 14;
                        animFrame= 261;
                        aOffset= 41;
                        ySpeed = -64;
                        break;
                    default:
                        if (SubType<0) {
                            w = 5;
                            h = 5;
                            animFrame = 160;
                            aOffset = 1;
                        } else {
                            w = 5;
                            h = 5;
                            animFrame = 155;
                            aOffset = 1;
                        }
                        break;
                }
                break;
            case fFLAME: // spot flame
                animFrame = 0;
                aOffset = 23;
                w = 8;
                h = 8;
                animFrameA = 8;
                animSpeed = 4;
                // ySpeed is -16 plus getRandom(8), so flames drift at differing rates; x moves
                // left by 4, half of w. With animFrameA 8 and animSpeed 4 the frame goes 8, 16,
                // 24, 32, and update marks it died on the step past 24, its 16th tick, by which
                // time alpha has fallen 8 per tick to 127.
                ySpeed = -16 + myCanvas.getRandom(8);
                x -= 4;
                renderPass = 4;
                break;
            case fDOOR:
                // Frames run 8, 24, 40, and the step to 56 passes update's limit of 40, so the
                // door effect ends on its 12th tick.
                w = 16;
                h = 16;
                animFrame = 8;
                aOffset = 7;
                animSpeed = 4;
                animFrameA = 16;
                renderPass = 2;
                break;
            case fMESSAGEPL1:
                // Replaced with 80 by update when the fade-in completes.
                aiCountDown = 1;
                // A negative SubType gets this look, and the switch below handles 0 to 15; any
                // other positive value leaves w, h, animFrame and aOffset as they were before this
                // init.
                if (SubType<0) {
                    animFrame=0;
                    aOffset=60;
                    w=33;
                    h=5;
                }
                switch (SubType) {
                    case 0: // special skills
                        animFrame=56;
                        aOffset=7;
                        w=66;
                        h=11;
                        break;
                    case 1: // purchased upgrades
                        animFrame=0;
                        aOffset=55;
                        w = 95;
                        h=5;
                        break;
                    case 2: // purchased upgrades
                        animFrame=0;
                        aOffset=60;
                        w=75;
                        h=5;
                        break;
                    case 3: // items in shop
                        animFrame=0;
                        aOffset=70;
                        w = 61;
                        h = 11;
                        break;
                    case 4: // purchased upgrades
                        animFrame=0;
                        aOffset=117;
                        w = 95;
                        h=5;
                        break;
                    case 5: // purchased upgrades
                        animFrame=0;
                        aOffset=179;
                        w = 96;
                        h=5;
                        break;
                    case 6: // quest title
                        animFrame=99;
                        aOffset=76;
                        w = 99;
                        h=5;
                        break;
                    case 7: // on player level up
                        animFrame = 213;
                        aOffset=86;
                        w = 69;
                        h=5;
                        break;
                    case 8: // item blessing
                        animFrame=113;
                        aOffset=142;
                        w = 83;
                        h=5;
                        break;
                    case 9: // item sold
                        animFrame=233;
                        aOffset=88;
                        w = 70;
                        h=5;
                        break;
                    case 10: // weapon somethingsomething
                        animFrame = 213;
                        aOffset=92;
                        w=84;
                        h=5;
                        break;
                    case 11: // item repaired
                        animFrame=0;
                        aOffset=184;
                        w = 76;
                        h=5;
                        break;
                    case 12: // armour + poison-immunity
                        animFrame = 213;
                        aOffset=116;
                        w=81;
                        h=11;
                        break;
                    case 13: // speed + haste
                        animFrame = 213;
                        aOffset=128;
                        w=85;
                        h=5;
                        break;
                    case 14: // fighter skills (energy ball 3/5)
                        animFrame=216;
                        aOffset=104;
                        w=81;
                        h=5;
                        break;
                    case 15: // poison dagger (stun +3 turns)
                        animFrame=227;
                        aOffset=110;
                        w=65;
                        h=5;
                        break;
                }
                // The message starts transparent in phase 0. update raises alpha 16 per tick and
                // clamps it at 255 on tick 16, phase 1 then holds for 80 ticks, and phase 2 fades
                // 16 per tick, so a message ends on tick 113.
                alpha=0;
                aiState=0;
                animSpeed=64;
                renderPass=5;
                break;
            case fMAGICPARTICLE:
                alpha=164;
                // The frame depends on SubType: 0 gives 32, 1 gives 34, 3 gives 38. animFrameA
                // stays 0, and the first frame step on tick 3 kills any frame above 36, that is
                // SubType 3 or more; lower subtypes fade 32 per tick from 164 and end on tick 6.
                animFrame = 32 + SubType*2;
                aOffset=23;
                w=2;
                h=2;
                animSpeed=3;
                break;
            case fPARTICLE:
                w=1;
                h=1;
                // Each particle gets a random frame, an upward ySpeed of -16 times getRandom(6),
                // and an xSpeed whose sign follows SubType: positive pushes right, negative left,
                // zero either way. If getRandom(6) returns 3, ySpeed is -48, three pixels up on
                // the first tick.
                animFrame = 34 + myCanvas.getRandom(6);
                aOffset=23;
                ySpeed = -16 * myCanvas.getRandom(6);
                if (SubType>0) {
                    xSpeed = 16 * myCanvas.getRandom(4);
                } else if (SubType<0) {
                    xSpeed = -16 * myCanvas.getRandom(4);
                } else {
                    xSpeed = 16 * (myCanvas.getRandom(8)-4);
                }
                aiState=0;
                // ty is the pixel row where the fall stops, a random offset from the start row, so
                // particles settle over a band instead of on one line.
                ty=y+(myCanvas.getRandom(24)-12);
                // Only the first countdown uses this; update writes 999 into animDelay on every
                // tick, so the particle never takes a frame step.
                animSpeed=96+myCanvas.getRandom(24);
                break;
            case fBROKEVASE:
                w=10;
                h=10;
                animFrame=56;
                aOffset=18;
                // Frames 56, 66, 76, 86, 96 at one step per tick; update ends the effect when the
                // frame passes 86, on its fourth tick.
                animFrameA=10;
                animSpeed=1;
                break;
            case fTWIRL: // twirl attack..
                // Lifetimes follow from these values and update's limits: SubType 0 steps 76 to
                // 116 by 8 and ends on tick 5, SubType 1 passes 64 on tick 5, SubType 2 passes 92
                // on tick 6, and SubType 7 passes 340 on tick 10.
                switch(SubType) {
                    case 0: // twirl monster
                        w=8;
                        h=8;
                        animFrame=76;
                        aOffset=61;
                        animSpeed=1;
                        animFrameA=8;
                        break;
                    case 1: // ground smash
                        w=16;
                        h=16;
                        animFrame=0;
                        aOffset=81;
                        animFrameA=16;
                        animSpeed=1;
                        break;
                    case 2: // trap smash
                        w=6;
                        h=6;
                        animFrame=80;
                        aOffset=172;
                        animFrameA=6;
                        animSpeed=2;
                        break;
                    case 3: // trap mist
                        w=12;
                        h=12;
                        animFrame=79;
                        aOffset=147;
                        // The mist variants 3 to 6 never step their frame; update drops their
                        // alpha 64 per tick, 255, 191, 127, 63, then below zero, so they end on
                        // tick 4, long before the 99-tick frame step.
                        animSpeed=99;
                        animFrameA=0;
                        break;
                    case 4: // trap mist
                        w=12;
                        h=12;
                        animFrame=91;
                        aOffset=147;
                        animSpeed=99;
                        animFrameA=0;
                        break;
                    case 5: // trap mist
                        w=12;
                        h=12;
                        animFrame=103;
                        aOffset=147;
                        animSpeed=99;
                        animFrameA=0;
                        break;
                    case 6: // trap mist
                        w=12;
                        h=12;
                        animFrame=115;
                        aOffset=147;
                        animSpeed=99;
                        animFrameA=0;
                        break;
                    case 7:
                        w=8;
                        h=7;
                        animFrame=308;
                        aOffset=22;
                        animFrameA=8;
                        animSpeed=2;
                        break;
                }
                // Set after the subtype switch, so every twirl variant draws on pass 3.
                renderPass=3;
                break;
            case fITEMFLINK:
                renderPass=2;
                switch (SubType) {
                    case 0: // garment
                        w=10;
                        h=10;
                        animFrame=0;
                        aOffset=97;
                        y+=1;
                        x+=1;
                        break;
                    case 1: // weapon
                        w=10;
                        h=10;
                        animFrame=56;
                        aOffset=18;
                        x+=1;
                        y+=2;
                        break;
                    case 2: // different weapon
                        w=8;
                        h=9;
                        animFrame=273;
                        aOffset=21;
                        x+=2;
                        break;
                    case 3: // for puzzle trail
                        w=8;
                        h=7;
                        animFrame=50;
                        aOffset=97;
                        y+=1;
                        x+=2;
                        break;
                    case 4: // for puzzle trail
                        w=12;
                        h=6;
                        animFrame=62;
                        aOffset=110;
                        y+=5;
                        break;
                }
                // animFrameA equal to w moves each one-tick frame step one sprite width along:
                // SubType 0 goes 0, 10, 20, 30, 40, 50 and ends on tick 5 when it passes 40. w is
                // read after the switch, so an unlisted SubType steps by whatever w the object
                // already held.
                animFrameA=w;
                animSpeed=1;
                break;

            case fENERGYSPOT:
                renderPass=3;
                switch (SubType) {
                    // The pillar played backward on pass 1: frames 28, 14, 0, then -14, which
                    // update's aiState 2 check turns into died on tick 6. Unlike SubType -1, y is
                    // not shifted.
                    case -2: // pillar
                        renderPass=1;
                        w=14;
                        h=25;
                        animFrame = 28;
                        aOffset=122;
                        animFrameA=-w;
                        animSpeed=2;
                        aiState=2;
                        break;
                    // The pillar played forward from 0 in steps of 14 every 2 ticks; aiState 0
                    // ends it once the frame passes 70, at 84 on tick 12. y moves up 11 pixels
                    // before the fixed-point position is taken.
                    case -1: // pillar
                        y-=11;
                        w=14;
                        h=25;
                        animFrame = 0;
                        aOffset=122;
                        animFrameA=w;
                        animSpeed=2;
                        aiState=0;
                        break;
                    // aiCountDown 4 with aiState 100 gives a 5-tick effect, and update picks a new
                    // random frame each tick as 32 plus getRandom(3) times 16; animSpeed 999 keeps
                    // the frame step away.
                    case 100: // monster death
                        w=16;
                        h=32;
                        y-=18;
                        animFrame = 32 + (myCanvas.getRandom(2)<<4);
                        aOffset=147;
                        animFrameA=0;
                        aiCountDown=4;
                        animSpeed=999;
                        aiState=100;
                        break;
                    // h starts at 0 and update grows it by one per tick to 45, then aiCountDown
                    // holds it 256 more ticks, 302 ticks in all. xIncrease -8 is the first alpha
                    // step of a pulse between 175 and 255.
                    case 120: // fiery skull behind statue
                        w=4;
                        h=0;
                        aOffset=64;
                        animFrame=132;
                        animSpeed=999;
                        aiCountDown=256;
                        aiState=120;
                        alpha=255;
                        xIncrease=-8;
                        break;
                    // Any other SubType is a 1-pixel column at frame 84 plus SubType, so SubType 3
                    // draws frame 87. aiState 10 reaches update's default branch, which fades it
                    // 16 per tick and ends it on tick 16 while it speeds upward.
                    default:
                        w=1;
                        h=25;
                        animFrame = 84+SubType;
                        aOffset=122;
                        aiState=10;
                        ySpeed=-myCanvas.getRandom(8);
                        aiCountDown=0;
                        animSpeed=999;
                        break;
                }
                break;
            case fLVLUP:
                renderPass=4;
                // SubType 0 rises and fades by 8 per tick, ending on tick 32. SubTypes 1 to 3
                // start with ySpeed 0, so update counts aiCountDown 48 down at once and ends them
                // on tick 49 at full alpha. An unlisted SubType keeps its earlier size and sprite
                // fields.
                switch (SubType) {
                    case 0:
                        w=56;
                        h=10;
                        animFrame = 204;
                        aOffset=41;
                        aiCountDown=16;
                        ySpeed=-32;
                        animSpeed=8;
                        break;
                    case 1: // waterfall
                        w=68;
                        h=10;
                        animFrame = 204;
                        aOffset=21;
                        aiCountDown=48;
                        ySpeed=0;
                        animSpeed=24;
                        break;
                    case 2: // waterfall
                        w=88;
                        h=10;
                        animFrame = 204;
                        aOffset=31;
                        aiCountDown=48;
                        ySpeed=0;
                        animSpeed=24;
                        break;
                    case 3: // lava-thing
                        w=68;
                        h=10;
                        animFrame = 157;
                        aOffset=180;
                        aiCountDown=48;
                        ySpeed=0;
                        animSpeed=24;
                        break;
                }
                break;
            case fFLOORTHUMP: // puddle
                switch (SubType) {
                    // Frames 128, 176, 224, 272, 320, 368 every 2 ticks; update's limit of 320
                    // ends the puddle on tick 10.
                    case 0: // water puddle
                        w=48;
                        h=21;
                        animFrame=128;
                        aOffset=0;
                        animFrameA=48;
                        animSpeed=2;
                        break;
                    // Starts hidden in aiState 1, 11 pixels higher. update waits 6 ticks, shows it
                    // and lifts it a quarter pixel per tick while fading 16 per tick, ending it 16
                    // ticks later.
                    case 1: // cannon hole
                        w=48;
                        h=32;
                        y-=11;
                        visible=false;
                        aiCountDown=6;
                        animSpeed=999;
                        animFrame=128;
                        aOffset=21;
                        aiState=1;
                        break;
                }
                break;
            case fEXITSIGN: // exit-sign in world
                // Door signs 1 to 3 share animFrame 188 and differ only by aOffset. They and the
                // default sign have no case in update, so with animSpeed 2 they are marked died on
                // their second tick.
                switch (SubType) {
                    case 1: // door left
                        animFrame=188;
                        aOffset=21;
                        w=16;
                        h=7;
                        y-=9;
                        renderPass=4;
                        break;
                    case 2: // door top
                        animFrame=188;
                        aOffset=28;
                        w=16;
                        h=7;
                        y-=9;
                        renderPass=4;
                        break;
                    case 3: // door right
                        animFrame=188;
                        aOffset=35;
                        w=16;
                        h=7;
                        y-=9;
                        renderPass=4;
                        break;
                    // Chest and keys bob: ty is the rest row, ySpeed -32 launches each hop, and
                    // animSpeed 999 keeps frame steps away. The chest shifts up 9 pixels before ty
                    // is taken; the keys do not.
                    case 4: // chest
                        animFrame=118;
                        aOffset=56;
                        w=8;
                        h=5;
                        y-=9;
                        ySpeed=-32;
                        renderPass=4;
                        animSpeed=999;
                        ty=y;
                        break;
                    case 5: // iron key
                        animFrame=269;
                        aOffset=140;
                        w=8;
                        h=11;
                        ySpeed=-32;
                        renderPass=4;
                        animSpeed=999;
                        ty=y;
                        break;
                    case 6: // gold key
                        animFrame=278;
                        aOffset=140;
                        w=8;
                        h=11;
                        ySpeed=-32;
                        renderPass=4;
                        animSpeed=999;
                        ty=y;
                        break;
                    // Any unlisted SubType, 0 included: a small sign moved 3 pixels right and 3
                    // down, drawn on pass 2.
                    default:
                        animFrame=105;
                        aOffset=70;
                        animSpeed=2;
                        w=7;
                        h=5;
                        x+=3;
                        y+=3;
                        renderPass=2;
                        break;
                }
                break;
            // The same rise as fPLUME, drawn on pass 3. An unlisted SubType keeps the earlier w,
            // h, animFrame and aOffset.
            case fCOINPLUME:
                animFrameA=0;
                renderPass=3;

                aiCountDown = 16;
                ySpeed = -32;
                animSpeed = 8;
                alpha = 255;

                switch (SubType) {
                    case 1:
                        animFrame=104;
                        aOffset=0;
                        w=8;
                        h=7;
                        break;
                    case 2:
                        animFrame=112;
                        aOffset=0;
                        w=9;
                        h=7;
                        break;
                    case 5:
                        animFrame=121;
                        aOffset=0;
                        w=9;
                        h=7;
                        break;
                    case 10:
                        animFrame=130;
                        aOffset=0;
                        w=12;
                        h=7;
                        break;
                    case 25:
                        animFrame=142;
                        aOffset=0;
                        w=13;
                        h=7;
                        break;
                }
                break;
            case fTOMBSTONE:
                w=12;
                h=12;
                animFrame=176;
                aOffset=21;

                // A bounce in fixed point: ty is the floor as y<<4, compared straight with floatY.
                // ySpeed and yIncrease both start at -64, so the first hop and the first bounce
                // launch at -64, then -32, -16, -8, -4, -2, and 0 from then on.
                ySpeed = -64;
                yIncrease=ySpeed;
                ty = y<<4;
                animSpeed=999;
                break;
            case fSPEECH: // speech icon
                renderPass=4;
                w=9;
                h=5;
                aOffset=33;
                animFrame=176;
                animSpeed=8;
                break;
            case fMUSIC:
                w = 5;
                h = 7;
                // The frame is 127 plus 5 times getRandom(2). A random pick sets the start
                // direction, ySpeed 3 with yIncrease -8 or the mirror, so the note swings up and
                // down while drifting right a quarter pixel per tick.
                animFrame = 127 + (myCanvas.getRandom(2) * 5);
                aOffset = 56;

                if (myCanvas.getRandom(8) < 4) {
                    ySpeed = 3;
                    yIncrease = -8;
                } else {
                    ySpeed = -3;
                    yIncrease = 8;
                }

                xSpeed = 4;
                alpha = 228;
                animSpeed = 999;
                renderPass = 3;
                break;
            case fMASK:
                animFrame = 0;
                aOffset = 0;
                // x and y are shifted left by 4 here and again when floatX and floatY are derived
                // below, so after init x is ax times 16 and floatX ax times 256, and update keeps
                // x at ax times 16. alpha 256 lasts only until the first update, which sets 120 or
                // 255.
                x<<=4;
                y<<=4;
                w=48;
                h=48;
                alpha=256;
                animSpeed=999;
                renderPass=4;
                spriteSet = 2;
                break;

            case fDEBRI:
                // Random xSpeed and ySpeed in steps of 16 around zero, from getRandom(16) minus 8.
                // yIncrease -48 is the first bounce speed.
                xSpeed = 16 * (myCanvas.getRandom(16)-8);
                ySpeed = 16 * (myCanvas.getRandom(16)-8);
                yIncrease = -48;
                // Shift binds looser than addition, so this is (y + getRandom(48) - 16) << 4, a
                // floor in floatY units. Debris has no frame-step case, so animSpeed 64 ends it on
                // tick 64 if it has not faded out before.
                ty = y + myCanvas.getRandom(48)-16<<4;
                aiCountDown=32;
                animSpeed=64;
                spriteSet=6;
                alpha=255;
                switch (SubType) {
                    case 0: // rock
                        w=5;
                        h=5;
                        animFrame = 86 + myCanvas.getRandom(2)*5;
                        aOffset = 0 + myCanvas.getRandom(2)*5;
                        break;
                    case 1: // rocky
                        w=2;
                        h=2;
                        animFrame = 16 + myCanvas.getRandom(4)*2;
                        aOffset = 4 + myCanvas.getRandom(6)*3;
                        break;
                }
                break;
            // SubType 1 uses aOffset 40, any other value 0. The cage has no case in update, so
            // with animSpeed 2 it is marked died on its second tick.
            case fCAGE: // cagebreak
                w=16;
                h=16;
                animFrame = 104;
                if (SubType==1) {
                    aOffset = 40;
                } else {
                    aOffset = 0;
                }
                spriteSet=6;
                animSpeed=2;
                renderPass=2;
                break;
            case fBOSS:
                // Only SubType 1 sets a look; other values keep earlier size and sprite fields.
                // With no case in update and animSpeed 2, the effect is marked died on its second
                // tick.
                switch(SubType) {
                    case 1: // spider boss
                        w = 53;
                        h = 38;
                        animFrame = 40;
                        aOffset = 0;
                        spriteSet = 12;
                        animSpeed = 2;
                        renderPass=3;
                        break;
                }
                break;
            // Climbs 8 pixels per tick with ySpeed -128, at alpha 200. Its lifetime is the 8-tick
            // frame step, since it has no frame-step case.
            case fALTARSHINE: // extra something on dragon statue on altar
                w=4;
                h=8;
                animFrame=0;
                aOffset=12;
                xSpeed=0;
                ySpeed = -128;
                animSpeed=8;
                renderPass=4;
                spriteSet=3;
                alpha=200;
                break;
            case fSTATUERISE:
                w=16;
                // The caller chooses h through SubType. animDelay 2 is replaced by animSpeed at
                // the end of init, and with no update case the effect is marked died on tick 2.
                h=SubType;
                animFrame=0;
                aOffset=16;
                animDelay=2;
                spriteSet=9;
                renderPass=3;
                break;
            case fPLAYERITEM: // carried item in view
                // SubType -1, -2 and -3 become 0, 1 and 2 on sprite set 12; 0 to 2 use set 0;
                // larger values keep set 1 from the defaults unless their case sets it. A SubType
                // below -3 matches no case and keeps the earlier size and sprite fields.
                if (SubType<0 && SubType>-4) {
                    spriteSet=12;
                    SubType=((-SubType)-1);
                } else if (SubType>=0 && SubType<3) {
                    spriteSet=0;
                }
                switch (SubType) {
                    case 0: // mimic itself
                        w=6;
                        h=9;
                        animFrame=24;
                        aOffset=1;
                        renderPass=0;
                        break;
                    case 1: // other items
                        w=6;
                        h=9;
                        animFrame=30;
                        aOffset=1;
                        renderPass=2;
                        break;
                    case 2:
                        w=6;
                        h=10;
                        animFrame=24;
                        aOffset=12;
                        renderPass=2;
                        break;
                    case 10: // stick
                        w=6;
                        h=6;
                        animFrame=292;
                        aOffset=31;
                        renderPass=2;
                        break;
                    case 11: // lightning stick
                        w=6;
                        h=6;
                        animFrame=292;
                        aOffset=31;
                        renderPass=0;
                        break;
                    case 12: // stick
                        w=6;
                        h=6;
                        animFrame=298;
                        aOffset=31;
                        renderPass=2;
                        break;
                    case 13: // lightning stick
                        w=6;
                        h=6;
                        animFrame=298;
                        aOffset=31;
                        renderPass=0;
                        break;
                    case 14: // stick
                        w=6;
                        h=6;
                        animFrame=304;
                        aOffset=31;
                        renderPass=2;
                        break;
                    case 15: // lightning stick
                        w=6;
                        h=6;
                        animFrame=304;
                        aOffset=31;
                        renderPass=0;
                        break;
                    case 16: // chamber of darkness tome
                        w=12;
                        h=12;
                        animFrame=96;
                        aOffset=18;
                        spriteSet=1;
                        renderPass=2;
                        break;
                    case 17: // chamber of darkness tome
                        w=12;
                        h=12;
                        animFrame=96;
                        aOffset=18;
                        spriteSet=1;
                        renderPass=1;
                        break;
                    case 18: // chamber of darkness vamp-sword
                        w=3;
                        h=10;
                        animFrame=126;
                        aOffset=18;
                        spriteSet=1;
                        renderPass=2;
                        break;
                }
                // With animSpeed 2 and no update case, every held-item effect is marked died on
                // its second tick.
                animSpeed=2;
                break;
            case fMINOSNUFF: // flinch to dead
                // animFrameA equals w, 14, so frames run 151, 165, 179, 193, 207 every 2 ticks,
                // and update ends the effect past 193, on tick 10. SubType 1 uses aOffset 134, any
                // other value 143.
                w=14;
                h=9;
                animFrame=137;
                if (SubType==1) {
                    aOffset=134;
                } else {
                    aOffset=143;
                }
                animSpeed=2;
                animFrameA=w;
                renderPass=2;
                break;

            case fANIMSPEECH:
                // Every speech line shares h 5 and sprite set 5; the SubType switch below gives
                // each line's width and sheet position. ySpeed -16 starts a rise that update slows
                // by 1 every second tick, and animSpeed 99 only seeds the first countdown, since
                // update writes 999 into animDelay each tick.
                h = 5;
                alpha=255;
                aiCountDown=0;

                ySpeed = -16;

                spriteSet = 5;

                animSpeed=99;
                renderPass=2;

                // SubType values 1 to 88 are listed; any other value keeps the earlier w,
                // animFrame and aOffset.
                switch (SubType) {
                    case 1: // hello
                        w=41;
                        aOffset=0;
                        animFrame=0;
                        break;
                    case 2: // Follow me
                        w=37;
                        animFrame=0;
                        aOffset=5;
                        break;
                    case 3: // This way
                        w=57;
                        animFrame=0;
                        aOffset=10;
                        break;
                    case 4: // Do you need help?
                        w=51;
                        animFrame=0;
                        aOffset=15;
                        break;
                    case 5: // I know a shop
                        w=41;
                        animFrame=0;
                        aOffset=20;
                        break;
                    case 6: // !
                        w=15;
                        animFrame=47;
                        aOffset=0;
                        break;
                    case 7: // ?
                        w=5;
                        animFrame=38;
                        aOffset=5;
                        break;
                    case 8: // ~
                        w=3;
                        animFrame=43;
                        aOffset=0;
                        break;
                    case 9: // By the pricken hells!
                        w=45;
                        animFrame=0;
                        aOffset=25;
                        break;
                    case 10: // Devil dynamite!
                        w=46;
                        animFrame=0;
                        aOffset=30;
                        break;
                    case 11: // Grrrrrrr
                        w=27;
                        animFrame=0;
                        aOffset=35;
                        break;
                    case 12: // !!!!!!!
                        w=29;
                        animFrame=29;
                        aOffset=35;
                        break;
                    case 13: // This is unbearable
                        w=55;
                        animFrame=0;
                        aOffset=40;
                        break;
                    case 14: // No!
                        w=19;
                        animFrame=0;
                        aOffset=45;
                        break;
                    case 15: // Wolf!
                        w=17;
                        animFrame=21;
                        aOffset=45;
                        break;
                    case 16: // Yes indeed!
                        w=44;
                        animFrame=0;
                        aOffset=50;
                        break;
                    case 17: // Wolf!
                        w=15;
                        animFrame=40;
                        aOffset=45;
                        break;
                    case 18: // Do whatcha wanna!
                        w=33;
                        animFrame=63;
                        aOffset=0;
                        break;
                    case 19: // If you want!
                        w=49;
                        animFrame=63;
                        aOffset=5;
                        break;
                    case 20: // Yes PLS!
                        w=21;
                        animFrame=63;
                        aOffset=10;
                        break;
                    case 21: // Heh thankies!
                        w=52;
                        animFrame=53;
                        aOffset=15;
                        break;
                    case 22: // Just this time!
                        w=45;
                        animFrame=46;
                        aOffset=20;
                        break;
                    case 23: // Sure...
                        w=11;
                        animFrame=47;
                        aOffset=25;
                        break;
                    case 24: // Better be safe!
                        w=45;
                        animFrame=59;
                        aOffset=25;
                        break;
                    case 25: // Oh!
                        w=3;
                        animFrame=101;
                        aOffset=25;
                        break;
                    case 26: // Eat that!
                        w=23;
                        animFrame=93;
                        aOffset=20;
                        break;
                    case 27: // Noo:
                        w=13;
                        animFrame=46;
                        aOffset=5;
                        break;
                    case 28: // Not you!
                        w=25;
                        animFrame=49;
                        aOffset=30;
                        break;
                    case 29: // Stab it!
                        w=15;
                        animFrame=85;
                        aOffset=25;
                        break;
                    case 30: // Me neither!
                        w=27;
                        animFrame=76;
                        aOffset=30;
                        break;
                    case 31: // This has gone too far!
                        w=51;
                        animFrame=62;
                        aOffset=35;
                        break;
                    case 32: // I am worried!
                        w=56;
                        animFrame=58;
                        aOffset=40;
                        break;
                    case 33: // Can't take any chances!
                        w=63;
                        animFrame=58;
                        aOffset=45;
                        break;
                    case 34: // Oh That's ok!
                        w=47;
                        animFrame=46;
                        aOffset=50;
                        break;
                    case 35: // No thank you!
                        w=58;
                        animFrame=0;
                        aOffset=55;
                        break;
                    case 36: // Maybe!
                        w = 31;
                        animFrame = 45;
                        aOffset = 60;
                        break;
                    case 37: // Not at the moment!
                        w = 62;
                        animFrame = 60;
                        aOffset = 55;
                        break;
                    case 38: // On my honour!
                        w = 44;
                        animFrame = 0;
                        aOffset = 60;
                        break;
                    case 39: // Believe me!
                        w = 52;
                        animFrame = 76;
                        aOffset = 60;
                        break;
                    case 40: // Do I really have to?
                        w = 33;
                        animFrame = 0;
                        aOffset = 65;
                        break;
                    case 41: // Maybe I should after all!
                        w = 83;
                        animFrame = 34;
                        aOffset = 65;
                        break;
                    case 42: // What are you up to?!
                        w = 64;
                        animFrame = 0;
                        aOffset = 70;
                        break;
                    case 43: // Did you drink a potion?!
                        w = 67;
                        animFrame = 0;
                        aOffset = 75;
                        break;
                    case 44: // Are you ok?!
                        w = 51;
                        animFrame = 67;
                        aOffset = 70;
                        break;
                    case 45: // Beware for what you want!
                        w = 81;
                        animFrame = 0;
                        aOffset = 80;
                        break;
                    case 46: // This is goodbye!
                        w = 46;
                        animFrame = 82;
                        aOffset = 80;
                        break;
                    case 47: // You'll be fine!
                        w = 48;
                        animFrame = 70;
                        aOffset = 75;
                        break;
                    case 48: // Fine!
                        w = 23;
                        animFrame = 85;
                        aOffset = 10;
                        break;
                    case 49: // Oh I have no idea-sorry-!
                        w = 67;
                        animFrame = 0;
                        aOffset = 85;
                        break;
                    case 50: // Wrong Okay?!
                        w = 64;
                        animFrame = 0;
                        aOffset = 90;
                        break;
                    case 51: // Me Kay!
                        w = 21;
                        animFrame = 68;
                        aOffset = 85;
                        break;
                    case 52: // That rings a bell I think?!
                        w = 66;
                        animFrame = 0;
                        aOffset = 95;
                        break;
                    case 53: // I think so!
                        w = 40;
                        animFrame = 66;
                        aOffset = 90;
                        break;
                    case 54: // No Way!
                        w = 17;
                        animFrame = 90;
                        aOffset = 85;
                        break;
                    case 55: // Yes!
                        w = 11;
                        animFrame = 111;
                        aOffset = 85;
                        break;
                    case 56: // I think I can handle it!
                        w = 42;
                        animFrame = 67;
                        aOffset = 95;
                        break;
                    case 57: // Yes Please!
                        w = 17;
                        animFrame = 110;
                        aOffset = 95;
                        break;
                    case 58: // No thanks Wolf!
                        w = 21;
                        animFrame = 95;
                        aOffset = 50;
                        break;
                    case 59: // bye!
                        w = 11;
                        animFrame = 99;
                        aOffset = 0;
                        break;
                    case 60: // Bye!
                        w = 9;
                        animFrame = 113;
                        aOffset = 0;
                        break;
                    case 61: // I am lost too!
                        w = 43;
                        animFrame = 0;
                        aOffset = 100;
                        break;
                    case 62: // Don't know you!
                        w = 29;
                        animFrame = 45;
                        aOffset = 100;
                        break;
                    case 63: // Yes Please!
                        w = 17;
                        animFrame = 110;
                        aOffset = 10;
                        break;
                    case 64: // I am sorry, I can't!
                        w = 71;
                        animFrame = 0;
                        aOffset = 105;
                        break;
                    case 65: // It is much safer!
                        w = 50;
                        animFrame = 76;
                        aOffset = 100;
                        break;
                    case 66: // By all means!
                        w = 19;
                        animFrame = 107;
                        aOffset = 15;
                        break;
                    case 67: // I'll decide!
                        w = 40;
                        animFrame = 74;
                        aOffset = 105;
                        break;
                    case 68: // By all means!
                        w = 21;
                        animFrame = 107;
                        aOffset = 90;
                        break;
                    case 69: // I don't need your help!
                        w = 54;
                        animFrame = 0;
                        aOffset = 110;
                        break;
                    case 70: // Hell no!
                        w = 31;
                        animFrame = 55;
                        aOffset = 110;
                        break;
                    case 71: // Yes!
                        w = 15;
                        animFrame = 105;
                        aOffset = 25;
                        break;
                    case 72: // Didn't ask you
                        w = 49;
                        animFrame = 0;
                        aOffset = 115;
                        break;
                    case 73: // Not about you!
                        w = 36;
                        animFrame = 50;
                        aOffset = 115;
                        break;
                    case 74: // No Way
                        w = 25;
                        animFrame = 103;
                        aOffset = 30;
                        break;
                    case 75: // It isn't something to trust upon!
                        w = 81;
                        animFrame = 0;
                        aOffset = 120;
                        break;
                    case 76: // I think not you!
                        w = 47;
                        animFrame = 0;
                        aOffset = 125;
                        break;
                    case 77: // Pfff no. Also not to you! I do these things myself!
                        w = 60;
                        animFrame = 48;
                        aOffset = 125;
                        break;
                    case 78: // It might be something to keep!
                        w = 61;
                        animFrame = 0;
                        aOffset = 130;
                        break;
                    case 79: // Sometimes objects of power are locked away within weird items!
                        w = 74;
                        animFrame = 0;
                        aOffset = 135;
                        break;
                    case 80: // No!
                        w = 34;
                        animFrame = 88;
                        aOffset = 110;
                        break;
                    case 81: // Yes!
                        w = 20;
                        animFrame = 102;
                        aOffset = 110;
                        break;
                    case 82: // give me that!
                        w = 35;
                        animFrame = 83;
                        aOffset = 120;
                        break;
                    case 83: // you would have done the same!
                        w = 42;
                        animFrame = 0;
                        aOffset = 140;
                        break;
                    case 84: // you'd do the same!
                        w = 41;
                        animFrame = 44;
                        aOffset = 140;
                        break;
                    case 85: // I need that badly!
                        w = 35;
                        animFrame = 87;
                        aOffset = 140;
                        break;
                    case 86: // Nope!
                        w = 31;
                        animFrame = 0;
                        aOffset = 145;
                        break;
                    case 87: // You'd use such items for good?!
                        w = 55;
                        animFrame = 33;
                        aOffset = 145;
                        break;
                    case 88: // Would I take them?!
                        w = 35;
                        animFrame = 91;
                        aOffset = 145;
                        break;
                }
                break;
            case fTWIRLROGUE:
                // rotation takes SubType as given. Alpha starts at 200 and update takes 64 per
                // tick: 136, 72, 8, then below zero on tick 4.
                w = 6;
                h = 16;
                animFrame = 127;
                aOffset = 143;
                rotation = SubType;
                renderPass = 3;
                animSpeed=999;
                alpha=200;
                break;
            // A random starting rotation, which update then advances 12 per tick. aiCountDown 24
            // holds alpha at 240 for 24 ticks, then update fades it 12 per tick, ending the effect
            // on tick 44, before the 99-tick frame step.
            case fSHINETWIRL: // blast!
                w = 47;
                h = 41;
                animFrame = 270;
                aOffset = 153;

                alpha=240;

                rotation = myCanvas.getRandom(240);

                aiCountDown = 24;

                animSpeed=99;
                renderPass=4;
                break;
            case fROCKOPARTICLE: // rock bits
                // Eight pieces in mirrored pairs: even SubType flies left, odd right. Pieces 0, 1,
                // 4 and 5 launch at -96 with 48 sideways and must fall 11 pixels below the start
                // row before update ends them; pieces 2, 3, 6 and 7 launch at -48 with 32 sideways
                // and a 2-pixel margin.
                switch (SubType) {
                    case 0:
                            w=12;
                            h=13;
                            animFrame = 157;
                            aOffset = 190;
                            xSpeed = -48;
                            ySpeed = -96;
                            ty = y+11;
                        break;
                    case 1:
                        w=10;
                        h=12;
                        animFrame = 169;
                        aOffset = 190;
                        xSpeed = 48;
                        ySpeed = -96;
                        ty = y+11;
                        break;
                    case 2:
                        w=13;
                        h=10;
                        animFrame = 157;
                        aOffset = 203;
                        xSpeed = -32;
                        ySpeed = -48;
                        ty = y+2;
                        break;
                    case 3:
                        w=10;
                        h=9;
                        animFrame = 170;
                        aOffset = 203;
                        xSpeed = 32;
                        ySpeed = -48;
                        ty = y+2;
                        break;
                    case 4:
                        animFrame = 180;
                        aOffset = 190;
                        w=10;
                        h=10;
                        xSpeed = -48;
                        ySpeed = -96;
                        ty = y+11;
                        break;
                    case 5:
                        animFrame = 190;
                        aOffset = 190;
                        w=12;
                        h=13;
                        xSpeed = 48;
                        ySpeed = -96;
                        ty = y+11;
                        break;
                    case 6:
                        animFrame = 180;
                        aOffset = 203;
                        w=10;
                        h=9;
                        xSpeed = -32;
                        ySpeed = -48;
                        ty = y+2;
                        break;
                    case 7:
                        animFrame = 190;
                        aOffset = 203;
                        w=13;
                        h=10;
                        xSpeed = 32;
                        ySpeed = -48;
                        ty = y+2;
                        break;
                }

                // Applied after the switch to every piece; an unlisted SubType keeps its earlier
                // w, h, speeds and ty.
                animSpeed=999;
                break;
            // Set up exactly as fSHINETWIRL, and update handles both the same way.
            case fSPECIALITEM: // SPECIAL ITEM FROM ENEMY!
                w = 47;
                h = 41;
                animFrame = 270;
                aOffset = 153;

                alpha=240;

                rotation = myCanvas.getRandom(240);

                aiCountDown = 24;

                animSpeed=99;
                renderPass=4;
                break;
            case fLIGHTBEAM: // big vertical light beams
                w=14;
                h=50;
                // Moved up 38 pixels and left 1 before floatX and floatY are taken. With no update
                // case and animSpeed 2, the beam is marked died on tick 2.
                y-=38;
                x--;
                animFrame = 117;
                aOffset = 64;
                renderPass=5;
                animSpeed=2;
                alpha=120;
                break;
            case fACID:
                // SubType 0 is a still pool on pass 1 whose update case does nothing, so the frame
                // step ends it on tick 2. SubType 1 is a splash with a random frame and ySpeed
                // -((1 + getRandom(4)) << 3); getRandom returning 2 gives -24, a pixel and a half
                // up per tick.
                switch (SubType) {
                    case 0:
                        w=24;
                        h=14;
                        animFrame = 0;
                        aOffset = 242;
                        animSpeed=2;
                        renderPass=1;
                        spriteSet = 8;
                        aiState=0;
                        break;
                    case 1: // splash
                        w=3;
                        h=3;
                        animFrame = 98 + (myCanvas.getRandom(3)*3);
                        aOffset = 172;
                        ySpeed = -((1+ myCanvas.getRandom(4))<<3);
                        xSpeed = 0;
                        aiState = 2;
                        animSpeed=8;
                        // The splash's alpha drops 4 per tick in update, but its 8-tick frame step
                        // marks it died first, at alpha 168.
                        alpha=200;
                        renderPass=5;
                        break;
                }
                break;
        }
        // Derived after the switch, so every x or y nudge made above is included. animDelay starts
        // at animSpeed, so the first frame step comes on tick animSpeed, and died is cleared for a
        // reused object.
        floatX=(x<<4);
        floatY=(y<<4);
        animDelay=animSpeed;
        died=false;
    }

    /**
     * Advances the effect one tick. The first part decrements animDelay and, at zero, steps
     * animFrame and checks per-kind frame limits, marking died for any kind without a case there.
     * The second part moves and fades by kind and may rewrite animDelay so the first part never
     * fires. The last two lines derive x and y from floatX and floatY. Several kinds read fields
     * set only by init, so init has to run first.
     */
    public void update(TileMap myWorld) {
        animDelay--;
        // Exact equality: a kind that writes 99 or 999 into animDelay every tick never gets here,
        // since the decrement leaves 98 or 998.
        if (animDelay==0) {
            animDelay=animSpeed;
            animFrame+=animFrameA;

            // Frame-step limits per kind; each limit is the last frame that may show, so the step
            // past it sets died.
            switch(fType) {
                case fFLAME: // spot flame
                    if (animFrame>24) {
                        died=true;
                    }
                    break;
                case fDOOR:
                    if (animFrame>40) {
                        died=true;
                    }
                    break;
                case fMAGICPARTICLE:
                    if (animFrame>36) {
                        died=true;
                    }
                    break;
                case fBROKEVASE:
                    if (animFrame>86) {
                        died=true;
                    }
                    break;
                // Twirl variants 3 to 6 fall to the default here, but with animSpeed 99 their fade
                // in the second switch ends them on tick 4 first.
                case fTWIRL:
                    switch (SubType) {
                        case 0:
                            if (animFrame>108) {
                                died=true;
                            }
                            break;
                        case 1: // 16x16 gfx
                            if (animFrame>64) {
                                died=true;
                            }
                            break;
                        case 2: // explosive trap
                            if (animFrame>92) {
                                died=true;
                            }
                            break;
                        case 7:
                            if (animFrame>340) {
                                died=true;
                            }
                            break;
                        default:
                            died=true;
                            break;
                    }
                    break;
                // Each limit lies within reach of its start frame in whole widths: SubType 1 runs
                // 66, 76, 86 and dies at 96 on tick 4. An unlisted SubType has no limit here and
                // no fade below.
                case fITEMFLINK:
                    switch (SubType) {
                        case 0: // jewellery
                            if (animFrame>40) {
                                died=true;
                            }
                            break;
                        case 1: // weapon
                            if (animFrame>86) {
                                died=true;
                            }
                            break;
                        case 2: // weapon
                            if (animFrame>297) {
                                died=true;
                            }
                            break;
                        case 3: // item
                            if (animFrame>82) {
                                died=true;
                            }
                            break;
                        case 4: // item
                            if (animFrame>98) {
                                died=true;
                            }
                            break;
                    }
                    break;
                // Listed so the default does not kill them; fENERGYSPOT ends through its aiState
                // logic and fTWIRLROGUE through its fade.
                case fENERGYSPOT:
                case fTWIRLROGUE:
                    break;
                case fFLOORTHUMP:
                    if (animFrame>320) {
                        died=true;
                    }
                    break;
                case fSPEECH:
                    // The speech icon advances by moving aOffset 5 per frame step: 33, 38, 43,
                    // then 48 passes 43 and ends it, on tick 24 with animSpeed 8. animFrame stays
                    // pinned at 176.
                    animFrame=176;
                    aOffset+=5;
                    if (aOffset>43) { died=true; }
                    break;
                case fMINOSNUFF: // flinches
                    if (animFrame>193) {
                        died=true;
                    }
                    break;
                default:
                    died=true;
                    break;
            }
        }
        // Per-tick motion and fading, run on every call whether or not a frame step happened.
        switch(fType) {
            case fPLUME:
                // Writing 99 every tick keeps the frame step from ever firing for plumes.
                animDelay=99;
                floatY+=ySpeed;
                if (ySpeed<0) {
                    ySpeed+=8;
                }
                // SubType below 100 fades 24 per tick, from 255 down to 15 after 10 ticks, and
                // dies on tick 11; SubType 100 and above keeps full alpha and dies after its hold.
                if (SubType<100) {
                    alpha-=24;
                    if (alpha<=0) {
                        alpha=0;
                        died=true;
                    }
                } else {
                    if (ySpeed==0) {
                        if (aiCountDown>0) {
                            aiCountDown--;
                        } else {
                            died=true;
                        }
                    }
                }
                break;
            case fFLAME: // spot flame
                floatY+=ySpeed;
                alpha-=8;
                if (alpha<=0) {
                    alpha=0;
                    died=true;
                }
                break;
            case fMESSAGEPL1:
                // Keeps animDelay from reaching 0, so the frame step never ends the message before
                // its fade-out does.
                animDelay=999;
                // Phase 0 fades in, phase 1 holds while aiCountDown runs down from 80, and phase 2
                // fades out. The clamp to 255 matters because 16 steps of 16 reach 256.
                if (aiState==0) {
                    alpha += 16;
                    if (alpha >= 255) {
                        alpha = 255;
                        aiState = 1;
                        aiCountDown = 80;
                    }
                } else if (aiState==1) {
                    if (aiCountDown>0) {
                        aiCountDown--;
                    } else {
                        aiState=2;
                    }
                } else {
                    alpha -= 16;
                    if (alpha<=0) {
                        died=true;
                        alpha=0;
                    }
                }
                break;
            case fMAGICPARTICLE:
                alpha-=32;
                if (alpha<=0) {
                    alpha=0;
                    died=true;
                }
                break;
            // The particle moves first, and x and y are taken from the new fixed-point values so
            // the solid test and the landing test both see where it is now.
            case fPARTICLE:
                floatX+=xSpeed;
                floatY+=ySpeed;
                x=floatX>>4;
                y=floatY>>4;
                if (aiState==0) {
                    // Gravity adds 16 per tick until ySpeed reaches 192, a fall of 12 pixels per
                    // tick at most.
                    if (ySpeed<192) {
                        ySpeed+=16;
                    }
                    // x and y are pixels, so >>4 gives a 16-pixel cell: a particle at pixel (37,
                    // 50) tests cell (2, 3). Hitting a solid cell or the ty row ends the fall and
                    // moves the particle to aiState 1.
                    if (myWorld.isSolid(x>>4, y>>4)==true) {
                        // Rebuilding floatY from y drops the fractional part, so the particle
                        // rests on a whole pixel.
                        floatY = y<<4;
                        ySpeed=0;
                        aiState=1;
                    } else {
                        if (y>=ty) {
                            y=ty;
                            floatY=y<<4;
                            ySpeed=0;
                            aiState=1;
                        }
                    }
                } else {
                    // On the ground xSpeed halves each tick: 48 gives 24, 12, 6, 3, 1, then 0; -48
                    // gives -24, -12, -6, -3, -2, -1, then 0, since an arithmetic shift rounds
                    // toward minus infinity.
                    if (xSpeed>1) {
                        xSpeed>>=1;
                    } else if (xSpeed<-1) {
                        xSpeed>>=1;
                    } else {
                        xSpeed=0;
                    }
                }
                animDelay=999;
                // Fading starts only once the particle has landed and stopped sliding, then takes
                // 16 per tick, ending it 16 ticks later.
                if (xSpeed==0 && ySpeed==0 && aiState==1) {
                    alpha -= 16;
                    if (alpha<=0) {
                        died=true;
                        alpha=0;
                    }
                }
                break;
            // Only SubType 2 and 3 to 6 fade here; 0, 1 and 7 keep full alpha and end through
            // their frame limits.
            case fTWIRL:
                if (SubType==2) {
                    alpha-=16;
                } else if (SubType>2 && SubType<7) {
                    alpha-=64;
                }
                if (alpha<=0) {
                    alpha=0;
                    died=true;
                }
                break;

            case fENERGYSPOT:
                // Java matches case labels by value, not position, so aiState 100 and 120 reach
                // their own branches even though default is written before them; of the states
                // init sets, only 10 lands in default.
                switch (aiState) {
                    case 0:
                        if (animFrame>70) {
                            died=true;
                        }
                        break;
                    case 2:
                        if (animFrame<0) {
                            died=true;
                        }
                        break;
                    // The column effect: aiCountDown starts at 0, so it rises at once, speeding up
                    // by 8 per tick until ySpeed reaches -96 or lower, and fades 16 per tick to
                    // die on tick 16.
                    default:
                        animDelay = 999;
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        } else {
                            floatY += ySpeed;
                            if (ySpeed>-96) {
                                ySpeed-=8;
                            }
                            alpha -= 16;
                            if (alpha <= 0) {
                                alpha = 0;
                                died = true;
                            }
                        }
                        y = floatY>>4;
                        break;
                    case 100:
                        animDelay = 999;
                        if (aiCountDown > 0) {
                            aiCountDown--;
                        } else {
                            died = true;
                        }
                        // A fresh random frame every tick makes the effect flicker until
                        // aiCountDown 4 runs out and it dies on tick 5.
                        animFrame = 32 + (myCanvas.getRandom(3)<<4);
                        break;
                    case 120:
                        animDelay = 999;
                        if (h<45) {
                            h++;
                        } else {
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                died = true;
                            }
                        }
                        // alpha pulses: from 255 it drops 8 per tick to 175, where xIncrease turns
                        // to +8, then climbs back and clamps at 255, where it turns to -8 again.
                        alpha += xIncrease;
                        if (alpha <= 180) {
                            xIncrease = 8;
                        } else if (alpha >= 255) {
                            alpha = 255;
                            xIncrease = -8;
                        }
                        break;
                }
                break;
            // The same rise as fPLUME; SubType 0 fades by 8 per tick, while other subtypes, which
            // start still, wait out aiCountDown and then die at full alpha.
            case fLVLUP:
                animDelay=99;
                floatY+=ySpeed;
                if (ySpeed<0) {
                    ySpeed+=8;
                }
                if (SubType==0) {
                    alpha-=8;
                    if (alpha<=0) {
                        alpha=0;
                        died=true;
                    }
                } else {
                    if (ySpeed==0) {
                        if (aiCountDown>0) {
                            aiCountDown--;
                        } else {
                            died=true;
                        }
                    }
                }
                break;
            case fFLOORTHUMP: // puddle
                // Only the cannon hole moves; the water puddle, SubType 0, ends through the frame
                // limit in the first switch.
                if (SubType==1) {
                    animDelay = 999;
                    switch (aiState) {
                        case 1: // waiting
                            if (aiCountDown > 0) {
                                aiCountDown--;
                            } else {
                                aiState = 2;
                                visible = true;
                                ySpeed = -4;
                            }
                            break;
                        case 2:
                            floatY += ySpeed;
                            y = floatY >> 4;
                            alpha -= 16;
                            if (alpha <= 0) {
                                alpha = 0;
                                died = true;
                            }
                            break;
                    }
                }
                break;

            case fEXITSIGN:
                // Chest and keys bob in place: ySpeed runs -32, -24, and so on up to 32 in steps
                // of 8, so floatY climbs 80 sixteenths, 5 pixels, then drops back. When y reaches
                // ty the position snaps to ty and a new hop starts, one every 9 ticks.
                switch (SubType) {
                    case 4: // chest
                        // The chest is hidden while the world reports a quest or a shop and shown
                        // otherwise; it keeps moving either way.
                        if (myWorld.inQuest || myWorld.inShop) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                        animDelay = 999;
                        floatY += ySpeed;
                        if (ySpeed < 32) {
                            ySpeed += 8;
                        }
                        y = floatY >> 4;
                        if (y >= ty) {
                            y = ty;
                            floatY = ty << 4;
                            ySpeed = -32;
                        }
                        break;
                    case 5: // iron key
                        animDelay = 999;
                        floatY += ySpeed;
                        if (ySpeed < 32) {
                            ySpeed += 8;
                        }
                        y = floatY >> 4;
                        if (y >= ty) {
                            y = ty;
                            floatY = ty << 4;
                            ySpeed = -32;
                        }
                        break;
                    case 6: // gold key
                        animDelay = 999;
                        floatY += ySpeed;
                        if (ySpeed < 32) {
                            ySpeed += 8;
                        }
                        y = floatY >> 4;
                        if (y >= ty) {
                            y = ty;
                            floatY = ty << 4;
                            ySpeed = -32;
                        }
                        break;
                }
                break;

            // The plume logic again; the coin subtypes set in init are all below 100, so the
            // fading branch runs and ends them on tick 11.
            case fCOINPLUME:
                animDelay=99;
                floatY+=ySpeed;
                if (ySpeed<0) {
                    ySpeed+=8;
                }
                if (SubType<100) {
                    alpha-=24;
                    if (alpha<=0) {
                        alpha=0;
                        died=true;
                    }
                } else {
                    if (ySpeed==0) {
                        if (aiCountDown>0) {
                            aiCountDown--;
                        } else {
                            died=true;
                        }
                    }
                }
                break;
            // visible is forced false every tick. The effect bounces on ty with ever smaller hops,
            // gravity adding 16 per tick up to 64; this case never sets died, and animDelay 999
            // holds off the frame step.
            case fTOMBSTONE:
                visible=false;
                floatY+=ySpeed;
                // floatY and ty are both in sixteenths, so a landing clamps to the floor and
                // launches at the stored bounce speed. Halving yIncrease at each landing gives
                // -32, -16, -8, -4, -2, then -1, which the next line turns into 0.
                if (floatY>=ty) {
                    floatY=ty;
                    ySpeed=yIncrease;
                    yIncrease>>=1;
                    if (yIncrease>=-1) { yIncrease=0; }
                }
                if (ySpeed<64) {
                    ySpeed+=16;
                }
                y=floatY>>4;
                animDelay=999;
                break;
            // floatY moves before ySpeed changes. yIncrease flips sign once ySpeed reaches 32
            // either way, so starting from 3 ySpeed swings between -37 and 35. xSpeed 4 is not
            // above 8, so it stays 4. Alpha falls 8 per tick from 228 and ends the note on tick
            // 29.
            case fMUSIC:
                floatY+=ySpeed;
                ySpeed+=yIncrease;
                if (ySpeed<=-32) {
                    yIncrease=8;
                } else if (ySpeed >= 32) {
                    yIncrease=-8;
                }
                floatX+=xSpeed;
                if (xSpeed>8) {
                    xSpeed-=4;
                }
                y=floatY>>4;
                x=floatX>>4;
                alpha-=8;
                if (alpha<=0) {
                    alpha=0;
                    died=true;
                }
                animDelay=999;
                break;
            // The mask only sets alpha, 120 while the world's isInSecret flag is set and 255
            // otherwise; it never sets died here.
            case fMASK:
                animDelay=999;
                if (myWorld.isInSecret) {
                    alpha=120;
                } else {
                    alpha=255;
                }
                break;
            // Moves, then applies gravity of 16 per tick up to 160. A landing on ty clamps floatY
            // and launches at yIncrease, halving it: -48, then -24, then -12.
            case fDEBRI:
                floatX+=xSpeed;
                floatY+=ySpeed;
                if (ySpeed<160) {
                    ySpeed+=16;
                }
                if (floatY>=ty) {
                    floatY=ty;
                    ySpeed=yIncrease;
                    yIncrease>>=1;
                }
                // xSpeed eases by 8 per tick until it lies between -16 and 16, then stays there.
                if (xSpeed>16) {
                    xSpeed-=8;
                } else if (xSpeed<-16) {
                    xSpeed+=8;
                }
                // Fading at 8 per tick begins once yIncrease is above -16, which happens at the
                // second landing.
                if (yIncrease>-16) {
                    alpha-=8;
                    if (alpha<=0) {
                        alpha=0;
                        died=true;
                    }
                }
                break;

            case fALTARSHINE: // fade out on dragon statue on altar
                floatY += ySpeed;
                y = floatY >> 4;

                // animDelay counts 7 down to 1 over the 8-tick frame cycle, so alpha falls 16 per
                // tick on ticks 4 to 7, from 200 to 136, and the frame-step default marks it died
                // on tick 8.
                if (animDelay < 5) {
                    alpha -= 16;
                    if (alpha <= 0) {
                        alpha = 0;
                        died = true;
                    }
                }
                break;

            // Rise then fade: aiCountDown starts at 0, so ySpeed steps from -16 toward 0 by 1
            // every second tick and reaches 0 on tick 31 after a 15-pixel climb; from tick 33
            // alpha falls 12 per tick and the line ends on tick 54.
            case fANIMSPEECH:
                if (aiCountDown>0) {
                    aiCountDown--;
                } else {
                    if (ySpeed<0) {
                        ySpeed++;
                        aiCountDown = 1;
                    } else {
                        alpha -= 12;
                        if (alpha<=0) {
                            alpha=0;
                            died=true;
                        }
                    }
                }
                floatY+=ySpeed;
                y=floatY>>4;
                animDelay=999;
                break;

            case fTWIRLROGUE:
                // Writing animSpeed does not touch the running countdown; animDelay is already 999
                // from init, so this kind ends through its fade by tick 4.
                animSpeed = 999;
                alpha -= 64;
                if (alpha <= 0) {
                    alpha = 0;
                    died = true;
                }
                break;

            case fSHINETWIRL:
                animSpeed = 999;
                // rotation advances 12 per tick and wraps back below 360.
                rotation += 12;
                if (rotation >= 360) {
                    rotation -= 360;
                }
                if (aiCountDown>0) {
                    aiCountDown--;
                } else {
                    alpha -= 12;
                    if (alpha <= 0) {
                        alpha = 0;
                        died = true;
                    }
                }
                break;

            // Pieces fly on an arc with gravity of 8 per tick up to 208. The test uses y from the
            // end of the previous tick, so a piece ends one tick after its drawn row passes ty.
            case fROCKOPARTICLE: // rock bits
                floatX+=xSpeed;
                floatY+=ySpeed;

                if (ySpeed<208) {
                    ySpeed+=8;
                }
                if (y>ty) {
                    died=true;
                }
                break;

            case fSPECIALITEM: // SPECIAL ITEM FROM ENEMY!
                animSpeed = 999;
                rotation += 12;
                if (rotation >= 360) {
                    rotation -= 360;
                }
                if (aiCountDown>0) {
                    aiCountDown--;
                } else {
                    alpha -= 12;
                    if (alpha <= 0) {
                        alpha = 0;
                        died = true;
                    }
                }
                break;

            case fACID:
                switch (SubType) {
                    case 0:
                        break;
                    // A splash rises at its fixed ySpeed with no gravity while fading 4 per tick;
                    // the pool, SubType 0, has no per-tick work.
                    case 1: // splash
                        floatY+=ySpeed;
                        alpha-=4;
                        if (alpha<=0) {
                            alpha=0;
                            died=true;
                        }
                        break;
                }
                break;
        }
        // Always run last, so x and y after update match the fixed-point position; for kinds that
        // never move floatX or floatY this just restores the x and y they had after init.
        y=floatY>>4;
        x=floatX>>4;
    }
}
