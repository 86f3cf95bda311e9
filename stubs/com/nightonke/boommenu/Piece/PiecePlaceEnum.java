/* Small replacement for BoomMenu's PiecePlaceEnum (BoomMenu is not served by any registry): how many pieces (dots) the closed button shows. */
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    DOT_4_2(4), DOT_5_4(5), DOT_6_4(6), DOT_7_4(7), DOT_8_2(8), DOT_9_1(9);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
