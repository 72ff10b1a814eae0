package com.velvotia.serveturelibrary.requester.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.util.DataManager;

/**
 * Shown when a worker checks in away from the shift ("distance" meters, -1 unknown). With the
 * check-in GPS warning setting "WARNING" the worker may still check in (RESULT_OK); otherwise the
 * check in is refused and the screen only closes (RESULT_CANCELED).
 */
public class RangeConfirmationActivity extends AppCompatActivity {

    public static final String WARNING = "WARNING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_range_confirmation);
        double distance = getIntent().getDoubleExtra("distance", -1);
        Request request = getIntent().getParcelableExtra("request");
        boolean mayConfirm = mayCheckInOutOfRange();

        TextView message = findViewById(R.id.range_message);
        String place = request != null && request.getLocation() != null ? request.getLocation() : getString(R.string.range_the_shift);
        message.setText(distance < 0 ? getString(R.string.range_unknown_message, place)
                : getString(R.string.range_message, Math.round(distance), place));

        Button confirm = findViewById(R.id.range_confirm);
        confirm.setBackgroundColor(getIntent().getIntExtra("color", 0xFF1B5E9E));
        confirm.setVisibility(mayConfirm ? Button.VISIBLE : Button.GONE);
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.range_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    static boolean mayCheckInOutOfRange() {
        return DataManager.configInfo == null || WARNING.equalsIgnoreCase(DataManager.configInfo.getCheckinGpsWarning());
    }
}
