/*
 * Sealed so a when over it covers source, renderer and unexpected failures exhaustively, each
 * keeping the original cause.
 */
package com.melrolio.android.melrolio.exo

sealed class ExoPlayerException(cause: Throwable?): Exception(cause) {
	class ExoPlayerSourceException(cause: Throwable?) : ExoPlayerException(cause)
	class ExoPlayerRendererException(cause: Throwable?) : ExoPlayerException(cause)
	class ExoPlayerUnexpectedException(cause: Throwable?) : ExoPlayerException(cause)
}
