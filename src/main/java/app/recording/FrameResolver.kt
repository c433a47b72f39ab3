/*
 * Maps a stack frame to a file under a project folder by walking every regular file on each call,
 * with no caching. The folder comes from a lambda, so a null or non-directory result, like no
 * match, gives Resolved(null, "none").
 */
package app.recording

import com.c0x12c.tracer.protocol.Frame
import java.nio.file.Files
import java.nio.file.Path

// Finds the project file of a frame by walking the project folder on each call.
internal class FrameResolver(
    private val pathProvider: () -> Path?,
) {
    /**
     * With a class, the file must sit in its package's folder (`a.b.C`, `C.kt` finds
     * `src/a/b/C.kt`); without, the recorded path must end with the file's relative path. Of
     * several candidates the shortest wins, then the first in alphabetical order.
     */
    fun resolve(frame: Frame): Resolved {
        val root = pathProvider()?.takeIf { Files.isDirectory(it) } ?: return Resolved(null, "none")
        val className = frame.fullClassName
        // A class without a package gives "/C.kt", and removePrefix leaves "C.kt".
        val suffix = className?.let { "${it.substringBeforeLast('.', "").replace('.', '/')}/${frame.fileName}".removePrefix("/") }
        // Relative paths are joined with '/' so matching doesn't depend on the platform separator.
        val found = Files.walk(root).use { paths ->
            paths.filter { Files.isRegularFile(it) }
                .map { root.relativize(it).joinToString("/") }
                .filter { if (suffix != null) it.endsWithSegments(suffix) else frame.fileName.endsWithSegments(it) }
                .toList()
        }.minWithOrNull(compareBy({ it.length }, { it })) ?: return Resolved(null, "none")
        return Resolved(found, if (className == null) "path" else "class")
    }

    /**
     * Matches only at a '/' boundary, so "xa/B.kt" doesn't end with "a/B.kt" but "x/a/B.kt" does.
     */
    private fun String.endsWithSegments(suffix: String): Boolean = this == suffix || endsWith("/$suffix")

    // The file's path relative to the project folder with '/' separators, and how it was found.
    data class Resolved(
        val path: String?,
        val match: String,
    )
}
