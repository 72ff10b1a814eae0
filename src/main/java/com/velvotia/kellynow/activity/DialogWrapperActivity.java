/*
 * Hosts a one-off alert dialog in its own activity, so the dialog can be launched by an intent
 * rather than from an open screen. The dialog type extra picks what to show; only the job-complete
 * type has a dialog, and every way out of that dialog finishes this activity.
 */
package com.velvotia.kellynow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.velvotia.serveturelibrary.model.Request;

public class DialogWrapperActivity extends Activity {

    public static final String DIALOG_TYPE = "dialog_type";
    public static final int TYPE_JOB_COMPLETE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Request request = getIntent().getParcelableExtra("request");
        // A missing type reads as 0, which matches no case, so the activity opens with no dialog
        // and stays until closed.
        int type = getIntent().getIntExtra(DIALOG_TYPE, 0);
        if (type == TYPE_JOB_COMPLETE) {
            showRequestCompleted(this, request);
        }
    }

    private void showRequestCompleted(Context context, Request request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Session Completed");
        builder.setMessage("Your Session has Ended");

        String positiveText = "View ExternalJob";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The wrapper finishes before the details screen starts, so back from the
                        // details does not return to an empty wrapper.
                        dialog.dismiss();
                        Intent intent = new Intent(context, RequesterJobDetailsActivity.class);
                        intent.putExtra("request", request);
                        finish();
                        context.startActivity(intent);
                    }
                });

        String negativeText = "Cancel";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        // Back cancels the dialog without either button, so this listener is what closes the
        // wrapper in that case.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
