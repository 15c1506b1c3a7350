/*
 * Adapts FileDescriptorSet parsing to the StreamParser interface, so that ModelRegistry's
 * ResourceCache can turn fetched streams into descriptor sets.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.xk72.util.StreamParser;

import java.io.IOException;
import java.io.InputStream;

// Parses a FileDescriptorSet from a stream for the descriptor set cache.
final class DescriptorSetParser implements StreamParser {
    private ModelRegistry registry;

    DescriptorSetParser(ModelRegistry registry) {
        this.registry = registry;
    }

    private static DescriptorProtos.FileDescriptorSet parseSet(InputStream inputStream) throws IOException {
        return DescriptorProtos.FileDescriptorSet.parseFrom(inputStream);
    }

    @Override
    public Object parse(InputStream inputStream) throws IOException {
        return parseSet(inputStream);
    }
}
