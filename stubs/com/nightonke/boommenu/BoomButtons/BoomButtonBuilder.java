/* Small replacement for BoomMenu's BoomButtonBuilder (BoomMenu is not served by any registry): makes one button of the open menu. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public abstract class BoomButtonBuilder {
    OnBMClickListener listener;

    public BoomButtonBuilder listener(OnBMClickListener listener) {
        this.listener = listener;
        return this;
    }

    public OnBMClickListener getListener() {
        return listener;
    }

    public abstract BoomButton build(Context context);
}
