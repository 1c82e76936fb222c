/*
 * Owns the widgets that make up a screen and draws them in a fixed layer order each frame: white
 * fill, background image, named image panels, the scrolling list, named text lists, header, the
 * two banners and the status bar. Callers configure each widget through the set methods and clear
 * them one by one or with clearAll. Named panels and text lists are created on first use and kept
 * in tables. tick advances only the time-driven widgets: the scrolling list and the two banners.
 */
package org.welmeno.delta.motodemo.screen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.welmeno.delta.motodemo.base.MotoDemoCanvas;

public final class ScreenManager
{

	private ImagePanel background;
	private Hashtable panels;
	private ScrollingTextList scrollList;
	private Hashtable textLists;
	private TextList header;
	private TimedBanner banner, secondBanner;
	private StatusBar statusBar;
	/**
	 * Null until setDefaultRenderer is called.
	 */
	private TextRenderer defaultRenderer;
	
	public ScreenManager()
	{		
		background = new ImagePanel();		
		panels = new Hashtable();
		
		scrollList = new ScrollingTextList( 0 );
		
		textLists = new Hashtable();
		header = new TextList();
		
		banner = new TimedBanner();
		secondBanner = new TimedBanner();
		statusBar = new StatusBar();
	}

	public final void tick( int delta )
	{
		scrollList.tick( delta );
		banner.tick( delta );
		secondBanner.tick( delta );
	}

	public final void draw( Graphics g )
	{
		g.setColor( 0xFFFFFF );
		// The clip is reset to the full screen so that a clip left by earlier drawing cannot cut
		// off the frame.
		g.setClip( 0,0,MotoDemoCanvas.screenWidth,MotoDemoCanvas.screenHeight );
		g.fillRect( 0, 0, MotoDemoCanvas.screenWidth,MotoDemoCanvas.screenHeight );
	
		if( background != null ) background.draw( g );
		
		// Hashtable order is unspecified, so overlapping panels or text lists have no guaranteed
		// stacking.
		Enumeration e = panels.elements();
		while( e.hasMoreElements() )
		{
			ImagePanel panel = (ImagePanel) e.nextElement();
			panel.draw( g );
		}
	
	
		if( scrollList != null ) scrollList.draw( g );		
		
		e = textLists.elements();
		while( e.hasMoreElements() )
		{
			TextList list = (TextList) e.nextElement();
			list.draw( g );
		}		
		
		if( header != null ) header.draw( g );
		if( banner != null ) banner.draw( g );
		if( secondBanner != null ) secondBanner.draw( g );
		if( statusBar != null ) statusBar.draw( g );

	}

	public final void setBackground( String path )
	{
		background.init( path, "0", "0" );
	}
	
	public final void setPanelContent( String name, String imgPath, String x, String y )
	{
		ImagePanel panel = (ImagePanel) panels.get( name );
		if( panel == null )
		{
			panel = new ImagePanel();
			panels.put( name, panel );
		}
		panel.init( imgPath, x, y );
	}
	
	public final void setTextList( String name, Vector list, TextRenderer renderer, String x, String y )
	{
		TextList textList = (TextList) textLists.get( name );
		if( textList == null )
		{
			textList = new TextList();
			// Applied before init so that a non-null renderer passed to init wins. A list created
			// before setDefaultRenderer is called gets null here.
			textList.setRenderer( defaultRenderer );
			textLists.put( name, textList );
		}
		// An existing name reuses its list. A non-null Vector is used directly, so later changes
		// to it show on screen.
		textList.init( list, renderer, x, y );
	}

	public final void setScrollList( Vector list, String align, TextRenderer renderer, String x, String y )
	{
		// Restarts the scroll from the first item.
		scrollList.init( list, renderer, align, x, y );
	}
	
	public final void setScroll( TextRenderer renderer, int stepX, int stepY )
	{
		scrollList.setScroll( renderer, stepX, stepY );
	}
	
	public final void setDefaultRenderer( TextRenderer renderer )
	{
		defaultRenderer = renderer;
	}
	
	public final void setHeaderItem( String item )
	{
		// The header shows a single line at index 0.
		header.setItem( item, 0 );
	}

	public final void setHeader( TextRenderer renderer, String x, String y )
	{
		// A null list keeps the items set by setHeaderItem. init computes a centered or bottom y
		// from the item count at the time of this call.
		header.init( null, renderer, x, y );
	}

	public final void setBannerText( String text )
	{
		banner.setText( text );
	}
	
	public final void setBanner( TextRenderer fallback, TextRenderer renderer, String imgName, String x, String y )
	{
		banner.init( fallback, renderer, imgName, x, y );
	}

	public final void setSecondBannerText( String text )
	{
		secondBanner.setText( text );
	}

	public final void setSecondBanner( TextRenderer fallback, TextRenderer renderer, String imgName, String x, String y )
	{
		secondBanner.init( fallback, renderer, imgName, x, y );
	}

	public final void setStatusBar( Vector list, TextRenderer listRenderer, TextRenderer highlightRenderer, String imgName, String x, String y, int w )
	{
		statusBar.init( list, listRenderer, highlightRenderer, imgName, x, y, w );
	}
	
	public final  void removePanel( String name )
	{
		panels.remove( name );
	}
	
	public final void removeTextList( String name )
	{
		textLists.remove( name );
	}
	
	public final void startBanner()
	{
		banner.start();
	}

	public final void startSecondBanner()
	{
		secondBanner.start();
	}

	public final  void resetBanner()
	{
		banner.reset();
	}

	public final void resetSecondBanner()
	{
		secondBanner.reset();
	}

	public final void selectPreviousStatusBarLine()
	{
		statusBar.selectPrevious();
	}

	public final void selectNextStatusBarLine()
	{
		statusBar.selectNext();
	}

	public final void clearStatusBar()
	{
		statusBar.clear();
	}
	
	public final  void clearHeader()
	{
		header.clear();
	}
	
	public final void clearBackground()
	{
		background.clear();
	}
	
	public final void clearScrollingList()
	{
		scrollList.clear();
	}

	public final void clearAll()
	{
		header.clear();
		background.clear();
		statusBar.clear();
		scrollList.clear();
		panels.clear();
		textLists.clear();
		// Banners are reset rather than cleared, which drops their text and stops their timers.
		banner.reset();
		secondBanner.reset();
	}
}
