/*
 * Parameterised tests of the main and pause menus. They cover drawing Instructions and About,
 * returning to the menu by tap and by the back key, and a tap that misses every button. They also
 * cover the pause button and its menu (Resume, Main Menu showing Continue Game, New Game) and Exit
 * finishing the activity from either menu.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import org.junit.Test;

/** Instructions and About drawn on the view's own canvas, the pause menu, Exit; a tap that misses the menu's buttons. */
public class MenuTest extends ScreenTest {
	@Test
	public void instructionsAndAboutGoBackToTheMenu() {
		Device d = new Device(size);
		d.toMenu(false);
		d.menu(1);
		assertEquals(11, d.num("introState"));
		// a device's hardware canvas holds no save of the parent's for the view to restore
		d.view.draw(new Canvas(d.screen));
		// On the two narrow views, Instructions has a bottom-left button that returns to the menu.
		if (d.activity.w <= 480) {
			d.tap(5, d.activity.h - 3);
			assertEquals(2, d.num("introState"));
		}
		d.menu(5);
		assertEquals(15, d.num("introState"));
		d.back();
		assertEquals(2, d.num("introState"));
	}

	@Test
	public void aTapThatMissesEveryButtonLeavesTheMenuOnScreen() {
		Device d = new Device(size);
		d.toMenu(false);
		// A tap in the top-left corner hits no button, and the menu must still accept the next
		// choice.
		d.tap(5, 5);
		assertEquals(2, d.num("introState"));
		d.menu(3);
		assertEquals(13, d.num("introState"));
	}

	@Test
	public void pauseButtonAndBackKeyOpenThePauseMenu() {
		Device d = new Device(size);
		d.toMenu(false);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.settled());
		int[][] board = d.board();
		// The pause button sits at the bottom right. It stops play (ingame 0) and opens the pause
		// menu (state 3).
		d.tap(d.activity.w - 5, d.activity.h - 5);
		assertEquals(0, d.num("ingame"));
		assertEquals(3, d.num("introState"));
		d.menu(0);
		assertEquals(1, d.num("ingame"));
		// Resuming must leave the board exactly as it was when paused.
		assertArrayEquals(board, d.board());
		d.back();
		assertEquals(3, d.num("introState"));
		d.menu(2);
		assertEquals(2, d.num("introState"));
		// Going to the main menu mid-game turns Start Game into Continue Game, and Continue
		// resumes play.
		assertEquals("Continue Game", ((String[]) d.get("menuItems"))[0]);
		d.menu(0);
		assertEquals(1, d.num("ingame"));
		d.back();
		// From the pause menu, New Game leads to mode choice (state 10).
		d.menu(1);
		assertEquals(10, d.num("introState"));
	}

	@Test
	public void exitFromTheMainMenuFinishes() {
		Device d = new Device(size);
		d.toMenu(true);
		d.menu(6);
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void exitFromThePauseMenuFinishes() {
		Device d = new Device(size);
		d.toMenu(true);
		assertTrue(d.newGame(0, 0));
		d.back();
		d.menu(3);
		assertTrue(d.activity.isFinishing());
	}
}
