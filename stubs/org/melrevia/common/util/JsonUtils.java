/*
 * Stand-in for the maker's common library (org.melrevia.common), which can't be had: only the
 * member this project calls, handed on to Jackson.
 */
package org.melrevia.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

public final class JsonUtils {

    private static final ObjectMapper objectMapper = new ObjectMapper().registerModule(new Jdk8Module());

    private JsonUtils() {
    }

    /**
     * The object as JSON text.
     */
    public static String getJson(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
