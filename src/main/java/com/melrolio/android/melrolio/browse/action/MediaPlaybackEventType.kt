/*
 * Lists playback outcomes and state changes sent on the media playback bus.
 */
package com.melrolio.android.melrolio.browse.action

enum class MediaPlaybackEventType {
    MediaPlaybackSuccess,
    MediaPlaybackFailure,
    MediaPlaybackResume,
    MediaPlaybackPause,
    MediaPlaybackEnd
}
