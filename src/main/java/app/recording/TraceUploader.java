/*
 * Declares remote trace operations in Kotlin's suspend-function shape: each Object-returning
 * method takes a Continuation typed with its result and returns either that result or a suspension
 * marker.
 */
package app.recording;

import com.c0x12c.tracer.recording.CollectorEndpoint;

import java.nio.file.Path;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface TraceUploader {

    Object getCollectorEndpoint(Continuation<? super CollectorEndpoint> continuation);

    Object uploadChunk(long seqId, long startTs, Path filePath, String remote, Continuation<? super Unit> continuation);

    /**
     * Both offsets are boxed, so either may be null, and the result is a Long.
     */
    Object copyRange(String startMarker, Path filePath, String remote, Long startOffset, Long endOffset, Continuation<? super Long> continuation);

    void addListener(TraceEventListener listener);

    Object sendMessage(String level, String message, Continuation<? super Unit> continuation);
}
