/*
 * Renders one table's entity class from entity.vm in two merges of the same template. The first
 * merge goes into memory; that source is compiled into buildPath and loaded so the JDK's computed
 * serialVersionUID can be read. The number is then added to the context, and the second merge
 * writes entityPath/ClassName.java in UTF-8. The configuration must therefore supply
 * entityPackage, entityPath and buildPath, and the serialVersionUID is always computed from source
 * rendered before that value is in the context.
 */
package org.melrevia.data.gener.mybatis;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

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
 * 此类为实体类模板，主要用于生成 Java 实体类源代码
 *
 */
public final class EntityTemplate implements Template {

    private static final Logger logger = LoggerFactory.getLogger(EntityTemplate.class);
    private VelocityEngine velocityEngine;
    /**
     * Built once in the constructor and shared by both merges.
     */
    private MetaObject metaObject;

    public EntityTemplate(VelocityEngine velocityEngine, TableMetadata tableMetadata, TypeHandler typeHandler) {
        this.velocityEngine = velocityEngine;
        this.metaObject = new MetaObject(tableMetadata, typeHandler);
    }

    @Override
    public void render(Configuration configuration) {
        try {
            // 首先渲染此模板
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("metaObject", metaObject);
            velocityContext.put("entityPackage", configuration.getEntityPackage());
            org.apache.velocity.Template template = velocityEngine.getTemplate("org/melrevia/data/gener/mybatis/entity.vm");
            StringWriter stringWriter = new StringWriter();
            // This in-memory text is only used as compiler input for the serialVersionUID step.
            template.merge(velocityContext, stringWriter);

            // 根据字符内容生成 serialVersionUID
            velocityContext.put("serialVersionUID", serialVersionUID(configuration.getEntityPackage(), metaObject.getClassName(),
                    stringWriter.toString(), configuration.getBuildPath()));
            logger.info("Generate serialVersionUID for class [ {} ]", metaObject.getClassName());

            // 渲染模板生成 Java 源代码文件
            File file = new File(TextUtils.concat(new String[]{configuration.getEntityPath(), File.separator,
                    metaObject.getClassName(), ".java"}));
            logger.info("Generate domain class [ {} ]", metaObject.getClassName());
            // try-with-resources closes the stream even if the merge fails.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                template.merge(velocityContext, writer);
                writer.flush();
            }
        } catch (IOException e) {
            // IOException from template loading or file writing is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * 编译源代码并加载生成的类，以计算其 serialVersionUID
     *
     * @return 返回 JDK 标准 serialVersionUID 算法计算的长整型值，失败时返回 -1
     */
    private static long serialVersionUID(String entityPackage, String className, String sourceCode, String buildPath) {
        try {
            // For example, package com.x.entity and class UserAccount give
            // com.x.entity.UserAccount, which must match both the source's package and the class
            // file that -d produces.
            String fullName = TextUtils.concat(new String[]{entityPackage, ".", className});

            JavaFileObject[] javaFileObjects = new JavaFileObject[]{new StringJavaFileObject(fullName, sourceCode)};

            // getSystemJavaCompiler returns null when no compiler is available, and the resulting
            // exception falls through to the -1 result.
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            StandardJavaFileManager stdFileManager = compiler.getStandardFileManager(null, Locale.getDefault(), null);

            Iterable<? extends JavaFileObject> compilationUnits = Arrays.asList(javaFileObjects);
            List<String> compileOptions = Lists.newArrayList();
            // -d makes javac write class files under buildPath in package folders, the same root
            // the class loader below reads from.
            compileOptions.addAll(Arrays.asList("-d", buildPath));

            DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
            JavaCompiler.CompilationTask compilerTask = compiler.getTask(null, stdFileManager, diagnostics, compileOptions, null, compilationUnits);

            // On failure the diagnostics are only logged, and loading is still attempted; a
            // missing class file then ends in ClassNotFoundException and -1.
            if (!compilerTask.call()) {
                diagnostics.getDiagnostics().stream().forEach(diagnostic -> {
                    logger.info("Error on line {} in {}", diagnostic.getLineNumber(), diagnostic);
                });
            }

            stdFileManager.close();

            // A class loader rooted at buildPath finds the class just compiled; try-with-resources
            // closes it after the lookup.
            try (URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{new File(buildPath).toURI().toURL()})) {
                Class<?> fileClass = Class.forName(fullName, true, classLoader);

                // ObjectStreamClass.lookup returns null for a class that is not Serializable, so
                // such an entity also ends in the catch block and -1.
                return ObjectStreamClass.lookup(fileClass).getSerialVersionUID();
            }
        } catch (Exception e) {
            logger.error("Get serialVersionUID failed", e);
        }

        // -1 is returned after any failure.
        return -1L;
    }

}
