package net.garlelia.android.ohwolvesxmas;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game with Robolectric as its host: the launcher opens the splash, the licence is
 * accepted, Main opens at the menu. Writes target/splash.png and target/menu.png.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StartExample {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.launch();
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		View splash = host.preload.getWindow().getDecorView();
		Bitmap splashScreen = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(),
				Bitmap.Config.ARGB_8888);
		splash.draw(new Canvas(splashScreen));
		write(splashScreen, "target/splash.png");

		Intent intent = host.waitForStartedActivity(5000);
		host.main = Robolectric.buildActivity(Main.class, intent).setup().get();
		host.gameView = host.main.gameView;
		host.showSurface();
		write(host.frame(), "target/menu.png");
		host.hideSurface();
	}

	private static void write(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
