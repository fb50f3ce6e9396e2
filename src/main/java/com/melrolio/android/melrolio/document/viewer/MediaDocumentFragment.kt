/*
 * Plays one media item in an ExoPlayer that is built fresh for each fragment view. onViewCreated
 * creates the player with an adaptive track selector, attaches three listeners and restores the
 * error flag, auto-start and position from saved state. It then binds the player to the PlayerView
 * and asks the presenter to start, which leads to loadUrl preparing a progressive source over
 * OkHttp. onSaveInstanceState records the same three values, and onDestroyView detaches the
 * listeners and releases the player. The playbackError flag, set by onBackPressed, replaces the
 * player with an error text and keeps playback from auto-starting after a restore.
 */
package com.melrolio.android.melrolio.document.viewer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.exo.ExoPlayerErrorEventListener
import com.melrolio.android.melrolio.exo.ExoPlayerLoggingListener
import com.melrolio.android.melrolio.ui.mvp.MvpFragment
import com.melrolio.android.melrolio.presenter.document.MediaDocumentModule
import com.melrolio.android.melrolio.presenter.document.TestExoView as MediaDocumentPresenter
import com.melrolio.android.melrolio.presentation.browse.WebPageView
import com.melrolio.android.melrolio.util.bindFragmentView
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.instance

class MediaDocumentFragment : MvpFragment<WebPageView, MediaDocumentPresenter>(), WebPageView {
    private val exoPlayerView by bindFragmentView<PlayerView>(R.id.media_exo_player_view)
    private val playbackErrorTextView by bindFragmentView<TextView>(R.id.media_exo_player_error)
    private val playerEventListener = ExoPlayerLoggingListener()
    /**
     * Reads exoPlayer through its fragment reference, so it must only get events while the player
     * exists. That is why it is added after creation and removed before release.
     */
    private val playerListener = PlayerEventListener(this)

    override val presenter by instance<MediaDocumentPresenter>()

    /**
     * Both lateinit fields are assigned only in onViewCreated. Reading them earlier, for example
     * from onSaveInstanceState, throws UninitializedPropertyAccessException.
     */
    private lateinit var exoPlayerEventPresenterCallback: ExoPlayerErrorEventListener
    private lateinit var exoPlayer: SimpleExoPlayer

    /**
     * True if playback was terminated due to an error.
     */
    private var playbackError: Boolean = false

    override val emptyContext: DI.Module get() = MediaDocumentModule.getModule()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built once per view, with the presenter passed for both of its parameters.
        exoPlayerEventPresenterCallback = ExoPlayerErrorEventListener(presenter, presenter)

        // Listeners are attached before loadUrl prepares a source, so they see events from the
        // first load.
        exoPlayer = createExoPlayer().apply {
            addListener(playerEventListener)
            addListener(exoPlayerEventPresenterCallback)
            addListener(playerListener)
        }

        playbackErrorTextView.visibility = View.GONE

        // State is restored only when the fragment is recreated, and a first start keeps the
        // player's defaults.
        if (savedInstanceState != null) {
            playbackError = savedInstanceState.getBoolean(EXTRA_PLAYBACK_ERROR)
            exoPlayer.run {
                // An earlier error always wins. Saved error=true with auto-start=true gives false,
                // while error=false with auto-start=true gives true.
                playWhenReady = !this@MediaDocumentFragment.playbackError && savedInstanceState.getBoolean(EXTRA_AUTO_START_PLAYBACK)
                // The seek happens before prepare, and loadUrl keeps this position because it does
                // not reset it.
                seekTo(savedInstanceState.getLong(EXTRA_PLAYBACK_POSITION))
            }
        }
        exoPlayerView.player = exoPlayer
        // The presenter hands back the media's address and the HTTP client through loadUrl.
        presenter.playVideo()

