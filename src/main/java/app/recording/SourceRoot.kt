package app.recording

// A source folder of a recording; equal names are the same root.
internal data class SourceRoot(
    val name: String,
)
