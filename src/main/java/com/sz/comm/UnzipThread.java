/*
 * Walks the entries of that app's APK, which it finds through MyActivity.g_activity's package
 * manager, and streams each non-directory entry under assets/ into GetPath without the prefix. Any
 * failure, such as the package not being installed, is printed and ends the run, leaving files
 * already written in place.
 */
package com.sz.comm;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the assets of the installed app com.sz.games.<appname> into its resource folder.
 */
public class UnzipThread extends Thread
{
	private String m_appName = null;

	public UnzipThread(String INappName)
	{
		m_appName = INappName;
	}

	public static String GetPath(String INappName)
	{
		// The path ends in a slash so entry names and marker names can be appended directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/vendorapp/client/" + INappName + "/";
	}

	public void run()
	{
		try
		{
			String apk = MyActivity.g_activity.getPackageManager().getApplicationInfo("com.sz.games." + m_appName, 0).sourceDir;
			ZipFile zip = new ZipFile(apk);
			byte[] buffer = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// Interruption is checked only between entries.
			while (entries.hasMoreElements() && !isInterrupted())
			{
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith("assets/"))
				{
					continue;
				}
				// substring(7) drops the 7 characters of assets/, so assets/3.dat lands at
				// <path>3.dat.
				File file = new File(GetPath(m_appName) + entry.getName().substring(7));
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(file);
				int n;
				while ((n = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			zip.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
