package com.galsaria.infdungeon;

import com.badlogic.gdx.audio.Music;
import com.galsaria.utils.ArcadeCanvas;
import com.galsaria.utils.Rect;

public class myCanvas extends ArcadeCanvas {

    PlayerProfile activePlayer;

    Player myPlayer = new Player();
    Player myPlayer2 = new Player();
    static TileMap myWorld = new TileMap();

    int shadeTarget;

    int joystick1TouchID;
    int joystick1CenterX, joystick1CenterY;
    int joystick1X, joystick1Y;

    int popAchievementID;
    int popAchievementY;
    int popAchievementYTarget;
    int popAchievementDelay = 0;

    // generic temp-vars
    static int tx, ty;
    /**
     * Shared scratch rectangles, overwritten by every draw that uses them.
     */
    static Rect dest = new Rect();
    static Rect src = new Rect();

    Music myGameMusic, myShopMusic;

// MUSIC CROSSFADER
    public float mainMusicVolume = 0.7f, shopMusicVolume = 0;
    public float mainMusicTarget = 0.7f, shopMusicTarget = 0;

    /**
     * Meant to be called every tick. Each call moves a volume by 0.1 toward its target.
     */
    public void crossFadeMusic() {
        // With music off, both targets are forced to 0 on every call, so both tracks fade out.
        if (!activePlayer.useMusic) {
            mainMusicTarget = 0f;
            shopMusicTarget = 0f;
        }

        if (mainMusicVolume < mainMusicTarget) {
            if (mainMusicVolume == 0 || !myGameMusic.isPlaying()) {
                myGameMusic.play();
            }
            mainMusicVolume += 0.1f;
            myGameMusic.setVolume(mainMusicVolume);
        }

        if (mainMusicVolume > mainMusicTarget && mainMusicVolume != 0) {
            if (!myGameMusic.isPlaying()) {
                myGameMusic.play();
            }
            mainMusicVolume -= 0.1f;
            myGameMusic.setVolume(mainMusicVolume);
            // Below 0.2 the track is paused and the volume set to exactly 0, so the next fade-in
            // restarts playback.
            if (mainMusicVolume < 0.2f) {
                myGameMusic.pause();
                mainMusicVolume = 0;
            }
        }


        if (shopMusicVolume < shopMusicTarget) {
            if (shopMusicVolume == 0 || !myShopMusic.isPlaying()) {
                myShopMusic.play();
            }
            shopMusicVolume += 0.1f;
            myShopMusic.setVolume(shopMusicVolume);
        }
        if (shopMusicVolume > shopMusicTarget) {
            shopMusicVolume -= 0.1f;
            myShopMusic.setVolume(shopMusicVolume);
            if (shopMusicVolume < 0.2f) {
                myShopMusic.pause();
                shopMusicVolume = 0;
            }
        }
    }

    /**
     * Writes value right-aligned with leading zeros, e.g. 407 into 5 slots gives 0,0,4,0,7. Digits
     * beyond the array's length are dropped from the high end. 0 gives all zeros.
     */
    public void setDigits(int value, int[] digits) {
        // set a given value to an array of digit
        // digits[] should be large enough
        int temp = value;
        int i;

        for (i = 0; i < digits.length; i++) {
            digits[i] = 0;
        }

        for (i = digits.length - 1; i >= 0; i--) {
            digits[i] = temp % 10;
            temp = temp / 10;

            if (temp == 0) {
                // Ends the loop once no digits remain, leaving the leading zeros from the first
                // pass.
                i = -1;
            }
        }
    }

    /**
     * Slides the popup toward its target, halving the distance each frame, and draws it only while
     * it is away from the target.
     */
    public final void renderUnlockedAchievement() {
        if (popAchievementY < popAchievementYTarget) {
            // The halving stalls one pixel short, because a distance of 1 shifted by 1 is 0. Y
            // then stays just below the target, so this branch keeps counting down the delay. E.g.
            // -32 toward 8 goes -12, -2, 3, 5, 6, 7, then holds at 7.
            popAchievementY += (popAchievementYTarget - popAchievementY) >> 1;
            if (popAchievementY > (popAchievementYTarget - 2)) {
                if (popAchievementDelay > 0) {
                    popAchievementDelay--;
                } else {
                    // After the delay the target becomes -32, which slides the popup back up off
                    // screen.
                    popAchievementYTarget = -32;
                }
            }
        } else {
            if (popAchievementY > popAchievementYTarget) {
                popAchievementY -= (popAchievementY - popAchievementYTarget) >> 1;
                if (popAchievementY < (popAchievementYTarget + 2)) {
                    // Snaps to the target on the way out so it ends exactly there and drawing
                    // stops.
                    popAchievementY = popAchievementYTarget;
                }
            }
        }

        if (popAchievementY != popAchievementYTarget) {
            tx = lowDisplayW - 125;
            ty = popAchievementY;
            dest.set(tx, ty, tx + 125, ty + 21);
            src.set(0, 34, 125, 55);
            drawBitmap(sprites[1], src, dest);

            tx += 9;
            ty += 5;
            dest.set(tx, ty, tx + 12, ty + 12);
            src.set(12 * 12, 0, (12 * 13), 12);
            drawBitmap(sprites[7], src, dest);

            tx += 16;
            ty += 2;
            dest.set(tx, ty, tx + 101, ty + 5);
            // Each achievement's text is a 5-pixel strip, and strips are 6 pixels apart in the
            // sheet.
            src.set(0, popAchievementID * 6, 101, (popAchievementID * 6) + 5);
            drawBitmap(sprites[27], src, dest);
        }

    }

