/*
 * Mirrors a directory tree into another root while Files.walkFileTree drives the visit, making
 * each path relative to sourceDir and resolving it again under targetDir. Directories are created
 * on entry and get their modification time back after their children are copied, while files are
 * copied with their attributes and overwrite existing targets. Failures are logged and the walk
 * goes on, except that a directory which cannot be created has its subtree skipped.
 */
package com.jetbrains.io

import java.io.IOException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.FileSystemLoopException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.ProviderMismatchException
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

import org.apache.log4j.Logger

/**
 * Copies files and directories from [sourceDir] to [targetDir].
 */
internal class CopyingFileVisitor(private val sourceDir: Path, private val targetDir: Path) : FileVisitor<Path> {

  override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
    val newDir = resolve(sourceDir.relativize(dir))
    try {
      // Copying a directory creates only an empty directory, and an existing target directory is
      // kept, so copied files merge into it.
      Files.copy(dir, newDir, StandardCopyOption.COPY_ATTRIBUTES)
    }
    catch (e: FileAlreadyExistsException) {
      // DO NOTHING
    }
    catch (ioe: IOException) {
      // The children could not be written without this directory, so its subtree is skipped.
      LOGGER.error("Unable to create: $newDir: $ioe", ioe)
      // not fatal
      return FileVisitResult.SKIP_SUBTREE
    }

    return FileVisitResult.CONTINUE
  }

  override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
    try {
      val target = resolve(sourceDir.relativize(file))
      Files.copy(file, target, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING)
    }
    catch (nsfe: NoSuchFileException) {
      LOGGER.warn("Source file doesn't exist: $file", nsfe)
    }
    catch (ioe: IOException) {
      LOGGER.error("Unable to copy: $file: $ioe", ioe)
    }

    return FileVisitResult.CONTINUE
  }

  override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
    if (exc != null) {
      // Ignore the exception.
      return FileVisitResult.CONTINUE
    }

    val newDir = resolve(sourceDir.relativize(dir))
    try {
      // This is set after the children are copied rather than on entry, because writing them into
      // newDir would change its modification time again.
      val time = Files.getLastModifiedTime(dir)
      Files.setLastModifiedTime(newDir, time)
    }
    catch (e: NoSuchFileException) {
      // Ignored.
    }
    catch (ioe: IOException) {
      LOGGER.warn("Unable to copy all attributes to: $newDir: $ioe", ioe)
      // not fatal
    }

    return FileVisitResult.CONTINUE
  }

  override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
    if (exc is FileSystemLoopException) {
      LOGGER.error("Cycle detected: $file", exc)
    }
    else {
      // walk the rest of the files tree
      LOGGER.error("Unable to copy: $file: $exc", exc)
    }

    return FileVisitResult.CONTINUE
  }

  private fun resolve(relativePath: Path): Path {
    // Work only with relative paths.
    if (relativePath.isAbsolute) {
      // Resolving an absolute path would return it unchanged, outside targetDir, so it is
      // rejected.
      throw IllegalStateException("The path is absolute: $relativePath")
    }
    try {
      return targetDir.resolve(relativePath)
    }
    catch (pme: ProviderMismatchException) {
      // Paths from different providers, such as a zip path and a default one, cannot be combined,
      // so the relative path is rebuilt name by name from strings: a/b becomes
      // targetDir.resolve("a").resolve("b").
      var resolved = targetDir
      for (i in 0 until relativePath.nameCount) {
        resolved = resolved.resolve(relativePath.getName(i).toString())
      }

      return resolved
    }
  }

  private companion object {
    private val LOGGER = Logger.getLogger(CopyingFileVisitor::class.java)
  }
}
