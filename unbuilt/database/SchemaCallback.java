package database;

/**
 * Supplies a schema name and works on a statement.
 */
public interface SchemaCallback {
    /**
     * @return The schema name.
     */
    String getSchemaName();

    /**
     * @param statement The statement to work on.
     */
    void onCreate(SqlStatement statement);
}
