/*
 * Builds a session window as a Swing panel: a split pane with tabs for a structure tree and a
 * sequence navigator on one side, and a right panel that holds the current view of the selected
 * nodes. Both constructors run init, which wires the navigators, the sequence filter controls and
 * the window layout to the user interface configuration and to the shared host focus manager. The
 * keyword text, the regex flag and the Focussed checkbox combine in buildFilter into the sequence
 * navigator's filter. switchActions must run before switchViewActions or switchSelectionActions,
 * because both read the switchboard it stores. Saving works through setFile, approveFile and
 * saveToFile, and the dirty flag lives on the session. Subclasses render selections through
 * viewModelNode and viewModelNodes.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.export.SerializedSessionExporter;
import com.xk72.charles.gui.AppContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.ActionSwitchboard;
import com.xk72.charles.gui.lib.ChooserFactory;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.lib.SwitchableAction;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.navigator.NavigatorTransferHandler;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.session.actions.ComposeAction;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.popups.HostPopupMenu;
import com.xk72.charles.gui.session.popups.MultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.PathPopupMenu;
import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.session.tables.ModelNodeNavigator;
import com.xk72.charles.gui.session.tables.SessionSequenceView;
import com.xk72.charles.gui.session.trees.SessionSequenceTreeModel;
import com.xk72.charles.gui.session.trees.SessionStructureTreeModel;
import com.xk72.charles.gui.session.trees.SessionTree;
import com.xk72.charles.gui.session.trees.SessionTreePanel;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionFilter;
import com.xk72.util.BackgroundTasks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Implements Navigable so that find results and other callers can select nodes through whichever
 * navigator tab is showing.
 */
public abstract class AbstractSessionFrame extends SavableJPanel implements Navigable {
	private static final Logger log = Logger.getLogger("com.xk72.charles.gui.session.AbstractSessionFrame");

	private static final String SEQUENCE_TAB_TITLE = "Sequence";
	private static final String STRUCTURE_TAB_TITLE = "Structure";
	private static final String DIVIDER_HORIZONTAL_KEY = "SessionFrame.splitPlane.dividerLocation.horizontal";
	private static final String DIVIDER_VERTICAL_KEY = "SessionFrame.splitPlane.dividerLocation.vertical";
	private static final String NAV_TABS_MODE_KEY = "SessionFrame.navTabs.mode";
	/**
	 * Configuration key for the regex mode of the sequence keyword filter. init reads the same key
	 * as a literal.
	 */
	private static String FILTER_REGEX_KEY = "sequence.filterRegex";
	/**
	 * Configuration key for the sequence model's transaction limit. init reads it with a default
	 * of 0.
	 */
	private static String MAX_TRANSACTIONS_KEY = "sequence.maxTransactions";
	private static String SELECT_TEXT = "Select";

	/**
	 * Copied from the configuration in init.
	 */
	boolean autoScrollSequence;
	/**
	 * When true, buildFilter compiles the keyword text as a regular expression instead of matching
	 * it as plain text.
	 */
	boolean sequenceFilterRegex;

	private String name;
	protected final Session session;
	private final HostFilter hostFocusManager;
	protected AppContext ctx;

	private NavigatorBase<ModelNode> structureNav;
	NavigatorBase<ModelNode> sequenceNav;
	JTabbedPane navTabs;
	JSplitPane splitPane;
	private JPanel rightPanel;
	private int orientation;
	private AbstractViewFrame currentViewPanel;
	protected ActionSwitchboard actionSwitchboard;
	private int viewMenuItemCount;
	/**
	 * When checked, buildFilter adds a HostFocusFilter, which limits the sequence to hosts matched
	 * by the focus manager.
	 */
	private final JCheckBox sequenceFocusFilter = new JCheckBox("Focussed");
	private final JTextField sequenceKeywordFilter = new SequenceKeywordFilterField(this, 3);
	/**
	 * Red text under the filter controls. It starts hidden.
	 */
	final JTextArea sequenceHelp = FormUtils.wrappedTextArea("");

	private final Action repeatTransactionAction = new RepeatTransactionAction(this, "Repeat");
	private final Action advancedRepeatTransactionAction = new AdvancedRepeatTransactionAction(this, "Advanced Repeat\u2026");
	private final Action editTransactionAction = new EditTransactionAction(this, "Edit");
	private final Action validateTransactionAction = new ValidateTransactionAction(this, "Validate");
	private final Action publishTransactionAction = new PublishTransactionAction(this, "Publish Gist");
	final AdvancedFindDialog findDialog;
	/**
	 * The node selection this frame last recorded. clearViewer resets it to null.
	 */
	List<ModelNode> selectedNodes;
	/**
	 * Counter of filter refresh requests. Each refreshFilter call increments it and passes the new
	 * value to its background task.
	 */
	int sequenceFilterSequence;
	private final MouseAdapter popupMouseAdapter = new PopupMouseAdapter(this);
	private final KeyAdapter keyAdapter = new NavKeyAdapter(this);
	private JScrollPane sequenceNavPanel;
	private final ModelDescendantListener selectionListener = new SelectionListener(this);

