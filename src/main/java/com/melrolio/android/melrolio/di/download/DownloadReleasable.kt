/*
 * Separate type so Kodein can bind download controllers apart from other Releasable types.
 */
package com.melrolio.android.melrolio.di.download

import com.melrolio.android.melrolio.di.Releasable

interface DownloadReleasable : Releasable
