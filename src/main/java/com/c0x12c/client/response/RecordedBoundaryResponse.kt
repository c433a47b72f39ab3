package com.c0x12c.client.response

// A line of a recorded source that could not be instrumented, and why.
data class RecordedBoundaryResponse(
    val line: Int,
    val reason: String,
)
