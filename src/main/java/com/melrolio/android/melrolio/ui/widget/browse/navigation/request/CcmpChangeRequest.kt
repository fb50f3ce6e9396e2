package com.melrolio.android.melrolio.ui.widget.browse.navigation.request

import com.melrolio.android.melrolio.models.ccmp.ICCMPObject

/**
 * Data class implementation of a [ChangeRequest] with generic type of [ICCMPObject].
 * @property changeType The [ChangeType] of the request.
 * @property value The value of the query, expressed as [ICCMPObject].
 */
data class CcmpChangeRequest(
        override val changeType: ChangeType,
        override val value: ICCMPObject
) : ChangeRequest<ICCMPObject>
