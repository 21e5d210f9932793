/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectUtils, which no registry serves: a DirectGraphics
 * that draws through MIDP 2.0's Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new MidpDirectGraphics(g);
	}

	private static final class MidpDirectGraphics implements DirectGraphics {
		/** MIDP transforms by mirror (0 or 1) and clockwise quarter turns (0 to 3). */
		private static final int[][] TRANSFORMS = {
			{ Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 },
			{ Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 }
		};
		private final Graphics g;

		MidpDirectGraphics(Graphics g) {
			this.g = g;
		}

		/**
		 * Flips first, then turns. A vertical flip is a mirror turned by half a turn, and a Nokia
		 * turn counter-clockwise by d degrees is a MIDP turn clockwise by 360 - d.
		 */
		public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
			int mirror = 0;
			int turns = 0;
			if ((manipulation & FLIP_HORIZONTAL) != 0) {
				mirror ^= 1;
			}
			if ((manipulation & FLIP_VERTICAL) != 0) {
				mirror ^= 1;
				turns = 2;
			}
			turns = (turns + (360 - (manipulation & 0xfff)) / 90) % 4;
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANSFORMS[mirror][turns], x, y, anchor);
		}

		/** Fills the convex polygon as a fan of triangles from its first point. */
		public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
			int color = g.getColor();
			g.setColor(argbColor & 0xffffff);
			for (int i = 1; i < nPoints - 1; i++) {
				g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
						xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
			}
			g.setColor(color);
		}

		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
			fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
		}
	}
}
