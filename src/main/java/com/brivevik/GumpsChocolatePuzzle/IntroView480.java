/*
 * Runs a whole touch-driven match-three chocolate puzzle inside one Android View: a logo and sound
 * prompt, menus, an 8x8 board, a local top-five list and a network scorecard. A Timer thread fires
 * RepaintTask every 100 ms. While ingame is 1 it advances the board through cycle, gameChange and
 * the updateBoard state machine, and it then asks for a redraw; onDraw hands the canvas to paint,
 * which branches on ingame and introState. Touches and the back key rewrite the same fields the
 * timer reads (ingame, introState, selectIndex, sRect, isMove), so onDraw, onTouchEvent, KeyBack
 * and the timer body all lock on the view. Score requests run on their own threads and report back
 * only through subst and globalScores, which the painter polls each frame.
 */
package com.brivevik.GumpsChocolatePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class IntroView480 extends View {
	/**
	 * Copies the screen size from the host and decodes every bitmap that does not depend on the
	 * chosen theme. The seven piece arrays are only sized here, three frames each, and stay full
	 * of nulls until loadTheme fills them after a theme is picked. The repaint timer is started
	 * last, so its first tick finds every field already set up.
	 */
	public IntroView480(Context context, JingleJewels midlet) {
		super(context);
		this.midlet = midlet;
		w = midlet.w;
		h = midlet.h;
		r = new Random();
		btn_home = BitmapFactory.decodeResource(midlet.res, R.drawable.btn_menu);
		btn_pause = BitmapFactory.decodeResource(midlet.res, R.drawable.btn_pause);
		soundImg = BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
		logo = BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
		intro = BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
		menubg = BitmapFactory.decodeResource(midlet.res, R.drawable.menubg);
		btn1 = BitmapFactory.decodeResource(midlet.res, R.drawable.but_1);
		btn2 = BitmapFactory.decodeResource(midlet.res, R.drawable.but_2);
		levelup = BitmapFactory.decodeResource(midlet.res, R.drawable.cr);
		time = BitmapFactory.decodeResource(midlet.res, R.drawable.ptm);
		plus = BitmapFactory.decodeResource(midlet.res, R.drawable.scorecplus);
		grid = BitmapFactory.decodeResource(midlet.res, R.drawable.l1_bg);
		diamond = BitmapFactory.decodeResource(midlet.res, R.drawable.diamond);
		totallevel = BitmapFactory.decodeResource(midlet.res, R.drawable.t_l);
		totalscore = BitmapFactory.decodeResource(midlet.res, R.drawable.t_s);

		redc = new Bitmap[3];
		greenc = new Bitmap[3];
		bluec = new Bitmap[3];
		redr = new Bitmap[3];
		bluer = new Bitmap[3];
		blackc = new Bitmap[3];
		yellowm = new Bitmap[3];
		imgstar = new Bitmap[6];
		// These loops reuse the instance field i as their counter, not a local variable.
		for (i = 0; i < imgstar.length; i++) {
			imgstar[i] = BitmapFactory.decodeResource(midlet.res, starid[i]);
		}
		score = new Bitmap[10];
		for (i = 0; i < score.length; i++) {
			score[i] = BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}
		s_score = new Bitmap[10];
		for (i = 0; i < s_score.length; i++) {
			s_score[i] = BitmapFactory.decodeResource(midlet.res, s_scoreid[i]);
		}
		c0 = BitmapFactory.decodeResource(midlet.res, R.drawable.c0);
		c1 = BitmapFactory.decodeResource(midlet.res, R.drawable.c1);
		c2 = BitmapFactory.decodeResource(midlet.res, R.drawable.c2);
		c3 = BitmapFactory.decodeResource(midlet.res, R.drawable.c3);
		arrow = BitmapFactory.decodeResource(midlet.res, R.drawable.a);

		score = new Bitmap[10];
		for (i = 0; i < score.length; i++) {
			score[i] = BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}

		// Lets the view take key focus, so back-key handling can reach KeyBack.
		setFocusable(true);

		//repaint
		repaintTimer = new Timer();
		// First tick comes after 100 ms and then every 100 ms on the Timer's own thread;
		// onDetachedFromWindow cancels it.
		repaintTimer.schedule(new RepaintTask(), 100, 100);
	}

	/**
	 * Runs off the UI thread, so it locks on the view, the same monitor used by onDraw and
	 * onTouchEvent, and requests drawing with postInvalidate. In time trial, msecond counts ticks
	 * down; at zero, changeTime runs and msecond resets to 17. That gives one 3-point drain every
	 * 18 ticks, about 1.8 s. Once gameTime is no longer above zero, msecond stays 0 and changeTime
	 * is called every tick, but it subtracts nothing then.
	 */
	public class RepaintTask extends TimerTask {
		public void run() {
			synchronized (IntroView480.this) {
				if (ingame == 1) {
					cycle();
					if (gameMode2 == 1) {
						if (msecond <= 0) {
							changeTime(true);
							if (gameTime > 0) {
								msecond = 17;
							} else {
								msecond = 0;
							}
						} else {
							msecond--;
						}
					}
				}
			}
			// Called on every tick, menus included, so frame-driven screens such as the logo
			// progress bar keep moving without any game logic running.
			postInvalidate();
		}
	}

	Timer repaintTimer;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the timer thread when the view leaves the window, so no ticks touch a detached
		// view.
		repaintTimer.cancel();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The Paint is built on the first draw because the font comes from the host's asset
		// manager. Because the Paint is static, all instances share it, and the static helpers
		// below can only run after this first onDraw.
		if (paint == null) {
			paint = new Paint();
			paint.setTypeface(Typeface.createFromAsset(JingleJewels.manager, "impact.ttf"));
			paint.setAntiAlias(true);
			paint.setTextSize(fontsize);
			fm = paint.getFontMetrics();
			this.setLongClickable(true);
		}
		paint(canvas);
	}

	/**
	 * Shared drawing state: color, style, text size and alignment persist between calls, so each
	 * drawing routine sets what it needs before it draws.
	 */
	public static Paint paint = null;
	Bitmap pop;
	Paint.FontMetrics fm;
	/**
	 * Frame countdown shared by the floating score popup and the level-up banner; it runs
	 * negative, and gameChange waits for -50 before starting the next level.
	 */
	int s_count;
	int i;
	int j;
	int k;
	int scoreIndex;
	/**
	 * direction holds the swap direction being animated (1 up, 2 down, 3 left, 4 right, 0 none);
	 * isFull counts items placed through putNew.
	 */
	int direction, isFull;
	/**
	 * Twenty-six slots of {marker, x, y}, filled by initPos with negative markers; setPos claims a
	 * slot by making its marker positive.
	 */
	int[][] pos;
	boolean isStop;
	boolean paintStar;
	JingleJewels midlet;
	int ct;
	int starCount;
	int w;
	int h;
	Random r;
	int canvasIndex;
	Random random = new Random();
	public int nextRect_l;
	public int nextRect_h;
	int nextRectCount;
	/**
	 * Per-kind counts of placed items for CanputNew and putNew, six kinds.
	 */
	int[] num;
	int muted;
	/**
	 * gameMode 0 is the normal board, and paint also draws the board for -1 and -100; newobjx and
	 * newobjy hold the cell under the latest touch; newmoving is the direction derived from it.
	 */
	int gameMode, newobjx, newobjy, newmoving;
	String[] menuItems = { "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard",
			"About Kelpworks", "Exit" },
			menuItems1 = { "Start Game", "Instructions", "Sound", "Top Score", "Global Scorecard",
					"About Kelpworks", "Exit" },
			menuItems2 = { "Continue Game", "New Game", "Main menu", "Exit" },
			choose1 = { "Normal Mode", "Time Trial" },
			choose2 = { "Choco Rocks", "Choco Desserts", "Choco Hearts" };
	/**
	 * -1 means no item is highlighted. ACTION_DOWN sets it by hit-testing and ACTION_UP acts on
	 * it, so a press followed by a release on the same button triggers that button.
	 */
	int selectIndex = -1;
	/**
	 * Extra drop from a button's top edge to its text baseline, used alike by paintMenu and the
	 * title captions.
	 */
	int ftpy = 8;

	public int lastx, lasty;
	/**
	 * -1 lets checkMatches record a hint cell; setNext sets it to 1, locking the hint until
	 * moveRect finishes a refill and clears it.
	 */
	public int nextMove;
	/**
	 * 1 while play runs and cycle calls gameChange; -1 once the game ends, which starts the
	 * game-over countdown in cycle; -2 makes paintGameContent draw the game-over picture.
	 */
	int gameOver;

	int[] playerx = { 25, 120, 25, 120 };
	int[] playery = { 130, 130, 225, 225 };

	String[] InstructionsInfo = {
			"Tap on the mobile screen to select a chocolate.",
			"Tap again to select the combination chocolate.", "Normal Mode: The score bar increases with",
			"each correct move. When the bar is full,", "you move on to the next level.",
			"Time Mode: The game ends when the time bar", "runs out. Each successful move adds some",
			"time to the bar. Fill up the bar to move", "to the next level" },

			GlobalInfo = { "Retrieval of Global", "Scorecard will depend", "on carrier networks",
					"and handset compatibility" };
	String[] SubmitInfo = { "Submit your score", "to compete with gamers", "all round the globe.",
			"(This feature will", "depend on carrier", "networks and handset", "compatibility.)" };

	String[] AboutInfo = { "Did you know that Fugu is a", "fatal delicacy? Now experience",
			"the same heart pounding but yet", "deliciously prepared menu of",
			"games @ www.kelpworks.example.", "What are you waiting for?", "Get Hooked!" };
	/**
	 * Static, so these bitmaps are shared across instances and are replaced whenever a new view is
	 * constructed.
	 */
	public static Bitmap btn1, btn2, menubg, btn_home, intro, logo, soundImg, btn_pause, totallevel, totalscore;
	Bitmap levelup, time, plus, grid, diamond;

	Bitmap[] redc;
	Bitmap[] greenc;
	Bitmap[] bluec;
	Bitmap[] redr;
	Bitmap[] bluer;
	Bitmap[] blackc;
	public Bitmap[] yellowm;
	Bitmap[] imgstar;
	public Bitmap[] score, s_score;
	Bitmap c0, c1, c2, c3;
	Bitmap arrow;

	public int gameMode2;
	public int gameTime;
	public int completeScore;
	int endStar;
	int levelCount;
	/**
	 * Starts at 1 and rises each time gameTime reaches NextLevelScore and the level-up banner has
	 * run.
	 */
	public int passLevelCount = 1, canIndex;
	/**
	 * Cell size in pixels, with the board origin at (px, py) = (25, 75); eight 28-pixel cells
	 * cover x 25 to 248 and y 75 to 298, the same box onTouchEvent hit-tests.
	 */
	int Rect_w = 28;
	int Rect_h = 28;
	int rect_W = 10;
	int rect_H = 10;
	int px = 25;
	int py = 75;
	/**
	 * Ticks left until the next time-trial drain; see RepaintTask.
	 */
	public int msecond;
	int count;
	public int TempScore;
	boolean first = true;
	String reply = "";
	private HttpClient httpClient;
	public HttpParams httpParameters;
	HttpGet httpGet;
	int sx;
	int sy;
	int distance;
	int gobackTime;
	/**
	 * Swap direction requested by a touch on a neighbouring cell, using the same 1–4 codes as
	 * RectMove; updateBoard consumes it and sets it back to 0.
	 */
	public int isMove;
	int tpy;
	int fontsize = 16;
	/**
	 * 1 while a score request thread is running; the painter then shows its loading or submitting
	 * text, and both request methods set it back to 0 in every exit path.
	 */
	int count1, subst;
	int menuspace = 35, menusy = 75;
	int startRow;
	int ri;
	public int lastGameState;
	/**
	 * Indexed [column][row]: the first index moves along x and the second along y, in drawing, in
	 * hit-testing and in the objx and objy of each cell.
	 */
	public LiveObject[][] rect;
	/**
	 * The selection cursor. Its type is -1 so updateBoard takes its only case. Its state is 0 when
	 * nothing is selected, 1 when a piece is selected, 2 while two pieces slide into a swap, and 3
	 * while a failed swap slides back.
	 */
	public LiveObject sRect;
	/**
	 * Six trail stars of {x, y, flag}: flag 1 draws the star; gameChange sets -2 as the trail
	 * fades from the head.
	 */
	public int[][] star;
	public final int N = 8;
	int introState;
	public int gameState, startEnd;
	/**
	 * Board phase for updateBoard when nothing is selected: 1 refills cleared cells one per step,
	 * 2 scans for runs, 3 means no run was found, and 4 is refilling a column that was cleared to
	 * break a dead board.
	 */
	int state;
	/**
	 * Anchor bits combined with | and matched exactly in drawBitmap; GetScore and SubmitScore are
	 * request kinds for SendActionInfo that share this declaration.
	 */
	public static final int BOTTOM = 32, GetScore = 0, TOP = 16, RIGHT = 8, SubmitScore = 1, VCENTER = 2,
			HCENTER = 1, LEFT = 4;
	public int length;
	public int rdn;
	int pressed;
	/**
	 * Static, so the score outlives this instance and is shared with any other instance; the
	 * scorecard and checktopscore read it after play ends.
	 */
	public static int levelScore;
	/**
	 * 0 shows the intro and menu screens chosen by introState; 1 shows and runs the board.
	 */
	int ingame;
	int finalScore;

	boolean isFoul;
	/**
	 * The gameTime value that completes a level; it is also the full width of the timer bar in
	 * paintbar.
	 */
	public int NextLevelScore = 390;

	/**
	 * Rows are the three themes (level 1 to 3) and columns the three animation frames of one piece
	 * kind; loadTheme reads row level - 1.
	 */
	int[][] redcid = { { R.drawable.l1_00, R.drawable.l1_01, R.drawable.l1_02 },
			{ R.drawable.l2_00, R.drawable.l2_01, R.drawable.l2_02 },
			{ R.drawable.l3_00, R.drawable.l3_01, R.drawable.l3_02 }, };
	int[][] greencid = { { R.drawable.l1_10, R.drawable.l1_11, R.drawable.l1_12 },
			{ R.drawable.l2_10, R.drawable.l2_11, R.drawable.l2_12 },
			{ R.drawable.l3_10, R.drawable.l3_11, R.drawable.l3_12 }, };
	int[][] bluecid = { { R.drawable.l1_20, R.drawable.l1_21, R.drawable.l1_22 },
			{ R.drawable.l2_20, R.drawable.l2_21, R.drawable.l2_22 },
			{ R.drawable.l3_20, R.drawable.l3_21, R.drawable.l3_22 }, };
	int[][] redrid = { { R.drawable.l1_30, R.drawable.l1_31, R.drawable.l1_32 },
			{ R.drawable.l2_30, R.drawable.l2_31, R.drawable.l2_32 },
			{ R.drawable.l3_30, R.drawable.l3_31, R.drawable.l3_32 }, };
	int[][] bluerid = { { R.drawable.l1_40, R.drawable.l1_41, R.drawable.l1_42 },
			{ R.drawable.l2_40, R.drawable.l2_41, R.drawable.l2_42 },
			{ R.drawable.l3_40, R.drawable.l3_41, R.drawable.l3_42 }, };
	int[][] blackcid = { { R.drawable.l1_50, R.drawable.l1_51, R.drawable.l1_52 },
			{ R.drawable.l2_50, R.drawable.l2_51, R.drawable.l2_52 },
			{ R.drawable.l3_50, R.drawable.l3_51, R.drawable.l3_52 }, };
	int[][] yellowmid = { { R.drawable.l1_60, R.drawable.l1_61, R.drawable.l1_62 },
			{ R.drawable.l2_60, R.drawable.l2_61, R.drawable.l2_62 },
			{ R.drawable.l3_60, R.drawable.l3_61, R.drawable.l3_62 }, };
	int[] scoreid = { R.drawable.scorec0, R.drawable.scorec1, R.drawable.scorec2, R.drawable.scorec3,
			R.drawable.scorec4, R.drawable.scorec5, R.drawable.scorec6, R.drawable.scorec7, R.drawable.scorec8,
			R.drawable.scorec9 };

	int[] s_scoreid = { R.drawable.scorep0, R.drawable.scorep1, R.drawable.scorep2, R.drawable.scorep3,
			R.drawable.scorep4, R.drawable.scorep5, R.drawable.scorep6, R.drawable.scorep7, R.drawable.scorep8,
			R.drawable.scorep9 };

	int[] starid = { R.drawable.star0, R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4,
			R.drawable.star5 };

	/**
	 * Ten display lines for the global scorecard; they start as empty strings, so the painter can
	 * draw before any reply arrives.
	 */
	String[] globalScores = { "", "", "", "", "", "", "", "", "", "" };

	public int gameCount;

	static boolean[] dontNeedEncoding = new boolean[256];

	/**
	 * Maps c to a count: 0 gives 6, 1 gives 1, 2 gives 12, 3 and 4 give 3, 5 gives 1, and any
	 * other value gives 0.
	 */
	int setN(int c) {
		int n = 0;
		switch (c + 1) {
		case 1:
			n = 6;
			break;
		case 2:
			n = 1;
			break;
		case 3:
			n = 12;
			break;
		case 4:
		case 5:
			n = 3;
			break;
		case 6:
			n = 1;
			break;
		}
		return n;
	}

	/**
	 * True while fewer than c items of kind index have been placed.
	 */
	boolean CanputNew(int c, int index) {
		return num[index] < c;
	}

	/**
	 * Records one placement of kind index: it claims a pos slot marked -(index + 1) and bumps both
	 * the per-kind count and isFull.
	 */
	void putNew(int c, int index) {
		setPos(index + 1);
		num[index]++;
		isFull++;
	}

	/**
	 * Claims the first slot whose stored marker is the negative of index, overwriting it with the
	 * positive value so the slot is taken; initPos stores markers from -1 to -6. With index 3, the
	 * first slot holding -3 becomes 3. If no slot matches, nothing changes.
	 */
	void setPos(int index) {
		for (int i = 0; i < pos.length; i++) {
			if (pos[i][0] + index == 0) {
				pos[i][0] = index;
				break;
			}
		}
	}

	/**
	 * Buckets levelScore in 500-point bands: below 1500 gives 0, 1500–1999 gives 1, and so on up
	 * to 6 for 4000 or more; for example, 2750 gives 3.
	 */
	int getLength() {
		int l = 0;
		if (levelScore >= 1500 && levelScore < 2000) {
			l = 1;
		} else if (levelScore >= 2000 && levelScore < 2500) {
			l = 2;
		} else if (levelScore >= 2500 && levelScore < 3000) {
			l = 3;
		} else if (levelScore >= 3000 && levelScore < 3500) {
			l = 4;
		} else if (levelScore >= 3500 && levelScore < 4000) {
			l = 5;
		} else if (levelScore >= 4000) {
			l = 6;
		}
		return l;
	}

	/**
	 * Draws the level count and score in small digits, then shows the timer bar by clipping its
	 * bitmap to the share gameTime / NextLevelScore. For example, gameTime 195 on a 100-pixel bar
	 * gives a 50-pixel clip with the diamond marker centred at x 337. Values above the threshold
	 * show a full bar, and negative values show an empty one. setClip saves the canvas, so
	 * restoreSetClip must follow before anything else is drawn.
	 */
	void paintbar(Canvas g) {
		paintScore(g, s_score, 367, 264, passLevelCount, 3, 0, false);
		paintScore(g, s_score, 367, 183, levelScore, 3, 0, false);
		if (gameTime >= 0) {
			if (gameTime <= this.NextLevelScore) {
				setClip(g, 286, 98, gameTime * time.getWidth() / NextLevelScore, 16);
			} else {
				setClip(g, 286, 98, time.getWidth(), 16);
			}
		} else {
			setClip(g, 286, 98, 0, 16);
		}
		drawBitmap(g, time, 286, 98, LEFT | TOP);
		restoreSetClip(g);
		if (gameTime >= 0) {
			if (gameTime <= this.NextLevelScore) {
				drawBitmap(g, diamond, gameTime * time.getWidth() / NextLevelScore + 287, 98,
						HCENTER | BOTTOM);
			} else {
				drawBitmap(g, diamond, time.getWidth() + 287, 98, HCENTER | BOTTOM);
			}
		} else {
			drawBitmap(g, diamond, 287, 98, HCENTER | BOTTOM);
		}

	}

	void setGameState(int i) {
		gameState = i;
	}

	/**
	 * Taps go through here. With nothing selected, it selects the cursor cell, stops any running
	 * hint animation on the hint cell and restarts the idle count, then marks the chosen cell to
	 * animate. With a piece already selected, it clears that selection instead.
	 */
	void setFireKey() {
		if (sRect.state == 0) {
			setSurePos();
			if (rect[nextRect_l][nextRect_h].state == 1) {
				setRectState(nextRect_l, nextRect_h, 0);
				nextRectCount = 0;
			}
			setRectState(sRect.objx, sRect.objy, 1);
		} else if (sRect.state == 1) {
			sRect.state = 0;
			setRectState(sRect.objx, sRect.objy, 0);
		}
	}

	/**
	 * Drains 3 points only during board play in normal gameMode and time trial, and only after the
	 * board has filled in (startEnd 2). It drains only while gameTime is strictly between 0 and
	 * NextLevelScore, so a full bar waiting for the level-up banner is left alone. Passing false
	 * does nothing.
	 */
	public void changeTime(boolean change) {
		if (gameState == 2 && gameMode == 0) {
			if (gameMode2 == 1) {
				if (startEnd == 2) {
					if (change) {
						if (gameTime > 0 && gameTime < this.NextLevelScore) {
							gameTime -= 3;
						}
					}
				}
			}
		}
	}

	/**
	 * Saves the canvas before clipping, so every call must be paired with restoreSetClip.
	 */
	public static void setClip(Canvas c, int x, int y, int width, int height) {
		c.save();
		c.clipRect(x, y, x + width, y + height);
	}

	public static void restoreSetClip(Canvas c) {
		c.restore();
	}

	public static void doSetColorRgb(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
	}

	public static void fillRect(Canvas c, int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(x, y, x + width, y + height, paint);
	}

	public static void drawRect(Canvas c, int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Turns an anchor point into a top-left corner. For example, a 28x28 bitmap with
	 * HCENTER|VCENTER at (39, 89) lands at (25, 75). Anchor combinations not listed here draw
	 * nothing.
	 */
	void drawBitmap(Canvas g, Bitmap bm, int x, int y, int anchor) {
		switch (anchor) {
		case HCENTER | VCENTER:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight() / 2, paint);
			break;
		case TOP | HCENTER:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y, paint);
			break;
		case LEFT | TOP:
			g.drawBitmap(bm, x, y, paint);
			break;
		case RIGHT | TOP:
			g.drawBitmap(bm, x - bm.getWidth(), y, paint);
			break;
		case LEFT | VCENTER:
			g.drawBitmap(bm, x, y - bm.getHeight() / 2, paint);
			break;
		case RIGHT | VCENTER:
			g.drawBitmap(bm, x - bm.getWidth(), y - bm.getHeight() / 2, paint);
			break;
		case RIGHT | BOTTOM:
			g.drawBitmap(bm, x - bm.getWidth(), y - bm.getHeight(), paint);
			break;
		case HCENTER | BOTTOM:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight(), paint);
			break;
		case LEFT | BOTTOM:
			g.drawBitmap(bm, x, y - bm.getHeight(), paint);
			break;
		}

	}

	/**
	 * While gameOver is above 0 this just steps the game. After the game ends it counts ticks: on
	 * tick 2 it loads the game-over picture for the current mode, and after tick 50, about 5 s, it
	 * leaves for the scorecard. In normal mode, a levelScore of 0 restarts the board instead.
	 * count is shared with run detection, which is why gameChange zeroes it when a time trial
	 * ends.
	 */
	void cycle() {
		if (gameOver > 0)
			gameChange();
		else {
			if (gameMode2 == 1) {
				count++;
				if (count == 2) {
					gameOverImage = null;
					gameOverImage = BitmapFactory.decodeResource(midlet.res, R.drawable.tgo);
				} else if (count > 50) {
					selectIndex = -1;
					introState = 29;
					ingame = 0;
				}
			} else if (gameMode2 == 0) {
				count++;
				if (count == 2) {
					gameOverImage = null;
					gameOverImage = BitmapFactory.decodeResource(midlet.res, R.drawable.mgo);
				} else if (count > 50) {
					if (this.levelScore <= 0) {
						this.publicGameInit();
					} else {
						selectIndex = -1;
						introState = 29;
						ingame = 0;
					}
					count = 0;
				}
			}
		}
	}

	/**
	 * Used while the board fills in; cells stay hidden with visible -1 until OneByOne reveals
	 * them.
	 */
	void paintColOneByOne(Canvas g) {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (rect[i][j].visible == 1) {
					RectPaint(g, i, j, 0, 0, 0);
				}
			}
		}
	}

	void paintRowOneByOne(Canvas g) {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (rect[j][i].visible == 1) {
					RectPaint(g, j, i, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Only stars with flag 1 are drawn, so the -2 that gameChange sets hides a star without moving
	 * it.
	 */
	public void paintStar(Canvas g) {
		for (int k = 0; k < 6; k++) {
			if (star[k][2] == 1) {
				drawBitmap(g, imgstar[k], star[k][0], star[k][1], LEFT | TOP);
			}
		}
	}

	/**
	 * During a swap the cursor has already moved to the neighbour, so the frame sits on the edge
	 * between the two cells. Directions 1 and 3 measure from the cursor cell and directions 2 and
	 * 4 from the original cell (lastx, lasty). For an upward swap, the edge is the bottom of the
	 * cursor cell: py + (objy + 1) * Rect_h.
	 */
	public void paintSelect(Canvas g) {// selected surface
		switch (sRect.state) {
		case 1:
			drawBitmap(g, c1, px + (Rect_w / 2) + sRect.objx * Rect_w, py + (Rect_h / 2) + sRect.objy * Rect_h,
					HCENTER | VCENTER);
			break;
		case 2:
		case 3:
			switch (direction) {// change surface
			case 1:
				drawBitmap(g, c2, px + (Rect_w / 2) + sRect.objx * Rect_w, py + (Rect_h) + sRect.objy * Rect_h,
						HCENTER | VCENTER);
				break;
			case 2:
				drawBitmap(g, c2, px + (Rect_w / 2) + lastx * Rect_w, py + (Rect_h) + lasty * Rect_h,
						HCENTER | VCENTER);
				break;
			case 3:
				drawBitmap(g, c3, px + (Rect_w) + sRect.objx * Rect_w, py + (Rect_h / 2) + sRect.objy * Rect_h,
						HCENTER | VCENTER);
				break;
			case 4:
				drawBitmap(g, c3, px + (Rect_w) + lastx * Rect_w, py + (Rect_h / 2) + lasty * Rect_h,
						HCENTER | VCENTER);
				break;
			}
			break;
		}
	}

	/**
	 * During a swap, the cursor cell and the original cell are drawn offset by +dxy and -dxy along
	 * the swap axis so they slide past each other. oldx and oldy recover the original cell from
	 * the direction; an upward swap, for example, started one row below the cursor. The grid loop
	 * then skips both cells so they are not drawn twice.
	 */
	public void paintRect(Canvas g)// surface information
	{
		int oldx = -1, oldy = -1;
		boolean selected = false;
		if (direction > 0) {
			selected = true;
		}
		switch (direction) {
		case 1:// selected surface
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, dxy);
			// surface changing
			RectPaint(g, lastx, lasty, 0, 0, -dxy);
			oldx = sRect.objx;
			oldy = sRect.objy + 1;
			break;
		case 2:
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, -dxy);
			RectPaint(g, lastx, lasty, 0, 0, dxy);
			oldx = sRect.objx;
			oldy = sRect.objy - 1;
			break;
		case 3:
			RectPaint(g, sRect.objx, sRect.objy, 0, dxy, 0);
			RectPaint(g, lastx, lasty, 0, -dxy, 0);
			oldx = sRect.objx + 1;
			oldy = sRect.objy;
			break;
		case 4:
			RectPaint(g, sRect.objx, sRect.objy, 0, -dxy, 0);
			RectPaint(g, lastx, lasty, 0, dxy, 0);
			oldx = sRect.objx - 1;
			oldy = sRect.objy;
			break;
		}
		for (i = 0; i < N; i++) {
			for (j = 0; j < N; j++) {
				if (selected //in selected mode
						&& ((i == sRect.objx && j == sRect.objy) || (i == oldx && j == oldy))) {

				} else {
					switch (rect[i][j].state) {
					// An animating cell advances one frame every fourth paint; currentFrame runs
					// 0, 1, 2, 1 and wraps at 4, which plays frames back and forth. In normal play
					// with nothing selected, the hint arrow bobs above the hint cell by totalFrame
					// pixels.
					case 1: // next chocolate
						if (rect[i][j].totalFrame < 3)
							rect[i][j].totalFrame++;
						else {
							rect[i][j].currentFrame++;
							rect[i][j].totalFrame = 0;
						}
						if (gameMode == 0 && i == nextRect_l && j == nextRect_h && sRect.state != 1) {
							drawBitmap(g, arrow, px + i * Rect_w + (Rect_w / 2),
									py + j * Rect_w - rect[i][j].totalFrame, HCENTER | BOTTOM);
						}
						break;
					case 0:
						break;
					}

					switch (rect[i][j].currentFrame) {
					case 0:
						RectPaint(g, i, j, 0, 0, 0);
						break;
					case 1:
						RectPaint(g, i, j, 1, 0, 0);
						break;
					case 2:
						RectPaint(g, i, j, 2, 0, 0);
						break;
					case 3:
						RectPaint(g, i, j, 1, 0, 0);
						break;
					case 4:
						rect[i][j].currentFrame = 0;
						RectPaint(g, i, j, 0, 0, 0);
						break;
					}
				}
			}
		}
	}

	/**
	 * Draws the piece in cell (i, j) centred on the cell, plus the slide offset, using frame k of
	 * the set chosen by type. For example, cell (2, 3) centres on (95, 173). Types of 0 or below,
	 * which checkMatches uses to mark cleared cells, match no case and so draw nothing.
	 */
	void RectPaint(Canvas g, int i, int j, int k, int dx, int dy) {
		dx = dx + (px + Rect_w * i + (Rect_w / 2));
		dy = dy + (py + Rect_h * j + (Rect_h / 2));
		switch (rect[i][j].type) {
		case 1:
			drawBitmap(g, redc[k], dx, dy, HCENTER | VCENTER);
			break;
		case 2:
			drawBitmap(g, greenc[k], dx, dy, HCENTER | VCENTER);
			break;
		case 3:
			drawBitmap(g, bluec[k], dx, dy, HCENTER | VCENTER);
			break;
		case 4:
			drawBitmap(g, redr[k], dx, dy, HCENTER | VCENTER);
			break;
		case 5:
			drawBitmap(g, bluer[k], dx, dy, HCENTER | VCENTER);
			break;
		case 6:
			drawBitmap(g, blackc[k], dx, dy, HCENTER | VCENTER);
			break;
		case 7:
			drawBitmap(g, yellowm[k], dx, dy, HCENTER | VCENTER);
			break;
		}
	}

	public void paintMap(Canvas g) {
		drawBitmap(g, grid, 0, 0, LEFT | TOP);
	}

	/**
	 * Draws a non-negative integer as digit bitmaps spaced 2*c apart, storing its digit count in
	 * the field length. dd 0 centres the number on x, 1 starts it at x and -1 ends it at x. For
	 * example, 305 with c 9 at x 240 puts 5 at 249, 0 at 231 and 3 at 213. Zero draws a single 0.
	 * A negative value leaves length at 0 and draws nothing.
	 */
	public void paintScore(Canvas g, Bitmap[] img, int x, int y, int levelScore, int c, int dd, boolean needTwo) {
		this.length = 0;
		int sc = levelScore;
		if (sc != 0) {
			while (sc > 0) {
				sc /= 10;
				this.length++;
			}
			sc = levelScore;
		} else {
			this.length = 1;
		}
		// This path draws a leading 0 before the value, so it needs a value from 0 to 9; larger
		// values index past the ten digit bitmaps.
		if (needTwo) {
			if (levelScore == 0) {
				int x1 = x;
				if (dd == 0) {
					x -= c * 2;
				} else if (dd == -1) {
					x1 -= c * 2;
					x -= c * 4;
				} else if (dd == 1) {
					x += c * 2;
				}
				drawBitmap(g, img[0], x1, y, LEFT | TOP);
				drawBitmap(g, img[0], x, y, LEFT | TOP);
			} else {
				x -= dd * 3 * c;
				drawBitmap(g, img[0], x, y, TOP | HCENTER);
				drawBitmap(g, img[sc], x + c * 2, y, TOP | HCENTER);
			}
		} else {
			int a = 10;
			int lg = length;

			if (levelScore == 0) {
				if (dd == 0) {
					x = (x - c);
				} else if (dd == -1) {
					x = (x + c);
				}
				drawBitmap(g, img[0], x, y, LEFT | TOP);
				return;
			} else {

				if (dd == 0) {
					x = (x - length * c + (length - 1) * 2 * c);
				} else if (dd == -1) {
					x = (x - length * 2 * c + (length - 1) * 2 * c);
				} else if (dd == 1) {
					x = (x + (length - 1) * 2 * c);
				}

				// Digits come off the low end with % 10 and / 10, so each one is placed 2*c
				// further left than the one before.
				while (lg >= 1) {
					int x1 = 0;
					if (sc < 10) {
						x1 = sc;
					} else {
						x1 = sc % a;
					}
					drawBitmap(g, img[x1], x - (length - lg) * 2 * c, y, LEFT | TOP);
					sc /= a;
					lg--;
				}
			}
		}
	}

	public int level = 0;
	public Bitmap gameOverImage, I_2;
	boolean gameWin;
	boolean isOver, isPause, isStart;
	int dxy;
	int man;

	/**
	 * introState picks the screen while ingame is 0: 0 logo, 110 sound prompt, 1 intro picture, 2
	 * main menu, 3 pause menu, 10 mode choice, 11 instructions, 13 top scores, 14 global scores,
	 * 15 about, 16 exit, 20 theme choice, 29 scorecard, 30 submit prompt. Menu item n of the main
	 * menu maps to 10 + n.
	 */
	public void paint(Canvas g) {
		switch (ingame) {
		case 0:
			switch (introState) {
			case 0:
				// The bar grows 5 pixels per frame and is 150 pixels wide, so after 30 frames,
				// about 3 s at the timer rate, count reaches exactly 150 and the sound prompt
				// follows. This relies on count starting at 0.
				count += 5;
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, w, h);

				drawBitmap(g, logo, w / 2, h / 2, HCENTER | VCENTER);
				doSetColorRgb(0, 0, 0);
				fillRect(g, w / 2 - 75, h - 20, 150, 8);
				doSetColorRgb(255, 0, 0);
				fillRect(g, w / 2 - 75, h - 20, count, 8);
				if (count == 150) {
					introState = 110;
					count = 0;
				}

				break;
			case 110:
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, w, h);
				drawBitmap(g, soundImg, w / 2, h / 2, HCENTER | VCENTER);
				paint.setTextSize(fontsize);
				// Yes sits at the left edge and No at the right; onTouchEvent splits the bottom
				// strip at w / 2 to tell them apart.
				drawBtn(g, "Yes", 0, h - fontsize - 2 * fontsize, fontsize, fontsize);
				drawBtn(g, "No", w - (int) paint.measureText("No") - 2 * fontsize, h - fontsize - 2 * fontsize,
						fontsize, fontsize);

				break;
			case 1:
				drawBitmap(g, intro, 0, 0, LEFT | TOP);
				break;
			case 2:
				// Runs on every menu frame, so music playing while the label reads Sound Off is
				// paused again here.
				if (menuItems[2].equals("Sound Off")) {
					muted = 1;
					if (midlet.sound1 != null&&midlet.sound1.isPlaying()) {
						midlet.sound1.pause();
						muted=0;
					}
				} else {
					muted = 0;
				}
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paintMenu(g, menuItems, selectIndex, menusy);
				break;
			case 3:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paintMenu(g, menuItems2, selectIndex, menusy);
				break;
			case 10:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paintMenu(g, choose1, selectIndex, menusy + 50);
				break;
			case 11:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Instructions", w / 2, menusy + fontsize + ftpy, paint);
				doSetColorRgb(255, 255, 255);
				paintString(g, InstructionsInfo, w / 2, menusy + btn2.getHeight() + 10, fontsize + 5);
				drawBitmap(g, btn_home, 0, h, LEFT | BOTTOM);
				break;

			case 13:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				int y1 = menusy + 5 + btn2.getHeight() + fontsize + ftpy;
				drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Top Score", w / 2, menusy + fontsize + ftpy, paint);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.LEFT);
				g.drawText("Top5", 60, menusy + 5 + btn2.getHeight() + fontsize, paint);
				g.drawText("Score", w / 2, menusy + 5 + btn2.getHeight() + fontsize, paint);
				// Five rows from the host's top-score strings, each fontsize + ftpy below the
				// last, with a rule line above each row.
				for (int k = 0; k < 5; k++) {
					g.drawText(k + 1 + "", 65, fontsize + y1, paint);
					g.drawText(midlet.topscore1[k] + "", w / 2, fontsize + y1, paint);
					g.drawLine(50, y1, w - 50, y1, paint);
					y1 += fontsize + ftpy;
				}
				drawBitmap(g, btn_home, 0, h, LEFT | BOTTOM);
				break;
			case 14:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Global Scorecard", w / 2, menusy + fontsize + ftpy, paint);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				// While getscore is running, subst is 1 and only Loading is shown; rows appear
				// once it ends, holding whatever formatScore stored.
				if (subst == 0) {
					for (int k = 0; k < globalScores.length; k++) {
						g.drawText(globalScores[k], w / 2, menusy + 5 + btn2.getHeight() + fontsize
								+ ((fontsize + 1) * k), paint);
						if (k < globalScores.length - 1) {
							g.drawLine(50, menusy + 5 + btn2.getHeight() + fontsize + ((fontsize + 1) * k) + 2,
									w - 50, menusy + 5 + btn2.getHeight() + fontsize + ((fontsize + 1) * k) + 2, paint);
						}
					}
				} else {
					g.drawText("Loading", w / 2, menusy + 5 + btn2.getHeight() + fontsize + (fontsize * 1), paint);
				}

				drawBitmap(g, btn_home, 0, h, LEFT | BOTTOM);
				break;
			case 15:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("About Kelpworks", w / 2, menusy + fontsize + ftpy, paint);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				paintString(g, AboutInfo, w / 2, menusy + btn2.getHeight() + 10, fontsize + 5);
				drawBitmap(g, btn_home, 0, h, LEFT | BOTTOM);
				break;
			case 16:
				// Reaching this state ends the app from inside the draw pass.
				midlet.onDestroy();
				break;
			case 20:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				doSetColorRgb(255, 255, 255);
				g.drawText("Select A Theme", w / 2, menusy + 50 - 30 + fontsize + ftpy, paint);
				paintMenu(g, choose2, selectIndex, menusy + 50);
				break;
			case 29:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
				paint.setTextAlign(Paint.Align.CENTER);
				doSetColorRgb(0, 0, 0);
				g.drawText("Scorecard", w / 2, menusy + fontsize + ftpy, paint);
				doSetColorRgb(255, 255, 255);
				// Shows the levels passed and the final score in large centred digits, under their
				// labels.
				drawBitmap(g, totallevel, w / 2, menusy + btn2.getHeight() + fontsize, TOP | HCENTER);
				paintScore(g, score, w / 2, menusy + btn2.getHeight() + fontsize + totallevel.getHeight() + 5,
						this.passLevelCount, 9, 0, false);
				drawBitmap(g, totalscore, w / 2, menusy + btn2.getHeight() + fontsize + totallevel.getHeight() + 5
						+ score[0].getHeight() + 5, TOP | HCENTER);
				paintScore(
						g,
						score,
						w / 2,
						menusy + btn2.getHeight() + fontsize + totallevel.getHeight() + 5 + score[0].getHeight() + 5
								+ totalscore.getHeight(), this.levelScore, 9, 0, false);
				drawBtn(g, "Menu", 0, h - fontsize - 2 * fontsize, fontsize, fontsize);
				drawBtn(g, "Play Again", w - (int) paint.measureText("Play Again") - 2 * fontsize,
						h - fontsize - 2 * fontsize, fontsize, fontsize);
				break;
			case 30:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				if (subst == 0) {
					paintString(g, SubmitInfo, w / 2, menusy + fontsize, fontsize + 1);
					drawBtn(g, "Yes", 0, h - fontsize - 2 * fontsize, fontsize, fontsize);
					drawBtn(g, "No", w - (int) paint.measureText("No") - 2 * fontsize, h - fontsize - 2 * fontsize,
							fontsize, fontsize);
				} else {
					g.drawText("Submiting", w / 2, menusy + fontsize * 3, paint);
				}
				break;
			}
			break;
		case 1:
			// Entering the board pauses the menu music and resets the host's sound position
			// marker.
			if (midlet.sound1 != null&&midlet.sound1.isPlaying()) {
				midlet.sound1.pause();
				midlet.sound1pst=0;
			}
			switch (gameMode) {
			case -1:
				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				break;
			case -100:
			case 0: // start game
				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				drawBitmap(g, btn_pause, w, h, RIGHT | BOTTOM);
				// cycle loads gameOverImage on tick 2, so waiting for count 5 makes sure the
				// picture exists before it is drawn.
				if (gameOver == -1) {
					if (count >= 5) {
						drawBitmap(g, gameOverImage, w / 2, h / 2, HCENTER | VCENTER);
					}
				}
				break;
			}
			if (isPause) {
				doSetColorRgb(61, 36, 24);
				fillRect(g, 0, midlet.h / 2, midlet.w, 20);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				g.drawText("PAUSE", w / 2, h / 2 + fontsize, paint);
			}
			break;
		}
	}

	/**
	 * startEnd 1 is the fill-in phase, drawn cell by cell as pieces are revealed; startEnd 2 is
	 * play. After a match, a plus sign and TempScore float up one pixel per frame as s_count
	 * falls, until -40. The level-up banner appears once the mode's threshold is reached and keeps
	 * decrementing the same s_count that gameChange waits on.
	 */
	void paintGameContent(Canvas g) {
		switch (this.startEnd) {
		case 1:
			switch (rdn) {
			case 1:
			case 3: {
				this.paintColOneByOne(g);
			}
				break;
			case 2: {
				this.paintRowOneByOne(g);
			}
				break;
			}
			break;
		case 2:
			paintRect(g);
			break;
		}
		paintStar(g);
		paintSelect(g);

		if (paintStar && s_count > -40) {
			drawBitmap(g, plus, sx - 30, sy + s_count, LEFT | TOP);
			paintScore(g, score, sx, sy + s_count, TempScore, 9, 0, false);
			s_count--;
			if (s_count == -Rect_w) {
			}
		}
		switch (gameMode) {
		case 0:
			if (this.gameTime >= NextLevelScore) {
				paintLevelUp(g);
			}
			break;
		case 1:
			if (this.completeScore >= 500) {
				paintLevelUp(g);
			}
			break;
		}
		if (gameOver == -2) {
			drawBitmap(g, gameOverImage, w / 2, h / 2, HCENTER | VCENTER);
		}
	}

	/**
	 * Shown for as long as s_count is above -60; gameChange moves on at -50, so the banner is
	 * still showing when the next level starts.
	 */
	void paintLevelUp(Canvas g) {
		if (s_count > -60) {
			drawBitmap(g, levelup, w / 2, h / 2, HCENTER | VCENTER);
			s_count--;
		}
	}

	/**
	 * w and fontsize here are parameters that hide the fields: w is the padding around the text.
	 * The box is text width + 2w wide and 2w + fontsize tall, and three nested outlines give a
	 * 3-pixel border. Text alignment is left at LEFT afterwards.
	 */
	void drawBtn(Canvas g, String str, int x, int y, int w, int fontsize) {
		doSetColorRgb(61, 36, 24);
		fillRect(g, x, y, (int) paint.measureText(str) + w * 2, w * 2 + fontsize);
		paint.setTextAlign(Paint.Align.LEFT);
		doSetColorRgb(255, 255, 255);
		g.drawText(str, x + w, fontsize / 2 + y + (w * 2 + fontsize) / 2 - 2, paint);
		doSetColorRgb(158, 145, 139);
		drawRect(g, x, y, (int) paint.measureText(str) + w * 2, w * 2 + fontsize);
		drawRect(g, x + 1, y + 1, (int) paint.measureText(str) + w * 2 - 2, w * 2 + fontsize - 2);
		drawRect(g, x + 2, y + 2, (int) paint.measureText(str) + w * 2 - 4, w * 2 + fontsize - 4);
	}

	/**
	 * x is the top of the first button, not a horizontal position. Items are menuspace pixels
	 * apart, and the highlighted one uses btn2 with black text. onTouchEvent hit-tests the same
	 * geometry, so both places must change together.
	 */
	public void paintMenu(Canvas g, String[] s, int index, int x) {
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			if (i == index) {
				drawBitmap(g, btn2, w / 2, x + menuspace * i, TOP | HCENTER);

				doSetColorRgb(0, 0, 0);
				g.drawText(s[i], w / 2, menuspace * i + x + ftpy + fontsize, paint);
			} else {
				drawBitmap(g, btn1, w / 2, x + menuspace * i, TOP | HCENTER);
				doSetColorRgb(255, 255, 255);
				g.drawText(s[i], w / 2, menuspace * i + x + ftpy + fontsize, paint);
			}
		}
	}

	/**
	 * Centres each line on x, with lines z pixels apart.
	 */
	public void paintString(Canvas g, String[] s, int x, int y, int z) {
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			g.drawText(s[i], x, i * z + y + fontsize, paint);
		}

	}

	/**
	 * Press and release are split. ACTION_DOWN highlights menu items and handles board taps;
	 * ACTION_UP carries out menu choices, prompt answers and the pause button. Touches outside the
	 * view bounds are ignored. The method always returns true, so the rest of each gesture keeps
	 * arriving.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (x >= 0 && x <= w && y >= 0 && y <= h) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (ingame) {
				case 1:
					switch (gameOver) {
					case 1:
						switch (startEnd) {
						case 1:
							break;
						case 2:
							// Board taps count only while no score popup is showing, while count
							// is 0 (checkMatches leaves it 0 once a scan ends) and while the level
							// is not already complete.
							if (!paintStar && count == 0) {
								boolean can = false;
								switch (gameMode) {
								case 0:
									if (this.gameTime >= NextLevelScore) {
										can = true;
									}
									break;
								case 1:
									if (this.completeScore >= 500) {
										can = true;
									}
									break;
								}
								if (can == false) {
									// Maps the touch to a cell by integer division; for example,
									// (110, 160) gives column 85 / 28 = 3 and row 85 / 28 = 3.
									if(x-px>=0&&x<px+Rect_w*N&&y>=py&&y<py+Rect_h*N){
										newobjx = (int) (x - px) / Rect_w;
										newobjy = (int) (y - py) / Rect_h;
										if (sRect.state == 0) {
											sRect.objx = newobjx;
											sRect.objy = newobjy;
											setFireKey();
										} else {
											if ((sRect.objx == (newobjx)) && (sRect.objy == (newobjy))) {
												sRect.state = 0;
												setRectState(sRect.objx, sRect.objy, 0);
											} else {
												// The Manhattan distance to the selected cell
												// decides what happens. Only a direct neighbour,
												// distance 1, sets isMove for updateBoard to
												// animate: 4 right, 3 left, 2 down, 1 up. A diagonal
												// or farther cell moves the selection there instead.
												distance = 0;
												newmoving = 0;
												if (Math.abs((newobjx) - sRect.objx) >= 1) {
													distance += Math.abs((newobjx) - sRect.objx);
													if (newobjx > sRect.objx) {
														newmoving = 4;
													} else {
														newmoving = 3;
													}
												}
												if (Math.abs((newobjy) - sRect.objy) >= 1) {
													distance += Math.abs((newobjy) - sRect.objy);
													if (newobjy > sRect.objy) {
														newmoving = 2;
													} else {
														newmoving = 1;
													}
												}
												if (distance == 1) {
													isMove = newmoving;
												} else {
													sRect.state = 0;
													setRectState(sRect.objx, sRect.objy, 0);
													sRect.objx = newobjx;
													sRect.objy = newobjy;
													setFireKey();
												}
											}
										}
									}
								}
							}
							break;
						}
						break;
					}
					break;
				case 0:
					switch (this.introState) {
					case 2:
						selectIndex = -1;
						// Same button boxes as paintMenu uses for the main menu, sized by btn1;
						// the first hit wins.
						for (int i = 0; i < menuItems.length; i++) {
							if (Rect.isPointInRect(x, y, w / 2 - btn1.getWidth() / 2, menusy + menuspace * i,
									btn1.getWidth(), btn1.getHeight())) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 3:
						selectIndex = -1;
						for (int i = 0; i < menuItems2.length; i++) {
							if (Rect.isPointInRect(x, y, w / 2 - btn1.getWidth() / 2, menusy + menuspace * i,
									btn1.getWidth(), btn1.getHeight())) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 10:
						selectIndex = -1;
						for (int i = 0; i < choose1.length; i++) {
							if (Rect.isPointInRect(x, y, w / 2 - btn1.getWidth() / 2, menusy + 50 + menuspace * i,
									btn1.getWidth(), btn1.getHeight())) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 20:
						selectIndex = -1;
						for (int i = 0; i < choose2.length; i++) {
							if (Rect.isPointInRect(x, y, w / 2 - btn1.getWidth() / 2, menusy + 50 + menuspace * i,
									btn1.getWidth(), btn1.getHeight())) {
								selectIndex = i;
								break;
							}
						}
						break;
					}
					break;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				switch (ingame) {
				case 0:
					switch (this.introState) {
					case 1:
						this.introState = 2;
						break;
					case 110:
						// Only the bottom 2*fontsize pixels count; the left half answers Yes with
						// music on, and the right half answers No with muted set and the menu
						// label switched.
						if (y >= h - 2 * fontsize) {
							if (x < w / 2) {
								muted = 0;
								try {
									midlet.playsound1();
								} catch (Exception e) {
								}

								this.introState = 1;
							} else {
								muted = 1;
								menuItems[2] = "Sound Off";
								this.introState = 1;
							}
						}
						break;
					case 29:// game over scorecard
						if (y >= h - 2 * fontsize) {
							// The next game starts fresh, so the first menu item reverts to Start
							// Game. Both buttons store the score and update the top five first;
							// the left (Menu) goes on to the submit prompt and the right (Play
							// Again) to the mode choice.
							menuItems[0] = "Start Game";
							menuItems1[0] = "Start Game";
							if (x < w / 2) {
								finalScore = this.levelScore;
								checktopscore();
								selectIndex = -1;
								this.introState = 30;
							} else {
								finalScore = this.levelScore;
								checktopscore();
								selectIndex = -1;
								this.introState = 10;
							}
						}
						break;
					case 30:// submit score
						if (y >= h - 2 * fontsize) {
							if (subst == 0) {
								if (x < w / 2) {
									// Yes is handed to the host's dialog 3; while a submission is
									// in progress (subst 1) the buttons are ignored.
									midlet.showDialog(3);
								} else {
									selectIndex = -1;
									this.introState = 2;
								}
							}
						}
						break;
					case 2:
						// selectIndex indexes menuItems: 6 exits, 4 starts a background score
						// fetch and opens that screen, 0 either starts a new game or resumes a
						// paused one depending on its label, and 2 toggles the music and its
						// label. Indices 1, 3 and 5 open states 11, 13 and 15 through 10 +
						// selectIndex.
						if (selectIndex == 6) {
							midlet.onDestroy();
						} else if (selectIndex == 4) {
							for (int i = 0; i < globalScores.length; i++) {

							}
							doGetAction(GetScore);
							this.introState = 14;
						} else if (selectIndex == 0) {
							if (menuItems[0].equals("Start Game")) {
								selectIndex = -1;
								this.introState = 10;
							} else {
								ingame = 1;
							}
						} else if (selectIndex == 2) {
							if (menuItems[2].equals("Sound On")) {
								muted = 1;
								menuItems[2] = "Sound Off";
								try {
									midlet.sound1.pause();
									midlet.sound1pst=0;
								} catch (Exception e) {
								}
							} else {
								muted = 0;
								menuItems[2] = "Sound On";
								midlet.playsound1();
							}
						} else if (selectIndex >= 0) {
							switch (selectIndex) {
							case 1:
								this.tpy = InstructionsInfo.length * (fontsize + 1);
								break;
							}
							this.introState = 10 + selectIndex;
						}
						selectIndex = -1;
						break;
					case 3:
						// Pause-menu choices: 0 resumes the board without resetting it, 1 goes to
						// the mode choice for a new game, 2 goes to the main menu, and 3 exits.
						switch (selectIndex) {
						case 0:
							try {
								midlet.sound1.pause();
								midlet.sound1pst=0;
							} catch (Exception e) {
							}

							ingame = 1;
							break;
						case 1:
							selectIndex = -1;
							this.introState = 10;
							break;
						case 2:
							selectIndex = -1;
							this.introState = 2;
							break;
						case 3:
							midlet.onDestroy();
							break;
						}
						break;
					case 10: // choose mode

						// selectIndex becomes gameMode2: 0 is normal play and 1 is time trial.
						if (selectIndex >= 0) {
							gameMode2 = selectIndex;
							selectIndex = -1;
							introState = 20;
						}

						break;

					case 13:// high score
					case 15:// about info
					case 11:// instructions
					case 14:// get scores
						if (y >= h - 2 * fontsize && x < w / 2) {
							this.introState = 2;
						}
						break;
					case 20:
						// Picking a theme starts a new game: the score and level count are reset,
						// level becomes theme 1 to 3, and loadTheme runs before publicGameInit, so
						// piece bitmaps exist before the first board frame is drawn.
						if (selectIndex >= 0) {
							if(midlet.sound1.isPlaying()){
								midlet.sound1.pause();
							}
							levelScore = 0;passLevelCount=1;
							gameMode = 0;gameOver=1;gameState=2;
							level = selectIndex + 1;
							loadTheme();
							publicGameInit();
						}

						break;
					}
					break;
				case 1:
					// The pause button is the btn_pause-sized corner at the bottom right. The
					// first menu item is relabelled Continue Game so the main menu resumes this
					// board, and the music restarts if sound is on.
					if (x >= w - btn_pause.getWidth() && y >= h - btn_pause.getHeight()) {
						selectIndex = -1;
						menuItems[0] = "Continue Game";
						menuItems1[0] = "Continue Game";
						this.introState = 3;
						ingame = 0;
						if (menuItems[2].equals("Sound On")) {
							midlet.playsound1();
						}
					}
					break;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * The back key steps from any submenu to the main menu and from the theme choice to the mode
	 * choice; during play it does exactly what the pause button does.
	 */
	synchronized void KeyBack() {
		switch (ingame) {
		case 0:
			switch (introState) {
			case 13:
			case 15:
			case 11:// Instructions
			case 14:
			case 10:
				selectIndex = -1;
				introState = 2;
				break;

			case 20:
				selectIndex = -1;
				introState = 10;
				break;
			}
			break;
		case 1:
			selectIndex = -1;
			menuItems[0] = "Continue Game";
			menuItems1[0] = "Continue Game";
			introState = 3;
			ingame = 0;
			if (menuItems[2].equals("Sound On")) {
				midlet.playsound1();
			}
			break;

		}
	}

	/**
	 * count must be 0 before play because onTouchEvent accepts board taps only when it is; ingame
	 * 1 hands the next timer tick to cycle.
	 */
	public void publicGameInit() {
		count = count1 = this.levelScore = 0;
		GameObjectInit();
		this.gameState = 2;
		this.ingame = 1;

	}

	/**
	 * Replaces every board array with a new one, then rolls a fresh board through gameAgainInit.
	 */
	public void initGameControl() {
		rect = null;
		sRect = null;
		star = null;
		num = null;
		pos = null;
		System.gc();
		rect = new LiveObject[N][N];
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				rect[j][i] = new LiveObject();
			}
		}
		sRect = new LiveObject();
		star = new int[6][3];
		num = new int[6];
		pos = new int[26][3];
		gameAgainInit();
	}

	/**
	 * Re-rolls and hides every cell so the fill-in animation replays, then resets the selection,
	 * stars and hint. gameTime starts at 0 in normal mode, where matches fill the bar, and at 200
	 * of 390 in time trial, where the bar starts just over half full and drains.
	 */
	public void gameAgainInit() {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				initLiveRect(j, i);
			}
		}
		this.startEnd = 1;
		initSelectRect();
		nextMove = -1;
		state = 2;
		initStar();
		// The random pick is overwritten, so the fill-in always uses the cell-by-cell reveal of
		// rdn 2.
		rdn = getRandom(3);
		rdn = 2;
		if (gameMode2 == 0) {
			gameTime = 0;
		} else {
			gameTime = 200;
		}
		gameState = 2;
		s_count = 0;
		completeScore = 0;
	}

	/**
	 * Order matters: a random type must exist before checkType compares it with the two cells
	 * above and the two to the left, and the cell is hidden last so OneByOne can reveal it.
	 */
	void initLiveRect(int j, int i) {
		initRectPro(j, i);
		initRect(j, i);
		checkType(j, i);
		setRectInit(j, i);
	}

	/**
	 * Fills all 26 slots with {negative marker, x, y}. Runs of slots get positions from getIxIy's
	 * linear steps. For example, slot 1 gets x = 80 - 18 = 62 and y = 66 + 8 = 74, and slot 13
	 * gets x = 116 + 2 * -20 = 76 and y = 139 + 2 * 10 = 159.
	 */
	void initPos() {
		int k = 0;
		int ix = 0;
		int iy = 0;
		for (int i = 0; i < pos.length; i++) {
			switch (i) {
			case 6:
			case 8:
			case 19:
				k = -5;
				if (i == 6) {
					ix = 91;
					iy = 92;
				} else if (i == 8) {
					ix = -15;
					iy = 132;
				} else if (i == 19) {
					ix = 124;
					iy = 180;
				}
				break;
			case 7:
			case 18:
			case 20:
				k = -4;
				if (i == 7) {
					ix = 38;
					iy = 113;
				} else if (i == 18) {
					ix = 164;
					iy = 163;
				} else if (i == 20) {
					ix = 84;
					iy = 204;
				}
				break;
			case 2:
				k = -2;
				ix = 20;
				iy = 97;
				break;
			case 5:
				k = -6;
				ix = 147;
				iy = 23;
				break;
			case 0:
			case 1:
			case 3:
			case 4:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 9:
			case 17:
				k = -3;
				if (i == 0 || i == 1) {
					ix = getIxIy(80, 0, i, -18);
					iy = getIxIy(66, 0, i, 8);
				} else if (i == 3 || i == 4) {
					ix = getIxIy(10, 3, i, -18);
					iy = getIxIy(93, 3, i, 8);
				} else if (i >= 11 && i <= 16) {
					ix = getIxIy(116, 11, i, -20);
					iy = getIxIy(139, 11, i, 10);
				} else if (i == 9 || i == 17) {
					ix = getIxIy(180, 9, i == 9 ? 9 : 10, 20);
					iy = getIxIy(130, 9, i == 9 ? 9 : 10, 8);
				}
				break;

			case 10:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				if (i == 10) {
					k = -1;
					ix = 120;
					iy = 130;
				} else if (i == 21) {
					k = -1;
					iy = 222;
					ix = -17;
				} else if (i == 22) {
					k = -1;
					ix = 30;
					iy = 245;
				} else if (i == 23) {
					k = -1;
					ix = 80;
					iy = 255;
				} else if (i == 24) {
					k = -1;
					ix = 135;
					iy = 245;
				} else if (i == 25) {
					k = -1;
					ix = 180;
					iy = 235;
				}
				break;
			}
			pos[i][0] = k;
			pos[i][1] = ix;
			pos[i][2] = iy;

		}

	}

	int getIxIy(int t, int ds, int i, int js) {
		return t + (i - ds) * js;
	}

	/**
	 * Returns 1 to it inclusive; masking off the sign bit keeps the modulo non-negative. For
	 * example, getRandom(3) gives 1, 2 or 3, and getRandom(N) - 1 gives a column index from 0 to
	 * 7.
	 */
	int getRandom(int it) {
		return ((random.nextInt() & 0x7fffffff)) % (it) + 1;
	}

	void initStar() {
		for (int k = 0; k < star.length; k++) {
			star[k][2] = 0;
		}
		starCount = 0;
		endStar = 0;
		paintStar = false;
	}

	/**
	 * type -1 routes the cursor into updateBoard's only case, and frameTime 100 makes change step
	 * it at most once every 100 ms.
	 */
	void initSelectRect() {
		sRect.state = 0;
		sRect.type = -1;
		sRect.frameTime = 100;
		sRect.objy = sRect.objx = 0;
	}

	void initRectPro(int x, int y) {
		rect[x][y].currentFrame = 0;
	}

	/**
	 * Types 1 to 7 match the seven piece sets in RectPaint; resetting the state also stops any
	 * animation on the cell.
	 */
	void initRect(int x, int y) {
		rect[x][y].objx = x;
		rect[x][y].objy = y;
		setRectState(x, y, 0);
		rect[x][y].type = ((random.nextInt() & 0x7fffffff)) % (7) + 1;
	}

	void setRectState(int x, int y, int st) {
		rect[x][y].state = st;
		rect[x][y].currentFrame = 0;
		rect[x][y].totalFrame = 0;
	}

	void setRectInit(int x, int y) {
		rect[x][y].visible = -1;
	}

	/**
	 * Lowers the chance of a run already being on the new board: check bumps the cell's type by
	 * one whenever the cell equals both of the two cells above it or both of the two to its left.
	 */
	boolean checkType(int x, int y) {
		if (y >= 2) {
			return check(x, x, y - 1, y - 2, x, y) | (x >= 2 && check(x - 1, x - 2, y, y, x, y) && check(x, x, y - 1, y - 2, x, y));
		} else if (x >= 2) {
			return check(x - 1, x - 2, y, y, x, y);
		} else {
			return false;
		}
	}

	/**
	 * Bumps the type and wraps 7 back to 1; for example, 7 becomes 8 and then 1.
	 */
	boolean check(int x1, int x2, int y1, int y2, int x, int y) {
		boolean z = true;
		if (rect[x1][y1].type == rect[x][y].type && rect[x2][y2].type == rect[x][y].type) {
			rect[x][y].type += 1;
			rect[x][y].type = (rect[x][y].type > 7 ? 1 : rect[x][y].type);
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * While startEnd is 1, each tick reveals one more cell. Once play runs, the star trail first
	 * takes one step per tick: for six ticks the head moves by a fixed offset while earlier
	 * positions pass down the trail and light the next star, and for six more the stars go out
	 * from the head. Then the cursor's state machine advances. The level ends when gameTime
	 * reaches NextLevelScore and the banner countdown has passed -50. Otherwise, about 100 idle
	 * ticks, roughly 10 s, start the hint animation.
	 */
	public void gameChange() {
		switch (startEnd) {
		case 1:
			OneByOne();
			break;
		case 2:
			if (paintStar) {
				if (endStar < star.length) {
					for (int k = endStar; k >= 0; k--) {
						if (k == 0) {
							switch (endStar) {
							case 0:
								star[k][0] += 5;
								star[k][1] -= 10;
								break;
							case 1:
								star[k][0] += 8;
								star[k][1] -= 15;
								break;
							case 2:
								star[k][0] += 15;
								star[k][1] -= 15;
								break;
							case 3:
								star[k][0] += 25;
								star[k][1] -= 5;
								break;
							case 4:
								star[k][0] += 15;
								star[k][1] -= 15;
								break;
							case 5:
								star[k][0] += 20;
								star[k][1] -= 15;
								break;
							}
						} else {
							star[k][0] = star[k - 1][0];
							star[k][1] = star[k - 1][1];
							star[k][2] = 1;
						}
					}
					endStar++;
				} else if (endStar < star.length * 2) {
					// Keeps shifting positions toward the tail while switching off one star per
					// tick from index 0, so the trail shrinks from its head; endStar 12 ends the
					// animation.
					for (int k = 5; k >= endStar - 6 + 1; k--) {
						star[k][0] = star[k - 1][0];
						star[k][1] = star[k - 1][1];
					}
					star[endStar - 6][2] = -2;
					star[endStar - 6][0] = 0;
					star[endStar - 6][1] = 0;
					endStar++;
				}
				starCount = 0;
				if (endStar >= 12) {
					paintStar = false;
					endStar = 0;
					starCount = 0;
				}
			}
			switch (this.gameMode2) {
			case 0: // start game
				change(sRect);
				if (this.gameTime >= this.NextLevelScore) {
					if (s_count <= -50) {
						this.passLevelCount++;
						startEnd = 1;
						gameAgainInit();
					}
				} else if (nextRectCount > 100 && sRect.state != 1) {
					if (rect[nextRect_l][nextRect_h].state == 0) {
						setRectState(nextRect_l, nextRect_h, 1);
					}
				} else if (sRect.state != 1 && state != 4) {
					nextRectCount++;
				} else {
					nextRectCount = 0;
				}

				break;
			case 1:// timetrial
				change(sRect);
				// An empty bar ends the time trial; count is zeroed so cycle's game-over timing
				// starts from the beginning.
				if (gameTime <= 0) {
					gameOver = -1;
					count = 0;
				} else {
					if (this.gameTime >= NextLevelScore) {
						if (s_count <= -50) {
							this.passLevelCount++;
							startEnd = 1;
							gameAgainInit();
						}
					} else if (nextRectCount > 100 && sRect.state != 1) {
						if (rect[nextRect_l][nextRect_h].state == 0) {
							setRectState(nextRect_l, nextRect_h, 1);
						}
					} else if (sRect.state != 1 && state != 4) {
						nextRectCount++;
					} else {
						nextRectCount = 0;
					}
				}

				break;
			}
			break;
			default:break;
		}
	}

	/**
	 * Only case 2 runs, since gameAgainInit fixes rdn at 2. Each call reveals the first hidden
	 * cell in column order and swaps types from that row up to row 0, pulling row N - 1 - m in at
	 * the top so pieces seem to drop in. Once no hidden cell is left, both loops end at N and play
	 * begins. At one cell per tick, 64 cells take about 6.4 s.
	 */
	void OneByOne() {
		int m = 0;
		switch (rdn) {
		case 1: {
			int n;
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if (lastx <= N - 3) {
						lastx++;
						return;
					}
					for (int k = m; k >= 0; k--) {
						if (rect[n][k].visible < 0) {
							rect[n][k].visible = 1;
						}
						if (k == 0) {
							rect[n][k].type = rect[n][N - 1 - m].type;
							lastx = 0;
						} else {
							rect[n][k].type = rect[n][k - 1].type;
						}
						lastx = 0;
					}
				}
			}
			if (n == N && m == N) {
				startEnd = 2;
				lastx = 0;
			}
		}
			break;
		case 2: {
			int n;
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if (rect[n][m].visible < 0) {
						rect[n][m].visible = 1;
						for (int k = m; k >= 0; k--) {
							if (k == 0) {
								changeRectPro(n, k, n, N - 1 - m);
							} else {
								changeRectPro(n, k, n, k - 1);
							}
						}
						return;
					}
				}
			}
			if (n == N && m == N) {
				startEnd = 2;
			}
		}
			break;
		}
	}

	/**
	 * Records the hint cell as column l, row h, and locks it with nextMove 1 so later scans keep
	 * it; the idle count restarts.
	 */
	public void setNext(int l, int h) {
		nextRect_h = h;
		nextRect_l = l;
		nextMove = 1;
		nextRectCount = 0;
	}

	/**
	 * Starts a new star trail at the matched cell, as x = 28c + 40 and y = 28r + 69; for example,
	 * column 2, row 3 gives (96, 153). It also places the score popup there and plays the match
	 * sound unless muted. A call made while a trail is already running does nothing.
	 */
	void setStar(int c, int r) {
		if (!paintStar) {
			star[0][0] = Rect_w * c + 26 + 14;// start position
			star[0][1] = Rect_w * r + 64 + 5;
			star[0][2] = 1;
			setScorePos(star[0][0], star[0][1]);
			paintStar = true;
			if (this.muted == 0) {
				try {
					midlet.soundplay(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	void setScorePos(int x, int y) {
		sx = x;
		sy = y - 10;
		s_count = 0;
	}

	/**
	 * count is the number of equal cells after the first, so 2 or more means a run of at least
	 * three. The run's types are negated to mark it cleared; moveRect later refills every negative
	 * cell.
	 */
	boolean countCol(int st) {
		if (count >= 2) {
			for (int k = startRow; k <= startRow + count; k++) {
				rect[st][k].type *= -1;
			}
			setStar(st, startRow);
			setGameScore(count);
			return true;
		}
		return false;
	}

	/**
	 * Same as countCol along a row, but only positive types are negated, so a cell already marked
	 * by a crossing column run is not flipped back.
	 */
	boolean countRow(int st) {
		if (count >= 2) {
			for (int k = startRow; k <= startRow + count; k++) {
				if (rect[k][st].type > 0) {
					rect[k][st].type *= -1;
				}
			}
			setStar(startRow, st);
			setGameScore(count);
			return true;
		}
		return false;
	}

	/**
	 * k is the run length minus one, so a run of 3 scores 15, a run of 4 scores 20 and a run of 5
	 * scores 25. Every match also adds a fixed 15 to gameTime, which fills the bar in normal mode
	 * and buys time in time trial.
	 */
	void setGameScore(int k) {
		TempScore = (k - 2) * 5 + 15;
		completeScore += TempScore;
		levelScore += TempScore;
		gameTime += 15;
	}

	// Scans columns, then rows, for runs of three or more; also records a hint move.
	boolean checkMatches() {
		// Within each line, a cell continues the run when it has the same type or its exact
		// negation, so runs touching already-marked cells still count. At each break in a run it
		// first tries to record a hint from nearby cells, then scores the run. The scan stops at
		// the first line that produced a match, so a busy board is cleared over several passes of
		// the state machine.
		int i = 0;
		boolean canchange = false;
		while (i < N) {
			int temptype = rect[i][0].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (temptype != rect[i][j].type && rect[i][j].type + temptype != 0) {
					if (nextMove == -1) {
						if (count == 0) {
							if ((j + 1) < N && rect[i][j + 1].type == temptype) {
								if ((j + 2) < N && rect[i][j + 2].type == temptype) {
									setNext(i, j);
								} else if ((i - 1) >= 0 && rect[i - 1][j].type == temptype) {
									setNext(i - 1, j);
								} else if ((i + 1) < N && rect[i + 1][j].type == temptype) {
									setNext(i + 1, j);
								}
							}
						} else if (count == 1) {
							if ((i - 1) >= 0 && (j - 3) >= 0 && rect[i - 1][j - 3].type == temptype) {
								setNext(i - 1, j - 3);
							} else if ((i - 1) >= 0 && rect[i - 1][j].type == temptype) {
								setNext(i - 1, j);
							} else if ((j - 4) >= 0 && rect[i][j - 4].type == temptype) {
								setNext(i, j - 4);
							} else if ((j + 1) < N && rect[i][j + 1].type == temptype) {
								setNext(i, j + 1);
							} else if ((i + 1) < N && (j - 3) >= 0 && rect[i + 1][j - 3].type == temptype) {
								setNext(i + 1, j - 3);
							} else if ((i + 1) < N && rect[i + 1][j].type == temptype) {
								setNext(i + 1, j);
							}
						}
					}
					if (canchange) {
						break;
					}
					if (countCol(i)) {
						canchange = true;
					}
					temptype = rect[i][j].type;
					startRow = j;
					count = 0;
				} else {
					count++;
				}
			}
			if (canchange) {
				return canchange;
			}
			if (countCol(i)) {
				canchange = true;
			}
			i++;
		}
		for (i = 0; i < N; i++) {
			int temptype = rect[0][i].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (temptype != rect[j][i].type && rect[j][i].type + temptype != 0) {
					if (nextMove == -1) {
						if (count == 0) {
							if (((j + 1) < N) && rect[j + 1][i].type == temptype) {
								if (((j + 2) < N) && rect[j + 2][i].type == temptype) {
									setNext(j - 1, i);
								} else if ((i - 1) >= 0 && ((j + 1) < N) && rect[j][i - 1].type == temptype) {
									setNext(j, i - 1);
								} else if (((i + 1) < N) && ((j + 1) < N) && rect[j][i + 1].type == temptype) {
									setNext(j, i + 1);
								}
							}
						} else if (count == 1) {
							if ((j - 4) >= 0 && rect[j - 4][i].type == temptype) {
								setNext(j - 4, i);
							} else if (((j + 1) < N) && rect[j + 1][i].type == temptype) {
								setNext(j + 1, i);
							} else if (((i + 1) < N) && rect[j][i + 1].type == temptype) {
								setNext(j, i + 1);
							} else if (((i + 1) < N) && (j - 3) >= 0 && rect[j - 3][i + 1].type == temptype) {
								setNext(j - 3, i + 1);
							} else if ((i - 1) >= 0 && rect[j][i - 1].type == temptype) {
								setNext(j, i - 1);
							} else if ((i - 1) >= 0 && (j - 3) >= 0 && rect[j - 3][i - 1].type == temptype) {
								setNext(j - 3, i - 1);
							}
						}
					}
					if (canchange) {
						break;
					}
					if (countRow(i)) {
						canchange = true;
					}
					temptype = rect[j][i].type;
					startRow = j;
					count = 0;
				} else {
					count++;
				}
			}
			if (canchange) {
				break;
			}
			if (countRow(i)) {
				canchange = true;
			}
		}

		// Leaves count at 0 whatever happens; the board accepts taps only when it is 0.
		resetRun();
		return canchange;
	}

	void resetRun() {
		startRow = 0;
		count = 0;
	}

	/**
	 * Throttles board steps to the object's frameTime, 100 ms for the cursor, however often the
	 * timer calls.
	 */
	public void change(LiveObject liveObject) {
		if (System.currentTimeMillis() - liveObject.changeTime >= liveObject.frameTime) {
			updateBoard(liveObject);
			liveObject.changeTime = System.currentTimeMillis();
		}
	}

	/**
	 * In gameMode 1 this also lays out the pos slots and clears isFull.
	 */
	public void GameObjectInit() {
		this.levelScore = 0;
		gameOver = 1;
		initGameControl();
		gameAgainInit();
		if (gameMode == 1) {
			initPos();
			isFull = 0;
		}
		System.out.println("game init...");
	}

	/**
	 * A state machine driven by the cursor's state. In state 0 it runs the board phases: refill,
	 * scan, or handle a dead board. In state 1 it waits for a neighbour tap, then starts a swap,
	 * or cancels it when the selected piece sits on the edge it would leave. In state 2 it slides
	 * the two pieces dxy pixels toward each other and swaps them; if no run forms, state 3 slides
	 * them back and swaps them again.
	 */
	public void updateBoard(LiveObject liveObject) {
		switch (liveObject.type) {
		case -1:
			if (liveObject.state == 0) {
				RectMove();
				switch (state) {
				case 1:
					moveRect();
					break;
				case 2:
					if (!paintStar) {
						if (checkMatches()) {
							state = 1;
						} else {
							state = 3;
						}
					}
					break;
				case 3:
				case 4:
					if (nextMove == -1) {
						switch (gameMode2) {
						// In normal mode a dead board first clears one random column (types -1),
						// which then refills and is rescanned. first is not set back until the
						// game ends, so the next dead board after that ends the game.
						case 0:// 闯关
							if (first) {
								if (state == 3) {
									state = 4;
									randomCol = getRandom(N) - 1;
									for (int w = 0; w < N; w++) {
										rect[randomCol][w].type = -1;
									}
								} else if (state == 4) {
									if (changeOneCol()) {
										state = 2;
										first = false;
									}
								}
							} else {
								gameOver = -1;
								first = true;
							}
							break;
						case 1:
							// Time trial refills a random column every time the board is dead, for
							// as long as gameTime is not negative.
							if (gameTime >= 0) {
								if (state == 3) {
									state = 4;
									randomCol = getRandom(N) - 1;
									for (int w = 0; w < N; w++) {
										rect[randomCol][w].type = -1;
									}
								} else if (state == 4) {
									if (changeOneCol()) {
										state = 2;
									}

								}
							}
							break;
						}
					}
					break;
				}
			} else if (liveObject.state == 1) {

				// RectMove has already wrapped the cursor at the edges, so the edge test uses the
				// original cell (lastx, lasty); an upward move from row 0 is refused.
				if (isMove > 0) {
					state = 1;
					nextMove = -1;
					lastx = sRect.objx;
					lasty = sRect.objy;
					RectMove();
					boolean cg = true;
					switch (direction) {
					case 1:
						if (lasty == 0) {
							cg = false;
						}
						break;
					case 2:
						if (lasty == N - 1) {
							cg = false;
						}
						break;
					case 3:
						if (lastx == 0) {
							cg = false;
						}
						break;
					case 4:
						if (lastx == N - 1) {
							cg = false;
						}
						break;
					}
					if (cg) {
						liveObject.state = 2;
					} else {
						isMove = 0;
						liveObject.state = 0;
						direction = 0;
					}
				}
			} else if (liveObject.state == 2) {
				// Four steps of 7 pixels reach the 28-pixel cell size; then the types are swapped
				// and checkMatches decides whether the swap stands.
				if (dxy >= Rect_w) {
					changeRectPro(sRect.objx, sRect.objy, lastx, lasty);
					if (!checkMatches()) {
						liveObject.state = 3;
					} else {
						isMove = 0;
						liveObject.state = 0;
						direction = 0;
						dxy = 0;
					}
				} else {
					dxy += 7;
				}
			} else if (liveObject.state == 3) {
				if (dxy <= 0) {
					changeRectPro(lastx, lasty, sRect.objx, sRect.objy);
					isMove = 0;
					liveObject.state = 0;
					direction = 0;
				} else {
					dxy -= 7;
				}
			}
			break;
		}
	}

	int randomCol; // 随机消除自动向下运动

	/**
	 * Each call settles the topmost negative cell in the column: cells above it move down one, a
	 * random piece is rolled at row 0, and false is returned so the caller tries again. true means
	 * no negative cell is left, so the caller can scan the board again.
	 */
	boolean changeOneCol() {
		for (int k = 0; k < N; k++) {
			if (rect[randomCol][k].type < 0) {
				for (int w = k; w >= 0; w--) {
					if (w == 0) {
						initRect(randomCol, w);
						return false;
					}
					changeRectPro(randomCol, w, randomCol, w - 1);
				}
			}
		}
		return true;
	}

	/**
	 * Refills one cleared cell per call: the first negative cell in column order gets the cells
	 * above it shifted down and a random piece at the top. Any highlight on the cells passed is
	 * cleared. Once no negative cell remains, both loops end at N, the phase goes back to scanning
	 * and the hint lock is released.
	 */
	void moveRect() {
		int m = 0;
		int i;
		for (i = 0; i < N; i++) {
			for (m = 0; m < N; m++) {
				if (rect[i][m].type >= 0) {
					if (rect[i][m].state == 1) {
						rect[i][m].state = 0;
						rect[i][m].currentFrame = 0;
					}
				} else {
					for (int n = m; n >= 0; n--) {
						if (n == 0) {
							initRect(i, 0);
						} else {
							rect[i][n].type = rect[i][n - 1].type;
						}
					}
					if (rect[i][m].state == 1) {
						rect[i][m].state = 0;
						rect[i][m].currentFrame = 0;
					}
					return;
				}
			}
		}
		if (i == N && m == N) {
			state = 2;
			if (nextMove == 1) {
				nextMove = -1;
			}
		}
	}

	/**
	 * Marks a piece as selected and drops any pending swap request.
	 */
	public void setSurePos() {
		sRect.state = 1;
		isMove = 0;
	}

	/**
	 * Only the types move; each cell keeps its own state and frame counters.
	 */
	void changeRectPro(int newx, int newy, int oldx, int oldy) {
		int temp = rect[newx][newy].type;
		rect[newx][newy].type = rect[oldx][oldy].type;
		rect[oldx][oldy].type = temp;
	}

	/**
	 * Moves the cursor one cell with wraparound; for example, moving up from row 0 lands on row 7.
	 * With a piece selected, both cells stop animating and direction is set from isMove for the
	 * slide.
	 */
	void RectMove() {
		// 1 up 2 down 3 left 4 right
		switch (isMove) {
		case 1:
			sRect.objy -= 1;
			sRect.objy = (sRect.objy >= 0 ? sRect.objy : (N - 1));
			break;
		case 2:
			sRect.objy += 1;
			sRect.objy = (sRect.objy > N - 1 ? 0 : sRect.objy);
			break;
		case 3:
			sRect.objx -= 1;
			sRect.objx = (sRect.objx >= 0 ? sRect.objx : (N - 1));
			break;
		case 4:
			sRect.objx += 1;
			sRect.objx = (sRect.objx > N - 1 ? 0 : sRect.objx);
			break;
		}
		if (sRect.state == 1) {
			setRectState(sRect.objx, sRect.objy, 0);
			setRectState(lastx, lasty, 0);
			direction = isMove;
		}
	}

	/**
	 * Counts c up to t, then wraps to 0.
	 */
	int nextFrame(int c, int t) {
		return c < t ? c + 1 : 0;
	}

	/**
	 * Overlap test with inclusive edges, so boxes that only touch count as colliding.
	 */
	boolean isCollidingWith2(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		if (by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw) {
			return true;
		}
		return false;
	}

	/**
	 * Each request gets its own new thread and does not lock the view.
	 */
	void doGetAction(int kind) {
		new Thread(new SendActionInfo(kind)).start();
	}

	/**
	 * Any exception thrown by a request is caught and dropped here.
	 */
	class SendActionInfo implements Runnable {
		private int kind;

		public SendActionInfo(int kind) {
			this.kind = kind;
		}

		public void run() {
			this.sendPostRequest();
		}

		public void sendPostRequest() {
			try {
				switch (kind) {
				case GetScore:
					getscore();
					break;
				case SubmitScore:
					subscore();
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends the name, email and finalScore as query parameters of a GET. The response is opened
	 * but not read. Whatever the outcome, the finally block returns to the main menu and clears
	 * subst. The single-argument URLEncoder.encode uses the platform's default charset.
	 */
	public void subscore() {
		BufferedReader in = null;
		subst = 1;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet("http://www.kelpworks.example/backend/scoresubmission.asp?game="
					+ "GumpsChocolatePuzzle" + "&name=" + URLEncoder.encode(midlet.name) + "&email="
					+ URLEncoder.encode(midlet.email) + "&score=" + finalScore);
			HttpResponse response1 = client.execute(request);
			HttpEntity entity = response1.getEntity();
			InputStream inputStream = entity.getContent();
			in = new BufferedReader(new InputStreamReader(inputStream));
			client.getConnectionManager().shutdown();
			this.introState = 2;
			subst = 0;
		} catch (Exception e) {
			this.introState = 2;
			subst = 0;
		} finally {
			this.introState = 2;
			subst = 0;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Uses 30-second connect and read timeouts and follows redirects. Only a 200 response is
	 * parsed into globalScores. subst and the connection manager are released in the finally block
	 * whether or not the request succeeds.
	 */
	public void getscore() {
		try {

			subst = 1;
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			httpGet = new HttpGet("http://www.kelpworks.example/backend/globalhighscore1.asp?game=" + "GumpsChocolatePuzzle"
					+ "&name=" + URLEncoder.encode(midlet.name) + "&email=" + URLEncoder.encode(midlet.email));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			reply = "";
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				reply = EntityUtils.toString(httpResponse.getEntity());
				formatScore();
			}
			subst = 0;
		} catch (Exception e) {
			subst = 0;
			e.printStackTrace();
		} finally {
			subst = 0;
			try {
				httpClient.getConnectionManager().shutdown();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the reply on "~~" into up to ten lines; for example, "a~~b~~" fills slots 0 and 1.
	 * Once i reaches 9 it stays there, so any further entries keep overwriting slot 9. Text after
	 * the last separator is dropped, and slots not reached keep their old contents.
	 */
	private void formatScore() {
		int i = 0;
		try {
			while (reply.indexOf("~~") != -1) {
				globalScores[i] = reply.substring(0, reply.indexOf("~~"));
				reply = reply.substring(reply.indexOf("~~") + 2);
				if (i < 9) {
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects level to be 1 to 3 and reads that theme's row. RectPaint reads these arrays, so this
	 * must run before the board is first drawn.
	 */
	void loadTheme() {
		int i;
		for (i = 0; i < redc.length; i++) {
			redc[i] = BitmapFactory.decodeResource(midlet.res, redcid[level - 1][i]);
		}
		for (i = 0; i < greenc.length; i++) {
			greenc[i] = BitmapFactory.decodeResource(midlet.res, greencid[level - 1][i]);
		}
		for (i = 0; i < bluec.length; i++) {
			bluec[i] = BitmapFactory.decodeResource(midlet.res, bluecid[level - 1][i]);
		}
		for (i = 0; i < redr.length; i++) {
			redr[i] = BitmapFactory.decodeResource(midlet.res, redrid[level - 1][i]);
		}
		for (i = 0; i < bluer.length; i++) {
			bluer[i] = BitmapFactory.decodeResource(midlet.res, bluerid[level - 1][i]);
		}
		for (i = 0; i < blackc.length; i++) {
			blackc[i] = BitmapFactory.decodeResource(midlet.res, blackcid[level - 1][i]);
		}
		for (i = 0; i < yellowm.length; i++) {
			yellowm[i] = BitmapFactory.decodeResource(midlet.res, yellowmid[level - 1][i]);
		}
	}

	/**
	 * Expects five numeric strings in descending order. If the score beats the last one, it
	 * replaces it, then a bubble sort with early exit restores descending order. For example,
	 * [900, 700, 500, 300, 100] with 600 becomes [900, 700, 600, 500, 300]. The list is then
	 * joined with "|" and saved by the host. A non-numeric entry makes parseInt throw.
	 */
	void checktopscore() {
		if (Integer.parseInt(midlet.topscore1[4]) < finalScore) {
			midlet.topscore1[4] = finalScore + "";
			int i;
			for (i = 0; i < midlet.topscore1.length; i++) {
				int swaps = 0;
				for (int j = 0; j < midlet.topscore1.length - i - 1; j++) {
					if (Integer.parseInt(midlet.topscore1[j]) < Integer.parseInt(midlet.topscore1[j + 1])) {
						String temp = midlet.topscore1[j];
						midlet.topscore1[j] = midlet.topscore1[j + 1];
						midlet.topscore1[j + 1] = temp;
						swaps++;
					}
				}
				if (swaps == 0) {
					break;
				}
			}
			midlet.top5score = "";
			for (i = 0; i < midlet.topscore1.length; i++) {
				if (i < midlet.topscore1.length - 1) {
					midlet.top5score += midlet.topscore1[i] + "|";
				} else {
					midlet.top5score += midlet.topscore1[i];
				}
			}
			midlet.savedata();
		}

	}
}
