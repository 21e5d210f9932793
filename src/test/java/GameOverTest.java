/*
 * Loses at stop 16, so the enemy reaches the castle, stop 17, and its battle opens. Losing that
 * battle too brings game over, menu state 3, with every record store deleted; a key then exits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void losingTheCastleShowsGameOverAndDeletesSave() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		assertEquals(4, Game.endBattle(Game.march(16), 0, 25));
		Game.key(Canvas.FIRE);
		BattleScreen battle = Game.shown(BattleScreen.class); // the enemy reached the castle
		assertEquals(17, Game.number(board, "pointIndex"));
		assertEquals(4, Game.endBattle(battle, 0, 25));
		Game.key(Canvas.FIRE);
		assertEquals(3, Game.shown(MenuCanvas.class).screenState);
		assertNull(RecordStore.listRecordStores());
		Game.key(Canvas.UP);
		assertTrue(Game.exited());
	}
}
