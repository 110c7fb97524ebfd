package org.melrevia.data.access.datasource;

import java.lang.reflect.Method;
import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * the DataSourceRouterMethodInterceptor set corresponding datasource into context to determine lookup key. 
 *
 */
public final class DataSourceRouterMethodInterceptor implements MethodInterceptor {

  private static final Logger logger = LoggerFactory.getLogger(DataSourceRouterMethodInterceptor.class);
  
  @Override
  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    final String outerLookupKey = DataSourceLookupKeyHolder.getLookupKey();
    try {
      // The target class's method is read first, then its class. Without either no key is set,
      // and routing uses the default target.
      final Method method = AopUtils.getMostSpecificMethod(methodInvocation.getMethod(),
          methodInvocation.getThis() == null ? null : AopUtils.getTargetClass(methodInvocation.getThis()));
      final DataSourceRouter dataSourceRouter = Optional.ofNullable(
          AnnotationUtils.findAnnotation(method, DataSourceRouter.class))
          .orElseGet(() -> AnnotationUtils.findAnnotation(method.getDeclaringClass(), DataSourceRouter.class));
      Optional.ofNullable(dataSourceRouter).ifPresent((o) -> {
        DataSourceLookupKeyHolder.setLookupKey(o.value());
        logger.info("Found annotation value of DataSourceRouter: {}", o.value());
      });
      return methodInvocation.proceed();
    } finally {
      // A nested call gives the caller's key back. The outermost call clears it, so a pooled
      // thread does not carry the key into its next task.
      if (outerLookupKey == null) {
        DataSourceLookupKeyHolder.clearLookupKey();
      } else {
        DataSourceLookupKeyHolder.setLookupKey(outerLookupKey);
      }
    }
  }
}
