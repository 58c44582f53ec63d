/*
 * Keeps up to 64 MediaPlayer instances in a static slot table and hands out slot indexes as ids.
 * Every operation taking an id returns -1 when it is out of range and -2 for an empty slot. On
 * success each returns 0, except GetLength and GetState, which return the duration and 1 or 0 for
 * playing. A player lives in its slot until Destroy releases it.
 */
package com.sz.comm;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class MyMediaPlayer
{
	public static final int MAX_MEDIA_PLAYER_COUNT = 64;
	
  private static MediaPlayer[] m_mp = new MediaPlayer[MAX_MEDIA_PLAYER_COUNT];
	
	public static int Create(String INfileName)
	{
		int mediaId = -1;

		// Only the first free slot is tried; a missing file, a null player or an exception leaves
		// it free and returns -1, and with all 64 slots taken -1 is returned too.
		for (int i = 0; i < MAX_MEDIA_PLAYER_COUNT; i++)
		{
			if (m_mp[i] == null)
			{
				File file = new File(INfileName);
				if (file.exists())
				{
  				Uri uri = Uri.fromFile(file);
    			try
    			{
            // create returns a prepared player, so Play can start it right away.
            MediaPlayer mp = MediaPlayer.create(MyActivity.g_activity, uri);
            if (mp != null)
            {
            	m_mp[i] = mp;
            	mediaId = i;
            }
    			}
    			catch (Exception e)
    			{
    				m_mp[i] = null;
    				mediaId = -1;
    			}
				}
				break;
			} 
		}
		
		return mediaId;
	}
	
	public static int Destroy(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				if (m_mp[INid].isPlaying())
				{
					m_mp[INid].stop();
				}
				m_mp[INid].release();
				// Clearing the slot lets Create reuse this id.
				m_mp[INid] = null;
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}
		
		return r;
	}

	public static int Play(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				// Already playing returns 0 without restarting.
				if (m_mp[INid].isPlaying())
				{
					return r;
				}
				m_mp[INid].start();
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}
		
		return r;
	}
	
	public static int Stop(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				if (m_mp[INid].isPlaying())
				{
					m_mp[INid].pause();
				}
				// Pausing and seeking to 0 keeps the player prepared, so a later Play starts from
				// the beginning without a new prepare.
				m_mp[INid].seekTo(0);
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}

		return r;
	}
	
	public static int Pause(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				if (m_mp[INid].isPlaying())
				{
					m_mp[INid].pause();
				}
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}

		return r;
	}
	
	public static int SetVolume(int INid, int INvolume)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				// Maps 0 to 255 onto 0 to 1 for both channels; 128 gives about 0.502.
				float v = INvolume / 255.0f;
				m_mp[INid].setVolume(v, v);
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}

		return r;
	}
	
	public static int GetLength(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				// Duration in milliseconds.
				return m_mp[INid].getDuration();
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}

		return r;
	}
	
	public static int SetLoop(int INid, int INloop)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				// Any nonzero value turns looping on.
				m_mp[INid].setLooping(INloop != 0);
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}

		return r;
	}

	public static int GetState(int INid)
	{
		int r = 0;
		
		if (INid >= 0 && INid < MAX_MEDIA_PLAYER_COUNT)
		{
			if (m_mp[INid] != null)
			{
				r = m_mp[INid].isPlaying() ? 1 : 0;
			}
			else
			{
				r = -2;
			}
		}
		else
		{
			r = -1;
		}
		
		return r;
	}
}
