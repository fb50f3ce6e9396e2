/*
 * Kodein type reference that exposes String as a generic type readable at runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.melrolio.android.melrolio.api

import org.kodein.type.TypeReference

class StringTypeReference : TypeReference<String>()
