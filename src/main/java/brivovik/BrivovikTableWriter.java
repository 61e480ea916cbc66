/*
 * Collects positioned text cells, groups them into rectangular regions and hands each region to a
 * native library loaded by reflection, which then writes a file through VMCreateVoiceCodeFile. The
 * constructor resolves the library class, checks its load flag, sets the language and creates an
 * object handle; any failure leaves ready false, after which addCell and finishTable do nothing.
 * Callers add cells, set the file name and call finishTable. finishTable runs buildBounds,
 * buildGrid, resolveSpans, assignRegions and writeTable in that order, each reading the fields the
 * previous step filled.
 */
package brivovik;

import com.syroria.report.preview.UbiViewer;
import com.syroria.xls.XLSSorter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

public class BrivovikTableWriter {
	/**
	 * Edge positions taken from each cell's row and row + rowSpan; their count minus one is
	 * columnCount, the grid's x extent.
	 */
	private int[] colBounds = null;
	/**
	 * Edge positions taken from each cell's column and column + colSpan; their count minus one is
	 * rowCount, the grid's y extent.
	 */
	private int[] rowBounds = null;
	/**
	 * Flat grid of columnCount by rowCount slots; slot (x, y) is at x * rowCount + y and holds the
	 * cell covering it, or null.
	 */
	private TextCell[] cellGrid = null;
	private int gridSize;
	private int columnCount = 0;
	private int rowCount = 0;
	private ArrayList cellList;
	private ArrayList spanRegions;
	/**
	 * Separators between a table line's fields and between its lines; both are also passed to
	 * VMAddTable.
	 */
	private static String tabMarker = "^t";
	private static String newlineMarker = "^n";
	private UbiViewer viewer;
	private boolean ready = false;
	private String fileName = "";

	private Class libraryClass = null;
	private Object libraryInstance = null;
	private Method addTableMethod = null;
	private Method addTextMethod = null;
	private Method releaseObjectMethod = null;
	/**
	 * Handle returned by VMCreateObject; 0 is treated as a failure.
	 */
	private long objectHandle = 0;
	private boolean is64Bit = false;

