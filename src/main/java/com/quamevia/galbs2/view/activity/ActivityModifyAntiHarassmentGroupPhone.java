/*
 * Edits one phone entry of a white-list group: the group and the entry arrive as intent extras,
 * the fields are pre-filled, and the button sends the change through
 * GroupsPhonesActivity.requestPhoneOperation. onCreate must bind the views before setupSaveButton
 * and read the extras before fillFields, because each step uses what the previous one set. When
 * the request handler gets what 1, the new phone, old phone and name go to
 * GroupsPhonesActivity.handler as what 2, and this screen closes.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

public class ActivityModifyAntiHarassmentGroupPhone extends BaseSwipeBackActivity {

	private EditText phoneEdit;
	private EditText nameEdit;
	private Button phoneModifyButton;

	private Context context = null;
	private static String tag = "ActivityModifyAntiHarassmentGroupPhone";
	private AppConfigration.WhiteListPhones whitePhone;
	private AppConfigration.JsonWhiteList whiteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_antiharassment_groupphone);
		context = this;
		applyExistTitle();
		setupSaveButton();
		readIntent();
		fillFields();
	}
	private void applyExistTitle() {
		nameEdit = (EditText) findViewById(R.id.ET_name);
		// The name input gets a watcher set to 10 and the phone input one set to 15.
		nameEdit.addTextChangedListener(new MaxLengthTextWatcher(
				10, nameEdit, this));

		phoneEdit = (EditText) findViewById(R.id.ET_phone);
		phoneEdit.addTextChangedListener(new MaxLengthTextWatcher(15, phoneEdit,
				this));

		phoneModifyButton = (Button) findViewById(R.id.phone_modify_btn);
	}
	private void setupSaveButton() {
		  
    	  phoneModifyButton.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  		    	  String phone = phoneEdit.getText().toString();
		    	  String name = nameEdit.getText().toString();
		  			// Checks run in order: both fields filled, something changed, phone at most 15
		  			// characters. Each failed check shows its own toast and sends nothing.
		  			if (phone.equals("") || name.equals("")) {
		  	    		ToastUtils.showToastWithDuration(context, context.getString(R.string.
		  	    				input_text_not_empty), 0);
		  	    	} else {
		  	    		boolean phoneChanged = !phone.equals(whitePhone.phone);
		  	    		boolean nameChanged = !name.equals(whitePhone.name);
		  	    		
		  	    		if (!(phoneChanged || nameChanged)) {
		  		    		ToastUtils.showToastWithDuration(context, context.getString(R.string.
		  		    				input_content_no_modify), 0);
		  	    		} else {
		  	    			if (phone.length() > 15) {
		  	    	    		ToastUtils.showToastWithDuration(context, 
				    					context.getString(R.string.input_phone_numberlenth_error),
				    					0);
		  	    			} else {
		  	    				if (phoneChanged || nameChanged) {
		  	    					int operator;
		  	    					// Operator 1 whenever the phone differs, even if the name
		  	    					// changed too; 2 only when just the name changed.
		  	    					if (phoneChanged) {
		  	    						operator = 1;
		  	    					} else {
		  	    						operator = 2;
		  	    					}
		  	    					// The old phone from whitePhone is sent along with the new
		  	    					// values and the group title.
		  	    					GroupsPhonesActivity.requestPhoneOperation(context,
		  							operator, 2, whiteList.title,
		  							whitePhone.phone, phone, name, new Handler() {
		  								@Override
		  								public void handleMessage(Message msg) {
		  									super.handleMessage(msg);
		  									// Only what 1 forwards the change and closes the
		  									// screen; any other reply leaves the screen open with
		  									// the edits intact.
		  									if (msg.what == 1) { 
		  										Message message = new Message();
		  										message.what = 2;
		  										Bundle bundle = new Bundle();
		  										bundle.putString("phone", phone);
		  										bundle.putString("oldPhone", whitePhone.phone);
		  										bundle.putString("phoneName", name);
		  										message.setData(bundle);
		  										GroupsPhonesActivity.handler.sendMessage(message);
		  										finish();
		  									}
		  								}
		  							});
		  	    				}
		  	    			}
		  	    		}
		  	    	}
  			}
  		});
	}
	
	private void readIntent(){
		Intent intent = getIntent();
		// Both extras use keys defined by GroupsSetActivity; fillFields and the save button read
		// whitePhone, so the phone extra must be present.
		whiteList = (AppConfigration.JsonWhiteList) intent.getSerializableExtra(GroupsSetActivity.groupDetailExtra);
		whitePhone = (AppConfigration.WhiteListPhones) intent.getSerializableExtra(GroupsSetActivity.phoneDetailExtra);
	}
	
	private void fillFields(){
		nameEdit.setText(whitePhone.name);
		phoneEdit.setText(whitePhone.phone);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
