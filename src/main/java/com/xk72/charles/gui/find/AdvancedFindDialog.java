/*
 * Searches the transactions under a session frame, or under the nodes given to showFor, for text
 * in the ticked parts: URL, request and response headers and bodies. find compiles the text into
 * one Pattern, gathers transactions with a TransactionCollector and adds one ModelNodeHit per
 * match to the list model. Selecting an entry hands the hit to the frame's select method. findNext
 * and findPrevious move the selection round the list, wrapping at either end, and the scope set by
 * showFor holds for every later find.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Finds text in the transactions of a session frame, or of some of its nodes: in their URLs,
 * headers and bodies. The hits are listed; choosing one selects it in the frame.
 */
public class AdvancedFindDialog extends JDialog {
    /**
     * PART_NAMES and PARTS are parallel: index i gives the label of parts[i] and the ModelNodeHit
     * constant passed to search, so both arrays must keep the same order and length.
     */
    private static final String[] PART_NAMES = {"URL", "Request Header", "Request Body", "Response Header", "Response Body"};
    private static final int[] PARTS = {ModelNodeHit.URL, ModelNodeHit.REQUEST_HEADER, ModelNodeHit.REQUEST_BODY, ModelNodeHit.RESPONSE_HEADER, ModelNodeHit.RESPONSE_BODY};

    private final AbstractSessionFrame frame;
    final JTextField text = new JTextField(30);
    final JCheckBox[] parts = new JCheckBox[PARTS.length];
    final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    final JCheckBox regex = new JCheckBox("Regular expression");
    final DefaultListModel<ModelNodeHit> hits = new DefaultListModel<ModelNodeHit>();
    final JList<ModelNodeHit> results = new JList<ModelNodeHit>(hits);
    private final JLabel status = new JLabel(" ");
    /**
     * Set by showFor, where null means the whole session; it stays null until showFor runs.
     */
    private ModelNode[] scope;