	public BrivovikTableWriter(UbiViewer viewer) {
		this.viewer = viewer;
		// 10000 is the library's success code
		int code = 10000;
		String libClassName = viewer.brivovikClassName;

		if ("".equals(libClassName)) {
			libClassName = "com.brivovik.VERVMakerJNI";
		}

		// Only this exact class name switches the handle parameter from int to long.
		if (libClassName.equals("com.brivovik.VERVMakerJNI64")) {
			is64Bit = true;
		}
		try {
			if (!"".equals(libClassName)) {
				this.libraryClass = Class.forName(libClassName);

				if (this.libraryClass != null) {
					Field jniError = null;

					this.libraryInstance = this.libraryClass.newInstance();

					jniError = this.libraryClass.getField("loadJNIError");

					// ready becomes true only here; every later check can only clear it, so a
					// failed language call or a zero handle still disables the writer.
					if (jniError.getBoolean(this.libraryInstance)) {
						System.out.println("[Brivovik] Load JNI Library Error!");
						this.ready = false;
					} else {
						this.ready = true;
					}
					// The handle parameter type must match the library's signatures exactly, or
					// getMethod throws and the outer catch clears every library field.
					if (is64Bit) { // 64Bit
						this.addTableMethod = this.libraryClass.getMethod("VMAddTable", new Class[] { Long.TYPE, String.class, String.class, String.class, String.class });
						this.addTextMethod = this.libraryClass.getMethod("VMAddText", new Class[] { Long.TYPE, String.class, String.class });
						this.releaseObjectMethod = this.libraryClass.getMethod("VMReleaseObject", new Class[] { Long.TYPE });
					} else { // 32Bit
						this.addTableMethod = this.libraryClass.getMethod("VMAddTable", new Class[] { Integer.TYPE, String.class, String.class, String.class, String.class });
						this.addTextMethod = this.libraryClass.getMethod("VMAddText", new Class[] { Integer.TYPE, String.class, String.class });
						this.releaseObjectMethod = this.libraryClass.getMethod("VMReleaseObject", new Class[] { Integer.TYPE });
					}
					Method setLanguage = this.libraryClass.getMethod("VMSetVoiceCodeLanguage", new Class[] { Integer.TYPE });
					if (setLanguage != null) {
						try {
							Integer language = new Integer(1);
							Object lang = setLanguage.invoke(this.libraryInstance, new Object[] { language });
							// A null return leaves code at 10000; only a non-null result other
							// than 10000 clears ready.
							if (lang != null) {
								code = Integer.parseInt(lang.toString());
							}
							if (code != 10000) {
								System.out.println("[Brivovik] VMSetVoiceCodeLanguage Error Code: [" + code + "] " + errorText(code));
								this.ready = false;
							}
						} catch (Exception e) {
							this.ready = false;
							e.printStackTrace();
						}
					}
					Method create = this.libraryClass.getMethod("VMCreateObject", new Class[0]);
					if (create != null) {
						try {
							Object handle = create.invoke(this.libraryInstance, (Object[]) null);
							this.objectHandle = Long.parseLong(handle.toString());

							if (this.objectHandle == 0) {
								System.out.println("[Brivovik] 시스템 메모리 부족");
								this.ready = false;
							}
						} catch (Exception e) {
							this.ready = false;
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Clearing the library fields pairs with ready being false, so finishTable's early
			// return keeps writeTable from using them.
			this.ready = false;
			this.libraryClass = null;
			this.libraryInstance = null;
			this.addTableMethod = null;
			this.addTextMethod = null;
			this.releaseObjectMethod = null;
			e.printStackTrace();
		}
	}

	private int writeTable(int outFormat, int runtime, String formula) {
		int code = 10000;

		// Each region becomes one call: its cells are joined into a name string and a value
		// string.
		ArrayList regionText = collectRegionCells();
		for (int x = 0; x < regionText.size(); x++) {
			Vector region = (Vector) regionText.get(x);

			int tabbed = 0;
			if (region.size() > 1) {
				tabbed = 1;
			}
			int rowFrom = 0;
			String definition = "";

			String fieldName = "";
			String fieldValue = "";

			boolean sameRow = true;
			// Example, cells in the order A="1", B="2", A="3", B="4" with both A cells on the
			// first cell's row: fieldName ends as "A^tB" and fieldValue as "1^t2^n3^t4".
			for (int i = 0; i < region.size(); i++) {
				TextCell cell = (TextCell) region.get(i);
				String name = cell.getName();
				String value = cell.getValue();

				if (i == 0) {
					definition = name;

					rowFrom = cell.getRow();
				} else if ((name.equals(definition)) && (rowFrom == cell.getRow())) {
					sameRow = false;
					fieldValue = fieldValue + newlineMarker;
				} else {
					if (sameRow)
						fieldName = fieldName + tabMarker;
					fieldValue = fieldValue + tabMarker;
				}

				if (sameRow) {
					fieldName = fieldName + name;
				}
				fieldValue = fieldValue + value;
			}
			Object[] params;
			// A region with one cell goes to VMAddText; larger regions go to VMAddTable with both
			// markers.
			if (tabbed == 0) {
				try {
					if (this.addTextMethod == null) {
						continue;
					}

					params = new Object[3];
					params[0] = handle();
					params[1] = fieldName;
					params[2] = fieldValue;

					Object result = this.addTextMethod.invoke(this.libraryInstance, params);
					if (result != null) {
						code = Integer.parseInt(result.toString());
					}

					// A rejected text releases the object and returns the code at once, so later
					// regions and the file step are skipped; an exception is only printed, and the
					// loop goes on.
					if (code != 10000) {
						System.out.println("[Brivovik] AddText Error : [" + code + "] " + errorText(code));

						if (this.releaseObjectMethod != null) {
							params = new Object[1];
							params[0] = handle();

							this.releaseObjectMethod.invoke(this.libraryInstance, params);
						}
						return code;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					if (this.addTableMethod == null) {
						continue;
					}
					params = new Object[5];
					params[0] = handle();
					params[1] = fieldName;
					params[2] = fieldValue;
					params[3] = tabMarker;
					params[4] = newlineMarker;

					Object result = this.addTableMethod.invoke(this.libraryInstance, params);
					if (result != null) {
						code = Integer.parseInt(result.toString());
					}

					// Same handling as for VMAddText: release the object and return the failing
					// code.
					if (code != 10000) {
						System.out.println("[Brivovik] AddTable Error : [" + code + "] " + errorText(code));

						if (this.releaseObjectMethod != null) {
							params = new Object[1];
							params[0] = handle();

							this.releaseObjectMethod.invoke(this.libraryInstance, params);
						}
						return code;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Object result;
		try {
			result = null;
			Method m;
			if (is64Bit) {
				m = this.libraryClass.getMethod("VMCreateVoiceCodeFile", new Class[] { java.lang.Long.TYPE,
						String.class, Integer.TYPE, Integer.TYPE, String.class, String.class, Integer.TYPE, Integer.TYPE });
			} else {
				m = this.libraryClass.getMethod("VMCreateVoiceCodeFile", new Class[] { Integer.TYPE,
						String.class, Integer.TYPE, Integer.TYPE, String.class, String.class, Integer.TYPE, Integer.TYPE });
			}
			if (m != null) {
				// runtime goes in as the third argument and outFormat as the fourth; the remaining
				// fixed values are passed as they stand.
				Object[] params = new Object[8];
				params[0] = handle();
				params[1] = this.fileName;
				params[2] = new Integer(runtime);
				params[3] = new Integer(outFormat);
				params[4] = null;
				params[5] = formula;
				params[6] = new Integer(0);
				params[7] = new Integer(2);
				result = m.invoke(this.libraryInstance, params);

				if (result != null) {
					code = Integer.parseInt(result.toString());
				}
				// A failing file step returns without releasing the object.
				if (code != 10000) {
					System.out.println("[Brivovik] CreateVoiceCodeFile Error : [" + code + "] " + errorText(code));
					return code;
				}
			}

			// The object is released only when outFormat equals runtime; otherwise the handle
			// stays open after a successful write.
			if (outFormat == runtime) {
				if (this.releaseObjectMethod != null) {
					Object[] params = new Object[1];
					params[0] = handle();

					this.releaseObjectMethod.invoke(this.libraryInstance, params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * Cells are ignored while the library is not ready. row and rowSpan run across the page (an
	 * item's x and width), column and colSpan down it (y and height), so that a line of a table is
	 * one column band, as writeTable's example reads.
	 */
	public final void addCell(int row, int column, int rowSpan, int colSpan, String fieldName, String fieldValue) {
		if (!this.ready) {
			return;
		}
		if (this.cellList == null) {
			this.cellList = new ArrayList();
		}
		TextCell cell = new TextCell(row, column, rowSpan, colSpan, fieldName, fieldValue);

		this.cellList.add(cell);
	}

	public final boolean finishTable(int outFormat, int runtime, String formula) {
		if (!this.ready) {
			return false;
		}
		// With no cells, false is returned and no state is touched.
		if ((this.cellList == null) || (this.cellList.size() == 0)) {
			return false;
		}
		if (this.spanRegions == null) {
			this.spanRegions = new ArrayList();
		}
		buildBounds();

		buildGrid();

		resolveSpans();

		assignRegions();

		boolean result = false;
		if (writeTable(outFormat, runtime, formula) == 10000) {
			result = true;
		}
		// Once writeTable has run, both lists are replaced by empty ones, whatever the result.
		this.cellList = new ArrayList();
		this.spanRegions = new ArrayList();

		return result;
	}

	private void buildBounds() {
		if (this.cellList.size() < 1) {
			this.colBounds = null;
			this.rowBounds = null;

			return;
		}

		int[] rowFrom = null;
		int[] columnFrom = null;
		int rowFromIndex = 0;
		int columnFromIndex = 0;
		// Each cell adds its start and end on both axes, growing the arrays by two per cell: a
		// cell at row 4 with rowSpan 2 adds 4 and 6.
		for (int x = 0; x < this.cellList.size(); x++) {
			TextCell cell = (TextCell) this.cellList.get(x);
			int[] rowFrom_ = new int[rowFromIndex + 2];
			int[] columnFrom_ = new int[columnFromIndex + 2];

			if (rowFrom != null) {
				System.arraycopy(rowFrom, 0, rowFrom_, 0, rowFrom.length);
			}
			rowFrom_[rowFromIndex] = cell.getRow();
			rowFrom_[(rowFromIndex + 1)] = (cell.getRow() + cell.getRowSpan());
			rowFrom = rowFrom_;
			rowFromIndex += 2;

			if (columnFrom != null) {
				System.arraycopy(columnFrom, 0, columnFrom_, 0, columnFrom.length);
			}
			columnFrom_[columnFromIndex] = cell.getColumn();
			columnFrom_[(columnFromIndex + 1)] = (cell.getColumn() + cell.getColumnSpan());
			columnFrom = columnFrom_;
			columnFromIndex += 2;
		}
		// The values pass through XLSSorter.getArrayList and are parsed back to ints through their
		// string form.
		Object[] rv = XLSSorter.getArrayList(rowFrom).toArray();
		Object[] cv = XLSSorter.getArrayList(columnFrom).toArray();

		// Row values fill colBounds and column values fill rowBounds, so the grid's x axis follows
		// cell rows.
		this.colBounds = new int[rv.length];
		for (int i = 0; i < rv.length; i++) {
			this.colBounds[i] = new Integer(rv[i].toString()).intValue();
		}
		this.rowBounds = new int[cv.length];
		for (int i = 0; i < cv.length; i++)
			this.rowBounds[i] = new Integer(cv[i].toString()).intValue();
	}

	private void buildGrid() {
		if ((this.colBounds == null) || (this.rowBounds == null)) {
			return;
		}
		this.columnCount = (this.colBounds.length - 1);
		this.rowCount = (this.rowBounds.length - 1);

		this.gridSize = (this.columnCount * this.rowCount);

		this.cellGrid = new TextCell[this.gridSize];

		for (int x = 0; x < this.columnCount; x++) {
			for (int y = 0; y < this.rowCount; y++) {
				this.cellGrid[(x * this.rowCount + y)] = null;
			}
		}
		for (int i = 0; i < this.cellList.size(); i++) {
			TextCell cell = (TextCell) this.cellList.get(i);

			int rowFrom = cell.getRow();
			int columnFrom = cell.getColumn();

			int width = cell.getRowSpan();
			int height = cell.getColumnSpan();

			// Example: with colBounds [0, 2, 3], a cell at row 0 with rowSpan 2 gets rf 0 and rt
			// 1, so it fills only x slot 0.
			int rf = indexOf(this.colBounds, rowFrom);
			int rt = indexOf(this.colBounds, rowFrom + width);

			int cf = indexOf(this.rowBounds, columnFrom);
			int ct = indexOf(this.rowBounds, columnFrom + height);

			for (int x = rf; x < rt; x++) {
				for (int y = cf; y < ct; y++) {
					// Where cells overlap, the one added later owns the slot.
					this.cellGrid[(x * this.rowCount + y)] = cell;
				}
			}
		}
	}

	// Builds runs of occupied grid cells per row and merges them with the runs of the previous row
	private void resolveSpans() {
		SpanRegion span = null;
		ArrayList prevRow = new ArrayList();
		ArrayList currentRow = new ArrayList();
		// Each y line is scanned along x; each unbroken stretch of non-null slots starts a new run
		// in currentRow.
		for (int y = 0; y < this.rowCount; y++) {
			boolean inSpan = false;
			for (int x = 0; x < this.columnCount; x++) {
				if (this.cellGrid[(x * this.rowCount + y)] == null) {
					inSpan = false;
				} else {
					if (!inSpan) {
						span = new SpanRegion();
						currentRow.add(span);

						span.addCell(x, y);
						inSpan = true;
					} else {
						span.addCell(x, y);
					}
				}
			}
			// Runs of the line above are matched against the current line's runs; a matched
			// previous run is marked merged and is not emitted itself.
			if (prevRow.size() > 0) {
				int spanSize = prevRow.size();

				for (int x = 0; x < spanSize; x++) {
					span = (SpanRegion) prevRow.get(x);

					int rowFrom = span.getFrom();
					int rowTo = span.getTo();
					int column = span.getColumn();
					int columnSpan = span.getColumnSpan();
					for (int i2 = 0; i2 < currentRow.size(); i2++) {
						SpanRegion span2 = (SpanRegion) currentRow.get(i2);

						int rowFrom2 = span2.getFrom();
						int rowTo2 = span2.getTo();
						int column2 = span2.getColumn();
						int columnSpan2 = span2.getColumnSpan();
						// A run with exactly the same x range continues the previous one and takes
						// its column value.
						if ((rowFrom == rowFrom2) && (rowTo == rowTo2)) {
							span2.setColumn(column);
							span.setMerged(true);

							break;
						}
						// For partly overlapping ranges, slots where the same cell spans both
						// lines join the runs; the parts before and after are split off into new
						// runs.
						if (rowFrom <= rowTo2 && rowFrom2 <= rowTo) {
							for (int x3 = Math.max(rowFrom, rowFrom2); (x3 >= rowFrom) && (x3 <= rowTo) && (x3 <= span2.getTo()); x3++) {
								// y - 1 is never negative here, because prevRow is still empty on
								// the first pass, at y = 0.
								TextCell cellPrev = this.cellGrid[(x3 * this.rowCount + y - 1)];
								TextCell cellNext = this.cellGrid[(x3 * this.rowCount + y)];
								if (cellPrev == cellNext) {
									span.setMerged(true);
									span2.setColumn(column);

									if (x3 > rowFrom) {
										SpanRegion one = new SpanRegion();
										one.setFrom(rowFrom);
										one.setTo(x3 - 1);
										one.setColumn(column);
										one.setColumnSpan(columnSpan);

										// Runs added to prevRow here lie past spanSize, so this
										// loop does not visit them; they are emitted below if
										// unmerged.
										prevRow.add(one);

										span.setFrom(x3);
										rowFrom = span.getFrom();
									}
									if (x3 > rowFrom2) {
										SpanRegion two = new SpanRegion();
										two.setFrom(rowFrom2);
										two.setTo(x3 - 1);
										two.setColumn(column2);
										two.setColumnSpan(columnSpan2);

										currentRow.add(two);

										span2.setFrom(x3);
									}
									int xx;
									// x3 moves to the last slot up to rowTo that holds the same
									// current-line cell.
									for (xx = x3 + 1; xx <= rowTo; xx++) {
										if (this.cellGrid[(x3 * this.rowCount + y)] == this.cellGrid[(xx * this.rowCount + y)]) {
											x3 = xx;
										}
									}
									if (x3 < rowTo) {
										span.setFrom(x3 + 1);
										span.setTo(rowTo);
										span.setColumn(column);
										span.setColumnSpan(columnSpan);
										span.setMerged(false);

										rowFrom = span.getFrom();
										rowTo = span.getTo();
										column = span.getColumn();
										columnSpan = span.getColumnSpan();
									}
									if (x3 < rowTo2) {
										span2.setTo(x3);

										SpanRegion three = new SpanRegion();
										three.setFrom(x3 + 1);
										three.setTo(rowTo2);
										three.setColumn(column2);
										three.setColumnSpan(columnSpan2);

										currentRow.add(three);
									}
								}
							}
						}
					}

				}
			}

			// Previous-line runs left unmerged are final regions.
			for (int x = 0; x < prevRow.size(); x++) {
				span = (SpanRegion) prevRow.get(x);

				if (!span.isMerged()) {
					this.spanRegions.add(span);
				}
			}
			prevRow = new ArrayList();
			for (int x = 0; x < currentRow.size(); x++) {
				prevRow.add(currentRow.get(x));
			}
			currentRow = new ArrayList();
		}
		// After the last line, every run still open is emitted unless marked merged.
		for (int x = 0; x < prevRow.size(); x++) {
			span = (SpanRegion) prevRow.get(x);

			if (!span.isMerged()) {
				this.spanRegions.add(span);
			}
		}
	}

	private void assignRegions() {
		for (int x = 0; x < this.spanRegions.size(); x++) {
			SpanRegion span = (SpanRegion) this.spanRegions.get(x);

			span.collectCells(this.cellGrid, this.columnCount, this.rowCount, this.colBounds, this.rowBounds);
		}
	}

	private ArrayList collectRegionCells() {
		ArrayList result = new ArrayList();
		for (int x = 0; x < this.spanRegions.size(); x++) {
			SpanRegion span = (SpanRegion) this.spanRegions.get(x);

			Vector spanList = new Vector();

			int minRowFrom = span.getRowFrom();
			int minColumnFrom = span.getColumnFrom();
			int spanWidth = span.getWidth();
			int spanHeight = span.getHeight();

			ArrayList cl = span.getCells();

			for (int xx = 0; xx < cl.size(); xx++) {
				TextCell cell = (TextCell) cl.get(xx);
				// A cell is kept only if it lies wholly inside the region: with getRowFrom 0 and
				// width 3, a cell at row 1 with rowSpan 2 (ending at 3) stays, and one with
				// rowSpan 3 (ending at 4) is dropped.
				if ((cell.getRow() >= minRowFrom) && (cell.getRow() + cell.getRowSpan() <= minRowFrom + spanWidth) && (cell.getColumn() >= minColumnFrom)
						&& (cell.getColumn() + cell.getColumnSpan() <= minColumnFrom + spanHeight)) {
					spanList.add(cell);
				}
			}
			result.add(spanList);
		}
		return result;
	}

	/** The object handle as the library takes it: a long for the 64-bit library, else an int. */
	private Object handle() {
		// For the int form the cast keeps only the low 32 bits of the stored long.
		return is64Bit ? (Object) new Long(this.objectHandle) : new Integer((int) this.objectHandle);
	}

	/**
	 * Returns the first index holding target, or -1 when it is absent.
	 */
	private int indexOf(int[] source, int target) {
		int i = -1;
		for (int x = 0; x < source.length; x++) {
			if (source[x] == target) {
				i = x;
				break;
			}
		}
		return i;
	}

	/**
	 * Maps a library result code to a label for log output; unlisted codes give "FAILED".
	 */
	private String errorText(int code) {
		String result = "FAILED";
		switch (code) {
		case 10001:
			result = "MEMORY ALLOC FAILED";

			break;
		case 10002:
			result = "JNI EXCEPTION";

			break;
		case 10003:
			result = "OVERFLOW FIELD VALUE";

			break;
		case 10004:
			result = "SHORTAGE FIELD VALUE";

			break;
		case 10005:
			result = "ADDED DATA NOT FOUND";

			break;
		case 10006:
			result = "ADMSG CREATE EXCEPTION";

			break;
		case 10007:
			result = "FILE WRITE FAILED";

			break;
		case 10008:
			result = "ATTACH LOGO FAILED";

			break;
		case 10009:
			result = "INVALID CAPFILEPATH";

			break;
		case 10010:
			result = "INVALID HANDLE";

			break;
		case 20001:
			result = "UNKNOWN LANGUAGE";
		}

		return result;
	}

	/**
	 * This name is passed to VMCreateVoiceCodeFile; it stays "" until set.
	 */
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
