package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: splash with its loading bar, the sound question, the title, the main menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Parameters(name = "{0}")
	public static Collection<Object[]> sizes() {
		return Arrays.asList(new Object[][] { { "320x240" }, { "480x320" }, { "800x480" }, { "854x480" }, { "1280x720" } });
	}

	final String size;

	public StartTest(String size) {
		this.size = size;
	}

	@Test
	public void splashSoundTitleMenu() {
		Device d = new Device(size);
		assertEquals("IntroView" + size.split("x")[0], d.view.getClass().getSimpleName());
		for (int i = 0; i < 100 && d.num("introState") == 0; i++) {
			d.frame();
		}
		assertEquals(110, d.num("introState"));
		d.tap(5, d.activity.h - 3);
		assertEquals(1, d.num("introState"));
		d.tap(d.activity.w / 2, d.activity.h / 2);
		assertEquals(2, d.num("introState"));
		assertEquals("Start Game", ((String[]) d.get("menuItems"))[0]);
	}
}
