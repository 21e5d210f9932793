/*
 * Opens the instructions list from menu item 2, which has four topics. Picking topic 1 shows a
 * form titled Rule, and Back leads first to the list, then to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpTest {

	@Test
	public void instructionListShowsEachTopicAndGoesBack() {
		Game.start();
		Game.newPlayer("ann");
		Game.menuItem(2);
		assertEquals(4, Game.shown(InstructionScreen.class).size());
		Game.select(1);
		Form topic = Game.shown(Form.class);
		assertEquals("Rule", topic.getTitle());
		assertTrue(((StringItem) topic.get(0)).getText().contains("evil dragon"));
		Game.command("Back");
		Game.shown(InstructionScreen.class);
		Game.command("Back");
		Game.shown(MenuCanvas.class);
	}
}
