/*
 * Canvas subclass whose paint method draws nothing at all.
 */
package tagit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class BlankCanvas extends Canvas {
	public BlankCanvas() {
	}

	public void paint(Graphics g) {
	}
}
