/*
 * Keeps a table of media players keyed by resource name and plays one of them at a time. loadSound
 * creates a player and hands it to a SoundLoader thread to realize. playSound or loopSound then
 * fetch it by the same name, stop the previous sound and start it. The current VolumeControl,
 * volume, defaultVolume and muted are package fields that VolumeFader reads and writes from its
 * own thread during fades. stopAll closes and forgets every player.
 */
package org.welmeno.delta.motodemo.player.sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
	private Hashtable players;
	/**
	 * Package-visible so VolumeFader can set levels; null until playSound or loopSound finds a
	 * player, and again after stopAll.
	 */
	VolumeControl volumeControl;
	/**
	 * Last level computed, from 0 to defaultVolume; setMuted reapplies it when unmuting.
	 */
	int volume;
	int defaultVolume;
	private Player currentPlayer;
	private VolumeFader fader;
	boolean muted;

	public SoundManager()
	{
		players = new Hashtable();
		fader = new VolumeFader( this );
		defaultVolume = 100;
		muted = false;
		// fader must exist before this call because stopAll resets it; with an empty table nothing
		// else happens.
		stopAll();
	}

	public final void stopAll()
	{
		Player player;
		Enumeration e = players.elements();

		// Setting the fader to NO_FADE ends a running fade thread's loop at its next check.
		fader.reset();
		try
		{
			while ( e.hasMoreElements() )
			{
				player = (Player) e.nextElement();
				player.close();
			}
		}
		catch ( NoSuchElementException ex )
		{
			ex.printStackTrace();
		}
		catch ( IllegalStateException ex )
		{
			ex.printStackTrace();
		}
		players.clear();
		currentPlayer = null;
		volumeControl = null;
	}

	public final void loadSound( String fileName, int loopCount )
	{
		try
		{
			// The name is a classpath resource path; a missing resource gives null and only prints
			// a message.
			InputStream in = getClass().getResourceAsStream( fileName );
			if( in != null )
			{
				// Unrecognized extensions pass a null content type.
				Player p = Manager.createPlayer( in, mimeType( fileName ) );
				// Stored before the background realize finishes. A second load of the same name
				// replaces the entry and closes the earlier player.
				Player old = (Player) players.put( fileName, p );
				if ( old != null )
					old.close();
	
				SoundLoader loader = new SoundLoader( fileName, p, loopCount );
				// loadSound returns before realize and setLoopCount have finished on the loader
				// thread.
				loader.start();
			}
			else
			{
				System.out.println( "Unable to load sound file: "+fileName );
				System.out.println( "Sound stream is NULL" );
			}
		}
		catch ( MediaException me )
		{
			System.out.println( "Unable to load sound file: "+fileName );
			me.printStackTrace();
		}
		catch ( IOException e )
		{
			System.out.println( "Unable to load sound file: "+fileName );
			e.printStackTrace();
		}
		catch ( IllegalStateException ie )
		{
			System.out.println( "Unable to load sound file: "+fileName );
			ie.printStackTrace();
		}
		catch ( SecurityException se )
		{
			System.out.println( "Unable to load sound file: "+fileName );
			se.printStackTrace();
		}
		
	}

	public final void unloadSound( String file )
	{
		Player p;
		// A name that was never loaded is ignored.
		p = (Player) players.remove( file );
		if ( p != null )
			p.close();
	}

	public final void playSound( String fileName )
	{
		try
		{
			// Stops, rewinds and deallocates the previous sound and ends its fade before switching.
			stopPlayback();
			currentPlayer = (Player) players.get( fileName );
			if ( currentPlayer != null )
			{
				volumeControl = (VolumeControl) ( (Controllable) currentPlayer ).getControl( "VolumeControl" );
				// Every playSound starts at defaultVolume (100) and reapplies the mute flag,
				// whatever level a fade or earlier sound left.
				volume = defaultVolume;
				volumeControl.setLevel( volume );
				volumeControl.setMute( muted );
				currentPlayer.start();
			}
			else
			{
				System.out.println( "Sound: " + fileName + " not found!" );
			}
		}
		catch ( MediaException e )
		{
			System.out.println( "MediaException on file: " + fileName );
			e.printStackTrace();
		}
		catch ( IllegalStateException e )
		{
			System.out.println( "IllegalStateException on file: " + fileName );
			e.printStackTrace();
		}
	}

	public final void loopSound( String fileName, int delay )
	{
		try
		{
			stopPlayback();
			currentPlayer = (Player) players.get( fileName );
			if ( currentPlayer != null )
			{
				volumeControl = (VolumeControl) ( (Controllable) currentPlayer ).getControl( "VolumeControl" );
				// While muted the level is left unchanged; the fade thread still updates volume
				// but skips setLevel.
				if ( !muted )
				{
					volume = 0;
					volumeControl.setLevel( volume );
				}
				volumeControl.setMute( muted );
				currentPlayer.start();
				// Ramps from 0 up to defaultVolume over delay milliseconds, in 50 ms steps.
				fader.fade( VolumeFader.FADE_UP, delay );
			}
			else
			{
				System.out.println( "Sound: " + fileName + " not found!" );
			}
		}
		catch ( MediaException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalStateException e )
		{
			e.printStackTrace();
		}
	}

	public final void fadeOut( int delay )
	{
		fader.reset();
		// Ramps down to 0; the player keeps running at level 0 after the fade ends.
		fader.fade( VolumeFader.FADE_DOWN, delay );
	}

	public final void stopPlayback()
	{
		try
		{
			if ( currentPlayer != null )
			{
				// Ending the fade here keeps the fade loop from carrying on into the next sound.
				fader.reset();
				currentPlayer.stop();
				// Rewound and deallocated rather than closed, so the player stays in the table and
				// can be started again by name.
				currentPlayer.setMediaTime( 0 );
				currentPlayer.deallocate();
			}
		}
		catch ( MediaException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalStateException e )
		{
			e.printStackTrace();
		}
	}

	public final void pausePlayback()
	{
		if ( currentPlayer == null )
			return;
		try
		{
			// A fade in progress is frozen so its elapsed time does not advance while the player
			// is released.
			if ( fader.isFading() )
			{
				fader.pause();
			}
			currentPlayer.deallocate();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final void resumePlayback()
	{
		if ( currentPlayer == null )
			return;
		try
		{
			// prefetch reacquires the resources that pausePlayback released, before start.
			currentPlayer.prefetch();
			currentPlayer.start();
			volumeControl = (VolumeControl) ( (Controllable) currentPlayer ).getControl( "VolumeControl" );
			if ( fader.isFading() )
			{
				fader.resume();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	public final void setMuted( boolean m )
	{
		muted = m;
		if ( volumeControl != null )
		{
			volumeControl.setMute( muted );
			// Reapplies the stored level when unmuting. While muted, setVolume does nothing, so
			// muting only sets the flag.
			setVolume( volume );
		}

	}

	public final void setVolume( int volumeLevel )
	{
		// Only the device level changes; the volume field is not updated, and the next playSound
		// or fade overrides the level.
		if ( volumeControl != null && !muted )
		{
			volumeControl.setLevel( volumeLevel );
		}
	}

	private final String mimeType( String fileName )
	{
		if ( fileName.endsWith( ".mid" ) )
			return "audio/midi";
		else if ( fileName.endsWith( ".mp3" ) )
			return "audio/mpeg";
		else if ( fileName.endsWith( ".wav" ) )
			return "audio/x-wav";
		else if ( fileName.endsWith( ".au" ) )
			return "audio/basic";
		// Unknown extensions give null.
		return null;
	}

}

// end of SoundManager.java
