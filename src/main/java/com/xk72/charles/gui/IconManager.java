/*
 * Maps content types, transactions, validator entries and hosts to icon names. A properties
 * resource is loaded once at class initialisation; a read failure is only logged, so later lookups
 * may return null. Transactions resolve through their status value, then response status, status
 * class and content type. An exception on the transaction can supply a fallback. Validator entries
 * and hosts return fixed names.
 */
package com.xk72.charles.gui;

import com.xk72.util.ProtocolUtil;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IconManager {

  private final static Logger logger = Logger.getLogger("com.xk72.charles.gui.IconManager");
  private static Properties iconMap;
  
  static {
    iconMap = new Properties();
    try {
      iconMap.load(IconManager.class.getResourceAsStream("/iconmap.properties"));
    }
    catch (IOException e) {
      logger.log(Level.WARNING, e.toString(), e);
    }
  }
  
  /**
   * Strips parameters after ';', tries the exact type, then the major type with its slash. For
   * example, "text/html; charset=UTF-8" tries "text/html" and then "text/". Returns null for null
   * input or no match.
   */
  public static String lookupIcon(String contentType) {
    if (contentType != null) {
      // remove any charset stuff
      String key = contentType;
      int i = contentType.indexOf(";");
      if (i != -1) key = key.substring(0, i).trim();
      String iconName = iconMap.getProperty(key);
      if (iconName == null) { // try the prefix
        i = key.indexOf("/");
        if (i != -1) key = key.substring(0, i + 1);
        iconName = iconMap.getProperty(key);
      }
      return iconName;
    }
    else return null;
  }
  
  public static String getTransactionIcon(Transaction transaction) {

    String result = null;
    
    // Each listed status value selects one map key. Unlisted values leave result null, which
    // allows the exception fallback below.
    switch (transaction.getStatus()) {

      case 100:
        result = iconMap.getProperty("blocked");
        break;

      case 90:
        result = iconMap.getProperty("exception");
        break;
        
      case 70:
      case 80:
        // Applies only when a response header exists. It tries the exact response status, for
        // example "404", then "4xx", then the icon for the response content type.
        if (transaction.getResponseHeader() != null) {

          int status = transaction.getResponseStatus();
          result = iconMap.getProperty(status + "");
          if (result == null) { // try the prefix
            result = iconMap.getProperty((status / 100) + "xx");
            if (result == null)
              result = lookupIcon(ContentHeaders.getContentType(transaction.getResponseHeader(), false, transaction.getPath()));
          }
        }
        break;

      case 40:
        result = iconMap.getProperty("waiting");
        break;

      case 0:
      case 5:
      case 10:
      case 20:
      case 23:
      case 24:
      case 25:
      case 30:
        result = iconMap.getProperty("upload");
        break;
        
      case 50:
      case 60:
        result = iconMap.getProperty("download");
        break;
    }
    
    // if there's an exception, fall back to the exception icon
    if (result == null && transaction.getException() != null)
      result = iconMap.getProperty("exception");
    
    return result;
    
  }

  /**
   * A secure protocol gives "host-secure" only when the tunnel flag is TRUE; FALSE or null gives
   * "host-http". Plain "http" gives "host-http", and any other protocol gives null.
   */
  private static String getHostIcon(Host host) {
    if (ProtocolUtil.isSecure(host.getProtocol())) {
      if (Boolean.TRUE.equals(host.getTunnel())) {
        return "host-secure";
      }
      else if (Boolean.FALSE.equals(host.getTunnel())) {
        return "host-http";
      }
      else return "host-http";
    }
    else if ("http".equals(host.getProtocol())) {
      return "host-http";
    }
    else return null;
  }
  
  /**
   * Transactions return a value from the properties map; the other kinds return fixed names. A
   * complete, unfailed validator entry is "valid" if valid, "invalid" if errors were counted, and
   * otherwise "valid-warnings". A failed entry gives "unknown" and an incomplete one gives
   * "waiting". Other node types give null.
   */
  public static String getIcon(ModelNode node) {
    
    if (node instanceof Transaction) return getTransactionIcon((Transaction)node);
    else if (node instanceof EditableTransaction) return "edit";
    else if (node instanceof ValidatorTransaction) {
      ValidatorTransaction vTransaction = (ValidatorTransaction)node;
      if (vTransaction.isComplete()) {
        if (!vTransaction.isFailed()) {
          if (vTransaction.isValid()) return "valid";
          else if (vTransaction.getErrorCount() > 0) return "invalid";
          else return "valid-warnings";
        }
        else return "unknown";
      }
      else return "waiting";
    }
    else if (node instanceof Host) return getHostIcon((Host)node);
    else return null;
  }

}
