/*
 * Static Android UI helpers: alert dialogs with one to three buttons, an input field or a list of
 * choices, loading dialogs, a popup anchored to a view, height animations for expanding and
 * collapsing, and formatters for dates, durations, money, masked numbers and unit conversions.
 * Most dialog helpers build with AlertDialog.Builder on the given context, wire the buttons to one
 * of the nested listener interfaces or to Runnables, and show the dialog at once.
 * createAlertDialog, createLoadingDialog, createLoadingDialogWithText and
 * createActionDialogWithMessage instead return an unshown dialog. The only field written after
 * class load is sAlertDialog, which showTempErrorDialog uses to keep a single error dialog on
 * screen. The time formatters share the millisecond constants, and minutesCountToTime calls
 * createCountTimeStringFromMinutes, which calls createTimeStringFromMillis.
 */
package com.velvotia.serveturelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.view.ListPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.threeten.bp.Duration;

public class ViewUtil {
    /**
     * Millisecond lengths used to pick the pattern in createTimeStringFromMillis. DAY_MS is
     * 86,400,000 and DAY_MS * 2 is 172,800,000, so both fit in an int.
     */
    private static int MINUTE_MS = 60000;
    private static int HOUR_MS = MINUTE_MS * 60;
    private static int DAY_MS = HOUR_MS * 24;

    /**
     * The most recently shown temp error dialog. It is read only to check whether that dialog is
     * still showing.
     */
    private static AlertDialog sAlertDialog;

    /**
     * Callbacks for showCancelJobOrderDialog. Exactly one is called for each button press.
     */
    public interface DialogCancelJobOrderListener {
        void onCancelShiftClicked();

        void onCancelAllShiftClicked();

        void onNoClicked();
    }

    /**
     * Callbacks for showThreeOptionDialog: first option on the positive button, second on the
     * negative, and no on the neutral.
     */
    public interface DialogThreeOptionListener {
        void onFirstOptionClicked();

        void onSecondOptionClicked();

        void onNoClicked();
    }

    /**
     * Callbacks for showAlertDialogWithInputField. The OK callback receives the field's text,
     * which may be empty unless input is required.
     */
    public interface DialogCommentListener {
        void onOkClickedWithComment(String comment);

        void onCancelClicked();
    }

    public interface DialogChoiceListener {
        void onOkClicked();

        void onCancelClicked();
    }

    public interface ChangePopupListener {
        void onCancelClicked();

        void onReplaceMeClicked();
    }

    public interface ContactPopupListener {
        void onCallClicked();

        void onTextClicked();
    }

