/*
 * Renders one MyBatis mapper XML file for a single table. It merges the classpath template
 * mapper.vm with a context that holds the table's metadata object, the configured entity package
 * and the query suffix. The result is written as UTF-8 to the configured mapper directory. Each
 * instance is bound to one table at construction, and render can be called once per configuration.
 */
package org.melrevia.data.gener.mybatis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.melrevia.common.util.TextUtils;
import org.melrevia.data.access.mybatis.Query;
import org.melrevia.data.gener.Configuration;
import org.melrevia.data.gener.Template;
import org.melrevia.data.gener.TypeHandler;
import org.melrevia.data.metadata.TableMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类为 Mapper 模板，主要用于生成 MyBatis 映射文件，命名空间与语句名与 Query 一致
 *
 */
public final class MapperTemplate implements Template {

    private static final Logger logger = LoggerFactory.getLogger(MapperTemplate.class);
    private VelocityEngine velocityEngine;
    /**
     * Built once in the constructor from the table metadata and type handler, and reused by every
     * render call.
     */
    private MetaObject metaObject;

    public MapperTemplate(VelocityEngine velocityEngine, TableMetadata tableMetadata, TypeHandler typeHandler) {
        this.velocityEngine = velocityEngine;
        this.metaObject = new MetaObject(tableMetadata, typeHandler);
    }

    @Override
    public void render(Configuration configuration) {
        VelocityContext velocityContext = new VelocityContext();
        velocityContext.put("metaObject", metaObject);
        velocityContext.put("entityPackage", configuration.getEntityPackage());
        // The same suffix is used in the file name below, so the template's namespace and the file
        // name agree.
        velocityContext.put("mapperSuffix", Query.getSuffix());

        // The file is named like its namespace, e.g. UserOrderMapper.xml. The mapperPath
        // directory must already exist.
        File file = new File(TextUtils.concat(new String[]{configuration.getMapperPath(), File.separator,
                metaObject.getClassName(), Query.getSuffix(), ".xml"}));
        logger.info("Generate mapper for entity class [ {} ]", metaObject.getClassName());
        // FileOutputStream truncates any existing file, so a rerun replaces the previous mapper
        // rather than appending to it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            velocityEngine.getTemplate("org/melrevia/data/gener/mybatis/mapper.vm").merge(velocityContext, writer);
        } catch (IOException e) {
            // The I/O failure is rethrown unchecked because render's interface signature declares
            // no checked exceptions.
            throw new RuntimeException(e);
        }
    }

}
