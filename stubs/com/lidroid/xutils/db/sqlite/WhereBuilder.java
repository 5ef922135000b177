// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A WHERE condition built from "column op value" parts. Values are never put into the SQL text:
 * each becomes a "?" placeholder with its value in getArgs() (booleans as 1/0, dates as millis).
 */
public class WhereBuilder {
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final List<String> OPS = Arrays.asList("=", "==", "!=", "<>", "<", ">", "<=", ">=", "like", "not like");

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		WhereBuilder builder = new WhereBuilder();
		builder.append(column, op, value);
		return builder;
	}

	/** Joins another condition with AND (used by Selector.and). */
	void and(WhereBuilder other) {
		sql.insert(0, '(').append(") AND (").append(other.sql).append(')');
		args.addAll(other.args);
	}

	private void append(String column, String op, Object value) {
		if (column == null || !COLUMN.matcher(column).matches()) {
			throw new IllegalArgumentException("bad column name: " + column);
		}
		String o = op == null ? "" : op.trim().toLowerCase(Locale.ROOT);
		if (!OPS.contains(o)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		sql.append('"').append(column).append('"');
		if (value == null) {
			if (o.equals("=") || o.equals("==")) {
				sql.append(" IS NULL");
			} else if (o.equals("!=") || o.equals("<>")) {
				sql.append(" IS NOT NULL");
			} else {
				throw new IllegalArgumentException("null value with operator " + op);
			}
			return;
		}
		sql.append(' ').append(o.toUpperCase(Locale.ROOT)).append(" ?");
		args.add(toArg(value));
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	/** The condition with "?" placeholders, without the WHERE keyword. */
	public String getSql() {
		return sql.toString();
	}

	/** The values for the placeholders, in order. */
	public List<String> getArgs() {
		return Collections.unmodifiableList(args);
	}
}
