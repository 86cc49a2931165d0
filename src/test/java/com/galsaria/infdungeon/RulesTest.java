package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galsaria.controller.ControllerMapping;
import com.galsaria.utils.Rect;

public class RulesTest extends GameHarness {

	/**
	 * The best score on a board as the game reads it: another board first, since asking for the
	 * board already shown only uploads, then the find and download arrive and the table fills.
	 */
	int best(String board) {
		frames(2);
		game.getLeaderboard("Other board", false);
		frames(2);
		game.getLeaderboard(board, false);
		frames(2);
		for (int i = 0; i < 30 && game.newHighScoreNames[0].isEmpty(); i++) {
			game.render();
			game.processHighScores();
		}
		return game.newHighScores[0];
	}

	/** Job 14: scores go up, the best is kept, and the board comes back with names; daily boards are made on demand. */
	@Test
	public void leaderboardsKeepTheBestScoreAndName() {
		game.initSteam();
		assertTrue(game.isSteam);
		game.steamUploadScore("Best loot", 300, true);
		frames(2);
		game.steamUploadScore("Best loot", 500, true);
		game.steamUploadScore("Best loot", 200, true);
		assertEquals(500, best("Best loot"));
		assertEquals(System.getProperty("user.name"), game.newHighScoreNames[0]);
		assertEquals("", game.newHighScoreNames[1]);

		// a daily board sorts ascending: a lower score is the better one
		game.getDailyLeaderboard("Daily 20261217", true);
		frames(2);
		game.steamUploadScore("Daily 20261217", 90, true);
		game.steamUploadScore("Daily 20261217", 120, true);
		assertEquals(90, best("Daily 20261217"));
	}

	/** Without KeepBest the last score replaces the better one. */
	@Test
	public void forcedUploadsReplaceTheBest() {
		game.initSteam();
		game.steamUploadScore("Forced", 700, false);
		frames(2);
		game.steamUploadScore("Forced", 100, false);
		assertEquals(100, best("Forced"));
	}

	@Test
	public void rectKeepsItsSize() {
		Rect rect = new Rect();
		rect.set(10, 20, 42, 36);
		assertEquals(32, rect.width);
		assertEquals(16, rect.height);
		Rect copy = new Rect();
		copy.set(rect);
		assertEquals(42, copy.right);
		assertEquals(16, copy.height);
	}

	/** Settings and a run survive a save and a load; resetting the run leaves nothing to continue. */
	@Test
	public void profileAndRunSurviveSaveAndLoad() {
		PlayerProfile profile = new PlayerProfile();
		profile.loadSettings("roundtrip");
		assertTrue(profile.useMusic);
		assertTrue(profile.unlockedClasses[4]);
		assertFalse(profile.unlockedClasses[5]);
		assertEquals(1, profile.startXPLevel[2]);
		profile.useSFX = false;
		profile.highScore = 4321;
		profile.permaCount[3] = 2;
		profile.seenAnimation[31] = true;
		profile.unlockedClasses[0] = false;
		profile.saveSettings("roundtrip");

		PlayerProfile loaded = new PlayerProfile();
		loaded.loadSettings("roundtrip");
		assertFalse(loaded.useSFX);
		assertEquals(4321, loaded.highScore);
		assertEquals(2, loaded.permaCount[3]);
		assertTrue(loaded.seenAnimation[31]);
		assertTrue("the first five heroes are always there", loaded.unlockedClasses[0]);

		TileMap world = new TileMap();
		Player hero = new Player();
		world.dungeonLevel = 7;
		world.currentQuest = true;
		hero.plClass = 3;
		hero.plCoins = 55;
		profile.saveGame("roundtrip", world, hero);
		TileMap world2 = new TileMap();
		Player hero2 = new Player();
		loaded.loadGame("roundtrip", world2, hero2);
		assertEquals(7, world2.dungeonLevel);
		assertTrue(world2.currentQuest);
		assertEquals(3, hero2.plClass);
		assertEquals(55, hero2.plCoins);

		profile.resetSaveGame("roundtrip");
		hero2.plCoins = 9;
		loaded.loadGame("roundtrip", world2, hero2);
		assertEquals(0, world2.dungeonLevel);
		assertEquals("nothing to restore", 9, hero2.plCoins);
	}

