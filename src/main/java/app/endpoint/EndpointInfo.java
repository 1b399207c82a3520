package app.endpoint;

/**
 * The display (endpoint) whose events are logged: its id, the viewer URL it shows, and the
 * environment name ("staging", or null for production) that picks the logging tables.
 */
public final class EndpointInfo {
    public final String endpointId;
    public final String url;
    /**
     * Null stands for production, as in BigQueryTables.resolveEnvironment.
     */
    public final String environment;

    public EndpointInfo(String endpointId, String url, String environment) {
        this.endpointId = endpointId;
        this.url = url;
        this.environment = environment;
    }
}
