/*
 * A custom Android View that runs the whole chocolate match-three game: the splash bar, the sound
 * prompt, the menus, an 8x8 board, scoring, levels, a time-trial clock, a local top-five table and
 * fetching and submitting global scores over HTTP. A Timer fires RepaintTask every 100 ms; under
 * this view's lock it advances game logic through cycle() while ingame is 1, runs down the
 * time-trial clock, and then calls postInvalidate so onDraw repaints. onDraw dispatches on ingame,
 * introState and gameMode to the paint helpers, while onTouchEvent and KeyBack change the same
 * fields (introState, selectIndex, sRect, isMove) that the next tick reads. On the board,
 * updateBoard is a state machine driven through change(sRect): a swap slides in, checkMatches
 * marks runs of three or more, moveRect drops cells, and when no hint can be found a random column
 * is refilled. Network requests run on their own threads and report back through subst,
 * globalScores and introState.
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The timer tick, onDraw, onTouchEvent and KeyBack all lock on this instance, so game logic,
 * drawing and input never interleave with each other.
 */
public class IntroView1280 extends View {
	JingleJewels midlet;
	int w, h;
	Random r;
	/**
	 * Board cells are 84 by 84 pixels and the board's top-left corner is at (px, py) = (35, 25),
	 * so the 8x8 board spans x 35..707 and y 25..697.
	 */
	int Rect_w = 84;
	int Rect_h = 84;
	int rect_W = 10;
	int rect_H = 10;
	int px = 35;
	int py = 25;
	/**
	 * Counts star-trail steps in gameChange: steps 0..5 grow the trail, steps 6..11 hide it one
	 * star at a time, and at 12 the animation ends.
	 */
	int endStar;//0-12
	int starCount;
	boolean paintStar;
	int newobjx;
	int newobjy;
	int newmoving;
	int distance;
	/**
	 * Pixel offset of the two swapping cells; it grows by 7 per board update up to Rect_w, which
	 * takes 12 updates, and shrinks by 7 again when a swap is undone.
	 */
	int dxy;// 移动的距离
	/**
	 * Cell where a swap started, filled from sRect before RectMove moves the selection to the
	 * target cell; paintRect and paintSelect draw from it.
	 */
	public int lastx;
	public int lasty;
	int i, j, k;// shared loop counters
	/**
	 * Counts down once per painted frame: the floating score is drawn while it is above -40 and
	 * the level-up banner while it is above -60, and gameChange waits for -50 before starting the
	 * next level.
	 */
	int s_count;// the game score add the position
	int sx, sy;// the game score add the position
	/**
	 * Board updates without a selection; once above 100 (about ten seconds at one gameChange per
	 * 100 ms tick) the hinted cell starts animating.
	 */
	int nextRectCount;
	int ri;
	int gobackTime;
	int man;
	/**
	 * count is shared by several phases: splash bar width, game-over delay ticks and the current
	 * run length in checkMatches; board taps are accepted only while it is 0.
	 */
	int count, count1, subst;
	int ct;
	int pressed;
	int scoreIndex;
	int randomCol;// column refilled when no move is left
	public int rdn;
	/**
	 * cycle runs gameChange only while this is positive; any other value runs the game-over
	 * countdown instead.
	 */
	int gameOver;// 1 running, -1 game over
	int gameMode;
	public int startEnd;
	int ingame;
	int state; // 1 drop cleared rects, 2 check matches, 3 no match, 4 refill a column
	boolean isOver;
	boolean isStart;
	boolean isStop;
	boolean isPause;
	int isFull;
	boolean isFoul;
	boolean gameWin;
	/**
	 * In normal mode the first time no hint can be found a column is refilled and this is cleared;
	 * the next time the game ends, and it is set back to true.
	 */
	boolean first = true;
	public int level = 0;
	/**
	 * Both modes fill the progress bar with gameTime; the level ends when gameTime reaches this
	 * value, e.g. 26 cleared runs at +15 each from 0 in normal mode.
	 */
	public int NextLevelScore = 390;
	public int passLevelCount=1;

	String reply = "";
	int finalScore;
	public int TempScore;
	/**
	 * Ten lines of the global scorecard, filled by formatScore and drawn on screen 14.
	 */
	String[] globalScores=new String[] { "", "", "", "", "",
			"", "", "", "", "" };

	public final int N = 8;// 屏中的格子数
	public int isMove;// direction of the requested swap: 1 up 2 down 3 left 4 right
	public int nextMove;// 1 while a hint for a possible move is set
	/**
	 * nextRect_l is the first (column) index into rect and nextRect_h the second (row) index.
	 */
	public int nextRect_h, nextRect_l;// the hinted cell
	int fontsize=38;
	int fontsize2=30;
	int menusy=10;
	int menuspace=100;
	int selectIndex=-1;
	// anchor flags
	public static final int TOP = 1 << 4;
	public static final int VCENTER = 1 << 1;
	public static final int HCENTER = 1 << 0;
	public static final int BOTTOM = 1 << 5;
	public static final int RIGHT = 1 << 3;
	public static final int LEFT = 1 << 2;
	/**
	 * Request kinds passed to doGetAction and dispatched in SendActionInfo.
	 */
	public static final int GetScore = 0;
	public static final int SubmitScore = 1;

	String[] menuItems1 = { "Start Game", "Instructions", "Sound", "Top Score", "Global Scorecard","About Kelpgames","Exit" };
	String[] menuItems = { "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard","About Kelpgames","Exit" };
	String[] menuItems2 = new String[] { "Continue Game", "New Game", "Main menu", "Exit" };
	String[] choose2 = new String[] { "Choco Rocks", "Choco Desserts", "Choco Hearts"};
	String[] choose1 = new String[] { "Normal Mode", "Time Trial"};

	String[] menuItems3 = new String[] { "Menu", "Play Again" };
	String[] menuItems4 = new String[] { "Yes", "No" };
	int[] playerx = new int[] { 25, 120, 25, 120 };
	int[] playery = new int[] { 130, 130, 225, 225 };
	//infomations
	String[] SubmitInfo=new String[]{
			"Submit your score",
			"to compete with gamers",
			"all round the globe.",
			"(This feature will",
			"depend on carrier",
			"networks and handset",
			"compatibility.)",
	};
	String[] AboutInfo=new String[]{
			"Did you know that Fugu is a",
			"fatal delicacy? Now experience",
			"the same heart pounding but yet",
			"deliciously prepared menu of",
			"games @ www.kelpgames.example.",
			"What are you waiting for?",
			"Get Hooked!",
	};
	String[] InstructionsInfo=new String[]{
			"Tap on the mobile screen to select a chocolate.",
			"Tap again to select the combination chocolate.",
			"Normal Mode: The score bar increases with",
			"each correct move. When the bar is full,",
			"you move on to the next level.",
			"Time Mode: The game ends when the time",
			"bar runs out. Each successful move adds",
			"some time to the bar. Fill up the bar to",
			"move to the next level",

	};
	/**
	 * gameMode is a separate field: the theme screen sets it to 0, and only value 1 makes initPos
	 * run and completeScore decide level-up.
	 */
	public int gameMode2;// 0 normal mode, 1 time trial
	public int gameCount;
	String[] GlobalInfo=new String[]{
			"Retrieval of Global",
			"Scorecard will depend",
			"on carrier networks",
			"and handset compatibility",
	};
	private HttpClient httpClient;
	public HttpParams httpParameters;
	HttpGet httpGet;
	Random random = new Random();
	//image
	public static Bitmap btn_home,btn_pause,soundImg,logo,intro,menubg;
	Bitmap [] redc,greenc,bluec,redr,bluer,blackc;// three animation frames per chocolate type
	public Bitmap[] yellowm;
	public Bitmap [] score,s_score;
	Bitmap [] imgstar;
	public static Bitmap btn1,btn2,totallevel,totalscore;
	int direction;// 1 up 2 down 3 left 4 right
	/**
	 * Row index is the theme (level - 1) and the three columns are animation frames 0..2;
	 * loadTheme copies one row into the matching Bitmap array.
	 */
	int [][] redcid={{R.drawable.l1_00,R.drawable.l1_01,R.drawable.l1_02},{R.drawable.l2_00,R.drawable.l2_01,R.drawable.l2_02},{R.drawable.l3_00,R.drawable.l3_01,R.drawable.l3_02}};
	int [][] greencid={{R.drawable.l1_10,R.drawable.l1_11,R.drawable.l1_12},{R.drawable.l2_10,R.drawable.l2_11,R.drawable.l2_12},{R.drawable.l3_10,R.drawable.l3_11,R.drawable.l3_12}};
	int [][] bluecid={{R.drawable.l1_20,R.drawable.l1_21,R.drawable.l1_22},{R.drawable.l2_20,R.drawable.l2_21,R.drawable.l2_22},{R.drawable.l3_20,R.drawable.l3_21,R.drawable.l3_22}};
	int [][] redrid={{R.drawable.l1_30,R.drawable.l1_31,R.drawable.l1_32},{R.drawable.l2_30,R.drawable.l2_31,R.drawable.l2_32},{R.drawable.l3_30,R.drawable.l3_31,R.drawable.l3_32}};
	int [][] bluerid={{R.drawable.l1_40,R.drawable.l1_41,R.drawable.l1_42},{R.drawable.l2_40,R.drawable.l2_41,R.drawable.l2_42},{R.drawable.l3_40,R.drawable.l3_41,R.drawable.l3_42}};
	int [][] blackcid={{R.drawable.l1_50,R.drawable.l1_51,R.drawable.l1_52},{R.drawable.l2_50,R.drawable.l2_51,R.drawable.l2_52},{R.drawable.l3_50,R.drawable.l3_51,R.drawable.l3_52}};
	int [][] yellowmid={{R.drawable.l1_60,R.drawable.l1_61,R.drawable.l1_62},{R.drawable.l2_60,R.drawable.l2_61,R.drawable.l2_62},{R.drawable.l3_60,R.drawable.l3_61,R.drawable.l3_62}};
	/**
	 * Digit bitmaps indexed by the digit value, as paintScore uses them.
	 */
	int [] scoreid={R.drawable.scorec0,R.drawable.scorec1,R.drawable.scorec2,R.drawable.scorec3,R.drawable.scorec4,R.drawable.scorec5,R.drawable.scorec6,R.drawable.scorec7,R.drawable.scorec8,R.drawable.scorec9};
	int [] s_scoreid={R.drawable.scorep0,R.drawable.scorep1,R.drawable.scorep2,R.drawable.scorep3,R.drawable.scorep4,R.drawable.scorep5,R.drawable.scorep6,R.drawable.scorep7,R.drawable.scorep8,R.drawable.scorep9};
	int []starid={R.drawable.star0,R.drawable.star1,R.drawable.star2,R.drawable.star3,R.drawable.star4,R.drawable.star5};
	//game move
	public LiveObject[][] rect;
	/**
	 * The selection object: its type stays -1 so updateBoard runs the board machine, objx/objy is
	 * the selected cell, and state is 0 none, 1 selected, 2 sliding into a swap, 3 sliding back.
	 */
	public LiveObject sRect;
	/**
	 * Six trail stars, each holding x, y and a flag: 1 drawn, -2 hidden after the trail shrinks.
	 */
	public int[][] star;
	int[] num;
	/**
	 * 26 entries of name, x and y, set by initPos; setPos turns a negative name positive.
	 */
	int[][] pos;
	public Bitmap gameOverImage, I_2;
	Bitmap pop;
	int levelCount;
	int tpy;
	int canvasIndex=0;
	int muted;// 1 while sound is off
	/**
	 * Static, so it is shared by every instance of this view.
	 */
	public static int levelScore;// total score
	public int canIndex;

