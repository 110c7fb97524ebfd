package org.melrevia.data.access.datasource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Annotation DataSourceRouter to set current lookup key to database routing.
 * 
 */
@Target( { ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataSourceRouter {

  /**
   * The current lookup key indicates current DataSource.
   * 
   * @see RoutingType
   * @return The current lookup key.
   */
  String value() default RoutingType.MASTER;

  /**
   * routing lookup key type.
   */
  final class RoutingType {
    /**
     * Routing data sources compare keys with equals, so they are case-sensitive. Only SLAVE
     * changes routing; MASTER and any other string go to the default target.
     */
    public static final String MASTER = "MASTER";
    public static final String SLAVE = "SLAVE";
  }
}