	/**
	 * A null file is rejected at once. setFile runs before init, so no save action exists yet and
	 * setFile's null check skips the relabel.
	 */
	public AbstractSessionFrame(Session session, File file) {
		if (file == null) {
			throw new NullPointerException("File is null");
		}
		this.ctx = AppContext.getInstance();
		this.session = session;
		this.hostFocusManager = this.ctx.getHostFocusManager();
		this.setFile(file);
		// The find dialog searches this frame, which it receives as its target, and belongs to the
		// main window.
		this.findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);
		this.init();
	}

	/**
	 * Used when the session has no file yet. The frame name becomes the title.
	 */
	public AbstractSessionFrame(Session session, String frameName) {
		this.ctx = AppContext.getInstance();
		this.session = session;
		this.hostFocusManager = this.ctx.getHostFocusManager();
		this.setName(frameName);
		this.findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);
		this.init();
	}

	@Override
	public void removeNotify() {
		// The find dialog is disposed whenever this panel leaves its container.
		this.findDialog.dispose();
		super.removeNotify();
	}

	/**
	 * Only logs at FINER level when the instance is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (log.isLoggable(Level.FINER)) {
			log.finer("Finalised instance of AbstractSessionFrame");
		}
		super.finalize();
	}

    /**
     * The steps run in order. createSequenceNav must run before the max-transactions line because
     * that line reads sequenceNav. navTabs and sequenceNavPanel must exist before applyLayout
     * because it reads the selected tab and may replace the sequence view.
     */
    protected void init() {
		this.session.addModelDescendantListener(this.selectionListener);
        AbstractSessionFrame anchor = this;
        UserInterfaceConfiguration config = anchor.ctx.getConfiguration().getUserInterfaceConfiguration();
        // Both layout properties get a listener, so changing either layout preference re-lays out
        // this frame.
        config.addPropertyChangeListener("sessionNavSequenceLayout", new LayoutChangeListener(config, anchor));
        config.addPropertyChangeListener("sessionNavStructureLayout", new LayoutChangeListener(config, anchor));
        anchor.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        anchor.add(anchor.splitPane, "Center");
        final SessionStructureTreeModel structureModel = new SessionStructureTreeModel(anchor.session, anchor.hostFocusManager);
        anchor.structureNav = new SessionTree(structureModel);
        anchor.structureNav.addChangeListener(new NavSelectionListener(anchor));
        anchor.structureNav.addActionListener(new NavPopupListener(anchor));
        anchor.structureNav.getComponent().addMouseListener(anchor.popupMouseAdapter);
        anchor.structureNav.getComponent().addKeyListener(anchor.keyAdapter);
        anchor.structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(anchor.structureNav.getComponent().getTransferHandler(), anchor.session));
        anchor.createSequenceNav();
        anchor.autoScrollSequence = config.isAutoScroll();
        anchor.sequenceFilterRegex = config.getBooleanProperty("sequence.filterRegex", false);
        ((AbstractSessionModel)anchor.sequenceNav.getHost()).setMaxTransactions(config.getIntProperty("sequence.maxTransactions", 0));
        // This listener is registered without a property name, so it hears every configuration
        // change and applies the sequence settings itself.
        config.addPropertyChangeListener(new SequenceConfigListener(config, anchor));
        JPanel seqPanel = new JPanel();
        seqPanel.setLayout(new BorderLayout());
        anchor.sequenceNavPanel = new JScrollPane(anchor.sequenceNav.getComponent());
        seqPanel.add(anchor.sequenceNavPanel, "Center");
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new WrapLayout());
        // Each edit of the keyword text reaches this listener, and so does each toggle of the
        // focus checkbox below.
        anchor.sequenceKeywordFilter.getDocument().addDocumentListener(new KeywordDocumentListener(anchor));
        anchor.sequenceFocusFilter.addItemListener(new FocusItemListener(anchor));
        // The focus manager is shared by all frames, so a closed frame and its structure tree
        // leave it.
        final HostFocusListener hostFocusListener = new HostFocusListener(anchor);
        anchor.hostFocusManager.addListener(hostFocusListener);
        anchor.addPropertyChangeListener("closed", e -> {
            anchor.hostFocusManager.removeListener(hostFocusListener);
            anchor.hostFocusManager.removeListener((HostFilterListener) structureModel.getTreeModel());
        });
        Box filterBox = Box.createHorizontalBox();
        filterBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        filterBox.add(new JLabel("Filter: "));
        filterBox.add(anchor.sequenceKeywordFilter);
        Box focusBox = Box.createHorizontalBox();
        focusBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        focusBox.add(anchor.sequenceFocusFilter);
        focusBox.add(Box.createHorizontalStrut(10));
        JButton configButton = new JButton("Settings");
        configButton.addActionListener(new SettingsActionListener(anchor));
        focusBox.add(configButton);
        anchor.sequenceHelp.setForeground(Color.red);
        anchor.sequenceHelp.setVisible(false);
        filterPanel.add(filterBox);
        filterPanel.add(focusBox);
        // The help text is added with the "hanging" constraint of WrapLayout.
        filterPanel.add(anchor.sequenceHelp, "hanging");
        seqPanel.add(filterPanel, "South");
        Component seqTab = seqPanel;
        // Tab order matters: index 0 is Structure and index 1 is Sequence, and activeNavigator,
        // applyLayout and toggleNavTabs all rely on these indexes.
        anchor.navTabs = new JTabbedPane(1);
        JScrollPane scroll = new JScrollPane(anchor.structureNav.getComponent());
        anchor.navTabs.add("Structure", scroll);
        anchor.navTabs.add("Sequence", seqTab);
        anchor.splitPane.add(anchor.navTabs);
        // Restores the last tab the user chose. An unknown value leaves the default first tab
        // selected.
        String selectedTab = config.getStringProperty("SessionFrame.navTabs.mode", null);
        if (selectedTab != null) {
            if (selectedTab.equals("Structure")) {
                anchor.navTabs.setSelectedIndex(0);
            } else if (selectedTab.equals("Sequence")) {
                anchor.navTabs.setSelectedIndex(1);
            }
        }
        anchor.rightPanel = new JPanel();
        anchor.rightPanel.setLayout(new BorderLayout());
        anchor.splitPane.add(anchor.rightPanel);
        // Sets the split orientation and divider from the configuration for the selected tab.
        anchor.applyLayout();
        anchor.splitPane.validate();
        // Registered only after applyLayout has placed the initial divider, so that programmatic
        // move never reaches this listener.
        anchor.splitPane.addPropertyChangeListener("dividerLocation", new DividerLocationListener(anchor, config));
        anchor.navTabs.addChangeListener(new NavTabChangeListener(anchor, config));
        // Loads the focused hosts from the focus configuration into the shared focus manager each
        // time a frame is built.
        anchor.hostFocusManager.setHosts(anchor.ctx.getConfiguration().getFocusConfiguration().getHosts());
        // The save, save-as and close actions all take this frame and are installed last, once the
        // UI exists.
        anchor.setSaveAction(new SaveSessionAction(anchor));
        anchor.setSaveAsAction(new SaveSessionAsAction(anchor));
        anchor.setCloseAction(new CloseSessionAction(anchor));
    }

	@Override
	protected boolean isPromptToSave() {
		return this.ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions();
	}

	@Override
	public Component getInitialFocusComponent() {
		return this.activeNavigator().getComponent();
	}

	@Override
	protected boolean close() {
		// If this session is the one the proxy records into, recording is detached before the
		// frame closes, so traffic stops going to a closed session.
		if (this.ctx.getProxyManager().getRecordingSession() == this.session) {
			this.ctx.getProxyManager().setRecordingSession((Session) null);
		}
		return super.close();
	}

	@Override
	public void switchActions(ActionSwitchboard switchboard) {
		super.switchActions(switchboard);
		// Rebinds the shared menu and toolbar switchables to actions bound to this frame or its
		// session.
		switchboard.getSwitchable("clear").setAction(new ClearSessionAction(this));
		switchboard.getSwitchable("export").setAction(new ExportSessionAction(this.session));
		switchboard.getSwitchable("find").setAction(new FindAction(this));
		switchboard.getSwitchable("findNext").setAction(new FindNextAction(this));
		switchboard.getSwitchable("findPrevious").setAction(new FindPreviousAction(this));
		switchboard.getSwitchable("compose").setAction(new ComposeAction(this.session));
		SwitchingMenu viewMenu = switchboard.getMenu("view");
		// Structure and Sequence are the fixed view menu items. Each gets the menu shortcut
		// modifier plus a key code.
		JMenuItem structureItem = viewMenu.add(new ShowStructureAction(this, "Structure"));
		structureItem.setAccelerator(KeyStroke.getKeyStroke(57, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		JMenuItem sequenceItem = viewMenu.add(new ShowSequenceAction(this, "Sequence"));
		sequenceItem.setAccelerator(KeyStroke.getKeyStroke(48, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		viewMenu.addSeparator();
		this.actionSwitchboard = switchboard;
		// Records the view menu's item count after the fixed items and the separator.
		// switchViewActions treats any item beyond this count as belonging to the current view
		// panel.
		this.viewMenuItemCount = viewMenu.getItemCount();
		this.switchViewActions();
		this.switchSelectionActions();
	}

	/**
	 * Does nothing unless the switchboard is active for this frame, so a background frame cannot
	 * change the menus.
	 */
	private void switchViewActions() {
		if (!this.actionSwitchboard.isActiveFor(this)) {
			return;
		}
		SwitchingMenu viewMenu = this.actionSwitchboard.getMenu("view");
		// drop the items added by the previous view panel
		while (viewMenu.getItemCount() > this.viewMenuItemCount) {
			viewMenu.remove(this.viewMenuItemCount);
		}
		AbstractViewFrame viewPanel = this.getCurrentViewPanel();
		if (viewPanel != null) {
			viewPanel.switchActions(this.actionSwitchboard);
		}
	}

	/**
	 * Copies the list into an array of exactly its size, so toArray fills the given array in
	 * place.
	 */
	public static ModelNode[] toNodeArray(List<ModelNode> nodes) {
		ModelNode[] array = new ModelNode[nodes.size()];
		array = nodes.<ModelNode>toArray(array);
		return array;
	}

	/**
	 * Rebinds the transaction actions to the active navigator's selection. It returns early unless
	 * this frame is active on the switchboard.
	 */
	protected void switchSelectionActions() {
		if (!this.actionSwitchboard.isActiveFor(this)) {
			return;
		}
		SwitchableAction repeatTransaction = this.actionSwitchboard.getSwitchable("repeatTransactionAction");
		SwitchableAction advancedRepeatTransaction = this.actionSwitchboard.getSwitchable("advancedRepeatTransactionAction");
		SwitchableAction editTransaction = this.actionSwitchboard.getSwitchable("editTransactionAction");
		SwitchableAction validateTransaction = this.actionSwitchboard.getSwitchable("validateTransactionAction");
		SwitchableAction publishTransaction = this.actionSwitchboard.getSwitchable("publishTransactionAction");
		List<ModelNode> selected = this.activeNavigator().getSelectedItems();
		// A null selection unbinds all five actions. Any non-null selection enables repeat,
		// advanced repeat, validate and publish.
		if (selected != null) {
			repeatTransaction.setAction(this.repeatTransactionAction);
			advancedRepeatTransaction.setAction(this.advancedRepeatTransactionAction);
			validateTransaction.setAction(this.validateTransactionAction);
			publishTransaction.setAction(this.publishTransactionAction);
			boolean anyTransactions = false;
			// Edit needs at least one transaction. For example, selecting a host and a transaction
			// enables it, and selecting two hosts leaves it unbound.
			for (int ii = 0; ii < selected.size(); ++ii) {
				if (!(selected.get(ii) instanceof Transaction)) continue;
				anyTransactions = true;
				break;
			}
			if (anyTransactions) {
				editTransaction.setAction(this.editTransactionAction);
			} else {
				editTransaction.setAction(null);
			}
		} else {
			repeatTransaction.setAction(null);
			advancedRepeatTransaction.setAction(null);
			editTransaction.setAction(null);
			validateTransaction.setAction(null);
			publishTransaction.setAction(null);
		}
	}

	@Override
	public boolean isDirty() {
		// The dirty flag is kept on the session, not on this panel.
		return this.session.isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		this.session.setDirty(dirty);
	}

	/**
	 * Derives the frame name from the file name by cutting it at the last dot. For example,
	 * "capture.chls" gives "capture", "a.b.chls" gives "a.b", and "notes" stays "notes". A null
	 * file keeps the current name.
	 */
	@Override
	public void setFile(File file) {
		super.setFile(file);
		if (file != null) {
			String fileNameWithoutExtension;
			String filename = file.getName();
			int i = filename.lastIndexOf(".");
			if (i != -1) {
				fileNameWithoutExtension = filename.substring(0, i);
				this.setName(fileNameWithoutExtension);
			} else {
				this.setName(filename);
			}
		}
		// Without a file, the save action shows an ellipsis because saving will open a chooser.
		if (this.getSaveAction() != null) {
			this.getSaveAction().putValue("Name", file != null ? "Save Session" : "Save Session\u2026");
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		// Afterwards the title is always rebuilt from the name, even when the name has not
		// changed.
		if (oldName != name || oldName == null || name == null || !oldName.equals(name)) {
			this.firePropertyChange("name", oldName, name);
		}
		this.setTitleFromName(name);
	}

	protected void setTitleFromName(String name) {
		if (name != null) {
			// A " *" suffix marks the session the proxy is currently recording into. For example,
			// "capture" becomes "capture *".
			boolean activeSession = this.ctx.getProxyManager().getRecordingSession() == this.session;
			this.setTitle(name + (activeSession ? " *" : ""));
		} else {
			this.setTitle(null);
		}
	}

	/**
	 * Re-applies the current name so the title picks up a change in which session is recording.
	 */
	public void updateName() {
		this.setName(this.name);
	}

	/**
	 * Adds ".chls" only when the chosen name has no dot at all. For example, "run1" becomes
	 * "run1.chls", and "run1.txt" is kept as chosen.
	 */
	@Override
	protected File approveFile(File file) {
		String filename = file.getName();
		int i = filename.lastIndexOf(".");
		if (i == -1) {
			return new File(file.getParentFile(), filename + ".chls");
		}
		return file;
	}

	@Override
	protected JFileChooser fileChooser() {
		// Adds a filter for the session extension to the chooser returned by the factory on each
		// call.
		JFileChooser chooser = ChooserFactory.getChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("chls");
		filter.setDescription("Charles Session File");
		chooser.addChoosableFileFilter(filter);
		return chooser;
	}

	/**
	 * Repeats the widget construction of init, except for the closed-frame cleanup, the focus host
	 * loading and the save and close actions.
	 */
	private void initLayout() {
        AbstractSessionFrame anchor = this;
        UserInterfaceConfiguration config = anchor.ctx.getConfiguration().getUserInterfaceConfiguration();
        config.addPropertyChangeListener("sessionNavSequenceLayout", new LayoutChangeListener(config, this));
        config.addPropertyChangeListener("sessionNavStructureLayout", new LayoutChangeListener(config, this));
        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.add(this.splitPane, "Center");
        this.structureNav = new SessionTree(new SessionStructureTreeModel(this.session, this.hostFocusManager));
        anchor.structureNav.addChangeListener(new NavSelectionListener(anchor));
        anchor.structureNav.addActionListener(new NavPopupListener(anchor));
        anchor.structureNav.getComponent().addMouseListener(anchor.popupMouseAdapter);
        anchor.structureNav.getComponent().addKeyListener(anchor.keyAdapter);
        anchor.structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(anchor.structureNav.getComponent().getTransferHandler(), anchor.session));
        this.createSequenceNav();
        this.autoScrollSequence = config.isAutoScroll();
        this.sequenceFilterRegex = config.getBooleanProperty("sequence.filterRegex", false);
        ((AbstractSessionModel)this.sequenceNav.getHost()).setMaxTransactions(config.getIntProperty("sequence.maxTransactions", 0));
        config.addPropertyChangeListener(new SequenceConfigListener(config, this));
        JPanel seqPanel = new JPanel();
        seqPanel.setLayout(new BorderLayout());
        this.sequenceNavPanel = new JScrollPane(this.sequenceNav.getComponent());
        seqPanel.add(this.sequenceNavPanel, "Center");
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new WrapLayout());
        this.sequenceKeywordFilter.getDocument().addDocumentListener(new KeywordDocumentListener(anchor));
        this.sequenceFocusFilter.addItemListener(new FocusItemListener(anchor));
        this.hostFocusManager.addListener(new HostFocusListener(anchor));
        Box filterBox = Box.createHorizontalBox();
        filterBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        filterBox.add(new JLabel("Filter: "));
        filterBox.add(this.sequenceKeywordFilter);
        Box focusBox = Box.createHorizontalBox();
        focusBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        focusBox.add(this.sequenceFocusFilter);
        focusBox.add(Box.createHorizontalStrut(10));
        JButton configButton = new JButton("Settings");
        configButton.addActionListener(new SettingsActionListener(anchor));
        focusBox.add(configButton);
        this.sequenceHelp.setForeground(Color.red);
        this.sequenceHelp.setVisible(false);
        filterPanel.add(filterBox);
        filterPanel.add(focusBox);
        filterPanel.add(this.sequenceHelp, "hanging");
        seqPanel.add(filterPanel, "South");
        Component seqTab = seqPanel;
        this.navTabs = new JTabbedPane(1);
        JScrollPane scroll = new JScrollPane(this.structureNav.getComponent());
        this.navTabs.add("Structure", scroll);
        this.navTabs.add("Sequence", seqTab);
        this.splitPane.add(this.navTabs);
        String selectedTab = config.getStringProperty("SessionFrame.navTabs.mode", null);
        if (selectedTab != null) {
            if (selectedTab.equals("Structure")) {
                this.navTabs.setSelectedIndex(0);
            } else if (selectedTab.equals("Sequence")) {
                this.navTabs.setSelectedIndex(1);
            }
        }
        this.rightPanel = new JPanel();
        this.rightPanel.setLayout(new BorderLayout());
        this.splitPane.add(this.rightPanel);
        this.applyLayout();
        this.splitPane.validate();
        this.splitPane.addPropertyChangeListener("dividerLocation", new DividerLocationListener(anchor, config));
        this.navTabs.addChangeListener(new NavTabChangeListener(anchor, config));
    }

	/**
	 * Replaces the sequence navigator only when its type no longer matches the layout setting.
	 * Layout 0 needs a SessionTreePanel and any other value needs a ModelNodeNavigator. The scroll
	 * pane then shows the new navigator.
	 */
	private void refreshSequenceNav() {
		boolean createNav;
		UserInterfaceConfiguration config = this.ctx.getConfiguration().getUserInterfaceConfiguration();
		createNav = config.getSessionNavSequenceLayout() == 0 ? !(this.sequenceNav instanceof SessionTreePanel) : !(this.sequenceNav instanceof ModelNodeNavigator);
		if (createNav) {
			this.createSequenceNav();
			this.sequenceNavPanel.setViewportView(this.sequenceNav.getComponent());
		}
	}

	/**
	 * Builds the sequence navigator for the configured layout, gives it the same listeners and
	 * transfer handler as the structure tree, and installs the current filter. A rebuilt navigator
	 * therefore keeps the keyword and focus state already in the controls.
	 */
	private void createSequenceNav() {
		SequenceFilterCallback callback = new SequenceFilterCallback(this);
		UserInterfaceConfiguration config = this.ctx.getConfiguration().getUserInterfaceConfiguration();
		if (config.getSessionNavSequenceLayout() == 0) {
			SessionSequenceTreeModel sequenceModel = new SessionSequenceTreeModel(this.session, callback);
			this.sequenceNav = new SessionTreePanel(sequenceModel);
		} else {
			SessionSequenceView sequenceModel = new SessionSequenceView(this.session, callback);
			this.sequenceNav = new ModelNodeNavigator(sequenceModel);
		}
		this.sequenceNav.addChangeListener(new NavSelectionListener(this));
		this.sequenceNav.addActionListener(new NavPopupListener(this));
		this.sequenceNav.getComponent().addMouseListener(this.popupMouseAdapter);
		this.sequenceNav.getComponent().addKeyListener(this.keyAdapter);
		// The new transfer handler wraps the component's existing handler together with the
		// session.
		this.sequenceNav.getComponent().setTransferHandler(new NavigatorTransferHandler(this.sequenceNav.getComponent().getTransferHandler(), this.session));
		((AbstractSessionModel)this.sequenceNav.getHost()).setFilter(this.buildFilter());
	}

	/**
	 * Builds the structure tree on the shared focus manager with the same selection, popup, key
	 * and transfer wiring as the sequence navigator.
	 */
	private void createStructureNav() {
		this.structureNav = new SessionTree(new SessionStructureTreeModel(this.session, this.hostFocusManager));
		this.structureNav.addChangeListener(new NavSelectionListener(this));
		this.structureNav.addActionListener(new NavPopupListener(this));
		this.structureNav.getComponent().addMouseListener(this.popupMouseAdapter);
		this.structureNav.getComponent().addKeyListener(this.keyAdapter);
		this.structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(this.structureNav.getComponent().getTransferHandler(), this.session));
	}

	/**
	 * The selected tab picks which layout preference applies: index 0 uses the structure layout
	 * and index 1 the sequence layout. Any other index, such as -1, uses 0. Layout 0 gives split
	 * orientation 1 and any other layout gives 0.
	 */
	final void applyLayout() {
		UserInterfaceConfiguration config = this.ctx.getConfiguration().getUserInterfaceConfiguration();
		int oldOrientation = this.orientation;
		int currentOrientation = 0;
		switch (this.navTabs.getSelectedIndex()) {
			case 0: {
				currentOrientation = config.getSessionNavStructureLayout();
				break;
			}
			case 1: {
				currentOrientation = config.getSessionNavSequenceLayout();
			}
		}
		int splitPlaneOrientation = currentOrientation == 0 ? 1 : 0;
		this.splitPane.setOrientation(splitPlaneOrientation);
		// Orientation 1 restores the divider from the horizontal key, defaulting to 300, and
		// orientation 0 from the vertical key, defaulting to 200.
		if (this.splitPane.getOrientation() == 1) {
			this.splitPane.setDividerLocation(config.getIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", 300));
		} else {
			this.splitPane.setDividerLocation(config.getIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", 200));
		}
		AbstractSessionFrame anchor = this;
		boolean createNav;
		UserInterfaceConfiguration config2 = this.ctx.getConfiguration().getUserInterfaceConfiguration();
		// Rebuilds the sequence navigator if a layout change made its type stale. This is the same
		// check refreshSequenceNav makes.
		createNav = config2.getSessionNavSequenceLayout() == 0 ? !(anchor.sequenceNav instanceof SessionTreePanel) : !(anchor.sequenceNav instanceof ModelNodeNavigator);
		if (createNav) {
			anchor.createSequenceNav();
			anchor.sequenceNavPanel.setViewportView(anchor.sequenceNav.getComponent());
		}
		this.orientation = currentOrientation;
		// Listeners get the old and new layout values. The field is updated first, so
		// getOrientation already returns the new value.
		this.firePropertyChange("orientation", oldOrientation, currentOrientation);
	}

	/**
	 * Builds the sequence tab on its own. sequenceNav must already exist, because the
	 * max-transactions line reads its model.
	 */
	private JPanel buildSequencePanel(UserInterfaceConfiguration config) {
        AbstractSessionFrame anchor = this;
        this.autoScrollSequence = config.isAutoScroll();
        this.sequenceFilterRegex = config.getBooleanProperty("sequence.filterRegex", false);
        ((AbstractSessionModel)anchor.sequenceNav.getHost()).setMaxTransactions(config.getIntProperty("sequence.maxTransactions", 0));
        config.addPropertyChangeListener(new SequenceConfigListener(config, this));
        JPanel seqPanel = new JPanel();
        seqPanel.setLayout(new BorderLayout());
        this.sequenceNavPanel = new JScrollPane(this.sequenceNav.getComponent());
        seqPanel.add(this.sequenceNavPanel, "Center");
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new WrapLayout());
        this.sequenceKeywordFilter.getDocument().addDocumentListener(new KeywordDocumentListener(anchor));
        this.sequenceFocusFilter.addItemListener(new FocusItemListener(anchor));
        this.hostFocusManager.addListener(new HostFocusListener(anchor));
        Box filterBox = Box.createHorizontalBox();
        filterBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        filterBox.add(new JLabel("Filter: "));
        filterBox.add(this.sequenceKeywordFilter);
        Box focusBox = Box.createHorizontalBox();
        focusBox.setBorder(new EmptyBorder(0, 5, 0, 5));
        focusBox.add(this.sequenceFocusFilter);
        focusBox.add(Box.createHorizontalStrut(10));
        JButton configButton = new JButton("Settings");
        configButton.addActionListener(new SettingsActionListener(anchor));
        focusBox.add(configButton);
        this.sequenceHelp.setForeground(Color.red);
        this.sequenceHelp.setVisible(false);
        filterPanel.add(filterBox);
        filterPanel.add(focusBox);
        filterPanel.add(this.sequenceHelp, "hanging");
        seqPanel.add(filterPanel, "South");
        return seqPanel;
    }

	/**
	 * Records a new request number and hands the refresh to a background task along with that
	 * number. For example, after two calls the field is 2 and the second task receives 2.
	 */
	void refreshFilter() {
		int sequence = ++this.sequenceFilterSequence;
		BackgroundTasks.submit(new FilterRefreshTask(this, sequence));
	}

	/**
	 * Returns null when the checkbox is off and the text is empty. When both are set, a
	 * CombinedFilter joins the focus filter and the keyword filter.
	 */
	final TransactionFilter buildFilter() {
		TransactionFilter keyword;
		HostFocusFilter focus = this.sequenceFocusFilter.isSelected() ? new HostFocusFilter(this.hostFocusManager) : null;
		String filterText = this.sequenceKeywordFilter.getText();
		// An empty filter text means no keyword filter at all. A non-empty text becomes a pattern
		// KeywordFilter when regex mode is on and a plain KeywordFilter otherwise.
		keyword = filterText.length() > 0 ? (this.sequenceFilterRegex ? new KeywordFilter(Pattern.compile(filterText)) : new KeywordFilter(filterText)) : null;
		if (focus == null) {
			return keyword;
		}
		if (keyword == null) {
			return focus;
		}
		CombinedFilter result = new CombinedFilter(this, focus, keyword);
		return result;
	}

	/**
	 * The focus half of buildFilter: null unless the Focussed checkbox is checked.
	 */
	private TransactionFilter createFocusFilter() {
		TransactionFilter result = null;
		if (this.sequenceFocusFilter.isSelected()) {
			result = new HostFocusFilter(this.hostFocusManager);
		}
		return result;
	}

	/**
	 * The keyword half of buildFilter. Empty text gives null.
	 */
	private TransactionFilter createKeywordFilter() {
		TransactionFilter result = null;
		String filterText = this.sequenceKeywordFilter.getText();
		if (filterText.length() > 0) {
			result = this.sequenceFilterRegex ? new KeywordFilter(Pattern.compile(filterText)) : new KeywordFilter(filterText);
		}
		return result;
	}

	/**
	 * Empties the session first, then drops the selection and the view that showed it.
	 */
	public void clear() {
		this.session.clear();
		this.clearViewer();
	}

	/**
	 * Clears the selection and the right panel. The current view panel is told to clear before the
	 * reference is dropped.
	 */
	protected void clearViewer() {
		this.selectedNodes = null;
		this.rightPanel.removeAll();
		this.rightPanel.validate();
		this.rightPanel.repaint();
		if (this.currentViewPanel != null) {
			this.currentViewPanel.clear();
			this.currentViewPanel = null;
		}
	}

	public AbstractViewFrame getCurrentViewPanel() {
		return this.currentViewPanel;
	}

	/**
	 * Setting the same panel again does nothing. Otherwise the old panel is asked canClose, the
	 * view menu is rebuilt for the new panel, and the panel's component replaces the right panel's
	 * contents. The argument must be non-null because its component is added.
	 */
	public void setCurrentViewPanel(AbstractViewFrame viewPanel) {
		AbstractViewFrame oldPanel = this.currentViewPanel;
		if (viewPanel == oldPanel) {
			return;
		}
		this.currentViewPanel = viewPanel;
		if (oldPanel != null) {
			oldPanel.canClose();
		}
		this.switchViewActions();
		this.rightPanel.removeAll();
		this.rightPanel.add(viewPanel.getComponent(), "Center");
		this.rightPanel.validate();
		this.rightPanel.repaint();
	}

	@Override
	protected boolean saveToFile(File file) throws IOException {
		// Writes the session in serialized form. Any IOException from the exporter reaches the
		// caller, and otherwise the save counts as done.
		SerializedSessionExporter exporter = new SerializedSessionExporter();
		exporter.exportToFile(this.session, file);
		return true;
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * Each select variant goes to the navigator of the visible tab, so a node is looked up in the
	 * structure tree or in the sequence, depending on the tab.
	 */
	@Override
	public boolean select(ModelNode modelNode) {
		return this.activeNavigator().selectItem(modelNode);
	}

	public boolean select(ModelNode[] selectAfter) {
		return this.activeNavigator().selectItems(selectAfter);
	}

	@Override
	public void select(ModelNodeHit hit) {
		this.select(hit.getNode());
	}

	/**
	 * Tab index 0 means structure. Every other index, including -1 when no tab is selected, gives
	 * the sequence navigator.
	 */
	public NavigatorBase<ModelNode> activeNavigator() {
		if (this.navTabs.getSelectedIndex() == 0) {
			return this.structureNav;
		}
		return this.sequenceNav;
	}

	/**
	 * Flips between the two tabs.
	 */
	private void toggleNavTabs() {
		if (this.navTabs.getSelectedIndex() == 0) {
			this.navTabs.setSelectedIndex(1);
		} else {
			this.navTabs.setSelectedIndex(0);
		}
	}

	/**
	 * Returns the first selected node of the active navigator, or null when that navigator reports
	 * no selection.
	 */
	public ModelNode getSelectedModelNode() {
		List<ModelNode> selectedItems = this.activeNavigator().getSelectedItems();
		if (selectedItems != null) {
			return selectedItems.get(0);
		}
		return null;
	}

	protected abstract void viewModelNode(ModelNode node);

	protected abstract void viewModelNodes(List<ModelNode> nodes);

	/**
	 * One selected node gets a menu for its type: transaction, host or path. A node whose string
	 * value is "Other Hosts" gets a multi-node menu of the unfocused hosts, or none if there are
	 * none. Any other count, including zero, gets a multi-node menu of the whole selection. The
	 * return value tells whether a menu was shown.
	 */
	protected boolean showPopup(List<ModelNode> selectedNodes, NavigatorBase<ModelNode> sourceNav, MouseEvent e) {
		if (selectedNodes.size() == 1) {
			ModelNode modelNode = selectedNodes.get(0);
			if (modelNode instanceof Transaction) {
				TransactionPopupMenu tpm = new TransactionPopupMenu((Transaction)modelNode, sourceNav, this.hostFocusManager, this.findDialog);
				tpm.show(e);
				return true;
			}
			if (modelNode instanceof Host) {
				HostPopupMenu hpm = new HostPopupMenu((Host)modelNode, sourceNav, this.hostFocusManager, this.findDialog);
				hpm.show(e);
				return true;
			}
			if (modelNode instanceof Path) {
				PathPopupMenu ppm = new PathPopupMenu((Path)modelNode, sourceNav, this.hostFocusManager, this.findDialog);
				ppm.show(e);
				return true;
			}
			if ("Other Hosts".equals(String.valueOf(modelNode))) {
				List<ModelNode> otherHosts = this.getOtherHosts();
				if (!otherHosts.isEmpty()) {
					MultipleNodePopupMenu mpm = new MultipleNodePopupMenu(AbstractSessionFrame.toNodeArray(otherHosts), sourceNav, this.hostFocusManager, this.findDialog);
					mpm.show(e);
					return true;
				}
				return false;
			}
			return false;
		}
		MultipleNodePopupMenu mpm = new MultipleNodePopupMenu(AbstractSessionFrame.toNodeArray(selectedNodes), sourceNav, this.hostFocusManager, this.findDialog);
		mpm.show(e);
		return true;
	}

	/**
	 * Collects the session's top-level hosts that the focus manager does not match, in session
	 * order. For example, with a and b focused, host c is returned.
	 */
	private List<ModelNode> getOtherHosts() {
		ArrayList<ModelNode> result = new ArrayList<ModelNode>();
		for (ModelNode node : this.session.getChildren()) {
			Host host;
			if (!(node instanceof Host) || this.hostFocusManager.matches(host = (Host)node)) continue;
			result.add(node);
		}
		return result;
	}

	public int getOrientation() {
		return this.orientation;
	}

	/**
	 * For the save actions of this package; save itself is protected in another package.
	 */
	boolean saveSession(boolean saveAs) {
		return save(saveAs);
	}

	/**
	 * Static form of toggleNavTabs: index 0 goes to 1, and any other index goes to 0.
	 */
	static void switchNavigatorTab(AbstractSessionFrame frame) {
		if (frame.navTabs.getSelectedIndex() == 0) {
			frame.navTabs.setSelectedIndex(1);
			return;
		}
		frame.navTabs.setSelectedIndex(0);
	}
}
