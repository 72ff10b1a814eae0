/*
 * Request parameters that pair an eRecruitId with a number of weeks.
 */
package paystub.com.serveture.paystublibrary.network.model.sm

class SMPayAndHoursParams(val eRecruitId: Long, val numberOfWeeks: Int)
