/*
 * Shows web content in an activity that slides up over the current screen, loading either a url or
 * an html snippet taken from intent extras, and slides back down on close. A chrome client answers
 * page file inputs by letting the user pick a file or take a picture. The pending WebView callback
 * waits in a field until onActivityResult routes the result back by request code. A web client
 * shows a progress bar while pages load and sends pdf links to outside viewer apps. During
 * onboarding it decides per app name whether a link stays in the WebView; for html snippets a
 * subclass keeps the WebView hidden, submits the snippet's first form and then shows the page that
 * results.
 */
package com.velvotia.serveturelibrary.provider.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.isHtml

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Activity that loads a url or an html snippet in a WebView shown over the current screen.
 */
class FlyoverWebViewActivity : AppCompatActivity() {
    /**
     * Absolute path of the photo file made by createImageFile; onActivityResult reads it to build
     * the uri handed back to the page after the camera returns.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Pending callback from the legacy chooser path; a new request overwrites it, and it is set to
     * null once answered or when the dialog is cancelled.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Pending callback from onShowFileChooser; the camera result is also delivered through this
     * field, not the legacy one.
     */
    private var mUploadMessageForAndroid5: ValueCallback<Array<Uri>>? = null
    /**
     * The three request codes 1, 2 and 4000 are distinct so onActivityResult can tell which launch
     * a result belongs to.
     */
    private val REQUEST_TAKE_PHOTO = 4000
    val FILECHOOSER_RESULTCODE = 1
    val FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2
    val items = arrayOf("Select from Files", "Take picture")

    /**
     * Called when the activity is created. This sets up the WebView and loads the url from the Intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // Plays the slide animations as this activity opens; onBackPressed plays them again on
        // close.
        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_down
        )
        setContentView(R.layout.activity_flyover_webview)

        // configure the WebView
        val wv_content: WebView? = findViewById(R.id.wv_content)
        // Starts with the plain client; it is swapped for SubmitFormWebViewClient below when an
        // html snippet is passed.
        wv_content?.webViewClient = FlyoverWebViewClient()

        wv_content?.settings?.allowFileAccess = true
        wv_content?.settings?.allowContentAccess = true
        wv_content?.settings?.javaScriptEnabled = true

        // Pages loaded from file urls may not read other file urls or other origins, even though
        // file and content access are allowed above.
        wv_content?.settings?.allowFileAccessFromFileURLs = false
        wv_content?.settings?.allowUniversalAccessFromFileURLs = false

        wv_content?.webChromeClient = getChromeClient()
        // Enables DOM storage and lets scripts open windows; setting JavaScript again repeats the
        // earlier assignment.
        wv_content?.settings?.apply {
            setDomStorageEnabled(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            setJavaScriptEnabled(true)
        }

        // With no intent the activity finishes at once; otherwise each extra is checked on its
        // own, so one intent may carry a url, a snippet and a title together.
        intent?.also { intent ->

            // check if URL or HTML snippet value was provided in intent
            if (intent.hasExtra("action_url")) {
                val actionUrl = intent.getStringExtra("action_url")
                if (actionUrl != null) {
                    wv_content?.loadUrl(actionUrl)
                }
            }

            if (intent.hasExtra("action_html")) {
                // The client must be in place before the snippet loads so its onPageStarted and
                // onPageFinished catch that load. When both extras are present, this load comes
                // after loadUrl and supersedes it.
                wv_content?.webViewClient = SubmitFormWebViewClient()
                wv_content?.settings?.apply {
                    setDomStorageEnabled(true)
                    setJavaScriptCanOpenWindowsAutomatically(true)
                    setJavaScriptEnabled(true)
                }
                val html = intent.getStringExtra("action_html")
                if (html != null) {
                    // With a null base url the WebView reports this page as about:blank, which is
                    // the url SubmitFormWebViewClient waits for before submitting the form.
                    wv_content?.loadDataWithBaseURL(null, html, MIME_TYPE, ENCODING, null)
                }
            }

            if (intent.hasExtra("flyover_webview_title")) {
                val tv_title: TextView? = findViewById(R.id.tv_title)
                tv_title?.text = intent.getStringExtra("flyover_webview_title")
            }


        } ?: run {
            finish()
        }

        val btn_close: ImageButton? = findViewById(R.id.btn_close)
        // The close button goes through onBackPressed so it gets the same slide-out animation as
        // the back key.
        btn_close?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Create a WebChromeClient instance to use to handle upload requests
     * from the WebView.
     */
    private fun getChromeClient(): WebChromeClient {
        // The legacy overloads and onShowFileChooser store different callback types, so two
        // chooser implementations and two pending fields exist side by side.
        return object : WebChromeClient() {
            // Legacy file chooser callbacks
            fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?) {
                openFileChooserImpl(uploadMsg)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri?>) {
                openFileChooserImpl(uploadMsg)
            }

            /**
             * Each legacy overload ignores the accept type and capture hints and only passes the
             * callback on.
             */
            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri?>,
                acceptType: String?,
                capture: String?
            ) {
                openFileChooserImpl(uploadMsg)
            }

