/*
 * Binds the generic table navigator to ModelNode rows, passing the table source straight to the
 * superclass and adding no behaviour of its own.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.gui.navigator.TableSource;
import com.xk72.charles.model.ModelNode;

public final class ModelNodeNavigator extends TableNavigator<ModelNode> {
    public ModelNodeNavigator(TableSource<ModelNode> tableSource) {
        super(tableSource);
    }
}
