/*
 * Drives the options screen through Host: setUp taps Options on the begin menu. Each test then
 * taps buttons or switches in the game view's button lists, fetched by field name through
 * Host.field, and checks toasts, Main's settings and the game's fields. The tests cover the
 * difficulty cycle with its grid, font and background, the background and sound switches, the
 * three help pages, and the local scores with their filter switches and submit dialog.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Options, help and local scores. */
public class OptionsTest extends AbstractGameTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts on the options screen; options() and endButtons() call Host.field each
		// time, so they return the lists as they stand after the latest tap.
		host.tapButton(Host.field(game, "buttonsBegin"), MyButton.OPTIONS);
	}

	private List<MyButton> options() throws Exception {
		return Host.field(game, "buttonsOptions");
	}

	/**
	 * The help and scores screens are tapped through buttonsEndLevel, not buttonsOptions.
	 */
	private List<MyButton> endButtons() throws Exception {
		return Host.field(game, "buttonsEndLevel");
	}

	@Test
	public void difficultyChangesGridFontAndBackgroundAndIsKept() throws Exception {
		// From Easy, one tap gives Hard (4 by 4), a second gives Nightmare (4 by 5), and a third
		// wraps back to Easy (3 by 3); each toast carries the grid size.
		host.tapSwitch(options(), MySwitchButton.DIFICULTAD);
		assertEquals("Difficulty:Hard Columns: 4 Rows: 4", ShadowToast.getTextOfLatestToast());
		assertEquals(GameView.DIFICULTAD_DIFICIL, host.main.getDificultad());
		// Kept so the test can show that Nightmare swaps in a different font object.
		Object font = game.getFontGame();
		host.tapSwitch(options(), MySwitchButton.DIFICULTAD);
		assertEquals("Difficulty:Nightmare Columns: 4 Rows: 5", ShadowToast.getTextOfLatestToast());
		assertNotSame(font, game.getFontGame());
		assertEquals(R.drawable.bg_nightmare, (int) Host.<Integer>field(game, "resBackground"));
		host.tapSwitch(options(), MySwitchButton.DIFICULTAD);
		assertEquals("Difficulty:Easy Columns: 3 Rows: 3", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bg_snow, (int) Host.<Integer>field(game, "resBackground"));
		// Back leaves options, and an arcade game then proves Easy was kept: 3 by 3 gives 9 tiles.
		host.key(KeyEvent.KEYCODE_BACK);
		host.play(MyButton.GAME_ARCADE);
		assertEquals(9, host.tiles().size());
		assertEquals(GameView.DIFICULTAD_FACIL, host.main.getDificultad());
	}

	@Test
	public void backgroundAndSoundSwitchesAreKept() throws Exception {
		host.tapSwitch(options(), MySwitchButton.BACKGROUND);
		assertEquals(GameView.FONDO_NO, host.main.getFondo());
		host.tapSwitch(options(), MySwitchButton.SONIDO);
		assertEquals(SoundManager.MUSICA_NO, host.main.getSonido());
		MyButton background = options().stream().filter(button -> button instanceof MySwitchButton
				&& button.getType() == MySwitchButton.BACKGROUND).findFirst().get();
		// A disabled switch must ignore the tap, so its valor stays FONDO_NO.
		background.setEnable(false);
		host.tapSwitch(options(), MySwitchButton.BACKGROUND);
		assertEquals(GameView.FONDO_NO, background.valor);
		host.tapButton(options(), MyButton.BACK);
		assertEquals(GameView.BEGIN, game.getState());
	}

	@Test
	public void helpHasThreePagesForwardAndBack() throws Exception {
		host.tapButton(options(), MyButton.HELP);
		assertEquals(GameView.HELP, game.getState());
		// From page 1, two Next taps reach page 3; a third leaves it at 3, the last page.
		host.tapButton(endButtons(), MyButton.NEXT_PAGE_HELP);
		host.tapButton(endButtons(), MyButton.NEXT_PAGE_HELP);
		assertEquals(3, (int) Host.<Integer>field(game, "pagHelp"));
		host.tapButton(endButtons(), MyButton.NEXT_PAGE_HELP);
		assertEquals(3, (int) Host.<Integer>field(game, "pagHelp"));
		// The Back button and the Back key each go one page back, 3 to 2 to 1; Back on page 1
		// returns to OPTIONS.
		host.tapButton(endButtons(), MyButton.BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, (int) Host.<Integer>field(game, "pagHelp"));
		host.tapButton(endButtons(), MyButton.BACK);
		assertEquals(GameView.OPTIONS, game.getState());
	}

	@Test
	public void localScoresWithTheirSwitchesAndSubmit() throws Exception {
		// Clears dialogs left by earlier tests, so the null check below means that Submit opened
		// nothing while the list was empty.
		ShadowAlertDialog.reset();
		host.tapButton(options(), MyButton.SCORES);
		assertEquals(GameView.SCORES, game.getState());
		assertTrue(game.listaScores.isEmpty());
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		int dif = game.getDificultad();
		// Scores for levels 3 and 5 in arcade at the current difficulty; the list holds
		// "level_score" entries, best first.
		ScoreSQLiteHelper.setScore(3, dif, GameView.GAME_ARCADE, 700);
		ScoreSQLiteHelper.setScore(5, dif, GameView.GAME_ARCADE, 900);
		// One tap of the mode switch lands on arcade and shows the two new scores.
		host.tapSwitch(endButtons(), MySwitchButton.GAMEMODE_SCORES);
		assertEquals(Arrays.asList("5_900", "3_700"), game.listaScores);
		// One difficulty tap shows a difficulty with no scores; four taps in all return to the
		// first difficulty and its list.
		host.tapSwitch(endButtons(), MySwitchButton.DIFICULTAD_SCORES);
		host.frame();
		assertTrue(game.listaScores.isEmpty());
		for (int i = 0; i < 3; i++) {
			host.tapSwitch(endButtons(), MySwitchButton.DIFICULTAD_SCORES);
		}
		host.frame();
		assertEquals(Arrays.asList("5_900", "3_700"), game.listaScores);

		// With scores shown, Submit opens a dialog whose first two items are the best entry's
		// level and score.
		host.tapButton(endButtons(), MyButton.SUBMIT_SCORE);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("Level: 5", items.getAdapter().getItem(0).toString());
		assertEquals("Score: 900", items.getAdapter().getItem(1).toString());
	}
}
