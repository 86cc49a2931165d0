package com.galsaria.controller;

/**
 * Button and axis indices of one kind of pad. This base mapping is the one an unknown pad gets:
 * the plain order a generic pad reports, face buttons from 0 and the sticks on axes 0-3.
 */
public class ControllerMapping {
	public String id;

	public int BUTTON_A, BUTTON_B, BUTTON_X, BUTTON_Y;
	public int BUTTON_LB, BUTTON_RB;
	public int BUTTON_BACK, BUTTON_START;
	public int BUTTON_LS, BUTTON_RS;
	public int POV;
	public int AXIS_LX, AXIS_LY, AXIS_RX, AXIS_RY;
	public int AXIS_TRIGGER;

	public boolean reverseXAxis = false;
	public boolean reverseYAxis = false;

	public ControllerMapping() {
		id="default";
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
		
		AXIS_LX=0;
		AXIS_LY=1;
		
		AXIS_RX=2;
		AXIS_RY=3;
		
		AXIS_TRIGGER=4;
	}
}
