/*
 * Hands generated source text to the Java compiler as an in-memory source, so EntityTemplate can
 * compile without writing a .java file first.
 */
package org.melrevia.data.gener.mybatis;

import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

import org.melrevia.common.util.TextUtils;

/**
 * 此类为基于字符串内容的 JAVA 源文件对象，用于编译生成的源代码
 *
 */
public final class StringJavaFileObject extends SimpleJavaFileObject {

    private static final String STRING_SCHEME = "string:///";
    private final String code;

    public StringJavaFileObject(String name, String code) {
        super(URI.create(TextUtils.concat(new String[]{STRING_SCHEME, name.replace(".", "/"),
                JavaFileObject.Kind.SOURCE.extension})), JavaFileObject.Kind.SOURCE);
        this.code = code;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        // Returns the same stored text on every call, whatever ignoreEncodingErrors is.
        return code;
    }

}
