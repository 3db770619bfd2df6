/*
 * Tests the launch path from the PreloadActivity splash, with a fresh Host for each test; Main
 * opens only when a test calls start. Accepting the licence finishes the splash, opens Main at
 * BEGIN and stores the acceptance, so a second launch shows no dialog. Leaving and coming back
 * during the splash still yields a single Main intent. Refusing finishes the splash, sends no
 * intent and stores nothing.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class LaunchTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.finish();
	}

	@Test
	public void acceptOpensMainAtTheMenuAndIsRemembered() throws Exception {
		host.start();
		assertTrue(host.preload.isFinishing());
		assertEquals(GameView.BEGIN, host.gameView.getState());
		assertTrue(Eula.isAccept(host.main));
		// Clears the recorded dialogs, so the null check sees only what the second launch shows.
		ShadowAlertDialog.reset();
		host.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeAndBackDuringTheSplashOpensMainOnce() throws Exception {
		host.launch();
		// Acts out pressing Home and returning: userLeaving, pause, stop, restart and resume, all
		// before the licence is answered.
		host.preloadController.userLeaving().pause().stop().restart().resume();
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(host.waitForStartedActivity(5000));
		// A second wait of 1 s finds no further intent, so Main is started once only.
		assertNull(host.waitForStartedActivity(1000));
	}

	@Test
	public void refuseClosesTheSplashWithoutMain() throws Exception {
		host.launch();
		host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		long end = System.currentTimeMillis() + 5000;
		// Polls real time for up to 5 s until the splash reports that it is finishing.
		while (!host.preload.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue(host.preload.isFinishing());
		assertNull(host.waitForStartedActivity(300));
		assertFalse(Eula.isAccept(host.preload));
	}
}
