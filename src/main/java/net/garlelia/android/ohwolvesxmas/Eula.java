/*
 * Shows a licence dialog that can't be cancelled, with its text read from the EULA asset, unless
 * the accepted flag is already set in the private "eula" preferences. Accept writes that flag and
 * then clears the showing flag. Refuse only clears the showing flag, so the next call to show
 * builds the dialog again. The static showing flag is shared by every caller and reads true from
 * just before the dialog appears until either button is pressed.
 */
package net.garlelia.android.ohwolvesxmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Licence agreement shown at start-up until the user accepts it. The answer is kept in the
 * preferences, so once accepted the dialog is not shown again.
 */
public class Eula {
	private static final String ASSET_EULA = "EULA";
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Static, so it stays the same across activities; only show and the two button listeners
	 * change it.
	 */
	private static boolean showing = false;

	public static void show(final Activity activity) {
		if (isAccept(activity)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		// Back or a touch outside can't dismiss the dialog, so one of the two listeners always
		// runs and resets showing.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes before returning, so an isAccept call right after this already
				// reads true.
				getPreferences(activity).edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
				showing = false;
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showing = false;
			}
		});
		builder.setMessage(readEula(activity));
		showing = true;
		builder.show();
	}

	public static boolean isShowing() {
		return showing;
	}

	public static boolean isAccept(Context context) {
		return getPreferences(context).getBoolean(PREFERENCE_EULA_ACCEPTED, false);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
	}

	private static CharSequence readEula(Activity activity) {
		try (InputStream in = activity.getAssets().open(ASSET_EULA)) {
			// "\\A" matches only the start of input, so the first token is the whole asset.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			// A missing asset leaves the message empty instead of stopping show.
			return "";
		}
	}
}
