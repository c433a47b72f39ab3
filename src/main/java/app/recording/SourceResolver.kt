package app.recording

import com.c0x12c.client.response.RecordedSourceResponse
import com.c0x12c.tracer.protocol.Frame
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.HexFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

// Maps a snapshot's instrumented path to a real project file and verifies it by content hash.
internal class SourceResolver(
    private val pathProvider: () -> Path?,
    private val resolver: FrameResolver,
) {
    // Full per-file payload. SHA-256 is capped by size.
    suspend fun loadSource(source: String, request: SourceSnapshot, verifyHash: Boolean): RecordedSourceResponse {
        val (fileName, match) = runInterruptible(Dispatchers.IO) { resolveFrame(request) }
        val path = pathProvider()
        // A null file name or project path gives "missing" first. A snapshot without a hash is
        // "unverified" without reading the file. Otherwise the digests are compared.
        val state = when {
            fileName == null || path == null -> "missing"
            request.hash == null -> "unverified"
            else -> if (hashFile(path.resolve(fileName)) == request.hash) "verified" else "mismatched"
        }
        // Text is returned only when verifyHash is set. The last argument still reports whether
        // the snapshot carried text.
        val text = if (verifyHash) request.text else null
        return RecordedSourceResponse(source, request.sourceIndex, request.key, request.path, request.className, fileName, match, state, request.language, request.probes.asList(), request.functions, request.unsupported, text, request.text != null)
    }

    // Resolves the snapshot path through the frame resolver: file name plus class when the class is known, else the whole path.
    private fun resolveFrame(request: SourceSnapshot): Pair<String?, String?> {
        // With no path there is nothing to resolve, and the second element is the literal "none".
        val path = request.path ?: return null to "none"
        val frame = if (request.className != null) {
            // With a known class only the last segment is passed, e.g. "src/a/B.kt" becomes
            // "B.kt".
            Frame(methodName = "", fullClassName = request.className, fileName = path.substringAfterLast('/'))
        } else {
            Frame(methodName = "", fileName = path)
        }
        val resolved = resolver.resolve(frame)
        return resolved.path to resolved.match
    }

    private suspend fun hashFile(path: Path): String? = runInterruptible(Dispatchers.IO) { path.sha256Hex() }

    private fun Path.sha256Hex(): String? = try {
        // Non-regular files and files over 8 MiB give null. Against a supplied hash that reads as
        // "mismatched".
        if (!Files.isRegularFile(this) || Files.size(this) > 8_388_608L) {
            null
        } else {
            HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(this)))
        }
    } catch (e: Throwable) {
        null
    }

}
