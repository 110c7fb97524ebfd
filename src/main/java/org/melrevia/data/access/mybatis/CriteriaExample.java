/*
 * Holds a list of Criteria groups, named as OR-ed, plus a distinct flag for a MyBatis example
 * query. createCriteria starts the first group, orCriteria appends further new groups, and or
 * appends an existing one.
 */
package org.melrevia.data.access.mybatis;

import java.util.LinkedList;
import java.util.List;

public class CriteriaExample {

    private List<Criteria> oredCriteria = new LinkedList<Criteria>();

    private boolean distinct;

    public CriteriaExample() {
        super();
    }

    /**
     * No checks: null or the same instance twice is accepted.
     */
    public void or(Criteria criteria) {
        this.oredCriteria.add(criteria);
    }

    public Criteria orCriteria() {
        Criteria criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * Only works on an empty list; a second call, or a call after or() or orCriteria(), throws
     * IllegalStateException.
     */
    public Criteria createCriteria() {
        Criteria criteria = createCriteriaInternal();
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
            return criteria;
        }
        throw new IllegalStateException("Duplicate create criteria, please use method orCriteria()");
    }

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    private Criteria createCriteriaInternal() {
        return new Criteria();
    }
}
