/*
 * Reads the changed attributes and the shift id from the hosting activity's intent, fetches the
 * shift's details from the server, and fills in the shift text when they arrive. Both buttons stay
 * inert until that fetch has produced a Request. After that, each button dismisses the dialog and
 * passes the Request to the OnActionListener.
 */
package com.velvotia.serveturelibrary.provider.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.ServerModelRequest;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.ModelUtil;
import com.velvotia.serveturelibrary.util.UserAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A hired shift was changed (ORDERUPDATED push with "changed_attributes"): shows the shift and what
 * changed, and lets the worker keep it or decline it. Reads "request_id"
 * and "changed_attributes" from the hosting activity's intent.
 */
public class AcceptDeclineFragment extends DialogFragment {

    public interface OnActionListener {
        void onDecline(Request request);

        void onAccept(Request request);
    }

    private final OnActionListener listener;
    private Request request;
    /**
     * Set in onCreateDialog; the network callbacks check it for null before writing to it.
     */
    private TextView shiftText;

    public AcceptDeclineFragment(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the system re-creates the dialog (rotation, process restore). It has no listener
     * to answer, so it closes; the push dialog, shown again by its activity, opens a new one.
     */
    public AcceptDeclineFragment() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created instance has no listener, and both button handlers call the listener, so
        // the dialog closes at once.
        if (listener == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle extras = requireActivity().getIntent().getExtras();
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_accept_decline, null);
        shiftText = view.findViewById(R.id.accept_decline_shift);
        TextView changes = view.findViewById(R.id.accept_decline_changes);
        changes.setText(extras != null ? extras.getString("changed_attributes", "") : "");
        // The extra may arrive as a number or as a string, so parseId goes through toString. A
        // missing or unparsable id becomes -1 and is still passed to loadRequest.
        int requestId = extras != null ? parseId(extras.get("request_id")) : -1;
        loadRequest(requestId);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.assignment_changed_title)
                .setView(view)
                .setPositiveButton(R.string.accept_job_button, null)
                .setNegativeButton(R.string.decline_job_button, null)
                .create();
        // Listeners given to the builder would dismiss the dialog on every tap. Setting them on
        // the buttons once it is shown keeps the dialog open when a tap comes before the shift has
        // loaded, since both handlers then return early.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> accept());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (request == null) return;
                dismiss();
                listener.onDecline(request);
            });
        });
        return dialog;
    }

    private static int parseId(Object value) {
        try {
            // An Integer 42 and a String "42" both give 42. "abc" throws NumberFormatException and
            // gives -1.
            return value == null ? -1 : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void loadRequest(int requestId) {
        Server.getInstance().getRequestDetails(UserAuth.getAuthToken(requireContext()), ModelUtil.getMapBody(requestId)).enqueue(new Callback<ServerModelRequest>() {
            @Override
            public void onResponse(Call<ServerModelRequest> call, Response<ServerModelRequest> response) {
                // A failed status or an empty body leaves request null, so both buttons stay inert
                // and the shift text keeps its layout value.
                if (!response.isSuccessful() || response.body() == null || shiftText == null) return;
                request = response.body().createRequest();
                shiftText.setText(request.getJobPosition() + "\n" + request.getRequestDateString() + "  "
                        + request.getStartEndTimeString() + "\n" + request.getLocation());
            }

            @Override
            public void onFailure(Call<ServerModelRequest> call, Throwable t) {
                // After a network failure request stays null, so neither button acts.
                if (shiftText != null) shiftText.setText(R.string.general_network_error_message);
            }
        });
    }

    /**
     * Keeping the changed shift needs no answer to the backend.
     */
    private void accept() {
        if (request == null) return;
        dismiss();
        listener.onAccept(request);
    }
}
