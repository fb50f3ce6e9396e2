package com.melrolio.android.melrolio.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.toxicbakery.logging.a

/**
 * Player listener that only logs the player events, for debugging.
 */
class ExoPlayerLoggingListener : Player.EventListener {

	/**
	 * Copies both arrays into lists so the log line shows their items.
	 */
	override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
		val trackGroupItems = (0 until trackGroups.length).map { trackGroups.get(it) }.toList()
		val trackSelectionItems = (0 until trackSelections.length).map { trackSelections.get(it) }.toList()
		a.a("onTracksChanged trackGroupItems=$trackGroupItems trackSelectionItems=$trackSelectionItems")
	}

	override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
		a.a("onPlaybackParametersChanged pitch=${playbackParameters.pitch} speed=${playbackParameters.speed}")
	}

	override fun onLoadingChanged(isLoading: Boolean) {
		a.a("onLoadingChanged isLoading=$isLoading")
	}

	override fun onPositionDiscontinuity(reason: Int) {
		a.a("onPositionDiscontinuity reason=$reason")
	}

	override fun onRepeatModeChanged(repeatMode: Int) {
		a.a("onRepeatModeChanged repeatMode=$repeatMode")
	}

	override fun onPlayerError(error: ExoPlaybackException) {
		// Logged at error level, unlike the other events.
		a.e("onPlayerError type=${error.type} rendererIndex=${error.rendererIndex}")
	}

	override fun onSeekProcessed() {
		a.a("onSeekProcessed")
	}

	override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
		a.a("onShuffleModeEnabledChanged shuffleModeEnabled=$shuffleModeEnabled")
	}

	override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
		a.a("onPlayerStateChanged playWhenReady=$playWhenReady playbackState=$playbackState")
	}
}
