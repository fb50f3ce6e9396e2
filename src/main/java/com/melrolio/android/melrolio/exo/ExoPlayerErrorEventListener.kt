/*
 * Adapts ExoPlayer events to two app listeners: playback errors become typed ExoPlayerException
 * subclasses, and ready or ended state changes become play, pause or end callbacks. As a data
 * class, two instances are equal when they hold equal listeners.
 */
package com.melrolio.android.melrolio.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.toxicbakery.logging.Arbor

data class ExoPlayerErrorEventListener(
		private val exoPlayerErrorListener: ExoPlayerErrorListener,
		private val exoPlayerPlayListener: ExoPlayerPlayListener
) : Player.EventListener {

	companion object {
		private fun map(e: ExoPlaybackException): ExoPlayerException = when (e.type) {
			ExoPlaybackException.TYPE_SOURCE -> ExoPlayerException.ExoPlayerSourceException(e.cause)
			ExoPlaybackException.TYPE_RENDERER -> ExoPlayerException.ExoPlayerRendererException(e.cause)
			ExoPlaybackException.TYPE_UNEXPECTED -> ExoPlayerException.ExoPlayerUnexpectedException(e.cause)
			else -> throw Exception("Unknown player exception.", e.cause)
		}
	}

	override fun onPlayerError(error: ExoPlaybackException) {
		exoPlayerErrorListener.onPlayerException(map(error))
	}

	override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
		Arbor.d("playWhenReady: $playWhenReady |  playbackState: $playbackState")
		// Only READY and ENDED trigger callbacks; idle and buffering are ignored, e.g. READY with
		// playWhenReady false calls onPause.
		when (playbackState) {
			Player.STATE_READY -> when {
				playWhenReady -> exoPlayerPlayListener.onPlay()
				!playWhenReady -> exoPlayerPlayListener.onPause()
			}
			Player.STATE_ENDED -> exoPlayerPlayListener.onEnded()
		}
	}
}
