/*
 * Checks, on each size, that the activity chooses the view named after the screen width. It then
 * walks from the splash through the sound question and the title to the main menu.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Splash with its loading bar, the sound question, the title, the main menu. */
public class StartTest extends ScreenTest {
	@Test
	public void splashSoundTitleMenu() {
		Device d = new Device(size);
		// The width part of the size names the view: 800x480 gives IntroView800.
		assertEquals("IntroView" + size.split("x")[0], d.view.getClass().getSimpleName());
		for (int i = 0; i < 100 && d.num("introState") == 0; i++) {
			d.frame();
		}
		// The splash ends at the sound question (110). Yes at the bottom left leads to the title
		// (1), and a centre tap leads to the main menu (2).
		assertEquals(110, d.num("introState"));
		d.tap(5, d.activity.h - 3);
		assertEquals(1, d.num("introState"));
		d.tap(d.activity.w / 2, d.activity.h / 2);
		assertEquals(2, d.num("introState"));
		assertEquals("Start Game", ((String[]) d.get("menuItems"))[0]);
	}
}
