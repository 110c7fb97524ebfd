/*
 * Round-trips a CacheSupplier holding a two-element ArrayList and an expiry of 30 through
 * FSTSerializer. It does this once with the target class given and once untyped, checking that
 * both the list and the expiry survive each form.
 */
package org.melrevia.data.serialization;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.melrevia.data.cache.operation.CacheSupplier;

public class FSTSerializerTest {

    @Test
    public void bothFormsRoundTripABeanWithACollection() {
        Serializer serializer = new FSTSerializer();
        CacheSupplier<ArrayList<String>> supplier = new CacheSupplier<>(new ArrayList<>(Arrays.asList("a", "b")), 30);

        CacheSupplier<?> typed = serializer.deserialize(serializer.serialize(supplier), CacheSupplier.class);
        assertEquals(Arrays.asList("a", "b"), typed.getObject());
        assertEquals(30, typed.getExpireSeconds());

        // The (Object) cast selects the serialize overload taking Object, and the one-argument
        // deserialize returns a result that must be cast back.
        CacheSupplier<?> untyped = (CacheSupplier<?>) serializer.deserialize(serializer.serialize((Object) supplier));
        assertEquals(Arrays.asList("a", "b"), untyped.getObject());
        assertEquals(30, untyped.getExpireSeconds());
    }
}
