/*
 * Drives a level to its end through Host and checks what the game keeps and offers. Survival or
 * arcade is started, the wolves are cleared, and the pig fetches the key and walks home. One more
 * frame settles the result. A loss is forced instead by setting one life and putting a wolf on the
 * pig. Records are read back through ScoreSQLiteHelper at the current difficulty. The end buttons
 * are read after a further frame has been drawn past the change of state.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Winning at the house with the key, and losing the last life. */
public class EndLevelTest extends AbstractGameTest {
	/**
	 * Taps the first SELECT_LEVEL button. The tests then read the level 1 record, so this starts
	 * level one. The cleared wolves list leaves the pig alone on its way.
	 */
	private void playSurvivalLevelOne() throws Exception {
		host.play(MyButton.GAME_SURVIVE);
		host.tapButton(Host.field(game, "buttonsLevel"), MyButton.SELECT_LEVEL);
		host.wolves().clear();
	}

	/**
	 * Only enabled buttons count, so a disabled SUBMIT_SCORE or START_NEXT_LEVEL doesn't show up
	 * here.
	 */
	private List<Integer> endButtons() throws Exception {
		List<Integer> types = new ArrayList<Integer>();
		for (MyButton button : Host.<List<MyButton>>field(game, "buttonsEndLevel")) {
			if (button.isEnable()) {
				types.add(button.getType());
			}
		}
		return types;
	}

	@Test
	public void survivalWinKeepsTheRecordAndOffersItsButtons() throws Exception {
		playSurvivalLevelOne();
		host.fetchTheKeyAndGoHome();
		// The record is expected one below the score read before the last frame: a score of 1200
		// read here must be stored as 1199.
		int expected = host.score() - 1;
		host.frame();
		assertEquals(GameView.YOU_WIN, game.getState());
		assertTrue(Host.<Boolean>field(game, "newRecord"));
		assertEquals(expected, ScoreSQLiteHelper.getScore(1, game.getDificultad(), GameView.GAME_SURVIVE));
		host.frame();
		// Both sides are sorted, so the comparison ignores the order of the buttons in the list.
		assertEquals(sorted(java.util.Arrays.asList(MyButton.BACK, MyButton.RETRY, MyButton.SUBMIT_SCORE,
				MyButton.START_NEXT_LEVEL)), sorted(endButtons()));
		host.tapButton(Host.field(game, "buttonsEndLevel"), MyButton.START_NEXT_LEVEL);
		assertEquals(GameView.START, game.getState());
		assertEquals(2, game.getLevel());
	}

	/**
	 * Copies first, so an Arrays.asList argument is never sorted in place.
	 */
	private static List<Integer> sorted(List<Integer> list) {
		list = new ArrayList<Integer>(list);
		java.util.Collections.sort(list);
		return list;
	}

	@Test
	public void aRecordIsKeptOnlyWhenStrictlyBetter() throws Exception {
		playSurvivalLevelOne();
		host.fetchTheKeyAndGoHome();
		int dif = game.getDificultad();
		// Stores exactly the record this win would set. An equal score then doesn't count as new,
		// and SUBMIT_SCORE stays disabled.
		ScoreSQLiteHelper.setScore(1, dif, GameView.GAME_SURVIVE, host.score() - 1);
		host.frames(2);
		assertFalse(Host.<Boolean>field(game, "newRecord"));
		assertFalse(endButtons().contains(MyButton.SUBMIT_SCORE));

		host.tapButton(Host.field(game, "buttonsEndLevel"), MyButton.RETRY);
		host.wolves().clear();
		host.fetchTheKeyAndGoHome();
		// This time the stored record is two below the score, so the win's score minus one beats
		// it by one point and replaces it.
		ScoreSQLiteHelper.setScore(1, dif, GameView.GAME_SURVIVE, host.score() - 2);
		int expected = host.score() - 1;
		host.frame();
		assertTrue(Host.<Boolean>field(game, "newRecord"));
		assertEquals(expected, ScoreSQLiteHelper.getScore(1, dif, GameView.GAME_SURVIVE));
	}

	@Test
	public void arcadeGoesOnToTheNextLevelWithItsLives() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		host.wolves().clear();
		host.fetchTheKeyAndGoHome();
		host.frame();
		assertEquals(GameView.START, game.getState());
		assertEquals(2, game.getLevel());
		assertEquals(5, game.getGood().getLives());
		assertTrue(ScoreSQLiteHelper.getScore(1, game.getDificultad(), GameView.GAME_ARCADE) > 0);
	}

	/**
	 * Sets the pig to its last life in the first gap below the top edge, half a gap in from the
	 * left, and puts a wolf on it. Two frames are enough to reach YOU_LOSE.
	 */
	private void lastLifeLost() throws Exception {
		host.wolves().clear();
		host.frames(30);
		GoodSprite pig = game.getGood();
		pig.setLives(1);
		host.placePig(game.getWidthBetweenTiles() / 2, GameView.gethMin() + game.getHeightBetweenTiles() / 2);
		host.wolfOnThePig();
		host.frames(2);
		assertEquals(GameView.YOU_LOSE, game.getState());
	}

	@Test
	public void survivalLossOffersRetryAndBack() throws Exception {
		playSurvivalLevelOne();
		lastLifeLost();
		host.frame();
		assertEquals(sorted(java.util.Arrays.asList(MyButton.BACK, MyButton.RETRY)), sorted(endButtons()));
		// A loss stores no survival record, so level 1 still reads -1 on the fresh database that
		// Host sets up.
		assertEquals(-1, ScoreSQLiteHelper.getScore(1, game.getDificultad(), GameView.GAME_SURVIVE));
		host.tapButton(Host.field(game, "buttonsEndLevel"), MyButton.RETRY);
		assertEquals(GameView.START, game.getState());
		assertEquals(1, game.getGood().getLives());
	}

	@Test
	public void arcadeLossKeepsItsRecordAndOffersSubmit() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		// Makes the arcade score clearly above zero, so the loss stores it as the record and
		// offers SUBMIT_SCORE, with no RETRY.
		game.incScore(1000);
		lastLifeLost();
		host.frame();
		assertEquals(host.score(), ScoreSQLiteHelper.getScore(1, game.getDificultad(), GameView.GAME_ARCADE));
		assertEquals(sorted(java.util.Arrays.asList(MyButton.BACK, MyButton.SUBMIT_SCORE)), sorted(endButtons()));
		host.tapButton(Host.field(game, "buttonsEndLevel"), MyButton.BACK);
		assertEquals(GameView.BEGIN, game.getState());
	}
}
