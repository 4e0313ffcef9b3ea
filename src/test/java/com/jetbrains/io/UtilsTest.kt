/*
 * Exercises the path helpers in Utils on a JUnit temporary directory: recursive copy within the
 * default file system and out of a zip file system, recursive delete, and opening zip files that
 * are missing, empty or not zips. It also covers name sanitizing, moving and stream copying. File
 * trees are compared as maps from relative path to text content.
 */
package com.jetbrains.io

import com.jetbrains.io.Utils.copyRecursively
import com.jetbrains.io.Utils.deleteRecursively
import com.jetbrains.io.Utils.fileNameAsString
import com.jetbrains.io.Utils.move
import com.jetbrains.io.Utils.newZipFileSystem
import com.jetbrains.io.Utils.toPathName
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.FileTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UtilsTest {

  @TempDir
  lateinit var dir: Path

  private fun Path.write(text: String): Path = also { Files.createDirectories(parent); Files.writeString(this, text) }

  /**
   * Only regular files appear in the map, so empty directories are not compared.
   */
  private fun Path.tree(): Map<String, String> = Files.walk(this).use { paths ->
    paths.filter { Files.isRegularFile(it) }.toList().associate { relativize(it).toString() to Files.readString(it) }
  }

  @Test
  fun copiesTreeOverwritingFilesAndReusingDirectories() {
    val source = dir.resolve("source")
    source.resolve("a/b/deep.txt").write("deep")
    source.resolve("top.txt").write("new")
    val time = FileTime.fromMillis(1_000_000_000_000)
    // The target's "a" already exists, and the check below shows that the source directory's time
    // is copied onto it.
    Files.setLastModifiedTime(source.resolve("a"), time)
    val target = dir.resolve("target")
    target.resolve("top.txt").write("old")
    target.resolve("a/kept.txt").write("kept")

    copyRecursively(source, target)

    // kept.txt survives, so directories are merged rather than replaced, while top.txt is
    // overwritten.
    assertEquals(mapOf("a/b/deep.txt" to "deep", "a/kept.txt" to "kept", "top.txt" to "new"), target.tree())
    assertEquals(time, Files.getLastModifiedTime(target.resolve("a")))
  }

  @Test
  fun copiesOutOfZipFileSystem() {
    val zip = dir.resolve("archive.zip")
    // Entries are written out when the zip file system is closed, so the second open below sees
    // them.
    newZipFileSystem(zip).use { Files.createDirectories(it.getPath("/a")); it.getPath("/a/f.txt").write("zipped") }
    val target = dir.resolve("target")
    Files.createDirectory(target)

    newZipFileSystem(zip).use { copyRecursively(it.getPath("/"), target) }

    assertEquals(mapOf("a/f.txt" to "zipped"), target.tree())
  }

  @Test
  fun deletesTree() {
    dir.resolve("tree/a/b/f.txt").write("x")
    dir.resolve("tree/g.txt").write("y")

    dir.resolve("tree").deleteRecursively()

    assertFalse(Files.exists(dir.resolve("tree")))
  }

  @Test
  fun missingEmptyOrUnreadableFileOpensAsEmptyWritableArchive() {
    // Each case must open with no entries and must keep what was written after reopening.
    val files = listOf(dir.resolve("missing.zip"), dir.resolve("empty.zip").write(""), dir.resolve("garbage.bin").write("not a zip"))
    for (file in files) {
      newZipFileSystem(file).use {
        assertEquals(0L, Files.list(it.getPath("/")).use { entries -> entries.count() })
        it.getPath("/entry.txt").write(file.fileNameAsString)
      }
      newZipFileSystem(file).use { assertEquals(mapOf("entry.txt" to file.fileNameAsString), it.getPath("/").tree()) }
    }
  }

  @Test
  fun namePartsMovingAndStreamCopying() {
    // NUL, double quote, slash and backslash each become '_', and the second argument picks
    // another replacement.
    assertEquals("a_b_c_d_e", "a\u0000b\"c/d\\e".toPathName())
    assertEquals("a-b", "a/b".toPathName('-'))
    // A root has no file name, yet fileNameAsString gives "/" for it.
    assertEquals("/", dir.root.fileNameAsString)

    val moved = dir.resolve("from.txt").write("moved").move(dir.resolve("to.txt"))
    assertEquals("to.txt", moved.fileNameAsString)
    assertEquals(mapOf("to.txt" to "moved"), dir.tree())

    // Without REPLACE_EXISTING, the stream copy refuses an existing target.
    assertThrows(FileAlreadyExistsException::class.java) { "new".byteInputStream().copyTo(moved) }
    "new".byteInputStream().copyTo(moved, StandardCopyOption.REPLACE_EXISTING)
    assertEquals("new", Files.readString(moved))
  }
}