	Paint.FontMetrics fm;// 字体的高度和行高度
	/**
	 * Static and created lazily in onDraw; the static helpers doSetColorRgb, fillRect and drawRect
	 * use it, so they must not run before the first onDraw.
	 */
	public static Paint paint = null;

	/**
	 * Loads the fixed bitmaps from midlet.res and copies the screen size from midlet; the
	 * per-theme chocolate arrays stay empty until loadTheme runs.
	 */
	public IntroView1280(Context context,JingleJewels midlet) {
		super(context);
		redc = new Bitmap[3];
		greenc = new Bitmap[3];
		bluec = new Bitmap[3];
		redr = new Bitmap[3];
		bluer = new Bitmap[3];
		blackc = new Bitmap[3];
		yellowm = new Bitmap[3];
		imgstar = new Bitmap[6];
		score = new Bitmap[10];
		s_score = new Bitmap[10];
		this.midlet=midlet;
		w=midlet.w;
		h=midlet.h;
		r = new Random();
		btn_home=BitmapFactory.decodeResource(midlet.res, R.drawable.btn_menu);
		btn_pause=BitmapFactory.decodeResource(midlet.res, R.drawable.btn_pause);
		soundImg=BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
		logo=BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
		intro=BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
		menubg=BitmapFactory.decodeResource(midlet.res, R.drawable.menubg);
		btn1=BitmapFactory.decodeResource(midlet.res, R.drawable.but_1);
		btn2=BitmapFactory.decodeResource(midlet.res, R.drawable.but_2);
		levelup=BitmapFactory.decodeResource(midlet.res, R.drawable.cr);
		time=BitmapFactory.decodeResource(midlet.res, R.drawable.ptm);
		plus=BitmapFactory.decodeResource(midlet.res, R.drawable.scorecplus);
		grid=BitmapFactory.decodeResource(midlet.res, R.drawable.l1_bg);
		diamond=BitmapFactory.decodeResource(midlet.res, R.drawable.diamond);
		totallevel=BitmapFactory.decodeResource(midlet.res, R.drawable.t_l);
		totalscore=BitmapFactory.decodeResource(midlet.res, R.drawable.t_s);
		// These loops use the shared field i, as paintRect does, not a local counter.
		for (i=0;i<imgstar.length;i++) {
			imgstar[i]=BitmapFactory.decodeResource(midlet.res, starid[i]);
		}
		for (i=0;i<score.length;i++) {
			score[i]=BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}
		for (i=0;i<s_score.length;i++) {
			s_score[i]=BitmapFactory.decodeResource(midlet.res, s_scoreid[i]);
		}
		c0=BitmapFactory.decodeResource(midlet.res, R.drawable.c0);
		c1=BitmapFactory.decodeResource(midlet.res, R.drawable.c1);
		c2=BitmapFactory.decodeResource(midlet.res, R.drawable.c2);
		c3=BitmapFactory.decodeResource(midlet.res, R.drawable.c3);
		arrow=BitmapFactory.decodeResource(midlet.res, R.drawable.a);

		score=new Bitmap[10];
		for (i=0;i<score.length;i++) {
			score[i]=BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}
		this.setFocusable(true);
		timer = new Timer();
		// First tick after 100 ms, then every 100 ms, until onDetachedFromWindow cancels the
		// timer.
		timer.schedule(new RepaintTask(), 100, 100);
	}
	Bitmap levelup,time,plus,grid,diamond; 
	Bitmap c0,c1,c2,c3;
	Bitmap arrow;
	/**
	 * Runs on the Timer thread; holding the view's lock keeps a logic step from overlapping onDraw
	 * or a touch handler.
	 */
	public class RepaintTask extends TimerTask {

		@Override
		public void run() {
			synchronized (IntroView1280.this) {
				if (ingame==1) {
					cycle();
					// Time trial: msecond counts 17 down to 0, and on the tick after it reaches 0
					// changeTime removes 3 from gameTime, so the clock loses 3 every 18 ticks
					// (about 1.8 s); starting at 200 with no matches it empties in about 67 steps,
					// roughly two minutes.
					if (gameMode2==1) {
						if (msecond<=0) {
							changeTime(true);
							if (gameTime>0) {
								msecond=17;
							}else {
								msecond=0;
							}
						}else {
							msecond--;
						}
					}
				}
			}
			// Called on every tick, outside the lock and also in menus, so the splash bar and
			// loading text keep moving without input.
			postInvalidate();
		}

	}

