/*
 * Sends score requests to a remote server in the background and shows a blocking progress dialog
 * until they finish. The type given to the constructor picks one of three calls: fetch a page of
 * scores, fetch the page count, or submit a score. The Integer parameters are read in a different
 * order by each call. Each call reports 0.5 once the response arrives and 1 once it is parsed.
 * onPostExecute passes the JSONArray result to the matching GameView method and restarts the game
 * loop, which the constructor stopped.
 */
package net.garlelia.android.ohwolvesxmas;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TareaAsyncSQL extends AsyncTask<Integer, Float, JSONArray>{
	public static final int GET_SCORES = 0;
	public static final int GET_NUM_PAGES = 1;
	public static final int SUBMIT_SCORE = 2;
	/**
	 * A system property can replace the server base; each request appends a script name to it, so
	 * the value must end with a slash.
	 */
	public static final String URL_BASE = System.getProperty("ohwolvesxmas.url_base", "http://gamescores.example/");
	
	private GameView gameView;
	private ProgressDialog dialog;
	private int type=0;
	
	public TareaAsyncSQL(GameView activity, int type){
		this.gameView = activity;
		this.type = type;
		// Pauses the game loop while the request runs; onPostExecute restarts it.
		this.gameView.stop();
		dialog = new ProgressDialog(this.gameView.getContext());
		if(type==GET_SCORES) dialog.setMessage(gameView.getString(R.string.getting_scores)+"..."); 
		else if(type==GET_NUM_PAGES) dialog.setMessage(gameView.getString(R.string.getting_num_pages)+"..."); 
		else if(type==SUBMIT_SCORE) dialog.setMessage(gameView.getString(R.string.send_score)+"..."); 
		dialog.setTitle(R.string.progress);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		// The dialog cannot be dismissed by the user and shows a bar from 0 to 100, set in
		// onPreExecute.
		dialog.setCancelable(false); 
	}
	@Override
	protected void onPreExecute () {
		dialog.setProgress(0);
		dialog.setMax(100);
        dialog.show();
	}
	@Override
	protected JSONArray doInBackground(Integer... params) {
		JSONArray jArray = new JSONArray();
		try {
			// For scores, the server array is returned as is; for the other two types, the single
			// response object is wrapped as element 0.
			if(type==GET_SCORES) jArray = getScoresMysql(params);
			else if(type==GET_NUM_PAGES){
				JSONObject jsonObject = getDetPaginacion(params);
				jArray.put(jsonObject);
			}else if(type==SUBMIT_SCORE){
				JSONObject jsonObject = submitScore(params);
				jArray.put(jsonObject);
			}
		} catch (IOException e) {
			// On a network error, an object with a "msg" error text is added to the array, which
			// at this point holds nothing from the server.
			jArray.put(UtilJSON.createJSONObject("msg", gameView.getString(R.string.error_cnx)));
			publishProgress(1f);
		} catch (JSONException e) {
			// A parse failure discards any partial result and returns only the parsing error
			// message.
			jArray = new JSONArray();
			jArray.put(UtilJSON.createJSONObject("msg", gameView.getString(R.string.error_parsing)));
			publishProgress(1f);
		}
		return jArray;
	}
	@Override
	protected void onProgressUpdate(Float... valores) {
		// The fraction maps onto the 0 to 100 bar; 0.5 becomes 50.
		int p = Math.round(100*valores[0]);
		dialog.setProgress(p);
	}
	@Override
	protected void onPostExecute(JSONArray jArray) {
		dialog.dismiss();
		if(type==GET_SCORES) gameView.setHitscores(jArray);
		else if(type==GET_NUM_PAGES){
			int numPags=-1;
	        // The page count stays at -1 when element 0 has no total_pags, as after an error.
	        String strNumPags =UtilJSON.getString(jArray, 0, "total_pags"); 
	        if(strNumPags!=null) numPags = Integer.parseInt(strNumPags);
			gameView.setTotalPaginasScores(numPags);
		}else if(type==SUBMIT_SCORE){
			gameView.submitScoreFinish(jArray);
		}
		// Runs after every request type and outcome, so the game always resumes once the dialog
		// closes.
		gameView.startGameLoopThread();
	}
	
	protected JSONArray getScoresMysql(Integer... params) throws IOException, JSONException{
		
	    HttpClient httpclient = new DefaultHttpClient();
	    // Parameters are read as page, game code, game mode and difficulty, and sent in the query
	    // string of a POST with no body.
	    StringBuilder url = new StringBuilder(URL_BASE).append("selectPag.php")
	    .append("?pagina=").append(params[0])
	    .append("&gamecode=").append(params[1])
	    .append("&gamemode=").append(params[2])
	    .append("&difficulty=").append(params[3]);
	    
	    HttpPost httppost = new HttpPost(url.toString());
	    
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		
		publishProgress(0.5f);
		
		// Reads the reply as ISO-8859-1 in 8-character buffered chunks and rejoins the lines with
		// newlines before JSON parsing.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			// Closes the stream even if reading fails; the exception still reaches doInBackground.
			is.close();
		}
		String result=sb.toString();
		Log.d("TareaAsyncSQL::getScoresMysql", "result: "+ result);
		JSONArray jArray = new JSONArray(result);
		Log.d("TareaAsyncSQL::getScoresMysql", "jArray::"+ jArray);
		
		publishProgress(1f);
		
		return jArray;
	}
	protected JSONObject getDetPaginacion(Integer... params) throws IOException, JSONException{
  	    // Unlike the other two calls, this one sends game code, game mode and difficulty as a
  	    // form-encoded body, in that parameter order.
  	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
    	nameValuePairs.add(new BasicNameValuePair("gamecode", params[0]+""));
    	nameValuePairs.add(new BasicNameValuePair("gamemode", params[1]+""));
    	nameValuePairs.add(new BasicNameValuePair("difficulty", params[2]+""));
  	    
  	    HttpClient httpclient = new DefaultHttpClient();
  	    HttpPost httppost = new HttpPost(URL_BASE+"detpaginacion.php");
  	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
  	    
  	    HttpResponse response = httpclient.execute(httppost);
  	    HttpEntity entity = response.getEntity();
  	    InputStream is = entity.getContent();
  	    
  	    publishProgress(0.5f);
  	    
  	    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} finally {
			is.close();
		}
		String result=sb.toString();
		
		publishProgress(1f);
		
		return new JSONObject(result);
	}
	protected JSONObject submitScore(Integer... params) throws IOException, JSONException{
		// Parameters are read as level, game code, game mode, difficulty and score.
		int level = params[0];
		int gamecode = params[1];
		int gamemode = params[2];
		int difficulty = params[3];
		int score = params[4];
		String user = gameView.getNickname();
		JSONObject json_object;
		// With no nickname, no request is sent and a "msg" object with the missing-nickname text
		// is returned.
		if(user!=null){
  	    	// For example, score 100, level 2, difficulty 1 and mode 0 give (100+4) * (6+4+2) =
  	    	// 1248, which is sent as the check field.
  	    	int check = ((score+level*2)*((level+1)*2+(difficulty+1)*2+(gamemode+1)*2));
  	    	
    		HttpClient httpclient = new DefaultHttpClient();
    		
    		// The nickname is URL-encoded as UTF-8; the other fields are integers and go into the
    		// query string unencoded.
    		StringBuilder sb = new StringBuilder(URL_BASE).append("insertScore.php")
    		.append("?level=").append(level)
    		.append("&gamecode=").append(gamecode)
    		.append("&gamemode=").append(gamemode)
    		.append("&difficulty=").append(difficulty)
    		.append("&user=").append(URLEncoder.encode(user, "UTF-8"))
    		.append("&score=").append(score)
    		.append("&check=").append(check);
    		
    		HttpPost httppost = new HttpPost(sb.toString());
    		    		
    		HttpResponse response = httpclient.execute(httppost);
    		HttpEntity entity = response.getEntity();
    		InputStream is = entity.getContent();
    		
    		publishProgress(0.5f); 
    		
    		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
    		sb = new StringBuilder();
    		String line = null;
    		try {
    			while ((line = reader.readLine()) != null) {
    				sb.append(line + "\n");
    			}
    		} finally {
    			is.close();
    		}
    		String result=sb.toString();
    		
    		json_object = new JSONObject(result);
    		
    		publishProgress(1f); 
  	    }else{
  	    	json_object = UtilJSON.createJSONObject("msg",gameView.getString(R.string.error_missing_nickname));
  	    }
		return json_object;
	}	
}
