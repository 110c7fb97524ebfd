/*
 * Stand-in for the maker's common library (org.melrevia.common), which can't be had: a bean that
 * keeps the Spring context, with only the member this project calls.
 */
package org.melrevia.common.spring;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationContextHolder implements ApplicationContextAware {

    private static volatile ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    /**
     * The bean of the given type, or null where none is defined.
     */
    public static <T> T getBean(Class<T> type) {
        try {
            return applicationContext == null ? null : applicationContext.getBean(type);
        } catch (NoSuchBeanDefinitionException e) {
            return null;
        }
    }
}
