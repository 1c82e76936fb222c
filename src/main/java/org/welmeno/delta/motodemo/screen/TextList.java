/*
 * Draws a vertical list of strings, one per renderer line height, starting at the widget's
 * position and skipping null entries without leaving a gap. init replaces the position, items and
 * renderer. It also turns a vertically centered or bottom anchor into a TOP anchor with a computed
 * y.
 */
package org.welmeno.delta.motodemo.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.welmeno.delta.motodemo.base.MotoDemoCanvas;

public class TextList extends Widget
{
	protected Vector items;
	protected TextRenderer renderer;

	public TextList()
	{
		items = new Vector();
		clear();
		renderer = FontRenderer.getDefault();
	}

	public final void setItem( String item, int index )
	{
		// Grows the Vector with null slots, so setItem("A", 2) on an empty list leaves slots 0 and
		// 1 null.
		if( index >= items.size() )
			items.setSize( index + 1 );
		items.setElementAt( item, index );
	}

	public final void setRenderer( TextRenderer rend )
	{
		renderer = rend;
	}

	public final void init( Vector list, TextRenderer rend, String x, String y )
	{
		setPosition( x, y );
		// The caller's Vector is kept as the items.
		if( list != null )
			items = list;
		if( rend != null )
			renderer = rend;
		
		// Centered or bottom anchors become TOP with a computed y, since each line is drawn
		// separately. With screenHeight 320 and 4 items of height 20, y becomes 120. Null slots,
		// which draw skips, are not counted.
		int count = 0;
		for( int i = 0; i < items.size(); i++ )
			if( items.elementAt( i ) != null )
				count++;
		if( ( anchor & Graphics.VCENTER ) != 0 )
		{
			// XOR clears VCENTER and toggles TOP, which sets TOP only when TOP was not already
			// combined with VCENTER.
			anchor ^= Graphics.VCENTER;
			anchor ^= Graphics.TOP;			
			int itemHeight = renderer.getHeight();
			int totalHeight = count * itemHeight;
			
			this.y = ( MotoDemoCanvas.screenHeight - totalHeight )/2;
		}
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			anchor ^= Graphics.BOTTOM;
			anchor ^= Graphics.TOP;			
			int itemHeight = renderer.getHeight();
			int totalHeight = count * itemHeight;
			
			// Bottom placement leaves a 5-pixel margin above the bottom edge of the screen.
			this.y = MotoDemoCanvas.screenHeight - totalHeight - 5;
		}
	}

	public void clear()
	{
		// Elements are removed in place, so a Vector passed to init is emptied for its other
		// holders too.
		if( items != null )
			items.removeAllElements();
	}

	public void draw( Graphics g )
	{
		int i;
		int cy = y;
		String item;

		for( i = 0; i < items.size(); i++ )
		{
			item = (String) items.elementAt( i );
			if( item != null )
			{
				renderer.draw( g, item, x, cy, anchor );
				cy = cy + renderer.getHeight();
			}
		}
	}

}
