/* Small replacement for BoomMenu's BoomButton (BoomMenu is not served by any registry): one button of the open menu, an image over its text. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoomButton extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;

    protected BoomButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView);
        addView(textView);
    }

    ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }
}
