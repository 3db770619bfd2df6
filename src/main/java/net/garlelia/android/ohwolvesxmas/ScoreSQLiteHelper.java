package net.garlelia.android.ohwolvesxmas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one score per (nivel, dificultad, modo). Every static method below uses sdbh, so initBD
 * must have run first.
 */
public class ScoreSQLiteHelper extends SQLiteOpenHelper {

	static ScoreSQLiteHelper sdbh = null;
	static String[] campos = new String[]{"nivel","dificultad","modo","score"};
	
	/**
	 * The primary key allows only one row per level, difficulty and mode.
	 */
	String sqlCreate = "CREATE TABLE Scores (nivel INTEGER NOT NULL , dificultad INTEGER NOT NULL , modo INTEGER NOT NULL ,score INTEGER, PRIMARY KEY (nivel, dificultad, modo))"; 
	
	public ScoreSQLiteHelper(Context contexto, String nombre,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Se ejecuta la sentencia SQL de creación de la tabla
        db.execSQL(sqlCreate);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        //Se elimina la tabla de puntuaciones si existe
        db.execSQL("DROP TABLE IF EXISTS Scores");
 
        //Se crea la tabla de puntuaciones
        db.execSQL(sqlCreate);
    }
    
    /**
     * Synchronized so that concurrent callers share one instance. Only the context from the first
     * call is kept.
     */
    private synchronized static ScoreSQLiteHelper getInstance(Context ctx){
    	//Creamos la instancia única del helper
    	if (sdbh == null){
    		sdbh = new ScoreSQLiteHelper(ctx, "DBScores", null, 1);
    	}
    	return sdbh;
    }
    
    public static void initBD(Context ctx) {
    	ScoreSQLiteHelper.getInstance(ctx);   	
    }
    
    /**
     * Returns true if the table holds at least one row of any kind.
     */
    public static boolean hayDatos(ScoreSQLiteHelper sdbh){
    	boolean hayDatos = false;
		SQLiteDatabase db = sdbh.getReadableDatabase();
		Cursor c = db.query("Scores", campos, null, null, null, null, null);
		 //Nos aseguramos de que existe al menos un registro
		if(c.moveToFirst()){
			hayDatos=true;
		}
		c.close();
		db.close();
		return hayDatos;
    }
	/**
	 * Seeds levels 1 to 5 with difficulty 0, mode 0 and score 0. This only happens when the table
	 * is empty, so repeated calls add nothing.
	 */
	public static void insertScoresInit() {
		
		if (!hayDatos(sdbh)){
			SQLiteDatabase db = sdbh.getWritableDatabase();
			//Si hemos abierto correctamente la base de datos
			if(db != null){
				//Insertamos 5 registros iniciales
				for(int i=1; i<=5; i++){
					//Generamos los datos
					int nivel = i;
					int dificultad = 0;
					int modo = 0;
					int score = 0;
				 
					//Insertamos los datos en la tabla Scores
					db.execSQL("INSERT INTO Scores (nivel, dificultad, modo, score) " +
							   "VALUES ("+nivel+", "+dificultad+", "+modo+", "+score+")");
				}			
				db.close();
			}
		}		
	}

