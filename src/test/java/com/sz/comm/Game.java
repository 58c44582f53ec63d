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
	/**
	 * Static, so Stop destroys the controllers of every Launch in a test, including those made
	 * through Start.
	 */
	private static List<ActivityController<PaoPaoLong>> m_started = new ArrayList<ActivityController<PaoPaoLong>>();

	/** Launches PaoPaoLong; it is destroyed by Stop. */
	public static ActivityController<PaoPaoLong> Launch()
	{
		ActivityController<PaoPaoLong> controller = Robolectric.buildActivity(PaoPaoLong.class);
		m_started.add(controller);
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return controller.setup();
	}

	/** Launches PaoPaoLong and runs the main looper until the game has started and its resume check is done. */
	public static ActivityController<PaoPaoLong> Start()
	{
		ActivityController<PaoPaoLong> controller = Launch();
		WaitForGame(controller.get());
		// The extra 350 ms lets the delayed resume handling reach the looper and run.
		Run(350);
		return controller;
	}

	public static void WaitForGame(PaoPaoLong INactivity)
	{
		// Gives up after 100 rounds of 50 ms, about 5 s, without failing; callers assert
		// afterwards.
		for (int i = 0; i < 100 && INactivity.m_view == null; i++)
		{
			Run(50);
		}
	}

	/** Destroys what the test launched, so that no timer of it runs on. */
	public static void Stop()
	{
		for (ActivityController<PaoPaoLong> controller : m_started)
		{
			controller.destroy();
		}
		m_started.clear();
	}

	/** Lets real time pass, then runs what reached the main looper. */
	public static void Run(int INms)
	{
		try
		{
			// A real sleep, so that other threads, such as the unzip thread, can post their
			// messages before idle() runs them.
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
		// Only the "ZlApp" tag is read; other tags, such as "MMPurchase", are read separately.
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
