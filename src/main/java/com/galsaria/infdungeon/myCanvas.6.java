package com.galsaria.infdungeon;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {

    Player myPlayer = new Player();
    /**
     * Static, so every myCanvas instance reads the same world state.
     */
    static TileMap myWorld=new TileMap();

    /**
     * Six digit slots filled by setDigits, read with slot 0 as the leading digit. The loops skip
     * leading zeros but never slot 5, so zero prints as a single 0 and at most six digits appear.
     */
    static int[] digitsBoard = new int[6];

    /**
     * tx, ty, foundFirst, dest and src are shared scratch state that every draw call overwrites,
     * so nothing carries over between calls. foundFirst must be set false before each digit loop.
     */
    static int tx,ty;
    static boolean foundFirst;

    static Rect dest = new Rect();
    static Rect src = new Rect();


    /*
  the quest text: quest type, amount and target
*/
    public final void renderQuest(int mx, int my) {

        // The line start is kept so the reward row can return to the left edge.
        int sx = mx;
        int sy = my;

        // An unlisted type draws no label and leaves mx where it was.
        switch (myWorld.currentQuestType) {
            case 0:
                // Source and destination are the same size, so words are copied 1:1. After each
                // word mx moves by its width plus 2.
                dest.set(mx,my,mx+15,my+5);
                src.set(207,62,222,67);
                drawBitmap(sprites[1],src,dest);
                mx+=17;

                break;
            case 1:

                dest.set(mx,my,mx+27,my+5);
                src.set(245,62,272,67);
                drawBitmap(sprites[1],src,dest);
                mx+=29;

                break;
            case 2:
                dest.set(mx,my,mx+15,my+5);
                src.set(226,62,241,67);
                drawBitmap(sprites[1],src,dest);
                mx+=17;

                break;

            case 3:

                dest.set(mx,my,mx+27,my+5);
                src.set(320,62,347,67);
                drawBitmap(sprites[1],src,dest);
                mx+=29;

                break;
        }



        // Amount digits are 3px glyphs at x 207+3d on a 4px pitch.
        setDigits(myWorld.currentQuestAmount,digitsBoard);
        foundFirst=false;

        for (int i=0;i<6;i++) {

            // skip leading zeros, the last digit is always drawn
            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
            foundFirst=true;

            dest.set(mx,my,mx+3,my+5);
            src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
            drawBitmap(sprites[1],src,dest);
            mx+=4;

        }


        // Each digit already left a 1px gap, so this widens it to 3px before the item word.
        mx+=2;

        // Item words depend on the type; a pair with no case draws nothing.
        if (myWorld.currentQuestType==0) {
            switch (myWorld.currentQuestItem) {
                case 0:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(242,56,265,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;

                case 1:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(267,56,290,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;


                case 2:

                    dest.set(mx,my,mx+15,my+5);
                    src.set(321,92,336,97);
                    drawBitmap(sprites[1],src,dest);
                    mx+=17;

                break;
                case 3:

                    dest.set(mx,my,mx+15,my+5);
                    src.set(292,56,307,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=17;
                break;


                case 4:

                    dest.set(mx,my,mx+23,my+5);
                    src.set(310,56,333,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=25;
                break;

                case 15:
                    dest.set(mx,my,mx+27,my+5);
                    src.set(336,56,363,61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=29;
                break;

                case 16:
                    dest.set(mx,my,mx+25,my+5);
                    src.set(293,62,318,67);
                    drawBitmap(sprites[1],src,dest);
                    mx+=27;
                break;
            }
        }

        if (myWorld.currentQuestType==1) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+23,my+5);
                src.set(290,68,313,73);
                drawBitmap(sprites[1],src,dest);
                mx+=25;

                break;
                case 1:
                dest.set(mx,my,mx+56,my+5);
                src.set(231,68,287,73);
                drawBitmap(sprites[1],src,dest);
                mx+=58;

                break;
                case 2:
                dest.set(mx,my,mx+33,my+5);
                src.set(316,68,349,73);
                drawBitmap(sprites[1],src,dest);
                mx+=35;

                break;
            }
        }

        if (myWorld.currentQuestType==2) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+45,my+5);
                src.set(260,74,305,79);
                drawBitmap(sprites[1],src,dest);
                mx+=47;

                break;
                case 1:
                dest.set(mx,my,mx+49,my+5);
                src.set(307,74,356,79);
                drawBitmap(sprites[1],src,dest);
                mx+=51;

                break;
                case 2:
                dest.set(mx,my,mx+51,my+5);
                src.set(284,86,335,91);
                drawBitmap(sprites[1],src,dest);
                mx+=53;

                break;
                case 3:
                dest.set(mx,my,mx+37,my+5);
                src.set(315,80,352,85);
                drawBitmap(sprites[1],src,dest);
                mx+=39;

                break;
            }
        }

        if (myWorld.currentQuestType==3) {
            switch (myWorld.currentQuestItem) {
                case 0:
                dest.set(mx,my,mx+19,my+5);
                src.set(300,92,319,97);
                drawBitmap(sprites[1],src,dest);
                mx+=21;

                break;

            }
        }

        /*
     row down: "quest reward" and the reward itself
    */

        mx=sx;
        // The next row starts 7px lower: 5px of text plus a 2px gap.
        my=sy+7;

        dest.set(mx,my,mx+61,my+5);
        src.set(207,80,268,85);
        drawBitmap(sprites[1],src,dest);
        mx+=61;
        mx+=2;

        // Several reward labels use the same source rects as shop item names. Coin 2 matches item
        // 11, 3 matches 6, 6 matches 8, 7 matches 9, 8 matches 10, 10 matches 12 and 11 matches
        // 16. Coins 1, 5 and 9 match items 13, 14 and 15. Moving a word in sprites[1] changes
        // both.
        switch (myWorld.currentQuestCoin) {
            case 0:
                setDigits(myWorld.currentQuestPayment,digitsBoard);
                foundFirst=false;

                for (int i=0;i<6;i++) {

                    if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
                    foundFirst=true;

                    dest.set(mx,my,mx+3,my+5);
                    src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
                    drawBitmap(sprites[1],src,dest);
                    mx+=4;
                }

                // Only coin 0 prints a number, the payment, with this word after it.
                dest.set(mx,my,mx+19,my+5);
                src.set(270,80,289,85);
                drawBitmap(sprites[1],src,dest);

                break;
            case 1:
                dest.set(mx,my,mx+15,my+5);
                src.set(305,97,320,102);
                drawBitmap(sprites[1],src,dest);
                mx+=17;


                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;
            case 2:
            dest.set(mx,my,mx+42,my+5);
            src.set(137,110,179,115);
            drawBitmap(sprites[1],src,dest);

            break;
            case 3:
            dest.set(mx,my,mx+49,my+5);
            src.set(137,86,186,91);
            drawBitmap(sprites[1],src,dest);

            break;
            case 4:
            // Draws only the first 39px of the strip that item 5 in renderItemName draws at 65px.
            dest.set(mx,my,mx+39,my+5);
            src.set(137,74,176,79);
            drawBitmap(sprites[1],src,dest);

            break;
            case 5:
                dest.set(mx,my,mx+19,my+5);
                src.set(322,97,341,102);
                drawBitmap(sprites[1],src,dest);
                mx+=21;


                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;

            case 6:
                dest.set(mx,my,mx+19,my+5);
                src.set(137,116,156,121);
                drawBitmap(sprites[1],src,dest);


            break;
            case 7:
                dest.set(mx,my,mx+59,my+5);
                src.set(37,179,96,184);
                drawBitmap(sprites[1],src,dest);


            break;
            case 8:
                dest.set(mx,my,mx+39,my+5);
                src.set(37,184,76,189);
                drawBitmap(sprites[1],src,dest);


            break;

            case 9:
                dest.set(mx,my,mx+31,my+5);
                src.set(298,104,329,109);
                drawBitmap(sprites[1],src,dest);
                mx+=33;

                dest.set(mx,my,mx+23,my+5);
                src.set(337,86,360,91);
                drawBitmap(sprites[1],src,dest);
            break;

            case 10:
                dest.set(mx,my,mx+37,my+5);
                src.set(257,122,294,127);
                drawBitmap(sprites[1],src,dest);

            break;

            case 11:
                dest.set(mx,my,mx+54,my+5);
                src.set(293,110,347,115);
                drawBitmap(sprites[1],src,dest);


            break;
        }

    }




    public final void renderMiniStatusQuest() {
        // Starting value only; the first drawn digit recomputes tx.
        tx=lowDisplayW-2;
        ty=22;

        // Shows what is still to do, the amount minus kills, not the full amount.
        setDigits(myWorld.currentQuestAmount-myPlayer.plKillcount,digitsBoard);
        foundFirst=false;

        for (int i=0;i<6;i++) {

            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}

            // This runs exactly once per call, at the first digit drawn. The last slot is never
            // skipped, so this always happens and the tx set above is always replaced. With (6-i)
            // digits at 6px each plus a 12px icon, the block ends at lowDisplayW. For 42 left,
            // i=4: the icon is at W-24, and the digits are at W-12 and W-6.
            if (!foundFirst) {

                // icon of the quest target in front of the first digit
                tx=lowDisplayW-((6-i)*6)-12;
                // The 12x12 icon spans ty-3 to ty+9, so it sits centred on the 7px digit row.
                dest.set(tx,ty-3,tx+12,ty+9);

                switch(myWorld.currentQuestType) {
                    case 0:
                        switch(myWorld.currentQuestItem) {
                            case 0:
                                src.set(0,16,12,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 1:
                                src.set(24,16,36,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 2:
                                src.set(0,96,12,108);
                                drawBitmap(sprites[8],src,dest);
                            break;
                            case 3:
                                src.set(48,16,60,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 4:
                                src.set(72,16,84,28);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 15:
                                src.set(64,42,76,54);
                                drawBitmap(sprites[6],src,dest);
                            break;
                            case 16:
                                src.set(88,42,100,54);
                                drawBitmap(sprites[6],src,dest);
                            break;

                        }
                        break;
                    case 1:

                        // Type 1 icons sit in one row of sprites[7], 12px apart, chosen by
                        // currentQuestItem. For example, item 2 reads x 24 to 36.
                        src.set(myWorld.currentQuestItem*12,0,(myWorld.currentQuestItem*12)+12,12);
                        drawBitmap(sprites[7],src,dest);

                        break;
                    case 2:
                        src.set(76,42,88,54);
                        drawBitmap(sprites[6],src,dest);

                    break;
                    // Type 3 has no icon, but tx+=12 still reserves its space.
                    case 3:

                    break;
                }

                tx+=12;
            }

            foundFirst=true;

            dest.set(tx,ty,tx+6,ty+7);
            // This larger font comes from sprites[28]: 6x7 per glyph, digit d at x 6d.
            src.set(digitsBoard[i]*6,0,(digitsBoard[i]*6)+6,7);
            drawBitmap(sprites[28],src,dest);

            tx+=6;

        }
    }





    public final void renderShop(int mx, int my) {
        /*
            item name followed by its price
         */
        int sx = mx;
        int sy = my;

        // A 11px left label, then a 2px gap, the same width-plus-2 step used for every word.
        dest.set(mx,my,mx+11,my+5);
        src.set(137,68,148,73);
        drawBitmap(sprites[1],src,dest);

        mx+=13;
        // also fills digitsBoard with the item's price
        mx = renderItemName(myWorld.shopID,mx,my,sx,sy);
        dest.set(mx,my,mx+11,my+5);
        src.set(151,68,162,73);
        drawBitmap(sprites[1],src,dest);
        mx+=13;
        foundFirst=false;

        // Prints whatever renderItemName left in digitsBoard. For an ID with no case there,
        // nothing refills it, so the digits from the last setDigits call are shown.
        for (int i=0;i<6;i++) {

            if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
            foundFirst=true;

            dest.set(mx,my,mx+3,my+5);
            src.set(207+(digitsBoard[i]*3),56,(207+3)+(digitsBoard[i]*3),61);
            drawBitmap(sprites[1],src,dest);
            mx+=4;

        }
    }



    /**
     * Draws the name of itemID at (mx,my) and returns the x just past it, including a 2px gap. As
     * a side effect it writes the case's fixed price into myWorld.shopPrice and digitsBoard. sx,sy
     * mark the start of the line; inside a shop, items 5 to 8 add a second line at sy+7. An
     * unlisted ID draws nothing, returns mx and leaves shopPrice unchanged.
     */
    public final int renderItemName(int itemID, int mx, int my, int sx, int sy) {
        int newmx = mx;
        switch (itemID) {
            default:
        break;
            case 1:
                dest.set(newmx,my,newmx+31,my+5);
                src.set(179,110,210,115);
                drawBitmap(sprites[1],src,dest);
                newmx+=32;

                myWorld.shopPrice = 10;
                setDigits(myWorld.shopPrice,digitsBoard);

        break;
            case 2:
                dest.set(newmx,my,newmx+15,my+5);
                src.set(211,110,226,115);
                drawBitmap(sprites[1],src,dest);
                newmx+=17;

                myWorld.shopPrice = 10;
                setDigits(myWorld.shopPrice,digitsBoard);

        break;
            case 3:
                dest.set(newmx,my,newmx+19,my+5);
                src.set(159,116,178,121);
                drawBitmap(sprites[1],src,dest);
                newmx+=21;

                myWorld.shopPrice = 30;
                setDigits(myWorld.shopPrice,digitsBoard);
            break;


        case 5:
            dest.set(newmx,my,newmx+65,my+5);
            src.set(137,74,202,79);
            drawBitmap(sprites[1],src,dest);
            newmx+=67;

            myWorld.shopPrice = 200;
            setDigits(myWorld.shopPrice,digitsBoard);

            // A second line below the name, drawn only inside a shop.
            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+64,sy+12);
                src.set(137,80,201,85);
                drawBitmap(sprites[1],src,dest);
            }

        break;

        case 6:
            dest.set(newmx,my,newmx+49,my+5);
            src.set(137,86,186,91);
            drawBitmap(sprites[1],src,dest);
            newmx+=51;

            myWorld.shopPrice = 50;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+72,sy+12);
                src.set(137,92,209,97);
                drawBitmap(sprites[1],src,dest);
            }


        break;

        case 7:

            dest.set(newmx,my,newmx+73,my+5);
            src.set(137,98,210,103);
            drawBitmap(sprites[1],src,dest);
            newmx+=75;

            myWorld.shopPrice = 200;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+76,sy+12);
                src.set(137,104,213,109);
                drawBitmap(sprites[1],src,dest);
            }

        break;
        case 8:

            dest.set(newmx,my,newmx+19,my+5);
            src.set(137,116,156,121);
            drawBitmap(sprites[1],src,dest);
            newmx+=21;

            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);

            if (myWorld.inShop) {
                dest.set(sx,sy+7,sx+71,sy+12);
                src.set(137,122,208,127);
                drawBitmap(sprites[1],src,dest);
            }

        break;

        case 9:
            dest.set(newmx,my,newmx+59,my+5);
            src.set(37,179,96,184);
            drawBitmap(sprites[1],src,dest);
            newmx+=61;

            myWorld.shopPrice = 100;
            setDigits(myWorld.shopPrice,digitsBoard);
        break;
        case 10:
            dest.set(newmx,my,newmx+39,my+5);
            src.set(37,184,76,189);
            drawBitmap(sprites[1],src,dest);
            newmx+=41;

            myWorld.shopPrice = 100;
            setDigits(myWorld.shopPrice,digitsBoard);
        break;
        case 11:
            dest.set(newmx,my,newmx+42,my+5);
            src.set(137,110,179,115);
            drawBitmap(sprites[1],src,dest);
            newmx+=44;

            myWorld.shopPrice = 75;
            setDigits(myWorld.shopPrice,digitsBoard);

        break;

        case 12:
            dest.set(newmx,my,newmx+37,my+5);
            src.set(257,122,294,127);
            drawBitmap(sprites[1],src,dest);
            newmx+=39;

            myWorld.shopPrice = 399;
            setDigits(myWorld.shopPrice,digitsBoard);

        break;

        case 13:

            // Two-word names: the word from 337,86 also follows items 14 and 15 and reward coins
            // 1, 5 and 9.
            dest.set(newmx,my,newmx+15,my+5);
            src.set(305,97,320,102);
            drawBitmap(sprites[1],src,dest);
            newmx+=17;


            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);

            newmx+=25;
            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);

                        break;
        case 14:
            dest.set(newmx,my,newmx+19,my+5);
            src.set(322,97,341,102);
            drawBitmap(sprites[1],src,dest);
            newmx+=21;


            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);

            newmx+=25;
            myWorld.shopPrice = 450;
            setDigits(myWorld.shopPrice,digitsBoard);

                        break;

        case 15:

            dest.set(newmx,my,newmx+31,my+5);
            src.set(298,104,329,109);
            drawBitmap(sprites[1],src,dest);
            newmx+=33;

            dest.set(newmx,my,newmx+23,my+5);
            src.set(337,86,360,91);
            drawBitmap(sprites[1],src,dest);
            newmx+=25;

            myWorld.shopPrice = 250;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;

        case 16:

            dest.set(newmx,my,newmx+54,my+5);
            src.set(293,110,347,115);
            drawBitmap(sprites[1],src,dest);
            newmx+=56;

            myWorld.shopPrice = 300;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;

        case 17:

            dest.set(newmx,my,newmx+53,my+5);
            src.set(296,116,349,121);
            drawBitmap(sprites[1],src,dest);
            newmx+=55;

            myWorld.shopPrice = 150;
            setDigits(myWorld.shopPrice,digitsBoard);


        break;
        }
        return newmx;
    }


    public final void renderDungeonLevel(int ax, int ay) {

        // inQuest is tested first, so its label wins when inShop is also set.
        if (myWorld.inQuest) {

            dest.set(ax,ay,ax+61,ay+5);
            src.set(137,62,198,67);
            drawBitmap(sprites[1],src,dest);

        } else if (myWorld.inShop) {

            dest.set(ax,ay,ax+57,ay+5);
            src.set(137,56,194,61);
            drawBitmap(sprites[1],src,dest);


        } else if ((myWorld.inShop)||(myWorld.inQuest)||(myWorld.inSpecialDungeon<=0)) {

            // Both flags were ruled out above, so this branch is taken only when inSpecialDungeon
            // is zero or less.
            dest.set(ax,ay,ax+27,ay+5);
            src.set(42,65,69,70);
            drawBitmap(sprites[1],src,dest);
            // The 27px label plus a 5px gap before the number.
            ax+=32;
            foundFirst=false;

            setDigits(myWorld.dungeonLevel,digitsBoard);

            for (int i=0;i<6;i++) {

                if ((!foundFirst)&&(digitsBoard[i]==0)&&(i<5)) {continue;}
                foundFirst=true;

                dest.set(ax,ay,ax+3,ay+5);
                // Level digits use their own glyph row in sprites[1]: digit d spans x 62+3d to
                // 65+3d, y 70 to 75.
                src.set(62+(digitsBoard[i]*3),70,65+((digitsBoard[i]*3)),75);

                drawBitmap(sprites[1],src,dest);
                ax+=4;

            }

        } else {
            // in special world. draw the message
            switch (myWorld.inSpecialDungeon) {
                // Values other than 1 to 3 draw nothing here.
                case 1:
                    dest.set(ax,ay,ax+33,ay+5);
                    src.set(157,162,190,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=35;
                break;
                case 2:
                    dest.set(ax,ay,ax+37,ay+5);
                    src.set(193,162,230,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=39;
                break;
                case 3:
                    dest.set(ax,ay,ax+33,ay+5);
                    src.set(233,162,266,167);
                    drawBitmap(sprites[1],src,dest);
                    ax+=35;
                break;
            }


        }

    }










} // end myCanvas class