    /**
     * The message is parsed as HTML, so tags such as <b> are rendered. Both callbacks are
     * optional, and a null listener still lets either button dismiss the dialog.
     */
    public static void showConfirmationMessage(String titleString, String message, String okText, String cancelText, DialogChoiceListener listener, Context context, Boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(okText, (dialog, which) -> {
            if (listener != null) listener.onOkClicked();
            dialog.dismiss();
        });

        builder.setNegativeButton(cancelText, (dialog, which) -> {
            if (listener != null) listener.onCancelClicked();
            dialog.dismiss();
        });

        builder.setTitle(titleString);

        // Html.fromHtml needs a non-null string, so a null message is replaced with fixed error
        // text.
        if (message == null){
            message = "Error: message is null.";
        }
        // The two-argument fromHtml exists only from API 24 (N). Older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            builder.setMessage(Html.fromHtml(message));
        }
        builder.setCancelable(cancelable);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The positive button cancels all shifts, the negative button cancels a single shift, and the
     * neutral button declines. Message handling matches showConfirmationMessage.
     */
    public static void showCancelJobOrderDialog(String titleString, String message, String cancelShiftText, String cancelAllShiftText, String no, DialogCancelJobOrderListener listener, Context context, Boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(cancelAllShiftText, (dialog, which) -> {
            if (listener != null) listener.onCancelAllShiftClicked();
            dialog.dismiss();
        });

        builder.setNeutralButton(no, (dialog, which) -> {
            if (listener != null) listener.onNoClicked();
            dialog.dismiss();
        });

        builder.setNegativeButton(cancelShiftText, (dialog, which) -> {
            if (listener != null) listener.onCancelShiftClicked();
            dialog.dismiss();
        });

        builder.setTitle(titleString);

        if (message == null) {
            message = "Error: message is null.";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            builder.setMessage(Html.fromHtml(message));
        }
        builder.setCancelable(cancelable);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same layout as showCancelJobOrderDialog, with the callbacks of DialogThreeOptionListener.
     */
    public static void showThreeOptionDialog(String titleString, String message, String firstOptionText, String secondOptionText, String no, DialogThreeOptionListener listener, Context context, Boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(firstOptionText, (dialog, which) -> {
            if (listener != null) listener.onFirstOptionClicked();
            dialog.dismiss();
        });

        builder.setNeutralButton(no, (dialog, which) -> {
            if (listener != null) listener.onNoClicked();

            dialog.dismiss();
        });

        builder.setNegativeButton(secondOptionText, (dialog, which) -> {
            if (listener != null) listener.onSecondOptionClicked();
            dialog.dismiss();
        });

        builder.setTitle(titleString);

        if (message == null) {
            message = "Error: message is null.";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            builder.setMessage(Html.fromHtml(message));
        }
        builder.setCancelable(cancelable);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * If requiresInput is true, OK stays open and shows a toast until the field holds at least one
     * character. Cancel always calls onCancelClicked when a listener is given, then dismisses.
     * With a null listener, OK never closes the dialog; only Cancel, or back when cancelable,
     * does.
     */
    public static void showAlertDialogWithInputField(String titleString, final String message, String okText, String cancelText, final DialogCommentListener listener, final Context context, Boolean cancelable, int inputType, String hint, final Boolean requiresInput) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Both buttons are created with null listeners. Their real click handlers are attached in
        // the show listener below, and those handlers replace AlertDialog's automatic
        // dismiss-on-click, so OK can keep the dialog open.
        final AlertDialog dialog = builder
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .create();
        dialog.setTitle(titleString);

        String newMessage = message;
        if (newMessage == null){
            newMessage = "Error: message is null.";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialog.setMessage(Html.fromHtml(newMessage, Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            dialog.setMessage(Html.fromHtml(newMessage));
        }

        // The EditText is wrapped in a FrameLayout so that its 50-pixel side margins take effect.
        // Those margins are raw pixels, not dp.
        final EditText text = new EditText(context);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 50;
        text.setLayoutParams(params);
        container.addView(text);
        text.setInputType(inputType);
        text.setHint(hint);
        // getButton returns the buttons only after the dialog is shown, which is why the handlers
        // are attached here and not at creation.
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                if (listener != null) {
                    if (requiresInput) {
                        if (text.getText().toString().isEmpty()) {
                            Toast.makeText(context, "Please fill the field.", Toast.LENGTH_LONG).show();
                        } else {
                            listener.onOkClickedWithComment(text.getText().toString());
                            dialog.dismiss();
                        }
                    } else {
                        listener.onOkClickedWithComment(text.getText().toString());
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, "Please fill the field.", Toast.LENGTH_LONG).show();
                }
            });

            Button button2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button2.setOnClickListener(view -> {
                if (listener != null) listener.onCancelClicked();
                dialog.dismiss();
            });
        });
        // setView must run before show so the field appears in the layout.
        dialog.setView(container);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * The options follow contactPreference: "call" gives only Call, "text" gives only Text, and
     * "both" or null gives both. Any other non-null value leaves the list empty, so only the title
     * and Cancel appear. The listener is called without a null check, so it must not be null.
     */
    public static void showContactPopupWindow(final View anchorView, final String providerName, @Nullable String contactPreference, final ContactPopupListener listener) {
        ArrayList<String> optionsArray = new ArrayList<>();
        if (contactPreference != null) {
            switch (contactPreference) {
                case "call":
                    optionsArray.add(LanguageManager.getInstance().getString(R.string.alert_popup_call));
                    break;
                case "text":
                    optionsArray.add(LanguageManager.getInstance().getString(R.string.registration_personal_text));
                    break;
                case "both":
                    optionsArray.add(LanguageManager.getInstance().getString(R.string.alert_popup_call));
                    optionsArray.add(LanguageManager.getInstance().getString(R.string.registration_personal_text));
                    break;
            }
        } else {
            optionsArray.add(LanguageManager.getInstance().getString(R.string.alert_popup_call));
            optionsArray.add(LanguageManager.getInstance().getString(R.string.registration_personal_text));
        }
        // This array is sized to match the list, so toArray fills it in place and does not
        // allocate a new one.
        String[] options = new String[optionsArray.size()];

        AlertDialog.Builder builder = new AlertDialog.Builder(anchorView.getContext());
        builder.setTitle("How would you like to contact " + providerName + "?");

        // The tapped row is identified by comparing its label with the localized Call string, and
        // any other label counts as Text. For example, with preference "text" the only row is
        // index 0, its label is not Call, and onTextClicked runs. A list-item tap also dismisses
        // the dialog.
        builder.setItems(optionsArray.toArray(options), (dialog, which) -> {
            if (optionsArray.get(which).equals(LanguageManager.getInstance().getString(R.string.alert_popup_call))) {
                listener.onCallClicked();
            } else {
                listener.onTextClicked();
            }
        });

        builder.setNegativeButton(LanguageManager.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a two-item list popup, Cancel and Replace Me, pinned to the screen's top-right edge.
     * The listener must not be null.
     */
    public static void showChangePopupWindow(View anchorView, final ChangePopupListener listener) {
        final ListPopupWindow listPopup = new ListPopupWindow(anchorView.getContext(), new String[]{"Cancel", "Replace Me"}, false);
        final PopupWindow popupWindow = new PopupWindow(listPopup);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a background drawable together let a tap outside the
        // popup or back dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(anchorView.getContext(), R.drawable.card_background));

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The x offset is 16dp from the right edge; at density 2 that is 32 pixels. The y offset
        // is the anchor's top on screen, so the popup opens level with the anchor.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, (int) (anchorView.getResources().getDisplayMetrics().density * 16f), location[1]);

        // The click listener is attached after the popup is shown, which still works because it is
        // set before any tap. Position 0 means Cancel and any other position means Replace Me.
        listPopup.setOnItemClickListener((view, position) -> {
            popupWindow.dismiss();
            if (position == 0) {
                listener.onCancelClicked();
            } else {
                listener.onReplaceMeClicked();
            }
        });
    }

    /**
     * Does nothing unless the context is an Activity that is not finishing, so no dialog is
     * attached to a closing window.
     */
    public static void showTempErrorDialog(Context context, String errorMessage) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        // This reduces to "no dialog stored, or the stored one is no longer showing". While an
        // error dialog is visible, further calls are dropped instead of stacking a second dialog.
        if (sAlertDialog != null && !sAlertDialog.isShowing() || sAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setNeutralButton("Ok", (dialog, which) -> dialog.dismiss());

            builder.setTitle("Error");
            builder.setMessage(errorMessage);

            AlertDialog alertDialog = builder.create();
            sAlertDialog = alertDialog;
            alertDialog.show();
        }
    }

    /**
     * All four showMessageDialog overloads share the Activity and isFinishing guard, and show a
     * plain dialog with one Ok button.
     */
    public static void showMessageDialog(Context context, String message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * okListener runs on Ok, and AlertDialog dismisses the dialog after it returns, so the
     * listener does not need to dismiss.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener okListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Ok", okListener);

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * dismissListener runs on every kind of dismissal, whether Ok, back or an outside tap, not
     * only on Ok.
     */
    public static void showMessageDialog(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        builder.setOnDismissListener(dismissListener);

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());
        builder.setTitle(title);

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The listener must not be null, because the dismiss listener calls it without a check. No
     * path calls onCancelClicked.
     */
    public static void showPermissionRationale(Context context, DialogChoiceListener listener, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
        });

        // Any dismissal, including the button, back or an outside tap, calls onOkClicked.
        builder.setOnDismissListener(dialog -> listener.onOkClicked());

        builder.setMessage(message);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Unlike showConfirmationMessage, both callbacks are called without a null check, so listener
     * is required.
     */
    public static void showAlertDialog(Context context, DialogChoiceListener listener, String message, String title, String okButtonText, String cancelButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton(okButtonText, (dialog, which) -> {
            listener.onOkClicked();

            dialog.dismiss();
        });

        builder.setNegativeButton(cancelButtonText, (dialog, which) -> {
            listener.onCancelClicked();
            dialog.dismiss();
        });

        builder.setMessage(message);
        builder.setTitle(title);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The remaining create methods return a dialog that has not been shown and cannot be
     * cancelled, so the caller must call show and later dismiss. Here the builder's message is
     * combined with the text loading layout.
     */
    public static AlertDialog createAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog_with_text);
        builder.setMessage(message);
        return builder.create();
    }

