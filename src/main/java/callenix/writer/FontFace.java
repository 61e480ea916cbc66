package callenix.writer;

/** One font face of a face set, by name. */
public class FontFace {
	private String name;

	public FontFace(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
