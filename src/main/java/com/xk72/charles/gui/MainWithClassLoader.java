/*
 * Launches the GUI Main by class name with the given arguments, through the shared class loader
 * from ValidatorResultParser.
 */
package com.xk72.charles.gui;

public class MainWithClassLoader {

  public static void main(String[] args) throws Throwable {
    com.xk72.charles.validator.ValidatorResultParser.invokeMain("com.xk72.charles.gui.Main", args, com.xk72.charles.validator.ValidatorResultParser.getSharedClassLoader());
  }
  
}
