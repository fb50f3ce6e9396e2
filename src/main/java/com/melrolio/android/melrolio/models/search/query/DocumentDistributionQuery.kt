/*
 * Search preset for users and groups matching a text query, with minimumPermissions set to AUDIT
 * and only the transaction id selected. query has no default, so every caller must pass it, even
 * if the value is null. The remaining arguments are defaults that can be overridden.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class DocumentDistributionQuery(
    override var query: String?,
    override var select: List<String> = listOf(SelectType.TRANSACTION_ID.serializedName),
    override var objectTypes: List<String>? = listOf(ObjectType.USER.serializedName, ObjectType.GROUP.serializedName),
    override var minimumPermissions: UserPermissions? = UserPermissions.AUDIT
) : SearchQuery(query = query, select = select, objectTypes = objectTypes, minimumPermissions = minimumPermissions)
