/*
 * Models the pay-and-hours answer as a list subclass, so the answer itself is iterated as pay
 * checks. The nested Amount type serves both taxes and employer-paid benefits, while Earning
 * carries only hours.
 */
package paystub.com.serveture.paystublibrary.network.model.sm

/**
 * The pay-and-hours answer: a JSON array with one entry per pay check.
 */
class SMPayAndHours : ArrayList<SMPayAndHours.PayCheck>() {

    class PayCheck {
        var checkNumber: String = ""
        var currentTotalGross: Double? = null
        var currentNetPay: Double? = null
        var checkDate: String = ""
        var employerPaidBenefits: List<Amount>? = null
        var taxes: List<Amount>? = null
        var earnings: List<Earning>? = null
    }

    class Amount {
        var description: String? = null
        var currentAmount: Double = 0.0
    }

    class Earning {
        var currentHours: Double = 0.0
    }
}
