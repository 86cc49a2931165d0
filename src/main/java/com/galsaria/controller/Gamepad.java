package com.galsaria.controller;

/**
 * Input state of one player. ArcadeCanvas writes the flags from keyboard, mouse, touch and pad
 * events; the game reads and locks them. isTouchscreen and isGamepad tell which source was used
 * last.
 */
public class Gamepad {
	public int hashcode = -1;
	public ControllerMapping mapping;
	public String name;

	public boolean upPressed, downPressed, leftPressed, rightPressed;
	public boolean upLocked, downLocked, leftLocked, rightLocked;
	public boolean backPressed, backLocked;

	public boolean BUTTON_A, BUTTON_B, BUTTON_X;
	public boolean BUTTON_Alocked, BUTTON_Blocked, BUTTON_Xlocked;

	public int AXIS_LX, AXIS_LY, AXIS_RX, AXIS_RY;

	public boolean isTouchscreen = false;
	public boolean isGamepad = false;

	public final void isKeyboard() {
		isTouchscreen=false;
		isGamepad=false;
	}

	public final void isMouse() {
		isTouchscreen=false;
		isGamepad=false;
	}

	public final void isTouchscreen() {
		isTouchscreen=true;
		isGamepad=false;
	}

	public final void isGamepad() {
		isTouchscreen=false;
		isGamepad=true;
	}
}
