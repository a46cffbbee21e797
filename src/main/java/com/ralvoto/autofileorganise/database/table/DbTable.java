/*
 * Base for tables whose schema is a list of Column objects that the subclass constructor registers
 * through addColumn. That list drives createTableSql. It also drives putValue, which converts each
 * value to its column's type before writing, and readColumn, which reads cursor values back by the
 * same types. Every read goes through query with distinct set, so selectRows, count and exists all
 * see identical rows as one. Where clauses are plain SQL strings handed to the database without
 * bound arguments.
 */
package com.ralvoto.autofileorganise.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.database.BaseDatabase;
import com.ralvoto.autofileorganise.database.Column;

import java.util.ArrayList;

/**
 * Base for tables described by a list of Column objects; subclasses add their columns in the
 * constructor, and rows are scoped by storing getTaskId() in a "rowId" column.
 */
public abstract class DbTable extends BaseDatabase {

    /**
     * Holds columns in the order they were added; createTableSql emits them in this order and
     * findColumn searches them one by one by name.
     */
    private ArrayList<Column> columns;

    public DbTable() {
        columns = new ArrayList<>();
    }

    /**
     * Names must match exactly. A name that was never registered raises NoSuchFieldException,
     * which both readColumn and putValue catch and ignore.
     */
    private Column findColumn(String columnName) throws NoSuchFieldException {
        for (Column column : getColumns()) {
            if (column.getName().contentEquals(columnName)) {
                return column;
            }
        }
        throw new NoSuchFieldException("Column name not found");
    }

    private Integer booleanToInt(Boolean value) {
        return value  ? 1 : 0;
    }

    // Copies one cursor column into the values, read according to the column's declared type.
    private void readColumn(ContentValues cv, Cursor c, Integer index) {
        try {
            // A cursor column that is not registered is skipped silently, and a column whose type
            // matches none of the five cases adds nothing to the values.
            Column column = findColumn(c.getColumnName(index));
            if (column.getType().name().contentEquals(Column.ColumnType.typeText.name())) {
                cv.put(column.getName(), Column.readString(c, index));
                return;
            }

            if (column.getType().name().contentEquals(Column.ColumnType.typeInteger.name())) {
                cv.put(column.getName(), Column.readInteger(c, index));
                return;
            }

            if (column.getType().name().contentEquals(Column.ColumnType.typeLong.name())) {
                cv.put(column.getName(), Column.readLong(c, index));
                return;
            }
            if (column.getType().name().contentEquals(Column.ColumnType.typeBoolean.name())) {
                cv.put(column.getName(), Column.readBoolean(c, index));
                return;
            }

            if (column.getType().name().contentEquals(Column.ColumnType.typeByte.name())) {
                cv.put(column.getName(), Column.readByte(c, index));
                return;
            }

        } catch (NoSuchFieldException nsfe) {

        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 on failure.
     */
    public Long insert(ContentValues cv) {
        return getDatabase().insert(getName(), null, cv);
    }

    public ArrayList<ContentValues> query(String where, String[] columns) {
        // Distinct is true, so identical rows are merged. Passing null for columns selects every
        // column.
        Cursor c = getDatabase().query(true, getName(), columns, where, null,
                null, null, null, null);
        ArrayList<ContentValues> values = new ArrayList<>();
        c.moveToFirst();
        // The loop ends once moveToNext has moved past the last row and the position equals the
        // row count.
        while (c.getPosition() < c.getCount()) {
            ContentValues cv = new ContentValues();
            Integer max = c.getColumnCount();
            for (int i = 0; i < max; i++) {
                readColumn(cv, c, i);
            }
            values.add(cv);
            c.moveToNext();
        }
        c.close();
        return values;
    }

    public void update(ContentValues cv, String where) {
        getDatabase().update(getName(), cv, where, null);
    }

    // Stores the value under the given column, converted to the column's declared type.
    public void putValue(ContentValues cv, String key, Object value) {
        try {
            Column column = findColumn(key);

            // Null is stored as SQL NULL for any registered column, but an unknown key has already
            // been dropped before this check.
            if (value == null) {
                cv.putNull(key);
                return;
            }

            // Text is stored after passing through escapeQuotes, the same escaping the subclasses
            // apply to paths they place inside where literals.
            if (column.getType().name().contentEquals(Column.ColumnType.typeText.name())) {
                cv.put(column.getName(), Column.escapeQuotes(value.toString()));
                return;
            }

            // Conversion goes through the string form, e.g. Long 7 becomes "7" and then Integer 7.
            // A value that is not a whole number throws NumberFormatException, which is not caught
            // here.
            if (column.getType().name().contentEquals(Column.ColumnType.typeInteger.name())) {
                cv.put(column.getName(), Integer.valueOf(value.toString()));
                return;
            }

            // Long columns receive the decimal string, e.g. 1024 is put as the String "1024".
            if (column.getType().name().contentEquals(Column.ColumnType.typeLong.name())) {
                cv.put(column.getName(), value.toString());
                return;
            }
            // A value whose string is "true" in any letter case becomes 1 and anything else
            // becomes 0, e.g. Boolean.TRUE gives 1 and the string "yes" gives 0.
            if (column.getType().name().contentEquals(Column.ColumnType.typeBoolean.name())) {
                cv.put(column.getName(), booleanToInt(Boolean.valueOf(value.toString())));
                return;
            }

            if (column.getType().name().contentEquals(Column.ColumnType.typeByte.name())) {
                cv.put(column.getName(), Integer.valueOf(value.toString()));
            }
        } catch (NoSuchFieldException nsf) {

        }
    }

    protected void addColumn(Column column) {
        columns.add(column);
    }

    public void delete(String where) {
        getDatabase().delete(getName(), where, null);
    }

    /**
     * count fetches whole distinct rows and measures the list, so it reports distinct matching
     * rows rather than raw matches.
     */
    public Boolean exists(String where) {
        return count(where) != 0;
    }

    public Integer count(String where) {
        return selectRows(where).size();
    }

    public ArrayList<ContentValues> selectRows(String where) {
        return query(where, null);
    }

    public String createTableSql() {
        StringBuilder sb = new StringBuilder();
        // Builds "create table" followed by the table name and each column's toString text, joined
        // by commas in the order the columns were registered.
        sb.append("create table" + AppUtils.space());
        sb.append(getName() + "(");
        String separator = "";
        for (Column column : getColumns()) {
            sb.append(separator + column.toString());
            separator = "," + AppUtils.space();
        }
        sb.append(");");
        return sb.toString();
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }

    /**
     * The task id is put directly, bypassing putValue's type conversion.
     */
    public ContentValues rowIdValues() {
        ContentValues cv = new ContentValues();
        // Tags a new row with the current task id so later queries on "rowId = id" find it.
        cv.put("rowId", getTaskId());
        return cv;
    }
}
