/*
 * Hosts a full-screen activity that loads a native library through SzJni, shows an unzip view
 * while resources are checked, and later puts the main game view under an ad layout through
 * StartApp. The instance publishes itself in g_activity when constructed, so static helpers can
 * reach it. Key events go to the input view while it is showing and otherwise to the main view.
 * Pause and resume only flip m_isBackground; a Handler-based checker runs on a timer, waits while
 * the keyguard still blocks input after a resume, then posts back to pause or resume the main view
 * once per real change.
 */
package com.sz.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyActivity extends Activity
{
	/**
	 * Set in the constructor, so the most recently constructed instance wins; MyUtils, MyLibrary
	 * and MyMediaPlayer reach the activity through this field.
	 */
	public static MyActivity g_activity = null;
	
	public MainView        m_view       = null;  // user view
	public UnzipView       m_unzipView	= null;  // unzip view
	public SzGlView        m_glView     = null;  // opengl es
	public String          m_soName     = null;  // so name
	public String          m_clientName = null;  // client name
	public String          m_clientId   = null;  // client id
	public InputView       m_inputView  = null;  // input view
	public PowerManager.WakeLock      m_wakeLock   = null;  // power lock
	/**
	 * Set to 60000 by MyUtils.lightOn each time it asks for the wake lock.
	 */
	public int					      m_wakeTimes  = 0;     // power lock times
	public FrameLayout     m_mainLayout = null;  // main layout
	public LinearLayout    m_adLayout   = null;  // ad layout
	/**
	 * MyUtils.SetOrientation swaps the current pair on each rotation and copies the initial pair
	 * back when restoring.
	 */
	public int             m_initialWidth;       // initial width
	public int             m_initialHeight;      // initial height
	public int             m_currentWidth;       // current width
	public int             m_currentHeight;      // current height
	public ArrayList<MySize> m_supportSize = null;  // support size
	/**
	 * Requested in onCreate and updated by MyUtils.SetOrientation whenever it changes orientation.
	 */
	public int             m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // screen orientation
	public volatile boolean m_isBackground = true; // background flag, read by the checker's timer thread too
	/**
	 * Compared with m_isBackground in handleMessage, so the main view hears only of a real change
	 * and not of repeated pauses or resumes.
	 */
	public boolean         m_wasBackground = true; // background flag at the last check

    /**
     * Created in the constructor; onDestroy cancels its timer.
     */
    private BackgroundChecker m_backgroundChecker = null;
    
	/**
	 * Runs before onCreate, so g_activity and the checker exist before any lifecycle callback; the
	 * checker is a Handler, so it binds to the looper of the thread that constructs the activity.
	 */
	public MyActivity()
	{
		g_activity = this;
		m_supportSize = new ArrayList<MySize>();
		m_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		m_backgroundChecker = new BackgroundChecker();
	}
	
	/**
	 * The one button destroys the unzip view if there is one and then kills the whole process, so
	 * no code after the click runs and onDestroy is not reached.
	 */
	public void exitDlg(String INmsg)
	{
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(INmsg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which)
		    { 
		    	if (m_unzipView != null)
		    	{
		    		m_unzipView.Destroy();
		    	}
		    	Process.killProcess(Process.myPid());
		    } 
		}).show();
	}
	
	/**
	 * Has no body; onCreate still calls it once the native load succeeds.
	 */
	public void LoadSo()
	{
  }
	
	// start the game: the main view for the screen's size, under the ad layout
	public void StartApp()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Newline-separated key=value lines, each ending in a newline; client name "demo" with id
		// "7" gives "appname=demo\nclientid=7\nrespath=" plus GetPath's result; a null name or id
		// is written as the text null.
		String param = "appname=" + m_clientName + "\nclientid=" + m_clientId + "\nrespath=" + UnzipThread.GetPath(m_clientName) + "\n";
		m_view = new MainView(0, dm.widthPixels, dm.heightPixels, param);
		// In a FrameLayout later children draw on top, so index 0 places the game view behind the
		// ad layout added in onCreate.
		m_mainLayout.addView(m_view, 0);
		setContentView(m_mainLayout);
		// CreateApp is called only after the view has been attached through the content layout.
		m_view.CreateApp();
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before any setContentView, which is why the window is set
		// up first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		setRequestedOrientation(m_screenOrientation);

		// Until StartApp inserts the main view, the ad layout is this frame's only child.
		m_mainLayout = new FrameLayout(this);
		FrameLayout.LayoutParams mainparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		mainparams.gravity = Gravity.BOTTOM;
		m_mainLayout.setLayoutParams(mainparams);
		
		m_adLayout = new LinearLayout(g_activity);
		LinearLayout.LayoutParams adparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		adparams.gravity = Gravity.BOTTOM;
		m_mainLayout.addView(m_adLayout, adparams);

		// An empty string means the library loaded; any other text is shown in an error view and
		// nothing else is set up, so m_inputView, m_unzipView and m_wakeLock stay null.
		String err = SzJni.LoadSo();
		if (err.length() > 0)
		{
			setContentView(new ReportErrView(this,err));
		}
		else
		{
			this.LoadSo();
	
			// create input view
			m_inputView = new InputView();
	
			// create unzip view
      m_unzipView = new UnzipView();
			setContentView(m_unzipView);
			
      // The unzip view becomes the content before its Check is called.
      m_unzipView.Check();
      
      // The lock is only created here; MyUtils.lightOn acquires it and onDestroy releases it if it
      // is held.
      m_wakeLock = ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sz_activity");
		}
	}
    
  @Override
	protected void onResume()
	{
		super.onResume();
    // Only the flag changes here; the main view is resumed later, in the checker's handleMessage.
    m_isBackground = false;
    m_backgroundChecker.Check();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
    // As in onResume, the main view is paused later, by the checker.
    m_isBackground = true;
    m_backgroundChecker.Check();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// m_wakeLock is null when the native load failed in onCreate.
		if (m_wakeLock != null && m_wakeLock.isHeld())
		{
			m_wakeLock.release();
		}
		
		if (m_view != null)
		{
			m_view.DestroyApp();
		}
		// Cancelling discards any scheduled check and ends the timer thread once a running task
		// finishes.
		m_backgroundChecker.m_timer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the input view is showing, or when there is no main view, false leaves every key
		// down to default handling.
		if (this.m_inputView != null)
		{
			if (this.m_inputView.IsShowing())
			{
				return false;
			}
		}
		
		if (this.m_view == null)
		{
			return false;
		}
		
		return this.m_view.OnKeyDown(keyCode, event); 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean b = false;
		
		if (this.m_inputView != null)
		{
			if (this.m_inputView.IsShowing())
			{
				// Only Back is consumed while input is showing: it closes the dialog and reports
				// the key as handled, and other keys return false.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					this.m_inputView.CloseDialog();
					b = true;
				}
			}
			else
			{
				if (this.m_view == null)
				{
					b = false;
				}
				else
				{
					b = this.m_view.OnKeyUp(keyCode, event);
				}
			}
		}
		else
		{
			// Without an input view, keys go straight to the main view, as in the non-showing
			// branch above.
			if (this.m_view == null)
			{
				b = false;
			}
			else
			{
				b = this.m_view.OnKeyUp(keyCode, event);
			}
		}
		
		return b;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			super.onConfigurationChanged(newConfig);
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
			}
		}
		catch (Exception e)
		{
		}
	}
	
  /**
   * Takes the bare library name, e.g. "game" for libgame.so; returns 1 when the load succeeds and
   * 0 on any exception or link error.
   */
  public static int LoadSo(String INname)
  {
  	int flag = 0;
  	try
  	{
      System.loadLibrary(INname);
      flag = 1;
    }
    catch (Exception | UnsatisfiedLinkError e)
    {
    }
    return flag;
  }
  
  /**
   * Coalesces lifecycle changes: at most one check is pending, and since handleMessage reads
   * m_isBackground when it runs, a pause and resume inside the delay settle to the latest flag.
   */
  private class BackgroundChecker extends Handler
  {
    private Timer		   m_timer = null;
    /**
     * True from scheduling until handleMessage finishes; both are used on the thread the handler
     * is bound to.
     */
    private boolean    m_isChecking = false;

    public BackgroundChecker()
    {
      m_timer = new Timer();
    }

    public void Check()
    {
      // A call while a check is pending is dropped; the pending check still reads the newest flag.
      if (m_isChecking) return;
      m_isChecking = true;
      m_timer.schedule(new TimerTask()
      {
        public void run()
        {
          // a resume waits here, off the UI thread, until the lock screen is gone
          KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
          // Polls every 50 ms; a pause during the wait sets m_isBackground and ends the loop.
          while (!m_isBackground && keyguardManager.inKeyguardRestrictedInputMode())
          {
            try
            {
              Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
          Message msg = new Message();
          msg.what = 11001;
          // sendMessage returns the result to the handler's thread, where the view calls are made.
          sendMessage(msg);
        }
      }, 300);
    }

    @Override
    public void handleMessage(Message msg)
    {
    	switch (msg.what)
    	{
	    	case 11001:
          // A foreground-to-background change pauses the main view and closes the keyboard if the
          // input view is open.
          if (m_isBackground && !m_wasBackground)
          {
            if (m_view != null)
            {
              m_view.OnPause();
            }
            if (m_inputView != null)
            {
              if (m_inputView.IsShowing())
              {
                m_inputView.CloseKeyboard();
              }
            }
          }
          else if (!m_isBackground && m_wasBackground)
          {
            if (m_view != null)
            {
              m_view.OnResume();
            }
            // Runs on every real resume, whether or not a main view exists.
            UnionPay.onResume();
          }
          // Recording the handled state and clearing m_isChecking last lets the next Check
          // schedule again; with no change, neither branch runs.
          m_wasBackground = m_isBackground;
          m_isChecking = false;
	    		break;
    	}
    }
  }
}
