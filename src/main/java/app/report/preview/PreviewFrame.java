package app.report.preview;

public class PreviewFrame extends javax.swing.JDialog {
}
