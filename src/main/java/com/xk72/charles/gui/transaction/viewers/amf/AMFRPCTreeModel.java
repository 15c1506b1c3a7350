/*
 * Tree model for remoting calls, rooted at a node named Methods that holds the method list. It
 * overrides only two levels: the list's children are its methods, and each method shows as type
 * Method with its name as the value and exactly two children. Every other object falls through to
 * the AMF tree model.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFCollection;
import com.xk72.amf.rpc.AMFMethod;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;

final class AMFRPCTreeModel extends AMFTreeModel {
    public AMFRPCTreeModel(AMFRPC.AMFMethodList methodList) {
        super(new NamedNode("Methods", methodList));
    }

    @Override
    protected final String nodeType(Object obj) {
        if (obj instanceof AMFMethod) {
            return "Method";
        } else {
            return super.nodeType(obj);
        }
    }

    @Override
    protected final Object nodeValue(Object obj) {
        if (obj instanceof AMFMethod) {
            return ((AMFMethod) obj).getMethodName();
        }
        return super.nodeValue(obj);
    }

    @Override
    protected final Object childAt(Object obj, int i) {
        if (obj instanceof AMFRPC.AMFMethodList) {
            AMFRPC.AMFMethodList methodList;
            methodList = (AMFRPC.AMFMethodList) obj;
            return methodList.get(i);
        } else if (obj instanceof AMFMethod) {
            // Child 0 holds the parameters and child 1 the result. Any other index falls through
            // to the superclass.
            switch (i) {
                case 0:
                    return new NamedNode("Parameters", ((AMFMethod) obj).getParameters());
                case 1:
                    Object result;
                    result = ((AMFMethod) obj).getResult();
                    // A collection result gets the plural label and the extended NamedNode
                    // constructor, while any other result gets the singular label and the plain
                    // constructor.
                    if (result instanceof AMFCollection) {
                        return new NamedNode("Results", result, "", null);
                    } else {
                        return new NamedNode("Result", result);
                    }
            }
        }
        return super.childAt(obj, i);
    }

    @Override
    protected final int childCount(Object obj) {
        if (obj instanceof AMFRPC.AMFMethodList) {
            AMFRPC.AMFMethodList methodList;
            methodList = (AMFRPC.AMFMethodList) obj;
            return methodList.size();
        } else if (obj instanceof AMFMethod) {
            return 2;
        }
        return super.childCount(obj);
    }
}
