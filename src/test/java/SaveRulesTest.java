/*
 * Calls saveState and loadGame directly: score goes low byte first into record 2 and comes back,
 * collected stops return, and the saved direction decides whether the map resumes forward or
 * backward.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveRulesTest {

	@Test
	public void fiveRecordsRoundTripAndMapStatesReturnToEitherMarch() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		MainMidlet.score = 0x111d8;
		board.collected[5] = 2;
		Game.call(MainMidlet.instance, "saveState");
		// 0x111d8 splits into d8, 11, 01, 00, its four bytes lowest first.
		assertArrayEquals(new byte[] { (byte) 0xd8, 0x11, 1, 0 }, Game.record("ann", 2));

		MainMidlet.score = 0;
		// A fresh array shows that loadGame refills collected from the save.
		board.collected = new byte[17];
		Game.call(MainMidlet.instance, "loadGame");
		assertEquals(0x111d8, MainMidlet.score);
		assertEquals(2, board.collected[5]);
		assertTrue(board.forward && board.moving);

		board.forward = false;
		Game.call(MainMidlet.instance, "saveState");
		assertEquals(1, Game.record("ann", 1)[0]);
		Game.call(MainMidlet.instance, "loadGame");
		assertFalse(board.forward);
		assertTrue(board.moving);
	}
}
