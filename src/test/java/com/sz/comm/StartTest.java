package com.sz.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sz.games.paopaolong.PaoPaoLong;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startRunsTheEngineAndPaintsFrames()
	{
		PaoPaoLong activity = Game.Start().get();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vendorapp/client/paopaolong/";

		assertSame(activity.m_mainLayout, activity.m_view.getParent());
		assertSame(activity.m_mainLayout, activity.m_adLayout.getParent());
		assertTrue(Game.Logged("SetBitmapData 768000 960"));
		assertTrue(Game.Logged("CreateApp 480 800 appname=paopaolong\nclientid=-1\nrespath=" + path + "\n"));

		Game.Run(100);
		assertTrue(Game.Logged("EventProcess 10 0 0 0 0 0"));
		assertTrue(Game.Logged("Timer"));
		assertEquals(0x6F, activity.m_view.m_bitmapData[0] & 0xFF);
		assertEquals(0x2A, activity.m_view.m_bitmapData[1] & 0xFF);
	}
}
