package com.sz.games.paopaolong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.android.app.AlixPayStandIn;
import com.alipay.android.app.IAlixPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game with Robolectric as the host: `mvn test -Dtest=PaoPaoLongRun`. The host installs
 * the stand-in of Alipay's service, starts PaoPaoLong, runs its main looper for about two seconds,
 * then pauses and destroys it. The log, the engine stand-in's lines among it, goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class PaoPaoLongRun
{
	@Test
	public void run() throws Exception
	{
		// Set before setup so the activity's startup log lines reach stdout too.
		ShadowLog.stream = System.out;

		Application app = RuntimeEnvironment.getApplication();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		shadowOf(app.getPackageManager()).installPackage(alipay);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IAlixPay.class.getName()).setPackage(alipay.packageName),
			new ComponentName(alipay.packageName, "AlixPay"), new AlixPayStandIn());

		ActivityController<PaoPaoLong> controller = Robolectric.buildActivity(PaoPaoLong.class).setup();
		// 100 passes of a 20 ms sleep come to about 2 s of wall time, with queued main-looper work
		// run after each sleep.
		for (int i = 0; i < 100; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause();
		// Work queued within 350 ms after the pause still runs before destroy.
		Thread.sleep(350);
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}
}
