/*
 * Checks AMFDecoder against bytes built by the nested Amf writer. The first test covers an AMF0
 * packet with a header, a typed object and a reference; the second an AMF3 value with integers,
 * string and object references, a date, shared member lists and Flex classes; the third input that
 * is not AMF or is cut short. Each test chains writer calls, decodes the bytes and compares the
 * values by position.
 */
package com.xk72.amf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class AMFDecoderTest {

    /**
     * Writes AMF as a client does.
     */
    static final class Amf {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        /**
         * Only the low eight bits of each value are written, so raw(0xff) and raw(-1) give the
         * same byte.
         */
        Amf raw(int... values) throws IOException {
            for (int v : values)
                out.writeByte(v);
            return this;
        }

        /**
         * The 16-bit length prefix counts UTF-8 bytes, not chars.
         */
        Amf utf(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeShort(b.length);
            out.write(b);
            return this;
        }

        Amf number(double d) throws IOException {
            raw(0);
            out.writeDouble(d);
            return this;
        }

        Amf string(String s) throws IOException {
            return raw(2).utf(s);
        }

        Amf objectEnd() throws IOException {
            return utf("").raw(9);
        }

        /**
         * Writes a 29-bit variable-length integer: seven bits per byte, with the high bit set on
         * every byte but the last, and a fourth byte carries eight bits. For example, 300 becomes
         * 0x82, 0x2C. The mask turns -1 into 0x1fffffff, which takes four bytes.
         */
        Amf u29(int v) throws IOException {
            v &= 0x1fffffff;
            if (v < 0x80)
                return raw(v);
            if (v < 0x4000)
                return raw(v >> 7 | 0x80, v & 0x7f);
            if (v < 0x200000)
                return raw(v >> 14 | 0x80, v >> 7 & 0x7f | 0x80, v & 0x7f);
            return raw(v >> 22 | 0x80, v >> 15 & 0x7f | 0x80, v >> 8 & 0x7f | 0x80, v & 0xff);
        }

        /**
         * An AMF3 string value (marker and all); an empty one ends dynamic members.
         */
        Amf s3(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            // The byte length is shifted up with the low bit set; a value with that bit clear,
            // such as u29(0), is read back as an earlier string, as values.get(2) shows.
            u29(b.length << 1 | 1);
            out.write(b);
            return this;
        }

        /**
         * A packet of one message with this value.
         */
        static byte[] packet(int version, String target, String response, byte[] value) throws IOException {
            // A header count of 0 and a body count of 1, with the value preceded by its byte
            // length.
            Amf amf = new Amf();
            amf.out.writeShort(version);
            amf.out.writeShort(0);
            amf.out.writeShort(1);
            amf.utf(target).utf(response);
            amf.out.writeInt(value.length);
            amf.out.write(value);
            return amf.bytes.toByteArray();
        }
    }

    @Test
    void amf0PacketWithHeadersObjectsAndReferences() throws Exception {
        Amf value = new Amf().raw(10);
        // The count of 6 matches the six values asserted below.
        value.out.writeInt(6);
        value.number(1.5).raw(1, 1).string("text").raw(5);
        value.raw(16).utf("Point").utf("x").number(3).objectEnd();
        value.raw(7);
        value.out.writeShort(1);
        Amf packet = new Amf();
        packet.out.writeShort(0);
        packet.out.writeShort(1);
        packet.utf("Credentials").raw(1);
        // Both the header and the body carry a length of -1, yet their values are expected to
        // decode in full.
        packet.out.writeInt(-1);
        packet.raw(3).utf("userid").string("me").objectEnd();
        packet.out.writeShort(1);
        packet.utf("shop.add").utf("/1");
        packet.out.writeInt(-1);
        packet.out.write(value.bytes.toByteArray());

        // decodeMessage reads the whole packet: version, headers, then bodies.
        AMFMessage message = new AMFDecoder().decodeMessage(packet.bytes.toByteArray());
        assertEquals(0, message.getVersion());
        assertEquals("Credentials", message.getHeaders().get(0).getKey());
        assertEquals("me", ((AMFObject) message.getHeaders().get(0).getValue()).get("userid"));
        AMFMessage.Body body = message.getBodies().get(0);
        assertEquals("shop.add", body.getTargetURI());
        assertEquals("/1", body.getResponseURI());
        List<?> values = (List<?>) body.getValue();
        assertEquals(List.of(1.5, true, "text"), values.subList(0, 3));
        assertNull(values.get(3));
        AMFObject point = (AMFObject) values.get(4);
        assertEquals("Point", point.getClassName());
        assertEquals(3.0, point.get("x"));
        // reference 1: the array itself is 0, the point 1 (each message's table starts afresh)
        assertSame(point, ((AMFReference) values.get(5)).getSource());
    }

    @Test
    void amf3ValuesTraitsReferencesAndFlexExternals() throws Exception {
        // The header 9 << 1 | 1 gives the nine values checked at indices 0 to 8; the empty s3 ends
        // the array's named part.
        Amf value = new Amf().raw(17, 9).u29(9 << 1 | 1).s3("");
        value.raw(4).u29(-1).raw(6).s3("repeat").raw(6).u29(0);
        value.raw(8).raw(1);
        value.out.writeDouble(86400000);
        // Declares the class and its two member names, then gives their values "add" and null.
        value.raw(10).u29(2 << 4 | 3).s3("flex.messaging.messages.RemotingMessage").s3("operation").s3("body").raw(6).s3("add").raw(1);
        // Reuses the first object's member list by reference, so "remove" and the value after it
        // bind to operation and body.
        value.raw(10).u29(0 << 2 | 1).raw(6).s3("remove").raw(3);
        value.raw(10).u29(7).s3("flex.messaging.io.ArrayCollection").raw(9).u29(2 << 1 | 1).s3("").raw(6).s3("a").raw(6).s3("b");
        // Object reference 2 resolves to the object read at index 4.
        value.raw(10).u29(2 << 1);
        // The short class name DSK is written with no member names, yet its values are expected
        // under body and correlationId.
        value.raw(10).u29(7).s3("DSK").raw(1, 6).s3("result").raw(1, 6).s3("corr-1").raw(0);

        // decodeValue reads a single value with no packet around it.
        List<?> values = (List<?>) new AMFDecoder().decodeValue(value.bytes.toByteArray());
        assertEquals(-1, values.get(0));
        assertEquals("repeat", values.get(1));
        assertEquals("repeat", values.get(2));
        assertEquals(new Date(86400000), values.get(3));
        AMFObject call = (AMFObject) values.get(4);
        assertEquals("flex.messaging.messages.RemotingMessage", call.getClassName());
        assertEquals("add", call.get("operation"));
        assertNull(call.get("body"));
        assertEquals(Boolean.TRUE, ((AMFObject) values.get(5)).get("body"));
        AMFCollection collection = (AMFCollection) values.get(6);
        assertEquals("flex.messaging.io.ArrayCollection", collection.getClassName());
        assertEquals(List.of("a", "b"), collection);
        assertInstanceOf(AMFReference.class, values.get(7));
        assertSame(call, ((AMFReference) values.get(7)).getSource());
        AMFObject ack = (AMFObject) values.get(8);
        assertEquals("result", ack.get("body"));
        assertEquals("corr-1", ack.get("correlationId"));
    }

    @Test
    void dataThatIsNotAmfOrEndsEarly() throws Exception {
        assertThrows(NotAMFException.class, () -> new AMFDecoder().decodeMessage("Hello, world".getBytes(StandardCharsets.UTF_8)));
        assertThrows(NotAMFException.class, () -> new AMFDecoder().decodeValue(new byte[]{(byte) 0xff}));
        assertThrows(NotAMFException.class, () -> new AMFDecoder().decodeValue(new byte[]{1, 1, 1}));
        assertThrows(NotAMFException.class, () -> new AMFDecoder().decodeValue(new byte[]{7, 0, 4}));
        byte[] packet = Amf.packet(3, "svc", "/1", new Amf().string("complete").bytes.toByteArray());
        assertEquals("complete", new AMFDecoder().decodeMessage(packet).getBodies().get(0).getValue());
        // Cutting three bytes from a packet that decodes gives EOFException rather than
        // NotAMFException, so the two failures can be told apart.
        assertThrows(EOFException.class, () -> new AMFDecoder().decodeMessage(java.util.Arrays.copyOf(packet, packet.length - 3)));
    }
}
