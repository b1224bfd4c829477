/*
 * Immutable holder of a change type code and its SQL, handed back unchanged by both SQLiteChange
 * accessors.
 */
package bravevex.android.sdk.sqlitediff.change;

public class SQLiteChangeBase implements SQLiteChange {
	private final int changeType;
	private final String sql;

	public SQLiteChangeBase(int changeType, String sql) {
		this.changeType = changeType;
		this.sql = sql;
	}

	@Override
	public int changeType() {
		return changeType;
	}

	@Override
	public String sql() {
		return sql;
	}
}
