package com.c0x12c.tracer.recording

// Where a trace collector takes uploads.
data class CollectorEndpoint(
    val url: String,
)
