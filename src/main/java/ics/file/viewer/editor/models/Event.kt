/*
 * Holds one event's text, start and end date strings, alongside its ical4j VEvent component.
 */
package ics.file.viewer.editor.models

import net.fortuna.ical4j.model.component.VEvent

data class Event(
    var event: String,
    var startDate: String,
    var endDate: String,
    var vevent: VEvent
)
