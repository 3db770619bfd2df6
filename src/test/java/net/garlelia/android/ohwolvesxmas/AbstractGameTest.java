package net.garlelia.android.ohwolvesxmas;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test begins at the launcher, accepts the licence and plays from Main's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public abstract class AbstractGameTest {
	protected Host host;
	protected GameView game;

	@Before
	public void startTheGame() throws Exception {
		host = new Host();
		host.start();
		game = host.gameView;
	}

	@After
	public void finishTheGame() {
		host.finish();
	}
}
