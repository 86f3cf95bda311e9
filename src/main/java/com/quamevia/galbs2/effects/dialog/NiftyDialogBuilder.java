package com.quamevia.galbs2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * The app's message dialog: a title, then a message, a picture or a custom view, and a sure and
 * a cancel button. The buttons carry the ids dialog_button_sure and dialog_button_cancel, so one
 * click listener can tell them apart; a button without a listener just closes the dialog.
 */
public class NiftyDialogBuilder extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private FrameLayout customPanel;
    private Button sureButton;
    private Button cancelButton;

    public NiftyDialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.niftydialogbuilder_dialog);
        titleView = (TextView) findViewById(R.id.niftydialogbuilder_title);
        messageView = (TextView) findViewById(R.id.niftydialogbuilder_message);
        imageView = (ImageView) findViewById(R.id.niftydialogbuilder_image);
        customPanel = (FrameLayout) findViewById(R.id.niftydialogbuilder_custom);
        sureButton = (Button) findViewById(R.id.dialog_button_sure);
        cancelButton = (Button) findViewById(R.id.dialog_button_cancel);
        setButtonClick(sureButton, null);
        setButtonClick(cancelButton, null);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withImage(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * A view shown before in another dialog is taken out of it first, so callers may keep one
     * view and show it again.
     */
    public NiftyDialogBuilder setCustomView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        customPanel.removeAllViews();
        customPanel.addView(view);
        customPanel.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setSureClick(View.OnClickListener listener) {
        setButtonClick(sureButton, listener);
        return this;
    }

    /**
     * Without a cancel listener a one-button dialog is meant, so the cancel button is hidden.
     */
    public NiftyDialogBuilder setCancelClick(View.OnClickListener listener) {
        setButtonClick(cancelButton, listener);
        cancelButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Replaces the title while the dialog is showing, e.g. with a picker's current value.
     */
    public void updateTitle(String title) {
        withTitle(title);
    }

    private void setButtonClick(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
