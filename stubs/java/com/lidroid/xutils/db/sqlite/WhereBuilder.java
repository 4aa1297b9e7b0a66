package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for xUtils 2's WhereBuilder (the library is not served): one condition
 * "column op value", the value bound as a parameter.
 */
public class WhereBuilder {
    private final String clause;
    private final String[] args;

    private WhereBuilder(String columnName, String op, Object value) {
        clause = columnName + " " + op + " ?";
        args = new String[]{String.valueOf(value)};
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    public String getClause() {
        return clause;
    }

    public String[] getArgs() {
        return args;
    }
}
