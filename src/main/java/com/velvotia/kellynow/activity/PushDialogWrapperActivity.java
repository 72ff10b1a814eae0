/*
 * Shows a push notification's title and message as an alert dialog over an otherwise empty
 * activity, then sends the user to the screen the notification points at. onCreate reads the
 * intent extras and parses request_id and job_instance from strings. getNotificationType then
 * picks either a plain OK dialog or the full dialog built by createDefaultDialog. That dialog's
 * button handlers hand off to showMainTab, startJobAcceptanceActivity, startJobDetailsActivity,
 * handleAcceptDecline or showFlyoverWebView. Each dialog's dismiss listener clears the shared
 * IsDisplay flag, and the activity finishes on dismiss unless the accept/decline fragment has
 * taken over, which the acceptDeclineShown field records.
 */
package com.velvotia.kellynow.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.SipApplication;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.provider.activity.JobAcceptanceActivity;
import com.velvotia.kellynow.provider.activity.ProviderJobDetailsActivity;
import com.velvotia.kellynow.requester.activity.MainActivity;
import com.velvotia.serveturelibrary.eventBus.EventBus;
import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.model.LinkedUserHandler;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ToggleMarketPlaceCallback;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.serveturelibrary.provider.fragment.AcceptDeclineFragment;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.UserAuth;
import com.velvotia.serveturelibrary.util.ViewUtil;

public class PushDialogWrapperActivity extends BaseActivity{

    /**
     * Result codes of getNotificationType, read only by the switch in onCreate.
     */
    private final int DEFAULT = 0;
    private final int NO_ACTIONS = 1;

