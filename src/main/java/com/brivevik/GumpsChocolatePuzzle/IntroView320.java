/*
 * Runs the whole chocolate match-three game inside one custom Android View: the loading bar, sound
 * prompt, menus, info screens, score screens and the 8x8 board. A Timer thread fires RepaintTask
 * every 100 ms, and under the view's lock it calls cycle(), which drives gameChange() and the
 * board state machine in updateBoard(). The Timer then posts a redraw. onDraw() renders through
 * paint(), which switches on ingame (0 menus, 1 play) and introState, while onTouchEvent() changes
 * those same fields and selects or swaps cells. Most state lives in shared fields (count, state,
 * sRect, rect, gameTime), and a single static Paint is used by every drawing helper. Score
 * requests run on their own threads and report back through subst and globalScores.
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

public class IntroView320 extends View {
	int ri;
	/**
	 * Reloaded to 17 each time it runs out, so changeTime() is called once every 18 ticks. At 100
	 * ms per tick, the time bar loses 3 points roughly every 1.8 seconds.
	 */
	public int msecond;//限时模式中计时的节拍计数
	
	public static final int SubmitScore = 1; // Action kind: submit score

	public static final int GetScore = 0; // Action kind: get score
	public int canIndex;
	int canvasIndex;
	/**
	 * These anchor flags are OR-ed together, and drawBitmap() switches on the sum. For example,
	 * VCENTER|HCENTER is 3, TOP|LEFT is 20 and RIGHT|BOTTOM is 40. A sum that drawBitmap does not
	 * list draws nothing.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	/**
	 * Set by the touch handler as 1 up, 2 down, 3 left and 4 right. RectMove() uses the same
	 * coding to step the selection, and updateBoard() picks up a nonzero value on its next step.
	 */
	public int isMove;//记录移动方向
	public int nextMove;//记录是否已给出提示（1为已给出，-1为未给出）
	/**
	 * Latched from isMove by RectMove() while a cell is selected. paintRect() and paintSelect()
	 * read it to offset the two swapping cells and to place the edge marker; 0 means no swap is
	 * animating.
	 */
	int direction;
	/**
	 * Pixel offset of the swap animation. updateBoard() raises it by 7 per step up to Rect_w (0,
	 * 7, 14, 21, 28), so a swap takes four steps out and four steps back.
	 */
	int dxy;//控制矢量
	/**
	 * changeTime() only drains the clock while this is 2, and every game start or level restart
	 * sets it to 2.
	 */
	public int gameState;
	public int lastGameState;

	/**
	 * initSelectRect() gives it type -1, which is what routes it through updateBoard(). Its state
	 * is 0 when idle, 1 when a cell is selected, 2 while swapping out and 3 while swapping back.
	 */
	public LiveObject sRect;//记录选中的方块位置

	/**
	 * Indexed [column][row], with N cells each way. A type of 1..7 picks a chocolate kind, and a
	 * negative type marks a matched cell that moveRect() will remove.
	 */
	public LiveObject[][] rect;
	/**
	 * Cell size in pixels. It is used for touch-to-cell conversion, drawing offsets, the swap
	 * distance and the star positions.
	 */
	int Rect_w = 28;
	int Rect_h = 28;

	public int[][] star;//(x,y,是否可见）
	int starCount;
	boolean paintStar;//是否绘制星星
	int endStar;//控制星星到那一颗
	public int startEnd;//1为铺开动画，2为游戏进行中
	public int rdn;//随机生成一个连珠动画
	/**
	 * Fill level of the progress bar. In normal mode it starts at 0 and gains 15 per match; in
	 * time trial it starts at 200 and also drains. The level passes when it reaches
	 * NextLevelScore.
	 */
	public int gameTime;
	/**
	 * Set to 1 while a score request thread is running. Screens 14 and 30 show a waiting text
	 * instead of their content until it drops back to 0.
	 */
	int subst=0;
	int s_count;//控制分数上升
	public int completeScore;//记录本关卡中所获得的分数 
	int levelCount;
	public int TempScore;
	public int gameMode2;
	int rect_W = 10;
	int rect_H = 10;
	int distance;//判断是否能够移动

	/**
	 * tpfh is the vertical padding that puts button captions below the top edge of the button
	 * bitmaps.
	 */
	int tpy, tpfh = 4;
	/**
	 * px and py are the board's top-left corner in pixels, used by drawing and by the touch hit
	 * test.
	 */
	int px = 8;
	int py = 8;
	boolean gameWin;
	boolean isOver;
	/**
	 * Raw body of the last global score response. formatScore() consumes it by cutting it down as
	 * it parses.
	 */
	String reply = "";
	/**
	 * In normal mode this allows one column refill when the board has no match and no hint. If the
	 * board sticks again while it is false, the game ends, and only that game over sets it back to
	 * true.
	 */
	boolean first = true;
	int scoreIndex;
	/**
	 * Six sparkle sprites, one for each position in the star trail drawn by paintStar().
	 */
	int starid[] = { R.drawable.star0, R.drawable.star1, R.drawable.star2,
			R.drawable.star3, R.drawable.star4, R.drawable.star5 };
	public static Bitmap menubg, btn1, btn2, logo, soundImg, intro,btn_home,btn_pause;
	Bitmap grid;//地图背景
	Bitmap[] imgstar;
	/**
	 * Host activity that supplies resources, screen size, music players, the stored top scores and
	 * the exit path.
	 */
	JingleJewels midlet;
	Bitmap diamond;//光点
	/**
	 * Large digit sprites 0..9, indexed by digit value in paintScore(); s_scoreid below holds the
	 * smaller sidebar set.
	 */
	int scoreid[] = { R.drawable.scorec0, R.drawable.scorec1,
			R.drawable.scorec2, R.drawable.scorec3, R.drawable.scorec4,
			R.drawable.scorec5, R.drawable.scorec6, R.drawable.scorec7,
			R.drawable.scorec8, R.drawable.scorec9 };
	int s_scoreid[] = { R.drawable.scorep0, R.drawable.scorep1,
			R.drawable.scorep2, R.drawable.scorep3, R.drawable.scorep4,
			R.drawable.scorep5, R.drawable.scorep6, R.drawable.scorep7,
			R.drawable.scorep8, R.drawable.scorep9 };
	/**
	 * cycle() decodes the mode-specific game over image on its second tick after play stops, so
	 * paint() must not show it before count reaches 5.
	 */
	public Bitmap gameOverImage, I_2;
	Bitmap levelup, time, plus;
	Bitmap pop;
	boolean isPause, isStart;
	public int gameCount;
	/**
	 * Set to 0 whenever a new game starts from the theme screen. Branches for 1 use completeScore
	 * and the pos table instead.
	 */
	int gameMode; // 目前的游戏模式
	int w, h;
	int state;
	public int length = 0;
	public int level = 0;
	boolean isStop;
	Random r;
	/**
	 * 0 shows the menu screens chosen by introState; 1 shows the board and lets the timer run
	 * cycle().
	 */
	int ingame;
	/**
	 * Screen id. The values are 0 loading bar, 110 sound prompt, 1 intro picture, 2 main menu, 3
	 * pause menu, 10 mode choice, 11 instructions, 13 top scores, 14 global scores, 15 about, 16
	 * exit, 20 theme choice, 29 scorecard and 30 submit prompt.
	 */
	int introState;
	/**
	 * When 0, setStar() plays the match sound; the sound prompt and the sound menu item set it.
	 */
	int muted;
	/**
	 * 1 means the game is running and cycle() calls gameChange(). Any value of 0 or below runs the
	 * game over countdown, and -1 also shows the game over image.
	 */
	int gameOver;
	int gobackTime;
	int man;
	int pressed;
	int ct;
	int i;
	int fontsize = 13;
	/**
	 * Top y of the first menu button; each further row sits menuspace pixels lower, and the touch
	 * hit tests use the same layout.
	 */
	int menusy = 50;
	int menuspace = 27;
	/**
	 * Ten display rows for the global scorecard, filled by formatScore() from the network thread.
	 */
	String[] globalScores = { "", "", "", "", "", "", "", "", "", "" };
	/**
	 * Chosen on ACTION_DOWN by hit testing and acted on at ACTION_UP. -1 means no item is chosen.
	 */
	int selectIndex = -1;
	
	/**
	 * Entries 0 and 2 are rewritten at run time. Entry 0 switches between starting and continuing
	 * a game, and the text of entry 2 is itself the record of whether sound is on.
	 */
	String[] menuItems = { "Start Game", "Instructions", "Sound On",
			"Top Score", "Global Scorecard", "About Examplesoft", "Exit" };
	String[] menuItems1 = { "Start Game", "Instructions", "Sound", "Top Score",
			"Global Scorecard", "About Examplesoft", "Exit" };
	/**
	 * Pause menu; the ACTION_UP handler for screen 3 treats its indices as continue, new game,
	 * main menu and exit.
	 */
	String[] menuItems2 = { "Continue Game", "New Game", "Main menu", "Exit" };
	/**
	 * The chosen index plus one becomes level, which selects a row of the tile id tables in
	 * loadTheme().
	 */
	String[] choose2 = { "Choco Rocks", "Choco Desserts", "Choco Hearts" };
	/**
	 * The chosen index is stored in gameMode2: 0 for normal play, 1 for the timed game.
	 */
	String[] choose1 = { "Normal Mode", "Time Trial" };
	

	int sx, sy;//分数显的位置
	int newobjx, newobjy, newmoving;//新目标（左，右，上，下）生成的X轴，y轴
	boolean isFoul;
	int finalScore;
	String[] SubmitInfo = { "Submit your score", "to compete with gamers",
			"all round the globe.", "(This feature will",
			"depend on carrier", "networks and handset", "compatibility.)" };
	String[] AboutInfo = { "Did you know that Fugu is a",
			"fatal delicacy? Now experience",
			"the same heart pounding but yet", "deliciously prepared menu of",
			"games @ www.examplesoft.example.", "What are you waiting for?",
			"Get Hooked!" };
	String[] InstructionsInfo = { "Tap on the mobile screen to select a chocolate.",
			"Tap again to select the combination chocolate.",
			"Normal Mode: The score bar increases with", "each correct move. When the bar is full,",
			"you move on to the next level.",
			"Time Mode: The game ends when the time bar",
			"runs out. Each successful move adds some","time to the bar. Fill up the bar to move",
			"to the next level" };
	String[] GlobalInfo = { "Retrieval of Global", "Scorecard will depend",
			"on carrier networks", "and handset compatibility" };
	public Bitmap[] score, s_score;
	Bitmap[] redc,
	greenc,
	bluec, redr, bluer, blackc;
	public Bitmap[] yellowm;
	Bitmap c0, c1, c2, c3, arrow;
	int playerx[] = { 25, 120, 25, 120 };
	int playery[] = { 130, 130, 225, 225 };
	Random random = new Random();
	/**
	 * Counts board steps while nothing is selected; once it passes 100, gameChange() makes the
	 * hint cell pulse.
	 */
	int nextRectCount;//提示出现前的计数
	public int nextRect_l, nextRect_h;//记录提示方块的坐标
	/**
	 * Static, so it is shared by every instance. It is reset at each new game and read by the
	 * scorecard and getLength().
	 */
	public static int levelScore;//记录本局游戏的总分
	public int passLevelCount = 1;//记录过关数
	/**
	 * Board size. Several places test indices against 7 directly, so those tests assume N stays 8.
	 */
	public final int N = 8;
	int[][] pos;
	int[] num;

	Paint.FontMetrics fm;

	public static Bitmap totallevel, totalscore;//本关所获得的关卡数，分数（积累）
	static boolean[] dontNeedEncoding = new boolean[256];
	private HttpClient httpClient;
	HttpGet httpGet;
	public HttpParams httpParameters;
	/**
	 * Created lazily in onDraw(), because it needs the asset font. The static helpers below assume
	 * it already exists, and any colour or style set through it carries over to every later draw.
	 */
	public static Paint paint = null;//字体控制

	int j, k;
	/**
	 * Target for gameTime. Reaching it shows the level-up banner and, once the banner has run,
	 * starts the next board.
	 */
	public int NextLevelScore = 390;//下一关卡所获得分数

	/**
	 * Shared counter with several jobs: it drives the loading bar, tracks the run length in
	 * checkMatches(), and times the game over delay in cycle(). Touches on the board are only
	 * accepted while it is 0, so each user must reset it.
	 */
	int count;
	int count1;
	int isFull;
	int startRow;//连珠问题中记录列/行的位置
	/**
	 * Rows are themes (level 1..3) and columns are the three animation frames of one tile kind.
	 * The other tables below follow the same layout for kinds 2..7.
	 */
	int redcid[][] = { { R.drawable.l1_00, R.drawable.l1_01, R.drawable.l1_02 },
			{ R.drawable.l2_00, R.drawable.l2_01, R.drawable.l2_02 },
			{ R.drawable.l3_00, R.drawable.l3_01, R.drawable.l3_02 }, };
	int greencid[][] = { { R.drawable.l1_10, R.drawable.l1_11, R.drawable.l1_12 },
			{ R.drawable.l2_10, R.drawable.l2_11, R.drawable.l2_12 },
			{ R.drawable.l3_10, R.drawable.l3_11, R.drawable.l3_12 }, };

	int bluecid[][] = { { R.drawable.l1_20, R.drawable.l1_21, R.drawable.l1_22 },
			{ R.drawable.l2_20, R.drawable.l2_21, R.drawable.l2_22 },
			{ R.drawable.l3_20, R.drawable.l3_21, R.drawable.l3_22 }, };

	int redrid[][] = { { R.drawable.l1_30, R.drawable.l1_31, R.drawable.l1_32 },
			{ R.drawable.l2_30, R.drawable.l2_31, R.drawable.l2_32 },
			{ R.drawable.l3_30, R.drawable.l3_31, R.drawable.l3_32 }, };
	int bluerid[][] = { { R.drawable.l1_40, R.drawable.l1_41, R.drawable.l1_42 },
			{ R.drawable.l2_40, R.drawable.l2_41, R.drawable.l2_42 },
			{ R.drawable.l3_40, R.drawable.l3_41, R.drawable.l3_42 }, };
	int blackcid[][] = { { R.drawable.l1_50, R.drawable.l1_51, R.drawable.l1_52 },
			{ R.drawable.l2_50, R.drawable.l2_51, R.drawable.l2_52 },
			{ R.drawable.l3_50, R.drawable.l3_51, R.drawable.l3_52 }, };
	int yellowmid[][] = { { R.drawable.l1_60, R.drawable.l1_61, R.drawable.l1_62 },
			{ R.drawable.l2_60, R.drawable.l2_61, R.drawable.l2_62 },
			{ R.drawable.l3_60, R.drawable.l3_61, R.drawable.l3_62 }, };
	
	/**
	 * Decodes every bitmap that does not depend on the theme and copies the screen size from the
	 * host. It then starts the 100 ms timer. The seven tile arrays stay empty until loadTheme()
	 * fills them.
	 */
	public IntroView320(Context context, JingleJewels midlet) {
		super(context);
		this.midlet = midlet;
		w = midlet.w;
		h = midlet.h;
		r = new Random();
		btn_home=BitmapFactory.decodeResource(midlet.res, R.drawable.btn_menu);
		btn_pause=BitmapFactory.decodeResource(midlet.res, R.drawable.btn_pause);
		soundImg=BitmapFactory.decodeResource(midlet.res, R.drawable.sound);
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
		for (int i = 0; i < imgstar.length; i++) {
			imgstar[i] = BitmapFactory.decodeResource(midlet.res, starid[i]);
		}
		score = new Bitmap[10];
		for (int i = 0; i < score.length; i++) {
			score[i] = BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}
		s_score = new Bitmap[10];
		for (int i = 0; i < s_score.length; i++) {
			s_score[i] = BitmapFactory.decodeResource(midlet.res, s_scoreid[i]);
		} 
		c0 = BitmapFactory.decodeResource(midlet.res, R.drawable.c0);
		c1 = BitmapFactory.decodeResource(midlet.res, R.drawable.c1);
		c2 = BitmapFactory.decodeResource(midlet.res, R.drawable.c2);
		c3 = BitmapFactory.decodeResource(midlet.res, R.drawable.c3);
		arrow = BitmapFactory.decodeResource(midlet.res, R.drawable.a);
		score = new Bitmap[10];
		for (int i = 0; i < score.length; i++) {
			score[i] = BitmapFactory.decodeResource(midlet.res, scoreid[i]);
		}
		setFocusable(true);
		// The timer field's initializer runs before this constructor body even though it appears
		// later in the class, so it is already set here.
		timer.schedule(new RepaintTask(), 100, 100);
	}public class RepaintTask extends TimerTask {
        public void run() {
            synchronized (IntroView320.this) {
                if (ingame == 1) {
                    cycle();
                    if (gameMode2 == 1) {
                    	// In the timed game, the clock is only checked when the reload counter
                    	// runs out. When no time is left, the counter stays at 0, so changeTime()
                    	// is tried on every tick.
                    	if(msecond<=0){
                    		changeTime(true);
                    		if (gameTime > 0) {
                    			msecond = 17;
                    		}else{
                    			msecond=0;
                    		}
                    	}else{
                    		msecond--;
                    	}
                    }
                }
            }
            postInvalidate();
        }
    };
	Timer timer = new Timer();

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Once cancelled, a Timer cannot be scheduled again, so this view stops animating for good
		// after it leaves the window.
		timer.cancel();
	}

    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// The Paint is built on the first draw because the typeface comes from the asset manager,
    	// and the font metrics are cached alongside it.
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
    
    public void paint(Canvas g) {
        switch (ingame) {
        case 0:
            switch (introState) {
            case 0:
            	 IntroView320.doSetColorRgb(255, 255, 255);
                IntroView320.fillRect(g, 0, 0, w, h);
                // The bar is 100 px wide and grows 2 px per draw, so it fills after 50 draws.
                // Because it steps by 2 from 0, it hits exactly 100 and the equality test fires.
                count += 2;
                drawBitmap(g, logo, w / 2, h / 2, VCENTER | HCENTER);
                IntroView320.doSetColorRgb(0, 0, 0);
                IntroView320.fillRect(g, w / 2 - 50, h - 20, 100, 8);
                IntroView320.doSetColorRgb(255, 0, 0);
                IntroView320.fillRect(g, w / 2 - 50, h - 20, count, 8);
                // count is reset because the game code uses the same counter later.
                if (count == 100) {
                    introState = 110;
                    count=0;
                }
                break;
            case 110:
            	 IntroView320.doSetColorRgb(255, 255, 255);
                 IntroView320.fillRect(g, 0, 0, w, h);
                 drawBitmap(g, soundImg, w / 2, h / 2, VCENTER | HCENTER);
                 paint.setTextSize(fontsize);
                 // The Yes and No buttons sit at the left and right of the bottom edge. The touch
                 // handler for screen 110 only checks which half of the bottom strip was pressed.
                 drawBtn(g, "Yes", 0, h-fontsize-fontsize*2,fontsize,fontsize);
                 drawBtn(g, "No", w-(int)paint.measureText("No")-fontsize*2, h-fontsize-fontsize*2,fontsize,fontsize);
                break;
            case 1:
            	 drawBitmap(g, intro, 0, 0, TOP | LEFT);
                break;
            case 2:
                // The menu label is the only record of the sound setting, so while it says off,
                // any music still playing is paused on every frame.
                if (menuItems[2].equals("Sound Off")) {
                    muted = 1;
                    if ((midlet.sound1 != null) && (midlet.sound1.isPlaying())) {                    	
                        midlet.sound1.pause();
                        muted = 0;
                    }
                } else {
                    muted = 0;
                }
                drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                IntroView320.doSetColorRgb(255, 255, 255);
                paintMenu(g, menuItems, selectIndex, menusy);
                break;
            case 3:
            	 drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                 IntroView320.doSetColorRgb(255, 255, 255);
                 paintMenu(g, menuItems2, selectIndex, menusy);
                 break;
            case 10:
                drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                IntroView320.doSetColorRgb(255, 255, 255);
                // This menu is drawn 50 px lower than the main menu, and the ACTION_DOWN hit test
                // for screen 10 adds the same 50.
                paintMenu(g, choose1, selectIndex, menusy+50);
                break;
            case 11:
            	drawBitmap(g, menubg, 0, 0, TOP | LEFT);
            	drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
            	paint.setTextAlign(Paint.Align.CENTER);
                IntroView320.doSetColorRgb(0, 0, 0);
                g.drawText("Instructions", w / 2, menusy + fontsize+tpfh,paint);
                IntroView320.doSetColorRgb(255, 255, 255);
                paintString(g, InstructionsInfo, w / 2, menusy + btn2.getHeight()
						+ 5, fontsize + 2);               
                drawBitmap(g, btn_home, 0, h, BOTTOM | LEFT);
                break;
            case 13:
            	drawBitmap(g, menubg, 0, 0, TOP | LEFT);
            	// Baseline of the first score row. Each of the five stored scores gets a row
            	// fontsize+5 pixels apart, with a rule line above it.
            	int y1 = menusy + btn2.getHeight() + 5 + fontsize + 5;
                drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
                paint.setTextAlign(Paint.Align.CENTER);
                IntroView320.doSetColorRgb(0, 0, 0);
                g.drawText("Top Score", w / 2, menusy + fontsize + tpfh,paint);
                IntroView320.doSetColorRgb(255, 255, 255);
                paint.setTextAlign(Paint.Align.LEFT);
                g.drawText("Top5", 40,menusy + btn2.getHeight() + 5 + fontsize, paint);
                g.drawText("Score", w / 2,menusy + btn2.getHeight() + 5 + fontsize, paint);
                for (int k = 0; k < 5; k++) { 
                	g.drawText(("" + (k + 1)),
                			45,
                			y1+fontsize, paint); 
            		g.drawText((""+midlet.topscore1[k]),
            				w / 2, 
            				y1+fontsize, paint);
            		g.drawLine(10, y1, w-10, y1, paint);
                    y1 += fontsize + 5;
                }
                drawBitmap(g, btn_home, 0, h, BOTTOM | LEFT);
                break;
            case 14:
            	 drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                 drawBitmap(g, btn2, w/2, menusy, TOP | HCENTER);
                 paint.setTextAlign(Paint.Align.CENTER);
                 IntroView320.doSetColorRgb(0, 0, 0);                 
                 g.drawText("Global Scorecard", w / 2, menusy + fontsize + 4,paint);
                 IntroView320.doSetColorRgb(255, 255, 255); 
                 paint.setTextAlign(Paint.Align.CENTER);
                 // The score rows are drawn only when no request is in flight. Because subst is
                 // written by the network thread, this screen switches from the waiting text to
                 // the rows when getscore() finishes.
                 if(subst==0){
                	 for (int k = 0; k < globalScores.length; k++) {
                		 g.drawText(globalScores[k],w / 2,menusy + btn2.getHeight() + 5 + fontsize+(fontsize+1)*k, paint);
                		 if(k<globalScores.length-1){
                			 g.drawLine(10,menusy + btn2.getHeight() + 5 + fontsize+(fontsize+1)*k+2,w-10,menusy + btn2.getHeight() + 5 + fontsize+(fontsize+1)*k+2, paint);
                		 }
                	 }
                 }else{
                	 g.drawText("Loading",w / 2,menusy + btn2.getHeight() + 5 + fontsize*2, paint);
                 }
                 drawBitmap(g, btn_home, 0, h, BOTTOM | LEFT);
                 break;
            case 15:
            	drawBitmap(g, menubg, 0, 0, TOP | LEFT); 
                drawBitmap(g, btn2, w / 2, menusy, TOP | HCENTER);
                paint.setTextAlign(Paint.Align.CENTER);
                IntroView320.doSetColorRgb(0, 0, 0);
                g.drawText("About Examplesoft", w / 2, menusy + fontsize + tpfh,paint);
                IntroView320.doSetColorRgb(255, 255, 255);
                paint.setTextAlign(Paint.Align.CENTER);
                paintString(g, AboutInfo, w / 2, menusy + btn2.getHeight()+ 10, fontsize + 5);
                drawBitmap(g, btn_home, 0, h, BOTTOM | LEFT);
                break;
            case 16:
         		midlet.onDestroy();                
            	break;
            case 20:
            	drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                IntroView320.doSetColorRgb(255, 255, 255);                
                 g.drawText("Select A Theme", w/2, menusy+50-(60/2)+fontsize+tpfh,paint);
                paintMenu(g, choose2, selectIndex,menusy+50);
                break;
            case 29:                            	
            	 drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                 drawBitmap(g, btn2, w/2, menusy, TOP | HCENTER);
                 paint.setTextAlign(Paint.Align.CENTER);
                 IntroView320.doSetColorRgb(0, 0, 0);                 
                 g.drawText("Scorecard", w / 2, menusy + fontsize + tpfh,paint);
                 IntroView320.doSetColorRgb(255, 255, 255);
                 drawBitmap(g, totallevel, w / 2, menusy+btn2.getHeight()+fontsize,TOP | HCENTER);
                 // Scorecard shown after a game: levels passed, then the total score, each drawn
                 // with the large digits and centred under its caption bitmap.
                 paintScore(g, score, w / 2, menusy+btn2.getHeight()+fontsize+totallevel.getHeight()+5, passLevelCount, 9, 0, false);
                 drawBitmap(g, totalscore, w / 2, menusy+btn2.getHeight()+fontsize+totallevel.getHeight()+5+score[0].getHeight()+5,TOP | HCENTER);
                 paintScore(g, score, w / 2, menusy+btn2.getHeight()+fontsize+totallevel.getHeight()+5+score[0].getHeight()+5+totalscore.getHeight(), levelScore, 9, 0, false);
                 drawBtn(g, "Menu", 0, h-fontsize-fontsize*2, fontsize, fontsize);
                 drawBtn(g, "Play Again", w-(int)paint.measureText("Play Again")-fontsize*2, h-fontsize-fontsize*2, fontsize, fontsize);
                 break;
            case 30:
            	 drawBitmap(g, menubg, 0, 0, TOP | LEFT);
                 IntroView320.doSetColorRgb(255, 255, 255);
                 paint.setTextAlign(Paint.Align.CENTER);
            	 if(subst==0){
            		 paintString(g, SubmitInfo, w / 2, menusy+fontsize, fontsize+1);
            		 drawBtn(g, "Yes", 0, h-fontsize-fontsize*2,fontsize,fontsize);
                     drawBtn(g, "No", w-(int)paint.measureText("No")-fontsize*2, h-fontsize-fontsize*2,fontsize,fontsize);
            	 }else{
            		 g.drawText("Submiting", w / 2,menusy +fontsize*3, paint);
            	 }                
                break;
            }
            break;
        case 1:
           // The menu music is paused whenever the board is drawn; the pause button and the back
           // key resume it.
           if ((midlet.sound1 != null) && (midlet.sound1.isPlaying()) ) {
                midlet.sound1.pause();
                midlet.sound1pst = 0;
            }
            switch (gameMode) {
            case -100:
            case 0:
                paintMap(g);
                paintbar(g);
                paintGameContent(g);
                drawBitmap(g, btn_pause, w, h, RIGHT|BOTTOM);
                // The image is only drawn once cycle() has counted five ticks, which is after it
                // was decoded on tick 2.
                if ((this.gameOver == -1) && (count >= 5)) {
                    drawBitmap(g, gameOverImage, w / 2, h / 2, VCENTER
                            | HCENTER);
                }
                break;
            case -1:
            	 paintMap(g);
            	 paintbar(g);
                 paintGameContent(g);
                 break;
            }

            if (isPause) {
            	IntroView320.doSetColorRgb(158, 158, 158);
                IntroView320.fillRect(g, 0, midlet.h / 2, midlet.w, 20);
                IntroView320.doSetColorRgb(255, 255, 255);
                paint.setTextAlign(Paint.Align.CENTER);
                g.drawText("PAUSE", w / 2, h / 2+fontsize,paint);
            }
            break;
        }
    }

    /**
     * Draws the sidebar level count and total score, then the time bar. The bar bitmap at (246,76)
     * is clipped to the fraction gameTime/NextLevelScore of its width. For example, with gameTime
     * 195 and a 60 px bitmap, 30 px show and the diamond marker sits at x 276.
     */
    void paintbar(Canvas g) {
        paintScore(g, s_score, 280, 130, passLevelCount, 3, 0, false);
        paintScore(g, s_score, 280, 130 + 51, levelScore, 3, 0, false);
        // Negative values show an empty bar and values above the target show a full one. The save
        // in setClip() must always be matched by the restore below.
        if (gameTime >= 0) {
            if (gameTime <= NextLevelScore) {
                setClip(g, 246, 76, (gameTime * time.getWidth())
                        / NextLevelScore, 15);
            } else {
                setClip(g, 246, 76, time.getWidth(), 15);
            }
        } else {
            setClip(g, 246, 76, 0, 15);
        }
        drawBitmap(g, time, 246, 76, TOP | LEFT);
        restoreSetClip(g);
        if (gameTime >= 0) {
            if (gameTime <= NextLevelScore) {
                drawBitmap(g, diamond,
                        246 + (gameTime * time.getWidth()) / NextLevelScore,
                        76 + 1, BOTTOM | HCENTER);
            } else {
                drawBitmap(g, diamond, 246 + time.getWidth(), 76 + 1, BOTTOM
                        | HCENTER);
            }
        } else {
            drawBitmap(g, diamond, 246, 76 + 1, BOTTOM | HCENTER);
        }
    }

	/**
	 * Draws the reveal animation or the live board, then the star trail and selection marker.
	 * After that come the rising score text, the level-up banner and the game over image.
	 */
	void paintGameContent(Canvas g) {
		switch (startEnd) {
		case 1:
			switch (rdn) {
			case 1:
			case 3:
				paintColOneByOne(g);//1 从左到右	
				break;
			case 2:
				paintRowOneByOne(g);//2 从上到下
				break;
			}
			break;
		case 2:
			paintRect(g);
			break;
		}
		paintStar(g);
		paintSelect(g);
		// The floating score rises one pixel per draw for 40 draws after a match. s_count is also
		// the banner timer, so both effects share one countdown.
		if (paintStar && s_count > -40) {
			drawBitmap(g, plus, sx - 30, sy + s_count, TOP | LEFT);
			paintScore(g, score, sx, sy + s_count, TempScore, 9, 0, false);
			s_count--;
			if (s_count == -Rect_w) {

			}
		}
		// The level-up banner appears as soon as the level target is met; gameChange() waits until
		// s_count reaches -50 before building the next board.
		switch (gameMode) {
		case 0:
			if (gameTime >= NextLevelScore) {
				paintLevelUp(g);
			}
			break;
		case 1:
			if (completeScore >= 500) {
				paintLevelUp(g);
			}
			break;
		}
		if (gameOver == -2) {
			drawBitmap(g, gameOverImage, w / 2, h / 2, VCENTER | HCENTER);
		}
	}

	/**
	 * Shows the banner until s_count falls to -60, lowering it by one per draw.
	 */
	void paintLevelUp(Canvas g) {
		if (s_count > -60) {
			drawBitmap(g, levelup, w / 2, h / 2, VCENTER | HCENTER);
			s_count--;
		}
	}

	/**
	 * Used during the reveal: cells still marked hidden (-1) are skipped, and the rest are drawn
	 * at frame 0 with no offset.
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
	 * Each trail position k uses its own sprite and is drawn only while its flag in column 2 is 1.
	 */
	public void paintStar(Canvas g) {
		for (int k = 0; k < 6; k++) {
			if (star[k][2] == 1) {
				drawBitmap(g, imgstar[k], star[k][0], star[k][1], TOP | LEFT);
			}
		}
	}

	/**
	 * In state 1, a highlight is centred on the selected cell. During a swap, c2 is drawn on the
	 * horizontal edge between two stacked cells or c3 on the vertical edge between side-by-side
	 * cells. The edge is taken from whichever of the selection and lastx/lasty is the upper or
	 * left cell.
	 */
	public void paintSelect(Canvas g) {
		switch (sRect.state) {
		case 1:
			drawBitmap(g, c1, px + (Rect_w / 2) + sRect.objx * Rect_w, py
					+ (Rect_h / 2) + sRect.objy * Rect_h, VCENTER | HCENTER);
			break;
		case 2:
		case 3:
			switch (direction) {
			case 1:
				drawBitmap(g, c2, px + (Rect_w / 2) + sRect.objx * Rect_w, py
						+ Rect_h + sRect.objy * Rect_h, VCENTER | HCENTER);
				break;
			case 2:
				drawBitmap(g, c2, px + (Rect_w / 2) + lastx * Rect_w, py
						+ Rect_h + lasty * Rect_h, VCENTER | HCENTER);
				break;
			case 3:
				drawBitmap(g, c3, px + Rect_w + sRect.objx * Rect_w, py
						+ (Rect_h / 2) + sRect.objy * Rect_h, VCENTER | HCENTER);
				break;
			case 4:
				drawBitmap(g, c3, px + Rect_w + lastx * Rect_w, py
						+ (Rect_h / 2) + lasty * Rect_h, VCENTER | HCENTER);
				break;
			}
			break;
		}
	}

	/**
	 * During a swap, the selected cell and the cell it came from are drawn shifted toward each
	 * other by dxy and then skipped in the grid loop. All other cells are drawn at their current
	 * animation frame.
	 */
	public void paintRect(Canvas g) {
		boolean selected = false;		
		int oldx = -1, oldy = -1;
		if (direction > 0) {
			selected = true;
		}
		// oldx and oldy step back one cell from the selection against the direction of travel,
		// which gives the cell the selection came from.
		switch (direction) {
		case 1:
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, dxy);
			RectPaint(g, lastx, lasty, 0, 0, -dxy);
			oldx = sRect.objx;
			oldy = sRect.objy+1;
			break;
		case 2:
			RectPaint(g, sRect.objx, sRect.objy, 0, 0, -dxy);
			RectPaint(g, lastx, lasty, 0, 0, dxy);
			oldx = sRect.objx;
			oldy = sRect.objy-1;
			break;
		case 3:
			RectPaint(g, sRect.objx, sRect.objy, 0, dxy, 0);
			RectPaint(g, lastx, lasty, 0, -dxy, 0);
			oldx = sRect.objx+1;
			oldy = sRect.objy;
			break;
		case 4:
			RectPaint(g, sRect.objx, sRect.objy, 0, -dxy, 0);
			RectPaint(g, lastx, lasty, 0, dxy, 0);
			oldx = sRect.objx-1;
			oldy = sRect.objy;
			break;
		}
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				if (selected && ((i == sRect.objx && j == sRect.objy) || ((i == oldx) && (j == oldy)))) {
					continue;
				} else {
					// A cell in state 1, whether selected or a hint, advances currentFrame once
					// every four draws. The frame pattern 0,1,2,1 repeats because frame 4 wraps
					// back to 0 below.
					if (rect[i][j].state == 1) {
						if (rect[i][j].totalFrame < 3) {
							rect[i][j].totalFrame++;
						} else {
							rect[i][j].currentFrame++;
							rect[i][j].totalFrame = 0;
						}
						// The hint arrow is drawn only in normal board mode, and only while no
						// cell is selected. It bobs upward by totalFrame pixels above the hint
						// cell.
						if (gameMode == 0 && i == nextRect_l
								&& j == nextRect_h && sRect.state != 1) {
							drawBitmap(g, arrow,
									(px + (i * Rect_w) + Rect_w / 2),
									(py + (j * Rect_w))
											- rect[i][j].totalFrame,
									BOTTOM | HCENTER);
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
	}

	/**
	 * Centres cell (i,j) and adds the offsets dx and dy; type selects the tile set and k the
	 * frame. For example, cell (2,3) is centred at (78,106) with the default origin. Negative or
	 * unknown types draw nothing, so matched cells vanish until they are refilled.
	 */
	void RectPaint(Canvas g, int i, int j, int k, int dx, int dy) {
		int cx = dx + (px + Rect_w * i + Rect_w / 2);
		int cy = dy + (py + Rect_h * j + Rect_h / 2);
		switch (rect[i][j].type) {
		case 1:
			drawBitmap(g, redc[k], cx, cy, VCENTER | HCENTER);
			break;
		case 2:
			drawBitmap(g, greenc[k], cx, cy, VCENTER | HCENTER);
			break;
		case 3:
			drawBitmap(g, bluec[k], cx, cy, VCENTER | HCENTER);
			break;
		case 4:
			drawBitmap(g, redr[k], cx, cy, VCENTER | HCENTER);
			break;
		case 5:
			drawBitmap(g, bluer[k], cx, cy, VCENTER | HCENTER);
			break;
		case 6:
			drawBitmap(g, blackc[k], cx, cy, VCENTER | HCENTER);
			break;
		case 7:
			drawBitmap(g, yellowm[k], cx, cy, VCENTER | HCENTER);
			break;
		}
	}

	public void paintMap(Canvas g) {
		drawBitmap(g, grid, 0, 0, LEFT | TOP);
	}

	/**
	 * Draws a non-negative number with the digit sprites, one digit every 2*halfWidth pixels, and
	 * stores its digit count in length. With dd 0, value 123, halfWidth 9 and x 160, the ones
	 * digit goes at 169, then 151 and 133. That 54 px span is centred on 160. Negative values draw
	 * nothing.
	 */
	public void paintScore(Canvas g, Bitmap[] img, int x, int y,
			int levelScore, int halfWidth, int dd, boolean needTwo) {
		length = 0;
		int sc = levelScore;
		if (sc != 0) {
			for (; sc > 0; sc = sc / 10) {
				length++;
			}
			sc = levelScore;
			if (needTwo) {
				x = x - dd * 3 * halfWidth;
				drawBitmap(g, img[0], x, y, TOP | HCENTER);
				drawBitmap(g, img[sc], x + halfWidth * 2, y, TOP | HCENTER);
			} else {				
				int ten = 10;
				int lg = length;
				// With dd -1, the ones digit starts 2*halfWidth left of x, so the number ends at
				// x. With dd 1, the leading digit starts at x.
				if (dd == 0) {
					x = x + ((length - 1) * 2 * halfWidth) - (length * halfWidth);
				} else if (dd == -1) {
					x = x + ((length - 1) * 2 * halfWidth)
							- (length * 2 * halfWidth);
				} else if (dd == 1) {
					x = x + ((length - 1) * 2 * halfWidth);
				}
				// Digits are drawn from the ones place leftward, each one 2*halfWidth pixels
				// before the previous.
				for (; lg >= 1; lg--) {
					int pNum;
					if (sc < 10) {
						pNum = sc;
					} else {
						pNum = sc % ten;
					}
					drawBitmap(g, img[pNum], x - (length - lg) * 2 * halfWidth,
							y, TOP | LEFT);
					sc = sc / ten;
				}
			}
		} else {
			length = 1;
			if (needTwo) {
				int x1 = x;
				if (dd == 0) {
					x = x - halfWidth * 2;
				} else if (dd == -1) {
					x1 = x1 - halfWidth * 2;
					x = x - halfWidth * 4;
				} else if (dd == 1) {
					x = x + halfWidth * 2;
				}
				drawBitmap(g, img[0], x1, y, TOP | LEFT);
				drawBitmap(g, img[0], x, y, TOP | LEFT);
			} else {
				if (dd == 0) {
					x = x - halfWidth;
				} else if (dd == -1) {
					x = x + halfWidth;
				}
				drawBitmap(g, img[0], x, y, TOP | LEFT);
			}
		}
	}

	/**
	 * Loads the three frames of all seven tile kinds for the current level. level must be 1..3, so
	 * this has to run after the theme is chosen and before the board is first drawn.
	 */
	void loadTheme() {
		for (int i = 0; i < redc.length; i++) {
			redc[i] = BitmapFactory.decodeResource(midlet.res, redcid[level-1][i]);
		}
		for (int i = 0; i < greenc.length; i++) {
			greenc[i] = BitmapFactory.decodeResource(midlet.res, greencid[level-1][i]);
		}
		for (int i = 0; i < bluec.length; i++) {
			bluec[i] = BitmapFactory.decodeResource(midlet.res, bluecid[level-1][i]);
		}
		for (int i = 0; i < redr.length; i++) {
			redr[i] = BitmapFactory.decodeResource(midlet.res, redrid[level-1][i]);
		}
		for (int i = 0; i < bluer.length; i++) {
			bluer[i] = BitmapFactory.decodeResource(midlet.res, bluerid[level-1][i]);
		}
		for (int i = 0; i < blackc.length; i++) {
			blackc[i] = BitmapFactory.decodeResource(midlet.res, blackcid[level-1][i]);
		}
		for (int i = 0; i < yellowm.length; i++) {
			yellowm[i] = BitmapFactory.decodeResource(midlet.res, yellowmid[level-1][i]);
		}

	}

	/**
	 * Draws a caption box sized to the text width plus w on each side, and 2*w+fontsize tall. It
	 * has three nested outlines. Callers pass fontsize for w, so the box spans the bottom
	 * 3*fontsize pixels, while the touch tests only use the lowest 2*fontsize.
	 */
	void drawBtn(Canvas g, String str, int x, int y, int w, int fontsize) {
		IntroView320.doSetColorRgb(61, 36, 24);
		IntroView320.fillRect(g, x, y, (int)paint.measureText(str)+ w*2, w*2+fontsize);
		paint.setTextAlign(Paint.Align.LEFT);
		IntroView320.doSetColorRgb(255, 255, 255);    
		g.drawText(str,x+w,
				y+fontsize/2+(w*2+fontsize)/2-2, paint);
		IntroView320.doSetColorRgb(158, 145, 139);
		IntroView320.drawRect(g, x, y, (int)paint.measureText(str)+ w*2, w*2+fontsize);
		IntroView320.drawRect(g, x+1, y+1, (int)paint.measureText(str)+ w*2-2, w*2+fontsize-2);
		IntroView320.drawRect(g, x+2, y+2, (int)paint.measureText(str)+ w*2-4, w*2+fontsize-4);
	}

	/**
	 * The parameter x is the top y of the first button. The row under index is drawn with btn2 and
	 * black text, and other rows with btn1 and white text.
	 */
	public void paintMenu(Canvas g, String[] s, int index, int x) {
		paint.setTextAlign(Paint.Align.CENTER); 
		for (int i = 0; i < s.length; i++) {
			if (i == index) {
				drawBitmap(g, btn2, w / 2, x + menuspace * i, TOP
						| HCENTER);
				IntroView320.doSetColorRgb(0, 0, 0);
				g.drawText(s[i], w / 2,menuspace * i + x+tpfh+fontsize,
						paint);
			} else {
				drawBitmap(g, btn1, w / 2, x + menuspace * i, TOP
						| HCENTER);
				IntroView320.doSetColorRgb(255, 255, 255);
				g.drawText(s[i], w / 2, menuspace * i + x+tpfh+fontsize,
						paint);
			}
		}
	}

	/**
	 * Draws centred lines z pixels apart, offset by fontsize so that y is the top of the first
	 * line rather than its baseline.
	 */
	public void paintString(Canvas g, String[] s, int x, int y, int z) {
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < s.length; i++) {
			g.drawText(s[i], x, i * z + y + fontsize, paint);
		}
	}

	/**
	 * Called once per timer tick during play. While gameOver is positive it advances the game;
	 * otherwise it runs the game over countdown on count.
	 */
	void cycle() {
        if (gameOver > 0) {
            gameChange();
        } else {
            if (gameMode2 == 1) {
                count++;
                // Tick 2 decodes the timed game over image and paint() shows it from tick 5. After
                // 50 ticks, about five seconds, the scorecard screen takes over.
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
	 * topscore1 holds five numeric strings in descending order, and a finalScore strictly above
	 * the last one replaces it. Integer.parseInt throws NumberFormatException if an entry is not
	 * numeric.
	 */
	void checktopscore() {
		if (Integer.parseInt(midlet.topscore1[4]) < finalScore) {
			midlet.topscore1[4] = finalScore + "";
			int i;
			// A bubble sort, descending, that stops after a pass with no swaps. For example,
			// [500,400,300,200,250] becomes [500,400,300,250,200].
			for (i = 0; i < midlet.topscore1.length; i++) {
				int swaps = 0;
				for (int j = 0; j < midlet.topscore1.length - i
						- 1; j++) {
					if (Integer.parseInt(midlet.topscore1[j]) < Integer
							.parseInt(midlet.topscore1[j + 1])) {
						String temp = midlet.topscore1[j];

						midlet.topscore1[j] = midlet.topscore1[j + 1];
						midlet.topscore1[j + 1] = temp;

						swaps++;
					}

				}
				if (swaps == 0)
					break;
			}
			// Rebuilds the stored form with '|' between scores, for example "500|400|300|250|200",
			// before the host saves it.
			midlet.top5score = "";
			for (i = 0; i < midlet.topscore1.length; i++) {
				if (i < midlet.topscore1.length - 1) {
					midlet.top5score = midlet.top5score
							+ midlet.topscore1[i] + "|";
				} else {
					midlet.top5score = midlet.top5score
							+ midlet.topscore1[i];
				}
			}
			midlet.savedata();
		}
	}
	/**
	 * Touches outside the view bounds are ignored. On menu screens, press chooses an item and
	 * release acts on it; on the board, press selects or swaps cells.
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
	                    selectIndex = -1;
	                    for (int i = 0; i < menuItems.length; i++) {
	                        // Hit area matches paintMenu(): a btn1-sized box centred horizontally
	                        // and menuspace pixels per row below menusy.
	                        if(Rect.isPointInRect(x, y, w/2-btn1.getWidth()/2, menusy+menuspace*i, btn1.getWidth(), btn1.getHeight())){
	                        	selectIndex = i;
	                        	break;
	                        }	                                                  
	                    }  
	                    break;
	                case 3:
	                    selectIndex = -1;
	                    for (int i = 0; i < menuItems2.length; i++) {
	                    	if(Rect.isPointInRect(x, y, w/2-btn1.getWidth()/2, menusy+menuspace*i, btn1.getWidth(), btn1.getHeight())){
	                        	selectIndex = i;
	                        	break;
	                        }
	                    }  
	                    break;
	                case 10:
	                    selectIndex = -1;
	                    for (int i = 0; i < choose1.length; i++) {
	                    	if(Rect.isPointInRect(x, y, w/2-btn1.getWidth()/2, menusy+50+menuspace*i, btn1.getWidth(), btn1.getHeight())){
	                        	selectIndex = i;
	                        	break;
	                        }
	                    }                
	                    break;
	                case 20:
	                    selectIndex = -1;
	                    for (int i = 0; i < choose2.length; i++) {
	                    	if(Rect.isPointInRect(x, y, w/2-btn1.getWidth()/2, menusy+50+menuspace*i, btn1.getWidth(), btn1.getHeight())){
	                        	selectIndex = i;
	                        	break;
	                        }
	                    }
	                    break;
	                }
	                break;
	            case 1:
	                switch (gameOver) {
	                case 1:
	                    switch (startEnd) {
	                    case 2:                    	
	                        // Board taps are ignored while the star trail runs or count is
	                        // nonzero, which covers a scan in progress, the reveal and the
	                        // level-up wait.
	                        if (!paintStar && count == 0) {

	                            int can = 0;
	                            switch (gameMode) {
	                            case 0:
	                                if (gameTime >= NextLevelScore) {
	                                    can = 1;
	                                }
	                                break;
	                            case 1:
	                                if (completeScore >= 500) {
	                                    can = 1;
	                                }
	                                break;
	                            }
	                            // Once the level target is met, no more moves are accepted until
	                            // the next board is built.
	                            if (can == 0) {
	                                    if (x-px >= 0
	                                    		 && x < px+ Rect_w*N
	                                            && y>= py
	                                            && y < py+ Rect_h*N) {
	                                        // Converts pixels to a cell index. For example, a
	                                        // touch at (70,100) gives column 2 and row 3.
	                                        newobjx = (int)(x-px) / Rect_w;
	                                        newobjy = (int)(y-py) / Rect_h;
	                                        // With nothing selected, the tapped cell becomes the
	                                        // selection.
	                                        if (sRect.state == 0) {
	                                            sRect.objx = newobjx;
	                                            sRect.objy = newobjy;
	                                            setFireKey();
	                                        } else {
	                                            // Tapping the selected cell again clears it.
	                                            if (sRect.objx == newobjx
	                                                    && sRect.objy == newobjy) {
	                                                sRect.state = 0;
	                                                setRectState(sRect.objx, sRect.objy, 0);
	                                            } else {
	                                                // distance is the Manhattan step count. Only a
	                                                // distance of 1 queues a swap; updateBoard() reads
	                                                // isMove on its next step. A diagonal neighbour has
	                                                // distance 2, so the tap moves the selection there
	                                                // instead.
	                                                distance = 0;
	                                                newmoving = 0;
	                                                if (Math.abs(newobjx
	                                                        - sRect.objx) >= 1) {
	                                                    distance += Math.abs(newobjx
	                                                            - sRect.objx);
	                                                    if (newobjx > sRect.objx) {
	                                                        newmoving = 4;
	                                                    } else {
	                                                        newmoving = 3;
	                                                    }
	                                                }
	                                                if (Math.abs(newobjy
	                                                        - sRect.objy) >= 1) {
	                                                    distance += Math.abs(newobjy
	                                                            - sRect.objy);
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
	                                                    setRectState(sRect.objx,
	                                                    		sRect.objy, 0);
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
	            }
	            break;
	        case MotionEvent.ACTION_UP:	        	
	            switch (ingame) {	            
	            case 0:
	                switch (introState) {	                
	                case 1:
	                    introState = 2;
	                    break;
	                case 2:
	                    // Release acts on the item chosen at press time, so a press must start on
	                    // an item, but it can end anywhere.
	                    if (selectIndex == 6) {
	                     		midlet.onDestroy();                	
	                    } else if (selectIndex == 4) {
	                        for (int i = 0; i < globalScores.length; i++) {                        	
	                        }
	                    	// Starts the fetch on another thread and shows the global screen right
	                    	// away; that screen shows the waiting text while subst is 1.
	                    	doGetAction(GetScore);
	                        introState = 14;
	                    } else if (selectIndex == 0) {
	                        // Entry 0 reads "Start Game" unless a game was paused, in which case
	                        // selecting it resumes play directly.
	                        if (menuItems[0].equals("Start Game")) {
	                            selectIndex = -1;
	                            introState = 10;
	                        } else {
	                            ingame = 1;
	                        }
	                    } else if (selectIndex == 2) {
	                        // Flips the sound label and pauses or restarts the menu music to
	                        // match. Any exception from pause() is swallowed.
	                        if (menuItems[2].equals("Sound On")) {
	                            muted = 1;
	                            menuItems[2] = "Sound Off";
	                            try {	                                
	                                midlet.sound1.pause();
	                                midlet.sound1pst = 0;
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
	                            tpy = (InstructionsInfo.length - 3) * fontsize;
	                            break;
	                        }
	                        // The remaining items map by offset: Instructions to 11, Top Score to
	                        // 13 and About to 15.
	                        introState = 10 + selectIndex;
	                    }
	                    selectIndex = -1;
	                    break;
	                case 3:
                        // Pause menu actions: resume play on the kept board, go to mode choice for
                        // a new game, return to the main menu, or exit.
                        switch (selectIndex) {
                        case 0: 
                        	try {                        		
    	                            midlet.sound1.pause();
    	                            midlet.sound1pst = 0;
    	                        } catch (Exception e) {
    	                        }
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
	                // On these info screens, only the home button at the bottom-left leads back to
	                // the main menu.
	                case 11:	                	 
	                case 13:
	                case 14:
	                case 15:
	                    if (y >= h-fontsize*2){
	                    	if(x<w/2){
	                    		introState = 2;
	                    	}
	                    }
	                    break;
	                case 20:
	                    
	                    // Starts a new game. Totals are reset and level is set from the theme row.
	                    // loadTheme() runs before publicGameInit() because the board is drawn as
	                    // soon as ingame becomes 1.
	                    if (selectIndex >= 0) {
	                    	
	                        if (midlet.sound1.isPlaying()) {	                                        		                            
	                                midlet.sound1.pause();	                        
	                        }
	                        levelScore = 0;
	                        passLevelCount = 1;
	                        gameMode = 0;	                       
	                        gameOver = 1;
	                        gameState = 2;
	                        level = selectIndex+1;
	                        loadTheme();
	                        publicGameInit();
	                    }
	                    break;
	                // On the scorecard, both buttons first record the score in the top five. The
	                // left button then leads to the submit prompt and the right button to a new
	                // mode choice.
	                case 29:
	                	if(y>=h-fontsize*2){
	                		menuItems[0] = "Start Game";
		                    menuItems1[0] = menuItems[0];
		                    if(x<w/2){
		                    	finalScore = levelScore;
		                    	checktopscore();
		                    	
		                    	selectIndex = -1;
		                    	introState = 30;
		                    }else{
		                    	finalScore = levelScore;
		                    	checktopscore();
		                    	selectIndex = -1;
		                        introState = 10;	                    
		                    }
	                	}
	                	break;
	                // The buttons are ignored while a submission is in flight. The left button
	                // asks the host to show dialog 3; the right button returns to the main menu.
	                case 30:
	                	if (y >= h-fontsize*2 && subst == 0){
	                    	if(x<w/2){
	                    		midlet.showDialog(3);	                    	                    		
	                    	}else{
	                    		selectIndex = -1;
		                        introState = 2;
	                    	}
	                    }
	                    break;
	                // Yes starts the menu music and No records the choice through the menu label;
	                // both go on to the intro picture.
	                case 110:
	                	if(y>=h-fontsize*2){
	                		if(x<w/2){
	                			muted = 0;
	                			try {
	                				midlet.playsound1();
	                            } catch (Exception e) {
	                            }
	                			introState = 1;	
	                		}else{
	                			muted = 1;
	                            menuItems[2] = "Sound Off";
	                			introState = 1;
	                		}
	                		
	                	}
	                	break;
	                }
	                break;
	            case 1:
	            	// The pause button area at the bottom-right leaves the board for the pause
	            	// menu. The board is kept so that "Continue Game" resumes it.
	            	if(x>=w-btn_pause.getWidth() && y>=h-btn_pause.getHeight()){
	            		selectIndex = -1;
	            		menuItems[0] = "Continue Game";
	                    menuItems1[0] = menuItems[0];                   
	                    introState = 3;	           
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
	 * Back key navigation. It steps out of sub-screens to the main menu, from the theme list to
	 * the mode list, and from play to the pause menu, just like the pause button.
	 */
	synchronized void KeyBack(){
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
                selectIndex = -1;
                introState = 10;
                break;
            }
            break;
        case 1: 
                selectIndex = -1;
                menuItems[0] = "Continue Game";
                menuItems1[0] = menuItems[0];               	
                introState = 3;   
                ingame = 0;                
                if (menuItems[2].equals("Sound On")) {
                    midlet.playsound1();
                }
      
        	break;
        }
	}
	/**
	 * Builds a fresh board and enters play. count is cleared because board touches need it at 0
	 * and the game over countdown starts from it.
	 */
	public void publicGameInit() {
		count = 0;
		count1 =0;
        levelScore = 0;
        GameObjectInit();
        gameState = 2;
        ingame = 1;
    }

	/**
	 * Replaces the grid, selection, star trail and pos tables with new objects, then fills the
	 * board.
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
	 * Gives every cell a new random type and hides it for the reveal, with startEnd 1. It clears
	 * the selection, hint and star trail and sets state to 2, so the first board step scans for
	 * matches. It then resets the clock for the current mode.
	 */
	public void gameAgainInit() {
		for (int i = 0; i < N; i++) {
			for (int j = 0; j < N; j++) {
				initLiveRect(j, i);
			}
		}
		startEnd = 1;
		initSelectRect();
		nextMove= -1;
		state = 2;
		initStar();
		rdn = getRandom(3);
		rdn = 2;
		// Normal mode fills the bar from 0. The timed game starts at 200, which needs a net gain
		// of 190 to reach 390.
		if (gameMode2 == 0) {
			gameTime = 0;
		} else {
			gameTime = 200;
		}
		gameState = 2;
		s_count=0;
		completeScore = 0;
	}

	/**
	 * The order matters. initRect() picks the type, then checkType() compares it with the two
	 * cells to the left and the two above. Those cells were already filled in this pass because
	 * gameAgainInit() fills the board row by row, left to right.
	 */
	void initLiveRect(int j, int i) {    
		initRectPro(j, i); 
		initRect(j, i); 
		checkType(j, i); 
		setRectInit(j, i);
	} 
	/**
	 * Builds the 26-entry pos table used only when gameMode is 1. Each entry holds a value in
	 * column 0 that setPos() matches against, plus an x and y. Most coordinates are fixed; the
	 * rest step linearly through getIxIy().
	 */
	void initPos() {
		for (int i = 0; i < pos.length; i++) {
			int m = 0, xxx = 0, yyy = 0;
			switch (i) {
			case 6:
			case 8:
			case 19:
				m = -5;
				if (i == 6) {
					xxx = 91;
					yyy = 92;
				} else if (i == 8) {
					xxx = -15;
					yyy = 132;
				} else if (i == 19) {
					xxx = 124;
					yyy = 180;
				}
				break;			
			case 2:
				m = -2;
				xxx = 20;
				yyy = 97;
				break;
			case 5:
				m = -6;
				xxx = 147;
				yyy = 23;
				break;
			case 22:
			case 21:
			case 23:
			case 24:
			case 25:
			case 10:
				m = -1;
				if (i == 10) {
					xxx = 120;
					yyy = 130;
				} else if (i == 21) {
					yyy = 222;
					xxx = -17;
				} else if (i == 22) {
					xxx = 30;
					yyy = 245;
				} else if (i == 23) {
					xxx = 80;
					yyy = 255;
				} else if (i == 24) {
					xxx = 135;
					yyy = 245;
				} else if (i == 25) {
					xxx =180;
					yyy = 235;
				}
				break;
			case 7:
			case 18:
			case 20:
				m = -4;
				if (i == 7) {
					xxx = 38;
					yyy = 113;
				} else if (i == 18) {
					xxx = 164;
					yyy = 163;
				} else if (i == 20) {
					xxx = 84;
					yyy = 204;
				}
				break;
			default:
				m = -3;
				if (i == 0 || i == 1) {
					xxx = getIxIy(80, 0, i,-18);
					yyy = getIxIy(66, 0, i,8);
				} else if (i == 3 || i == 4) {
					xxx = getIxIy(10, 3, i,-18);
					yyy = getIxIy(93, 3, i,8);
				} else if (i >= 11 && i <= 16) {
					xxx = getIxIy(116, 11, i,-20);
					yyy = getIxIy(139, 11, i, 10);
				}else if(i==9||i==17){
					// Entry 17 is placed as if it were index 10 of the same series as entry 9. So
					// entry 9 lands at (180,130) and entry 17 at (200,138).
					xxx = getIxIy(180, 9, i==9?9:10, 20);
					yyy = getIxIy(130, 9, i==9?9:10, 8);
				}
				break;
			}
			pos[i][0] = m;
			pos[i][1] = xxx;
			pos[i][2] = yyy;

		}
	}

	/**
	 * Linear step from t: (i-ds)*js+t. For example, getIxIy(116, 11, 12, -20) gives 96.
	 */
	int getIxIy(int t, int ds, int i,int js) {
		return ((i - ds) * js + t);
	} 

	/**
	 * Returns 1..it. Masking off the sign bit keeps the remainder non-negative, and callers
	 * subtract 1 when they need a 0-based index.
	 */
	int getRandom(int it) {
		return (random.nextInt() & 0x7fffffff) % it + 1;  
	}

	/**
	 * Hides all six trail sprites and stops the trail, which also lets the next match start a new
	 * one.
	 */
	void initStar() {
		for (int k = 0; k < star.length; k++) {
			star[k][2] = 0;
		}
		starCount = 0;
		endStar = 0;
		paintStar = false;
	}

	/**
	 * A frameTime of 100 ms means change() runs the board state machine at most once per 100 ms.
	 */
	void initSelectRect() {
		sRect.state = 0; 
		sRect.type = -1;  
		sRect.frameTime = 100;
		sRect.objx = sRect.objy = 0;  
	}

	void initRectPro(int x, int y) { 
		rect[x][y].currentFrame = 0;
	}

	void initRect(int x, int y) { 
		rect[x][y].objx = x;
		rect[x][y].objy = y;
		setRectState(x, y, 0);
		// Produces 1..7 with equal weight, apart from the small bias of the modulo.
		rect[x][y].type = (random.nextInt() & 0x7fffffff) % 7 + 1;
	}

	/**
	 * Resets the animation counters as well, so a cell starts its pulse from frame 0 each time it
	 * is marked.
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
	 * Uses a non-short-circuit | so the vertical test always runs first. The horizontal test then
	 * runs when x allows, and if that bumps the type, the vertical test runs again on the new
	 * value. Near the top two rows, only the horizontal test applies.
	 */
	boolean checkType(int x, int y) {
		return y >= 2 ? check(x, x, y - 1, y - 2, x, y) | (x >= 2 && check(x - 1, x - 2, y, y, x, y) && check(x, x, y - 1, y - 2, x, y))
				: (x >= 2 ? check(x - 1, x - 2, y, y, x, y) : false);
	}

	/**
	 * If the two given neighbours both equal the cell, its type moves on by one, wrapping 7 to 1.
	 * For example, a third 3 after two 3s becomes a 4. It returns whether a bump happened.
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
	 * Advances the game by one tick. During the reveal it shows one more cell. During play it
	 * moves the star trail, steps the board state machine, and handles level completion and the
	 * hint timer.
	 */
	public void gameChange() {

		switch (startEnd) {
		case 1:
			OneByOne();//1负责平铺效果，2负责落下的效果
			break;
		case 2:
			if (paintStar) {//是否画星星
				if (endStar < star.length) {	
					// During the first six steps, star 0 moves by a fixed offset for that step.
					// Each later star copies the one ahead of it and becomes visible, so the trail
					// grows by one each tick.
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
				// After twelve steps the trail ends. This unblocks matching in updateBoard() and
				// board touches.
				if (endStar >= 12) {
					paintStar = false;
					endStar = 0;
					starCount = 0;
				}
			}
			switch (gameMode2) {
			case 0:
				change(sRect);
				// The next board waits until the banner countdown reaches -50 draws, and only then
				// is passLevelCount raised.
				if (gameTime >= NextLevelScore) {
					if (s_count <= -50) {
						passLevelCount++;
						startEnd = 1;
						gameAgainInit();
					}
				} else {
					// The hint cell begins pulsing after more than 100 idle steps with no
					// selection and no column refill. Selecting a cell or refilling resets the
					// count.
					if (nextRectCount > 100 && sRect.state != 1) {
						if (rect[nextRect_l][nextRect_h].state == 0) {
							setRectState(nextRect_l, nextRect_h, 1);
						}
					} else {
						if (sRect.state != 1 && state != 4) {
							nextRectCount++;
						} else {
							nextRectCount = 0;
						}
					}
				}
				break;
			case 1:
				change(sRect);
				// When the clock runs out, play ends and count restarts the game over countdown in
				// cycle().
				if (gameTime <= 0) {
					gameOver = -1;
					count = 0;
					return;
				}
				if (gameTime >= NextLevelScore) {
					if (s_count <= -50) {
						passLevelCount++;
						startEnd = 1;
						gameAgainInit();
					}
				} else {
					if (nextRectCount > 100 && sRect.state != 1) {
						if (rect[nextRect_l][nextRect_h].state == 0) {
							setRectState(nextRect_l, nextRect_h, 1);
						}
					} else {
						if (sRect.state != 1 && state != 4) {
							nextRectCount++;
						} else {
							nextRectCount = 0;
						}
					}
				}
				break;

			}
			break;
		}
	}

	

	/**
	 * The selection's position before its last step, i.e. the other cell of the swap.
	 */
	public int lastx,lasty;
	/**
	 * Runs one step of the reveal chosen by rdn.
	 */
	void OneByOne() {

		int n, k, m = 0;
		switch (rdn) {
		case 1:
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if(lastx<=5){
						lastx++;
						return;
					}
					for (k = m; k >= 0; k--) {
						if (rect[n][k].visible < 0) {
							rect[n][k].visible = 1;
						}
						if (k == 0) {
							rect[n][k].type = rect[n][7 - m].type;
							lastx=0;
						} else {
							rect[n][k].type = rect[n][k - 1].type;
						}
						lastx=0;
					}
				}
			}
			if(n==N&&m==N){
				startEnd = 2;
				lastx=0;
			}
			
			break;
		// Finds the first hidden cell, going down column 0, then column 1 and so on. It shows that
		// cell and rearranges that column's types by a chain of swaps, then returns, so one cell
		// appears per tick and the 64-cell reveal takes 64 ticks.
		case 2:
			for (n = 0; n < N; n++) {
				for (m = 0; m < N; m++) {
					if (rect[n][m].visible < 0) {
						rect[n][m].visible = 1;
						for (k = m; k >= 0; k--) {
							if (k == 0) {
								changeRectPro(n, k, n, 7 - m);
							} else {
								changeRectPro(n, k, n, k - 1);
							}
						}
						return;
					}
				}
			}
			// The loops only run to the end once no hidden cell is left, so play starts with
			// startEnd 2 right after the last cell appears.
			if(n==N&&m==N){
				startEnd = 2;
			}
			break;
		}
	}

	/**
	 * Stores the hint cell and sets nextMove to 1 so checkMatches() stops looking for more. It
	 * also restarts the idle count before the hint shows.
	 */
	public void setNext(int l, int h) {
		nextRect_h = h;
		nextRect_l = l;
		nextMove = 1;
		nextRectCount = 0;
	}

	/**
	 * Only the first match of a trail starts a new one. The head star sits at x = 28c+22 and y =
	 * 28r+69, so the match at column 2, row 3 starts at (78,153), and the score text rises from 10
	 * px above it.
	 */
	void setStar(int c, int r) {
		if (!paintStar) {			
			star[0][0] = Rect_w * c + 8 + 14;
			star[0][1] = Rect_w * r + 64 + 5;
			star[0][2] = 1;		
			setScorePos(star[0][0], star[0][1]);
			paintStar = true;
			// The sound is skipped when muted; any exception from the host player is printed and
			// ignored.
			if (muted == 0) {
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
		s_count=0;
	}

	/**
	 * count is the run length minus one, so a run of three has count 2. All cells of the run are
	 * negated to mark them for moveRect().
	 */
	boolean countCol(int st) {
		boolean isChange = false;
		if (count >= 2) {
			for (int k = startRow; k <= startRow + count; k++) {
				rect[st][k].type *= -1;
			}
			setStar(st, startRow);
			setGameScore(count);
			isChange = true;
		}
		return isChange;
	}

	boolean countRow(int st) {
		boolean isChange = false;
		if (count >= 2) {
			for (int k = startRow; k <= startRow + count; k++) {
				// Only positive types are negated, so a cell already marked earlier in the scan
				// keeps its mark.
				if (rect[k][st].type > 0) {
					rect[k][st].type *= -1;
				}
			}
			setStar(startRow, st);
			setGameScore(count);
			isChange = true;
		}
		return isChange;
	}
	/**
	 * k is the run length minus one, so runs of 3, 4 and 5 give 15, 20 and 25 points. Every match
	 * also adds 15 to gameTime, so normal mode needs 26 matches to reach 390.
	 */
	void setGameScore(int k){
		TempScore = (k-2)*5+15;
		completeScore +=TempScore;
		levelScore+=TempScore;
		gameTime += 15;
	}
	/**
	 * Scans each column and then each row for runs of three or more. A cell whose type is the
	 * negative of the run's type still extends it. Scoring happens at each run break and again at
	 * the end of each line. While no hint is stored, each run break also checks nearby cells for
	 * one move that would complete a three, and stores it with setNext().
	 */
	boolean checkMatches() {

		boolean canchange = false;
		for (int i = 0; i < N; i++) {
			int tempType = rect[i][0].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (tempType != rect[i][j].type
						&& tempType + rect[i][j].type != 0) {
					// The hint tests depend on count at the break. count 0 looks for a pair just
					// after the break, and count 1 looks for one more tile just before or after a
					// pair.
					if (nextMove == -1) {
						if (count == 0) {
							if (j + 1 < N) {
								if (rect[i][j + 1].type == tempType) {
									if (j + 2 < N
											&& rect[i][j + 2].type == tempType) {
										setNext(i, j);
									} else if (i - 1 >= 0
											&& rect[i - 1][j].type == tempType) {
										setNext(i - 1, j);
									} else if (i + 1 < N
											&& rect[i + 1][j].type == tempType) {
										setNext(i + 1, j);
									}
								}
							}
						} else if (count == 1) {
							if (i - 1 >= 0 && j - 3 >= 0
									&& rect[i - 1][j - 3].type == tempType) {
								setNext(i - 1, j - 3);
							} else if (i - 1 >= 0
									&& rect[i - 1][j].type == tempType) {
								setNext(i - 1, j);
							} else if (j - 4 >= 0
									&& rect[i][j - 4].type == tempType) {
								setNext(i, j - 4);
							} else if (j + 1 < N
									&& rect[i][j + 1].type == tempType) {
								setNext(i, j + 1);
							} else if (i + 1 < N && j - 3 >= 0
									&& rect[i + 1][j - 3].type == tempType) {
								setNext(i + 1, j - 3);
							} else if (i + 1 < N
									&& rect[i + 1][j].type == tempType) {
								setNext(i + 1, j);
							}
						}
					}
					if (canchange) {
						return canchange;
					}
					// A line stops scanning at the next break after any scored run, so usually one
					// group of runs is handled per call. The rest are found after moveRect() has
					// dropped tiles and the scan repeats.
					if (countCol(i)) {
						canchange = true;
					}
					tempType = rect[i][j].type;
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
		for (int i = 0; i < N; i++) {
			int tempType = rect[0][i].type;
			resetRun();
			for (int j = 1; j < N; j++) {
				if (tempType != rect[j][i].type
						&& tempType + rect[j][i].type != 0) {
					if (nextMove == -1) {
						if (count == 0) {
							if (j + 1 < N) {
								if (rect[j + 1][i].type == tempType) {
									if (j + 2 < N
											&& rect[j + 2][i].type == tempType) {
										setNext(j - 1, i);
									} else if (i - 1 >= 0 && j + 1 < N
											&& rect[j][i - 1].type == tempType) {
										setNext(j, i - 1);
									} else if (i + 1 < N && j + 1 < N
											&& rect[j][i + 1].type == tempType) {
										setNext(j, i + 1);
									}
								}
							}
						} else if (count == 1) {
							if (j - 4 >= 0&& rect[j - 4][i].type == tempType) {
								setNext(j - 4, i);
							} else if (j + 1 < N && rect[j + 1][i].type == tempType) {
								setNext(j + 1, i);
							} else if (i + 1 < N && rect[j][i + 1].type == tempType) {
								setNext(j, i + 1);
							} else if (i + 1 < N && j - 3 >= 0
									&& rect[j - 3][i + 1].type == tempType) {
								setNext(j - 3, i + 1);
							} else if (i - 1 >= 0 && rect[j][i - 1].type == tempType) {
								setNext(j, i - 1);
							} else if (i - 1 >= 0 && j - 3 >= 0
									&& rect[j - 3][i - 1].type == tempType) {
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
					tempType = rect[j][i].type;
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
		// Leaves count at 0. This matters because board touches require it and cycle() reuses it.
		resetRun();
		return canchange;
	}

	void resetRun() {
		startRow = 0;
		count = 0;
	}


	/**
	 * Throttles the board state machine to one step per frameTime milliseconds for this object.
	 */
	public void change(LiveObject k) {
		if (System.currentTimeMillis() - k.changeTime >= k.frameTime) {
			updateBoard(k);
			k.changeTime = System.currentTimeMillis();
		}
	}
	/**
	 * Sets gameOver to 1 so cycle() runs gameChange(), then builds the board. The pos table is set
	 * up only for gameMode 1.
	 */
	public void GameObjectInit() {
		levelScore = 0;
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
	 * Board state machine, which only acts on an object whose type is -1. With no selection, it
	 * works through removing marked tiles (state 1), scanning (2) and handling a board with no
	 * moves (3 and 4). With a selection, it steps a queued move through the out and back swap
	 * animation.
	 */
	public void updateBoard(LiveObject gb) {
		switch (gb.type) {	
		case -1:
			if (gb.state == 0) {
				RectMove();
				// state 1 removes one marked tile per step. state 2 waits for the star trail to
				// finish, then scans, going back to 1 on a match or to 3 on none.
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
				// Reached only when no match exists and no hint was found, meaning no move is
				// left.
				case 4:
					if (nextMove == -1) {						
						switch (gameMode2) {
						case 0:
							// In normal mode, the first time this happens a random column is fully
							// marked and then refilled one cell per step before rescanning. A
							// second time ends the game.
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
							// In the timed game, the column refill repeats as often as needed
							// while time remains.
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
			} else if (gb.state == 1) {
				// Starts a queued move. The selection steps one cell, and the swap is cancelled if
				// the start cell was already on the board edge in that direction. Setting state to
				// 1 makes the board rescan once the swap finishes.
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
						break;

					}
					if (cg) {
						gb.state = 2;
					} else {
						isMove = 0;
						gb.state = 0;
						direction = 0;
					}
				}
			} else if (gb.state == 2) {							
				// When the animation reaches a full cell, the two types are swapped. If that makes
				// a match, the swap stays and the marked tiles are removed by later steps; if not,
				// the selection animates back.
				if (dxy >= Rect_w) {
					changeRectPro(sRect.objx, sRect.objy, lastx, lasty);
					if (!checkMatches()) {
						gb.state = 3;
					} else {
						isMove = 0;
						gb.state = 0;
						direction = 0;
						dxy = 0;
					}
				} else {
					dxy += 7;
				}
			} else if (gb.state == 3) {
									// The reverse animation runs dxy back down by 7 to 0 and then
									// undoes the type swap.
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
	 * Column chosen by getRandom(N)-1 for the no-move refill; changeOneCol() reads it.
	 */
	int randomCol;

	/**
	 * Finds the topmost marked cell in randomCol and swaps it up to row 0, where it gets a new
	 * random type. Each call handles one cell and returns false; it returns true once none remain.
	 * A fully marked column takes eight calls, and the ninth returns true.
	 */
	boolean changeOneCol() {
		for (int k = 0; k < N; k++) {
			if (rect[randomCol][k].type < 0) {
				for (int w = k; w >= 0; w--) {
					if (w == 0) {
						initRect(randomCol,w);
						return false;
					}
					changeRectPro(randomCol, w, randomCol, w - 1);
				}
			}
		}
		return true;
	}

	/**
	 * Finds the first marked cell, going down column 0, then column 1 and so on. It shifts every
	 * type above it down one and gives row 0 a new random type. One tile is removed per call; when
	 * none remain, state goes back to 2 to rescan.
	 */
	void moveRect() {
		int i, m = 0;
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
					// Pulsing cells reached by the search are calmed. This clears a hint pulse
					// once tiles start falling.
					if (rect[i][m].state == 1) {
						rect[i][m].state = 0;
						rect[i][m].currentFrame = 0;
					}
					return;
				}
				if (rect[i][m].state == 1) {
					rect[i][m].state = 0;
					rect[i][m].currentFrame = 0;
				}
			}
		}
		// A completed removal also discards the stored hint, so the next scan searches for a new
		// one.
		if(i==N&&m==N){
			state = 2;
			if(nextMove==1){
				//如果当时有发光点给出
				nextMove=-1;
			}
		}				
	}

	/**
	 * Marks the selection active and drops any queued move from an earlier tap.
	 */
	public void setSurePos() {
		sRect.state = 1;
		isMove=0;
	}

	/**
	 * Swaps only the types; each cell's position, state and animation counters stay with the cell.
	 */
	void changeRectPro(int newx, int newy, int oldx, int oldy) {
		int temp = rect[newx][newy].type;
		rect[newx][newy].type = rect[oldx][oldy].type;
		rect[oldx][oldy].type = temp;
	}  

	/**
	 * Steps the selection one cell in the isMove direction, wrapping from 0 to 7 and from 7 to 0.
	 * While a cell is selected, it also stops both cells pulsing and latches the direction for
	 * drawing.
	 */
	void RectMove() { 
		switch (isMove) {
		case 1:
			sRect.objy--;
			sRect.objy = sRect.objy >= 0 ? sRect.objy : 7;
			break;
		case 2:
			sRect.objy++;
			sRect.objy = sRect.objy > 7 ? 0 : sRect.objy;
			break;
		case 3:
			sRect.objx--;
			sRect.objx = sRect.objx >= 0 ? sRect.objx : 7;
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
	 * Cyclic frame counter: returns c+1 while c is below t, otherwise 0. For example,
	 * nextFrame(3,3) is 0.
	 */
	int nextFrame(int c, int t) {
		return c < t ? c + 1 : 0;
	}

	/**
	 * Axis-aligned box overlap test. The comparisons are inclusive, so boxes that only share an
	 * edge count as overlapping.
	 */
	boolean isCollidingWith2(int ax, int ay, int aw, int ah, int bx, int by,
			int bw, int bh) {
		return (by + bh) >= ay && (by <= ay + ah) && (bx + bw) >= ax
				&& (bx <= ax + aw);
	}

	/**
	 * Fixed lookup from index 0..5 to a count; any other index gives 0.
	 */
	int setN(int c) {
		int n = 0;
		switch ((c + 1)) {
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
			n = 3;
			break;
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
	/**
	 * Marks one pos entry for kind index+1 and counts it in both the per-kind tally and isFull.
	 */
	void putNew(int c, int index) {

		setPos(index + 1);
		num[index]++;
		isFull++;
	}
	/**
	 * Claims the first entry whose column 0 equals -index by overwriting it with index. For
	 * example, with index 3, the first entry holding -3 becomes 3.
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
	 * Maps the total score to a band of 500 points from 1500 upward. For example, 2750 gives 3 and
	 * 4000 or more gives 6; anything below 1500 gives 0.
	 */
	int getLength() {
		if (levelScore >= 1500 && levelScore < 2000) {
			return 1;
		}
		if (levelScore >= 2000 && levelScore < 2500) {
			return 2;
		}
		if (levelScore >= 2500 && levelScore < 3000) {
			return 3;
		}
		if (levelScore >= 3000 && levelScore < 3500) {
			return 4;
		}
		if (levelScore >= 3500 && levelScore < 4000) {
			return 5;
		}
		if (levelScore >= 4000) {
			return 6;
		}
		return 0;
	}
	void setGameState(int i) {
		gameState = i;
	}

	/**
	 * Toggles the selection. Selecting a cell first stops any hint pulse and restarts the hint
	 * timer, then makes the chosen cell pulse.
	 */
	void setFireKey() {		
		if (sRect.state == 0) {
			setSurePos();
			if (rect[nextRect_l][nextRect_h].state == 1) {
				setRectState(nextRect_l, nextRect_h, 0);
				nextRectCount=0;
			}			
			setRectState(sRect.objx, sRect.objy, 1);
		} else if (sRect.state == 1) {
			sRect.state = 0;
			setRectState(sRect.objx, sRect.objy, 0);
		}
	}

	

	/**
	 * Drains 3 points only in the timed game on the live board, and only while time is positive
	 * and below the target. The clock therefore pauses during the reveal and the level-up wait.
	 * From 200 with no matches, 67 drains take it below zero, about two minutes.
	 */
	public void changeTime(boolean change) {
		if (gameState == 2) {
			if (gameMode == 0 && gameMode2 ==1) {
				if (startEnd == 2) {
					if(change) {
						if(gameTime > 0 && gameTime<NextLevelScore){
							gameTime-=3;
						}
					}
				}
			}			
		}
	}
    
    /**
     * Saves the canvas state before clipping; every call must be paired with restoreSetClip(), or
     * later draws stay clipped.
     */
    public static void setClip(Canvas c,int x, int y, int width, int height) {    	
    	c.save(); 
        c.clipRect(x, y, x + width, y + height); 
       
    }  
   
    public static void restoreSetClip(Canvas c ) {     	
    	c.restore();
    } 
    /**
     * Changes the colour of the shared static Paint, so it applies to every later text, rectangle
     * and line until it is set again.
     */
    public static void doSetColorRgb(int r,int g,int b) {
        paint.setColor(Color.rgb(r, g, b));  
    }
    /**
     * width and height are converted to right and bottom edges. Like the other static helpers,
     * this needs paint to have been created by onDraw().
     */
    public static void fillRect(Canvas c,int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        c.drawRect(x, y, x + width, y + height,paint);
    }
    public static void drawRect(Canvas c,int x, int y, int width, int height) {
    	paint.setStyle(Paint.Style.STROKE);
        c.drawRect(x, y, x + width, y + height,paint);
    }
    /**
     * Places the bitmap so that (x,y) is the given anchor point. For example, 33 (BOTTOM|HCENTER)
     * puts the bottom centre at (x,y). Sums not listed here draw nothing.
     */
    void drawBitmap(Canvas g, Bitmap bm, int x, int y, int align){
    	switch(align){
    	case 3:
    		g.drawBitmap(bm, x - bm.getWidth()/2, y - bm.getHeight()/2, paint);
    		break;
    	case 6:
    		g.drawBitmap(bm, x , y - bm.getHeight()/2, paint);
    		break;
    	case 10:
    		g.drawBitmap(bm, x- bm.getWidth(), y - bm.getHeight()/2, paint);
    		break;
    	case 17:
    		g.drawBitmap(bm, x - bm.getWidth() / 2, y, paint);
    		break;
    	case 20:
    		g.drawBitmap(bm, x , y , paint);
    		break;
    	case 24:
    		g.drawBitmap(bm, x- bm.getWidth() , y , paint);
    		break;
    	case 33:
    		g.drawBitmap(bm, x - bm.getWidth() / 2, y - bm.getHeight(), paint);
    		break;
    	case 36:
    		g.drawBitmap(bm, x , y - bm.getHeight(), paint);
    		break;
    	case 40:
    		g.drawBitmap(bm, x - bm.getWidth(), y - bm.getHeight(), paint);
    		break;
    	}
    }
	/**
	 * 根据操作类型操作Information方法
	 * 
	 * @param kind 操作类型
	 */
	void doGetAction(int kind) {
		// Each call starts a new thread, which runs without the view's lock and reports back only
		// through fields.
		new Thread(new SendActionInfo(kind)).start();

	}
	/**
	 * Runs either the fetch or the submit, chosen by the action kind. Any exception that escapes
	 * is silently dropped.
	 */
	class SendActionInfo implements Runnable {
		private int kind;

		public SendActionInfo(int kind) {
			this.kind = kind;
		}

		/**
		 * 实现线程启动run方法
		 * 
		 * */
		public void run() {
			sendPostRequest();
		}

		/**
		 * 根据操作类型操作Information方法
		 */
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
	 * Sends the player name, e-mail and finalScore as URL-encoded query parameters. The response
	 * stream is opened but not read. Whatever the outcome, the finally block returns to the main
	 * menu and clears subst.
	 */
	public void subscore() {
		subst=1;
		HttpClient client = null;
		BufferedReader in = null;
		try {
			client = new DefaultHttpClient();
			HttpGet request = new HttpGet(
					"http://www.examplesoft.example/backend/scoresubmission.asp?game=GumpsChocolatePuzzle"
							+ "&name="
							+ URLEncoder.encode(midlet.name)
							+ "&email=" + URLEncoder.encode(midlet.email)
							+ "&score=" + finalScore);
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			in = new BufferedReader(new InputStreamReader(is));

			client.getConnectionManager().shutdown();

			introState = 2;
			subst=0;

		} catch (Exception e) {
			introState = 2;
			subst=0;
		} finally {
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

	/**
	 * Fetches the global score list using 30 second timeouts and following redirects. Only an HTTP
	 * 200 body is parsed, and subst is cleared on every path so the screen stops waiting.
	 */
	public void getscore() {
		try {
			subst=1; 
			
			httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
	        // The default value is zero, that means the timeout is not used. 
	        int timeoutConnection = 1000 * 30;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			// Set the default socket timeout (SO_TIMEOUT) 
	        // in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 1000 * 30;
	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	        
			// Follow redirects.
			HttpClientParams.setRedirecting(httpParameters, true);

			
			httpClient = new DefaultHttpClient(httpParameters);
			httpGet = new HttpGet(
							"http://www.examplesoft.example/backend/globalhighscore1.asp?game=GumpsChocolatePuzzle"
									+ "&name=" + URLEncoder.encode(midlet.name)
									+ "&email=" + URLEncoder.encode(midlet.email));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			reply = "";			
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {					
					reply = EntityUtils.toString(httpResponse.getEntity());
					formatScore();					
			} 
			
			subst=0;
		} catch (Exception e) {
			subst = 0;
			e.printStackTrace();
		} finally {
			// The finally block shuts down the client's connection manager after both success and
			// failure.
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
	 * Splits reply on "~~" into globalScores, one entry per segment. Text after the last separator
	 * is ignored, so "A~~B~~C" fills two rows. Rows a shorter reply does not reach keep their old
	 * text.
	 */
	private void formatScore() {
		int i = 0;
		try {
				while (reply.indexOf("~~") != -1) {
					globalScores[i] = reply.substring(0, reply.indexOf("~~"));
					reply = reply.substring(reply.indexOf("~~") + 2);
					// The index stops at 9, so if there are more than ten segments, each extra one
					// overwrites the last row.
					if(i<9)i++;		
				}				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
