/*
 * Turns objects into byte arrays and back by passing every call to one FST configuration, built
 * with defaults or supplied by the caller.
 */
package org.melrevia.data.serialization;

import java.io.Serializable;

import org.nustaq.serialization.FSTConfiguration;

public final class FSTSerializer implements Serializer {

  private FSTConfiguration configuration;

  public FSTSerializer() {
    configuration = FSTConfiguration.createDefaultConfiguration();
  }

  /**
   * The given configuration is stored as is, so passing null only fails at the first serialize or
   * deserialize call.
   */
  public FSTSerializer(FSTConfiguration fstConfiguration) {
    configuration = fstConfiguration;
  }

  @Override
  public <T extends Serializable> byte[] serialize(T t) {
    return configuration.asByteArray(t);
  }

  @Override
  public <T extends Serializable> T deserialize(byte[] bytes, Class<T> clazz) {
    // Generics are erased at runtime, so a type mismatch surfaces as a ClassCastException where
    // the caller uses the result.
    return (T) configuration.asObject(bytes);
  }

  @Override
  public byte[] serialize(Object object) {
    return configuration.asByteArray(object);
  }

  @Override
  public Object deserialize(byte[] bytes) {
    return configuration.asObject(bytes);
  }
}
