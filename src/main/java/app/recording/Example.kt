/*
 * Reads a JSON array of source snapshots, parses each one, resolves the accepted ones against a
 * project folder and prints every result with its estimated size. The session exists to supply the
 * root name handed to loadSource and is printed at the end.
 */
package app.recording

import com.c0x12c.client.response.RecordingResponse
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import tools.jackson.databind.json.JsonMapper

// Resolves each snapshot of a JSON array file against a project folder and prints the result.
fun main(args: Array<String>) = runBlocking {
    // Any other argument count prints the usage line and ends main.
    if (args.size != 2) return@runBlocking println("usage: <snapshots.json> <project folder>")
    val project = Path.of(args[1]).toAbsolutePath().normalize()
    val sessionId = "example"
    val session = RecordingSession(
        sessionId = sessionId,
        root = SourceRoot(project.fileName.toString()),
        traceKey = null,
        startedAt = System.currentTimeMillis(),
        sink = EventQueue(),
        maxBytes = 64L * 1024 * 1024,
        clock = Clock(),
        initialResponse = RecordingResponse(sessionId, RecordingSession.ACTIVE),
        label = null,
    )
    val resolver = SourceResolver({ project }, FrameResolver { project })
    JsonMapper().readTree(Path.of(args[0])).forEachIndexed { index, node ->
        val snapshot = SourceSnapshot.parse(node)
        // parse gives null for a snapshot it rejects, and the loop goes on to the next.
        if (snapshot == null) {
            println("snapshot $index rejected")
        } else {
            println("${resolver.loadSource(session.rootName, snapshot, verifyHash = true)} estimatedSize=${snapshot.estimatedSize()}")
        }
    }
    println("session ${session.sessionId} root=${session.rootName} active=${session.isActive()}")
}
