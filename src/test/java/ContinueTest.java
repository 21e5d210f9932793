/*
 * Checks the menu's continue item, index 1. It returns to whichever screen was left, map or
 * battle. After exit and restart it rebuilds the saved battle as a new screen with the same rival
 * defence, score and difficulty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueReturnsToMapOrBattleAndAfterRestartToTheSavedBattle() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
		Game.menuItem(1);
		assertSame(board, Game.shown(GameCanvas.class));
		BattleScreen battle = Game.march(9);
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
		Game.menuItem(1);
		assertSame(battle, Game.shown(BattleScreen.class));
		int rivalDefend = Game.number(Game.get(battle, "rivalSide"), "defend");
		int score = MainMidlet.score;
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
		// Item 5 exits, saving progress while the battle is still open.
		Game.menuItem(5);

		// Score is spoiled here so that the check below proves it came back from the save.
		MainMidlet.score = -1;
		Game.restart();
		Game.select(0);
		Game.shown(MenuCanvas.class);
		Game.menuItem(1);
		BattleScreen loaded = Game.shown(BattleScreen.class);
		assertNotSame(battle, loaded);
		assertTrue(loaded.active);
		assertEquals(rivalDefend, Game.number(Game.get(loaded, "rivalSide"), "defend"));
		assertEquals(score, MainMidlet.score);
		assertEquals(1, MainMidlet.difficulty);
		assertEquals(3, Game.endBattle(loaded, 25, 0));
		Game.key(Canvas.FIRE);
		// Winning the reloaded battle raises only the first flag count, from the starting 2 to 3.
		assertArrayEquals(new byte[] { 3, 1, 1, 2, 1, 1 }, Game.shown(GameCanvas.class).flags);
	}
}
