/*
 * An ArrayList of RPCMethod under its own type name that adds no behaviour.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

import java.util.ArrayList;

public class RPCMethodList extends ArrayList<RPCMethod> {
}
