/*
 * A progress dialog that tells one optional listener each time it is shown or dismissed, after the
 * platform dialog has done its own show or dismiss.
 */
package com.quamevia.galbs2.view;

import android.app.ProgressDialog;
import android.content.Context;

public class CircularProgressDialog extends ProgressDialog {

    private ShowDismissListener listener = null;

    public interface ShowDismissListener {
        void onShow();
        void onDismiss();
    }

    public CircularProgressDialog(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setListener(ShowDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != listener) {
            listener.onDismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        if (null != listener) {
            listener.onShow();
        }
    }
}
