/*
 * Checks IPRange parsing, matching and printing. A range written as address/netmask or
 * address/prefix length matches addresses inside it, and a bare address matches only itself. One
 * range can contain another, and malformed text raises IPRange$IPRangeFormatException.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class IPRangeTest {

    /**
     * Builds the range and resolves the dotted literal with InetAddress.getByName, which needs no
     * name lookup for a literal.
     */
    private static boolean matches(String range, String address) throws Exception {
        return new IPRange(range).match(InetAddress.getByName(address));
    }

    @Test
    void rangesMatchAddresses() throws Exception {
        assertTrue(matches("10.0.0.0/255.0.0.0", "10.9.8.7"));
        assertTrue(matches("127.0.0.1", "127.0.0.1"));
        assertFalse(matches("127.0.0.1", "127.0.0.2"));
        assertTrue(new IPRange("172.16.0.0/12").match(new IPRange("172.31.1.1")));
    }

    @Test
    void textForms() throws Exception {
        assertEquals("10.0.0.0/8", new IPRange("10.0.0.0/255.0.0.0").toString());
        assertEquals("1.2.3.4", IPRange.parseRange("1.2.3.4/32").toString());
        assertEquals("1.2.3.4/255.0.255.0", new IPRange("1.2.3.4/255.0.255.0").toString());
        // Three octets are rejected, as is a mask of two parts below.
        assertThrows(IPRange$IPRangeFormatException.class, () -> new IPRange("1.2.3"));
        assertThrows(IPRange$IPRangeFormatException.class, () -> new IPRange("1.2.3.4/1.2"));
    }
}
