package com.velvotia.serveturelibrary.provider.model

import com.google.gson.annotations.SerializedName

/**
 * The worker's paid shifts and their sums, as the earnings screen lists them.
 */
class EarningsTotals(val rows: List<EarningRow>) {
    val totalHours: Double = rows.sumOf { it.hours }
    val totalEarnings: Double = rows.sumOf { it.earnings }

    /** One completed shift as the backend pays it (get_earnings). */
    class EarningRow(@SerializedName("request_id") val requestID: Int, val jobTitle: String?, val requestDate: String?,
                     val hours: Double, val earnings: Double)
}
