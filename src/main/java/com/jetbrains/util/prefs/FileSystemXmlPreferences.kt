/*
 * Stores a java.util.prefs tree on disk, with one directory per node and that node's entries in a
 * prefs.xml file written by Properties.storeToXML. A node loads its file lazily on first access
 * and marks itself changed on put or remove. It writes the file only when flushed or synced while
 * changed, and an unchanged node reloads its file on sync. The companion keeps one root per root
 * name, and a daemon timer flushes all of them every 30 seconds. File system IOExceptions are
 * rethrown as BackingStoreException, the error type the Preferences API expects.
 */
package com.jetbrains.util.prefs

import com.jetbrains.io.Utils.fileNameAsString
import com.jetbrains.io.Utils.toPathName
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Properties
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import java.util.prefs.AbstractPreferences
import java.util.prefs.BackingStoreException
import java.util.prefs.Preferences
import kotlin.concurrent.schedule

import org.apache.log4j.Logger

/**
 * Keeps a preferences tree on the file system: each node is a directory, and its keys and values
 * are in the node's prefs.xml, in the java.util.Properties XML format.
 */
class FileSystemXmlPreferences private constructor(parent: FileSystemXmlPreferences?, name: String,
                                                   private val directory: Path) : AbstractPreferences(parent, name) {

    private val file: Path = directory.resolve(PREFS_FILE_NAME)

    /**
     * Read from the file on first use; a node without the file has no keys.
     */
    private var loadedEntries: Properties? = null

    /**
     * Set by putSpi, and by removeSpi only when a key was really removed. It is cleared only after
     * a successful store or a node removal, so a failed write is tried again at the next flush.
     */
    private var changed = false

    private val entries: Properties
        get() = loadedEntries ?: load().also { loadedEntries = it }

    override fun getSpi(key: String): String? = entries.getProperty(key)

    override fun putSpi(key: String, value: String) {
        entries.setProperty(key, value)
        changed = true
    }

    override fun removeSpi(key: String) {
        if (entries.remove(key) != null) changed = true
    }

    override fun keysSpi(): Array<String> = entries.stringPropertyNames().toTypedArray()

    override fun childrenNamesSpi(): Array<String> {
        // A node that was never flushed has no directory yet, so it reports no children instead of
        // failing in Files.list.
        if (!Files.isDirectory(directory)) return emptyArray()
        return backingStore {
            Files.list(directory).use { paths ->
                paths.filter { Files.isDirectory(it) }.map { it.fileNameAsString }.toList().toTypedArray()
            }
        }
    }

    override fun childSpi(name: String): AbstractPreferences =
            FileSystemXmlPreferences(this, name, directory.resolve(name.toPathName()))

    /**
     * AbstractPreferences removes descendants first, so prefs.xml is normally the last thing left
     * in the directory. Deleting it first lets the directory deletion succeed.
     */
    override fun removeNodeSpi() {
        backingStore {
            Files.deleteIfExists(file)
            Files.deleteIfExists(directory)
        }
        loadedEntries = null
        changed = false
    }

    override fun flushSpi() {
        if (changed) store()
    }

    /**
     * Unchanged entries are read again, so that what another process wrote is seen.
     */
    override fun syncSpi() {
        if (changed) store()
        else loadedEntries = load()
    }

    private fun load(): Properties {
        val properties = Properties()
        if (Files.isRegularFile(file)) {
            backingStore { Files.newInputStream(file).use { properties.loadFromXML(it) } }
        }
        return properties
    }

    private fun store() {
        backingStore {
            // A node's directory may not exist before its first store.
            Files.createDirectories(directory)
            Files.newOutputStream(file).use { entries.storeToXML(it, null) }
        }
        changed = false
    }

    /**
     * This also covers the XML format error from loadFromXML, which is an IOException.
     */
    private inline fun <T> backingStore(action: () -> T): T {
        try {
            return action()
        }
        catch (e: IOException) {
            throw BackingStoreException(e)
        }
    }

    companion object {
        private const val PREFS_FILE_NAME = "prefs.xml"
        private const val SYNC_INTERVAL_MILLIS = 30_000L

        private val LOGGER = Logger.getLogger(FileSystemXmlPreferences::class.java)

        private val roots = ConcurrentHashMap<String, FileSystemXmlPreferences>()

        /**
         * It runs on a daemon thread, so it doesn't keep the JVM alive. The first run is 30
         * seconds after the companion is initialized.
         */
        internal val SYNC_TIMER = Timer("FileSystemXmlPreferences sync", true).apply {
            schedule(SYNC_INTERVAL_MILLIS, SYNC_INTERVAL_MILLIS) { syncWorld() }
        }

        init {
            Runtime.getRuntime().addShutdownHook(Thread(SyncShutdownTask))
        }

        /**
         * The root for [rootName], resolved against the user's home directory.
         */
        fun getRoot(rootName: String): Preferences = roots.computeIfAbsent(rootName) {
            // An absolute rootName replaces the home directory in resolve, so "/tmp/x.prefs" stays
            // "/tmp/x.prefs" while "app.prefs" becomes "<home>/app.prefs". Each name gets a single
            // root, created once.
            FileSystemXmlPreferences(null, "", Paths.get(System.getProperty("user.home")).resolve(rootName))
        }

        /**
         * Flushes every root, so that every changed node reaches its file.
         */
        internal fun syncWorld() {
            for (root in roots.values) {
                // flush covers the root's whole subtree. A failure is only logged, so the
                // remaining roots are still flushed.
                try {
                    root.flush()
                }
                catch (e: BackingStoreException) {
                    LOGGER.error("Unable to flush: ${root.directory}: $e", e)
                }
            }
        }
    }

}
