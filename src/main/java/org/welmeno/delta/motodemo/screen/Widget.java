package org.welmeno.delta.motodemo.screen;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the screen's widgets: a position and the Graphics anchor it is drawn with. Position
 * expressions are a whole number of pixels, optionally followed by one anchor letter: L, C or R
 * for x, T, C or B for y. "172R" puts x at 172 with a RIGHT anchor.
 */
public abstract class Widget
{
	protected int x;
	protected int y;
	protected int anchor = Graphics.TOP | Graphics.LEFT;

	/**
	 * A null expression keeps that axis's value and anchor.
	 */
	public final void setPosition( String xExp, String yExp )
	{
		if( xExp != null )
		{
			x = parseValue( xExp );
			anchor &= ~( Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT );
			anchor |= parseAnchor( xExp, "LCR", Graphics.LEFT, Graphics.HCENTER, Graphics.RIGHT );
		}
		if( yExp != null )
		{
			y = parseValue( yExp );
			anchor &= ~( Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM );
			anchor |= parseAnchor( yExp, "TCB", Graphics.TOP, Graphics.VCENTER, Graphics.BOTTOM );
		}
	}

	private static final int parseValue( String exp )
	{
		char last = exp.charAt( exp.length() - 1 );
		if( last < '0' || last > '9' )
			exp = exp.substring( 0, exp.length() - 1 );
		return Integer.parseInt( exp );
	}

	/**
	 * The letters name the start, centre and end anchors in that order; no letter gives the start.
	 */
	private static final int parseAnchor( String exp, String letters, int start, int center, int end )
	{
		int index = letters.indexOf( exp.charAt( exp.length() - 1 ) );
		if( index == 1 )
			return center;
		if( index == 2 )
			return end;
		return start;
	}
}
