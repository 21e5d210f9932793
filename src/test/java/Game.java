/*
 * Test helper: runs MainMidlet in MicroEmulator's headless runner, as the phone's runtime does,
 * and drives it as a player: keys to the shown Canvas, commands to the shown screen's listener.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

final class Game {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int KEY_1 = 49;
	static final int KEY_3 = 51;

	/** Starts the MIDlet and waits for the player list or the new-player form. */
	static void start() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MainMidlet" });
		awaitSlots();
	}

	/** Exits as the menu's exit item does, then starts the MIDlet again as a phone would. */
	static void restart() {
		if (!exited()) MainMidlet.instance.destroyApp(false);
		try { // the phone closes the store that the ended MIDlet left open
			((RecordStore) get(MainMidlet.instance, "recordStore")).closeRecordStore();
		} catch (Exception e) {
		}
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		awaitSlots();
	}

	private static void awaitSlots() {
		await(() -> MainMidlet.display != null
				&& (shown() == get(menu(), "playerList") || shown() == get(menu(), "newPlayerForm")));
	}

	/** A new player by that name, at the menu. */
	static void newPlayer(String name) {
		if (shown() instanceof List) command("New");
		((TextField) get(menu(), "nameField")).setString(name);
		command("Ok");
		await(() -> shown() instanceof MenuCanvas);
	}

	/** From the menu: new game at difficulty 1, on the map. */
	static GameCanvas newGame() {
		menuItem(0);
		select(0);
		return shown(GameCanvas.class);
	}

	/** From the map: steps with key 3 to the stop and marches there, into its battle. */
	static BattleScreen march(int stop) {
		GameCanvas board = shown(GameCanvas.class);
		while (number(board, "pointIndex") != stop) key(KEY_3);
		key(Canvas.FIRE);
		return shown(BattleScreen.class);
	}

	/** Sets both sides' morale, discards a card and waits for the battle's end: WIN 3, LOST 4, DRAW 5. */
	static int endBattle(BattleScreen battle, int ownMorale, int rivalMorale) {
		await(() -> number(battle, "state") == 0);
		set(get(battle, "ownSide"), "morale", ownMorale);
		set(get(battle, "rivalSide"), "morale", rivalMorale);
		key(Canvas.UP);
		await(() -> number(battle, "state") >= 3);
		return number(battle, "state");
	}

	/** Whether the runtime has ended the game's MIDlet. */
	static boolean exited() {
		return MIDletBridge.getCurrentMIDlet() != MainMidlet.instance;
	}

	/** Opens the menu's item by moving the highlight down to it. */
	static void menuItem(int index) {
		set(shown(MenuCanvas.class), "menuIndex", 0);
		for (int i = 0; i < index; i++) key(Canvas.DOWN);
		key(LEFT_SOFT);
	}

	static MenuCanvas menu() {
		return (MenuCanvas) get(MainMidlet.instance, "canvas");
	}

	static Displayable shown() {
		return MainMidlet.display.getCurrent();
	}

	static <T> T shown(Class<T> type) {
		await(() -> type.isInstance(shown()));
		return type.cast(shown());
	}

	/** A key code, or a game action such as Canvas.FIRE, pressed and released on the shown Canvas. */
	static void key(int code) {
		Canvas canvas = (Canvas) shown();
		if (code > 0 && code < 10) code = canvas.getKeyCode(code);
		call(canvas, "keyPressed", code);
		call(canvas, "keyReleased", code);
	}

	static void command(String label) {
		Displayable d = shown();
		for (Object o : (java.util.Vector<?>) call(d, "getCommands")) {
			Command c = o instanceof Command ? (Command) o : (Command) call(o, "getCommand");
			if (c.getLabel().equals(label)) {
				((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Picks an entry of the shown implicit List. */
	static void select(int index) {
		List list = shown(List.class);
		list.setSelectedIndex(index, true);
		((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; shown: " + shown());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Reads a record, leaving the store open: the runtime's close would close the game's too. */
	static byte[] record(String store, int id) throws Exception {
		return RecordStore.openRecordStore(store, false).getRecord(id);
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int number(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	/** Calls a method, however hidden, with int or no arguments. */
	static Object call(Object target, String name, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target, args);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}
}
