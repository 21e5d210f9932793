/*
 * Checks that marching onto stop 9 opens an active battle and that, once that battle is lost, the
 * map comes back with the enemy marching.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ArrivalTest {

	@Test
	public void playerArrivalOpensBattleEnemyMarchTakesEmptyStopAtOnce() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		BattleScreen battle = Game.march(9);
		assertTrue(battle.active);
		assertEquals(4, Game.endBattle(battle, 0, 25));
		Game.key(javax.microedition.lcdui.Canvas.FIRE);
		Game.shown(GameCanvas.class);
		assertFalse(board.forward);
		// The enemy's taking of stop 10 shows up only after the key press returns, so the test
		// polls for it.
		Game.await(() -> board.collected[10] == 2);
		assertEquals(2, board.flags[4]);
		assertTrue(board.forward);
		assertSame(board, Game.shown());
	}
}
