/*
 * Runs a chocolate match-three puzzle on an 8x8 board, together with its loading, menu, score and
 * sound screens, inside one custom View. A Timer fires RepaintTask every 100 ms. Holding the
 * view's lock, it advances game logic through cycle when ingame is 1, then posts an invalidate so
 * onDraw calls paint, which renders whatever screen ingame and introState select. onTouchEvent and
 * KeyBack change those same fields, select board cells and set isMove. updateBoard then animates
 * the swap, finds lines with checkMatches, collapses them with moveRect and refills dead columns.
 * Top scores live on midlet, and global scores are fetched or submitted on a background thread
 * through SendActionInfo.
 */
package com.brivevik.GumpsChocolatePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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
 * Screen and board state live in plain fields. The timer task, onDraw, onTouchEvent and KeyBack
 * all synchronize on this instance before they read or change them.
 */
public class IntroView800 extends View {

	/**
	 * Size in pixels of one board cell. With the px/py origin, the centre of cell (i,j) is
	 * px+Rect_w*i+Rect_w/2. For example, cell (2,3) is centred at 18+112+28=158, 16+168+28=212.
	 */
	int Rect_w = 56;
	int Rect_h = 56;

	int rect_W = 10;
	int rect_H = 10;

	/**
	 * Top-left corner of the board on screen. Touch handling subtracts it before dividing by the
	 * cell size, so painting and hit testing stay aligned.
	 */
	int px = 18;
	int py = 16;
	
	public static Bitmap intro,menubg,logo;

	
	/**
	 * Raw body of the last global score reply. formatScore consumes it piece by piece.
	 */
	String reply="";

	int fontsize=26;
	int fontsize2=20;

	/**
	 * menusy is the top of the first menu button and menuspace the step between buttons. paintMenu
	 * and the hit tests in onTouchEvent both use them, so they must change together.
	 */
	int menusy=5;
	int menuspace=68;
	
	/**
	 * Ten display lines for the global scorecard screen. They are filled by formatScore and drawn
	 * one per row.
	 */
	String[] globalScores={"","","","","","","","","",""};

	/**
	 * Index of the menu button under the finger, or -1 when none. ACTION_DOWN sets it and
	 * ACTION_UP acts on it.
	 */
	int selectIndex=-1;
	
	/**
	 * Draws a text button as a dark box sized to the text plus w of padding on every side, then
	 * white text, then three nested one-pixel outlines for a three-pixel border. With fontsize 26
	 * and w 26 the box is 78 high and the baseline sits at y+39+13-2=y+50.
	 */
	void drawBtn(Canvas g,String str,int x,int y,int w,int fontsize){
		doSetColorRgb(61,36,24);
		
		fillRect(g,x, y,(int)paint.measureText(str)+w*2 , fontsize + w*2);
		paint.setTextAlign(Align.LEFT);
		doSetColorRgb(255,255,255);
		g.drawText(str, x+w,y+(fontsize+w*2)/2+fontsize/2-2,paint);
		doSetColorRgb(158,145,139);
		drawRect(g,x, y,(int)paint.measureText(str)+w*2 , fontsize + w*2);
		drawRect(g,x+1, y+1,(int)paint.measureText(str)+w*2-2 , fontsize + w*2-2);
		drawRect(g,x+2, y+2,(int)paint.measureText(str)+w*2-4 , fontsize + w*2-4);
	}
	
	/**
	 * Each item is a bitmap button centred horizontally at 667 and stacked down from the vertical
	 * offset x in steps of menuspace. The item at index is drawn with btn2 and black text, the
	 * others with btn1 and white text. Labels use whatever text size paint currently has.
	 */
	public void paintMenu(Canvas g, String[] s, int index, int x) {
		paint.setTextAlign(Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			if (i == index) {
				drawBitmap(g, btn2, 667, x + menuspace * i, HCENTER
						| TOP);
				doSetColorRgb(0,0,0);
				g.drawText(s[i], 667, (menuspace * i)+x+19 + fontsize ,paint);
			} else {
				drawBitmap(g, btn1, 667, x + menuspace * i, HCENTER
						| TOP);
				doSetColorRgb(255,255,255);
				g.drawText(s[i], 667, (menuspace * i)+ x+19+fontsize ,paint);
			}
		}
	}

	/**
	 * Lines are centred on x and spaced z apart. The first baseline is y plus the fontsize field,
	 * whatever text size paint currently has.
	 */
	public void paintString(Canvas g, String[] s, int x, int y,int z) {
		paint.setTextAlign(Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			g.drawText(s[i], x, y+z*i+fontsize,paint);
		}
	}

	public static Bitmap soundImg;

	public static Bitmap btn_home, btn_pause;

	int j;

	int k;

	public static Bitmap btn1, btn2, totalscore, totallevel;
	int w, h;
	/**
	 * Anchor flags combined with | and passed to drawBitmap. Only the combinations listed there
	 * draw anything.
	 */
	public static final int TOP = 16, BOTTOM = 32, LEFT = 4, RIGHT = 8;
	public static final int HCENTER = 1, VCENTER = 2;
	/**
	 * Board cells indexed as rect[column][row]. type 1..7 is the chocolate kind and a negative
	 * type marks a cell for removal. state 1 makes a cell pulse, and visible -1 hides it until the
	 * fill animation reveals it.
	 */
	public LiveObject[][] rect;
	/**
	 * Selection cursor. objx/objy is the selected cell. state 0 means idle, 1 selected, 2 swapping
	 * forward and 3 swapping back. Its type of -1 is the case updateBoard handles.
	 */
	public LiveObject sRect;
	/**
	 * Six star sprites, each holding x, y and a flag. Only a flag of 1 is drawn.
	 */
	public int[][] star;
	/**
	 * Swap requested by a tap: 1 up, 2 down, 3 left, 4 right, 0 none.
	 */
	public int isMove;
	int starCount;
	/**
	 * Set to 2 while a board is in play. changeTime drains the time bar only in that state.
	 */
	public int gameState;
	/**
	 * Board phase used by updateBoard: 1 collapses marked cells, 2 looks for matches, 3 and 4
	 * rebuild a random column when no move is left.
	 */
	int state;
	public int lastx, lasty;
	/**
	 * Total score for the whole game. It is static, grows in setGameScore, is reset by
	 * publicGameInit and becomes finalScore on the results screen.
	 */
	public static int levelScore;
	/**
	 * Score inside the current level only, reset by gameAgainInit. With gameMode 1 the level ends
	 * at 500.
	 */
	public int completeScore;
	/**
	 * True while a star burst is animating. Match checking and board taps wait until it clears.
	 */
	boolean paintStar;
	/**
	 * Entries 0 and 2 are rewritten at runtime to "Continue Game" and "Sound Off". The code
	 * compares these exact strings to decide what a tap does, so renaming them changes behaviour.
	 */
	String[] menuItems = { "Start Game", "Instructions", "Sound On",
			"Top Score", "Global Scorecard", "About Pebblesoft", "Exit" };
	String[] menuItems1 = { "Start Game", "Instructions", "Sound",
			"Top Score", "Global Scorecard", "About Pebblesoft", "Exit" };
	/**
	 * Pause menu shown on screen 3.
	 */
	String[] menuItems2 = { "Continue Game", "New Game",
			"Main menu", "Exit" };
	/**
	 * Theme names. The chosen index plus one becomes level, which picks a row of the drawable
	 * tables in loadTheme.
	 */
	String[] choose2 = { "Choco Rocks", "Choco Desserts", "Choco Hearts" };
	/**
	 * Mode names. The chosen index is stored in gameMode2: 0 is normal, 1 is time trial.
	 */
	String[] choose1 = { "Normal Mode", "Time Trial" };
	/**
	 * Two-button menus for the results screen (29) and the submit prompt (30).
	 */
	String[] menuItems3 = {  "Menu","Play Again" };
	String[] menuItems4 = { "Yes", "No" };  

	int[] playerx = { 25, 120, 25, 120 };
	int[] playery = { 130, 130, 225, 225 };

	int[] num;
	int[][] pos;
	
