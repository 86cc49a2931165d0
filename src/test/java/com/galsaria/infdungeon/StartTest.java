/*
 * Renders the game frame by frame, logs each change of game state, and checks their order up to
 * the menu.
 */
package com.galsaria.infdungeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameHarness {

	/** Job 1: a new player sees init, splash, the intro and then the main menu. */
	@Test
	public void newPlayerReachesTheMenuThroughSplashAndIntro() {
		List<Integer> states = new ArrayList<Integer>();
		states.add(game.GameState);
		// Ends at the menu only once the animation state was seen; the 2000-frame cap makes a
		// stuck start fail instead of hang.
		for (int i = 0; i < 2000 && !(game.GameState == myCanvas.INMENU && states.contains(myCanvas.INANIMATION)); i++) {
			game.render();
			if (game.GameState != states.get(states.size() - 1)) {
				states.add(game.GameState);
			}
		}
		assertEquals(40, (int) states.get(0));
		assertTrue(states.toString(), states.indexOf(41) < states.indexOf(56));
		assertEquals(myCanvas.INMENU, game.GameState);
		assertTrue(game.activePlayer.seenAnimation[1]);
	}
}
