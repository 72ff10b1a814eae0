/*
 * Describes which list of data to refresh, together with an optional action and a flag for
 * skipping a list refresh. Each type setter stores one TYPE constant in dataToRefresh, so the last
 * setter called decides the value. setAction with ACTION_REMOVE also sets the type to
 * TYPE_AVAILABLE.
 */
package com.velvotia.serveturelibrary.eventBus;

public class RefreshDataEvent {

    /**
     * It stays -1 until a type setter runs, so receivers can tell "no type" apart from every TYPE
     * constant, which are all 1 or higher.
     */
    int dataToRefresh = -1;
    /**
     * Defaults to false until setNoRefreshList is called.
     */
    private boolean noRefreshList;
    public static final int TYPE_AVAILABLE = 1;
    public static final int TYPE_MY_SESSIONS = 2;
    public static final int TYPE_AVAILABLE_INTERESTS = 3;
    public static final int TYPE_MY_INTERESTS = 4;
    public static final int TYPE_MY_EXTERNAL_JOBS = 5;
    public static final int TYPE_MY_BH_JOBS = 6;
    public static final int TYPE_MY_RGS_JOBS = 7;
    public static final int TYPE_MY_DYNAMIC_JOBS = 8;

    public static final String ACTION_REMOVE = "REMOVE";

    private String action;

    public void setNoRefreshList(boolean value){
        noRefreshList = value;
    }
    public boolean getNoRefreshList(){
        return noRefreshList;
    }

    public void setTypeAvailable() {
        dataToRefresh = TYPE_AVAILABLE;
    }


    public void setTypeMyExternalJobs() {
        dataToRefresh = TYPE_MY_EXTERNAL_JOBS;
    }

    public void setTypeMyBhJobs() {
        dataToRefresh = TYPE_MY_BH_JOBS;
    }

    public void setTypeMyDynamicJobs() {
        dataToRefresh = TYPE_MY_DYNAMIC_JOBS;
    }

    public void setTypeMyRgsJobs() {
        dataToRefresh = TYPE_MY_RGS_JOBS;
    }


    /**
     * Stores TYPE_MY_SESSIONS (2).
     */
    public void setTypeAllSessions() {
        dataToRefresh = TYPE_MY_SESSIONS;
    }

    public void setTypeAllAvailableInterests() {
        dataToRefresh = TYPE_AVAILABLE_INTERESTS;
    }

    public void setTypeAllMyInterests() {
        dataToRefresh = TYPE_MY_INTERESTS;
    }

    public int getDataToRefresh() {
        return dataToRefresh;
    }

    public void setAction(String action) {
        this.action = action;

        // A remove action replaces any type set earlier with TYPE_AVAILABLE, though a type setter
        // called later overwrites it again. Any other action leaves dataToRefresh unchanged.
        if(action.equals(ACTION_REMOVE)) {
            setTypeAvailable();
        }
    }
}
