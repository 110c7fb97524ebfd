package org.melrevia.data.access.datasource;

import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the DataSourceRouterMethodInterceptor set corresponding datasource into context to determine lookup key. 
 *
 */
public final class DataSourceRouterMethodInterceptor implements MethodInterceptor {

  private static final Logger logger = LoggerFactory.getLogger(DataSourceRouterMethodInterceptor.class);
  
  @Override
  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    try {
      // Only the invoked method's annotation is read. Without it no key is set, and routing uses
      // the default target.
      final DataSourceRouter dataSourceRouter = 
          methodInvocation.getMethod().getAnnotation(DataSourceRouter.class);
      Optional.ofNullable(dataSourceRouter).ifPresent((o) -> {
        DataSourceLookupKeyHolder.setLookupKey(o.value());
        logger.info("Found annotation value of DataSourceRouter: {}", o.value());
      });
      return methodInvocation.proceed();
    } catch (Exception e) {
      // Checked and runtime exceptions are both wrapped in RuntimeException. Errors pass through
      // unwrapped.
      throw new RuntimeException(e);
    } finally {
      // Runs on every exit, so a pooled thread does not carry the key into its next task.
      DataSourceLookupKeyHolder.clearLookupKey();
    }
  }
}
