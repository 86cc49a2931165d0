package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

public class MenuTest extends GameHarness {

	/** Job 2: X plays, Z opens the options, Esc asks the application to exit. */
	@Test
	public void mainMenuPlaysOpensOptionsAndQuits() {
		toMenu();
		press(Keys.Z);
		assertEquals(myCanvas.INOPTIONS, game.GameState);
		press(Keys.ESCAPE);
		assertEquals(myCanvas.INMENU, game.GameState);
		// Z held down opens the options once, not again on the way back
		keys().keyDown(Keys.Z);
		frames(1);
		press(Keys.ESCAPE);
		keys().keyUp(Keys.Z);
		assertEquals(myCanvas.INMENU, game.GameState);
		press(Keys.X);
		assertEquals(myCanvas.INCHARSELECT, game.GameState);
		press(Keys.ESCAPE);
		assertEquals(myCanvas.INMENU, game.GameState);
		assertFalse(app.exitRequested);
		press(Keys.ESCAPE);
		assertTrue(app.exitRequested);
	}

	/** Job 3: X toggles music, sound and full screen in turn (right moves on); each is saved at once. */
	@Test
	public void optionsToggleMusicAndSoundAndSaveThem() {
		toMenu();
		press(Keys.O);
		press(Keys.X);
		assertFalse(game.activePlayer.useMusic);
		assertFalse(Gdx.app.getPreferences("dungeon").getBoolean("usemusic", true));
		press(Keys.RIGHT);
		press(Keys.X);
		assertFalse(game.activePlayer.useSFX);
		assertFalse(Gdx.app.getPreferences("dungeon").getBoolean("usesfx", true));
		press(Keys.X);
		assertTrue(Gdx.app.getPreferences("dungeon").getBoolean("usesfx", false));
		boolean full = game.isFullScreen;
		press(Keys.RIGHT);
		press(Keys.X);
		assertEquals(!full, graphics.fullscreen);
		assertEquals(!full, Gdx.app.getPreferences("dungeon").getBoolean("useFullScreen", full));
		press(Keys.ESCAPE);
		assertEquals(myCanvas.INMENU, game.GameState);
	}

	/** Job 8: Esc pauses, quit goes to the menu, and play then continues the saved run. */
	@Test
	public void pauseQuitAndContinueTheSavedRun() {
		startGame(2);
		assertEquals(1, game.myPlayer.plClass);
		assertEquals(1, Gdx.app.getPreferences("dungeonsavedgame").getInteger("dungeonLevel", 0));

		press(Keys.ESCAPE);
		runUntil(myCanvas.INPAUSE, 60);
		press(Keys.ESCAPE);
		assertEquals(myCanvas.INMENU, game.GameState);

		game.myPlayer.plClass = 0;
		game.myWorld.dungeonLevel = 0;
		press(Keys.X);
		assertEquals(myCanvas.INCONTINUE, game.GameState);
		press(Keys.X);
		runUntil(myCanvas.INGAME, 200);
		assertEquals(1, game.myWorld.dungeonLevel);
		assertEquals(1, game.myPlayer.plClass);
	}

	/** Job 9: a killed hero ends on the score screen; the high score is kept and uploaded. */
	@Test
	public void deathShowsTheScoreKeepsAndUploadsIt() {
		startGame(1);
		game.myPlayer.hasShield = 0;
		game.myPlayer.plScore = 1234;
		// a monster's hit takes the last health the way Player.hitByMonster does
		game.myPlayer.decHealth(9999);
		runUntil(myCanvas.INDIED, 200);
		assertFalse(Gdx.app.getPreferences("dungeonsavedgame").contains("dungeonLevel"));

		game.getLeaderboard("Top looters", false);
		for (int i = 0; i < 30 && game.newHighScores[0] != 1234; i++) {
			game.render();
			game.processHighScores();
		}
		assertEquals(1234, game.newHighScores[0]);
		assertEquals(System.getProperty("user.name"), game.newHighScoreNames[0]);

		press(Keys.ESCAPE);
		assertEquals(myCanvas.INMENU, game.GameState);
		assertEquals(1234, Gdx.app.getPreferences("dungeon").getInteger("highscore", 0));
	}

	/** Job 11: a cut-scene plays once and hands over to the state queued after it. */
	@Test
	public void cutSceneRunsThenTheQueuedStateFollows() {
		toMenuWithCutScenes();
		press(Keys.X);
		press(Keys.X);
		runUntil(myCanvas.INANIMATION, 200);
		assertEquals(2, game.animWorld);
		runUntil(myCanvas.INGAME, 3000);
		assertTrue(Gdx.app.getPreferences("dungeon").getBoolean("seenAnimation2", false));

		// shown once only
		game.initAnimation(2);
		assertEquals(myCanvas.INGAME, game.GameState);

		// a fire sent in by a scene flickers through its own three frames as it comes
		Avatar fire = myCanvas.avatarList[4];
		fire.reset(164, -4, Avatar.A_FIRE);
		fire.setTarget(108, -4);
		for (int i = 0; i < 12; i++) {
			game.avatarUpdate();
			assertEquals(96, fire.yOffset);
			assertTrue(String.valueOf(fire.xOffset), fire.xOffset >= 36 && fire.xOffset <= 60);
		}
		assertTrue(fire.x < 164);
	}
}
