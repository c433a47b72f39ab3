package com.c0x12c.client.response

// A recording as reported to its callers.
data class RecordingResponse(
    val sessionId: String,
    val state: String,
)
