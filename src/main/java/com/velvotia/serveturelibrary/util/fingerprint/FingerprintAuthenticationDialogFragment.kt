/*
 * Shows a plain dialog and listens for a fingerprint only while resumed. The caller sets the
 * callback, crypto object and stage before showing it. With any stage other than ENABLED, or below
 * Android M, the dialog waits only for Cancel. Each onResume starts a fresh scan with its own
 * CancellationSignal, and onPause cancels it, so leaving the screen stops the scan.
 */
package com.velvotia.serveturelibrary.util.fingerprint

import android.app.Dialog
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks for a fingerprint while shown and reports the outcome to the callback. The stage tells
 * whether the user has fingerprint sign-in switched on.
 */
class FingerprintAuthenticationDialogFragment : DialogFragment() {

  enum class Stage {
    ENABLED,
    DISABLED
  }

  interface FingerprintAuthenticationCallback {
    fun canceled()
    fun fingerprintAuthError()
    fun fingerprintAuthSuccess()
  }

  private var callback: FingerprintAuthenticationCallback? = null
  private var cryptoObject: FingerprintManager.CryptoObject? = null
  private var stage = Stage.DISABLED
  private var cancellationSignal: CancellationSignal? = null

  fun setFingerprintCallback(callback: FingerprintAuthenticationCallback) {
    this.callback = callback
  }

  fun setCryptoObject(cryptoObject: FingerprintManager.CryptoObject?) {
    this.cryptoObject = cryptoObject
  }

  fun setStage(stage: Stage) {
    this.stage = stage
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(requireContext())
      .setMessage("Touch the fingerprint sensor")
      .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.canceled() }
      .create()
  }

  override fun onResume() {
    super.onResume()
    if (stage != Stage.ENABLED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    // If the fingerprint service is missing, the cast yields null and the dialog stays up without
    // a scan.
    val manager = requireContext().getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager? ?: return
    val signal = CancellationSignal()
    cancellationSignal = signal
    manager.authenticate(cryptoObject, signal, 0, object : FingerprintManager.AuthenticationCallback() {
      override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        callback?.fingerprintAuthSuccess()
        // Dismisses with state loss allowed, because success can arrive after the activity has
        // saved its state.
        dismissAllowingStateLoss()
      }

      override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        // Cancelling from onPause also ends in an error callback. This check keeps that from
        // reaching the callback as a failed scan.
        if (signal.isCanceled) return
        callback?.fingerprintAuthError()
      }
    }, null)
  }

  override fun onPause() {
    super.onPause()
    cancellationSignal?.cancel()
    cancellationSignal = null
  }
}
