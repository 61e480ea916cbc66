package example;

import com.syroria.report.preview.UbiViewer;

import java.io.FileOutputStream;

/**
 * A caller's part, through the public API of UbiViewer:
 * <pre>
 * export formDir/ form.jrf dataSource type outFile [arg]   load a form (or a comma list) with its data, export it
 * merge out.pdf in1.pdf in2.pdf ...                        join PDF files
 * svg out.xml out.xmlinfo pageNo pageFile                  one page of a streamed URF export
 * </pre>
 */
public class ExportExample {

	public static void main(String[] args) throws Exception {
		String job = args.length > 0 ? args[0] : "";
		UbiViewer viewer = new UbiViewer(true);
		boolean ok;
		if (job.equals("export") && args.length >= 6) {
			viewer.setParameters("", "", "", args[1], args[2], args[3], args.length > 6 ? args[6] : "", "TYPE6");
			viewer.setExportParams(args[4], args[5]);
			ok = viewer.loadReport();
		}
		else if (job.equals("merge") && args.length >= 3) {
			String[] inputs = new String[args.length - 2];
			System.arraycopy(args, 2, inputs, 0, inputs.length);
			ok = viewer.pdfMerge(args[1], inputs);
		}
		else if (job.equals("svg") && args.length == 5) {
			FileOutputStream out = new FileOutputStream(args[4]);
			ok = viewer.sendSvgPage(out, args[1], args[2], Integer.parseInt(args[3]));
			out.close();
		}
		else {
			System.err.println("usage: export formDir/ form.jrf dataSource type outFile [arg]"
					+ " | merge out.pdf in.pdf... | svg out.xml out.xmlinfo pageNo pageFile");
			System.exit(2);
			return;
		}
		if (!ok || !viewer.getLastError().equals("")) {
			System.err.println("failed: " + viewer.getLastError());
			System.exit(1);
		}
	}
}
