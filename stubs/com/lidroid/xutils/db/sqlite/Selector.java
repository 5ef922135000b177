// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity class with an optional WHERE condition, run by DbUtils.findAll(Selector). */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(WhereBuilder condition) {
		if (where == null) {
			where = condition;
		} else {
			where.and(condition);
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The condition, or null when there is none. */
	public WhereBuilder getWhere() {
		return where;
	}
}
