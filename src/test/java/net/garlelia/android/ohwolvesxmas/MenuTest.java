/*
 * Tests the main menu's buttons from buttonsBegin. OPTIONS and SELECT_GAMEMODE lead to their
 * screens, and the back and menu keys bring back BEGIN. Each MyUrlButton starts an ACTION_VIEW
 * intent with its own URL. The sound switch cycles three states stored in both Main and
 * SoundManager, with a toast for each. Two back presses finish Main.
 */
package net.garlelia.android.ohwolvesxmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AbstractGameTest {
	private List<MyButton> buttons;

	@Before
	public void setUp() throws Exception {
		// Read once; the taps made after returning to BEGIN go through this same list.
		buttons = Host.field(game, "buttonsBegin");
	}

	@Test
	public void menuButtonsLeadOnAndLinksOpenTheBrowser() throws Exception {
		host.tapButton(buttons, MyButton.OPTIONS);
		assertEquals(GameView.OPTIONS, game.getState());
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameView.BEGIN, game.getState());
		host.tapButton(buttons, MyButton.SELECT_GAMEMODE);
		assertEquals(GameView.SELECT_GAMEMODE, game.getState());
		// The menu key leads from the game-mode screen straight back to BEGIN as well.
		host.key(KeyEvent.KEYCODE_MENU);
		assertEquals(GameView.BEGIN, game.getState());
		for (MyButton button : buttons) {
			if (button instanceof MyUrlButton) {
				host.tap(button.x + button.getWidth() / 2f, button.y + button.getHeight() / 2f);
				Intent intent = shadowOf(host.main).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals(((MyUrlButton) button).getUrl(), intent.getDataString());
			}
		}
	}

	@Test
	public void soundSwitchGoesThroughItsThreeStatesAndIsStored() throws Exception {
		// The three taps give states 1, 2 and then 0, as i % 3, so the third tap returns to the
		// first state with "Sound on".
		String[] toasts = {"Music off", "Sound off", "Sound on"};
		for (int i = 1; i <= 3; i++) {
			host.tapSwitch(buttons, MySwitchButton.SONIDO);
			assertEquals(i % 3, host.main.getSonido());
			assertEquals(i % 3, SoundManager.getState());
			assertEquals(toasts[i - 1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backTwiceOnTheMenuLeaves() throws Exception {
		// Host.key sleeps 260 ms before each press, more than the 250 ms gap Main needs. The first
		// back only shows the toast.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(host.main.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.main.isFinishing());
	}
}
