/*
 * A confirm/cancel dialog without a title bar, sized to 80% of the screen width, that reports the
 * user's choice through an optional Handler. The constructor keeps the owning activity and
 * handler. onCreate removes the title, sets the width from the activity's display, inflates the
 * layout and wires the two buttons. Either button dismisses the dialog and sends a message whose
 * arg1 is 0 for the sure button or 1 for the cancel button.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamevia.galbs2.R;

public class DialogInquiryCommunicationType extends Dialog {
    private TextView sureButton;
    private TextView cancelButton;
    private int result;
    private Handler handler;
    private Activity activity;

    private void setDialogWidth() {
        Display windowDisplay = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window dialogWindow = getWindow(); // 得到对话框的窗口．
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The cast truncates: a 1080-pixel display gives 864, and a 721-pixel display gives 576.8,
        // which becomes 576.
        lp.width = (int) (windowDisplay.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    /**
     * The result is stored before the message is sent.
     * The message carries the result in arg1.
     */
    private void finishWithResult(int result) {
        this.result = result;
        this.dismiss();

        if (handler != null) {
            // obtainMessage returns a message already targeted at this handler, so sendMessage
            // delivers it there.
            Message m = handler.obtainMessage();
            m.arg1 = result;
            handler.sendMessage(m);
        }
    }

    private void initButtons() {
        cancelButton = (TextView) findViewById(R.id.info_dialog_cancel);
        sureButton = (TextView) findViewById(R.id.info_dialog_sure);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(1);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(0);
            }
        });
    }

    // 弹出确认，确定，取消对话框，需要返回确认值
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setDialogWidth();//根据屏幕宽度设置对话框宽度  
        setContentView(R.layout.dialog_inquiry_communication_type);
        // The buttons exist only after the layout is set, so this must follow setContentView.
        initButtons();
    }

    /**
     * The activity sizes the dialog; the handler, which may be null, is told the result.
     */
    protected DialogInquiryCommunicationType(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

}
