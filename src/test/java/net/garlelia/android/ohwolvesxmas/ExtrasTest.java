/*
 * Each test starts arcade, clears the wolves and runs 30 frames. It then plants an ExtraSprite
 * into the first tile's private extraSprite field by reflection and walks the pig round that tile,
 * so the game frees it. Effects are checked through the score, lives, the pig's speed, a wolf's
 * bitmap and position, and the wolves list. The bomb and extra-wolf tests loop frames with 50 ms
 * sleeps under a 15-second wall-clock limit, so they take real seconds to run.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** Each kind of extra, freed by going round the gift that holds it. */
public class ExtrasTest extends AbstractGameTest {
	private GoodSprite pig;

	@Before
	public void setUp() throws Exception {
		host.play(MyButton.GAME_ARCADE);
		host.wolves().clear();
		host.frames(30);
		pig = game.getGood();
	}

	/** Puts the extra in the first gift and goes round it, as the pig frees it. */
	private ExtraSprite open(int resource, int type) throws Exception {
		ExtraSprite extra = new ExtraSprite(game, game.getBitmapScaledResource(resource), type);
		TileSprite gift = host.tiles().get(0);
		// Reflection replaces whatever extra the first tile held, so each test knows exactly what
		// it frees.
		Field field = TileSprite.class.getDeclaredField("extraSprite");
		field.setAccessible(true);
		field.set(gift, extra);
		// Centres the extra on the gift so it sits where a planted extra would appear.
		extra.setCenter(gift.getCenterX(), gift.getCenterY());
		host.goRound(gift);
		host.frame();
		// Checked before returning, so later assertions act on an extra the game has really freed.
		assertTrue(extra.isActive());
		return extra;
	}

	@Test
	public void candyPays500() throws Exception {
		int before = host.score();
		// The candy bitmap is paired with the EXTRA_ACORN type. The check asks for a gain of more
		// than 490.
		open(R.drawable.xmas_candy, ExtraSprite.EXTRA_ACORN);
		assertTrue(host.score() > before + 490);
	}

	@Test
	public void keyIsCaught() throws Exception {
		int before = host.score();
		open(R.drawable.key, ExtraSprite.EXTRA_KEY);
		assertTrue(game.isCatchKey());
		assertTrue(host.score() > before + 490);
	}

	@Test
	public void lifeAddsALife() throws Exception {
		int lives = pig.getLives();
		open(R.drawable.live, ExtraSprite.EXTRA_LIFE);
		assertEquals(lives + 1, pig.getLives());
	}

	@Test
	public void frozenWolvesStandStillInIce() throws Exception {
		// The wolf is placed at the screen's width and height, the bottom-right corner, so it
		// starts away from the pig.
		BadSprite wolf = new BadSprite(game, game.getBitmapScaledResource(R.drawable.lobo_gris, 4, 3),
				game.getWidth(), game.getHeight());
		host.wolves().add(wolf);
		open(R.drawable.extra_snow, ExtraSprite.EXTRA_STOPTIME);
		// assertSame passes only if getBitmapScaledResource hands back the same bitmap object for
		// the same resource and grid.
		assertSame(game.getBitmapScaledResource(R.drawable.lobo_ice, 4, 3), wolf.getBmp());
		int x = wolf.getX();
		int y = wolf.getY();
		host.frames(5);
		assertEquals(x, wolf.getX());
		assertEquals(y, wolf.getY());
	}

	@Test
	public void speedMakesThePigFaster() throws Exception {
		float speed = pig.getMaxSpeed();
		open(R.drawable.extra_rayo, ExtraSprite.EXTRA_SPEED);
		// The new top speed is the old one times 1.5, rounded: 6 becomes 9. An EXTRA_DISABLE extra
		// then restores 6.
		assertEquals(Math.round(speed * 1.5), pig.getMaxSpeed(), 0.01);
		pig.setExtraSprite(new ExtraSprite(game, game.getBitmapScaledResource(R.drawable.xmas_candy),
				ExtraSprite.EXTRA_DISABLE));
		assertEquals(speed, pig.getMaxSpeed(), 0.01);
	}

	@Test
	public void aGhostPassesThroughWolves() throws Exception {
		open(R.drawable.extra_ghost, ExtraSprite.EXTRA_GHOST);
		int lives = pig.getLives();
		host.frames(30);
		host.wolfOnThePig();
		host.frames(2);
		assertEquals(lives, pig.getLives());
	}

	@Test
	public void punkKnocksWolvesOutFor500() throws Exception {
		open(R.drawable.extra_punk, ExtraSprite.EXTRA_PUNK);
		int lives = pig.getLives();
		// The wolf sits on the pig when the frame runs, so the punk must remove it without costing
		// a life.
		BadSprite wolf = host.wolfOnThePig();
		int before = host.score();
		host.frame();
		assertFalse(host.wolves().contains(wolf));
		assertEquals(lives, pig.getLives());
		assertTrue(host.score() > before + 490);
	}

	@Test
	public void theBombExplodesAfterSixSecondsAndTakesTheWolvesInRange() throws Exception {
		ExtraSprite bomb = open(R.drawable.extra_bomba, ExtraSprite.EXTRA_BOMB);
		// Moves the pig to 20 px inside the bottom-right corner and puts both wolves there before
		// the loop pins them on the bomb.
		host.placePig(game.getWidth() - 20, game.getHeight() - 20);
		BadSprite wolf = host.wolfOnThePig();
		BadSprite next = host.wolfOnThePig();
		int before = host.score();
		long end = System.currentTimeMillis() + 15000;
		// Each pass puts both wolves back on the bomb, so they are in range whenever it goes off.
		// The loop ends when the first wolf is gone or after 15 s.
		while (host.wolves().contains(wolf) && System.currentTimeMillis() < end) {
			wolf.x = next.x = bomb.getX();
			wolf.y = next.y = bomb.getY();
			host.frame();
			Thread.sleep(50);
		}
		assertFalse(host.wolves().contains(wolf));
		assertFalse(host.wolves().contains(next));
		// The time is more than end minus 10000, so more than 5 s passed after the loop began; an
		// earlier explosion fails here.
		assertTrue(System.currentTimeMillis() > end - 10000);
		assertTrue(host.score() > before + 400);
	}

	@Test
	public void theExtraWolfCosts500AndComesAfterSixSeconds() throws Exception {
		int before = host.score();
		open(R.drawable.extra_lobo, ExtraSprite.EXTRA_WOLF);
		assertTrue(host.score() < before - 490);
		host.placePig(game.getWidth() - 20, game.getHeight() - 20);
		long end = System.currentTimeMillis() + 15000;
		// Waits for the wolves list to gain its first entry, then requires exactly one, arriving
		// after more than 5 s.
		while (host.wolves().isEmpty() && System.currentTimeMillis() < end) {
			host.frame();
			Thread.sleep(50);
		}
		assertEquals(1, host.wolves().size());
		assertTrue(System.currentTimeMillis() > end - 10000);
	}
}
