/*
 * Robolectric tests of the services the engine calls back into: orientation, sound slots, phone
 * intents and settings, plugin library loading, and ads. MyUtils methods, private ones included,
 * are found by name and argument count and invoked by reflection; the rest are public static
 * calls. Each test starts the game first, and tearDown destroys it.
 */
package com.sz.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.sz.games.paopaolong.PaoPaoLong;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest
{
	@After
	public void tearDown()
	{
		Game.Stop();
	}

	/** Calls a static method of MyUtils as the engine does, private ones too. */
	private static Object Call(String INname, Object... INargs) throws Exception
	{
		for (Method m : MyUtils.class.getDeclaredMethods())
		{
			// The first method with that name and parameter count is taken, so overloads with
			// equal counts aren't told apart; argument types are checked only by invoke.
			if (m.getName().equals(INname) && m.getParameterCount() == INargs.length)
			{
				m.setAccessible(true);
				// A null receiver works because the methods are static.
				return m.invoke(null, INargs);
			}
		}
		throw new NoSuchMethodException(INname);
	}

	@Test
	public void orientationChangesRebuildTheFrame() throws Exception
	{
		PaoPaoLong activity = Game.Start().get();
		Call("SetOrientation", 1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(470, activity.m_currentWidth);
		assertEquals(320, activity.m_currentHeight);
		assertEquals(800, activity.m_view.m_bitmap.getWidth());
		assertTrue(Game.Logged("SetBitmapData 768000 1600"));
		// Landscape swaps the 320x470 screen to 470x320 and the app to 800x480. At 2 bytes a
		// pixel, the frame is 800*480*2 = 768000 bytes with a 1600-byte pitch.
		assertTrue(Game.Logged("OnSurfaceChanged 800 480"));

		Call("SetOrientation", 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(320, activity.m_currentWidth);
		// Back in portrait, the surface is 480x800 again.
		assertTrue(Game.Logged("OnSurfaceChanged 480 800"));
	}

	@Test
	public void soundSlotsAnswerTheirErrorCodes() throws Exception
	{
		Game.Start();
		File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pop.ogg");
		new FileOutputStream(sound).close();
		// An empty file is registered as 1500 ms of media with no prepare delay, so the player
		// accepts it without real audio.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(1500, 0));

		assertEquals(-1, MyMediaPlayer.Create(sound.getPath() + ".missing"));
		int id = MyMediaPlayer.Create(sound.getPath());
		// A path with no registered media gives -1; a valid one gives a slot id from 0 to
		// MAX_MEDIA_PLAYER_COUNT - 1.
		assertTrue(id >= 0 && id < MyMediaPlayer.MAX_MEDIA_PLAYER_COUNT);
		assertEquals(1500, MyMediaPlayer.GetLength(id));
		assertEquals(0, MyMediaPlayer.SetLoop(id, 1));
		assertEquals(0, MyMediaPlayer.SetVolume(id, 255));
		assertEquals(0, MyMediaPlayer.Play(id));
		// GetState is 1 while playing and 0 after Pause or Stop.
		assertEquals(1, MyMediaPlayer.GetState(id));
		assertEquals(0, MyMediaPlayer.Pause(id));
		assertEquals(0, MyMediaPlayer.GetState(id));
		assertEquals(0, MyMediaPlayer.Play(id));
		assertEquals(0, MyMediaPlayer.Stop(id));
		assertEquals(0, MyMediaPlayer.GetState(id));
		assertEquals(0, MyMediaPlayer.Destroy(id));

		// A destroyed slot answers -2; an id outside the slot range answers -1.
		assertEquals(-2, MyMediaPlayer.Play(id));
		assertEquals(-2, MyMediaPlayer.Destroy(id));
		assertEquals(-1, MyMediaPlayer.GetState(MyMediaPlayer.MAX_MEDIA_PLAYER_COUNT));
		assertEquals(-1, MyMediaPlayer.SetVolume(-1, 0));
	}

	@Test
	public void phoneServicesGiveTheirIntentsAndAnswers() throws Exception
	{
		PaoPaoLong activity = Game.Start().get();
		Application app = RuntimeEnvironment.getApplication();

		assertEquals(0, Call("startBrowser", "http://example.com/"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/", intent.getDataString());

		assertEquals(-1, Call("invokeFile", "/sdcard/readme.unknownext"));
		File page = new File(app.getFilesDir(), "help.html");
		// invokeFile answers -1 for an extension it has no type for and for a file that doesn't
		// exist yet; once the .html file exists, it opens it as text/html.
		assertEquals(-1, Call("invokeFile", page.getPath()));
		new FileOutputStream(page).close();
		assertEquals(0, Call("invokeFile", page.getPath()));
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/html", intent.getType());

		// sendSms sends straight through SmsManager, while createSms only opens a composer with
		// smsto: and sms_body.
		assertEquals(0, Call("sendSms", "10086", "查询"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("查询", sms.getText());

		assertEquals(0, Call("createSms", "10086", "查询"));
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:10086", intent.getDataString());
		assertEquals("查询", intent.getStringExtra("sms_body"));

		// makeCall opens the dialer with ACTION_DIAL rather than placing the call.
		assertEquals(0, Call("makeCall", "10086"));
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());

		Call("lightOn");
		assertTrue(activity.m_wakeLock.isHeld());
		assertEquals(60000, activity.m_wakeTimes);

		// IsApkInstalled gives 1 or 0; the app's own package counts as installed.
		assertEquals(1, Call("IsApkInstalled", app.getPackageName()));
		assertEquals(0, Call("IsApkInstalled", "com.example.none"));

		// Stream 3 is AudioManager.STREAM_MUSIC, and GetVolumeControlStream returns the stream as
		// its number.
		Call("SetVolumeControlStream", 3);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertEquals(3, Call("GetVolumeControlStream"));

		assertTrue(Call("getTelephonyManager") instanceof TelephonyManager);
		assertTrue((Integer) Call("GetNetType") >= 0);
		// With no active network, GetNetType answers -1; with the default network it answers 0 or
		// more.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-1, Call("GetNetType"));

		// The opened address is fixed; the search text doesn't appear in it.
		Call("SearchMarket", "泡泡龙");
		assertEquals("http://m.vendorapp.example", shadowOf(activity).getNextStartedActivity().getDataString());

		Bundle meta = new Bundle();
		meta.putString("CHANNEL", "sz001");
		// getAppKey reads the application's meta-data by key; an absent key gives null.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		assertEquals("sz001", Call("getAppKey", "CHANNEL"));
		assertNull(Call("getAppKey", "OTHER"));
	}

	@Test
	public void pluginLibraryIsLoadedOncePerId() throws Exception
	{
		PaoPaoLong activity = Game.Start().get();
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();

		// nothing found, a short id too; a library that can't load answers 0 from MyActivity.LoadSo
		assertEquals(1, MyLibrary.LoadLibrary("libZlApp_002-0001-0001.so"));
		assertEquals(1, MyLibrary.LoadLibrary("libZlApp.so"));
		assertEquals(0, MyActivity.LoadSo("ZlApp_002"));

		// a library in the app's own lib folder is loaded once; later calls find it loaded
		File own = new File(activity.getFilesDir().getParent() + "/lib/libZlApp_001.so");
		own.getParentFile().mkdirs();
		new FileOutputStream(own).close();
		assertEquals(0, MyLibrary.LoadLibrary("libZlApp_001.so"));
		// The file is deleted before the second call, which still answers 0, so that call doesn't
		// look at the file again.
		own.delete();
		assertEquals(0, MyLibrary.LoadLibrary("libZlApp_001.so"));

		// a plugin whose resources are not there yet is unpacked first, then loaded from its app
		File xml = new File(sdcard + "/vendorapp/data/library/ZlApp_003-0001-0000_v1.xml");
		xml.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(xml);
		// The xml, named after the plugin id, gives appname plugin, matching the package
		// com.sz.games.plugin and the folder vendorapp/client/plugin.
		out.write("appname=plugin\nver=3\n".getBytes());
		out.close();
		File apk = new File(activity.getFilesDir(), "plugin.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The APK holds one asset, assets/3.dat, the file the unpack is checked by.
		zip.putNextEntry(new ZipEntry("assets/3.dat"));
		zip.write(3);
		zip.closeEntry();
		zip.close();
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.sz.games.plugin";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		plugin.applicationInfo.sourceDir = apk.getPath();
		// sourceDir points at that zip, so UnzipThread's getApplicationInfo lookup reads it.
		shadowOf(activity.getPackageManager()).installPackage(plugin);

		// its library is not in the host's /data/data, so it answers 1
		assertEquals(1, MyLibrary.LoadLibrary("libZlApp_003-0001-0001.so"));
		// The file is checked right after LoadLibrary without running the looper, so the unpack
		// has finished by the time it returns.
		assertTrue(new File(sdcard + "/vendorapp/client/plugin/3.dat").exists());
	}

	@Test
	public void adsAreNotOffered()
	{
		Game.Start();
		// Both OpenAd forms refuse with -1, and no ad counts as open.
		assertEquals(-1, AdManager.OpenAd(0, 0));
		assertEquals(-1, AdManager.OpenAd(0, 0, 480, 80));
		assertEquals(0, AdManager.IsAddOpened());
	}
}
