package nexacro;

import java.util.Hashtable;
import java.util.Vector;

import model.PrintContext;

/**
 * Reads the datasets that a client UI sends as local data: sqlId -> String[][] for the sqlIds
 * asked for. The local data format is delivered by a later issue.
 */
public class NexacroDataReader {

	public Hashtable getDatum(PrintContext context, Vector sqlIds, String data) throws Exception {
		throw new UnsupportedOperationException("NexacroDataReader.getDatum");
	}
}
