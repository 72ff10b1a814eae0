/*
 * Shows a TextItem's text in tv_message after parsing it as HTML in legacy mode.
 * LinkMovementMethod is set so that links in that HTML respond to taps.
 */
package paystub.com.serveture.paystublibrary.ui.widget

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import paystub.com.serveture.paystublibrary.R
import paystub.com.serveture.paystublibrary.network.model.TextItem

class HeaderMessageItemView (view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: TextItem) {
        val view = itemView.findViewById<TextView>(R.id.tv_message)
        view.text = HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.movementMethod = LinkMovementMethod.getInstance()
    }

}