	String[] SubmitInfo = { "Submit your score", "to compete with gamers",
			"all round the globe.", "(This feature will",
			"depend on carrier", "networks and handset", "compatibility.)" };
	String[] AboutInfo = { "Did you know that Fugu is a",
			"fatal delicacy? Now experience",
			"the same heart pounding but yet",
			"deliciously prepared menu of",
			"games @ www.pebblesoft.example.",
			"What are you waiting for?",
			"Get Hooked!" };
	String[] InstructionsInfo = {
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
	String[] GlobalInfo = { "Retrieval of Global", "Scorecard will depend",
			"on carrier networks", "and handset compatibility" };

	/**
	 * introState picks the screen while ingame is 0: 0 loading bar, 110 sound prompt, 1 intro
	 * image, 2 main menu, 3 pause menu, 10 mode choice, 11 to 15 main-menu subpages, 20 theme
	 * choice, 29 results, 30 submit prompt. ingame is 1 while the board is shown.
	 */
	int introState, ingame;

	/**
	 * random supplies piece types and getRandom. r is created in the constructor.
	 */
	Random random = new Random();
	Random r;
	public int level = 0;
	/**
	 * NextLevelScore is both the target that ends a level and the full width of the progress bar.
	 * gameTime is the bar value: normal mode starts at 0, time trial starts at 200 and drains, and
	 * every line adds 15.
	 */
	public int NextLevelScore = 390, gameTime = 0,
			passLevelCount = 1, gameCount;
	/**
	 * 1 while a board is being played, so cycle drives gameChange. -1 marks the end of play, and
	 * cycle then counts towards the results screen.
	 */
	int gameOver;
	/**
	 * 1 while pieces are being revealed by OneByOne and 2 during normal play.
	 */
	public int startEnd;
	/**
	 * Request kinds understood by SendActionInfo.
	 */
	public static final int SubmitScore = 1, GetScore = 0;
	/**
	 * Board size. updateBoard, RectMove and OneByOne use 7 as the last index, so N must stay 8.
	 */
	public final int N = 8;

	int ct, distance;

	public int canIndex;
	int canvasIndex;
	int gobackTime;
	int isFull;
	public int lastGameState;
	int levelCount;
	int man;
	Bitmap pop;
	int pressed;
	int ri;
	int scoreIndex;
	int muted;
	int finalScore;

	private HttpClient httpClient;

	HttpGet httpGet;

	public HttpParams httpParameters;

	/**
	 * gameMode2 holds the mode chosen from choose1. gameMode is set to 0 whenever a theme is
	 * picked.
	 */
	public int gameMode2;
	int gameMode;

	/**
	 * dxy is the pixel offset of the swap animation, moving in steps of 7 between 0 and Rect_w.
	 * direction latches isMove when the swap starts so painting knows which two cells move.
	 */
	int dxy, direction;

	/**
	 * Rows are indexed by level-1 (the theme) and columns by the animation frame that RectPaint
	 * receives as k.
	 */
	int[][] redcid = { { R.drawable.l1_00, R.drawable.l1_01, R.drawable.l1_02 },
			{ R.drawable.l2_00, R.drawable.l2_01, R.drawable.l2_02 },
			{ R.drawable.l3_00, R.drawable.l3_01, R.drawable.l3_02 } };
	int[][] greencid = {
			{ R.drawable.l1_10, R.drawable.l1_11, R.drawable.l1_12 },
			{ R.drawable.l2_10, R.drawable.l2_11, R.drawable.l2_12 },
			{ R.drawable.l3_10, R.drawable.l3_11, R.drawable.l3_12 } };
	int[][] bluecid = {
			{ R.drawable.l1_20, R.drawable.l1_21, R.drawable.l1_22 },
			{ R.drawable.l2_20, R.drawable.l2_21, R.drawable.l2_22 },
			{ R.drawable.l3_20, R.drawable.l3_21, R.drawable.l3_22 } };
	int[][] redrid = { { R.drawable.l1_30, R.drawable.l1_31, R.drawable.l1_32 },
			{ R.drawable.l2_30, R.drawable.l2_31, R.drawable.l2_32 },
			{ R.drawable.l3_30, R.drawable.l3_31, R.drawable.l3_32 } };
	int[][] bluerid = { { R.drawable.l1_40, R.drawable.l1_41, R.drawable.l1_42 },
			{ R.drawable.l2_40, R.drawable.l2_41, R.drawable.l2_42 },
			{ R.drawable.l3_40, R.drawable.l3_41, R.drawable.l3_42 } };

	int[][] blackcid = {
			{ R.drawable.l1_50, R.drawable.l1_51, R.drawable.l1_52 },
			{ R.drawable.l2_50, R.drawable.l2_51, R.drawable.l2_52 },
			{ R.drawable.l3_50, R.drawable.l3_51, R.drawable.l3_52 } };

	int[][] yellowmid = {
			{ R.drawable.l1_60, R.drawable.l1_61, R.drawable.l1_62 },
			{ R.drawable.l2_60, R.drawable.l2_61, R.drawable.l2_62 },
			{ R.drawable.l3_60, R.drawable.l3_61, R.drawable.l3_62 } };
	/**
	 * Large digit images, indexed by the digit they show.
	 */
	int[] scoreid = { R.drawable.scorec0, R.drawable.scorec1,
			R.drawable.scorec2, R.drawable.scorec3, R.drawable.scorec4,
			R.drawable.scorec5, R.drawable.scorec6, R.drawable.scorec7,
			R.drawable.scorec8, R.drawable.scorec9 };

	/**
	 * Small digit images used on the side bar.
	 */
	int[] s_scoreid = { R.drawable.scorep0, R.drawable.scorep1,
			R.drawable.scorep2, R.drawable.scorep3, R.drawable.scorep4,
			R.drawable.scorep5, R.drawable.scorep6, R.drawable.scorep7,
			R.drawable.scorep8, R.drawable.scorep9 };

	int[] starid = { R.drawable.star0, R.drawable.star1, R.drawable.star2,
			R.drawable.star3, R.drawable.star4, R.drawable.star5 };

	/**
	 * Points from the most recent line, drawn floating up from the line.
	 */
	public int TempScore;
	/**
	 * Shared countdown for the floating score and the level-up banner. It only decreases while
	 * those are painted, and gameChange waits for -50 before starting the next level.
	 */
	int s_count;
	
	/**
	 * Updates since the last hint reset. Above 100 the hint cell starts to pulse.
	 */
	int nextRectCount;

	boolean gameWin;

	/**
	 * nextMove is -1 until checkMatches finds a possible move and 1 once one is stored. nextRect_l
	 * holds its column and nextRect_h its row.
	 */
	public int nextMove, nextRect_h, nextRect_l;

	/**
	 * Digit count of the number last drawn by paintScore.
	 */
	public int length = 0;

	/**
	 * In normal mode it allows one column rebuild when the board runs out of moves. The next dead
	 * board ends the game and sets it back to true.
	 */
	boolean first = true;

	JingleJewels midlet;

	/**
	 * Loads every fixed bitmap once from midlet.res and takes the screen size from midlet. Piece
	 * arrays are only allocated here and filled later by loadTheme. The timer starts last, and
	 * paint stays null until the first onDraw.
	 */
	public IntroView800(Context context,JingleJewels midlet) {
		super(context);

		this.midlet = midlet;
		w = midlet.w;
		h = midlet.h;

		r = new Random();

		btn_home = BitmapFactory.decodeResource(midlet.res, R.drawable.btn_menu);
		btn_pause =  BitmapFactory.decodeResource(midlet.res, R.drawable.btn_pause);
		
		soundImg =  BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
		logo = BitmapFactory.decodeResource(midlet.res, R.drawable.fugulogo);
		intro = BitmapFactory.decodeResource(midlet.res, R.drawable.intro);
		
		menubg = BitmapFactory.decodeResource(midlet.res, R.drawable.menubg);

		btn1 = BitmapFactory.decodeResource(midlet.res, R.drawable.but_1);
		btn2 = BitmapFactory.decodeResource(midlet.res, R.drawable.but_2);

		levelup = BitmapFactory
				.decodeResource(midlet.res, R.drawable.cr);

		time = BitmapFactory.decodeResource(midlet.res, R.drawable.ptm);

		plus = BitmapFactory.decodeResource(midlet.res,
				R.drawable.scorecplus);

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
		// These loops use the field i as their counter.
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
		setFocusable(true);
		// First tick after 100 ms, then every 100 ms until the timer is cancelled.
		timer.schedule(new RepaintTask(), 100, 100);
	}

	Bitmap levelup, time, plus;

	Bitmap grid, diamond;

	Bitmap[] redc, greenc, bluec, redr, bluer, blackc;

	public Bitmap[] yellowm, score, s_score;

	Bitmap[] imgstar;

	Paint.FontMetrics fm;

	public static Paint paint=null;

	static boolean[] dontNeedEncoding = new boolean[256];

	int  count;

	boolean isStart;
	/**
	 * Runs on the Timer thread. In time trial msecond counts 17 down to 0, so changeTime runs once
	 * every 18 ticks, about 1.8 s. While gameTime is not positive the counter stays at 0 and
	 * changeTime is tried on every tick.
	 */
	public class RepaintTask extends TimerTask {
		@Override
		public void run() {

			synchronized (IntroView800.this) {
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
			// Outside the lock so drawing is only scheduled, never done on this thread. It runs on
			// every tick, including menu screens, which keeps the loading bar moving.
			postInvalidate();
		}
	}

	public int msecond;

	boolean isFoul, isPause, isStop;

	Timer timer = new Timer();

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer cannot schedule again, so after detaching this view no longer ticks.
		timer.cancel();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The shared static Paint is built on the first draw because it needs the asset font from
		// JingleJewels.manager. Every static draw helper uses it, so none of them may run before
		// the first onDraw.
		if (paint == null) {
			paint = new Paint();
			paint.setTypeface(Typeface.createFromAsset(
	                JingleJewels.manager,"impact.ttf" ));

			paint.setAntiAlias(true);//设置画笔的锯齿效果
			paint.setTextSize(fontsize);
			fm = paint.getFontMetrics();
			
			setLongClickable(true);
		}
		paint(canvas);

	}

	int tpy;

	public int rdn ;
	
	int startRow, count1;
	int i, randomCol;

	boolean isOver;
	
	Bitmap c0,c1,c2,c3,arrow;

	public Bitmap gameOverImage, I_2;
	
	int newmoving, newobjx, newobjy, endStar;

	
	/**
	 * Chooses by ingame first. While it is 0, introState picks a menu screen; while it is 1,
	 * gameMode picks how the board is drawn.
	 */
	public void paint(Canvas g) {
		
		switch (ingame) {
		case 0:
			switch (introState) {
			case 0:
				doSetColorRgb(255,255,255);
				fillRect(g,0, 0, w, h);
				// The red bar grows 5 pixels per frame until it reaches the 150-pixel frame, which
				// takes 30 frames. Then it moves to the sound prompt and resets count for later
				// use.
				count+=5;

				drawBitmap(g, logo, w/2, h/2,
						HCENTER | VCENTER);
				doSetColorRgb(0,0,0);
				fillRect(g,w/2-75, h-20, 150, 8);
				doSetColorRgb(255,0,0);
				fillRect(g,w/2-75, h-20, count, 8);
				if (count == 150) {
					introState = 110;
					count = 0;
				}
				break;
			case 1:
				drawBitmap(g,intro, 0, 0,
						LEFT | TOP);
				break;
			case 2:
				// Every main-menu frame pauses the music if the label says sound is off.
				if (menuItems[2].equals("Sound Off")) {
					muted = 1;
					if(midlet.sound1!=null) {
							if (midlet.sound1.isPlaying())
							{
								midlet.sound1.pause();
								muted = 0;
							}
					}
				} else {
					muted = 0;
				}
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				doSetColorRgb(255,255,255);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, selectIndex, menusy);
				break;
			case 3:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				doSetColorRgb(255,255,255);
				paintMenu(g, menuItems2, selectIndex, menusy+menuspace);
				break;
			case 10:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				doSetColorRgb(255,255,255);
				paintMenu(g, choose1, selectIndex, menusy+menuspace);
				break;
			case 11:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				paint.setTextSize(fontsize);
				// Subpages redraw the main menu with their own item highlighted. Text size is set
				// back to fontsize before paintMenu because paint is shared and the page text uses
				// fontsize2.
				paintMenu(g, menuItems, 1,menusy);
				paint.setTextSize(fontsize2);
				doSetColorRgb(255,255,255);
				
				paintString(g, InstructionsInfo, 250, 125, fontsize2);

				break;
			case 13:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				// hh tracks the rows of the top-five table. With fontsize 26 the header baseline
				// is 171, hh starts at 176, the first row's baseline is 202 with its rule at 180,
				// and each row adds 31.
				int hh=fontsize + 145 + 5;
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, 3, menusy);
				doSetColorRgb(255,255,255);
				paint.setTextAlign(Align.LEFT);
				paint.setTextSize(fontsize2);
				g.drawText("Top5",70,fontsize + 145, paint);
				
				g.drawText("Score",245,fontsize + 145, paint);
				
		
				for(int k=0;k<5;k++){
					
					g.drawText(""+(k+1), 70, fontsize+hh, paint);

					g.drawText(""+midlet.topscore1[k], 245, fontsize+hh, paint);
				
					g.drawLine(47, hh+4, 443, hh+4, paint);
				
					hh+=fontsize+5;
				}
			
				break;
			case 14:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, 4,menusy);
				paint.setTextSize(fontsize2);
				doSetColorRgb(255,255,255);
				paint.setTextAlign(Align.CENTER);
				// subst is 1 while a network request runs, and the screen shows a loading word
				// instead of the list.
				if (subst == 0) {
					for (int k = 0; k < globalScores.length; k++) {
						 g.drawText(globalScores[k], 245, fontsize + 145 + (fontsize+1) * k, paint);
						if (k < globalScores.length - 1) {
							g.drawLine(47, fontsize + 145 + (fontsize+1) * k+4, 443, fontsize + 145 + (fontsize+1) * k+4, paint);
							
						}
					}

				} else
				g.drawText("Loading",245,fontsize + 145, paint);
				break;
			case 15:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				paint.setTextSize(fontsize);
				paintMenu(g, menuItems, 5, menusy);
				doSetColorRgb(255,255,255);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Align.CENTER);
				paintString(g, AboutInfo, 250, 145,fontsize2);
				break;
				
