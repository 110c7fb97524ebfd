/*
 * Value holder for one column's name, remarks, key and auto-increment flags and JDBC type code,
 * filled from DatabaseMetaData by the generator. It has no setters, so its values are fixed at
 * construction.
 */
package org.melrevia.data.metadata;

/**
 * 数据库列的元数据, dataType 为 java.sql.Types 中的值
 */
public class ColumnMetadata {

    private String name;

    /**
     * Holds the column's REMARKS from JDBC metadata, which the driver may report as null.
     */
    private String comments;

    /**
     * True for each column of a composite key, not only the first.
     */
    private boolean primaryKey;

    private boolean autoIncrement;

    private int dataType;

    public ColumnMetadata(String name, String comments, boolean primaryKey, boolean autoIncrement, int dataType) {
        this.name = name;
        this.comments = comments;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return comments;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public int getDataType() {
        return dataType;
    }
}
