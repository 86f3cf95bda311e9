/*
 * Adds package-visible msgId and batPat ints to CommonResponse; only batPat has a getter.
 */
package com.quamevia.galbs2.entity;

public class SwitchPedemoterResp extends CommonResponse {
    int msgId;
    int batPat;

    public int getBatPat() {
        return batPat;
    }
}
