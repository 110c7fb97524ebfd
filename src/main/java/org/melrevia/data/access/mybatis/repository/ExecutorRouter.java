package org.melrevia.data.access.mybatis.repository;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.ibatis.session.ExecutorType;

/**
 * On a type it applies to each of its intercepted methods; one on the method wins.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ExecutorRouter {
    // A bare @ExecutorRouter selects BATCH.
    ExecutorType value() default ExecutorType.BATCH;
}
