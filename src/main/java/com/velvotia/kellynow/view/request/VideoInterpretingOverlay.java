/*
 * Holds one button that hands the user off to an external video-interpreting app named by a fixed
 * package name. On a click it asks the package manager for that app's launch intent. If one
 * exists, the user must accept a confirmation dialog before the app starts. If not, the user is
 * sent to the app's store page through a market URI, and a device with no store app is caught, so
 * the click then does nothing instead of crashing.
 */
package com.velvotia.kellynow.view.request;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.velvotia.kellynow.R;

public class VideoInterpretingOverlay extends FrameLayout {

    public VideoInterpretingOverlay(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoInterpretingOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoInterpretingOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.video_interpreting_overlay, null);

        Button startVideoInterpreting = view.findViewById(R.id.video_interpreting_button);

        startVideoInterpreting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if the stratus edge app is installed
                String packageName = "com.odi.android";
                // Returns null when no package with that name is installed or it has no launcher
                // activity, and that null is what chooses the store branch.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);

                if (launchIntent != null) {
                    // App *is* installed
                    // Ask if they want to leave the app
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // The dialog text and button labels are fixed strings, unlike the
                    // LanguageManager lookups in the other overlays.
                    builder.setMessage("You are about to launch the Stratus Edge App and leave this one.");

                    builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Only the positive button launches the other app; the dialog is dismissed
                    // first so it does not stay open behind it.
                    builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // user chose to leave. pull up video interpreting app
                            dialog.dismiss();
                            // launchIntent is captured from the enclosing click handler, and the
                            // package manager's launch intent already carries
                            // FLAG_ACTIVITY_NEW_TASK.
                            getContext().startActivity(launchIntent);
                        }
                    });

                    AlertDialog dialog = builder.create();

                    dialog.show();
                } else {
                    // App is not installed
                    // take them to app page in play store
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The id parameter names the same package that was checked above, so the store
                    // page matches the app being launched.
                    intent.setData(Uri.parse("market://details?id=com.odi.android"));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No store app handles the market scheme on this device
                    }
                }
            }
        });

        // The inflated layout is added as this overlay's only child.
        addView(view);
    }
}
