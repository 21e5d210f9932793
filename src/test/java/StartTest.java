/*
 * First run shows the new-player form; once that player is saved and the MIDlet restarted, the
 * player list shows that one name.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashThenNewPlayerFormThenPlayerListOnceSaved() throws Exception {
		Game.start();
		assertTrue(Game.shown() instanceof Form);
		Game.newPlayer("ann");
		Game.restart();
		List players = Game.shown(List.class);
		assertEquals(1, players.size());
		assertEquals("ann", players.getString(0));
	}
}
