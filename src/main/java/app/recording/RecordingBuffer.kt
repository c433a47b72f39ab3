package app.recording

// A recording's buffered data.
internal class RecordingBuffer
