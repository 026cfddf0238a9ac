/*
 * Describes a file by name, path and size, each held as a nullable string.
 */
package ics.file.viewer.editor.models

data class IcsFile(
    var fileName: String?,
    var filePath: String?,
    var fileSize: String?
)
