/*
 * Static helpers that act through MyActivity.g_activity, so they need that activity to exist:
 * opening URLs and files with other apps, sending or composing SMS, dialing, the wake lock,
 * orientation, the volume-control stream, network type and a store search with a browser fallback.
 * The intent and SMS helpers return 0 on success and a negative code when a check fails or an
 * exception is swallowed. Orientation and stream settings use small integer codes that are mapped
 * to platform constants here.
 */
package com.sz.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

public class MyUtils
{
  /**
   * Reads a manifest meta-data value by key; null when the key is absent or the package lookup
   * fails.
   */
  public static String getAppKey(String name)
  {
    String appKey = null;
    try
    {
      final MyActivity ctx = MyActivity.g_activity;
      ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
      appKey = (String) ai.metaData.get(name);
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return appKey;
  }
	
	/**
	 * Returns -1 if parsing or starting throws, for example when no installed app handles the URI.
	 */
	public static int startBrowser(String url)
	{
		int r = -1;
		
		try
		{
			Uri uri = Uri.parse(url);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			MyActivity.g_activity.startActivity(intent);  
			r = 0;
		}
		catch (Exception e)
		{
		}
		
		return r;
	}
	
	/**
	 * Picks the MIME type from the path's extension; returns -1 for an unknown type or a missing
	 * file, 0 once the viewer starts, and keeps -2 only when an exception is thrown after a type
	 * was found.
	 */
	public static int invokeFile(String url)
	{
		int r = -2;
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		if (mimeType == null)
		{
			r = -1;
		}
		else if (mimeType.length() == 0)
		{
			r = -1;
		}
		else
		{
			try
			{
				File file = new File(url);
				if (!file.exists())
				{
					r = -1;
				}
				else
				{
  				Uri uri = Uri.fromFile(file);
  				Intent intent = new Intent();
  				intent.setAction(android.content.Intent.ACTION_VIEW);
  				intent.setDataAndType(uri, mimeType);
  				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  				MyActivity.g_activity.startActivity(intent);
  				r = 0;
				}
			}
			catch (Exception e)
			{
			}
		}
		return r;
	}
	
	/**
	 * Sends directly with no UI and no sent or delivery callbacks, so 0 only means the call did
	 * not throw.
	 */
	private static int sendSms(String phone_no, String msg)
	{
		int r = -1;
		try
		{
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phone_no, null, msg, null, null);
			r = 0;
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	/**
	 * Opens a messaging app with number and body filled in, leaving the sending to the user.
	 */
	private static int createSms(String phone_no, String msg)
	{
		int r = -1;
		try
		{
			Uri targetUri = Uri.parse("smsto:" + phone_no);
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, targetUri);
			myIntent.putExtra("sms_body", msg);
			MyActivity.g_activity.startActivity(myIntent);
			r = 0;
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
  /**
   * ACTION_DIAL opens the dialer with the number but does not place the call.
   */
  private static int makeCall(String phone_no)
  {
    int r = -1;
    try
    {
  		Uri uri = Uri.parse("tel:" + phone_no);
    	Intent it = new Intent(Intent.ACTION_DIAL, uri );
    	MyActivity.g_activity.startActivity( it );
    	r = 0;
    }
    catch (Exception e)
    {
    }
  	return r;
	}
	
	/**
	 * Requires the lock created in onCreate; a held lock is not acquired again, so a single
	 * release frees it.
	 */
	private static void lightOn()
	{
    MyActivity.g_activity.m_wakeTimes = 60000;
    if (!MyActivity.g_activity.m_wakeLock.isHeld())
    {
      MyActivity.g_activity.m_wakeLock.acquire();
    }
	}
	
	private static Object getTelephonyManager()
	{
		return MyActivity.g_activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * Returns 1 if the package manager knows the package name, else 0.
	 */
	private static int IsApkInstalled(String INapkName)
	{
		int flag = 0;
		try
		{
			MyActivity.g_activity.getPackageManager().getApplicationInfo(INapkName, 0);
			flag = 1;
		}
		catch (Exception e)
		{
		}
		
		return flag;
	}
	
	/**
	 * Code 0 restores the initial size, 1 forces landscape and 2 portrait; if the stored size
	 * already matches, it returns without calling OnChangeOrientation, while any other code skips
	 * the switch but still calls it.
	 */
	private static void SetOrientation(int INorientation)
	{
		switch (INorientation)
		{
		case 0:
			// Orientation is chosen by comparing widths: initial 1280x720 with current 720x1280
			// requests landscape and restores 1280x720.
			if (MyActivity.g_activity.m_initialWidth > MyActivity.g_activity.m_currentWidth)
			{
		    MyActivity.g_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				MyActivity.g_activity.m_currentWidth = MyActivity.g_activity.m_initialWidth;
				MyActivity.g_activity.m_currentHeight = MyActivity.g_activity.m_initialHeight;
				MyActivity.g_activity.m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else if (MyActivity.g_activity.m_initialWidth < MyActivity.g_activity.m_currentWidth)
			{
		    MyActivity.g_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				MyActivity.g_activity.m_currentWidth = MyActivity.g_activity.m_initialWidth;
				MyActivity.g_activity.m_currentHeight = MyActivity.g_activity.m_initialHeight;
				MyActivity.g_activity.m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else
			{
				return;
			}
			break;
		case 1:
			// Swaps the stored width and height instead of querying the display, so 720x1280
			// becomes 1280x720.
			if (MyActivity.g_activity.m_currentWidth < MyActivity.g_activity.m_currentHeight)
			{
		    MyActivity.g_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				int tmp = MyActivity.g_activity.m_currentWidth;
				MyActivity.g_activity.m_currentWidth = MyActivity.g_activity.m_currentHeight;
				MyActivity.g_activity.m_currentHeight = tmp;
				MyActivity.g_activity.m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			else
			{
				return;
			}
			break;
		case 2:
			if (MyActivity.g_activity.m_currentWidth > MyActivity.g_activity.m_currentHeight)
			{
		    MyActivity.g_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				int tmp = MyActivity.g_activity.m_currentWidth;
				MyActivity.g_activity.m_currentWidth = MyActivity.g_activity.m_currentHeight;
				MyActivity.g_activity.m_currentHeight = tmp;
				MyActivity.g_activity.m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			else
			{
				return;
			}
			break;
		}
		MyActivity.g_activity.m_view.OnChangeOrientation();
	}
	
	private static void SetVolumeControlStream(int INstreamType)
	{
		// Codes 0 to 5 map to voice call, system, ring, music, alarm and notification; other codes
		// change nothing.
		switch (INstreamType)
		{
		case 0:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      break;
		case 1:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
      break;
		case 2:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_RING);
      break;
		case 3:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      break;
		case 4:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_ALARM);
      break;
    case 5:
      MyActivity.g_activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
      break;
		}
	}
	
	/**
	 * Inverse of SetVolumeControlStream's codes; any other stream gives -1.
	 */
	private static int GetVolumeControlStream()
	{
		int flag = -1;
		
		switch (MyActivity.g_activity.getVolumeControlStream())
		{
		case AudioManager.STREAM_VOICE_CALL:
			flag = 0;
			break;
		case AudioManager.STREAM_SYSTEM:
			flag = 1;
			break;
		case AudioManager.STREAM_RING:
			flag = 2;
			break;
		case AudioManager.STREAM_MUSIC:
			flag = 3;
			break;
		case AudioManager.STREAM_ALARM:
			flag = 4;
			break;
		case AudioManager.STREAM_NOTIFICATION:
			flag = 5;
			break;
		}
		
		return flag;
	}
	
	private static int GetNetType()
	{
		    ConnectivityManager connectivityManager = (ConnectivityManager) MyActivity.g_activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		    // -1 when there is no active network, otherwise the ConnectivityManager type constant.
		    return activeNetInfo == null ? -1 : activeNetInfo.getType();  
	}
	
	private static void SearchMarket(String INkey)
	{
		try
		{
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=" + INkey));

        PackageManager manager = MyActivity.g_activity.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // The store search starts only if some activity resolves it; otherwise, or on an
        // exception, the fixed web page opens in a browser.
        if (list.size() > 0)
        {
        	MyActivity.g_activity.startActivity(intent);
          return;
        }
    }
    catch (Exception e)
    {
    }
    
    startBrowser("http://m.vendorapp.example");
	}
}
