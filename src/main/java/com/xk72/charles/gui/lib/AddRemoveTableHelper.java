/*
 * Builds an editable list panel around a JTable backed by a RowTableModel: a scroll pane with
 * optional description text and a titled border, and Add and Remove buttons below it. Callers set
 * the description, border title, row height, edit column and row editor first, then call addTo,
 * which builds the panel once. The static createButtons wires the buttons to the table through
 * small listener classes. Those listeners re-check whether Remove is allowed after each selection,
 * enabled-state, cell-edit or model change. Static dialog helpers create modal dialogs owned by
 * the nearest frame, place them inside the screen bounds and bind keys that close them.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * T is the row type held by the model. The table, model, row editor and edit column are protected
 * so that UpDownTableHelper and the listener classes in this package can reach them.
 */
public class AddRemoveTableHelper<T> {
   /**
    * Height of the table's layout row in MigLayout logical pixels; it is 150 unless setRowHeight
    * changes it before the panel is built.
    */
   private int rowHeight;
   private String description;
   private String borderTitle;
   protected FormContent<T> rowEditor;
   protected JTable table;
   /**
    * View column where a new row starts in-cell editing when no row editor is set; it stays 0
    * until setEditColumn is called, and -1 turns in-cell editing off (see AddRowAction).
    */
   protected int editColumn;
   protected RowTableModel<T> model;
   private JPanel panel;
   private JPanel buttonPanel;
   private JTextArea descriptionArea;
   private static final int DEFAULT_HEIGHT = 150;

   public AddRemoveTableHelper(RowTableModel<T> model) {
      this(model, null);
   }

   public AddRemoveTableHelper(RowTableModel<T> model, TableColumns2 columns) {
      this(model, columns, null);
   }

   /**
    * The same model serves as the JTable's model and as the RowsTable's row model. A sorter makes
    * view rows differ from model rows, which is why removal and hasRemovableRow convert indices.
    */
   public AddRemoveTableHelper(RowTableModel<T> model, TableColumns2 columns, TableRowSorter<? extends RowTableModel<T>> sorter) {
      rowHeight = DEFAULT_HEIGHT;
      this.model = model;
      table = new RowsTable(this, model, model, columns);
      if (sorter != null)
         table.setRowSorter(sorter);
      if (model instanceof HeaderClickable) 
         table.getTableHeader().addMouseListener(new HeaderClickListener(this, model));
   }

   /**
    * Leaves table and model null, so any method that touches them needs a subclass that assigns
    * them first.
    */
   public AddRemoveTableHelper() {
   }

   public final void focus() {
      table.requestFocusInWindow();
   }

   /**
    * Clearing the selection makes the button selection listeners re-evaluate their buttons; the
    * description area follows the table's state only once it has been built.
    */
   public final void setEnabled(boolean enabled) {
      table.setEnabled(enabled);
      table.getSelectionModel().clearSelection();
      if (descriptionArea != null)
         descriptionArea.setEnabled(enabled);
   }

