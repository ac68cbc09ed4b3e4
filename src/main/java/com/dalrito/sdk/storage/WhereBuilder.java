package com.dalrito.sdk.storage;

import android.database.DatabaseUtils;

import java.util.Iterator;

/**
 * Builds an SQL WHERE clause that carries its own values: numbers as they are, strings escaped
 * with DatabaseUtils.sqlEscapeString.
 */
public final class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();

    private WhereBuilder() {
    }

    public static WhereBuilder newCondition() {
        return new WhereBuilder();
    }

    public static String singleIntCondition(String column, int value) {
        return newCondition().equalsInt(column, value).toString();
    }

    public WhereBuilder equalsInt(String column, int value) {
        clause.append(column).append(" = ").append(value);
        return this;
    }

    public WhereBuilder equalsString(String column, String value) {
        clause.append(column).append(" = ").append(DatabaseUtils.sqlEscapeString(value));
        return this;
    }

    public WhereBuilder lessOrEqualLong(String column, long value) {
        clause.append(column).append(" <= ").append(value);
        return this;
    }

    /**
     * Takes at most max ids from the iterator, so a caller can go through a long list in parts.
     */
    public WhereBuilder inList(String column, Iterator<Integer> ids, int max) {
        clause.append(column).append(" IN (");
        for (int taken = 0; taken < max && ids.hasNext(); taken++) {
            if (taken > 0) {
                clause.append(", ");
            }
            clause.append(ids.next());
        }
        clause.append(")");
        return this;
    }

    public WhereBuilder and() {
        clause.append(" AND ");
        return this;
    }

    @Override
    public String toString() {
        return clause.toString();
    }
}
