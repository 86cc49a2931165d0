package com.galsaria.controller;

/**
 * PlayStation 3 pad: select, L3, R3, start on 0-3, the d-pad on 4-7, the shoulders on 8-11 and
 * triangle, circle, cross, square on 12-15. Sticks on axes 0-3.
 */
public class PS3 extends ControllerMapping {
	public PS3() {
		super();
		id="ps3";
		BUTTON_A=14;
		BUTTON_B=13;
		BUTTON_X=15;
		BUTTON_Y=12;
		
		BUTTON_LB=10;
		BUTTON_RB=11;
		
		BUTTON_BACK=0;
		BUTTON_START=3;
		
		BUTTON_LS=1;
		BUTTON_RS=2;
		
		POV=0;
		
		AXIS_LX=0;
		AXIS_LY=1;
		
		AXIS_RX=2;
		AXIS_RY=3;
		
		AXIS_TRIGGER=8;
	}
}
