/*
 * Shows a provider's earnings as a list driven by an EarningsPresenter. onCreate sets up the
 * toolbar, whose back arrow defers to the presenter, and then asks the presenter to load earnings.
 * updateUI, the IEarningsScreen callback, builds an EarningsAdapter from the presenter's totals.
 * Tapping a row opens ProviderJobDetailsActivity for that row's request id.
 */
package com.velvotia.kellynow.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.serveturelibrary.provider.adapter.EarningsAdapter;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;
import com.velvotia.serveturelibrary.provider.presenter.EarningsPresenter;
import com.velvotia.serveturelibrary.provider.presenter.IEarningsScreen;

public class EarningsActivity extends BaseActivity implements IEarningsScreen {
    private RecyclerView recyclerView;
    private EarningsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earnings_activity);
        presenter = new EarningsPresenter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Earnings");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.navigateBack();
            }
        });
        // The list must be found before getEarnings is called, because updateUI uses it.
        recyclerView = findViewById(R.id.recycler_with_ab);

        presenter.getEarnings();
    }

    @Override
    public void updateUI() {
        // A new layout manager and adapter are set on every call, replacing any earlier list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new EarningsAdapter(presenter.createEarningTotals(), new EarningsAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(EarningsTotals.EarningRow earningRow) {
                int requestID = earningRow.getRequestID();
                Intent startSpecificJob = new Intent(EarningsActivity.this, ProviderJobDetailsActivity.class);
                startSpecificJob.putExtra("id_from_notification", requestID);
                // The request id travels under "id_from_notification" and is also set as the
                // action. This makes intents for different requests distinct under
                // Intent.filterEquals, which compares actions.
                startSpecificJob.setAction(String.valueOf(requestID));
                startActivity(startSpecificJob);
            }
        }));
    }

    @Override
    public void showLoadingBar() {
        // Both loading-bar callbacks throw on any call, so this screen never shows or hides a
        // loading bar.
        throw new UnsupportedOperationException();
    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }
}
