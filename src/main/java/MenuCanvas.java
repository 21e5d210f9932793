/*
 * Drives the opening screens: a splash image, save-slot selection, the main menu, a high-score
 * table and a game-over screen. The constructor starts a loader thread that reads the splash
 * image, repaints, and waits 1.5 seconds. The thread then builds the list of saved players from
 * the record stores, or the new-player form when no stores exist. Painting the splash once
 * triggers MainMidlet.startThread. screenState selects what paint draws and which keys act. Menu
 * images are loaded by loadImages and released by releaseResources.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class MenuCanvas extends FullCanvas implements Runnable,
                     CommandListener {
    public static final int SOUND_ON  = 0;
    public static final int SOUND_OFF = 1;
    
    private static final int SOUND_OPTION_COUNT = 2;
    static final int STATE_MENU = 0;
    static final int STATE_SCORES = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Holds STATE_MENU, STATE_SCORES, STATE_LOADING, or 3 for the game-over screen.
     */
    public int screenState;
    
    /**
     * Ensures showSaveSlots builds its screens only once.
     */
    private volatile boolean loaded;
    private static final int MENU_ITEM_COUNT = 6;

    /**
     * These are the byte lengths of the six menu images stored consecutively in "/a", read in
     * order by loadImages.
     */
    private final int imageSizes[];
    private Image soundOnIcon;
    private Image soundOffIcon;
    /**
     * Slot 0 is the menu background and slot 1 is the strip of highlighted labels. Slot 2 is the
     * score screen background; slot 3 holds the sound icons until they are split. Slots 4 and 5
     * are the sprite sheets passed to MainMidlet.
     */
    private final Image[] images = new Image[MENU_ITEM_COUNT];
    private Image splashImage;
    
    private final List optionList;
    private final InstructionScreen helpCanvas;
    
    /**
     * Counts LEFT presses for the key sequence that sets cheatMode.
     */
    private int pressCount;
    private int menuIndex;
    private Form newPlayerForm;
    private List playerList;
    private TextField nameField;
    private final Command backCommand;
    private Command newCommand;
    private Command deleteCommand;
    private Command okCommand;
    private Command exitCommand;
    private Command selectCommand;
    
    
    private final Font font;
    
    MenuCanvas() {
        imageSizes = new int[] { 4870, 609, 814, 369, 655, 1089 };
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                            Font.SIZE_SMALL);
        loaded = false;
        optionList = new List("Option", List.IMPLICIT);
        playerList = new List("Players", List.IMPLICIT);
        newPlayerForm = new Form(null);
        // Player names are limited to 4 characters and double as record store names.
        nameField = new TextField("Enter Name", null, 4,
                                  TextField.ANY);
        backCommand = new Command("Back", Command.BACK, 2);
        newCommand = new Command("New", Command.SCREEN, 2);
        deleteCommand = new Command("Delete", Command.SCREEN, 1);
        okCommand = new Command("Ok", Command.OK, 2);
        selectCommand = new Command("Select", Command.SCREEN, 3);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        screenState = STATE_LOADING;
        
        Thread loader = new Thread(this);
        loader.start();
        helpCanvas = new InstructionScreen(this);
    }
    
    public void commandAction(Command c, Displayable d) {
        if (d == optionList) { // from option screen
            if (c == List.SELECT_COMMAND) {
                // Since SOUND_ON is index 0, sound is enabled only when the first entry is chosen.
                // Back returns without changing the setting.
                MainMidlet.soundEnabled = 
                    optionList.getSelectedIndex() == SOUND_ON;
            }
            MainMidlet.display.setCurrent(this);
        } else if (d == playerList) { // from player selection screen
            if (c == List.SELECT_COMMAND || c == selectCommand) {
                int index = playerList.getSelectedIndex();
                if (index >= 0) {
                    MainMidlet.recordName =
                        playerList.getString(index);
                    MainMidlet.instance.startGame();
                }
            } else if (c == exitCommand) {
                MainMidlet.instance.destroyApp(false);
            } else if (c == newCommand) {
                MainMidlet.display.setCurrent(newPlayerForm);
            } else {
                // Any other command here is Delete. The record store named by the entry is
                // removed, and a failure is ignored, but the entry leaves the list either way.
                int index = playerList.getSelectedIndex();
                if (index >= 0) {
                    try {
                        RecordStore.deleteRecordStore
                            (playerList.getString(index));
                    } catch (RecordStoreException ex) {}
                    playerList.delete(index);
                }
            }
        } else { // from new player screen
            if (c == okCommand) {
                String name = nameField.getString();
                // An empty name is ignored and the form stays on screen.
                if (name != null && name.length() > 0) {
                    MainMidlet.recordName = name;
                    MainMidlet.instance.startGame();
                }
            } else { // back
                MainMidlet.display.setCurrent(playerList);
            }
        }
    }

    private synchronized void showSaveSlots() {
        if (!loaded) {
            loaded = true;
            newPlayerForm.append(nameField);
            newPlayerForm.addCommand(okCommand);
            newPlayerForm.setCommandListener(this);
            // Every record store except the one named "score data" is treated as a player. A null
            // result means there are no stores, so the form is shown directly without a Back
            // command.
            String[] items = RecordStore.listRecordStores();
            if (items != null) {
                newPlayerForm.addCommand(backCommand);
                for (int i = 0; i < items.length; ++i) {
                    if (!items[i].equals("score data"))
                        playerList.append(items[i], MainMidlet.icon);
                }
                playerList.addCommand(newCommand);
                playerList.addCommand(deleteCommand);
                playerList.addCommand(selectCommand);
                playerList.addCommand(exitCommand);
                playerList.setCommandListener(this);
                MainMidlet.display.setCurrent(playerList);
            } else {
                MainMidlet.display.setCurrent(newPlayerForm);
            }
        }
    }

    public void keyPressed(int keyCode) {
        // On the game-over screen, any key ends the application.
        if (screenState == 3) { // game over
            MainMidlet.instance.destroyApp(false);
        } else if (keyCode == -6) { // left softkey
            activateMenuItem();
        } else if (keyCode == -7 && screenState == STATE_SCORES) { // right softkey
            // Leaving the scores goes to the game-over screen when MainMidlet is resetting, and to
            // the menu otherwise.
            screenState = MainMidlet.isResetting ? 3
                                                 : STATE_MENU;
            repaint();
        } else {
            switch (getGameAction(keyCode)) {
            case UP:
                if (screenState == STATE_MENU) {
                    MainMidlet.instance.playMoveSound();
                    // The menu has six items, and selection wraps at both ends: UP from 0 goes to
                    // 5.
                    if (--menuIndex == -1)
                        menuIndex = 5;
                    repaint();
                }
                break;
            case DOWN:
                if (screenState == STATE_MENU) {
                    MainMidlet.instance.playMoveSound();
                    if (++menuIndex == 6)
                        menuIndex = 0;
                    repaint();
                }
                break;
            case LEFT:
                // For example, pressing LEFT five times and then RIGHT sets cheatMode. FIRE sets
                // the count to 6, past the target, so the sequence only succeeds if it is entered
                // before FIRE.
                ++pressCount;
                break;
            case RIGHT:
                if (pressCount == 5)
                    MainMidlet.cheatMode = true;
                break;
            case FIRE:
                pressCount = 6;
                activateMenuItem();
                break;
            }
        }
    }

    /**
     * The first call reads all six images. Later calls, made after releaseResources, read only the
     * first three again. Slots 0 and 1 are skipped while reading and come from PNG files instead.
     */
    void loadImages() {
        int n = 3;
        if (soundOffIcon == null) n = 6;
        try {
            int off = 6139;
            // 4900 bytes is enough for the largest entry, 4870.
            byte[] buffer = new byte[4900];
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/a"));
            is.skipBytes(off);
            for (int i = 0; i < n; ++i) {
                is.readFully(buffer, 0, imageSizes[i]);
                if (i > 1)
                    images[i] = Image.createImage(buffer, 0, imageSizes[i]);
            }
            is.close();
            images[0] = Image.createImage("/main.png");
            images[1] = Image.createImage("/item.png");
        } catch (IOException ex) {
        }

        // On the first call, image 3 is split into two icons: its top 14 rows form the sound-on
        // icon and the 18 rows below form the sound-off icon. Each result is copied to an
        // immutable image so it can be used in the List.
        if (soundOffIcon == null) {
            soundOnIcon = Image.createImage(20, 14);
            soundOffIcon = Image.createImage(20, 18);
            Graphics g = soundOnIcon.getGraphics();
            g.drawImage(images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
            soundOnIcon = Image.createImage(soundOnIcon);
            g = soundOffIcon.getGraphics();
            g.drawImage(images[3], 0, -14, Graphics.TOP | Graphics.LEFT);
            soundOffIcon = Image.createImage(soundOffIcon);
            images[3] = null;
            MainMidlet.playerImage = images[4];
            MainMidlet.enemyImage = images[5];
        }
    }
    
    public void paint(Graphics g) {
        switch (screenState) {
        case STATE_MENU:
            g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x602C1C);
            // The highlight bar sits at y = 18 + 16 * menuIndex, and the matching 49 by 10 label
            // is cut from the same row of the label strip. For example, item 2 is drawn at y = 50
            // from source row 32.
            g.fillRect(65, 18 + 16 * menuIndex, 49, 10);
            MainMidlet.drawClipped(g, 65, 18 + 16 * menuIndex,
                    images[1], 0, 16 * menuIndex, 49, 10);
            break;
            
        case STATE_SCORES:
            g.setColor(0xAE8658);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
            // The score table is opened on every paint and closed afterwards. Rows are 17 pixels
            // apart starting at y = 43, and the highlighted entry is drawn in green.
            ScoreBoard scores = new ScoreBoard();
            for (int i = 0; i < scores.scores.length; ++i) {
                if (i == scores.highlightIndex)
                    g.setColor(0xFF00);
                else g.setColor(0);
                g.drawString(Integer.toString(i + 1), 12, 43 + 17 * i,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString(scores.names[i], 48, 43 + 17 * i,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString(Integer.toString(scores.scores[i]), 127, 43 + 17 * i,
                        Graphics.TOP | Graphics.RIGHT);
            }
            scores.close();
            break;
            
        case STATE_LOADING:
            // The splash is drawn once: clearing the image means later repaints skip this block,
            // so the game thread starts only once.
            if (splashImage != null) {
                g.drawImage(splashImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                splashImage = null;
                MainMidlet.instance.startThread();
            }
            break;
        case 3: // game over
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0xFFFFFF);
            g.setFont(font);
            g.drawString("GAME OVER", 64, 64, Graphics.HCENTER | Graphics.BASELINE);
            g.drawString("EXIT", 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
    }
    
    /**
     * Releases the first three menu images and the player selection screens. loadImages can later
     * reload only those images, but the forms are not rebuilt.
     */
    void releaseResources() {
        for (int i = 0; i < 3; ++i)
            images[i] = null;
        newPlayerForm = null;
        playerList = null;
        nameField = null;
        newCommand = null;
        deleteCommand = null;
        okCommand = null;
        exitCommand = null;
        selectCommand = null;
    }

    public void run() {
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/a"));
            // The splash image starts at this fixed byte offset in "/a" and is 1240 bytes long.
            is.skipBytes(4899);
            int num = 1240;
            byte[] buffer = new byte[num];
            is.readFully(buffer, 0, num);
            is.close();
            splashImage = Image.createImage(buffer, 0, num);
            repaint();
            synchronized (this) {
                try {
                    wait(1500); // delay to show the splash screen for a while
                } catch (InterruptedException ex) {}
            }
        } catch (IOException ex) {
        }
        // This runs even if the splash failed to load, so the player selection always appears.
        showSaveSlots();
    }
    
    /**
     * Menu actions only work while the menu is showing.
     */
    private void activateMenuItem() {
        if (screenState == STATE_MENU) {
            MainMidlet.instance.playWinSound();
            switch (menuIndex) {
            case 0: // start new game
                MainMidlet.instance.showDifficultyMenu();
                break;
            case 1: // continue
                MainMidlet.instance.resumeGame();
                break;
            case 2: // help
                MainMidlet.display.setCurrent(helpCanvas);
                break;
            case 3: // option
                // The option list is filled on first use only, because it needs the sound icons
                // created by loadImages.
                if (optionList.size() == 0) {
                    optionList.append("Sound On", soundOnIcon);
                    optionList.append("Sound Off", soundOffIcon);
                    optionList.addCommand(backCommand);
                    optionList.setCommandListener(this);
                }
                MainMidlet.display.setCurrent(optionList);
                break;
            case 4: // high score
                screenState = STATE_SCORES;
                repaint();
                break;
            case 5: // exit
                MainMidlet.instance.destroyApp(false);
                break;
            }
        }
    }
}
