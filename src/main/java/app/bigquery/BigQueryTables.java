package app.bigquery;

/** Names the logging environment and the BigQuery tables that events are inserted into. */
public final class BigQueryTables {
    private BigQueryTables() {
    }

    /** Null means production; any other name than the two known ones is refused. */
    public static String resolveEnvironment(String environment) {
        // Null and "production" resolve to the same name, so callers may pass either.
        if (environment == null || environment.equals("production")) {
            return "production";
        }
        if (environment.equals("staging")) {
            return environment;
        }
        // An empty string, or "Staging" in another case, also ends up here, because equals is
        // case-sensitive.
        throw new IllegalArgumentException("Unknown environment: " + environment);
    }

    /** The tabledata.insertAll address of a table in BigQuery's REST API. */
    public static String tableRef(String projectId, String datasetId, String tableId) {
        // The ids are joined exactly as given, without URL-encoding.
        return "https://bigquery.googleapis.com/bigquery/v2/projects/" + projectId + "/datasets/" + datasetId
                + "/tables/" + tableId + "/insertAll";
    }
}
