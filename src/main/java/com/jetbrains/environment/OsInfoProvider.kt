/*
 * Declares a single read-only property that exposes an operating system name.
 */
package com.jetbrains.environment

interface OsInfoProvider {
  val osName: String
}
