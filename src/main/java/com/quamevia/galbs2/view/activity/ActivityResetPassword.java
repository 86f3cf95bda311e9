/*
 * Fills a phone field with the current pupil's stored phone and checks what the user enters. It
 * then opens the SMS composer addressed to that number, with the reset command as the body, and
 * closes this screen right after.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.FormatUtils;

/**
 * Sends the password reset command to the device number by SMS.
 */
public class ActivityResetPassword extends BaseSwipeBackActivity{
    private EditText phoneEdit;
    private Button confirmButton;
    private PupilInfoDaoImpl pupilInfoDao=PupilInfoDaoImpl.getInstance();
    private String phoneNumber=null;
    private String smsBody=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initViews();
        setListeners();
    }

    /**
     * The empty check runs before the digits check, so an empty field gets the not-empty hint
     * rather than the format error. Only input that passes both checks reaches sendResetSms.
     */
    private void setListeners(){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPhone=phoneEdit.getText().toString();
                if(TextUtils.isEmpty(inputPhone)){
                    Toast.makeText(ActivityResetPassword.this, ActivityResetPassword.this.getString(R.string.input_account_name_not_empty), Toast.LENGTH_SHORT).show();
                } else if(!FormatUtils.getInstance().isDigits(inputPhone)){
                    Toast.makeText(ActivityResetPassword.this,ActivityResetPassword.this.getString(R.string.input_account_format_error), Toast.LENGTH_SHORT).show();
                }else{
                    // finish runs right after the SMS intent is started, so this screen closes
                    // whether or not a composer was opened.
                    sendResetSms(inputPhone);
                    //finish the activity
                    ActivityResetPassword.this.finish();
                }
            }
        });
    }

    /**
     * With no current pupil, the field keeps the layout's default text.
     */
    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.device_number_edittext);
        confirmButton = (Button) findViewById(R.id.reset_pwd_confirm_btn);
        PupilInfo currUser = pupilInfoDao.getCurrPupil();
        if (currUser != null) {
            String lastUserName = currUser.getPhone();
            phoneEdit.setText(lastUserName);
        }
    }

    /**
     * The smsto URI addresses the message and the sms_body extra fills in its text; the user still
     * sends it from the SMS app. Nothing launches when the number or the command text is empty.
     * Both values are also kept in fields.
     */
    private void sendResetSms(String phoneNum) {
        // Build the SMS text
        String smsBody = CommandBuilder.buildPasswordCommand();
        this.phoneNumber = phoneNum;
        this.smsBody = smsBody;
        if(!TextUtils.isEmpty(this.phoneNumber) && !TextUtils.isEmpty(this.smsBody)) {
            Intent intentSms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + this.phoneNumber));
            intentSms.putExtra("sms_body", this.smsBody);
            startActivity(intentSms);
        }
    }
}
