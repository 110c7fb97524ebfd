/*
 * Builds a list of column conditions for a MyBatis query. and(column) appends a new Criterion and
 * returns it, and each operator on that Criterion records an SQL operator and value, then returns
 * the owning Criteria, so calls chain as and("a").equalTo(1).and("b").isNull(). The flags noValue,
 * singleValue, betweenValue and listValue tell the reader of the getters which value form applies.
 * Nothing here renders SQL.
 */
package org.melrevia.data.access.mybatis;

import java.util.LinkedList;
import java.util.List;

/**
 * Criteria for mybatis dsl query.
 * 
 */
public class Criteria {

  private List<Criterion> criterions = new LinkedList<Criterion>();

  /**
   * Counts every entry added by and(), including one whose operator was never set.
   */
  public boolean isValid() {
    return criterions.size() > 0;
  }

  public List<Criterion> getCriterions() {
    return criterions;
  }

  /**
   * The Criterion is in the list before any operator is chosen, so and() alone leaves an entry
   * whose condition is null.
   */
  public Criterion and(String column) {
    Criterion criterion = new Criterion(column);
    criterions.add(criterion);
    return criterion;
  }

  /**
   * Non-static, so each operator can return the enclosing Criteria through Criteria.this; the
   * private constructor means instances come only from and().
   */
  public class Criterion {
    private String column;
    private String condition;
    private Object value;
    private Object secondValue;
    private boolean noValue;
    private boolean singleValue;
    private boolean betweenValue;
    private boolean listValue;

    private Criterion(String column) {
      super();
      this.column = column;
    }

    /**
     * Operators overwrite condition and value but never clear flags, so isNull() followed by
     * equalTo(1) on one Criterion leaves both noValue and singleValue true.
     */
    public Criteria equalTo(Object value) {
      this.condition = "=";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria notEqualTo(Object value) {
      this.condition = "<>";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria greaterThanOrEqualTo(Object value) {
      this.condition = ">=";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria greaterThan(Object value) {
      this.condition = ">";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria lessThanOrEqualTo(Object value) {
      this.condition = "<=";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria lessThan(Object value) {
      this.condition = "<";
      this.singleValue = true;
      this.value = value;
      return Criteria.this;
    }

    public Criteria isNull() {
      this.condition = "IS NULL";
      this.noValue = true;
      return Criteria.this;
    }

    public Criteria isNotNull() {
      this.condition = "IS NOT NULL";
      this.noValue = true;
      return Criteria.this;
    }

    /**
     * The list is stored as given; nothing checks for null or empty.
     */
    public Criteria in(List<?> values){
      this.condition = "IN";
      this.listValue = true;
      this.value = values;
      return Criteria.this;
    }

    public Criteria notIn(List<?> values){
      this.condition = "NOT IN";
      this.listValue = true;
      this.value = values;
      return Criteria.this;
    }

    /**
     * Wraps the text in wildcards, so contains("ab") stores "%ab%"; any % or _ in the text is not
     * escaped, and a null argument stores "%null%".
     */
    public Criteria contains(String value) {
      this.condition = "LIKE";
      this.singleValue = true;
      this.value = "%" + value + "%";
      return Criteria.this;
    }

    public Criteria notContains(String value) {
      this.condition = "NOT LIKE";
      this.singleValue = true;
      this.value = "%" + value + "%";
      return Criteria.this;
    }

    /**
     * startWith("ab") stores "ab%", matching text that begins with ab.
     */
    public Criteria startWith(String value) {
      this.condition = "LIKE";
      this.singleValue = true;
      this.value = value + "%";
      return Criteria.this;
    }

    public Criteria notStartWith(String value) {
      this.condition = "NOT LIKE";
      this.singleValue = true;
      this.value = value + "%";
      return Criteria.this;
    }

    /**
     * endWith("ab") stores "%ab".
     */
    public Criteria endWith(String value) {
      this.condition = "LIKE";
      this.singleValue = true;
      this.value = "%" +value;
      return Criteria.this;
    }

    public Criteria notEndWith(String value) {
      this.condition = "NOT LIKE";
      this.singleValue = true;
      this.value = "%" + value;
      return Criteria.this;
    }

    /**
     * start goes in value and end in secondValue, for the form BETWEEN start AND end.
     */
    public Criteria between(Object start, Object end){
      this.condition = "BETWEEN";
      this.betweenValue = true;
      this.value = start;
      this.secondValue = end;
      return Criteria.this;
    }

    public Criteria notBetween(Object start, Object end){
      this.condition = "NOT BETWEEN";
      this.betweenValue = true;
      this.value = start;
      this.secondValue = end;
      return Criteria.this;
    }

    public String getColumn() {
      return column;
    }

    public String getCondition() {
      return condition;
    }

    public Object getValue() {
      return value;
    }

    public Object getSecondValue() {
      return secondValue;
    }

    public boolean isNoValue() {
      return noValue;
    }

    public boolean isSingleValue() {
      return singleValue;
    }

    public boolean isBetweenValue() {
      return betweenValue;
    }

    public boolean isListValue() {
      return listValue;
    }
  }
}
