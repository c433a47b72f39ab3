package com.c0x12c.tracer.protocol

// One stack frame: its method, its class when known, and its source file.
data class Frame(
    val methodName: String,
    val fullClassName: String? = null,
    val fileName: String,
)
