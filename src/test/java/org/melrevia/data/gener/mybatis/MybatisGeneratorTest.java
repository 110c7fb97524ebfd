/*
 * Runs MybatisGenerator against a gen_item table recreated before each test, writing the entity,
 * repository and mapper into a temporary folder. The main test compiles the generated Java, loads
 * it through a class loader over that folder and adds the mapper XML to the context's
 * SqlSessionFactory. It then saves, finds, pages, limits, updates and deletes a row through the
 * generated repository. Other tests check that coverRepository=false leaves an existing repository
 * file alone and that an argument without '=' is rejected.
 */
package org.melrevia.data.gener.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.melrevia.data.TestConfiguration.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melrevia.data.TestConfiguration;
import org.melrevia.data.access.mybatis.CriteriaExample;
import org.melrevia.data.access.mybatis.Limit;
import org.melrevia.data.access.mybatis.Pageable;
import org.melrevia.data.access.mybatis.repository.RepositoryTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

public class MybatisGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;

    @Before
    public void setUp() {
        root = folder.getRoot();
        // CREATE OR REPLACE empties the table for each test, so leftover rows cannot change counts
        // such as the single row selectList must return. Both is_active and IS_SHIPPED are
        // TINYINT(1), so the Boolean accessors can be checked for a lower- and an upper-case
        // prefix.
        new JdbcTemplate(TestConfiguration.database("test")).execute("CREATE OR REPLACE TABLE gen_item ("
                + "id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT '主键', title VARCHAR(64) COMMENT '标题', "
                + "is_active TINYINT(1) COMMENT '是否启用', qty INT, price DECIMAL(10,2), created_at DATETIME, IS_SHIPPED TINYINT(1))");
    }

    /**
     * Every output path points at the temporary root, and any extra arguments go after the fixed
     * ones; for example generate("coverRepository=false") passes 11 arguments.
     */
    private void generate(String... more) {
        String[] args = {"buildPath=" + root, "jdbcDriver=org.mariadb.jdbc.Driver", "jdbcUrl=jdbc:mariadb://127.0.0.1:3306/test",
            "jdbcUser=root", "entityPackage=gen.entity", "entityPath=" + root, "repositoryPackage=gen.repository",
            "repositoryPath=" + root, "mapperPath=" + root, "tableList=gen_item"};
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        MybatisGenerator.main(all);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void generatedEntityRepositoryAndMapperSaveAndFindRows() throws Exception {
        generate();
        String entity = new String(Files.readAllBytes(new File(root, "GenItem.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(entity.contains("private static final long serialVersionUID = "));
        // The generated serialVersionUID must be some value other than -1L.
        assertFalse(entity.contains("serialVersionUID = -1L"));
        assertTrue(entity.contains("public Boolean isActive()"));
        assertTrue(entity.contains("public Boolean isShipped()"));

        // Under Surefire the test class path is in surefire.test.class.path, and elsewhere
        // java.class.path is used. This lets the generated sources compile against
        // RepositoryTemplate and the other project classes.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // An exit code of 0 means both files compiled, and their classes land in root, where the
        // class loader below finds them.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", root.getPath(), "-cp", classPath,
                new File(root, "GenItem.java").getPath(), new File(root, "GenItemRepository.java").getPath()));

        SqlSessionFactory sqlSessionFactory = context().getBean(SqlSessionFactory.class);
        // The parent is the test's own loader, so the generated repository shares its
        // RepositoryTemplate class with this test and the cast below works.
        ClassLoader classLoader = new URLClassLoader(new URL[] {root.toURI().toURL()}, getClass().getClassLoader());
        File mapper = new File(root, "GenItemMapper.xml");
        ClassLoader testClassLoader = Thread.currentThread().getContextClassLoader();
        // MyBatis resolves the mapper's resultType through the context class loader.
        Thread.currentThread().setContextClassLoader(classLoader);
        try (InputStream inputStream = new FileInputStream(mapper)) {
            // Parsing registers the mapper's statements in the shared configuration, which the
            // generated repository then uses through the same SqlSessionFactory.
            new XMLMapperBuilder(inputStream, sqlSessionFactory.getConfiguration(), mapper.getPath(),
                    sqlSessionFactory.getConfiguration().getSqlFragments()).parse();
        } finally {
            // Restoring in finally keeps the original context loader even when parsing throws.
            Thread.currentThread().setContextClassLoader(testClassLoader);
        }

        RepositoryTemplate<Object> repository = (RepositoryTemplate<Object>) classLoader.loadClass("gen.repository.GenItemRepository")
                .getConstructor(SqlSessionFactory.class).newInstance(sqlSessionFactory);
        Class<?> itemClass = classLoader.loadClass("gen.entity.GenItem");
        Object item = itemClass.newInstance();
        itemClass.getMethod("setTitle", String.class).invoke(item, "pen");
        // The setter for is_active has its is_ prefix dropped, matching the isActive getter
        // checked above.
        itemClass.getMethod("setActive", Boolean.class).invoke(item, Boolean.TRUE);
        itemClass.getMethod("setPrice", BigDecimal.class).invoke(item, new BigDecimal("1.50"));
        assertEquals(1, repository.save(item));

        List<Object> found = repository.selectList(item);
        assertEquals(1, found.size());
        // The ids match only if save filled the auto-increment key back into item.
        assertEquals(itemClass.getMethod("getId").invoke(item), itemClass.getMethod("getId").invoke(found.get(0)));
        assertEquals(Boolean.TRUE, itemClass.getMethod("isActive").invoke(found.get(0)));

        CriteriaExample example = new CriteriaExample();
        // "pen" at 1.50 both starts with "p" and lies between 1 and 2, so page 1 of size 10 holds
        // that one row.
        example.createCriteria().and("title").startWith("p").and("price").between(1, 2);
        assertEquals(1, repository.selectPage(example, new Pageable(1, 10)).size());
        // With an empty condition map the single stored row is returned.
        assertEquals(1, repository.selectLimit(new HashMap<String, Object>(), new Limit(0, 1, "id")).size());
        // Each of update and delete affects the one stored row, so each returns 1.
        itemClass.getMethod("setTitle", String.class).invoke(item, "ink");
        assertEquals(1, repository.update(item));
        assertEquals(1, repository.delete(item));
    }

    @Test
    public void existingRepositoryIsKeptWithoutCoverRepository() throws Exception {
        File repository = new File(root, "GenItemRepository.java");
        // A placeholder file stands where the generator would write the repository.
        Files.write(repository.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        generate("coverRepository=false");
        // With coverRepository=false the placeholder is untouched, yet the mapper is still
        // generated.
        assertEquals("kept", new String(Files.readAllBytes(repository.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(root, "GenItemMapper.xml").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void argumentWithoutEqualsSignIsRejected() {
        // run is called directly, and "tableList" has no '=' to split on.
        new MybatisGenerator().run(new String[] {"tableList"});
    }
}