    public static AlertDialog createLoadingDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog);
        return builder.create();
    }

    public static AlertDialog createLoadingDialogWithText(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog_with_text);
        return builder.create();
    }

    public static AlertDialog createActionDialogWithMessage(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setView(R.layout.loading_dialog);
        return builder.create();
    }

    /**
     * Formats the instant in the device's default time zone and locale. The Calendar only carries
     * the instant; the formatter's zone decides the output. For example, 0 with "yyyy-MM-dd" gives
     * "1970-01-01" on a UTC device but "1969-12-31" at UTC-5.
     */
    public static String getDate(long timeStampMillis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampMillis);
        return formatter.format(calendar.getTime());
    }

    /**
     * Formats in GMT, so a timestamp that marks midnight UTC shows the same calendar date on every
     * device. For example, 0 with "yyyy-MM-dd" always gives "1970-01-01". The pattern uses the
     * default locale for names such as months.
     */
    public static String getDateIgnoreTime(long timeStampMillis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampMillis);
        return formatter.format(calendar.getTime());
    }

    /**
     * Inserts a comma after every three digits counted from the right, then prefixes the token.
     * Example: "$" and 1234567 give "$1,234,567".
     */
    public static String createMoneyString(String token, int amount) {
        String amountString = String.valueOf(amount);

        StringBuilder formattedString = new StringBuilder();

        for (int i = amountString.length() - 1, counter = 0; i >= 0; i--, counter++) {
            formattedString.insert(0, amountString.charAt(i));
            // The minus check stops a comma landing between the sign and the digits. Tracing
            // -123456: a comma goes before '3' at counter 2, then at counter 5 the preceding char
            // is '-', so no comma is added, and the result is "-123,456".
            if (counter % 3 == 2 && i > 0 && amountString.charAt(i - 1) != '-') {
                formattedString.insert(0, ",");
            }
        }

        formattedString.insert(0, token);

        return formattedString.toString();
    }

    /**
     * Depth-first search below root; root's own tag is not checked. A child's matching descendants
     * are added before the child itself. Tags are compared with equals, so only String tags equal
     * to tag match.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * Joins the names of the selected choices with ", ". An empty list or no selection gives "".
     * The separator is added only when the builder already holds text, so an empty first name is
     * followed directly by the next name, without a comma.
     */
    public static String createCommaSeparatedString(List<ListChoice> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (ListChoice listChoice : list) {
            if (listChoice.isSelected()) {
                if (stringBuilder.length() > 0) stringBuilder.append(", ");
                stringBuilder.append(listChoice.getName());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A null array gives "". A null element is appended as the text "null".
     */
    public static String createCommaSeparatedString(String[] array) {
        if (array == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (String name : array) {
            if (stringBuilder.length() > 0) stringBuilder.append(", ");
            stringBuilder.append(name);
        }
        return stringBuilder.toString();
    }

    /**
     * Despite the name, this shows the dialog instead of returning it. Settings opens the system
     * app-details screen for this package, where notifications can be enabled. There is no
     * negative button, so closing without Settings relies on back or an outside tap.
     */
    public static void createNotificationsTurnedOffAlertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setPositiveButton("Settings", (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
            dialog.dismiss();
        });

        builder.setTitle("Notifications disabled");
        builder.setMessage("Please enable notifications for this app.");

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Splits the absolute value into days, hours, minutes and seconds, keeping any sub-second part
     * out of the seconds. Minutes and seconds are shown only when both days and hours are zero.
     * Examples: 90,061,000 ms gives "1 day 1 hrs ", 125,000 gives "2 mins 5 secs", -45,000 gives
     * "-45 secs", and 0 gives "".
     */
    public static String createDurationStringFromMillis(long millis) {
        String durationString = "";

        boolean isNegative = millis < 0;
        Duration duration = Duration.ofMillis(Math.abs(millis));

        long days = duration.toDays();
        long hours = duration.minusDays(days).toHours();
        long minutes = duration.minusDays(days).minusHours(hours).toMinutes();
        long seconds = duration.minusDays(days).minusHours(hours).minusMinutes(minutes).toMillis() / 1000;

        if (isNegative) durationString += "-";

        // Only counts above one take the plural "days". Hours always use "hrs", even for 1.
        if (days != 0) durationString += days + (days > 1 ? " days " : " day ");
        if (hours != 0) durationString += hours + " hrs ";
        if (days == 0 && hours == 0 && minutes != 0) durationString += minutes + " mins ";
        if (days == 0 && hours == 0 && seconds != 0) durationString += seconds + " secs";

        return durationString;
    }

    /**
     * Formats the absolute value as a UTC date measured from the epoch, so the clock fields read
     * as elapsed time, then adds "-" for negative input. For example, 45,000 gives "45 secs",
     * 125,000 gives "00:02:05 mins", and 3,725,000 gives "01:02:05 hrs".
     */
    public static String createTimeStringFromMillis(long millis) {
        String returnString = "";

        boolean isNegative = millis < 0;

        millis = Math.abs(millis);

        String format;

        if (millis < MINUTE_MS) {
            format = "ss 'secs'";
        }else if (millis < HOUR_MS) {
            format = "HH:mm:ss 'mins'";
        } else if (millis < DAY_MS) {
            format = "HH:mm:ss 'hrs'";
        } else if (millis >= DAY_MS * 2) {
            format = "d 'days' HH 'hrs'";
        } else {
            format = "d 'day' HH 'hrs'";
        }

        // The UTC zone keeps the default zone's offset out of the hour field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For a day or more, one day is subtracted because "d" is the day of the month and starts
        // at 1. For example, 97,200,000 ms becomes 10,800,000, which is Jan 1 03:00, giving "1 day
        // 03 hrs". Since the day comes from a January date, the count tracks durations under 32
        // days.
        Date date = new Date(millis >= DAY_MS ? millis - DAY_MS : millis);

        returnString = simpleDateFormat.format(date);

        if (isNegative) {
            returnString = "-" + returnString;
        }

        return returnString;
    }

    /**
     * minutes * MINUTE_MS is computed in int before widening to long, so inputs above 35,791
     * minutes overflow.
     */
    public static String createCountTimeStringFromMinutes(int minutes) {
        return createTimeStringFromMillis(minutes * MINUTE_MS);
    }

    /**
     * Keeps the text before the first space. For example, 125 minutes gives "02:05:00 hrs", which
     * yields "02:05:00"; 0 yields "00"; and a day-length value such as 1,620 minutes yields just
     * "1".
     */
    public static String minutesCountToTime(int minutes) {
        return createCountTimeStringFromMinutes(minutes).split(" ")[0];
    }

    /**
     * A null positiveText or negativeText omits that button, and an empty or null title omits the
     * title. The dialog is dismissed before positiveRunnable runs.
     */
    public static void showBasicAlertDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        builder.setMessage(message);

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                dialog.dismiss();
                if (positiveRunnable != null) positiveRunnable.run();
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        builder.create().show();
    }

    /**
     * Exactly one runnable runs per dialog: the button's own runnable, or the negative one when
     * the dialog is dismissed any other way.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveText, String negativeText, Runnable positiveRunnable, Runnable negativeRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        builder.setMessage(message);
        // A one-element array gives the lambdas a mutable flag they can share, which a plain local
        // variable cannot provide. Each button sets the flag before dismiss, so the dismiss
        // listener below sees it and does not run negativeRunnable a second time.
        final boolean[] handled = {false};

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                handled[0] = true;
                dialog.dismiss();
                if (positiveRunnable != null) positiveRunnable.run();
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                handled[0] = true;
                dialog.dismiss();
                if (negativeRunnable != null) negativeRunnable.run();
            });
        }

        // This runs negativeRunnable when the dialog is dismissed without a button, such as by back.
        builder.setOnDismissListener(dialog -> {
            if (!handled[0] && negativeRunnable != null) negativeRunnable.run();
        });

        builder.create().show();
    }

    /**
     * Every character except the last three becomes "X". For example, "5551234" gives "XXXX234".
     * Strings of three or fewer characters come back unchanged. A null number throws.
     */
    public static String replaceNumberStringWithX(String number) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < number.length(); i++) {
            if (i < number.length() - 3) {
                stringBuilder.append("X");
            } else {
                stringBuilder.append(number.charAt(i));
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Examples: 90 gives "1 hr 30 mins", 60 gives "1 hr", 61 gives "1 hr 1 min", 30 gives "0 hrs
     * 30 mins", and 120 gives "2 hrs". Only exactly one hour drops the "s".
     */
    public static String getDurationValue( int minutes ) {
        StringBuilder builder = new StringBuilder();
        int hours = minutes / 60;
        builder.append( hours );
        builder.append( " hr" );
        int remainderOfHour = minutes%60;
        if ( hours!=1 ) {
            builder.append( "s" );
        }
        if ( remainderOfHour!=0 ) {
            builder.append( " "+remainderOfHour+" min");
        }
        if ( remainderOfHour>1 ) {
            builder.append( "s" );
        }

        return builder.toString();
    }

    /**
     * Measures the view's natural height at its parent's current width, then animates the layout
     * height from 1 pixel up to that height. The view is made visible before the animation starts.
     */
    public static void expand(final View v) {

        if (v == null) return;

        // Without a View parent, the width is unconstrained, so wrapped text may measure to a
        // different height than it later lays out to.
        int widthSpec = v.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the fixed target,
                // so the view can resize later when its content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Animates the height from its last measured value down toward zero, then sets GONE on the
     * final frame. The layout height is left at the last animated value, which is why expand
     * measures again and does not rely on it.
     */
    public static void collapse(final View v) {

        if (v == null)return;;

        // This uses the height from the last measure pass, so a view that has never been laid out
        // reads 0 and the animation has zero duration.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static int convertSpToPixels(float sp, Context context) {
        // The result is truncated toward zero by the int cast. For example, 14sp at a scaled
        // density of 2.625 is 36.75, which becomes 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses densityDpi over the 160-dpi baseline. For example, 16dp at 480 dpi gives 16 * 3 = 48
     * pixels. The result is a float and is not rounded.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * The inverse of convertDpToPixel. For example, 48 pixels at 480 dpi gives 16dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Each element is parsed as a base-10 int, and the first non-numeric entry throws
     * NumberFormatException. A null array throws before any parsing.
     */
    public static int[] convertIntArray(String[] array) {
        int[] result = new int[array.length];

        for (int i = 0; i < array.length; i++) {
            result[i] = Integer.parseInt(array[i]);
        }

        return result;
    }
}
