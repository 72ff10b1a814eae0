// Stand-in for Google App Invites (com.google.android.gms:play-services-appinvite), NOT the
// library (the real one drags in the analytics/iid tree): reads the sent invitation ids from the
// invite screen's result.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

public final class AppInviteInvitation {
    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent result) {
        if (resultCode != Activity.RESULT_OK || result == null) return new String[0];
        String[] ids = result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids != null ? ids : new String[0];
    }
}
