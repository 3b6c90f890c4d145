/*
 * Entry point for a scripted run on one screen size. Each step in -Dsteps is a tap, the back key,
 * a form entry or a number of frames. After each step, 10 more frames are drawn and the screen is
 * saved as a numbered PNG.
 */
package com.brivevik.GumpsChocolatePuzzle;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game on the device (Robolectric), takes -Dsize and -Dsteps, and saves the
 * screen after each step as target/play/NN.png. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		Device d = new Device(System.getProperty("size", "800x480"));
		File dir = new File("target/play");
		dir.mkdirs();
		int n = 0;
		// An empty or missing steps property gives one empty step, which only draws frames and
		// saves 00.png.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.equals("back")) {
				d.back();
			} else if (step.startsWith("type:")) {
				// type:Ann,ann@x is split at the first comma only, so the email may itself contain
				// commas.
				String[] form = step.substring(5).split(",", 2);
				d.submit(form[0], form[1]);
			} else if (step.contains(",")) {
				String[] xy = step.split(",");
				d.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (!step.isEmpty()) {
				d.frames(Integer.parseInt(step));
			}
			// The extra 10 frames (about one second) let animations finish before the screen is
			// saved.
			d.frames(10);
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", n++)))) {
				d.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
