/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectGraphics, which no registry serves: the
 * manipulations and drawing calls the game uses. DirectUtils hands out the implementation.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;
	/** Turns go counter-clockwise, by the given degrees. */
	int ROTATE_90 = 90;
	int ROTATE_180 = 180;
	int ROTATE_270 = 270;

	void drawImage(Image image, int x, int y, int anchor, int manipulation);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
