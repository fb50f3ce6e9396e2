/*
 * A Kodein TypeReference subclass that captures the Gson type; the suppressions allow extending
 * it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.melrolio.android.melrolio.ui.activities.document

import com.google.gson.Gson
import org.kodein.type.TypeReference

class GsonTypeToken : TypeReference<Gson>()
