import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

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
		assertEquals(11, Game.number(battle, "tabIndex"));
		Game.key(Canvas.RIGHT);
		assertEquals(0, Game.number(battle, "tabIndex"));
		Game.key(Canvas.UP);
		assertEquals(8, Game.number(battle, "tabIndex"));
		Game.key(Canvas.DOWN);
		assertEquals(0, Game.number(battle, "tabIndex"));

		battle.paint(Image.createImage(128, 128).getGraphics());
		assertEquals(38, battle.textY);
		Game.key(Game.KEY_1);
		assertEquals(0, Game.number(battle, "state"));
	}
}
