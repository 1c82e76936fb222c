package org.welmeno.delta.motodemo.screen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list of lines with one highlighted row, drawn one line height apart from x, y. The highlighted
 * row shows the image at its left and its text in the highlight renderer; every row's text is
 * clipped to the row width.
 */
public final class StatusBar extends TextList
{
	private TextRenderer highlightRenderer;
	private Image image;
	private int width;
	private int selected;

	/**
	 * Null arguments keep the earlier lines, renderers, image and position, so a script's list
	 * inherits the config's style. The first line is highlighted.
	 */
	public final void init( Vector list, TextRenderer listRenderer, TextRenderer highlightRenderer, String imgName, String x, String y, int w )
	{
		super.init( list, listRenderer, x, y );
		if( highlightRenderer != null ) this.highlightRenderer = highlightRenderer;
		if( imgName != null )
		{
			try
			{
				image = Image.createImage( imgName );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				System.out.println( "Unable to load image: " + imgName );
			}
		}
		width = w;
		selected = 0;
	}

	/**
	 * Moves the highlight one row up, not past the first.
	 */
	public final void selectPrevious()
	{
		if( selected > 0 )
			selected--;
	}

	/**
	 * Moves the highlight one row down, not past the last.
	 */
	public final void selectNext()
	{
		if( selected < items.size() - 1 )
			selected++;
	}

	public final void clear()
	{
		super.clear();
		selected = 0;
	}

	public final void draw( Graphics g )
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int h = renderer.getHeight();
		int cy = y;

		for( int i = 0; i < items.size(); i++ )
		{
			String item = (String) items.elementAt( i );
			g.setClip( x, cy, width, h );
			if( i == selected )
			{
				g.drawImage( image, x, cy, Graphics.TOP | Graphics.LEFT );
				highlightRenderer.draw( g, item, x, cy, Graphics.TOP | Graphics.LEFT );
			}
			else
			{
				renderer.draw( g, item, x, cy, Graphics.TOP | Graphics.LEFT );
			}
			cy += h;
		}
		g.setClip( clipX, clipY, clipWidth, clipHeight );
	}
}
