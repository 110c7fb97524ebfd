package org.melrevia.data.serialization;

import java.io.Serializable;

/**
 * Serialize and deserialize objects in byte array.
 *
 */
public interface Serializer {

  <T extends Serializable> byte[] serialize(T t);

  byte[] serialize(Object object);

  <T extends Serializable> T deserialize(byte[] bytes, Class<T> clazz);

  Object deserialize(byte[] bytes);

}
