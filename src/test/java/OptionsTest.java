/*
 * Turns sound off from menu item 3 and exits to save it, then checks that after a restart loading
 * the player turns sound off again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void soundOffIsKeptInThePlayersSave() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		Game.menuItem(3);
		assertEquals("Sound Off", Game.shown(List.class).getString(1));
		Game.select(1);
		Game.shown(MenuCanvas.class);
		assertFalse(MainMidlet.soundEnabled);
		Game.newGame();
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
		Game.menuItem(5);
		assertEquals(0, Game.record("ann", 1)[1]);

		// Turned on so the check after restart proves the value came from the save.
		MainMidlet.soundEnabled = true;
		Game.restart();
		Game.select(0);
		Game.shown(MenuCanvas.class);
		assertFalse(MainMidlet.soundEnabled);
	}
}
