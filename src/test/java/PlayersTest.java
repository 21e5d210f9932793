/*
 * Walks the player screens. An empty name keeps the form up, and a named player reaches the menu.
 * After a restart, New then Back returns to the list. Delete removes the only player and every
 * store, and Exit ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayersTest {

	@Test
	public void newPlayerRefusesEmptyNameThenListPicksGoesBackDeletesAndExits() throws Exception {
		Game.start();
		((TextField) Game.get(Game.menu(), "nameField")).setString("");
		Game.command("Ok");
		assertTrue(Game.shown() instanceof Form);
		Game.newPlayer("bob");
		assertEquals("bob", MainMidlet.recordName);

		Game.restart();
		Game.command("New");
		Game.shown(Form.class);
		Game.command("Back");
		// Picking the saved entry makes it the current record name.
		Game.select(0);
		Game.shown(MenuCanvas.class);
		assertEquals("bob", MainMidlet.recordName);

		Game.restart();
		List players = (List) Game.shown();
		Game.command("Delete");
		assertEquals(0, players.size());
		assertNull(RecordStore.listRecordStores());
		Game.command("Exit");
		assertTrue(Game.exited());
	}
}
