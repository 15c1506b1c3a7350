/*
 * Ordered, case-insensitive collection of header fields kept as two parallel lists, where index i
 * of the names belongs to index i of the values. read parses header lines up to a blank line,
 * joining continuation lines and trimming values. write and toByteArray serialize the fields back
 * as name, colon-space, value and CRLF, with a final CRLF. Lookups, edits and numeric getters all
 * go through the same index scan. Every mutator must change both lists together to keep the
 * indexes aligned.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Fields implements Serializable {

  private static final Logger logger = Logger.getLogger(Fields.class.getName());

  private static final long serialVersionUID = 801536825957185048L;

  protected static final byte[] CRLF = "\r\n".getBytes();
  private static final byte[] HEADER_SEPARATOR = ": ".getBytes();

  // preserve insertion order
  protected ArrayList<String> fieldNames = new ArrayList();
  /**
   * Must stay the same length as fieldNames; write logs a warning and leaves the value empty when
   * it is shorter.
   */
  protected ArrayList<String> fieldValues = new ArrayList();

  public Fields() {
  }

  /**
   * Stops at the first empty line, which is consumed. If the reader returns null first, the fields
   * read so far are kept and an EOFException is thrown.
   */
  public void read(LineReader reader) throws IOException {
    String line = reader.readLine();
    String currentField = null;
    StringBuffer currentValue = null;
    int index;

    while (line != null && line.length() != 0) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest(line);
      }
      // A line starting with a space is appended as is, leading space included, to the value being
      // built.
      if (line.startsWith(" ")) {
        // header field continuation
        if (currentValue == null) {
          throw new IOException("Found header field continuation before a header field!: \"" + line + "\"");
        }
        currentValue.append(line);
      } else {
        // A line with no colon is joined to the current value with a single space. If no field has
        // started yet, it is dropped with only a warning.
        if ((index = line.indexOf(":")) == -1) {
          // Doesn't match required <name>: <optional whitespace> separator.
          // Assume it's a continuation of the current line's value.
          if (currentValue != null) {
            currentValue.append(' ');
            currentValue.append(line);
          } else if (line.length() > 0 && logger.isLoggable(Level.WARNING)) {
            logger.warning("Header line broken: " + line);
          }
        } else {
          // A new name means the previous field is complete, so it is added now with its value
          // trimmed.
          if (currentField != null) {
            // flush last header
            addField(currentField, currentValue.toString().trim());
          }

          currentField = line.substring(0, index).trim();
          currentValue = new StringBuffer();
          // Guards the substring so "Name:" produces an empty value rather than reading past the
          // end.
          if (index + 1 < line.length()) {
            currentValue.append(line.substring(index + 1));
          }
        }
      }
      line = reader.readLine();
    }

    // flush last header
    if (currentField != null) {
      addField(currentField, currentValue.toString().trim());
    }

    // A null line means input ended before the blank line that closes the header block.
    if (line == null) {
      throw new EOFException("EOF reading HTTP headers");
    }
  }

  public void write(OutputStream stream) throws IOException {
    // Calls toByteArray, whose call to write with a ByteArrayOutputStream binds to the protected
    // overload, so the two methods do not recurse.
    stream.write(toByteArray());
  }

  public byte[] toByteArray() {
    try {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      write(byteStream);
      return byteStream.toByteArray();
    } catch (IOException ex) {
      // unlikely
      throw new RuntimeException("IOException during Fields.toByteArray", ex);
    }
  }

  /**
   * For example, one field Host with value a serializes as "Host: a\r\n\r\n"; names and values are
   * converted to bytes through toIsoBytes.
   */
  protected void write(ByteArrayOutputStream out) throws IOException {
    String fieldName;
    String fieldValue;
    int size = fieldNames.size();

    for (int i = 0; i < size; i++) {
      fieldName = fieldNames.get(i);
      fieldValue = null;

      if (i < fieldValues.size()) {
        fieldValue = fieldValues.get(i);
      }
      if (fieldValue == null) {
        logger.warning("FIELDNAMES vs FIELDVALUES SIZE MISMATCH");
      }

      out.write(ByteLineStream.toIsoBytes(fieldName));
      out.write(HEADER_SEPARATOR);
      if (fieldValue != null) {
        out.write(ByteLineStream.toIsoBytes(fieldValue));
      }
      out.write(CRLF);
    }
    out.write(CRLF);
  }

  /**
   * Appends the other header's names and values in parallel; duplicates are kept, not merged.
   */
  public void concat(Fields header) {
    fieldNames.addAll(header.getFieldNames());
    fieldValues.addAll(header.getFieldValues());
  }

  /**
   * Returns the live list, so edits made through it must be matched in the values list.
   */
  public List<String> getFieldNames() {
    return fieldNames;
  }

  public List<String> getFieldValues() {
    return fieldValues;
  }

  public String get(String fieldName) {
    return getField(fieldName);
  }

  public String getField(String fieldName) {
    int index;
    if ((index = indexOf(fieldName)) != -1) {
      return fieldValues.get(index);
    }
    return null;
  }

  /**
   * Case-insensitive and first match wins, so with two Set-Cookie fields only the earlier one is
   * found here.
   */
  public int indexOf(String fieldName) {
    String field;
    int size = fieldNames.size();

    for (int i = 0; i < size; i++) {
      field = fieldNames.get(i);
      if (field.equalsIgnoreCase(fieldName)) {
        return i;
      }
    }
    return -1;
  }

  public String getFieldName(int i) {
    return fieldNames.get(i);
  }

  public String getFieldValue(int i) {
    return fieldValues.get(i);
  }

  public int getFieldCount() {
    return fieldNames.size();
  }

  public void removeField(int i) {
    fieldNames.remove(i);
    fieldValues.remove(i);
  }

  public int getIntField(String fieldName) {
    return getIntField(fieldName, -1);
  }

  /**
   * Returns defaultValue only when the field is absent; a present value that has no numeric prefix
   * rethrows the NumberFormatException.
   */
  public int getIntField(String fieldName, int defaultValue) {
    String value = getField(fieldName);

    // Sorry, need to handle these cases:
    //
    // 65536
    // 3991 (Not all bytes sent)
    // 2157 (not all bytes sent)
    if (value != null) {
      value = value.trim(); // being pragmatic

      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException ex) {
        // try harder: use the longest numeric prefix
        int curIndex = 1;
        int curInt = -1;
        while (curIndex <= value.length()) {
          try {
            curInt = Integer.parseInt(value.substring(0, curIndex));
            curIndex++;
          } catch (NumberFormatException ex1) {
            if (curIndex > 1) {
              return curInt;
            }
            break;
          }
        }
        throw ex;
      }
    }

    return defaultValue;
  }

  public long getLongField(String fieldName) {
    return getLongField(fieldName, -1);
  }

  /**
   * Same prefix fallback as getIntField, with long range.
   */
  public long getLongField(String fieldName, long defaultValue) {
    String value = getField(fieldName);

    // Handle the same cases described above
    if (value != null) {
      value = value.trim(); // being pragmatic

      try {
        return Long.parseLong(value);
      } catch (NumberFormatException ex) {
        // try harder: use the longest numeric prefix
        int curIndex = 1;
        long curLong = -1;
        while (curIndex <= value.length()) {
          try {
            curLong = Long.parseLong(value.substring(0, curIndex));
            curIndex++;
          } catch (NumberFormatException ex1) {
            if (curIndex > 1) {
              return curLong;
            }
            break;
          }
        }
        throw ex;
      }
    }

    return defaultValue;
  }

  /**
   * Returns null, not an empty array, when no field matches; otherwise it returns every matching
   * value in header order.
   */
  public String[] getFieldValues(String fieldName) {
    String field;
    ArrayList<String> strings = null;
    String[] results;
    int size = fieldNames.size();

    for (int i = 0; i < size; i++) {
      field = fieldNames.get(i);
      if (field.equalsIgnoreCase(fieldName)) {
        if (strings == null) {
          strings = new ArrayList();
        }
        strings.add(fieldValues.get(i));
      }
    }

    if (strings == null) {
      return null;
    }

    results = new String[strings.size()];
    strings.toArray(results);
    return results;
  }

  /**
   * Appends without checking for an existing name, so repeated headers stay separate entries. Null
   * names or values fail on intern().
   */
  public void addField(String name, String value) {
    fieldNames.add(name.intern());
    fieldValues.add(value.intern());
  }

  /**
   * Puts the field at index 0, shifting every existing index up by one.
   */
  public void insertField(String name, String value) {
    fieldNames.add(0, name.intern());
    fieldValues.add(0, value.intern());
  }

  /**
   * Removes every case-insensitive match. The i-- and size-- keep the scan on the element that
   * shifted into the removed slot.
   */
  public void removeField(String fieldName) {
    String field;
    int size = fieldNames.size();

    for (int i = 0; i < size; i++) {
      field = fieldNames.get(i);
      if (field.equalsIgnoreCase(fieldName)) {
        fieldNames.remove(i);
        fieldValues.remove(i);
        i--;
        size--;
      }
    }
  }

  /**
   * Copies both lists so that edits to the clone don't change this instance; the strings
   * themselves are shared.
   */
  public Object clone() {
    Fields fields = new Fields();
    fields.fieldNames = new ArrayList(fieldNames);
    fields.fieldValues = new ArrayList(fieldValues);
    return fields;
  }

  public String toString() {
    // Decodes with the platform default charset and includes the trailing blank line.
    return new String(toByteArray());
  }

  /**
   * Replaces only the first match, and the stored name takes the casing passed in; with no match
   * the field is appended.
   */
  public void setField(String name, String value) {
    int index;
    
    if ((index = indexOf(name)) != -1) {
      setField(index, name, value);
    } else {
      addField(name, value);
    }
  }


  public void setField(int index, String name, String value) {
    fieldNames.set(index, name.intern());
    fieldValues.set(index, value.intern());
  }

  public static class ParseException extends Exception {

    public ParseException(String string) {
      super(string);
    }
  }

  /**
   * Any IOException, including the EOFException for text that ends before a blank line, is
   * rethrown as ParseException with the same message. Both lists are trimmed to size after the
   * read.
   */
  public static Fields parse(String value) throws Fields.ParseException {
    Fields fields = new Fields();
    ByteLineStream lineStream = new ByteLineStream(new ByteArrayInputStream(value.getBytes()));
    try {
      fields.read(lineStream);
      fields.fieldNames.trimToSize();
      fields.fieldValues.trimToSize();
    } catch (IOException ex) {
      throw new ParseException(ex.getMessage());
    }

    return fields;
  }
}
