/*
 * Sets up one game screen. It reads the screen size and loads the saved top five scores from
 * private preferences. It prepares looping music and a sound pool holding one effect. It then
 * shows one of five intro views, chosen by screen width. After that, the activity forwards the
 * back key and the score dialog's OK button to whichever view it created. The fields it shares
 * (sizes, scores, name, email, players) live for the activity's lifetime and are released in
 * onDestroy.
 */
package com.brivevik.GumpsChocolatePuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class JingleJewels extends Activity {
	/**
	 * Static, and set only in onCreate, so it stays null until the first activity has been
	 * created.
	 */
	public static AssetManager manager;
	Resources res;
	int w, h;//屏幕大小
	View view;//当前屏幕的游戏画面
	MediaPlayer sound1;//菜单音乐
	int sound1pst;
	SoundPool soundPool;
	int effect;//消除音效
	String[] topscore1;//前五名分数
	String top5score;//"a|b|c|d|e"
	String name = "", email = "";
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getAssets();
		res = getResources();
		Display display = getWindowManager().getDefaultDisplay();
		w = display.getWidth();
		h = display.getHeight();
		prefs = getSharedPreferences("GumpsChocolatePuzzle", MODE_PRIVATE);
		// With nothing saved, the default is five zeros. split takes a regex, so the pipe must be
		// escaped: "50|40|35|30|20" gives five strings, best first.
		top5score = prefs.getString("top5score", "0|0|0|0|0");
		topscore1 = top5score.split("\\|");
		// setLooping makes the menu music repeat; playsound1 only starts it, so pausing and
		// resuming keep the position.
		sound1 = MediaPlayer.create(this, R.raw.music);
		sound1.setLooping(true);
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// effect holds the sound pool's id for the loaded sample, not the resource id; soundplay
		// needs this id.
		effect = soundPool.load(this, R.raw.effect, 1);
		// The thresholds are inclusive. A width of 600 gets IntroView800, and anything wider than
		// 854 gets IntroView1280. onKeyDown and onCreateDialog repeat this same chain of view
		// types, so a new view class needs a branch in all three.
		if (w <= 320) {
			view = new IntroView320(this, this);
		} else if (w <= 480) {
			view = new IntroView480(this, this);
		} else if (w <= 800) {
			view = new IntroView800(this, this);
		} else if (w <= 854) {
			view = new IntroView854(this, this);
		} else {
			view = new IntroView1280(this, this);
		}
		setContentView(view);
	}

	public void playsound1() {
		sound1.start();
	}

	/**
	 * index is ignored: the one loaded effect always plays at full volume on both sides with
	 * priority 1. loop is passed through as the repeat count, and the rate is 1.
	 */
	public void soundplay(int index, int loop) {
		soundPool.play(effect, 1, 1, 1, loop, 1);
	}

	public void savedata() {
		// Only the joined string is written, so a caller must update top5score before calling
		// this. commit writes synchronously.
		prefs.edit().putString("top5score", top5score).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key except back gets the default handling. Back is always consumed (the method
		// returns true) and handed to the view, so it never closes the activity by itself.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (view instanceof IntroView320) {
			((IntroView320) view).KeyBack();
		} else if (view instanceof IntroView480) {
			((IntroView480) view).KeyBack();
		} else if (view instanceof IntroView800) {
			((IntroView800) view).KeyBack();
		} else if (view instanceof IntroView854) {
			((IntroView854) view).KeyBack();
		} else {
			((IntroView1280) view).KeyBack();
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A fresh form is inflated each time the dialog is built. It is final so the OK listener
		// can read its two fields.
		final View form = getLayoutInflater().inflate(R.layout.submit, null);
		return new AlertDialog.Builder(this).setTitle("Submit your score").setView(form)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// name and email are stored on the activity before the view's SubmitScore
						// action runs, so that action can read them. Cancel has no listener and
						// only dismisses.
						name = ((EditText) form.findViewById(R.id.name)).getText().toString();
						email = ((EditText) form.findViewById(R.id.email)).getText().toString();
						if (view instanceof IntroView320) {
							((IntroView320) view).doGetAction(IntroView320.SubmitScore);
						} else if (view instanceof IntroView480) {
							((IntroView480) view).doGetAction(IntroView480.SubmitScore);
						} else if (view instanceof IntroView800) {
							((IntroView800) view).doGetAction(IntroView800.SubmitScore);
						} else if (view instanceof IntroView854) {
							((IntroView854) view).doGetAction(IntroView854.SubmitScore);
						} else {
							((IntroView1280) view).doGetAction(IntroView1280.SubmitScore);
						}
					}
				}).setNegativeButton("Cancel", null).create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both players are released here, so neither can be started again after destruction.
		sound1.release();
		soundPool.release();
		finish();
	}
}
