/*
 * Draws a walking figure from an image strip of three equal frames side by side. It shows the next
 * frame on each paint and flips the image when the last move went left.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class AnimatedSprite {
	private Image image;
	int posX;
	int posY;
	private int frameHeight;
	private int frameWidth;
	private int frameIndex;
	boolean mirrored;
	
	void paint(Graphics g) {
		g.setClip(posX, posY, frameWidth, frameHeight);
        if (image != null) {
        	// Clips to one frame and shifts the strip left by frameWidth times frameIndex. For
        	// example, frame 1 of a 48-pixel strip draws at posX - 16.
        	if (mirrored) DirectUtils.getDirectGraphics(g).drawImage(image, posX - frameWidth * frameIndex++, posY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        	else g.drawImage(image, posX - frameWidth * frameIndex++, posY, Graphics.LEFT | Graphics.TOP);
        }
        if (frameIndex == 3) frameIndex = 0;
        g.setClip(0, 0, MainMidlet.screenSize, MainMidlet.screenSize);
	}
	
	void setPosition(int x, int y) {
		if (x < posX) mirrored = true;
		else mirrored = false;
		posX = x;
		posY = y;
	}
	
	void setImage(Image image) {
		this.image = image;
		frameHeight = image.getHeight();
		frameWidth = image.getWidth() / 3;
	}
}
