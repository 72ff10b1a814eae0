/*
 * Builds an alert dialog around a CountView preset with a minute count, and relays its two buttons
 * to one DialogInterface.OnClickListener with fixed which values. The count can come from setCount
 * before or after the dialog exists, or from the "count" argument, which wins in onCreateDialog
 * when present. The caller reads the chosen value back through getCountView after a click, so the
 * view must exist by then.
 */
package com.velvotia.serveturelibrary.provider.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.view.CountView;

/**
 * Asks a worker accepting an on-demand shift for the minutes until arrival (ETA). The listener
 * gets which = 0 for accept and 1 for cancel; the chosen minutes are read from getCountView().
 */
public class AlmostThereDialog extends DialogFragment {

    private DialogInterface.OnClickListener onClickListener;
    private CountView countView;
    /**
     * Holds a count set before onCreateDialog until the CountView is inflated.
     */
    private int count;

    public void setCount(int count) {
        this.count = count;
        // Before the dialog is built countView is null and only the field changes; onCreateDialog
        // applies the value later.
        if (countView != null) countView.setCount(count);
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CountView getCountView() {
        return countView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The argument overrides setCount only when the key is present. With no "count" key, the
        // current field value serves as the default.
        if (getArguments() != null) count = getArguments().getInt("count", count);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_almost_there, null);
        countView = view.findViewById(R.id.almost_there_count);
        countView.setCount(count);
        return new AlertDialog.Builder(requireContext())
                .setTitle(LanguageManager.getInstance().getString("almost_there_title"))
                .setView(view)
                .setPositiveButton(LanguageManager.getInstance().getString("accept_job_button"), (dialog, which) -> {
                    // The button's own which value is ignored; 0 and 1 are what the listener
                    // contract uses instead of the AlertDialog button constants.
                    if (onClickListener != null) onClickListener.onClick(dialog, 0);
                })
                .setNegativeButton(LanguageManager.getInstance().getString("alert_popup_cancel"), (dialog, which) -> {
                    if (onClickListener != null) onClickListener.onClick(dialog, 1);
                })
                .create();
    }
}
