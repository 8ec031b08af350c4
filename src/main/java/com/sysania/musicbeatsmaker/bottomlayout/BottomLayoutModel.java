/*
 * Holds one tab's icon as an int, set and read unchecked.
 */
package com.sysania.musicbeatsmaker.bottomlayout;

public class BottomLayoutModel {
    private int tabIcon;

    public int getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(int tabIcon) {
        this.tabIcon = tabIcon;
    }
}
