package org.melrevia.data.gener;

/**
 * 此接口为代码模板
 */
public interface Template {

    /**
     * 根据模板和配置生成 Java 源代码
     */
    void render(Configuration configuration);

}
