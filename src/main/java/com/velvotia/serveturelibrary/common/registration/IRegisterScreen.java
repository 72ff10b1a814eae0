/*
 * Declares the registration screen's side. It holds the RegistrationManager, switches between the
 * personal, apply-questions and terms steps, and controls the next button. It also takes results
 * that come from outside the form: an uploaded resume, a file resolved for an attribute, LinkedIn
 * profile data and signing in after registration.
 */
package com.velvotia.serveturelibrary.common.registration;

import android.net.Uri;

import com.velvotia.serveturelibrary.accessories.ApplicationScreen;
import com.velvotia.serveturelibrary.model.RegistrationInfo;
import com.velvotia.serveturelibrary.model.registration.RegistrationManager;
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm;

import java.util.List;

/**
 * The registration screen driven by {@link RegisterPresenter}; its steps call back through it too.
 */
public interface IRegisterScreen extends ApplicationScreen {
    void useRegInfo(List<RegistrationInfo> info);

    void showApplyQuestions();

    void showPersonalFragment(boolean init);

    RegistrationManager getRegistrationManager();

    void signInUser(RegistrationForm post);

    void setNextButton(boolean show, String text);

    void navigateToAppSettings();

    void startImageHandling();

    boolean isGenderSelected(int id);

    boolean isAccountSelected(int id);

    boolean isEmailSelected(int id);

    boolean isTextSelected(int id);

    void showTermsAndConditionsFragment();

    void resumeUploaded(String fileKey, String hashkey);

    void addDynamicFieldsToManager();

    /**
     * registerLinkedInUser has already put the first name, last name and email into the
     * RegistrationManager before calling this.
     */
    void loadLinkedInInfo(String firstName, String lastName, String email, String pictureUrl);

    void onNextButton();

    void sendRegistration();

    void resolveUriAttribute(Uri uri, String hashkey, int attributeId);

    void removeFile(int attributeId);
}
