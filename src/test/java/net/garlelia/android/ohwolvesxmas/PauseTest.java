/*
 * Checks the exit prompt. Back or Menu in a running game stops it (STOP, not running) and opens
 * "Exit game?". No resumes in START; Yes leaves to the begin menu from arcade, or to level
 * selection from survival. Leaving the app and returning through the Robolectric activity
 * controller must also stop the game and then ask.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back or Menu in a game, and leaving the app, ask "exit game?". */
public class PauseTest extends AbstractGameTest {
	/**
	 * Checks that the latest dialog is the exit prompt and is showing, presses the given button
	 * through Host, and checks that the dialog closed.
	 */
	private void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Exit game?", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		host.answerDialog(button);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backAsksAndNoResumesYesLeavesArcadeForTheMenu() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameView.STOP, game.getState());
		assertFalse(game.isRunning());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(GameView.START, game.getState());
		assertTrue(game.isRunning());
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameView.STOP, game.getState());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(GameView.BEGIN, game.getState());
	}

	@Test
	public void yesLeavesSurvivalForLevelSelection() throws Exception {
		host.play(MyButton.GAME_SURVIVE);
		host.tapButton(Host.field(game, "buttonsLevel"), MyButton.SELECT_LEVEL);
		host.key(KeyEvent.KEYCODE_BACK);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes from survival goes to SELECT_LEVEL rather than BEGIN.
		assertEquals(GameView.SELECT_LEVEL, game.getState());
	}

	@Test
	public void leavingTheAppPausesAndReturningAsks() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		SoundManager.playMusic();
		// The activity runs through userLeaving, pause and stop, then the surface is hidden; the
		// return takes restart, start and resume, then shows the surface again.
		host.mainController.userLeaving().pause().stop();
		host.hideSurface();
		assertEquals(GameView.STOP, game.getState());
		assertFalse(game.isRunning());
		// Reset so that answer() reads the dialog opened on return, not an older one.
		ShadowAlertDialog.reset();
		host.mainController.restart().start().resume();
		host.showSurface();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(GameView.START, game.getState());
		assertTrue(game.isRunning());
	}
}
