/*
 * Holds one source file snapshot parsed from JSON. parse rejects the whole snapshot when the
 * source index or the probe table is bad, and otherwise clamps strings and lists to fixed limits.
 * Text is the only field that can change: clearText drops it, which lowers estimatedSize.
 */
package app.recording

import com.c0x12c.client.response.RecordedBoundaryResponse
import com.c0x12c.client.response.RecordedFunctionResponse
import java.util.Locale
import tools.jackson.databind.JsonNode

// A snapshot of one source file, validated on parse: the probe table must be a whole number
// of four-int groups. The resolver maps the instrumented `path`/`class` to the real file and
// verifies by content hash.
internal class SourceSnapshot(
    val sourceIndex: Int,
    val key: String,
    val path: String?,
    val className: String?,
    val hash: String?,
    val language: String,
    val probes: IntArray,
    val functions: List<RecordedFunctionResponse>,
    val unsupported: List<RecordedBoundaryResponse>,
    text: String?,
) {
    /**
     * The private setter means that after construction only clearText can change the text, and it
     * can only set it to null.
     */
    var text: String? = text
        private set

    // Rough in-memory size of the snapshot, in bytes.
    fun estimatedSize(): Long =
        200L + probes.size * 4L + (text?.length ?: 0) * 2L + functions.sumOf { 40L + it.name.length * 2 }

    fun clearText() {
        text = null
    }

    companion object {
        fun parse(node: JsonNode): SourceSnapshot? {
            val source = node.path("source")
            // A missing field is not an integral number, so an absent source index rejects the
            // snapshot, as does a negative one.
            if (!source.isIntegralNumber() || source.asInt() < 0) return null
            val sourceIndex = source.asInt()
            val probeNode = node.path("probes")
            // The length must be a multiple of four and at most 400,000 entries; for example, 10
            // entries fail because 10 % 4 = 2.
            if (!probeNode.isArray || probeNode.size() % 4 != 0 || probeNode.size() > 400_000) return null
            val probes = IntArray(probeNode.size())
            for (index in 0 until probeNode.size()) {
                // A single non-integral entry, such as 1.5 or a string, rejects the whole snapshot
                // rather than being skipped.
                if (!probeNode[index].isIntegralNumber) return null
                probes[index] = probeNode[index].asInt()
            }
            // The hash is lowercased with Locale.ROOT, so an uppercase hex value still compares
            // equal to a lowercase digest. Text longer than 524,288 characters is dropped entirely
            // rather than truncated.
            return SourceSnapshot(
                sourceIndex = sourceIndex,
                // Untrusted strings are truncated as they are parsed.
                key = node.path("key").asString("").take(200),
                path = node.path("path").stringOrNull()?.take(2_000),
                className = node.path("class").stringOrNull()?.take(500),
                hash = node.path("hash").stringOrNull()?.take(128)?.lowercase(Locale.ROOT),
                language = node.path("language").asString("").take(24),
                probes = probes,
                functions = node.path("functions").take(50_000).map {
                    // At most the first 50,000 functions are kept, and a missing line or endLine
                    // becomes 0.
                    RecordedFunctionResponse(
                        it.path("name").asString("").take(300),
                        it.path("line").asInt(0),
                        it.path("endLine").asInt(0),
                    )
                },
                unsupported = node.path("unsupported").take(2_000).map {
                    // At most the first 2,000 unsupported entries are kept, and a missing line
                    // becomes 0.
                    RecordedBoundaryResponse(
                        it.path("line").asInt(0),
                        it.path("reason").asString("").take(200),
                    )
                },
                text = node.path("text").stringOrNull()?.takeIf { it.length <= 524_288 },
            )
        }

        /**
         * Only a real JSON string yields a value; numbers, null and missing nodes give null.
         */
        private fun JsonNode.stringOrNull(): String? = if (isString) asString() else null
    }
}