	Timer timer;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}

	/**
	 * Builds the shared Paint on the first frame with the Impact font from assets, then delegates
	 * all drawing to paint(canvas).
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint ==null) {
			paint = new Paint();
			paint.setTypeface(Typeface.createFromAsset(JingleJewels.manager,"impact.ttf"));
			paint.setAntiAlias(true);
			paint.setTextSize(fontsize);
			fm = paint.getFontMetrics();
			setLongClickable(true);
		}
		paint(canvas);
	}

	/**
	 * ingame 0 draws the screen chosen by introState; ingame 1 draws the board chosen by gameMode,
	 * plus the pause overlay.
	 */
	public void paint(Canvas g) {
		switch (ingame) {
		case 0:
			switch (introState) {
			case 0:
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, w, h);
				// The splash bar grows 5 px per frame until it reaches 150 px, 30 frames or about
				// 3 s, then the sound prompt follows; count must be 0 on entry so the exact test
				// for 150 is reached.
				count+=5;
				drawBitmap(g, logo, w/2, h/2, HCENTER | VCENTER);
				doSetColorRgb(0, 0, 0);
				fillRect(g, w/2-75, h-20, 150,8);
				doSetColorRgb(255, 0, 0);
				fillRect(g, w/2-75, h-20, count,8);
				if (count==150) {
					introState=110;
					count=0;
				}
				break;
			case 1:
				drawBitmap(g, intro, 0, 0, LEFT | TOP);
				break;
			case 110:
				doSetColorRgb(255, 255, 255);
				fillRect(g, 0, 0, w, h);
				drawBitmap(g, soundImg, w/2, h/2, HCENTER | VCENTER);
				paint.setTextSize(fontsize);
				// Yes sits at the bottom left and No at the bottom right; the touch handler tests
				// only the bottom 2 * fontsize pixels and which half of the screen was hit.
				drawBtn(g, "Yes", 0, h-fontsize-fontsize*2, fontsize, fontsize);
				drawBtn(g, "No", w-(int)paint.measureText("No")-fontsize*2, h-fontsize-fontsize*2, fontsize, fontsize);
				break;
			case 2:
				//首页
				if (menuItems[2].equals("Sound Off")) {
					muted = 1;
					if (midlet.sound1 != null&& midlet.sound1.isPlaying()) {
						midlet.sound1.pause();
						muted = 0;
					}
				} else {
					muted = 0;
				}
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems,selectIndex, menusy);
				break;
			case 3:
				//game pause
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paintMenu(g, menuItems2,selectIndex, menusy+menuspace);
				break;


			case 10:
				//game model
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paintMenu(g, choose1,selectIndex, menusy+menuspace);
				break;

			// Screens opened from the main menu (introState = selectIndex + 10) keep the menu
			// drawn with the chosen entry highlighted, so those buttons stay tappable.
			case 11:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems,1, menusy);				
				paint.setTextSize(fontsize2);
				doSetColorRgb(255, 255, 255);
				paintString(g, InstructionsInfo, 439, 220, fontsize2);
				break;
			case 13:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);

				// The header baseline is at 225 + fontsize, and each of the five rows is fontsize
				// + 5 = 43 px below the one before.
				int y=225+fontsize+5;
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems,3, menusy);				
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(fontsize2);
				g.drawText("Top5",80, 225+fontsize, paint);
				g.drawText("Score", 439,225+fontsize, paint);
				for (int i = 0; i < 5; i++) {
					g.drawText((i+1)+"",80, y+fontsize, paint);
					g.drawText(midlet.topscore1[i]+"",439, y+fontsize, paint);
					g.drawLine(50, y+4, 738, y+4, paint);
					y+=fontsize+5;
				}		
				break;

			case 14:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems,4, menusy);		
				paint.setTextSize(fontsize2);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				// subst is 1 while getscore is running on its thread, so "Loading" shows until it
				// finishes.
				if (subst==0) {
					for (int i = 0; i < globalScores.length; i++) {
						g.drawText(globalScores[i], 439,205+(fontsize+1)*i+fontsize, paint);
						if (i<globalScores.length-1) {
							g.drawLine(50, 205+(fontsize+1)*i+fontsize+4, 738, 205+(fontsize+1)*i+fontsize+4, paint);
						}
					}
				}else {
					g.drawText("Loading",439, 205+fontsize*2, paint);
				}
				break;
			case 15:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems,5, menusy);
				doSetColorRgb(255, 255, 255);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Paint.Align.CENTER);
				paintString(g, AboutInfo, 439, 225, fontsize2);
				break;
			case 16:
				midlet.onDestroy();
				break;

			case 20:
				//choose theme
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				doSetColorRgb(255, 255, 255);
				g.drawText("Select A Theme", 1090, menusy+menuspace-40+fontsize+5, paint);
				paintMenu(g, choose2,selectIndex, menusy+menuspace);
				break;

			case 29:
				//You have passed
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				drawBitmap(g, totallevel, 439, 205, HCENTER | TOP);
				// Digits are spaced 2 * 16 px apart; dd 0 centres the number on x = 439.
				paintScore(g, score, 439, 205+totallevel.getHeight()+5, passLevelCount, 16, 0, false);
				drawBitmap(g, totalscore, 439, 205+totallevel.getHeight()+5+score[0].getHeight()+5,HCENTER | TOP);
				paintScore(g, score, 439, 205+totallevel.getHeight()+5+score[0].getHeight()+5+totalscore.getHeight(), levelScore, 16, 0, false);
				paintMenu(g, menuItems3,selectIndex, menusy+menuspace);
				break;
			case 30:
				drawBitmap(g, menubg, 0, 0, LEFT | TOP);
				doSetColorRgb(255, 255, 255);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Paint.Align.CENTER);
				// subst is set to 1 by subscore while the request is running.
				if (subst==0) {
					paintString(g, SubmitInfo, 439, 205+fontsize, fontsize+1);
				}else {
					g.drawText("Submiting", 439, 205+fontsize, paint);
				}
				paintMenu(g, menuItems4,selectIndex, menusy+menuspace);
				break;

			default:
				break;
			}
			break;
		case 1:
			// Music is paused on every game frame, so leaving the pause menu with sound enabled
			// stops it again.
			if (midlet.sound1 != null && midlet.sound1.isPlaying()) {
				midlet.sound1.pause();
				midlet.sound1pst = 0;
			}
			switch (gameMode) {
			case 0:
			case -100:

				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				drawBitmap(g, btn_pause, w, h, RIGHT | BOTTOM);
				// count rises in cycle after game over; the image loads at count 2 and is drawn
				// from 5 on.
				if (gameOver == -1) {
					if (count>=5) {
						drawBitmap(g, gameOverImage, w/2, h/2, HCENTER | VCENTER);
					}
				}
				break;
			case -1:
				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				break;

			default:
				break;
			}
			if (isPause) {
				doSetColorRgb(158, 158, 158);
				fillRect(g, 0, midlet.h/2, midlet.w, 20);
				doSetColorRgb(255, 255, 255);
				paint.setTextAlign(Paint.Align.CENTER);
				g.drawText("PAUSE", w/2, h/2+fontsize, paint);
			}
			break;

		default:
			break;
		}

	}
	/**
	 * Fill width is gameTime * barWidth / NextLevelScore, multiplying first to keep integer
	 * precision: with a 300 px bar and gameTime 195 the clip is 150 px; values above the target
	 * clamp to full and negatives to zero.
	 */
	void paintbar(Canvas g) {
		paintScore(g, s_score, 1044, 643, passLevelCount, 14, 0, false);
		paintScore(g, s_score, 1044, 493, levelScore, 14,0, false);
		if (gameTime>=0) {
			if (gameTime<=NextLevelScore) {
				// setClip saves the canvas, so restoreSetClip must run before anything else is
				// drawn.
				setClip(g, 857, 334, gameTime*time.getWidth()/NextLevelScore, 55);
			} else {
				setClip(g, 857, 334,time.getWidth(), 55);
			}
		}else {
			setClip(g, 857, 334,0, 55);
		}
		drawBitmap(g, time, 857, 334, LEFT | TOP);
		restoreSetClip(g);
		// The diamond marker follows the right edge of the fill.
		if (gameTime>=0) {
			if (gameTime<=NextLevelScore) {
				drawBitmap(g, diamond, gameTime*time.getWidth()/NextLevelScore+858, 336, HCENTER | BOTTOM);
			} else {
				drawBitmap(g, diamond, time.getWidth()+855, 336, HCENTER | BOTTOM);
			}
		}else {
			drawBitmap(g, diamond, 858, 336, HCENTER | BOTTOM);
		}
	}
	/**
	 * While startEnd is 1 only revealed cells are drawn; from 2 the full board is drawn with swap
	 * offsets and cell animation.
	 */
	void paintGameContent(Canvas g) {
		switch (startEnd) {
		case 1:
			switch (rdn) {
			case 1:
			case 3:
				paintColOneByOne(g);
				break;
			case 2:
				paintRowOneByOne(g);
				break;
			}
			break;
		case 2:
			paintRect(g);
			break;
		}
		paintStar(g);
		paintSelect(g);
		// The floating "+score" rises one pixel per frame from (sx, sy) for 40 frames after a
		// match.
		if (paintStar) {
			if (s_count > -40) {
				drawBitmap(g, plus, sx-62, sy+s_count+2, LEFT | TOP);
				paintScore(g, score, sx, sy+s_count,TempScore, 16, 0, false);
				s_count--;
				if (s_count == -Rect_w) {
				}
			}
		}
		switch (gameMode) {
		case 0:
			// The banner shows once the bar is full; gameChange starts the next level after
			// s_count has counted down to -50.
			if (gameTime>=NextLevelScore) {
				paintLevelUp(g);
			}
			break;
		case 1:
			if (completeScore >= 500) {//go next level
				paintLevelUp(g);
			}
			break;
		}
		if (gameOver == -2) {//gameover
			drawBitmap(g, gameOverImage, w/2, h/2, HCENTER | VCENTER);
		}
	}

	void paintLevelUp(Canvas g) {
		if (s_count > -60) {
			drawBitmap(g, levelup, w/2,  h/2, HCENTER | VCENTER);
			s_count--;
		}
	}

	/**
	 * Draws every revealed cell in column-major order; paintRowOneByOne draws the same cells in
	 * row-major order.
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
	 * Stars whose flag is 1 are drawn, with each index using its own bitmap.
	 */
	public void paintStar(Canvas g) {
		for (int i = 0; i < 6; i++) {
			if (star[i][2] == 1) {
				drawBitmap(g, imgstar[i], star[i][0], star[i][1], LEFT | TOP);
			}
		}
	}

	/**
	 * The c1 frame sits centred on the selected cell; during a swap c2 or c3 is drawn on the edge
	 * shared by the two cells, which is the bottom edge of the upper cell or the right edge of the
	 * left cell.
	 */
	public void paintSelect(Canvas g) {
		switch (sRect.state) {
		case 0:
			break;
		case 1:// 选中状态的图片显示
			drawBitmap(g, c1, px + Rect_w / 2+ sRect.objx * Rect_w , py + Rect_h / 2
					+ sRect.objy * Rect_h, HCENTER | VCENTER);
			break;
		case 2:
		case 3:// 动画
			switch (direction) {
			case 1:// 上
				drawBitmap(g, c2, px + Rect_w / 2+ sRect.objx * Rect_w , py + Rect_h
						+ sRect.objy * Rect_h, HCENTER | VCENTER);
				break;
			case 2:

				drawBitmap(g, c2, px + Rect_w / 2+lastx * Rect_w , py + Rect_h
						+ lasty * Rect_h, HCENTER | VCENTER);
				break;
			case 3:// 左
				drawBitmap(g, c3, px + Rect_w + sRect.objx * Rect_w ,py + Rect_h / 2
						+ sRect.objy * Rect_h, HCENTER | VCENTER);
				break;
			case 4:
				drawBitmap(g, c3, px + Rect_w + lastx * Rect_w , py + Rect_h / 2
						+ lasty * Rect_h, HCENTER | VCENTER);
				break;
			}
			break;
		}
	}

	/**
	 * The two cells in a swap slide toward each other by dxy; their types have not been exchanged
	 * yet, so each still draws from its starting cell until updateBoard swaps them at dxy >=
	 * Rect_w.
	 */
	public void paintRect(Canvas g) {
		boolean selected = direction > 0;
		int oldx = -1;
		int oldy = -1;
		// move the rect
		switch (direction) {
		case 0:
			break;
		case 1:// 上
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, dxy);
			RectPaint(g, lastx, lasty, 0, 0, -dxy);
			// oldx/oldy recompute the starting cell, which equals lastx/lasty, so the loop below
			// skips both sliding cells.
			oldx = sRect.objx;
			oldy = sRect.objy + 1;
			break;
		case 2:// 下
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, -dxy);
			RectPaint(g, lastx, lasty, 0, 0, dxy);
			oldx = sRect.objx;
			oldy = sRect.objy - 1;

			break;
		case 3:// 左
			RectPaint(g, sRect.objx, sRect.objy, 0, dxy, 0);
			RectPaint(g, lastx, lasty, 0, -dxy, 0);
			oldx = sRect.objx + 1;
			oldy = sRect.objy;

			break;
		case 4:// 右
			RectPaint(g, sRect.objx, sRect.objy, 0, -dxy, 0);
			RectPaint(g, lastx, lasty, 0, dxy, 0);
			oldx = sRect.objx - 1;
			oldy = sRect.objy;
			break;
		}
		// the other rects;
		for (i = 0; i < N; i++) {
			for (j = 0; j < N; j++) {
				if (selected) {
					if (((i == sRect.objx && j == sRect.objy)
							|| (i == oldx && j == oldy))) {
						continue;

					}
				}
				// Animated cells (selected or hinted) advance currentFrame every fourth paint,
				// running frames 0,1,2,1,0; the speed follows the drawing rate, not the logic
				// tick.
				if (rect[i][j].state == 1) {

					if (rect[i][j].totalFrame < 3) {
						rect[i][j].totalFrame++;

					} else {
						rect[i][j].currentFrame++;

						rect[i][j].totalFrame = 0;
					}
					// In normal mode the arrow sits above the hinted cell while nothing is
					// selected, bobbing up by totalFrame pixels.
					if (gameMode == 0&& i == nextRect_l && j == nextRect_h && sRect.state !=1) {
						drawBitmap(g, arrow, px + i * Rect_w + Rect_w / 2, py+ j * Rect_w - rect[i][j].totalFrame, HCENTER | BOTTOM);
					}
				}
				switch (rect[i][j].currentFrame) {
				case 0:
					RectPaint(g, i, j, 0, 0, 0);
					break;
				case 1:
				case 3:
					RectPaint(g, i, j, 1, 0, 0);
					break;
				case 2:
					RectPaint(g, i, j, 2, 0, 0);
					break;
				case 4:
					rect[i][j].currentFrame = 0;
					RectPaint(g, i, j, 0, 0, 0);
					break;
				}
			}
		}
	}

	/**
	 * Draws frame k of cell (i, j) centred in its square plus an offset: cell (1, 2) is centred at
	 * x = 35 + 84 + 42 = 161, y = 25 + 168 + 42 = 235. A type outside 1..7, such as a cleared
	 * negative type, draws nothing.
	 */
	void RectPaint(Canvas g, int i, int j, int k, int dx, int dy) {
		int x = dx + (px + Rect_w * i + Rect_w / 2);
		int y = dy + (py + Rect_h * j + Rect_h / 2);
		switch (rect[i][j].type) {
		case 1:
			drawBitmap(g, redc[k], x,  y, HCENTER | VCENTER);
			break;
		case 2:
			drawBitmap(g, greenc[k], x, y, HCENTER | VCENTER);
			break;
		case 3:
			drawBitmap(g, bluec[k], x, y, HCENTER | VCENTER);
			break;
		case 4:
			drawBitmap(g, redr[k], x, y, HCENTER | VCENTER);
			break;
		case 5:
			drawBitmap(g, bluer[k], x, y, HCENTER | VCENTER);
			break;
		case 6:
			drawBitmap(g, blackc[k], x, y, HCENTER | VCENTER);
			break;
		case 7:
			drawBitmap(g, yellowm[k], x, y, HCENTER | VCENTER);
			break;
		}
	}

	public void paintMap(Canvas g) {
		drawBitmap(g, grid, 0, 0, LEFT | TOP);
	}

	// draws a number with digit bitmaps
	public void paintScore(Canvas g, Bitmap[] img, int x, int y, int levelScore,
			int w, int dd, boolean x3) {
		// length is left holding the digit count for callers.
		length = 0;
		int w2 = 2 * w;
		int w4 = 4 * w;
		int sc = levelScore;
		// Zero gets its own branch because the digit-count loop below would give it length 0.
		if (sc == 0) {
			length = 1;
			if (x3) {
				int x1 = x;
				if (dd == 0) {
					x -= 2 * w;
				} else if (dd == -1) {
					x1 -= w2;
					x -= w4;

				} else if (dd == 1) {
					x += 2 * w;
				}
				drawBitmap(g, img[0], x1,y, LEFT | TOP);
				drawBitmap(g, img[0], x, y, LEFT | TOP);
			} else {
				if (dd == 0) {
					x -= w;
				} else if (dd == -1) {
					x += w;
				}
				drawBitmap(g, img[0], x, y, LEFT | TOP);
			}
		} else {
			// Counts digits: 345 gives length 3.
			while (sc > 0) {
				length++;
				sc = sc / 10;
			}
			sc = levelScore;
			// This branch uses the value as a bitmap index, so it needs a value of 0..9.
			if (x3) {
				x = x - dd *3* w;
				drawBitmap(g, img[0], x, y, HCENTER | TOP);
				drawBitmap(g, img[sc], x + 2*w, y, HCENTER | TOP);
			} else {
				int ten = 10;
				int lg = length;
				// Digits are drawn right to left, 2w apart. dd 0 centres the number: for 345 with
				// w = 16, x moves right by 16 and 5, 4, 3 are drawn at x+16, x-16, x-48. dd 1 puts
				// the first digit at x, and dd -1 puts the last digit at x - 2w.
				if (dd == 0) {
					x += (length - 1) * 2 * w - length * w;
				} else if (dd == -1) {
					x += (length - 1) * 2 * w - length * 2 * w;
				} else if (dd == 1) {
					x += (length - 1) * 2 * w;
				}
				while (lg >= 1) {
					int pNum;
					if (sc < 10) {
						pNum = sc;
					} else {
						pNum = sc % ten;
					}
					drawBitmap(g, img[pNum], x - (length - lg) * 2 * w, y, LEFT | TOP);

					sc = sc / ten;
					lg--;
				}
			}

		}

	}

	/**
	 * level must be 1..3, the theme picked on screen 20, because the tables are indexed by level -
	 * 1; it must run before the board is painted.
	 */
	void loadTheme() {
		int i;
		for (i = 0; i < redc.length; i++) {
			redc[i]=BitmapFactory.decodeResource(midlet.res, redcid[level-1][i]);
		}
		for (i = 0; i < greenc.length; i++) {
			greenc[i]=BitmapFactory.decodeResource(midlet.res, greencid[level-1][i]);
		}
		for (i = 0; i < bluec.length; i++) {
			bluec[i]=BitmapFactory.decodeResource(midlet.res, bluecid[level-1][i]);
		}
		for (i = 0; i < redr.length; i++) {
			redr[i]=BitmapFactory.decodeResource(midlet.res, redrid[level-1][i]);
		}
		for (i = 0; i < bluer.length; i++) {
			bluer[i]=BitmapFactory.decodeResource(midlet.res, bluerid[level-1][i]);
		}
		for (i = 0; i < blackc.length; i++) {
			blackc[i]=BitmapFactory.decodeResource(midlet.res, blackcid[level-1][i]);
		}
		for (i = 0; i < yellowm.length; i++) {
			yellowm[i]=BitmapFactory.decodeResource(midlet.res,yellowmid[level-1][i]);
		}
	}

	public int length;

	/**
	 * Box width is text width + 2w and height 2w + fontsize; the three nested outlines form a 3 px
	 * border.
	 */
	void drawBtn(Canvas g,String str,int x,int y,int w,int fontsize) {
		doSetColorRgb(61, 36, 24);
		fillRect(g, x, y, (int)paint.measureText(str)+w*2, w*2+fontsize);
		paint.setTextAlign(Paint.Align.LEFT);
		doSetColorRgb(255, 255, 255);
		g.drawText(str, x+w, fontsize/2+y+(w*2+fontsize)/2-2, paint);
		doSetColorRgb(158, 145, 139);
		drawRect(g, x, y, (int)paint.measureText(str)+w*2, w*2+fontsize);
		drawRect(g, x+1, y+1, (int)paint.measureText(str)+w*2-2, w*2+fontsize-2);
		drawRect(g, x+2, y+2, (int)paint.measureText(str)+w*2-4, w*2+fontsize-4);
	}
	/**
	 * Buttons are centred at x = 1090, with the parameter x giving the first button's top and
	 * menuspace (100 px) between buttons; index -1 highlights nothing. onTouchEvent tests the same
	 * geometry, so a layout change here must be matched there.
	 */
	public void paintMenu(Canvas g,String s[],int index,int x) {
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			if (i==index) {
				drawBitmap(g, btn2, 1090, x+menuspace*i, HCENTER | TOP);
				doSetColorRgb(0, 0, 0);
				g.drawText(s[i],1090, menuspace*i+x+25+fontsize,paint);
			}else {
				drawBitmap(g, btn1, 1090, x+menuspace*i, HCENTER | TOP);
				doSetColorRgb(255, 255, 255);
				g.drawText(s[i],1090, menuspace*i+x+25+fontsize,paint);
			}
		}

	}



	/**
	 * Centred lines z pixels apart, each baseline fontsize below its line top.
	 */
	public void paintString(Canvas g, String[] s,int x,int y,int z) {
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			g.drawText(s[i], x, i*z+y+fontsize,paint);
		}

	}

	// 游戏的主循环 游戏中情况和切换都在此处

	void cycle() {
		// Called on each tick while ingame is 1. After game over, count drives an end sequence:
		// the game-over bitmap loads at tick 2, and after 50 ticks (about 5 s) the level summary
		// opens; in normal mode a score of zero restarts the game at once.
		if (gameOver > 0) {
			gameChange();
		} else {
			if (gameMode2==1) {
				count++;
				if (count==2) {
					gameOverImage=null;
					gameOverImage=BitmapFactory.decodeResource(midlet.res, R.drawable.tgo);
				}else {
					if (count>50) {
						selectIndex=-1;
						introState=29;
						ingame=0;
					}						
				}
			}else if (gameMode2==0) {
				count++;
				if (count==2) {
					gameOverImage =null;
					gameOverImage=BitmapFactory.decodeResource(midlet.res, R.drawable.mgo);
				}else {
					if (count>50) {
						if (levelScore<=0) {
							publicGameInit();
						}else {
							selectIndex=-1;
							introState=29;
							ingame=0;
						}
						count=0;
					}
					
				}
			}										
		}
	}
	/**
	 * Entries are parsed as integers, so all five must hold numbers. A score better than the fifth
	 * replaces it and bubble sort restores descending order: 900,700,500,300,100 with 600 gives
	 * 900,700,600,500,300. The list is joined with "|" and saved through midlet.savedata.
	 */
	void checktopscore(){
		if (Integer.parseInt(midlet.topscore1[4])<finalScore) {
			midlet.topscore1[4]=finalScore+"";
			for (int i = 0; i < midlet.topscore1.length; i++) {
				int swaps=0;
				for (int j = 0; j < midlet.topscore1.length-i-1; j++) {
					if (Integer.parseInt(midlet.topscore1[j])<Integer.parseInt(midlet.topscore1[j+1])) {
						String temp=midlet.topscore1[j];
						midlet.topscore1[j]=midlet.topscore1[j+1];
						midlet.topscore1[j+1]=temp;
						swaps++;
					}
				}
				// A pass with no swaps means the list is sorted, so the sort stops early.
				if (swaps==0) {
					break;
				}
			}
			midlet.top5score="";
			for (int i = 0; i < midlet.topscore1.length; i++) {
				if (i<midlet.topscore1.length-1) {
					midlet.top5score+=midlet.topscore1[i]+"|";
				}else {
					midlet.top5score+=midlet.topscore1[i];
				}				
			}	
			midlet.savedata();
		}																					
	}

	/**
	 * Touch-down only records which button or cell is under the finger; touch-up acts on
	 * selectIndex. Events outside the view size are ignored, and the method always returns true so
	 * the rest of the gesture keeps arriving.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (x >= 0 && x <= w && y >= 0 && y <= h) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (ingame) {
				case 0:
					switch (introState) {
					case 2:
					case 11:
					case 13:
					case 14:
					case 15:
						selectIndex=-1;
						for (int i = 0; i < menuItems.length; i++) {
							// These screens all show the main menu, so the test uses its seven
							// button slots from menusy.
							if (Rect.isPointInRect(x, y, 1090-btn1.getWidth()/2, menusy+menuspace*i, btn1.getWidth(), menuspace)) {
								selectIndex=i;
								break;
							}
						}
						break;
					case 3:
						selectIndex=-1;
						for (int i = 0; i < menuItems2.length; i++) {
							if (Rect.isPointInRect(x, y, 1090-btn1.getWidth()/2, menusy+menuspace+menuspace*i, btn1.getWidth(), menuspace)) {
								selectIndex=i;
								break;
							}
						}
						break;
					case 10:
					case 29:
					case 30:
						selectIndex=-1;
						// Screens 10, 29 and 30 each show two buttons one slot lower, so
						// choose1.length serves all three.
						for (int i = 0; i < choose1.length; i++) {
							if (Rect.isPointInRect(x, y, 1090-btn1.getWidth()/2, menusy+menuspace+menuspace*i, btn1.getWidth(), menuspace)) {
								selectIndex=i;
								break;
							}
						}
						break;
					case 20:
						selectIndex=-1;
						for (int i = 0; i < choose2.length; i++) {
							if (Rect.isPointInRect(x, y, 1090-btn1.getWidth()/2, menusy+menuspace+menuspace*i, btn1.getWidth(), menuspace)) {
								selectIndex=i;
								break;
							}
						}
						break;
					}
					break;
				case 1:
					// Board taps count only while a game runs on a fully revealed board with no
					// star animation, count at 0 and the level not complete.
					if (gameOver==1 && startEnd==2) {
						if (!paintStar && count==0) {
							int can=0;
							switch (gameMode) {
							case 0:
								if (gameTime>=NextLevelScore) {
									can=1;
								}
								break;
							case 1:
								if (completeScore>=500) {
									can=1;
								}
								break;
							}
							// only tap inside the 8x8 board
							if (can==0 && x-px>=0 && x<px+Rect_w*N && y>=py && y<py+Rect_h*N) {
								// Integer division maps pixels to cells: a tap at (200, 300)
								// selects column (200-35)/84 = 1, row (300-25)/84 = 3.
								newobjx=(int)(x-px)/Rect_w;
								newobjy=(int)(y-py)/Rect_h;
								// First tap selects a cell, tapping it again deselects, and
								// another tap is measured by grid distance: a neighbour at
								// distance 1 requests a swap through isMove, while a farther or
								// diagonal cell (distance 2) becomes the new selection.
								if (sRect.state==0) {
									sRect.objx=newobjx;
									sRect.objy=newobjy;
									setFireKey();
								}else if (sRect.objx==newobjx && sRect.objy==newobjy) {
									sRect.state=0;
									setRectState(sRect.objx, sRect.objy, 0);
								}else {
									distance=0;
									newmoving=0;
									if (Math.abs(newobjx-sRect.objx)>=1) {
										distance+=Math.abs(newobjx-sRect.objx);
										if (newobjx>sRect.objx) {
											newmoving=4;
										}else {
											newmoving=3;
										}
									}
									if (Math.abs(newobjy-sRect.objy)>=1) {
										distance+=Math.abs(newobjy-sRect.objy);
										if (newobjy>sRect.objy) {
											newmoving=2;
										}else {
											newmoving=1;
										}
									}
									if (distance==1) {
										// neighbour tapped: swap with it
										isMove=newmoving;
									}else {
										sRect.state=0;
										setRectState(sRect.objx, sRect.objy, 0);
										sRect.objx=newobjx;
										sRect.objy=newobjy;
										setFireKey();
									}
								}
							}
						}
					}
					break;
				}
				break;
			// Actions fire on release, using the selectIndex recorded on touch-down.
			case MotionEvent.ACTION_UP:
				switch (ingame) {
				case 0:
					switch (introState) {
					case 1:
						introState=2;
						break;
					case 2:
					case 11:
					case 13:
					case 14:
					case 15:
						// Entry 6 exits, 4 starts the score download on a worker thread, 0 starts
						// or resumes according to its label, 2 toggles sound, and 1, 3 and 5 open
						// screens 11, 13 and 15.
						if (selectIndex==6) {
							midlet.onDestroy();
						}else if (selectIndex==4) {
							for (int i = 0; i < globalScores.length; i++) {
							}
							doGetAction(GetScore);
							introState=14;
						}else if (selectIndex==0) {
							// The label reads "Continue Game" after a pause, and then the game
							// resumes without being reset.
							if (menuItems[0].equals("Start Game")) {
								selectIndex=-1;
								introState=10;
							}else {
								ingame=1;
							}
						}else if (selectIndex==2) {
							if (menuItems[2].equals("Sound On")) {
								muted=1;
								menuItems[2]="Sound Off";
								try {
									midlet.sound1.pause();
									midlet.sound1pst=0;
								} catch (Exception e) {
								}
							}else {
								muted=0;
								menuItems[2]="Sound On";
								midlet.playsound1();
							}
						}else if (selectIndex>=0) {
							if (selectIndex==1) {
								tpy=InstructionsInfo.length*(fontsize+1);
							}
							introState=selectIndex+10;
						}
						break;
					// Pause menu: continue, new game through mode select, main menu, or exit.
					case 3:
						switch (selectIndex) {
						case 0:
							try {
								midlet.sound1.pause();
								midlet.sound1pst=0;
							} catch (Exception e) {
							}
							ingame=1;
							break;
						case 1:
							selectIndex=-1;
							introState=10;
							break;
						case 2:
							selectIndex=-1;
							introState=2;
							break;
						case 3:
							midlet.onDestroy();
							break;
						}
						break;
					case 10:
						if (selectIndex>=0) {
							// Index 0 is normal mode and 1 is time trial.
							gameMode2=selectIndex;
							selectIndex=-1;
							introState=20;
						}
						break;
					case 20:
						if (selectIndex>=0) {
							if (midlet.sound1.isPlaying()) {
								midlet.sound1.pause();
							}
							// A new game resets score and level count; the theme bitmaps load
							// before publicGameInit, so they exist by the time ingame becomes 1.
							levelScore=0;
							passLevelCount=1;
							gameMode=0;
							gameOver=1;
							gameState=2;
							level=selectIndex+1;
							loadTheme();
							publicGameInit();
						}
						break;
					case 29:
						// Restoring the label makes the main menu start a fresh game; both choices
						// record the score in the top five first.
						menuItems[0]="Start Game";
						menuItems1[0]="Start Game";
						switch (selectIndex) {
						case 0:
							finalScore=levelScore;
							checktopscore();
							selectIndex=-1;
							introState=30;
							break;
						case 1:
							finalScore=levelScore;
							checktopscore();
							selectIndex=-1;
							introState=10;
							break;
						}
						break;
					case 30:
						// While subst is 1 the submission is still running and taps are ignored.
						if (subst==0) {
							switch (selectIndex) {
							case 0:
								midlet.showDialog(3);
								break;
							case 1:
								selectIndex=-1;
								introState=2;
								break;
							}
						}
						break;
					case 110:
						// The bottom strip is split in half: the left half enables music, the
						// right half mutes it and relabels the menu entry.
						if (y>=h-fontsize*2) {
							if (x<w/2) {
								muted=0;
								try {
									midlet.playsound1();
								} catch (Exception e) {
								}
								introState=1;
							}else {
								muted=1;
								menuItems[2]="Sound Off";
								introState=1;
							}
						}
						break;
					}
					break;
				case 1:
					// The pause button occupies its bitmap's size in the bottom-right corner;
					// pausing opens screen 3 and restarts music if sound is on.
					if (x>=w-btn_pause.getWidth() && y>=h-btn_pause.getHeight()) {
						selectIndex=-1;
						menuItems[0]="Continue Game";
						menuItems1[0]="Continue Game";
						introState=3;
						ingame=0;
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
	 * Back returns from submenus to the main menu, from theme select to mode select, and during
	 * play opens the pause menu as the pause button does.
	 */
	synchronized void KeyBack() {
		switch (ingame) {
		case 0:
			switch (introState) {
			case 10:
			case 11:
			case 13:
			case 14:
			case 15:
				selectIndex=-1;
				introState=2;
				break;
			case 20:
				selectIndex=-1;
				introState=10;
				break;
			}
			break;
		case 1:
			selectIndex=-1;
			menuItems[0]="Continue Game";
			menuItems1[0]="Continue Game";
			introState=3;
			ingame=0;
			if (menuItems[2].equals("Sound On")) {
				midlet.playsound1();
			}
			break;
		}
	}

	// 判断 x1... 与 x2... 之间的矩形关系
	boolean isCollidingWith2(int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2) {

		// Edges are inclusive, so boxes that only touch count as colliding: (0,0,10,10) and
		// (10,0,5,5) return true.
		return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
	}

	int setN(int type) {

		switch (type + 1) {
		case 1:
			return 6;
		case 2:
			return 1;
		case 3:
			return 12;
		case 4:
			return 3;
		case 5:
			return 3;
		case 6:
			return 1;
		default:
			return 0;
		}
	}

	boolean CanputNew(int ix, int iy) {
		// True while num[iy] is still below ix.
		return num[iy] < ix;
	}

	void putNew(int c, int index) {
		// Marks the next pos slot named -(index + 1) and raises the counters.
		setPos(index + 1);
		num[index]++;
		isFull++;
	}

	void setPos(int num) {
		// Flips the first entry whose name is -num to +num; repeated calls take later matching
		// entries, and nothing changes once none are left.
		for (int i = 0; i < pos.length; i++) {
			if (pos[i][0] + num == 0) {
				pos[i][0] = num;
				break;
			}
		}
	}

	int getLength() {
		// A step function of the total score in 500-point bands from 1500: 1200 gives 0, 2700
		// gives 3, and 4000 or more gives 6.
		if (levelScore < 1500) {
			return 0;
		} else if (levelScore < 2000) {
			return 1;
		} else if (levelScore < 2500) {
			return 2;
		} else if (levelScore < 3000) {
			return 3;
		} else if (levelScore < 3500) {
			return 4;
		} else if (levelScore < 4000) {
			return 5;
		}
		return 6;
	}

	void setGameState(int i) {
		gameState = i;
	}

	void setFireKey() {
		// Selecting stops the hint animation on the hinted cell and starts it on the selected one;
		// when a cell is already selected, the call deselects it.
		if (sRect.state == 0) {
			setSurePos();
			if (rect[nextRect_l][nextRect_h].state == 1) {// 去掉设置的下一个目标 选中目标赋予
				setRectState(nextRect_l, nextRect_h, 0);
				nextRectCount = 0;
			}
			setRectState(sRect.objx, sRect.objy, 1);
		} else if (sRect.state == 1) {
			sRect.state = 0;
			setRectState(sRect.objx, sRect.objy, 0);
		}
	}

	public void changeTime(boolean isDraw_bg_wall) {
		// The clock only drops in time trial, on a revealed board, and while gameTime is strictly
		// between 0 and the target; a full bar freezes it.
		if (gameState==2) {
			if (gameMode==0) {
				if (gameMode2==1) {
					if (startEnd==2) {
						if (isDraw_bg_wall) {
							if (gameTime>0) {
								if (gameTime<NextLevelScore) {
									gameTime=gameTime-3;
								}
							}							
						}
					}					
				}
			}
		}
	}

	/**
	 * The canvas is saved before clipping so restoreSetClip can undo the clip; calls must come in
	 * pairs.
	 */
	public static void setClip(Canvas c,int x,int y,int W,int H) {
		c.save();
		c.clipRect(x,  y,  x+W,  y+H);
	}
	public static void restoreSetClip(Canvas c) {
		c.restore();
	}


	public static void doSetColorRgb(int r,int g,int b){
		paint.setColor(Color.rgb(r, g, b));
	}
	public static void fillRect(Canvas c,int x,int y,int w,int h){
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(x, y, x+w, y+h, paint);
	}
	public static void drawRect(Canvas c,int x,int y,int w,int h){
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x+w, y+h, paint);
	}

	/**
	 * Turns an anchor point into the bitmap's top-left corner: HCENTER | VCENTER subtracts half
	 * the width and height, RIGHT | BOTTOM the full width and height.
	 */
	void drawBitmap(Canvas g,Bitmap bm,int x,int y,int align){
		switch(align){
		case HCENTER | TOP:
			g.drawBitmap(bm, x-bm.getWidth()/2, y, paint);
			break;
		case LEFT | TOP:
			g.drawBitmap(bm, x, y, paint);
			break;
		case RIGHT | TOP:
			g.drawBitmap(bm, x-bm.getWidth(), y, paint);
			break;
		case HCENTER | VCENTER:
			g.drawBitmap(bm, x-bm.getWidth()/2, y-bm.getHeight()/2, paint);
			break;
		case LEFT | VCENTER:
			g.drawBitmap(bm, x, y-bm.getHeight()/2, paint);
			break;
		case RIGHT | VCENTER:
			g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight()/2, paint);
			break;
		case HCENTER | BOTTOM:
			g.drawBitmap(bm, x-bm.getWidth()/2, y-bm.getHeight(), paint);
			break;
		case LEFT | BOTTOM:
			g.drawBitmap(bm, x, y-bm.getHeight(), paint);
			break;
		case RIGHT | BOTTOM:
			g.drawBitmap(bm, x-bm.getWidth(), y-bm.getHeight(), paint);
			break;
		}
	}
	/**
	 * Progress toward the next level: it starts at 0 in normal mode and at 200 in time trial,
	 * grows by 15 per cleared run, and in time trial also drains through changeTime.
	 */
	public int gameTime;
	public int msecond;
	int introState;
	public int gameState;
	public int completeScore;
	public int lastGameState;

	/**
	 * Resets counters, builds a fresh board and switches the view into play.
	 */
	public void publicGameInit() {
		count = 0;
		count1 = 0;
		levelScore = 0;
		GameObjectInit();
		gameState = 2;
		ingame=1;
	}
	public void initGameControl() {
		// Old references are dropped and garbage collection requested before the new board is
		// allocated.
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
	 * Fills the board with random hidden cells and sets startEnd to 1, so OneByOne reveals them
	 * before play; state 2 makes the first update after the reveal check for matches.
	 */
	public void gameAgainInit() {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				initLiveRect(j, i);
			}
		}
		startEnd = 1;
		initSelectRect();
		nextMove=-1;
		state = 2;
		initStar();
		rdn = getRandom(3);
		rdn=2;
		if (gameMode2==0) {
			gameTime=0;
		}else {
			gameTime = 200;
		}
		gameState=2;
		s_count=0;
		completeScore=0;	
	}

	void initLiveRect(int i, int j) {
		// Order matters: the random type is chosen first, checkType then compares it with
		// neighbours already generated, and the cell is hidden last.
		initRectPro(i, j);
		initRect(i, j);
		checkType(i, j);
		setRectInit(i, j);
	}

	/**
	 * Fills the 26 pos entries with a name and x, y: some are listed by index, the rest follow
	 * getIxIy lines.
	 */
	void initPos() {
		for (int i = 0; i < pos.length; i++) {
			int posX=0,posY=0,posName=0;
			switch(i){
			case 2:
				posName=-2;
				posX=20;
				posY=97;			
				break;
			case 5:
				posName=-6;
				posX=147;
				posY=23;			
				break;

			case 6:
				posName=-5;
				posX=91;
				posY=92;
				break;
			case 19:
				posName=-5;
				posX=124;
				posY=180;
				break;
			case 7:
				posName=-4;
				posX=38;
				posY=113;
				break;
			case 18:
				posName=-4;
				posX=164;
				posY=163;
				break;
			case 20:
				posName=-4;
				posX=84;
				posY=204;
				break;
			case 8:
				posName=-5;
				posX=-15;
				posY=132;			
				break;
			case 10:
				posName=-1;
				posX=120;
				posY=130;			
				break;	
			case 21:
				posName=-1;
				posY=222;			
				posX=-17;
				break;
			case 22:
				posName=-1;
				posX=30;
				posY=245;			
				break;
			case 23:
				posName=-1;
				posX=80;
				posY=255;			
				break;
			case 24:
				posName=-1;
				posX=135;
				posY=245;			
				break;
			case 25:
				posName=-1;
				posX=180;
				posY=235;			
				break;
			default:
				posName=-3;
				if (i==0||i==1) {
					posX=getIxIy(80, 0, i, -18);
					posY=getIxIy(66, 0, i, 8);
				}else {
					if (i==3||i==4) {
						posX=getIxIy(10, 3, i, -18);
						posY=getIxIy(93, 3, i, 8);
					}else {
						if (i>=11&&i<=16) {
							posX=getIxIy(116, 11, i, -20);
							posY=getIxIy(139, 11, i, 10);
						}else {
							if (i==9||i==17) {
								posX=getIxIy(180, 9, i==9?9:10, 20);
								posY=getIxIy(130, 9, i==9?9:10, 8);
							}
						}
					}
				}
				break;
			}
			pos[i][0]=posName;
			pos[i][1]=posX;
			pos[i][2]=posY;
		}
	}
	int getIxIy(int IxIy,int fit,int index,int x){
		// A linear offset: with getIxIy(116, 11, 13, -20), entry 13 gets x = 116 + 2 * -20 = 76.
		return IxIy+(index-fit)*x;
	}
	int getRandom(int it) {
		// Masking the sign bit keeps the value non-negative, so the result is 1..it; getRandom(8)
		// - 1 picks a column 0..7.
		return (random.nextInt() & Integer.MAX_VALUE) % it + 1;
	}

	void initStar() {
		// Hides every star and resets the trail counters, so no match animation survives into a
		// new board.
		for (int i = 0; i < star.length; i++) {
			star[i][2] = 0;
		}
		starCount = 0;
		endStar = 0;
		paintStar = false;
	}

	void initSelectRect() {
		// The type -1 makes updateBoard run the board machine, and frameTime 100 limits that to
		// one update per 100 ms.
		sRect.state = 0;
		sRect.type = -1;
		sRect.frameTime = 100;
		sRect.objy = 0;
		sRect.objx = 0;
	}


	void initRectPro(int i, int j) {
		rect[i][j].currentFrame = 0;
	}

	void initRect(int i, int j) {
		rect[i][j].objx = i;
		rect[i][j].objy = j;
		setRectState(i, j, 0);
		// A random type 1..7.
		rect[i][j].type = (random.nextInt() & Integer.MAX_VALUE) % 7 + 1;
	}

	void setRectState(int i, int j, int m) {
		rect[i][j].state = m;
		// Resetting both frame counters restarts the cell's animation from frame 0.
		rect[i][j].currentFrame = 0;
		rect[i][j].totalFrame = 0;
	}

	void setRectInit(int i, int j) {
		rect[i][j].visible = -1;
	}

	boolean checkType(int i, int j) {
		// Cells are generated row by row, left to right, so the two cells above and the two to the
		// left already exist. A match with the two above bumps the type; if the two to the left
		// also match, it is bumped again and the cells above are checked once more, e.g. 3 above
		// 3,3 becomes 4.
		if (j >= 2) {
			return check(i, i, j - 1, j - 2, i, j) | (i >= 2 && check(i - 1, i - 2, j, j, i, j) && check(i, i, j - 1, j - 2, i, j));
		} else if (i >= 2) {
			return check(i - 1, i - 2, j, j, i, j);
		} else {
			return false;
		}
	}

	// bumps the type of (w,h) when it would form a row of three
	boolean check(int i, int j, int i2, int j2, int w, int h) {
		// Compares rect[i][i2] and rect[j][j2] with rect[w][h] and, when both match, raises its
		// type by one, wrapping 7 to 1; returns whether it changed anything.
		boolean isRight = true;
		if (rect[i][i2].type == rect[w][h].type
				&& rect[j][j2].type == rect[w][h].type) {
			rect[w][h].type++;
			rect[w][h].type = rect[w][h].type > 7 ? 1 : rect[w][h].type;
		} else {
			isRight = false;
		}
		return isRight;
	}


	/**
	 * While startEnd is 1, each tick reveals one cell; from 2 it steps the star trail and then the
	 * board, level end and hint timer for the current mode.
	 */
	public void gameChange() {
		switch (startEnd) {
		case 1:
			OneByOne();
			break;
		case 2:
			if (paintStar) {

				if (endStar < star.length) {
					// During growth star 0 moves by a fixed step up and right and every other star
					// copies the one before it, so a trail forms behind it.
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

				} else {
					// After six steps the positions keep shifting back and one star per step is
					// hidden, starting from index 0.
					if (endStar < star.length * 2) {
						for (int k = 5; k >= endStar - 6 + 1; k--) {
							star[k][0] = star[k - 1][0];
							star[k][1] = star[k - 1][1];
						}
						star[endStar - 6][2] = -2;
						star[endStar - 6][0] = 0;
						star[endStar - 6][1] = 0;
						endStar++;
					}
				}
				starCount = 0;
				// After 12 ticks the animation ends; checkMatches and board taps wait on
				// paintStar, so this also releases the board.
				if (endStar >= 12) {
					paintStar = false;
					endStar=0;
					starCount=0;
				}
			}
			switch (gameMode2) {
			case 0:
				change(sRect);
				if (gameTime>=NextLevelScore) {
					if (s_count <= -50) {
						passLevelCount++;
						startEnd = 1;
						gameAgainInit();
					}
				} else {
					// The hint only starts once nothing has been selected for more than 100 ticks
					// and the board is not refilling a column.
					if (nextRectCount>100&&sRect.state != 1) {
						if (rect[nextRect_l][nextRect_h].state==0) {
							setRectState(nextRect_l, nextRect_h, 1);
						}							
					} else {
						if (sRect.state != 1
								&& state != 4) {// if you not move the rect the next rect
							// need not to change
							nextRectCount++;
						} else {
							nextRectCount=0;
						}
					}
				}
				break;
			case 1:
				change(sRect);
				// When the clock is empty gameOver is set to -1, and cycle runs the game-over
				// sequence from count 0.
				if (gameTime <= 0) {//gameover
					gameOver = -1;
					count = 0;
				}else{
					if (gameTime>=NextLevelScore) {
						if (s_count <= -50) {
							passLevelCount++;
							startEnd = 1;
							gameAgainInit();
						}
					} else {
						if (nextRectCount>100&&sRect.state != 1) {
							if (rect[nextRect_l][nextRect_h].state==0) {
								setRectState(nextRect_l, nextRect_h, 1);
							}							
						} else {
							if (sRect.state != 1
									&& state != 4) {// if you not move the rect the next rect
								// need not to change
								nextRectCount++;
							} else {
								nextRectCount=0;
							}
						}
					}
				}				
				break;
			}
			break;
		}
	}

	int startRow;

	/**
	 * With rdn 2, each call reveals the first hidden cell in column-major order, rotating the
	 * types in rows 0..j of that column as it appears, and returns; 64 calls reveal the board, and
	 * the next call finds none and sets startEnd to 2.
	 */
	void OneByOne() {
		int j = 0;
		switch (rdn) {
		case 1: {
			int i;
			for (i = 0; i < N; i++) {
				for (j = 0; j < N; j++) {
					if (lastx <= 5) {
						lastx++;
						return;
					}
					for (int m = j; m >= 0; m--) {
						if (rect[i][m].visible < 0) {
							rect[i][m].visible = 1;
						}
						if (m == 0) {
							rect[i][m].type = rect[i][7 - j].type;
							lastx = 0;
						} else {
							rect[i][m].type = rect[i][m - 1].type;
						}
						lastx = 0;
					}
				}
			}
			if (i == N && j == N) {
				startEnd = 2;
				lastx=0;
			}
			break;
		}
		case 2: {
			int i;
			for (i = 0; i < N; i++) {
				for (j = 0; j < N; j++) {
					if (rect[i][j].visible < 0) {
						rect[i][j].visible = 1;
						for (int k = j; k >= 0; k--) {
							if (k == 0) {
								changeRectPro(i, k, i, 7 - j);
							} else {
								changeRectPro(i, k, i, k - 1);
							}
						}
						return;
					}
				}
			}

			if (i == N && j == N) {
				startEnd = 2;
			}
			break;
		}
		}
	}

	public void setNext(int a, int b) {
		// Stores the hinted cell and sets nextMove so checkMatches stops searching; the idle
		// counter restarts.
		nextRect_h = b;
		nextRect_l = a;
		nextMove = 1;
		nextRectCount=0;
	}

	void setStar(int a, int b) {
		// Only the first match of a star animation starts a trail: star 0 is placed at (84a + 46,
		// 84b + 69), e.g. (214, 321) for cell (2, 3), and the floating score and sound start
		// there.
		if (paintStar == false) {
			star[0][0] = this.Rect_w * a + 18 + 28;
			star[0][1] = this.Rect_w * b + 64 + 5;
			star[0][2] = 1;
			setScorePos(star[0][0], star[0][1]);
			paintStar = true;
			if (muted==0) {
				try {
					midlet.soundplay(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	void setScorePos(int a3, int b3) {
		// Restarts the floating-score countdown 10 px above the star.
		s_count = 0;
		sx = a3;
		sy = b3 - 10;

	}

	boolean countCol(int j2) {

		// count is the run length minus one, so 2 or more means three or more equal cells from
		// startRow to startRow + count; their types are negated so moveRect drops them.
		if (count >= 2) {
			for (int j = startRow; j <= startRow + count; j++) {
				rect[j2][j].type *= -1;
			}
			setStar(j2, startRow);
			setGameScore(count);
			return true;
		}
		return false;
	}

	boolean countRow(int j2) {
		// Only positive types are negated here, so cells already cleared by a column run keep
		// their mark.
		if (count >= 2) {
			for (int j = startRow; j <= startRow + count; j++) {
				if (rect[j][j2].type > 0) {
					rect[j][j2].type *= -1;
				}
			}
			setStar(startRow, j2);
			setGameScore(count);
			return true;
		}
		return false;
	}

	void setGameScore(int level) {
		// The parameter is the run's count: three in a row (count 2) scores 15, four scores 20,
		// five 25; the bar always gains 15 regardless of length.
		TempScore = (level - 2) * 5 + 15;
		completeScore += TempScore;
		levelScore += TempScore;
		gameTime += 15;
	}

	boolean checkMatches() {
		// Scans columns, then rows. A run grows while the next type is equal or its exact
		// negative, so a cell already cleared still continues a run of its type. At each run end a
		// hint is probed, if none is set, before the run is scored.
		boolean canchange = false;
		// columns
		for (int i = 0; i < N; i++) {
			int temptype = rect[i][0].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (temptype != rect[i][j].type
						&& rect[i][j].type + temptype != 0) {
					// look for a possible move to hint at
					if (nextMove==-1) {
						if (count==0) {
							if (j+1<N && rect[i][j+1].type==temptype) {
								if (j+2<N && rect[i][j+2].type==temptype) {
									setNext(i, j);
								}else if (i-1>=0 && rect[i-1][j].type==temptype) {
									setNext(i-1, j);
								}else if (i+1<N && rect[i+1][j].type==temptype) {
									setNext(i+1, j);
								}
							}
						}else if (count==1) {
							if (i-1>=0 && j-3>=0 && rect[i-1][j-3].type==temptype) {
								setNext(i-1, j-3);
							}else if (i-1>=0 && rect[i-1][j].type==temptype) {
								setNext(i-1, j);
							}else if (j-4>=0 && rect[i][j-4].type==temptype) {
								setNext(i, j-4);
							}else if (j+1<N && rect[i][j+1].type==temptype) {
								setNext(i, j+1);
							}else if (i+1<N && j-3>=0 && rect[i+1][j-3].type==temptype) {
								setNext(i+1, j-3);
							}else if (i+1<N && rect[i+1][j].type==temptype) {
								setNext(i+1, j);
							}
						}
					}
					// Once a run has been cleared, the next run end returns, so each call clears
					// at most one run; updateBoard alternates dropping and checking until nothing
					// matches.
					if (canchange) {
						return canchange;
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
		}
		// rows
		for (int i = 0; i < N; i++) {

			int temptype = rect[0][i].type;
			resetRun();
			for (int j = 1; j < N; j++) {

				if (temptype != rect[j][i].type
						&& rect[j][i].type + temptype != 0) {
					if (nextMove==-1) {
						if (count==0) {							
							if (j+1<N && rect[j+1][i].type==temptype) {
								if (j+2<N && rect[j+2][i].type==temptype) {
									setNext(j-1, i);
								}else if (i-1>=0 && j+1<N && rect[j][i-1].type==temptype) {
									setNext(j, i-1);
								}else if (i+1<N && j+1<N && rect[j][i+1].type==temptype) {
									setNext(j, i+1);
								}
							}								
						}else if (count==1) {
							if (j-4>=0 && rect[j-4][i].type==temptype) {
								setNext(j-4, i);
							}else if (j+1<N && rect[j+1][i].type==temptype) {
								setNext(j+1, i);
							}else if (i+1<N && rect[j][i+1].type==temptype) {
								setNext(j, i+1);
							}else if (i+1<N && j-3>=0 && rect[j-3][i+1].type==temptype) {
								setNext(j-3, i+1);
							}else if (i-1>=0 && rect[j][i-1].type==temptype) {
								setNext(j, i-1);
							}else if (i-1>=0 && j-3>=0 && rect[j-3][i-1].type==temptype) {
								setNext(j-3, i-1);
							}
						}
					}
					if (canchange) {
						return canchange;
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
				return canchange;
			}
			if (countRow(i)) {
				canchange = true;
			}
		}
		// count goes back to 0 here because it is shared with the tap guard in onTouchEvent.
		resetRun();
		return canchange;
	}

	void resetRun() {
		count = 0;
		startRow = 0;
	}

	// change to rect type and m
	public void change(LiveObject object) {
		// Limits board updates to one per object.frameTime ms, measured from the last update.
		if (System.currentTimeMillis() - object.changeTime >= object.frameTime) {
			updateBoard(object);
			object.changeTime = System.currentTimeMillis();
		}
	}

	/**
	 * gameOver 1 lets cycle run gameChange; pos is only set up when gameMode is 1.
	 */
	public void GameObjectInit() {
		levelScore = 0;
		gameOver = 1;
		initGameControl();
		gameAgainInit();
		if (gameMode==1) {
			initPos();
			isFull = 0;
		}
		System.out.println("game init...");
	}

	public void updateBoard(LiveObject object) {
		// Only the selection object (type -1) drives the board. With nothing selected it runs the
		// refill cycle: state 1 drops cleared cells, 2 looks for matches, 3 and 4 handle a board
		// with none. A selected object turns a requested move into a slide, a check, and a slide
		// back when the swap matched nothing.
		switch (object.type) {
		case -1:
			if (object.state == 0) {
				RectMove();
				switch (state) {
				case 1:
					moveRect();
					break;
				case 2:
					if (!paintStar) {
						if (checkMatches()) {// if matches were cleared
							state = 1;
						} else {
							state = 3;
						}
					}
					break;

				case 3:
				case 4:
					// While a hint exists the player still has a move and nothing happens;
					// otherwise one random column is marked cleared and refilled one cell per
					// update.
					if (nextMove==-1) {
						switch (gameMode2) {
						case 0:
							if (first) {
								if (state==3) {
									state=4;
									randomCol=getRandom(N)-1;
									for (int k = 0; k < N; k++) {
										rect[randomCol][k].type=-1;
									}
								}else {
									if (state==4) {
										if (changeOneCol()) {
											state=2;
											first=false;
										}
									}
								}
							}else {
								gameOver = -1;
								first=true;
							}		
							break;
						case 1:
							if (gameTime >= 0) {
								if (state==3) {
									state=4;
									randomCol=getRandom(N)-1;
									for (int k = 0; k < N; k++) {
										rect[randomCol][k].type=-1;
									}
								}else {
									if (state==4) {
										if (changeOneCol()) {
											state=2;
										}
									}
								}
							}
							break;
						}
					}
					break;
				default:

					break;
				}
			} else {
				if (object.state == 1) {
					// RectMove wraps around the board edge, so a swap that would leave the board
					// is cancelled here using the starting cell.
					if (isMove > 0) {
						state = 1;
						nextMove=-1;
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
							if (lasty == 7) {
								cg = false;
							}
							break;
						case 3:
							if (lastx == 0) {
								cg = false;
							}
							break;
						case 4:
							if (lastx == 7) {
								cg = false;
							}
						}
						if (cg) {
							object.state = 2;
						} else {

							isMove = 0;
							object.state = 0;
							direction = 0;
						}

					}
				} else if (object.state == 2) {// move 
					// After 12 steps of 7 px the types are exchanged; if no run forms, state 3
					// slides the cells back.
					if (dxy >= Rect_w) {
						changeRectPro(sRect.objx, sRect.objy, lastx, lasty);

						if (checkMatches()) {// if can check and delet it

						} else {
							object.state = 3;
							break;
						}
						isMove = 0;
						object.state = 0;
						direction = 0;
						dxy = 0;
					} else {
						dxy += 7;
					}
				} else if (object.state == 3) { // back
					if (dxy <= 0) {
						// The slide back has ended, so the exchange is undone.
						changeRectPro(lastx, lasty, sRect.objx, sRect.objy);
						isMove = 0;
						object.state = 0;
						direction = 0;
					} else {
						dxy -= 7;
					}
				}
			}

			break;
		}
	}
	boolean changeOneCol(){
		// Finds the topmost cleared cell in the column, moves it up to row 0 by swapping, and
		// gives row 0 a random type. It returns false after each single refill and true once the
		// column has no cleared cell.
		for (int i = 0; i < N; i++) {
			if (rect[randomCol][i].type<0) {
				for (int j = i; j >= 0; j--) {
					if (j==0) {
						initRect(randomCol, j);
						break;
					}else {
						changeRectPro(randomCol, j, randomCol, j-1);
					}											
				}
				return false;
			}
		}
		return true;
	}

	void RectMove() {
		// Moves the selection one cell in the isMove direction, wrapping at the edges (row 0
		// upward becomes row 7). When a cell is selected it also stops both cells' animation and
		// records the direction for painting.
		switch (isMove) {
		case 0:
			break;
		case 1:
			sRect.objy--;
			sRect.objy = sRect.objy >= 0 ? sRect.objy : N - 1;
			break;
		case 2:
			sRect.objy++;
			sRect.objy = sRect.objy > N - 1 ? 0 : sRect.objy;
			break;
		case 3:
			sRect.objx--;
			sRect.objx = sRect.objx >= 0 ? sRect.objx : N - 1;
			break;
		case 4:
			sRect.objx++;
			sRect.objx = sRect.objx > N - 1 ? 0 : sRect.objx;
			break;
		}
		if (sRect.state == 1) {
			setRectState(sRect.objx, sRect.objy, 0);
			setRectState(lastx, lasty, 0);
			direction = isMove;
		}
	}

	// drops the column above one cleared rect per call
	void moveRect() {
		// Scanning columns, the first cleared cell has the cells above it shifted down and a
		// random type put at the top, then the call returns. Once none remain, state returns to 2
		// and a stale hint is dropped so checkMatches searches again.
		int i;
		int j = 0;
		for (i = 0; i < N; i++) {
			for (j = 0; j < N; j++) {
				if (rect[i][j].type < 0) {
					for (int k = j; k >= 0; k--) {
						if (k == 0) {
							initRect(i, k);
							break;
						} else {
							rect[i][k].type = rect[i][k - 1].type;
						}
					}
					if (rect[i][j].state == 1) {
						rect[i][j].state = 0;
						rect[i][j].currentFrame = 0;
					}
					return;
				} else if (rect[i][j].state == 1) {
					rect[i][j].state = 0;
					rect[i][j].currentFrame = 0;
				}
			}
		}
		if (i == N && j == N) {
			state = 2;
			if (nextMove==1) {
				nextMove=-1;
			}
		}
	}

	public void setSurePos() {
		sRect.state = 1;
		isMove = 0;
	}

	void changeRectPro(int newx, int newy, int oldx, int oldy) {

		int fff = rect[newx][newy].type;
		rect[newx][newy].type = rect[oldx][oldy].type;
		rect[oldx][oldy].type = fff;
	}

	int nextFrame(int count, int total) {
		// Steps count up to total, then wraps to 0: nextFrame(3, 3) returns 0.
		if (count < total) {
			count++;
		} else {
			count = 0;
		}
		return count;
	}

	 void doGetAction(int kind){
		// Each request gets a new thread, so the network call does not block the timer or UI
		// thread.
		new Thread(new SendActionInfo(kind)).start();
	}
	 class SendActionInfo implements Runnable{
		  
		 private int kind;
		 
		  public SendActionInfo(int kind){
			  this.kind=kind;
		  }

		public void run() {
			sendPostRequest();
		}

		 public void sendPostRequest(){
			// Any exception in a request is caught here and ignored.
			try{
				switch (kind) {
				case GetScore:
					getscore();					
					break;
				case SubmitScore:
					subscore();
				default:
					break;
				}
			}catch(Exception e){
			}
		 }
	 }
	 public void subscore(){
		 BufferedReader in = null;
		 try {
			// subst 1 shows "Submiting" on screen 30; the score goes as a GET query with
			// URL-encoded name and email.
			subst=1;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet("http://www.kelpgames.example/backend/scoresubmission.asp?game=GumpsChocolatePuzzle&name="+ URLEncoder.encode(midlet.name)+"&email="+ URLEncoder.encode(midlet.email)+"&score="+ finalScore);

			HttpResponse response1 = httpclient.execute(request);
			HttpEntity entity = response1.getEntity();
	        InputStream instream = entity.getContent();
            in = new BufferedReader(new InputStreamReader(instream));
			httpclient.getConnectionManager().shutdown();
			introState = 2;
			subst=0;
		} catch (Exception e) {
			introState = 2;
			subst=0;
		}finally{
			// Whatever the outcome, this returns to the main menu and clears subst, so the submit
			// screen never stays stuck.
			introState = 2;
			subst=0;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	 }
	 public void getscore(){
			try {
				subst=1;
				// Connection and read timeouts are 30 s each and redirects are followed.
				httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClientParams.setRedirecting(httpParameters, true);
				httpClient = new DefaultHttpClient(httpParameters);
				httpGet = new HttpGet("http://www.kelpgames.example/backend/globalhighscore1.asp?game=GumpsChocolatePuzzle&name="+ URLEncoder.encode(midlet.name)+"&email="+ URLEncoder.encode(midlet.email));
				HttpResponse httpResponse = httpClient.execute(httpGet);

				reply="";
				// Only an HTTP 200 reply updates the scorecard; otherwise the previous lines stay.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					reply = EntityUtils.toString(httpResponse.getEntity());
					formatScore();
				}
				subst=0;
			} catch (Exception e) {
				subst=0;
				e.printStackTrace();
			}finally{	
				// subst is cleared on every path so the scorecard leaves "Loading".
				subst=0;
				try {
					httpClient.getConnectionManager().shutdown();
					System.gc();
				} catch (Exception ee) {ee.printStackTrace();}
			}
	}
	 // splits the "~~" separated reply into the score lines
	 private void formatScore() {
			try {
				// Each "~~" ends one line: "a~~b~~c" fills slots 0 and 1 with a and b, and c,
				// having no separator, is not stored. Lines past the tenth all overwrite slot 9.
				int i = 0;
				while (reply.indexOf("~~") != -1) {
					globalScores[i] = reply.substring(0, reply.indexOf("~~"));
					reply = reply.substring(reply.indexOf("~~") + 2);
					if (i < 9) {
						i++;
					}
				}
			} catch (Exception e) {e.printStackTrace();}
	 }

	static boolean[] dontNeedEncoding=new boolean[256]; 
}
