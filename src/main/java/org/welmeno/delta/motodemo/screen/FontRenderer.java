/*
 * Renders text with an LCDUI Font and a fixed color. Both are applied to the Graphics on each
 * draw, so earlier drawing cannot leave a different color or font in place. measure and getHeight
 * come from the same Font.
 */
package org.welmeno.delta.motodemo.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontRenderer extends TextRenderer
{
	private Font font;
	private int color;
	
	/**
	 * Shared black renderer with the device default font, used as the initial renderer of every
	 * TextList.
	 */
	private static final TextRenderer DEFAULT_RENDERER = new FontRenderer( "default", Font.getDefaultFont(), 0x000000 );

	public FontRenderer( String name, Font font, int color )
	{
		setFont( font );
		setColor( color );
	}
	
	public static final TextRenderer getDefault()
	{
		return DEFAULT_RENDERER;
	}
	
	public final void setFont( Font theFont )
	{
		font = theFont;
	}
	
	public final void setColor( int theColor )
	{
		color = theColor;
	}

	public final int getHeight()
	{
		return font.getHeight();
	}
	
	public final void draw( Graphics g, String string, int x, int y, int anchor )
	{
		g.setColor( color );
		g.setFont( font );
		g.drawString( string, x, y, anchor );
	}
	
	public final int measure( String string )
	{
		return font.stringWidth( string );
	}
}
