/*
 * Runs start-up work off the UI thread: it builds the sound manager and the score database, and
 * reports progress twice. The first progress update builds the GameView on the UI thread, and on
 * completion that view goes to the activity.
 */
package net.garlelia.android.ohwolvesxmas;

import android.os.AsyncTask;

public class StartAsyncGameView extends AsyncTask<Integer, Float, GameView>{
	public static final int GET_GAMEVIEW = 0;
	
	private Main activity;
	private GameView gameView=null;
	
	public StartAsyncGameView(Main act){
		this.activity = act;
	}
	@Override
	protected void onPreExecute() {
	}
	@Override
	protected GameView doInBackground(Integer... params) {
		SoundManager.getInstance(activity); //Sonido
		publishProgress(0.5f); 
		ScoreSQLiteHelper.initBD(activity);	
		publishProgress(1f);
		return gameView;
	}
	@Override
	protected void onProgressUpdate(Float... valores) {
		// The null check makes only the first of the two progress updates create the view.
		if(this.gameView==null) this.gameView = new GameView(activity);
	}
	@Override 
	protected void onPostExecute(GameView result) {
		activity.setGameView(this.gameView);
	}
}
