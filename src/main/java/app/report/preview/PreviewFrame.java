/*
 * Shows a modal print dialog for choosing a printer, a page range, the number of copies and colour
 * or monochrome. The constructor builds spinners limited by the page count and preselects the
 * default printer and colour mode from PrintDialogHelper. It then lays out the panels and calls
 * setVisible(true), which blocks until actionPerformed disposes the dialog. Only the Print button
 * sets confirmed, so callers check isConfirmed before they use the getters.
 */
package app.report.preview;

import com.syroria.report.preview.UbiViewer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal print dialog: printer, page range, copies and colour. The constructor shows it and returns
 * when it is closed; the caller then reads the choices.
 */
public class PreviewFrame extends JDialog implements ActionListener {

	private final UbiViewer viewer;
	private final JRadioButton allPages = new JRadioButton("All", true);
	final JRadioButton somePages = new JRadioButton("Pages");
	final JSpinner fromPage;
	private final JSpinner toPage;
	final JSpinner copiesField;
	private final JComboBox colorBox = new JComboBox(new String[] { "Monochrome", "Color" });
	final JButton okButton = new JButton("Print");
	private final JButton cancelButton = new JButton("Cancel");
	private final int totalPages;
	private boolean confirmed = false;

	public PreviewFrame(UbiViewer viewer, JFrame frame, int totalPages, int copies, String printerName) {
		super(frame, "Print", true);
		this.viewer = viewer;
		this.totalPages = totalPages;
		// SpinnerNumberModel needs its minimum to be no more than its maximum, so a count of 0
		// still gives a 1..1 range.
		int last = Math.max(totalPages, 1);
		fromPage = new JSpinner(new SpinnerNumberModel(1, 1, last, 1));
		toPage = new JSpinner(new SpinnerNumberModel(last, 1, last, 1));
		// A copies value of 0 or less is raised to 1 to stay inside the model's 1..999 range.
		copiesField = new JSpinner(new SpinnerNumberModel(Math.max(copies, 1), 1, 999, 1));
		if (Chromaticity.COLOR.equals(PrintDialogHelper.getDefaultColorMode()))
			colorBox.setSelectedIndex(1);

		// Printer list, the default service selected.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String[] names = new String[services.length];
		PrintService def = PrintDialogHelper.getPrintService();
		// Stays -1 when no default service exists or none of the listed names matches it, and then
		// the list has no selection.
		int selected = -1;
		for (int i = 0; i < services.length; i++) {
			names[i] = services[i].getName();
			// The default service is matched by its name, not by object identity.
			if (def != null && def.getName().equals(names[i]))
				selected = i;
		}
		JList printers = new JList(names);
		printers.setCellRenderer(new PrintIconRenderer(this));
		// The list is disabled and only shows the printers; no getter reports a printer choice.
		printers.setEnabled(false);
		if (selected >= 0)
			printers.setSelectedIndex(selected);

		ButtonGroup range = new ButtonGroup();
		range.add(allPages);
		range.add(somePages);
		JPanel options = new JPanel(new GridLayout(0, 2, 4, 4));
		options.add(allPages);
		// This empty cell fills the second column of the two-column grid, so "Pages" starts the
		// next row.
		options.add(new JLabel(""));
		options.add(somePages);
		JPanel fromTo = new JPanel(new GridLayout(1, 2, 4, 4));
		fromTo.add(fromPage);
		fromTo.add(toPage);
		options.add(fromTo);
		options.add(new JLabel("Copies"));
		options.add(copiesField);
		options.add(new JLabel("Color"));
		options.add(colorBox);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(new JScrollPane(printers), BorderLayout.NORTH);
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
		// Because the dialog is modal, this call returns only after dispose.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// Cancel, or closing the window, leaves confirmed false.
		confirmed = e.getSource() == okButton;
		dispose();
	}

	static UbiViewer getViewer(PreviewFrame frame) {
		return frame.viewer;
	}

	/** {first, last}, 1-based. */
	public int[] getPageRange() {
		// With "All" selected the spinners are ignored; for example, 12 pages gives {1, 12}.
		if (allPages.isSelected())
			return new int[] { 1, totalPages };
		return new int[] { ((Integer) fromPage.getValue()).intValue(), ((Integer) toPage.getValue()).intValue() };
	}

	public int getCopies() {
		return ((Integer) copiesField.getValue()).intValue();
	}

	public Chromaticity getColorMode() {
		// Index 1 is "Color", which the constructor preselects when the default mode is COLOR.
		return colorBox.getSelectedIndex() == 1 ? Chromaticity.COLOR : Chromaticity.MONOCHROME;
	}

	/** "All" or "Pages". */
	public String getRangeMode() {
		return allPages.isSelected() ? "All" : "Pages";
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
