/*
 * Starts an Alipay payment and turns its asynchronous result into one native callback. Pay makes a
 * fresh AliPay. Its DoPay gives up with -1 unless MobileSecurePayHelper.detectMobile_sp reports
 * true; otherwise it hands the order string to MobileSecurePayer with this instance's mHandler and
 * the RQF_PAY code, and shows a progress dialog. When the result message arrives, mHandler closes
 * that dialog, pulls the status out of the result text and checks the signature. It then shows the
 * outcome and reports success or failure through SzJni.OnPayFinished.
 */
package com.sz.comm;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sz.comm.alipay.AlixId;
import com.sz.comm.alipay.BaseHelper;
import com.sz.comm.alipay.MobileSecurePayHelper;
import com.sz.comm.alipay.MobileSecurePayer;
import com.sz.comm.alipay.ResultChecker;

public class AliPay
{
	static String TAG = "sz_alipay";
	
  private ProgressDialog mProgress = null;

  /**
   * Dismisses and forgets the current progress dialog, if there is one. An exception from dismiss
   * is only printed, so this can be called freely, even twice.
   */
  void closeProgress()
  {
    try
    {
      if ( mProgress != null )
      {
        mProgress.dismiss();
        mProgress = null;
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
   * constructs this AliPay. The pay call is given this handler, and the result is read here from
   * msg.obj.
   */
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
    	// Stays 0 unless the status is 9000 and the signature check did not fail. It is reported
    	// after the outer try for every message this handler gets, including parse failures and
    	// other what codes.
    	int paySuccess = 0;
    	try
    	{
    		String strRet = (String) msg.obj;
    		Log.e( TAG, strRet );
    		
        switch ( msg.what )
        {
          case AlixId.RQF_PAY:
          {
            closeProgress();
            BaseHelper.log( TAG, strRet );
            try
            {
                // Example: for "resultStatus={9000};memo={...}" the start is 0 plus the 14
                // characters of "resultStatus={", giving 14, and the end is 18, so tradeStatus
                // becomes "9000". Without "};memo=" the end is -1 and substring throws into the
                // catch below.
                String tradeStatus = "resultStatus={";
                int statusStart = strRet.indexOf( "resultStatus=" );
                statusStart += tradeStatus.length();
                int statusEnd = strRet.indexOf( "};memo=" );
                tradeStatus = strRet.substring( statusStart, statusEnd );
                ResultChecker resultChecker = new ResultChecker( strRet );
                int retVal = resultChecker.checkSign();
                // 返回码为1，说明验签失败。
                if ( retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED )
                {
                  BaseHelper.showDialog( MyActivity.g_activity, "提示", "您的订单信息已被非法篡改。", 0 );
                }
                else
                {
                  if ( tradeStatus.equals( "9000" ) )
                  { // 判断交易状态码，只有9000表示交易成功。
                  	paySuccess = 1;
                    BaseHelper.showDialog( MyActivity.g_activity, "提示", "支付成功。交易状态码：" + tradeStatus, 0 );
                  }
                  else
                  {
                    BaseHelper.showDialog( MyActivity.g_activity, "提示", "支付失败。交易状态码:" + tradeStatus, 0 );
                  }
                }
            }
            catch (Exception e)
            {
              // Any parse or check failure falls back to showing the raw result text, and
              // paySuccess stays 0.
              e.printStackTrace();
              BaseHelper.showDialog( MyActivity.g_activity, "提示", strRet, 0 );
            }
            break;
          }
        }
        super.handleMessage( msg );
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
    	SzJni.OnPayFinished( paySuccess );
    }
  };

  /**
   * Returns -1 when detection fails, when pay returns false, or when pay throws (after a toast).
   * Returns 0 once the payment is launched; the real outcome arrives later through mHandler, not
   * through this value.
   */
  public int DoPay(String INorderInfo, int INid )
  {
  	final MobileSecurePayHelper mspHelper = new MobileSecurePayHelper( MyActivity.g_activity );
    boolean isMobile_spExist = mspHelper.detectMobile_sp();
    if ( !isMobile_spExist )
    {
      return -1;
    }
    
    try
    {
    	MobileSecurePayer msp = new MobileSecurePayer();
      boolean bRet = msp.pay( INorderInfo, mHandler, AlixId.RQF_PAY, MyActivity.g_activity);
      if ( bRet )
      {
      	// Closing first keeps at most one progress dialog held by this instance; mHandler closes
      	// it again when the result comes in.
      	closeProgress();
        mProgress = BaseHelper
            .showProgress( MyActivity.g_activity, null, "正在支付", false, true);
      }
      else
      {
      	return -1;
      }
    }
    catch( Exception ex )
    {
      Toast.makeText( MyActivity.g_activity, "Failure calling remote service", Toast.LENGTH_SHORT ).show();
      return -1;
    }
   
    return 0;
  }
  
  /**
   * A new instance per call gives each payment its own handler and progress dialog.
   */
  public static int Pay(String INorderInfo, int INid )
  {
  	return new AliPay().DoPay( INorderInfo, INid );
  }
}
