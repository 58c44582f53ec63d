/*
 * Shows a one-field text input dialog and hands the typed text to native code. The constructor
 * wraps the EditText in an EditTextMaxLengthWatcher and in an AlertDialog with one confirm button;
 * the EditText is created by its field initializer before the constructor body runs. OpenDialog
 * shows the dialog and goes through the private handler, so the soft keyboard opens on a later
 * message, after show. The button hides the keyboard and dismisses, and every dismissal of this
 * dialog calls SzJni.OnEndInput with the text.
 */
package com.sz.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputView implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener
{
	private AlertDialog         m_inputDialog = null;
	public EditTextMaxLengthWatcher m_editWatcher = null;
	
	public InputView()
	{
		m_editText.setId(1);
		m_editWatcher = new EditTextMaxLengthWatcher( m_editText );		
		m_editText.addTextChangedListener( m_editWatcher );	

    AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.g_activity);
    builder.setTitle("请输入：");
    builder.setView(m_editText);
    builder.setNeutralButton("确  定", this );
    m_inputDialog = builder.create();
    // As the dismiss listener, this reports the text however the dialog closes, not only through
    // the button.
    m_inputDialog.setOnDismissListener(this);
                      
    m_handler = new ShowDlgHandler();
	}
	

	
	public void OpenDialog()
	{		
		m_inputDialog.show();
		// 102 -> 103: open the keyboard once the dialog is shown
		Message m = new Message();
   	m.what = 102;
   	m_handler.sendMessage( m );		
	}
	

	public void CloseDialog()
	{		
		if ( m_inputDialog.isShowing() )
		{
			m_inputDialog.dismiss();
		}
	}
	
	public boolean IsShowing()
	{
		return 	m_inputDialog.isShowing();	
	}
	
	public void OpenKeyboard()
	{
  	InputMethodManager imm = ( InputMethodManager )MyActivity.g_activity.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( m_editText, InputMethodManager.SHOW_FORCED );

	}
		
	public void CloseKeyboard()
	{
  	InputMethodManager imm = ( InputMethodManager )MyActivity.g_activity.getSystemService( Context.INPUT_METHOD_SERVICE );

		// Toggles with the field's window token and then hides outright. Both steps need the
		// EditText still attached, which is why onClick calls this before dismissing.
		imm.toggleSoftInputFromWindow( m_editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS );

    imm.hideSoftInputFromWindow( m_editText.getWindowToken(), 0 );

	}
	
	/**
	 * Initialized before the constructor body despite its position, since Java runs field
	 * initializers first. MyActivity.g_activity must already exist when an InputView is created.
	 */
	public EditText m_editText = new EditText(MyActivity.g_activity);
		
	
	/**
	 * Relays codes one message later: 102 becomes 103, which opens the keyboard, and 110 becomes
	 * 111, which dismisses the dialog. Both act through MyActivity.g_activity.m_inputView, not
	 * through this instance.
	 */
	private class ShowDlgHandler extends Handler
	{
		public void handleMessage( Message msg )
		{
			Message m;
			
			switch( msg.what )
	    {
	    	case 102:
	    	case 110:	    		
	      	m = new Message();
	      	m.what = msg.what + 1;
	      	m_handler.sendMessage( m );
	      	break;
	      case 103:
	      	MyActivity.g_activity.m_inputView.OpenKeyboard();
	      	break;
	      	
	      case 111:
	      	MyActivity.g_activity.m_inputView.m_inputDialog.dismiss();	      	
	        break;
	    }
		}
	}
	ShowDlgHandler      m_handler = null;
	
	public void SetText( String text )
	{
		m_editText.setText( text );
	}
	
	public void onClick(DialogInterface dialog, int which)
  {
  	// Only clicks from this dialog are handled; any other dialog using this listener is ignored.
  	if ( dialog == m_inputDialog )
  	{
  		CloseKeyboard();  				
			dialog.dismiss();
  	}
  }
	
	@Override
  public void onDismiss(DialogInterface dialog)
	{
  	if ( dialog == m_inputDialog )
  	{
  		// An empty field sends "" and otherwise sends the field's text, so native code gets a
  		// string on every dismissal.
  		if ( m_editText.getText().length() > 0 )
      {   	
    		SzJni.OnEndInput( m_editText.getText().toString() );
      }
      else
      {
      	SzJni.OnEndInput( "" );  				
      }
  		// The field is left as TYPE_NULL after each dismissal, and OpenDialog does not set another
  		// input type.
  		m_editText.setInputType( InputType.TYPE_NULL );  		
  	}  	
  }	
}
