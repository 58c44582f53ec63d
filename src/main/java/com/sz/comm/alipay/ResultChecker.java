/*
 * checkSign takes the text between result={ and the last }, splits off the sign field, and
 * verifies the part before &sign_type= with SHA1withRSA against PartnerConfig's public key. A
 * missing result section or missing sign fields gives RESULT_NOT_SIGNED; a bad sign or any error
 * gives RESULT_CHECK_SIGN_FAILED.
 */
package com.sz.comm.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA sign of Alipay's answer: resultStatus={CODE};memo={TEXT};result={CONTENT}.
 */
public class ResultChecker
{
	public static final int RESULT_NOT_SIGNED = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String m_content = null;

	public ResultChecker(String INcontent)
	{
		m_content = INcontent;
	}

	public int checkSign()
	{
		int start = m_content.indexOf("result={");
		int end = m_content.lastIndexOf("}");
		// 8 is the length of result={, so end must not lie before the content starts.
		if (start < 0 || end < start + 8)
		{
			return RESULT_NOT_SIGNED;
		}
		String result = m_content.substring(start + 8, end);

		int pos = result.indexOf("&sign_type=");
		int signPos = result.indexOf("&sign=\"");
		if (pos < 0 || signPos < 0)
		{
			return RESULT_NOT_SIGNED;
		}
		String signContent = result.substring(0, pos);
		// For partner="1"&sign_type="RSA"&sign="AAAA" the signed part is partner="1" and the sign
		// is AAAA, read up to the last quote.
		String sign = result.substring(signPos + 7, result.lastIndexOf("\""));

		try
		{
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(PartnerConfig.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(signContent.getBytes("utf-8"));
			if (signature.verify(Base64.decode(sign, Base64.DEFAULT)))
			{
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
