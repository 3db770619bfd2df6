/*
 * Runs the whole game screen as a SurfaceView whose state field chooses what onDraw paints: the
 * loading logo, the menus, the level grid, play or the score tables. setState is where entering a
 * state rebuilds that screen's buttons or sprites. A GameLoopThread repaints through onDraw while
 * it runs, and onDraw() asks the stopped thread for one frame otherwise. The surface callbacks set
 * the shared static layout (hMin, widthGame, heightGame) from tile sizes that depend on the
 * difficulty's grid. Input is routed by state to button lists or to the good sprite, and sprites
 * call back into the collision, score and effect methods. Records live in ScoreSQLiteHelper, while
 * online scores arrive from TareaAsyncSQL tasks through setHitscores, setTotalPaginasScores and
 * submitScoreFinish.
 */
package net.garlelia.android.ohwolvesxmas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameView extends SurfaceView {
	
	/**
	 * Grid size is static and rewritten by initColsRows, so every GameView shares it; 3 by 4 only
	 * holds until a difficulty is applied.
	 */
	private static int NUM_COLS_TILES = 3;
	private static int NUM_ROWS_TILES = 4;
	/**
	 * hMin is the height of the band above the tile grid; it is 0 until surfaceChanged computes
	 * it, and getCenterY, tile placement and many button positions read it.
	 */
	private static int hMin = 0;
	/**
	 * Both stay -1 until the first surfaceChanged callback, so anything that reads them earlier
	 * gets -1.
	 */
	private static int widthGame = -1;
	private static int heightGame = -1;
	
	/**
	 * RETRY, START_NEXT_LEVEL, SELECT_LEVEL_NEXT and SELECT_LEVEL_PREVIOUS are requests: setState
	 * rewrites state to START, SELECT_LEVEL or SELECT_GAMEMODE, so state never stays on them.
	 */
	public static final int LOADING = -1;
	public static final int BEGIN = 0;
	public static final int START = 1;
	public static final int STOP = 2;
	public static final int HELP = 3;
	public static final int RETRY = 4;
	public static final int QUIT = 5;
	public static final int START_NEXT_LEVEL = 7;
	public static final int YOU_WIN = 8;
	public static final int YOU_LOSE = 9;
	public static final int SCORES = 10;
	public static final int HITSCORES = 11;
	public static final int SELECT_GAMEMODE = 12;
	public static final int SELECT_LEVEL = 13;
	public static final int SELECT_LEVEL_NEXT = 14;
	public static final int SELECT_LEVEL_PREVIOUS = 15;
	public static final int OPTIONS = 16;
	public static final int SUBMIT_SCORES = 17;
	
	public static final int BG_WIDTH_GAME = 800;
	public static final int BG_HEIGHT_GAME = 1280;
	
	private static int COLS_POS_HOME = 2;
	private static int ROWS_POS_HOME = 2;
	
	/**
	 * Packed ARGB ints: the plain colours fill the screen when the background image is off, and
	 * the _FILTER values are the multiply tint in drawBitmapDrawable.
	 */
	public static final int BG_COLOR_NORMAL = -3088400;
	public static final int BG_COLOR_NORMAL_FILTER = -3088400;
	public static final int BG_COLOR_NIGHTMARE = -1813248;
	public static final int BG_COLOR_NIGHTMARE_FILTER = 0xFFFF7777;
	
	private static final int MAX_PAGES_HELP = 3;
	
	/**
	 * Also a marker: calculateTextSize only measures while textSize still equals this value, and
	 * initFont resets it so the next paint fits the text again.
	 */
	public static final int TEXT_SIZE_INI = 50;
	private int textSize = TEXT_SIZE_INI;
	
	private static final int GAME_CODE = 1;
	
	/**
	 * State before any surface exists; it is also oldState's first value, which setState's BEGIN
	 * branch checks.
	 */
	private static final int INIT = -2;
	
	/**
	 * These are the values passed to the switch buttons, and they follow the order of the on/off
	 * images in createButtonBackground.
	 */
	public static final int FONDO_SI = 0;
	public static final int FONDO_NO = 1;
	public static final int EXTRAS_SI = 0;
	public static final int EXTRAS_NO = 1;
	
	public static final int GAME_SURVIVE = 0;
	public static final int GAME_ARCADE = 1;
	
	/**
	 * The order matters: initFont and getExtra compare difficulties with <= and >=, and
	 * createTiles uses dificultad + 2 as a divisor.
	 */
	public static final int DIFICULTAD_FACIL = 0;
	public static final int DIFICULTAD_MEDIA = 1;
	public static final int DIFICULTAD_DIFICIL = 2;
	public static final int DIFICULTAD_PESADILLA = 3;
	
	Typeface fontGame = null;
	
	/**
	 * restoreOldState returns to this value. Every setState call overwrites it, including the
	 * nested calls made from the STOP and SELECT_LEVEL_PREVIOUS branches.
	 */
	private int oldState = INIT; //Para guardar el estado actual y poder recuperarlo en pause
	private int backType = 0;
	
	private int gameMode = GAME_SURVIVE;
	int idioma = 0;
	int dificultad = DIFICULTAD_FACIL;
	
	private int gameModeScores = GAME_SURVIVE; //Establecer el modo de juego para las scores
	private int dificultadScores = DIFICULTAD_FACIL; //Establecer la dificultad de las scores
	private int pagScores = 1; //Página actual scores, por defecto es la primera
	private int pagHelp = 1; //Página actual help, por defecto es la primera
	
	public int state = INIT;
	
	private Sprite sprHouse;
	
	/**
	 * Wolves take these images round-robin by list index in createSpritesBads and
	 * restoreBadsSpritesBitmap; index 0 is also the image for wolves spawned by EXTRA_WOLF.
	 */
	private int[] RESOURCES_BADS = {
			R.drawable.lobo_gris,
			R.drawable.lobo_gris_claro,
			R.drawable.lobo_gris_oscuro};
	
	private int[] RESOURCES_BADS_NM = {
			R.drawable.lobo_gris_halo,
			R.drawable.lobo_gris_claro_halo,
			R.drawable.lobo_gris_oscuro_halo};
	
	/**
	 * createSpritesGoodsStartLevel uses index 0 only.
	 */
	private int[] RESOURCES_GOODS = {
			R.drawable.pig_santa,
			R.drawable.pig_santa};
	
	/**
	 * Mirrors of the activity's settings, loaded in initView and written back through the setters.
	 */
	int fondo = 0;
	int sonido = 0;
	int extras = 0;
	/**
	 * Reset on entering SELECT_GAMEMODE and increased by each getExtra call.
	 */
	int contExtras = 0;
	
	/**
	 * Shared index of the wolf loop in game(); removeSprite decrements it so the loop does not
	 * skip the wolf that moves into the removed slot.
	 */
	int countSpr = 0;
	/**
	 * Counts loading frames; the loading text is drawn only on even counts, which makes it blink.
	 */
	int countPreloading = 0;
	
	private int level = 1;
	private int score = 0;
	private GoodSprite sprGood = null;
	
	private List<TranslateSprite> spritesTranslates = new ArrayList<TranslateSprite>();
	private List<BadSprite> spritesBads = new ArrayList<BadSprite>();
	private List<Sprite> othersSprites = new ArrayList<Sprite>();
	private List<TileSprite> tiles = new ArrayList<TileSprite>();
	private List<TempSprite> temps = new ArrayList<TempSprite>();
	/**
	 * buttonsEndLevel is shared by the end-of-level, help and score screens, and each
	 * create*Buttons method clears it before filling it again.
	 */
	private List<MyButton> buttonsBegin = new ArrayList<MyButton>();
	private List<MyButton> buttonsEndLevel = new ArrayList<MyButton>();
	private List<MyButton> buttonsGameMode = new ArrayList<MyButton>();
	private List<MyButton> buttonsLevel = new ArrayList<MyButton>();
	private List<MyButton> buttonsOptions = new ArrayList<MyButton>();
	List<String> listaScores = new ArrayList<String>();
	
	private long lastClick = System.currentTimeMillis();
	private Bitmap bmpLogo = null;
	/**
	 * initBackground swaps both between the snow and nightmare images.
	 */
	private int resLogo = R.drawable.bg_logo_snow;
	private int resBackground = R.drawable.bg_snow;
	private boolean newRecord = false;
	private boolean catchKey = false;
	
	private boolean preloadImages = false;
	
	private float scaleCorrection = 1; //Factor de correcion para ajustar la height del canvas, se usa para mapear view con bmpLogo	
	
	private GameLoopThread gameLoopThread;
	
	/**
	 * Stays false until the first surfaceChanged callback finishes; until then isLoading reports
	 * true.
	 */
	private boolean surfaceChanged = false;
	
	private Main activity;
	
	/**
	 * Lazily computed sizes where 0 means not computed yet; initSizeTiles sets them back to 0 so
	 * the next getter recomputes them for the current grid.
	 */
	private int heightTiles = 0;
	private int widthTiles = 0;
	private int heightBetweenTiles = 0;
	private int widthBetweenTiles = 0;
	
	/**
	 * First point of a swipe, taken by checkMove on ACTION_MOVE; moveSprite reads it on ACTION_UP
	 * and then clears activateMove.
	 */
	private float xIniTouch = 0;
	private float yIniTouch = 0;
	private boolean activateMove = false;
	
	/**
	 * Status or error text from server replies; the request methods clear it before each call.
	 */
	private String msgScores;
	private JSONArray hitscores;
	private int totalPaginasScores;
	/**
	 * First level number on the level page being shown: 1 or 10.
	 */
	private int numSelectLevel;
	
	/**
	 * All three constructors go through initView, which casts the context to Main, so the view
	 * only works inside that activity.
	 */
	public GameView(Context context) {
		super(context);
		initView(context);
	}
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}	
	
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}	
	
	public static int getWidthGame(){
		return widthGame;
	}

	public static int getHeightGame(){
		return heightGame;
	}
	
	/**
	 * Centre of the area below hMin. Example: height 1280 and hMin 280 give heightGame 1000 and
	 * getCenterY (1000 - 280) / 2 + 280 = 640.
	 */
	public static int getCenterX(){
		return widthGame / 2;
	}

	public static int getCenterY(){
		return (heightGame - gethMin()) / 2 + gethMin();
	}
	
	/**
	 * Play bounds run from hMin to the bottom of the view, leaving out the band above the grid.
	 */
	public Rect getBounds() {
		  return new Rect(0, gethMin(), getWidth(), getHeight());
	}
	
	public void setPreloadImages(boolean b){
		preloadImages = b;
	}
	
	public GoodSprite getGood(){
		return sprGood;
	}
	
	public Sprite getHouse(){
		return sprHouse;
	}
	
	public Typeface getFontGame(){
		return fontGame;
	}
	
	public float getScaleCorrection(){
		return scaleCorrection;
	}
	
	public boolean isCatchKey(){
		return catchKey;
	}
	
	public void setCatchKey(boolean catchKey){
		this.catchKey = catchKey;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGameMode() {
		return gameMode;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	/**
	 * Nothing limits the score here, so decScore can take it below zero.
	 */
	public void incScore(){
		this.score++;
	}
	
	public void decScore(){
		this.score--;
	}
	
	public void incScore(int inc){
		this.score += inc;
	}
	
	public void decScore(int dec){
		this.score -= dec;
	}
	
	/**
	 * Called when a wolf reaches the good. On nightmare the wolf stays in play, otherwise it
	 * leaves the list. The good loses a life, the wolf's extras end when no lives remain, 500
	 * points are taken off, and a hit effect appears at the wolf.
	 */
	public void deathGood(BadSprite sprite){
		if (dificultad != DIFICULTAD_PESADILLA){
			removeSprite(sprite);
		}
		sprGood.decLives();
		if (sprGood.getLives() == 0){
			sprite.disableExtras(); //Quitamos el Extra
		}
		decScore(500);
		if (sprite instanceof BadSprite){
			addTemp(sprite);
		}
	}
	
	public static int gethMin(){
		return hMin;
	}
	
	/**
	 * Title band for menu screens: a fifth of the view height, for example 256 for 1280. It is not
	 * the same value as hMin.
	 */
	private int getHeightMinScreen(){
		return getHeight() / 5;
	}
	
	public int getIndexTile(TileSprite tile){
		return tiles.indexOf(tile);
	}
	
	public void setSonido(int sonido){
		this.sonido = sonido;
		activity.setSonido(sonido);
		// SONIDO_SI plays music, MUSICA_NO pauses music only, any other value stops all sound.
		// The same values select the three sound button images.
		if (sonido == SoundManager.SONIDO_SI ){
			SoundManager.setState(SoundManager.SONIDO_SI);
			SoundManager.playMusic();
		}
		else if (sonido == SoundManager.MUSICA_NO){
			SoundManager.setState(SoundManager.MUSICA_NO);
			SoundManager.pauseMusic();
		}
		else{
			SoundManager.setState(SoundManager.SONIDO_NO);
			SoundManager.stopAllSound();
		}
	}
	
	public int getFondo(){
		return this.fondo;
	}

	/**
	 * Turning the background off empties the bitmap pool so its memory can be reused.
	 */
	public void setFondo(int f){
		this.fondo = f;
		if (this.fondo == FONDO_NO){
			BitmapPool.clear(); //Para reutilizarlo en el backGround
		}
		activity.setFondo(f);
	}

	public int getExtras(){
		return this.extras;
	}

	public void setExtras(int ext){
		this.extras = ext;
		activity.setExtras(ext);
	}
	
	public int getSonido(){
		return this.sonido;
	}
	
	public void setIdioma(int idioma){
		this.idioma = idioma;
	}
	
	/**
	 * Order matters: sizes are zeroed so the getters recompute for the new grid, and
	 * initBackground compares the old this.dificultad with the new one, so it must run before the
	 * field is assigned.
	 */
	public void setDificultad(int dificultad){
		initSizeTiles();
		initColsRows(dificultad);
		initFont(dificultad);
		initBackground(dificultad);
		
		if (dificultad == DIFICULTAD_PESADILLA){
			SoundManager.playSound(R.raw.evil_laugh);
		}
		
		this.dificultad = dificultad;
		this.dificultadScores = dificultad;
		
		if (activity != null){
			activity.msgText(getString(R.string.difficulty) + ":" + getNameDifficulty(dificultad) + " " + 
					getString(R.string.columns) + ": " + NUM_COLS_TILES + " " + 
					getString(R.string.rows) + ": "	+ NUM_ROWS_TILES);
		}
		activity.setDificultad(dificultad);
		// createSpritesTranslates only builds when this list is empty, so clearing it makes the
		// sled and moon come back for the new difficulty (no moon on nightmare).
		spritesTranslates.clear(); //Para que se regeneren
	}
	
	public int getDificultad(){
		return this.dificultad;
	}
	
	/**
	 * Swaps images only when entering nightmare, or when leaving it (old dificultad is nightmare,
	 * new one is not). Moves between the other levels keep the snow images. The pool is cleared
	 * first so the new logo is loaded again.
	 */
	private void initBackground(int dif){
		if (dif == DIFICULTAD_PESADILLA){
			BitmapPool.clear();
			bmpLogo = createScaledBitmap(R.drawable.bg_logo_nightmare);
			resLogo = R.drawable.bg_logo_nightmare;
			resBackground = R.drawable.bg_nightmare;
		}
		else if (dificultad == DIFICULTAD_PESADILLA && 
				dif != DIFICULTAD_PESADILLA){
			BitmapPool.clear();
			bmpLogo = createScaledBitmap(R.drawable.bg_logo_snow);
			resLogo = R.drawable.bg_logo_snow;
			resBackground = R.drawable.bg_snow;
		}
	}
	
	/**
	 * Fills the pool once with the gift, candy, extra and confetti images; setPreloadImages(false)
	 * makes the next call load them again.
	 */
	private void preloadImages(){
		Log.d("GameView", "preloadImages::flag=" + preloadImages);
		if (!preloadImages){
	    	BitmapPool.getBitmapInPool(R.drawable.gift_blue_close);
	        BitmapPool.getBitmapInPool(R.drawable.gift_yellow_close);
	        BitmapPool.getBitmapInPool(R.drawable.gift_red_close);
	        BitmapPool.getBitmapInPool(R.drawable.gift_pink_close);
	        BitmapPool.getBitmapInPool(R.drawable.gift_green_close);
	        
	        BitmapPool.getBitmapInPool(R.drawable.gift_blue_open);
	        BitmapPool.getBitmapInPool(R.drawable.gift_yellow_open);
	        BitmapPool.getBitmapInPool(R.drawable.gift_red_open);
	        BitmapPool.getBitmapInPool(R.drawable.gift_pink_open);
	        BitmapPool.getBitmapInPool(R.drawable.gift_green_open);
	        
	        BitmapPool.getBitmapInPool(R.drawable.xmas_candy); //add candy
	        
	        BitmapPool.getBitmapInPool(R.drawable.extra_bomba);
	        BitmapPool.getBitmapInPool(R.drawable.extra_ghost);
	        BitmapPool.getBitmapInPool(R.drawable.extra_lobo);
	        BitmapPool.getBitmapInPool(R.drawable.extra_punk);
	        BitmapPool.getBitmapInPool(R.drawable.extra_rayo);
	        BitmapPool.getBitmapInPool(R.drawable.extra_snow);
	        
	        BitmapPool.getBitmapInPool(R.drawable.confetti1);
	        BitmapPool.getBitmapInPool(R.drawable.confetti2);
	        BitmapPool.getBitmapInPool(R.drawable.confetti3);
	        BitmapPool.getBitmapInPool(R.drawable.confetti4);
	        
			preloadImages = true;
		}
	}
	
	/**
	 * Grid per difficulty: easy 3x3, medium 3x4, hard 4x4, nightmare 4x5. Any other value keeps
	 * the previous grid.
	 */
	private void initColsRows(int dif){
		if (dif == DIFICULTAD_FACIL){
			NUM_COLS_TILES = 3;
			NUM_ROWS_TILES = 3;
		}
		else if (dif == DIFICULTAD_MEDIA){
			NUM_COLS_TILES = 3;
			NUM_ROWS_TILES = 4;
		}
		else if (dif == DIFICULTAD_DIFICIL){
			NUM_COLS_TILES = 4;
			NUM_ROWS_TILES = 4;
		}
		else if (dif == DIFICULTAD_PESADILLA){
			NUM_COLS_TILES = 4;
			NUM_ROWS_TILES = 5;
		}
	}
	
	/**
	 * Easy, medium and hard share one font and nightmare uses the other. textSize goes back to its
	 * first value so calculateTextSize fits text again for the new font.
	 */
	private void initFont(int dif){
		if (dif <= DIFICULTAD_DIFICIL){
			fontGame = Typeface.createFromAsset(activity.getAssets(), "fonts/komiknd.ttf");
		}
		else{
			fontGame = Typeface.createFromAsset(activity.getAssets(), "fonts/doublefeature20.ttf");
		}
		textSize = TEXT_SIZE_INI;
	}
	
	/**
	 * Changing the filter goes back to page 1 and reloads the list on screen: local SQLite rows on
	 * SCORES, a server request on HITSCORES.
	 */
	public void setDificultadScores(int difScores){
		this.dificultadScores = difScores;
		this.pagScores = 1;
		if (state == SCORES){
			listaScores = ScoreSQLiteHelper.getDBScores(gameModeScores, dificultadScores, true);
		}
		else if (state == HITSCORES){
			getScoresMysql();
		}		
	}

	public void setGameModeScores(int gmScores){
		this.gameModeScores = gmScores;
		this.pagScores = 1;
		if (state == SCORES){
			listaScores = ScoreSQLiteHelper.getDBScores(gameModeScores, dificultadScores, true);
		}
		else if (state == HITSCORES){
			getScoresMysql();
		}
	}

	/**
	 * Only HITSCORES fetches again. next/previous have no bounds of their own; highscores hides
	 * the next button once pagScores reaches totalPaginasScores, and goBack leaves the screen at
	 * page 1.
	 */
	public void setPagScores(int pag){
		this.pagScores = pag;
		if (state == HITSCORES){
			getScoresMysql();
		}
	}
	
	public void nextPagScores(){
		pagScores++;
		setPagScores(pagScores);
	}
	
	public void previousPagScores(){
		pagScores--;
		setPagScores(pagScores);
	}
	
	/**
	 * No upper bound here; onDraw caps pagHelp at MAX_PAGES_HELP before painting.
	 */
	public void nextPagHelp(){
		pagHelp++;
	}
	
	public void previousPagHelp(){
		pagHelp--;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Restarts the loop if currently playing or paused, then returns to oldState without running
	 * setState's setup for that state.
	 */
	public void restoreOldState(){
		if (state == START || state == STOP){
			startGameLoopThread();
		}
		state = oldState;
	}
	
	/**
	 * Holds the holder lock, the same one the touch handlers take, so state changes and button
	 * dispatch do not interleave. Leaving STOP restarts the loop before the new state is applied.
	 * Each branch builds the buttons or sprites its screen needs, and the final onDraw() paints
	 * one frame when the loop is not running.
	 */
	public void setState(int state) {
		synchronized (getHolder()) {
			this.oldState = this.state;
			if (this.oldState == STOP){
				startGameLoopThread(); //Si estaba en STOP se reanuda el bucle
			}
			this.state = state;
			activity.setUserWantExit(false);
			// Wolves are rebuilt but sprGood is kept, so createSpritesGoodsStartLevel reuses the
			// same good and its lives.
			if (this.state == START){
				spritesBads.clear();
				createSpritesStart();
			}
			else if (this.state == RETRY){
				// sprGood is cleared so a new good with fresh lives is created.
				this.state = START;
				this.sprGood = null;
				spritesBads.clear(); //Para eliminar los malos que aun estan ocultos
				createSpritesStart();
			}
			else if (this.state == START_NEXT_LEVEL){
				this.state = START;
				level++;
				createSpritesStart();
			}
			else if (this.state == STOP){
				if (gameLoopThread.isRunning()){
					gameLoopThread.setRunning(false);
				}
				else{
					setState(oldState);
					startGameLoopThread();
				}
			}
			else if (this.state == BEGIN){
				sprGood = null;
				// The pool is cleared unless still loading, except on the very first move out of
				// INIT, when it is always cleared.
				if (!isLoading() || oldState == INIT){
					BitmapPool.clear(); //Para reutilizarlo en el backGround
				}
				createBeginButtons();
			}
			else if (this.state == YOU_WIN){
				// checkNewRecord reads state, so it runs while state is still YOU_WIN. Arcade then
				// goes straight to the next level without an end screen.
				checkNewRecord();
				if (gameMode == GAME_ARCADE){
					this.state = START;
					level++;
					createSpritesStart();
				}
				else{
					createEndLevelButtons();
				}
			}
			else if (this.state == YOU_LOSE){
				// Clearing the good means the next START creates a new one.
				sprGood = null;
				checkNewRecord();
				createEndLevelButtons();
			}
			else if (this.state == HELP){
				pagHelp = 1;
				createHelpButtons();
			}
			else if (this.state == SCORES){
				// The local list is read again on every visit, so new records show.
				listaScores = ScoreSQLiteHelper.getDBScores(gameModeScores, dificultadScores, true);
				createScoreButtons();
				
			}
			else if (this.state == HITSCORES){
				// Only the page resets; the rows come later through setHitscores from the async
				// task.
				pagScores = 1;
				createScoreButtons();
			}
			else if (this.state == SELECT_GAMEMODE){
				contExtras = 0; //Cuento los extras conseguidos;
				preloadImages();
				sprGood = null;
				createGameModeButtons();
			}
			else if (this.state == SELECT_LEVEL){
				sprGood = null;
				numSelectLevel = 1;
				createLevelButtons(numSelectLevel);
			}
			else if (this.state == SELECT_LEVEL_NEXT){
				// Level pages hold 9 levels. Example: 1 + 9 = 10; 10 + 9 = 19 > 18 gives 10 again,
				// so paging stops at the second page.
				numSelectLevel = numSelectLevel + 9;
				if (numSelectLevel > 18){
					numSelectLevel = 10;
				}
				this.state = SELECT_LEVEL;
				createLevelButtons(numSelectLevel);
			}
			else if (this.state == SELECT_LEVEL_PREVIOUS){
				// Example: 10 - 9 = 1 shows the first page; 1 - 9 = -8 resets to 1 and returns to
				// game mode selection.
				numSelectLevel = numSelectLevel - 9;
				if (numSelectLevel < 1){
					numSelectLevel = 1;
					setState(SELECT_GAMEMODE);
				}
				else{
					this.state = SELECT_LEVEL;
					createLevelButtons(numSelectLevel);
				}
			}
			else if (this.state == OPTIONS){
				createOptionsButtons();
			}
			onDraw();
		}
	}
	
	/**
	 * Back steps one level per screen: HITSCORES and HELP go back a page before leaving, and
	 * during play the game pauses and the activity asks for confirmation with backType 0.
	 */
	public void goBack(){
		if (state == SELECT_LEVEL){
			setState(SELECT_LEVEL_PREVIOUS);
		}
		else if (state == SCORES){
			setState(OPTIONS);
		}
		else if (state == HITSCORES){
			if (pagScores == 1){
				setState(OPTIONS);
			}
			else{
				previousPagScores();				
			}
		}
		else if (state == HELP){
			if (pagHelp == 1){
				setState(OPTIONS);
				BitmapPool.clear(); //Para reutilizarlo en el backGround
			}
			else{
				previousPagHelp();
			}
		}
		else if (state == START){
			backType = 0; //Volver a BEGIN
			setState(STOP);
			activity.dialogBoxStopGame(backType);
		}
		else {
			setState(BEGIN);
		}
	}
	
	/**
	 * Like goBack during play but with backType 1; from any other screen but BEGIN it goes to
	 * BEGIN.
	 */
	public void goMenu(){
		if (state == START){
			backType = 1; //Ir a Main
			setState(STOP);
			activity.dialogBoxStopGame(backType);
		}
		else if (state != BEGIN){
			setState(BEGIN);
		}
	}
	
	/**
	 * Only wins, or arcade losses, can set a record. The score must be strictly greater than the
	 * stored one for this level, difficulty and mode, so a tie is not a record. A record is saved,
	 * shows a NEW_RECORD effect and plays applause.
	 */
	private void checkNewRecord(){
		newRecord = false;
		if (state == YOU_WIN || 
				(state == YOU_LOSE && gameMode == GAME_ARCADE)){
			int bdScore = ScoreSQLiteHelper.getScore(level, dificultad, gameMode);
			
			if (score > bdScore){
				newRecord = true;
				ScoreSQLiteHelper.setScore(level, dificultad, gameMode, score);
				temps.add(new TempSprite(temps, this, getWidth(), 0.0f, TempSprite.NEW_RECORD));
				SoundManager.playSound(R.raw.applause);
			}
		}
	}
	
	/**
	 * Settings come from the activity first. The pool must exist before the tile getters run,
	 * since they measure the good's bitmap from it. The thread is created here but started only
	 * when the surface exists.
	 */
	private void initView(Context context){
		activity = (Main) context;
		BitmapPool.getInstance(this); //Inicializar el BitmapPool
		sonido = activity.getSonido();
		extras = activity.getExtras();
		fondo = activity.getFondo();
		dificultad = activity.getDificultad();
		dificultadScores = dificultad; //La inicializo con la dificultad por defecto
		initColsRows(dificultad);
		initSizeTiles();
		initFont(dificultad);
		gameLoopThread = new GameLoopThread(this);
		getHolder().addCallback(new SurfaceHolder.Callback() { 
            @Override  
            public void surfaceDestroyed(SurfaceHolder holder) { 
            	Log.d("GameView", "SurfaceHolder.Callback()::::surfaceDestroyed");
            	destroyGameLoopThread();
            	BitmapPool.clear();
            } 

            @Override  
            public void surfaceCreated(SurfaceHolder holder) { 
            	Log.d("GameView", "SurfaceHolder.Callback()::::surfaceCreated");
            	initGameLoopThread();
            }
            
            @Override 
            public void surfaceChanged(SurfaceHolder holder, int format, int width, 
                int height) {
            	Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged width=" + width + " height=" + height);
            	
            	// This bitmap is used only to measure scaleCorrection; it is recycled below and
            	// replaced by the pooled scaled one.
            	bmpLogo = createBitmap(resLogo);
        		scaleCorrection = (float) getHeight() / bmpLogo.getHeight();
        		
        		hMin = getHeight() - NUM_ROWS_TILES * getHeightTiles() - 
        				(NUM_ROWS_TILES + 1) * getHeightBetweenTiles(); //hMin, es la altura de la zona superior a los tiles
        		widthGame = getWidth();
        		heightGame = getHeight() - hMin;
        		
            	Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged bmpLogo.width=" + bmpLogo.getWidth() + " bmpLogo.height=" + bmpLogo.getHeight());
        		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged scaleCorrection=" + scaleCorrection);
        		
        		preloadImages(); //Precargo las imagenes
            	
            	if (bmpLogo != null){
	        		bmpLogo.recycle();
	        		bmpLogo = null;
	        	}
            	
            	bmpLogo = createScaledBitmap(resLogo);
            	initBackground(dificultad);
            	
            	// Only the first surface moves from INIT or LOADING to BEGIN; when the surface is
            	// created again the current screen stays.
            	if (state == INIT || state == LOADING){
            		setState(BEGIN);
            	}
            	surfaceChanged = true;
            } 
		});
		
		// Gestiona Eventos para enfocar el teclado
		setFocusable(true);	
		setFocusableInTouchMode(true);
		
		ScoreSQLiteHelper.initBD(activity);
	}
	
	/**
	 * Stops the loop and keeps calling join until it returns without being interrupted, so no new
	 * thread starts while the old run() is still going.
	 */
	private void destroyGameLoopThread(){
		boolean retry = true;
    	gameLoopThread.setRunning(false);
        while (retry) {
            try {
                gameLoopThread.join(); //Para que acabe el run() del hilo, 
                					   // con esto me aseguro de que no puedo iniciar un nuevo thread
                					   // hasta que no acabe el run.
               	retry = false;
            } catch (InterruptedException e) {
              	Log.e("GameView", "::SurfaceHolder.Callback()::surfaceCreated", e);
            }
        }    
	}
	
	/**
	 * A Java thread can start only once, so after the first surface a new GameLoopThread is made.
	 * If the game was playing or paused it gets only one frame, so play does not resume when the
	 * surface comes back.
	 */
	private void initGameLoopThread(){
        try{
        	if (!gameLoopThread.isRunning()){
        		if (state == INIT){
	            	gameLoopThread.setRunning(true);
	            	gameLoopThread.start();        			
	        	}
	        	else{
	        		gameLoopThread = new GameLoopThread(gameLoopThread.getGameView());	        		
	        		if (state != START && state != STOP){
	        			startGameLoopThread();
	        		}
	        		else{
	        			gameLoopThread.onDraw(); //Para dibujar el background en caso de recreación de activity
	        		}
	        	}
        	}
        }
        catch(Exception ex){
        	Log.e("GameView", "initGameLoopThread", ex);
        }		
	}
	
	public void onDraw(){
		//Si no esta en el bucle principal, no lo pintara porque es el bucle principal quien dibuja
		if (gameLoopThread != null && !gameLoopThread.isRunning()){
			gameLoopThread.onDraw();
		}
	}
	
	public boolean isRunning(){
		// Reports false when there is no thread.
		boolean running = false;
		if (gameLoopThread != null){
			running = gameLoopThread.isRunning(); 
		}
		return running;
	}
	
	public boolean isLoading(){
		// Also true until surfaceChanged has run once, even after state has left INIT.
		return (state == INIT || state == LOADING || !surfaceChanged);
	}
	
	/**
	 * Always builds a new thread, since a thread that has finished cannot be started again.
	 */
	public void startGameLoopThread(){
		if (!isRunning()){
    		gameLoopThread = new GameLoopThread(gameLoopThread.getGameView());
    		gameLoopThread.setRunning(true);
        	gameLoopThread.start();     
    	}
	}
	
	/**
	 * Pauses play if running, then tells the thread to halt; any exception is logged and not
	 * thrown.
	 */
	public void stop(){
		try{
			if (state == START){
	    		setState(STOP);
	    	}
			gameLoopThread.parar();
		}
		catch(Exception ex){
			Log.e("GameView::stop::exception::", ex.toString());
		}
	}

	/**
	 * Sets the saved sound state, and starts music only when full sound is on.
	 */
	public void initSoundManager(Context ctx) {
		Log.d("GameView", "initSoundManager");
		SoundManager.getInstance(ctx);
	    SoundManager.setState(sonido);
	    
	    if (sonido == SoundManager.SONIDO_SI){
	    	SoundManager.playMusic();
	    }
	}
	
	/**
	 * The images are listed in the same order as the values, so the current setting picks the
	 * image shown.
	 */
	public MyButton createButtonSound(int x, int y){
		int[] bmpsSonido = {R.drawable.altavoces_on, R.drawable.boton_music_off, R.drawable.altavoces_off};
		return createSwitchButton(bmpsSonido, x, y, MySwitchButton.SONIDO, sonido);
	}
	
	private MyButton createButtonDifficulty(int x, int y, int typeButton, int dif){
		int[] bmpsDifficulty = {R.drawable.bt_switch_easy, 
								R.drawable.bt_switch_medium, 
								R.drawable.bt_switch_hard,
								R.drawable.bt_switch_nightmare};
		return createSwitchButton(bmpsDifficulty, x, y, typeButton, dif);
	}
	
	private MyButton createButtonGameMode(int x, int y, int gm){
		int[] bmpsGM = {R.drawable.bt_survival, R.drawable.bt_arcade};
		return createSwitchButton(bmpsGM, x, y, MySwitchButton.GAMEMODE_SCORES, gm);
	}
	
	private MyButton createButtonBackground(int x, int y){
		int[] bmpsBackground = {R.drawable.bt_switch_bg_on,
								R.drawable.bt_switch_bg_off};
		return createSwitchButton(bmpsBackground, x, y, MySwitchButton.BACKGROUND, fondo);
	}
	
	/**
	 * Settings, forward and sound buttons sit along the bottom edge, and the link buttons sit at
	 * five sixths of the height.
	 */
	private void createBeginButtons(){
		buttonsBegin.clear();
		
		buttonsBegin.add(createButton(R.drawable.boton_ajustes, getWidth() / 2, getHeight(), MyButton.OPTIONS));
		buttonsBegin.add(createButton(R.drawable.boton_adelante, getWidth(), getHeight(), MyButton.SELECT_GAMEMODE));
		buttonsBegin.add(createButtonSound(0, getHeight()));
		
		buttonsBegin.add(createUrlButton(R.drawable.by_garlelia, getWidth() / 2, getHeight() * 5 / 6, 
					"https://www.author-site.example/home"));
		buttonsBegin.add(createUrlButton(R.drawable.icon_facebook, getWidth() * 8 / 10, getHeight() * 5 / 6, 
					"https://social.example/profile"));
		buttonsBegin.add(createUrlButton(R.drawable.icon_twitter, getWidth() * 9 / 10, getHeight() * 5 / 6, 
				"https://microblog.example/profile"));
		
		Log.d("GameView::createBeginButtons", "width::" + getWidth() + " height::" + getHeight());
		Log.d("GameView::createBeginButtons", "scaleCorrection=" + scaleCorrection);
	}
	
	/**
	 * Four buttons spaced a quarter of the area below hMin. Example: height 1280 and hMin 258 give
	 * 255.5, so y = 258, 514, 769, 1025 after rounding.
	 */
	private void createOptionsButtons(){
		buttonsOptions.clear();
		
		float alto = ((float) getHeight() - hMin) / 4.0f;
		
		buttonsOptions.add(createButton(R.drawable.boton_score, getWidth() / 2, hMin, MyButton.SCORES));
		buttonsOptions.add(createButton(R.drawable.boton_hitscores, getWidth() / 2, Math.round(hMin + alto), MyButton.HITSCORES));
		buttonsOptions.add(createButtonDifficulty(getWidth() / 2, Math.round(hMin + 2 * alto), MySwitchButton.DIFICULTAD, dificultad));
		buttonsOptions.add(createButtonBackground(getWidth() / 2, Math.round(hMin + 3 * alto)));
		buttonsOptions.add(createButtonSound(getWidth() / 2, getHeight()));
		buttonsOptions.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.BACK));
		buttonsOptions.add(createButton(R.drawable.boton_help, getWidth(), getHeight(), MyButton.HELP));
	}
	
	/**
	 * Win: next level and submit. Arcade loss: submit only. Survival adds retry. Back is always
	 * added.
	 */
	private void createEndLevelButtons(){
		buttonsEndLevel.clear();
		if (state == YOU_WIN){
			buttonsEndLevel.add(createButton(R.drawable.boton_adelante, getWidth(), getHeight(), MyButton.START_NEXT_LEVEL));	
			buttonsEndLevel.add(createButton(R.drawable.boton_submit, getWidth() / 2, getHeight() * 3 / 4, MyButton.SUBMIT_SCORE));
		}
		else if (state == YOU_LOSE && gameMode == GAME_ARCADE){
			buttonsEndLevel.add(createButton(R.drawable.boton_submit, getWidth() / 2, getHeight() * 3 / 4, MyButton.SUBMIT_SCORE));
		}
		if (gameMode == GAME_SURVIVE){
			buttonsEndLevel.add(createButton(R.drawable.boton_retry, Math.round(getWidth() / 2), getHeight(), MyButton.RETRY));
		}
		buttonsEndLevel.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.BACK));
	}
	
	private void createHelpButtons(){
		buttonsEndLevel.clear();
		
		buttonsEndLevel.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.BACK));
		buttonsEndLevel.add(createButton(R.drawable.boton_adelante, getWidth(), getHeight(), MyButton.NEXT_PAGE_HELP));
	}
	
	/**
	 * Filter switches sit at half of hMin. Only HITSCORES gets a next-page button, and only SCORES
	 * gets submit, placed half a back-button height above the bottom.
	 */
	private void createScoreButtons(){
		buttonsEndLevel.clear();
		buttonsEndLevel.add(createButtonDifficulty(getWidth() / 4, hMin / 2, MySwitchButton.DIFICULTAD_SCORES, dificultadScores));
		buttonsEndLevel.add(createButtonGameMode(getWidth() * 3 / 4, hMin / 2, gameModeScores));
		
		if (state == HITSCORES){
			buttonsEndLevel.add(createButton(R.drawable.boton_adelante, getWidth(), getHeight(), MyButton.NEXT_PAGE_SCORES));
		}
		
		Bitmap bmpAtras = createScaledBitmap(R.drawable.boton_atras);
		
		if (state == SCORES){
			buttonsEndLevel.add(createButton(R.drawable.boton_submit, getWidth() / 2, getHeight() - bmpAtras.getHeight() / 2, MyButton.SUBMIT_SCORE));
		}
		
		buttonsEndLevel.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.BACK));		
	}
	
	/**
	 * The two mode icons are centred in the upper and lower halves of the area below hMin.
	 * Example: height 1280 and hMin 258 give alto 511, so y = 513 and 1024.
	 */
	private void createGameModeButtons(){
		buttonsGameMode.clear();		

		int alto = Math.round(((float) getHeight() - hMin) / 2.0f);
		
		if (getDificultad() != DIFICULTAD_PESADILLA){
			buttonsGameMode.add(createButton(R.drawable.icon_survival_snow, getWidth() / 2, hMin + alto / 2, MyButton.GAME_SURVIVE, false));
			buttonsGameMode.add(createButton(R.drawable.icon_arcade_snow, getWidth() / 2, hMin + 3 * alto / 2, MyButton.GAME_ARCADE, false));
		}
		else{
			buttonsGameMode.add(createButton(R.drawable.icon_survival_nm, getWidth() / 2, hMin + alto / 2, MyButton.GAME_SURVIVE, false));
			buttonsGameMode.add(createButton(R.drawable.icon_arcade_nm, getWidth() / 2, hMin + 3 * alto / 2, MyButton.GAME_ARCADE, false));
		}
		buttonsGameMode.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.BACK));
	}
	
	/**
	 * Three rows of three levels starting at numLevel, with rows alto apart, where alto is (0.8 of
	 * the height minus the back button) / 4. The local listaScores hides the field of the same
	 * name.
	 */
	private void createLevelButtons(int numLevel){
		int NUM_ROWS = 3;
		int NUM_COLS = 3;
		
		// At most 10 rows come back: the second page reads the highest levels, descending.
		List<String> listaScores = ScoreSQLiteHelper.getDBScores(gameMode, dificultad, numLevel > 9);
		int maxLevelDesbloq = getMaxLevelDesbloq(listaScores);
		
		Bitmap bmpBack = createScaledBitmap(R.drawable.boton_atras);
		
		buttonsLevel.clear();
	
		int y = hMin;
		float alto = (0.8f * getHeight() - bmpBack.getHeight()) / 4;
		for (int i = 0; i < NUM_ROWS; i++){
			y = (int)(y + alto);
			createRowButtonsLevel(y, numLevel, alto, listaScores, maxLevelDesbloq);
			numLevel += NUM_COLS;
		}
		
		// The back button's action depends on the page: game mode selection from page 1, the
		// previous level page otherwise.
		if (numSelectLevel == 1){ //La primera pagina del select
			buttonsLevel.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.SELECT_GAMEMODE));
		}		
		else{
			buttonsLevel.add(createButton(R.drawable.boton_atras, 0, getHeight(), MyButton.SELECT_LEVEL_PREVIOUS)); //Previous page
		}
		
		// Only the first page gets a forward button.
		if (numSelectLevel < 10){
			buttonsLevel.add(createButton(R.drawable.boton_adelante, getWidth(), getHeight(), MyButton.SELECT_LEVEL_NEXT));
		}
	}
	
	/**
	 * Rows are "level_score"; the result is the highest level number, or 0 when the list is empty,
	 * so only level 1 is unlocked. A non-numeric level part throws NumberFormatException.
	 */
	public int getMaxLevelDesbloq(List<String> listaScores){
		int maxLevelDesbloq = 0;
		for (int z = 0; z < listaScores.size(); z++){ //Rellenando datos
			String[] splitScore = listaScores.get(z).split("_");
			if (maxLevelDesbloq < Integer.parseInt(splitScore[0])){
				maxLevelDesbloq = Integer.parseInt(splitScore[0]);
			}
		}
		return maxLevelDesbloq;
	}
	
	/**
	 * Columns are placed at 5% + 20%, +25%, +25% of the width, so at 25%, 50% and 75%. Each level
	 * takes its score from the matching row, or 0 if none matches.
	 */
	private void createRowButtonsLevel(float y, int numLevel, float alto, List<String> listaScores, int maxLevelDesbloq){
		int NUM_COLS = 3;
		float x = getWidth() * 0.05f;
		float[] anchos = {0.20f, 0.25f, 0.25f};
		for (int i = 0; i < NUM_COLS; i++){
			x = x + anchos[i] * getWidth();
						
			MyLevelButton btLevel = null;
			if (!listaScores.isEmpty()){
				
				for (int z = 0; z < listaScores.size(); z++){ //Rellenando datos
					String[] splitScore = listaScores.get(z).split("_");
					
					if (numLevel == Integer.parseInt(splitScore[0])){
						btLevel = createLevelButton(numLevel, Integer.parseInt(splitScore[1]), x, y, maxLevelDesbloq);
						break;
					}		
				}
				
				if (btLevel == null){
					btLevel = createLevelButton(numLevel, 0, x, y, maxLevelDesbloq);
				}
			}
			else{
				btLevel = createLevelButton(numLevel, 0, x, y, maxLevelDesbloq);
			}
			
			buttonsLevel.add(btLevel);
			numLevel++;
		}
	}
	
	/**
	 * A level is open up to one past the highest scored level. Example: max 4 opens levels 1 to 5,
	 * and those with a score show the pig at home; level 6 and later get the closed image and are
	 * disabled.
	 */
	private MyLevelButton createLevelButton(int numLevel, int score, float x, float y, int maxLevelDesbloq){
		Bitmap bmp;
		if (getDificultad() != DIFICULTAD_PESADILLA){
			if (numLevel <= maxLevelDesbloq + 1){
				if (score == 0){
					bmp = getBitmapScaledResource(R.drawable.icon_gift_open);
				}
				else{
					bmp = getBitmapScaledResource(R.drawable.icon_pig_in_home_xmas);
				}
			}
			else{
				bmp = getBitmapScaledResource(R.drawable.icon_gift_close);
			}
		}
		else{
			if (numLevel <= maxLevelDesbloq + 1){
				if (score == 0){
					bmp = getBitmapScaledResource(R.drawable.icon_chest_on_nm);
				}
				else{
					bmp = getBitmapScaledResource(R.drawable.icon_pig_in_home_nm);
				}

			}
			else{
				bmp = getBitmapScaledResource(R.drawable.icon_chest_off_nm);
			}
		}
		
		MyLevelButton btLevel = new MyLevelButton(this, x, y, bmp, MyButton.SELECT_LEVEL, numLevel, score + "");
		
		if (numLevel > maxLevelDesbloq + 1){
			btLevel.setEnable(false);		
		}
		
		return btLevel;
	}
	
	private MyUrlButton createUrlButton(int resource, int x, int y, String url){
		Bitmap bmp = getBitmapScaledResource(resource);
		return new MyUrlButton(this, x, y, bmp, url);
	}
	
	/**
	 * Only wolves are searched; the matching type gets one shared bitmap.
	 */
	public void changeSpritesBitmap(int type, int resource){
		Bitmap bmp = createScaledBitmap(resource);
		Sprite spr;
		
		//para badSprite	
		for (int i = 0; i < spritesBads.size(); i++){
			spr = spritesBads.get(i);
			if (spr.getType() == type){
				spr.setBmp(bmp);
			}
		}
	}
	
	/**
	 * Gives BADS wolves their list images again by order, counting only BADS wolves.
	 */
	public void restoreBadsSpritesBitmap(){
		Sprite spr;
		
		int numBads = 0;
		Bitmap bmp;
		
		for (int i = 0; i < spritesBads.size(); i++){
			spr = spritesBads.get(i);
			if (spr.getType() == Sprite.BADS){
				if (dificultad != DIFICULTAD_PESADILLA){
					// Only BADS wolves get a new image, cycling the three resources in list
					// order.
					bmp = createScaledBitmap(RESOURCES_BADS[numBads%RESOURCES_BADS.length]);
				}
				else{
					bmp = createScaledBitmap(RESOURCES_BADS_NM[numBads%RESOURCES_BADS_NM.length]);
				}
				numBads++;
				spr.setBmp(bmp);
			}
		}
	}
	
	private void createSpritesTranslates(){
		// Builds only when the list is empty. The sled moves left by width/250 per update and the
		// moon by width/500; the moon starts a quarter of its height above the top.
		if (spritesTranslates.size() == 0){
			spritesTranslates.clear();
			Bitmap bmpSled = getBitmapScaledResource(R.drawable.santa_sled);
			
			spritesTranslates.add(createTranslateSprite(bmpSled, 
								R.drawable.santa_sled, 
								getWidth(), 0,-(float)getWidth() / 250, 0, 200));
			
			if (getDificultad() != DIFICULTAD_PESADILLA){
				Bitmap bmpMoon = getBitmapScaledResource(R.drawable.moon);
				spritesTranslates.add(createTranslateSprite(bmpMoon, 
									R.drawable.moon, 
									getWidth(), Math.round(-0.25f * bmpMoon.getHeight()), -(float)getWidth() / 500, 0));
			}
		}
	}
	
	private TranslateSprite createTranslateSprite(Bitmap bmp, int resource, int x, int y, float xSpeed, float ySpeed, int tics){
		return new TranslateSprite(this, bmp, resource, x, y, xSpeed, ySpeed, tics);
	}
	
	private TranslateSprite createTranslateSprite(Bitmap bmp, int resource, int x, int y, float xSpeed, float ySpeed){
		return new TranslateSprite(this, bmp, resource, x, y, xSpeed, ySpeed);
	}
	
	/**
	 * Starts at the current count, so it only adds wolves up to nums and never removes any.
	 */
	private void createSpritesBads(int nums){
		for (int i = spritesBads.size(); i < nums; i++){
			if (dificultad != DIFICULTAD_PESADILLA){
				spritesBads.add(createBadSprite(RESOURCES_BADS[i%RESOURCES_BADS.length]));
			}
			else{
				spritesBads.add(createBadSprite(RESOURCES_BADS_NM[i%RESOURCES_BADS_NM.length]));
			}
		}
	}
	
	private void initSizeTiles(){
		widthTiles = 0;
		heightTiles = 0;
		heightBetweenTiles = 0;
		widthBetweenTiles = 0;
	}
	
	/**
	 * Builds the grid column by column. One key tile and one special extra are placed on different
	 * rows; nextInt(n - 1) keeps both out of the last column and row. Other tiles get candy when
	 * random > 50 (49 of 100 values). Arcade adds at most one life tile on levels divisible by
	 * dificultad + 2, for example every 2nd level on easy and every 5th on nightmare.
	 */
	private void createTiles(){
		ExtraSprite spr = null;
		
		//Reiniciamos posiciones
		tiles.clear();
				
		// Generamos Tiles		
		boolean lifeExtra = false;
		
		int x = getWidthBetweenTiles(); //Incluimos la separacion inicial
		int y = getHeightBetweenTiles() + gethMin(); 
		int widthTile = getWidthTiles();    
		int heightTile = getHeightTiles();
		
		Random rnd = new Random();
		rnd.setSeed(rnd.nextLong());
		int colKey = rnd.nextInt(NUM_COLS_TILES - 1);
		int rowKey = rnd.nextInt(NUM_ROWS_TILES - 1);
		
		int colExtra = rnd.nextInt(NUM_COLS_TILES - 1);
		int rowExtra = rnd.nextInt(NUM_ROWS_TILES - 1);
		
		while (rowExtra == rowKey){
			rowExtra = rnd.nextInt(NUM_ROWS_TILES - 1);
		}
		
		for (int i = 0; i < NUM_COLS_TILES; i++){			
			for (int j = 0; j < NUM_ROWS_TILES; j++){
				
				spr = null;
				
				int random = rnd.nextInt(100);
				
				if (colKey == i && rowKey == j){	
					spr = createExtraSprite(R.drawable.key, ExtraSprite.EXTRA_KEY);
				}
				else if (colExtra == i && rowExtra == j){
					spr = getExtra();
				}
				else if (random > 50){
					spr = createExtraSprite(R.drawable.xmas_candy, ExtraSprite.EXTRA_ACORN); 
				}	
				else if (level % (dificultad + 2) == 0 
						&& gameMode == GAME_ARCADE
						&& !lifeExtra){
					lifeExtra = true;
					spr = createExtraSprite(R.drawable.live, ExtraSprite.EXTRA_LIFE); 
				}
				
				TileSprite tile = new TileSprite(this, x, y, widthTile, heightTile, spr, 
								NUM_COLS_TILES * i + j);
				
				// y walks down the column and resets for each new column, while x moves right by
				// one tile plus gap.
				y = y + heightBetweenTiles + heightTile;

				tiles.add(tile);
			}
			y = getHeightBetweenTiles() + gethMin();
			x = x + widthBetweenTiles + widthTile;
		}
	}
	
	/**
	 * Example: width 800, gap 40, 3 columns: (800 - 160) / 3 = 213.
	 */
	public int getWidthTiles(){
		int widthBetweenTiles = getWidthBetweenTiles();
		
		if (widthTiles == 0){
			widthTiles = (getWidth() - (NUM_COLS_TILES + 1) * widthBetweenTiles) / NUM_COLS_TILES;
		}
		
		return widthTiles;
	}
	
	/**
	 * Tiles share four fifths of the height minus the row gaps; the remainder becomes hMin in
	 * surfaceChanged.
	 */
	public int getHeightTiles(){
		int heightBetweenTiles = getHeightBetweenTiles();
		
		if (heightTiles == 0){
			heightTiles = (getHeight() - getHeight() / 5 - 
					(NUM_ROWS_TILES + 1) * heightBetweenTiles) / NUM_ROWS_TILES;
		}
		
		return heightTiles;
	}
	
	public int getWidthBetweenTiles(){
		if (widthBetweenTiles == 0){
			// La separacion entre tiles es 4/9 del ancho del sprite del bueno
	        Bitmap bmpGood = BitmapPool.getBitmapInPool(R.drawable.pig_santa, 4, 3);
	        // Integer arithmetic: a 100-pixel bitmap gives 400 / 9 = 44.
	        widthBetweenTiles = bmpGood.getWidth() * 4 / 9;	    
		}
		
		return widthBetweenTiles;
	}
	
	public int getHeightBetweenTiles(){
		if (heightBetweenTiles == 0){
			// La separacion entre tiles es 4/12 del alto del sprite del bueno
	        Bitmap bmpGood = BitmapPool.getBitmapInPool(R.drawable.pig_santa, 4, 3);
	        heightBetweenTiles = bmpGood.getHeight() * 4 / 12;
		}
        return heightBetweenTiles;
	}
	
	/**
	 * onDrawOthersSprites paints from the end of the list to the start, so a sprite moved to index
	 * 0 is painted last.
	 */
	public void sendBackground(Sprite spr, List<Sprite> sprites){
		sprites.remove(spr);
		sprites.add(0, spr);
	}
	
	public void sendFront(Sprite spr, List<Sprite> sprites){
		sprites.remove(spr);
		sprites.add(spr);
	}
	
	/**
	 * A new good starts in the house column just above hMin. A kept good gets its path reset, the
	 * temp-death flag and the house column, and keeps its lives.
	 */
	private void createSpritesGoodsStartLevel(){
		int numStart = 0;
		
		if (sprGood == null){
			sprGood = createGoodSprite(RESOURCES_GOODS[numStart%RESOURCES_GOODS.length], sprHouse.getCenterX(), sprHouse.getCenterY());
			sprGood.setY(gethMin() - sprGood.getHeight() - 1);
		}
		else{
			sprGood.pathStart();
			sprGood.setTempDeath(true);
			sprGood.setXCol(sprHouse.getCenterX());
			sprGood.setY(gethMin() - sprGood.getHeight() - 1);
		}				
	}
	
	/**
	 * Snaps x to the nearest multiple of one tile pitch. Example: tile 213, gap 40, pitch 253: x =
	 * 300 gives (300 + 106) / 253 = 1, so 253.
	 */
	private int getXCol(int x){
		int divX = (x + (getWidthTiles() / 2)) / 
								(getWidthBetweenTiles() + getWidthTiles());
		return divX * (getWidthBetweenTiles() + getWidthTiles());
	}
	
	/**
	 * Wolf count is one more than those alive, at least dificultad + 1 and at least level +
	 * dificultad. Example: medium, level 3, 2 alive: 3, then raised to 4. The house must exist
	 * before the good, which is placed from it.
	 */
	private void createSpritesStart(){
		clearTemps();
		initParamsLevel();
		int numBads = getNumBads();
		
		numBads++;
		
		if (numBads <= dificultad){
			numBads = dificultad + 1;
		}
		
		if (numBads < level + dificultad){
			numBads = level + dificultad;
		}
				
		Bitmap bmpHouse = createScaledBitmap(R.drawable.house_snow);
		
		sprHouse = createSprite(R.drawable.house_snow, Sprite.HOME, getXCol(getWidth() / 2 - bmpHouse.getWidth() / 2), gethMin() - bmpHouse.getHeight());
		createSpritesTranslates();
		createSpritesBads(numBads);
		createTiles();
		createSpritesGoodsStartLevel();
	}
	
	/**
	 * rndInt is 0 to 1499 in six bands of 250, and the wolf count and difficulty pick within a
	 * band. Example: 1100 with 3 wolves gives EXTRA_SPEED, and with 4 wolves EXTRA_BOMB. Each call
	 * counts one extra.
	 */
	private ExtraSprite getExtra(){
		Random rnd = new Random();
		rnd.setSeed(rnd.nextLong());		
		int rndInt = rnd.nextInt(1500); 
		ExtraSprite sprExtra;
		
		if (rndInt > 1250){				
			if (getNumBads() >= 4 
					&& dificultad <= DIFICULTAD_DIFICIL){
				sprExtra = createExtraSprite(R.drawable.extra_punk, ExtraSprite.EXTRA_PUNK);
			}
			else{
				sprExtra = createExtraSprite(R.drawable.extra_lobo, ExtraSprite.EXTRA_WOLF);
			}
		}
		else if (rndInt > 1000){ 
			if (getNumBads() >= 4){
				sprExtra = createExtraSprite(R.drawable.extra_bomba, ExtraSprite.EXTRA_BOMB);
			}
			else{
				sprExtra = createExtraSprite(R.drawable.extra_rayo, ExtraSprite.EXTRA_SPEED);
			}
		}
		else if (rndInt > 750){ 
			if (getNumBads() >= 4 
					&& dificultad <= DIFICULTAD_DIFICIL){
				sprExtra = createExtraSprite(R.drawable.extra_punk, ExtraSprite.EXTRA_PUNK);
			}
			else{
				sprExtra = createExtraSprite(R.drawable.extra_snow, ExtraSprite.EXTRA_STOPTIME);
			}
		}
		else if (rndInt > 500){ 
			if (getNumBads() >= 4 
					&& dificultad >= DIFICULTAD_PESADILLA){
				sprExtra = createExtraSprite(R.drawable.extra_bomba, ExtraSprite.EXTRA_BOMB);
			}
			else{ 
				sprExtra = createExtraSprite(R.drawable.extra_snow, ExtraSprite.EXTRA_STOPTIME);
			}
		}
		else if (rndInt > 250){ 
			sprExtra = createExtraSprite(R.drawable.extra_ghost, ExtraSprite.EXTRA_GHOST);
		}
		else{
			if (getNumBads() >= 4 
					&& dificultad <= DIFICULTAD_DIFICIL){
				sprExtra = createExtraSprite(R.drawable.extra_punk, ExtraSprite.EXTRA_PUNK);
			}
			else{
				sprExtra = createExtraSprite(R.drawable.extra_ghost, ExtraSprite.EXTRA_GHOST);
			}
		}	
		contExtras++;
		return sprExtra;
	}
	
	private int getNumBads(){
		return spritesBads.size();
	}
	
	@SuppressWarnings("unused")
	private int getNumGoods(){
		return sprGood != null ? 1 : 0;
	}

	/**
	 * Survival starts every level at 500 points; arcade resets only at level 1 and carries the
	 * score after that. The key is always cleared.
	 */
	private void initParamsLevel(){
		catchKey = false;
		if (level <= 1 && gameMode == GAME_ARCADE){
			score = 500;
		}
		else if (gameMode == GAME_SURVIVE){
			score = 500;
		}
	}	
	
	/**
	 * With COLS_POS_HOME 2, col 1 puts the sprite against the right edge and mirrors its image;
	 * the y value is kept at or below hMin.
	 */
	private void asignCoorXY(int row, int col, Sprite spr){
		spr.setX((getWidth() / (COLS_POS_HOME - 1) - spr.getWidth()) * col);
		spr.setY((getHeight() / (ROWS_POS_HOME - 1) - spr.getHeight()) * row);
		if (col > 0){
			spr.setBmp(flipBmp(spr.getBmp()));
		}

		if (spr.getY() < gethMin()){ // Para evitar desbordamientos
			spr.setY(gethMin());
		}		
	}
	
	private int colPos(int ind, int length){
		return ind % COLS_POS_HOME;
	}
	
	private int rowPos(int ind, int lenght){
		return Math.round(ind / ROWS_POS_HOME);
	}
	
	/**
	 * Loads each image from the pool in order; the switch shows the one at index valor.
	 */
	private MyButton createSwitchButton(int[] resources, int x, int y, int type, int valor){
		List<Bitmap> bmps = new ArrayList<Bitmap>(); 
		Bitmap bmp;
		
		for (int i = 0; i < resources.length; i++){
			bmp = getBitmapScaledResource(resources[i]);
			bmps.add(bmp);
		}
	    
		return new MySwitchButton(this, x, y, bmps, type, valor);
	}
	
	private MyButton createButton(int resource, int x, int y, int type){
		Bitmap bmp = getBitmapScaledResource(resource);
		
	    return new MyButton(this, x, y, bmp, type);
	}
	
	private MyButton createButton(int resource, int x, int y, int type, boolean flagDrawable){
		Bitmap bmp = getBitmapScaledResource(resource);
		
	    return new MyButton(this, x, y, bmp, type, flagDrawable);
	}
	
	/**
	 * Wolves and goods load with the 4 and 3 arguments that the pool gets for their images; other
	 * types use the plain scaled bitmap.
	 */
	private Sprite createSprite(int resource, int type) {
		Bitmap bmp;
		if (type == Sprite.BADS || type == Sprite.GOODS){
			bmp = getBitmapScaledResource(resource, 4, 3);
		}
		else{
			bmp = getBitmapScaledResource(resource);
		}
		
		return new Sprite(this, bmp, type);
	}
	
	private ExtraSprite createExtraSprite(int resource, int type) {
		Bitmap bmp = getBitmapScaledResource(resource);
		
		return new ExtraSprite(this, bmp, type);
	}
	
	private BadSprite createBadSprite(int resource) {
		Bitmap bmp = getBitmapScaledResource(resource, 4, 3);
	
		return new BadSprite(this, bmp);
	}
	
	private BadSprite createBadSprite(int resource, int x, int y) {
		Bitmap bmp = getBitmapScaledResource(resource, 4, 3);

		return new BadSprite(this, bmp, x, y);
	}
	
	
	/**
	 * Arcade level 1 starts with 5 lives and survival with 1; arcade later levels keep
	 * GoodSprite's own value.
	 */
	private GoodSprite createGoodSprite(int resource, int x, int y) {
		Bitmap bmp = getBitmapScaledResource(resource, 4, 3);

		GoodSprite good = new GoodSprite(this, bmp, x, y);
	
		if (level <= 1 && gameMode == GAME_ARCADE){
			good.setLives(5);
		}
		else if (gameMode == GAME_SURVIVE){
			good.setLives(1);
		}
		
		return good;
	}
	
	private Sprite createSprite(int resource, int type, int x, int y) {
		Bitmap bmp;
		if (type == Sprite.BADS || type == Sprite.GOODS){
			bmp = getBitmapScaledResource(resource, 4, 3);
		}
		else{
			bmp = getBitmapScaledResource(resource);
		}
		
		return new Sprite(this, bmp, type, x, y);
	}
	
	public Bitmap createBitmap(int resource){		
		return BitmapPool.getBitmapResource(resource);
	}
	
	public Bitmap getBitmapScaledResource(int resource){		
		return BitmapPool.getBitmapInPool(resource); //Obtengo el bitmap de BitMapPool
	}
	
	public Bitmap getNewBitmapScaledResource(int resource){		
		return BitmapPool.getNewBitmapInPool(resource); //Obtengo el bitmap de BitMapPool
	}
	
	public Bitmap getBitmapScaledResource(int resource, int rows, int cols){		
		return BitmapPool.getBitmapInPool(resource, rows, cols); //Obtengo el bitmap de BitMapPool
	}
	
	private Bitmap createScaledBitmap(int resource){
		return getBitmapScaledResource(resource);
	}
	
	private Bitmap createNewScaledBitmap(int resource){
		return getNewBitmapScaledResource(resource);
	}

	/**
	 * Clamps the image inside the view. Example: x = 800 on an 800-wide view with a 50-wide image
	 * draws at 750, which is how drawScore puts the key at the right edge.
	 */
	private Bitmap drawBitmap(Canvas canvas, int resource, int x, int y){
		Bitmap bmp = getBitmapScaledResource(resource); //Obtengo el bitmap ya escalado
		
		drawBitmap(canvas, bmp, x, y);
		
		return bmp;	
	}
	
	private void drawBitmap(Canvas canvas, Bitmap bmp, int x, int y){		
		int ancho = bmp.getWidth();
		int alto = bmp.getHeight();
		
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());	
		
		int xPos = Math.min(Math.max(x, 0), getWidth() - ancho);
		int yPos = Math.min(Math.max(y, 0), getHeight() - alto);
		
		Rect dst = new Rect(xPos, 
				yPos, 
				xPos + ancho, 
				yPos + alto);
		
		canvas.drawBitmap(bmp, src, dst, null);	
	}
	
	private void drawBitmapCentered(Canvas canvas, int resource, int x, int y){	
		Bitmap bmp = getBitmapScaledResource(resource); //Obtengo el bitmap ya escalado
		
		drawBitmapCentered(canvas, bmp, x, y, true);
	}
	
	private void drawBitmapCentered(Canvas canvas, int resource, int x, int y, boolean vBorder){		
		Bitmap bmp = getBitmapScaledResource(resource); //Obtengo el bitmap ya escalado
		
		drawBitmapCentered(canvas, bmp, x, y, vBorder);
	}
	
	/**
	 * With vBorder the image is centred on (x, y) and then kept fully on screen; without it, it
	 * may go past the edges.
	 */
	private void drawBitmapCentered(Canvas canvas, Bitmap bmp, int x, int y, boolean vBorder){		
		int ancho = bmp.getWidth();
		int alto = bmp.getHeight();
		
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());	
		
		int xPos;
		int yPos;
		
		if (vBorder){ //Para que salga 100% en pantalla		
			xPos = Math.min(Math.max(x - ancho / 2, 0), getWidth() - ancho);
			yPos = Math.min(Math.max(y - alto / 2, 0), getHeight() - alto);
		}
		else{
			xPos = x - ancho / 2;
			yPos = y - alto / 2;
		}
		
		Rect dst = new Rect(xPos, 
				yPos, 
				xPos + ancho, 
				yPos + alto);
		
		canvas.drawBitmap(bmp, src, dst, null);	
	}
	
	/**
	 * Draws with a multiply tint, using the nightmare or normal filter colour to match the
	 * difficulty.
	 */
	public void drawBitmapDrawable(Canvas canvas, Bitmap bmp, Rect bounds){
		PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
		
		if (getDificultad() == DIFICULTAD_PESADILLA){
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
			bitmapDrawable.setColorFilter(BG_COLOR_NIGHTMARE_FILTER, mode);
				
			bitmapDrawable.setBounds(bounds);	   
			bitmapDrawable.draw(canvas);
		}
		else{
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
			bitmapDrawable.setColorFilter(BG_COLOR_NORMAL_FILTER, mode);
				
			bitmapDrawable.setBounds(bounds);
			bitmapDrawable.draw(canvas);
		}
	}
	
	private void drawBackground(Canvas canvas, int resource){		
		Bitmap bmp = getBitmapScaledResource(resource); //Obtengo el bitmap ya escalado
		
		drawBackground(canvas, bmp);		
	}
	
	/**
	 * Stretches the whole bitmap over the canvas, whatever its aspect ratio.
	 */
	private void drawBackground(Canvas canvas, Bitmap bmp){		
		Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());	
		
		Rect dst = new Rect(0, 
				0, 
				canvas.getWidth(), 
				canvas.getHeight());
		
		canvas.drawBitmap(bmp, src, dst, null);	
	}
	
	@Override   
	protected void onDraw(Canvas canvas){
		if (canvas != null){
			if (state == INIT){
				bmpLogo = createScaledBitmap(resLogo);
				drawBackground(canvas, bmpLogo);
				if (getWidth() != 0 && countPreloading % 2 == 0){
					drawText(canvas, R.string.loading, 0, 0);
				}
				
				countPreloading++;
			}
			else if (state == LOADING){
				if (bmpLogo == null){
					bmpLogo = createScaledBitmap(resLogo);
				}
				else{
					// LOADING recycles and builds a new logo every frame instead of reusing the
					// pooled one.
					bmpLogo.recycle();
	        		bmpLogo = null;
	        		bmpLogo = createNewScaledBitmap(resLogo);
				}
				
				drawBackground(canvas, bmpLogo);
				
				if (getWidth() != 0 && countPreloading % 2 == 0){
					drawText(canvas,  R.string.loading, 0, 0);
				}
				
				countPreloading++;
			}
			else{			
				if (state == BEGIN){
					if (bmpLogo == null || bmpLogo.isRecycled()) { //Para evitar que de error "getWidth on a null object reference"
						//(Acontece cuando surfaceCreated y startGameLoopThread() son seguidas por Restore)
						bmpLogo = createScaledBitmap(resLogo);
					}
					drawBackground(canvas, bmpLogo);
				}
				else if (state == HELP){
					// Caps the page at MAX_PAGES_HELP because nextPagHelp has no upper bound.
					if (pagHelp > MAX_PAGES_HELP){
						pagHelp = MAX_PAGES_HELP;
					}
					
					drawBackground(canvas, resBackground);
					
					if (getDificultad() != DIFICULTAD_PESADILLA){
						drawXmasTrees(canvas);
						
						if (pagHelp == 1){
							drawBackground(canvas, R.drawable.help_play);
						}
						else if (pagHelp == 2){
							drawBackground(canvas, R.drawable.help_controls);
						}
						else if (pagHelp == 3){
							drawBackground(canvas, R.drawable.help_extras);
						}
					}
					else{
						if (pagHelp == 1){
							drawBackground(canvas, R.drawable.help_play_bn);
						}
						else if (pagHelp == 2){
							drawBackground(canvas, R.drawable.help_controls_bn);
						}
						else if (pagHelp == 3){
							drawBackground(canvas, R.drawable.help_extras_bn);
						}
					}
							
					drawGreatTextCentered(canvas, R.string.help, getWidth() / 2, hMin / 2);
				}
				else if (fondo == FONDO_NO){
					if (getDificultad() != DIFICULTAD_PESADILLA){
						canvas.drawColor(BG_COLOR_NORMAL);
					}
					else{
						canvas.drawColor(BG_COLOR_NIGHTMARE);
					}
				}
				else{
					drawBackground(canvas, resBackground);
					onDrawTranslates(canvas);
					if (getDificultad() != DIFICULTAD_PESADILLA){
						drawXmasTrees(canvas);
					}
				}				
		
				if (state == BEGIN){
					begin(canvas);
				}
				else if (state == START || state == START_NEXT_LEVEL || state == STOP){
					game(canvas);
				}
				else if (state == YOU_WIN || state == YOU_LOSE){
					endLevel(canvas);
				}
				else if (state == HELP){
					help(canvas);
				}
				else if (state == SCORES){
					scores(canvas);
				}
				else if (state == HITSCORES){
					highscores(canvas, pagScores);
				}
				else if (state == SELECT_GAMEMODE){
					selectGameMode(canvas);
				}
				else if (state == SELECT_LEVEL){
					selectLevel(canvas);
				}
				else if (state == OPTIONS){
					options(canvas);
				}
				
				if (state == START || state == STOP || state == YOU_WIN || state == YOU_LOSE){
					drawScore(canvas);
				}
				
			}
		}
	}
	
	/**
	 * Returns a new mirrored bitmap; the source is left as it was.
	 */
	public Bitmap flipBmp(Bitmap bmp){
		Matrix aMatrix = new Matrix();
		// Establezca la x escala a -1, sin cambiar y sentido de rotacion
		aMatrix.preScale(-1.0f, 1.0f);

		// # Crear nuevo mapa de bits usando el mapa de bits actual y la matriz
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), aMatrix, false);
	}
	
	public Paint createPaintBackground(){
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		return p;
	}
	
	/**
	 * Fits the longest status line, with the nightmare name and padding, to the width. Text more
	 * than twice too wide is divided down, otherwise it shrinks one step at a time. Example: 50
	 * with 1900 px on 800 gives 21, then it is measured again.
	 */
	private void calculateTextSize(){
		if (textSize == TEXT_SIZE_INI){
			Paint p = new Paint();
			p.setColor(Color.WHITE);			
			p.setAlpha(0xff);
			p.setAntiAlias(true);
			p.setTypeface(fontGame);
			p.setTextSize(textSize);
			
			String strDif = getNameDifficulty(DIFICULTAD_PESADILLA);
			String strGameMode = getNameGameMode(gameMode);
			
			String strLargo = 
	    			getString(R.string.level) + level + " " +
	    			getString(R.string.difficulty) + ": " + 
	    			strDif + " " +
	    			getString(R.string.game_mode) + ": " +
	    			strGameMode + 
	    			"XXXXXXXX";
			
			int ancho = getWidth();
			//Ajustamos al ancho de pantalla
			float strAncho = widthText(strLargo, p);		
			
			while (ancho < strAncho){
				float div = strAncho / ancho;
				if (div > 2){
					textSize = (int)(textSize / div);
				}
				else{
					textSize--;
				}
				p.setTextSize(textSize);
				strAncho = widthText(strLargo, p);
			}
		}
	}
	
	/**
	 * Paint sizes come from the fitted textSize: great text +5, body and score -1, titles as is.
	 */
	public Paint createPaintGreatText(){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);			
		p.setAlpha(0xff);
		p.setAntiAlias(true);
		p.setTypeface(fontGame);
		
		calculateTextSize();
		
		p.setTextSize(textSize + 5);
		
		return p;
	}
	
	public Paint createPaint(){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (getDificultad() != DIFICULTAD_PESADILLA){
			p.setColor(-9135152);	
		}
		else{
			p.setColor(Color.WHITE);
		}
		
		p.setAlpha(0xff);
		p.setAntiAlias(true);
		p.setTypeface(fontGame);
		
		calculateTextSize();
		
		p.setTextSize(textSize - 1);
		
		return p;
	}
	
	public Paint createPaintScore(){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);			
		p.setAlpha(0xff);
		p.setAntiAlias(true);
		p.setTypeface(fontGame);
		
		calculateTextSize();
		
		p.setTextSize(textSize - 1);
		
		return p;
	}
	
	public Paint createPaintTitle(){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);			
		p.setAlpha(0xff);
		p.setAntiAlias(true);
		p.setTypeface(fontGame);
		
		calculateTextSize();
		
		p.setTextSize(textSize);
		
		return p;
	}
	
	private Paint createPaintRect() {
	    Paint mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setDither(true);
	    mPaint.setColor(Color.BLACK);
	    mPaint.setStyle(Paint.Style.FILL);
	    mPaint.setStrokeWidth(1);
	    return mPaint;
	}
	
	/**
	 * Muestra las scores
	 * @param canvas
	 */
	private void scores(Canvas canvas){
		Paint p = createPaint();
		
		int hMin = getHeightMinScreen();

		drawGreatTextCentered(canvas, "Scores", getWidth() / 2, hMin / 3);

		drawListScores(canvas, p);
	}
	
	/**
	 * Header at hMin and rows 4/3 of a text height apart. An empty list is read again, and the
	 * submit button is hidden and disabled while there are no scores.
	 */
	public void drawListScores(Canvas canvas, Paint p){
		Paint pTitle = createPaintTitle();
		float alto = 4 * heightText(p) / 3;
		
		drawLineScore(canvas, pTitle, getString(R.string.level) + "_" + 
											getString(R.string.score), hMin);
		
		if (listaScores == null || listaScores.isEmpty()){
			listaScores = ScoreSQLiteHelper.getDBScores(gameModeScores, dificultadScores, true); //Ordenado por scores ascendente
		}
			
		int y = hMin;
		
		if (listaScores != null && !listaScores.isEmpty()){
			for (int i = 0; i < listaScores.size(); i++){
				y = (int)(y + alto);
				drawLineScore(canvas, p, listaScores.get(i), y);
			}
		}
		else{
			 drawTextCentered(canvas, R.string.not_scores, getWidth() / 2, getHeight() / 2);
		}
		
		// Dibujamos los botones, main menu y submit
		for (int i = buttonsEndLevel.size() - 1; i >= 0; i--){
			MyButton bt = buttonsEndLevel.get(i);
			if (bt.getType() == MyButton.SUBMIT_SCORE){
				if (listaScores == null || listaScores.isEmpty()){
					bt.setEnable(false);
				}
				else{
					bt.onDraw(canvas);
					bt.setEnable(true);
				}
			}
			else{
				bt.onDraw(canvas);
			}
		}
	}
	
	/**
	 * Each "a_b" field is right-aligned at 45% and 85% of the width.
	 */
	public void drawLineScore(Canvas canvas, Paint p, String score, int y){
		float x = getWidth() * 0.15f;
		float[] anchos = {0.3f, 0.4f};

		String[] valorCampos = score.split("_");
		
		for (int j = 0; j < valorCampos.length; j++){
			x = x + anchos[j] * getWidth();
			canvas.drawText(valorCampos[j], x - widthText(valorCampos[j], p), y, p);
		}
	}
	
	/**
	 * Returns -1 without waiting for the task it starts.
	 */
	private int getTotalPagsScoresMysql(){
		int numPags = -1;
		msgScores = null;		
		TareaAsyncSQL tarea = 
				new TareaAsyncSQL(this, TareaAsyncSQL.GET_NUM_PAGES);
				tarea.execute(GAME_CODE, this.gameModeScores, this.dificultadScores);
		
		return numPags;
	}
	
	/**
	 * On SCORES it offers the best local "level_score" row; after a game it offers the current
	 * level and score.
	 */
	public void submitScoreMysql(){ //Funcion a llamar por CLICK del botón submit
		if (state == SCORES){
			String bestScore = ScoreSQLiteHelper.getDBBestScores(gameModeScores, dificultadScores);
			if (bestScore == null){
				activity.msgText(getString(R.string.best_score_not_found));
			}
			else{
				String[] splitBestScore = bestScore.split("_");
				activity.dialogBoxSubmitScore(splitBestScore[0], gameModeScores, dificultadScores, splitBestScore[1]);
			}
		}
		else if (state == YOU_WIN){
			activity.dialogBoxSubmitScore(level + "", gameMode, dificultad, score + "");
		}
		else if (state == YOU_LOSE && gameMode == GAME_ARCADE){
			activity.dialogBoxSubmitScore(level + "", gameMode, dificultad, score + "");
		}
	}
	
	public String getNickname(){
		return activity.getNickname();
	}
		
	public void startAsyncHitscore(){
		// Clearing first means a failed request does not leave the previous page on screen.
		hitscores = null; //Lo ponemos a null para que no siga mostrando el anterior en caso de error
		msgScores = null;
		pagScores = 1; //Irse a la primera pag
		
		getScoresMysql();
	}
	
	public void startAsyncSubmitScore(int level, int gm, int dif, int score){
		msgScores = null;
		TareaAsyncSQL tarea = 
				new TareaAsyncSQL(this, TareaAsyncSQL.SUBMIT_SCORE);
				tarea.execute(level, 
								GAME_CODE, 
								gm, dif, score);
	}
	
	private void getScoresMysql(){
		msgScores = null;
		
		//Pillando los datos
		TareaAsyncSQL tarea = 
		new TareaAsyncSQL(this, TareaAsyncSQL.GET_SCORES);
		
		tarea.execute(pagScores, GAME_CODE, gameModeScores, dificultadScores);
		
		if (msgScores != null){ //una vez metidos los totales si msgScore != null es error
			activity.msgText(msgScores);
		}
	}
	
	/**
	 * Reads "msg" from the first element. If the view is not on HITSCORES yet, setState moves it
	 * there, which also resets pagScores to 1.
	 */
	public void setHitscores(JSONArray jArray){
		hitscores = jArray;
		
		msgScores = UtilJSON.getString(hitscores, 0, "msg");
		
		if (state != HITSCORES){
			setState(HITSCORES);
		}
	}
	
	/**
	 * The row with id -2 carries the page total, and a row whose id is ERROR_INTEGER carries a
	 * message.
	 */
	private void setTotalPaginasScores(JSONArray jArray){
		if (jArray != null && jArray.length() > 0){
			for (int i = 0; i < jArray.length(); i++){
				JSONObject json_data = UtilJSON.get(jArray, i);
				
				if (UtilJSON.getInt(json_data, "id") == UtilJSON.ERROR_INTEGER){
					msgScores = UtilJSON.getString(json_data, "msg");
				}
				else if (UtilJSON.getInt(json_data, "id") == -2){
					totalPaginasScores = UtilJSON.getInt(json_data, "total_pags");
				}
			}
		}
	}
	
	public void submitScoreFinish(JSONArray jO){
		msgScores = UtilJSON.getString(jO, 0, "msg");
		
		if (msgScores != null){ //una vez metidos los totales si msgScore != null es error
			activity.msgText(msgScores);
		}
	}
	
	/**
	 * -1 means the server did not answer, so a message is set before the scores screen opens.
	 */
	public void setTotalPaginasScores(int numPags){
		totalPaginasScores = numPags;
		if (totalPaginasScores == -1){
			msgScores = getString(R.string.error_server_not_response);
		}
		setState(HITSCORES);
	}
	
	/**
	 * Muestra las highscores
	 * @param canvas
	 */
	private void highscores(Canvas canvas, int pagina){
		Paint p = createPaint();
		float alto = 4 * heightText(p) / 3;
		float x = getWidth() * 0.05f;
		float[] anchos = {0.15f, 0.15f, 0.30f, 0.30f};
		int[] campos = {R.string.rank, R.string.level, R.string.user, R.string.score};
		
		int hMin = getHeightMinScreen();

		drawGreatTextCentered(canvas, "Highscores", getWidth() / 2, hMin / 3);
		
		int indice = (pagina - 1) * 10 + 1;

		//Dibujar datos
		int y = hMin;
		
		try{
			if (hitscores == null || hitscores.length() == 0){
				y = (int)(y + alto);
				drawTextCentered(canvas, R.string.not_scores, getWidth() / 2, y);
			}
			else{
				Paint pTitle = createPaintTitle();
				
				for (int j = 0; j < campos.length; j++){
					x = x + anchos[j] * getWidth();
					canvas.drawText(getString(campos[j]), x - widthText(campos[j], pTitle), y, pTitle);
				}
				
				for (int i = 0; i < hitscores.length(); i++){
					x = getWidth() * 0.05f;
					y = (int)(y + alto);
					int j = 0; //Indice de las cols
					
					JSONObject json_data = hitscores.getJSONObject(i);
										
					if (UtilJSON.getInt(json_data, "id") == UtilJSON.ERROR_INTEGER){
						msgScores = UtilJSON.getString(json_data, "msg");
					}
					else if (json_data.getInt("id") == -1){
						drawTextCentered(canvas, R.string.not_scores, getWidth() / 2, getHeight() / 2);
						break; //No necesitamos recorrer el resto de objetos
					}
					else if (json_data.getInt("id") > -1){
						x = x + anchos[j] * getWidth(); //ranking
						
						canvas.drawText(indice + "", x - widthText(indice + "", p), y, p);
						j++;
						
						x = x + anchos[j] * getWidth(); //level
						
						canvas.drawText(json_data.getInt("level") + "", x - widthText(json_data.getInt("level") + "", p), y, p);
						j++;
						
						x = x + anchos[j] * getWidth();
						
						canvas.drawText(json_data.getString("user") + "", x - widthText(json_data.getString("user") + "", p), y, p);
						j++;
						
						x = x + anchos[j] * getWidth();
						
						canvas.drawText(json_data.getInt("score") + "", x - widthText(json_data.getInt("score") + "", p), y, p);
						j++;
						
						indice++;
					}
					else if (json_data.getInt("id") == -2){
						int totalRegs = json_data.getInt("total_regs");
						totalPaginasScores = json_data.getInt("total_pags");
						
						y = (int) (y + alto); //Separando 1 linea
						
						drawTextCentered(canvas, getString(R.string.total_record) + ":" + totalRegs + " " +
													getString(R.string.page) + ": " + pagina + "/" + totalPaginasScores, 
															getWidth() / 2, y);
					}					
				}
			}
		 }
		 catch(JSONException e) {
        	 drawTextCentered(canvas, this.getString(R.string.error_parsing), getWidth() / 2, getHeight() / 2);
        }
		
		y = (int)(y + alto);
		
		if (msgScores != null){
			drawTextCentered(canvas, msgScores, getWidth() / 2, y);
		}
		
		// Dibujamos los botones
		for (int i = buttonsEndLevel.size() - 1; i >= 0; i--){
			MyButton bt = buttonsEndLevel.get(i);
			// Next page shows only while more pages remain than the current one.
			if (bt.getType() == MyButton.NEXT_PAGE_SCORES){
				if (totalPaginasScores > pagScores){
					bt.onDraw(canvas);
					bt.setEnable(true);
				}
				else{
					bt.setEnable(false);
				}
			}
			else{
				bt.onDraw(canvas);
			}
		}
	}
	
	/**
	 * Returns an empty string when the view has no context.
	 */
	public String getString(int resId) {
		Context context = getContext();
		String str = "";
		
		if (context != null) {
			str = context.getString(resId);		
		}
		
		return str;
	}
	
	public float widthText(int idText, Paint paint){
		return widthText(getString(idText), paint);
	}
	
	/**
	 * Adds up the glyph widths that Paint reports.
	 */
	public float widthText(String text, Paint paint){
		float[] widths = new float[text.length()];
	    int n = paint.getTextWidths(text, widths);

	    float accumulatedX = 0;
	    for (int i = 0; i < n; i++) {
	        accumulatedX += widths[i];
	    }
	    
	    return accumulatedX;
	}
	
	public float heightText(){
		return heightText(createPaint());
	}
	
	/**
	 * FontMetrics.top is negative above the baseline, so negating it gives a positive height.
	 */
	public float heightText(Paint paint){
		return -1 * paint.getFontMetrics().top;
	}
	
	private void drawGreatTextCentered(Canvas canvas, int idL10NText, int x, int y){
		drawGreatTextCentered(canvas, getString(idL10NText), x, y);
	}
	
	/**
	 * x is kept between 5 and width - ancho, and y between alto and height - alto; Math.min runs
	 * last, so on a narrow view the right edge wins. A dark grey copy offset by alto/8 draws the
	 * shadow.
	 */
	private void drawGreatTextCentered(Canvas canvas, String text, int x, int y){
		Paint p = createPaintGreatText();
		
		int ancho = Math.round(widthText(text, p));
		int alto = Math.round(heightText(p));
		
		int xPos = Math.min(Math.max(x - ancho / 2, 5), getWidth() - ancho);
		int yPos = Math.min(Math.max(y - alto / 2, alto), getHeight() - alto);
		
		float despSombra = alto / 8.0f;
		
		p.setColor(Color.DKGRAY);
		canvas.drawText(text, xPos + despSombra, yPos + despSombra, p);
		
		p.setColor(Color.WHITE);
		canvas.drawText(text, xPos, yPos, p);
	}
	
	private void drawTextCentered(Canvas canvas, int idL10NText, int x, int y){
		drawTextCentered(canvas, getString(idL10NText), x, y);
	}
	
	private void drawTextCentered(Canvas canvas, String text, int x, int y){
		Paint p = createPaint();
		
		int ancho = Math.round(widthText(text, p));
		int alto = Math.round(heightText(p));
		
		int xPos = Math.min(Math.max(x - ancho / 2, 5), getWidth() - ancho);
		int yPos = Math.min(Math.max(y - alto / 2, alto), getHeight() - alto);
		
		canvas.drawText(text, xPos, yPos, p);
	}
	
	public void drawTitleCentered(Canvas canvas, int idL10NText, int x, int y){
		drawTitleCentered(canvas, getString(idL10NText), x, y);
	}
	
	private void drawTitleCentered(Canvas canvas, String text, int x, int y){
		Paint p = createPaintTitle();
		
		int ancho = Math.round(widthText(text, p));
		int alto = Math.round(heightText(p));
		
		int xPos = Math.min(Math.max(x - ancho / 2, 5), getWidth() - ancho);
		int yPos = Math.min(Math.max(y - alto / 2, alto), getHeight() - alto);
		
		canvas.drawText(text, xPos, yPos, p);
	}
	
	private void drawText(Canvas canvas, int idL10NText, int x, int y){
		drawText(canvas, getString(idL10NText), x, y);
	}
	
	/**
	 * Left-aligned version of drawTextCentered: only the left edge is clamped.
	 */
	private void drawText(Canvas canvas, String text, int x, int y){
		Paint p = createPaint();
		
		int ancho = Math.round(widthText(text, p));
		int alto = Math.round(heightText(p));
		
		int xPos = Math.min(Math.max(x, 5), getWidth() - ancho);
		int yPos = Math.min(Math.max(y - alto / 2, alto), getHeight() - alto);
		
		canvas.drawText(text, xPos, yPos, p);
	}
	
	/**
	 * Words with a colon after their first character are labels in title paint, and the first
	 * plain word after a label is a value in score paint. Example: "Level: 3 Difficulty: Hard Game
	 * mode: Arcade" puts only 3, Hard and Arcade in score paint, and "Game" stays in title paint.
	 */
	private void drawTextFormated(Canvas canvas, String text, int x, int y, boolean center){
		Paint p = createPaintScore();
		Paint pTitle = createPaintTitle();
		
		//Para indicar si nos encontramos con los : del principio
		boolean antNoTitulo = true;	
		
		int ancho = Math.round(widthText(text, pTitle));
		int alto = Math.round(heightText(pTitle));
		int xPos;
		
		if (center){
			xPos = Math.min(Math.max(x - ancho / 2, 5), getWidth() - ancho);
		}		
		else{
			xPos = Math.min(Math.max(x, 5), getWidth() - ancho);
		}
		
		int yPos = Math.min(Math.max(y - alto / 2, alto), getHeight() - alto);
		
		String[] splitText = text.split(" ");
		
		if (splitText != null && splitText.length > 0){
			for (int i = 0; i < splitText.length; i++){
				if (splitText[i].indexOf(":") > 0 || antNoTitulo){
					if (splitText[i].indexOf(":") > 0){
						antNoTitulo = false;
					}
					canvas.drawText(splitText[i] + " ", xPos, yPos, pTitle);
					xPos += Math.round(widthText(splitText[i] + " ", pTitle));
				}
				else{
					antNoTitulo = true;
					ancho = Math.round(widthText(splitText[i] + " ", p));
					canvas.drawText(splitText[i] + " ", xPos, yPos, p);
					xPos += ancho;
				}
			}
		}
		else{
			if (text.indexOf(":") > 0){
				canvas.drawText(text + " ", xPos, yPos, pTitle);
			}
			else{
				canvas.drawText(text + " ", xPos, yPos, p);
			}
		}
	}
	
	/**
	 * Life icons are drawn right to left from the slot of the last life. Example: label 120, icon
	 * 40, 3 lives gives x = 205, 165, 125. The key goes at the right edge, the active extra goes
	 * above hMin, and two status lines follow below.
	 */
	private void drawScore(Canvas canvas){
		Paint p = createPaint();
		Bitmap bmpLive = createScaledBitmap(R.drawable.live);
		Bitmap bmpKey = createScaledBitmap(R.drawable.key);
		
		int width = Math.round(bmpLive.getWidth());
		int height = Math.round(bmpLive.getHeight());
		
		int y = 5;
		
		drawTextFormated(canvas, getString(R.string.lives) + ": ", 5, y, false);
		
		if (sprGood != null){
			Paint paint = createPaintTitle();
			
			int x = (int) (5 + widthText(getString(R.string.lives) + ": ", paint) + (sprGood.getLives() - 1) * width);
			//Dibujamos las vidas de derecha a izquierda
			for (int i = 0; i < sprGood.getLives(); i++){
				drawBitmap(canvas, bmpLive, x, y);
				x = x - width;
			}
			
			if (isCatchKey()){
				drawBitmap(canvas, bmpKey, getWidth(), y);
			}
			
			if (sprGood != null && sprGood.getExtraSprite() != null){
				ExtraSprite extra = sprGood.getExtraSprite();
				extra.onDraw(canvas, getWidth() - extra.getWidth(), gethMin() - extra.getHeight() * 2);
			}
		}
		y = height + 5;
		
		String strDif = getNameDifficulty(dificultad);
		String strGameMode = getNameGameMode(gameMode);
			
			height = Math.round(4 * heightText(createPaintTitle()) / 3);
	    			 
		y = y + height;
		
		drawTextFormated(canvas, getString(R.string.level) + ": " + level + " " + 
    			getString(R.string.difficulty) + ": " + 
				strDif + " " +
				getString(R.string.game_mode) + ": " +
				strGameMode, 5, y, false);

    	y = y + height;
    	drawTextFormated(canvas, getString(R.string.score) + ": " + score, 5, y, false);
	}
	
	/**
	 * Seleccion del modo de juego
	 * @param canvas
	 */
	private void selectGameMode(Canvas canvas){
		Paint p = createPaintGreatText();
		float alto = heightText(p);
				
		int hMin = getHeightMinScreen();
		
		drawGreatTextCentered(canvas, R.string.select, getWidth() / 2, hMin / 2);
		drawGreatTextCentered(canvas, R.string.game_mode, getWidth() / 2, (int)(hMin / 2 + alto));

		// Dibujamos los botones
		for (int i = buttonsGameMode.size() - 1; i >= 0; i--){
			MyButton bt = buttonsGameMode.get(i);
			
			bt.onDraw(canvas);
		}
	}
	
	/**
	 * Seleccion de Niveles
	 * @param canvas
	 */
	public void selectLevel(Canvas canvas){
		int hMin = getHeightMinScreen();
		
		drawGreatTextCentered(canvas, R.string.select_level, getWidth() / 2, hMin / 2);
		String strDif = getNameDifficulty(dificultad);
		String strGameMode = getNameGameMode(gameMode);
			
		String strDifGameMode = getString(R.string.difficulty) + ": " + 
				strDif + " " +
				getString(R.string.game_mode) + ": " +
				strGameMode;
		
		drawTextFormated(canvas, strDifGameMode, getWidth() / 2, hMin * 3 / 4, true);
		
		// Dibujamos los botones
		for (int i = buttonsLevel.size() - 1; i >= 0; i--){
			MyButton bt = buttonsLevel.get(i);
			
			bt.onDraw(canvas);
		}
	}
	
	/**
	 * Centres each "_" field at 35%, 65%, 75% and 95% of the width.
	 */
	public void drawLineLevel(Canvas canvas, Paint p, String score, int y){
		float x = getWidth() * 0.05f;
		float[] anchos = {0.3f, 0.3f, 0.1f, 0.2f};

		String[] valorCampos = score.split("_");
		
		for (int j = 0; j < valorCampos.length; j++){
			x = x + anchos[j] * getWidth();
			
			drawTextCentered(canvas, "" + valorCampos[j], Math.round(x), y);
		}
	}
	
	/**
	 * Pantalla de ayuda
	 * @param canvas
	 */
	private void help(Canvas canvas){
		// Dibujamos los botones, atras y adelante
		for (int i = buttonsEndLevel.size() - 1; i >= 0; i--){
			MyButton bt = buttonsEndLevel.get(i);
			if (bt.getType() == MyButton.NEXT_PAGE_HELP){
				if (MAX_PAGES_HELP > pagHelp){
					bt.onDraw(canvas);
					bt.setEnable(true);
				}
				else{
					bt.setEnable(false);
				}
			}
			else{
				bt.onDraw(canvas);
			}
		}
	}

	/**
	 * Menu de opciones
	 * @param canvas
	 */
	private void options(Canvas canvas){
		Paint p = createPaint();
		
		int hMin = getHeightMinScreen();
		
		drawGreatTextCentered(canvas, R.string.options, getWidth() / 2, hMin / 2);

		// Dibujamos los botones
		for (int i = buttonsOptions.size() - 1; i >= 0; i--){
			MyButton bt = buttonsOptions.get(i);
			
			bt.onDraw(canvas);
		}
	}
	
	/**
	 * Final del nivel
	 * @param canvas
	 */
	private void endLevel(Canvas canvas){
		if (newRecord){
			drawGreatTextCentered(canvas, R.string.new_record, canvas.getWidth() / 2, canvas.getHeight() / 3);
		}
		if (state == YOU_WIN){
			drawGreatTextCentered(canvas, R.string.you_win, canvas.getWidth() / 2, canvas.getHeight() / 2);
		}
		else{
			drawGreatTextCentered(canvas, R.string.you_lose, canvas.getWidth() / 2, canvas.getHeight() / 2);
		}
		
		onDrawTemps(canvas);

		// Dibujamos los botones, main menu y submit
		for (int i = buttonsEndLevel.size() - 1; i >= 0; i--){
			MyButton bt = buttonsEndLevel.get(i);
			if (bt.getType() == MyButton.SUBMIT_SCORE){
				if (newRecord){
					bt.onDraw(canvas);
					bt.setEnable(true);
				}
				else{
					bt.setEnable(false);
				}
			}
			else{
				bt.onDraw(canvas);
			}
		}
	}
	
	/**
	 * Each sprite moves only when painted, so the sled and moon stop whenever this is not called.
	 */
	public void onDrawTranslates(Canvas canvas){		
		for (int i = spritesTranslates.size() - 1; i >= 0; i--){
			TranslateSprite spr = spritesTranslates.get(i);
			spr.update();
			spr.onDraw(canvas);
		}
	}
	
	public void onDrawOthersSprites(Canvas canvas){		
		for (int i = othersSprites.size() - 1; i >= 0; i--){
			Sprite spr = othersSprites.get(i);
			spr.onDraw(canvas);
		}
	}
	
	public void onDrawTemps(Canvas canvas){
		for (int i = temps.size() - 1; i >= 0; i--){
			TempSprite spr = temps.get(i);
			spr.onDraw(canvas);
		}
	}
	
	public void clearTemps(){
		TempSprite temp;
		// Walks backwards so removing an item does not skip the next one.
		for (int i = temps.size() - 1; i >= 0; i--){
			temp = temps.get(i);
			// NEW_RECORD (the effect from checkNewRecord) survives the level restart; all other
			// temps are dropped.
			if (temp != null && temp.getType() != TempSprite.NEW_RECORD){
				temps.remove(temp);
			}
		}
	}
	
	/**
	 * Trees sit with their bottom on hMin, at their own width from the left edge.
	 */
	private void drawXmasTrees(Canvas canvas){
        Bitmap bmpXmasTrees = BitmapPool.getBitmapInPool(R.drawable.trees_xmas);
        int ancho = bmpXmasTrees.getWidth();
		int alto = bmpXmasTrees.getHeight();
		Rect src = new Rect(0, 0, ancho, alto);
		int nX = 0; 
		int nY = gethMin() - alto;
		Rect dst = new Rect(nX, nY,bmpXmasTrees.getWidth(), nY + alto);
		canvas.drawBitmap(bmpXmasTrees, src, dst, null);
	}

	private void drawFences(Canvas canvas){
        Bitmap bmpFence = BitmapPool.getBitmapInPool(R.drawable.fence);
        int ancho = bmpFence.getWidth();
		int alto = bmpFence.getHeight();
		Rect src = new Rect(0, 0, ancho, alto);
		int nX = 0; 
		int nY = gethMin() - alto;
		Rect dst;
		
		// Fences fill the row except over the house; inside it nX jumps to the house's right edge
		// minus one width. Example: width 50, house at 300 and 200 wide: draws at 250, skips to
		// 450, then draws from 500.
		for (nX = 0; nX < getWidth(); nX += ancho){ 
			//Si estamos en las medianias de la casa, no dibujamos las fences
			if (nX <= (sprHouse.getX() - ancho / 2) || nX >= (sprHouse.getX() + sprHouse.getWidth())){
				dst = new Rect(nX, nY, nX + ancho, nY + alto);
				canvas.drawBitmap(bmpFence, src, dst, null);
			}
			else{
				nX = sprHouse.getX() + sprHouse.getWidth() - ancho;
			}
		}
	}

	/**
	 * Order: path, house, fences, tiles, wolves, good, others, effects, then the win and loss
	 * checks. The active extra is read once at the start.
	 */
	private void game(Canvas canvas){
		ExtraSprite spriteExtra = getExtraSprite();
				
		if (sprGood != null){
			sprGood.drawPath(canvas);
		}
		
		if (sprHouse != null){
			sprHouse.onDraw(canvas);
		}
		
		drawFences(canvas);
		
		// # Dibujamos los tiles		
		TileSprite tile;
		for (int i = 0; i < tiles.size(); i++){				
			tile = tiles.get(i);
			tile.onDraw(canvas);
		}
				
		// # Pintamos los malos	
		countSpr = 0;
		BadSprite badSprite;
		while (countSpr <= spritesBads.size() - 1){
			badSprite = spritesBads.get(countSpr);
			
			// With EXTRA_STOPTIME active the wolves are not updated, so they stay still. In the
			// last 2 counts of the countdown they blink.
			if (spriteExtra != null && spriteExtra.getType() == ExtraSprite.EXTRA_STOPTIME){			
				if (spriteExtra.getCountBackExtra() > 2){
					badSprite.onDraw(canvas);
				}
				else if (spriteExtra.getCountBackExtra() <= 2){
					badSprite.parpadea(canvas);
				}
			}
			else{					
				badSprite.update();
				badSprite.onDraw(canvas);
			}
			
			countSpr++;
		}
		
		// 3- Pintamos el bueno	
		if (sprGood != null){
			
			// Con estos extras activos, el bueno parpadea antes de que se desactiven
			if (spriteExtra != null && 
					(spriteExtra.getType() == ExtraSprite.EXTRA_SPEED || 
					 spriteExtra.getType() == ExtraSprite.EXTRA_GHOST || 
					 spriteExtra.getType() == ExtraSprite.EXTRA_PUNK)){
			
					// Speed, ghost and punk make the good blink during their last 2 counts so the
					// player sees them ending.
					sprGood.update();
			
					if (spriteExtra.getCountBackExtra() > 2){
						sprGood.onDraw(canvas);
					}
					else if (spriteExtra.getCountBackExtra() <= 2){ //Antes de desactivarse
						sprGood.parpadea(canvas);
					}
			}
			else{
				// Update and draw Sprite
				sprGood.update();
				sprGood.onDraw(canvas);
			}
		}
		
		// # Dibujamos los otros sprites
		Sprite sprite;
		countSpr = 0;
		while (countSpr <= othersSprites.size() - 1){
			sprite = othersSprites.get(countSpr);
			
			// A sprite hit below its centre goes to index 0, otherwise to the end; the point is
			// cleared so each hit reorders only once.
			if (sprite.getPointCollision() != null){
				if (sprite.getPointCollision().y > sprite.getCenterY()){
					sendBackground(sprite, othersSprites);
				}
				else{
					sendFront(sprite, othersSprites);
				}
				sprite.setPointCollision(null);
			}
			
			countSpr++;
		}
		onDrawOthersSprites(canvas);
		onDrawTemps(canvas);
		
		// # Comprobaciones de posicion
		if (sprGood != null && (sprHouse.isCollision(sprGood) != null)
				&& isCatchKey()){			
			if (sprGood.getY() + sprGood.getHeight() < 
					sprHouse.getY() + sprHouse.getHeight() - sprGood.getySpeed()){
				SoundManager.playSound(R.raw.door_close);
				setState(YOU_WIN);
				sprGood.pathStart();
				sprGood.disableExtras(); //Desactivando extras
				SoundManager.playSound(R.raw.fanfare);
			}
		}		
		else if (sprGood != null && sprGood.getLives() == 0){
			setState(YOU_LOSE);
			if (getDificultad() != DIFICULTAD_PESADILLA){
				SoundManager.playSound(R.raw.wolf);				
			}			
			else{
				SoundManager.playSound(R.raw.evil_laugh);
			}
		}
	}
	
	/**
	 * Decrementing countSpr keeps game()'s wolf loop on the wolf that moves into the freed slot.
	 */
	public void removeSprite(MoveSprite spr){			
		if (spr.isGood()){
			sprGood = null;
		}
		else if (spr.isBad()){
			spritesBads.remove(spr);
			countSpr--;
		}
		else{
			othersSprites.remove(spr);
		}
	}
	
	/**
	 * Tests where the sprite will be after one more step; the tile checked first from the end of
	 * the list wins.
	 */
	public TileSprite collisionTiles(MoveSprite sprCheck){
		TileSprite tile = null;
		Rect bounds = sprCheck.getBounds();
		
		//Colision del sprite suponiendo que avanzara
		bounds.offset(Math.round(sprCheck.getxSpeed()), Math.round(sprCheck.getySpeed()));
		for (int i = tiles.size() - 1; i >= 0; i--){
			TileSprite sprTile = tiles.get(i);
			if (sprTile != null){
				Rect rect = sprTile.getBounds();
				if (bounds.intersect(rect)){
					tile = sprTile;
					break;
				}
			}
		}
		
		return tile;
	}

	/**
	 * Returns the overlap area of the first tile that reports a corner, or null.
	 */
	public Rect isInCorner(MoveSprite sprCheck){
		Rect rIntersection = null;
		for (int i = 0; i < tiles.size(); i++){
			TileSprite sprTile = tiles.get(i);
			if (sprTile != null){
				int corner = sprTile.checkCorner(sprCheck);
				
				if (corner != TileSprite.NO_CORNER){
					rIntersection = sprTile.getIntersertion(corner);
					break;
				}
			}
		}
		
		return rIntersection;
	}
	
	/**
	 * spr is never set to anything but null, so the result is null in every path; contact takes
	 * effect through score, lives and effects.
	 */
	public Sprite collisionOtherSprite(GoodSprite sprCheck){
		Sprite spr = null;
		Rect bounds = sprCheck.getBounds();
		
		for (int i = spritesBads.size() - 1; i >= 0; i--){
			BadSprite sprite = spritesBads.get(i);
			if (sprite != null){
				Rect rect = sprite.getBounds();
				if (!sprite.equals(sprCheck) && bounds.intersect(rect)){			
					if (sprite.isBad() && sprCheck.isGood()){
						//El bueno es el que aplica los extras, no los malos
						if (sprCheck.getTypeExtra() == ExtraSprite.EXTRA_PUNK){							
							// EXTRA_PUNK lets the good knock out the wolf for +500 instead of being
							// hurt.
							incScore(500);
							removeSprite(sprite);
							SoundManager.playSound(R.raw.punch);
							addTemp(sprite);
							spr = null;
							break;
						}
						else if (sprCheck.getTypeExtra() != ExtraSprite.EXTRA_GHOST &&
								!sprCheck.isTempDeath()){ //Controlando doble colision
							// EXTRA_GHOST and the temp-death flag both skip damage. The flag prevents
							// losing two lives in one contact.
							if (sprite.isCollision(sprCheck) != null){
								deathGood(sprite);
								spr = null;
								break;
							}
						}
					}
				}
			}
		}
		
		return spr;
	}
	
	private void printSprites(List<Sprite> sprites){
		for (int i = 0; i <= sprites.size() - 1; i++){
			Sprite sprite = sprites.get(i);
			Log.d("GameView::printSprites::", "i=" + i + "::" + sprite);
		}
	}
	
	/**
	 * Each wolf in the blast gives 500 points and a hit effect. The good loses a life unless temp
	 * death protects it.
	 */
	public void checkExplosion(Rect posExplosion){			
		for (int i = spritesBads.size() - 1; i >= 0; i--){
			BadSprite sprite = spritesBads.get(i);
			if (sprite != null){
				if (sprite.isCollision(posExplosion)){
					incScore(500);
					spritesBads.remove(sprite);
					addTemp(sprite);
				}
			}
		}
		
		if (sprGood != null && sprGood.isCollision(posExplosion) &&
				!sprGood.isTempDeath()){
			sprGood.decLives();
		}
	}
	
	public ExtraSprite getExtraSprite(){
		return sprGood != null ? sprGood.getExtraSprite() : null;
	}
	
	private void begin(Canvas canvas){
		for (int i = buttonsBegin.size() - 1; i >= 0; i--){
			MyButton bt = buttonsBegin.get(i);
			bt.onDraw(canvas);
		}
	}
	
	public void addTemp(MoveSprite spr){
		if (spr instanceof GoodSprite){
			addTemp((GoodSprite)spr);
		}
		
		if (spr instanceof BadSprite){
			addTemp((BadSprite)spr);
		}
	}
	
	/**
	 * New effects go to index 0; onDrawTemps paints from the end, so the newest is painted last.
	 */
	public void addTemp(GoodSprite spr){
		TempSprite tempSpr = new TempSprite(temps, this, spr.getCenterX(), spr.getCenterY(), TempSprite.GOOD_DEAD);
		
		if (tempSpr != null){
			temps.add(0, tempSpr);
		}
	}
	
	public void addTemp(BadSprite spr){
		TempSprite tempSpr = new TempSprite(temps, this, spr.getCenterX(), spr.getCenterY(), TempSprite.HIT);
		
		if (tempSpr != null){
			temps.add(0, tempSpr);
		}
	}

	public void addTemp(ExtraSprite spr){
		TempSprite tempSpr = null;
		
		// EXTRA_BOMB gets its effect from addExplosion instead; EXTRA_WOLF has its own effect.
		if (spr.getType() != ExtraSprite.EXTRA_BOMB && 
				spr.getType() != ExtraSprite.EXTRA_WOLF){
			tempSpr = new TempSprite(temps, this, spr.getCenterX(), spr.getCenterY(), TempSprite.ADD_GOAL_SCORE);			
		}
		else if (spr.getType() == ExtraSprite.EXTRA_WOLF){
			tempSpr = new TempSprite(temps, this, spr.getCenterX(), spr.getCenterY(), TempSprite.SUBS_GOAL_SCORE);
		}
		
		
		if (tempSpr != null){
			temps.add(0, tempSpr);
		}
	}
	
	public void addExplosion(ExtraSprite spr){
		TempSprite tempSpr = null;
		
		// Only bombs explode; other extras add nothing here.
		if (spr.getType() == ExtraSprite.EXTRA_BOMB){
			SoundManager.playSound(R.raw.explosion);
			tempSpr = new TempSprite(temps, this, spr.getCenterX(), spr.getCenterY(), TempSprite.EXPLOSION);
		}
		
		if (tempSpr != null){
			temps.add(0, tempSpr);
		}
	}
	
	/**
	 * Needs a good on the field, since sprGood is used without a check.
	 */
	public void addExtraLife(){
		sprGood.incLives();
	}
	
	public void addExtraWolf(ExtraSprite extra){
		if (extra != null && extra.getType() == ExtraSprite.EXTRA_WOLF){
			if (getDificultad() != DIFICULTAD_PESADILLA){
				// EXTRA_WOLF adds a wolf where the extra was, always with the first wolf image.
				spritesBads.add(createBadSprite(RESOURCES_BADS[0], extra.getX(), extra.getY()));
			}
			else{
				spritesBads.add(createBadSprite(RESOURCES_BADS_NM[0], extra.getX(), extra.getY()));
			}
		}
	}

	/**
	 * The edge flags of the event decide the direction.
	 */
	public boolean mueveTrackballEvent(MotionEvent event) {
		// Obtener los flags de borde del evento
		int action = event.getEdgeFlags();
		
	
		if (sprGood != null){
			if (action == MotionEvent.EDGE_TOP){
				sprGood.goUp();
			}
			else if (action == MotionEvent.EDGE_BOTTOM){
				sprGood.goDown();
			}
			else if (action == MotionEvent.EDGE_LEFT){
				sprGood.goLeft();
			}
			else if (action == MotionEvent.EDGE_RIGHT){
				sprGood.goRight();
			}
		}
		
		return true;
	}

	/**
	 * W, A, S, D and the d-pad arrows steer the good.
	 */
	public boolean presionaKeyUp(int keyCode, KeyEvent event) {
		if (sprGood != null){
			if (keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_DPAD_UP){
				sprGood.goUp();
			}
			else if (keyCode == KeyEvent.KEYCODE_S || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				sprGood.goDown();
			}
			else if (keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
				sprGood.goLeft();
			}
			else if (keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				sprGood.goRight();
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			synchronized (getHolder()) {
				float x = event.getX();
				float y = event.getY();
	
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (state == START || state == START_NEXT_LEVEL) {
						checkMove(x, y);
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					lastClick = System.currentTimeMillis();
						if (state == BEGIN) {
							initBegin(x, y);
						}
						else if (state == START || state == START_NEXT_LEVEL) {
							moveSprite(x, y);
						}
						else if (state == YOU_WIN || state == YOU_LOSE) {
							checkTouchButtonEndLevel(x, y);
						}
						else if (state == HELP) {
							checkTouchButtonEndLevel(x, y);
						}
						else if (state == SCORES) {
							checkTouchButtonEndLevel(x, y);
						}
						else if (state == HITSCORES){
							checkTouchButtonEndLevel(x, y);
						}
						else if (state == SELECT_GAMEMODE) {
							checkTouchButtonGameMode(x, y);
						}
						else if (state == SELECT_LEVEL) {
							checkTouchButtonLevel(x, y);
						}
						else if (state == OPTIONS) {
							checkTouchButtonOptions(x,y);
						}
				}
			}
		}
		catch(OutOfMemoryError memoryerror){
			Log.e("GameView", "onTouchEvent::Error de memoria", memoryerror);
		}
		catch(Exception ex){
			Log.e("GameView", "onTouchEvent::Excepci\u00f3n", ex);
		}
		return true;
	}
	
	/**
	 * Only the first move point is kept until moveSprite clears the flag.
	 */
	public boolean checkMove(float x, float y) {
		if (activateMove == false){
			this.xIniTouch = x;
			this.yIniTouch = y;
			this.activateMove = true;
		}
		
		return true;
	}

	private void initBegin(float x, float y) {
		checkTouchButtonBegin(x, y);
	}
		
	private void mezclarArray(int[] vector){
		for (int i = 0; i < vector.length - 1; i++){
			Random rnd = new Random();
			int intRnd = rnd.nextInt(vector.length - 1);
			
			int temp = vector[i];
			vector[i] = vector[intRnd];
			vector[intRnd] = temp;
		}
	}

	/**
	 * A swipe longer than a tenth of the game width or height sets direction flags; shorter moves
	 * and plain taps aim at the touch point. Example: widthGame 800 needs more than 80 pixels.
	 */
	private void moveSprite(float x, float y) {
		if (sprGood != null){
			SoundManager.playSound(R.raw.click);
			
			int dirX = 0;
			int dirY = 0;
			
			if (activateMove == true){
				dirX = Math.round(x - xIniTouch);
				dirY = Math.round(y - yIniTouch);
			}
			
			if (sprGood != null){
				if (activateMove == true){
					if (Math.abs(dirX) > getWidthGame() / 10 || 
							Math.abs(dirY) > getHeightGame() / 10){
						sprGood.setDirFlags(dirX, dirY);
					}
					else{
						sprGood.calculateDirection(x, y); //Modo antiguo
					}
					
					activateMove = false;				
				}
				else{
					sprGood.calculateDirection(x, y);
				}
			}
		}
	}
	
	/**
	 * Buttons are tested from the last added, and only the first hit gets the click.
	 */
	private void checkTouchButtonBegin(float x, float y){
		synchronized (getHolder()) {
			for (int i = buttonsBegin.size() - 1; i >= 0 ; i--){
				MyButton button = buttonsBegin.get(i);
				if (button.isCollision(x, y)){
					button.onClick();
					break;
				}
			}
		}
	}
	
	/**
	 * Disabled buttons are skipped, so hidden submit and next buttons do not react.
	 */
	private void checkTouchButtonEndLevel(float x, float y){
		synchronized (getHolder()) {
			for (int i = buttonsEndLevel.size() - 1; i >= 0 ; i--){
				MyButton button = buttonsEndLevel.get(i);
				if (button.isEnable() && button.isCollision(x, y)){
					button.onClick();
					break;
				}
			}
		}
	}
	
	private void checkTouchButtonGameMode(float x, float y){
		synchronized (getHolder()) {
			for (int i = buttonsGameMode.size() - 1; i >= 0 ; i--){
				MyButton button = buttonsGameMode.get(i);
				if (button.isCollision(x, y)){
					button.onClick();
					break;
				}
			}
		}
	}
	
	private void checkTouchButtonLevel(float x, float y){
		synchronized (getHolder()) {
			for (int i = buttonsLevel.size() - 1; i >= 0 ; i--){
				MyButton button = buttonsLevel.get(i);
				if (button.isCollision(x, y)){
					button.onClick();
					break;
				}
			}
		}
	}
	
	private void checkTouchButtonOptions(float x, float y){
		synchronized (getHolder()) {
			for (int i = buttonsOptions.size() - 1; i >= 0 ; i--){
				MyButton button = buttonsOptions.get(i);
				if (button.isCollision(x, y)){
					button.onClick();
					break;
				}
			}
		}
	}
	
	/**
	 * Searches only wolves and returns one only when its type is GOODS.
	 */
	private Sprite selectSprite(float x, float y) {
		synchronized (getHolder()) {
			for (int i = spritesBads.size() - 1; i >= 0; i--) {
				Sprite sprite = spritesBads.get(i);
				if (sprite.isCollision(x, y)) {
					if (sprite.getType() == Sprite.GOODS){
						return sprite;
					}
				}
			}		
			return null;
		}
	}
	
	public void goUrl(String url){
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    activity.startActivity(viewIntent);
	}
	
	/**
	 * Codes without a name give an empty string.
	 */
	public static String getNameState(int state){
		String strState = "";
		
		switch (state) {
		case INIT:
			strState = "INIT";
			break;
		case LOADING:
			strState = "LOADING";
			break;
		case BEGIN:
			strState = "BEGIN";
			break;
		case START:
			strState = "START";
			break;
		case STOP:
			strState = "STOP";
			break;
		case HELP:
			strState = "HELP";
			break;
		case RETRY:
			strState = "RETRY";
			break;
		case QUIT:
			strState = "QUIT";
			break;		
		case START_NEXT_LEVEL:
			strState = "START_NEXT_LEVEL";
			break;
		case YOU_WIN:
			strState = "YOU_WIN";
			break;
		case YOU_LOSE:
			strState = "YOU_LOSE";
			break;
		case SCORES:
			strState = "SCORES";
			break;
		case HITSCORES:
			strState = "HITSCORES";
			break;
		case SELECT_GAMEMODE:
			strState = "SELECT_GAMEMODE";
			break;
		case SELECT_LEVEL:
			strState = "SELECT_LEVEL";
			break;
		case SELECT_LEVEL_NEXT:
			strState = "SELECT_LEVEL_NEXT";
			break;
		case SELECT_LEVEL_PREVIOUS:
			strState = "SELECT_LEVEL_PREVIOUS";
			break;
		case OPTIONS:
			strState = "OPTIONS";
			break;
		case SUBMIT_SCORES:
			strState = "SUBMIT_SCORES";
			break;
		}
		
		return strState;
	}
	
	/**
	 * Returns null for values outside the four difficulties.
	 */
	public String getNameDifficulty(int numDif){
		int idStrDif = 0;
		
		switch (numDif) {
		case DIFICULTAD_FACIL:
			idStrDif = R.string.easy;
			break;
		case DIFICULTAD_MEDIA:
			idStrDif = R.string.medium;
			break;
		case DIFICULTAD_DIFICIL:
			idStrDif = R.string.hard;
			break;
		case DIFICULTAD_PESADILLA:
			idStrDif = R.string.nightmare;
			break;
		default:
			break;
		}
		
		return idStrDif != 0 ? getString(idStrDif) : null;
	}
	
	/**
	 * Names are fixed English text, not from resources; other values give null.
	 */
	public static String getNameGameMode(int numMode){
		String strGameMode = null;
		
		switch (numMode) {
		case GAME_SURVIVE:
			strGameMode = "Survival";
			break;
		case GAME_ARCADE:
			strGameMode = "Arcade";
			break;
		default:
			break;
		}
		
		return strGameMode;
	}
	
	public void changeNickname(){
		activity.dialogNickname();
	}
}
