package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * Asks the worker's main screen to open a tab; a secondary tab of -1 opens no sub-tab.
 */
public class ChangeTabEvent {
    private final int mainTab;
    private final int secondaryTab;
    private final int thirdTab;

    public ChangeTabEvent(int mainTab) {
        this(mainTab, -1, -1);
    }

    public ChangeTabEvent(int mainTab, int secondaryTab, int thirdTab) {
        this.mainTab = mainTab;
        this.secondaryTab = secondaryTab;
        this.thirdTab = thirdTab;
    }

    public int getMainTab() {
        return mainTab;
    }

    public int getSecondaryTab() {
        return secondaryTab;
    }

    public int getThirdTab() {
        return thirdTab;
    }
}
