/*
 * Picking difficulty entry 2 from the four-entry list sets difficulty 3, clears the score and
 * opens the map with the starting flag counts, moving forward.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void difficultyChoiceOpensMapWithStartingCounts() {
		Game.start();
		Game.newPlayer("ann");
		MainMidlet.score = 55;
		Game.menuItem(0);
		assertEquals(4, Game.shown(List.class).size());
		Game.select(2);
		GameCanvas board = Game.shown(GameCanvas.class);
		assertEquals(3, MainMidlet.difficulty);
		assertEquals(0, MainMidlet.score);
		assertArrayEquals(new byte[] { 2, 1, 1, 2, 1, 1 }, board.flags);
		assertTrue(board.moving && board.forward);
	}
}
