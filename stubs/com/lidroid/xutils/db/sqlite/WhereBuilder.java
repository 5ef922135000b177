// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE condition of "column op value" parts; each value is a "?" parameter (booleans as 1/0). */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.sql.append('"').append(column).append('"');
		if (value == null) {
			builder.sql.append(op.equals("=") ? " IS NULL" : " IS NOT NULL");
		} else {
			builder.sql.append(' ').append(op).append(" ?");
			builder.args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return builder;
	}

	/** Joins another condition with AND (used by Selector.and). */
	void and(WhereBuilder other) {
		sql.insert(0, '(').append(") AND (").append(other.sql).append(')');
		args.addAll(other.args);
	}

	/** The condition with "?" placeholders, without the WHERE keyword. */
	public String getSql() {
		return sql.toString();
	}

	public List<String> getArgs() {
		return args;
	}
}
