/*
 * Plays arcade with the wolves removed in setUp, so no wolf gets in the pig's way unless a test
 * places one. The tests steer the pig with the D-pad round the first gift until it opens, and
 * steer it by tap, swipe and trackball. They also check that the score falls by one each frame and
 * that a wolf hit costs a life and at least 500 points.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;


import org.junit.Before;
import org.junit.Test;

public class PlayTest extends AbstractGameTest {
	@Before
	public void setUp() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		host.wolves().clear();
	}

	/** Presses the key, then lets frames run until the pig's centre has passed the line. */
	private void steer(int keyCode, int line) throws Exception {
		host.key(keyCode);
		GoodSprite pig = game.getGood();
		// At most 40 frames. The key decides which centre coordinate is tested and on which side
		// of line; any key other than left, right or up is treated as down.
		for (int i = 0; i < 40; i++) {
			host.frame();
			boolean past = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? pig.getCenterX() <= line
					: keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? pig.getCenterX() >= line
					: keyCode == KeyEvent.KEYCODE_DPAD_UP ? pig.getCenterY() <= line
					: pig.getCenterY() >= line;
			if (past) {
				return;
			}
		}
		throw new AssertionError("the pig did not get past " + line);
	}

	@Test
	public void keysSteerThePigRoundAGiftWhichOpens() throws Exception {
		TileSprite gift = host.tiles().get(0);
		android.graphics.Rect r = gift.getBounds();
		// Lines half the gap between tiles to the left of and above the gift's rectangle.
		int left = r.left - game.getWidthBetweenTiles() / 2;
		int top = r.top - game.getHeightBetweenTiles() / 2;
		// Each turn waits for the next crossing: pressed between two corners of the gift.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Left past left+10, down past top+40, right past left+40, then up past top+10; the gift
		// must still be closed before the last leg and open one frame after it.
		steer(KeyEvent.KEYCODE_DPAD_LEFT, left + 10);
		steer(KeyEvent.KEYCODE_DPAD_DOWN, top + 40);
		steer(KeyEvent.KEYCODE_DPAD_RIGHT, left + 40);
		assertFalse(gift.isActive());
		steer(KeyEvent.KEYCODE_DPAD_UP, top + 10);
		host.frame();
		assertTrue(gift.isActive());
		// A gift may carry an extra sprite, which must be active with it.
		if (gift.getExtraSprite() != null) {
			assertTrue(gift.getExtraSprite().isActive());
		}
	}

	@Test
	public void tapsSwipesAndTrackballSteer() throws Exception {
		GoodSprite pig = game.getGood();
		// A tap at the bottom edge, straight below the pig, sends it down: its y speed turns
		// positive.
		host.tap(pig.getCenterX(), game.getHeight());
		host.frame();
		assertTrue(pig.getySpeed() > 0);

		long now = SystemClock.uptimeMillis();
		// A move at x 400, then an up at x 100, is a leftward swipe; three frames let it take
		// effect.
		host.touch(MotionEvent.ACTION_MOVE, 400, 400);
		host.touch(MotionEvent.ACTION_UP, 100, 410);
		host.frames(3);
		assertTrue(pig.getxSpeed() < 0);

		// A trackball move flagged at the right edge, sent after a 260 ms sleep, must turn the pig
		// right.
		MotionEvent ball = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0);
		ball.setEdgeFlags(MotionEvent.EDGE_RIGHT);
		Thread.sleep(260);
		host.main.onTrackballEvent(ball);
		host.frames(3);
		assertTrue(pig.getxSpeed() > 0);
	}

	@Test
	public void theScoreDropsEachTickAndAWolfCostsALifeAnd500() throws Exception {
		int start = host.score();
		// Thirty frames take 30 points, one per tick.
		host.frames(30);
		assertEquals(start - 30, host.score());
		GoodSprite pig = game.getGood();
		// Puts the pig in the middle of the gap at the top-left, where wolfOnThePig then sets a
		// wolf on it.
		host.placePig(game.getWidthBetweenTiles() / 2, GameView.gethMin() + game.getHeightBetweenTiles() / 2);
		int lives = pig.getLives();
		int before = host.score();
		host.wolfOnThePig();
		host.frame();
		assertEquals(lives - 1, pig.getLives());
		// At most before - 500, since the frame's own tick also takes a point.
		assertTrue(host.score() <= before - 500);
	}
}
