/*
 * Inflates layout activity_bold_taxstatement with no parent and finds its toolbar and list once,
 * when the binding is built. The constructor is private, so inflate is the only way to get one.
 */
package paystub.com.serveture.paystublibrary.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import paystub.com.serveture.paystublibrary.R

/**
 * The views of layout activity_bold_taxstatement, as view binding would give them.
 */
class ActivityBoldTaxstatementBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBoldTaxstatementBinding {
            return ActivityBoldTaxstatementBinding(inflater.inflate(R.layout.activity_bold_taxstatement, null, false))
        }
    }
}
