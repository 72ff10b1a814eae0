/*
 * Lets a user pick a marketplace and then starts registration under it. Without a "brandCode"
 * extra, it lists the marketplaces from the default initial data, and a tap hands the chosen one
 * to SelectMarketPlacePresenter. With that extra, autoSelectMarketplace builds a Marketplace from
 * the brand's id and hands it to the presenter directly. The presenter calls back through
 * ISelectMarketPlaceScreen to toggle the loading bar and to start RegisterActivity for a result. A
 * successful registration is passed on to this screen's caller, and going back clears the
 * marketplace selection in Config.
 */
package com.velvotia.kellynow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.kellynow.accessories.BaseActivity;
import com.velvotia.kellynow.adapter.MarketplaceSelectorAdapter;
import com.velvotia.kellynow.provider.activity.registration.RegisterActivity;
import com.velvotia.serveturelibrary.common.registration.ISelectMarketPlaceScreen;
import com.velvotia.serveturelibrary.common.registration.SelectMarketPlacePresenter;
import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.serveturelibrary.util.Config;

import java.util.List;

/**
 * SelectMarketplaceActivity displays the list of current Marketplace options. This activity will then send the
 * user on to registration under their selected Marketplace.
 */
public class SelectMarketplaceActivity extends BaseActivity implements ISelectMarketPlaceScreen {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private List<Marketplace> marketplaces;
    private SelectMarketPlacePresenter presenter;
    /**
     * Becomes true only when a non-null "brandCode" extra is present; it decides whether
     * startRegisterActivity forwards the external job and the "autoNavigated" flag.
     */
    private boolean autoSelect = false;
    /**
     * Bundle from the "extraBundle" extra; it stays null when the extra is absent.
     */
    private Bundle externalJob;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new SelectMarketPlacePresenter(this);

        setContentView(R.layout.provider_register_select_marketplace);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Select Marketplace");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_white_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        progressBar = findViewById(R.id.load_progress);
        recyclerView = findViewById(R.id.marketplace_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (getIntent().hasExtra("brandCode") && getIntent().getStringExtra("brandCode") != null) {
            autoSelect = true;
            autoSelectMarketplace(getIntent().getStringExtra("brandCode"));
        } else {
            // Without a brand code the user chooses from the list instead.
            loadMarketplaceDate();
        }

        // Copies the "extraBundle" extra, if any, so the auto-select path can forward it to
        // registration.
        if(getIntent().getExtras() != null ){
            if(getIntent().getExtras().containsKey("extraBundle")){
                externalJob = getIntent().getExtras().getBundle("extraBundle");
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REGISTER_REQUEST_CODE is the code startRegisterActivity uses. A successful registration passes its data
        // on to this screen's caller.
        if (requestCode == RegisterActivity.REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the selected marketplace and its cached responses before leaving, so the choice
        // made here does not stay in Config.
        Config.getInstance().setSelectedMarketplace(null);
        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null);
        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null);

        super.onBackPressed();
    }

    private void loadMarketplaceDate() {
        // Reads the list from the default initial data response; when it is null no adapter is set
        // and the list stays empty.
        marketplaces = Config.getInstance().getDefaultInitialDataResponse().market_place_list;

        if (marketplaces != null) {
            MarketplaceSelectorAdapter marketplaceSelectorAdapter = new MarketplaceSelectorAdapter(this, marketplaces) {
                @Override
                public void onItemClick(int position) {
                    // Runs the adapter's own click handling before passing the marketplace at that
                    // position to the presenter.
                    super.onItemClick(position);
                    presenter.handleMarketplaceSelected(marketplaces.get(position));
                }
            };

            recyclerView.setAdapter(marketplaceSelectorAdapter);
        }
    }

    @Override
    public void hideLoadingBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The external job and the "autoNavigated" flag go to registration only on the auto-select
        // path.
        if(autoSelect) {
            intent.putExtra("extraBundle", externalJob );
            intent.putExtra("autoNavigated",true);
        }
        // Uses the request code that onActivityResult checks.
        startActivityForResult(intent, RegisterActivity.REGISTER_REQUEST_CODE);
    }

    private void autoSelectMarketplace(String brandCode) {
        // Auto-selection happens only when a brand id is known; otherwise nothing is selected and,
        // because the list was not loaded, the screen stays empty.
        if (Config.getInstance().getBrandId(this) != null) {
            int marketPlaceId = Config.getInstance().getMarketPlaceId(brandCode);
            Marketplace mp = new Marketplace(marketPlaceId);
            presenter.handleMarketplaceSelected(mp);
        }

    }
}
