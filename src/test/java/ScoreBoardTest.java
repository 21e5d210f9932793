import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Fills a five-entry table. Higher scores rank first, and a tie goes below the entry already
 * there. A score too low to enter sets highlightIndex to maxEntries + 1. A new ScoreBoard reads
 * the closed table back with its highlight.
 */
public class ScoreBoardTest {

	@Test
	public void addScorePlacesPushesDownAndRefusesBelowFiveBetter() {
		Game.start();
		ScoreBoard table = new ScoreBoard();
		table.addScore(300, "a");
		assertEquals(0, table.highlightIndex);
		table.addScore(500, "b");
		table.addScore(400, "c");
		assertEquals(1, table.highlightIndex);
		table.addScore(400, "d");
		// 400 ties with the earlier 400 and goes after it, at index 2.
		assertEquals(2, table.highlightIndex);
		table.addScore(100, "e");
		assertArrayEquals(new String[] { "b", "c", "d", "a", "e" }, table.names);
		table.addScore(50, "f");
		// 50 is below all five kept scores, so it is refused.
		assertEquals(ScoreBoard.maxEntries + 1, table.highlightIndex);
		table.addScore(450, "g");
		table.close();
		ScoreBoard saved = new ScoreBoard();
		saved.close();
		assertArrayEquals(new int[] { 500, 450, 400, 400, 300 }, saved.scores);
		assertArrayEquals(new String[] { "b", "g", "d", "c", "a" }, saved.names);
		assertEquals(1, saved.highlightIndex);
	}
}
