package defs;

/** Shared constants of the engine (implemented by the classes that read them). */
public interface ExprDefs {
	/** Paper keys known to app.util.PaperSize, registered in FontRegistry.paperSizes. */
	String[] PAPER_SIZES = { "A3", "A4", "A5", "B4", "B5", "Letter", "Legal", "Executive",
			"Tabloid" };

	/** Data types accepted by UbiViewer.setDataset (null or "" means STREAM). */
	String[] DATA_TYPES = { "STREAM", "TOBEXML" };

	/** Types of a dataset string (0x1E TYPE 0x1E payload) that DataFetcher reads. */
	String[] COMPRESS_TYPES = { "STREAM", "TOBEXML", "FILE" };

	/** Locale keys of formatnls(); NUMBER_FORMATS and DATE_FORMATS are aligned with them. */
	String[] FORMAT_KEYS = { "ko_KR", "en_US", "en_GB", "ja_JP", "zh_CN", "de_DE", "fr_FR" };
	String[] NUMBER_FORMATS = { "#,##0.###", "#,##0.###", "#,##0.###", "#,##0.###",
			"#,##0.###", "#,##0.###", "#,##0.###" };
	String[] DATE_FORMATS = { "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd",
			"yyyy-MM-dd", "dd.MM.yyyy", "dd/MM/yyyy" };
}
