/*
 * Provides a base application loop that renders to a logical screen 160 units high, turns
 * keyboard, mouse, touch and gamepad events into flag state on two Gamepad objects, and caps each
 * frame at about 30 per second. render calls the overridable hooks: GameLoop when GameState is
 * INGAME, LogicLoop otherwise, then renderPostLights. The drawing helpers share one SpriteBatch
 * that stays open between bitmap calls, with globalTexture recording whether it is open; shape
 * drawing and the end of each frame close it. Steam leaderboard work is asynchronous:
 * getLeaderboard or steamUploadScore start a lookup, callbacks run from render through
 * runCallbacks, and processHighScores must then be called repeatedly to fill the score and name
 * tables one entry at a time.
 */
package com.galsaria.utils;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.ObjectMap;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamFriends;
import com.codedisaster.steamworks.SteamFriendsCallback;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardEntry;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUser;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;
import com.codedisaster.steamworks.SteamUtils;
import com.galsaria.controller.ControllerMapping;
import com.galsaria.controller.Gamepad;
import com.galsaria.controller.Gioteckvx2;
import com.galsaria.controller.PS3;
import com.galsaria.controller.PS4;
import com.galsaria.controller.XBox;
import com.galsaria.controller.XBoxOSX;

import java.util.Random;

public class ArcadeCanvas implements ApplicationListener {

	/**
	 * Computed once when the class loads, from the os.name system property; IS_MAC makes
	 * initControllers pick the alternative mapping for pads whose name matches the first name
	 * test.
	 */
	public static final boolean IS_MAC = System.getProperty("os.name").toLowerCase().contains("mac");
	public static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");
	public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase().contains("linux");

	
	/**
	 * argument_noController makes initControllers return at once, so no pad is ever mapped;
	 * argument_forceWindowed makes setDisplayMode turn every full-screen request into a windowed
	 * one.
	 */
	public boolean argument_noController = false;
	public boolean argument_forceWindowed = false;
	
	// renderers
	public OrthographicCamera camera;
	public SpriteBatch batch;
	public ShapeRenderer shapeRenderer;

	// device flags
	public boolean isMoga = true;
	public boolean isOuya = false;
	public boolean isXperiaPlay = false;
	public boolean isDesktop = true;
	public boolean isFullScreen = false;

	// default game states
	public static final int ININIT = 40;
	/**
	 * The order of these values matters: render rescans controllers only when GameState is greater
	 * than INSPLASH, so INMENU, INGAME and INLOADER qualify and ININIT and INSPLASH do not.
	 */
	public static final int INSPLASH = 41;
	public static final int INMENU = 42;
	public static final int INGAME = 43;
	public static final int INLOADER = 44;

	// preloaded spritelist, allthough you are not forced to use this and just load the sprite you need.
	public static Texture sprites[];
	
	// default game flags
	public int GameState;
	/**
	 * render increments this before the hooks run and resets it to 0 once it passes 1000, so the
	 * hooks see values from 0 to 1000; after 1000 the next frame sees 0.
	 */
	public int worldTicks = 0;
	
	/**
	 * loopStart and loopEnd bracket the work of one frame; loopPause and loopControllerDetect hold
	 * the loopEnd time at which secondPassed was last raised and at which controllers were last
	 * checked.
	 */
	long loopStart = 0;
	long loopEnd = 0;
	long loopPause = 0;
	public long loopControllerDetect = 0;

	/**
	 * Raised by render whenever more than 1000 ms have passed since loopPause; render itself only
	 * ever sets it to true.
	 */
	public boolean secondPassed = false;
	/**
	 * Milliseconds render sleeps at the end of a frame, worked out so that work plus sleep comes
	 * to about 33 ms.
	 */
	int fpsSleep;
	/**
	 * Frame countdown for the visible cursor: a mouse move sets 48, a drag or release 128, a click
	 * 512; when it reaches 0 render sets cursorX and cursorY to -1 each frame.
	 */
	public int hideMouse = 0;
	public boolean paused = false;
	
	/**
	 * displayW and displayH hold the window size in pixels; lowDisplayW and lowDisplayH hold the
	 * logical size the camera, shapes and cursor use. They are static, so every instance shares
	 * them.
	 */
	public static int displayW, displayH;
	public static int lowDisplayW, lowDisplayH;
	
	public ArcadeCanvas(){

	}
	
	public boolean touchReleased = true;
	public float touchX = -1, touchY = -1;
	/**
	 * Screen positions for pointers 0 to 4, set on touch and drag and set to -1 on release;
	 * entries start at 0 until a pointer is first used.
	 */
	public int[] mTouchX = new int[6];
	public int[] mTouchY = new int[6];
	/**
	 * Cursor in logical coordinates, written by processMouse and set to -1 while the cursor is
	 * hidden.
	 */
	public float cursorX = -1, cursorY = -1;
	public boolean mouseButtonPressed = false;
		
	public boolean mouseButtonLocked = false;
	
	// various controller flags
	
	public boolean controllersAllowUnknown = true;
	/**
	 * Count of pads mapped by the last initControllers. resize and setDisplayMode reset it to 0,
	 * which lets render's five-second check run a rescan.
	 */
	public int controllersFound = 0;
	/**
	 * controller1 receives keyboard, mouse and touch input plus the first mapped pad; each later
	 * mapped pad is written into controller2, so with three pads the last one scanned holds that
	 * slot.
	 */
	public Gamepad controller1 = new Gamepad();
	public Gamepad controller2 = new Gamepad();
	
	
	// keyboard, mouse and touch input are mapped onto controller1

