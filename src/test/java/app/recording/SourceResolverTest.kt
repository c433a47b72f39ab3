/*
 * Runs SourceResolver.loadSource and FrameResolver against a temporary project holding src/a/B.kt
 * and compares five fields of each result.
 */
package app.recording

import com.c0x12c.tracer.protocol.Frame
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.HexFormat
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import tools.jackson.databind.json.JsonMapper

class SourceResolverTest {
    @TempDir
    lateinit var project: Path

    private val text = "fun b() = 1\n"
    /**
     * Lowercase hex of the SHA-256 of the text's UTF-8 bytes, the form that verifies against the
     * written file.
     */
    private val hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))

    @BeforeTest
    fun writeProject() {
        write("src/a/B.kt", text)
    }

    private fun write(relative: String, content: String = "") {
        Files.createDirectories(project.resolve(relative).parent)
        Files.writeString(project.resolve(relative), content)
    }

    private fun load(json: String, verifyHash: Boolean = true) = runBlocking {
        val provider = { project }
        // The !! makes a snapshot that parse rejects fail the test.
        val snapshot = SourceSnapshot.parse(JsonMapper().readTree(json))!!
        SourceResolver(provider, FrameResolver(provider)).loadSource("root", snapshot, verifyHash)
            .let { listOf(it.state, it.fileName, it.fileHash, it.text, it.hasText) }
    }

    @Test
    fun verifiesAFileFoundByItsInstrumentedPath() {
        // The recorded path ends with src/a/B.kt at a folder boundary, so the file is found by
        // path, and the matching hash keeps the text.
        assertEquals(
            listOf("verified", "src/a/B.kt", "path", "t", true),
            load("""{"source":0,"probes":[],"path":"/build/x/src/a/B.kt","hash":"$hash","text":"t"}"""),
        )
    }

    @Test
    fun statesByHashAndFile() {
        // With a class, B.kt is looked up in a's folder; the hash 00 differs, so the state is
        // mismatched.
        assertEquals(
            listOf("mismatched", "src/a/B.kt", "class", null, false),
            load("""{"source":0,"probes":[],"class":"a.B","path":"B.kt","hash":"00"}"""),
        )
        // Without verifyHash the text stays out, though hasText still tells of it.
        assertEquals(
            listOf("unverified", "src/a/B.kt", "path", null, true),
            load("""{"source":0,"probes":[],"path":"src/a/B.kt","text":"t"}""", verifyHash = false),
        )
        // A path that matches no file gives missing with match none.
        assertEquals(listOf("missing", null, "none", null, false), load("""{"source":0,"probes":[],"path":"src/a/C.kt","hash":"$hash"}"""))
        assertEquals(listOf("missing", null, "none", null, false), load("""{"source":0,"probes":[]}"""))
    }

    @Test
    fun picksTheShortestThenFirstCandidateAtAFolderBoundary() {
        // xa/B.kt would be shortest at seven characters but fails the boundary check; x/a/B.kt and
        // w/a/B.kt tie at eight, and w sorts first.
        listOf("xa/B.kt", "x/a/B.kt", "w/a/B.kt", "long/a/B.kt").forEach { write(it) }
        val resolved = FrameResolver { project }.resolve(Frame(methodName = "", fullClassName = "a.B", fileName = "B.kt"))
        assertEquals(FrameResolver.Resolved("w/a/B.kt", "class"), resolved)
    }
}
