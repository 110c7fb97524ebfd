/*
 * Adapts a TableMetadata to the names and values the Velocity templates read. The constructor
 * builds one FieldMap per column, in column order, holding the column name, comments, key flags,
 * camel-case property and method names, and the Java type and default value chosen by the
 * TypeHandler. The class and mapper names are derived on each call from the lower_underscore table
 * name.
 */
package org.melrevia.data.gener.mybatis;

import com.google.common.base.CaseFormat;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.melrevia.data.gener.TypeHandler;
import org.melrevia.data.metadata.TableMetadata;

/**
 * 此类为实体类字段映射类，在生成字段时可以此类为模板映射
 *
 */
public final class MetaObject {

    /**
     * Matched ignoring case.
     */
    private static final String START_WITH_IS_PREFIX = "is_";
    private TableMetadata tableMetadata;
    private List<FieldMap> fieldMaps;

    public MetaObject(TableMetadata tableMetadata, TypeHandler typeHandler) {
        this.tableMetadata = tableMetadata;
        // The list is computed once here, so later changes to the table metadata are not
        // reflected.
        this.fieldMaps = tableMetadata.getColumnMetadatas().stream().map(columnMetadata -> {
            FieldMap fieldMap = new FieldMap();
            fieldMap.setColumnName(columnMetadata.getName());
            fieldMap.setComments(columnMetadata.getComments());
            fieldMap.setPrimaryKey(columnMetadata.isPrimaryKey());
            fieldMap.setAutoIncrement(columnMetadata.isAutoIncrement());
            fieldMap.setPropertyName(this.toPropertyName(columnMetadata.getName()));
            fieldMap.setPropertyValue(typeHandler.defaultValue(columnMetadata.getDataType()));
            fieldMap.setJavaType(typeHandler.toJavaType(columnMetadata.getDataType()));
            // 注意这里 boolean property-name 生成的方法前缀为 is（is isActivated()），而别的为 get 前缀（getFirstName()）
            fieldMap.setBooleanType(StringUtils.equals(fieldMap.getJavaType(), TypeHandler.BOOLEAN));
            fieldMap.setMethodName(this.toMethodName(columnMetadata.getName()));

            return fieldMap;
        }).collect(Collectors.toList());
    }

    public String getClassName() {
        // user_account becomes UserAccount.
        return CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, tableMetadata.getName());
    }

    public String getMapperName() {
        // user_account becomes userAccount.
        return CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, tableMetadata.getName());
    }

    public String getTableName() {
        return tableMetadata.getName();
    }

    public List<FieldMap> getFieldMaps() {
        return fieldMaps;
    }

    public boolean containsPrimaryKey() {
        // False when the table has no columns.
        return fieldMaps.stream().anyMatch(fieldMap -> fieldMap.isPrimaryKey());
    }

    private String toPropertyName(String columnName) {
        // first_name becomes firstName and is_active becomes active.
        return CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, handleColumnName(columnName));
    }

    private String toMethodName(String columnName) {
        // first_name becomes FirstName and is_activated becomes Activated, leaving the is or get
        // prefix to be added in front.
        return CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, handleColumnName(columnName));
    }

    private String handleColumnName(String columnName) {
        // 如果是 is_ 前缀，则去掉该前缀，否则直接返回列名
        if (StringUtils.startsWithIgnoreCase(columnName, START_WITH_IS_PREFIX)) {
            // The prefix is cut by its length, so IS_ACTIVE loses it as is_active does.
            columnName = columnName.substring(START_WITH_IS_PREFIX.length());
        }

        return columnName;
    }

}
