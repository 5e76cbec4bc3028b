/*
 * Plain holder of a page id, a type and an image id, defaulting to -1, 0 and -1.
 */
package com.galrero.uimanager.data;

public class PbMainNavigatorItem {

    public int mPageId;
    public int mType;
    public int mImgId;
    public PbMainNavigatorItem() {
        mPageId = -1;
        mType = 0;
        mImgId = -1;
    }
}