	/**
	 * Returns at most 10 rows, sorted by mode, then difficulty, then level, all descending. Each
	 * entry is the mode name, difficulty, level and score joined by "_".
	 */
	private static List<String> getDBScores() {
		int i = 0;
		SQLiteDatabase db = sdbh.getReadableDatabase();
		
		Cursor c = db.query("Scores", campos, null, null, null, null, "modo DESC, dificultad DESC, nivel DESC");
		List<String> lista = new ArrayList<String>();
		//Nos aseguramos de que existe al menos un registro
		if(c.moveToFirst()){		
			do{
				int nivel = c.getInt(0);
				int dificultad = c.getInt(1);
				int modo = c.getInt(2);
				String strGameMode = GameView.getNameGameMode(modo);
				int score = c.getInt(3);
				
				String text = strGameMode+"_"+dificultad+"_"+nivel+"_"+score;
				i++;
				lista.add(text);
			}while(c.moveToNext() && i<10);
		}		 
		//Cerramos el cursor
		c.close();
		db.close();
		
		return lista;
	}
	public static List<String> getDBScores(int modo, int dificultad){
		return getDBScores(modo, dificultad, false);
	}
	/**
	 * Returns "nivel_score" for the highest level stored for this difficulty and mode, for example
	 * "4_320". Returns null when there is no row.
	 */
	public static String getDBBestScores(int modo, int dificultad){		
		// The order here must match the placeholders in the query: dificultad first, then modo.
		String[] args = new String[] {""+dificultad,""+modo};
		SQLiteDatabase db = sdbh.getReadableDatabase();			
		Cursor c = db.query("Scores", campos, "dificultad=? AND modo=?", args, null, null, "nivel DESC");
		String bestScore = null;
		//Nos aseguramos de que existe al menos un registro
		if(c.moveToFirst()){		
				int nivel = c.getInt(0);
				int score = c.getInt(3);			
				bestScore = nivel+"_"+score;
		}		 
		//Cerramos el cursor
		c.close();
		db.close();
		
		return bestScore;
	}
	/**
	 * Returns at most 10 entries of "nivel_score", for example "2_450". Levels are ascending
	 * unless bDesc is set. The list is empty when there are no rows.
	 */
	public static List<String> getDBScores(int modo, int dificultad, boolean bDesc){
		
		String[] args = new String[] {""+dificultad,""+modo};
		int i = 0;
		SQLiteDatabase db = sdbh.getReadableDatabase();
		
		Cursor c;
		if (!bDesc){
			c = db.query("Scores", campos, "dificultad=? AND modo=?", args, null, null, "nivel ASC");
		}
		else{
			c = db.query("Scores", campos, "dificultad=? AND modo=?", args, null, null, "nivel DESC");
		}
		List<String> lista = new ArrayList<String>();
		//Nos aseguramos de que existe al menos un registro
		if(c.moveToFirst()){		
			do{
				int nivel = c.getInt(0);
				int score = c.getInt(3);			
				String text = nivel+"_"+score;
				i++;
				lista.add(text);
			}while(c.moveToNext() && i<10);
		}		 
		//Cerramos el cursor
		c.close();
		db.close();
		
		return lista;
	}
	public static int getScore(int nivel, int dificultad, int modo){
		// Stays -1 when no score is stored for this level, difficulty and mode.
		int score = -1;
		String[] args = new String[] {""+nivel,""+dificultad,""+modo};
		SQLiteDatabase db = sdbh.getReadableDatabase();
		
		Cursor c = db.query("Scores", campos, "nivel=? AND dificultad=? AND modo=?", args, null, null, null);
		if(c.moveToFirst()){
			score = c.getInt(3);
		}
		//Cerramos el cursor
		c.close();
		db.close();
		
		return score;
	}

	/**
	 * The old row is deleted first, because the primary key would reject a second row with the
	 * same triple.
	 */
	public static void setScore(int nivel, int dificultad, int modo, int score) {
		
		String[] args = new String[] {""+nivel,""+dificultad,""+modo};
		//Obtenemos la base de datos en modo escritura
		SQLiteDatabase db = sdbh.getWritableDatabase();
				
		//Eliminamos el registro existente para ese nivel, dificultad y modo
		db.delete("Scores", "nivel=? AND dificultad=? AND modo=?", args);
		
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("nivel", nivel);
		nuevoRegistro.put("dificultad", dificultad);
		nuevoRegistro.put("modo", modo);
		nuevoRegistro.put("score", score);
		db.insert("Scores", null, nuevoRegistro);
		
		//Cerramos la base de datos
		db.close();	
	}
}
