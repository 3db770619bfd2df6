/*
 * Shows a full-screen loading screen, with a logo background and a loading text, while a
 * background thread waits for the licence prompt to be dismissed. If the prompt was accepted, the
 * thread sets up sound and the score database and starts the Main activity; accepted or not, it
 * then finishes this activity. onCreate builds the layout and starts the first waiting thread.
 * onUserLeaveHint sets userLeaveHint, and onResume reads that flag, together with whether the
 * thread is still alive, to decide whether to start a new thread. Every key press is consumed.
 */
package net.garlelia.android.ohwolvesxmas;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PreloadActivity extends Activity {
	LinearLayout mainLayout = null;
	RelativeLayout layout  = null;
	RelativeLayout layoutGame  = null;
	boolean endInit = false;	
	Thread welcomeThread = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	UtilActivity.setFullscreenMode(this);

        super.onCreate(savedInstanceState);    
        
        // The waiting thread polls Eula.isShowing, so the prompt opened here stops the countdown
        // for as long as it stays on screen.
        Eula.show(this);
        
        createLayout();
        
    	createThread();

    }
    
    /**
     * Runs from onCreate, and again from onResume after the user has left the app once the
     * earlier waiting thread has ended. Each call starts a new waiting thread.
     */
    private void createThread(){
    	Log.d("PreloadActivity::createLayout","createLayout::endInit="+endInit+" userLeaveHint="+userLeaveHint);
        	welcomeThread = new Thread() {
        	// Counts milliseconds only while the prompt is hidden, so leaving the loop takes six
        	// 250 ms steps without the prompt, which is at least 1.5 s.
        	int wait = 0;
 
        		@Override
        		public void run() {
        			try {
        				super.run();
        				while (wait < 1500) {
        					sleep(250);
        					if (!Eula.isShowing())
        						wait += 250;
        				}
        			} catch (Exception e) {
        				System.out.println("EXc=" + e);
        			} finally {
        				// Runs in finally, so the accept check and finish() still happen if sleep
        				// is interrupted.
        				boolean accept = Eula.isAccept(PreloadActivity.this);
        				if (accept) {
        					SoundManager.getInstance(PreloadActivity.this);
        					ScoreSQLiteHelper.initBD(PreloadActivity.this);
        					startActivity(new Intent(PreloadActivity.this,
        							Main.class));
        					endInit = true;
        					// Clearing the flag here keeps a later onResume from starting another
        					// waiting thread.
        					userLeaveHint=false;
        				}
        				// Called on both paths, so a rejected prompt closes this screen without
        				// starting Main.
        				finish();
        			}
        		}
        	};
        	welcomeThread.start();
    }
    
    private void createLayout(){
        mainLayout = new LinearLayout(this);     
        mainLayout.setGravity(Gravity.TOP);
    	mainLayout.setOrientation(LinearLayout.VERTICAL);
        addContentView(mainLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        layout = new RelativeLayout(this);
        layoutGame = new RelativeLayout(this);
       
        
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();
        int height = display.getHeight();
        
        Log.d("PreloadActivity::createLayout","width="+width+"height="+height);

        // The top strip's height scales with the screen width at 50 per 320. For example, a width
        // of 480 gives 75 px, and a height of 800 then leaves 725 px for layoutGame.
        int altoCalc = (width*50)/320;
        height = height-altoCalc;        
        Log.d("PreloadActivity::createLayout","width="+width+"height="+height);
        
        
        mainLayout.addView(layout,width,altoCalc);
        mainLayout.addView(layoutGame,width,height);
                   
        
        layoutGame.setBackgroundResource(R.drawable.bg_logo_snow);
        
        TextView textView = new TextView(this);

        
              
        textView.setTextSize(18.0f);
        textView.setTextColor(Color.WHITE);
        textView.setText(getString(R.string.loading));
        textView.setGravity(Gravity.BOTTOM);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/komiknd.ttf"));
        
		layoutGame.addView(textView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    boolean userLeaveHint=false;
    
    @Override
    public void onResume() {
    	Log.d("PreloadActivity::onResume","onResume");
    	// welcomeThread is always set by onCreate before this runs. A new thread starts only after
    	// the user has left the app and the earlier thread has ended.
    	if (userLeaveHint && !welcomeThread.isAlive())
    		createThread();
        super.onResume();
    }


    @Override
    public void onStop() {
    	Log.d("PreloadActivity::onStop","onStop");    	
        super.onStop();
    }


    @Override
    public void onPause() {
    	Log.d("PreloadActivity::onPause","onPause");    	
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	Log.d("PreloadActivity::onDestroy","onDestroy");
    	super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.d("PreloadActivity::onConfigurationChanged","onConfigurationChanged");
    	super.onConfigurationChanged(newConfig);  
    	// Requests portrait after every configuration change.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override
    public void onUserLeaveHint () {
    	Log.d("PreloadActivity::onUserLeaveHint","onUserLeaveHint");
    	userLeaveHint =true;
        super.onUserLeaveHint();
    }
    
     
	private long lastKey = System.currentTimeMillis();
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Presses within 250 ms of the last counted press are not logged.
		if (System.currentTimeMillis()-lastKey> 250) {	
			lastKey=System.currentTimeMillis();	
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.d(getClass().getName(),"PreloadActivity::back button pressed");
			}
			else if (keyCode == KeyEvent.KEYCODE_MENU) {
				Log.d(getClass().getName(),"PreloadActivity::menu button pressed");
			}
		}
	   
		// Returns true for every key, so the default back and menu handling does not run.
		return true;
	}
}
