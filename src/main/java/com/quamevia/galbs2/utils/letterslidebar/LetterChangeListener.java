package com.quamevia.galbs2.utils.letterslidebar;

/**
 * 字母变化监听器
 */

public interface LetterChangeListener {

    /**
     * 字母发生了变化
     * @param position 位置
     * @param letter 字母
     */
    void onLetterChanged(int position, String letter);
}
