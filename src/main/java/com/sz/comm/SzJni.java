package com.sz.comm;

/**
 * The bridge to the native engine (m_soName of the activity): Java -> engine calls.
 */
public class SzJni
{
	/**
	 * Loads the engine library; returns "" when loaded, else the error text.
	 */
	public static String LoadSo()
	{
		// System.loadLibrary wants the bare name, so "libZlApp.so" becomes "ZlApp". A name without
		// the prefix or suffix passes unchanged.
		String name = MyActivity.g_activity.m_soName;
		if (name.startsWith("lib"))
		{
			name = name.substring(3);
		}
		if (name.endsWith(".so"))
		{
			name = name.substring(0, name.length() - 3);
		}
		try
		{
			System.loadLibrary(name);
		}
		catch (Throwable e)
		{
			return "加载 " + MyActivity.g_activity.m_soName + " 失败：" + e.getMessage();
		}
		return "";
	}

	/**
	 * Each native below must be exported by the engine library. Calling one before LoadSo has
	 * loaded it throws UnsatisfiedLinkError.
	 */
	public static native int EventProcess(int INtype, int INa, int INb, int INc, int INd, int INe);

	public static native void Timer();

	public static native void SetBitmapData(byte[] INdata, int INpitch);

	public static native void OnSurfaceChanged(int INwidth, int INheight);

	public static native int CreateApp(String INparam, int INwidth, int INheight);

	public static native void DestroyApp();

	public static native void OnPayFinished(int INsuccess);

	public static native void OnPayFinished1(int INsuccess, String INorderId);

	public static native void OnEndInput(String INtext);
}
