/*
 * Checks that a RecordingSession keeps its first root name and each source root once, and which
 * states count as active.
 */
package app.recording

import com.c0x12c.client.response.RecordingResponse
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RecordingSessionTest {
    private val session = RecordingSession(
        "s1", SourceRoot("app"), null, 0L, EventQueue(), 1_024L, Clock(), RecordingResponse("s1", RecordingSession.ACTIVE), null,
    )

    @Test
    fun keepsTheFirstRootNameAndEachRootOnce() {
        session.root = SourceRoot("lib")
        // sources ends as app then lib: the constructor's root leads and the repeats are dropped.
        session.sources += listOf(SourceRoot("lib"), SourceRoot("lib"), SourceRoot("app"))
        assertEquals("app", session.rootName)
        assertEquals(listOf(SourceRoot("app"), SourceRoot("lib")), session.sources.toList())
    }

    @Test
    fun isActiveOnlyWhileRecordingWaitingOrStopping() {
        for (state in listOf("recording", "waiting", "stopping")) {
            session.state = state
            assertTrue(session.isActive(), state)
        }
        // Any other state, such as stopped, counts as inactive.
        session.state = "stopped"
        assertFalse(session.isActive())
    }
}
