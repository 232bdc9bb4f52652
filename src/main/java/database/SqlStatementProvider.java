/*
 * Supplies SQL text and binds that statement's parameters onto a prepared SqliteStatement.
 */
package database;

public interface SqlStatementProvider {
    void bindStatement(SqliteStatement statement);

    String getSql();
}