    /**
     * Maps every input source onto the two players each frame. Later sources overwrite earlier
     * ones, so a gamepad's analog axes replace touch, digital and mouse values set above.
     */
    public final void doControlls() {
        // Returns before the reset, so while movement is blocked the players keep last frame's
        // pressed flags and offsets.
        if (myPlayer.blockPlayerMovement) {
            return;
        }
        myPlayer.leftPressed = false;
        myPlayer.rightPressed = false;
        myPlayer.upPressed = false;
        myPlayer.downPressed = false;
        myPlayer.actionPressed = false;
        myPlayer.stickOffsetX = 0;
        myPlayer.stickOffsetY = 0;

        myPlayer2.leftPressed = false;
        myPlayer2.rightPressed = false;
        myPlayer2.upPressed = false;
        myPlayer2.downPressed = false;
        myPlayer2.actionPressed = false;
        myPlayer2.stickOffsetX = 0;
        myPlayer2.stickOffsetY = 0;

        // Returns after the reset, so while the shade is fully closed both players get no input at
        // all.
        if (shadeTarget == 255) {
            // inactive
            return;
        }

// is it touchscreen?
        if (controller1.isTouchscreen) {
            if (joystick1TouchID >= 0) {
                if (mTouchX[joystick1TouchID] >= 0 && mTouchY[joystick1TouchID] >= 0) {
                    touchReleased = false;

                    int tmpX;
                    int tmpY;
                    // Converts a screen pixel to a low-res pixel through a percentage, e.g.
                    // displayH 720, lowDisplayH 180, touch y 360 gives 90.
                    tmpY = (int) ((lowDisplayH / 100f) * ((100f / displayH) * mTouchY[joystick1TouchID]));
                    tmpX = (int) ((lowDisplayW / 100f) * ((100f / displayW) * mTouchX[joystick1TouchID]));
                    joystick1X = tmpX;
                    joystick1Y = tmpY;

                    myPlayer.stickOffsetX = joystick1X - joystick1CenterX;
                    myPlayer.stickOffsetY = joystick1Y - joystick1CenterY;

                    // With a floating stick the center is dragged along so the finger stays within
                    // 24 low-res pixels of it, then the center is kept inside the stick zone.
                    if (!activePlayer.fixedStick) {
                        if (joystick1X < (joystick1CenterX - 24)) {
                            joystick1CenterX = joystick1X + 24;
                        } else if (joystick1X > (joystick1CenterX + 24)) {
                            joystick1CenterX = joystick1X - 24;
                        }

                        if (joystick1Y < (joystick1CenterY - 24)) {
                            joystick1CenterY = joystick1Y + 24;
                        } else if (joystick1Y > (joystick1CenterY + 24)) {
                            joystick1CenterY = joystick1Y - 24;
                        }

                        if (joystick1CenterX < 16) {
                            joystick1CenterX = 16;
                        } else if (joystick1CenterX > (lowDisplayW - 64)) {
                            joystick1CenterX = (lowDisplayW - 64);
                        }
                        if (joystick1CenterY < 16) {
                            joystick1CenterY = 48;
                        } else if (joystick1CenterY > lowDisplayH - 16) {
                            joystick1CenterY = lowDisplayH - 16;
                        }
                    }
                } else {
                    // disable
                    joystick1CenterX = -1;
                    joystick1CenterY = -1;
                    joystick1TouchID = -1;
                }
            }

            for (int j = 0; j < mTouchX.length; j++) {
                if (mTouchX[j] >= 0 && mTouchY[j] >= 0) {
                    int tmpX;
                    int tmpY;
                    tmpY = (int) ((lowDisplayH / 100f) * ((100f / displayH) * mTouchY[j]));
                    tmpX = (int) ((lowDisplayW / 100f) * ((100f / displayW) * mTouchX[j]));

                    // pause button
                    if (!myWorld.inQuest && tmpX > (lowDisplayW >> 1) + 8 && tmpX < (lowDisplayW >> 1) + 40 && tmpY > 0 && tmpY < 32) {
                        paused = true;
                        initPauseMenu();
                    } else // abilityButton
                    if (tmpX > (lowDisplayW - 64) && tmpY > 16) {
                        myPlayer.actionPressed = true;
                        touchReleased = false;

                        // not behind the abilitybutton
                    } else if (tmpX > 16 && tmpY > 16 && tmpX < (lowDisplayW - 64) && tmpY < (lowDisplayH - 16)) {
                        // using "stick" 
                        if (joystick1TouchID < 0) {
                            joystick1CenterX = tmpX;
                            joystick1CenterY = tmpY;
                            joystick1X = tmpX;
                            joystick1Y = tmpY;

                            joystick1TouchID = j;
                            touchReleased = false;
                        }
                    }
                } else {
                    touchReleased = true;
                }
            }
        } // touchscreen controls

        if (controller1.backPressed && !controller1.backLocked) {
            controller1.backLocked = true;
            paused = true;
            initPauseMenu();
        }
        // CMD menu coop
        if (myWorld.isCoop && controller2.backPressed && !controller2.backLocked) {
            controller2.backLocked = true;
            paused = true;
            initPauseMenu();
        }
        // Digital directions give a fixed offset of 16, standing in for a half-pushed analog
        // stick.
        if (controller1.leftPressed) {
            myPlayer.leftPressed = true;
            myPlayer.stickOffsetX = -16;
            controller1.leftLocked = true;
        }
        if (controller1.rightPressed) {
            myPlayer.rightPressed = true;
            myPlayer.stickOffsetX = 16;
            controller1.rightLocked = true;
        }
        if (controller1.upPressed) {
            myPlayer.upPressed = true;
            myPlayer.stickOffsetY = -16;
        }
        if (controller1.downPressed) {
            myPlayer.stickOffsetY = 16;
        }
        if (controller1.BUTTON_X) {
            controller1.BUTTON_Xlocked = true;
            myPlayer.actionPressed = true;
        }
        // also check coop
        if (myWorld.isCoop) {
            if (controller2.leftPressed) {
                myPlayer2.leftPressed = true;
                myPlayer2.stickOffsetX = -16;
                controller2.leftLocked = true;
            }
            if (controller2.rightPressed) {
                myPlayer2.rightPressed = true;
                myPlayer2.stickOffsetX = 16;
                controller2.rightLocked = true;
            }
            if (controller2.upPressed) {
                myPlayer2.upPressed = true;
                myPlayer2.stickOffsetY = -16;
            }
            if (controller2.downPressed) {
                myPlayer2.stickOffsetY = 16;
            }
            if (controller2.BUTTON_X) {
                controller2.BUTTON_Xlocked = true;
                myPlayer2.actionPressed = true;
            }
        }

        // in case we have mouse data (et voila, take over)
        myPlayer.mouseAim = false;
        myPlayer.stick2OffsetX = myPlayer.stick2OffsetY = 0;
        if (cursorX > 0 && cursorY > 0 && hideMouse > 0) {

            tx = myPlayer.x - myWorld.worldOffsetX;
            ty = myPlayer.y - myWorld.worldOffsetY;
            myPlayer.mouseAim = true;
            // Aim is the cursor's offset from the player's on-screen position, scaled against the
            // screen size so a full screen width maps to 128.
            myPlayer.stick2OffsetX = (int) (((cursorX - tx) / lowDisplayW) * 128f);
            myPlayer.stick2OffsetY = (int) (((cursorY - ty) / lowDisplayH) * 128f);
        }

        // twinstick = false by default
        myPlayer.twinStick = false;
        myPlayer2.twinStick = false;

        if (controller1.isGamepad) {
            myPlayer.mouseAim = false;

            myPlayer.twinStick = true;
            myPlayer.isAnalog = true;
            myPlayer.stickOffsetX = controller1.AXIS_LX;
            myPlayer.stickOffsetY = controller1.AXIS_LY;
            myPlayer.stick2OffsetX = controller1.AXIS_RX;
            myPlayer.stick2OffsetY = controller1.AXIS_RY;


            // player2
            if (myWorld.isCoop) {
                myPlayer2.isAnalog = true;
                myPlayer2.twinStick = true;
                myPlayer2.stickOffsetX = controller2.AXIS_LX;
                myPlayer2.stickOffsetY = controller2.AXIS_LY;
                myPlayer2.stick2OffsetX = controller2.AXIS_RX;
                myPlayer2.stick2OffsetY = controller2.AXIS_RY;
            }
        }
    }

}
