/*
 * Shows a text that, once started, is drawn for one second with an image beside it using the main
 * renderer, then stays on screen with the fallback renderer. tick accumulates elapsed milliseconds
 * and clears active at 1000. reset drops the text, so nothing draws. init keeps the earlier
 * renderers and image when passed null.
 */
package org.welmeno.delta.motodemo.screen;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimedBanner extends Widget
{
	private int elapsed;
	private boolean active;
	private TextRenderer renderer;
	private TextRenderer fallbackRenderer;
	private Image image;
	private String text;

	public TimedBanner()
	{
		reset();
	}

	public final boolean isActive()
	{
		return active;
	}

	public final void start()
	{
		active = true;
		elapsed = 0;
	}

	public final void setText( String t )
	{
		text = t;
	}

	public final void init( TextRenderer theFallbackRenderer, TextRenderer theRenderer, String imgName, String xExp, String yExp )
	{
		setPosition( xExp, yExp );
		if( theRenderer != null ) renderer = theRenderer;
		if ( theFallbackRenderer != null ) fallbackRenderer = theFallbackRenderer;
		if ( imgName != null )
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
	}

	public final void reset()
	{
		text = null;
		active = false;
		elapsed = 0;
	}

	public final void tick( int delta )
	{
		elapsed = elapsed + delta;
		// With ticks of 40 ms, the banner turns inactive on the 25th tick.
		if ( elapsed >= 1000 )
		{
			active = false;
		}
	}

	public final void draw( Graphics g )
	{
		// Null text draws nothing in either state, so start without setText shows nothing.
		if ( text == null )
			return;
		if ( isActive() )
		{
			// The image uses the text's anchor, drawn 5 pixels right of x for RIGHT anchors and 5
			// pixels left otherwise.
			if( ( anchor & Graphics.RIGHT ) != 0 )
			{
				g.drawImage( image, x+5, y, anchor );				
			}
			else
			{
				g.drawImage( image, x-5, y, anchor );
			}
			
			renderer.draw( g, text, x, y, anchor );
		}
		else
		{
			fallbackRenderer.draw( g, text, x, y, anchor );
		}
	}

}

// end of TimedBanner.java
