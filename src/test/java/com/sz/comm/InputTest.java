/*
 * Robolectric tests of how input reaches the engine: touches on the game view, keys on the
 * activity, and InputView's text dialog and length limit. Each test starts PaoPaoLong with
 * Game.Start, clears the ZlApp log before the step it checks, and compares the engine calls logged
 * after it.
 */
package com.sz.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.sz.games.paopaolong.PaoPaoLong;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	@After
	public void tearDown()
	{
		Game.Stop();
	}

	private static MotionEvent Touch(int INaction, float INx, float INy)
	{
		// Down time, event time and meta state are 0; the view gets only action and position.
		return MotionEvent.obtain(0, 0, INaction, INx, INy, 0);
	}

	@Test
	public void touchIsScaledToTheAppSizeAndANearReleaseClicks()
	{
		PaoPaoLong activity = Game.Start().get();
		ShadowLog.clear();
		// the screen is 320x470, the app 480x800
		activity.m_view.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 160, 235));
		activity.m_view.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, 170, 235));
		activity.m_view.onTouchEvent(Touch(MotionEvent.ACTION_UP, 170, 235));
		// Coordinates are scaled by 480/320 and 800/470, so 160,235 becomes 240,400 and x 170
		// becomes 255. The move logs 42 with a 1 and the down point; the up logs 41 and, landing
		// near the down point, a 44.
		assertEquals(Arrays.asList("EventProcess 40 240 400 0 0 0", "EventProcess 42 255 400 1 240 400",
			"EventProcess 41 255 400 0 0 0", "EventProcess 44 255 400 0 0 0"), Game.Log());

		ShadowLog.clear();
		activity.m_view.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, 160, 235));
		activity.m_view.onTouchEvent(Touch(MotionEvent.ACTION_UP, 160, 270));
		// A release 35 screen pixels lower gives y 270*800/470 = 459.57, logged as 459, and no 44
		// follows.
		assertEquals(Arrays.asList("EventProcess 40 240 400 0 0 0", "EventProcess 41 240 459 0 0 0"), Game.Log());
	}

	@Test
	public void mappedKeysReachTheEngineUnmappedDoNot()
	{
		PaoPaoLong activity = Game.Start().get();
		ShadowLog.clear();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, up));
		// The first down logs 30 and 31, a repeated down only 31, and the up 32, each with 321 for
		// the A key.
		assertEquals(Arrays.asList("EventProcess 30 321 0 0 0 0", "EventProcess 31 321 0 0 0 0",
			"EventProcess 31 321 0 0 0 0", "EventProcess 32 321 0 0 0 0"), Game.Log());

		ShadowLog.clear();
		// Unmapped keys return false, leaving them to the system, and log nothing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA)));
		assertTrue(Game.Log().isEmpty());
	}

	@Test
	public void inputDialogHandsTheTextToTheEngine()
	{
		PaoPaoLong activity = Game.Start().get();
		InputView input = activity.m_inputView;
		input.SetText("玩家一");
		input.OpenDialog();
		// Idles the main looper before the dialog is inspected.
		Game.Run(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("玩家一", input.m_editText.getText().toString());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opening the dialog also shows the soft keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// keys don't reach the game while the dialog shows; BACK closes it
		ShadowLog.clear();
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(Game.Log().isEmpty());
		// BACK is consumed while the dialog shows; once the looper runs, the dialog is closed and
		// its text reaches OnEndInput.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Game.Run(0);
		assertFalse(dialog.isShowing());
		assertTrue(Game.Logged("OnEndInput [玩家一]"));

		input.SetText("");
		input.OpenDialog();
		// The neutral button also ends input; an empty text is logged as empty brackets.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Game.Run(0);
		assertFalse(dialog.isShowing());
		assertTrue(Game.Logged("OnEndInput []"));
	}

	@Test
	public void maxLengthCutsTheTextBack()
	{
		InputView input = Game.Start().get().m_inputView;
		input.SetText("abcdefgh");
		// m_maxLength defaults to 0, so any length is kept.
		assertEquals("abcdefgh", input.m_editText.getText().toString());

		input.m_editWatcher.m_maxLength = 5;
		input.SetText("abcdefgh");
		// SetText goes through the watcher, which deletes from index 5 to the end; append does
		// too, so x is dropped.
		assertEquals("abcde", input.m_editText.getText().toString());
		input.m_editText.append("x");
		assertEquals("abcde", input.m_editText.getText().toString());
	}
}
