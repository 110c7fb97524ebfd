/*
 * Routes an intercepted call to a MyBatis executor type. It reads an ExecutorRouter annotation
 * from the target method, or failing that from that method's declaring class, and stores its value
 * in the thread-bound ExecutorContext before the call proceeds. The thread's earlier type is saved
 * first and put back in the finally block, so nested intercepted calls each run with their own
 * type, and the outer call gets its type back even when the inner one throws.
 */
package org.melrevia.data.access.mybatis.interceptor;

import java.lang.reflect.Method;
import java.util.Optional;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.ibatis.session.ExecutorType;
import org.melrevia.data.access.mybatis.repository.ExecutorContext;
import org.melrevia.data.access.mybatis.repository.ExecutorRouter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

public class RepositoryExecutorMethodInterceptor implements MethodInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(RepositoryExecutorMethodInterceptor.class);

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        // Captured before any change; null means no outer intercepted call has set a type on this
        // thread.
        final ExecutorType outerExecutorType = ExecutorContext.get();
        try {
            // The target class's method is read first, then its class.
            Method method = AopUtils.getMostSpecificMethod(methodInvocation.getMethod(),
                    methodInvocation.getThis() == null ? null : AopUtils.getTargetClass(methodInvocation.getThis()));
            ExecutorRouter executorRouter = Optional.ofNullable(AnnotationUtils.findAnnotation(method, ExecutorRouter.class))
                    .orElseGet(() -> AnnotationUtils.findAnnotation(method.getDeclaringClass(), ExecutorRouter.class));
            // With no annotation the context is left as it is, so a type set by an outer call
            // still applies inside.
            Optional.ofNullable(executorRouter).ifPresent(o -> {
                ExecutorContext.setExecutor(o.value());
                logger.info("Found annotation value of ExecutorRouter: {}", o.value());
            });
            return methodInvocation.proceed();
        } finally {
            // A nested call gives the caller's type back. The outermost call clears it, so a
            // pooled thread never carries the type into a later call.
            if (outerExecutorType == null) {
                ExecutorContext.clearExecutor();
            } else {
                ExecutorContext.setExecutor(outerExecutorType);
            }
        }
    }
}
