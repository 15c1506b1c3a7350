/*
 * Decodes binary protobuf payloads as DynamicMessage instances of one descriptor, passing along
 * the registry's extensions so that extension fields are decoded with their descriptors. It also
 * offers static helpers that resolve a name or address and attach a chosen host name to the
 * resulting InetAddress.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MessageReader {

    private Descriptor descriptor;
    private ExtensionRegistryBuilder extensionRegistry;


    public MessageReader(Descriptor descriptor, ExtensionRegistryBuilder extensionRegistry) {
        this.descriptor = descriptor;
        this.extensionRegistry = extensionRegistry;
    }

    public final ExtensionRegistryBuilder getExtensionRegistry() {
        return this.extensionRegistry;
    }

    public final Descriptor getDescriptor() {
        return this.descriptor;
    }

    /**
     * Reads the whole stream as a single message.
     */
    public final Message parse(InputStream source) throws IOException {
        return DynamicMessage.parseFrom(this.descriptor, source, this.extensionRegistry.getRegistry());
    }

    /**
     * When delimited, each message is preceded by its varint length; every iteration uses a fresh
     * builder, and the loop ends when mergeDelimitedFrom returns false at the end of the stream.
     * Two length-prefixed messages yield a list of 2, and an empty stream yields an empty list;
     * the non-delimited path always returns exactly one message.
     */
    public final List<Message> parseAll(InputStream source, boolean delimited) throws IOException {
        List<Message> messages = new ArrayList<Message>();
        if (delimited) {
            DynamicMessage.Builder builder;
            while ((builder = DynamicMessage.newBuilder(this.descriptor))
                    .mergeDelimitedFrom(source, this.extensionRegistry.getRegistry())) {
                messages.add(builder.build());
            }
        } else {
            messages.add(parse(source));
        }
        return messages;
    }

    public MessageReader() {
    }

    /**
     * getByName does the lookup, then getByAddress rebuilds the result with the given text as its
     * host name, without another lookup.
     */
    public static InetAddress resolveHost(String uri) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(uri);
        // Keep the given name as the host name of the resolved address
        try {
            inetAddress = InetAddress.getByAddress(uri, inetAddress.getAddress());
        } catch (NoSuchMethodError ignored) {
            // Fall back to the InetAddress gotten by name
        }
        return inetAddress;
    }
    /**
     * Takes "name/address": the text before the first slash becomes the host name and the text
     * after it is resolved, so "a/b" resolves "b" and labels the result "a"; without a slash, the
     * whole string serves as both.
     */
    public static InetAddress resolveNamedHost(String uri) throws UnknownHostException {
        String originalHostName;
        int slashPos = uri.indexOf('/');
        if (slashPos != -1) {
            originalHostName = uri.substring(0, slashPos);
        } else {
            originalHostName = uri;
        }

        // Resolve host by address
        String address;
        if (slashPos != -1) {
            address = uri.substring(slashPos + 1);
        } else {
            address = uri;
        }

        InetAddress inetAddress = InetAddress.getByName(address);
        // Attach the original host name to the resolved address
        try {
            inetAddress = InetAddress.getByAddress(originalHostName, inetAddress.getAddress());
        } catch (NoSuchMethodError ignored) {
            // Fall back to the InetAddress gotten by name
        }
        return inetAddress;
    }
}
