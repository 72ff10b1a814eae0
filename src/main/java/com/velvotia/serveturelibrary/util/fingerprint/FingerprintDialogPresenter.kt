/*
 * Gates dialog display on the host activity's resumed state: onResume and onPause toggle a flag,
 * and show silently drops any dialog requested while paused.
 */
package com.velvotia.serveturelibrary.util.fingerprint

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Presents dialogs while taking the activity lifecycle into account.
 */
class FingerprintDialogPresenter(val context: FragmentActivity) {

  private var canShowDialogs = false

  fun onResume() {
    canShowDialogs = true
  }

  fun onPause() {
    canShowDialogs = false
  }

  fun show(dialogFragment: DialogFragment, tag: String? = null) {
    if (canShowDialogs) {
      dialogFragment.show(context.supportFragmentManager, tag)
    }
  }
}
