/*
 * Describes one SQLite column and renders it as a column definition for table SQL. Static helpers
 * read typed values from a Cursor, returning null for SQL NULL. Text is stored with each single
 * quote replaced by a marker string and restored on read, so readString and escapeQuotes must be
 * used as a pair.
 */
package com.ralvoto.autofileorganise.database;

import android.database.Cursor;

import com.ralvoto.autofileorganise.AppUtils;

public final class Column extends BaseDatabase {

    private ColumnType type;
    private Boolean nullable, primaryKey;

    public enum ColumnType {

        /**
         * Each constant holds an SQL storage type; toSqlType adds the AppUtils.space() separator
         * in front.
         */
        typeInteger("integer"),
        typeText("text"),

        /**
         * Boolean and byte values are stored as integers, and long values as text.
         */
        typeBoolean(typeInteger.toSqlType()),
        typeLong(typeText.toSqlType()),
        typeByte(typeInteger.toSqlType());

        private final String sqlName;

        private ColumnType(String name) {
            this.sqlName = name;
        }

        public String toSqlType() {
            return AppUtils.space() + sqlName;
        }

    }

    public Column() {
        // Defaults: not nullable, not a primary key, text type.
        setNullable(false);
        setPrimaryKey(false);
        setType(ColumnType.typeText);
    }

    /**
     * Replaces every single quote with the marker string; null stays null.
     */
    public static String escapeQuotes(String s) {
        return s != null ? s.replace("'", "com.ralvoto.autofileorganise.quote") : null;
    }

    private String primaryKeySql() {
        if (primaryKey) return AppUtils.space() + "primary key autoincrement";
        else return "";
    }

    public static Integer readInteger(Cursor cursor, Integer index) {
        if (cursor.isNull(index)) return null;
        return cursor.getInt(index);
    }

    public static Long readLong(Cursor cursor, Integer index) {
        String value = readString(cursor, index);
        // Longs are parsed from stored text, so non-numeric text throws NumberFormatException.
        return value == null ? null : Long.valueOf(value);
    }

    public static Boolean readBoolean(Cursor cursor, Integer index) {
        Integer value = readInteger(cursor, index);
        // Only 1 reads as true; any other non-null value, such as 0 or 2, reads as false.
        return value == null ? null : value == 1;
    }

    public static Byte readByte(Cursor cursor, Integer index) {
        Integer value = readInteger(cursor, index);
        // Keeps only the low 8 bits, so a stored 300 reads back as 44.
        return value == null ? null : value.byteValue();
    }

    private static String unescapeQuotes(String s) {
        return s != null ? s.replace("com.ralvoto.autofileorganise.quote", "'") : null;
    }

    public static String readString(Cursor cursor, Integer index) {
        if (cursor.isNull(index)) return null;
        return unescapeQuotes(cursor.getString(index));
    }

    public String notNullSql() {
        if (nullable) return "";
        return AppUtils.space() + "not null";
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

    public ColumnType getType() {
        return type;
    }

    public void setPrimaryKey(Boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public String toString() {
        // Joins name, type, optional primary key clause and optional not null clause, for example
        // a non-null integer key column gets primary key autoincrement and not null after its
        // integer type.
        return getName() + getType().toSqlType() + primaryKeySql() + notNullSql();
    }
}
