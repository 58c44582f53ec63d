/*
 * Robolectric tests of the Alipay and MM payment paths. InstallAlipay registers a package named
 * like Alipay's service app and binds MobileSecurePayer's intent to a binder that records each
 * order. PayWithAlipay starts a payment, polls the looper until the engine logs OnPayFinished, and
 * returns the last alert's message or null.
 */
package com.sz.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.alipay.android.app.AlixPayStandIn;
import com.alipay.android.app.IAlixPay;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest
{
	/**
	 * Holds the orders the binder received, in call order; JUnit makes a new test instance per
	 * test, so each test starts with an empty list.
	 */
	private final List<String> m_orders = new ArrayList<String>();

	@After
	public void tearDown()
	{
		Game.Stop();
	}

	/** Installs Alipay's service app, answering each order with INanswer (null: the stand-in's answer). */
	private void InstallAlipay(final String INanswer)
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.alipay.android.app";
		// With the package installed, MobileSecurePayHelper's lookup succeeds.
		shadowOf(app.getPackageManager()).installPackage(info);
		IBinder service = new AlixPayStandIn()
		{
			public String Pay(String INorder)
			{
				m_orders.add(INorder);
				return INanswer == null ? super.Pay(INorder) : INanswer;
			}
		};
		Intent intent = new Intent(IAlixPay.class.getName()).setPackage(info.packageName);
		// The intent matches the one pay builds, IAlixPay's name plus the package, so binding
		// connects to this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(info.packageName, "AlixPay"), service);
	}

	private static String PayWithAlipay()
	{
		assertEquals(0, AliPay.Pay("partner=\"1\"&total_fee=\"0.01\"", 0));
		// Polls at most 40 rounds of 50 ms, because Pay answers on a worker thread and its message
		// is handled only when the looper idles.
		for (int i = 0; i < 40 && !Game.Log().toString().contains("OnPayFinished"); i++)
		{
			Game.Run(50);
		}
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void alipayNotInstalledRefusesThePayment()
	{
		Game.Start();
		// Without the service package, Pay returns -1.
		assertEquals(-1, AliPay.Pay("partner=\"1\"", 0));
	}

	@Test
	public void alipayUnpaidAnswerShowsTheFailure()
	{
		Game.Start();
		InstallAlipay(null);
		// The binder's default answer yields status 6001 in the alert and 0 for the engine; the
		// order reaches the service unchanged.
		assertEquals("支付失败。交易状态码:6001", PayWithAlipay());
		assertEquals("partner=\"1\"&total_fee=\"0.01\"", m_orders.get(0));
		assertTrue(Game.Logged("OnPayFinished 0"));
	}

	@Test
	public void alipayWrongSignIsTampered()
	{
		Game.Start();
		InstallAlipay("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}");
		// The sign AAAA doesn't verify, so despite status 9000 the alert reports tampering and the
		// engine gets 0.
		assertEquals("您的订单信息已被非法篡改。", PayWithAlipay());
		assertTrue(Game.Logged("OnPayFinished 0"));
	}

	@Test
	public void alipayPaidAnswerReachesTheEngine()
	{
		Game.Start();
		InstallAlipay("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
		// With no sign fields, ResultChecker returns RESULT_NOT_SIGNED, and status 9000 is still
		// taken as paid.
		assertEquals("支付成功。交易状态码：9000", PayWithAlipay());
		assertTrue(Game.Logged("OnPayFinished 1"));
	}

	@Test
	public void mmPayOrdersThePayCodeUnpaidByDefault()
	{
		Game.Start();
		MMPay.g_purchase = null;
		// Three fields are refused with -1. With four, the third is the pay code that is ordered,
		// and the SDK logs its init only before the first order.
		assertEquals(-1, MMPay.Pay("app,key,code", 0));
		assertEquals(0, MMPay.Pay("app, key, 30000001, 1", 0));
		assertEquals(0, MMPay.Pay("app, key, 30000002, 1", 0));

		List<String> sdk = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MMPurchase"))
		{
			sdk.add(item.msg);
		}
		assertEquals(List.of("init app", "order 30000001", "order 30000002"), sdk);
		assertEquals(Purchase.getReason(Purchase.ORDER_UNPAID), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Unpaid by default: the alert shows the SDK's reason for ORDER_UNPAID and OnPayFinished1
		// never reaches the engine.
		assertTrue(!Game.Log().toString().contains("OnPayFinished1"));

		Purchase.getInstance().setPaidOrderId("order-1");
		// Once a paid order id is set, the order reports success to the engine with that id.
		assertEquals(0, MMPay.Pay("app, key, 30000001, 1", 0));
		assertTrue(Game.Logged("OnPayFinished1 1 order-1"));
	}
}
