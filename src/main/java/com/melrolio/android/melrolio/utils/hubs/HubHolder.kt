package com.melrolio.android.melrolio.utils.hubs

/** One per container (networkApiModule): the place the content hub's shared state is kept; it holds none yet. */
class HubHolder
