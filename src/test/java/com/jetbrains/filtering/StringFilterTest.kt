/*
 * Checks StringFilter's three factories by mapping sample strings through match, with and without
 * ignoreCase.
 */
package com.jetbrains.filtering

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StringFilterTest {

  private fun StringFilter.matches(vararg values: String) = values.map { match(it) }

  @Test
  fun exactOrBlank() {
    // Both "" and " " pass, so a whitespace-only string counts as blank. Case matters unless
    // ignoreCase is set.
    assertEquals(listOf(true, true, true, false, false), StringFilter.exactOrBlank("abc").matches("abc", "", " ", "ab", "ABC"))
    assertEquals(listOf(true), StringFilter.exactOrBlank("abc", ignoreCase = true).matches("ABC"))
  }

  @Test
  fun startsWith() {
    assertEquals(listOf(true, true, false, false), StringFilter.startsWith("ab").matches("ab", "abc", "a", "ABC"))
    assertEquals(listOf(true), StringFilter.startsWith("ab", ignoreCase = true).matches("ABC"))
  }

  @Test
  fun startsByIsTheReversedPrefixTest() {
    // Passes when the input is a prefix of "abc", so "" passes and the longer "abcd" doesn't.
    assertEquals(listOf(true, true, true, false, false), StringFilter.startsBy("abc").matches("abc", "ab", "", "abcd", "AB"))
    assertEquals(listOf(true), StringFilter.startsBy("abc", ignoreCase = true).matches("AB"))
  }
}
