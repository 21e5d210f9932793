/*
 * Runs the game's lifecycle and links its screens. The constructor loads the icon, the sound
 * clips, the map coordinates and the message strings from packed resources. init builds the map
 * screen (board) and the battle screen (gameView) once, from a worker thread or from startGame.
 * Play moves between these two screens through selectCell, confirmMove and applyChoice, which
 * update the shared collected and flags arrays. Progress lives in five records of the store named
 * recordName: saveState writes them on exit, and loadGame reads them back from resumeGame. Static
 * fixed-point helpers with 12 fraction bits, a clipping helper and sound helpers serve the other
 * screens.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainMidlet extends MIDlet implements Runnable, CommandListener {
	static final int screenSize = 128;
	static final int maxVolume = 128;
	
	static boolean cheatMode;
	
	// Sound
	private static final byte soundClick[] = new byte[35];
    /**
     * The constructor fills these buffers in declaration order: click, win, move, lose, fail.
     * Their lengths therefore fix where each clip starts in the resource.
     */
    private static final byte soundWin[] =  new byte[19];
    private static final byte soundMove[] = new byte[15];
    private static final byte soundLose[] = new byte[49];
    private static final byte soundFail[] = new byte[73];
	
	// Graphics
    static Image icon;
    static Image enemyImage;
    static Image playerImage;
    
    private final MenuCanvas canvas;
    private GameCanvas board;
    private BattleScreen gameView;
    
    static MainMidlet instance;
    static Display display;
    
    static int score;
	/**
	 * Holds 0 while the difficulty list waits for a choice, and 1 to 4 after one is made. It also
	 * scales the score limit in isTopScore.
	 */
	static byte difficulty;
    
	// RecordStore
	static String recordName;
	private RecordStore recordStore;
	
    public MainMidlet() {
    	instance = this;
        display = Display.getDisplay(this);
		try {
			icon = Image.createImage("/icon.png");
			// The resource is read as consecutive fixed-size blocks: the cost table, the five
			// clips, a 490-byte coordinate block, then a 4130-byte string block.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/a"));
	        in.readFully(Player.costs);
	        
        	in.readFully(soundClick);
        	in.readFully(soundWin);
        	in.readFully(soundMove);
        	in.readFully(soundLose);
        	in.readFully(soundFail);
        	
    		byte[] b = new byte[490];
    		in.readFully(b);
    		int j = 0;
	        for (int i = 0; i < GameCanvas.stops.length; i++) {
	        	// Each entry takes 5 bytes: two little-endian 16-bit values, where the high byte
	        	// keeps its sign, then one signed byte. For example, bytes 16 and 1 give 16 + 256
	        	// = 272.
	        	GameCanvas.stops[i][0] = unsignedByte(b[j++]) + ((int)b[j++] << 8);
	        	GameCanvas.stops[i][1] = unsignedByte(b[j++]) + ((int)b[j++] << 8);
	        	GameCanvas.stops[i][2] = b[j++];
	        }
	        for (int i = 0; i < GameCanvas.decor.length; i++) {
	        	GameCanvas.decor[i][0] = unsignedByte(b[j++]) + ((int)b[j++] << 8);
	        	GameCanvas.decor[i][1] = unsignedByte(b[j++]) + ((int)b[j++] << 8);
	        	GameCanvas.decor[i][2] = b[j++];
	        }
        	
    		byte[] buffer = new byte[4130];
            in.readFully(buffer);
            in.close();
        	
            // Each message is read with readUTF, which expects a 2-byte length prefix before each
            // string.
            ByteArrayInputStream messageData = new ByteArrayInputStream(buffer);
			DataInputStream dataInputStream = new DataInputStream(messageData);
	        for (int i = 0; i < BattleScreen.messages.length; i++) {
	        	BattleScreen.messages[i] = dataInputStream.readUTF();
	        }
			dataInputStream.close();
	        messageData.close();
		} catch (IOException e) {}
        canvas = new MenuCanvas();
    }
    
    static final Random random = new Random();
    private int mapIndex;
    private int menuType;
    private boolean isAttacker;
    /**
     * Kinds 3 and 4 act as if the cell held 1 or 2. Other kinds use the cell's collected value. A
     * battle starts when isAttacker is true or the value is nonzero; otherwise the move is
     * confirmed at once.
     */
    void selectCell(boolean isAttacker, int id, int menuType) {
    	this.mapIndex = id;
    	this.isAttacker = isAttacker;
    	this.menuType = menuType;
		byte val;
		if (menuType == 3) {
			val = 1;
		} else if (menuType == 4) {
			val = 2;
		} else {
			val = board.collected[id];
		}
		if (isAttacker || val != 0) {
			byte spell;
			byte deckH;
			byte deckM;
			// An unmarked cell starts the battle with 1 for spell and both decks. A marked cell
			// uses the counts stored in flags[3..5].
			if (val == 0) {
				spell = 1;
				deckH = deckM = 1;
			} else {
				spell = board.flags[3];
				deckH = board.flags[4];
				deckM = board.flags[5];
			}
			gameView.start(isAttacker, menuType, board.flags[0], board.flags[1], board.flags[2], spell, deckH, deckM);
			showGameView();
		} else {
			confirmMove(true);
		}
    }
    
    /**
     * Passes !isAttacker to startLevel, the same value confirmMove passes on its path for the same
     * isAttacker.
     */
    void applyChoice() {
		board.startLevel(!isAttacker);
		showMapView();
    }

    /**
     * collected holds 0, 1 or 2 per cell. flags[k] counts the cells marked 1 for kind k, and
     * flags[k + 3] counts those marked 2, so this only indexes flags correctly for kinds 0 to 2.
     * Kind 4 with isAttacker, or kind 3 without it, ends the game: it deletes the save and returns
     * to the menu.
     */
    void confirmMove(boolean yes) {
    	if (isAttacker) {
        	if (yes) {
        		if (menuType == 4) {
        			if (isTopScore()) {
        				canvas.screenState = MenuCanvas.STATE_SCORES;
        			} else {
        				canvas.screenState = 3;
        			}
        			deleteSave();
        			startGame();
        		} else {
        			// Re-marking a cell first takes it out of the other count, so each cell is
        			// counted at most once.
        			if (board.collected[mapIndex] == 2) {
        				board.flags[menuType + 3]--;
        			}
        			board.collected[mapIndex] = 1;
        			board.flags[menuType]++;
        			board.startLevel(false);
        			showMapView();
        		}
        	} else {
        		board.startLevel(false);
        		showMapView();
        	}
    	} else {
    		if (yes) {
    			if (menuType == 3) {
    				canvas.screenState = 3;
    				deleteSave();
    				startGame();
    			} else {
    				if (board.collected[mapIndex] == 1) {
	            		board.flags[menuType]--;
	            	}
    				board.collected[mapIndex] = 2;
        			board.flags[menuType + 3]++;
        			board.startLevel(true);
        			showMapView();
    			}
    		} else {
    			board.startLevel(true);
    			showMapView();
    		}
    	}
    }
    
    static boolean isResetting;
	/**
	 * Setting isResetting stops resumeGame, showDifficultyMenu and destroyApp from using the
	 * deleted store.
	 */
	private void deleteSave() {
		isResetting = true;
		try {
			recordStore.closeRecordStore();
			RecordStore.deleteRecordStore(recordName);
		} catch (RecordStoreException rse) {}
	}
	
	private static boolean isTopScore() {
		ScoreBoard sb = new ScoreBoard();
		// A lower score ranks higher here. For example, difficulty 2 with score 300000 gives
		// 500000 - 300000 = 200000, and a negative result is clamped to 0.
		int s = 250000 * difficulty - score;
		if (s < 0) s = 0;
		sb.addScore(s, recordName);
		sb.close();
		// addScore sets highlightIndex to maxEntries + 1 when the entry did not fit, so only a
		// placed entry passes this test.
		return sb.highlightIndex <= ScoreBoard.maxEntries;
	}
    
    /**
     * Synchronized with the initialized flag, so run on the worker thread and startGame never
     * build the screens twice.
     */
    private synchronized void init() {
    	if (!initialized) {
    		canvas.loadImages();
    		board = new GameCanvas();
    		gameView = new BattleScreen();
    		initialized = true;
    	}
    }
    
    // RecordStore
    private void loadGame() {
		try {
        	// Record 1 holds the state, the sound flag and the difficulty. Record 2 holds the
        	// score as 4 little-endian bytes, record 3 the collected cells, record 4 the flags and
        	// record 5 the battle data.
        	byte state = recordStore.getRecord(1)[0];
        	difficulty = recordStore.getRecord(1)[2];
        	score = bytesToInt(recordStore.getRecord(2));
            board.collected = recordStore.getRecord(3);
            board.flags = recordStore.getRecord(4);
        	// State 2 means a battle was open: it brings back its side and the stop's kind, which
        	// confirmMove reads as isAttacker and menuType. States 0 and 1 return to the map with the
        	// saved direction, where 0 passes true.
        	if (state == 2) {
        		gameView.load(recordStore.getRecord(5));
        		isAttacker = gameView.isAttacker;
        		menuType = gameView.mode;
        		showGameView();
        	} else {
				board.startLevel(state == 0);
				showMapView();
        	}
		} catch (RecordStoreException rse) {
		} catch (IOException ioe) {}
    }
    
    /**
     * In-memory progress comes first: a moving map, then an active battle. The store is read only
     * when neither applies.
     */
    void resumeGame() {
		if (!isResetting) {
			try {
				if (board.moving) {
					canvas.releaseResources();
					showMapView();
				} else if (gameView.active) {
					canvas.releaseResources();
					showGameView();
				} else if (recordStore.getNumRecords() != 0) {
					canvas.releaseResources();
					loadGame();
				}
			} catch (RecordStoreNotOpenException rsnoe) {}
		}
    }
    
    static boolean soundEnabled;
    void playResultSound(boolean won) {
    	if (won) {
    		playSound(4, soundFail);
    	} else {
    		playSound(4, soundLose);
    	}
    }
    
    private void playStartSound() {
    	playSound(1, soundClick);
    }
    
    void playMoveSound() {
    	playSound(2, soundMove);
    }
    
    /**
     * Priorities:
     * 1 = start
     * 2 = move
     * 3 = win
     * 4 = result
     */
    private volatile int soundPriority = 0;
    
    private Sound sound = null;
    /**
     * A new clip starts only if nothing is playing or it outranks the playing one. For example, a
     * click (1) during a move (2) is dropped, while a win (3) interrupts it.
     */
    private void playSound(int priority, byte[] data) {
    	if (soundEnabled) {
    		if (sound == null || sound.getState() != Sound.SOUND_PLAYING) {
    			sound = new Sound(data, 1);
    			sound.setGain(128);
        		sound.play(1);
        		soundPriority = priority;
    		} else {
    			if (priority > soundPriority) {
    				sound.stop();
	        		sound.init(data, 1);
	        		sound.play(1);
	        		soundPriority = priority;
    			}
    		}
    	}
    }
    
    void playWinSound() {
    	playSound(3, soundWin);
    }
    
    private boolean initialized = false;
    
    public void run() {
    	init();
    }
    
    void startThread() {
    	new Thread(this).start();
    }
    
    /**
     * A fresh store first gets five empty records, so that setRecord can address IDs 1 to 5.
     */
    private void saveState() {
    	try {
    		if (recordStore.getNumRecords() == 0) {
    			for (int i = 0; i < 5; i++) {
    				recordStore.addRecord(new byte[0], 0, 0);
    			}
    		}
    		
			byte[] state = new byte[3];
			// The map direction is recorded as 0 or 1, and any other screen as 2. This matches the
			// branches in loadGame.
			if (board.moving) {
				if (board.forward) {
					state[0] = 0;
				} else {
					state[0] = 1;
				}
			} else {
				state[0] = 2;
			}
			state[1] = soundEnabled ? (byte) 1 : (byte) 0;
			state[2] = difficulty;
			
			recordStore.setRecord(1, state, 0, state.length);
			recordStore.setRecord(2, intToBytes(score), 0, 4);
			recordStore.setRecord(3, board.collected, 0, 17);
			recordStore.setRecord(4, board.flags, 0, 6);
	    	
	    	// Record 5 is only rewritten while a battle is active. Otherwise it keeps its earlier
	    	// contents, which loadGame reads only when the state is 2.
	    	if (gameView.active) {
	    		byte[] buffer = gameView.save();
	    		recordStore.setRecord(5, buffer, 0, buffer.length);
	    	}
		} catch (RecordStoreException rse) {}
		catch (IOException ioe) {}
    }
    
    private void showGameView() {
		board.moving = false;
		gameView.loadImages();
		display.setCurrent(gameView);
		// Once either view has been shown, destroyApp has progress to save.
		needsSave = true;
	}
    
	private void showMapView() {
		gameView.active = false;
		board.loadSprites();
		display.setCurrent(board);
		needsSave = true;
	}
	
	void startGame() {
		init();
		// Coming from a Form or the difficulty List means a fresh start: the store is opened, and
		// the sound setting is restored from byte 1 of record 1, defaulting to on. Any other
		// screen just reloads the menu images.
		if (display.getCurrent() instanceof Form || display.getCurrent() instanceof List) {
    		try {
				recordStore = RecordStore.openRecordStore(recordName, true);
	        	if (recordStore.getNumRecords() == 0) {
	   	    		soundEnabled = true;
	   	    	} else {
	   	    		soundEnabled = recordStore.getRecord(1)[1] == 1;
	   	    	}
			} catch (RecordStoreException rse) {}
    		canvas.screenState = MenuCanvas.STATE_MENU;
    		playStartSound();
    	} else {
	        canvas.loadImages();
    	}
		display.setCurrent(canvas);
	}

	/**
	 * The difficulty check ignores repeated selections after the first. A list index of 0 to 3
	 * becomes difficulty 1 to 4, and the counts start at {2, 1, 1, 2, 1, 1}.
	 */
	public void commandAction(Command c, Displayable d) {
		if (difficulty == 0) {
			difficulty = (byte) (((List)d).getSelectedIndex() + 1);
			score = 0;
			board.flags = new byte[] {2, 1, 1, 2, 1, 1};
			board.startLevel(true);
			canvas.releaseResources();
			showMapView();
		}
	}
    
    void showDifficultyMenu() {
		if (!isResetting) {
			difficulty = 0;
			Displayable d = new List("Difficuty", Choice.IMPLICIT, new String[] {"Simple", "Normal", "Hard", "Impossible"}, null);
			d.setCommandListener(this);
			display.setCurrent(d);
		}
	}
    
    private boolean needsSave;
	/**
	 * Both screens' threads are stopped before saving, so the saved state does not change while it
	 * is written.
	 */
	public void destroyApp(boolean unconditional) {
		if (board != null) board.stopThread();
		if (gameView != null) gameView.stop();
		if (!isResetting && needsSave) {
			saveState();
		}
		notifyDestroyed();
	}
    
	/**
	 * Only the visible screen's thread is stopped. startApp reloads that screen's images when the
	 * app resumes.
	 */
	public void pauseApp() {
		Displayable current = display.getCurrent();
		if (current == board) {
			board.stopThread();
		} else if (current == gameView) {
			gameView.stop();
		}
	}
    
    private static int unsignedByte(byte curByte) {
    	return (curByte < 0) ? curByte + 256 : curByte;
    }
    
	private static int bytesToInt(byte[] b) {
		// Little-endian: b[0] is the lowest byte, matching intToBytes. For example, {2, 1, 0, 0}
		// gives 258.
		return (unsignedByte(b[3]) << 24) + (unsignedByte(b[2]) << 16) + (unsignedByte(b[1]) << 8) + unsignedByte(b[0]);
	}
	
	private static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
	    b[0] = (byte) value;
	    b[1] = (byte) (value >>> 8);
	    b[2] = (byte) (value >>> 16);
	    b[3] = (byte) (value >>> 24);
	    return b;
	}
	
	public void startApp() {
		Displayable current = display.getCurrent();
		if (current == null) {
			display.setCurrent(canvas);
			return;
		}
		if (current == board) board.loadSprites();
		else if (current == gameView) gameView.loadImages();
		display.setCurrent(current);
	}
    
	/**
	 * Numbers have 12 fraction bits, so 1.0 is 4096 and 0.5 is 2048.
	 */
	private static final int fixedShift = 12;
	/**
	 * Divides {@code dividend} by {@code divisor}.
	 * Considers that both are fixed-point numbers.
	 * @param dividend The dividend as a fixed-point number.
	 * @param divisor The divisor as a fixed-point number.
	 * @return The quotient as a fixed-point number.
	 */
	static int fixedDiv(int dividend, int divisor) {
		if (divisor == fixedOne) {
			return dividend;
		}
		// A whole divisor needs only an integer division. For example, 6.0 / 4.0 gives 24576 / 4 =
		// 6144, which is 1.5.
		if ((divisor & fractionMask) == 0) {
			// Shortcut, divisor is integer
			return dividend / (divisor >> fixedShift);
		}
		boolean negative = (dividend < 0 && divisor > 0) || (dividend > 0 && divisor < 0);
		if (dividend < 0) {
			dividend = -dividend;
		}
		if (divisor < 0) {
			divisor = -divisor;
		}
		int shift = fixedShift;
		// Halves both operands until dividend << shift fits in 31 bits, trading low bits for
		// range. The sign was removed first, so the shifts act on non-negative values.
		while (Math.max(dividend, divisor) >= 1 << (31 - shift)) {
			dividend = dividend >> 1;
			divisor = divisor >> 1;
			shift--;
		}
		// For example, 1.0 / 0.5 is (4096 << 12) / 2048 = 8192, which is 2.0.
		int q = ((dividend << shift) / divisor) << (fixedShift - shift);
		q = negative ? -q : q;
		return q;
	}

	private static final int fractionMask = 0xfff;
	private static final int fixedOne = 4096; // 1.0
	/**
	 * Multiplies {@code multiplicand} by {@code multiplier}.
	 * Considers that both are fixed-point numbers.
	 * @param multiplicand The multiplicand as a fixed-point number.
	 * @param multiplier The multiplier as a fixed-point number.
	 * @return The product as a fixed-point number.
	 */
	static int fixedMul(int multiplicand, int multiplier) {
		int bitCount = fractionMask;
		// If either operand is whole, one plain multiply keeps the fraction bits. For example, 2.0
		// * 1.5 gives 2 * 6144 = 12288.
		if ((multiplicand & fractionMask) == 0) {
			// Shortcut, multiplicand is integer
			return (multiplicand >> fixedShift) * multiplier;
		} else if ((multiplier & fractionMask) == 0) {
			// Shortcut, multiplier is integer
			return multiplicand * (multiplier >> fixedShift);
		}
		boolean negative = (multiplicand < 0 && multiplier > 0) || (multiplicand > 0 && multiplier < 0);
		if (multiplicand < 0) {
			multiplicand = -multiplicand;
		}
		if (multiplier < 0) {
			multiplier = -multiplier;
		}
		int shift = fixedShift;
		while (Math.max(multiplicand, multiplier) >= 1 << (31 - shift)) {
			multiplicand = multiplicand >> 1;
			multiplier = multiplier >> 1;
			bitCount = bitCount >> 1;
			shift--;
		}
		// The operands are split into whole and fraction parts and multiplied term by term to stay
		// in int range. For example, 1.5 * 1.5 gives h = 1, i = j = 2048 and k = 1024, so m = 4096
		// + 5120 = 9216, which is 2.25.
		int p = multiplicand >> shift;
		int q = multiplier >> shift;
		int h = p * q;
		int i = ((multiplicand & ~bitCount) * (multiplier & bitCount)) >> shift;
		int j = ((multiplicand & bitCount) * (multiplier & ~bitCount)) >> shift;
		int k = ((multiplicand & bitCount) * (multiplier & bitCount)) >> shift;
		int m = h << shift;
		m += i + j + k;
		m =  m << (fixedShift - shift);
		m = negative ? -m : m;
		return m;
	}
	
	/**
	 * Calculates the square root of a fixed-point number.
	 * Considers that the argument is a fixed-point number.
	 * @param number The number to get the sqrt of.
	 * @return The sqrt as a fixed-point number.
	 */
	static int fixedSqrt(int number) {
		if (number == 0) {
			return 0;
		}
		// Runs 16 fixed Newton steps from (n + 1) / 2. For example, for 4.0 (16384) it starts at
		// 10240 and moves toward 8192.
		int q = (number + fixedOne) >> 1;
		for (int i = 0; i < 16; i++) {
			q = (q + fixedDiv(number, q)) >> 1;
		}
		return q;
	}
	
	static int toFixed(int number) {
		return number << fixedShift;
	}
	
	static int fromFixed(int number) {
		// Rounds half away from zero: 1.5 (6144) becomes 8192 / 4096 = 2, and -1.5 becomes -2.
		return addJitter(number) / fixedOne;
	}
	
	private static int addJitter(int number) {
		// Add 0.5 to cover for rounding errors
		int r = fixedDiv(toFixed(5), toFixed(10));
		if (number < 0) {
			r = -r;
		}
		return number + r;
	}
	
	/**
	 * Clipping to the destination and shifting the whole image by the source offset draws just one
	 * region of an image atlas. The clip is then reset to the full screen.
	 */
	static void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int srcW, int srcH) {
        g.setClip(x, y, srcW, srcH);
    	g.drawImage(image, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenSize, screenSize);
    }
}
