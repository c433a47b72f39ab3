package com.c0x12c.client.response

// One recorded source as resolved against the project: where it was found and how it checked.
data class RecordedSourceResponse(
    val source: String,
    val sourceIndex: Int,
    val key: String,
    val path: String?,
    val className: String?,
    val fileName: String?,
    val fileHash: String?,
    val state: String,
    val language: String,
    val probes: List<Int>,
    val functions: List<RecordedFunctionResponse>,
    val unsupported: List<RecordedBoundaryResponse>,
    val text: String?,
    val hasText: Boolean,
)
