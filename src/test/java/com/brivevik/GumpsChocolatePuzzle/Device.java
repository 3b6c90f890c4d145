package com.brivevik.GumpsChocolatePuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part: JingleJewels started under Robolectric, taps and the back key in, frames drawn. */
class Device {
	/**
	 * SIZES and QUALIFIERS are parallel arrays: a size's index in SIZES picks its qualifiers, and
	 * an unknown size gives index -1 and fails.
	 */
	static final String[] SIZES = { "320x240", "480x320", "800x480", "854x480", "1280x720" };
	static final String[] QUALIFIERS = { "w427dp-h320dp-land-ldpi", "w480dp-h320dp-land-mdpi",
			"w533dp-h320dp-land-hdpi", "w569dp-h320dp-land-hdpi", "w640dp-h360dp-land-xhdpi" };

	final JingleJewels activity;
	final View view;
	final Bitmap screen;
	final Canvas canvas;

	Device(String size) {
		RuntimeEnvironment.setQualifiers(QUALIFIERS[java.util.Arrays.asList(SIZES).indexOf(size)]);
		// Every media source reports 60 s with no preparation delay, so MediaPlayer.create in
		// onCreate succeeds under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity = Robolectric.buildActivity(JingleJewels.class).setup().get();
		view = activity.view;
		// The bitmap matches the width and height the activity measured, so a tap position maps
		// one to one onto a pixel of the saved screen.
		screen = Bitmap.createBitmap(activity.w, activity.h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
	}

	/** One frame: what the main looper holds runs, then the screen is drawn. */
	void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		activity.getWindow().getDecorView().draw(canvas);
	}

	/** N frames, 100 ms apart, as the device's own timer paces them. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			pause();
			frame();
		}
	}

	/** 100 ms of real time: the views' timer runs on its own thread (SystemClock.sleep here only moves the fake clock). */
	static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The press and release share one down time and are 50 ms apart. A single frame afterwards
		// lets posted work run before any state is read.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** Taps item i of the menu on screen: centred on 320 and 480, in the column at the right on the others. */
	void menu(int i) {
		int state = num("introState");
		int space = num("menuspace");
		int top = num("menusy");
		if (activity.w <= 480) {
			// Narrow views centre their buttons. States 10 and 20 push the list down 50 px. With
			// menusy 100, space 40, state 2 and a button 30 high, item 1 is tapped at 100 + 40 +
			// 15 = 155.
			tap(activity.w / 2, top + (state == 10 || state == 20 ? 50 : 0) + space * i + ((Bitmap) get("btn1")).getHeight() / 2);
		} else {
			// Wide views use a fixed column x per width. Only state 2 and states 11 to 15 start at
			// menusy; other states start one space lower. For state 3 and item 0, y is menusy +
			// space + space/2.
			int x = activity.w <= 800 ? 667 : activity.w <= 854 ? 721 : 1090;
			tap(x, top + (state == 2 || (state >= 11 && state <= 15) ? 0 : space) + space * i + space / 2);
		}
	}

	/** Taps the left (0) or right (1) answer: Yes / No, Menu / Play Again; in the menu column where the view has one. */
	void answer(int i) {
		// State 110, the sound question, has its answers at the bottom corners on every size, as
		// do the narrow views in all states.
		if (activity.w > 480 && num("introState") != 110) {
			menu(i);
		} else {
			tap(i == 0 ? 5 : activity.w - 5, activity.h - 3);
		}
	}

	/** From the splash to the main menu, with sound or without. */
	void toMenu(boolean sound) {
		// The splash may take up to 100 frames to reach the sound question. The later tap at the
		// screen's centre leaves the title screen.
		for (int i = 0; i < 100 && num("introState") == 0; i++) {
			frame();
		}
		answer(sound ? 0 : 1);
		tap(activity.w / 2, activity.h / 2);
	}

	/** Start Game, a mode (0 Normal, 1 Time Trial), a theme (0..2); true once the board has fallen into place. */
	boolean newGame(int mode, int theme) {
		menu(0);
		menu(mode);
		menu(theme);
		// startEnd 2 is the value this helper treats as the board having fallen into place.
		return waitFor(() -> num("ingame") == 1 && num("startEnd") == 2, 15000);
	}

	/** Waits until the board has settled: fallen in, nothing clearing or falling, a move found for the hint. */
	boolean settled() {
		return waitFor(() -> num("ingame") == 1 && num("startEnd") == 2 && num("state") == 3 && num("nextMove") == 1
				&& !(Boolean) get("paintStar"), 15000);
	}

	/** Swaps the first pair that makes a line; true once the score has risen. */
	boolean match() {
		// A move is sought only on a settled board, so the board read for findSwap is not changing
		// underneath it.
		if (!settled()) {
			return false;
		}
		int before = num("levelScore");
		int[] swap = findSwap(true);
		tapCell(swap[0], swap[1]);
		tapCell(swap[2], swap[3]);
		return waitFor(() -> num("levelScore") > before, 10000);
	}

