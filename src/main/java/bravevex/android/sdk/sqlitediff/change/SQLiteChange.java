package bravevex.android.sdk.sqlitediff.change;

/**
 * One change of a database: its type and the SQL that makes it.
 */
public interface SQLiteChange {
	int changeType();

	String sql();
}