   /**
    * Runs once, from addTo or getPanel, so setters called afterwards no longer change the layout.
    * Example: rowHeight 150 with a description gives row constraints "[][150lp,fill][]" for
    * description, table and buttons; without a description they are "[150lp,fill][]".
    */
   private void buildPanel() {
      TableColumns.configure(table);
      TableColumns.configureEditing(table);
      // Double-click editing is wired only if a row editor was set before the panel was built.
      if (rowEditor != null)
         table.addMouseListener(new DoubleClickEditListener(this));
      // From here on, every insert into the model selects the new rows.
      model.addTableModelListener(new InsertSelectionListener(this));
      String text = description;
      boolean hasDescription = text != null && text.length() > 0;
      // the table row of the layout gets the configured height
      panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[fill,grow]",
            (hasDescription ? "[]" : "") + "[" + rowHeight + "lp,fill][]"));
      if (hasDescription) {
         descriptionArea = FormUtils.createTextArea(text, 500);
         descriptionArea.setEnabled(table.isEnabled());
         panel.add(descriptionArea);
      }
      JScrollPane scrollPane = new JScrollPane(table);
      // The scroll pane's width is taken from the table's preferred width at build time, and push
      // gives it the spare space.
      panel.add(scrollPane, "push,width " + table.getPreferredSize().width + "px");
      buttonPanel = createButtonPanel();
      panel.add(buttonPanel);
      // With a border title, the built panel is wrapped in a titled panel, and that wrapper
      // becomes the panel that is handed to containers.
      if (borderTitle != null) {
         JPanel borderPanel;
         (borderPanel = new JPanel(FormUtils.createLayout(null, null, false, true))).setBorder(FormUtils.titledBorder(borderTitle));
         borderPanel.add(panel, "push");
         panel = borderPanel;
      }
   }

   /**
    * Override point; UpDownTableHelper returns this panel with Up and Down buttons added.
    */
   protected JPanel createButtonPanel() {
      return createButtons(table, rowEditor, editColumn);
   }

   /**
    * Remove starts disabled and is then kept up to date by four listeners: one on selection
    * changes, one on the table's enabled property, one on the end of cell editing and one on model
    * changes, each asking hasRemovableRow. Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so
    * Delete and Backspace fire the same RemoveAction while focus is inside the table.
    */
   static <T> JPanel createButtons(JTable table, FormContent<T> rowEditor, int editColumn) {
      JButton addButton;
      (addButton = new JButton("Add")).addActionListener(new AddRowAction(table, rowEditor, editColumn));
      RemoveAction removeAction = new RemoveAction("Remove", table);
      JButton removeButton;
      (removeButton = new JButton(removeAction)).setEnabled(false);
      // Add matches a table that is already disabled; later changes go through
      // EnabledStateListener.
      if (!table.isEnabled())
         addButton.setEnabled(false);
      table.getInputMap(1).put(KeyStroke.getKeyStroke("DELETE"), "delete");
      table.getInputMap(1).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
      table.getActionMap().put("delete", removeAction);
      table.getSelectionModel().addListSelectionListener(new RemoveButtonSelectionListener(removeButton, table));
      table.addPropertyChangeListener("enabled", new EnabledStateListener(addButton, removeButton, table));
      table.addPropertyChangeListener("tableCellEditor", new CellEditorWatcher(removeButton, table));
      table.getModel().addTableModelListener(new RemoveButtonEnabler(removeButton, table));
      JPanel buttonPanel;
      (buttonPanel = new JPanel(new MigLayout("fill,ins 0", "[center]"))).add(addButton, "split,wmin button");
      buttonPanel.add(removeButton, "wmin button");
      return buttonPanel;
   }

   /**
    * Returns true as soon as one selected view row maps to a model row that the model reports as
    * removable; an empty selection gives false.
    */
   static <T> boolean hasRemovableRow(JTable table) {
      RowTableModel<T> model = (RowTableModel)table.getModel();
      // While the model reports a removal the table's selection may still hold removed rows.
      for(int row : table.getSelectedRows()) 
         if (row < table.getRowCount() && model.isRemovable(table.convertRowIndexToModel(row)))
            return true;
      return false;
   }

   public final JTable getTable() {
      return table;
   }

   private String getDescription() {
      return description;
   }

   public final void setDescription(String description) {
      this.description = description;
   }

   private String getBorderTitle() {
      return borderTitle;
   }

   public final void setBorderTitle(String borderTitle) {
      this.borderTitle = borderTitle;
   }

   private int getRowHeight() {
      return rowHeight;
   }

   public final void setRowHeight(int rowHeight) {
      this.rowHeight = rowHeight;
   }

   private int getEditColumn() {
      return editColumn;
   }

   public final void setEditColumn(int editColumn) {
      this.editColumn = editColumn;
   }

   public final RowTableModel<T> getModel() {
      return model;
   }

   /**
    * Builds the panel lazily on first use, the same way addTo does.
    */
   private JPanel getPanel() {
      if (panel == null) 
         buildPanel();
      return panel;
   }

   public final void addTo(Container container) {
      addTo(container, null);
   }

   /**
    * The constraint always starts with push, and extra constraints follow after a comma, so "grow"
    * gives "push,grow"; the string is passed as a MigLayout-style constraint.
    */
   public final void addTo(Container container, String layoutConstraints) {
      if (panel == null) 
         buildPanel();
      container.add(panel, "push" + (layoutConstraints != null ? "," + layoutConstraints : ""));
   }

   private FormContent<T> getRowEditor() {
      return rowEditor;
   }

   public final void setRowEditor(FormContent<T> rowEditor) {
      this.rowEditor = rowEditor;
   }

   // accessor used by the button listener classes

   public static JDialog showDialog(String title, Component content, ActionListener okListener, Component associated) {
      return showDialog(title, content, null, okListener, associated);
   }

   /**
    * OK and Cancel sit in a button row under the content. OK is the root pane's default button, so
    * Enter presses it, and Escape closes the dialog the way Cancel does. The dialog is modal, so
    * setVisible blocks and this method returns only after the dialog has closed.
    */
   public static JDialog showDialog(String title, Component content, Component focusComponent, ActionListener okListener, Component associated) {
      JPanel panel;
      (panel = new JPanel()).setLayout(FormUtils.createLayout(null, null, false, true));
      JPanel contentPanel = new JPanel(FormUtils.insetLayout(null, false, false));
      contentPanel.add(content, "push");
      panel.add(contentPanel, "push");
      JPanel buttonPanel = new JPanel(FormUtils.insetLayout(null, false, false));
      JButton cancelButton;
      (cancelButton = new JButton("Cancel")).setRequestFocusEnabled(true);
      buttonPanel.add(cancelButton, "tag cancel,split");
      JButton okButton;
      (okButton = new JButton("OK")).setRequestFocusEnabled(true);
      buttonPanel.add(okButton, "tag ok");
      panel.add(buttonPanel);
      JDialog dialog = createDialog(title, panel, associated, null);
      dialog.getRootPane().setDefaultButton(okButton);
      cancelButton.addActionListener(new DialogCancelListener(dialog));
      okButton.addActionListener(new DialogOkListener(okListener, dialog));
      bindEscape(dialog);
      if (focusComponent != null) 
         focusComponent.requestFocusInWindow();
      dialog.setVisible(true);
      return dialog;
   }

   /**
    * Centres the dialog on point, which is in associated's coordinates, or in screen coordinates
    * when associated is null; both Escape and Enter close it.
    */
   public static void showDialogAt(Component content, Component associated, Point point) {
      JDialog dialog = createDialog(null, content, associated, point);
      bindEscapeAndEnter(dialog);
      dialog.setVisible(true);
   }

   public static void showDialogAt(String title, Component content, Component associated, Point point) {
      JDialog dialog = createDialog(null, content, associated, point);
      bindEscapeAndEnter(dialog);
      dialog.setVisible(true);
   }

   /**
    * The owner is associated's window, or the main frame when no component is given; an owner that
    * is not a Frame leaves the dialog unowned. The dialog is modal and is packed before it is
    * positioned so that its size is known.
    */
   static JDialog createDialog(String title, Component content, Component associated, Point screenLocation) {
      Frame frame = null;
      Window owner;
      if ((owner = associated != null ? SwingUtilities.getWindowAncestor(associated) : CharlesFrame.getInstance()) != null && owner instanceof Frame) 
         frame = (Frame)owner;
      JDialog dialog;
      (dialog = new JDialog(frame, title, true)).getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(content, "Center");
      dialog.pack();
      Point location = null;
      // The centre target is screenLocation or, when that is null, the centre of associated.
      // Example: a 200×100 component gives (100,50) in its own coordinates; this is converted to
      // the screen and then moved up and left by half the dialog's size, so the dialog's centre
      // lands there.
      if (screenLocation != null || associated != null) {
         if (screenLocation == null) 
            screenLocation = new Point(associated.getWidth() / 2, associated.getHeight() / 2);
         if (screenLocation != null) {
            location = new Point(screenLocation);
            if (associated != null) 
               SwingUtilities.convertPointToScreen(location, associated);
            location.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
            Rectangle bounds = CharlesFrame.getScreenBounds();
            // fall back to centring on ancestors until the dialog lands well inside the bounds
            for(Component control = associated != null ? associated.getParent() : null; 
                  !insetBounds(bounds, 50, 50, 50, 50).contains(location) && control != null;
                  control = control.getParent()) {
               location = new Point(control.getWidth() / 2, control.getHeight() / 2);
               SwingUtilities.convertPointToScreen(location, control);
               location.translate(-(dialog.getWidth() / 2), -(dialog.getHeight() / 2));
            }
            // If no candidate fits inside the inset bounds, the dialog's location is not set.
            if (insetBounds(bounds, 50, 50, 50, 50).contains(location)) 
               dialog.setLocation(location);
         }
      }
      // Runs after pack, so the minimum size equals the packed size.
      configureDialog(dialog);
      return dialog;
   }

   // shrinks the bounds by a fixed 50 pixel margin on each side
   private static Rectangle insetBounds(Rectangle bounds, int top, int left, int bottom, int right) {
      return new Rectangle(bounds.x + 50, bounds.y + 50, bounds.width - 50 - 50, bounds.height - 50 - 50);
   }

   /**
    * Closing the window disposes it, and the dialog cannot be resized below its current size.
    */
   public static void configureDialog(JDialog dialog) {
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      fixMinimumSize(dialog);
   }

   public static void fixMinimumSize(JDialog dialog) {
      dialog.setMinimumSize(dialog.getSize());
   }

   /**
    * Uses the root pane's focused-ancestor input map, so the keys work wherever focus is in the
    * dialog; every stroke leads to the same cancel listener.
    */
   public static void bindDisposeKeys(KeyStroke[] keyStrokes, JDialog dialog) {
      for(KeyStroke keyStroke : keyStrokes) 
         dialog.getRootPane().getInputMap(1).put(keyStroke, "dispose");
      dialog.getRootPane().getActionMap().put("dispose", new DialogCancelListener(dialog));
   }

   public static void bindEscape(JDialog dialog) {
      bindDisposeKeys(new KeyStroke[]{KeyStroke.getKeyStroke("ESCAPE")}, dialog);
   }

   /**
    * Here Enter closes the dialog the same way Escape does.
    */
   public static void bindEscapeAndEnter(JDialog dialog) {
      bindDisposeKeys(new KeyStroke[]{KeyStroke.getKeyStroke("ESCAPE"), KeyStroke.getKeyStroke("ENTER")}, dialog);
   }

   /**
    * Holds the helper, the row model and an optional column layout so that every layout pass can
    * reapply column settings.
    */
   static class RowsTable extends JTable
   {
      final RowTableModel tableModel;
      final TableColumns2 tableLayout;
      final AddRemoveTableHelper helper;

      RowsTable(AddRemoveTableHelper helper, TableModel model, RowTableModel tableModel, TableColumns2 tableLayout)
      {
         super(model);
         this.helper = helper;
         this.tableModel = tableModel;
         this.tableLayout = tableLayout;
      }

      @Override
      public void doLayout() {
         // keep the enabled checkbox column at a fixed width
         if ((this.tableModel instanceof HeaderClickable)) {
            // Example: a preferred width of 20 for column 0 gives 35 as both its preferred and its
            // maximum width.
            int w = TableColumns.getPreferredWidth(this, 0) + 15;
            TableColumn tc = TableColumns.getColumn(this, 0);
            tc.setPreferredWidth(w);
            tc.setMaxWidth(w);
         }
         // Runs before super.doLayout, so the column settings are reapplied on every layout pass.
         if (this.tableLayout != null)
            this.tableLayout.configure(this);
         super.doLayout();
      }
   }

   static final class RemoveAction extends AbstractAction
   {
      final JTable table;

      RemoveAction(String name, JTable table)
      {
         super(name);
         this.table = table;
      }

      @Override
      public final void actionPerformed(ActionEvent e)
      {
         // Selected view rows are converted to model rows and sorted, so rowsToRemove comes out in
         // ascending order.
         int[] selRows = this.table.getSelectedRows();
         for (int i = 0; i < selRows.length; i++)
            selRows[i] = this.table.convertRowIndexToModel(selRows[i]);
         Arrays.sort(selRows);
         int[] rowsToRemove = null;
         int rc = 0;
         // Keeps only removable rows. The copy array is created at the first non-removable row and
         // takes the rows before it. Example: for model rows [2,5,7] with 5 not removable,
         // reaching 5 creates an array of length 2 holding [2], then 7 is appended, giving [2,7].
         // If every row is removable the array stays null and selRows is used as is.
         for (int i = 0; i < selRows.length; i++)
         {
            if (((RowTableModel)this.table.getModel()).isRemovable(selRows[i])) {
               if (rowsToRemove != null)
                  rowsToRemove[(rc++)] = selRows[i];
            }
            else if (rowsToRemove == null) {
               rowsToRemove = new int[selRows.length - 1];
               System.arraycopy(selRows, 0, rowsToRemove, 0, i);
               rc = i;
            }
         }
         if (rowsToRemove == null)
            rowsToRemove = selRows;
         else if (rc < rowsToRemove.length) {
            int[] tmp = new int[rc];
            System.arraycopy(rowsToRemove, 0, tmp, 0, rc);
            rowsToRemove = tmp;
         }

         if (rowsToRemove.length > 0) {
            ((RowTableModel)this.table.getModel()).removeRows(selRows, rowsToRemove);

            // Selects the row now at the first removed index, or the last row when that index is
            // past the end; an empty table gets no selection.
            int where = rowsToRemove[0];
            if (where >= this.table.getRowCount()) {
               if (this.table.getRowCount() > 0)
                  this.table.changeSelection(this.table.getRowCount() - 1, 0, false, false);
            }
            else
               this.table.changeSelection(where, 0, false, false);
         }
      }
   }
}
