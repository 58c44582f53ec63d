/*
 * Robolectric tests of the game's life cycle: starting and painting, a missing engine library,
 * unpacking on first start only, pause and resume including behind the lock screen, and quitting
 * by BACK or the exit dialog. They check the ZlApp log, the activity's fields, and Robolectric's
 * shadows of the keyboard, keyguard, dialogs and process.
 */
package com.sz.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.sz.games.paopaolong.PaoPaoLong;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void tearDown()
	{
		Game.Stop();
	}

	@Test
	public void startRunsTheEngineAndPaintsFrames()
	{
		PaoPaoLong activity = Game.Start().get();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vendorapp/client/paopaolong/";

		assertSame(activity.m_mainLayout, activity.m_view.getParent());
		assertSame(activity.m_mainLayout, activity.m_adLayout.getParent());
		// Portrait frame: 480*800*2 = 768000 bytes with a pitch of 480*2 = 960.
		assertTrue(Game.Logged("SetBitmapData 768000 960"));
		// CreateApp gets the app size and a newline-separated parameter list; respath is GetPath
		// for paopaolong, ending in a slash.
		assertTrue(Game.Logged("CreateApp 480 800 appname=paopaolong\nclientid=-1\nrespath=" + path + "\n"));

		// After 100 ms of looper time the timer has fired, and the engine has written into the
		// frame bytes checked below.
		Game.Run(100);
		assertTrue(Game.Logged("EventProcess 10 0 0 0 0 0"));
		assertTrue(Game.Logged("Timer"));
		assertEquals(0x6F, activity.m_view.m_bitmapData[0] & 0xFF);
		assertEquals(0x2A, activity.m_view.m_bitmapData[1] & 0xFF);
	}

	@Test
	public void missingEngineShowsTheErrorAndStartsNothing()
	{
		ActivityController<PaoPaoLong> controller = Robolectric.buildActivity(PaoPaoLong.class);
		// m_soName is set before setup, so setup tries a library that doesn't exist.
		controller.get().m_soName = "libNone_000.so";
		PaoPaoLong activity = controller.setup().get();
		Game.Run(100);

		// The error view is the content's first child, and its text names the library.
		ReportErrView view = (ReportErrView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view.getText().toString().contains("libNone_000.so"));
		// No game view or unzip view is built, and no engine call is made.
		assertNull(activity.m_view);
		assertNull(activity.m_unzipView);
		assertTrue(Game.Log().isEmpty());
	}

	@Test
	public void firstStartUnpacksTheResourcesSecondDoesNot()
	{
		File pack = new File(Environment.getExternalStorageDirectory(), "vendorapp/client/paopaolong/1.dat");
		// Deleting 1.dat, the marker for version code 1, forces the unpack.
		pack.delete();
		PaoPaoLong first = Game.Launch().get();
		assertEquals("正在准备资源，请耐心等待！", first.m_unzipView.getText().toString());

		// WaitForGame runs the looper until m_view is set, which happens after the unpack thread
		// posts its end.
		Game.WaitForGame(first);
		assertTrue(pack.exists());
		assertTrue(Game.Logged("CreateApp 480 800 appname=paopaolong\nclientid=-1\nrespath=" + pack.getParent() + "/\n"));

		long unpacked = pack.lastModified();
		// The marker is backdated so the test can tell whether the second launch writes it again;
		// it doesn't, and the game starts with an empty wait text.
		pack.setLastModified(unpacked - 100000);
		PaoPaoLong second = Game.Launch().get();
		assertNotNull(second.m_view);
		assertEquals("", second.m_unzipView.getText().toString());
		Game.Run(100);
		assertEquals(unpacked - 100000, pack.lastModified());
	}

	@Test
	public void backgroundAndBackReachTheEngineAfterTheCheck() throws Exception
	{
		ActivityController<PaoPaoLong> controller = Game.Start();
		// Start's extra 350 ms covers the resume check, so 51 is already logged.
		assertTrue(Game.Logged("EventProcess 51 0 0 0 0 0"));

		PaoPaoLong activity = controller.get();
		activity.m_inputView.OpenDialog();
		Game.Run(10);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		controller.pause();
		// Pausing logs no 52 at once. It appears after about 350 ms, when the keyboard the dialog
		// opened is also hidden.
		assertFalse(Game.Logged("EventProcess 52 0 0 0 0 0"));
		Game.Run(350);
		assertTrue(Game.Logged("EventProcess 52 0 0 0 0 0"));
		assertFalse(shadowOf(imm).isSoftInputVisible());

		ShadowLog.clear();
		controller.resume();
		Game.Run(350);
		assertTrue(Game.Logged("EventProcess 51 0 0 0 0 0"));

		// resumed behind the lock screen: onResume returns at once, the game resumes after unlock
		controller.pause();
		Game.Run(350);
		final KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is marked locked, and a thread clears it after a second, apart from the
		// main looper.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		Thread unlock = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
				shadowOf(keyguard).setinRestrictedInputMode(false);
			}
		};
		unlock.start();
		ShadowLog.clear();
		controller.resume();
		assertTrue(keyguard.inKeyguardRestrictedInputMode());
		Game.Run(350);
		// Still locked after 350 ms, so 51 isn't logged yet.
		assertFalse(Game.Logged("EventProcess 51 0 0 0 0 0"));
		unlock.join();
		// Once unlocked, 400 ms more of looper time lets 51 appear.
		Game.Run(400);
		assertTrue(Game.Logged("EventProcess 51 0 0 0 0 0"));
	}

	@Test
	public void backKeyQuitsTheGame()
	{
		PaoPaoLong activity = Game.Start().get();
		// BACK on key up is consumed; within 50 ms the engine is destroyed, the activity finishes
		// and the process is killed.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Game.Run(50);

		assertTrue(Game.Logged("DestroyApp"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Nothing more is logged afterwards, so no timer keeps calling the engine.
		ShadowLog.clear();
		Game.Run(100);
		assertTrue(Game.Log().isEmpty());
	}

	@Test
	public void exitDialogEndsTheProcess()
	{
		PaoPaoLong activity = Game.Start().get();
		activity.exitDlg("网络错误");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误", shadowOf(dialog).getMessage().toString());
		// exitDlg only shows the message; the process is killed once its positive button is
		// clicked.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.Run(0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
