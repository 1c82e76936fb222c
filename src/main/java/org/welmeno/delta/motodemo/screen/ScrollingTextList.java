/*
 * Reveals a list of lines one at a time, sliding each line in from a screen edge to its resting
 * row before starting the next. init maps an alignment letter to a code and places the first line
 * off-screen with layoutCurrent. tick moves the current line by stepX or stepY per call and
 * advances index when the line arrives. draw shows the lines before index at their rows and the
 * moving line at currentX, currentY.
 */
package org.welmeno.delta.motodemo.screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.welmeno.delta.motodemo.base.MotoDemoCanvas;

public final class ScrollingTextList extends TextList
{
	/**
	 * Codes: 1 top, 2 left, 3 right, 4 bottom, 5 diagonal from the top-left. With 0 or an unknown
	 * code the line never moves or finishes.
	 */
	private int alignment;
	int currentX;
	int currentY;
	/**
	 * Set to -1 by clear, so draw shows nothing until init runs.
	 */
	private int index;
	private int stepX = 1;
	private int stepY = 1;
	
	public ScrollingTextList( int alignment )
	{
		clear();
		this.alignment = alignment;
	}

	public final void clear()
	{
		super.clear();
		currentX = -1;		
		currentY = -1;		
		index = -1;
	}

	public final void setScroll( TextRenderer renderer, int stepX, int stepY )
	{
		this.renderer = renderer;
		this.stepX = stepX;
		this.stepY = stepY;
	}

	/**
	 * Start positions keep the line just off-screen for the anchor in use. For left entry with a
	 * LEFT anchor and a width of 60, currentX is -60.
	 */
	private final void layoutCurrent()
	{
		String text = (String) items.elementAt( index );
		int w = renderer.measure( text );
		int h = renderer.getHeight();

		switch( alignment )
		{
			case 1:
			case 4:
				{
					currentX = x;
					break;
				}
			case 5:
			case 2:
				{
					if( ( anchor & Graphics.RIGHT ) != 0 )
					{
						currentX = 0;
					}
					else if( ( anchor & Graphics.HCENTER ) != 0 )
					{
						currentX = -w / 2;
					}
					else // left
					{
						currentX = -w;
					}
					break;
				}
			case 3:
				{
					if( ( anchor & Graphics.RIGHT ) != 0 )
					{
						currentX = MotoDemoCanvas.screenWidth + w;
					}
					else if( ( anchor & Graphics.HCENTER ) != 0 )
					{
						currentX = MotoDemoCanvas.screenWidth + w / 2;
					}
					else // left
					{
						currentX = MotoDemoCanvas.screenWidth;
					}
					break;
				}
		}

		switch( alignment )
		{
			case 1:
			case 5:
				{
					if( ( anchor & Graphics.BOTTOM ) != 0 )
					{
						currentY = 0;
					}
					else if( ( anchor & Graphics.VCENTER ) != 0 )
					{
						currentY = -h / 2;
					}
					else // top
					{
						currentY = -h;
					}
					break;
				}
			case 2:
			case 3:
				{
					// Horizontal entries start on their final row, so only x moves.
					currentY = y + index * h;
					break;
				}
			case 4:
				{
					if( ( anchor & Graphics.BOTTOM ) != 0 )
					{
						currentY = MotoDemoCanvas.screenHeight + h;
					}
					else if( ( anchor & Graphics.VCENTER ) != 0 )
					{
						currentY = MotoDemoCanvas.screenHeight + h / 2;
					}
					else // top
					{
						currentY = MotoDemoCanvas.screenHeight;
					}
					break;
				}
		}

	}

	public final void init( Vector list, TextRenderer renderer, String align, String x, String y )
	{
		super.init( list, renderer, x, y );
		if( align != null )
		{
			alignment = 0;
			// A null align keeps the previous alignment.
			if( "B".equals( align ) ) alignment = 4;
			else if( "T".equals( align ) ) alignment = 1;
			else if( "L".equals( align ) ) alignment = 2;
			else if( "R".equals( align ) ) alignment = 3;
			else if( "DR".equals( align ) ) alignment = 5;
		}
		index = 0;
		layoutCurrent();
	}

	public final void tick( int time )
	{
		// All lines have arrived, so tick does nothing further.
		if( index >= items.size() ) return;
		boolean isCurrentDone = false;
		int targetX = x;
		int targetY = y + index * renderer.getHeight();
		
		switch( alignment )
		{
			case 1:
				{
					currentY += stepY;
					isCurrentDone = currentY >= targetY;
					break;
				}
			case 2:
				{
					currentX += stepX;
					isCurrentDone = currentX >= targetX;
					break;
				}
			case 3:
				{
					currentX -= stepX;
					isCurrentDone = currentX <= targetX;
					break;
				}
			case 4:
				{
					currentY -= stepY;
					isCurrentDone = currentY <= targetY;
					break;
				}
			case 5:
				{
					currentX += stepX;
					// The diagonal case clamps each axis to stop exactly on the target. The other
					// cases finish once they pass it, after which draw shows the line at its row.
					if( currentX > targetX ) currentX = targetX;
					currentY += stepY;
					if( currentY > targetY ) currentY = targetY;
					isCurrentDone = currentX >= targetX && currentY >= targetY;
					break;
				}
		}

		if( isCurrentDone )
		{			
			index++;
			// Once index reaches the size, no line is moving and draw shows every line at rest.
			if( index < items.size() ) layoutCurrent();
		}
	}

	public final void draw( Graphics g )
	{
		if( index == -1 )
			return;
		int i;
		int cy = y;
		int h = renderer.getHeight();
		String item;

		for( i = 0; i < index; i++ )
		{
			item = (String) items.elementAt( i );
			if( item != null )
			{
				renderer.draw( g, item, x, cy, anchor );
				cy += h;
			}
		}
		if( index < items.size() )
		{
			item = (String) items.elementAt( index );
			if( item != null )
			{
				renderer.draw( g, item, currentX, currentY, anchor );
			}
		}
	}
}
