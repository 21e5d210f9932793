/*
 * Checks Player's card rules on a BattleScreen built directly. The MIDlet is started once for the
 * class, and each test gets a fresh battle. It covers stock limits, attack overflow, payment from
 * each card's own stock, the rival's card choice, and battle save and load.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerRulesTest {
	private BattleScreen battle;
	private Player own;
	private Player rival;

	@BeforeClass
	public static void startGame() {
		Game.start();
		Game.newPlayer("ann");
	}

	@Before
	public void newBattle() {
		battle = new BattleScreen();
		battle.start(true, 0, (byte) 2, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1);
		own = (Player) Game.get(battle, "ownSide");
		rival = (Player) Game.get(battle, "rivalSide");
	}

	@Test
	public void stocksStayWithinZeroTo999AndDefenceMoraleWithin250() {
		Game.set(own, "grain", 998);
		own.collectIncome();
		// Income on 998 grain is capped at 999.
		assertEquals(999, Game.number(own, "grain"));
		Game.set(own, "defend", 248);
		own.playCard((byte) 62); // Defend +12
		assertEquals(250, Game.number(own, "defend"));
		Game.set(own, "morale", 245);
		own.playCard((byte) 39); // Morale +20
		assertEquals(250, Game.number(own, "morale"));
		own.playCard((byte) 6); // foe Money -15, foe Magic -7
		// Rival money stops at 0 rather than going negative.
		assertEquals(0, Game.number(rival, "coins"));
		assertEquals(3, Game.number(rival, "gems"));
		Game.set(rival, "stone", (byte) 0);
		own.playCard((byte) 7); // foe village -1
		// Losing a village with zero stone leaves 0.
		assertEquals(0, Game.number(rival, "stone"));
	}

	@Test
	public void attackOverflowsFromDefenceIntoMorale() {
		Game.set(rival, "defend", 4);
		Game.set(rival, "morale", 25);
		own.playCard((byte) 14); // attack 6
		assertEquals(0, Game.number(rival, "defend"));
		// Attack 6 against defence 4 uses up the defence, and the other 2 come off morale: 25 - 2
		// = 23.
		assertEquals(23, Game.number(rival, "morale"));
		Game.set(own, "defend", 0);
		Game.set(own, "morale", 25);
		own.playCard((byte) 8); // attack 6, own Defend -3
		// With own defence at 0, the card's -3 falls on own morale instead: 25 - 3 = 22.
		assertEquals(22, Game.number(own, "morale"));
	}

	@Test
	public void cardsArePaidFromTheirOwnStock() {
		Game.set(own, "grain", 999);
		Game.set(own, "coins", 0);
		// Gems exactly cover card 60 while coins are zero.
		Game.set(own, "gems", Player.costs[60]);
		own.hand[0] = 14;
		own.hand[1] = 41;
		own.hand[2] = 60;
		own.updatePlayable();
		// Card 14 is paid from grain and card 60 from gems, so both play; card 41 is not payable
		// from these stocks. Slot 3 keeps its dealt card.
		assertArrayEquals(new boolean[] { true, false, true, own.playable[3] }, own.playable);
		own.playCard((byte) 60);
		assertEquals(0, Game.number(own, "gems"));
		// Card 60's cost comes from gems only, leaving grain untouched.
		assertEquals(999, Game.number(own, "grain"));
		Game.set(own, "gems", Player.costs[60] - 1);
		own.updatePlayable();
		// One gem short makes card 60 unplayable.
		assertFalse(own.playable[2]);
	}

	@Test
	public void rivalPlaysItsDearestCardOver900AndPassesWhenItCanPayForNone() {
		Game.set(rival, "grain", 901);
		// With grain over 900 the rival picks card 12 and pays for it from grain.
		assertEquals(12, rival.pickCard());
		assertEquals(901 - Player.costs[12], Game.number(rival, "grain"));
		assertEquals(0, Game.number(own, "defend"));
		Game.set(rival, "grain", 0);
		Game.set(rival, "coins", 0);
		Game.set(rival, "gems", 0);
		int ownMorale = Game.number(own, "morale");
		// With all three stocks empty the rival passes, returning 0 and leaving own morale
		// unchanged.
		assertEquals(0, rival.pickCard());
		assertEquals(ownMorale, Game.number(own, "morale"));
	}

	@Test
	public void battleSaveAndLoadKeepBothSidesAndTheHand() throws Exception {
		Game.set(own, "grain", 321);
		Game.set(rival, "morale", 7);
		Game.set(rival, "ore", (byte) 3);
		BattleScreen loaded = new BattleScreen();
		// save() output loaded into a new screen rebuilds both sides, the hand and the active
		// flag.
		loaded.load(battle.save());
		Player loadedOwn = (Player) Game.get(loaded, "ownSide");
		Player loadedRival = (Player) Game.get(loaded, "rivalSide");
		assertEquals(321, Game.number(loadedOwn, "grain"));
		assertEquals(7, Game.number(loadedRival, "morale"));
		assertEquals(3, Game.number(loadedRival, "ore"));
		assertEquals(Game.number(rival, "defend"), Game.number(loadedRival, "defend"));
		assertArrayEquals(own.hand, loadedOwn.hand);
		assertTrue(loaded.active);
	}
}
