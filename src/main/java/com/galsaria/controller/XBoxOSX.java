package com.galsaria.controller;

/**
 * Xbox 360 pad on macOS's driver: the d-pad comes as buttons 0-3, A B X Y as 11-14, the triggers
 * on axes 0-1 and the sticks on 2-5.
 */
public class XBoxOSX extends ControllerMapping {
	public XBoxOSX() {
		super();
		id="xboxosx";
		BUTTON_A=11;
		BUTTON_B=12;
		BUTTON_X=13;
		BUTTON_Y=14;
		
		BUTTON_LB=8;
		BUTTON_RB=9;
		
		BUTTON_BACK=5;
		BUTTON_START=4;
		
		BUTTON_LS=6;
		BUTTON_RS=7;
		
		POV=0;
		
		AXIS_LX=2;
		AXIS_LY=3;
		
		AXIS_RX=4;
		AXIS_RY=5;
		
		AXIS_TRIGGER=0;
	}
}
