/*
 * Playback callbacks fired from ready and ended player state changes.
 */
package com.melrolio.android.melrolio.exo

interface ExoPlayerPlayListener {
	fun onPlay()
	fun onPause()
	fun onEnded()
}
