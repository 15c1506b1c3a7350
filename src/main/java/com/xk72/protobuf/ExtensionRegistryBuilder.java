/*
 * Wraps a protobuf ExtensionRegistry and also records, per extended message type, which extension
 * field numbers were added, so that extensions can later be listed per type. The object has two
 * modes, told apart by which field is null. In the mutable mode, numbers is set and extensions is
 * null, and add and addWithDefault record numbers and register fields. In the frozen mode, numbers
 * is null and extensions is set, and only getExtensions works. toImmutable turns the first mode
 * into the second, capturing the per-type lists at that moment, so all adding must finish before
 * it is called.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ExtensionRegistryBuilder {

    private final ExtensionRegistry registry;
    /**
     * A TreeSet keeps numbers ascending and drops repeats, so adding 120, 100 and 120 for one type
     * yields lists ordered [100, 120].
     */
    private final Map<Descriptor, SortedSet<Integer>> numbers; // extension field numbers per containing type

    /**
     * Frozen builder over the library's shared empty registry; getExtensions returns an empty list
     * for any type.
     */
    public static ExtensionRegistryBuilder empty() {
        // An immutable registry without any extensions
        return new ExtensionRegistryBuilder(ExtensionRegistry.getEmptyRegistry(), Collections.<Descriptor, List<ExtensionRegistry.ExtensionInfo>>emptyMap());
    }

    public ExtensionRegistryBuilder() {
        this.registry = ExtensionRegistry.newInstance();
        this.numbers = new HashMap<Descriptor, SortedSet<Integer>>();
        this.extensions = null;
    }

    private ExtensionRegistryBuilder(ExtensionRegistry registry, Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> extensions) {
        this.registry = registry;
        this.numbers = null;
        this.extensions = extensions;
    }

    /**
     * For a mutable builder, looks up each recorded number in an unmodifiable view of the registry
     * to build per-type lists of ExtensionInfo; for a frozen builder, returns a new wrapper
     * sharing the same registry and map.
     */
    public final ExtensionRegistryBuilder toImmutable() {
        if (this.extensions == null) {
            // It's still a mutable registry, so transform it
            ExtensionRegistry immutableRegistry = this.registry.getUnmodifiable();
            Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> immutableExtensions =
                    new HashMap<Descriptor, List<ExtensionRegistry.ExtensionInfo>>();
            for (Map.Entry<Descriptor, SortedSet<Integer>> e : this.numbers.entrySet()) {
                List<ExtensionRegistry.ExtensionInfo> ex = new ArrayList<ExtensionRegistry.ExtensionInfo>(e.getValue().size());
                for (Integer number : e.getValue()) {
                    ex.add(immutableRegistry.findExtensionByNumber(e.getKey(), number));
                }
                immutableExtensions.put(e.getKey(), Collections.unmodifiableList(ex));
            }

            return new ExtensionRegistryBuilder(immutableRegistry, Collections.unmodifiableMap(immutableExtensions));
        } else {
            // It's already a transformed, immutable registry
            return new ExtensionRegistryBuilder(this.registry, this.extensions);
        }
    }

    public final ExtensionRegistry getRegistry() {
        return this.registry;
    }

    /**
     * recordNumber runs first, so a frozen builder throws IllegalStateException before the
     * registry is touched.
     */
    public final void add(FieldDescriptor field) {
        recordNumber(field);
        this.registry.add(field);
    }

    /**
     * Used for message-typed extensions, whose registration needs a default instance of the
     * extension's type.
     */
    public final void addWithDefault(FieldDescriptor field, DynamicMessage defaultInstance) {
        recordNumber(field);
        this.registry.add(field, defaultInstance);
    }

    private void recordNumber(FieldDescriptor field) {
        if (this.numbers == null) {
            throw new IllegalStateException("Cannot add field to immutable registry");
        } else {
            SortedSet<Integer> ef = this.numbers.get(field.getContainingType());
            if (ef == null) {
                ef = new TreeSet<Integer>();
                this.numbers.put(field.getContainingType(), ef);
            }
            ef.add(field.getNumber());
        }
    }

    /**
     * Only valid once frozen; a type with no recorded extensions gets an empty list rather than
     * null.
     */
    public final List<ExtensionRegistry.ExtensionInfo> getExtensions(Descriptor messageType) {
        if (this.extensions == null) {
            throw new IllegalStateException("Cannot retrieve extensions from non-immutable registry");
        } else {
            List<ExtensionRegistry.ExtensionInfo> examples = this.extensions.get(messageType);
            return examples == null ? Collections.<ExtensionRegistry.ExtensionInfo>emptyList() : examples;
        }
    }

    /**
     * Set only in frozen mode; null here is what marks the builder as mutable.
     */
    private final Map<Descriptor, List<ExtensionRegistry.ExtensionInfo>> extensions;
}
