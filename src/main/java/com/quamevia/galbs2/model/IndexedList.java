/*
 * Pairs an integer index with a list of strings. toString joins them with '#', putting the index
 * first and then each item.
 */
package com.quamevia.galbs2.model;

import java.io.Serializable;
import java.util.List;

/**
 * 带数字索引的字符串列表对象.
 */
public class IndexedList implements Serializable {
    /**
     * 数字索引
     */
    private int index;
    private List<String> items;


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // An index of 0 yields an empty string even when items exist. For example, index 3 with
        // items [a, b] gives "3#a#b", and index 3 with null or empty items gives "3#".
        StringBuffer sb = new StringBuffer();
        if (index != 0) {
            sb.append(index);
            sb.append("#");
            if (items != null && items.size() != 0) {
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    sb.append(items.get(i));
                    if (i != count - 1) {
                        sb.append("#");
                    }
                }
            }
        }
        return sb.toString();
    }
}
