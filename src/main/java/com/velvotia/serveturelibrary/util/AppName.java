package com.velvotia.serveturelibrary.util;

/**
 * The apps built on this library, told apart by their app id (see AppConfig.getAppName).
 */
public enum AppName {
    archworks,
    avionte,
    coregroup,
    gigworkx,
    gospindle,
    gqr,
    hiredynamics,
    insuranceReliefEdge,
    jobPro,
    kellynow(59),
    oppengine,
    pridestaffEdge,
    pridestaffFinancialEdge,
    rphOnTheGo,
    rxReliefEdge,
    shcweconnect,
    staffmark,
    workn,
    /** An app id that matches none of the above. */
    other;

    private final int appId;

    AppName() {
        this(-1);
    }

    AppName(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
