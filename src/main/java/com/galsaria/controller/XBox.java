package com.galsaria.controller;

/**
 * Xbox 360 pad on Windows and Linux: left stick on axes 1-0, right on 3-2, triggers on 4.
 */
public class XBox extends ControllerMapping {
	public XBox() {
		super();
		id="xbox";
		BUTTON_A=0;
		BUTTON_B=1;
		BUTTON_X=2;
		BUTTON_Y=3;
		
		BUTTON_LB=4;
		BUTTON_RB=5;
		
		BUTTON_BACK=6;
		BUTTON_START=7;
		
		BUTTON_LS=8;
		BUTTON_RS=9;
		
		POV=0;
		
		AXIS_LY=0;
		AXIS_LX=1;
		
		AXIS_RY=2;
		AXIS_RX=3;
		
		AXIS_TRIGGER=4;
	}
}