	@Override
	public void create() {
		displayW = Gdx.graphics.getWidth();
		displayH = Gdx.graphics.getHeight();
		
		// Integer scale is the window height divided by 160, and the logical width is the window
		// width divided by that scale; at 1920x1080 the scale is 6 and lowDisplayW becomes 320.
		lowDisplayW = displayW / (displayH / 160);
		lowDisplayH = 160;
		
		
		camera = new OrthographicCamera();
		// The y-down projection puts logical y = 0 at the top, the same direction as screen and
		// touch coordinates; the bitmap draws flip textures vertically to match.
		camera.setToOrtho(true, lowDisplayW, lowDisplayH);
		
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		// The drawing helpers set this projection again on every call, so a camera changed by
		// resize is picked up without touching this line.
		shapeRenderer.setProjectionMatrix(camera.combined);

		randomGenerator = new Random();

		
		
		// The subclass hook runs after the renderers and the random generator exist, and before
		// the timers are seeded and the input processor is installed.
		engineInit();
		// Seeding both timers with the current time delays the first secondPassed by one second
		// and the first controller rescan by five.
		loopPause = System.currentTimeMillis();
		loopControllerDetect = loopPause;
		
		
		
		// Each handler writes its result straight into controller1's flags; no event is queued.
		Gdx.app.getInput().setInputProcessor(new InputProcessor(){
			@Override
			public boolean keyDown(int keycode) {
				// Marks the keyboard as the active input source for any key, even one that is not
				// mapped below.
				controller1.isKeyboard();
				// Two keys feed each direction and button, for example Up and W; mapped keys
				// return true to report the event as handled, other keys return false.
				switch(keycode){
				case Input.Keys.ESCAPE:
					controller1.backPressed = true;
					return true;
				case Input.Keys.UP:
				case Input.Keys.W:
					controller1.upPressed = true;
					return true;
				case Input.Keys.DOWN:
				case Input.Keys.S:
					controller1.downPressed = true;
					return true;
				case Input.Keys.LEFT:
				case Input.Keys.A:
					controller1.leftPressed = true;
					return true;
				case Input.Keys.RIGHT:
				case Input.Keys.D:
					controller1.rightPressed = true;
					return true;
				case Input.Keys.O:
				case Input.Keys.Z:
					controller1.BUTTON_A = true;
					return true;
				case Input.Keys.X:
				case Input.Keys.SPACE:
					controller1.BUTTON_X = true;
					return true;
				default:
					return false;
				}
			}

			// Release clears both the pressed flag and its Locked companion; keyDown only ever
			// sets the pressed flag.
			@Override
			public boolean keyUp(int keycode) {
				switch(keycode){
				case Input.Keys.ESCAPE:
					controller1.backPressed = false;
					controller1.backLocked = false;
					return true;
				case Input.Keys.UP:
				case Input.Keys.W:
					controller1.upPressed = false;
					controller1.upLocked = false;
					return true;
				case Input.Keys.DOWN:
				case Input.Keys.S:
					controller1.downPressed = false;
					controller1.downLocked = false;
					return true;
				case Input.Keys.LEFT:
				case Input.Keys.A:
					controller1.leftPressed = false;
					controller1.leftLocked = false;
					return true;
				case Input.Keys.RIGHT:
				case Input.Keys.D:
					controller1.rightPressed = false;
					controller1.rightLocked = false;
					return true;
				case Input.Keys.O:
				case Input.Keys.Z:
					controller1.BUTTON_A = false;
					controller1.BUTTON_Alocked = false;
					return true;
				case Input.Keys.X:
				case Input.Keys.SPACE:
					controller1.BUTTON_X = false;
					controller1.BUTTON_Xlocked = false;
					return true;
				default:
					return false;
				}
			}

			@Override
			public boolean keyTyped(char character) {
				return false;
			}

			// On the desktop a mouse click arrives here as a touch, so one event updates both the
			// touch fields and the mouse state.
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer,
					int button) {
				controller1.isTouchscreen();
				// Only pointers 0 to 4 are recorded, which keeps the index inside the six-entry
				// arrays.
				if (pointer < 5) {
					mTouchX[pointer] = screenX;
					mTouchY[pointer] = screenY;
					touchX = screenX;
					touchY = screenY;
				}
				// Left button presses BUTTON_X and right button presses back, the same flags Space
				// and Escape set.
				if (isDesktop) {
					if (button == Buttons.LEFT){
						controller1.BUTTON_X = true;
					}
					if (button==Buttons.RIGHT){
						controller1.backPressed = true;
					}
					

					// 512 frames keeps the cursor shown for about 17 seconds at 30 frames per
					// second.
					hideMouse = 128*4;
					controller1.isMouse();
					processMouse(screenX, screenY);
				}
				return false;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				controller1.isTouchscreen();
				if (pointer < 5) {
					mTouchX[pointer] = screenX;
					mTouchY[pointer] = screenY;
					touchX = screenX;
					touchY = screenY;
				}
				if (isDesktop) {
					hideMouse = 128;
					controller1.isMouse();
					processMouse(screenX, screenY);
				}
				return false;
			}

			// Release sets the pointer's entry to -1 and clears the pressed and Locked flags of
			// the button that went up.
			@Override
			public boolean touchUp(int screenX, int screenY, int pointer,
					int button) {
				if (pointer < 5) {
					mTouchX[pointer] = -1;
					mTouchY[pointer] = -1;
					touchReleased = true;
				}
				if (isDesktop) {
					hideMouse = 128;

					if (button == Buttons.LEFT){
						hideMouse = 128;
						controller1.BUTTON_X = false;
						controller1.BUTTON_Xlocked = false;
					}
					if (button==Buttons.RIGHT){
						hideMouse = 128;
						controller1.backPressed = false;
						controller1.backLocked = false;
					}
				}
				return false;
			}

			@Override
			public boolean mouseMoved(int screenX, int screenY) {
				// Catching the cursor hides the system pointer and keeps input inside the window;
				// processMouse then places the pointer itself.
				Gdx.input.setCursorCatched(true);
				// 48 frames, about 1.6 seconds at 30 frames per second, before render hides the
				// cursor again.
				hideMouse = 48;
				processMouse(screenX, screenY);
				return false;
			}

			@Override
			public boolean scrolled(int amount) {
				return false;
			}
        });
	}

	
	
	public void processMouse(int screenX, int screenY){
		// The screen position is clamped to 1 through size minus 2, keeping the caught pointer off
		// the window's outer pixel.
		if (screenX < 1) {
			screenX = 1;
		}
		if (screenY < 1) {
			screenY = 1;
		}
		if (screenX > displayW - 2) {
			screenX = displayW - 2;
		}
		if (screenY > displayH - 2) {
			screenY = displayH - 2;
		}
		
		// The clamped position is written back so the pointer stays where it is shown.
		Gdx.input.setCursorPosition(screenX, screenY);
		// Pixels are scaled to logical units via percent and moved 4 units up and left; at 1280
		// wide with lowDisplayW 320, x = 640 gives 3.2 * 50 = 160, then 156.
		cursorX = (int) ((lowDisplayW / 100.0f * ((100.0f / displayW) * screenX)))-4;
		cursorY = (int) ((lowDisplayH / 100.0f * ((100.0f / displayH) * screenY)))-4;
		// Only the lower bound is clamped again, since the 4-unit shift can push small positions
		// under 1.
		if (cursorX < 1) {
			cursorX = 1;
		}
		if (cursorY < 1) {
			cursorY = 1;
		}
	}
	
	/**
	 * Scratch mapping chosen for the pad currently being scanned, reset to null at the start of
	 * each loop pass.
	 */
	ControllerMapping pad = null;
	/**
	 * Keeps the listener given to each Controller so a later scan can remove exactly that listener
	 * before adding a new one.
	 */
	ObjectMap<Controller, ControllerListener> padListeners = new ObjectMap<Controller, ControllerListener>();
	/**
	 * Maps every connected pad by its name, assigns mapped pads to controller1 then controller2,
	 * and gives each a listener that turns axis and button events into that Gamepad's flags.
	 * render calls it every five seconds while controllersFound is 0.
	 */
	public void initControllers(){
		if (argument_noController){
			return;
		}
		// Listeners are cleared first, and each pad's listener from an earlier scan is removed
		// below, so repeated rescans do not stack duplicate listeners on the same controller.
		Controllers.clearListeners();
		controllersFound = 0;
		// A hashcode of -1 marks a free slot; listeners route events by comparing
		// controller.hashCode() with these values.
		controller1.hashcode = -1;
		controller2.hashcode = -1;
		
		for (final Controller controller: Controllers.getControllers()){
			pad = null;
			
			// The name tests run in order and the first match wins; they compare lower-cased
			// substrings, except the "Wireless Controller" test, which is case-sensitive.
			if ((controller.getName().toLowerCase().contains("xbox")) || (controller.getName().toLowerCase().contains("gamepad f"))){
				// use the xbox mapping
				
				
				if (IS_MAC){
					pad = new XBoxOSX();
				}else{
					pad = new XBox();
				}
			}else{
				if (controller.getName().toLowerCase().contains("playstation")){
					pad = new PS3();
				}else{
					// ps4
					if (controller.getName().contains("Wireless Controller")){
						pad = new PS4();
					}else if (controller.getName().toLowerCase().contains("gioteck")){
						pad = new Gioteckvx2();
					}else{
						// A name containing "flight" gets no mapping at all; any other unknown
						// name gets the default mapping only while controllersAllowUnknown is
						// true.
						if (!controller.getName().toLowerCase().contains("flight")){
							Gdx.app.log("opdebug", "Unknown controller: " + controller.getName() + " hash:" + controller.hashCode());
							if (controllersAllowUnknown){
								pad = new ControllerMapping(); // default = all buttons to dpad
							}
						}
					}
				}
			}
			
			// A pad left without a mapping is not counted and receives no listener.
			if (pad != null){
				Gdx.app.log("opdebug", "controller mapped:" + pad.id);
				// The first mapped pad fills controller1; any later one is written into
				// controller2.
				if (controller1.hashcode < 0){
					controller1.hashcode = controller.hashCode();
					controller1.mapping = pad;
					controller1.name = controller.getName();
				}else{
					controller2.hashcode = controller.hashCode();
					controller2.mapping = pad;
					controller2.name = controller.getName();
				}

			    controllersFound++;
				controller.removeListener(padListeners.get(controller));
				padListeners.put(controller, new ControllerListener () {
				    @Override
				    public void connected (Controller controller) {
				    }

				    @Override
				    public void disconnected (Controller controller) {
				    }

				    // Raw axis values from -1 to 1 are scaled by 128, then run through a dead zone
				    // of 25 and a digital threshold of 64; values outside the dead zone also
				    // switch the input source to the gamepad.
				    @Override
					public boolean axisMoved (Controller controller, int axisIndex, float value) {
				    	
				    	value = value * 128.0f;	// controller value to a -128+127 value
				    	
				    	// Events from the pad held in controller1 update controller1; every other
				    	// event goes to controller2 whenever controller2 has a mapping.
				    	if (controller.hashCode() == controller1.hashcode && controller1.mapping != null){
					        // Raw 0.15 scales to 19.2 and reads as 0; raw 0.5 gives 64, stored as
					        // 64 but not yet a press; raw 0.6 gives 76.8, stored as 76 and
					        // pressing right.
					        if ((value < -25) || (value > 25)){
					        	controller1.isGamepad();
					        }
					        
				    		if (axisIndex == controller1.mapping.AXIS_LX){
				    			if (value > -25 && value < 25) {
				    				controller1.AXIS_LX = 0;
				    			}else{
				    				controller1.AXIS_LX = (int) value;
				    			}
				    			// The reverse flag negates only the stored analog value; the
				    			// digital flags below are always derived from the unreversed
				    			// value.
				    			if (controller1.mapping.reverseXAxis){
				    				controller1.AXIS_LX = -controller1.AXIS_LX;
				    			}
				    			
				    			// Past half deflection the direction counts as pressed; coming
				    			// back inside clears both the pressed and the Locked flag.
				    			if (value < -64) {
				    				controller1.leftPressed = true;
				    			}else{
				    				controller1.leftPressed = false;
				    				controller1.leftLocked = false;
				    			}
				    			if (value > 64) {
				    				controller1.rightPressed = true;
				    			}else{
				    				controller1.rightPressed = false;
				    				controller1.rightLocked = false;
				    			}
				    			return true;
				    		}
				    		if (axisIndex == controller1.mapping.AXIS_LY){
				    			if (value > -25 && value < 25) {
				    				controller1.AXIS_LY = 0;
				    			}else{
				    				controller1.AXIS_LY = (int) value;
				    			}
				    			
				    			if (controller1.mapping.reverseYAxis){
				    				controller1.AXIS_LY = -controller1.AXIS_LY;
				    			}
				    			if (value < -64) {
				    				controller1.upPressed = true;
				    			}else{
				    				controller1.upPressed = false;
				    				controller1.upLocked = false;
				    			}
				    			if (value > 64) {
				    				controller1.downPressed = true;
				    			}else{
				    				controller1.downPressed = false;
				    				controller1.downLocked = false;
				    			}
				    			return true;
				    		}
				    		
				    		// The right stick only stores analog values and sets no digital flags;
				    		// it uses the same reverse flags as the left stick.
				    		if (axisIndex == controller1.mapping.AXIS_RX){
				    			if (value > -25 && value < 25) {
				    				controller1.AXIS_RX = 0;
				    			}else{
				    				controller1.AXIS_RX = (int) value;
				    			}
				    			if (controller1.mapping.reverseXAxis){
				    				controller1.AXIS_RX = -controller1.AXIS_RX;
				    			}
				    			return true;
				    		}
				    		if (axisIndex == controller1.mapping.AXIS_RY){
				    			if (value > -25 && value < 25) {
				    				controller1.AXIS_RY = 0;
				    			}else{
				    				controller1.AXIS_RY = (int) value;
				    			}
				    			if (controller1.mapping.reverseYAxis){
				    				controller1.AXIS_RY = -controller1.AXIS_RY;
				    			}
				    			return true;
				    		}
				    	}else if (controller2.mapping != null){
				    		// The second pad's handling repeats the first pad's rules exactly,
				    		// with controller2 as the target.
				    		if ((value < -25) || (value > 25)){
				    			controller2.isGamepad();
				    		}
				    		if (axisIndex == controller2.mapping.AXIS_LX){
				    			if (value > -25 && value < 25) {
				    				controller2.AXIS_LX = 0;
				    			}else{
				    				controller2.AXIS_LX = (int) value;
				    			}
				    			if (controller2.mapping.reverseXAxis){
				    				controller2.AXIS_LX = -controller2.AXIS_LX;
				    			}
				    			
				    			if (value < -64) {
				    				controller2.leftPressed = true;
				    			}else{
				    				controller2.leftPressed = false;
				    				controller2.leftLocked = false;
				    			}
				    			if (value > 64) {
				    				controller2.rightPressed = true;
				    			}else{
				    				controller2.rightPressed = false;
				    				controller2.rightLocked = false;
				    			}
				    			return true;
				    		}
				    		if (axisIndex == controller2.mapping.AXIS_LY){
				    			if (value > -25 && value < 25) {
				    				controller2.AXIS_LY = 0;
				    			}else{
				    				controller2.AXIS_LY = (int) value;
				    			}
				    			
				    			if (controller2.mapping.reverseYAxis){
				    				controller2.AXIS_LY = -controller2.AXIS_LY;
				    			}
				    			if (value < -64) {
				    				controller2.upPressed = true;
				    			}else{
				    				controller2.upPressed = false;
				    				controller2.upLocked = false;
				    			}
				    			if (value > 64) {
				    				controller2.downPressed = true;
				    			}else{
				    				controller2.downPressed = false;
				    				controller2.downLocked = false;
				    			}
				    			return true;
				    		}
				    		if (axisIndex == controller2.mapping.AXIS_RX){
				    			if (value > -25 && value < 25) {
				    				controller2.AXIS_RX = 0;
				    			}else{
				    				controller2.AXIS_RX = (int) value;
				    			}
				    			if (controller2.mapping.reverseXAxis){
				    				controller2.AXIS_RX = -controller2.AXIS_RX;
				    			}
				    			return true;
				    		}
				    		if (axisIndex == controller2.mapping.AXIS_RY){
				    			if (value > -25 && value < 25) {
				    				controller2.AXIS_RY = 0;
				    			}else{
				    				controller2.AXIS_RY = (int) value;
				    			}
				    			if (controller2.mapping.reverseYAxis){
				    				controller2.AXIS_RY = -controller2.AXIS_RY;
				    			}
				    			return true;
				    		}
				    	}
				    	// An axis not named in the mapping, or an event with no matching Gamepad,
				    	// is reported as unhandled.
				    	return false;
				    }

				    @Override
					public boolean povMoved (Controller controller, int povIndex, PovDirection value) {
				        return false;
				    }

				    @Override
				    public boolean xSliderMoved (Controller controller, int sliderIndex, boolean value) {
				        return false;
				    }

				    @Override
				    public boolean ySliderMoved (Controller controller, int sliderIndex, boolean value) {
				        return false;
				    }

				    @Override
				    public boolean accelerometerMoved (Controller controller, int accelerometerIndex, Vector3 value) {
				        return false;
				    }

				    // Indices are checked in the order X, A, B, so if a mapping gives two buttons
				    // the same index, the earlier one wins. B sets backPressed as well, so it acts
				    // like Escape.
				    @Override
				    public boolean buttonDown (Controller controller, int buttonIndex) {
				    	if (controller.hashCode() == controller1.hashcode && controller1.mapping != null){
				    		if (buttonIndex == controller1.mapping.BUTTON_X){
				        		controller1.BUTTON_X = true;
				        		controller1.isGamepad();
				        		return true;
				        	}
				    		if (buttonIndex == controller1.mapping.BUTTON_A){
				        		controller1.BUTTON_A = true;
				        		controller1.isGamepad();
				        		return true;
				        	}
				    		if (buttonIndex == controller1.mapping.BUTTON_B){
				        		controller1.BUTTON_B = true;
				        		controller1.backPressed = true;
				        		controller1.isGamepad();
				        		return true;
				        	}
				    	}else if (controller2.mapping != null){
				    		if (buttonIndex == controller2.mapping.BUTTON_X){
								controller2.BUTTON_X = true;
								controller2.isGamepad();
								return true;
							}
				    		if (buttonIndex == controller2.mapping.BUTTON_A){
				        		controller2.BUTTON_A = true;
				        		controller2.isGamepad();
				        		return true;
				        	}
				    		if (buttonIndex == controller2.mapping.BUTTON_B){
				        		controller2.BUTTON_B = true;
				        		controller2.backPressed = true;
				        		controller2.isGamepad();
				        		return true;
				        	}
				    	}
				        return false;
				    }

				    // Release clears the pressed and Locked flags, and for B also backPressed and
				    // backLocked; releasing a button does not change the input source.
				    @Override
				    public boolean buttonUp (Controller controller, int buttonIndex) {
				    	if (controller.hashCode() == controller1.hashcode && controller1.mapping != null){
				    		if (buttonIndex == controller1.mapping.BUTTON_X){
				        		controller1.BUTTON_X = false;
				        		controller1.BUTTON_Xlocked = false;
				        		return true;
				        	}
				    		if (buttonIndex == controller1.mapping.BUTTON_A){
				        		controller1.BUTTON_A = false;
				        		controller1.BUTTON_Alocked = false;
				        		return true;
				        	}
				    		if (buttonIndex == controller1.mapping.BUTTON_B){
				        		controller1.BUTTON_B = false;
				        		controller1.BUTTON_Blocked = false;
				        		controller1.backPressed = false;
				        		controller1.backLocked = false;
				        		return true;
				        	}
				    	}else if (controller2.mapping != null){
				    		if (buttonIndex == controller2.mapping.BUTTON_X){
				    			controller2.BUTTON_X = false;
				    			controller2.BUTTON_Xlocked = false;
				        		return true;
				        	}
				    		if (buttonIndex == controller2.mapping.BUTTON_A){
				    			controller2.BUTTON_A = false;
				    			controller2.BUTTON_Alocked = false;
				        		return true;
				        	}
				    		if (buttonIndex == controller2.mapping.BUTTON_B){
				    			controller2.BUTTON_B = false;
				    			controller2.BUTTON_Blocked = false;
				    			controller2.backPressed = false;
				    			controller2.backLocked = false;
				        		return true;
				        	}
				    	}
				        return false;
				    }
				});
				// Listeners are added only for mapped pads, so events from unmapped pads are never
				// handled here.
				controller.addListener(padListeners.get(controller));
			}
		}
	}
	
	
	
	/**
	 * Steam is shut down only when initSteam succeeded, then the two renderers are released.
	 */
	@Override
	public void dispose() {
		if (isSteam){
			SteamAPI.shutdown();
		}
		batch.dispose();
		shapeRenderer.dispose();
	}

	@Override
	public void resize(int width, int height) {
		displayW = width;
		displayH = height;
			
		// Same integer scaling as create(): the logical height stays 160 and only the logical
		// width follows the window. At 1280x720 the scale is 4 and lowDisplayW is 320. A window
		// under 160 high keeps a scale of 1.
		lowDisplayW = displayW / Math.max(1, displayH / 160);
		lowDisplayH = 160;

		camera.setToOrtho(true, lowDisplayW, lowDisplayH);

		// Resetting the count lets render's next five-second check rescan the pads.
		controllersFound = 0;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
	
	
	public static int globalAlpha;
	/**
	 * Sets the clear colour and the shape colour at once; globalAlpha, from 0 to 255, also becomes
	 * the alpha tint for every later bitmap draw.
	 */
	public final void setARGB(int a, int r, int g, int b){
		globalAlpha = a;
		Gdx.gl.glClearColor(r/255.0f,g/255.0f, b/255.0f, a/255.0f);
		shapeRenderer.setColor(r/255.0f,g/255.0f, b/255.0f, a/255.0f);
	}
	
	/**
	 * Changes only globalAlpha and the clear colour, which becomes white; the shape colour stays
	 * as setARGB last set it.
	 */
	public final void setAlpha(int a){
		globalAlpha = a;
		Gdx.gl.glClearColor(1,1,1, a/255.0f);
	}
	
	/**
	 * An open sprite batch is ended first because the batch and the shape renderer cannot draw at
	 * the same time; clearing globalTexture makes the next bitmap call begin the batch again.
	 */
	public final void drawPaint(int a, int r, int g, int b){
		if (globalTexture != null){
			batch.end();
			globalTexture = null;
		}
		
		// Blending is switched on only around this fill, so a colour with alpha below 255 tints
		// the whole logical screen rather than covering it.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(r/255.0f,g/255.0f, b/255.0f, a/255.0f);
		shapeRenderer.rect(0, 0, lowDisplayW, lowDisplayH);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Fills in logical, y-down coordinates with the colour last given to setARGB, ending any open
	 * sprite batch first.
	 */
	public final void fillRect(int x, int y, int width, int height){
		if (globalTexture != null){
			batch.end();
			globalTexture = null;
		}
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.rect(x, y, width, height);
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	

	
	/**
	 * Holds the texture of the open sprite batch, or null while the batch is not begun; every
	 * helper that ends the batch also sets it back to null.
	 */
	public Texture globalTexture = null;

	public static Random randomGenerator;
	
	/**
	 * A different texture ends the open batch and begins a new one, so drawing many sprites from
	 * one texture in a row avoids restarting the batch.
	 */
	public final void drawBitmapRotated(Texture sprite, Rect srcRect, Rect destRect, float myRotate){
		if (sprite != globalTexture) {
			if (globalTexture != null) {
				batch.end();
			}
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
			globalTexture = sprite;
		}
		
		// The tint is white, so only globalAlpha changes the sprite, making it more or less
		// transparent.
		batch.setColor(1.0f, 1.0f, 1.0f, globalAlpha / 255.0f);
		
		// rotate around the centre of the destination rectangle
		batch.draw(sprite, destRect.left, destRect.top,
				destRect.width>>1, destRect.height>>1, 
				destRect.width, destRect.height,
				1, 1, myRotate, 
				srcRect.left, srcRect.top, srcRect.width, srcRect.height, false, true);
		
	}
	
	
	/**
	 * srcRect picks texels from the texture and destRect places them in logical coordinates; the
	 * texture is flipped vertically to suit the y-down camera.
	 */
	public final void drawBitmap(Texture sprite, Rect srcRect, Rect destRect) {
		if (sprite != globalTexture) {
			if (globalTexture != null) {
				batch.end();
			}
			batch.setProjectionMatrix(camera.combined);
			batch.begin();
			globalTexture = sprite;
		}
		batch.setColor(1.0f, 1.0f, 1.0f, globalAlpha / 255.0f);
		batch.draw(sprite, destRect.left, destRect.top, destRect.width, destRect.height, srcRect.left, srcRect.top, srcRect.width, srcRect.height, false, true);
	}

	/**
	 * calculateScissors maps the clip area from camera space into window pixels, using the batch's
	 * transform.
	 */
	public final void clipRect(int left, int top, int right, int bottom) {
		Rectangle scissors = new Rectangle();
		Rectangle clipBounds = new Rectangle(left, top, right, bottom);
		ScissorStack.calculateScissors(camera, batch.getTransformMatrix(), clipBounds, scissors);
		// Every clipRect must be matched by an endClip, since scissors are kept on a stack. The
		// batch is flushed on both, so the clip holds exactly the sprites drawn in between.
		batch.flush();
		ScissorStack.pushScissors(scissors);
	}

	/**
	 * Flushing before popping draws the pending sprites while the clip is still in force.
	 */
	public final void endClip() {
		batch.flush();
		ScissorStack.popScissors();
	}
	
	/**
	 * switchFullScreenLocked latches Alt+Enter so holding the keys toggles the mode once;
	 * releasing Enter or both Alt keys unlatches it.
	 */
	public boolean switchFullScreen;
	public boolean switchFullScreenLocked;
	
	public boolean keyBoardOut = true;
	
	@Override
	public void render() {
		// Either Alt key with Enter toggles between a 720x480 window and full screen at that size,
		// or the desktop's own mode when no 720x480 mode exists.
		if (Gdx.input.isKeyPressed(Input.Keys.ENTER) && (Gdx.input.isKeyPressed(Input.Keys.ALT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.ALT_RIGHT))) {
			if (!switchFullScreenLocked){
				switchFullScreen = true;
				setDisplayMode(720, 480, !isFullScreen);
				switchFullScreenLocked = true;
			}
		}else{
			switchFullScreen = false;
			switchFullScreenLocked = false;
		}
		
		
		loopStart = System.currentTimeMillis();
		
		worldTicks++;
		if (worldTicks>1000){
			worldTicks=0;
		}
		
		// The camera is updated before the hooks run, so a projection changed by resize is in
		// place for this frame's drawing.
		camera.update();

		if (GameState == INGAME){
			GameLoop();
		}else{
			LogicLoop();
		}
		renderPostLights();
		// Ending the batch here draws the frame's last sprites, and clearing globalTexture makes
		// the next frame begin the batch again.
		if (globalTexture != null) {
			batch.end();
			globalTexture = null;
		}
		
		// loopEnd still holds the previous frame's end time at this point, since it is only
		// updated below.
		if (loopEnd - loopPause > 1000) {
			secondPassed = true;
			loopPause = loopEnd;
		}

		// Pads are rescanned at most every five seconds, only after the splash state, and only
		// while none are mapped; with one pad already found, a newly connected pad is not scanned
		// until something resets controllersFound.
		if ((loopEnd - loopControllerDetect > 5000) && (GameState>INSPLASH)){
			loopControllerDetect = loopEnd;
			if (controllersFound==0){
				initControllers();
			}
		}
		
		loopEnd = System.currentTimeMillis();

		// A frame that took 10 ms sleeps 23 ms, for about 30 frames per second; a frame of 33 ms
		// or more still sleeps 2 ms.
		if (loopEnd - loopStart < 33) {
			fpsSleep = 33 - (int) (loopEnd - loopStart);
		} else {
			fpsSleep = 2;
		}

		// Counts hideMouse down once per frame; at 0 the cursor fields are set to -1 and the
		// pointer is caught again.
		if (hideMouse > 0) {
			hideMouse--;
		} else {
			cursorX = -1;
			cursorY = -1;
			Gdx.input.setCursorCatched(true);
		}
		
		// Steam callbacks, including leaderboard results and persona changes, are delivered here
		// on the render thread, the same thread that runs processHighScores.
		if (isSteam){
			if (SteamAPI.isSteamRunning()){
				SteamAPI.runCallbacks();
			}
		}
		
		// An interrupted sleep just ends the frame early.
		try {
			Thread.sleep(fpsSleep);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Switches between windowed and full screen; a request that already matches the current size
	 * and mode returns without any change.
	 */
	public void setDisplayMode(int width, int height, boolean fullscreen) {
		if (argument_forceWindowed){
			fullscreen = false;
		}
		
		if (Gdx.app.getGraphics().getWidth() == width && Gdx.app.getGraphics().getHeight() == height && Gdx.app.getGraphics().isFullscreen() == fullscreen) {
			return;
		}
		
		Graphics.DisplayMode displayMode = null;
		if (fullscreen) {

			// Each mode of the requested size is taken if its refresh rate is at least the best
			// seen and its depth at least the current pick's, and also if it matches the desktop's
			// depth and refresh; the last mode taken wins. With 60 Hz then 75 Hz 32-bit modes on a
			// 60 Hz desktop, the 75 Hz mode is chosen.
			Graphics.DisplayMode[] modes = Gdx.app.getGraphics().getDisplayModes();
			int freq = 0;
			for (int i = 0; i < modes.length; i++) {
				Graphics.DisplayMode current = modes[i];
				if (current.width == width && current.height == height) {
					if ((displayMode == null || current.refreshRate >= freq)) {
						if (displayMode == null || current.bitsPerPixel >= displayMode.bitsPerPixel) {
							displayMode = current;
							freq = displayMode.refreshRate;
						}
					}
					if (current.bitsPerPixel == Gdx.app.getGraphics().getDesktopDisplayMode().bitsPerPixel) {
						if (current.refreshRate == Gdx.app.getGraphics().getDesktopDisplayMode().refreshRate) {
							displayMode = current;
						}
					}
				}
			}
			// Without a mode of that size, full screen keeps the desktop's own mode.
			if (displayMode == null) {
				displayMode = Gdx.app.getGraphics().getDesktopDisplayMode();
			}
			
			if (displayMode != null) {
				Gdx.app.getGraphics().setDisplayMode(displayMode.width, displayMode.height, true);
			}
		} else {
			Gdx.app.getGraphics().setDisplayMode(width, height, false);
		}

		// Records the requested state, which is false whenever argument_forceWindowed is set.
		isFullScreen = fullscreen;
		
		// when swapping to full screen center mouse cursor
		if (isFullScreen){
			Gdx.input.setCursorPosition(displayW>>1, displayH>>1);
		}
		Gdx.input.setCursorCatched(true);
		// A mode change resets the pad count so the next five-second check rescans the
		// controllers.
		controllersFound=0;
	}
	
	public static final int getRandom(int range) {
		// Returns 0..range-1. range must be positive, and create() must have run so the
		// generator exists.
		return randomGenerator.nextInt(range);
	}
	
	

	/**
	 * engineInit runs once from create; render calls LogicLoop or GameLoop every frame depending
	 * on GameState, then renderPostLights while the sprite batch may still be open.
	 */
	public void engineInit(){
		// set game specific stuff
	}
	public void LogicLoop(){
		// code for the general screens
	}
	public void GameLoop(){
		// code for in-game screens
	}
	
	public void renderPostLights(){
		// do any optional post renderings
	}
	
	
	// STEAM
	public boolean isSteam = false;
	/**
	 * Created only when SteamAPI.init succeeds; isSteam guards their use in dispose, render and
	 * the leaderboard requests.
	 */
	public SteamUser user;
	public SteamUserStats userStats;
	
	/**
	 * Null while a lookup is pending; the find callback sets it to the board that was found.
	 */
	public SteamLeaderboardHandle currentLeaderboard=null;
	
	private SteamUtils utils;
	/**
	 * Download state: highscoreEntries is the downloaded entry set, maxHighScores the number of
	 * entries to read (at most 25), currentHighScore the next index, and fetchNextHighScore true
	 * when processHighScores may read the next entry.
	 */
	private SteamLeaderboardEntriesHandle highscoreEntries=null;
	/**
	 * Fifty display slots for scores and names, shared by initSteam's default table and the
	 * leaderboard download.
	 */
	public String[] newHighScoreNames = new String[50];
    public int[] newHighScores = new int[50];
    private int maxHighScores, currentHighScore;
    private boolean fetchNextHighScore=false;
    
    /**
     * Empties every name and zeroes every score across all 50 slots.
     */
    public final void clearHighscores(){
    	for (int n=0;n<50;n++){
        	newHighScoreNames[n] = "";
        	newHighScores[n] = 0;
        }
    }
	
	SteamFriends myFriends;
	/**
	 * Runs when a persona requested in processHighScores arrives: it writes a name into the
	 * current slot if that index is inside the array, moves to the next slot and allows the next
	 * read.
	 */
	public SteamFriendsCallback friendsCallback= new SteamFriendsCallback() {
		
		@Override
		public void onPersonaStateChange(SteamID steamID, SteamFriends.PersonaChange change) {
			if (currentHighScore < newHighScoreNames.length) {
				newHighScoreNames[currentHighScore] = myFriends.getPersonaName();
			}
			currentHighScore++;
			fetchNextHighScore =true;
		}
	};
	
    public SteamUserStatsCallback  userStatsCallback = new SteamUserStatsCallback() {
		
		@Override
		public void onUserStatsStored(long gameId, SteamResult result) {
		}
		
		@Override
		public void onUserStatsReceived(long gameId, long steamIDUser, SteamResult result) {
		}
		
		@Override
		public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle leaderboard, int score, boolean scoreChanged, int globalRankNew, int globalRankPrevious) {
			
		}
		
		// Each new download resets the table and starts reading from entry 0; entries beyond 25
		// are ignored.
		@Override
		public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle leaderboard, SteamLeaderboardEntriesHandle entries, int numEntries) {
			clearHighscores();
			highscoreEntries=entries;
			maxHighScores = numEntries;
			currentHighScore = 0;
			fetchNextHighScore=true;
			if (maxHighScores > 25){
				maxHighScores = 25;
			}
		}
		
		// Acts only when the board found differs from the current one: it sends any pending upload
		// first, then asks for the global entries from rank 0 to 12.
		@Override
		public void onLeaderboardFindResult(SteamLeaderboardHandle leaderboard, boolean found) {
			if (found) {
				if (currentLeaderboard != leaderboard) {
					currentLeaderboard = leaderboard;
					
					// if there is a pending score upload, do it now
					if (uploadScore != -1) {
						// The upload method follows the keepBest argument given to
						// steamUploadScore; the pending score is then set back to -1.
						if (uploadKeepBest){
							Gdx.app.log("opdebug", "keeping best");
							userStats.uploadLeaderboardScore(currentLeaderboard, SteamUserStats.LeaderboardUploadScoreMethod.KeepBest, uploadScore);
						}else{
							Gdx.app.log("opdebug", "forcing update");
							userStats.uploadLeaderboardScore(currentLeaderboard, SteamUserStats.LeaderboardUploadScoreMethod.ForceUpdate, uploadScore);
						}
						uploadScore = -1;
					}
					userStats.downloadLeaderboardEntries(currentLeaderboard, SteamUserStats.LeaderboardDataRequest.Global, 0, 12);
				}
			}else{
				Gdx.app.log("opdebug", "no leaderboard found");
			}
			
		}
	};
	
	/**
	 * Reads at most one downloaded entry per call, so it must be called repeatedly, for example
	 * every frame, until currentHighScore reaches maxHighScores.
	 */
	public final void processHighScores() {
		
		if ((currentHighScore < maxHighScores) && (fetchNextHighScore)) {
			
			SteamLeaderboardEntry entry = new SteamLeaderboardEntry();
			// A failed read stores score 0 with the text "connection error" and still moves on, so
			// a broken download ends after maxHighScores calls.
			if (userStats.getDownloadedLeaderboardEntry(highscoreEntries, currentHighScore, entry)) {
				newHighScores[currentHighScore] = entry.getScore();
				newHighScoreNames[currentHighScore] = "Gunslugs2";
				fetchNextHighScore=false;
				
				// A false result from requestUserInformation means the name is already cached and
				// is read right away; otherwise the slot waits for friendsCallback to advance.
				myFriends = new SteamFriends(SteamAPI.getSteamFriendsPointer(), friendsCallback);
				
				// name already known: use it now, otherwise wait for the persona callback
				if (!myFriends.requestUserInformation(entry.getSteamIDUser(), true)){
					newHighScoreNames[currentHighScore] = myFriends.getFriendPersonaName(entry.getSteamIDUser());
					
					// Names are cut to 20 characters, so a 25-character name keeps its first 20.
					if (newHighScoreNames[currentHighScore].length()>20){
						newHighScoreNames[currentHighScore] = newHighScoreNames[currentHighScore].substring(0, 20);
					}
					
					currentHighScore++;
					fetchNextHighScore=true;
				}
			}else{
				newHighScores[currentHighScore] = 0;
				newHighScoreNames[currentHighScore] = "connection error";
				currentHighScore++;
				fetchNextHighScore=true;
			}
			
		}
	}
	
	
	/**
	 * Fills the table with defaults before any Steam call, so a table exists even when Steam is
	 * not available.
	 */
	public final void initSteam(){
		for (int n=0;n<50;n++){
        	newHighScoreNames[n] = "";
        	// Slot 0 gets 5000, slot 1 gets 4900, and so on down to 100 in slot 49.
        	newHighScores[n] = (50-n)*100;
        }
		
		
		// On failure isSteam stays false and the Steam handles stay null.
		if (!SteamAPI.init()) {
			isSteam = false;
		}else {
			isSteam = true;
			
			user = new SteamUser(SteamAPI.getSteamUserPointer());
			
			utils = new SteamUtils(SteamAPI.getSteamUtilsPointer());
			  
			userStats = new SteamUserStats(SteamAPI.getSteamUserStatsPointer(), userStatsCallback);
			userStats.requestCurrentStats();
		}
	}
	

	/**
	 * Name of the last board requested; asking again for the same name skips a new lookup.
	 */
	String lastIdentifier = "";
	boolean uploadKeepBest = false;
	/**
	 * -1 means no upload is pending, so a score of -1 can never be queued.
	 */
	int uploadScore = -1;
	
	/**
	 * For the same board it sends a pending upload at once to currentLeaderboard; for a new board
	 * it clears the table and starts a lookup, and onLeaderboardFindResult sends the upload.
	 */
	public final void getLeaderboard(String identifier, boolean overWriteUpload){
		
		if (!isSteam){
			return;
		}
		
		// if i'm the same as last, only upload a pending score, don't fetch again
		
		if (identifier.compareTo(lastIdentifier)==0) {
			if (uploadScore!=-1) {
				if (uploadKeepBest == true) {
					userStats.uploadLeaderboardScore(currentLeaderboard, SteamUserStats.LeaderboardUploadScoreMethod.KeepBest, uploadScore);
				} else {
					userStats.uploadLeaderboardScore(currentLeaderboard, SteamUserStats.LeaderboardUploadScoreMethod.ForceUpdate, uploadScore);
				}
				uploadScore = -1;
			}
		} else {
			currentLeaderboard = null;
			clearHighscores();
			lastIdentifier = identifier;
			userStats.findLeaderboard(lastIdentifier);
		}
	}
	
	/**
	 * Queues the score and its upload method, then lets getLeaderboard decide whether it is sent
	 * now or after the lookup ends.
	 */
	public final void steamUploadScore(String identifier, int score, boolean keepBest){
		uploadScore = score;
		uploadKeepBest = keepBest;
		getLeaderboard(identifier, true);
	}
	
	// get a leaderboard which is dated, so call this daily
	public final void getDailyLeaderboard(String identifier, boolean overWriteUpload){
		// if i'm the same as last, please don't fetch again
		
		if (!isSteam){
			return;
		}
		
		// Unlike getLeaderboard, a repeat request for the same name does nothing, and a pending
		// upload is not sent from here.
		if (identifier.compareTo(lastIdentifier)==0) {
			return;
		}
		
		// a pending upload is kept unless overwriting is allowed
		if ((uploadScore != -1) && (!overWriteUpload)) {
			return;
		}
		
		currentLeaderboard = null;
		clearHighscores();
		lastIdentifier = identifier;
		
		// The board is created when missing, sorted ascending and displayed as plain numbers; the
		// find callback then sends any pending upload and downloads the entries.
		userStats.findOrCreateLeaderboard(lastIdentifier, SteamUserStats.LeaderboardSortMethod.Ascending, SteamUserStats.LeaderboardDisplayType.Numeric);
	}

}
