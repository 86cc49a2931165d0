package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ObjectMap;
import com.galsaria.utils.ArcadeCanvas;

/**
 * Runs a myCanvas the way the program does, through create() and render(), on libGDX's headless
 * backend. The backend has no GL and no display, so this adds a GL that answers like a working
 * one, a 1080x720 display that records mode changes, keys that can be held, and preferences in a
 * temporary home.
 */
public abstract class GameHarness {
	static TestApplication app;
	static TestGraphics graphics;
	static TestInput input;

	myCanvas game;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (app != null) {
			return;
		}
		// the preferences (~/.prefs) go to a fresh home; set before the backend reads user.home
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		graphics = new TestGraphics();
		input = new TestInput();
		app = new TestApplication();
		Gdx.graphics = graphics;
		Gdx.input = input;
		Gdx.gl = Gdx.gl20 = graphics.getGL20();
	}

	/** A new player: no settings, no saved run, and a fresh canvas after create(). */
	@Before
	public void newPlayer() {
		Gdx.app.getPreferences("dungeon").clear();
		Gdx.app.getPreferences("dungeon").flush();
		Gdx.app.getPreferences("dungeonsavedgame").clear();
		Gdx.app.getPreferences("dungeonsavedgame").flush();
		app.exitRequested = false;
		graphics.fullscreen = false;
		graphics.modes = new Graphics.DisplayMode[] {graphics.mode};
		input.held.clear();
		game = new myCanvas();
		game.create();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.render();
		}
	}

	void runUntil(int state, int maxFrames) {
		for (int i = 0; i < maxFrames && game.GameState != state; i++) {
			game.render();
		}
		assertEquals(state, game.GameState);
	}

	/** To the main menu with every cut-scene marked as seen, as the game saves them once shown. */
	void toMenu() {
		java.util.Arrays.fill(game.activePlayer.seenAnimation, true);
		toMenuWithCutScenes();
	}

	void toMenuWithCutScenes() {
		game.activePlayer.seenAnimation[1] = true;
		runUntil(myCanvas.INMENU, 200);
		frames(2);
	}

	InputProcessor keys() {
		return Gdx.input.getInputProcessor();
	}

	/** One key press as the InputProcessor gets it: down for a frame, then up for a frame. */
	void press(int keycode) {
		keys().keyDown(keycode);
		frames(1);
		keys().keyUp(keycode);
		frames(1);
	}

	/** From the main menu through character select into play as the given hero (1 to 5), faded in. */
	void startGame(int hero) {
		toMenu();
		press(Input.Keys.X);
		assertEquals(myCanvas.INCHARSELECT, game.GameState);
		for (int i = 1; i < 5; i++) {
			press(Input.Keys.LEFT);
		}
		for (int i = 1; i < hero; i++) {
			press(Input.Keys.RIGHT);
		}
		press(Input.Keys.X);
		runUntil(myCanvas.INGAME, 200);
		// a shield, so the level's monsters cannot end a test's run by chance
		game.myPlayer.hasShield = 99999;
		// the level fades in from black
		frames(20);
	}

	/** The first live monster of this type (and sub type, unless any is asked for). */
	static Monster find(int type, Integer subType) {
		for (Monster monster : myCanvas.monsterList) {
			if (!monster.deleted && !monster.died && monster.myType == type && (subType == null || monster.subType == subType)) {
				return monster;
			}
		}
		return null;
	}

	/** Puts the hero at a pixel position, standing still, as if walked there; the camera follows. */
	void placePlayer(int x, int y) {
		game.myPlayer.x = x;
		game.myPlayer.y = y;
		game.myPlayer.floatX = x << 4;
		game.myPlayer.floatY = y << 4;
		game.myPlayer.xSpeed = 0;
		game.myPlayer.ySpeed = 0;
		game.myWorld.worldOffsetX = x - (ArcadeCanvas.lowDisplayW >> 1);
		game.myWorld.worldOffsetY = y - (ArcadeCanvas.lowDisplayH >> 1);
	}

	/** Takes an exit and waits for the next room to be built. */
	void takeExit(Monster exit) {
		takeExit(exit, myCanvas.INITMAP);
	}

	/**
	 * Walks the hero below an exit (with a key for a locked one), into the doorway once it is
	 * open, and waits for the state it leads to.
	 */
	void takeExit(Monster exit, int state) {
		if (exit.subType > 0) {
			game.myPlayer.plKeys++;
			placePlayer(exit.targetX << 4, exit.y + 16);
			for (int i = 0; i < 100 && exit.aiState != 3; i++) {
				game.render();
			}
		}
		placePlayer(exit.targetX << 4, exit.y);
		runUntil(state, 100);
	}

	/**
	 * Goes through a shop (-1) or quest (-99) door: sets what the door sets when the hero stands
	 * in it (Monster type 5 in monsterUpdate), then lets the game build the room.
	 */
	void enterRoom(int nextLevel) {
		game.myWorld.nextLevel = nextLevel;
		game.myWorld.playerLastX = game.myPlayer.x >> 4;
		game.myWorld.playerLastY = game.myPlayer.y >> 4;
		game.nextState = myCanvas.INITMAP;
		game.shadeTarget = 255;
		runUntil(myCanvas.INITMAP, 100);
		runUntil(myCanvas.INGAME, 100);
		frames(20);
	}

	/** Steps up to a talking monster and presses X through what it says. */
	void talkTo(Monster avatar) {
		placePlayer(avatar.x, avatar.y + 16);
		frames(2);
		for (int i = 0; i < 20 && game.myWorld.inAvatar; i++) {
			press(Input.Keys.X);
		}
	}

	/** Hands the given pads to gdx-controllers as if they were plugged in. */
	@SuppressWarnings("unchecked")
	static void plugIn(ControllerManager manager) throws Exception {
		Field managers = Controllers.class.getDeclaredField("managers");
		managers.setAccessible(true);
		((ObjectMap<Object, ControllerManager>) managers.get(null)).put(Gdx.app, manager);
	}

	static class TestApplication extends HeadlessApplication {
		boolean exitRequested;

		TestApplication() {
			super(new ApplicationAdapter() {
			});
		}

		@Override
		public Graphics getGraphics() {
			return GameHarness.graphics;
		}

		@Override
		public Input getInput() {
			return GameHarness.input;
		}

		@Override
		public void exit() {
			exitRequested = true;
		}
	}

	static class TestInput extends MockInput {
		final Set<Integer> held = new HashSet<Integer>();
		InputProcessor processor;

		@Override
		public void setInputProcessor(InputProcessor newProcessor) {
			processor = newProcessor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}

		@Override
		public boolean isKeyPressed(int key) {
			return held.contains(key);
		}
	}

	static class TestGraphics extends MockGraphics {
		int width = 1080, height = 720;
		boolean fullscreen;
		final DisplayMode mode = new DisplayMode(1080, 720, 60, 32) {
		};
		DisplayMode[] modes;
		int glObjects = 0;
		final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv") || name.equals("glGetIntegerv")) {
						int pname = (Integer) args[args.length - 2];
						// compiled and linked; no active uniforms or attributes to list
						boolean count = pname == GL20.GL_ACTIVE_UNIFORMS || pname == GL20.GL_ACTIVE_ATTRIBUTES;
						((IntBuffer) args[args.length - 1]).put(0, count ? 0 : 1);
						return null;
					}
					if (method.getReturnType() == int.class) {
						if (name.startsWith("glGen") || name.startsWith("glCreate")) {
							return ++glObjects;
						}
						if (name.equals("glCheckFramebufferStatus")) {
							return GL20.GL_FRAMEBUFFER_COMPLETE;
						}
						// any uniform or attribute asked for exists
						return name.equals("glGetUniformLocation") || name.equals("glGetAttribLocation") ? 1 : 0;
					}
					if (method.getReturnType() == String.class) {
						return "";
					}
					return method.getReturnType() == boolean.class ? false : null;
				});

		@Override
		public GL20 getGL20() {
			return gl;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public DisplayMode[] getDisplayModes() {
			return modes;
		}

		@Override
		public DisplayMode getDesktopDisplayMode() {
			return mode;
		}

		@Override
		public boolean setDisplayMode(int newWidth, int newHeight, boolean newFullscreen) {
			width = newWidth;
			height = newHeight;
			fullscreen = newFullscreen;
			return true;
		}

		@Override
		public boolean isFullscreen() {
			return fullscreen;
		}
	}
}
