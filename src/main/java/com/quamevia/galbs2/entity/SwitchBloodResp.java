/*
 * Adds a package-visible int batPat to CommonResponse, readable through getBatPat.
 */
package com.quamevia.galbs2.entity;

public class SwitchBloodResp extends CommonResponse{
    int batPat;

    public int getBatPat() {
        return batPat;
    }

}
