/*
 * Maps a java.sql.Types code to one of the TypeHandler type-name constants, and gives NULL as the
 * default for every field. Many codes share a result: every character and CLOB kind gives STRING,
 * TINYINT through INTEGER give INTEGER, and the binary and BLOB kinds give BYTE_ARRAY.
 */
package org.melrevia.data.gener;

import java.sql.Types;

/**
 * 此类为默认的 Java 类型处理类，按 java.sql.Types 将 JDBC 类型映射为包装类型，属性默认值均为 null
 *
 */
public final class DefaultTypeHandler implements TypeHandler {

    @Override
    public String toJavaType(int dataType) {
        // Any code not listed here, such as Types.ARRAY or Types.OTHER, reaches the default branch
        // and throws.
        switch (dataType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return STRING;
            // The smaller integer kinds are widened to INTEGER.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INTEGER;
            case Types.BIGINT:
                return LONG;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BIG_DECIMAL;
            // In JDBC, REAL is single precision while FLOAT and DOUBLE are double precision, which
            // is why REAL gives FLOAT and FLOAT gives DOUBLE.
            case Types.REAL:
                return FLOAT;
            case Types.FLOAT:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOLEAN;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BYTE_ARRAY;
            case Types.DATE:
                return DATE;
            case Types.TIME:
                return TIME;
            case Types.TIMESTAMP:
                return TIMESTAMP;
            default:
                throw new IllegalArgumentException("Unsupported JDBC type [" + dataType + "]");
        }
    }

    /**
     * Every mapped type is a wrapper or reference type, so each field starts as null.
     */
    @Override
    public String defaultValue(int dataType) {
        // dataType is ignored, so a code that toJavaType rejects gets NULL here instead of an
        // exception.
        return NULL;
    }

}
