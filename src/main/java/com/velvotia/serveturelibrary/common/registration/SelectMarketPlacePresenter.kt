/*
 * Loads the configuration for a chosen marketplace before registration continues.
 * handleMarketplaceSelected stores the choice in the shared Config singleton, then sends two
 * server requests in parallel and waits for both. If both responses succeed with bodies, they are
 * saved back into Config and the screen is told to open registration; otherwise the screen shows a
 * network error alert and the error is recorded to Crashlytics. Subscriptions are held in
 * disposables and cleared when the screen detaches.
 */
package com.velvotia.serveturelibrary.common.registration

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.LanguageManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Presenter for [ISelectMarketPlaceScreen]
 */
class SelectMarketPlacePresenter(screen: ISelectMarketPlaceScreen?) :
    Presenter<ISelectMarketPlaceScreen, Void?>(screen, null) {

    /*
    A disposable instance, can hold different disposables and dispose them as needed (we dispose on the detach method)
     */
    var disposables: CompositeDisposable? = CompositeDisposable()


    override fun detachScreen() {
        super.detachScreen()
        // clear() disposes pending requests but keeps the container usable, so a later selection
        // can still add new subscriptions.
        disposables?.clear()
    }

    /**
     * Once we have the marketplace, we get the selected marketplace configuration to continue with the registration process
     */
    private fun getSelectedMarketplaceConfigData() {
        screen?.showLoadingBar()

        // Both requests share these parameters; the marketplace ID is read from Config, so
        // handleMarketplaceSelected must set it first.
        val params = HashMap<String, String>()
        params["market_place_id"] = "" + Config.getInstance().selectedMarketplace.getID()
        params["app_token"] = Config.getInstance().apiToken

        val requests = ArrayList<Observable<*>>()

        val server = Server.getInstance()
        requests.add(server.rxGetInitialData(params))
        requests.add(server.rxGetInitialAttributes(params))

        // zip emits once, after both requests have produced a response, passing them as an array
        // in list order; an error from either request goes straight to the error callback.
        val requestsObservable: Observable<*> = Observable.zip(requests) { it }

        val disposable: Disposable = requestsObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    try {
                        screen?.hideLoadingBar()

                        // Index 0 is the initial data response and index 1 the attributes
                        // response, matching the order they were added to the list.
                        val responses: Array<*> = result as Array<*>
                        val initialDataResponse: Response<InitialDataResponse?> =
                            responses[0] as Response<InitialDataResponse?>
                        val initialAttributesResponse: Response<InitialAttributesResponse?> =
                            responses[1] as Response<InitialAttributesResponse?>

                        // A response with an unsuccessful status or a null body becomes a
                        // Throwable carrying the HTTP message; initial data is checked before
                        // attributes.
                        if (initialDataResponse.isSuccessful && initialDataResponse.body() != null) {
                            //We have what we need to continue
                            if (initialAttributesResponse.isSuccessful && initialAttributesResponse.body() != null) {

                                // Both bodies are stored only when both are valid, and only then
                                // does registration start.
                                Config.getInstance().selectedMarketplaceInitialDataResponse =
                                    initialDataResponse.body()

                                Config.getInstance().selectedMarketplaceInitialAttributesResponse =
                                    initialAttributesResponse.body()

                                screen?.startRegisterActivity()

                            } else {
                                throw Throwable(initialAttributesResponse.message())
                            }
                        } else {
                            throw Throwable(initialDataResponse.message())
                        }
                    } catch (throwable: Throwable) {
                        // Throwing from the success callback makes RxJava route the throwable to
                        // the error callback below, so HTTP failures get the same alert and
                        // Crashlytics report as network errors.
                        throw throwable
                    }
                },
                { throwable -> // catch any other error
                    screen?.hideLoadingBar()
                    screen?.showAlertDialog(
                        LanguageManager.getInstance()
                            .getString(R.string.general_network_error_message)
                    )
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                })
        disposables?.add(disposable)
    }

    /**
     * Invoked when a marketplace is selected
     */
    fun handleMarketplaceSelected(marketplace: Marketplace?) {
        // Must run before the fetch, which reads the marketplace ID back from Config.
        Config.getInstance().selectedMarketplace = marketplace
        getSelectedMarketplaceConfigData()
    }

}
