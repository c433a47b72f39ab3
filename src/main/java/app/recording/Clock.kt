package app.recording

// The time source of a recording.
internal class Clock
