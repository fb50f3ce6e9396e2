/*
 * Fixes MutableValueStore to a list of Privilege, the type the DI module binds.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.ccmp.Privilege

interface PrivilegeStore : MutableValueStore<List<Privilege>>
