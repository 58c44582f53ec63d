/*
 * Check looks for the marker <versionCode>.dat in the client's resource folder. If it is there,
 * the game starts at once. Otherwise a wait text is shown and an UnzipThread runs; its end is
 * posted to the handler, which starts the game on the thread that built this view. Destroy
 * interrupts a running unpack.
 */
package com.sz.comm;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * Shown while the resources are unpacked on the first start; starts the game once they are there.
 */
public class UnzipView extends TextView
{
	private UnzipThread m_thread = null;

	private Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			m_thread = null;
			MyActivity.g_activity.StartApp();
		}
	};

	public UnzipView()
	{
		super(MyActivity.g_activity);
		setGravity(Gravity.CENTER);
	}

	public void Check()
	{
		MyActivity a = MyActivity.g_activity;
		int ver = 0;
		try
		{
			// If the lookup fails, ver stays 0 and 0.dat becomes the marker.
			ver = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
		}

		if (new File(UnzipThread.GetPath(a.m_clientName) + ver + ".dat").exists())
		{
			a.StartApp();
			return;
		}

		setText("正在准备资源，请耐心等待！");
		m_thread = new UnzipThread(a.m_clientName)
		{
			public void run()
			{
				super.run();
				// An interrupted unpack posts nothing, so the game isn't started.
				if (!isInterrupted())
				{
					m_handler.sendEmptyMessage(0);
				}
			}
		};
		m_thread.start();
	}

	public void Destroy()
	{
		if (m_thread != null)
		{
			m_thread.interrupt();
		}
	}
}
