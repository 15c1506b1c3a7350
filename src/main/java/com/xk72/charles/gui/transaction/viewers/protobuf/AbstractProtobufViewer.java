/*
 * Decodes a transaction body as Protocol Buffers and hands the result to a subclass for display.
 * The descriptor file, message type and delimited flag come from the configuration passed to
 * applyConfig if one was given, and otherwise from parameters of the Content-Type header.
 * decodeTransaction first tries a descriptor-based parse. If that throws, it falls back to the
 * model registry's own reader and keeps the first exception in the result, so createView can show
 * it beside the decoded view. Failures that escape decoding are turned into readable messages by
 * createErrorView.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.ViewerConfigCallback;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.DescriptorPool;
import com.xk72.protobuf.ExtensionRegistryBuilder;
import com.xk72.protobuf.MessageReader;
import com.xk72.protobuf.ModelRegistry;
import com.xk72.protobuf.NoSuchMessageTypeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * Subclasses supply only buildView; decodeTransaction is final and is also called by the diff
 * viewers, which decode two transactions through it.
 */
public abstract class AbstractProtobufViewer extends AbstractBodyViewer implements ViewerConfigCallback {
    /**
     * Matched exactly, together with the next constant, by accepts.
     */
    private static String protobufMimeType = "application/x-protobuf";
    private static String googleProtobufMimeType = "application/x-google-protobuf";
    /**
     * Null until applyConfig is called; while null, decodeTransaction reads its settings from the
     * Content-Type header instead.
     */
    private TransactionViewerContentTypeManager$ViewerContentTypeConfig contentTypeConfig;

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.PROTOBUF;
    }

    @Override
    public boolean accepts(Transaction transaction, int location) {
        String contentType = ViewerUtils.getMimeType(transaction, location);
        // The value from getMimeType must equal one of the two constants exactly, with the same
        // letter case; a null MIME type is rejected.
        if (contentType != null && (contentType.equals(protobufMimeType) || contentType.equals(googleProtobufMimeType))) return true;
        return false;
    }

    @Override
    public final void applyConfig(TransactionViewerContentTypeManager$ViewerContentTypeConfig config) {
        contentTypeConfig = config;
    }

    @Override
    public TableColumns createView(Transaction transaction, int location) {
        try {
            DecodeResult decodeResult = decodeTransaction(transaction, location);
            TableColumns columns = buildView(decodeResult, transaction);
            // A decode that succeeded only through the fallback still carries the descriptor
            // failure, and its error view becomes the third component after the built view's main
            // and secondary components.
            if (decodeResult.getError() != null) {
                TableColumns decodeErrorColumns = createErrorView(transaction, decodeResult.getError());
                columns = new TableColumns(columns.getComponent(), columns.getSecondary(), decodeErrorColumns.getComponent());
            }
            return columns;
        } catch(Exception e) {
            // Any exception from decoding or building, including one rethrown by
            // decodeTransaction, is turned into an error view instead of propagating.
            return createErrorView(transaction, e);
        }
    }

    protected abstract TableColumns buildView(DecodeResult decodeResult, Transaction transaction);

    /**
     * Tries up to four decodes in a fixed order and returns the first that works. With no
     * delimited setting the order is: descriptor non-delimited, descriptor delimited, fallback
     * non-delimited, fallback delimited. If all four fail, the exception from the first descriptor
     * attempt is thrown, since that one reports a missing desc or messageType or a bad descriptor.
     * With a delimited setting, only one descriptor attempt and one fallback attempt run, both
     * using that setting.
     */
    protected final DecodeResult decodeTransaction(Transaction transaction, int location)
        throws DescriptorMissingException, MessageTypeMissingException, IOException, MimeTypeParseException, URISyntaxException, NoSuchMessageTypeException, Descriptors.DescriptorValidationException {
        String descFile;
        String messageType;
        Boolean delimited;
        if (contentTypeConfig == null) {
            // A malformed Content-Type header throws MimeTypeParseException here, before the try,
            // so no fallback decode runs.
            MimeType mimeType = new MimeType(ContentHeaders.getContentType(getHeaders(transaction, location)));
            descFile = mimeType.getParameter("desc");
            messageType = mimeType.getParameter("messageType");
            // delimited stays null when the parameter is absent, which makes decodeTransaction try
            // both framings. Boolean.valueOf gives true only for the text true in any letter case,
            // so any other value means false.
            delimited = mimeType.getParameter("delimited") == null ? null : Boolean.valueOf(mimeType.getParameter("delimited"));
        } else {
            descFile = contentTypeConfig.getProtobufDescriptor();
            messageType = contentTypeConfig.getProtobufMessageType();
            delimited = contentTypeConfig.isProtobufDelimited();
        }

        ModelRegistry modelRegistry = ModelRegistry.getInstance();
        // first let's try evaluating with the descriptor, if available
        try {
            if (delimited != null) {
                return decodeWithDescriptor(transaction, location, descFile, messageType, delimited, modelRegistry);
            } else {
                try {
                    return decodeWithDescriptor(transaction, location, descFile, messageType, false, modelRegistry);
                } catch(Exception e1) {
                    try {
                        return decodeWithDescriptor(transaction, location, descFile, messageType, true, modelRegistry);
                    } catch(Exception e2) {
                        // The non-delimited failure is rethrown rather than the delimited one, so
                        // the caller sees the first error.
                        throw e1;
                    }
                }
            }
        } catch(Exception e1) {
            // now let's try evaluating without the descriptor, if nothing was found with the descriptor
            if (delimited == null) {
                try {
                    // try non-delimited decoding
                    return decodeWithFallback(transaction, location, false, modelRegistry, e1);
                } catch(Exception e2) {
                    // try delimited decoding
                    try {
                        return decodeWithFallback(transaction, location, true, modelRegistry, e1);
                    } catch(Exception e3) {
                        // Only after both framings fail does the descriptor error propagate to
                        // createView.
                        throw e1;
                    }
                }
            } else {
                try {
                    // use the configured delimiting
                    return decodeWithFallback(transaction, location, delimited, modelRegistry, e1);
                } catch(Exception e2) {
                    throw e1;
                }
            }
        }
    }

    /**
     * Parses the whole body with the registry's generic reader instead of a descriptor named in
     * the header. Each message's unknown fields are rewritten so that length-delimited values
     * which parse as messages become groups. The result uses an empty extension registry and
     * carries firstException as its error.
     */
    private DecodeResult decodeWithFallback(Transaction transaction, int location, boolean delimited, ModelRegistry modelRegistry, Exception firstException)
        throws IOException {
        InputStream body = getBodyStream(transaction, location);
        try {
            MessageReader fileReader = modelRegistry.getReader();
            List<Message> messages = new ArrayList<Message>();
            for (Message m : fileReader.parseAll(body, delimited)) {
                // expose length-delimited unknown fields that parse as nested messages
                UnknownFieldSet filteredUFS = filterUnknownFields(fileReader, m.getUnknownFields());
                // filterUnknownFields returns the same instance when nothing changed, so a message
                // is rebuilt only when at least one field was expanded.
                if (filteredUFS != m.getUnknownFields()) {
                    m = m.toBuilder().setUnknownFields(filteredUFS).build();
                }
                messages.add(m);
            }
            return new DecodeResult(ExtensionRegistryBuilder.empty(), fileReader.getDescriptor(), delimited, messages, firstException);
        } finally {
            // The stream is closed even when parsing throws; that exception then moves
            // decodeTransaction on to its next attempt.
            body.close();
        }
    }

    private Message filterUnknownFields(MessageReader reader, Message m) throws IOException {
        UnknownFieldSet filteredUFS = filterUnknownFields(reader, m.getUnknownFields());
        if (filteredUFS != m.getUnknownFields()) {
            m = m.toBuilder().setUnknownFields(filteredUFS).build();
        }
        return m;
    }

    /**
     * Recursively expands unknown length-delimited values that parse as messages. For each field
     * number, every length-delimited value is parsed with reader. If all of them parse, the field
     * is replaced by one group per value, each holding that value's own unknown fields expanded
     * the same way. Example: field 3 with two byte strings that both parse becomes field 3 with
     * two groups. If any value of a field throws InvalidProtocolBufferException, that field is
     * left as it was.
     */
    private UnknownFieldSet filterUnknownFields(MessageReader reader, UnknownFieldSet ufs) throws IOException {
        UnknownFieldSet.Builder builder = null;
        List<UnknownFieldSet> nestedUFS = new ArrayList<UnknownFieldSet>();
        for (Iterator<Map.Entry<Integer, UnknownFieldSet.Field>> i = ufs.asMap().entrySet().iterator(); i.hasNext();) {
            Map.Entry<Integer, UnknownFieldSet.Field> entry = i.next();
            // The list is reused across fields, so it must be emptied before the next field's
            // values are collected.
            nestedUFS.clear();
            try {
                for (ByteString o : entry.getValue().getLengthDelimitedList()) {
                    InputStream stream = o.newInput();
                    try {
                        // Only the unknown fields of each parsed value are kept for its group.
                        nestedUFS.add(reader.parse(stream).getUnknownFields());
                    } finally {
                        stream.close();
                    }
                }

                if (!nestedUFS.isEmpty()) {
                    // replace the field with groups holding the nested fields
                    UnknownFieldSet.Field.Builder badField = UnknownFieldSet.Field.newBuilder();
                    for (UnknownFieldSet ufs2: nestedUFS) {
                        // Recursion goes as deep as the nesting in the data itself.
                        ufs2 = filterUnknownFields(reader, ufs2);
                        badField.addGroup(ufs2);
                    }

                    // The builder is created lazily as a copy of ufs, so ufs is only read while
                    // its map is iterated.
                    if (builder == null) {
                        builder = UnknownFieldSet.newBuilder(ufs);
                    }

                    // addField replaces any existing field with this number, so the original
                    // values of the field are dropped in favour of the groups.
                    builder.addField(entry.getKey(), badField.build());
                }
            } catch (InvalidProtocolBufferException e) {
                // not a nested message; the field is left as it is
            }
        }
        // When no field expanded, the original reference is returned, which callers use as their
        // no-change test.
        return builder != null ? builder.build() : ufs;
    }

    /**
     * Loads the descriptor pool for descFile through the model registry, using the cache and TTL
     * settings from the global protobuf configuration. It then parses the whole body as
     * messageType with the given framing. The exception types it can throw are the ones
     * createErrorView turns into specific messages.
     */
    private DecodeResult decodeWithDescriptor(
            Transaction transaction,
            int location,
            String descFile, String messageType, Boolean delimited,
            ModelRegistry modelRegistry)
        throws DescriptorMissingException, MessageTypeMissingException, IOException, URISyntaxException, NoSuchMessageTypeException, Descriptors.DescriptorValidationException {

        // A missing desc or messageType fails before any descriptor is loaded or body is read.
        if (descFile == null) {
            throw new DescriptorMissingException();
        }
        if (messageType == null) {
            throw new MessageTypeMissingException();
        }
        ProtobufConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        DescriptorPool descriptorPool = modelRegistry.load(
                configuration.isCacheDescriptors(),
                configuration.getHeuristicTTL(),
                descFile
        );

        InputStream body = getBodyStream(transaction, location);
        try {
            MessageReader reader = descriptorPool.getParser(messageType);
            // This result carries no error, and the parser's extension registry is kept alongside
            // the messages.
            return new DecodeResult(
                    reader.getExtensionRegistry(),
                    reader.getDescriptor(),
                    delimited,
                    reader.parseAll(body, delimited)
            );
        } finally {
            body.close();
        }
    }

    /**
     * The type checks run top to bottom and the first match picks the message. Any IOException,
     * including one raised while reading the body, gets the descriptor-file wording. Types not
     * listed here are passed to the superclass.
     */
    @Override
    protected final TableColumns createErrorView(Transaction transaction, Throwable failure) {
        if (failure instanceof DescriptorMissingException)
            return createMessageView("No 'desc' parameter specified in Content-Type header");
        else if (failure instanceof MessageTypeMissingException)
            return createMessageView("No 'messageType' parameter specified in Content-Type header");
        else if (failure instanceof IOException)
            return createMessageView("IOException retrieving Protocol Buffers descriptor file: " + failure.getClass().getName() + ":" + failure.getMessage());
        else if (failure instanceof MimeTypeParseException)
            return createMessageView("Error parsing Content-Type header: " + failure.getMessage());
        else if (failure instanceof URISyntaxException)
            return createMessageView("Error parsing descriptor URL from Content-Type header: " + failure.getMessage());
        else if (failure instanceof Descriptors.DescriptorValidationException)
            return createMessageView("Error parsing the Protocol Buffers descriptor file: " + failure.getMessage());
        else if (failure instanceof NoSuchMessageTypeException)
            return createMessageView("Message type specified in Content-Type header (" + ((NoSuchMessageTypeException)failure).getMessageType() + ") was not found in specified descriptor file.");
        else
            return super.createErrorView(transaction, failure);
    }

}
