package com.ixrirel.judicialcontacts.pojo;

public class DiQu {
    public int id;

    /**
     * Nested regions, province to city to district, one level per children array.
     */
    public DiQu[] children;

    public String text;

    /**
     * 地区的名称
     * 省    市    区县
     * <p>
     * 省    市
     * <p>
     * 省
     */
    @Override
    public String toString() {
        return text;
    }
}
