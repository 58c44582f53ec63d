package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the MM purchase SDK (a billing service, not here): init succeeds, every order is
 * answered unpaid; both are logged (tag "MMPurchase"). Only a test's own call to setPaidOrderId makes
 * the next order paid.
 */
public class Purchase
{
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	private static Purchase g_instance = null;

	private String m_appId = null;
	private String m_paidOrderId = null;

	public static Purchase getInstance()
	{
		if (g_instance == null)
		{
			g_instance = new Purchase();
		}
		return g_instance;
	}

	public void setAppInfo(String INappId, String INappKey)
	{
		m_appId = INappId;
	}

	public void init(Context INcontext, OnPurchaseListener INlistener)
	{
		Log.i("MMPurchase", "init " + m_appId);
		INlistener.onInitFinish(INIT_OK);
	}

	public void order(Context INcontext, String INpayCode, OnPurchaseListener INlistener)
	{
		Log.i("MMPurchase", "order " + INpayCode);
		HashMap<String, String> map = new HashMap<String, String>();
		if (m_paidOrderId == null)
		{
			INlistener.onBillingFinish(ORDER_UNPAID, map);
			return;
		}
		map.put("OrderId", m_paidOrderId);
		m_paidOrderId = null;
		INlistener.onBillingFinish(ORDER_OK, map);
	}

	public void setPaidOrderId(String INorderId)
	{
		m_paidOrderId = INorderId;
	}

	public static String getReason(int INcode)
	{
		switch (INcode)
		{
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "未付费，订购未完成";
		}
		return "未知错误：" + INcode;
	}
}
