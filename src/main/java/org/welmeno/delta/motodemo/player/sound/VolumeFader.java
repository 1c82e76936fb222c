/*
 * Ramps SoundManager's volume between 0 and its defaultVolume on a thread started by fade. The
 * thread wakes every 50 ms, writes the new level into the manager's volume field and, unless
 * muted, into its VolumeControl. It stops when the duration is reached or reset sets NO_FADE.
 * pause and resume only gate each step, so a paused thread keeps sleeping in its loop.
 */
package org.welmeno.delta.motodemo.player.sound;

public final class VolumeFader implements Runnable
{

	private SoundManager manager;
	public static final int NO_FADE = 0;
	public static final int FADE_UP = 1;
	public static final int FADE_DOWN = 2;
	private int direction;
	private int duration;
	private boolean paused;

	public VolumeFader( SoundManager manager )
	{
		this.manager = manager;
		reset();
	}

	public final void reset()
	{
		direction = NO_FADE;
		paused = false;
	}

	public final void pause()
	{
		paused = true;
	}

	public final void resume()
	{
		paused = false;
	}

	public final boolean isFading()
	{
		if ( direction != NO_FADE )
		{
			return true;
		}
		return false;
	}

	public final void fade( int fadeDirection, int fadeDuration )
	{
		direction = fadeDirection;
		duration = fadeDuration;
		paused = false;

		// Each call starts a new thread. direction, duration and paused are shared fields, so a
		// thread from an earlier fade that is still looping reads the new values.
		Thread t = new Thread( this );
		t.start();
	}

	public final void run()
	{
		int step = 50;
		int sum = 0;
		while ( isFading() )
		{
			try
			{
				Thread.sleep( step );
				if ( paused == false )
				{
					// Each pass adds 50 ms, up to duration, and a paused pass adds nothing. With duration
					// 1000 and defaultVolume 100, after 250 ms FADE_UP gives 25 and FADE_DOWN gives 75.
					sum = Math.min( sum + step, duration );
					if ( manager.volumeControl != null )
					{
						if ( direction == FADE_UP )
						{
							manager.volume = ( sum * manager.defaultVolume ) / duration;
						}
						else
						{
							manager.volume = manager.defaultVolume - ( ( sum * manager.defaultVolume ) / duration );
						}
						if ( manager.muted == false )
						{
							manager.volumeControl.setLevel( manager.volume );
						}
					}
					if ( sum >= duration )
					{
						// sum is capped at duration, so the last step lands exactly on 0 or
						// defaultVolume before the loop ends.
						direction = NO_FADE;
					}
				}
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
		}
	}

}

// end of VolumeFader.java
