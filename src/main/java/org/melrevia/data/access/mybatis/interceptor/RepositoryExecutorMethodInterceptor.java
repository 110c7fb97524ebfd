package org.melrevia.data.access.mybatis.interceptor;

import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.melrevia.data.access.mybatis.repository.ExecutorContext;
import org.melrevia.data.access.mybatis.repository.ExecutorRouter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryExecutorMethodInterceptor implements MethodInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(RepositoryExecutorMethodInterceptor.class);

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        try {
            // Only an annotation on the invoked method is read here; one placed on the type is
            // not.
            ExecutorRouter executorRouter = methodInvocation.getMethod().getAnnotation(ExecutorRouter.class);
            Optional.ofNullable(executorRouter).ifPresent(o -> {
                ExecutorContext.setExecutor(o.value());
                logger.info("Found annotation value of ExecutorRouter: {}", o.value());
            });
            return methodInvocation.proceed();
        } catch (Exception e) {
            // Every Exception is wrapped, including a RuntimeException; Errors pass through
            // unwrapped.
            throw new RuntimeException(e);
        } finally {
            // Runs on every path, so a pooled thread never carries the type into a later call.
            ExecutorContext.clearExecutor();
        }
    }
}
