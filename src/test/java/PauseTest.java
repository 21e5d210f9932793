/*
 * Pausing the MIDlet drops the map's thread and its first sprite; starting it again creates both
 * anew and keeps the same map on screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class PauseTest {

	@Test
	public void pauseStopsTheMapsThreadAndResumeReloadsAndShowsIt() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		MIDletBridge.getMIDletAccess().pauseApp();
		assertNull(Game.get(board, "thread"));
		assertNull(((Object[]) Game.get(board, "sprites"))[0]);
		MIDletBridge.getMIDletAccess().startApp();
		assertNotNull(Game.get(board, "thread"));
		assertNotNull(((Object[]) Game.get(board, "sprites"))[0]);
		assertSame(board, Game.shown(GameCanvas.class));
	}
}
