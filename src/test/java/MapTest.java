/*
 * Drives the map. Holding LEFT scrolls it, and keys 3 and 1 step the chosen stop, skipping held
 * ones. FIRE sends the player's sprite toward the stop, and the left soft key opens the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MapTest {

	@Test
	public void arrowsScrollKeysStepPastHeldStopsFireMarchesLeftSoftKeyGoesBack() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		Game.call(board, "keyPressed", board.getKeyCode(Canvas.LEFT));
		// Scrolling goes on while the key is held, so only a press is sent until the offset has
		// moved.
		Game.await(() -> Game.number(board, "offsetX") > 0);
		Game.call(board, "keyReleased", board.getKeyCode(Canvas.LEFT));

		// Stop 16, marked as held, is skipped: key 3 from 18 goes to 15, and key 1 from 15 back to
		// 18.
		board.collected[16] = 1;
		assertEquals(18, Game.number(board, "pointIndex"));
		Game.key(Game.KEY_3);
		assertEquals(15, Game.number(board, "pointIndex"));
		Game.key(Game.KEY_1);
		assertEquals(18, Game.number(board, "pointIndex"));
		// Stepping the stop also brings the view back to offset 0.
		assertEquals(0, Game.number(board, "offsetX"));

		AnimatedSprite player = (AnimatedSprite) Game.get(board, "player");
		Game.key(Canvas.FIRE);
		Game.await(() -> player.posX > 119 && player.posY > 101);
		Game.key(Game.LEFT_SOFT);
		Game.shown(MenuCanvas.class);
	}
}