            // For Android 5.0
            override fun onShowFileChooser(
                webView: WebView,
                uploadMsg: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true tells the WebView that the result will come later through
                // uploadMsg; the chooser params are not used.
                openFileChooserImplForAndroid5(uploadMsg)
                return true
            }
        }
    }

    // For Android 5.0
    private fun openFileChooserImplForAndroid5(uploadMsg: ValueCallback<Array<Uri>>) {
        // Kept so onActivityResult or the cancel listener can answer the page later.
        mUploadMessageForAndroid5 = uploadMsg
        AlertDialog.Builder(this)
            .setItems(items) { di, i ->
                if (items[i] == items[0]) {
                    // Index 0 of items opens a chooser for any openable file type; index 1 starts
                    // the camera instead.
                    val takePhotoIntent = Intent(Intent.ACTION_GET_CONTENT)
                    takePhotoIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    takePhotoIntent.type = "*/*"
                    val chooser = Intent(Intent.ACTION_CHOOSER)
                    chooser.putExtra(Intent.EXTRA_INTENT, takePhotoIntent)
                    chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser")
                    // Code 2 makes onActivityResult answer the array-based callback.
                    startActivityForResult(chooser, FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
                } else if (items[i] == items[1]) {
                    dispatchTakePictureIntent()
                }
                di.dismiss()
            }
            .setOnCancelListener { di ->
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
                // The empty array above answers the page when the dialog is dismissed without a
                // choice; clearing the field keeps a later result from reaching a finished
                // request.
                mUploadMessageForAndroid5 = null
                di.dismiss()
            }.show()
    }

    private fun openFileChooserImpl(uploadMsg: ValueCallback<Uri?>) {
        // Legacy requests use code 1, so their result goes to this single-uri callback.
        mUploadMessage = uploadMsg
        AlertDialog.Builder(this)
            .setItems(items) { di, i ->
                if (items[i] == items[0]) {
                    val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    contentSelectionIntent.type = "*/*"
                    startActivityForResult(
                        Intent.createChooser(contentSelectionIntent, "File Chooser"),
                        FILECHOOSER_RESULTCODE
                    )
                } else if (items[i] == items[1]) {
                    dispatchTakePictureIntent()
                }
                di.dismiss()
            }
            .setOnCancelListener { di ->
                mUploadMessage = null
                // On cancel the field is only cleared; no value is sent to the callback.
                di.dismiss()
            }.show()
    }

    private fun dispatchTakePictureIntent() {
        // The camera is started only when some activity can handle the capture intent; otherwise
        // the tap does nothing.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoURI: Uri? = null
            try {
                // If file creation throws IOException, photoURI stays null and the camera is still
                // launched with a null output extra.
                val photo = createImageFile()
                // The camera app writes through the app's FileProvider; it can't open a file:// path here.
                photoURI = FileProvider.getUriForFile(this, packageName, photo)
            } catch (e: IOException) {
                // Error occurred while creating the File
                e.printStackTrace()
            }
            // The camera app writes the full image to this uri rather than returning a thumbnail
            // in the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The prefix has the form JPEG_yyyyMMdd_HHmmss_; createTempFile appends a generated number
        // and .jpg, so two photos taken in the same second still get distinct files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // Photos go to the app's private files directory, which is why they are shared through
        // FileProvider.
        val storageDir = filesDir
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */)
        // Stored before returning so the result handler can find the file after the camera
        // activity ends.
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results are routed by request code; each branch returns early if no callback is pending.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) {
                return
            }
            // Only a successful result with data yields a uri; a cancelled pick sends null to the
            // legacy callback.
            val result: Uri? = if (intent != null && resultCode == RESULT_OK) intent.data else null
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 == null) {
                return
            }
            // For example, RESULT_OK with a content uri sends a one-element array, while a cancel
            // sends an empty array so the page's file input is released.
            val results: Uri? = if (intent != null && resultCode == RESULT_OK) intent.data else null
            if (results != null) {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf(results))
            } else {
                mUploadMessageForAndroid5?.onReceiveValue(arrayOf())
            }
            mUploadMessageForAndroid5 = null
        } else if (requestCode == REQUEST_TAKE_PHOTO && mCurrentPhotoPath != null) {
            // hand the taken photo to the WebView
            val imgFile = File(mCurrentPhotoPath!!)
            // The file uri is used for the media scan broadcast and again as the value given to
            // the page.
            val contentUri = Uri.fromFile(imgFile)
            val mediaScanIntent = Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                contentUri
            )
            // The broadcast is sent whatever the result code, so it also runs when the camera was
            // cancelled.
            sendBroadcast(mediaScanIntent)
            val result = Uri.fromFile(imgFile)
            // A successful capture sends the file uri; any other result code sends an empty array.
            mUploadMessageForAndroid5?.onReceiveValue(if (resultCode == RESULT_OK) arrayOf(result) else arrayOf())
            mUploadMessageForAndroid5 = null
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Overriding the onBackPressed method to include the slide out animation when
     * going back.
     */
    override fun onBackPressed() {
        // Calling overridePendingTransition right after finish applies the slide animation to the
        // closing activity.
        finish()
        overridePendingTransition(
            R.anim.slide_in_up,
            R.anim.slide_out_down
        )
    }

    /**
     * Inner class for handling the WebViewClient.
     */
    open inner class FlyoverWebViewClient : WebViewClient() {

        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }

        override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
            super.onUnhandledKeyEvent(view, event)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A pdf url is handed to an outside viewer and the progress bar is not shown for it;
            // every other page shows the bar until onPageFinished hides it.
            if (url != null && url.endsWith(".pdf")) {
                // users should have pdf reader installed
                openPdf(url)
            } else {
                val progressBar: ProgressBar? = findViewById(R.id.progress_bar)
                progressBar?.visibility = View.VISIBLE
            }
        }

        /**
         * String overload: returning true for a pdf stops the WebView from loading it after
         * openPdf hands it off; other urls load in place.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // return when pdf in the url.
            if (url != null && url.endsWith(".pdf")) {
                openPdf(url)
                return true
            }

            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val progressBar: ProgressBar? = findViewById(R.id.progress_bar)
            progressBar?.visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // The per-app rules below apply only when the intent carries is_onboarding set to
            // true; otherwise the base behaviour is used.
            if (intent.hasExtra("is_onboarding") && intent.getBooleanExtra("is_onboarding", false)) {

                // During onboarding, decide per app whether a link stays in the WebView or opens outside it
                val url : String? = request?.url?.toString()
                // The app name comes from the configured app id, so the same activity keeps
                // different links inside the WebView depending on which app hosts it.
                val appName = AppConfig.getAppName(Config.getInstance().appId)
                when (appName) {
                    AppName.staffmark -> {
                        val urlStrings = url?.split("/")
                        // Urls containing any of the three keyword constants, or passing isHtml,
                        // stay in the WebView; all others open outside it.
                        if (url != null && (
                                    url.contains(STAFFMARK_BASE_KEY_WORD_1) ||
                                            url.contains(STAFFMARK_BASE_KEY_WORD_2) ||
                                            url.contains(STAFFMARK_BASE_KEY_WORD_3) ||
                                            url.isHtml())){
                            // Returning false means that you are going to load this url in the webView itself
                            return false
                        }
                        else {
                            // Returning true after starting the viewer keeps the WebView on its
                            // current page.
                            openUrlInBrowser(request?.url.toString())
                            return true
                        }
                    }
                    AppName.kellynow -> {
                        // Checks run in order: the named medal page, then pdfs, then urls carrying
                        // compid, customerId and token together; any other url stays inside.
                        if (url != null) {
                            if (url.contains("establishing-the-armed-forces-service-medal")) {
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                return true
                            } else if (url.endsWith(".pdf")) {
                                // pdfs usually open in a reader
                                openPdf(url)
                                return true
                            } else if (url.contains("compid") && url.contains("customerId") && url.contains(
                                    "token"
                                )
                            ) {
                                // links carrying login parameters open outside the WebView
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                return true
                            }
                            // Returning false lets the WebView load the url itself.
                            return false
                        } else {
                            return false
                        }
                    }
                    else -> {
                        // The base WebResourceRequest version forwards to the string overload
                        // above, so the pdf check still applies to other app names.
                        return super.shouldOverrideUrlLoading(view, request)
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }


    /**
     * ActivityNotFoundException is not caught here, unlike in openPdf.
     */
    private fun openUrlInBrowser(url : String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    /** Hands a pdf link to a viewer app; with none installed, nothing opens. */
    private fun openPdf(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the WebView hidden while pages load, so the raw snippet is never seen and only the
     * page its form leads to appears.
     */
    inner class SubmitFormWebViewClient : FlyoverWebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Hides the view at the start of every load, including the form submission that
            // follows the snippet.
            val wv_content: WebView = findViewById(R.id.wv_content)
            wv_content.visibility = View.INVISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The snippet itself finishes as about:blank, so the first form on it is submitted;
            // the page that the submission loads finishes with a real url and is then made
            // visible.
            if (url == ABOUT_BLANK) {
                view?.evaluateJavascript(
                    SUBMIT_FORM_JS
                ) { }
            } else {
                val wv_content: WebView = findViewById(R.id.wv_content)
                wv_content.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Submits the first form element in the document; the empty callback on evaluateJavascript
         * discards its return value.
         */
        private const val SUBMIT_FORM_JS = "document.getElementsByTagName('form')[0].submit();"

        private const val ENCODING = "utf-8"

        private const val MIME_TYPE = "text/html"

        /**
         * Matches the url reported for content loaded with a null base url.
         */
        private const val ABOUT_BLANK = "about:blank"

        /**
         * Substrings that mark a url as one to keep inside the WebView during onboarding.
         */
        private const val STAFFMARK_BASE_KEY_WORD_1 = "hrx"
        private const val STAFFMARK_BASE_KEY_WORD_2 = "ct2"
        private const val STAFFMARK_BASE_KEY_WORD_3 = "partner-portal.example"
    }
}
