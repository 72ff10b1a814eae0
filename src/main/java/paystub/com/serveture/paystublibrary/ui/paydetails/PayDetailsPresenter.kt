/*
 * Keeps the current PayCheck and, on request, either only ends loading for the STAFFMARK and
 * SPINDLE apps or fetches full paycheck details from Server and pushes them to the attached screen
 * on the main thread. All screen calls are null-safe, so nothing is shown unless attachScreen came
 * first.
 */
package paystub.com.serveture.paystublibrary.ui.paydetails

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import paystub.com.serveture.paystublibrary.network.Server
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.util.AppName
import paystub.com.serveture.paystublibrary.util.DataManager

class PayDetailsPresenter{
    var screen: IPayDetailsInterface? = null
    private var payCheck: PayCheck? = null
    fun attachScreen(screen: IPayDetailsInterface) {
        this.screen = screen
    }

    fun getDetails() {
        when(DataManager.getInstance().currentApp){
            AppName.STAFFMARK -> {
                screen?.hideLoading()
            }
            AppName.SPINDLE -> {
                screen?.hideLoading()
            }
            else -> getPayCheckInfo()
        }
    }

    fun setPayCheck(payCheck: PayCheck) {
        this.payCheck = payCheck
        screen?.showPayDetails(payCheck)
    }

    /**
     * Needs the employee id and a paycheck set through setPayCheck; either one being null makes
     * the !! throw when the request is built.
     */
    private fun getPayCheckInfo() {
        Observable.zip(
            listOf(
                Server.getInstance().getPaycheckDetails(
                    DataManager.getInstance().employeeId!!,
                    payCheck?.paycheckId!!)?.subscribeOn(Schedulers.io())
            )
            , { it }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                screen?.let { screen ->
                    screen.hideLoading()
                    // Built from the paycheck held before the fetch, so a checkNumber of 1042
                    // gives Ref #1042 on the fetched copy, which then becomes the held paycheck.
                    val description = "Ref #${payCheck!!.checkNumber}"
                    val check = it[0] as PayCheck
                    check.description = description
                    payCheck = check
                    screen.showPayDetails(check)
                }
            }, {
                screen?.hideLoading()
                screen?.showError()
                (it as java.lang.Throwable).printStackTrace()
            })
    }

}
