package net.garlelia.android.ohwolvesxmas;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class UtilActivity {
	
	public final static String KEY_FULLSCREEN_MODE = "fullscreen_mode";

	/** Establece si la aplicacion se ejecuta a pantalla completa. */
	public static void setFullscreenMode(Activity activity) {
		// Fullscreen is on when the preference has never been stored.
		boolean fullscreenMode = PreferenceManager.
				getDefaultSharedPreferences(activity).
				getBoolean(KEY_FULLSCREEN_MODE, true);
		
		// tomada configuracion de si la aplicacion sera a pantalla completa		
		if (fullscreenMode) {
			// solicitar indicador de progreso
			activity.requestWindowFeature(Window.FEATURE_PROGRESS);				
			// poner fullscreen flag
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// permitir que la ventana se extienda fuera de los limites de la pantalla
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
}
