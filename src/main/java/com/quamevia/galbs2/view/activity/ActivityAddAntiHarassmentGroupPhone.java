/*
 * Lets the user add a name and phone number to one anti-harassment group. onCreate wires the views
 * and listeners, then reads the chosen group and the list of all groups from the intent extras.
 * The add button checks the input and rejects a number already found in any group. Otherwise it
 * passes the entry to GroupsPhonesActivity.requestPhoneOperation with the group's title. When that
 * call's handler receives what == 1, the entry is forwarded in a bundle to
 * GroupsPhonesActivity.handler and this screen closes.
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
import com.quamevia.galbs2.entity.AppConfigration.JsonWhiteList;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 防骚扰添加电话
 */
public class ActivityAddAntiHarassmentGroupPhone extends BaseSwipeBackActivity {
    
    private static String TAG = "ActivityAddAntiHarassmentGroupPhone";
    
    private EditText nameEdit = null;
    private EditText phoneEdit = null;
    private Button addButton = null;
    
    private Context context = null;
    /**
     * whiteListItem is the group being added to, and its title goes into the request. whiteLists
     * holds every group and is searched for duplicates.
     */
    private JsonWhiteList whiteListItem = null;
    private ArrayList<JsonWhiteList> whiteLists = null;
    
    /**
     * Returns true when phone matches an entry's number in any group, compared with String.equals
     * and no normalizing. The break leaves only the inner loop, so the remaining groups are still
     * scanned but the result stays true. If either extra was missing, the check returns false and
     * the number is let through.
     */
    private boolean isPhoneExists(String phone) {
        boolean bReturn = false;
        if (null != whiteLists && null != whiteListItem) {
            for (int i = 0; i < whiteLists.size(); i++) {
                for (int j = 0; j < whiteLists.get(i).getPhoneItems().size(); j++) {
                    if (whiteLists.get(i).getPhoneItems().get(j).getPhone().equals(phone)) {
                        bReturn = true;
                        break;
                    }
                }
            }
        }
        return bReturn;
    }
    
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.ET_name);
        phoneEdit = (EditText) findViewById(R.id.ET_phone);
        addButton = (Button) findViewById(R.id.phone_add_btn);
    }
    
    private void setListeners() {
        // The first argument is the limit given to MaxLengthTextWatcher: 15 for the number and 10
        // for the name.
        phoneEdit.addTextChangedListener(new MaxLengthTextWatcher(15, phoneEdit, this));
        nameEdit.addTextChangedListener(new MaxLengthTextWatcher(10, nameEdit, this));
        addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString();
                final String name = nameEdit.getText().toString();
                // The blank check compares exact text, so a field holding only spaces counts as
                // filled.
                if (phone.equals("") || name.equals("")) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.input_text_not_empty),
                            0);
                }
                else {
                    // Repeats the 15-character limit given to the watcher; a 16-character entry
                    // shows the length error here.
                    if (phone.length() > 15) { // 号码长度校验
                        ToastUtils.showToastWithDuration(context, context.getString(R.string.input_phone_numberlenth_error),
                                0);
                    }
                    else {
                        if (isPhoneExists(phone)) {
                            ToastUtils.showToastWithDuration(context, context.getString(R.string.input_phone_number_exist),
                                    0);
                        }
                        else {
                            // whiteListItem is dereferenced here, so this path needs the
                            // group-detail extra to have been supplied.
                            GroupsPhonesActivity.requestPhoneOperation(context, 1, 1, whiteListItem.title, "",
                                    phone, name, new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // Only what == 1 is acted on. Any other message leaves
                                            // the screen open and shows nothing.
                                            if (msg.what == 1) {
                                                Message message = new Message();
                                                message.what = 1;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("phone", phone);
                                                bundle.putString("phoneName", name);
                                                message.setData(bundle);
                                                // Sends what = 1 with the keys "phone" and
                                                // "phoneName" to the static handler on
                                                // GroupsPhonesActivity. This screen then finishes.
                                                GroupsPhonesActivity.handler.sendMessage(message);
                                                finish();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        // The keys are constants from GroupsSetActivity. The list cast is checked only against the
        // raw ArrayList type, not its element type.
        whiteListItem = (JsonWhiteList) intent.getSerializableExtra(GroupsSetActivity.groupDetailExtra);
        whiteLists = (ArrayList<JsonWhiteList>) intent.getSerializableExtra(GroupsSetActivity.groupListExtra);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_antiharassment_groupphone);
        context = this;
        initViews();
        setListeners();
        // The extras are read after the listeners are set. This works because the listeners read
        // the fields only when clicked.
        readIntentExtras();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
}
