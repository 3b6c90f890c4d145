/*
 * Parameterised sound tests. They follow the music through the sound question, the menu toggle, a
 * game's start and the pause menu. They also check that a match plays the effect only when sound
 * was chosen.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** The music follows the sound choice and the menu item, pauses in play, comes back in the pause menu; the effect plays only while sound is on. */
public class SoundTest extends ScreenTest {
	String item(Device d) {
		// Item 2 of the main menu shows the current sound setting.
		return ((String[]) d.get("menuItems"))[2];
	}

	@Test
	public void yesPlaysTheMusicTheMenuTogglesItPlayPausesIt() {
		Device d = new Device(size);
		d.toMenu(true);
		// Answering Yes starts the music, and item 2 then reads Sound On.
		assertTrue(d.activity.sound1.isPlaying());
		assertEquals("Sound On", item(d));
		d.menu(2);
		assertEquals("Sound Off", item(d));
		assertFalse(d.activity.sound1.isPlaying());
		d.menu(2);
		assertEquals("Sound On", item(d));
		assertTrue(d.activity.sound1.isPlaying());
		assertTrue(d.newGame(0, 0));
		// Starting a game stops the music, and the pause menu (state 3) starts it again.
		assertFalse(d.activity.sound1.isPlaying());
		d.back();
		assertEquals(3, d.num("introState"));
		assertTrue(d.activity.sound1.isPlaying());
	}

	@Test
	public void noLeavesItSilentAndTheMatchEffectOff() {
		Device d = new Device(size);
		d.toMenu(false);
		assertFalse(d.activity.sound1.isPlaying());
		assertEquals("Sound Off", item(d));
		assertTrue(d.newGame(0, 0));
		assertTrue(d.match());
		// Robolectric's sound pool shadow records each resource played. With sound off, the effect
		// is never recorded.
		assertFalse(shadowOf(d.activity.soundPool).wasResourcePlayed(R.raw.effect));
	}

	@Test
	public void aMatchPlaysTheEffectWhileSoundIsOn() {
		Device d = new Device(size);
		d.toMenu(true);
		assertTrue(d.newGame(0, 0));
		assertTrue(d.match());
		assertTrue(shadowOf(d.activity.soundPool).wasResourcePlayed(R.raw.effect));
	}
}
