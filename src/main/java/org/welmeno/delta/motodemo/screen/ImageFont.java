/*
 * Draws text from a single-row glyph sheet. glyphChars lists the characters in sheet order, and
 * widths gives each glyph's pixel width. The constructor turns the widths into prefix-sum x
 * offsets, which charWidth, measure and drawChar use to find each glyph's strip. draw resolves
 * horizontal and vertical anchors itself, then blits the glyphs left to right from a top-left
 * corner.
 */
package org.welmeno.delta.motodemo.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageFont extends TextRenderer
{
	private Image glyphSheet;
	private String glyphChars;
	private int glyphOffsets[];

	public ImageFont( String name, Image image, String glyphs, int widths[] )
	{
		glyphSheet = image;
		glyphChars = glyphs;
		glyphOffsets = buildOffsets( widths );
	}

	private final int[] buildOffsets( int widths[] )
	{
		int offsets[] = new int[ widths.length + 1 ];
		offsets[ 0 ] = 0;
		for( int i = 1; i <= widths.length; i++ )
		{
			// Prefix sums: widths {4,6,3} give offsets {0,4,10,13}, so glyph i spans offsets[i] up
			// to offsets[i+1].
			offsets[ i ] = offsets[ i - 1 ] + widths[ i - 1 ];
		}
		return offsets;
	}

	private final int charWidth( char aChar )
	{
		int index;
		int width = -1;

		// A character outside glyphChars gives -1; a character listed twice uses its first
		// position.
		index = glyphChars.indexOf( aChar );
		if( index > -1 )
		{
			width = glyphOffsets[ index + 1 ] - glyphOffsets[ index ];
		}

		return width;
	}

	public final int measure( String string )
	{
		char aChar;
		int total = 0;
		int width;

		for( int i = 0, length=string.length(); i < length; i++ )
		{
			aChar = string.charAt(i);
			width = charWidth( aChar );
			if( width == -1 )
			{
				// One unknown character makes the whole result -1 rather than a partial width.
				total = -1;
				break;
			}
			total += width;
		}

		return total;
	}

	public final int getHeight()
	{
		// The sheet's full height is the line height of every glyph.
		return glyphSheet.getHeight();
	}

	private final int drawChar( Graphics g, char aChar, int x, int y )
	{
		int index = glyphChars.indexOf( aChar );
		int width = -1;

		if( index > -1 )
		{
			width = glyphOffsets[ index + 1 ] - glyphOffsets[ index ];
			// The source is the glyph's strip at full sheet height. The destination is anchored
			// top-left because draw has already shifted x and y for the caller's anchor.
			g.drawRegion( glyphSheet, glyphOffsets[ index ], 0, glyphOffsets[ index + 1 ] - glyphOffsets[ index ], glyphSheet.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
		}
		return width;
	}

	private final int drawText( Graphics g, String string, int x, int y )
	{
		char aChar;
		int total = 0;
		int width;

		for( int i = 0, length=string.length(); i < length; i++ )
		{
			aChar = string.charAt(i);
			width = drawChar( g, aChar, x, y );
			if( width == -1 )
			{
				// Stops at the first unknown character; the glyphs before it are already drawn.
				total = -1;
				break;
			}
			total += width;
			x += width;
		}
		return total;
	}

	public final void draw( Graphics g, String string, int x, int y, int anchor )
	{
		int stringWidth = measure( string );
		// With a text width of 40 at x 100, HCENTER starts drawing at 80 and RIGHT at 60.
		if( ( anchor & Graphics.HCENTER ) != 0 )
			x -= stringWidth / 2;
		else if( ( anchor & Graphics.RIGHT ) != 0 )
			x -= stringWidth;

		if( ( anchor & Graphics.VCENTER ) != 0 )
			y -= glyphSheet.getHeight() / 2;
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= glyphSheet.getHeight();

		drawText( g, string, x, y );
	}

}
