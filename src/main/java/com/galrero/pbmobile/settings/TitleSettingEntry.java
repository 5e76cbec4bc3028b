/*
 * Holds three strings, set either through the three-argument constructor or through the setters;
 * nothing checks or links the values.
 */
package com.galrero.pbmobile.settings;

public class TitleSettingEntry {
    private String first;
    private String second;
    private String third;

    /**
     * Leaves all three fields null until their setters run.
     */
    public TitleSettingEntry() {
    }

    public TitleSettingEntry(String first, String second, String third) {
        super();
        this.first = first;
        this.second = second;
        this.third = third;
    }
    public String getFirst() {
        return first;
    }
    public void setFirst(String first) {
        this.first = first;
    }
    public String getSecond() {
        return second;
    }
    public void setSecond(String second) {
        this.second = second;
    }
    public String getThird() {
        return third;
    }
    public void setThird(String third) {
        this.third = third;
    }
}
