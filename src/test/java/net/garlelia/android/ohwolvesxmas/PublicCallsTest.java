/*
 * Checks where the ad strip sits in Main's layout, and calls Main, StartAsyncGameView and
 * ScoreSQLiteHelper directly: the nickname dialog, the progress dialog, a new game view built in
 * the background, and seeding of the score table. Background work is waited for by sleeping and
 * letting Host run pending tasks until a deadline.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad strip, and the public calls that nothing in the app calls yet. */
public class PublicCallsTest extends AbstractGameTest {
	private Main main;

	@Before
	public void setUp() throws Exception {
		main = host.main;
	}

	@Test
	public void theAdStripSitsAboveTheGame() {
		assertSame(main.layout, main.adView.getParent());
		// The strip is 50 high for a 320 width, scaled to a 480 width: 480 * 50 / 320 = 75 pixels.
		// The game view starts right below it.
		assertEquals(480 * 50 / 320, main.layout.getHeight());
		assertEquals(main.layout.getHeight(), game.getTop() + main.layoutGame.getTop());
	}

	@Test
	public void dialogNicknameChangesTheNickname() {
		assertEquals("player1", main.getNickname());
		main.dialogNickname();
		EditText input = (EditText) org.robolectric.Shadows.shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The spaces round the name must be trimmed before it is kept and shown in the toast.
		input.setText(" santa ");
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("santa", main.getNickname());
		assertEquals("santa", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createProgressDialogCountsToAHundred() throws Exception {
		main.createProgressDialog();
		assertTrue(main.progressDialog.isShowing());
		// Waits up to 15 seconds for the dialog to count to 100 and close; host.idle() lets posted
		// work run between sleeps.
		long end = System.currentTimeMillis() + 15000;
		while (main.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			host.idle();
		}
		assertFalse(main.progressDialog.isShowing());
		assertEquals(100, main.progressDialog.getProgress());
	}

	@Test
	public void startAsyncGameViewHandsANewGameViewToMain() throws Exception {
		GameView first = main.gameView;
		new StartAsyncGameView(main).execute();
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds for the task to swap in a new view, which must end up inside
		// layoutGame.
		while (main.gameView == first && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			host.idle();
		}
		assertNotSame(first, main.gameView);
		assertSame(main.layoutGame, main.gameView.getParent());
	}

	@Test
	public void insertScoresInitSeedsLevelsOneToFiveOnce() {
		// After two calls there is still just one zero score for each of levels 1 to 5, in
		// survival at Easy.
		ScoreSQLiteHelper.insertScoresInit();
		ScoreSQLiteHelper.insertScoresInit();
		assertEquals(java.util.Arrays.asList("1_0", "2_0", "3_0", "4_0", "5_0"),
				ScoreSQLiteHelper.getDBScores(GameView.GAME_SURVIVE, GameView.DIFICULTAD_FACIL));
		assertFalse(ScoreSQLiteHelper.hayDatos(new ScoreSQLiteHelper(main, "DBScores", null, 2)));
	}
}
