/*
 * A FrameLayout that inflates layout_list_row_header into itself from every constructor, so it can
 * be built from code or from XML. setData then fills the title and the value, and the value goes
 * through formatTwoDecimals.
 */
package paystub.com.serveture.paystublibrary.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import paystub.com.serveture.paystublibrary.R

class ListRowHeaderView : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * The layout is attached as this view's children, which is why setData can find title and
     * tvValue by id.
     */
    fun init(context: Context) {
        View.inflate(context, R.layout.layout_list_row_header, this)
    }

    fun setData(text: String, value: Double) {
        findViewById<TextView>(R.id.title).text = text
        findViewById<TextView>(R.id.tvValue).text = value.formatTwoDecimals()
    }

}
