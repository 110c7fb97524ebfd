/*
 * Turns command-line style arguments of the form name=value into property values of this object.
 * Each argument is split at its first '=', both sides are trimmed, and BeanUtils sets the property
 * through its setter, converting the text to the setter's type (so coverRepository=false gives a
 * boolean). A malformed argument stops construction with IllegalArgumentException, and reflection
 * failures are rethrown as RuntimeException. The template classes then read paths, package names
 * and flags through the getters.
 */
package org.melrevia.data.gener;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 此类为代码生成配置操作类, 不符合以下形式的参数会抛出 IllegalArgumentException<br>
 * 用户输入的形式必须为：property-name=property-value<br>
 *
 */
public final class Configuration {

    /**
     * The %s is filled by Guava Preconditions with the whole offending argument.
     */
    private static final String INVALID_ENTRY_MESSAGE = "Chunk [%s] is not a valid argument";
    /**
     * The limit of two parts lets a value contain '=' itself: jdbcUrl=jdbc:x?a=b yields "jdbcUrl"
     * and "jdbc:x?a=b".
     */
    private static final int SPLIT_MAX = 2;
    private String buildPath;
    private String jdbcDriver;
    private String jdbcUrl;
    private String jdbcUser;
    private String jdbcPassword;
    private String entityPackage;
    private String entityPath;
    private String repositoryPackage;
    private String repositoryPath;
    private String mapperPath;
    private String tableList;
    /**
     * Defaults to true, so repository sources are rewritten unless an argument sets
     * coverRepository=false.
     */
    private boolean coverRepository = true;

    /**
     * 此类构造时必须传入配置参数
     */
    public Configuration(String[] args) {
        try {
            for (String argument : args) {
                // StringUtils.split drops empty pieces, so "name=" and "=value" each yield a
                // single element.
                String[] results = StringUtils.split(argument, "=", SPLIT_MAX);
                // Rejects arguments without a usable name and value, for example "buildPath" or
                // "buildPath=".
                Preconditions.checkArgument(results.length == SPLIT_MAX, INVALID_ENTRY_MESSAGE, argument);

                Iterator<String> entryFields = Lists.newArrayList(results).iterator();

                Preconditions.checkArgument(entryFields.hasNext(), INVALID_ENTRY_MESSAGE, argument);
                // Trimming lets "jdbcUser = root" set the property jdbcUser to "root".
                String name = StringUtils.trim(entryFields.next());

                Preconditions.checkArgument(entryFields.hasNext(), INVALID_ENTRY_MESSAGE, argument);
                String value = StringUtils.trim(entryFields.next());

                // The property name picks the setter by reflection.
                BeanUtils.setProperty(this, name, value);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Both checked reflection exceptions are wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }


    public String getBuildPath() {
        return buildPath;
    }

    public void setBuildPath(String buildPath) {
        this.buildPath = buildPath;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getJdbcUser() {
        return jdbcUser;
    }

    public void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public String getEntityPackage() {
        return entityPackage;
    }

    public void setEntityPackage(String entityPackage) {
        this.entityPackage = entityPackage;
    }


    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getRepositoryPackage() {
        return repositoryPackage;
    }

    public void setRepositoryPackage(String repositoryPackage) {
        this.repositoryPackage = repositoryPackage;
    }

    public String getRepositoryPath() {
        return repositoryPath;
    }

    public void setRepositoryPath(String repositoryPath) {
        this.repositoryPath = repositoryPath;
    }

    public String getMapperPath() {
        return mapperPath;
    }

    public void setMapperPath(String mapperPath) {
        this.mapperPath = mapperPath;
    }

    public String getTableList() {
        return tableList;
    }

    public void setTableList(String tableList) {
        this.tableList = tableList;
    }

    public boolean isCoverRepository() {
        return coverRepository;
    }

    public void setCoverRepository(boolean coverRepository) {
        this.coverRepository = coverRepository;
    }

}
