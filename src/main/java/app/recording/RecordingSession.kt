/*
 * Holds the mutable state of one in-memory recording: the sources it covers, starting with the
 * root, a buffer, a state flow carrying the latest response, and the lifecycle fields and counters
 * that make up the session.
 */
package app.recording

import com.c0x12c.client.response.RecordingResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

// One in-memory recording: its sources, buffer, state and counters.
internal class RecordingSession(
    val sessionId: String,
    var root: SourceRoot,
    val traceKey: String?,
    val startedAt: Long,
    val sink: EventQueue<RecordingEvent>,
    val maxBytes: Long,
    val clock: Clock,
    initialResponse: RecordingResponse,
    val label: String?,
) {
    /**
     * Captured once from the constructor root, so it keeps the original name even if root is
     * reassigned later.
     */
    val rootName: String = root.name
    /**
     * Starts with the root; the linked set keeps insertion order and ignores a source added twice.
     */
    val sources: LinkedHashSet<SourceRoot> = linkedSetOf(root)
    val buffer: RecordingBuffer = RecordingBuffer()
    val responseFlow = MutableStateFlow(initialResponse)

    var state: String = ACTIVE
    var reason: String? = null
    var endedAt: Long? = null
    var epoch: Int = 1
    var checkpoint: String? = null
    var events: Long = 0
    var overflow: Long = 0
    var collector: Long = 0
    var unreported: Long = 0
    var lanes: Long = 0
    var rejected: Long = 0
    var flushed: Long = 0
    var duplicates: Long = 0
    var lastBatchAt: Long? = null
    var tail: String? = null
    val seenKeys: HashSet<String> = HashSet()
    var job: Job? = null
    val waiters: ArrayList<CompletableDeferred<RecordingResponse>> = ArrayList()

    /**
     * Waiting and stopping still count as active; any other state string counts as inactive.
     */
    fun isActive(): Boolean = state == ACTIVE || state == WAITING || state == STOPPING

    companion object {
        const val ACTIVE: String = "recording"
        const val WAITING: String = "waiting"
        const val STOPPING: String = "stopping"
    }
}
