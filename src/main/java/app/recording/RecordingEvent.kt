package app.recording

// One event of a recording.
internal class RecordingEvent
