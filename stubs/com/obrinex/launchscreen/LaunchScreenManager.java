/*
 * Stand-in for the maker's launch screen UI: keeps the layout that the app hands it.
 */
package com.obrinex.launchscreen;

import com.obrinex.launchscreen.ui.CustomLayout;

public final class LaunchScreenManager {

    private static CustomLayout customLayout;

    private LaunchScreenManager() {}

    public static void setCustomFragment(CustomLayout layout) {
        customLayout = layout;
    }

    public static CustomLayout getCustomFragment() {
        return customLayout;
    }
}
