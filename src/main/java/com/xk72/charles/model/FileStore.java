/*
 * Copies files into one directory under generated reference names, and holds the null-first
 * start-time ordering that StartTimeComparator delegates to. store(File) picks an unused random
 * name that keeps the source's extension, then store(String, File) creates the directory if needed
 * and copies the file in. fileFor maps a reference to its path, and remove deletes it, returning
 * false if nothing was deleted.
 */
package com.xk72.charles.model;

import com.xk72.util.ResourceCache;
import com.xk72.util.TemplateUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FileStore {
  private static final String ID_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789_";

  public File directory;

  public FileStore() { }

  /**
   * Null start times sort first, and two nulls compare equal.
   */
  public static int compareByStartTime(Timed req1, Timed req2) {
    Date startTime1 = req1.getStartTime();
    Date startTime2 = req2.getStartTime();
    if (startTime1 == startTime2) {
      return 0;
    }
    if (startTime1 == null) {
      return -1;
    }
    if (startTime2 == null) {
      return 1;
    }
    return startTime1.compareTo(startTime2);
  }

  private static boolean isBefore(Timed req1, Timed req2) {
    int n = compareByStartTime(req1, req2);
    if (n < 0) {
      return true;
    }
    return false;
  }

  private static boolean isAfter(Timed req1, Timed req2) {
    int n = compareByStartTime(req1, req2);
    if (n > 0) {
      return true;
    }
    return false;
  }

  public File fileFor(String reference) {
    return new File(directory, reference);
  }

  public void store(String reference, File file) throws IOException {
    directory.mkdirs();
    ResourceCache.copy(file, fileFor(reference));
  }

  /**
   * Synchronized so that two calls cannot settle on the same free name.
   */
  public synchronized String store(File file) throws IOException {
    String path = file.getName();

    int n = path.lastIndexOf('.');
    int slash = path.lastIndexOf('/');

    String suffix = "";
    // For example, report.tar.gz gives .gz, and a name without a dot gets an empty suffix.
    if (n != -1 && n > slash) {
      suffix = path.substring(n);
    }

    // random 50-character reference, retried until no stored file uses it
    String reference = TemplateUtil.randomString(50, ID_ALPHABET) + suffix;

    while (fileFor(reference).exists()) {
      reference = TemplateUtil.randomString(50, ID_ALPHABET) + suffix;
    }

    store(reference, file);

    return reference;
  }

  public boolean remove(String reference) {
    File file = fileFor(reference);
    return file.delete();
  }

  public FileStore(File directory) {
    this.directory = directory;
  }
}
