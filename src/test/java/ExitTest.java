/*
 * Exits from the menu and reads back the player's record store: records 1 to 4 hold the saved
 * state, and record 5 exists with no data when exiting from the map.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitFromMenuSavesProgressInFiveRecords() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
		MainMidlet.score = 258;
		board.collected[3] = 1;
		Game.menuItem(5);
		assertTrue(Game.exited());
		assertArrayEquals(new byte[] { 0, 1, 1 }, Game.record("ann", 1));
		// Score 258 is stored low byte first, as 2, 1, 0, 0.
		assertArrayEquals(new byte[] { 2, 1, 0, 0 }, Game.record("ann", 2));
		assertEquals(1, Game.record("ann", 3)[3]);
		assertArrayEquals(new byte[] { 2, 1, 1, 2, 1, 1 }, Game.record("ann", 4));
		assertNull(Game.record("ann", 5));
	}
}