			case 16:
				// Screen 16 closes the app through midlet.onDestroy.
				midlet.onDestroy();
				break;
			case 20:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				doSetColorRgb(255,255,255);
				doSetColorRgb(255,255,255);
				g.drawText("Select A Theme", 667, menusy+menuspace  -40+fontsize+5, paint);
				paintMenu(g, choose2, selectIndex, menusy+menuspace);
				break;
			case 29: 
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				// Results stack the level label, the level count, the score label and the total
				// score, each 5 pixels below the previous one and centred at 245.
				drawBitmap(g,totallevel,245, 145,HCENTER|TOP);
				paintScore(g, score, 245, 145+totallevel.getHeight()+5, passLevelCount, 16, 0,false);

				drawBitmap(g,totalscore,245, 145+totallevel.getHeight()+5+score[0].getHeight()+5,HCENTER|TOP);
				paintScore(g, score, 245, 145+totallevel.getHeight()+5+score[0].getHeight()+5+totalscore.getHeight(), levelScore, 16, 0,false);

				paintMenu(g, menuItems3, selectIndex, menusy+menuspace);

				break;
			case 30:
				drawBitmap(g,menubg, 0, 0,
						LEFT | TOP);
				doSetColorRgb(255,255,255);
				paint.setTextSize(fontsize2);
				paint.setTextAlign(Align.CENTER);
				if (subst == 0) {
					paintString(g, SubmitInfo, 245,fontsize + 145, fontsize+1);
				} else
					g.drawText("Submiting", 245, fontsize + 145, paint);
				paintMenu(g, menuItems4, selectIndex, menusy+menuspace);
				break;

