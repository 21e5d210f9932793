/*
 * Runs one card battle between the player's side and a rival side on a full-screen canvas. A
 * background thread calls update and repaint about every 200 ms. Update moves a small turn state
 * machine: it counts down a timer while a played card's text is shown, then checks morale for a
 * win, loss or draw before passing the turn. Key presses move a cursor over a four-slot hand to
 * play or discard a card, or switch to a help mode that scrolls explanations for highlighted
 * screen areas. loadImages must run before painting and starts the thread, and stop ends it and
 * releases the images. save and load use one shared field order.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BattleScreen
extends FullCanvas
implements Runnable {
    boolean active;
    /**
     * Battle variant: 3 doubles the values start passes to the own side's reset, 4 doubles the
     * rival's; it is saved and restored.
     */
    int mode;
    /**
     * Codes used: 0 player choosing, 1 rival card banner, 2 own card banner, 3 won, 4 lost, 5
     * draw, 6 help browsing. Code 6 has no named constant.
     */
    private int state;
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT = 1;
    private static final int STATE_PICK = 2;
    private static final int STATE_SHOW = 3;
    private static final int STATE_LOSE = 4;
    private static final int STATE_DRAW = 5;
    /**
     * Index into messages of the card whose banner shows in states 1 and 2; it is 0 when the
     * player passes with UP.
     */
    private byte selectedIndex;
    /**
     * run loops only while this still refers to the running thread, so stop ends the loop by
     * nulling it; volatile makes that write visible to the loop.
     */
    private volatile Thread thread;
    private static final int FRAME_MS = 200;
    private static final int CELL_WIDTH = 30;
    private static final int CELL_HEIGHT = 25;
    /**
     * Filled by loadImages from the pack. By use: 0 tiles, 1 card frames, 2 text panel, 3
     * background, 4/5 side badge, 6 icon strip, 7/8 side markers.
     */
    private final Image[] images = new Image[9];
    private final Player ownSide;
    private final Player rivalSide;
    /**
     * Selected hand slot, 0 to 3, wrapping at both ends.
     */
    private int cursor;
    /**
     * Counts down once per update from 5, and the turn resolves when it drops below 0. A banner
     * therefore lasts six frames.
     */
    private int timer;
    /**
     * Text per card code held in the hand. paint reads each entry in 10-character lines.
     */
    static final String[] messages = new String[88];
    /**
     * Read and cleared by update: when set at the end of a banner, the side that just moved moves
     * again.
     */
    boolean turnPending;
    protected int lineHeight = 12;
    protected int textX = 64;
    /**
     * Top of the scrolling help text. paint moves it up 2 px per frame, and arrow keys reset it to
     * 40.
     */
    protected int textY = 40;
    /**
     * One entry per tabIndex, packed as fixed 10-character lines; the first two lines are a red
     * title. paint slices the first 20 characters, so every entry needs at least that many.
     */
    private static final String[] helpTexts = new String[]{" Resource    Info     Up-Mine Down-EnemyLeft-rightTroopMoneyand MAGIC", "Troop Add.           Troop add  Initial    value   affected by village", " Troop Sum           To attackand reduce  enemy's    defend and Morale", "Money Add.          Monney add  Initial    value   affected by Mine", " Money Sum           Encourage Morale", "Magic Add.           Magic add  Initial    value   affected by spring", " Magic Sum           Encourage Defend", "ScrollInfo          Figure-the Resource  Consumed Grey-Troop Red-MoneyBlue-Magic", " Aggressor  Morale  Top is 250Zero means Aggressor failure", " Aggressor  Defend  Top is 250Defend the attack ", " Guarder's  Defend  Top is 250Defend the attack ", " Guarder's  Morale  Top is 250Zero means  Guarder  failure"};
    private static final int LINE_CHARS = 10;
    /**
     * Byte lengths of the nine images stored back to back in the resource. The largest, 2289,
     * sizes the read buffer in loadImages.
     */
    private final int[] imageSizes = new int[]{528, 1130, 1525, 2289, 1036, 1037, 756, 289, 200};
    private static final int TAB_COUNT_SIX = 6;
    /**
     * DOWN target per tab: the bar 0 goes to icon 1, icons 1-6 go to the hand 7, the hand goes to
     * 8, and bottom tabs 8-11 wrap to 0.
     */
    private static final byte[] rightTabMap = new byte[]{1, 7, 7, 7, 7, 7, 7, 8, 0, 0, 0, 0};
    /**
     * UP target per tab, the reverse walk: 0 wraps to 8, icons 1-6 go to the bar 0, the hand 7
     * goes to 1, and bottom tabs 8-11 go to the hand.
     */
    private static final byte[] leftTabMap = new byte[]{8, 0, 0, 0, 0, 0, 0, 1, 7, 7, 7, 7};
    /**
     * 0 is the whole top bar, 1-6 are top-bar cells, 7 is the hand and 8-11 are bottom boxes. It
     * selects both the help text and the highlight rectangle.
     */
    private byte tabIndex;
    private final Font smallFont = Font.getFont(0, 0, 8);
    private final Font largeFont = Font.getFont(32, 3, 16);
    boolean isAttacker;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int EIGHT = 8;
    private static final int MODE_ALT = 4;

    /**
     * Each side is linked as the other's opponent so that card effects can reach the other side.
     */
    BattleScreen() {
        this.ownSide = new Player(this, MainMidlet.playerImage);
        this.rivalSide = new Player(this, MainMidlet.enemyImage);
        this.ownSide.setOpponent(this.rivalSide);
        this.rivalSide.setOpponent(this.ownSide);
    }

    /**
     * FIRE acts by state: in 0 it plays the card under the cursor, and on a result screen it
     * leaves the battle with the outcome.
     */
    private void fire() {
        switch (this.state) {
            case 0: {
                // An unplayable card is ignored, and the state stays 0.
                if (!this.ownSide.playable[this.cursor]) break;
                MainMidlet.instance.playWinSound();
                this.selectedIndex = this.ownSide.hand[this.cursor];
                this.ownSide.playCard(this.selectedIndex);
                // Emptying the slot matters because paint treats values up to 1 as empty; update
                // refills this same slot through dealCard at the cursor.
                this.ownSide.hand[this.cursor] = 0;
                this.state = 2;
                this.timer = 5;
                break;
            }
            case 3: {
                this.stop();
                MainMidlet.instance.confirmMove(this.isAttacker);
                break;
            }
            // A loss confirms with the flag inverted, the rival side's role.
            case 4: {
                this.stop();
                MainMidlet.instance.confirmMove(!this.isAttacker);
                break;
            }
            case 5: {
                this.stop();
                MainMidlet.instance.applyChoice();
            }
        }
    }

    /**
     * Writes the attacker flag, the mode, both sides and the four hand bytes. load reads them back
     * in exactly this order, so both must change together.
     */
    byte[] save() throws IOException {
        ByteArrayOutputStream byStart = new ByteArrayOutputStream();
        DataOutputStream gpsOut = new DataOutputStream(byStart);
        gpsOut.writeBoolean(this.isAttacker);
        gpsOut.writeInt(this.mode);
        this.ownSide.save(gpsOut);
        this.rivalSide.save(gpsOut);
        for (int i = 0; i < 4; ++i) {
            gpsOut.writeByte(this.ownSide.hand[i]);
        }
        byte[] gpsData = byStart.toByteArray();
        gpsOut.close();
        byStart.close();
        return gpsData;
    }

    void start(boolean isPlayer, int mode, byte byNewstatus, byte p1, byte whole, byte p2, byte s1, byte s2) {
        this.active = true;
        this.mode = mode;
        this.isAttacker = isPlayer;
        // The defender starts in state 1, so the rival moves first once its banner timer runs out.
        this.state = isPlayer ? 0 : 1;
        this.cursor = 0;
        int ownCellWidth = 30;
        int ownCellHeight = 25;
        // Rival values scale with difficulty. For example, difficulty 2 gives 60 and 50, and mode
        // 4 doubles them to 120 and 100.
        int rivalCellWidth = 30 * MainMidlet.difficulty;
        int rivalCellHeight = 25 * MainMidlet.difficulty;
        if (mode == 4) {
            rivalCellWidth *= 2;
            rivalCellHeight *= 2;
        } else if (mode == 3) {
            ownCellWidth *= 2;
            ownCellHeight *= 2;
        }
        this.ownSide.reset(isPlayer, ownCellWidth, ownCellHeight, byNewstatus, p1, whole, 1);
        // The trailing 1 and 11 match the second arguments load passes to setSide.
        this.rivalSide.reset(!isPlayer, rivalCellWidth, rivalCellHeight, p2, s1, s2, 11);
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // Key code -6 leaves for startGame only while choosing a card and while the animation
            // thread runs.
            case -6: {
                if (this.state != 0 || this.thread == null) break;
                this.stop();
                MainMidlet.instance.startGame();
                break;
            }
            // Key 1 toggles between choosing (0) and help browsing (6); in other states it does
            // nothing.
            case KEY_NUM1: {
                if (this.state == 0) {
                    this.state = 6;
                    break;
                }
                if (this.state != 6) break;
                this.state = 0;
                break;
            }
            default: {
                switch (this.getGameAction(keyCode)) {
                    case UP: {
                        // UP in state 0 passes: it discards the card under the cursor without
                        // playing it and shows the banner for messages[0].
                        if (this.state == 0) {
                            MainMidlet.instance.playWinSound();
                            this.selectedIndex = 0;
                            this.ownSide.hand[this.cursor] = 0;
                            this.state = 2;
                            this.timer = 5;
                            break;
                        }
                        if (this.state != 6) break;
                        this.tabIndex = leftTabMap[this.tabIndex];
                        break;
                    }
                    case RIGHT: {
                        if (this.state == 0) {
                            MainMidlet.instance.playMoveSound();
                            // The cursor wraps, so RIGHT from slot 3 returns to slot 0.
                            this.cursor = this.cursor + 1;
                            if (this.cursor > 3) {
                                this.cursor = 0;
                            }
                        } else if (this.state == 6) {
                            ++this.tabIndex;
                            if (this.tabIndex > 11) {
                                this.tabIndex = 0;
                            }
                        }
                        // Restarts the help scroll so the newly selected text is shown from its
                        // top.
                        this.textY = 40;
                        break;
                    }
                    case LEFT: {
                        if (this.state == 0) {
                            MainMidlet.instance.playMoveSound();
                            --this.cursor;
                            if (this.cursor < 0) {
                                this.cursor = 3;
                            }
                        } else if (this.state == 6) {
                            --this.tabIndex;
                            if (this.tabIndex < 0) {
                                this.tabIndex = 11;
                            }
                        }
                        this.textY = 40;
                        break;
                    }
                    case DOWN: {
                        if (this.state != 6) break;
                        this.tabIndex = rightTabMap[this.tabIndex];
                        break;
                    }
                    case FIRE: {
                        this.fire();
                    }
                }
            }
        }
    }

    /**
     * Layers are drawn in order: background, tile field, state text, top bar, hand, sides, cursor,
     * and last the large-font overlay.
     */
    protected void paint(Graphics source) {
        DirectGraphics grp = DirectUtils.getDirectGraphics(source);
        source.drawImage(this.images[3], 0, 21, 20);
        source.drawImage(this.isAttacker ? this.images[5] : this.images[4], 128, 22, 24);
        for (int y = 0; y < 5; ++y) {
            for (int x = 0; x < 8; ++x) {
                // A 5x8 grid of 16 px tiles starting at y=58; each tile's flip or rotation comes
                // from GameCanvas.tileMap.
                grp.drawImage(this.images[0], x * 16, 58 + y * 16, 20, GameCanvas.tileMap[y * 8 + x]);
            }
        }
        if (this.state == 0 || this.state == 6) {
            source.setFont(this.smallFont);
            source.drawImage(this.images[2], 64, 20, 17);
            source.setColor(16711680);
            // Clips the text to the panel so scrolled lines disappear at its edges.
            source.setClip(32, 20, 60, 66);
            String textOut = this.state == 0 ? messages[this.ownSide.hand[this.cursor]] : helpTexts[this.tabIndex];
            source.drawSubstring(textOut, 0, 10, this.textX, this.textY, 17);
            source.drawSubstring(textOut, 10, 10, this.textX, this.textY + this.lineHeight, 17);
            // After the red two-line title, the body is drawn in black in 10-character lines
            // placed 30 px below textY.
            String remainder = textOut.substring(20);
            source.setColor(0);
            // Line count is the ceiling of length/10. For example, 25 characters give count 3 and
            // rest 5, so the last line draws 5 characters.
            int count = remainder.length() / 10;
            int rest = remainder.length() % 10;
            if (rest != 0) {
                ++count;
            }
            for (int i = 0; i < count; ++i) {
                if (i != count - 1) {
                    source.drawSubstring(remainder, i * 10, 10, this.textX, this.textY + 30 + this.lineHeight * i, 17);
                    continue;
                }
                source.drawSubstring(remainder, i * 10, rest == 0 ? 10 : rest, this.textX, this.textY + 30 + this.lineHeight * i, 17);
            }
            this.textY -= 2;
            // The text resets below the panel once it has scrolled past its height plus four
            // lines. With count 3 the limit is 84, so at textY -46 (86 > 84) it jumps to 84.
            if (40 - this.textY > (count + 4) * this.lineHeight) {
                this.textY = 84;
            }
            source.setClip(0, 0, 128, 128);
        } else if (this.state == 2 || this.state == 1) {
            source.setFont(this.smallFont);
            int textXBanner = 64;
            // The banner slides leftward as the timer runs: x is 96 at timer 5, 32 at timer 0, and
            // 64 in between.
            if (this.timer == 5) {
                textXBanner = 96;
            } else if (this.timer == 0) {
                textXBanner = 32;
            }
            source.setColor(this.state == 2 ? 16293936 : 11326975);
            // Texts shorter than 20 characters are drawn whole; longer ones show only their first
            // two 10-character lines.
            if (messages[this.selectedIndex].length() < 20) {
                source.drawSubstring(messages[this.selectedIndex], 0, messages[this.selectedIndex].length(), textXBanner, 64, 17);
            } else {
                source.drawSubstring(messages[this.selectedIndex], 0, 10, textXBanner, 64, 17);
                source.drawSubstring(messages[this.selectedIndex], 10, 10, textXBanner, 76, 17);
            }
        }
        source.setColor(0);
        // Top resource bar: a black strip with a magenta border and three 12x19 icons cut from one
        // strip image.
        source.fillRect(0, 0, 128, 21);
        source.setColor(16711935);
        source.drawRect(0, 0, 128, 21);
        MainMidlet.drawClipped(source, 1, 1, this.images[6], 0, 0, 12, 19);
        MainMidlet.drawClipped(source, 43, 1, this.images[6], 12, 0, 12, 19);
        MainMidlet.drawClipped(source, 85, 1, this.images[6], 24, 0, 12, 19);
        source.setFont(this.smallFont);
        for (int i = 0; i < 4; ++i) {
            // Card codes above 59, above 30 and above 1 pick the third, second and first card
            // frame and a blue, red or grey cost disc.
            if (this.ownSide.hand[i] > 59) {
                MainMidlet.drawClipped(source, 34 + 15 * i, 90, this.images[1], 30, 0, 15, 30);
                source.setColor(51, 105, 232);
            } else if (this.ownSide.hand[i] > 30) {
                MainMidlet.drawClipped(source, 34 + 15 * i, 90, this.images[1], 15, 0, 15, 30);
                source.setColor(203, 39, 12);
            } else if (this.ownSide.hand[i] > 1) {
                MainMidlet.drawClipped(source, 34 + 15 * i, 90, this.images[1], 0, 0, 15, 30);
                source.setColor(160, 160, 160);
            }
            // Slots holding 0 or 1 are empty and get no cost or overlay.
            if (this.ownSide.hand[i] <= 1) continue;
            if (!this.ownSide.playable[i]) {
                // An unplayable card gets a translucent slanted overlay.
                grp.fillPolygon(new int[]{43 + 15 * i, 49 + 15 * i, 44 + 15 * i, 38 + 15 * i}, 0, new int[]{90, 90, 110, 110}, 0, 4, -2130771968);
            }
            source.fillArc(35 + i * 15, 106, 13, 13, 0, 360);
            source.setColor(0);
            // The cost from Player.costs is drawn in black over the disc, anchored bottom-centre.
            source.drawString(Integer.toString(Player.costs[this.ownSide.hand[i]]), 42 + i * 15, 118, 33);
        }
        this.ownSide.paint(source);
        this.rivalSide.paint(source);
        // The cursor triangle is green under a playable card and red under an unplayable one.
        grp.fillTriangle(42 + 15 * this.cursor, 120, 36 + 15 * this.cursor, 127, 48 + 15 * this.cursor, 127, this.ownSide.playable[this.cursor] ? -16711936 : -65536);
        source.setFont(this.largeFont);
        // In help mode this outlines the area whose text is scrolling; otherwise the result states
        // print their outcome.
        if (this.state == 6) {
            source.setColor(16777215);
            switch (this.tabIndex) {
                case 0: {
                    source.drawRect(0, 0, 128, 21);
                    break;
                }
                case 1: {
                    source.drawRect(13, 1, 12, 19);
                    break;
                }
                case 2: {
                    source.drawRect(25, 1, 18, 19);
                    break;
                }
                case 3: {
                    source.drawRect(55, 1, 12, 19);
                    break;
                }
                case 4: {
                    source.drawRect(67, 1, 18, 19);
                    break;
                }
                case 5: {
                    source.drawRect(97, 1, 12, 19);
                    break;
                }
                case 6: {
                    source.drawRect(109, 1, 18, 19);
                    break;
                }
                case 7: {
                    source.drawRect(34, 88, 60, 30);
                    break;
                }
                case 8: {
                    source.drawRect(3, 116, 18, 12);
                    break;
                }
                case 9: {
                    source.drawRect(20, 116, 18, 12);
                    break;
                }
                case 10: {
                    source.drawRect(90, 116, 18, 12);
                    break;
                }
                case 11: {
                    source.drawRect(107, 116, 18, 12);
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (this.state == 3) {
            source.drawString("WIN", 64, 64, 17);
        } else if (this.state == 4) {
            source.drawString("LOST", 64, 64, 17);
        } else if (this.state == 5) {
            source.drawString("DRAW", 64, 64, 17);
        }
    }

    /**
     * Always resumes in state 0, with the player to choose, whatever state was active when saved.
     */
    void load(byte[] saved) throws IOException {
        this.active = true;
        this.state = 0;
        this.cursor = 0;
        ByteArrayInputStream saveStream = new ByteArrayInputStream(saved);
        DataInputStream readStream = new DataInputStream(saveStream);
        this.isAttacker = readStream.readBoolean();
        this.mode = readStream.readInt();
        // Sides are set before their data is read, using the same trailing values as start.
        this.ownSide.setSide(this.isAttacker, 1);
        this.rivalSide.setSide(!this.isAttacker, 11);
        this.ownSide.load(readStream);
        this.rivalSide.load(readStream);
        for (int i = 0; i < 4; ++i) {
            this.ownSide.hand[i] = readStream.readByte();
        }
        // Playable flags are not stored, so they are recomputed from the restored hand.
        this.ownSide.updatePlayable();
        readStream.close();
        saveStream.close();
    }

    /**
     * Paints only while shown, and sleeps out the rest of each 200 ms frame.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == this.thread) {
                long elapsed = System.currentTimeMillis();
                if (this.isShown()) {
                    this.update();
                    this.repaint();
                    this.serviceRepaints();
                }
                // For example, a 50 ms frame waits 150 ms; a frame of 200 ms or more only yields
                // before the next one.
                if ((elapsed = System.currentTimeMillis() - elapsed) < 200L) {
                    synchronized (this) {
                        // wait needs this object's monitor; the wait also ends early if stop or
                        // loadImages, which share the monitor, are running.
                        this.wait(200L - elapsed);
                    }
                    continue;
                }
                Thread.yield();
            }
        } catch (InterruptedException interruptedException) {
        }
    }

    /**
     * Reads the nine images in sequence, then links the side markers and starts the animation
     * thread. An IOException stops the reading silently.
     */
    synchronized void loadImages() {
        try {
            byte[] buffer = new byte[2289];
            DataInputStream imageStream = new DataInputStream(this.getClass().getResourceAsStream("/a"));
            // This screen's images begin at this byte offset inside the shared resource.
            imageStream.skipBytes(26837);
            for (int i = 0; i < this.images.length; ++i) {
                imageStream.readFully(buffer, 0, this.imageSizes[i]);
                this.images[i] = Image.createImage(buffer, 0, this.imageSizes[i]);
            }
            imageStream.close();
        } catch (IOException iOException) {
        }
        this.ownSide.marker = this.images[7];
        this.rivalSide.marker = this.images[8];
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Nulling the thread field makes run exit at its next loop check. Images are dropped until
     * loadImages runs again.
     */
    synchronized void stop() {
        this.thread = null;
        for (int i = 0; i < this.images.length; ++i) {
            this.images[i] = null;
        }
        this.ownSide.marker = null;
        this.rivalSide.marker = null;
    }

    /**
     * Advances a banner state by one frame. When its timer expires, the end checks run in a fixed
     * order: draw first, then win, then loss, which cheatMode suppresses. Only after those does
     * the turn pass.
     */
    private void update() {
        if (this.state == 2) {
            --this.timer;
            if (this.timer < 0) {
                if (this.rivalSide.morale == 0 && this.ownSide.morale == 0) {
                    this.state = 5;
                } else if (this.rivalSide.morale == 0) {
                    MainMidlet.instance.playResultSound(true);
                    this.state = 3;
                } else if (this.ownSide.morale == 0 && !MainMidlet.cheatMode) {
                    MainMidlet.instance.playResultSound(false);
                    this.state = 4;
                } else if (this.turnPending) {
                    this.turnPending = false;
                    this.ownSide.dealCard(this.cursor);
                    this.ownSide.updatePlayable();
                    this.state = 0;
                } else {
                    // Each handover of the turn raises the shared score by one.
                    int n = MainMidlet.score;
                    ++n;
                    MainMidlet.score = n;
                    // The rival gains income before choosing, then its card is shown through state
                    // 1 for another six frames.
                    this.rivalSide.collectIncome();
                    this.selectedIndex = this.rivalSide.pickCard();
                    this.timer = 5;
                    this.state = 1;
                }
            }
        } else if (this.state == 1) {
            --this.timer;
            if (this.timer < 0) {
                if (this.rivalSide.morale == 0 && this.ownSide.morale == 0) {
                    this.state = 5;
                } else if (this.rivalSide.morale == 0) {
                    MainMidlet.instance.playResultSound(true);
                    this.state = 3;
                } else if (this.ownSide.morale == 0 && !MainMidlet.cheatMode) {
                    MainMidlet.instance.playResultSound(false);
                    this.state = 4;
                } else if (this.turnPending) {
                    this.turnPending = false;
                    this.selectedIndex = this.rivalSide.pickCard();
                    this.timer = 5;
                    this.state = 1;
                } else {
                    int n = MainMidlet.score;
                    ++n;
                    MainMidlet.score = n;
                    // Back to the player: a new card fills the cursor slot before own income is
                    // collected.
                    this.ownSide.dealCard(this.cursor);
                    this.ownSide.collectIncome();
                    this.state = 0;
                }
            }
        }
    }
}