	/** Paths: a room whose only open sides are left and up is linked; a long winding way is found. */
	@Test
	public void pathsLinkRoomsFromEverySideAndOverLongWays() {
		// init fills the room list
		frames(1);
		TileMap world = game.myWorld;
		java.util.Arrays.fill(world.tileMap, 1);
		// right of and below the second room lies the border, so only its left and up sides are free
		int[][] rooms = {{3, 3, 6, 6}, {22, 22, 9, 9}};
		for (int r = 0; r < 2; r++) {
			DungeonRoom room = myCanvas.roomList[r];
			room.x = rooms[r][0];
			room.y = rooms[r][1];
			room.w = rooms[r][2];
			room.h = rooms[r][3];
			for (int x = room.x; x < room.x + room.w; x++) {
				for (int y = room.y; y < room.y + room.h; y++) {
					world.tileMap[x + y * 32] = 0;
				}
			}
		}
		game.roomID = 2;
		game.generatePaths();
		assertEquals("the second room is kept", 0, world.tileMap[26 + 26 * 32]);
		assertTrue(game.hasPath(26, 26, 6, 6, true));

		// rows 2, 4, 6 and 8 joined at alternate ends: over a hundred steps
		java.util.Arrays.fill(world.tileMap, 1);
		for (int y = 2; y <= 8; y++) {
			for (int x = 2; x < 30; x++) {
				if (y % 2 == 0 || x == (y % 4 == 3 ? 29 : 2)) {
					world.tileMap[x + y * 32] = 0;
				}
			}
		}
		assertTrue(game.hasPath(2, 2, 2, 8, true));
	}

	@Test
	public void tileMapSolidity() {
		TileMap world = new TileMap();
		world.put(5, 5, 0);
		world.put(6, 5, 9);
		world.put(7, 5, 2);
		world.put(8, 5, 1);
		assertFalse(world.isSolid(5, 5));
		assertFalse("9 lets heroes through", world.isSolid(6, 5));
		assertTrue("but not monsters", world.isSolidForMonster(6, 5));
		assertTrue(world.isSolid(7, 5));
		assertFalse("2 lets bullets through", world.isSolidExBullet(7, 5));
		assertTrue(world.isWall(8, 5));
		world.put(1, 0, 0);
		assertTrue("the border row is solid", world.isSolid(1, 0));
		assertTrue(world.isSolid(32, 5));
		world.clean(9);
		assertEquals(0, world.getTile(6, 5));
		assertEquals(-1, world.getTile(-1, 5));
	}

	/** Reversed axes flip the analog value only; the digital directions follow the stick. */
	@Test
	public void reversedAxesFlipOnlyTheAnalogValue() throws Exception {
		InputTest.Pad pad = new InputTest.Pad("generic pad");
		plugIn(new com.badlogic.gdx.controllers.ControllerManager() {
			public com.badlogic.gdx.utils.Array<com.badlogic.gdx.controllers.Controller> getControllers() {
				return new com.badlogic.gdx.utils.Array<com.badlogic.gdx.controllers.Controller>(new com.badlogic.gdx.controllers.Controller[] {pad});
			}

			public void addListener(com.badlogic.gdx.controllers.ControllerListener listener) {
			}

			public void removeListener(com.badlogic.gdx.controllers.ControllerListener listener) {
			}

			public void clearListeners() {
			}
		});
		game.initControllers();
		ControllerMapping mapping = game.controller1.mapping;
		assertEquals("default", mapping.id);
		mapping.reverseXAxis = true;
		mapping.reverseYAxis = true;
		pad.stick(mapping.AXIS_LX, 0.75f);
		pad.stick(mapping.AXIS_RY, -0.5f);
		assertEquals(-96, game.controller1.AXIS_LX);
		assertTrue(game.controller1.rightPressed);
		assertEquals(64, game.controller1.AXIS_RY);
		pad.stick(mapping.AXIS_LX, -0.19f);
		assertEquals("inside the dead zone", 0, game.controller1.AXIS_LX);
		assertFalse(game.controller1.rightPressed);
	}
}
