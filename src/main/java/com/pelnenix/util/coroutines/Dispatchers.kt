package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/** The dispatchers the app's own code runs its work on. */
object Dispatchers {
    /** Database and file work. */
    val IO: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO
}
