/*
 * Drives the battle's help view: key 1 switches the battle from state 0 to state 6 and back, and
 * the arrow keys move tabIndex over twelve areas.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleHelpTest {

	@Test
	public void keyOneOpensHelpArrowsMoveAmongTwelveAreasTextScrolls() {
		Game.start();
		Game.newPlayer("ann");
		Game.newGame();
		BattleScreen battle = Game.march(9);
		Game.key(Game.KEY_1);
		assertEquals(6, Game.number(battle, "state"));
		Game.key(Canvas.LEFT);
		// LEFT from area 0 wraps round to the last area, 11, and RIGHT wraps back; UP from 0
		// reaches 8 and DOWN returns to 0.
		assertEquals(11, Game.number(battle, "tabIndex"));
		Game.key(Canvas.RIGHT);
		assertEquals(0, Game.number(battle, "tabIndex"));
		Game.key(Canvas.UP);
		assertEquals(8, Game.number(battle, "tabIndex"));
		Game.key(Canvas.DOWN);
		assertEquals(0, Game.number(battle, "tabIndex"));

		Game.await(() -> battle.textY < 40); // each frame's paint scrolls the text up
		Game.key(Game.KEY_1);
		assertEquals(0, Game.number(battle, "state"));
	}
}
