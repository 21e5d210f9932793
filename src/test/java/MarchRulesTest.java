/*
 * Calls the game's move rules directly. After selectCell, confirmMove shifts a stop between the
 * sides and adjusts the flag counts. advanceTarget moves the enemy's target past stops it holds
 * and wraps to 0 after the castle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MarchRulesTest {

	@Test
	public void confirmMoveMovesAStopsCountBetweenTheSides() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		board.collected[5] = 2;
		MainMidlet.instance.selectCell(true, 5, 2);
		Game.shown(BattleScreen.class);
		// Own side taking stop 5 from the enemy sets it to 1; flag count 2 rises from 1 to 2 and
		// count 5 drops from 1 to 0.
		MainMidlet.instance.confirmMove(true);
		assertEquals(1, board.collected[5]);
		assertArrayEquals(new byte[] { 2, 1, 2, 2, 1, 0 }, board.flags);

		MainMidlet.instance.selectCell(false, 5, 2);
		Game.shown(BattleScreen.class);
		// The enemy taking it back restores the starting counts.
		MainMidlet.instance.confirmMove(true);
		assertEquals(2, board.collected[5]);
		assertArrayEquals(new byte[] { 2, 1, 1, 2, 1, 1 }, board.flags);
	}

	@Test
	public void enemyMarchPassesItsOwnStopsAndTurnsToTheCastleAfterTheLast() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		board.forward = false;
		board.collected[1] = 2;
		Game.set(board, "pointIndex", 0);
		// Stop 1 already held by the enemy is passed over, so the target goes from 0 to 2.
		Game.call(board, "advanceTarget");
		assertEquals(2, Game.number(board, "pointIndex"));
		Game.set(board, "pointIndex", 16);
		Game.call(board, "advanceTarget");
		assertEquals(17, Game.number(board, "pointIndex"));
		// After stop 17, the castle, the target wraps to 0.
		Game.call(board, "advanceTarget");
		assertEquals(0, Game.number(board, "pointIndex"));
	}
}
