package com.jetbrains.io

import java.io.IOException
import java.io.InputStream
import java.nio.file.CopyOption
import java.nio.file.DirectoryNotEmptyException
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path

@Throws(IOException::class, FileAlreadyExistsException::class, DirectoryNotEmptyException::class,
        UnsupportedOperationException::class, SecurityException::class)
/**
 * Fails with FileAlreadyExistsException when target exists, unless REPLACE_EXISTING is passed in
 * options.
 */
fun InputStream.copyTo(target: Path, vararg options: CopyOption) = Files.copy(this, target, *options)
