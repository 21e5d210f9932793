/*
 * Checks the main menu's six items. UP from the first wraps to the last and sets sound priority 2,
 * and DOWN wraps back. FIRE on item 2 opens the instructions, and the left soft key on item 4
 * opens the score table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void highlightWrapsWithMoveSoundAndFireOrLeftSoftKeyOpens() {
		Game.start();
		Game.newPlayer("ann");
		MenuCanvas menu = Game.menu();
		Game.key(Canvas.UP);
		assertEquals(5, Game.number(menu, "menuIndex"));
		assertEquals(2, Game.number(MainMidlet.instance, "soundPriority"));
		Game.key(Canvas.DOWN);
		assertEquals(0, Game.number(menu, "menuIndex"));
		Game.key(Canvas.DOWN);
		Game.key(Canvas.DOWN);
		Game.key(Canvas.FIRE);
		Game.shown(InstructionScreen.class);
		Game.command("Back");
		Game.shown(MenuCanvas.class);
		Game.key(Canvas.DOWN);
		Game.key(Canvas.DOWN);
		Game.key(Game.LEFT_SOFT);
		assertEquals(1, menu.screenState);
	}
}
