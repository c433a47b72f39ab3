/*
 * Checks which JSON snapshots SourceSnapshot.parse accepts, how it trims and normalizes fields,
 * and how estimatedSize changes with text.
 */
package app.recording

import com.c0x12c.client.response.RecordedBoundaryResponse
import com.c0x12c.client.response.RecordedFunctionResponse
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import tools.jackson.databind.json.JsonMapper

class SourceSnapshotTest {
    private fun parse(json: String) = SourceSnapshot.parse(JsonMapper().readTree(json))

    @Test
    fun parsesAGoodSnapshot() {
        val snapshot = parse(
            """{"source":2,"key":"${"k".repeat(250)}","path":"src/a/B.kt","class":"a.B","hash":"ABC1","language":"kotlin",
            "probes":[1,2,3,4],"functions":[{"name":"b","line":1,"endLine":3}],"unsupported":[{"line":5,"reason":"inline"}],"text":"fun b() = 1"}""",
        )!!
        assertEquals(2, snapshot.sourceIndex)
        // A 250-character key is cut to its first 200.
        assertEquals("k".repeat(200), snapshot.key)
        assertEquals("src/a/B.kt", snapshot.path)
        assertEquals("a.B", snapshot.className)
        // The hash is lowercased, ABC1 to abc1.
        assertEquals("abc1", snapshot.hash)
        assertEquals(listOf(1, 2, 3, 4), snapshot.probes.asList())
        assertEquals(listOf(RecordedFunctionResponse("b", 1, 3)), snapshot.functions)
        assertEquals(listOf(RecordedBoundaryResponse(5, "inline")), snapshot.unsupported)
        assertEquals("fun b() = 1", snapshot.text)
        // Text of 524,289 characters is dropped to null while the snapshot itself is still
        // accepted.
        assertNull(parse("""{"source":0,"probes":[],"text":"${"x".repeat(524_289)}"}""")!!.text)
    }

    @Test
    fun rejectsABadSourceOrProbeTable() {
        // A negative or fractional source index rejects the snapshot, as does a three-entry probe
        // table or one holding a string.
        listOf(
            """{"source":-1,"probes":[]}""",
            """{"source":1.5,"probes":[]}""",
            """{"source":0,"probes":[1,2,3]}""",
            """{"source":0,"probes":[1,2,3,"4"]}""",
        ).forEach { assertNull(parse(it), it) }
    }

    @Test
    fun estimatesSizeWithAndWithoutText() {
        val json = """{"source":0,"probes":[0,0,0,0,0,0,0,0],"functions":[{"name":"main"}]"""
        // Four characters of text add 8 to the estimate, 280 to 288, and clearText takes them off
        // again.
        assertEquals(280, parse("$json}")!!.estimatedSize())
        val snapshot = parse("""$json,"text":"abcd"}""")!!
        assertEquals(288, snapshot.estimatedSize())
        snapshot.clearText()
        assertEquals(280, snapshot.estimatedSize())
    }
}
