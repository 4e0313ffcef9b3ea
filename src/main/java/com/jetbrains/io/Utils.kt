/*
 * Groups path helpers over java.nio.file: recursive delete and copy through tree walks, move and
 * stream copy that delegate to Files, file name sanitising, and opening a zip archive as a file
 * system. The copy helper hands each visit to CopyingFileVisitor, and the zip opener relies on the
 * private empty-archive writer when the file is missing, empty or refused.
 */
package com.jetbrains.io

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.CopyOption
import java.nio.file.DirectoryNotEmptyException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.FileSystem
import java.nio.file.FileSystemException
import java.nio.file.FileSystems
import java.nio.file.FileVisitOption
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.ProviderNotFoundException
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.util.zip.ZipOutputStream

object Utils {

  private val ILLEGAL_PATHNAME_PART_CHARS = String(charArrayOf('\u0000', '"', '/', '\\', File.separatorChar))

  @Throws(IOException::class)
  fun Path.deleteRecursively() {
    Files.walkFileTree(this, object : SimpleFileVisitor<Path>() {
      @Throws(IOException::class)
      override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        try {
          // Deletion errors are swallowed, so a file that cannot be removed stays behind and the
          // later delete of its directory also fails silently.
          Files.delete(file)
        }
        catch (e: FileSystemException) {
          // ignore
        }

        return FileVisitResult.CONTINUE
      }

      @Throws(IOException::class)
      override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult {
        try {
          // A file that could not be visited is still tried for deletion.
          Files.delete(file)
        }
        catch (e: FileSystemException) {
          // ignore
        }

        return FileVisitResult.CONTINUE
      }

      @Throws(IOException::class)
      override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        if (exc != null) {
          // An error while listing a directory aborts the whole walk by being rethrown.
          throw exc
        }

        try {
          Files.delete(dir)
        }
        catch (e: FileSystemException) {
          // ignore
        }

        return FileVisitResult.CONTINUE
      }
    })
  }

  @Throws(UnsupportedOperationException::class, FileAlreadyExistsException::class, DirectoryNotEmptyException::class,
          AtomicMoveNotSupportedException::class, IOException::class, SecurityException::class)
  fun Path.move(target: Path, vararg options: CopyOption): Path = Files.move(this, target, *options)

  val Path.fileNameAsString: String
    get() = (this.fileName ?: this).toString()

  @Throws(IOException::class)
  fun copyRecursively(sourceDir: Path, targetDir: Path) {
    // Symbolic links are followed to any depth, and a link cycle reaches visitFileFailed as
    // FileSystemLoopException, where it is logged and does not stop the walk.
    Files.walkFileTree(sourceDir,
                       java.util.EnumSet.of(FileVisitOption.FOLLOW_LINKS),
                       Int.MAX_VALUE,
                       CopyingFileVisitor(sourceDir, targetDir))
  }

  /**
   * Opens [zipFile] as a zip file system.
   * A missing, empty or unreadable archive is replaced by an empty one.
   */
  @Throws(IOException::class)
  fun newZipFileSystem(zipFile: Path): FileSystem {
    // isRegularFile is checked first, so Files.size is only asked about an existing regular file.
    if (!Files.isRegularFile(zipFile) || Files.size(zipFile) == 0L) {
      newEmptyZipArchive(zipFile)
    }

    try {
      // A null class loader limits the lookup to the installed providers.
      return FileSystems.newFileSystem(zipFile, null as ClassLoader?)
    }
    catch (e: ProviderNotFoundException) {
      // No provider accepted the file, so its content is overwritten by an empty archive and
      // opening is tried once more.
      newEmptyZipArchive(zipFile)
      try {
        return FileSystems.newFileSystem(zipFile, null as ClassLoader?)
      }
      catch (pnfe: ProviderNotFoundException) {
        throw IOException(pnfe.message, pnfe)
      }
    }
  }

  /**
   * Replaces the chars \0, ", /, \ and the file separator with [replacementChar].
   *
   * This method doesn't check correctness of [this] pathname.
   */
  fun String.toPathName(replacementChar: Char = '_'): String {
    var filteredName = this
    // Each listed char is replaced in turn, so a/b\c with '_' becomes a_b_c.
    ILLEGAL_PATHNAME_PART_CHARS.forEach { c ->
      filteredName = filteredName.replace(c, replacementChar)
    }

    return filteredName
  }

  @Throws(IOException::class)
  private fun newEmptyZipArchive(zipFile: Path) {
    // Closing the stream without writing entries leaves an archive that holds nothing, and an
    // existing file is truncated.
    ZipOutputStream(Files.newOutputStream(zipFile).buffered()).use { }
  }
}

@Throws(IOException::class, FileAlreadyExistsException::class, DirectoryNotEmptyException::class,
        UnsupportedOperationException::class, SecurityException::class)
/**
 * Adds an overload of the standard InputStream.copyTo that takes a Path target and returns the
 * byte count from Files.copy.
 */
fun InputStream.copyTo(target: Path, vararg options: CopyOption) = Files.copy(this, target, *options)
