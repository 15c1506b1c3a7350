package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors.FileDescriptor;

// Intermediary object to hold a FileDescriptorProto and a resolved FileDescriptor together.
// See DescriptorPool.resolveFile().
final class FileDescriptorEntry {
    /**
     * file stays null until resolveFile() builds it, and after that it is set once and reused.
     */
    public final FileDescriptorProto proto;
    public FileDescriptor file;

    public FileDescriptorEntry(FileDescriptorProto proto) {
        this.proto = proto;
    }
}
