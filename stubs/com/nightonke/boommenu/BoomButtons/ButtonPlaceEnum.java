/* Small replacement for BoomMenu's ButtonPlaceEnum (BoomMenu is not served by any registry): names of the open menu's layouts;
 * the replacement lays out one button per builder in rows, whichever is chosen. */
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    SC_4_2, SC_5_4, SC_6_4, SC_7_4, SC_8_2, SC_9_1
}
