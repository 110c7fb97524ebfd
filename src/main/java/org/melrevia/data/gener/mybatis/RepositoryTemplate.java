/*
 * Renders repository.vm for one table using its MetaObject plus the entity and repository package
 * names, but only when coverRepository is true. It writes the result in UTF-8 to
 * repositoryPath/ClassNameRepository.java, replacing any file already there. Otherwise it only
 * logs and leaves existing files alone. Unlike the entity template, it merges once for output and
 * computes no serialVersionUID.
 */
package org.melrevia.data.gener.mybatis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.melrevia.common.util.TextUtils;
import org.melrevia.data.gener.Configuration;
import org.melrevia.data.gener.Template;
import org.melrevia.data.gener.TypeHandler;
import org.melrevia.data.metadata.TableMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类为 Repository 模板，主要用于生成 DAO 类源码
 *
 */
public final class RepositoryTemplate implements Template {

    private static final Logger logger = LoggerFactory.getLogger(EntityTemplate.class);
    private VelocityEngine velocityEngine;
    private MetaObject metaObject;

    public RepositoryTemplate(VelocityEngine velocityEngine, TableMetadata tableMetadata, TypeHandler typeHandler) {
        this.velocityEngine = velocityEngine;
        this.metaObject = new MetaObject(tableMetadata, typeHandler);
    }

    @Override
    public void render(Configuration configuration) {
        try {
            // With coverRepository=false among the arguments this branch is skipped, so
            // hand-edited repositories survive regeneration.
            if (configuration.isCoverRepository()) {
                VelocityContext velocityContext = new VelocityContext();
                velocityContext.put("metaObject", metaObject);
                velocityContext.put("entityPackage", configuration.getEntityPackage());
                velocityContext.put("repositoryPackage", configuration.getRepositoryPackage());

                // 渲染模板生成 Java 源代码文件
                org.apache.velocity.Template template = velocityEngine.getTemplate("org/melrevia/data/gener/mybatis/repository.vm");
                StringWriter stringWriter = new StringWriter();
                template.merge(velocityContext, stringWriter);
                // For a table user_account the target is repositoryPath + separator +
                // "UserAccountRepository.java".
                File file = new File(TextUtils.concat(new String[]{configuration.getRepositoryPath(), File.separator,
                        metaObject.getClassName(), "Repository.java"}));
                logger.info("Generate repository for entity class [ {} ]", metaObject.getClassName());
                // FileOutputStream truncates an existing file before the merge writes to it.
                try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    template.merge(velocityContext, writer);
                    writer.flush();
                }
            } else {
                logger.info("属性 coverRepository 不为 true，不重新生成 RepositoryTemplate 类");
            }
        } catch (IOException e) {
            // IOException from template loading or file writing is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
