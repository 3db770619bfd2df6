/*
 * Every test starts from the game-mode screen, which setUp opens, and checks how arcade starts and
 * how survival selects levels. Survival levels unlock from stored scores. scoreLevelsUpTo writes
 * records at the current difficulty, and the level buttons, found by valor, show which levels are
 * enabled. Pages change with SELECT_LEVEL_NEXT and go back with the back key.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class LevelTest extends AbstractGameTest {
	@Before
	public void setUp() throws Exception {
		host.tapButton(Host.field(game, "buttonsBegin"), MyButton.SELECT_GAMEMODE);
	}

	/**
	 * Searches only the current page's buttonsLevel; a level that isn't on that page gives null.
	 */
	private MyLevelButton levelButton(int level) throws Exception {
		List<MyButton> buttons = Host.field(game, "buttonsLevel");
		for (MyButton button : buttons) {
			if (button instanceof MyLevelButton && button.valor == level) {
				return (MyLevelButton) button;
			}
		}
		return null;
	}

	/** Stores a survival score of 100 times the level for levels 1 to last. */
	private void scoreLevelsUpTo(int last) {
		for (int level = 1; level <= last; level++) {
			// Level n stores 100 times n, so level 11 stores 1100, which its button shows as
			// "1100".
			ScoreSQLiteHelper.setScore(level, game.getDificultad(), GameView.GAME_SURVIVE, 100 * level);
		}
	}

	@Test
	public void arcadeStartsLevelOneWithFiveLives() throws Exception {
		host.tapButton(Host.field(game, "buttonsGameMode"), MyButton.GAME_ARCADE);
		assertEquals(GameView.START, game.getState());
		assertEquals(GameView.GAME_ARCADE, game.getGameMode());
		assertEquals(1, game.getLevel());
		assertEquals(5, game.getGood().getLives());
	}

	@Test
	public void survivalSelectsUnlockedLevelsOnTwoPages() throws Exception {
		scoreLevelsUpTo(3);
		host.tapButton(Host.field(game, "buttonsGameMode"), MyButton.GAME_SURVIVE);
		assertEquals(GameView.SELECT_LEVEL, game.getState());
		// With levels 1 to 3 scored, the next level, 4, is open and level 5 is locked.
		assertTrue(levelButton(4).isEnable());
		assertFalse(levelButton(5).isEnable());

		MyLevelButton locked = levelButton(5);
		// Tapping the centre of a locked button leaves the level selection as it is.
		host.tap(locked.x + locked.getWidth() / 2f, locked.y + locked.getHeight() / 2f);
		assertEquals(GameView.SELECT_LEVEL, game.getState());

		host.tapButton(Host.field(game, "buttonsLevel"), MyButton.SELECT_LEVEL_NEXT);
		// A button with valor 18 exists only once the second page is shown.
		assertEquals(18, levelButton(18).valor);
		// The first back returns to page one, and the second leaves for the game-mode screen.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameView.SELECT_LEVEL, game.getState());
		assertEquals(1, levelButton(1).valor);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameView.SELECT_GAMEMODE, game.getState());

		host.tapButton(Host.field(game, "buttonsGameMode"), MyButton.GAME_SURVIVE);
		MyLevelButton open = levelButton(4);
		host.tap(open.x + open.getWidth() / 2f, open.y + open.getHeight() / 2f);
		assertEquals(GameView.START, game.getState());
		assertEquals(4, game.getLevel());
		// A survival level starts with a single life, where arcade starts with five.
		assertEquals(1, game.getGood().getLives());
	}

	@Test
	public void theSecondPageUnlocksPastTheEleventhScoredLevel() throws Exception {
		// With 11 levels scored, level 12 opens on page two and level 13 stays locked.
		scoreLevelsUpTo(11);
		host.tapButton(Host.field(game, "buttonsGameMode"), MyButton.GAME_SURVIVE);
		assertTrue(levelButton(9).isEnable());
		host.tapButton(Host.field(game, "buttonsLevel"), MyButton.SELECT_LEVEL_NEXT);
		assertTrue(levelButton(12).isEnable());
		assertFalse(levelButton(13).isEnable());
		assertEquals("1100", Host.field(levelButton(11), "score"));
		// A new level button at (0, 0), using the same bitmap, is drawn onto the last frame's
		// bitmap. The test passes as long as onDraw doesn't throw.
		new MyLevelButton(game, 0, 0, levelButton(11).bmp, MyButton.SELECT_LEVEL).onDraw(
				new Canvas(host.screen));
	}
}
