package com.xk72.charles.lib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.util.EqualsHashCode;
import com.xk72.util.PublicCloneable;
import com.xk72.util.ValueBean;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

@XStreamAlias("ipRange")
@ValueBean
@EqualsHashCode
public class IPRange implements PublicCloneable {
   private int[] ip;
   private int[] mask;

   public IPRange() {
   }

   public IPRange(final String token) throws IPRange$IPRangeFormatException {
      final StringTokenizer st = new StringTokenizer(token, "/");
      final int count = st.countTokens();

      // Only the part before the first slash is the address. A missing mask means a single host:
      // /32, with all four octets 255.
      final String ipToken = st.nextToken();
      final int[] ip = ipToBytes(ipToken);

      final int[] mask;
      if (count == 2) {
         mask = maskToBytes(st.nextToken());
      } else {
         mask = maskToBytes("32");
      }

      // An address or mask without the right number of dot-separated parts yields null and so a
      // format exception. A non-numeric part instead throws NumberFormatException from
      // Integer.parseInt.
      if (ip != null && mask != null) {
         setIp(ip);
         setMask(mask);
      } else {
         throw new IPRange$IPRangeFormatException(token);
      }
   }

   public static IPRange parseRange(final String token) throws IPRange$IPRangeFormatException {
      return new IPRange(token);
   }

   @Override
   public IPRange clone() {
      try {
         final IPRange range;
         (range = (IPRange) super.clone()).setIp(Arrays.copyOf(ip, ip.length));
         range.setMask(Arrays.copyOf(mask, mask.length));
         return range;
      } catch (CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean match(final IPRange network) {
      final int[] ip;
      ip = network.getIp();
      for (int i = 0; i < 4; i++) {
         if ((this.ip[i] & this.mask[i]) != (ip[i] & this.mask[i])) {
            return false;
         }
      }
      return true;
   }

   public boolean match(final InetAddress address) {
      //assume 32-bit IP
      final byte[] bytes = address.getAddress();
      for (int c = 0; c < 4; c++)
         if (!((this.ip[c] & this.mask[c]) == (bytes[c] & this.mask[c])))
            return false;
      return true;
   }

   /**
    * @param s a dotted format string
    * @return the four octets, or null if the string does not have four parts
    */
   private static int[] ipToBytes(final String s) {
      final StringTokenizer st = new StringTokenizer(s, ".");
      if (st.countTokens() != 4) {
         return null;
      }
      final int[] ip = new int[4];
      for (int i = 0; i < 4; i++) {
         ip[i] = Integer.parseInt(st.nextToken());
      }

      return ip;
   }

   /*
    * Converts the mask bytes to a prefix length, or -1 if the set bits are not contiguous
    */
   private static int maskBytesToMask(final int[] mask) {
      // Packs the four octets into the low 32 bits of a long, first octet highest, so the scan
      // below can read them as one number.
      long masked = 0;

      for (final int maskByte : mask) {
         masked <<= 8;
         masked += maskByte;
      }

      int chars = 0;

      for (int i = 32; i > 0; i--) {
         if ((masked & 1L) == 1L) {
            // the first set bit from the right gives the prefix length
            if (chars == 0)
               chars = i;
         } else if (chars != 0)
            return -1; // malformed mask
         masked >>>= 1;
      }
      return chars;
   }

   private static int[] maskToBytes(final String s) {
      final StringTokenizer st = new StringTokenizer(s, ".");
      final int nt = st.countTokens();
      if (nt == 4) {
         final int[] mask = new int[4];
         for (int i = 0; i < 4; i++) {
            final String t = st.nextToken();
            mask[i] = Integer.parseInt(t);
         }
         return mask;
      } else if (nt == 1) {
         // prefix length
         final int[] m = new int[4];
         // Each octet gets 255 when the prefix covers it, 256 minus a power of two when the prefix
         // ends inside it, and 0 when the prefix ends before it. For /20 that gives 255, 255, 256
         // - 2^4 = 240, and 0.
         final int i = Integer.parseInt(s);

         if (i >= 8) {
            m[0] = 255;
         } else
            m[0] = (int) (256 - Math.pow(2, (8 - i)));

         if (i >= 16) {
            m[1] = 255;
         } else if (i > 8)
            m[1] = (int) (256 - Math.pow(2, (16 - i)));

         if (i >= 24)
            m[2] = 255;
         else if (i > 16)
            m[2] = (int) (256 - Math.pow(2, (24 - i)));

         if (i >= 32)
            m[3] = 255;
         else if (i > 24)
            m[3] = (int) (256 - Math.pow(2, (32 - i)));
         return m;
      }
      // Two or three dotted parts are rejected with null.
      return null;
   }

   public void setIp(final int[] ip) {
      this.ip = ip;
   }

   public void setMask(final int[] mask) {
      this.mask = mask;
   }

   public int[] getIp() {
      return ip;
   }

   public int[] getMask() {
      return mask;
   }

   @Override
   public String toString() {
      if (ip == null || mask == null)
         return "0.0.0.0/0";
      final StringBuffer sb = new StringBuffer();
      for (int i = 0; i < ip.length; i++) {
         sb.append(ip[i]);
         if (i < ip.length - 1)
            sb.append('.');
      }
      final int bitMask;
      if ((bitMask = maskBytesToMask(mask)) != -1) {
         // A full /32 mask is omitted, so a single host prints as a bare address such as 1.2.3.4.
         if (bitMask != 32) {
            sb.append('/');
            sb.append(bitMask);
         }
      } else {
         sb.append('/');
         for (int i = 0; i < mask.length; i++) {
            sb.append(mask[i]);
            if (i < mask.length - 1)
               sb.append('.');
         }
      }
      return sb.toString();
   }
}
