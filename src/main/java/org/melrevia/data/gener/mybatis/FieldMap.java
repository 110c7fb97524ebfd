/*
 * Holds one column's data for code generation: the column name and comment, two key flags, and the
 * property name, property value, Java type, boolean flag and method name. Nothing is derived or
 * checked here. Each value is whatever the filler sets; unset strings stay null and unset flags
 * stay false.
 */
package org.melrevia.data.gener.mybatis;

/**
 * 此类为字段映射类，MetaObject 为表中每一列填充一个实例，供模板生成字段、方法与 SQL
 *
 */
public final class FieldMap {

    private String columnName;
    private String comments;
    /**
     * Set independently of autoIncrement; a column may have either flag, both or neither.
     */
    private boolean primaryKey;
    private boolean autoIncrement;
    private String propertyName;
    private String propertyValue;
    private String javaType;
    /**
     * Kept apart from javaType, and nothing here makes the two agree, so whoever fills the object
     * must set both.
     */
    private boolean booleanType;
    private String methodName;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public boolean isBooleanType() {
        return booleanType;
    }

    public void setBooleanType(boolean booleanType) {
        this.booleanType = booleanType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
