/*
 * Loads native libraries by file name and records each loaded id, so a library is loaded at most
 * once per process. LoadLibrary tries the app's own lib folder, then a plugin package's lib folder
 * derived from the id, then a descriptor file on external storage that names a game package,
 * unpacking that game's resources first when its version file is missing. It returns 0 on success
 * or when the id is already loaded and 1 when every source fails. A second list holds class-loader
 * entries with use counts for UnloadLibrary2.
 */
package com.sz.comm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MyLibrary
{
  public void Destroy()
  {
  }
  
  public boolean init()
  {
	  return true;
  }
  
  /**
   * Static and only added to, so it holds every id loaded so far for the life of the process.
   */
  private static ArrayList<String> m_libs = new ArrayList<String>();
  /**
   * Strips the last extension and everything up to and including the last "lib"; "libfoo-1.so"
   * gives "foo-1", and a name without "lib" keeps its prefix.
   */
  private static String GetId(String INfileName)
  {
  	String libId = INfileName;
  	int pos = INfileName.lastIndexOf('.');
  	if (pos > 0)
  	{
  		libId = libId.substring(0, pos);
  	}
  	pos = libId.lastIndexOf("lib");
  	if (pos >= 0)
  	{
  		libId = libId.substring(pos + 3);
  	}
  	
  	return libId;
  }
  
  /**
   * Returns the text after the first match of param up to the next carriage return, or if none the
   * next newline, or the end; "a=1\nb=2" with "b=" gives "2", and an absent key or empty value
   * gives null.
   */
  private static String GetValue(String data, String param)
  {
  	String ret = null;
  	int pos = data.indexOf(param);
  	if (pos >= 0)
  	{
  		pos += param.length();
  		int pos1 = data.indexOf("\r", pos);
  		if (pos1 < 0)
  		{
  			pos1 = data.indexOf("\n", pos);
  			if (pos1 < 0)
  			{
  				pos1 = data.length();
  			}
  		}
  		if (pos1 > pos)
  		{
  			ret = data.substring(pos, pos1);
  		}
  	}
  	return ret;
  }
  
  public static int LoadLibrary(String INfileName)
  {
  	int flag = 0;
  	
  	String libId = GetId(INfileName);
  	// Already loaded: returns 0 without calling the loader again.
  	if (m_libs.contains(libId))
  	{
   		flag = 0;
  	}
  	else
  	{
  		// check private dir
  	  File privateFile = new File(MyActivity.g_activity.getApplicationContext().getFilesDir().getParent() + File.separator + "lib" + File.separator + INfileName);
      if (privateFile.exists())
      {
        try
        {
          System.loadLibrary(libId);
          m_libs.add(libId);
          // A failed load falls through to the plugin and descriptor sources below.
          return 0;
        }
	      catch (Exception | UnsatisfiedLinkError e)
	      {
	      }
      }

      // check other plugin
      try
      {
        // Characters 5 to 13 of the id name the plugin package, with '-' mapped to 'x'; an id
        // shorter than 14 characters throws, and that is caught so this source is skipped.
        String packageName = libId.substring(5,14).replace('-','x');
        String fname = "/data/data/com.sz.plugin.sz" + packageName + "/lib/" + INfileName;
        File file = new File(fname);
        if (file.exists())
        {
          System.load(fname);
          m_libs.add(libId);
          return 0;
        }
	    }
      catch (Exception | UnsatisfiedLinkError e)
      {
        e.printStackTrace();
      }

      String id = libId;
      try
      {
      	// The descriptor is looked up by the id's first 14 characters plus "-0000", so
      	// "abcdefghijklmn-0001" looks for "abcdefghijklmn-0000".
      	if (!id.endsWith("-0000"))
      	{
      		id = id.substring(0, 14) + "-0000";
      	}
        
        String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        File file = new File(sdcardpath + "vendorapp/data/library/" + id + "_v1.xml");
        if (file.exists())
        {
        	FileInputStream fin = new FileInputStream(file);
        	int length = fin.available(); 
        	byte[] buffer = new byte[length]; 
        	fin.read(buffer);
        	fin.close(); 
        	String data = new String(buffer);
        	String appname = GetValue(data, "appname=");
        	// The app name becomes a path segment below, so a name with '/' or a leading '.' skips
        	// this source.
        	if (appname != null && appname.indexOf('/') < 0 && !appname.startsWith("."))
        	{
          	boolean isDown = false;
        		String ver = GetValue(data, "ver=");
        		if (ver != null)
        		{
        			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vendorapp/client/" + appname + "/" + ver + ".dat";
        			file = new File(path);
        			isDown = file.exists();
        		}

        		// A missing version file means the resources are not yet unpacked: a message is
        		// drawn over the main view's rect and the unzip thread is joined, blocking the
        		// caller until it ends; this path needs g_activity.m_view to exist.
        		if (!isDown)
        		{
        			Rect rect = MyActivity.g_activity.m_view.m_rect;
        			Canvas c = MyActivity.g_activity.m_view.holder.lockCanvas(rect);
        			if (c != null)
        			{
        				Paint p = new Paint();
        				p.setColor(Color.BLACK);
        				p.setTextSize(24);
        				p.setTextAlign(Paint.Align.CENTER);
        				p.setStrokeWidth(2);
        				p.setAlpha(150);
        				c.drawRect(rect, p);
        		
        				p.setColor(Color.WHITE);
        				p.setAlpha(255);
        				c.drawText("正在准备资源，请耐心等待！", rect.width() / 2, rect.height() / 2, p);
        				MyActivity.g_activity.m_view.holder.unlockCanvasAndPost(c);
        			}
        			
        			UnzipThread t = new UnzipThread(appname);
        			t.start();
        			t.join();
        		}
        			
        		System.load("/data/data/com.sz.games." + appname + "/lib/" + INfileName);
        		m_libs.add(libId);

        		return 0;
        	}
        }
	    }
      catch (Exception | UnsatisfiedLinkError e)
      {
        e.printStackTrace();
      }

      // Reached only when every source failed or threw.
      flag = 1;
  	}

	  return flag;
  }

  /**
   * One class entry with its loader and a use count that UnloadLibrary2 decrements.
   */
  static class MyLib
  {
  	public Class<?>       m_class = null;
  	public String         m_id = null;
  	public int            m_invokeCount = 0;
  	public DexClassLoader m_classLoader = null;
  }
  private static ArrayList<MyLib> m_myLibs = new ArrayList<MyLib>();
  private static MyLib AddMyLib(String INid, Class<?> INclass, DexClassLoader INcl)
  {
  	MyLib ml = new MyLib();
  	ml.m_id = INid;
  	ml.m_class = INclass;
  	ml.m_classLoader = INcl;
  	m_myLibs.add(ml);
		return ml;
  }
  
  public static int LoadLibrary2(String INfileName)
  {
  	int flag = 0;
    
    return flag;
  }

  /**
   * Decrements the first entry with a matching id and removes it when the count reaches 0; returns
   * 1 if an entry matched, else 0.
   */
  public static int UnloadLibrary2(String INfileName)
  {
  	int flag = 0;
  	
  	String libId = GetId(INfileName);
  	for (int i = 0; i < m_myLibs.size(); i++)
  	{
  		MyLib l = m_myLibs.get(i);
  		if (l.m_id.equals(libId))
  		{
  			l.m_invokeCount--;
  			if (l.m_invokeCount == 0)
  			{
            m_myLibs.remove(i);
  			}
  			flag = 1;
  			break;
  		}
  	}
    
    return flag;
  }
}
