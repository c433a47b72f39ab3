package com.c0x12c.client.response

// One function of a recorded source and its line span.
data class RecordedFunctionResponse(
    val name: String,
    val line: Int,
    val endLine: Int,
)
