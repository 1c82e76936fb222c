/*
 * Realizes a media player and sets its loop count on a separate thread, so the caller returns
 * before loading finishes. Realize, security or state failures are printed with the file name and
 * otherwise swallowed, which leaves the player unrealized.
 */
package org.welmeno.delta.motodemo.player.sound;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundLoader extends Thread
{
	private Player player;
	private int loopCount;
	private String fileName;

	public SoundLoader( String fileName, Player player, int loopCount )
	{
		this.player = player;
		this.loopCount = loopCount;
		this.fileName = fileName;
	}

	public final void run()
	{
		try
		{
			player.realize();
			// setLoopCount runs only after realize succeeds; a failed realize skips it.
			player.setLoopCount( loopCount );
			System.out.println( "Loaded sound file: " + fileName );
		}
		catch ( MediaException e )
		{
			System.out.println( "Error loading sound file: " + fileName );
			e.printStackTrace();
		}
		catch ( IllegalStateException e )
		{
			System.out.println( "Error loading sound file: " + fileName );
			e.printStackTrace();
		}
		catch ( SecurityException e )
		{
			System.out.println( "Error loading sound file: " + fileName );
			e.printStackTrace();
		}
	}
}
