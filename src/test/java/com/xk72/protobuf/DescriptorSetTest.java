/*
 * Builds a one-file protobuf descriptor set in memory and serializes it. It then runs the bytes
 * through DescriptorSetParser and checks what DescriptorPool and ModelRegistry make of the result.
 * The pool turns the set into readers looked up by message name, and refuses unknown names and
 * sets it cannot link. The registry loads a set from a file URI and, when its first argument is
 * true, keeps returning the copy it read first.
 */
package com.xk72.protobuf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DescriptorSetTest {

    private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type) {
        return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
                .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).build();
    }

    /**
     * Each set holds one file, test.proto in package test, with one message of optional fields
     * name (1, string) and age (2, int32). Dependency names are recorded, but no file is added for
     * them, which is how an unlinkable set is made.
     */
    private static byte[] descriptorSet(String messageName, String... dependencies) {
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("test.proto").setPackage("test")
                .addAllDependency(java.util.List.of(dependencies))
                .addMessageType(DescriptorProto.newBuilder().setName(messageName)
                        .addField(field("name", 1, FieldDescriptorProto.Type.TYPE_STRING))
                        .addField(field("age", 2, FieldDescriptorProto.Type.TYPE_INT32)))
                .build();
        return FileDescriptorSet.newBuilder().addFile(file).build().toByteArray();
    }

    private static FileDescriptorSet parse(byte[] set) throws Exception {
        // parse returns a plain object, so the result is cast; the parser is built with null here.
        return (FileDescriptorSet) new DescriptorSetParser(null).parse(new ByteArrayInputStream(set));
    }

    @Test
    void messageIsDecodedWithADescriptorSet() throws Exception {
        // Types are looked up by full name: the package and the message name joined by a dot.
        MessageReader reader = new DescriptorPool(parse(descriptorSet("Person"))).getParser("test.Person");
        // The hand-written wire bytes set both fields, and the reader's descriptor is what lets
        // the assertions read them back by name.
        Message message = reader.parse(new ByteArrayInputStream(new byte[]{0x0a, 3, 'A', 'n', 'n', 0x10, 42}));
        Descriptor type = reader.getDescriptor();
        assertEquals("Ann", message.getField(type.findFieldByName("name")));
        assertEquals(42, message.getField(type.findFieldByName("age")));
    }

    @Test
    void poolRefusesWhatItCannotResolve() throws Exception {
        DescriptorPool pool = new DescriptorPool(parse(descriptorSet("Person")));
        assertEquals("test.Nobody", assertThrows(NoSuchMessageTypeException.class, () -> pool.getParser("test.Nobody")).getMessageType());
        // A dependency that is named but absent from the set makes construction fail, as does a
        // set with no files at all.
        assertThrows(InvalidProtocolBufferException.class, () -> new DescriptorPool(parse(descriptorSet("Person", "missing.proto"))));
        assertThrows(InvalidProtocolBufferException.class, () -> new DescriptorPool(FileDescriptorSet.getDefaultInstance()));
    }

    @Test
    void registryCachesDescriptorFilesOnlyWhenAsked(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("test.desc");
        String uri = file.toUri().toString();
        ModelRegistry registry = ModelRegistry.getInstance();
        Files.write(file, descriptorSet("Person"));
        assertTrue(registry.load(true, 60_000, uri).getMessageTypeNames().contains("test.Person"));
        Files.write(file, descriptorSet("Animal"));
        // With caching on, this second load still reports Person although the file now holds
        // Animal; with caching off the next load reads the file again.
        assertTrue(registry.load(true, 60_000, uri).getMessageTypeNames().contains("test.Person"));
        assertTrue(registry.load(false, 60_000, uri).getMessageTypeNames().contains("test.Animal"));
        // Loading files alone leaves the registry's reader on a type named Unknown.
        assertEquals("Unknown", registry.getReader().getDescriptor().getFullName());
    }
}
