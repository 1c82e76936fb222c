/*
 * Common contract for the bitmap and LCDUI font renderers: the width of a string, the line height,
 * and anchored drawing.
 */
package org.welmeno.delta.motodemo.screen;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer
{
	public abstract int measure( String string );
	
	public abstract void draw( Graphics g, String string, int x, int y, int anchor );
	
	public abstract int getHeight();
}
