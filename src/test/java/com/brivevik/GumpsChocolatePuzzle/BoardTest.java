/*
 * Parameterised board tests, run through Device on every screen size. They cover the path from the
 * menus into a game, selecting tiles, a swap that is undone and a scoring swap. They also cover
 * the level-up, the pulsing hint, taps on the board's edge and a planted board that must still
 * accept taps.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;

/** A new game's board, moves, the level-up and the hint; taps on the board's edge and a settled board's taps. */
public class BoardTest extends ScreenTest {
	/**
	 * sRect is the view's selection marker: state 1 while a tile is selected, with objx and objy
	 * giving its column and row.
	 */
	LiveObject selection(Device d) {
		return (LiveObject) d.get("sRect");
	}

	@Test
	public void modeAndThemeGiveAFullBoardInTheThemesArt() {
		Device d = new Device(size);
		d.toMenu(false);
		d.menu(0);
		// Start Game leads to state 10 and a mode to state 20. Item 1 is Time Trial, so gameMode2
		// becomes 1; theme 2 then starts the game with the l3 art.
		assertEquals(10, d.num("introState"));
		d.menu(1);
		assertEquals(20, d.num("introState"));
		assertEquals(1, d.num("gameMode2"));
		d.menu(2);
		assertEquals(1, d.num("ingame"));
		assertEquals(1, d.num("startEnd"));
		assertTrue(((Bitmap[]) d.get("redc"))[0].sameAs(BitmapFactory.decodeResource(d.activity.res, R.drawable.l3_00)));
		assertTrue(((Bitmap[]) d.get("yellowm"))[2].sameAs(BitmapFactory.decodeResource(d.activity.res, R.drawable.l3_62)));
		assertTrue(d.settled());
		for (int[] column : d.board()) {
			for (int kind : column) {
				assertTrue(kind >= 1 && kind <= 7);
			}
		}
	}

	@Test
	public void selectUnselectReselectSwapBackAndMatch() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.settled());
		d.tapCell(2, 3);
		assertEquals(1, selection(d).state);
		assertEquals(2, selection(d).objx);
		assertEquals(3, selection(d).objy);
		// Tapping the selected tile again clears the selection. Tapping a tile that is not a
		// neighbour moves the selection to it instead of swapping.
		d.tapCell(2, 3);
		assertEquals(0, selection(d).state);
		d.tapCell(2, 3);
		d.tapCell(5, 6);
		assertEquals(1, selection(d).state);
		assertEquals(5, selection(d).objx);
		assertEquals(6, selection(d).objy);
		d.tapCell(5, 6);

		int[][] before = d.board();
		int score = d.num("levelScore");
		// findSwap(false) picks neighbours whose swap makes no line, so the game must swap them
		// back. direction 0 marks the end of that animation, and the board and score must come
		// back unchanged.
		int[] swap = d.findSwap(false);
		d.tapCell(swap[0], swap[1]);
		d.tapCell(swap[2], swap[3]);
		assertTrue(d.waitFor(() -> d.num("direction") == 0 && selection(d).state == 0, 5000));
		assertArrayEquals(before, d.board());
		assertEquals(score, d.num("levelScore"));

		assertTrue(d.match());
		// A line of three scores 15 and each extra tile adds 5. A cascade adds more lines, so the
		// gain is at least 15 and always a multiple of 5.
		assertTrue(d.num("levelScore") - score >= 15);
		assertEquals(0, (d.num("levelScore") - score) % 5);
	}

	@Test
	public void aFullBarGivesTheLevelUpAndANewBoard() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 1));
		assertTrue(d.settled());
		// The bar is set one unit short of NextLevelScore, so a single match fills it. The
		// level-up is seen as passLevelCount reaching 2 with the bar reset to 0.
		d.set("gameTime", d.num("NextLevelScore") - 1);
		assertTrue(d.match());
		assertTrue(d.waitFor(() -> d.num("passLevelCount") == 2, 15000));
		assertEquals(0, d.num("gameTime"));
		assertTrue(d.settled());
	}

	@Test
	public void aTileThatCanMakeALinePulsesAfterAWhile() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 2));
		// The hint cell is nextRect_l, nextRect_h. Its tile must start pulsing (state 1) within 25
		// s, and a swap there must really make a line.
		assertTrue(d.waitFor(() -> ((LiveObject[][]) d.get("rect"))[d.num("nextRect_l")][d.num("nextRect_h")].state == 1, 25000));
		assertTrue(Device.makesLine(d.board(), d.num("nextRect_l"), d.num("nextRect_h")));
	}

	@Test
	public void aTapOnTheBoardsRightOrBottomEdgeSelectsNothing() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.settled());
		// The edge lies one pixel past the last column. With px 10 and Rect_w 40, right is 10 +
		// 320 = 330. The bottom tap is made only when that edge lies on screen.
		int right = d.num("px") + 8 * d.num("Rect_w");
		int bottom = d.num("py") + 8 * d.num("Rect_h");
		d.tap(right, d.num("py") + 10);
		assertEquals(0, selection(d).state);
		if (bottom <= d.activity.h) {
			d.tap(d.num("px") + 10, bottom);
			assertEquals(0, selection(d).state);
		}
	}

	@Test
	public void aSettledBoardWhoseBottomRowEndsInAPairTakesTaps() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.settled());
		int[][] t = Device.noMoves();
		// On the no-move board these three 1s make no line. Swapping (5,6) with (5,7) lines up
		// columns 5 to 7 in row 7.
		t[6][7] = t[7][7] = t[5][6] = 1;
		assertFalse(Device.hasLine(t));
		assertNotNull(Device.findSwap(t, true));
		d.setBoard(t);
		// nextMove -1 and state 2 make the view scan the planted board again. Once it has settled
		// with a hint, a tap must still select.
		d.set("nextMove", -1);
		d.set("state", 2);
		assertTrue(d.settled());
		d.tapCell(0, 0);
		assertEquals(1, selection(d).state);
	}
}
