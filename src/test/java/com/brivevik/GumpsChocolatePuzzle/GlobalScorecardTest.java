/*
 * Sends one scorecard entry to a local score server and reads it back. With no server, it checks
 * that the Global Scorecard list stays empty.
 */
package com.brivevik.GumpsChocolatePuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;

/** A score submitted from the scorecard comes back in the Global Scorecard; no server, no list. */
public class GlobalScorecardTest extends ScreenTest {
	@Test
	public void submittedScoreShowsInGlobalScorecard() throws Exception {
		// The stub server runs as a separate single-file Java process, and its first output line
		// announces that it is listening. The test waits for that line before playing.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java")
				.redirectErrorStream(true).start();
		try {
			assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("score server on"));
			Device d = new Device(size);
			d.toMenu(false);
			assertTrue(d.newGame(1, 0));
			assertTrue(d.match());
			assertTrue(d.timeOver());
			int score = d.num("levelScore");
			// Menu leads to state 30. The next left answer must open the score dialog that submit
			// fills.
			d.answer(0);
			assertEquals(30, d.num("introState"));
			d.answer(0);
			d.submit("Ann", "ann@example.com");
			// subst returns to 0 when the request has finished, and the view is then back at the
			// main menu (state 2).
			assertTrue(d.waitFor(() -> d.num("introState") == 2 && d.num("subst") == 0, 10000));
			d.menu(4);
			assertTrue(d.waitFor(() -> !((String[]) d.get("globalScores"))[0].isEmpty(), 10000));
			assertEquals("1. Ann " + score, ((String[]) d.get("globalScores"))[0]);
		} finally {
			// The server is destroyed in finally, so it never outlives a failing test.
			server.destroy();
			server.waitFor();
		}
	}

	@Test
	public void noServerLeavesTheListEmpty() {
		Device d = new Device(size);
		d.toMenu(false);
		d.menu(4);
		assertEquals(14, d.num("introState"));
		// The wait for subst to reach 1 is not asserted, because a failed connection may clear it
		// within a frame.
		d.waitFor(() -> d.num("subst") == 1, 1000);
		assertTrue(d.waitFor(() -> d.num("subst") == 0, 10000));
		assertTrue(Arrays.stream((String[]) d.get("globalScores")).allMatch(String::isEmpty));
		d.back();
		assertEquals(2, d.num("introState"));
	}
}
