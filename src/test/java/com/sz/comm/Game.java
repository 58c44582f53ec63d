package com.sz.comm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sz.games.paopaolong.PaoPaoLong;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the tests: starts the game as Android does and reads what the engine logs.
 */
public class Game
{
	/** Launches PaoPaoLong and runs the main looper until the game has started. */
	public static ActivityController<PaoPaoLong> Start()
	{
		ActivityController<PaoPaoLong> controller = Robolectric.buildActivity(PaoPaoLong.class).setup();
		for (int i = 0; i < 100 && controller.get().m_view == null; i++)
		{
			Run(50);
		}
		return controller;
	}

	/** Lets real time pass, then runs what reached the main looper. */
	public static void Run(int INms)
	{
		try
		{
			Thread.sleep(INms);
		}
		catch (InterruptedException e)
		{
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's log lines so far. */
	public static List<String> Log()
	{
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZlApp"))
		{
			lines.add(item.msg);
		}
		return lines;
	}

	public static boolean Logged(String INline)
	{
		return Log().contains(INline);
	}
}
