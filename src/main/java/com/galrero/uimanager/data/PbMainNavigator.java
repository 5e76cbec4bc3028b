/*
 * Holds a level number that starts at 1 and an initially empty, mutable list of navigator items.
 */
package com.galrero.uimanager.data;

import java.util.ArrayList;

public class PbMainNavigator {

    public int mLevel;
    public ArrayList<PbMainNavigatorItem> mNavigatorArray;

    public PbMainNavigator() {
        mLevel = 1;
        mNavigatorArray = new ArrayList<>();
    }
}
