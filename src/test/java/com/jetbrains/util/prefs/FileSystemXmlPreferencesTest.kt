/*
 * Drives FileSystemXmlPreferences through a factory rooted in a temporary directory and checks the
 * prefs.xml files directly: the layout after flush, the reload on sync after an outside write, and
 * the removal of a node's directory.
 */
package com.jetbrains.util.prefs

import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FileSystemXmlPreferencesTest {

    @TempDir
    lateinit var dir: Path

    private fun readFile(nodeDir: Path): Properties =
            Properties().apply { Files.newInputStream(nodeDir.resolve("prefs.xml")).use { loadFromXML(it) } }

    @Test
    fun keepsNodesAsXmlFilesInDirectories() {
        val factory = object : FileSystemXmlPreferencesFactory() {
            // An absolute root name makes the root the temporary directory itself.
            override val rootName = dir.toString()
        }
        val root = factory.userRoot()
        val node = factory.userNodeForPackage(FileSystemXmlPreferencesTest::class)
        root.put("top", "1")
        node.put("key", "value")
        // Flushing the root also writes the package node below it.
        root.flush()

        val nodeDir = dir.resolve("com/jetbrains/util/prefs")
        assertEquals("1", readFile(dir).getProperty("top"))
        assertEquals("value", readFile(nodeDir).getProperty("key"))

        // sync reads again what another writer stored
        Properties().apply { setProperty("key", "other") }
                .let { p -> Files.newOutputStream(nodeDir.resolve("prefs.xml")).use { p.storeToXML(it, null) } }
        // The node is unchanged since the flush, so sync reloads the file.
        node.sync()
        assertEquals("other", node.get("key", null))

        node.removeNode()
        assertFalse(Files.exists(nodeDir))
    }

}
