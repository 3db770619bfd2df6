package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part, as Android plays it on a device: the launcher intent, the licence dialog,
 * the game surface's callbacks and frames drawn into a bitmap canvas.
 */
public class Host {
	public PreloadActivity preload;
	public ActivityController<PreloadActivity> preloadController;
	public Main main;
	public GameView gameView;
	public Bitmap screen;
	public ActivityController<Main> mainController;

	/** Each run starts as a fresh process would: no static state left by an earlier one. */
	public Host() throws Exception {
		// The device's media player plays the raw sounds; Robolectric's needs to be told they exist.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		SoundManager.cleanup();
		ScoreSQLiteHelper.sdbh = null;
		for (String name : new String[] {"_instance", "bitmapPool", "gameView"}) {
			Field field = BitmapPool.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	public PreloadActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("net.garlelia.android.ohwolvesxmas",
						"net.garlelia.android.ohwolvesxmas.PreloadActivity");
		preloadController = Robolectric.buildActivity(PreloadActivity.class, launcher).setup();
		preload = preloadController.get();
		return preload;
	}

	/** Presses a button of the latest dialog, as the licence dialog's accept or refuse. */
	public void answerDialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		idle();
	}

	/** Waits for the intent the splash sends once its time is up; null if none came. */
	public Intent waitForStartedActivity(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle();
			intent = shadowOf(preload).getNextStartedActivity();
		}
		return intent;
	}

	/** From the launcher to the menu: accept the licence, start Main, show its surface. */
	public Main start() throws Exception {
		launch();
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		Intent intent = waitForStartedActivity(5000);
		assertNotNull(intent);
		mainController = Robolectric.buildActivity(Main.class, intent).setup();
		main = mainController.get();
		gameView = main.gameView;
		showSurface();
		return main;
	}

	public void showSurface() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(gameView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, gameView.getWidth(),
					gameView.getHeight());
		}
		frame();
	}

	public void hideSurface() {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(gameView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** One frame of the game loop, drawn into a bitmap as the surface's canvas. */
	public Bitmap frame() {
		screen = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(),
				Bitmap.Config.ARGB_8888);
		synchronized (gameView.getHolder()) {
			gameView.onDraw(new Canvas(screen));
		}
		idle();
		return screen;
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		gameView.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Taps the centre of the plain button of this type among the given ones. */
	public void tapButton(List<MyButton> buttons, int type) {
		tap(buttons, type, false);
	}

	/** Taps the centre of the switch of this type among the given buttons. */
	public void tapSwitch(List<MyButton> buttons, int type) {
		tap(buttons, type, true);
	}

	private void tap(List<MyButton> buttons, int type, boolean isSwitch) {
		for (MyButton button : buttons) {
			if (button.getType() == type && button instanceof MySwitchButton == isSwitch) {
				tap(button.x + button.getWidth() / 2f, button.y + button.getHeight() / 2f);
				return;
			}
		}
		throw new AssertionError("no button of type " + type);
	}

	/** A key press as Android delivers it; Main ignores keys closer than 250 ms apart. */
	public void key(int keyCode) throws InterruptedException {
		Thread.sleep(260);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
		frame();
	}

	/** Taps the menu's play button, then the given game mode's button. */
	public void play(int modeButton) throws Exception {
		tapButton(field(gameView, "buttonsBegin"), MyButton.SELECT_GAMEMODE);
		tapButton(field(gameView, "buttonsGameMode"), modeButton);
	}

	public List<BadSprite> wolves() throws Exception {
		return field(gameView, "spritesBads");
	}

	public List<TileSprite> tiles() throws Exception {
		return field(gameView, "tiles");
	}

	public int score() throws Exception {
		return Host.<Integer>field(gameView, "score");
	}

	/** A wolf put where the pig stands. */
	public BadSprite wolfOnThePig() throws Exception {
		GoodSprite pig = gameView.getGood();
		BadSprite wolf = new BadSprite(gameView,
				gameView.getBitmapScaledResource(R.drawable.lobo_gris, 4, 3), pig.getX(), pig.getY());
		wolves().add(wolf);
		return wolf;
	}

	/** Puts the standing pig's centre at (x, y). */
	public void placePig(int x, int y) {
		GoodSprite pig = gameView.getGood();
		pig.setX(x - pig.getWidth() / 2);
		pig.setY(y - pig.getHeight() / 2);
	}

	/** Walks the pig's centre round the four corner gaps of the tile, a frame at each. */
	public void goRound(TileSprite tile) {
		android.graphics.Rect r = tile.getBounds();
		int gapX = gameView.getWidthBetweenTiles() / 2;
		int gapY = gameView.getHeightBetweenTiles() / 2;
		int[][] corners = {{r.left - gapX, r.top - gapY}, {r.right + gapX, r.top - gapY},
				{r.right + gapX, r.bottom + gapY}, {r.left - gapX, r.bottom + gapY},
				{r.left - gapX, r.top - gapY}};
		for (int[] corner : corners) {
			placePig(corner[0], corner[1]);
			frame();
		}
	}

	/** Goes round the gift that holds the key, then up the house's corridor: one frame to go. */
	public void fetchTheKeyAndGoHome() throws Exception {
		int homeX = gameView.getGood().getCenterX();
		for (TileSprite gift : tiles()) {
			if (gift.getExtraSprite() != null && gift.getExtraSprite().getType() == ExtraSprite.EXTRA_KEY) {
				goRound(gift);
			}
		}
		frame();
		assertTrue(gameView.isCatchKey());
		placePig(homeX, GameView.gethMin() + gameView.getHeightBetweenTiles() / 2);
		key(KeyEvent.KEYCODE_DPAD_UP);
	}

	/** Lets the score server's answer come in: the task's progress dialog closes. */
	public void waitForServer() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(50);
			idle();
		} while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end);
		frame();
	}

	/** A private field of the game, read as the tests need it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void finish() {
		if (gameView != null) {
			hideSurface();
		}
		if (mainController != null) {
			mainController.pause().stop().destroy();
		}
	}
}
