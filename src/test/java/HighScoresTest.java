/*
 * Fills the score table, opens it from menu item 4 and checks by pixels that only the newest
 * entry's row is drawn green; the right soft key returns the menu to state 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoresTest {

	@Test
	public void tableShowsEntriesWithNewOneHighlightedRightSoftKeyGoesBack() throws Exception {
		Game.start();
		Game.newPlayer("ann");
		// a record cut off inside its first entry is read as an empty table
		RecordStore.openRecordStore("score data", true).addRecord(new byte[] { 0, 0, 0, 2, 0, 0, 0, 0, 1 }, 0, 9);
		ScoreBoard table = new ScoreBoard();
		table.addScore(300, "x");
		table.addScore(100, "y");
		// Scores rank highest first, so 300, 200, 100 puts this last entry at row 1, the
		// highlighted one.
		table.addScore(200, "ann");
		table.close();
		Game.menuItem(4);
		MenuCanvas menu = Game.menu();
		assertEquals(1, menu.screenState);
		Image screen = Image.createImage(128, 128);
		menu.paint(screen.getGraphics());
		assertFalse(greenIn(screen, 0));
		assertTrue(greenIn(screen, 1));
		Game.key(Game.RIGHT_SOFT);
		assertEquals(0, menu.screenState);
	}

	private static boolean greenIn(Image screen, int row) {
		int[] pixels = new int[128 * 14];
		// Rows start at y 43 and lie 17 pixels apart; a 14-pixel-high strip of each is read.
		screen.getRGB(pixels, 0, 128, 0, 43 + 17 * row, 128, 14);
		for (int p : pixels) {
			// A pixel counts as green when red and blue are below 0x40 and green is above 0xc0.
			if ((p & 0xff0000) < 0x400000 && (p & 0xff00) > 0xc000 && (p & 0xff) < 0x40) return true;
		}
		return false;
	}
}
