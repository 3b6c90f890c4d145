/*
 * Base for the parameterised tests: the runner creates each test once per screen size, and native
 * graphics let the views draw for real.
 */
package com.brivevik.GumpsChocolatePuzzle;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameter;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.GraphicsMode;

/** Runs each test on all five screens, since each view is its own copy of the game. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTest {
	@Parameters(name = "{0}")
	public static Collection<Object[]> sizes() {
		// Each size string becomes one parameter row, and name {0} shows the size in each test's
		// name.
		return Arrays.stream(Device.SIZES).map(size -> new Object[] { size }).collect(Collectors.toList());
	}

	/**
	 * The runner injects the size before each test, and test bodies pass it to new Device.
	 */
	@Parameter
	public String size;
}
