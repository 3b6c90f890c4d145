package com.brivevik.GumpsChocolatePuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device's part: JingleJewels started under Robolectric, taps and the back key in, frames drawn. */
class Device {
	static final String[] SIZES = { "320x240", "480x320", "800x480", "854x480", "1280x720" };
	static final String[] QUALIFIERS = { "w427dp-h320dp-land-ldpi", "w480dp-h320dp-land-mdpi",
			"w533dp-h320dp-land-hdpi", "w569dp-h320dp-land-hdpi", "w640dp-h360dp-land-xhdpi" };

	final JingleJewels activity;
	final View view;
	final Bitmap screen;
	final Canvas canvas;

	Device(String size) {
		RuntimeEnvironment.setQualifiers(QUALIFIERS[java.util.Arrays.asList(SIZES).indexOf(size)]);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity = Robolectric.buildActivity(JingleJewels.class).setup().get();
		view = activity.view;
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
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** Draws frames, 100 ms apart as on the device, until the condition holds; false after the limit. */
	boolean waitFor(BooleanSupplier condition, long millis) {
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
