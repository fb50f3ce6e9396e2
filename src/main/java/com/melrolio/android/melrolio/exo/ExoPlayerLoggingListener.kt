/*
 * Logs each player callback it overrides together with its arguments; errors go to the error level
 * and everything else to debug. It changes no state and forwards nothing, so it can be registered
 * alongside the listeners that drive playback.
 */
package com.melrolio.android.melrolio.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.toxicbakery.logging.Arbor

/**
 * Player listener that only logs the player events, for debugging.
 */
class ExoPlayerLoggingListener : Player.EventListener {

	override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
		// Copies the groups into a list by index so the log line shows each element's string form
		// rather than the array object.
		val trackGroupItems = (0 until trackGroups.length).map { trackGroups.get(it) }.toList()
		val trackSelectionItems = (0 until trackSelections.length).map { trackSelections.get(it) }.toList()
		Arbor.d("onTracksChanged trackGroupItems=$trackGroupItems trackSelectionItems=$trackSelectionItems")
	}

	override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
		Arbor.d("onPlaybackParametersChanged pitch=${playbackParameters.pitch} speed=${playbackParameters.speed}")
	}

	override fun onLoadingChanged(isLoading: Boolean) {
		Arbor.d("onLoadingChanged isLoading=$isLoading")
	}

	/**
	 * The reason is logged as its raw integer code, not a name.
	 */
	override fun onPositionDiscontinuity(reason: Int) {
		Arbor.d("onPositionDiscontinuity reason=$reason")
	}

	override fun onRepeatModeChanged(repeatMode: Int) {
		Arbor.d("onRepeatModeChanged repeatMode=$repeatMode")
	}

	override fun onPlayerError(error: ExoPlaybackException) {
		// Logs only the error type and renderer index, not the message or cause.
		Arbor.e("onPlayerError type=${error.type} rendererIndex=${error.rendererIndex}")
	}

	override fun onSeekProcessed() {
		Arbor.d("onSeekProcessed")
	}

	override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
		Arbor.d("onShuffleModeEnabledChanged shuffleModeEnabled=$shuffleModeEnabled")
	}

	override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
		// Reports the raw state integer; unlike the error event listener, it triggers no play or
		// pause callbacks.
		Arbor.d("onPlayerStateChanged playWhenReady=$playWhenReady playbackState=$playbackState")
	}
}
