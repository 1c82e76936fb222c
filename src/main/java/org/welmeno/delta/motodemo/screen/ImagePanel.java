/*
 * A widget that draws one image at its position and anchor; init loads the image from a resource
 * path and clear drops it.
 */
package org.welmeno.delta.motodemo.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePanel extends Widget
{
	private Image img;

	public ImagePanel()
	{
		clear();
	}

	public final void draw( Graphics g )
	{
		if( img != null )
		{
			g.drawImage( img, x, y, anchor );
		}
	}

	public final void clear()
	{
		img = null;
	}

	public final void init( String imgPath, String x, String y )
	{
		setPosition( x, y );
		// A null path keeps the current image. A failed load also keeps it and only prints the
		// trace.
		if( imgPath != null )
		{
			try
			{
				img = Image.createImage( imgPath );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

	}

}
