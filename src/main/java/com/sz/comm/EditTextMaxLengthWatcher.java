/*
 * A TextWatcher that, after each edit, deletes everything past m_maxLength from the watched
 * EditText's text.
 */
package com.sz.comm;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText to m_maxLength characters; 0 means no limit.
 */
public class EditTextMaxLengthWatcher implements TextWatcher
{
	public int m_maxLength = 0;
	private EditText m_editText = null;

	public EditTextMaxLengthWatcher(EditText INeditText)
	{
		m_editText = INeditText;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public void afterTextChanged(Editable s)
	{
		Editable text = m_editText.getText();
		// It works on the watched view's text, not on s. The delete fires afterTextChanged again,
		// and that second call finds the length equal to the limit and stops.
		if (m_maxLength > 0 && text.length() > m_maxLength)
		{
			text.delete(m_maxLength, text.length());
		}
	}
}
