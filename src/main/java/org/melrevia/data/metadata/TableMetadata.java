/*
 * Pairs a table name with its column list. The list is stored and returned as given rather than
 * copied, so a caller that changes it changes this metadata.
 */
package org.melrevia.data.metadata;

import java.util.List;

/**
 * 数据库表的元数据, 列按表中顺序排列
 */
public class TableMetadata {

    private String name;

    private List<ColumnMetadata> columnMetadatas;

    public TableMetadata(String name, List<ColumnMetadata> columnMetadatas) {
        this.name = name;
        this.columnMetadatas = columnMetadatas;
    }

    public String getName() {
        return name;
    }

    public List<ColumnMetadata> getColumnMetadatas() {
        return columnMetadatas;
    }
}
