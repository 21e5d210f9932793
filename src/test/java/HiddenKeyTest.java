/*
 * Five LEFTs then RIGHT on the menu turn on cheatMode; the own side then drops to zero morale, a
 * card is discarded, and the battle still doesn't end lost.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HiddenKeyTest {

	@Test
	public void leftFiveTimesThenRightMeansNoBattleIsLostOnMorale() {
		Game.start();
		Game.newPlayer("ann");
		for (int i = 0; i < 5; i++) Game.key(Canvas.LEFT);
		Game.key(Canvas.RIGHT);
		assertTrue(MainMidlet.cheatMode);
		Game.newGame();
		BattleScreen battle = Game.march(9);
		Game.set(Game.get(battle, "ownSide"), "morale", 0);
		Game.key(Canvas.UP);
		Game.await(() -> Game.number(battle, "state") != 2 && Game.number(battle, "state") != 1);
		assertNotEquals(4, Game.number(battle, "state"));
	}
}
