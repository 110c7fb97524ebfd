/*
 * Maps each query kind to a statement id and builds a qualified MyBatis statement name. The name
 * is the class's simple name joined with the "Mapper" suffix by TextUtils.concat, then a dot, then
 * the statement id.
 */
package org.melrevia.data.access.mybatis;

import org.melrevia.common.util.TextUtils;

/**
 * Implement query fqdn value for database access by type.
 * 
 */
public enum Query {
  FIND("findDao"),
  COUNT("countDao"),
  LIMIT("limitDao"),
  FIND_BY_CRITERIA("findByCriteriaDao"),
  COUNT_BY_CRITERIA("countByCriteriaDao"),
  SAVE("saveDao"),
  DELETE("deleteDao"),
  UPDATE("updateDao");

  private final String name;

  private Query(String name) {
    this.name = name;
  }

  public String value() {
    return name;
  }

  /**
   * getSimpleName drops the package, so same-named classes in different packages share one mapper
   * name, and a nested class uses only its own name.
   */
  public String getQuery(Class<?> clazz) {
    final String clazzMapper = mapperName(clazz.getSimpleName());
    final StringBuffer mapperQueryName = new StringBuffer(clazzMapper);
    mapperQueryName.append(".");
    mapperQueryName.append(value());
    return mapperQueryName.toString();
  }

  /**
   * Static variant for a statement id that is not one of the constants.
   */
  public static String getQuery(Class<?> clazz, String query) {
    final String clazzMapper = mapperName(clazz.getSimpleName());
    final StringBuffer mapperQueryName = new StringBuffer(clazzMapper);
    mapperQueryName.append(".");
    mapperQueryName.append(query);
    return mapperQueryName.toString();
  }

  public static String getSuffix() {
    return "Mapper";
  }

  private static String mapperName(String clazz) {
    return TextUtils.concat(new String[] {clazz, getSuffix()});
  }
}
