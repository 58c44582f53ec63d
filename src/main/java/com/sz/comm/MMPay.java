/*
 * Pays through the mm.purchasesdk Purchase API from an order string of exactly four
 * comma-separated fields. The public Pay checks the field count and stores the string. On the
 * first call it creates the shared Purchase, sets app info from fields 0 and 1 and starts init,
 * whose onInitFinish calls the private Pay; later calls reach the private Pay directly. That
 * method orders field 2 and reports a successful billing's order id through SzJni.OnPayFinished1.
 */
package com.sz.comm;

import android.util.Log;

import com.sz.comm.alipay.BaseHelper;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMPay
{
	static Purchase g_purchase = null;
	static String g_orderInfo = null;
	
	/**
	 * Clears g_orderInfo before ordering, so each stored string leads to at most one order. With
	 * "a, b, c, d" it orders "c" after trimming.
	 */
	private static int Pay()
	{
		if ( g_purchase == null || g_orderInfo == null )
		{
			return -1;
		}
  	String[] param = g_orderInfo.split( "," );
  	g_orderInfo = null;
  	
  	if ( param.length != 4 )
  	{
  		return -1;
  	}
  	
		g_purchase.order( MyActivity.g_activity, param[2].trim(), new OnPurchaseListener()
		{
			public void onAfterApply()
			{
			}

			public void onAfterDownload()
			{
			}

			public void onBeforeApply()
			{
			}

			public void onBeforeDownload()
			{
			}

			public void onBillingFinish( int code, HashMap arg1 )
			{
				// 102 and 104 are the success codes
				if ( code == 102 || code == 104 )
				{
					String orderID = (String) arg1.get( "OrderId" );
					SzJni.OnPayFinished1( 1, orderID );					
					Log.i( "__sz_mmpay__", orderID );					
				}
				else
				{
					BaseHelper.showDialog( MyActivity.g_activity, "提示", Purchase.getReason(code), 0 );
				}
			}
			
			public void onInitFinish( int code )
			{
			}

			public void onQueryFinish( int code, HashMap arg1 )
			{
			}
		} );
		
		return 0;
	}
	
	/**
	 * Returns 0 once the order is stored, before any billing result. App info is set on the first
	 * call only, so fields 0 and 1 of later strings are not applied.
	 */
	public static int Pay( String INorderInfo, int INid )
	{
  	String[] param = INorderInfo.split( "," );
		
  	if ( param.length != 4 )
  	{
  		return -1;
  	}
  	
  	g_orderInfo = INorderInfo;
  	
    if ( g_purchase == null )
    {  		
      g_purchase = Purchase.getInstance();
      // 应用的Id和应用的key
	    g_purchase.setAppInfo( param[0].trim(), param[1].trim() );
	    
			g_purchase.init(MyActivity.g_activity,new OnPurchaseListener()
			{
				public void onAfterApply()
				{
				}

				public void onAfterDownload()
				{
				}

				public void onBeforeApply()
				{
				}

				public void onBeforeDownload()
				{
				}

				public void onBillingFinish( int code, HashMap arg1 )
				{
				}
				
				public void onInitFinish( int code )
				{
					Pay();
				}

				public void onQueryFinish( int code, HashMap arg1 )
				{
				}
			} );
    }
    else    
    {
    	Pay();    	
    }
    
		return 0;
	}
}