    public AdvancedFindDialog(Frame owner, AbstractSessionFrame frame) {
        super(owner, "Find", false);
        this.frame = frame;

        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Every part box starts ticked, so a first search covers all five parts.
        for (int i = 0; i < PARTS.length; i++) {
            parts[i] = new JCheckBox(PART_NAMES[i], true);
            options.add(parts[i]);
        }
        options.add(caseSensitive);
        options.add(regex);

        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(new JLabel("Find:"), BorderLayout.WEST);
        top.add(text, BorderLayout.CENTER);
        JButton findButton = new JButton("Find");
        top.add(findButton, BorderLayout.EAST);
        top.add(options, BorderLayout.SOUTH);
        findButton.addActionListener(e -> find());
        text.addActionListener(e -> find());

        results.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Adjusting events are skipped so the frame is told only once a choice settles; the null
        // check covers the selection lost when the list is cleared.
        results.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && results.getSelectedValue() != null) {
                this.frame.select(results.getSelectedValue());
            }
        });

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(results), BorderLayout.CENTER);
        panel.add(status, BorderLayout.SOUTH);
        setContentPane(panel);
        setSize(600, 400);
        setLocationRelativeTo(owner);
    }

    /**
     * Opens the dialog to search the nodes; null searches the whole session.
     */
    public void showFor(ModelNode[] nodes) {
        scope = nodes;
        // For example, one node gives "Find in " plus that node's text, and three nodes give "Find
        // in 3 Items".
        setTitle(nodes == null ? "Find" : nodes.length == 1 ? "Find in " + nodes[0] : "Find in " + nodes.length + " Items");
        hits.clear();
        status.setText(" ");
        setVisible(true);
        text.requestFocusInWindow();
    }

    /**
     * Lists every hit of the text and selects the first.
     */
    public void find() {
        hits.clear();
        // An empty field clears the list but leaves the status line as it was.
        if (text.getText().length() == 0) {
            return;
        }
        Pattern pattern;
        try {
            // UNICODE_CASE extends case folding beyond ASCII; Pattern.quote makes the typed text
            // literal, so "a.b" matches only those three characters unless the regular expression
            // box is ticked.
            int flags = caseSensitive.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            pattern = Pattern.compile(regex.isSelected() ? text.getText() : Pattern.quote(text.getText()), flags);
        } catch (PatternSyntaxException e) {
            // A bad regular expression shows its description in the status line and lists nothing.
            status.setText(e.getDescription());
            return;
        }
        TransactionCollector collector = new TransactionCollector();
        // With no scope the session node itself is collected, so every transaction in the frame is
        // searched.
        collector.addNodes(scope != null ? scope : new ModelNode[]{frame.getSession()});
        for (Transaction transaction : collector.getTransactions()) {
            for (int i = 0; i < PARTS.length; i++) {
                if (parts[i].isSelected()) {
                    // Hits are listed in transaction order, then in PARTS order, then in match
                    // order.
                    search(transaction, PARTS[i], pattern);
                }
            }
        }
        status.setText(hits.size() == 1 ? "1 hit" : hits.size() + " hits");
        if (!hits.isEmpty()) {
            // Selecting the first hit fires the list listener, so the frame moves to it at once.
            results.setSelectedIndex(0);
        }
    }

    public void findNext() {
        step(1);
    }

    public void findPrevious() {
        step(-1);
    }

    /**
     * Moves to the next or previous hit, running the find first when nothing has been found.
     */
    private void step(int direction) {
        // With no hits, a step runs a fresh find, which selects the first hit, instead of moving.
        if (hits.isEmpty()) {
            find();
            return;
        }
        // Adding hits.size() before the modulo keeps the index non-negative: with 5 hits, previous
        // from index 0 gives (0-1+5)%5 = 4, the last hit, and next from 4 gives 0.
        int index = (results.getSelectedIndex() + direction + hits.size()) % hits.size();
        results.setSelectedIndex(index);
        results.ensureIndexIsVisible(index);
    }

    private void search(Transaction transaction, int where, Pattern pattern) {
        String content = null;
        switch (where) {
            case ModelNodeHit.URL:
                // A transaction whose URL cannot be built is searched by its toString text
                // instead.
                try {
                    content = transaction.toURL().toString();
                } catch (MalformedURLException e) {
                    content = transaction.toString();
                }
                break;
            case ModelNodeHit.REQUEST_HEADER:
                content = transaction.getRequestHeader() != null ? transaction.getRequestHeader().toString() : null;
                break;
            case ModelNodeHit.REQUEST_BODY:
                // Bodies are searched in decoded form; a missing header or body leaves content
                // null and adds no hits.
                content = transaction.hasRequestBody() ? transaction.getDecodedRequestBodyAsString() : null;
                break;
            case ModelNodeHit.RESPONSE_HEADER:
                content = transaction.getResponseHeader() != null ? transaction.getResponseHeader().toString() : null;
                break;
            // The default branch serves RESPONSE_BODY, the only PARTS value not named in a case.
            default:
                content = transaction.hasResponseBody() ? transaction.getDecodedResponseBodyAsString() : null;
        }
        if (content == null) {
            return;
        }
        Matcher matcher = pattern.matcher(content);
        // Each non-overlapping match becomes its own hit, so a word found three times in one body
        // gives three entries.
        while (matcher.find()) {
            // The snippet takes up to 20 characters on each side, clipped at the text's ends; a
            // match from 5 to 9 in a 100-character text takes characters 0 to 29.
            String around = content.substring(Math.max(0, matcher.start() - 20), Math.min(content.length(), matcher.end() + 20));
            // Runs of whitespace, line breaks included, collapse to one space so the snippet fits
            // one list line, while the match offsets themselves are kept unchanged.
            hits.addElement(new ModelNodeHit(transaction, where, matcher.start(), matcher.end(), around.replaceAll("\\s+", " ").trim()));
        }
    }
}
