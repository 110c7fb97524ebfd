/*
 * Spring configuration for the test suite. It provides one lazily built shared application context
 * and helpers for local MariaDB data sources and the person table. Its beans wire a routing data
 * source (master "test" and two slaves), AOP advisors for the routing and executor annotations, a
 * MyBatis session factory over every mapper XML, a Person repository and service, and a Redis
 * cache on a local pool. Tests reach beans through context(). The nested Person, CachedPerson,
 * PersonRepository and TestService are the fixture types the tests run against.
 */
package org.melrevia.data;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.melrevia.common.spring.ApplicationContextHolder;
import org.melrevia.data.access.datasource.DataSourceLookupKeyHolder;
import org.melrevia.data.access.datasource.DataSourceRouter;
import org.melrevia.data.access.datasource.DataSourceRouterMethodInterceptor;
import org.melrevia.data.access.datasource.DynamicRoutingDataSource;
import org.melrevia.data.access.mybatis.interceptor.RepositoryExecutorMethodInterceptor;
import org.melrevia.data.access.mybatis.repository.ExecutorRouter;
import org.melrevia.data.access.mybatis.repository.RepositoryTemplate;
import org.melrevia.data.cache.ServerConfig;
import org.melrevia.data.cache.redis.RedisCache;
import org.melrevia.data.cache.redis.RedisCommandsFactoryBean;
import org.melrevia.data.cache.redis.RedisPoolCommandsFactoryBean;
import org.melrevia.data.serialization.FSTSerializer;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.aop.Advisor;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import redis.clients.jedis.JedisPoolConfig;

/**
 * The application the tests run: wired as the README shows, against the local MariaDB and Redis.
 */
@Configuration
public class TestConfiguration {

    /**
     * Static, so every test class in the same JVM shares one context and its connections.
     */
    private static ApplicationContext context;

    /**
     * Synchronized so that two threads making the first call concurrently still build only one
     * context.
     */
    public static synchronized ApplicationContext context() {
        if (context == null) {
            context = new AnnotationConfigApplicationContext(TestConfiguration.class);
        }
        return context;
    }

    public static DataSource database(String name) {
        // createDatabaseIfNotExist lets a fresh server create "test" and the slave databases on
        // first connect. DriverManagerDataSource opens a new connection on each request, without
        // pooling.
        return new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/" + name + "?createDatabaseIfNotExist=true", "root", "");
    }

    /**
     * An empty person table in the master database, or in the one given, and a JdbcTemplate on it.
     */
    public static JdbcTemplate resetPersonTable() {
        return resetPersonTable(database("test"));
    }

