package org.melrevia.data.gener;

/**
 * 此接口为代码生成接口
 */
public interface Generator {

    /**
     * 对 args 参数进行校验并生成相应的代码
     */
    void run(String[] args);

}
