/*
 * Tests online scores against ScoreServerHost, which is started before and stopped after each
 * test. Scores are sent either through startAsyncSubmitScore or through the SUBMIT_SCORE dialog.
 * Each request shows a progress dialog, and Host.waitForServer idles until it closes. Lists are
 * read from the game's private hitscores JSONArray, whose entries carry score, user, level, id and
 * total_pags. Paging and the mode and difficulty switches reload that array.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Online highscores and score submission, against the score server's stand-in. */
public class OnlineScoresTest extends AbstractGameTest {
	@Before
	public void setUp() throws Exception {
		ScoreServerHost.start();
	}

	@After
	public void tearDown() throws Exception {
		ScoreServerHost.stop();
	}

	private List<MyButton> endButtons() throws Exception {
		return Host.field(game, "buttonsEndLevel");
	}

	private JSONArray hitscores() throws Exception {
		return Host.field(game, "hitscores");
	}

	/**
	 * Right after the tap the latest dialog must be the progress dialog. The HITSCORES state is
	 * checked only once the answer is in.
	 */
	private void openOnlineScores() throws Exception {
		host.tapButton(Host.field(game, "buttonsBegin"), MyButton.OPTIONS);
		host.tapButton(Host.field(game, "buttonsOptions"), MyButton.HITSCORES);
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		host.waitForServer();
		assertEquals(GameView.HITSCORES, game.getState());
	}

	/** Answers the submit dialog with the nickname. */
	private void submitAs(String nickname) throws Exception {
		// The submit dialog's view is an EditText; its text is set before the positive button is
		// pressed.
		EditText input = (EditText) org.robolectric.Shadows.shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText(nickname);
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void onlineScoresPageThroughAndReloadWithTheSwitches() throws Exception {
		int dif = game.getDificultad();
		// Eleven survival scores, 100 to 1100 for levels 1 to 11, each waited for before the next
		// is sent.
		for (int i = 1; i <= 11; i++) {
			game.startAsyncSubmitScore(i, GameView.GAME_SURVIVE, dif, 100 * i);
			host.waitForServer();
		}
		openOnlineScores();
		assertEquals(11, hitscores().length());
		assertEquals(1100, hitscores().getJSONObject(0).getInt("score"));
		// The entry at index 10 reports two pages in total, so NEXT_PAGE_SCORES starts enabled.
		assertEquals(2, hitscores().getJSONObject(10).getInt("total_pags"));
		assertTrue(endButtonEnabled(MyButton.NEXT_PAGE_SCORES));

		host.tapButton(endButtons(), MyButton.NEXT_PAGE_SCORES);
		host.waitForServer();
		assertEquals(2, hitscores().length());
		assertEquals(100, hitscores().getJSONObject(0).getInt("score"));
		assertFalse(endButtonEnabled(MyButton.NEXT_PAGE_SCORES));
		// Back on page two loads page one again, with its 11 entries.
		host.key(KeyEvent.KEYCODE_BACK);
		host.waitForServer();
		assertEquals(11, hitscores().length());

		host.tapSwitch(endButtons(), MySwitchButton.GAMEMODE_SCORES);
		host.waitForServer();
		// No scores were sent for the other mode, nor for the other difficulty afterwards, and
		// each of these lists starts with an entry whose id is -1.
		assertEquals(-1, hitscores().getJSONObject(0).getInt("id"));
		host.tapSwitch(endButtons(), MySwitchButton.GAMEMODE_SCORES);
		host.waitForServer();
		host.tapSwitch(endButtons(), MySwitchButton.DIFICULTAD_SCORES);
		host.waitForServer();
		assertEquals(-1, hitscores().getJSONObject(0).getInt("id"));
	}

	/**
	 * Gives false as well when no button of the type exists.
	 */
	private boolean endButtonEnabled(int type) throws Exception {
		for (MyButton button : endButtons()) {
			if (button.getType() == type) {
				return button.isEnable();
			}
		}
		return false;
	}

	@Test
	public void noServerShowsTheConnectionError() throws Exception {
		// Stopping the server first makes the request fail. openOnlineScores still ends in
		// HITSCORES, with the error message stored.
		ScoreServerHost.stop();
		openOnlineScores();
		assertEquals("Connection error", Host.field(game, "msgScores"));
	}

	@Test
	public void aWonRecordIsSubmittedAndListedOnline() throws Exception {
		host.play(MyButton.GAME_SURVIVE);
		host.tapButton(Host.field(game, "buttonsLevel"), MyButton.SELECT_LEVEL);
		host.wolves().clear();
		host.fetchTheKeyAndGoHome();
		host.frames(2);
		int score = host.score();
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		// An empty nickname and an 11-character one are both turned away with nick_error.
		// SUBMIT_SCORE must be tapped again before each new try.
		submitAs("");
		assertEquals(host.main.getString(R.string.nick_error), ShadowToast.getTextOfLatestToast());
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		submitAs("elevenchars");
		assertEquals(host.main.getString(R.string.nick_error), ShadowToast.getTextOfLatestToast());
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		submitAs("santa");
		host.waitForServer();
		assertEquals("Score saved for santa", ShadowToast.getTextOfLatestToast());

		// BACK leaves the end screen for the menu, where openOnlineScores begins with
		// buttonsBegin.
		host.tapButton(endButtons(), MyButton.BACK);
		openOnlineScores();
		assertEquals("santa", hitscores().getJSONObject(0).getString("user"));
		assertEquals(score, hitscores().getJSONObject(0).getInt("score"));
		assertEquals(1, hitscores().getJSONObject(0).getInt("level"));
	}

	@Test
	public void localScoresSubmitTheBestOne() throws Exception {
		// A local level 4 record of 1234 is the one the local scores screen sends with
		// SUBMIT_SCORE.
		ScoreSQLiteHelper.setScore(4, game.getDificultad(), GameView.GAME_SURVIVE, 1234);
		host.tapButton(Host.field(game, "buttonsBegin"), MyButton.OPTIONS);
		host.tapButton(Host.field(game, "buttonsOptions"), MyButton.SCORES);
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		submitAs("rudolph");
		host.waitForServer();
		assertEquals("Score saved for rudolph", ShadowToast.getTextOfLatestToast());
		// BACK from local scores returns to the options, so HITSCORES is tapped there directly.
		host.tapButton(endButtons(), MyButton.BACK);
		host.tapButton(Host.field(game, "buttonsOptions"), MyButton.HITSCORES);
		host.waitForServer();
		assertEquals(1234, hitscores().getJSONObject(0).getInt("score"));
	}
}
