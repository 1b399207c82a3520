package app.util

/** The trimmed text, or null when nothing is left. */
fun trimToNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }
