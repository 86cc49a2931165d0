/*
 * Drives the game with fake pads, keys and mouse events through the harness and checks what
 * reaches the players and the display. Pads reach the game in three steps: plugIn hands
 * gdx-controllers a manager listing both, an earlier last-scan time makes the game rescan, and the
 * rescan adds its listeners to each Pad. Pad.stick and Pad.button then call those listeners
 * directly, and the next frame turns the flags into player state. Full-screen toggling is read
 * from held keys, not events, so it goes through input.held.
 */
package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Graphics.DisplayMode;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.galsaria.utils.ArcadeCanvas;

public class InputTest extends GameHarness {

	/** A pad as gdx-controllers hands it over: a name and the listeners the game adds. */
	static class Pad implements Controller {
		final String name;
		final Array<ControllerListener> listeners = new Array<ControllerListener>();

		Pad(String name) {
			this.name = name;
		}

		void stick(int axis, float value) {
			for (ControllerListener listener : listeners) {
				listener.axisMoved(this, axis, value);
			}
		}

		void button(int index, boolean down) {
			for (ControllerListener listener : listeners) {
				if (down) {
					listener.buttonDown(this, index);
				} else {
					listener.buttonUp(this, index);
				}
			}
		}

		public String getName() {
			return name;
		}

		public void addListener(ControllerListener listener) {
			listeners.add(listener);
		}

		public void removeListener(ControllerListener listener) {
			// Identity removal, so only the very listener object the game added is dropped.
			listeners.removeValue(listener, true);
		}

		/**
		 * Polled reads always report a pad at rest; input arrives only through the listener calls.
		 */
		public boolean getButton(int buttonCode) {
			return false;
		}

		public float getAxis(int axisCode) {
			return 0;
		}

		public PovDirection getPov(int povCode) {
			return PovDirection.center;
		}

		public boolean getSliderX(int sliderCode) {
			return false;
		}

		public boolean getSliderY(int sliderCode) {
			return false;
		}

		public Vector3 getAccelerometer(int accelerometerCode) {
			return Vector3.Zero;
		}

		public void setAccelerometerSensitivity(float sensitivity) {
		}
	}

	final Pad xbox = new Pad("Xbox 360 Wireless Receiver");
	final Pad gioteck = new Pad("Gioteck VX2 Wired Controller");

	/** Plugs both pads in and lets the game's five-second rescan find them. */
	void plugInPads() throws Exception {
		plugIn(new ControllerManager() {
			public Array<Controller> getControllers() {
				// The order matters: the first pad found becomes controller1 and the second
				// controller2, as the first test asserts.
				return new Array<Controller>(new Controller[] {xbox, gioteck});
			}

			// No connect or disconnect events are ever sent; the pads are found only by the
			// rescan.
			public void addListener(ControllerListener listener) {
			}

			public void removeListener(ControllerListener listener) {
			}

			public void clearListeners() {
			}
		});
		// 6000 back is past the five-second interval, so the next frame rescans.
		game.loopControllerDetect -= 6000;
		frames(1);
	}

	/** Job 12: the pads get their mappings by name and drive player 1 and player 2. */
	@Test
	public void gamepadsAreMappedByNameAndDriveBothPlayers() throws Exception {
		startGame(1);
		plugInPads();
		assertEquals(2, game.controllersFound);
		assertEquals("xbox", game.controller1.mapping.id);
		assertEquals("gioteckvx2", game.controller2.mapping.id);

		// Without co-op, the second pad would not steer myPlayer2.
		game.myWorld.isCoop = true;
		// The mapping's own indices are used, so the test holds for any mapping: for XBox, AXIS_LX
		// is 1 and BUTTON_X is 2. A full push of 1f gives an offset of 128, and -1f gives -128.
		xbox.stick(game.controller1.mapping.AXIS_LX, 1f);
		xbox.button(game.controller1.mapping.BUTTON_X, true);
		gioteck.stick(game.controller2.mapping.AXIS_LY, -1f);
		frames(1);
		assertTrue(game.controller1.isGamepad);
		assertTrue(game.myPlayer.rightPressed);
		assertEquals(128, game.myPlayer.stickOffsetX);
		assertTrue(game.myPlayer.actionPressed);
		assertTrue(game.myPlayer2.upPressed);
		assertEquals(-128, game.myPlayer2.stickOffsetY);

		// a small push is inside the dead zone; a stick back in the middle lets go
		xbox.stick(game.controller1.mapping.AXIS_LX, 0.1f);
		xbox.button(game.controller1.mapping.BUTTON_X, false);
		frames(1);
		assertFalse(game.myPlayer.rightPressed);
		assertEquals(0, game.myPlayer.stickOffsetX);
		assertFalse(game.myPlayer.actionPressed);
	}

