/*
 * Form section for the Protocol Buffers settings: a descriptor text field with a valid/invalid
 * icon, a message type drop-down and a three-way payload choice. Descriptor edits are coalesced
 * through latestDescriptorValue. setLatestDescriptorValue records the newest text and queues
 * background work only when nothing is pending. parseLatestDescriptorValue takes the text and
 * passes it to the Swing event thread, where parseDescriptor loads it into the model registry. A
 * successful load fills the message type list and marks the descriptor valid. The setters and
 * getters map between this UI and the nullable values stored in ViewerContentTypeConfig.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.protobuf.DescriptorPool;
import com.xk72.protobuf.ModelRegistry;
import com.xk72.util.BackgroundTasks;

import java.awt.Dialog;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel
	extends EnableAwareJPanel
{
	// icons

	private static final Icon validIcon = IconUtils.getIcon("valid", "tree");

	private static final Icon invalidIcon = IconUtils.getIcon("invalid", "tree");

	// fields

	private final JTextField descriptor = new JTextField(30);
	/**
	 * Starts as invalid until a descriptor has parsed successfully.
	 */
	private final JLabel valid = new JLabel(invalidIcon);
	private final JComboBox messageType = new JComboBox();
	/**
	 * Unknown is the initial choice and maps to a null delimited value.
	 */
	private final JRadioButton delimitedUnknown = new JRadioButton("Unknown", true);
	private final JRadioButton delimitedNo = new JRadioButton("Single Message");
	private final JRadioButton delimitedYes = new JRadioButton("Delimited List");

	/**
	 * Holds the newest unparsed descriptor text, or null when no parse is pending; the null state
	 * is what decides whether a new task is queued.
	 */
	private volatile AtomicReference<String> latestDescriptorValue = new AtomicReference<String>();

	// construction

	public TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel()
	{
		super(new MigLayout("wrap,fill", "[label][][grow]"));

		// listeners

		descriptor.getDocument().addDocumentListener(new DescriptorTextListener(this));

		// buttons for a panel

		ButtonGroup bg = new ButtonGroup();
		bg.add(delimitedUnknown);
		bg.add(delimitedNo);
		bg.add(delimitedYes);

		EnableAwareJPanel p = new EnableAwareJPanel();
		p.setLayout(new MigLayout("", "[][][]"));
		p.add(delimitedUnknown);
		p.add(delimitedNo);
		p.add(delimitedYes);

		add(new JLabel("Descriptor:"));
		add(descriptor);
		add(valid);

		add(new JLabel("Message Type:"));
		add(messageType, "span");

		add(new JLabel("Payload:"));
		add(p, "span");

		setBorder(FormUtils.titledBorder("Protocol Buffers"));
	}

	// other public methods

	/**
	 * Called whenever the descriptor changes. Records the latest text and, if none was already pending, schedules a background task to parse it
	 */

	protected void setLatestDescriptorValue()
	{
		// getAndSet returns the previous slot value, so a burst of edits replaces the pending text
		// but only the first edit, which finds null, queues a task.
		String text = latestDescriptorValue.getAndSet(descriptor.getText());
		if (text == null)
		{
			BackgroundTasks.execute(new DelayedDescriptorParser(this));
		}
	}

	protected void parseLatestDescriptorValue()
	{
		// Clearing the slot here means the next edit sees null and queues a fresh task.
		String text = latestDescriptorValue.getAndSet(null);
		if (text != null)
		{
			// parseDescriptor touches Swing components, so the work moves to the event thread.
			SwingUtilities.invokeLater(new DescriptorParseTask(this, text));
		}
	}

	protected void parseDescriptor(String descriptor)
	{
		// An empty or missing descriptor shows the invalid icon and empties the message type list
		// without calling the registry.
		if ((descriptor == null) || (descriptor.length() == 0))
		{
			valid.setIcon(invalidIcon);
			updateMessageTypes(null);
			return;
		}

		// try to set the descriptor in the model registry. if it is invalid, an exception will be thrown

		try
		{
			ModelRegistry modelRegistry = ModelRegistry.getInstance();
			ProtobufConfiguration configuration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
			// load throws for a descriptor it cannot use; the catch below handles that case.
			DescriptorPool pool = modelRegistry.load(configuration.isCacheDescriptors(), configuration.getHeuristicTTL(), descriptor);

			Set<String> messageTypes = pool.getMessageTypeNames();
			String[] arr = messageTypes.toArray(new String[messageTypes.size()]);
			// Names are shown sorted, e.g. {"b.Reply","a.Request"} becomes
			// ["a.Request","b.Reply"].
			Arrays.sort(arr);

			valid.setIcon(validIcon);
			updateMessageTypes(arr);
		}
		catch (Exception e)
		{
			// On failure only the icon changes; the message type list keeps whatever the last
			// successful parse put there.
			valid.setIcon(invalidIcon);
		}
	}

	private void updateMessageTypes(String[] messageTypeList)
	{
		// The current choice is read before the model is replaced, so it can be restored
		// afterwards.
		Object current = messageType.getSelectedItem();

		if (messageTypeList == null)
		{
			messageType.setModel(new DefaultComboBoxModel());
		}
		else
		{
			messageType.setModel(new DefaultComboBoxModel(messageTypeList));

			// On a non-editable combo box the old selection comes back only if the new list still
			// contains it.
			if (current != null)
			{
				messageType.setSelectedItem(current);
			}

			// The enclosing dialog is repacked so it resizes to the new list's width; there is no
			// repack when the list is cleared.
			Dialog w = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, this);
			if (w != null)
			{
				w.pack();
			}
		}
	}

	public void setDescriptor(String descriptor)
	{
		// A null descriptor becomes empty text, and the value is parsed at once rather than
		// waiting for the background pass.
		this.descriptor.setText(descriptor == null ? "" : descriptor);
		parseDescriptor(descriptor);
	}

	public String getDescriptor()
	{
		String descriptor = this.descriptor.getText();
		// Empty text is reported as null, matching how setDescriptor treats null.
		return (descriptor.equals("") ? null : descriptor);
	}

	public void setMessageType(String messageType)
	{
		this.messageType.setSelectedItem(messageType);
	}

	public String getMessageType()
	{
		return (String)this.messageType.getSelectedItem();
	}

	public void setDelimited(Boolean delimited)
	{
		// Null selects Unknown, TRUE selects Delimited List and FALSE selects Single Message; the
		// ButtonGroup clears the other two buttons.
		if (delimited == null)
		{
			delimitedUnknown.setSelected(true);
		}
		else
		{
			if (Boolean.TRUE.equals(delimited))
			{
				delimitedYes.setSelected(true);
			}
			else
			{
				if (Boolean.FALSE.equals(delimited))
				{
					delimitedNo.setSelected(true);
				}
			}
		}
	}

	public Boolean getDelimited()
	{
		if (delimitedNo.isSelected())
		{
			return Boolean.FALSE;
		}
		else
		{
			if (delimitedYes.isSelected())
			{
				return Boolean.TRUE;
			}
		}
		// Returned when Unknown is selected, so a null set round-trips back to null.
		return null;
	}
}
