/*
 * Turns the bytes of an AMF packet, or of one AMF0 value, into Java values. decodeMessage reads
 * the version, headers and bodies and passes each value to readAMF0, which hands over to readAMF3
 * at marker 17. Both readers enter each object, array, string and class description in the
 * AMFContext tables as they meet it, and a later reference index looks the earlier entry up there.
 * The tables are cleared before each header and body value, so indexes never cross between values.
 */
package com.xk72.amf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decodes AMF packets and values, AMF0 and the AMF3 values within them. Objects and arrays
 * become AMFObject and AMFCollection; a value sent again by reference becomes an AMFReference to
 * the first, so that the decoded values hold no cycles.
 */
public class AMFDecoder {

    /**
     * Names of the flagged fields of the small Flex messages in bit order, one array per flag
     * group; readFlagged takes the name for the value at position i * 7 + bit from these arrays.
     */
    private static final String[] ABSTRACT_MESSAGE = {"body", "clientId", "destination", "headers", "messageId", "timestamp", "timeToLive", "clientIdBytes", "messageIdBytes"};
    private static final String[] ASYNC_MESSAGE = {"correlationId", "correlationIdBytes"};
    private static final String[] COMMAND_MESSAGE = {"operation"};

    /**
     * The caller supplies it and it is kept across calls, but each decode clears its tables before
     * every value.
     */
    private final AMFContext context;
    /**
     * Each public decode call sets this to a stream over its own array, and every reader below
     * reads from it.
     */
    private DataInputStream in;

    public AMFDecoder() {
        this(new AMFContext());
    }

    public AMFDecoder(AMFContext context) {
        this.context = context;
    }

