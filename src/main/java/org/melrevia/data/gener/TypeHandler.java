package org.melrevia.data.gener;

/**
 * 此接口为 Java 类型处理接口，通过此接口可完成 JDBC 类型到 Java 类型转换
 *
 */
public interface TypeHandler {

    /**
     * These strings are written into generated source. java.lang types use simple names and the
     * rest are fully qualified, so they resolve without an import.
     */
    String STRING = "String";
    /**
     * This is the literal text "null", used as a default value.
     */
    String NULL = "null";
    String INTEGER = "Integer";
    String LONG = "Long";
    String BIG_DECIMAL = "java.math.BigDecimal";
    String FLOAT = "Float";
    String DOUBLE = "Double";
    String BOOLEAN = "Boolean";
    String BYTE_ARRAY = "Byte[]";
    String DATE = "java.sql.Date";
    String TIME = "java.sql.Time";
    String TIMESTAMP = "java.sql.Timestamp";

    /**
     * 将 JDBC 类型转换为 Java 类型，具体映射关系可见 java.sql.Types 类注释
     *
     * @param dataType JDBC 相关类型的标识
     * @return 返回 Java 类型
     */
    String toJavaType(int dataType);

    /**
     * 获取属性类型的默认值
     *
     * @param dataType JDBC 相关类型的标识
     * @return 返回属性的默认值
     */
    String defaultValue(int dataType);

}
