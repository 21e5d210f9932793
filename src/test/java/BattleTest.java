/*
 * Plays one battle turn by keys. The cursor wraps over four hand slots, and a card dearer than the
 * troops on hand is refused. A played card costs grain and hits the rival, and the rival answers.
 * A won battle marks stop 9 as taken on the map.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {

	@Test
	public void cardsArePickedPlayedAndDiscardedRivalAnswersWinMarksTheStop() {
		Game.start();
		Game.newPlayer("ann");
		GameCanvas board = Game.newGame();
		BattleScreen battle = Game.march(9);
		Player own = (Player) Game.get(battle, "ownSide");
		Player rival = (Player) Game.get(battle, "rivalSide");
		Game.key(Canvas.LEFT);
		// LEFT from slot 0 wraps to slot 3; the two RIGHTs then wrap through 0 to 1.
		assertEquals(3, Game.number(battle, "cursor"));
		Game.key(Canvas.RIGHT);
		Game.key(Canvas.RIGHT);
		assertEquals(1, Game.number(battle, "cursor"));

		own.hand[1] = 12; // costs more than the 10 troops a side starts with
		own.updatePlayable();
		Game.key(Canvas.FIRE);
		// State stays 0, so FIRE on an unaffordable card starts no turn.
		assertEquals(0, Game.number(battle, "state"));
		own.hand[1] = 14; // attack 6 for 4 troops
		own.updatePlayable();
		Game.set(own, "defend", 250);
		Game.set(rival, "grain", 950); // the rival answers with its dearest card: attack 100
		Game.key(Canvas.FIRE);
		assertEquals(24, Game.number(rival, "defend"));
		// 10 starting troops minus the card's cost of 4.
		assertEquals(6, Game.number(own, "grain"));
		Game.await(() -> Game.number(battle, "state") == 0);
		assertEquals(2, MainMidlet.score);
		// Once the rival's turn ends, own grain has risen by 2 and the rival's attack of 100 has
		// taken own defence from 250 to 150.
		assertEquals(6 + 2, Game.number(own, "grain"));
		assertEquals(150, Game.number(own, "defend"));
		assertTrue(own.hand[1] > 1);

		Game.key(Canvas.UP);
		// UP discards the selected card, leaving slot 1 empty.
		assertEquals(0, own.hand[1]);
		assertEquals(3, Game.endBattle(battle, 25, 0));
		Game.key(Canvas.FIRE);
		Game.shown(GameCanvas.class);
		assertEquals(1, board.collected[9]);
		assertEquals(3, board.flags[0]);
	}
}
