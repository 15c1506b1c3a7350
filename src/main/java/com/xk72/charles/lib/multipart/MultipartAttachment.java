package com.xk72.charles.lib.multipart;

/**
 * The value of a file part: the file name the client gave and the file's bytes.
 */
public class MultipartAttachment {
   /**
    * Null when no file name was set; MultipartWriter then writes an empty filename.
    */
   private String clientFileName;
   private byte[] bytes;

   public MultipartAttachment() {
   }

   /**
    * Both values are stored as given; the byte array is shared with the caller, not copied.
    */
   public MultipartAttachment(final String clientFileName, final byte[] bytes) {
      this.clientFileName = clientFileName;
      this.bytes = bytes;
   }

   public String getClientFileName() {
      return clientFileName;
   }

   public void setClientFileName(final String clientFileName) {
      this.clientFileName = clientFileName;
   }

   public byte[] getBytes() {
      return bytes;
   }

   public void setBytes(final byte[] bytes) {
      this.bytes = bytes;
   }
}
