/*
 * Builds string predicates behind one match method, each with optional case folding:
 * exact-or-blank equality, the value starting with the filter string, or the value being a prefix
 * of the filter string.
 */
package com.jetbrains.filtering

interface StringFilter {
  fun match(value: String): Boolean

  companion object {
    fun exactOrBlank(filterString: String, ignoreCase: Boolean = false): StringFilter {
      return object : StringFilter {
        /**
         * A blank value, such as "" or "  ", matches whatever the filter string is.
         */
        override fun match(value: String): Boolean = value.isBlank() || value.equals(filterString, ignoreCase = ignoreCase)
      }
    }

    fun startsWith(filterString: String, ignoreCase: Boolean = false): StringFilter {
      return object : StringFilter {
        override fun match(value: String): Boolean = value.startsWith(filterString, ignoreCase = ignoreCase)
      }
    }

    fun startsBy(filterString: String, ignoreCase: Boolean = false): StringFilter {
      return object : StringFilter {
        /**
         * The direction is reversed here: filterString "abcd" matches value "ab" but not "abcde",
         * and an empty value matches every filter.
         */
        override fun match(value: String): Boolean = filterString.startsWith(value, ignoreCase = ignoreCase)
      }
    }
  }
}
