package com.galsaria.controller;

/**
 * PlayStation 4 pad ("Wireless Controller"): square, cross, circle, triangle on 0-3, share and
 * options on 8-9. Like Gioteckvx2, left stick on axes 2-3, right on 0-1.
 */
public class PS4 extends ControllerMapping {
	public PS4() {
		super();
		id="ps4";
		BUTTON_A=1;
		BUTTON_B=2;
		BUTTON_X=0;
		BUTTON_Y=3;
		
		BUTTON_LB=4;
		BUTTON_RB=5;
		
		BUTTON_BACK=8;
		BUTTON_START=9;
		
		BUTTON_LS=10;
		BUTTON_RS=11;
		
		POV=0;
		
		AXIS_LY=2;
		AXIS_LX=3;
		
		AXIS_RY=0;
		AXIS_RX=1;
		
		AXIS_TRIGGER=4;
	}
}
