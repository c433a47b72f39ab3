package app.recording

// Where a recording's events are sent.
internal class EventQueue<T>
