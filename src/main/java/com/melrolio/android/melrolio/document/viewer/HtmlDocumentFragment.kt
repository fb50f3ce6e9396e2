/*
 * Shows the document at the URI passed to newInstance in a WebView and keeps a splash image and
 * progress bar up until the page reports full progress. newInstance stores the URI in the
 * arguments, and onViewCreated reads it back through fileUri, configures the WebView and starts
 * the load. The WebChromeClient feeds each progress value into setLoadProgress, which swaps the
 * views at 100. On API 23 and above, scroll deltas go to documentFullscreenHelper, and both it and
 * the presenter are resolved through Kodein.
 */
package com.melrolio.android.melrolio.document.viewer

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.scroll.TouchListener as DocumentFullscreenHelper
import com.melrolio.android.melrolio.scroll.FullScreenModule
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.presenter.document.HtmlDocumentPresenter
import com.melrolio.android.melrolio.presenter.document.HtmlDocumentPresenterModules
import com.melrolio.android.melrolio.presentation.browse.DocumentLoaderView
import com.melrolio.android.melrolio.util.bindFragmentView
import com.melrolio.android.melrolio.util.clampInt
import org.kodein.di.DI
import org.kodein.di.instance

class HtmlDocumentFragment : MvpFragment<DocumentLoaderView, HtmlDocumentPresenter>(), DocumentLoaderView {
    private val progressBar by bindFragmentView<ProgressBar>(R.id.progress_bar)
    private val splashView by bindFragmentView<ImageView>(R.id.splash)
    private val webView by bindFragmentView<WebView>(R.id.web_view)

    private val documentFullscreenHelper by instance<DocumentFullscreenHelper>()
    override val presenter by instance<HtmlDocumentPresenter>()

    /**
     * A custom getter, so every read builds a fresh module object that imports both the presenter
     * and the full-screen modules.
     */
    override val emptyContext: DI.Module get() = DI.Module("HtmlDocumentFragmentModule") {
        import(HtmlDocumentPresenterModules.getModule())
        import(FullScreenModule.getModule())
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Progress arrives as a percentage, and setLoadProgress reveals the page when it reaches
        // 100.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                setLoadProgress(newProgress)
            }
        }
        val settings = webView.settings
        // Wide viewport with overview mode lays the page out at its declared width and then zooms
        // out to fit the screen.
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.displayZoomControls = false
        settings.setSupportZoom(true)
        // JavaScript is turned on, which is why the SetJavaScriptEnabled lint warning is
        // suppressed on this method.
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = true
        settings.loadsImagesAutomatically = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Rasterizes off-screen content ahead of scrolling at the cost of memory, and the
            // setting exists only from API 23.
            settings.offscreenPreRaster = true
        }
        // fileUri throws if the arguments lack the URI, so the fragment must be created through
        // newInstance.
        webView.loadUrl(fileUri.toString())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.setOnScrollChangeListener exists only from API 23, so on older devices the
            // helper gets no scroll events.
            webView.setOnScrollChangeListener { _, scrollX, scrollY, oldScrollX, oldScrollY ->
                documentFullscreenHelper.onScroll(scrollX, scrollY, oldScrollX, oldScrollY)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = R.layout.fragment_view_html
        return inflater.inflate(layout, container, false)
    }

    /**
     * Read from the arguments on every access rather than cached.
     */
    private val fileUri: Uri
        get() = arguments?.getParcelable<Uri>(ARG_FILE_URI) ?: throw Exception("Missing required file URI")

    private fun setLoadProgress(progress: Int) {
        // Progress callbacks can arrive when the fragment has no view, and the bound views cannot
        // be touched then.
        if (view == null) {
            return
        }
        // Loading finished: swap the splash and progress bar for the page
        if (progress == 100) {
            splashView.visibility = View.GONE
            progressBar.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
        // The value is forced into 0..100, so 120 becomes 100 and -5 becomes 0.
        progressBar.progress = clampInt(progress, 0, 100)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        /**
         * Stores the URI under ARG_FILE_URI, the same key fileUri reads.
         */
        fun newInstance(uri: Uri): HtmlDocumentFragment {
            return HtmlDocumentFragment().apply {
                arguments = Bundle().apply { putParcelable(ARG_FILE_URI, uri) }
            }
        }
    }
}

private const val ARG_FILE_URI = "ARG_FILE_URI"
