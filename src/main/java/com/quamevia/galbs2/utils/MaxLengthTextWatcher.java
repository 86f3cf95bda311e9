/*
 * Cuts an EditText back to maxLength characters whenever its text grows past that length, keeps
 * the cursor inside the shortened text and shows a long toast built with the limit.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quamevia.galbs2.R;

public class MaxLengthTextWatcher implements TextWatcher {
	
	private int maxLength = 0;
	private EditText editText = null;
	private Context context;
	
	public MaxLengthTextWatcher(int maxLength,EditText editText,Context context) {
		this.maxLength = maxLength;
		this.editText = editText;
		this.context = context;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int before) {
		Editable editable = editText.getText();
		int len = editable.length();

		if(len > maxLength)
		{
			int selEndIndex = Selection.getSelectionEnd(editable);
			String str = editable.toString();

			//截取最大长度内的字符。
			String newStr = str.substring(0,maxLength);
			// If this watcher is attached to editText, setText calls onTextChanged again, but the
			// length is then exactly maxLength, so nothing more happens.
			editText.setText(newStr);
			editable = editText.getText();

			//新字符的长度。
			int newLen = editable.length();
			// With maxLength 10 and the cursor at 12, the cursor moves to 10.
			if(selEndIndex > newLen)
			{
				selEndIndex = editable.length();
			}
			//设置新光标所在的位置。
			Selection.setSelection(editable, selEndIndex);

			if(context!=null){
				String msg = context.getString(R.string.input_confirm_len_max);
				ToastUtils.showLongToast(context, String.format(
						String.format(msg,maxLength),maxLength));
			}
		}

	}
}
