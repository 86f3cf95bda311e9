/* Small replacement for BoomMenu's TextInsideCircleButton (BoomMenu is not served by any registry): a round button of one colour
 * with an image and a text in it. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class TextInsideCircleButton extends BoomButton {
    TextInsideCircleButton(Context context) {
        super(context);
    }

    public static class Builder extends BoomButtonBuilder {
        private int imageRes;
        private int colorRes;
        private int textColor = 0xffffffff;
        private int textRes;
        private String text;

        public Builder normalImageRes(int res) {
            this.imageRes = res;
            return this;
        }

        public Builder normalColorRes(int res) {
            this.colorRes = res;
            return this;
        }

        public Builder normalTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder normalTextRes(int res) {
            this.textRes = res;
            this.text = null;
            return this;
        }

        public Builder normalText(String text) {
            this.text = text;
            return this;
        }

        @Override
        public BoomButton build(Context context) {
            TextInsideCircleButton button = new TextInsideCircleButton(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colorRes != 0 ? context.getResources().getColor(colorRes) : 0xff607d8b);
            button.setBackground(circle);
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            button.setPadding(padding, padding, padding, padding);
            if (imageRes != 0) {
                button.getImageView().setImageResource(imageRes);
            }
            button.getTextView().setTextColor(textColor);
            if (text != null) {
                button.getTextView().setText(text);
            } else if (textRes != 0) {
                button.getTextView().setText(textRes);
            }
            return button;
        }
    }
}
