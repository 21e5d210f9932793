/*
 * Stand-in for the phone's com.nokia.mid.ui.FullCanvas, which no registry serves: a Canvas that
 * asks MIDP 2.0 for full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
