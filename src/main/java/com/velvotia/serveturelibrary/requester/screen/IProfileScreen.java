/*
 * Declares the callbacks ProfilePresenter uses to hand a loaded profile, its dynamic field manager
 * and the raw server response to a screen, and to open a resolved file URL.
 */
package com.velvotia.serveturelibrary.requester.screen;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;

public interface IProfileScreen extends ApplicationScreen {
	void updateProfileInfo(UserProfile userProfile);
	void setUserProfile(UserProfile userProfile);
    void setProfileDynamicFieldManager(DynamicFieldManager profileDynamicFieldManager);

	void setOriginalProfileResponse(ProfileInfoResponse profileResponse);
	void loadFile(String url);
}