	/** Job 4: hero picked with left/right; a second pad joins and both play. */
	@Test
	public void characterSelectStartsSoloOrCoop() throws Exception {
		toMenu();
		plugInPads();
		press(Keys.X);
		assertEquals(myCanvas.INCHARSELECT, game.GameState);
		// Four lefts reach the first hero whatever the start; two rights then give hero 3, so
		// plClass is 2.
		for (int i = 0; i < 4; i++) {
			press(Keys.LEFT);
		}
		press(Keys.RIGHT);
		press(Keys.RIGHT);
		// X on the second pad joins player 2; its stick right then moves player 2's own choice.
		gioteck.button(game.controller2.mapping.BUTTON_X, true);
		frames(1);
		gioteck.button(game.controller2.mapping.BUTTON_X, false);
		assertTrue(game.myWorld.isCoop);
		gioteck.stick(game.controller2.mapping.AXIS_LX, 1f);
		frames(1);
		gioteck.stick(game.controller2.mapping.AXIS_LX, 0f);

		// With player 2 joined, player 1's X alone leaves the screen open; play begins only once
		// the second pad's X is held too.
		press(Keys.X);
		assertEquals(myCanvas.INCHARSELECT, game.GameState);
		gioteck.button(game.controller2.mapping.BUTTON_X, true);
		runUntil(myCanvas.INGAME, 200);
		assertEquals(2, game.myPlayer.plClass);
		assertEquals(game.menuSelectedChar2 - 1, game.myPlayer2.plClass);
		assertTrue(game.myWorld.isCoop);
		assertTrue(game.myPlayer2.visible);
	}

	/** Job 13: keys steer player 1, the mouse aims, a left click fires and a right click is back. */
	@Test
	public void keyboardAndMouseDriveTheHero() {
		startGame(1);
		keys().keyDown(Keys.A);
		frames(1);
		assertTrue(game.myPlayer.leftPressed);
		keys().keyUp(Keys.A);

		// Display coordinates are scaled to the logical screen, then 4 is taken off: with 160
		// rows, a quarter down gives a cursorY of about 36.
		keys().mouseMoved(ArcadeCanvas.displayW / 2, ArcadeCanvas.displayH / 4);
		frames(1);
		assertEquals(ArcadeCanvas.lowDisplayW / 2 - 4, game.cursorX, 1f);
		assertEquals(ArcadeCanvas.lowDisplayH / 4 - 4, game.cursorY, 1f);
		assertTrue(game.myPlayer.mouseAim);
		assertTrue(game.myPlayer.stick2OffsetY < 0);

		keys().touchDown(ArcadeCanvas.displayW / 2, ArcadeCanvas.displayH / 4, 0, Buttons.LEFT);
		frames(1);
		assertFalse("a click is the mouse, not a touch screen", game.controller1.isTouchscreen);
		assertTrue(game.myPlayer.actionPressed);
		keys().touchUp(ArcadeCanvas.displayW / 2, ArcadeCanvas.displayH / 4, 0, Buttons.LEFT);

		// A right click anywhere works as back; the pause comes within 60 frames.
		keys().touchDown(10, 10, 0, Buttons.RIGHT);
		frames(1);
		keys().touchUp(10, 10, 0, Buttons.RIGHT);
		runUntil(myCanvas.INPAUSE, 60);
	}

	/** Job 15: the logical screen keeps 160 rows; Alt+Enter switches full screen, unless forced windowed. */
	@Test
	public void windowResizesAndSwitchesFullScreen() {
		toMenu();
		// The row count stays 160 whatever the height; only the logical width changes.
		game.resize(1280, 720);
		assertEquals(160, ArcadeCanvas.lowDisplayH);
		assertEquals(320, ArcadeCanvas.lowDisplayW);
		game.resize(720, 100);
		assertEquals(160, ArcadeCanvas.lowDisplayH);
		assertEquals(720, ArcadeCanvas.lowDisplayW);

		boolean full = game.isFullScreen;
		// Held across three frames, the combination switches once; it has to be released before it
		// can switch again.
		input.held.add(Keys.ALT_LEFT);
		input.held.add(Keys.ENTER);
		frames(3);
		assertEquals(!full, game.isFullScreen);
		assertEquals(!full, graphics.fullscreen);
		input.held.clear();
		frames(1);

		// back to full screen, in the mode of the asked size, not another one at the desktop's rate
		graphics.modes = new DisplayMode[] {new DisplayMode(720, 480, 60, 32) {
		}, new DisplayMode(640, 400, 60, 32) {
		}};
		input.held.add(Keys.ALT_LEFT);
		input.held.add(Keys.ENTER);
		frames(1);
		input.held.clear();
		frames(1);
		assertTrue(graphics.fullscreen);
		assertEquals(720, graphics.width);

		// job 1: the forcewindow argument keeps the window
		game.argument_forceWindowed = true;
		input.held.add(Keys.ALT_LEFT);
		input.held.add(Keys.ENTER);
		frames(1);
		input.held.clear();
		frames(1);
		input.held.add(Keys.ALT_RIGHT);
		input.held.add(Keys.ENTER);
		frames(1);
		assertFalse(game.isFullScreen);
		assertFalse(graphics.fullscreen);
	}

	/** Job 1: the nocontroller argument leaves every pad unmapped. */
	@Test
	public void noControllerArgumentSkipsThePads() throws Exception {
		toMenu();
		// Set before the rescan, so the pads are never mapped; hashcode stays at Gamepad's initial
		// -1.
		game.argument_noController = true;
		plugInPads();
		assertEquals(0, game.controllersFound);
		assertEquals(-1, game.controller1.hashcode);
	}
}
