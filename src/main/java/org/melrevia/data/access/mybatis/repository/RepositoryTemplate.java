/*
 * Runs MyBatis statements named from an entity class and a query name through Query, sending each
 * call to a batch or a reuse SqlSessionTemplate chosen by the thread's ExecutorContext. Parameters
 * from an entity bean, a Map, a Pageable or a Limit are flattened into one map by mergeParameters,
 * where a non-null value from the earlier source wins. Paging runs a count statement first, writes
 * the totals into the Pageable, and runs the page query only when there is at least one page.
 * Overloads with no entity name their statement from the class given to the constructor.
 */
package org.melrevia.data.access.mybatis.repository;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.melrevia.data.access.mybatis.CriteriaExample;
import org.melrevia.data.access.mybatis.Limit;
import org.melrevia.data.access.mybatis.Pageable;
import org.melrevia.data.access.mybatis.Query;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryTemplate<T> {

    protected static final Logger logger = LoggerFactory.getLogger(RepositoryTemplate.class);

    /**
     * Each instance keeps its own templates, made on first use from its own factory.
     */
    private volatile SqlSession batchTemplate;

    /**
     * Used for every call whose thread type is not BATCH, including when no type is set.
     */
    private volatile SqlSession reuseTemplate;

    /**
     * Names the statement for overloads without an entity; overloads taking an entity use
     * t.getClass(), so a subclass instance names its own statements.
     */
    private Class<T> typeClazz;
    private SqlSessionFactory sqlSessionFactory;

    protected RepositoryTemplate(SqlSessionFactory sqlSessionFactory, Class<T> typeClazz) {
        this.sqlSessionFactory = sqlSessionFactory;
        this.typeClazz = typeClazz;
    }

    public <E> E selectOne(T t) {
        return this.selectOne(t, Query.FIND.value());
    }

    public <E> E selectOne(T t, String queryName) {
        return this.selectOne(t, queryName, Maps.newHashMap());
    }

    public <E> E selectOne(T t, String queryName, Map<String, Object> paramsMap) {
        // The entity's readable properties form the parameter map; entries of paramsMap only fill
        // names that are absent or null there.
        return getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName),
                mergeParameters(t, paramsMap, false));
    }

    public <E> E selectOne(T t, Map<String, Object> paramsMap) {
        return getSqlSession().selectOne(Query.FIND.getQuery(t.getClass()), mergeParameters(t, paramsMap, false));
    }

    public <E> E selectOne(String queryName) {
        return getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), Maps.newHashMap());
    }

    public <E> E selectOne(String queryName, Object parameter) {
        // With an empty second map nothing is added; a Map parameter is passed on as the same
        // object, while a bean is turned into a new property map.
        return getSqlSession().selectOne(Query.getQuery(typeClazz, queryName),
                mergeParameters(parameter, Maps.newHashMap(), false));
    }

    public <E> E selectOne(CriteriaExample criteriaExample) {
        // The CriteriaExample's bean properties become the parameters of the FIND_BY_CRITERIA
        // statement.
        return this.selectOne(Query.FIND_BY_CRITERIA.value(), criteriaExample);
    }

    public <E> List<E> selectList() {
        return selectList(Query.FIND.value());
    }

    public <E> List<E> selectList(T t) {
        return selectList(t, Query.FIND.value());
    }

    public <E> List<E> selectList(T t, Map<String, Object> paramsMap) {
        return getSqlSession().selectList(Query.FIND.getQuery(t.getClass()), mergeParameters(t, paramsMap, false));
    }

    public <E> List<E> selectList(T t, String queryName, Map<String, Object> paramsMap) {
        return getSqlSession().selectList(Query.getQuery(t.getClass(), queryName), mergeParameters(t, paramsMap, false));
    }

    public <E> List<E> selectList(String queryName, Map<String, Object> paramsMap) {
        // paramsMap goes to MyBatis unchanged, with no merging.
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName), paramsMap);
    }

    public <E> List<E> selectList(String queryName, Object parameter) {
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName),
                mergeParameters(parameter, Maps.newHashMap(), false));
    }

    public <E> List<E> selectList(String queryName) {
        return getSqlSession().selectList(Query.getQuery(typeClazz, queryName), Maps.newHashMap());
    }

    public <E> List<E> selectList(T t, String queryName) {
        return this.selectList(t, queryName, Maps.newHashMap());
    }

    public <E> List<E> selectList(CriteriaExample criteriaExample) {
        return this.selectList(Query.FIND_BY_CRITERIA.value(), criteriaExample);
    }

    public int selectCount(T t, String queryName, Map<String, Object> paramsMap) {
        // The count statement's result is unboxed to int, so it must map to an Integer; a null
        // result fails on unboxing.
        return (int) getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName),
                mergeParameters(t, paramsMap, false));
    }

    public int selectCount(String queryName, Object parameter) {
        return (int) getSqlSession().selectOne(Query.getQuery(typeClazz, queryName),
                mergeParameters(parameter, Maps.newHashMap(), false));
    }

    public int selectCount(String queryName) {
        return (int) getSqlSession().selectOne(Query.getQuery(typeClazz, queryName), Maps.newHashMap());
    }

    public int selectCount() {
        return selectCount(Query.COUNT.value());
    }

    public int selectCount(T t, String queryName) {
        return (int) getSqlSession().selectOne(Query.getQuery(t.getClass(), queryName), mergeParameters(t, Maps.newHashMap(), false));
    }

    public int selectCount(T t, Map<String, Object> paramsMap) {
        return (int) getSqlSession().selectOne(Query.COUNT.getQuery(t.getClass()), mergeParameters(t, paramsMap, false));
    }

    public int selectCount(T t) {
        return this.selectCount(t, Query.COUNT.value());
    }

    public int selectCount(CriteriaExample criteriaExample) {
        return this.selectCount(Query.COUNT_BY_CRITERIA.value(), criteriaExample);
    }

    public <E> List<E> selectPage(T t, String pageQueryName, String countQueryName, Pageable pageable) {
        // The count statement is named from t's class, while the page statement below is named
        // from typeClazz.
        int count = selectCount(t, countQueryName);
        int linePerPage = pageable.getLinePerPage();
        // Rounds up: count 25 and 10 lines per page give 25 % 10 = 5, so 25 / 10 + 1 = 3 pages;
        // count 20 gives 2; count 0 gives 0. A linePerPage of 0 throws ArithmeticException here.
        int totalPage = 0 == (count % linePerPage) ? (count / linePerPage) : Math.abs(count / linePerPage) + 1;

        // The totals are written into the caller's Pageable even when the result list is empty.
        pageable.setTotalPage(totalPage);
        pageable.setTotalLine(count);

        if (0 == totalPage) {
            // With no rows the page query is skipped and a new, mutable empty list is returned.
            return Lists.newArrayList();
        }

        // Entity values win over Pageable properties of the same name; the Pageable only fills
        // names that are absent or null.
        return selectList(pageQueryName, mergeParameters(t, pageable, false));
    }

    public <E> List<E> selectPage(T t, String pageQueryName, String countQueryName, Map<String, Object> paramsMap, Pageable pageable) {
        int linePerPage = pageable.getLinePerPage();
        int count = selectCount(t, countQueryName, paramsMap);
        int totalPage = 0 == (count % linePerPage) ? (count / linePerPage) : Math.abs(count / linePerPage) + 1;

        pageable.setTotalLine(count);
        pageable.setTotalPage(totalPage);
        if (0 == totalPage) {
            return Lists.newArrayList();
        }

        Map<String, Object> objectMap = mergeParameters(t, paramsMap, false);

        // Here the order differs: the Pageable comes first, so its properties win over entity
        // values, which in turn win over paramsMap.
        return selectList(pageQueryName, mergeParameters(pageable, objectMap, false));
    }

    public <E> List<E> selectPage(String pageQueryName, String countQueryName, Object parameter, Pageable pageable) {
        int linePerPage = pageable.getLinePerPage();
        int count = selectCount(countQueryName, parameter);
        int totalPage = 0 == (count % linePerPage) ? (count / linePerPage) : Math.abs(count / linePerPage) + 1;

        pageable.setTotalLine(count);
        pageable.setTotalPage(totalPage);
        if (0 == totalPage) {
            return Lists.newArrayList();
        }

        // If parameter is a Map, that same map receives the Pageable's properties and is the one
        // returned.
        return selectList(pageQueryName, mergeParameters(parameter, pageable, false));
    }

    public <E> List<E> selectPage(T t, Map<String, Object> paramsMap, Pageable pageable) {
        return this.selectPage(t, Query.FIND.value(), Query.COUNT.value(), paramsMap, pageable);
    }

    public <E> List<E> selectPage(T t, Pageable pageable) {
        return this.selectPage(t, Query.FIND.value(), Query.COUNT.value(), pageable);
    }

    public <E> List<E> selectPage(Pageable pageable) {
        // A fresh map is passed so the Pageable's properties go into a new map, not into a shared
        // one.
        return this.selectPage(Query.FIND.value(), Query.COUNT.value(), Maps.newHashMap(), pageable);
    }

    public <E> List<E> selectPage(CriteriaExample criteriaExample, Pageable pageable) {
        return this.selectPage(Query.FIND_BY_CRITERIA.value(), Query.COUNT_BY_CRITERIA.value(), criteriaExample, pageable);
    }

    public <E> List<E> selectLimit(Limit limit) {
        return selectLimit(Query.LIMIT.value(), Maps.newHashMap(), limit);
    }

    public <E> List<E> selectLimit(T t, Limit limit) {
        return selectLimit(t, Query.LIMIT.value(), limit);
    }

    public <E> List<E> selectLimit(T t, Map<String, Object> paramsMap, Limit limit) {
        return selectLimit(t, Query.LIMIT.value(), paramsMap, limit);
    }

    public <E> List<E> selectLimit(T t, String limitQueryName, Limit limit) {
        // Entity values win over the Limit's properties, and the statement is named from
        // typeClazz.
        return selectList(limitQueryName, mergeParameters(t, limit, false));
    }

    public <E> List<E> selectLimit(T t, String limitQueryName, Map<String, Object> paramsMap, Limit limit) {
        // The Limit's properties win over paramsMap, and selectList then puts the entity first,
        // giving entity over Limit over paramsMap; the statement is named from t's class.
        return selectList(t, limitQueryName, mergeParameters(limit, paramsMap, false));
    }

    public <E> List<E> selectLimit(String limitQueryName, Object parameter, Limit limit) {
        return selectList(limitQueryName, mergeParameters(parameter, limit, false));
    }

    public <E> List<E> selectLimit(CriteriaExample criteriaExample, Limit limit) {
        return selectLimit(Query.FIND_BY_CRITERIA.value(), criteriaExample, limit);
    }

    public int save(T t) {
        return getSqlSession().insert(Query.SAVE.getQuery(t.getClass()), t);
    }

    public void saveBatch(List<T> list) {
        if (logger.isDebugEnabled()) {
            // The executor check runs only when debug logging is on; the loop below runs either
            // way.
            if (!ExecutorContext.isBatchExecutor()) {
                logger.warn("Method saveBatch() it was not use [BATCH] executor type");
            }
        }

        // One insert per element, each through getSqlSession, so the thread's type is read afresh
        // for every row; an empty list runs nothing.
        for (T t : list) {
            getSqlSession().insert(Query.SAVE.getQuery(t.getClass()), t);
        }
    }

    public int update(T t) {
        return getSqlSession().update(Query.UPDATE.getQuery(t.getClass()), t);
    }

    public int update(T t, String queryName) {
        return getSqlSession().update(Query.getQuery(t.getClass(), queryName), t);
    }

    public void updateBatch(List<T> list) {
        if (logger.isDebugEnabled()) {
            if (!ExecutorContext.isBatchExecutor()) {
                logger.warn("Method updateBatch() it was not use [BATCH] executor type");
            }
        }

        for (T t : list) {
            getSqlSession().update(Query.UPDATE.getQuery(t.getClass()), t);
        }
    }

    public int delete(T t) {
        return getSqlSession().delete(Query.DELETE.getQuery(t.getClass()), t);
    }

    public int delete(T t, String queryName) {
        return getSqlSession().delete(Query.getQuery(t.getClass(), queryName), t);
    }

    public int delete(T t, String queryName, Map<String, Object> paramsMap) {
        // The entity only names the statement; paramsMap alone is passed, with none of the
        // entity's properties.
        return getSqlSession().delete(Query.getQuery(t.getClass(), queryName), paramsMap);
    }

    public int delete(String queryName, Object parameter) {
        return getSqlSession().delete(Query.getQuery(typeClazz, queryName), parameter);
    }

    public void deleteBatch(List<T> list) {
        if (logger.isDebugEnabled()) {
            if (!ExecutorContext.isBatchExecutor()) {
                logger.warn("Method deleteBatch() it was not use [BATCH] executor type");
            }
        }

        for (T t : list) {
            getSqlSession().delete(Query.DELETE.getQuery(t.getClass()), t);
        }
    }

    public SqlSession getSqlSession() {
        ExecutorType executorType = ExecutorContext.get();
        // Only BATCH picks the batch template; SIMPLE, REUSE and no type set all go to the reuse
        // template.
        return executorType == ExecutorType.BATCH ? getBatchTemplate() : getReuseTemplate();
    }

    protected Map<String, Object> mergeParameters(Object first, Object second, boolean isReplace) {
        // Either argument being null throws a NullPointerException before any conversion.
        Preconditions.checkNotNull(first);
        Preconditions.checkNotNull(second);

        try {
            // A Map argument is used as the same object, so when first is a Map it is changed in
            // place and returned; a bean is turned into a new map of its readable properties.
            Map<String, Object> firstMap = first instanceof Map ? (Map<String, Object>) first : PropertyUtils.describe(first);
            Map<String, Object> secondMap = second instanceof Map ? (Map<String, Object>) second : PropertyUtils.describe(second);
            return mergeMaps(firstMap, secondMap, isReplace);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures from reading bean properties are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // Without replace, entries of secondMap only fill keys that are absent or null in firstMap
    private Map<String, Object> mergeMaps(Map<String, Object> firstMap, Map<String, Object> secondMap, boolean isReplace) {
        if (isReplace) {
            // With replace, every value from secondMap overwrites firstMap.
            firstMap.putAll(secondMap);
        } else {
            // Example: first {name: null, age: 3} and second {name: "a", age: 5, page: 1} give
            // {name: "a", age: 3, page: 1}.
            secondMap.forEach((k, v) -> {
                if (!firstMap.containsKey(k)) {
                    firstMap.put(k, v);
                } else {
                    if (null == firstMap.get(k)) {
                        firstMap.put(k, v);
                    }
                }
            });
        }
        return firstMap;
    }

    private SqlSession getBatchTemplate() {
        if (Objects.isNull(batchTemplate)) {
            // The lock is the class object, so it is shared by every instance and both template
            // getters; the second null check stops two threads from each making a template.
            synchronized (RepositoryTemplate.class) {
                if (Objects.isNull(batchTemplate)) {
                    // Each template is bound to this instance's factory and one fixed executor
                    // type.
                    batchTemplate = new SqlSessionTemplate(this.sqlSessionFactory , ExecutorType.BATCH);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Get SqlSessionTemplate of use [BATCH] executor type");
        }
        return batchTemplate;
    }

    private SqlSession getReuseTemplate() {
        if (Objects.isNull(reuseTemplate)) {
            synchronized (RepositoryTemplate.class) {
                if (Objects.isNull(reuseTemplate)) {
                    reuseTemplate = new SqlSessionTemplate(this.sqlSessionFactory, ExecutorType.REUSE);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Get SqlSessionTemplate of use [REUSE] executor type");
        }
        return reuseTemplate;
    }
}
