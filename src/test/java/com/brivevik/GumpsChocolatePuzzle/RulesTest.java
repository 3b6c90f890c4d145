/*
 * Parameterised tests of the rules the view enforces, called directly by reflection. They cover
 * line clearing and its score, the hint after an unsuccessful scan, top-five insertion and saving,
 * splitting the server reply into ten lines and back-key navigation between states.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game rests on: lines and their scores, the hint, the top five, the score list, the back key. */
public class RulesTest extends ScreenTest {
	/** A view with a board and no game running: its timer leaves the board alone. */
	Device board() {
		// initGameControl sets up a board without starting play, so the view's timer does not
		// change a planted board.
		Device d = new Device(size);
		d.call("initGameControl");
		return d;
	}

	int cleared(Device d) {
		int n = 0;
		for (int[] column : d.board()) {
			for (int kind : column) {
				// Cleared tiles are counted by their negative kind.
				n += kind < 0 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void checkMatchesClearsLinesOfThreeToFiveInColumnsAndRowsScoring15Plus5PerExtra() {
		Device d = board();
		// A line of n 2s is planted down column 2 or along row 4 of the no-move board, so it is
		// the only line present.
		for (int n = 3; n <= 5; n++) {
			for (boolean row : new boolean[] { false, true }) {
				int[][] t = Device.noMoves();
				for (int k = 0; k < n; k++) {
					if (row) {
						t[1 + k][4] = 2;
					} else {
						t[2][1 + k] = 2;
					}
				}
				d.setBoard(t);
				int score = d.num("levelScore");
				assertTrue((Boolean) d.call("checkMatches"));
				assertEquals(n, cleared(d));
				// The score is 15 for three tiles plus 5 per extra: 3 gives 15, 4 gives 20 and 5
				// gives 25.
				assertEquals(15 + 5 * (n - 3), d.num("TempScore"));
				assertEquals(score + 15 + 5 * (n - 3), d.num("levelScore"));
			}
		}
		d.setBoard(Device.noMoves());
		assertFalse((Boolean) d.call("checkMatches"));
		assertEquals(0, cleared(d));
		assertEquals(0, d.num("count"));
	}

	@Test
	public void checkMatchesPointsTheHintAtATileThatMakesALine() {
		Device d = board();
		int[][] column = Device.noMoves();
		// In the column case, swapping (3,3) with (2,3) completes column 2 at rows 1 to 3. In the
		// row case, swapping (3,6) with (3,5) completes row 5 at columns 1 to 3.
		column[2][1] = column[2][2] = column[3][3] = 1;
		int[][] row = Device.noMoves();
		row[1][5] = row[2][5] = row[3][6] = 1;
		for (int[][] t : new int[][][] { column, row }) {
			assertFalse(Device.hasLine(t));
			assertNotNull(Device.findSwap(t, true));
			d.setBoard(t);
			d.set("nextMove", -1);
			// With no line, checkMatches returns false but sets nextMove to 1 and aims the hint at
			// a tile that makes one.
			assertFalse((Boolean) d.call("checkMatches"));
			assertEquals(1, d.num("nextMove"));
			assertTrue(Device.makesLine(t, d.num("nextRect_l"), d.num("nextRect_h")));
		}
	}

	@Test
	public void checktopscoreKeepsTheBestFiveInOrderAndSavesThem() {
		Device d = new Device(size);
		// 35 goes in third, pushing 10 off the end. A later 20 leaves the saved string as it was,
		// and a fresh activity reads it back.
		d.activity.topscore1 = new String[] { "50", "40", "30", "20", "10" };
		d.set("finalScore", 35);
		d.call("checktopscore");
		assertArrayEquals(new String[] { "50", "40", "35", "30", "20" }, d.activity.topscore1);
		assertEquals("50|40|35|30|20", d.activity.top5score);
		d.set("finalScore", 20);
		d.call("checktopscore");
		assertEquals("50|40|35|30|20", d.activity.top5score);
		assertEquals("50|40|35|30|20", new Device(size).activity.top5score);
	}

	@Test
	public void formatScoreSplitsOnTildesIntoAtMostTenLines() {
		Device d = new Device(size);
		// Entries are separated by ~~, and a trailing separator adds no entry. Missing entries are
		// padded with empty strings up to ten.
		d.set("reply", "1. Ann 30~~2. Bob 20~~");
		d.call("formatScore");
		assertArrayEquals(new String[] { "1. Ann 30", "2. Bob 20", "", "", "", "", "", "", "", "" }, (String[]) d.get("globalScores"));
		StringBuilder twelve = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			twelve.append("line").append(i).append("~~");
		}
		// Of twelve entries, only the first ten are kept, in order.
		d.set("reply", twelve.toString());
		d.call("formatScore");
		String[] lines = (String[]) d.get("globalScores");
		assertEquals(10, lines.length);
		assertEquals("line9", lines[8]);
	}

	@Test
	public void theBackKeyMovesBetweenScreens() {
		Device d = new Device(size);
		d.toMenu(false);
		// Back returns to the main menu from every state listed here. From mode choice (20) it
		// goes back to Start Game's screen (10), and on the main menu it does nothing.
		for (int state : new int[] { 10, 11, 13, 14, 15 }) {
			d.set("introState", state);
			d.back();
			assertEquals(2, d.num("introState"));
		}
		d.set("introState", 20);
		d.back();
		assertEquals(10, d.num("introState"));
		d.set("introState", 2);
		d.back();
		assertEquals(2, d.num("introState"));
	}
}
