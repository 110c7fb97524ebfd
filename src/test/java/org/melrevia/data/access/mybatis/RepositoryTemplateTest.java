/*
 * Tests the generic MyBatis repository against the person table, which is emptied before each
 * test. It covers insert, select, update and delete by example objects, page totals, limits with
 * ordering, criteria examples joined by OR groups, executor routing for batch saves, and two
 * repositories on different session factories writing to their own databases.
 */
package org.melrevia.data.access.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.melrevia.data.TestConfiguration.context;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.session.ExecutorType;
import org.junit.Before;
import org.junit.Test;
import org.melrevia.data.TestConfiguration;
import org.melrevia.data.TestConfiguration.Person;
import org.melrevia.data.TestConfiguration.PersonRepository;
import org.melrevia.data.TestConfiguration.TestService;
import org.melrevia.data.access.mybatis.repository.ExecutorContext;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

public class RepositoryTemplateTest {

    private final PersonRepository repository = context().getBean(PersonRepository.class);

    private JdbcTemplate jdbcTemplate;

    @Before
    public void setUp() {
        // Resetting before each test makes counts start at zero and lets ids restart at 1.
        jdbcTemplate = TestConfiguration.resetPersonTable();
    }

    /**
     * Saves persons p1, p2, ... aged 1, 2, ...
     */
    private void savePersons(int count) {
        // For example, savePersons(3) saves p1 aged 1, p2 aged 2 and p3 aged 3.
        for (int i = 1; i <= count; i++) {
            repository.save(new Person("p" + i, i));
        }
    }

    private static List<Integer> ages(List<Person> persons) {
        return persons.stream().map(Person::getAge).collect(Collectors.toList());
    }

    @Test
    public void savesSelectsUpdatesAndDeletesRows() {
        Person ann = new Person("ann", 30);
        // save returns the affected row count and then fills in the generated id on the same
        // object.
        assertEquals(1, repository.save(ann));
        assertNotNull(ann.getId());
        repository.save(new Person("bob", 40));

        // The age is left null, so the lookup matches on name only and finds ann.
        Person found = repository.selectOne(new Person("ann", null));
        assertEquals(ann.getId(), found.getId());
        assertEquals(2, repository.selectList().size());
        // Only bob is 40, so the count by example is 1.
        assertEquals(1, repository.selectCount(new Person(null, 40)));

        ann.setName("amy");
        assertEquals(1, repository.update(ann));
        assertEquals("amy", jdbcTemplate.queryForObject("SELECT name FROM person WHERE id = ?", String.class, ann.getId()));
        assertEquals(1, repository.delete(ann));
        // After ann is deleted only bob remains, so the count without an example is 1.
        assertEquals(1, repository.selectCount());
    }

    @Test
    public void pageSetsTotalsAndReturnsOnePage() {
        Pageable empty = new Pageable(1, 10);
        assertTrue(repository.selectPage(new Person(), empty).isEmpty());
        // With no rows the total page count is 0 rather than 1.
        assertEquals(0, empty.getTotalPage());

        savePersons(25);
        Pageable pageable = new Pageable(3, 10);
        // Ordering by age makes the page content deterministic, so page 3 of size 10 is rows 21 to
        // 25.
        pageable.setOrderString("age");
        List<Person> page = repository.selectPage(new Person(), pageable);
        assertEquals(25, pageable.getTotalLine());
        // 25 rows at 10 per page give pages of 10, 10 and 5, so the total is 3.
        assertEquals(3, pageable.getTotalPage());
        assertEquals(Arrays.asList(21, 22, 23, 24, 25), ages(page));
    }

    @Test
    public void limitHonoursStartCountAndOrder() {
        savePersons(5);
        // With age DESC the rows are 5,4,3,2,1; skipping 1 and taking 2 gives 4,3, so the first
        // number is a zero-based offset.
        assertEquals(Arrays.asList(4, 3), ages(repository.selectLimit(new Person(), new Limit(1, 2, "age DESC"))));
    }

    @Test
    public void criteriaJoinAndGroupsWithOrGroups() {
        savePersons(6);
        CriteriaExample example = new CriteriaExample();
        // The first group requires a name containing "p" (every row), an age in {1,2,5} and an age
        // between 2 and 5, which leaves ages 2 and 5.
        example.createCriteria().and("name").contains("p").and("age").in(Arrays.asList(1, 2, 5)).and("age").between(2, 5);
        // The OR group adds age greater than 5, which is 6, so the union is {2,5,6}.
        example.orCriteria().and("age").greaterThan(5);

        assertEquals(Arrays.asList(2, 5, 6), ages(repository.selectLimit(example, new Limit(0, 10, "age"))));
        assertEquals(3, repository.selectCount(example));
        Pageable pageable = new Pageable(2, 2);
        // Three matches at 2 per page put one row on page 2 and give 2 pages in total.
        assertEquals(1, repository.selectPage(example, pageable).size());
        assertEquals(2, pageable.getTotalPage());
        try {
            example.createCriteria();
            fail("IllegalStateException expected");
        } catch (IllegalStateException expected) {
            // a second group must come from orCriteria()
        }
    }

    @Test
    public void executorRouterRunsSaveBatchOnTheBatchSession() {
        TestService service = context().getBean(TestService.class);
        // Called through the proxy, so the executor interceptor gives the save a BATCH session.
        assertEquals(ExecutorType.BATCH, service.saveBatch(Arrays.asList(new Person("a", 1), new Person("b", 2))));
        assertNull(ExecutorContext.get());
        // The count of 2 shows that the batched inserts were run by the time the call returned.
        assertEquals(2, repository.selectCount());
    }

    @Test
    public void nestedInterceptedCallLeavesTheOuterBatchExecutor() {
        TestService service = context().getBean(TestService.class);
        assertEquals(ExecutorType.BATCH, service.saveBatchAfterNestedCall(Arrays.asList(new Person("a", 1))));
        assertNull(ExecutorContext.get());
    }

    @Test
    public void repositoriesOnTwoSessionFactoriesUseTheirOwnDatabases() throws Exception {
        DataSource slave = TestConfiguration.database("melrevia_slave1");
        JdbcTemplate slaveJdbcTemplate = TestConfiguration.resetPersonTable(slave);
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        factoryBean.setDataSource(slave);
        // Loads only PersonMapper.xml, bound to the slave1 database.
        factoryBean.setMapperLocations(new ClassPathResource("mapper/PersonMapper.xml"));
        assertEquals(0, repository.selectCount());
        new PersonRepository(factoryBean.getObject()).save(new Person("ann", 1));
        // The master count stays 0 after a save through the second factory, and the next line
        // finds the row in slave1. This shows each repository uses its own session factory.
        assertEquals(0, repository.selectCount());
        assertEquals(Integer.valueOf(1), slaveJdbcTemplate.queryForObject("SELECT COUNT(*) FROM person", Integer.class));
    }
}
