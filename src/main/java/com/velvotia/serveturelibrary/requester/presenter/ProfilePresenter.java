/*
 * Loads a user's profile for an IProfileScreen and resolves stored file keys to downloadable URLs.
 * getProfileInfo shows the loading bar and calls the profile endpoint through Retrofit's callback
 * API. From the reply it builds a UserProfile and a DynamicFieldManager and hands both, with the
 * raw response, to the screen; every outcome hides the loading bar. getS3AbsoluteUrl uses RxJava
 * instead, working on the io scheduler and delivering the URL to loadFile on the main thread.
 */
package com.velvotia.serveturelibrary.requester.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.model.Interpreter;
import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.requester.screen.IProfileScreen;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePresenter extends Presenter<IProfileScreen, Void> {

    // Dynamic Fields
    protected DynamicFieldManager dynamicFieldManager;

	private Interpreter interpreter;
	private UserProfile userProfile;
	private ProfileInfoResponse originalProfileResponse;

    public ProfilePresenter(IProfileScreen screen) {
        super(screen, null);
    }


    public void getProfileInfo(int userId, int requestId) {
		screen.showLoadingBar();

        HashMap<String, Integer> params = new HashMap<>();
        // Negative ids are left out of the query, so a caller passes -1 to omit one; with userId
        // -1 and requestId 42 only request_id=42 is sent.
        if (userId >= 0) {
            params.put("user_id", userId);
        }
        if (requestId >= 0) {
            params.put("request_id", requestId);
        }

		Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen.getContext()), params).enqueue(new Callback<ProfileInfoResponse>() {
			@Override
			public void onResponse(Call<ProfileInfoResponse> call, Response<ProfileInfoResponse> response) {
				if (response.isSuccessful()) {
					ProfileInfoResponse profileInfoResponse = response.body();
					userProfile = UserProfile.createFromProfileInfoResponse(profileInfoResponse);
                    List profileDynamicFields = userProfile.getProfessionalDynamicFields();
                    // The manager wraps the professional dynamic fields, and its
                    // filterDynamicFields is overridden to return only the name biography.
                    dynamicFieldManager = new DynamicFieldManager(screen.getContext(), profileDynamicFields, false) {
                        @Override
						public String[] filterDynamicFields() {
                            return new String[]{"biography"};
                        }
                    };
					// The screen receives its profile, manager and original response before
					// updateProfileInfo runs, so all three are already set when the update
					// happens.
					screen.setUserProfile(userProfile);
                    screen.setProfileDynamicFieldManager(dynamicFieldManager);
					screen.setOriginalProfileResponse(profileInfoResponse);
					screen.updateProfileInfo(userProfile);
					screen.hideLoadingBar();
				} else {
					screen.hideLoadingBar();
					screen.showAlertDialog(LanguageManager.getInstance().getString("general_error_message"));
				}
			}

			@Override
			public void onFailure(Call<ProfileInfoResponse> call, Throwable t) {
				screen.hideLoadingBar();
				screen.showAlertDialog(LanguageManager.getInstance().getString("general_network_error_message"));
			}
		});

	}

	public void setInterpreter(Interpreter interpreter) {
		this.interpreter = interpreter;
	}

	public void getS3AbsoluteUrl(String fileName) {
		HashMap<String, String> params = new HashMap<>();
		// Double quotes are stripped from the key, so a key that arrives wrapped in quotes is sent
		// without them.
		params.put("file_key", fileName.replace("\"", ""));
		Server.getInstance().getS3AbsoluteUrl(UserAuth.getAuthToken(screen.getContext()), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Unsuccessful responses are dropped without telling the screen, and errors
                    // are only printed.
                    if (response.isSuccessful()) {
                        screen.loadFile(response.body().getFileUrl());
                    }
                }, Throwable::printStackTrace);
	}

}
