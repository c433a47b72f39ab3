/*
 * Callbacks that receive leveled events with a numeric id and JSON body, string attributes, and
 * plain messages.
 */
package app.recording;

import tools.jackson.databind.JsonNode;

public interface TraceEventListener {

    void logEvent(
            String logLevel,
            int logId,
            JsonNode obj
    );

    void setAttribute(
            String key,
            String value);

    void logMessage(String message);
}
