package paystub.com.serveture.paystublibrary.ui.widget

import java.util.Locale

/**
 * An amount or a number of hours with two decimals, e.g. 1234.5 gives "1234.50".
 */
fun Double.formatTwoDecimals(): String = String.format(Locale.US, "%.2f", this)
