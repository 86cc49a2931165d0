package com.galsaria.controller;

/**
 * Xbox 360 pad on Windows and Linux: buttons as the default mapping, left stick on axes 1-0,
 * right on 3-2, triggers on 4.
 */
public class XBox extends ControllerMapping {
	public XBox() {
		super();
		id="xbox";
		
		AXIS_LY=0;
		AXIS_LX=1;
		
		AXIS_RY=2;
		AXIS_RX=3;
	}
}