			case 110:
				doSetColorRgb(255,255,255);
				fillRect(g,0, 0, w, h);
				drawBitmap(g, soundImg, w / 2, h / 2, HCENTER
						| VCENTER);
				paint.setTextSize(fontsize);
				// Both buttons are 3*fontsize high and rest fontsize above the bottom edge. The
				// release handler treats the lower 2*fontsize band as the tap area, left half for
				// yes.
				drawBtn(g,"Yes",0,h-fontsize-fontsize*2,fontsize,fontsize);
				drawBtn(g,"No",w-(int)paint.measureText("No")-fontsize*2,h-fontsize-fontsize*2,fontsize,fontsize);
				break;

			}
			break;
		case 1:
			// Menu music is paused on every board frame.
			if (this.midlet.sound1 != null && this.midlet.sound1.isPlaying()) {
				this.midlet.sound1.pause();
				this.midlet.sound1pst=0;
			}
			switch (gameMode) {
			case -100:
			case 0:
		
				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				drawBitmap(g, btn_pause,w, h, 
						RIGHT | BOTTOM);
				// cycle loads gameOverImage when count reaches 2, so the image is drawn only from
				// count 5 onwards.
				if (gameOver == -1 && count >= 5) {
					drawBitmap(g, gameOverImage, w / 2, h /2,
							HCENTER | VCENTER);
				}

				break;

			case -1:
				paintMap(g);
				paintbar(g);
				paintGameContent(g);
				break;
			}
			if (isPause) {
				doSetColorRgb(158,158,158);
				fillRect(g,0, midlet.h / 2, midlet.w, 20);
				doSetColorRgb(255,255,255);
				paint.setTextAlign(Align.CENTER);
				g.drawText("PAUSE", w / 2, h / 2+fontsize, paint);
			}
			
			break;


		}


	}

	/**
	 * Draws the level count and the total score in small digits, then the progress bar. The bar
	 * bitmap is clipped to gameTime/NextLevelScore of its width and a diamond marks its tip. For
	 * example, gameTime 195 of 390 on a 200-pixel bar clips to 100 pixels and puts the diamond at
	 * 596. A negative value shows an empty bar.
	 */
	void paintbar(Canvas g) {
		paintScore(g, s_score, 630, 420, passLevelCount, 14, 0,false);
		paintScore(g, s_score, 630, 306, levelScore, 14, 0,false);
		if (gameTime >= 0) {
			if (gameTime <= NextLevelScore) {
				setClip(g,495, 187,(gameTime * time.getWidth() / NextLevelScore),39);
			} else {
				setClip(g,495, 187,time.getWidth(),39);
			}
		} else {
			setClip(g,495, 187,0,39);
		}
		drawBitmap(g,time, 495, 187, LEFT | TOP);
		 // Pops the save made inside setClip so later drawing is not clipped.
		 restoreSetClip(g);
		if (gameTime >= 0) {
			if (gameTime <= NextLevelScore) {
				drawBitmap(g,diamond, (gameTime * time.getWidth()/ NextLevelScore) + 496, 187, HCENTER|BOTTOM);
			} else {
				drawBitmap(g,diamond, time.getWidth() +496, 187, HCENTER|BOTTOM);
			}
		}else{
			drawBitmap(g,diamond, 0+496, 187, HCENTER|BOTTOM);
		}

	}

	/**
	 * While the board is filling, only revealed cells are drawn; during play paintRect draws
	 * everything. The floating score rises one pixel per frame for 40 frames, and the level-up
	 * banner appears once the level target is met.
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

		if (paintStar && s_count > -40)
		{
			drawBitmap(g,plus, sx - 62, sy + s_count + 2, LEFT
					| TOP);
			paintScore(g, score, sx, sy + s_count, TempScore, 16, 0,false); 
			s_count--;
			if (s_count == -Rect_w) {
			}
		}

		switch (gameMode) {
		case 0:
			if (gameTime >= NextLevelScore)
			{
				paintLevelUp(g);
			}
			break;
		case 1:
			if (completeScore >= 500)
			{
				paintLevelUp(g);
			}
			break;
		}
		if (gameOver == -2)
		{
			drawBitmap(g,gameOverImage, w / 2, h / 2, HCENTER
					| VCENTER);
		}

	}

	void paintLevelUp(Canvas g) {

		if (s_count > -60) {
			drawBitmap(g,levelup, w / 2, h / 2, VCENTER
					| HCENTER);
			s_count--;
		}

	}

	/**
	 * Both fill painters draw revealed cells at frame 0 with no offset. One walks column by
	 * column, paintRowOneByOne row by row.
	 */
	void paintColOneByOne(Canvas g) {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (rect[i][j].visible == 1) {
					RectPaint(g,i, j, 0, 0, 0);
				}
			}
		}
	}

	void paintRowOneByOne(Canvas g) {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (rect[j][i].visible == 1) {
					RectPaint(g,j, i, 0, 0, 0);
				}
			}
		}
	}

	int sx, sy;

	/**
	 * Star k is always drawn with image k.
	 */
	public void paintStar(Canvas g) {
		for (int k = 0; k < 6; k++) {
			if (star[k][2] == 1) { 
				drawBitmap(g,imgstar[k], star[k][0], star[k][1], LEFT| TOP);
			}
		}
	}


	/**
	 * A selected cell gets the c1 ring. During a swap, c2 is centred on the horizontal edge
	 * between two vertically adjacent cells and c3 on the vertical edge between two horizontal
	 * ones. The upper or left cell is sRect or last depending on direction.
	 */
	public void paintSelect(Canvas g)
	{
			switch (sRect.state) {
			case 1:

				drawBitmap(g,c1, px +Rect_w/2+ sRect.objx*Rect_w, py +Rect_h/2 +sRect.objy*Rect_h, HCENTER | VCENTER);
				break;
			case 2:
			case 3:
				switch (direction) {
				case 1:

					drawBitmap(g,c2,  px +Rect_w/2+ sRect.objx*Rect_w, py+Rect_h +sRect.objy*Rect_h, HCENTER | VCENTER);
					break;
				case 2:
					drawBitmap(g,c2,  px +Rect_w/2+ lastx*Rect_w, py+Rect_h +lasty*Rect_h, HCENTER | VCENTER);
					break;
				case 3:
					drawBitmap(g,c3,px+Rect_w+sRect.objx*Rect_w,py+Rect_h/2+sRect.objy*Rect_h, HCENTER|VCENTER);

					break;
				case 4:
					drawBitmap(g,c3,px+Rect_w+lastx*Rect_w,py+Rect_h/2+lasty*Rect_h, HCENTER|VCENTER);

					break;
				}
				break;
			}
	}

	/**
	 * The two swapping cells are drawn first, moving towards each other by dxy. oldx/oldy is the
	 * partner cell worked out from direction, and it equals lastx/lasty. Pulsing cells advance
	 * their animation every fourth draw, and frames 0,1,2,3 show images 0,1,2,1.
	 */
	public void paintRect(Canvas g) {
		int oldx = -1, oldy = -1;
		boolean isSelc = false;
		if( direction>0) isSelc=true;
		
		switch (direction) {
		case 1:

			RectPaint(g,sRect.objx, sRect.objy, 0, 0, dxy);
			RectPaint(g,lastx, lasty, 0, 0, -dxy);
			oldx = sRect.objx;
			oldy = sRect.objy + 1;
			break;
		case 2:
			RectPaint(g,sRect.objx, sRect.objy, 0, 0, -dxy);
			RectPaint(g,lastx, lasty, 0, 0, dxy);
			oldx = sRect.objx;
			oldy = sRect.objy - 1;
			break;
		case 3:
			RectPaint(g,sRect.objx, sRect.objy, 0, dxy, 0);
			RectPaint(g,lastx, lasty, 0, -dxy, 0);
			oldx = sRect.objx + 1;
			oldy = sRect.objy;
			break;
		case 4:
			RectPaint(g,sRect.objx, sRect.objy, 0, -dxy, 0);
			RectPaint(g,lastx, lasty, 0, dxy, 0);
			oldx = sRect.objx - 1;
			oldy = sRect.objy;

			break;
		} 

		for (i = 0; i < N; i++) {
			for (j = 0; j < N; j++) {
				// the two swapping pieces are already drawn with their offset above
				if (isSelc&&( ( i == sRect.objx && j == sRect.objy) ||(i == oldx && j == oldy)))
					continue; 


				if (rect[i][j].state == 1)
				{
					if (rect[i][j].totalFrame < 3) {
						rect[i][j].totalFrame++;
					} else {
						rect[i][j].currentFrame = nextFrame(
								rect[i][j].currentFrame, 3);
						rect[i][j].totalFrame = 0;
					}

					// In normal mode the hint arrow bobs above the hint cell by totalFrame pixels
					// while nothing is selected.
					if (gameMode == 0 && i==nextRect_l && j==nextRect_h&& sRect.state != 1)
						drawBitmap(g,arrow, px + i * Rect_w+Rect_w/2, py + j * Rect_w-rect[i][j].totalFrame, (HCENTER|BOTTOM));

				}
				switch (rect[i][j].currentFrame) {
				case 0:

					RectPaint(g,i, j, 0, 0, 0);
					break;
				case 1:
					RectPaint(g,i, j, 1, 0, 0);
					break;
				case 2:

					RectPaint(g,i, j, 2, 0, 0);
					break;
				case 3:
					RectPaint(g,i, j, 1, 0, 0);
					break;
				case 4:
					rect[i][j].currentFrame =0;
					RectPaint(g,i, j, 0, 0, 0);

					break;
				}
			}
		}

	}

	/**
	 * Draws cell (i,j) at its centre shifted by dx,dy, using animation frame k of the bitmap set
	 * for its type. A type of 0 or less matches no case, so cells marked for removal vanish as
	 * soon as they are marked.
	 */
	void RectPaint(Canvas g,int i, int j, int k, int dx, int dy) {
		int i1 = px + Rect_w * i + Rect_w / 2 + dx;
		int i2 = py + Rect_h * j + Rect_h / 2 + dy;

		switch (rect[i][j].type) {
		case 1:
			drawBitmap(g,redc[k], i1, i2, HCENTER | VCENTER);
			break;
		case 2:
			drawBitmap(g,greenc[k], i1, i2, HCENTER | VCENTER);
			break;
		case 3:
			drawBitmap(g,bluec[k], i1, i2, HCENTER | VCENTER);
			break;
		case 4:
			drawBitmap(g,redr[k], i1, i2, HCENTER | VCENTER);
			break;
		case 5:
			drawBitmap(g,bluer[k], i1, i2, HCENTER | VCENTER);
			break;
		case 6:
			drawBitmap(g,blackc[k], i1, i2, HCENTER | VCENTER);
			break;
		case 7:
			drawBitmap(g,yellowm[k], i1, i2, HCENTER | VCENTER);
			break;

		}
	}

	public void paintMap(Canvas g) {
		drawBitmap(g,grid, 0,0, LEFT | TOP);
	}

	/**
	 * Draws a number with digit bitmaps spaced 2*signW apart, starting with the last digit and
	 * moving left. For example, 345 with signW 14, x 630 and isCentral 0 gives length 3,
	 * x=630+56-42=644, and digits 5, 4, 3 at 644, 616 and 588. Zero draws a single digit 0,
	 * shifted by signW depending on isCentral. A negative number draws nothing.
	 */
	public void paintScore(Canvas g,Bitmap[] img, int x, int y, int score, int signW,
			int isCentral,boolean isGlobal) {

		length = 0;
		int sc = score;

		if (sc != 0) {
			while (sc > 0) {
				length++;
				sc = sc / 10;
			}
			sc = score;

			if (isGlobal) {
				x=x-isCentral*3*signW;
				drawBitmap(g,img[0], x, y, HCENTER | TOP);
				drawBitmap(g,img[sc], x + signW * 2,
						y, HCENTER | TOP);

			} else {
				int ten = 10;
				int lg = length;

				if(isCentral==0) {
					x=x+(length-1)*2*signW-length*signW;
				}else if(isCentral==-1){
					x=x+(length-1)*2*signW-length*2*signW;
				}else if(isCentral==1){
					x=x+(length-1)*2*signW;
				}
				// digits are drawn from the lowest one leftwards
				while (lg >= 1) {
					int pNum;
					if (sc < 10) {
						pNum = sc;
					} else {
						pNum = sc % ten;
					}
					drawBitmap(g,img[pNum], x - (length - lg) * 2 * signW,
							y,LEFT | TOP);
					sc = sc / 10;
					lg--;
				}

			}
		} else {
			length = 1;
			if (isGlobal) {
				int x1 = x;
				if(isCentral==0) {
					x=x-signW * 2;
				}else if(isCentral==-1){
					x1=x1-signW * 2;
					x=x-signW * 4;
				}else if(isCentral==1){
					x=x+signW * 2;
				}
				drawBitmap(g,img[0], x1, y, LEFT| TOP);
				drawBitmap(g,img[0], x, y, LEFT | TOP);
			} else {
				if(isCentral==0) {
					x=x-signW;
				}else if(isCentral==-1){
					x=x+signW;
				}
				drawBitmap(g,img[0], x,
						y, LEFT | TOP);
			}

		}

	}

	/**
	 * level must already be 1 to 3. The call decodes 21 bitmaps for the chosen theme and replaces
	 * the previous ones.
	 */
	void loadTheme() {
		int i;
		for (i = 0; i < redc.length; i++) {
			redc[i] = BitmapFactory.decodeResource(midlet.res,
					redcid[level - 1][i]);
		}
		for (i = 0; i < greenc.length; i++) {
			greenc[i] = BitmapFactory.decodeResource(midlet.res,
					greencid[level - 1][i]);
		}
		for (i = 0; i < bluec.length; i++) {
			bluec[i] = BitmapFactory.decodeResource(midlet.res,
					bluecid[level - 1][i]);
		}
		for (i = 0; i < redr.length; i++) {
			redr[i] = BitmapFactory.decodeResource(midlet.res,
					redrid[level - 1][i]);
		}
		for (i = 0; i < bluer.length; i++) {
			bluer[i] = BitmapFactory.decodeResource(midlet.res,
					bluerid[level - 1][i]);
		}
		for (i = 0; i < blackc.length; i++) {
			blackc[i] = BitmapFactory.decodeResource(midlet.res,
					blackcid[level - 1][i]);
		}
		for (i = 0; i < yellowm.length; i++) {
			yellowm[i] = BitmapFactory.decodeResource(midlet.res,
					yellowmid[level - 1][i]);
		}

	}

	/**
	 * Each tick while gameOver is positive runs gameChange. Otherwise the game has ended: count
	 * ticks, the game-over image is decoded at tick 2, and after 50 ticks, about 5 s, the results
	 * screen opens. A normal game that scored nothing starts over instead.
	 */
	void cycle() {  
		if (gameOver > 0) {
			gameChange();
		} else {
			if (gameMode2 == 1) {
				count++;
				if (count == 2) {
					gameOverImage=null;
					gameOverImage = BitmapFactory.decodeResource(midlet.res,
								R.drawable.tgo);
				} else if (count > 50) {
					selectIndex = -1;
					introState = 29; 
					ingame = 0;
				}
			} else if (gameMode2 == 0) {
				count++;
				if (count == 2) {
					gameOverImage=null;
					gameOverImage = BitmapFactory.decodeResource(midlet.res,
							R.drawable.mgo);
				} else if (count > 50) {
					if (levelScore <= 0) {  
						publicGameInit();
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
	 * topscore1 holds five numeric strings in descending order, so index 4 is the lowest. A better
	 * finalScore replaces it, and a bubble sort that stops early restores the order. For example,
	 * 900,500,300,200,100 with 400 becomes 900,500,400,300,200. The list is then joined with '|'
	 * and saved through midlet.
	 */
	void checktopscore() {

		if (Integer.parseInt(midlet.topscore1[4]) < finalScore) {
			midlet.topscore1[4] = "" + finalScore;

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
				if (i < midlet.topscore1.length - 1)
					midlet.top5score =  midlet.top5score+ midlet.topscore1[i] +
							"|";
				else
					midlet.top5score =  midlet.top5score+ midlet.topscore1[i];
			}
			midlet.savedata();
		}
	}

	/**
	 * ACTION_DOWN only records what was hit, such as a menu index or a board cell; ACTION_UP
	 * performs menu actions. Returning true on every event keeps the later events of the same
	 * gesture coming to this view. Touches outside w by h are ignored.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {

		float x = event.getX(), y = event.getY();

		if (x >= 0 && x <= w && y >= 0 && y <= h) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (ingame) {

				case 0:

					switch (introState) {
					
					case 0:

						break;
					case 1:

						break;
					case 2:
					case 11:
					case 13:
					case 14:
					case 15:
						selectIndex = -1;
						for (int i = 0; i < menuItems.length; i++) {
							// A button's hit box is btn1 wide, centred on 667, menuspace high and
							// starts at menusy+menuspace*i. Subpages 11 to 15 reuse the main-menu
							// layout, so another item can be picked from them.
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 3:
						selectIndex=-1;
						for (int i = 0; i < menuItems2.length; i++) {
							// These menus are painted one menuspace lower, so their hit boxes
							// start at menusy+menuspace as well.
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy+menuspace + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 10:
						selectIndex = -1;
						for (int i = 0; i < choose1.length; i++) {
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy+menuspace + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}

						break;
					case 20:

						selectIndex = -1;
						for (int i = 0; i < choose2.length; i++) {
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy+menuspace + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}
						break;

					case 29 :
						selectIndex = -1;
						// Screens 29 and 30 loop over choose1 only for its length of 2, which
						// matches their two buttons.
						for (int i = 0; i < choose1.length; i++) {
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy+menuspace + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}
						break;
					case 30:
						selectIndex = -1;
						for (int i = 0; i < choose1.length; i++) {
							if (Rect.isPointInRect(x, y, 667 - btn1.getWidth() / 2, menusy+menuspace + menuspace * i, btn1.getWidth(), menuspace)) {
								selectIndex = i;
								break;
							}
						}

						break;
					case 110:

						break;
					}
					break;
				case 1:

					switch (gameOver) {
					case 1:
						switch (startEnd) {
						case 2:
							// Taps on the board are ignored while a score burst runs, while count
							// is non-zero, and while the level-complete banner is up.
							if (paintStar || count != 0)
								break;
							boolean can=false;
							switch (gameMode) {
							case 0:
								if (gameTime >= NextLevelScore) {
									can=true;
								}
							break;
							case 1:
								if (completeScore >= 500) {
									can=true;
								}
							break;
							}
							
							if(can) break;
								if (x - px < 0 || x >= (px + Rect_w * N) || y < py
										|| y >= py + Rect_h * N) {
									break;
								}

								// Pixel to cell. For example, x 130 gives (130-18)/56 = column 2.
								newobjx = ((int) (x - px) / Rect_w);
								newobjy = ((int) (y - py) / Rect_h);

								// With nothing selected, the tapped cell becomes the selection.
								// Tapping the selected cell again clears it, a tap on a direct
								// neighbour requests a swap through isMove, and any other cell
								// becomes the new selection.
								if (sRect.state == 0) {
									sRect.objx = newobjx;
									sRect.objy = newobjy;
									setFireKey();
								} else if (sRect.objx == newobjx
										&& sRect.objy == newobjy) {
									sRect.state = 0;
									setRectState(sRect.objx, sRect.objy, 0);
								} else {

									// distance is the Manhattan distance, so a diagonal tap counts
									// as 2.
									distance = 0;
									newmoving = 0;

									if (Math.abs(newobjx - sRect.objx) >= 1) {
										distance += Math.abs(newobjx - sRect.objx);
										if (newobjx > sRect.objx) {
											newmoving = 4;
										} else {
											newmoving = 3;
										}
									}
									if (Math.abs(newobjy - sRect.objy) >= 1) {
										distance += Math.abs(newobjy - sRect.objy);
										if (newobjy > sRect.objy) {
											newmoving = 2;
										} else {
											newmoving = 1;
										}
									}

									// only a direct neighbour can be swapped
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
							break;
						}
						break;
					case -1:

						break;
					}
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (ingame) {
				case 0:
					switch (introState) {
					
					case 0:

						break;
					case 1:
						introState = 2;
						break;
					case 2:
					case 11:
					case 13:
					case 14:
					case 15:

						// Menu actions run on release. Item 4 starts the score download in the
						// background and opens the scorecard page, item 6 quits.
						if (selectIndex == 6) {
							midlet.onDestroy();
							break;
						} else if (selectIndex == 4) {

							for (int i = 0; i < globalScores.length; i++) {
							}
							doGetAction(GetScore);
							introState = 14;
						
						} else if (selectIndex == 0) {
							// Before any game the first item opens the mode choice. After a pause
							// its label reads "Continue Game" and it returns to the current board
							// unchanged.
							if (menuItems[0].equals("Start Game")) {
								selectIndex = -1;
								introState = 10;
							}
							else{
								ingame = 1;
							}
						} else if (selectIndex == 2) {
							// The label itself is the stored sound setting: "Sound On" means music
							// is allowed.
							if (menuItems[2].equals("Sound On")) {
								muted = 1;
								this.menuItems[2] = "Sound Off";
								try {
									midlet.sound1.pause();
									midlet.sound1pst=0;
								} catch (Exception e) { 
								}
							} else {
								muted = 0;
								this.menuItems[2] = "Sound On";
								midlet.playsound1();
							}
						} else if (selectIndex >= 0) {
							// Other items open page selectIndex+10: 1 opens 11 (instructions), 3
							// opens 13 (top five) and 5 opens 15 (about).
							switch (selectIndex) {
							case 1:
								tpy = (InstructionsInfo.length) * (fontsize+1);
								break;
							}
							introState = selectIndex + 10;
						} 
						break;
					case 3:
						// Pause menu: 0 resumes the board, 1 goes to the mode choice for a new
						// game, 2 returns to the main menu, 3 quits.
						switch (selectIndex) {
						case 0:
							try{
						 		 midlet.sound1.pause();
						 		midlet.sound1pst=0;
						 		}catch(Exception e){}
							ingame = 1;
							break; 
						case 1:
							selectIndex = -1;
							introState = 10;
							break;
						case 2:
							selectIndex = -1;
							introState = 2;
							break;
						case 3:
							midlet.onDestroy();
							break;
						}
						break;
					case 10:
						if (selectIndex >= 0) {
							gameMode2 = selectIndex;
							selectIndex = -1;
							introState = 20;
						}

						break;
					// A theme resets the game totals and sets level to the theme index plus one.
					// loadTheme must run before publicGameInit so pieces have bitmaps by the first
					// board frame. midlet.sound1 must exist here.
					case 20:
						if (selectIndex >= 0) {
							
							if (midlet.sound1.isPlaying()!=false)
							{
								 midlet.sound1.pause();
							}
							
							levelScore=0;
							
							passLevelCount=1;
							gameMode=0;
							gameOver=1;
							gameState=2;
							level = selectIndex + 1;
							loadTheme();
							publicGameInit();

						}

						break;

					case 29:
						// Both result buttons first record levelScore in the top five. The first
						// label is reset so the next start begins a new game.
						menuItems[0]="Start Game";
						menuItems1[0]="Start Game";
						switch (selectIndex) {
						case 0:
							finalScore = levelScore;
							checktopscore();

							selectIndex = -1;
							introState = 30;
							break;
						case 1:
							finalScore = levelScore;
							checktopscore();
							selectIndex = -1;
							introState = 10;
							break;
						}
						break;
					case 30:
						// Taps are ignored while a submission is in progress. Yes opens midlet
						// dialog 3 and No returns to the main menu.
						if (subst == 0) {
							switch (selectIndex) {
							case 0:
								midlet.showDialog(3);
								break;
							case 1:
								selectIndex = -1;
								introState = 2;	
								break;
							}
						}
						break;
					case 110:
						// Only the bottom band responds. Either answer goes on to the intro image,
						// and releasing on that image opens the main menu.
						if (y >= h - fontsize*2) {
							if (x < w / 2) {
								muted = 0;
								try {
									midlet.playsound1();
								} catch (Exception e) {

								}
								introState = 1;
							} else {
								muted = 1;
								this.menuItems[2] = "Sound Off";
								introState = 1; 
							}
						}
						break;
					}
					break;
				case 1:
					// A release on the pause bitmap in the bottom-right corner leaves the board
					// for the pause menu. Menu music resumes when sound is on.
					if (x >= w - btn_pause.getWidth()
							&& y >= h - btn_pause.getHeight()) {
						selectIndex = -1;
						this.menuItems[0] = "Continue Game";
						this.menuItems1[0]="Continue Game";
						introState = 3;
						ingame = 0;
						if (menuItems[2].equals("Sound On"))
							midlet.playsound1();

					}
					
					break;
				}
			}
		}
	
		return true;
	}

	/**
	 * Back moves one screen up from the subpages and the mode and theme choices. During play it
	 * acts like the pause button.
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
				selectIndex = -1;
				introState = 2;
				break;
			case 20:
				selectIndex=-1;
				introState=10;
				break;
			}
			break;

		case 1:
			selectIndex = -1;
			this.menuItems[0] = "Continue Game";
			this.menuItems1[0]="Continue Game";
			introState = 3;
			ingame = 0;
			if (menuItems[2].equals("Sound On"))
				midlet.playsound1();

			break;
		}
	}

	/**
	 * count must be reset because cycle uses it to time the end of a game. The call then builds a
	 * new board and switches to it.
	 */
	public void publicGameInit() {
		count=0;
		count1 = 0;
		levelScore=0;
		GameObjectInit();
		gameState = 2;
		ingame = 1;
	}

	/**
	 * Drops the old board objects, creates fresh cells, a cursor and star slots, then fills the
	 * board through gameAgainInit.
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
	 * Regenerates every cell and hides it so OneByOne can reveal the board. state 2 makes the
	 * first update look for matches, and the reveal follows rdn case 2.
	 */
	public void gameAgainInit() {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				initLiveRect(j, i);
			}
		}
		startEnd = 1;
		initSelectRect();

		nextMove = -1;
		state = 2;
		initStar();
		rdn = getRandom(3);
		rdn=2;
		
		// Normal mode fills the bar from empty. Time trial starts at 200 and drains.
		if (gameMode2 == 0) {
			gameTime =0;
		} else {
			gameTime = 200;
		}

		gameState = 2;
		s_count = 0;
		completeScore = 0;
	}

	/**
	 * Callers go row by row, left to right, so when checkType runs the two cells above and the two
	 * to the left already have types.
	 */
	void initLiveRect(int j, int i) {
		initRectPro(j, i);
		initRect(j, i);
		checkType(j, i);
		setRectInit(j, i);

	}

	void initPos() {
		int k, ix, iy;
		k = -1;
		ix = 0;
		iy = 0;
		for (int i = 0; i < pos.length; i++) { 
			switch (i) {
			case 0:
			case 1:										  
				k = -3;
				ix = getIxIy(80, 0, i, -18);
				iy = getIxIy(66, 0, i, 8);
				break;
			case 2:
				k = -2;
				ix = 20;
				iy = 97;
				break;
			case 3:
			case 4:
				k = -3;
				ix = getIxIy(10, 3, i, -18);
				iy = getIxIy(93, 3, i, 8);
				break;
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
			case 5:
				k = -6;
				ix = 147;
				iy = 23;
				break;
			case 9:
			case 17:
				k = -3;
				ix = getIxIy(180, 9, i == 9 ? 9 : 10,
						20);
				iy = getIxIy(130, 9, i == 9 ? 9 : 10,  
						8);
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
			default:
				k = -3;
				if (i == 0 || i == 1) {
					ix = getIxIy(80, 0, i, -18);
					iy = getIxIy(66, 0, i, 8);
				} else if (i == 3 || i == 4) {ix = getIxIy(10, 3, i, -18);
				iy = getIxIy(93, 3, i, 8);
				} else if (i >= 11 && i <= 16) {
					ix = getIxIy(116, 11, i,-20);
					iy = getIxIy(139, 11, i,10);
				}else if (i == 9 || i == 17) {

					ix = getIxIy(180, 9, i == 9 ? 9 : 10,  
							20);
					iy = getIxIy(130, 9, i == 9 ? 9 : 10,  
							8);
					
				}
				break;
			}
			pos[i][0] = k;
			pos[i][1] = ix;
			pos[i][2] = iy;
		}
	}

	int getIxIy(int t, int ds, int i, int js) {
		return (i - ds) * js + t;
	}

	/**
	 * Returns 1..it. The mask clears the sign bit so the remainder is never negative, and
	 * getRandom(N)-1 gives a column from 0 to 7.
	 */
	int getRandom(int it) {
		return (random.nextInt() & 0x7fffffff) % it + 1;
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
	 * type -1 is the case updateBoard handles. frameTime 100 is the minimum number of milliseconds
	 * between board updates in change.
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

	void initRect(int x, int y) {
		rect[x][y].objx = x;
		rect[x][y].objy = y;
		setRectState(x, y, 0);
		// Random kind from 1 to 7.
		rect[x][y].type = (random.nextInt() & 0x7fffffff) % 7 + 1;
	}

	/**
	 * Resets both animation counters so a cell starts pulsing from frame 0.
	 */
	void setRectState(int x, int y, int st) {
		rect[x][y].state = st;
		rect[x][y].currentFrame = 0;
		rect[x][y].totalFrame = 0;
	}

	void setRectInit(int x, int y) {
		rect[x][y].visible = -1;
	}

	/**
	 * Runs while the board is built, to avoid starting lines. Each check bumps the cell to the
	 * next kind, wrapping 7 to 1, when its two neighbours in that direction already share its
	 * kind.
	 */
	boolean checkType(int x, int y) {
		if (y >= 2) {
			return check(x, x, y - 1, y - 2, x, y) | (x >= 2 && check(x - 1, x - 2, y, y, x, y) && check(x, x, y - 1, y - 2, x, y));
		} else if (x >= 2) {
			return check(x - 1, x - 2, y, y, x, y);
		}
		return false;
	}

	/**
	 * Returns true only when it bumped the type.
	 */
	boolean check(int x1, int x2, int y1, int y2, int x, int y) {
		boolean z = true;
		if (rect[x1][y1].type == rect[x][y].type
				&& rect[x2][y2].type == rect[x][y].type) {

			rect[x][y].type++;
			rect[x][y].type = rect[x][y].type > 7 ? 1 : rect[x][y].type;
		} else {
			z = false;
		}
		return z;
	}

	/**
	 * One tick of play. While startEnd is 1, one more cell is revealed. Afterwards the star burst
	 * runs for 12 ticks: six steps launch stars that trail star 0, six retire them with flag -2.
	 * Then the board update runs, at most once per frameTime, and the hint timer or level change
	 * is handled.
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
								star[k][0]+=5;
								star[k][1] -= 10;
								break;
							case 1:
								star[k][0]+=8;
								star[k][1] -= 15;
								break;
							case 2:
								star[k][0]+=15;
								star[k][1] -= 15;
								break;
							case 3:
								star[k][0] +=25;
								star[k][1] -=5;
								break;
							case 4:
								star[k][0]+=15;
								star[k][1]-=15;
								break;
							case 5:
								star[k][0]+=20;
								star[k][1]-=15;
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
			switch (gameMode2) {
			case 0:
				change(sRect);
				if (gameTime >= NextLevelScore) {
					if (s_count <= -50) {
						passLevelCount += 1;	
						startEnd = 1;
						gameAgainInit();
					}
				}else {
					// After more than 100 updates without a selection the hint cell starts
					// pulsing. Selecting a cell or rebuilding a column (state 4) resets the count.
					if (nextRectCount > 100 && !(sRect.state == 1)) { 
						if (rect[nextRect_l][nextRect_h].state == 0) {
							setRectState(nextRect_l, nextRect_h, 1);
						}
					} else {
						if (sRect.state == 1 || state == 4) {
							nextRectCount = 0;
						} else {
							nextRectCount++;
						}
					}
				}
				break;
			case 1:
				change(sRect);
				// Time trial ends once the bar is empty.
				if (gameTime <= 0) {

					gameOver = -1;
					count = 0;
				} else {
					if (gameTime >= NextLevelScore)
					{
						if (s_count <= -50) {
							passLevelCount += 1;
							startEnd = 1;
							gameAgainInit();
						}
					} else {
						if (nextRectCount > 100 && !(sRect.state == 1)) {
							if (rect[nextRect_l][nextRect_h].state == 0) {
								setRectState(nextRect_l, nextRect_h, 1);
							}
						} else {
							if (sRect.state == 1 || state == 4) {
								nextRectCount = 0;
							} else {
								nextRectCount++;
							}
						}
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Case 2 reveals one hidden cell per call, walking column by column. It swaps types along the
	 * top of that column, each cell with the one above and row 0 with row 7-m, then returns. All
	 * 64 cells take 64 ticks, and the next call finds none hidden and starts play.
	 */
	void OneByOne() {
		int n, m = 0;
		switch (rdn) {
		case 1:
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if(lastx<=5){
						lastx++;
						return;
					}
					for (int k = m; k>= 0; k--) {
						if (rect[n][k].visible < 0) {
							rect[n][ k].visible = 1;
						}
						if (k == 0) {
							rect[n][k].type = rect[n][7- m].type;

							lastx=0;
						} else {

							rect[n][ k].type = rect[n][ k - 1].type;
						}
						lastx=0;
					}
					
				}
			}
			if (n == N && m == N) {
				startEnd = 2;
				lastx=0;
			}
			break;
		case 2:
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if (rect[n][m].visible < 0) {
						rect[n][m].visible = 1;
						for (int k = m; k>= 0; k--) {
							if (k == 0) {

								changeRectPro(n, k, n, 7- m);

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

			break;
		}
	}

	/**
	 * l is the column and h the row of the suggested cell.
	 */
	public void setNext(int l, int h) {
		nextRect_h = h;
		nextRect_l = l;
		nextMove = 1;
		nextRectCount = 0;
	}

	/**
	 * A burst starts only if none is running. It starts at x=56c+46, y=56r+69, so column 2, row 3
	 * starts at 158, 237. Sound 0 plays unless muted.
	 */
	void setStar(int c, int r) {
		if (!paintStar){
			star[0][0] = Rect_w * c  + 18+ 28;
			star[0][1] = Rect_w * r  + 64+5;
			star[0][2] = 1;
			setScorePos(star[0][0], star[0][1]);
			paintStar = true;	
			if(muted==0)
				try{midlet.soundplay(0,0);
				}catch(Exception e){e.printStackTrace();}
		}
	}

	void setScorePos(int x, int y) {
		sx = x;
		sy = y - 10;
		s_count = 0;
	}

	/**
	 * A run spans startRow..startRow+count, so count 2 or more means three or more in a line.
	 * Negating the types marks those cells for moveRect. countRow negates only positive types, so
	 * a cell shared with a column line stays marked.
	 */
	boolean countCol(int st) {
		if (count >= 2) {
			// a negative type marks a piece to be removed
			for (int k = startRow; k <= startRow + count; k++) {
				rect[st][k].type *=-1;
			}
			setStar(st, startRow);
			setGameScore(count);
			return true;
		}
		return false;
	}

	boolean countRow(int st) {
		if (count >= 2) {
			for (int k = startRow; k <= startRow + count; k++) {
				if(rect[k][st].type>0)rect[k][st].type *=-1;
			}
			setStar(startRow, st);

			setGameScore(count);
			return true;
		}
		return false;
	}

	/**
	 * Run length is k+1, so three pieces score 15, four 20 and five 25. Every line also adds 15 to
	 * the bar.
	 */
	void setGameScore(int k) {
		TempScore = (k - 2) * 5 + 15;
		completeScore += TempScore;
		levelScore += TempScore;
		 gameTime += 15;
	}

	/**
	 * Scans every column from top to bottom, then every row from left to right, counting equal
	 * types in count from startRow. A type and its negation count as equal, so marked cells still
	 * extend a run. The first completed line is marked, and the scan returns at the next run
	 * break. For example, a column starting 3,3,3,5 is marked at rows 0 to 2 when the 5 is
	 * reached. While nextMove is -1, each run break also looks for a cell one swap away from a
	 * line and stores it with setNext.
	 */
	boolean checkMatches() {
		boolean canchange = false;
		for (int i = 0; i < N; i++) {
			int temptype = rect[i][0].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (temptype == rect[i][j].type
						|| rect[i][j].type + temptype == 0) {
					count++;
				} else {

					// remember one possible move as a hint
					if (nextMove == -1) {
						if (count == 0) {
							if (j + 1 < N
									&& rect[i][j + 1].type == temptype) {
								if (j + 2 < N
										&& rect[i][j + 2].type == temptype) {

									setNext(i, j );

								} else if (i - 1 >= 0	&& rect[i - 1][j].type == temptype) {
									setNext(i - 1, j );

								}
								else if (i + 1 < N&& rect[i + 1][j].type == temptype) {
									setNext(i + 1, j );
									
								}
							}
						} else if (count == 1) {
							if (i - 1 >= 0
									&& j - 3 >= 0
									&& rect[i - 1][j - 3].type == temptype) {
								setNext(i - 1, j - 3);
							} else if (i - 1 >= 0	&& rect[i - 1][j].type == temptype) {
								setNext(i - 1, j );
							} else if (j - 4 >= 0	&& rect[i][j - 4].type == temptype) {
								setNext(i, j - 4);
							} else if (j + 1 < N&& rect[i][j + 1].type == temptype) {
								setNext(i, j + 1);
							} else if (i + 1 < N
									&& j - 3 >= 0
									&& rect[i + 1][j - 3].type == temptype) {
								setNext(i + 1, j - 3);
							} else if (i + 1 < N&& rect[i + 1][j].type == temptype) {
								setNext(i + 1, j );
							}
						}

					}
					if (canchange) {
						return canchange;
					} else {
						if (countCol(i)) {
							canchange = true;
						}
					}
					temptype = rect[i][j].type;
					startRow = j ;
					count = 0;

				}

			}
			if (canchange) {
				return canchange;
			}
			if (countCol(i)) {
				canchange = true;
			}
		}
		for (int i = 0; i < N; i++) {
			int temptype = rect[0][i].type;
			resetRun();
			for (int j = 1; j < N; j++) {

				if (temptype == rect[j][i].type
						|| rect[j][i].type + temptype == 0) {
					count++;
				} else {
					if (nextMove == -1) {
						if (count == 0) {
							if (j + 1 < N&& rect[j + 1][i].type == temptype) {
								if (j + 2 < N&& rect[j + 2][i].type == temptype) {
									
									setNext( j-1, i);

								} else if (i - 1 >= 0	&& j + 1 < N&& rect[j][i - 1].type == temptype) {
									setNext( j , i-1);

								}
								else if (i + 1 < N&& j + 1 < N&& rect[j][i + 1].type == temptype) {
									setNext( j , i+1);
									
								}
							}
						} else if (count == 1) {
							if (j- 4 >= 0 && rect[j - 4][i].type == temptype) {
								setNext(j - 4, i);
							} else if (j + 1 < N&& rect[j + 1][i].type == temptype) {
								setNext(j + 1, i);
							} else if (i + 1 < N	&& rect[j][i + 1].type == temptype) {
								setNext( j, i + 1);
							} else if (i + 1 < N
									&& j - 3 >= 0
									&& rect[j - 3][i + 1].type == temptype) {
								setNext( j -3, i + 1);
							} else if (i - 1 >= 0	&& rect[j][i - 1].type == temptype) {
								setNext( j, i - 1);
							} else if (i - 1 >= 0
									&& j - 3 >= 0
									&& rect[j - 3][i - 1].type == temptype) {
								setNext( j -3, i - 1);
							}
						}
					}

					if (canchange) {
						return canchange;
					}
					if(countRow(i)) {
						canchange = true;
					}
					temptype = rect[j][i].type;
					startRow = j;
					count = 0;

				}
			}

			if (canchange) {
				return canchange;
			}
			if(countRow(i)) {
				canchange = true;
			}
		}
		resetRun();
		return canchange;
	}

	/**
	 * Clears the run counters, which are shared with the tap guard in onTouchEvent.
	 */
	void resetRun() {
		startRow =0;
		count = 0;
	}

	/**
	 * Uses wall-clock time so the board steps at most once per frameTime, however often the timer
	 * calls in.
	 */
	public void change(LiveObject gb) {
		if ((System.currentTimeMillis() - gb.changeTime) >= gb.frameTime) {
			updateBoard(gb);
			gb.changeTime = System.currentTimeMillis();
		}
	}

	/**
	 * gameOver 1 makes cycle send ticks to gameChange.
	 */
	public void GameObjectInit() {
		levelScore=0;
		gameOver = 1;
		initGameControl();
		gameAgainInit();
		if (gameMode == 1) {
			initPos();
			isFull=0;
		}

		System.out.println("game init...");

	}

	/**
	 * Acts on the cursor's state. State 0 settles the board: collapse, match search or column
	 * rebuild. State 1 waits for a tap to request a swap, state 2 slides the pieces together and
	 * swaps them, and state 3 slides them back when no line formed.
	 */
	public void updateBoard(LiveObject gb) {
		switch (gb.type) {
		case -1:
			if (gb.state == 0) {

				RectMove();
						switch (state) {
						case 1:
							moveRect();
							break;
						case 2:
							if(!paintStar){	
								if (checkMatches()) {
									state = 1;
								} else {
									state = 3;
									}
							}
							break;
						case 3:
						case 4:
							// no match left: refill one random column
							if (nextMove == -1) {
								switch (gameMode2) {
								case 0:
									if (first) {
										if (state == 3) {
											state = 4;
											randomCol = getRandom(N) - 1;
											for (int w = 0; w < N; w++) {
												rect[randomCol][w].type = -1;
											}
										} else if (state == 4	&& changeOneCol()) {
											state = 2;
											first = false;
										}
									} else {
										gameOver = -1;
										first = true;
									}

									break;
								case 1:
									if (gameTime >= 0) {
										if (state == 3) {
											state = 4;
											randomCol = getRandom(N) - 1;
											for (int w = 0; w < N; w++) {
												rect[randomCol][w].type = -1;
											}
										} else if (state == 4	&& changeOneCol()) {
											state = 2;
										}
									}
									break;
								}
							}
							break;
						}
					

			} else if (gb.state == 1)
			{
				if (isMove > 0) {
					
					// state 1 forces a collapse pass after the swap, and clearing nextMove lets a
					// new hint be searched.
					state = 1;
					nextMove=-1;
					lastx = sRect.objx;
					lasty = sRect.objy;
					// lastx/lasty must hold the starting cell before RectMove moves the cursor to
					// the partner cell.
					RectMove();
					boolean cg=true;

					// RectMove wraps around the board edge, so a swap that would wrap is cancelled
					// here instead.
					switch (direction) {
					case 1:
						if (lasty == 0) {
							cg=false;
						}
						break;
					case 2:
						if (lasty == 7) {
							cg=false;
						}
						break;
					case 3:
						if (lastx == 0) {
							cg=false;
						}
						break;
					case 4:
						if (lastx == 7) {
							cg=false;
						}
						break;

					}

					if(cg) {
						gb.state = 2;
					} else {
						isMove = 0;
						gb.state = 0;
						direction = 0;
					}
				}

			} else if (gb.state == 2)
			{

				// dxy grows 7 per update, so a 56-pixel swap takes 8 updates before the types are
				// exchanged.
				if (dxy >= Rect_w) {

					changeRectPro(sRect.objx, sRect.objy, lastx, lasty);

					{
						// swap back when it made no line
						if(!checkMatches()) {gb.state = 3;
						} else {
							isMove = 0;
							gb.state = 0;
							direction = 0;
							dxy = 0;
						}

					}
					
				} else {
					dxy += 7;
				}

			} else if (gb.state == 3) {
				if (dxy <= 0) {
					changeRectPro(lastx, lasty, sRect.objx, sRect.objy);
					isMove = 0;
					gb.state = 0;
					direction = 0;
				} else {
					dxy -= 7;
				}
			}

			break;

		}
	}

	/**
	 * Takes the topmost marked cell of randomCol, shifts the cells above it down one by swaps and
	 * puts a new random piece in row 0. Returns false after one cell and true only when none are
	 * marked, so a fully marked column needs 8 calls plus one that returns true.
	 */
	boolean changeOneCol() {
		for (int k = 0; k < N; k++) {
			if (rect[randomCol][k].type < 0) {
				for (int w = k; w >= 0; w--) {
					if (w == 0) {
						initRect(randomCol,w );
						break;
					} else {
						changeRectPro(randomCol, w, randomCol,	w - 1);
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears one marked cell per call: the first negative one in column order drops the cells
	 * above it by one and gets a new piece on top. Pulsing stops on the cells it passes. When
	 * nothing is marked, state goes back to 2 and a stored hint is dropped.
	 */
	void moveRect() {
		int m = 0;
		int i;
		for (i = 0; i < N; i++) {
			for (m = 0; m < N; m++) {
				if (rect[i][m].type < 0) {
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

				} else {
					if (rect[i][m].state == 1) {
						rect[i][m].state = 0;
						rect[i][m].currentFrame = 0;
					}
				}

			}
		}
		if (i == N && m == N) {
			state = 2;	 if(nextMove==1) nextMove = -1;
		}
	}

	public void setSurePos() {
		sRect.state = 1;
		isMove = 0;
	}

	/**
	 * Swaps only the types, so state and animation frames stay with the cell positions.
	 */
	void changeRectPro(int lastx, int lasty, int x, int y) {
		int temp = rect[lastx][lasty].type;
		rect[lastx][lasty].type = rect[x][y].type;
		rect[x][y].type = temp;
	}

	/**
	 * Moves the cursor one cell in the isMove direction, wrapping from 0 to 7 and back. With a
	 * selection active it stops both cells pulsing and latches direction for painting.
	 */
	void RectMove() {
		switch (isMove) {
		case 1:
			sRect.objy--;
			sRect.objy = sRect.objy >= 0 ? sRect.objy :  7;
			break;
		case 2:
			sRect.objy++;
			sRect.objy = sRect.objy > 7 ? 0 : sRect.objy;
			break;
		case 3:
			sRect.objx--;
			sRect.objx = sRect.objx >= 0 ? sRect.objx :  7;
			break;
		case 4:
			sRect.objx++;
			sRect.objx = sRect.objx > 7 ? 0 : sRect.objx;
			break;
		}
		if (sRect.state == 1) {
			setRectState(sRect.objx, sRect.objy, 0);
			setRectState(lastx, lasty, 0);
			direction = isMove;
		}
	}

	/**
	 * Cycles 0..t and back to 0.
	 */
	int nextFrame(int c, int t) {
		return (c < t) ? (c + 1) : 0;
	}

	boolean isCollidingWith2(int ax, int ay, int aw, int ah, int bx, int by,
			int bw, int bh) {
		return (by + bh >= ay) && (by <= ay + ah)
				&& (bx + bw >= ax && bx <= ax + aw);
	}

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

	boolean CanputNew(int c, int index) {
		return num[index] < c;
	}

	void putNew(int c, int index) {
		setPos(index + 1);
		num[index]++;
		isFull++;
	}

	void setPos(int index) {
		for (int i = 0; i < pos.length; i++) {
			if (pos[i][0] + index == 0) {
				pos[i][0] = index;
				break;
			}
		}
	}

	int getLength() {
		int te;
		if (levelScore >= 1500 && levelScore < 2000) {
			te = 1;
		} else if (levelScore >= 2000 && levelScore < 2500) {
			te = 2;
		} else if (levelScore >= 2500 && levelScore < 3000) {
			te = 3;
		} else if (levelScore >= 3000 && levelScore < 3500) {
			te = 4;
		} else if (levelScore >= 3500 && levelScore < 4000) {
			te = 5;
		} else if (levelScore >= 4000) {
			te = 6;
		} else {
			te = 0;
		}
		return te;
	}

	void setGameState(int i) {
		gameState = i;
	}

	/**
	 * Toggles the selection. Selecting clears a pulsing hint, restarts the hint timer and makes
	 * the chosen cell pulse.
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
	 * Removes 3 from the bar per call, only during time-trial play after the reveal, and only
	 * while the bar is between empty and full. Starting from 200 with one call every 1.8 s, an
	 * idle board empties in about 120 s.
	 */
	public void changeTime(boolean change) {
		if (gameState == 2 && gameMode == 0 && gameMode2 == 1 && startEnd == 2) {
			if (change && gameTime > 0 && gameTime < NextLevelScore) {
				gameTime -= 3;
			}

		}
	}

	/**
	 * Saves the canvas before clipping, so each call must be paired with restoreSetClip.
	 */
	public static void setClip(Canvas c,int x, int y, int width, int height) {
		c.save();
		c.clipRect(x, y, x + width, y + height);
	}

	public static void restoreSetClip(Canvas c) {
		c.restore();
	}

	/**
	 * The colour stays on the shared paint and affects every later draw until changed.
	 */
	public static void doSetColorRgb(int r,int g,int b) {
		paint.setColor(Color.rgb(r, g, b));
	}
	
	/**
	 * Style is set on every call because fill and outline share one Paint.
	 */
	public static void fillRect(Canvas c,int x, int y, int width, int height){
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(x, y, x + width, y+height, paint);
	}
	
	public static void drawRect(Canvas c,int x, int y, int width, int height){
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(x, y, x + width, y + height, paint);
	}
	
	/**
	 * Turns an anchor point into a top-left position. For example, HCENTER|VCENTER subtracts half
	 * the width and height. Combinations not listed draw nothing.
	 */
	void drawBitmap(Canvas g,Bitmap bm,int x,int y,int align) {
		switch (align) {
		case LEFT | TOP:
			g.drawBitmap(bm, x, y, paint);

			break;
		case LEFT | BOTTOM:
			g.drawBitmap(bm, x, y - bm.getHeight(), paint);

			break;
		case BOTTOM| RIGHT:
			g.drawBitmap(bm, x - bm.getWidth(), y - bm.getHeight(), paint);

			break;
	 
		case HCENTER | VCENTER:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight() / 2, paint);

			break;		 
		case LEFT | VCENTER:
			g.drawBitmap(bm, x, y - bm.getHeight() / 2, paint);

			break;
		case RIGHT | VCENTER:
			g.drawBitmap(bm, x - bm.getWidth(), y - bm.getHeight() / 2, paint);
 
			break;
		case TOP | HCENTER:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y , paint);
			
			break;
		case TOP| RIGHT:
			g.drawBitmap(bm, x - bm.getWidth(), y , paint);

			break;
		case HCENTER | BOTTOM:
			g.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight(), paint);

			break;
		}
	}

	/**
	 * Each request runs on its own new thread, which sets subst while it works.
	 */
	void doGetAction(int kind) {
		new Thread(new SendActionInfo(kind)).start();
	}

	/**
	 * Picks the request by kind. Any exception it throws is ignored.
	 */
	class SendActionInfo implements Runnable {
		private int kind;

		public SendActionInfo(int kind) {
			this.kind = kind;

		}

		@Override
		public void run() {

			sendPostRequest();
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
	 * 1 while a request runs. Screens 14 and 30 show a waiting word, and the submit screen ignores
	 * taps meanwhile.
	 */
	int subst;

		/**
		 * Sends the player's name and email, URL-encoded, with finalScore as a GET request. The
		 * reply body is not read. Whether it succeeds or fails, the finally block returns to the
		 * main menu and clears subst.
		 */
		public void subscore(){
			subst = 1;
			HttpClient client;
			
			BufferedReader br = null;
			try {
				client = new DefaultHttpClient();
				HttpGet request=new HttpGet("http://www.pebblesoft.example/backend/scoresubmission.asp?game=GumpsChocolatePuzzle&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email)+"&score="+finalScore);
				HttpResponse response1=client.execute(request);
				HttpEntity entity = response1.getEntity();
				InputStream is = entity.getContent();
				br = new BufferedReader(new InputStreamReader(is));
				client.getConnectionManager().shutdown();
				introState = 2;
				subst=0;
			} catch (Exception e) {
				introState = 2;
				subst=0;

			} finally {
				introState = 2;
				subst=0;
				if(br != null) {

					try {
						br.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		/**
		 * Uses 30-second connect and read timeouts and follows redirects. Only a 200 reply is
		 * parsed into globalScores; otherwise the earlier lines stay. The connection manager is
		 * shut down afterwards.
		 */
		public void getscore() {
			try {
				subst = 1;
				httpParameters = new BasicHttpParams();
	            // Set the timeout in milliseconds until a connection is established.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
	            // Set the default socket timeout (SO_TIMEOUT) 
	            // in milliseconds which is the timeout for waiting for data.
	            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
	            HttpClientParams.setRedirecting(httpParameters, true);

				httpClient = new DefaultHttpClient(httpParameters);
			
				httpGet = new HttpGet("http://www.pebblesoft.example/backend/globalhighscore1.asp?game=GumpsChocolatePuzzle&name="+URLEncoder.encode(midlet.name)+"&email="+URLEncoder.encode(midlet.email));

				HttpResponse httpResponse = httpClient.execute(httpGet);
				reply = "";
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					reply = EntityUtils.toString(httpResponse.getEntity());

					formatScore();

				}   
				subst = 0;
			} catch (Exception e) {      
				e.printStackTrace();

			} finally {
				subst = 0;
			}
			try {
				httpClient.getConnectionManager().shutdown();
				System.gc();   
			      
          } catch (Exception e) {   
              e.printStackTrace();   
          }  
		}

		// entries are separated by "~~"; the last slot keeps being overwritten past ten entries
		private void formatScore() {
			// For example, "A~~B~~C" fills slots 0 and 1 with A and B; the trailing C has no
			// separator and is dropped. Slots that are not reached keep their previous text.
			int i=0; 
			try{
			while (reply.indexOf("~~") != -1) {
				globalScores[i] = reply.substring(0, reply.indexOf("~~"));
				reply = reply.substring(reply.indexOf("~~") + 2);
				if(i<9) {
					i++;
				}
			
			}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
