/*
 * Hosts the native app's screen as an RGB_565 bitmap. Its bytes sit in an array shared with native
 * code through SzJni.SetBitmapData, and on each draw they are copied in and stretched from
 * app-size m_appRect to screen-size m_rect. A Timer posts code 10001 every g_timerTime
 * milliseconds to MyHandler, which polls native code, quits on -2000 and otherwise runs
 * SzJni.Timer and counts down the wake lock. Keys and touches become SzJni.EventProcess codes,
 * with touches scaled into app coordinates. CreateApp follows construction, and DestroyApp stops
 * the timer before native teardown.
 */
package com.sz.comm;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

public class MainView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Timer period in milliseconds, and also the amount taken off m_wakeTimes on each tick.
	 */
	public static final int        g_timerTime = 20;
	public SurfaceHolder           holder = null;
	private boolean                surfaceCreated = false;
	public Bitmap                  m_bitmap = null;

	private String   m_jniParam = null;
	                                
	/**
	 * One flag for all keys: set by the first mapped key down, cleared by any key up or by an
	 * unmapped key down.
	 */
	private boolean           	   m_keyPressed = false;
	
	/**
	 * Screen size divided by app size; a 1280x720 screen over an 800x480 app gives 1.6 and 1.5.
	 */
	private float m_ratioX;
	private float m_ratioY;
	
	private Timer m_timer = null;
	
	private int m_lastX = 0;
  private int m_lastY = 0;
	
	private Rect m_appRect = null;
	public Rect m_rect = null;
	
  /**
   * Pixel store registered with native code and wrapped by m_bitmapBuffer; drawBitmap copies it
   * into m_bitmap.
   */
  public byte[] m_bitmapData = null;
  public ByteBuffer m_bitmapBuffer = null;
    
  private class MyHandler extends Handler
  {
  	public void handleMessage( Message msg )
  	{
  		switch( msg.what )
  		{
  			// Runs on the handler's thread, so native polling, SzJni.Timer and the wake-lock
  			// update happen there, not on the Timer thread.
  			case 10001:
  				          	  				
	    	  // -2000 from the native side means the app wants to quit
	    	  if ( SzJni.EventProcess( 10, 0, 0, 0, 0, 0 ) == -2000 )
	    	  {
	    	  	DestroyApp();
	    	  	
	    	  	MyActivity.g_activity.finish();
	    	    
	    	    android.os.Process.killProcess(android.os.Process.myPid());
	    	  }
	    	  else
	    	  {
		        SzJni.Timer();
		        // Any value above -1000 counts as active and loses 20 per tick. At 0 or below, the
		        // lock is released if held and the value parked at -10000, which stops the
		        // countdown. Example: 100 is released after five ticks.
		        if ( MyActivity.g_activity.m_wakeTimes > -1000 )
		        {
		        	MyActivity.g_activity.m_wakeTimes -= g_timerTime;
		        	if ( MyActivity.g_activity.m_wakeTimes <= 0 )
		        	{
		        		if ( MyActivity.g_activity.m_wakeLock.isHeld() )
			        	{
			        		MyActivity.g_activity.m_wakeLock.release();
			        	}
			        	
			        	MyActivity.g_activity.m_wakeTimes = -10000;
		        	}
		        }
	    	  }
    	  break;
  		}
  	}
  }
  
  MyHandler   m_handler = null;
	
  /**
   * Replaces bitmap, array and buffer and registers the new array with native code. At two bytes
   * per RGB_565 pixel, an 800x480 bitmap has 1600 row bytes and a 768000-byte array.
   */
  private void CreateBitmap( int w, int h )
  {
  	m_bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );

  	m_bitmapData = new byte[m_bitmap.getRowBytes() * h];
  	m_bitmapBuffer = ByteBuffer.wrap( m_bitmapData );
  	SzJni.SetBitmapData( m_bitmapData, m_bitmap.getRowBytes() );
  	
  	m_bitmapBuffer.order( ByteOrder.LITTLE_ENDIAN );
  }
  
	/**
	 * Stores the screen size in the activity and in m_rect, then picks the app size. It uses
	 * 800x480 in landscape or 480x800 otherwise, unless the screen size is in m_supportSize, in
	 * which case that size is used as is. Example: a 1280x720 landscape screen not in the list
	 * gets 800x480 and ratios 1.6 and 1.5.
	 */
	public MainView( int INid, int INwidth, int INheight, String INparam )
	{
		super( MyActivity.g_activity );
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ); 
		setLayoutParams( params );
		
		holder = getHolder();
		holder.addCallback( this );
		
    MyActivity.g_activity.m_initialWidth = INwidth;
    MyActivity.g_activity.m_initialHeight = INheight;
    
    MyActivity.g_activity.m_currentWidth = INwidth;
    MyActivity.g_activity.m_currentHeight = INheight;
    
		m_rect = new Rect( 0, 0, INwidth, INheight );
		m_timer = new Timer();
				
    setFocusable( true );    
    
    int w, h;
    
    if ( MyActivity.g_activity.m_screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
    {
    	w = 800;
    	h = 480;
    }
    else
    {
    	w = 480;
    	h = 800;
    }
    
    // use the screen size directly if it is one of the supported sizes
    for ( int i = 0; i < MyActivity.g_activity.m_supportSize.size(); i++ )
    {
    	MySize s = MyActivity.g_activity.m_supportSize.get( i );
      
    	if ( s.w == INwidth && s.h == INheight )
      {
    		w = INwidth;
    		h = INheight;
        break;
      }
    }
    
    m_appRect = new Rect( 0, 0, w, h );
    
    m_ratioX = (float)INwidth / w;
    m_ratioY = (float)INheight / h;
    
    
    CreateBitmap( w, h );
    
    m_jniParam = INparam;
    
    // Must exist before scheduling, because the first task runs with zero delay on the Timer
    // thread and posts to it at once.
    m_handler = new MyHandler();
    
    try
    {
	    m_timer.scheduleAtFixedRate( new TimerTask()
	    {
        public void run()
        {
        	Message msg = new Message();
        	msg.what = 10001;
        	m_handler.sendMessage( msg );
        }
	    }, 0, g_timerTime );
	  }
    catch( Exception ex )
    {
    	// If scheduling throws, the exception text is written to a file on the SD card, and errors
    	// while writing are ignored; the view is still built, without ticks.
    	try
    	{
	    	File file = new File( "/sdcard/zl.txt" );	
	      file.delete();
	    	file.createNewFile();
	    	BufferedWriter bw = new BufferedWriter( new FileWriter( file ) );
	    	bw.write( ex.toString() );
	    	bw.close();
	    }
	    catch( Exception ex2 )
	    {
	    	
	    }
    }
	}
	
  /**
   * Swaps width and height of both rects when the app rect's shape disagrees with the current
   * orientation, then recomputes the ratios. The bitmap is rebuilt and native code told only when
   * the app size changed. Example: 800x480 on 1280x720 turning portrait becomes 480x800 on
   * 720x1280, with OnSurfaceChanged(480, 800).
   */
  public void OnChangeOrientation()
  {
  	int w = m_appRect.right;
  	int h = m_appRect.bottom;  	
  	int w1 = m_rect.right;
  	int h1 = m_rect.bottom;
  	
  	if ( MyActivity.g_activity.m_screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )
  	{
  		if ( w > h )
  		{
  			int tmp = w;
  			w = h;
  			h = tmp;
  			
  			tmp = w1;
  			w1 = h1;
  			h1 = tmp;
  		}
  	}
  	else
  	{

  		if ( w < h )
  		{
  			int tmp = w;
  			w = h;
  			h = tmp;
  			
  			tmp = w1;
  			w1 = h1;
  			h1 = tmp;
  		}
  	}
  	  	
  	m_rect.right = w1;
  	m_rect.bottom = h1;
  	
  	m_appRect.right = w;
  	m_appRect.bottom = h;
  	
  	m_ratioX = (float)w1 / w;
    m_ratioY = (float)h1 / h;
    
    if ( m_bitmap == null || w != m_bitmap.getWidth() || h != m_bitmap.getHeight() )
  	{  		
  		CreateBitmap( w, h );
  		SzJni.OnSurfaceChanged( w, h );
    }
  }
  
	public void onDraw( Canvas INgc )
	{
		super.onDraw( INgc );
	}

	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		// Redraws the whole app area; the width and height passed in are not used.
		drawBitmap( new Rect( 0, 0, m_appRect.width(), m_appRect.height() ) );
	}
	
	public int CreateApp()
  {
		// Passes the app size, not the screen size, so native code works at bitmap resolution.
		return SzJni.CreateApp( m_jniParam, m_appRect.width(), m_appRect.height() );
  }
	
	public void DestroyApp()
  {
		// Cancelling stops new ticks from being posted, but a 10001 message already queued can
		// still reach MyHandler.
		m_timer.cancel();
		SzJni.DestroyApp();
  }
	
	public void OnResume()
  {
		SzJni.EventProcess( 51, 0, 0, 0, 0, 0 );
  }
	
	public void OnPause()
  {
		SzJni.EventProcess( 52, 0, 0, 0, 0, 0 );
  }
	
	
	public void surfaceCreated( SurfaceHolder holder )
	{	
		// Must be set before drawing, since drawBitmap returns at once while it is false.
		surfaceCreated = true;
		drawBitmap( new Rect( 0, 0, m_appRect.width(), m_appRect.height() ) );
	}	
	
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		surfaceCreated = false;
	}
	
	public boolean IsReady()
	{
		// Locks and at once posts a canvas to test the surface; null from lockCanvas means it
		// cannot be drawn yet.
		Canvas c = holder.lockCanvas();
		if ( c == null )
		{
			return false;			
		}
		
		holder.unlockCanvasAndPost( c );
		return true;
	}
	
	/**
	 * Gives the unsigned value 0 to 255 of a byte: for -1 (0xFF) the shift and masks give 15 and
	 * 15, so 15*16+15 = 255.
	 */
	public static int convertByteToInt( byte data )
	{  
    int highBit = (data>>4) & 0x0F;  
    int lowBit = 0x0F & data;      
    return highBit * 16 + lowBit;  
  } 

	public void drawBitmap(Rect INrect)
	{
		if ( !surfaceCreated )
		{
			return;
		}
		
		if ( m_appRect == m_rect )
		{
			Canvas c = holder.lockCanvas( m_rect );
			
			if ( c == null )
			{
				return;
			}
			
      // copyPixelsFromBuffer reads from the buffer's position and moves it, so each copy rewinds
      // to 0 first.
      m_bitmapBuffer.position(0);
      m_bitmap.copyPixelsFromBuffer( m_bitmapBuffer );
			c.drawBitmap( m_bitmap, m_appRect, m_rect, null );
			holder.unlockCanvasAndPost( c );
			
			return;
		}
		
		// scale the dirty rect from app coordinates to screen coordinates
		Rect r = new Rect();		
		// Example: app rect (10,20,110,70) with ratios 1.6 and 1.5 becomes (16,30,176,105); the
		// casts truncate.
		r.left = (int)(INrect.left * m_ratioX);
		r.top = (int)(INrect.top * m_ratioY);
		r.right = (int)(INrect.right * m_ratioX);
		r.bottom = (int)(INrect.bottom * m_ratioY);
		
		// Only the scaled dirty rect is locked, yet the whole bitmap is drawn stretched to m_rect,
		// so only that screen region changes.
		Canvas c = holder.lockCanvas( r );
		if ( c == null )
		{
			return;
		}
		 m_bitmapBuffer.position(0);
     m_bitmap.copyPixelsFromBuffer( m_bitmapBuffer );
     c.drawBitmap( m_bitmap, m_appRect, m_rect, null );
		holder.unlockCanvasAndPost( c );
	}
	
	
	/**
	 * Returns -1 for keys not listed. SOFT_LEFT and MENU share 164, SOFT_RIGHT and BACK share 165,
	 * A to Z give 321 to 346, and 0 to 9 give 48 to 57, the character codes of '0' to '9'.
	 */
	private int toSzKeyCode( int INkeyCode )
	{
		int ret = -1;
		
		switch ( INkeyCode )
    {
    	case KeyEvent.KEYCODE_SOFT_LEFT:
      	ret = 164;
      	break;
      	
      case KeyEvent.KEYCODE_SOFT_RIGHT:
      	ret = 165;
      	break;
      	
      case KeyEvent.KEYCODE_BACK:
      	ret = 165;
      	break;

      case KeyEvent.KEYCODE_MENU: 
      	ret = 164;
      	break;
      	
      case KeyEvent.KEYCODE_ENTER: 
      	ret = 3;
      	break;   
      	
      
      case KeyEvent.KEYCODE_DPAD_UP:
      	ret = 16;
      	break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
      	ret = 17;
      	break;
      case KeyEvent.KEYCODE_DPAD_LEFT:
      	ret = 14;
      	break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      	ret = 15;
      	break;
      	      	      	
      case KeyEvent.KEYCODE_VOLUME_UP:
      	ret = 80;
      	break; 
      	
      case KeyEvent.KEYCODE_VOLUME_DOWN:
      	ret = 81;
      	break;
      
      case KeyEvent.KEYCODE_DPAD_CENTER: 
      	ret = 167;
      	break;
      	
      case KeyEvent.KEYCODE_MUTE:
      	ret = 82;
        break; 
         	
      case KeyEvent.KEYCODE_A: 
      	ret = 321;
      	break;
      	
      case KeyEvent.KEYCODE_B: 
      	ret = 322;
      	break;
      case KeyEvent.KEYCODE_C: 
      	ret = 323;
      	break;
      case KeyEvent.KEYCODE_D: 
      	ret = 324;
      	break;
      case KeyEvent.KEYCODE_E: 
      	ret = 325;
      	break;
      case KeyEvent.KEYCODE_F: 
      	ret = 326;
      	break;
      case KeyEvent.KEYCODE_G: 
      	ret = 327;
      	break;
      case KeyEvent.KEYCODE_H: 
      	ret = 328;
      	break;
      case KeyEvent.KEYCODE_I: 
      	ret = 329;
      	break;
      case KeyEvent.KEYCODE_J: 
      	ret = 330;
      	break;
      case KeyEvent.KEYCODE_K: 
      	ret = 331;
      	break;
      case KeyEvent.KEYCODE_L: 
      	ret = 332;
      	break;
      case KeyEvent.KEYCODE_M: 
      	ret = 333;
      	break;
      case KeyEvent.KEYCODE_N: 
      	ret = 334;
      	break;
      case KeyEvent.KEYCODE_O: 
      	ret = 335;
      	break;
      case KeyEvent.KEYCODE_P: 
      	ret = 336;
      	break;
      case KeyEvent.KEYCODE_Q: 
      	ret = 337;
      	break;
      case KeyEvent.KEYCODE_R: 
      	ret = 338;
      	break;
      case KeyEvent.KEYCODE_S: 
      	ret = 339;
      	break;
      case KeyEvent.KEYCODE_T: 
      	ret = 340;
      	break;
      case KeyEvent.KEYCODE_U: 
      	ret = 341;
      	break;
      case KeyEvent.KEYCODE_V: 
      	ret = 342;
      	break;
      case KeyEvent.KEYCODE_W: 
      	ret = 343;
      	break;
      case KeyEvent.KEYCODE_X: 
      	ret = 344;
      	break;
      case KeyEvent.KEYCODE_Y: 
      	ret = 345;
      	break;
      case KeyEvent.KEYCODE_Z: 
      	ret = 346;
      	break;
      	
      case KeyEvent.KEYCODE_0: 
      	ret = 48;
      	break;
      case KeyEvent.KEYCODE_1: 
      	ret = 49;
      	break;
      case KeyEvent.KEYCODE_2: 
      	ret = 50;
      	break;
      	     	
      case KeyEvent.KEYCODE_3: 
      	ret = 51;
      	break;
    
      case KeyEvent.KEYCODE_4: 
      	ret = 52;
      	break;
      	
      case KeyEvent.KEYCODE_5: 
      	ret = 53;
      	break;
      case KeyEvent.KEYCODE_6: 
      	ret = 54;
      	break;
      case KeyEvent.KEYCODE_7: 
      	ret = 55;
      	break;
      case KeyEvent.KEYCODE_8: 
      	ret = 56;
      	break;
      case KeyEvent.KEYCODE_9: 
      	ret = 57;
      	break;
      	      	   
      default:
        ret = -1;
    }
		
		return ret;
	}
	
	/**
	 * A first press sends 30 then 31. Further downs while the flag is set, such as auto-repeats,
	 * send only 31. Returns true only when native returns 1 for 31; unmapped keys return false so
	 * the system handles them.
	 */
	public boolean OnKeyDown( int INkeyCode, KeyEvent INkeyEvent )
	{
		int szKeyCode = toSzKeyCode( INkeyCode );
		
		if ( szKeyCode == -1 )
		{
		 m_keyPressed = false;
			return false;	
		}
		
		if ( m_keyPressed )
		{
			return SzJni.EventProcess( 31, szKeyCode, 0, 0, 0, 0 ) == 1;
		}

		m_keyPressed = true;
	  SzJni.EventProcess( 30, szKeyCode, 0, 0, 0, 0 );
		return SzJni.EventProcess( 31, szKeyCode, 0, 0, 0, 0 ) == 1;
	}
		
	
	public boolean OnKeyUp( int INkeyCode, KeyEvent INkeyEvent )
	{
		// Cleared before mapping, so even an unmapped key up ends the held state.
		m_keyPressed = false;
		int szKeyCode = toSzKeyCode( INkeyCode );
		
		if ( szKeyCode == -1 )
		{
			return false;	
		}
		
		return SzJni.EventProcess( 32, szKeyCode, 0, 0, 0, 0 ) == 1;
	}
	
	/**
	 * When the rects differ, screen points are scaled into app space with integer math: (640,360)
	 * on 1280x720 over 800x480 becomes (400,240). Down sends 40 and records the point, move sends
	 * 42 with the current and press points, and up sends 41. Other actions are ignored, and true
	 * is always returned so the view keeps the gesture.
	 */
	public boolean onTouchEvent( MotionEvent INevent )
	{
		int x = (int) INevent.getX();
		int y = (int) INevent.getY();
		
		if ( ( m_rect.right != m_appRect.right ) || ( m_rect.bottom != m_appRect.bottom ) )
		{
			x = m_appRect.right * x / m_rect.right;
			y = m_appRect.bottom * y / m_rect.bottom;
		}		
		

		if ( INevent.getAction() == MotionEvent.ACTION_DOWN )
		{		  
			m_lastX = x;
			m_lastY = y;
	    SzJni.EventProcess( 40, m_lastX, m_lastY, 0, 0, 0 );    
	  }
	  else if ( INevent.getAction() == MotionEvent.ACTION_MOVE )
	  {	  	
	  	SzJni.EventProcess( 42, x, y, 1, m_lastX, m_lastY );    
	  }
	  else if ( INevent.getAction() == MotionEvent.ACTION_UP )
	  {	  	
	  	int r = SzJni.EventProcess( 41, x, y, 0, 0, 0 );
	  	// an unhandled release close to the press point counts as a click
	  	if ( r != 1 )
	  	{
	  		// Example: down at (100,100) and up at (115,90) differ by 15 and 10, both under 20, so
	  		// 44 is sent; up at (125,100) sends nothing.
	  		if ( Math.abs( x - m_lastX ) < 20 && Math.abs( y - m_lastY ) < 20 )
	  		{
		    SzJni.EventProcess( 44, x, y, 0, 0, 0 );
		    }
	    }
	    
	    m_lastX = -1;
	    m_lastY = -1;
	  }
	  
    return true;
	}
}
