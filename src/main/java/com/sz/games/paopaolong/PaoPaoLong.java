/*
 * Sets up a game activity by filling inherited fields: native library, client name, client id and
 * portrait orientation.
 */
package com.sz.games.paopaolong;

import android.content.pm.ActivityInfo;

import com.sz.comm.MyActivity;

public class PaoPaoLong extends MyActivity {
    public PaoPaoLong() {
    	m_soName = "libZlApp_001.so";
	    m_clientName = "paopaolong";
	    m_clientId = "-1";
		m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
