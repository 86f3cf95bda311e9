/* Small replacement for BoomMenu's OnBMClickListener (BoomMenu is not served by any registry): called with the index of the clicked button. */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
