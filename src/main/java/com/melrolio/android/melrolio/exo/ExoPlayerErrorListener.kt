/*
 * Receives player errors already mapped to one of the sealed exception types.
 */
package com.melrolio.android.melrolio.exo

interface ExoPlayerErrorListener {
	fun onPlayerException(exception: ExoPlayerException)
}
