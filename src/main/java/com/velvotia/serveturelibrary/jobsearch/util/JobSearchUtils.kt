/*
 * Groups two static helpers for screens: a gradient painted behind the status bar and hiding the
 * soft keyboard.
 */
package com.velvotia.serveturelibrary.jobsearch.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

class JobSearchUtils {
    companion object {

        /**
         * Paints the status bar area with a left-to-right gradient of the given colours.
         */
        @JvmStatic
        fun setStatusBarGradient(activity: Activity, vararg colors: Int) {
            val window = activity.window
            val background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            // The window must draw the system bar backgrounds itself. Only then does the
            // transparent status bar let the gradient set as the window background show through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.setBackgroundDrawable(background)
        }

        @JvmStatic
        fun hideKeyboard(view: View?, context: Context) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }
}
