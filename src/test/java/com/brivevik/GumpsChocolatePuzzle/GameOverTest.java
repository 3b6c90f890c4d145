/*
 * Parameterised end-of-game tests. Normal Mode is pushed into a no-move board, and the test checks
 * the game either refills or ends at the scorecard. Time Trial's bar is shown to drain, grow on a
 * match and end the game when empty. Two finished games then show the top five kept in order and
 * persisted across a fresh activity.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** No moves in Normal Mode, Time Trial's bar, the scorecard and the top five. */
public class GameOverTest extends ScreenTest {
	@Test
	public void noMovesRefillsOneColumnThenEndsAtTheScorecard() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.match());
		assertTrue(d.settled());
		d.setBoard(Device.noMoves());
		// State 2 with nextMove -1 makes the view rescan the planted board, where it finds no
		// move.
		d.set("state", 2);
		d.set("nextMove", -1);
		assertTrue(d.waitFor(() -> !(Boolean) d.get("first"), 15000));
		// After a no-move board, the game either ends (gameOver -1) or refills to a settled board
		// with a hint.
		assertTrue(d.waitFor(() -> d.num("gameOver") == -1
				|| (d.num("state") == 3 && d.num("nextMove") == 1 && !(Boolean) d.get("paintStar")), 15000));
		for (int[] column : d.board()) {
			for (int kind : column) {
				assertTrue(kind >= 1 && kind <= 7);
			}
		}
		// If the refill left moves, the same dead board is planted again, and this time it must
		// end the game.
		if (d.num("gameOver") != -1) {
			d.setBoard(Device.noMoves());
			d.set("state", 2);
			d.set("nextMove", -1);
		}
		assertTrue(d.waitFor(() -> d.num("introState") == 29 && d.num("ingame") == 0, 20000));
	}

	@Test
	public void timeTrialsBarDrainsAMatchAddsToItEmptyEndsAtTheScorecard() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(1, 0));
		assertTrue(d.settled());
		int start = d.num("gameTime");
		assertTrue(d.waitFor(() -> d.num("gameTime") < start, 5000));
		int before = d.num("gameTime");
		assertTrue(d.match());
		// A match must add to the bar, not only to the score.
		assertTrue(d.num("gameTime") > before);
		assertTrue(d.timeOver());
	}

	@Test
	public void scorecardPlayAgainAndMenuKeepTheTopFiveAcrossRestarts() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(1, 0));
		assertTrue(d.match());
		assertTrue(d.timeOver());
		int first = d.num("levelScore");
		// The right answer, Play Again, returns to mode choice (state 10). Time Trial and theme 0
		// are then picked again.
		d.answer(1);
		assertEquals(10, d.num("introState"));
		d.menu(1);
		d.menu(0);
		assertTrue(d.match());
		assertTrue(d.timeOver());
		int second = d.num("levelScore");
		// The left answer, Menu, leads to state 30.
		d.answer(0);
		assertEquals(30, d.num("introState"));

		// The expected top five holds both scores, best first, followed by the three default
		// zeros.
		Integer[] best = { first, second, 0, 0, 0 };
		Arrays.sort(best, Collections.reverseOrder());
		String[] expected = Arrays.stream(best).map(String::valueOf).toArray(String[]::new);
		assertArrayEquals(expected, d.activity.topscore1);
		assertEquals(String.join("|", expected), d.activity.top5score);
		// A new activity reads the preferences again, which proves the scores were saved. Menu
		// item 3 leads to state 13.
		Device again = new Device(size);
		assertArrayEquals(expected, again.activity.topscore1);
		again.toMenu(false);
		again.menu(3);
		assertEquals(13, again.num("introState"));
	}
}