    public static JdbcTemplate resetPersonTable(DataSource dataSource) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // The table is created first so that TRUNCATE has a table to act on. TRUNCATE also resets
        // AUTO_INCREMENT, so ids start again at 1 in each test.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS person (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64), age INT)");
        jdbcTemplate.execute("TRUNCATE TABLE person");
        return jdbcTemplate;
    }

    @Bean
    public DynamicRoutingDataSource dataSource() {
        DynamicRoutingDataSource dataSource = new DynamicRoutingDataSource();
        // The master is the default target and is used whenever no lookup key is set.
        dataSource.setDefaultTargetDataSource(database("test"));
        // The slave keys "slave1" and "slave2" select the two slave databases, and
        // DataSourceRoutingTest expects slave-marked calls to land only in these.
        Map<Object, Object> slaves = new HashMap<>();
        slaves.put("slave1", database("melrevia_slave1"));
        slaves.put("slave2", database("melrevia_slave2"));
        dataSource.setTargetDataSources(slaves);
        return dataSource;
    }

    @Bean
    public static DefaultAdvisorAutoProxyCreator autoProxyCreator() {
        // Proxies each bean that has a method matched by an Advisor in the context, here the two
        // advisors below, so annotations apply only on calls made through the bean.
        return new DefaultAdvisorAutoProxyCreator();
    }

    @Bean
    public Advisor dataSourceRouterAdvisor() {
        // Matches only methods that carry the annotation itself; an annotation on the class is not
        // matched.
        return new DefaultPointcutAdvisor(AnnotationMatchingPointcut.forMethodAnnotation(DataSourceRouter.class),
                new DataSourceRouterMethodInterceptor());
    }

    @Bean
    public Advisor executorRouterAdvisor() {
        return new DefaultPointcutAdvisor(AnnotationMatchingPointcut.forMethodAnnotation(ExecutorRouter.class),
                new RepositoryExecutorMethodInterceptor());
    }

    @Bean
    public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) throws IOException {
        SqlSessionFactoryBean factoryBean = new SqlSessionFactoryBean();
        factoryBean.setDataSource(dataSource);
        // Loads every XML file under mapper/ on the classpath, including the mappers that the
        // CachedPerson queries use.
        factoryBean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:mapper/*.xml"));
        return factoryBean;
    }

    @Bean
    public PersonRepository personRepository(SqlSessionFactory sqlSessionFactory) {
        return new PersonRepository(sqlSessionFactory);
    }

    @Bean
    public TestService testService(PersonRepository personRepository) {
        return new TestService(personRepository);
    }

    @Bean
    public RedisPoolCommandsFactoryBean redisCommandsFactoryBean() {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setHost("127.0.0.1");
        serverConfig.setPort(6379);
        return new RedisPoolCommandsFactoryBean(new JedisPoolConfig(), serverConfig);
    }

    @Bean
    public RedisCache redisCache(RedisCommandsFactoryBean redisCommandsFactoryBean) {
        // Values are serialized with FST, which is why the cached fixture types implement
        // Serializable.
        return new RedisCache(redisCommandsFactoryBean, new FSTSerializer());
    }

    @Bean
    public ApplicationContextHolder applicationContextHolder() {
        return new ApplicationContextHolder();
    }

    /**
     * Fixture entity for the person table. Its fields are nullable wrappers, so a field left null
     * can be told apart from a value in query-by-example calls. The name-and-age constructor
     * leaves id null for the repository to fill in on save.
     */
    public static class Person implements Serializable {
        private Long id;
        private String name;
        private Integer age;

        public Person() {
        }

        public Person(String name, Integer age) {
            this.name = name;
            this.age = age;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    /**
     * Resolves to CachedPersonMapper, whose statements go through RepositoryCache.
     */
    public static class CachedPerson extends Person {
    }

    public static class PersonRepository extends RepositoryTemplate<Person> {
        public PersonRepository(SqlSessionFactory sqlSessionFactory) {
            // Binds the generic repository to Person, with statements resolved by that entity
            // class.
            super(sqlSessionFactory, Person.class);
        }
    }

    /**
     * Its annotated methods are intercepted only when called through the Spring proxy obtained
     * from the context.
     */
    public static class TestService {
        private final PersonRepository personRepository;

        public TestService(PersonRepository personRepository) {
            this.personRepository = personRepository;
        }

        /**
         * Returns the database name that the given data source actually connected to, which shows
         * where the interceptor routed the call.
         */
        @DataSourceRouter(DataSourceRouter.RoutingType.SLAVE)
        public String slaveDatabase(DataSource dataSource) {
            return new JdbcTemplate(dataSource).queryForObject("SELECT DATABASE()", String.class);
        }

        /**
         * Carries no annotation, so no lookup key is set and the call goes to the master.
         */
        public String masterDatabase(DataSource dataSource) {
            return new JdbcTemplate(dataSource).queryForObject("SELECT DATABASE()", String.class);
        }

        @DataSourceRouter(DataSourceRouter.RoutingType.SLAVE)
        public void failOnSlave() {
            // The message is the lookup key in effect inside the method; the test expects "SLAVE"
            // and then checks that the key was cleared on the way out.
            throw new IllegalStateException(DataSourceLookupKeyHolder.getLookupKey());
        }

        /**
         * Returns the executor type of the session that saveBatch ran on.
         */
        @ExecutorRouter
        public ExecutorType saveBatch(List<Person> persons) {
            personRepository.saveBatch(persons);
            return ((SqlSessionTemplate) personRepository.getSqlSession()).getExecutorType();
        }

        /**
         * Runs saveBatch through the proxy, then once more directly on this method's executor.
         */
        @ExecutorRouter
        public ExecutorType saveBatchAfterNestedCall(List<Person> persons) {
            // Going through the context bean passes the call through the proxy, so the executor
            // interceptor runs a second time, nested inside the outer one.
            context().getBean(TestService.class).saveBatch(persons);
            // A self-call bypasses the proxy. The test expects BATCH here, so the nested
            // interceptor's exit must leave the outer executor in place.
            return saveBatch(persons);
        }
    }
}
