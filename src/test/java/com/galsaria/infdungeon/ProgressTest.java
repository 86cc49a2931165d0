package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamUserStats;

public class ProgressTest extends GameHarness {

	/** Job 10: an unlock is saved, pops up and reaches Steam on every call; co-op games do neither. */
	@Test
	public void achievementsAreSavedShownAndReported() {
		startGame(1);
		// the first level's own unlock pops up first; wait for it to slide away
		for (int i = 0; i < 200 && game.popAchievementYTarget >= 0; i++) {
			game.render();
		}
		final List<String> reported = new ArrayList<String>();
		game.userStats = new SteamUserStats(SteamAPI.getSteamUserStatsPointer(), game.userStatsCallback) {
			@Override
			public boolean setAchievement(String name) {
				reported.add(name);
				return super.setAchievement(name);
			}
		};
		game.unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
		game.unlockAchievement(PlayerProfile.A_SLAYMONSTERS);
		assertEquals(2, reported.size());
		assertEquals(PlayerProfile.googleplusAchievements[PlayerProfile.A_SLAYMONSTERS], reported.get(0));
		assertTrue(Gdx.app.getPreferences("dungeon").getBoolean("unlockAchievements" + PlayerProfile.A_SLAYMONSTERS, false));
		assertEquals(PlayerProfile.A_SLAYMONSTERS, game.popAchievementID);
		assertEquals(2, game.popAchievementYTarget);

		game.myWorld.isCoop = true;
		game.unlockAchievement(PlayerProfile.A_KILLMINOTAUR);
		assertEquals(2, reported.size());
		assertFalse(game.activePlayer.unlockedAchievements[PlayerProfile.A_KILLMINOTAUR]);
	}

	/** Job 16: the exit at maxDungeonLevel raises and saves the skill, shows it, then builds on. */
	@Test
	public void finishingTheDungeonRaisesTheSkill() {
		game.activePlayer.playerSkillLevel = 1;
		startGame(1);
		assertEquals(5, game.myWorld.maxDungeonLevel);
		// the hero has made it down to the level before the last
		game.myWorld.dungeonLevel = 4;
		takeExit(find(Monster.mEXIT, 1), myCanvas.INUPGRADED);
		assertEquals(2, Gdx.app.getPreferences("dungeon").getInteger("playerSkillLevel", 0));

		frames(2);
		press(Keys.X);
		assertEquals(myCanvas.INITMAP, game.GameState);
		runUntil(myCanvas.INGAME, 100);
		assertEquals(5, game.myWorld.dungeonLevel);
		assertEquals(10, game.myWorld.maxDungeonLevel);
	}

	/** Job 17: the hidden item counts for the hero; the sixth one upgrades it on its own screen. */
	@Test
	public void hiddenItemsUpgradeTheHero() {
		game.activePlayer.playerSkillLevel = 5;
		game.activePlayer.permaCount[1] = 4;
		startGame(1);
		// the level initNewGame rolled for the hidden item is the next one
		game.myWorld.permaHiddenInLevel = 2;
		takeExit(find(Monster.mEXIT, 1));
		runUntil(myCanvas.INGAME, 100);
		pickUp(find(Monster.mPICKUP, 1));
		Preferences prefs = Gdx.app.getPreferences("dungeon");
		assertEquals(5, prefs.getInteger("permaitem1", 0));
		assertFalse(game.myWorld.permaUpgrade);

		// the next hidden item, as postGeneratePass places it
		game.addPermaItem(1, false);
		pickUp(find(Monster.mPICKUP, 1));
		assertTrue(game.myWorld.permaUpgrade);
		assertEquals(2, prefs.getInteger("startxplevel1", 0));
		assertEquals(0, prefs.getInteger("permaitem1", -1));

		takeExit(find(Monster.mEXIT, 1), myCanvas.INPERMAUPGRADE);
		frames(2);
		press(Keys.X);
		runUntil(myCanvas.INGAME, 100);
		assertEquals(3, game.myWorld.dungeonLevel);
		assertFalse(game.myWorld.permaUpgrade);
	}

	void pickUp(Monster item) {
		assertNotNull(item);
		placePlayer(item.x, item.y);
		for (int i = 0; i < 10 && !item.deleted; i++) {
			game.render();
		}
	}
}
