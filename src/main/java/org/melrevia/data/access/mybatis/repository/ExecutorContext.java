/*
 * Keeps the MyBatis executor type for the current thread in a ThreadLocal: the interceptor sets
 * and restores it, and RepositoryTemplate reads it to pick a session. A value set on one thread is
 * not seen by others, and get returns null until a type is set.
 */
package org.melrevia.data.access.mybatis.repository;

import com.google.common.base.Preconditions;

import org.apache.ibatis.session.ExecutorType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExecutorContext {
    private static final Logger logger = LoggerFactory.getLogger(ExecutorContext.class);

    private static final ThreadLocal<ExecutorType> executorTypeHolder = new ThreadLocal<>();

    public static void setExecutor(ExecutorType executorType) {
        logger.info("Set repository context executor type to [{}]", executorType);
        executorTypeHolder.set(executorType);
    }

    public static void clearExecutor() {
        logger.info("Clear repository context [{}] executor type", get());
        executorTypeHolder.remove();
    }

    public static ExecutorType get() {
        return executorTypeHolder.get();
    }

    /**
     * Throws IllegalStateException unless the current type is BATCH.
     */
    public static void checkBatchExecutor() {
        Preconditions.checkState(isBatchExecutor(), "Repository context executor type is not [BATCH]");
    }

    public static boolean isBatchExecutor() {
        // No type set (null) counts as not BATCH.
        return executorTypeHolder.get() == ExecutorType.BATCH;
    }
}
