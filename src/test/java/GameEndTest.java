/*
 * Wins the battle at stop 18, and the game ends. The menu shows the score table with this player
 * first. The player's save is gone. After the right soft key, any key exits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameEndTest {

	@Test
	public void winAtEnemyFortressEntersScoreTableDeletesSaveAnyKeyExits() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		Game.newGame();
		BattleScreen battle = Game.march(18);
		assertEquals(3, Game.endBattle(battle, 25, 0));
		int score = MainMidlet.score;
		Game.key(Canvas.FIRE);
		MenuCanvas menu = Game.shown(MenuCanvas.class);
		assertEquals(1, menu.screenState);
		// A new ScoreBoard reads the saved table back.
		ScoreBoard table = new ScoreBoard();
		table.close();
		assertEquals("ann", table.names[0]);
		// The table keeps 250000 minus the game's score.
		assertEquals(250000 - score, table.scores[0]);
		assertEquals(0, table.highlightIndex);
		// Only the score table's store is left once the player's save is deleted.
		assertArrayEquals(new String[] { "score data" }, RecordStore.listRecordStores());
		Game.key(Game.RIGHT_SOFT);
		assertEquals(3, menu.screenState);
		Game.key(Game.KEY_1);
		assertTrue(Game.exited());
	}
}
