/*
 * Builds a lookup of message descriptors by full name from one or more descriptor sets, and
 * gathers every declared extension into a registry. buildDescriptors indexes the file protos by
 * file name. resolveFile and resolveDependencies then build each file recursively, storing the
 * built file in its FileDescriptorEntry so that a file imported by several others is built once.
 * register flattens nested types into the map, and extensions declared at file scope and inside
 * messages go into an ExtensionRegistryBuilder, which the constructor then freezes. getParser
 * pairs a named descriptor with that frozen registry in a MessageReader.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.DescriptorValidationException;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Registry of Descriptors and available extensions.  May be made up of multiple descriptor sets.
public final class DescriptorPool {

    /**
     * Shared empty array handed to buildFrom for files that import nothing.
     */
    private static final FileDescriptor[] NO_FILES = new FileDescriptor[0];

    /**
     * Keys are full names such as "pkg.Outer.Inner", so nested types are reachable directly; the
     * map is wrapped unmodifiable in the constructor.
     */
    private final Map<String, Descriptor> messageTypes;
    private final ExtensionRegistryBuilder extensions;

    /**
     * Fills the given builder as a side effect and returns the name-to-descriptor map; throws if
     * the sets yield no message types at all, for example a set holding only enums.
     */
    private static Map<String, Descriptor> buildDescriptors(ExtensionRegistryBuilder extensions, FileDescriptorSet... sets)
            throws DescriptorValidationException, InvalidProtocolBufferException {
        Map<String, FileDescriptorEntry> fileDescriptorsByPath = new HashMap<String, FileDescriptorEntry>();
        for (FileDescriptorSet set : sets) {
            for (FileDescriptorProto proto : set.getFileList()) {
                // Later sets overwrite earlier entries with the same file name, so with two sets
                // both holding "a.proto" only the last one's proto is built.
                fileDescriptorsByPath.put(proto.getName(), new FileDescriptorEntry(proto));
            }
        }

        Map<String, Descriptor> messageTypes = new HashMap<String, Descriptor>();
        // HashMap order does not matter here, because resolveFile builds any imports first on
        // demand and reuses files already built.
        for (FileDescriptorEntry fdp : fileDescriptorsByPath.values()) {
            FileDescriptor fd = resolveFile(fdp, fileDescriptorsByPath);

            for (Descriptor d : fd.getMessageTypes()) {
                register(messageTypes, d);
            }

            for (FieldDescriptor ed : fd.getExtensions()) {
                // Message-typed extensions need a default instance, so an empty DynamicMessage of
                // the extension's message type is supplied.
                if (ed.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                    extensions.addWithDefault(ed, DynamicMessage.getDefaultInstance(ed.getMessageType()));
                } else {
                    extensions.add(ed);
                }
            }
        }

        // Extensions declared inside message bodies are only reachable through their enclosing
        // Descriptor; register has already flattened nested types, so every message in the map is
        // visited.
        for (Descriptor d : messageTypes.values()) {
            for (FieldDescriptor ed : d.getExtensions()) {
                if (ed.getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                    extensions.addWithDefault(ed, DynamicMessage.getDefaultInstance(ed.getMessageType()));
                } else {
                    extensions.add(ed);
                }
            }
        }

        // Checked after every file has been built, so a set that builds fine but declares no
        // messages still fails.
        if (messageTypes.isEmpty()) {
            throw new InvalidProtocolBufferException("Empty File Descriptor Set");
        }

        return messageTypes;
    }

    private static FileDescriptor resolveFile(FileDescriptorEntry fdp, Map<String, FileDescriptorEntry> model)
            throws DescriptorValidationException, InvalidProtocolBufferException {
        if (fdp.file == null) {
            // Resolve dependencies
            FileDescriptor[] dep = resolveDependencies(fdp.proto, model);
            fdp.file = FileDescriptor.buildFrom(fdp.proto, dep);
            return fdp.file;
        } else {
            return fdp.file;
        }
    }

    /**
     * The returned array follows the order of the proto's dependency list, as buildFrom expects;
     * an import whose file is in none of the given sets raises InvalidProtocolBufferException
     * naming that file.
     */
    private static FileDescriptor[] resolveDependencies(FileDescriptorProto fdp, Map<String, FileDescriptorEntry> model)
            throws DescriptorValidationException, InvalidProtocolBufferException {
        if (fdp.getDependencyCount() == 0) {
            return NO_FILES;
        } else {
            FileDescriptor[] dep = new FileDescriptor[fdp.getDependencyCount()];
            for (int i = 0; i < dep.length; ++i) {
                FileDescriptorEntry d = model.get(fdp.getDependency(i));
                if (d == null) {
                    throw new InvalidProtocolBufferException("Unresolved dependency.  Missing descriptor file for '" + fdp.getDependency(i) + "'");
                } else {
                    dep[i] = resolveFile(d, model);
                }
            }
            return dep;
        }
    }

    /**
     * Depth-first walk; keying by full name keeps same-named nested types under different parents
     * apart, while a repeated full name replaces the earlier entry.
     */
    private static void register(Map<String, Descriptor> model, Descriptor desc) {
        model.put(desc.getFullName(), desc);
        for (Descriptor d : desc.getNestedTypes()) {
            register(model, d);
        }
    }

    /**
     * The mutable builder stays local, so only the frozen copy is kept; toImmutable has to run
     * after buildDescriptors has added every extension.
     */
    public DescriptorPool(FileDescriptorSet... sets) throws DescriptorValidationException, InvalidProtocolBufferException {
        ExtensionRegistryBuilder extensions = new ExtensionRegistryBuilder();
        this.messageTypes = Collections.unmodifiableMap(buildDescriptors(extensions, sets));
        this.extensions = extensions.toImmutable();
    }

    public final Set<String> getMessageTypeNames() {
        return this.messageTypes.keySet();
    }

    /**
     * Each call returns a new reader, and all readers share the same immutable extension registry;
     * an unknown name raises NoSuchMessageTypeException.
     */
    public final MessageReader getParser(String messageTypeName) throws NoSuchMessageTypeException {
        Descriptor descriptor = findDescriptor(messageTypeName);
        return new MessageReader(descriptor, this.extensions);
    }

    private Descriptor findDescriptor(String messageTypeName) throws NoSuchMessageTypeException {
        Descriptor d = this.messageTypes.get(messageTypeName);
        if (d == null) {
            throw new NoSuchMessageTypeException(messageTypeName);
        } else {
            return d;
        }
    }
}
