/*
 * Draws a pay check as a summary card: each constructor inflates the card layout into this view,
 * and every later setData call looks up its children by id. setData turns the net pay, taxes and
 * adjustments into a three-slice donut chart and writes the same pay check's amounts into the
 * labels. It also sets a click listener that passes the pay check to the optional callback. The
 * showDetail flag switches between showing an arrow and showing a description line.
 */
package paystub.com.serveture.paystublibrary.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.DefaultValueFormatter

import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.network.model.PayCheck
import paystub.com.serveture.paystublibrary.ui.paylist.PayListAdapter

class ChartCardView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * The inflated children are attached to this view, so calling init again would add a second
     * copy of the layout.
     */
    fun init(context: Context) {
        View.inflate(context, R.layout.layout_chart_card_view, this)
    }

    /**
     * Slice order must match the color order below: net pay, taxes, adjustments. A null amount
     * becomes a zero slice.
     */
    fun setData(item: PayCheck, callback: PayListAdapter.OnItemClicked?, showDetail: Boolean) {
        val list = arrayListOf<PieEntry>()
        // The second argument is data attached to the entry, used here only as an index.
        list.add(PieEntry((item.netPay?.toFloat() ?: 0.0f), 0))
        list.add(PieEntry( (item.totalEmployeeTaxAmountWithheld?.toFloat() ?: 0.0f), 1))
        list.add(PieEntry( (item.totalAdjustmentAmountWithheld?.toFloat() ?: 0.0f), 2))

        val set = PieDataSet(list, "TITLE")
        // Each color goes to the slice at the same position. For example, net 800, taxes 150 and
        // adjustments 50 give slices of 80%, 15% and 5% of the ring.
        set.setColors(listOf(ContextCompat.getColor(context, R.color.take_home_green),ContextCompat.getColor(context, R.color.taxes_red), ContextCompat.getColor(context, R.color.mediumGray)))
        set.setDrawValues(false)
        val data = PieData(set)
        // Zero decimal places would show 812.4 as 812, but values only appear if drawing them is
        // turned on, and the line above turns it off.
        data.setValueFormatter(DefaultValueFormatter(0))
        findViewById<PieChart>(R.id.chart).data = data
        // With touch off, taps on the chart don't rotate it or highlight slices.
        findViewById<PieChart>(R.id.chart).setTouchEnabled(false)
        findViewById<PieChart>(R.id.chart).legend.isEnabled = false
        // An empty description replaces the chart's default description label.
        val description = Description()
        description.text = ""
        findViewById<PieChart>(R.id.chart).description = description
        // The hole radius is a percentage of the chart radius, so 80 leaves a thin ring.
        findViewById<PieChart>(R.id.chart).holeRadius = 80f



        // A null field sets null text, so the TextView shows empty.
        findViewById<TextView>(R.id.date).text = item.localCheckDate?.toString(context.getString(R.string.american_date_format))
        findViewById<TextView>(R.id.tv_gross_value).text = item.grossPay?.formatTwoDecimals()
        findViewById<TextView>(R.id.tv_taxes_value).text = item.totalEmployeeTaxAmountWithheld?.formatTwoDecimals()
        findViewById<TextView>(R.id.tv_take_home_value).text = item.netPay?.formatTwoDecimals()
        findViewById<TextView>(R.id.tv_other_value).text = item.totalAdjustmentAmountWithheld?.formatTwoDecimals()
        findViewById<TextView>(R.id.total_hours).text = item.totalHours?.formatTwoDecimals()

        // Each bind replaces the listener, so a recycled card reports only its latest item.
        setOnClickListener {
            callback?.onClicked(item)
        }

        if (showDetail) {
            // INVISIBLE keeps the arrow's space in the layout. card_info uses GONE when hidden, so
            // it takes up no space.
            findViewById<ImageView>(R.id.arrow).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.card_info).visibility = View.VISIBLE
            // When the description is null, card_info is cleared.
            if (item.description != null) {
                findViewById<TextView>(R.id.card_info).text = item.description
            } else {
                findViewById<TextView>(R.id.card_info).text = null
            }
        } else {
            findViewById<ImageView>(R.id.arrow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.card_info).visibility = View.GONE
        }
    }

}
