package com.pelnenix.util

import android.database.Cursor

/** The column's text at the current row, or null when the column is missing or null. */
fun Cursor.getStringOrNull(column: String): String? =
    getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }

/** The column's text at the current row, or an empty string when the column is missing or null. */
fun Cursor.getStringOrEmpty(column: String): String = getStringOrNull(column) ?: ""
