/*
 * Android helpers for loading images, showing text, formatting minute counts and dates, toggling
 * visibility, shaping drawables and reverse geocoding. The text setters share one rule: a null or
 * empty value shows "-" instead of the data. The three minute formatters split the same input into
 * whole hours (totalMinutes / 60) and a remainder (totalMinutes % 60) and differ only in padding
 * and layout. The geocoding helper runs the blocking lookup on a background dispatcher and
 * delivers its result on the main thread.
 */
package com.velvotia.serveturelibrary.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.velvotia.serveturelibrary.R
import com.squareup.picasso.Picasso
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.format.DateTimeFormat

/**
 * Null and empty URLs set the placeholder directly and never reach Picasso, whose load rejects an
 * empty path. For any other URL, Picasso shows the placeholder while the image downloads.
 */
fun ImageView.loadUrl(url: String?, @DrawableRes placeholderId: Int = R.drawable.general_img_placeholder) {
    when {
        url == null -> setImageResource(placeholderId)
        url.isEmpty() -> setImageResource(placeholderId)
        else -> Picasso.get()
            .load(url)
            .placeholder(placeholderId)
            .into(this)
    }
}

/**
 * True if any part of the string is a paired open/close tag, a self-closing tag, or a named entity
 * such as &amp;. DOTALL lets .* span newlines between tags.
 */
fun String.isHtml(): Boolean {
    val regex =
        "(<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)>.*</\\w+>)|(<\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/>)|(&[a-zA-Z][a-zA-Z0-9]+;)"
    val p: Pattern = Pattern.compile(regex, Pattern.DOTALL)
    val m = p.matcher(this)
    // find matches anywhere in the string, so "a <b>x</b> c" is true. An entity needs a letter
    // plus at least one more character before ';', so "&x;" is false and "&lt;" is true.
    return m.find()
}

/**
 * Null and empty text both show "-", so the view never appears blank.
 */
fun TextView.verifySetText(text: String?) {
    when {
        text == null -> setText("-")
        text.isNotEmpty() -> setText(text)
        else -> setText("-")
    }
}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun TextView.formatHoursAndMinutes(totalMinutes: Int?) {

    when {
        totalMinutes == null -> setText("-")
        else -> {
            // 125 gives remainder 5, padded to "05", and 125 / 60 = 2, so the view shows "2 hrs :
            // 05 mins". 120 gives "00", which becomes "0", so it shows "2 hrs : 0 mins". A
            // negative input such as -5 gives "0 hrs : -5 mins".
            val remainderMins = totalMinutes % 60
            var remainderMinsString = remainderMins.toString()
            if (remainderMinsString.length == 1)
                remainderMinsString = "0$remainderMinsString"
            if (remainderMinsString == "00")
                remainderMinsString = "0"

            setText("${(totalMinutes / 60)} hrs : $remainderMinsString mins")
        }
    }

}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun TextView.formatHoursAndMinutesShorter(totalMinutes: Int?) {

    when {
        totalMinutes == null -> setText("-")
        else -> {
            // Unlike the other two formatters, this one keeps the zero padding, so 120 shows "2:00
            // hrs" and 65 shows "1:05 hrs".
            val remainderMins = totalMinutes % 60
            var remainderMinsString = remainderMins.toString()
            if (remainderMinsString.length == 1)
                remainderMinsString = "0$remainderMinsString"

            setText("${(totalMinutes / 60)}:$remainderMinsString hrs")
        }
    }

}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun TextView.formatBreakHoursAndMinutes(totalMinutes: Int?) {

    when {
        totalMinutes == null -> setText("-")
        else -> {
            // 90 shows "1h:30m". 60 pads to "00", which is then cut to "0", so it shows "1h:0m".
            val remainderMins = totalMinutes % 60
            var remainderMinsString = remainderMins.toString()
            if (remainderMinsString.length == 1)
                remainderMinsString = "0$remainderMinsString"
            if (remainderMinsString == "00")
                remainderMinsString = "0"

            setText("${(totalMinutes / 60)}h:${remainderMinsString}m")
        }
    }

}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun TextView.formatDate(dateString: String, patternTo: String, patternFrom: String) {
    // The input is parsed with patternFrom and English month and day names, then rewritten with
    // patternTo. A dateString that does not fit patternFrom makes Joda throw
    // IllegalArgumentException.
    val dateTimeObj = DateTimeFormat.forPattern(patternFrom)
        .withLocale(Locale.ENGLISH)
        .parseDateTime(dateString)
    val str = dateTimeObj.toString(patternTo)
    setText(str)
}

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun TextView.setTextColorRes(@ColorRes color: Int) = setTextColor(context.getColorCompat(color))

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun Context.getColorCompat(@ColorRes color: Int): Int = ContextCompat.getColor(this, color)

@RequiresApi(Build.VERSION_CODES.KITKAT)
fun View.makeInVisible() {
    visibility = View.INVISIBLE
}


@RequiresApi(Build.VERSION_CODES.KITKAT)
fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun GradientDrawable.setCornerRadius(
    topLeft: Float = 0F,
    topRight: Float = 0F,
    bottomRight: Float = 0F,
    bottomLeft: Float = 0F
) {
    // cornerRadii takes eight values, an x and y radius for each corner, clockwise from top-left.
    // Each corner gets equal x and y. Corners left at the default 0 stay square.
    cornerRadii = floatArrayOf(
        topLeft, topLeft,
        topRight, topRight,
        bottomRight, bottomRight,
        bottomLeft, bottomLeft
    )
}

fun Geocoder.getFromLocationAsync(
    latitude: Double,
    longitude: Double,
    maxResults: Int,
    onSuccess: (List<Address>) -> Unit,
    onFailed: () -> Unit
) {
    // getFromLocation blocks, so it runs on Dispatchers.Default. The callbacks are re-posted to
    // Main so they can touch views.
    GlobalScope.launch (Dispatchers.Default) {
        try {
            val addresses = this@getFromLocationAsync.getFromLocation(latitude, longitude, maxResults)
            launch(Dispatchers.Main) {
                // A null or empty result counts as a failure. The caller gets either onSuccess
                // with a non-empty list or onFailed.
                if (addresses == null || addresses.isEmpty()) {
                    onFailed()
                } else {
                    onSuccess(addresses)
                }
            }
        } catch (e: Exception) {
            // Any exception from the lookup, such as an unavailable geocoding service, is reported
            // through onFailed on the main thread.
            launch(Dispatchers.Main) {
                onFailed()
            }
        }
    }
}

fun Boolean.asVisibility(): Int {
    // False maps to GONE rather than INVISIBLE, so the view also gives up its layout space.
    return if (this) View.VISIBLE else View.GONE
}
