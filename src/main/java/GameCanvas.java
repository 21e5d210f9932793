/*
 * Shows a scrolling tile map of stops and decorations and moves the player sprite from its current
 * spot to a chosen stop. In MODE_ZERO the view centres on the highlighted stop: keys 1 and 3 cycle
 * through the stops, the direction keys pan the view, and FIRE commits to the stop. In MODE_ONE a
 * worker thread, started by loadSprites, advances the sprite one step every 200 ms along a
 * straight line. When the sprite arrives, the thread is stopped and MainMidlet.selectCell receives
 * the result. The static arrays decor, stops and tileMap are shared with other classes, and
 * pointIndex carries over from one level to the next.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas
                         implements Runnable {
    /**
     * Each row is {x, y, sprite index} in map pixels; drawSprites draws all of them.
     */
    static final int[][] decor = new int[79][3];
    /**
     * Each row is {x, y, value}, and the third entry goes to selectCell. Rows 0 to 16 are the
     * selectable stops. The last two rows are special end points drawn with sprites 3 and 4.
     */
    static final int[][] stops = new int[19][3];
    private static final int MAP_WIDTH = 27;
    private static final int MAP_HEIGHT = 27;
    private static final int NONE = 0;
    static final int DIR_UP = 1;
    static final int DIR_LEFT = 2;
    static final int DIR_DOWN = 3;
    static final int DIR_RIGHT = 4;
    private static final int FRAME_MILLIS = 200;
    /**
     * These are indexes into sprites: 10 is the ground tile, and 11 and 12 are the two marker
     * images.
     */
    private final int TILE_IMAGE = 10;
    private final int MARK_IMAGE_A = 11;
    private final int MARK_IMAGE_B = 12;

    /**
     * These pan offsets are added to the view position in MODE_ZERO and reset to zero whenever a
     * new stop is highlighted.
     */
    private int offsetY;
    private int offsetX;
    private int inputX;
    private int inputY;
    /**
     * When set, advanceTarget counts stop indexes upward; otherwise it counts downward.
     */
    private boolean reverseDirection;
    boolean moving;
    boolean forward;
    private boolean redraw;
    static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;
    /**
     * Either MODE_ZERO, where the player picks a stop, or MODE_ONE, where the sprite walks to it.
     */
    private int state;
    static final int MOVE_LIMIT = 17;
    private int targetX;
    private int targetY;
    private int stepCount;
    private int step;
    private int stepX;
    private int stepY;
    /**
     * This is a 27 by 27 grid of DirectGraphics transform flags, one per tile, so the single tile
     * image is drawn rotated or flipped to vary the ground.
     */
    static final int[] tileMap = new int[729];
    /**
     * These are the byte lengths of the 13 images stored one after another in resource "/a". They
     * are read in order by loadSprites.
     */
    private final int[] imageSizes;
    private final Image[] sprites;
    private final AnimatedSprite player;
    private volatile Thread thread;
    private int pointIndex;
    /**
     * There is one entry per selectable stop: 0 means unmarked, 1 draws marker A and 2 draws
     * marker B. advanceTarget skips stops carrying the current mode's mark.
     */
    byte[] collected = new byte[17];
    byte[] flags = new byte[6];

    GameCanvas() {
        imageSizes = new int[] { 1182, 1238, 994, 1908, 1463, 520,
                                 657, 591, 1773, 1291, 187, 242, 246 };
        player = new AnimatedSprite();
        sprites = new Image[13];
        // The unsigned shift makes the value non-negative, so % 8 yields 0 to 7, and each tile
        // gets one of eight transforms with equal chance.
        for (int i = 0; i < tileMap.length; ++i) {
            switch ((MainMidlet.random.nextInt() >>> 1) % 8) {
            case 0:
                tileMap[i] = 0;
                break;
            case 1:
                tileMap[i] = DirectGraphics.ROTATE_180;
                break;
            case 2:
                tileMap[i] = DirectGraphics.ROTATE_270;
                break;
            case 3:
                tileMap[i] = DirectGraphics.ROTATE_90;
                break;
            case 4:
                tileMap[i] = DirectGraphics.FLIP_HORIZONTAL;
                break;
            case 5:
                tileMap[i] = DirectGraphics.FLIP_VERTICAL;
                break;
            case 6:
                tileMap[i] = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_270;
                break;
            case 7:
                tileMap[i] = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
                break;
            }
        }
    }

    /**
     * The positions are in map coordinates, and adding the current translation gives screen
     * coordinates. Entries whose centre lies outside a band slightly larger than the screen are
     * skipped, so off-screen sprites cost no draw call.
     */
    private void drawSprites(Graphics g, int[][] positions, int count) {
        int originX = g.getTranslateX();
        int originY = g.getTranslateY();
        for (int i = 0; i < count; ++i) {
            int x = originX + positions[i][0];
            int y = originY + positions[i][1];
            if (x > -34 && x < 162 && y > -23 && y < 151) {
                g.drawImage(sprites[positions[i][2]], positions[i][0],
                        positions[i][1], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    /**
     * pointIndex is not reset here, so the walk continues from the stop left by the previous
     * level. In backward mode the target is picked and the move is computed at once, so the sprite
     * starts walking without input.
     */
    void startLevel(boolean forwardMode) {
        forward = forwardMode;
        offsetY = 0;
        offsetX = 0;
        moving = true;
        if (forward) {
            player.setImage(MainMidlet.playerImage);
            player.setPosition(119, 101);
            advanceTarget();
            state = MODE_ZERO;
        } else {
            player.setImage(MainMidlet.enemyImage);
            player.setPosition(285, 266);
            advanceTarget();
            computeMoveTarget();
            state = MODE_ONE;
        }
    }
    
    public void keyPressed(int keyCode) {
        switch (keyCode) {
        // Stopping the thread before startGame keeps the run loop from issuing further updates on
        // this canvas.
        case -6: // left softkey, end game
            if (thread != null) {
                stopThread();
                MainMidlet.instance.startGame();
            }
            break;
            
        case 49:  // 1
        case 51:  // 3, pick the next stop in either direction
            if (state == MODE_ZERO) {
                MainMidlet.instance.playMoveSound();
                offsetY = 0;
                offsetX = 0;
                // Key 1 sets reverse, so indexes count upward; key 3 counts downward.
                reverseDirection = (keyCode == 49);
                advanceTarget();
                redraw = true;
                repaint();
            }
            break;

        default:
            switch (getGameAction(keyCode)) {
            case UP:
                // The signs are inverted because the offset shifts the map, not the camera. For
                // example, UP adds 5 to offsetY each frame, moving the map down so the view looks
                // further up.
                inputY = 5;
                break;
            case DOWN:
                inputY = -5;
                break;
            case LEFT:
                inputX = 5;
                break;
            case RIGHT:
                inputX = -5;
                break;
            case FIRE:
                // FIRE only works while choosing. It fixes the current stop as the destination and
                // switches to MODE_ONE.
                if (state == MODE_ZERO) {
                    MainMidlet.instance.playWinSound();
                    computeMoveTarget();
                    state = MODE_ONE;
                }
                break;
            }
        }
    }
    
    protected void keyReleased(int keyCode) {
        switch (getGameAction(keyCode)) {
        case UP:
        case DOWN:
            inputY = 0;
            break;
        case LEFT:
        case RIGHT:
            inputX = 0;
            break;
        }
    }
    
    protected void paint(Graphics g) {
        if (state == MODE_ZERO) {
            // The view is centred on the stop plus the pan, then clamped to the range -288 to 16.
            // For example, a stop at x = 100 with no pan gives 64 - 100 = -36, inside the range. A
            // stop at x = 20 would give 44, which is clamped to 16.
            g.translate(Math.max(Math.min(64 - stops[pointIndex][0]
                         + offsetX, 16), -288), Math.max(Math.min(64
                         - stops[pointIndex][1] + offsetY, 16), -288));
        } else {
            g.translate(64 - player.posX, 64 - player.posY);
        }

        // The tiles, decorations and markers are drawn only when redraw is set. The end points,
        // cursor icon and player are drawn every frame on top of what is already on screen.
        if (redraw) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // draw the tiles
            int tileX = -g.getTranslateX() / 16 + 1;
            int tileY = -g.getTranslateY() / 16 + 1;
            // Nine by nine tiles cover the 128-pixel view plus a margin. For example, a
            // translation of -36 gives tileX = 36 / 16 + 1 = 3, so columns 3 to 11 are drawn at x
            // = 32 to 160. The tile at x is drawn at x * 16 - 16.
            for (int x = tileX; x < tileX + 9; ++x) {
                for (int y = tileY; y < tileY + 9; ++y) {
                    int mapIndex = y * 27 + x; // width of the tile map
                    if (mapIndex >= tileMap.length)
                        continue;
                    dg.drawImage(sprites[TILE_IMAGE], x * 16 - 16, y * 16 - 16,
                                 Graphics.LEFT | Graphics.TOP, tileMap[mapIndex]);
                }
            }
            drawSprites(g, decor, decor.length);
            // The last two stops are excluded here because they are drawn separately below, every
            // frame.
            drawSprites(g, stops, stops.length - 2);
            for (int i = 0; i < collected.length; ++i) {
                if (collected[i] != 0)
                    g.drawImage(collected[i] == 1 ? sprites[MARK_IMAGE_A] : sprites[MARK_IMAGE_B],
                                stops[i][0], stops[i][1] - 10, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        int index = stops.length - 2;
        g.drawImage(sprites[3],
                    stops[index][0], stops[index][1], Graphics.HCENTER | Graphics.VCENTER);
        ++index;
        g.drawImage(sprites[4],
                    stops[index][0], stops[index][1], Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(MainMidlet.icon, stops[pointIndex][0], stops[pointIndex][1], 
                    Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(sprites[MARK_IMAGE_A], stops[stops.length - 2][0],
                    stops[stops.length - 2][1] - 15, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(sprites[MARK_IMAGE_B], stops[stops.length - 1][0],
                    stops[stops.length - 1][1] - 15, Graphics.HCENTER | Graphics.BOTTOM);
        
        // This shifts the sprite so its position refers to a point 13 pixels right of and 16
        // pixels below its top-left corner.
        g.translate(-13, -16);
        player.paint(g);
        redraw = false;
    }
    
    /**
     * The move is split into steps of about 5 pixels. For example, a player at (285, 266) and a
     * stop at (255, 226) give deltas 30 and 40, distance 50 and stepCount 10. Then stepX = -30 /
     * 10 = -3 and stepY = -4, so after 10 steps the sprite reaches the stop. targetX and targetY
     * hold the start point, not the destination.
     */
    private void computeMoveTarget() {
        targetX = player.posX;
        targetY = player.posY;
        int deltaX = player.posX - stops[pointIndex][0];
        int deltaY = player.posY - stops[pointIndex][1];
        int distance = MainMidlet.toFixed(deltaX * deltaX + deltaY * deltaY);
        distance = MainMidlet.fixedSqrt(distance);
        distance = MainMidlet.fixedDiv(distance, MainMidlet.toFixed(5)); // step length is 5 pixels
        stepCount = MainMidlet.fromFixed(distance);
        stepX = -MainMidlet.fixedDiv(MainMidlet.toFixed(deltaX), distance);
        stepY = -MainMidlet.fixedDiv(MainMidlet.toFixed(deltaY), distance);
        step = 0;
    }

    public void run() {
        Thread myThread = Thread.currentThread();

        try {
            // The loop ends once stopThread clears thread or a newer thread replaces it.
            while (myThread == thread) {
                long startTime = System.currentTimeMillis();

                if (isShown()) {
                    updateMovement();

                    if (thread != null)
                        repaint();
                    serviceRepaints();
                }

                long endTime = System.currentTimeMillis();
                long dt = endTime - startTime;

                // This pads each frame to 200 ms. For example, an update taking 50 ms is followed
                // by a 150 ms wait.
                if (dt < FRAME_MILLIS) {
                    // Delay to maintain the requested frame rate
                    synchronized (this) {
                        wait(FRAME_MILLIS - dt);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {}
    }
    
    /**
     * Backward mode always counts upward and skips stops marked 2. After index 16 it jumps to
     * stops.length - 2, and from there it wraps to 0. Forward mode skips stops marked 1 and, in
     * either direction, ends on stops.length - 1. Every jump to one of the last two rows breaks
     * out before the while test, so collected is never indexed at 17 or 18.
     */
    private void advanceTarget() {
        if (!forward) {
            do {
                if (pointIndex == MOVE_LIMIT - 1) {
                    pointIndex = stops.length - 2;
                    break;
                }
                if (pointIndex >= MOVE_LIMIT)
                     pointIndex = 0;
                else ++pointIndex;
            } while (collected[pointIndex] == 2);
            return;
        }
        do {
            if (reverseDirection) {
                if (pointIndex == MOVE_LIMIT - 1) {
                    pointIndex = stops.length - 1;
                    break;
                }
                if (pointIndex >= MOVE_LIMIT)
                     pointIndex = 0;
                else ++pointIndex;
            } else {
                // Counting down from 0 jumps to the last end point. From an end point it resumes
                // at 16, the highest selectable stop.
                if (pointIndex == 0) {
                    pointIndex = stops.length - 1;
                    break;
                }
                if (pointIndex >= MOVE_LIMIT)
                     pointIndex = MOVE_LIMIT - 1;
                else --pointIndex;
            }
        } while (collected[pointIndex] == 1);
    }
       
    synchronized void loadSprites() {
        try {
            // The buffer is sized to the largest entry in imageSizes, 1908.
            byte[] buffer = new byte[1908];
            DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream("/a"));
            // The sprite images start at this fixed byte offset inside "/a".
            is.skipBytes(14545);
            for (int i = 0; i < sprites.length; ++i) {
                is.readFully(buffer, 0, imageSizes[i]);
                sprites[i] = Image.createImage(buffer, 0, imageSizes[i]);
            }
            is.close();
        } catch (IOException ex) {
        }

        // The thread starts even if reading failed, and redraw forces a full first frame.
        redraw = true;
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Clearing thread makes run exit after its current frame. The sprites are dropped so their
     * memory can be reclaimed, and loadSprites must be called again before reuse.
     */
    synchronized void stopThread() {
        thread = null;
        for (int i = 0; i < sprites.length; ++i)
            sprites[i] = null;
    }
    
    private void updateMovement() {
        if (state == MODE_ONE) {
            // The position is recomputed from the start point each step rather than accumulated.
            // For example, at step 4 with stepX = -3, x is targetX - 12, so rounding errors do not
            // build up.
            if (step < stepCount) {
                ++step;
                player.setPosition(
                    targetX + MainMidlet.fromFixed(MainMidlet.fixedMul(MainMidlet.toFixed(step), stepX)),
                    targetY + MainMidlet.fromFixed(MainMidlet.fixedMul(MainMidlet.toFixed(step), stepY)));
            } else {
                // On arrival the frame loop ends and the outcome is handed to MainMidlet along
                // with the mode, the stop index and that stop's value.
                stopThread();
                MainMidlet.instance.selectCell(forward, pointIndex,
                        stops[pointIndex][2]);
            }
            redraw = true;
        } else if (inputY != 0 || inputX != 0) {
            offsetX += inputX;
            offsetY += inputY;
            redraw = true;
        }
    }
}
