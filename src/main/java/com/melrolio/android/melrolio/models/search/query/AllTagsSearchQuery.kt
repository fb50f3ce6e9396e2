/*
 * Search preset restricted by default to tag objects, leaving every other SearchQuery parameter at
 * its own default.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery

class AllTagsSearchQuery(
    override var objectTypes: List<String>? = listOf(ObjectType.TAG.serializedName)
) : SearchQuery(objectTypes = objectTypes)