    /**
     * Set just before the accept/decline fragment opens, so the default dialog's dismiss listener
     * leaves the activity running as the fragment's host.
     */
    private boolean acceptDeclineShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_dialog_wrapper);

		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
        String message = extras.getString("message");
        // getInt returns 0 for an absent key, so a missing current id is 0 and can never match a
        // parse-failed id of -1.
        int currentJobInstanceId = extras.getInt("current_job_instance_id");
        int currentRequestId = extras.getInt("current_request_id");
        boolean requeueFlag = extras.getBoolean("requeue_flag");
        String action = extras.getString("action");
        // Both ids stay -1 when the extra is missing or not a number, because Integer.valueOf
        // throws in either case and the catch only logs it.
        int request_id =-1;
        int job_instance = -1;
        try{
            request_id = Integer.valueOf(extras.getString("request_id"));
        }catch(Exception e){
            Log.e("Error: ",e.getMessage());
        }

        try {
            job_instance = Integer.valueOf(extras.getString("job_instance"));
        }catch(Exception e){
            Log.e("Error: ",e.getMessage());
        }
        int notificationType = getNotificationType(job_instance,currentJobInstanceId,request_id,currentRequestId,action);
        switch(notificationType) {
            case DEFAULT:
                createDefaultDialog(title,message,request_id,job_instance,requeueFlag,extras);
                break;
            case NO_ACTIONS:
                createNoActionDialog(title,message);
                break;
            // Any other code falls back to the full dialog.
            default:
                createDefaultDialog(title,message,request_id,job_instance,requeueFlag,extras);
                break;
        }
	}

    /**
     * Returns DEFAULT for the accepted and requeued actions whatever the ids; otherwise it returns
     * NO_ACTIONS when the notification's job instance or request equals the one the sender marked
     * as current. Example: action NEWJOB with job_instance 42 and currentJobInstanceId 42 gives
     * NO_ACTIONS, while the same with currentJobInstanceId 7 and request ids 5 and 9 gives
     * DEFAULT.
     */
    private int getNotificationType(int job_instance, int currentJobInstanceId, int request_id, int currentRequestId, String action){
        if( action!=null && (action.equals("ORDERACCEPTED") ||  action.equals("ORDERREQUEUED") || action.equals("SHIFTREQUEUED"))) {
            return DEFAULT;
        } else {
            if(job_instance == currentJobInstanceId || request_id == currentRequestId){
                return NO_ACTIONS;
            }
            return DEFAULT;
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the buttons from the ids and the action. Requests or jobs get navigation buttons,
	 * id-less partner alerts get a web-view button, and anything else gets just OK. It re-reads
	 * action from extras, and the button listeners capture these final locals.
	 */
	private void createDefaultDialog(String title, String message, int request_id, int job_instance, boolean requeueFlag, Bundle extras) {

        final String action = extras.getString("action");
        final String actionUrl = extras.getString("action_url");
        final String jobId = extras.getString("job_id");

        String viewButtonText = "View";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        if(request_id > 0 || job_instance > 0) {  // the notification refers to a request or job

            // Requeue notices for non-providers, and notices with a request but neither a job
            // instance nor a job_id, go to the main screen instead of a details screen.
            if( (requeueFlag && !UserAuth.isProvider(PushDialogWrapperActivity.this)
            || ((job_instance < 0 && jobId == null)))) {
                // Only these eight actions get a View button; any other action on this path leaves
                // only Close.
                if (action != null &&  (action.equals("ORDERACCEPTED") || action.equals("SHIFTSTARTED") ||  action.equals("SHIFTCOMPLETE") || action.equals("SHIFTREQUEUED") || action.equals("ORDERREQUEUED") || action.equals("SHIFTUPDATED") || action.equals("SHIFTCANCELLED") || action.equals("ORDERCANCELLED"))) {
                    builder.setPositiveButton(viewButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each branch passes showMainTab the same string it matched, so
                            // MainActivity receives the original action unchanged.
                            if (action.equals("ORDERACCEPTED")) {
                                showMainTab("ORDERACCEPTED");
                            }
                            else if(action.equals("SHIFTSTARTED")) {
                                showMainTab("SHIFTSTARTED");
                            }
                            else if(action.equals("SHIFTCOMPLETE")) {
                                showMainTab("SHIFTCOMPLETE");
                            }
                            else if(action.equals("SHIFTREQUEUED") ) {
                                showMainTab("SHIFTREQUEUED");
                            }
                            else if(action.equals("ORDERREQUEUED") ) {
                                showMainTab("ORDERREQUEUED");
                            }
                            else if(action.equals("SHIFTUPDATED") ) {
                                showMainTab("SHIFTUPDATED");
                            }
                            else if(action.equals("SHIFTCANCELLED") ) {
                                showMainTab("SHIFTCANCELLED");
                            }
                            else if(action.equals("ORDERCANCELLED") ) {
                                showMainTab("ORDERCANCELLED");
                            }
                        }
                    });
                }

                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            } else {
                // checkin_notification and the two cancellations are informational, so the
                // positive button reads Ok instead of View.
                if(extras.containsKey("action")){
                    if(extras.getString("action").equals("checkin_notification") || extras.getString("action").equals("SHIFTCANCELLED") || extras.getString("action").equals("ORDERCANCELLED")) {
                        viewButtonText = "Ok";
                    }
                }

                if(action != null) {
                    builder.setPositiveButton(viewButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NEWJOB opens the acceptance flow. The two cancellations and
                            // REMOVEINTEREST post tab changes on the shared EventBus, and shift
                            // start or complete go to the main screen. Anything unmatched opens
                            // job details.
                            if (action.equals("NEWJOB")) {
                                startJobAcceptanceActivity(getIntent().getExtras());
                            }else if(action.equals("SHIFTCANCELLED") ) {
                                ChangeTabEvent event = new ChangeTabEvent(1);
                                EventBus.Companion.getInstance().putChangeTabEvent(event);
                            }else if(action.equals("ORDERCANCELLED") ) {
                                ChangeTabEvent event = new ChangeTabEvent(1);
                                EventBus.Companion.getInstance().putChangeTabEvent(event);
                            }else if(action.equals("REMOVEINTEREST") ) {
                                ChangeTabEvent event = new ChangeTabEvent(0, 1, 1);
                                EventBus.Companion.getInstance().putChangeTabEvent(event);
                            }else if(action.equals("SHIFTSTARTED") ) {
                                showMainTab("SHIFTSTARTED");
                            }else if(action.equals("SHIFTCOMPLETE") ) {
                                showMainTab("SHIFTCOMPLETE");
                            } else if (Config.isAcceptDeclineEnabled() && action.equals("ORDERUPDATED") && extras.containsKey("changed_attributes")) {
                                // The flag must be set before dismiss, because dismissing runs the
                                // dismiss listener, which would otherwise finish the activity that
                                // hosts the fragment.
                                acceptDeclineShown = true;
                                dialog.dismiss();
                                handleAcceptDecline();
                            } else {
                                startJobDetailsActivity(getIntent().getExtras());
                            }
                            // Dismissing here fires the dismiss listener, which finishes this
                            // activity after the target screen has been started.
                            dialog.dismiss();
                        }
                    });

                    // The Ignore button is left off for the same informational actions that show
                    // Ok.
                    if(extras.containsKey("action") && !extras.getString("action").equals("checkin_notification") && !action.equals("SHIFTCANCELLED") && !action.equals("ORDERCANCELLED")) {
                        builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else { // no action
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } else {
            // Without ids, only a PARTNERALERT that carries an action_url gets View and Ignore;
            // View opens that URL in the flyover web view with an empty title.
            if(action != null && action.equals("PARTNERALERT") && actionUrl != null) {
                builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showFlyoverWebView(actionUrl, "");
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            } else { // no request or job id
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }

        // Both paths clear IsDisplay, but only the non-accept/decline path finishes here, because
        // handleAcceptDecline's callbacks finish the activity themselves.
        builder.setOnDismissListener(dialog -> {
            if (acceptDeclineShown) {
                SipApplication.putBoolValueWithKey("IsDisplay", false);
            } else {
                SipApplication.putBoolValueWithKey("IsDisplay", false);
                finish();
            }
        });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

    /**
     * Clears IsDisplay itself and shows the accept/decline fragment on top of this activity. It
     * re-checks the feature flag and simply finishes if the flag is off.
     */
    private void handleAcceptDecline() {
        SipApplication.putBoolValueWithKey("IsDisplay", false);
        if (Config.isAcceptDeclineEnabled()) {
            AcceptDeclineFragment acceptDeclineFragment = new AcceptDeclineFragment(
                    new AcceptDeclineFragment.OnActionListener() {
                        @Override
                        public void onDecline(Request request) {
                            // Declining first asks for confirmation. OK opens provider job details
                            // with declined set and finishes, while cancel does nothing and leaves
                            // this activity open.
                            ViewUtil.showAlertDialog(getContext(),
                                    new ViewUtil.DialogChoiceListener() {
                                        @Override
                                        public void onCancelClicked() {
                                        }

                                        @Override
                                        public void onOkClicked() {
                                            Intent activity = new Intent(PushDialogWrapperActivity.this, ProviderJobDetailsActivity.class);
                                            activity.putExtra("request", request);
                                            activity.putExtra("declined", true);
                                            startActivity(activity);
                                            finish();
                                        }
                                    }, LanguageManager.getInstance().getString(R.string.assignment_changed_decline_message),
                                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                                    LanguageManager.getInstance().getString(R.string.alert_popup_OK),
                                    LanguageManager.getInstance().getString(R.string.cancel_button));
                        }

                        @Override
                        public void onAccept(Request request) {
                            {
                                // Accepting opens provider job details with the request, then this
                                // activity finishes.
                                Intent activity = new Intent(PushDialogWrapperActivity.this, ProviderJobDetailsActivity.class);
                                activity.putExtra("request", request);
                                startActivity(activity);
                            }
                            finish();
                        }
                    });

            acceptDeclineFragment.show(getSupportFragmentManager(), "AcceptDeclineFragment");
        } else {
            finish();
        }
    }

    /**
     * Opens MainActivity with the action as its only extra; CLEAR_TOP closes any activities
     * stacked above an existing MainActivity in the task.
     */
    private void showMainTab(String action) {
		Intent intent = new Intent(PushDialogWrapperActivity.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("action",action);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
    }

    /**
     * Used when the notification concerns the job or request already marked current. It has one OK
     * button, and any dismissal finishes the activity.
     */
    private void createNoActionDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        builder.setOnDismissListener(dialog -> {
            SipApplication.putBoolValueWithKey("IsDisplay", false);
            finish();
        });
		AlertDialog dialog = builder.create();
		dialog.show();
    }

    /**
     * Switches the active marketplace first, and only on success fills the same extras as
     * startJobAcceptanceActivity and starts the intent; on error it shows the returned text as a
     * long toast.
     */
    private void handleToggleForAvionte(Intent intent,String marketplaceId, Bundle extras){
        // change the marketplace and pass into intent to show jobdetails
        LinkedUserHandler.INSTANCE.toggleWithMarketPlaceId(marketplaceId, PushDialogWrapperActivity.this, new ToggleMarketPlaceCallback() {
            @Override
            public void finished() {
                intent.putExtra("is_from_push", true);
                intent.putExtra("is_new_job", true);
                intent.putExtra("job_id", Integer.parseInt(extras.get("job_id").toString()));
                intent.putExtra("job_instance", Integer.parseInt(extras.get("job_instance").toString()));
                intent.putExtra(getString(R.string.interest_flag),(Boolean)extras.get(getString(R.string.interest_flag)));
                intent.putExtra(getString(R.string.applied),(Boolean)extras.get(getString(R.string.applied)));
                startActivity(intent);
            }

            @Override
            public void error(String s) {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Compares the notification's mkt_id with the selected marketplace's id. A mismatch, such as
     * mkt_id "12" against 7, goes through handleToggleForAvionte, while a match or no mkt_id
     * starts JobAcceptanceActivity directly.
     */
    private void startJobAcceptanceActivity(Bundle extras){
	    Intent intent = new Intent(PushDialogWrapperActivity.this, JobAcceptanceActivity.class);
        if(extras.containsKey("mkt_id")) {
            Log.d("MY_TAG", extras.get("mkt_id").toString() + " startJobAcceptanceActivity");
            String mrktplaceIdNotification = extras.getString("mkt_id");
            int mrktplaceIdUser = Config.getInstance().getSelectedMarketplace().market_place_id;
            if (Integer.parseInt(mrktplaceIdNotification) != mrktplaceIdUser) {
                handleToggleForAvionte(intent, mrktplaceIdNotification, extras);
            } else {
                intent.putExtra("is_from_push", true);
                intent.putExtra("is_new_job", true);
                // job_id and job_instance pass through toString before parsing, so the extras may
                // hold either strings or numbers. The flag keys are string resources, and their
                // values are cast to Boolean.
                intent.putExtra("job_id", Integer.parseInt(extras.get("job_id").toString()));
                intent.putExtra("job_instance", Integer.parseInt(extras.get("job_instance").toString()));
                intent.putExtra(getString(R.string.interest_flag), (Boolean) extras.get(getString(R.string.interest_flag)));
                intent.putExtra(getString(R.string.applied), (Boolean) extras.get(getString(R.string.applied)));
                startActivity(intent);
            }
        }else{
            intent.putExtra("is_from_push", true);
            intent.putExtra("is_new_job", true);
            intent.putExtra("job_id", Integer.parseInt(extras.get("job_id").toString()));
            intent.putExtra("job_instance", Integer.parseInt(extras.get("job_instance").toString()));
            intent.putExtra(getString(R.string.interest_flag),(Boolean)extras.get(getString(R.string.interest_flag)));
            intent.putExtra(getString(R.string.applied),(Boolean)extras.get(getString(R.string.applied)));
            startActivity(intent);
        }
    }

    private void startJobDetailsActivity(Bundle extras){

	    // reqId is 0 when the notification has no numeric request_id.
	    int reqId = 0;
	    // Only NumberFormatException is caught, which also covers a missing request_id, since
	    // Integer.valueOf(null) throws it.
	    try {
	        reqId = Integer.valueOf(extras.getString("request_id"));
	    } catch (NumberFormatException e) {
	        Log.e("Error: ", String.valueOf(e.getMessage()));
	    }

            // The user type picks the destination: 5 opens JobDetailsActivity, 1, 2 and 3 go to
            // MainActivity, and any other value opens ProviderJobDetailsActivity.
            int userRole = UserAuth.getUserType(PushDialogWrapperActivity.this);
            Intent intent;
            if(userRole == 5){
                intent = new Intent(PushDialogWrapperActivity.this, JobDetailsActivity.class);
            }else if(userRole == 3 || userRole == 1 || userRole == 2){
                intent = new Intent(PushDialogWrapperActivity.this, MainActivity.class); // these user types are sent back to the main screen
            }else {
                intent = new Intent(PushDialogWrapperActivity.this, ProviderJobDetailsActivity.class);
            }
            intent.putExtra("is_from_push", true);
            intent.putExtra("is_new_job", false);
            intent.putExtra("id_from_notification", reqId);
            intent.putExtra(getString(R.string.interest_flag),(Boolean)extras.get(getString(R.string.interest_flag)));
            intent.putExtra(getString(R.string.applied),(Boolean)extras.get(getString(R.string.applied)));
            if(extras.getString("action") != null && extras.getString("action").equals("checkin_notification")) {
                intent.putExtra("action", "checkin_notification");
            }
            // The request id is also set as the intent action string, so intents for different
            // requests are not equal under Intent.filterEquals.
            intent.setAction(String.valueOf(reqId));
            startActivity(intent);
    }

    /**
     * Opens the URL in FlyoverWebViewActivity with agentName as its title and slides it in from
     * below.
     */
    public void showFlyoverWebView(String actionUrl, String agentName) {
        Intent flyoverIntent = new Intent(PushDialogWrapperActivity.this, FlyoverWebViewActivity.class);
        flyoverIntent.putExtra("action_url", actionUrl);
        flyoverIntent.putExtra("flyover_webview_title", agentName);
        startActivity(flyoverIntent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
