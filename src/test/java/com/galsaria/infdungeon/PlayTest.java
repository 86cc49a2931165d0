package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.galsaria.utils.ArcadeCanvas;

public class PlayTest extends GameHarness {

	/** Job 5: a level with a reachable exit; the hero moves, shoots a monster dead for its loot, and takes the exit. */
	@Test
	public void playALevelAndTakeTheExit() {
		startGame(1);
		TileMap world = game.myWorld;
		assertEquals(1, world.dungeonLevel);
		Monster exit = find(Monster.mEXIT, 1);
		assertNotNull(exit);
		assertTrue(game.hasPath(exit.targetX, (exit.y >> 4) + 1, game.playerStartX, game.playerStartY, true));

		boolean moved = false;
		for (int key : new int[] {Keys.RIGHT, Keys.LEFT, Keys.DOWN, Keys.UP}) {
			int x = game.myPlayer.x, y = game.myPlayer.y;
			keys().keyDown(key);
			frames(8);
			keys().keyUp(key);
			moved |= x != game.myPlayer.x || y != game.myPlayer.y;
		}
		assertTrue(moved);

		// a skull spawns next to the hero, as spawnMonster adds them
		Monster skull = null;
		for (int tx = -2; skull == null && tx <= 2; tx += 4) {
			if (!world.isSolid((game.myPlayer.x >> 4) + tx, game.myPlayer.y >> 4)) {
				skull = myCanvas.monsterAdd(Monster.mSKULL, (game.myPlayer.x >> 4) + tx, game.myPlayer.y >> 4, 6, 2);
			}
		}
		assertNotNull(skull);
		keys().keyDown(Keys.X);
		// the dead skull's slot is taken at once by the first orb it drops
		for (int i = 0; i < 300 && skull.myType == Monster.mSKULL; i++) {
			game.render();
		}
		keys().keyUp(Keys.X);
		assertEquals(Monster.mORB, skull.myType);

		takeExit(exit);
		runUntil(myCanvas.INGAME, 200);
		assertEquals(2, world.dungeonLevel);
	}

	/** Job 6: the shop is built, an item is bought with coins, the shop music fades in and out again. */
	@Test
	public void shopSellsForCoinsWithItsOwnMusic() {
		startGame(1);
		TileMap world = game.myWorld;
		world.shopID = 16;
		enterRoom(-1);
		assertTrue(world.inShop);
		assertTrue(game.shopMusicVolume > 0 && game.mainMusicVolume < 0.7f);

		// a second hero has joined, as initNewGame sets one up, and stays back while the first talks
		world.isCoop = true;
		game.myPlayer2.newLife();
		Monster keeper = find(Monster.mAVATAR, null);
		game.myPlayer2.x = keeper.x;
		game.myPlayer2.y = keeper.y + 64;
		game.myPlayer2.floatX = game.myPlayer2.x << 4;
		game.myPlayer2.floatY = game.myPlayer2.y << 4;
		talkTo(keeper);
		assertEquals(300, world.shopPrice);

		// too few coins: the item stays, and the message about it lasts through its hold
		game.myPlayer.plCoins = 0;
		Monster item = find(Monster.mITEM, 16);
		placePlayer(item.x, item.y + 16);
		frames(3);
		FX message = null;
		for (FX fx : myCanvas.fxList) {
			if (!fx.deleted && fx.fType == FX.fMESSAGEPL1 && fx.SubType == 7) {
				message = fx;
			}
		}
		assertNotNull(message);
		frames(80);
		assertFalse(message.deleted);
		assertEquals(FX.fMESSAGEPL1, message.fType);
		assertEquals(7, message.SubType);
		game.myPlayer.plCoins = 400;
		for (int i = 0; i < 120 && game.myPlayer.plCoins == 400; i++) {
			game.render();
		}
		assertEquals(100, game.myPlayer.plCoins);
		assertTrue(game.myPlayer.hasLensSecret);

		takeExit(find(Monster.mEXIT, -2));
		runUntil(myCanvas.INGAME, 100);
		assertFalse(world.inShop);
		frames(80);
		assertEquals(0f, game.shopMusicVolume, 0.01f);
		// a tenth at a time, so it settles within a step of its target
		assertEquals(0.7f, game.mainMusicVolume, 0.11f);
	}

	/** Job 7: the quest room hands out a quest whose timer runs back in the dungeon; done, it pays once. */
	@Test
	public void questIsTakenTimedAndPaid() {
		startGame(1);
		TileMap world = game.myWorld;
		enterRoom(-99);
		assertTrue(world.inQuest);
		assertTrue(world.currentQuest);

		talkTo(find(Monster.mAVATAR, 3));
		runUntil(myCanvas.INITMAP, 100);
		runUntil(myCanvas.INGAME, 100);
		assertFalse(world.inQuest);
		int left = world.currentQuestMin * 60 + world.currentQuestSec;
		frames(70);
		assertTrue(world.currentQuestMin * 60 + world.currentQuestSec < left);

		// in the last ten seconds the minutes blink, and the seconds stay where the timer is
		world.currentQuestMin = 0;
		world.currentQuestSec = 5;
		world.worldAge = 4;
		game.renderStatusBar();
		assertEquals(ArcadeCanvas.lowDisplayH - 55, myCanvas.ty);
		assertEquals((ArcadeCanvas.lowDisplayW >> 1) + 10, myCanvas.tx);

		world.currentQuestCoin = 0;
		int coins = game.myPlayer.plCoins;
		game.questDone();
		game.questDone();
		assertEquals(coins + world.currentQuestPayment, game.myPlayer.plCoins);
	}

	/** A run left from inside a quest room does not carry the room into the next new game. */
	@Test
	public void newGameAfterQuittingInAQuestRoomStartsAfresh() {
		startGame(1);
		game.myWorld.dungeonLevel = 3;
		enterRoom(-99);
		press(Keys.ESCAPE);
		runUntil(myCanvas.INPAUSE, 60);
		press(Keys.ESCAPE);
		// a new run, not the saved one
		game.activePlayer.resetSaveGame("dungeon");
		press(Keys.X);
		press(Keys.X);
		runUntil(myCanvas.INGAME, 200);
		assertFalse(game.myWorld.inQuest);
		assertEquals(1, game.myWorld.dungeonLevel);
		assertTrue(find(Monster.mEXIT, 1) != null);
	}
}