	/** Time Trial: the bar one unit from empty, then the wait for the scorecard. */
	boolean timeOver() {
		// The result of settled is ignored. The bar is set to 1 so that it empties on the timer's
		// next drain.
		settled();
		set("gameTime", 1);
		return waitFor(() -> num("introState") == 29 && num("ingame") == 0, 30000);
	}

	void tapCell(int x, int y) {
		int w = num("Rect_w");
		int h = num("Rect_h");
		// Taps the centre of the cell. With px 10, Rect_w 40 and x 2, that is 10 + 80 + 20 = 110.
		tap(num("px") + w * x + w / 2, num("py") + h * y + h / 2);
	}

	/** The board's kinds, [column][row]. */
	int[][] board() {
		LiveObject[][] rect = (LiveObject[][]) get("rect");
		int[][] t = new int[8][8];
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// A copy of the kinds only, so tests can compare two boards with
				// assertArrayEquals.
				t[x][y] = rect[x][y].type;
			}
		}
		return t;
	}

	/** A swap of two neighbours, {x1, y1, x2, y2}, that makes a line of three or (lines false) makes none. */
	int[] findSwap(boolean lines) {
		return findSwap(board(), lines);
	}

	static int[] findSwap(int[][] t, boolean lines) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Only the right and lower neighbours are tried, so each pair is checked once.
				// Equal kinds are skipped because swapping them changes nothing.
				for (int[] n : new int[][] { { x + 1, y }, { x, y + 1 } }) {
					if (n[0] < 8 && n[1] < 8 && t[x][y] != t[n[0]][n[1]]) {
						// The trial swap is undone before the result is used, so the caller's
						// board is never changed. null means no pair qualifies.
						swap(t, x, y, n[0], n[1]);
						boolean made = hasLine(t);
						swap(t, x, y, n[0], n[1]);
						if (made == lines) {
							return new int[] { x, y, n[0], n[1] };
						}
					}
				}
			}
		}
		return null;
	}

	void setBoard(int[][] t) {
		LiveObject[][] rect = (LiveObject[][]) get("rect");
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// Only the kinds are replaced. Position, state and frame fields stay as the view
				// left them.
				rect[x][y].type = t[x][y];
			}
		}
	}

	/** A board with no move: neighbours differ by 1 along a row and by 3 down a column (mod 7). */
	static int[][] noMoves() {
		int[][] t = new int[8][8];
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// (0,0) is 1, (1,0) is 2 and (0,1) is 4. No two neighbours match, and a single
				// swap never completes three in a row.
				t[x][y] = (x + 3 * y) % 7 + 1;
			}
		}
		return t;
	}

	/** Whether swapping the tile at x, y with one of its neighbours makes a line. */
	static boolean makesLine(int[][] t, int x, int y) {
		for (int[] n : new int[][] { { x - 1, y }, { x + 1, y }, { x, y - 1 }, { x, y + 1 } }) {
			if (n[0] >= 0 && n[0] < 8 && n[1] >= 0 && n[1] < 8) {
				swap(t, x, y, n[0], n[1]);
				boolean made = hasLine(t);
				swap(t, x, y, n[0], n[1]);
				if (made) {
					return true;
				}
			}
		}
		return false;
	}

	static void swap(int[][] t, int x1, int y1, int x2, int y2) {
		int k = t[x1][y1];
		t[x1][y1] = t[x2][y2];
		t[x2][y2] = k;
	}

	static boolean hasLine(int[][] t) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if ((x < 6 && t[x][y] == t[x + 1][y] && t[x][y] == t[x + 2][y])
						|| (y < 6 && t[x][y] == t[x][y + 1] && t[x][y] == t[x][y + 2])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Fills the open score dialog and presses OK. */
	void submit(String name, String email) {
		// The dialog is the one the activity created most recently, so a dialog must already be
		// showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.email)).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	/** Draws frames, 100 ms apart as on the device, until the condition holds; false after the limit. */
	boolean waitFor(BooleanSupplier condition, long millis) {
		// The limit is in real time because the view's timer runs on its own thread in real time.
		// The condition is checked before the first pause.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause();
			frame();
		}
		return true;
	}

	Field field(String name) {
		// The walk goes up the superclasses so that inherited fields are found too. An unknown
		// name throws after the walk.
		for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}

	Object get(String name) {
		try {
			return field(name).get(view);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	int num(String name) {
		// Unboxes an Integer field. A field of any other type throws ClassCastException.
		return (Integer) get(name);
	}

	void set(String name, Object value) {
		try {
			field(name).set(view, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	Object call(String name, Object... args) {
		// Only methods declared on the view's own class are searched, and they are matched by name
		// and argument count. Exceptions thrown inside the call are rethrown with their cause.
		for (Method m : view.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					m.setAccessible(true);
					return m.invoke(view, args);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}
}
