package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's Selector (the library is not served): the rows of one entity's table,
 * with an optional condition and limit.
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** The LIMIT text, or null for all rows. */
    public String getLimit() {
        return limit < 0 ? null : String.valueOf(limit);
    }
}
