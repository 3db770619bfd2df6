package net.garlelia.android.ohwolvesxmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Main extends Activity {
	MediaPlayer mp = null;
	GameView gameView = null;
	private boolean showDialogBox = false;
	private boolean responseDialogBox = false;
	private boolean valueDialogBox;
	private boolean userWantExit = false;
	LinearLayout mainLayout = null;
	RelativeLayout layout = null;
	RelativeLayout layoutGame = null;
	private long lastKey = System.currentTimeMillis();
	private long lastTrackball = System.currentTimeMillis();
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	AdView adView = null;

	/** Maintains the state of the progress dialog during loading . */
	ProgressThread progressThread;
	/** Control the style of the dialog **/
	ProgressDialog progressDialog;
	/** Represents our dialog in code **/
	static final int PROGRESS_DIALOG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Pigs Main::onCreate", "onCreate");
		UtilActivity.setFullscreenMode(this);
		super.onCreate(savedInstanceState);
		
		setupAds();
		userWantExit = false;
	}

	@Override
	public void onStart() {
		Log.d("Pigs Main::onStart", "onStart");
		// The exit flag is cleared on every start and resume, so returning to the activity always
		// needs two back presses to leave again.
		userWantExit = false;
		super.onStart();
	}

	private void setupAds() {
		mainLayout = new LinearLayout(this);
		mainLayout.setGravity(Gravity.TOP);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		addContentView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Ad banner area on top, game area below
		layout = new RelativeLayout(this);
		layoutGame = new RelativeLayout(this);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		Log.d("Main::setupAds", "width="+width + "height="+height);
		// Banner height is scaled from the 320x50 banner shape, so the ad strip keeps that ratio
		// at any screen width. Integer division truncates: width 480 gives 75, and width 240 gives
		// 37 rather than 37.5.
		int altoCalc = (width * 50 / 320);
		// The game area gets whatever height the banner leaves. For example, a 480x800 display
		// gives a 75-pixel ad strip and a 725-pixel game area.
		height = height  - altoCalc;
		Log.d("Main::setupAds", "width="+width + "height="+height);
		
		// Insertion order sets the vertical stack, so the ad strip sits above the game area.
		mainLayout.addView(layout, width, altoCalc);
		mainLayout.addView(layoutGame, width, height);
		layoutGame.setBackgroundResource(R.drawable.bg_logo_snow);

		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		adView.setAdListener(new AdListener() {

			@Override
			public void onDismissScreen(Ad ad) {
				Log.d("AdListener", "onDismissScreen: " + ad.toString());
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				Log.d("AdListener", "onFailedToReceiveAd: " + ad.toString());
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				Log.d("AdListener", "onLeaveApplication: " + ad.toString());
			}

			@Override
			public void onPresentScreen(Ad ad) {
				Log.d("AdListener", "onPresentScreen: " + ad.toString());
			}

			@Override
			public void onReceiveAd(Ad ad) {
				Log.d("AdListener", "onReceiveAd: " + ad.toString());
				// These measurements are only logged and do not resize the layout.
				int width = layout.getWidth();
				int height = layout.getHeight();
				int altoCalc = (width * 50 / 320);
				Log.d("AdListener", "onReceiveAd: width=" + width + ", height="+height + " adView.getHeight()="+adView.getHeight() + " altoCalc="+altoCalc);
			}
		});
		adView.setVisibility(AdView.VISIBLE); 

		// Initiate a generic request to load it with an ad
		AdRequest adReq = new AdRequest();
		adView.loadAd(adReq);

		layout.addView(this.adView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		//Creamos el juego
		if (gameView == null) {
			gameView = new GameView(this);
		}
		setGameView(gameView);
	}

	/**
	 * The view is added to layoutGame, so gm must not already have a parent, or addView throws.
	 */
	public void setGameView(GameView gm) {
		gameView = gm;
		layoutGame.addView(gameView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	
		gameView.initSoundManager(getApplicationContext());
	}
	
	private void createGameView() {
		layoutGame.setBackgroundResource(R.drawable.bg_logo_snow);
		gameView = new GameView(this);
		// This adds a new view alongside any child already in layoutGame.
		layoutGame.addView(gameView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	
		gameView.initSoundManager(getApplicationContext());
	}
	
	public void quitAds() {
		if (adView != null) {
			adView.setVisibility(AdView.GONE);
		}
	}
	
	public void setAds() {
		if (adView != null) {
			adView.setVisibility(AdView.VISIBLE);
		}
	}

	public void parar() {
		try {
			// Sound cleanup runs after finish(). An exception in either call is only logged.
			finish();
			SoundManager.cleanup();
		} catch (Exception e) {
			Log.d("Main", "Exception::" + e);
		}
	}


	private void dialogGame2(int mode) {
		int state = gameView.getState();
		if (state == GameView.START) {
			dialogBoxStopGame(mode);
		}
	}

	/**
	 * Returns true only on the second call since the flag was last cleared. That second call also
	 * stops the game.
	 */
	private boolean checkUserWantExit() {
		boolean wantExit = true;
		if (!userWantExit) {
			msgText(getString(R.string.press_to_exit));
			userWantExit = true;
			wantExit = false;
		} else {
			if (gameView != null)
				gameView.stop();
		}
		return wantExit;
	}
	
	public void setUserWantExit(boolean b)
	{
		userWantExit = b;
	}

	private void stopActivity() {
		if (gameView != null) {
			// The game is stopped unless it is in STOP. Music is paused and sounds stopped in
			// every case.
			if (gameView.getState() != GameView.STOP) {
				gameView.stop();
			}
		}
		SoundManager.pauseMusic();
		SoundManager.stopAllSound();
	}

	@Override
	public void onUserLeaveHint() {
		Log.d("Pigs Main::onUserLeaveHint", "onUserLeaveHint");
		// stopActivity runs from onUserLeaveHint, onStop and onDestroy, so it can run several
		// times in a row.
		stopActivity();
		super.onUserLeaveHint();
	}

	@Override
	public void onResume() {
		Log.d("Pigs Main::onResume", "onResume");
		userWantExit = false;
		if (gameView != null) {
			Log.d("Pigs Main::onResume", "GameView::state="+gameView.getState());
			// A game left in STOP asks on return whether to leave it.
			if (gameView.getState() == GameView.STOP) {
				dialogBoxStopGame(0);
			}
			// Sound is set up again on every resume, so initSoundManager must accept repeated
			// calls.
			gameView.initSoundManager(getApplicationContext());
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		Log.d("Pigs Main::onStop", "onStop");
		stopActivity();

		super.onStop();
	}

	@Override
	public void onPause() {
		Log.d("Pigs Main::onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d("Pigs Main::onDestroy", "onDestroy");
		stopActivity();
		SoundManager.cleanup();
		super.onDestroy();
	}

	public void setPreferences(String clave, String valor) {
		// Values live in this activity's own preferences file. commit() writes synchronously.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(clave, valor);
		editor.commit();
	}

	public void setPreferences(String clave, int valor) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(clave, valor);
		editor.commit();
	}

	public String getPreferences(String clave, String def) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getString(clave, def);
	}

	/**
	 * Reading a key stored under the other type throws ClassCastException, so each key must keep
	 * one type.
	 */
	public int getPreferences(String clave, int def) {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		return settings.getInt(clave, def);
	}

	public void setSonido(int sonido) {
		setPreferences("sonido", sonido);

		// Any value other than SoundManager's three states is stored without a toast.
		if (sonido == SoundManager.SONIDO_SI) {
			msgText(getString(R.string.sound_on));
		} else if (sonido == SoundManager.SONIDO_NO) {
			msgText(getString(R.string.sound_off));
		} else if (sonido == SoundManager.MUSICA_NO) {
			msgText(getString(R.string.music_off));
		}
	}

	public int getSonido() {
		return getPreferences("sonido", SoundManager.SONIDO_SI);
	}

	public void setExtras(int extras) {
		setPreferences("extras", extras);
	}

	public void setFondo(int fondo) {
		setPreferences("fondo", fondo);
	}

	public int getDificultad() {
		// Difficulty defaults to medium when nothing has been stored.
		return getPreferences("dificultad", GameView.DIFICULTAD_MEDIA);
	}

	public void setDificultad(int dificultad) {
		setPreferences("dificultad", dificultad);
	}

	public int getExtras() {
		return getPreferences("extras", GameView.EXTRAS_SI);
	}

	public int getFondo() {
		return getPreferences("fondo", GameView.FONDO_SI);
	}

	public void setNickname(String nick) {
		setPreferences("nickname", nick);
	}

	public String getNickname() {
		return getPreferences("nickname", "player1");
	}

	public void dialogNickname() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);

		alert.setTitle("Change your nickname:");

		alert.setView(input);
		input.setText(getNickname());

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString().trim();
				setNickname(value);
				Toast.makeText(getApplicationContext(), value,
						Toast.LENGTH_SHORT).show();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	public void setResponseDialogBox(boolean response, boolean value) {
		responseDialogBox = response;
		valueDialogBox = value;
	}

	public void dialogBoxStopGame(int mode) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The flag stops a second exit dialog from stacking on an open one. Only the two buttons
		// clear it again.
		if (!showDialogBox) {
			responseDialogBox = false;
			alert.setTitle(R.string.exit_game);
			// The dialog is not cancelable because dismissing it without a button would leave
			// showDialogBox set, and no later exit dialog would appear.
			alert.setCancelable(false);

			alert.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Survival leads to SELECT_LEVEL, and every other mode leads to
							// BEGIN.
							if(gameView.getGameMode() == GameView.GAME_SURVIVE) {
								setState(GameView.SELECT_LEVEL);
							} else {
								setState(GameView.BEGIN);
							}
							showDialogBox = false;
						}
					});

			alert.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Aqui se debe setear la imagen nuevamente
							setResponseDialogBox(true, false);
							dialog.cancel();
							showDialogBox = false;
							restoreOldState();
						}
					});
			alert.show();
			showDialogBox = true;
		}
	}
	
	public void dialogBoxSubmitScore(String nivel, int gm, int dif, String puntos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final EditText input = new EditText(this);

		builder.setTitle(R.string.submit_score);
		
		final CharSequence[] items = {
				getString(R.string.level) + ": " + nivel,
				getString(R.string.score) + ": " + puntos,
				getString(R.string.game_mode) + ": " + GameView.getNameGameMode(gm),
				getString(R.string.difficulty) + ": " + gameView.getNameDifficulty(dif)	};
		
		ArrayAdapter<CharSequence> itemsAdapter = new ArrayAdapter<CharSequence>(this, R.layout.submit, items);

			
		builder.setAdapter(itemsAdapter, null); 	
				
		input.setText(getNickname());
		builder.setView(input);
				
		// nivel and puntos must be decimal integer strings. Otherwise parseInt throws before the
		// dialog is built.
		final int level = Integer.parseInt(nivel);
		final int gameMode = gm;
		final int difficulty =  dif;
		final int score = Integer.parseInt(puntos);
		responseDialogBox = false;
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				String nickname = input.getText().toString().trim();
				// The nickname must be 1 to 10 characters after trimming. An invalid name only
				// shows a toast, and the dialog still closes without submitting.
				if (nickname == null || nickname.length() <= 0 || nickname.length() > 10) {
					msgText(getString(R.string.nick_error));
				} else {
					
					setNickname(nickname);
					//Submit score
					gameView.startAsyncSubmitScore(level, gameMode,difficulty,score);
				}
			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		//Dialog box size
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		// The dialog is sized to 85% by 95% of the display, so 480x800 gives 408x760. The size is
		// set after show() so it applies to the shown window.
		alert.getWindow().setLayout(Math.round(width*0.85f), Math.round(height*0.95f));
	}
	
	public void msgText(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void setState(int state) {
		gameView.setState(state);
	}

	private void restoreOldState() {
		gameView.restoreOldState();
	}
	
	private void goBack() {
		gameView.goBack();
	}

	private void goMenu() {
		gameView.goMenu();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {

		// Trackball events closer than 250 ms apart are consumed without reaching the game.
		if (System.currentTimeMillis() - lastTrackball > 250) {
			lastTrackball = System.currentTimeMillis();
			if (gameView != null) {
				gameView.mueveTrackballEvent(event);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys arriving within 250 ms of the last accepted one are dropped but still reported as
		// handled. Because lastKey starts at creation time, keys in the first 250 ms are ignored
		// too.
		if (System.currentTimeMillis() - lastKey > 250) {
			lastKey = System.currentTimeMillis();
			// Check system keys
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.d(getClass().getName(), "back button pressed");				
				int state = GameView.BEGIN;
				if (gameView != null) {
					state = gameView.getState();
					if(state != GameView.BEGIN) {
						gameView.goBack();
					}
				}
				// Only BEGIN can exit. Any other state is sent to goBack() and the key is then
				// consumed.
				if(state == GameView.BEGIN) {
					// The system back handling runs only on the second press. The first press just
					// shows a hint and arms the flag.
					if(checkUserWantExit())
						return super.onKeyDown(keyCode, event);
				}				
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				Log.d(getClass().getName(), "menu button pressed");
				if (gameView != null) {
					gameView.goMenu();
				}
			}

			// Back and menu keys also reach presionaKeyUp here after their own handling above.
			if (gameView != null)
				gameView.presionaKeyUp(keyCode, event);
		}
		// Returning true keeps the system from acting on any key not passed to super above.
		return true;
	}

	public ProgressDialog createProgressDialog_OLD() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * This always returns null. The dialog is shown through showDialog, and its object is only
	 * reachable through the progressDialog field.
	 */
	public ProgressDialog createProgressDialog() {
		showDialog(PROGRESS_DIALOG);
		return null;
	}
	
	/**
	 * This is the thread that drives our progress.
	 * 
	 */
	private class ProgressThread extends Thread {

		Handler mHandler;

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		int mState;

		int total;

		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.

		ProgressThread(Handler h) {
			mHandler = h;
		}

		// Counts up and sends each value to the Handler on the UI thread,
		// which updates the progress bar, until the state is set to done.

		@Override
		public void run() {
			mState = STATE_RUNNING;
			total = 0;
			// One message is sent about every 100 ms, so the count reaches 100 after about 10
			// seconds.
			while (mState == STATE_RUNNING) {
				// The method Thread.sleep throws an InterruptedException if
				// Thread.interrupt()
				// were to be issued while thread is sleeping; the
				// exception must be caught.
				try {
					// Control speed of update (but precision of delay not
					// guaranteed)
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}

				// Send message (with current value of total as data) to
				// Handler on UI thread so that it can update the progress bar.

				Message msg = mHandler.obtainMessage();
				msg.arg1 = total;
				mHandler.sendMessage(msg);

				total++;
			}
		}

		/*
		 * sets the current state for the thread, used to stop the thread
		 */
		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * 
	 * Message handler for the progress bar from a child thread.
	 * 
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Get the current value of the total counted in the child thread,
			// and set it to the progress bar

			int total = msg.arg1;
			// progressDialog is always set here, since messages come only from a thread started
			// after onCreateDialog assigned it.
			progressDialog.setProgress(total);

			// if we get to 100, stop the progress dialog and its thread
			if (total >= 100) {
				dismissDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);

			}
		}
	};

	/**
	 * 
	 * Override this method so we can pass a dialog message to our new progress
	 * dialog
	 * 
	 */

	@Override
	protected ProgressDialog onCreateDialog(int id) {

		// Activity caches the dialog per id, so this runs once. onPrepareDialog runs on every
		// show.
		switch (id) {
		case PROGRESS_DIALOG:

			progressDialog = new ProgressDialog(Main.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Loading...");

			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * 
	 * Override this method so we can reset our progress bar display each fresh
	 * click
	 * 
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:

			// Each show restarts from 0 and starts a fresh thread. Only the newest thread is kept
			// in progressThread.
			progressDialog.setProgress(0);

			/* Start the progress thread */
			progressThread = new ProgressThread(handler);
			progressThread.start();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("Main::onConfigurationChanged", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Any configuration change puts the activity back into portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	}

}
