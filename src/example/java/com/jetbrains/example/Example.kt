package com.jetbrains.example

import com.jetbrains.io.Utils.copyRecursively
import com.jetbrains.io.Utils.newZipFileSystem
import com.jetbrains.time.Timer
import com.jetbrains.time.toFormattedString
import com.jetbrains.util.prefs.FileSystemXmlPreferencesFactory
import java.nio.file.Path
import java.nio.file.Paths
import java.util.prefs.Preferences

/**
 * Set in main before anything reads rootName; reading it earlier throws, as it is lateinit.
 */
private lateinit var directory: Path

/**
 * Keeps the example's preferences beside the directory it archives.
 */
class ExamplePreferencesFactory : FileSystemXmlPreferencesFactory() {
    /**
     * For a directory /data/photos this is /data/photos.prefs.
     */
    override val rootName: String
        get() = "$directory.prefs"
}

/**
 * Archives a directory into a zip file beside it and counts the runs for that directory.
 */
fun main(args: Array<String>) {
    if (args.isEmpty()) {
        println("usage: Example DIR")
        return
    }
    val timer = Timer()
    directory = Paths.get(args[0]).toAbsolutePath().normalize()
    // Must come before the first Preferences call, which picks the factory, and after directory is
    // set, since rootName reads it.
    System.setProperty("java.util.prefs.PreferencesFactory", ExamplePreferencesFactory::class.java.name)

    // Written by the library's sync when the JVM exits.
    val node = Preferences.userRoot().node("example")
    // A missing key reads as 0, so the first run stores 1.
    val run = node.getInt("runs", 0) + 1
    node.putInt("runs", run)

    val archive = Paths.get("$directory.zip")
    newZipFileSystem(archive).use { copyRecursively(directory, it.getPath("/")) }

    println("run $run: archived to $archive in ${timer.snap().toFormattedString()}")
}
