/*
 * Command-line generator that turns property arguments into a Configuration, sets up a Velocity
 * engine that loads templates from the classpath, and opens one JDBC connection. For each
 * comma-separated table name it reads the column and primary-key metadata, then renders the
 * entity, repository and mapper templates for that table in that order. The engine and type
 * handler are shared by all tables, while each table gets new template objects. A driver-loading
 * or SQL failure is rethrown unchecked and stops the run at that table, leaving files already
 * written in place.
 */
package org.melrevia.data.gener.mybatis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.melrevia.data.gener.Configuration;
import org.melrevia.data.gener.DefaultTypeHandler;
import org.melrevia.data.gener.Generator;
import org.melrevia.data.gener.Template;
import org.melrevia.data.gener.TypeHandler;
import org.melrevia.data.metadata.ColumnMetadata;
import org.melrevia.data.metadata.TableMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 此类为 MyBatis 代码生成器，按 tableList 中的每张表生成实体类、Repository 与 Mapper 映射文件
 * <p>
 * 用法：java org.melrevia.data.gener.mybatis.MybatisGenerator property-name=property-value ...
 */
public final class MybatisGenerator implements Generator {

    private static final Logger logger = LoggerFactory.getLogger(MybatisGenerator.class);

    public static void main(String[] args) {
        new MybatisGenerator().run(args);
    }

    @Override
    public void run(String[] args) {
        Configuration configuration = new Configuration(args);

        VelocityEngine velocityEngine = new VelocityEngine();
        // Registers a resource loader named "classpath"; the next line binds that name to the
        // loader class, so template paths resolve against the classpath.
        velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        velocityEngine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        // init must follow the property settings, because properties set after init are not
        // applied.
        velocityEngine.init();
        TypeHandler typeHandler = new DefaultTypeHandler();

        try {
            // Loading the driver class lets it register itself with DriverManager before the
            // connection is requested.
            Class.forName(configuration.getJdbcDriver());
            try (Connection connection = DriverManager.getConnection(configuration.getJdbcUrl(),
                    configuration.getJdbcUser(), configuration.getJdbcPassword())) {
                // StringUtils.split drops empty tokens and each name is trimmed, so "person,
                // user_order,," yields "person" and "user_order".
                for (String tableName : StringUtils.split(configuration.getTableList(), ",")) {
                    TableMetadata tableMetadata = readTable(connection, StringUtils.trim(tableName));
                    logger.info("Generate code for table [ {} ]", tableMetadata.getName());
                    // Templates are created per table because each builds its MetaObject from that
                    // table's metadata in its constructor.
                    Template[] templates = {new EntityTemplate(velocityEngine, tableMetadata, typeHandler),
                        new RepositoryTemplate(velocityEngine, tableMetadata, typeHandler),
                        new MapperTemplate(velocityEngine, tableMetadata, typeHandler)};
                    for (Template template : templates) {
                        template.render(configuration);
                    }
                }
            }
        } catch (ClassNotFoundException | SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the columns of the table in the connection's catalog, in their order in the table.
     */
    private static TableMetadata readTable(Connection connection, String tableName) throws SQLException {
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        Set<String> primaryKeys = new HashSet<>();
        // Passing null as the schema means the schema is not used to narrow the lookup. Every key
        // column is added to the set, so each column of a composite key is marked as a primary
        // key.
        try (ResultSet resultSet = databaseMetaData.getPrimaryKeys(connection.getCatalog(), null, tableName)) {
            while (resultSet.next()) {
                primaryKeys.add(resultSet.getString("COLUMN_NAME"));
            }
        }

        List<ColumnMetadata> columnMetadatas = new ArrayList<>();
        // The "%" column pattern matches every column of the table.
        try (ResultSet resultSet = databaseMetaData.getColumns(connection.getCatalog(), null, tableName, "%")) {
            while (resultSet.next()) {
                String columnName = resultSet.getString("COLUMN_NAME");
                // JDBC reports IS_AUTOINCREMENT as "YES", "NO" or an empty string when unknown;
                // only "YES" sets the flag. DATA_TYPE is a java.sql.Types code.
                columnMetadatas.add(new ColumnMetadata(columnName, resultSet.getString("REMARKS"),
                        primaryKeys.contains(columnName), "YES".equals(resultSet.getString("IS_AUTOINCREMENT")),
                        resultSet.getInt("DATA_TYPE")));
            }
        }
        return new TableMetadata(tableName, columnMetadatas);
    }

}