        // Handle the case where playback was terminated due to an error after the activity restarts.
        if (playbackError) {
            // Reapplies the error view on the new view and sets the flag again.
            onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_view_media, container, false)
        return view
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_PLAYBACK_ERROR, playbackError)
        // isPlayerReady returns playWhenReady, so the saved flag is the user's play intent, not
        // whether the player had buffered.
        outState.putBoolean(EXTRA_AUTO_START_PLAYBACK, isPlayerReady())
        outState.putLong(EXTRA_PLAYBACK_POSITION, getPlaybackPosition())
    }

    /**
     * Does not navigate. It only marks the error, shows the error text and hides the player view.
     */
    override fun onBackPressed() {
        playbackError = true
        playbackErrorTextView.visibility = View.VISIBLE
        exoPlayerView.visibility = View.GONE
    }

    private fun createExoPlayer(): SimpleExoPlayer {
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        // The adaptive factory lets the selector choose among track variants of differing quality.
        val trackSelector = DefaultTrackSelector(requireContext(), adaptiveTrackSelectionFactory)
        return SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build()
    }

    private fun getPlaybackPosition() = exoPlayer.currentPosition

    private fun isPlayerReady() = exoPlayer.playWhenReady

    override fun loadUrl(client: OkHttpClient, url: String) {
        val mediaUri = Uri.parse(url)
        // Media requests go through the client the presenter supplied, so that client's
        // configuration applies to playback.
        val dataSourceFactory = OkHttpDataSourceFactory(client, "android-exoplayer-1.22.4269")
        // A progressive source reads a single media file rather than an adaptive streaming
        // manifest.
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri))

        // prepare starts loading immediately at the position restored in onViewCreated; whether
        // it plays then depends on playWhenReady as restored there.
        exoPlayer.prepare(mediaSource, false, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Listeners are removed before release, and the released player cannot be reused, so the
        // next view builds a new one.
        exoPlayer.removeListener(playerEventListener)
        exoPlayer.removeListener(exoPlayerEventPresenterCallback)
        exoPlayer.removeListener(playerListener)
        exoPlayer.release()
    }

    override fun getStartUri(): Uri {
        // Throws if the fragment was not created through newInstance.
        return arguments?.getParcelable<Uri>(EXTRA_DOCUMENT_URI) ?: throw Exception("Missing required $EXTRA_DOCUMENT_URI")
    }

    class PlayerEventListener(private val mediaDocumentFragment: MediaDocumentFragment) : Player.EventListener {
        /**
         * Runs on every player state change and checks for overshoot on each one.
         */
        override fun onPlayerStateChanged(isPlaying: Boolean, playbackState: Int) {
            com.toxicbakery.logging.Arbor.d("currentPosition: ${mediaDocumentFragment.exoPlayer.currentPosition}, duration: ${mediaDocumentFragment.exoPlayer.duration}")
            // Stop once the position has run past the end of the media
            if (mediaDocumentFragment.exoPlayer.duration > 0L && mediaDocumentFragment.exoPlayer.currentPosition > mediaDocumentFragment.exoPlayer.duration) {
                com.toxicbakery.logging.Arbor.v("Ending playback for finished video.")
                mediaDocumentFragment.exoPlayer.playWhenReady = false
            }
        }
    }

    companion object FACTORY {
        /**
         * Stores the URI under EXTRA_DOCUMENT_URI, the key getStartUri reads.
         */
        fun newInstance(uri: Uri): MediaDocumentFragment {
            return MediaDocumentFragment().apply {
                arguments = Bundle().apply { putParcelable(EXTRA_DOCUMENT_URI, uri) }
            }
        }
    }
}

/**
 * The first three keys are used only for saved instance state, while the document URI key travels
 * in the arguments.
 */
private const val EXTRA_AUTO_START_PLAYBACK = "EXTRA_AUTO_START_PLAYBACK"
private const val EXTRA_PLAYBACK_POSITION = "EXTRA_PLAYBACK_POSITION"
private const val EXTRA_PLAYBACK_ERROR = "EXTRA_PLAYBACK_ERROR"
private const val EXTRA_DOCUMENT_URI = "ARG_DOCUMENT_URI"
