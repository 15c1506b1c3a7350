/*
 * Shows decoded protobuf messages as a tree table built from a ProtobufModel, following the global
 * hide-unvalued-fields setting. buildTreeTable packs the first two columns, stretches the third,
 * and italicises rows whose ProtoFieldValue is not set. configureTable adds expansion handling,
 * the popup-and-double-click mouse handler and the standard tree renderer, and the diff viewer
 * calls it too.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellRenderer;

public class ProtobufTreeViewer extends AbstractProtobufViewer {

    @Override
    public final String getName() {
        return "Protobuf";
    }

    @Override
    public final int getPriority() {
        return 120;
    }

    @Override
    protected TableColumns buildView(DecodeResult decodeResult, Transaction transaction) {
        // The configuration is read on every buildView call, so a changed setting applies to the
        // next view built.
        ProtobufConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        ProtobufModel model = new ProtobufModel(decodeResult, configuration.isHideUnvaluedFields());
        return new TableColumns(buildTreeTable(model, transaction));
    }

    protected final JTreeTable buildTreeTable(ProtobufModel model, Transaction transaction) {
        JTreeTable organizer = new JTreeTable(model) {
            @Override
            public void doLayout() {
                TableColumns.packColumn(this, 0, 5);
                TableColumns.packColumn(this, 1, 5);
                TableColumns.fillColumn(this, 2);
                super.doLayout();
            }

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                // The renderer component is reused across cells, so the font is reset to plain for
                // set rows as well as made italic for unset ones. Otherwise an italic style left
                // by an earlier cell would carry over. deriveFont keeps the family and size and
                // changes only the style.
                Component c = super.prepareRenderer(renderer, row, column);
                boolean shouldOblique = false;
                // Nodes other than ProtoFieldValue are never italicised.
                Object node = nodeForRow(row);
                if (node instanceof ProtoFieldValue) {
                    ProtoFieldValue pbn = (ProtoFieldValue)node;
                    shouldOblique = !pbn.isSet();
                }
                Font f = c.getFont();

                if (shouldOblique && !f.isItalic()) {
                    c.setFont(f.deriveFont(Font.ITALIC));
                } else if (!shouldOblique && f.isItalic()) {
                    c.setFont(f.deriveFont(Font.PLAIN));
                }

                return c;
            }
        };
        configureTable(organizer, transaction);

        return organizer;
    }

    protected final void configureTable(
            JTreeTable table,
            Transaction transaction
    ) {
        table.getTree().addTreeExpansionListener(new com.xk72.charles.gui.lib.TreeExpansionHandler());
        // A new popup menu bound to transaction is made for each table; createPopupMenu is not
        // final, so a subclass's override decides which menu is used.
        table.addMouseListener(new ProtobufTreeMouseHandler(createPopupMenu(transaction)));
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        TableColumns.configure(table);
    }

    public TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionViewerPopupMenu(transaction);
    }
}