    /**
     * A whole packet: version (0 or 3), headers and messages.
     *
     * @throws NotAMFException when the data does not start as a packet does
     */
    public AMFMessage decodeMessage(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        int version = in.readUnsignedShort();
        if (version != 0 && version != 3)
            throw new NotAMFException("Unknown AMF version " + version);
        AMFMessage message = new AMFMessage(version);
        for (int i = in.readUnsignedShort(); i > 0; i--) {
            String name = readUTF(in.readUnsignedShort());
            // the must-understand flag and the length
            in.readBoolean();
            // Header and body lengths are read and dropped, because each value is found by its own
            // type marker.
            in.readInt();
            context.reset();
            message.getHeaders().add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, readAMF0()));
        }
        for (int i = in.readUnsignedShort(); i > 0; i--) {
            String target = readUTF(in.readUnsignedShort());
            String response = readUTF(in.readUnsignedShort());
            in.readInt();
            context.reset();
            message.getBodies().add(new AMFMessage.Body(target, response, readAMF0()));
        }
        return message;
    }

    /**
     * A single AMF0 value filling the data.
     */
    public Object decodeValue(byte[] data) throws IOException {
        in = new DataInputStream(new ByteArrayInputStream(data));
        context.reset();
        Object value = readAMF0();
        if (in.available() > 0)
            throw new NotAMFException("Unexpected data after the AMF value");
        return value;
    }

    private String readUTF(int length) throws IOException {
        return new String(readBytes(length), StandardCharsets.UTF_8);
    }

    /**
     * A length beyond the data left means the data ends early.
     */
    private byte[] readBytes(int length) throws IOException {
        // ByteArrayInputStream reports exactly the bytes left. So a length past them fails before
        // any array is made, and so does a negative length from a 32-bit length with its top bit
        // set.
        if (length < 0 || length > in.available())
            throw new EOFException();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private Object readAMF0() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readBoolean();
            case 2:
                return readUTF(in.readUnsignedShort());
            case 3:
                return readAMF0Object(new AMFObject(null));
            case 5:
            case 6:
            case 13:
                return null;
            case 7:
                return reference(context.amf0Objects, in.readUnsignedShort());
            case 8:
                // The count is read and dropped. The members end with an empty name and an end
                // marker, as an object's do, so they are read as one.
                in.readInt();
                return readAMF0Object(new AMFObject("Array"));
            case 10: {
                AMFCollection array = new AMFCollection(null);
                context.amf0Objects.add(array);
                // The count is unsigned: 0xFFFFFFFF counts 4294967295 rather than -1.
                for (long n = in.readInt() & 0xffffffffL; n > 0; n--)
                    array.add(readAMF0());
                return array;
            }
            case 11: {
                // Milliseconds as a double, truncated to long; the 16-bit field after it is read
                // and dropped.
                Date date = new Date((long) in.readDouble());
                in.readShort();
                return date;
            }
            case 12:
            case 15:
                return readUTF(in.readInt());
            case 16:
                return readAMF0Object(new AMFObject(readUTF(in.readUnsignedShort())));
            case 17:
                return readAMF3();
            default:
                throw new NotAMFException("Unknown AMF0 type " + type);
        }
    }

    private AMFObject readAMF0Object(AMFObject object) throws IOException {
        // The object is entered before its members, so a member that refers to its own parent gets
        // an AMFReference to it rather than looping.
        context.amf0Objects.add(object);
        for (String name = readUTF(in.readUnsignedShort()); ; name = readUTF(in.readUnsignedShort())) {
            // An empty name ends the members and must be followed by byte 9; any other byte
            // throws.
            if (name.length() == 0) {
                int end = in.readUnsignedByte();
                if (end == 9)
                    return object;
                throw new NotAMFException("Object without its end marker");
            }
            object.put(name, readAMF0());
        }
    }

    private static Object reference(List<?> table, int index) throws NotAMFException {
        if (index < 0 || index >= table.size())
            throw new NotAMFException("Reference to an unknown object " + index);
        Object source = table.get(index);
        // Objects and arrays are wrapped in an AMFReference so that the decoded values hold no
        // cycle. Strings, dates and byte arrays come back as the earlier value itself.
        return source instanceof AMFReferenceSource ? new AMFReference((AMFReferenceSource) source) : source;
    }

    /**
     * Up to three bytes give seven bits each while their top bit is set, and a fourth byte gives
     * all eight. For example, 0x81 0x00 reads 1, then (1 << 7) | 0 = 128.
     */
    private int readU29() throws IOException {
        int value = 0;
        for (int i = 0; i < 3; i++) {
            int b = in.readUnsignedByte();
            if (b < 128)
                return (value << 7) | b;
            value = (value << 7) | (b & 0x7f);
        }
        return (value << 8) | in.readUnsignedByte();
    }

    private String readAMF3String() throws IOException {
        // The low bit marks inline (1) or reference (0), and the rest is the length or the index.
        // For example, 0x05 is an inline string of 2 bytes, and 0x04 is the table's string at
        // index 2.
        int ref = readU29();
        if ((ref & 1) == 0)
            return (String) reference(context.strings, ref >> 1);
        String string = readUTF(ref >> 1);
        if (string.length() > 0)
            context.strings.add(string);
        return string;
    }

    private Object readAMF3() throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case 0:
            case 1:
                return null;
            case 2:
                return Boolean.FALSE;
            case 3:
                return Boolean.TRUE;
            case 4:
                // Sign-extends the 29 bits: 0x1FFFFFFF shifts to 0xFFFFFFF8 and arithmetically
                // back to -1, while 0x0FFFFFFF stays 268435455.
                return (readU29() << 3) >> 3;
            case 5:
                return in.readDouble();
            case 6:
                return readAMF3String();
            case 7:
            case 11: {
                // XML is kept as its text and shares the objects table, so its index counts among
                // dates, byte arrays, arrays and objects.
                int ref = readU29();
                if ((ref & 1) == 0)
                    return reference(context.objects, ref >> 1);
                String xml = readUTF(ref >> 1);
                context.objects.add(xml);
                return xml;
            }
            case 8: {
                int ref = readU29();
                if ((ref & 1) == 0)
                    return reference(context.objects, ref >> 1);
                Date date = new Date((long) in.readDouble());
                context.objects.add(date);
                return date;
            }
            case 9:
                return readAMF3Array();
            case 10:
                return readAMF3Object();
            case 12: {
                int ref = readU29();
                if ((ref & 1) == 0)
                    return reference(context.objects, ref >> 1);
                byte[] bytes = readBytes(ref >> 1);
                context.objects.add(bytes);
                return bytes;
            }
            case 13:
            case 14:
            case 15:
            case 16:
                return readVector(type);
            case 17: {
                int ref = readU29();
                if ((ref & 1) == 0)
                    return reference(context.objects, ref >> 1);
                AMFObject dictionary = new AMFObject("Dictionary");
                // The dictionary is entered before its entries, so they may refer back to it, and
                // the byte after the count is dropped. Arguments run left to right, so each key is
                // read before its value and then turned into text. A null key becomes "null", and
                // a repeated key keeps the last value.
                context.objects.add(dictionary);
                in.readUnsignedByte();
                for (int n = ref >> 1; n > 0; n--)
                    dictionary.put(String.valueOf(readAMF3()), readAMF3());
                return dictionary;
            }
            default:
                throw new NotAMFException("Unknown AMF3 type " + type);
        }
    }

    /**
     * An array with named members as well is an object holding both.
     */
    private Object readAMF3Array() throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0)
            return reference(context.objects, ref >> 1);
        // The slot is reserved before any member is read, so references inside find this array.
        // Once a named member appears, the slot holds the associative object, and later references
        // get that instead of the dense list.
        int index = context.objects.size();
        AMFCollection dense = new AMFCollection(null);
        context.objects.add(dense);
        AMFObject associative = null;
        for (String name = readAMF3String(); name.length() > 0; name = readAMF3String()) {
            if (associative == null) {
                associative = new AMFObject("Array");
                context.objects.set(index, associative);
            }
            associative.put(name, readAMF3());
        }
        for (int n = ref >> 1; n > 0; n--)
            dense.add(readAMF3());
        if (associative == null)
            return dense;
        // Dense elements join the named ones under their decimal index, e.g. the second as "1",
        // and they overwrite a name that matches.
        for (int i = 0; i < dense.size(); i++)
            associative.put(String.valueOf(i), dense.get(i));
        return associative;
    }

    private Object readVector(int type) throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0)
            return reference(context.objects, ref >> 1);
        // Marker 13 holds ints, 14 unsigned ints widened to long, 15 doubles, and 16 AMF3 values
        // with a class name. The byte after the count is read and dropped.
        in.readUnsignedByte();
        String className = type == 16 ? readAMF3String() : null;
        // An absent or empty class name gives "Vector"; the name "Foo" gives "Vector.<Foo>".
        AMFCollection vector = new AMFCollection(className != null && className.length() > 0 ? "Vector.<" + className + ">" : "Vector");
        context.objects.add(vector);
        for (int n = ref >> 1; n > 0; n--) {
            switch (type) {
                case 13: vector.add(in.readInt()); break;
                case 14: vector.add(in.readInt() & 0xffffffffL); break;
                case 15: vector.add(in.readDouble()); break;
                default: vector.add(readAMF3());
            }
        }
        return vector;
    }

    private Object readAMF3Object() throws IOException {
        int ref = readU29();
        if ((ref & 1) == 0)
            return reference(context.objects, ref >> 1);
        Traits traits;
        // The bits of ref, from the low end: 1 inline object, 2 inline traits (else ref >> 2
        // indexes the traits table), 4 externalizable, 8 dynamic, and ref >> 4 counts the sealed
        // names. For example, 0x0B is a dynamic object with new traits and no sealed names.
        if ((ref & 2) == 0) {
            if ((ref >> 2) >= context.traits.size())
                throw new NotAMFException("Reference to unknown traits " + (ref >> 2));
            traits = context.traits.get(ref >> 2);
        } else {
            traits = new Traits(readAMF3String(), (ref & 4) != 0, (ref & 8) != 0);
            for (int n = ref >> 4; n > 0; n--)
                traits.names.add(readAMF3String());
            context.traits.add(traits);
        }
        // The slot index lets readExternal put a collection in the object's place.
        int index = context.objects.size();
        AMFObject object = new AMFObject(traits.className.length() > 0 ? traits.className : null);
        context.objects.add(object);
        if (traits.externalizable)
            return readExternal(object, index);
        // Sealed members take the traits' names in order, and then dynamic members follow as pairs
        // up to an empty name.
        for (String name : traits.names)
            object.put(name, readAMF3());
        if (traits.dynamic) {
            for (String name = readAMF3String(); name.length() > 0; name = readAMF3String())
                object.put(name, readAMF3());
        }
        return object;
    }

    /**
     * The externalizable classes of Flex: its collections and object proxy (one value), and its
     * small messages (flagged fields).
     */
    private Object readExternal(AMFObject object, int index) throws IOException {
        String className = object.getClassName();
        // The collection wraps one value whose elements are copied into a collection named after
        // the Flex class, and that collection takes over the table slot. A null value leaves it
        // empty, and any other non-collection value becomes its only element.
        if ("flex.messaging.io.ArrayCollection".equals(className) || "flex.messaging.io.ArrayList".equals(className)) {
            AMFCollection collection = new AMFCollection(className);
            context.objects.set(index, collection);
            Object source = readAMF3();
            if (source instanceof AMFCollection)
                collection.addAll((AMFCollection) source);
            else if (source != null)
                collection.add(source);
            return collection;
        } else if ("flex.messaging.io.ObjectProxy".equals(className)) {
            object.put("object", readAMF3());
        } else if ("DSK".equals(className) || "DSA".equals(className) || "DSC".equals(className)) {
            // All three read the first two flag groups. DSA stops there, DSC names its third group
            // from COMMAND_MESSAGE, and DSK reads its third group but keeps none of its values.
            readFlagged(object, ABSTRACT_MESSAGE);
            readFlagged(object, ASYNC_MESSAGE);
            if (!"DSA".equals(className))
                readFlagged(object, "DSC".equals(className) ? COMMAND_MESSAGE : new String[0]);
        } else {
            throw new NotAMFException("Cannot read the externalizable class " + className);
        }
        return object;
    }

    /**
     * Flag bytes (the top bit of each says another follows), then a value for each bit set, named
     * in bit order.
     */
    private void readFlagged(AMFObject object, String[] names) throws IOException {
        // Bit 7 of each byte only says another byte follows; bits 0 to 6 each flag one value.
        List<Integer> flags = new ArrayList<Integer>();
        int b;
        do {
            b = in.readUnsignedByte();
            flags.add(b);
        } while ((b & 0x80) != 0);
        for (int i = 0; i < flags.size(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                if ((flags.get(i) & (1 << bit)) != 0) {
                    // A set bit past the known names still has its value read, which keeps the
                    // stream on the next field, but the value is dropped. For example, bytes 0x81
                    // then 0x02 give body (bit 0) and messageIdBytes (position 7 + 1 = 8).
                    Object value = readAMF3();
                    if (i * 7 + bit < names.length)
                        object.put(names[i * 7 + bit], value);
                }
            }
        }
    }

    /**
     * A class description read from an AMF3 object: its name, its externalizable and dynamic
     * flags, and its sealed member names, used by each object that references it.
     */
    static final class Traits {
        final String className;
        final boolean externalizable;
        final boolean dynamic;
        final List<String> names = new ArrayList<String>();

        Traits(String className, boolean externalizable, boolean dynamic) {
            this.className = className;
            this.externalizable = externalizable;
            this.dynamic = dynamic;
        }
    }
}
