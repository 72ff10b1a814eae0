package com.velvotia.serveturelibrary.jobsearch.util

import android.view.View
import io.reactivex.Completable

/**
 * Shows the view and animates its alpha to 1; completes when the animation ends.
 */
fun View.fadeIn(durationMs: Long): Completable = Completable.create { emitter ->
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(durationMs).withEndAction { emitter.onComplete() }
}

/**
 * Animates the view's alpha to 0 and then hides it; completes when the animation ends.
 */
fun View.fadeOut(durationMs: Long): Completable = Completable.create { emitter ->
    animate().alpha(0f).setDuration(durationMs).withEndAction {
        visibility = View.GONE
        emitter.onComplete()
    }
}
