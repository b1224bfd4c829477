package bravevex.java.syml.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map with two keys: a value stands at a row and a column. Not synchronized; callers lock the
 * table themselves.
 */
public class RowColumnTable<R, C, V> {
	private final Map<R, Map<C, V>> rows = new HashMap<R, Map<C, V>>();

	public V get(R row, C column) {
		Map<C, V> columns = rows.get(row);
		return columns == null ? null : columns.get(column);
	}

	public V put(R row, C column, V value) {
		Map<C, V> columns = rows.get(row);
		if (columns == null) {
			columns = new HashMap<C, V>();
			rows.put(row, columns);
		}
		return columns.put(column, value);
	}

	public V remove(R row, C column) {
		Map<C, V> columns = rows.get(row);
		if (columns == null) {
			return null;
		}
		V value = columns.remove(column);
		if (columns.isEmpty()) {
			rows.remove(row);
		}
		return value;
	}

	/**
	 * Returns a copy of every value in the table.
	 */
	public List<V> values() {
		List<V> values = new ArrayList<V>();
		for (Map<C, V> columns : rows.values()) {
			values.addAll(columns.values());
		}
		return values;
	}

	public void clear() {
		rows.clear();
	}
}
