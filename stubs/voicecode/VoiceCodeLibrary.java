// Stand-in: the native voice-code library, writing the table it is given to a file.
package voicecode;

import java.io.FileWriter;
import java.io.IOException;

/**
 * STAND-IN for the native voice-code library that BrivovikTableWriter loads by reflection (set
 * UbiViewer.brivovikClassName to "voicecode.VoiceCodeLibrary"; 32-bit calls, int handles). It
 * writes the table it is given to the file named in VMCreateVoiceCodeFile, one line per call:
 * "TEXT\tname\tvalue" for VMAddText and "TABLE\tnames\tvalues" for VMAddTable (names and values
 * keep the writer's tab and line markers). Every call returns 10000, the library's success code;
 * a file that cannot be written gives 10007.
 */
public class VoiceCodeLibrary {
	public boolean loadJNIError = false;
	private StringBuffer table = new StringBuffer();

	public int VMSetVoiceCodeLanguage(int language) {
		return 10000;
	}

	public int VMCreateObject() {
		return 1;
	}

	public int VMAddText(int handle, String name, String value) {
		table.append("TEXT\t" + name + "\t" + value + "\n");
		return 10000;
	}

	public int VMAddTable(int handle, String names, String values, String tab, String newline) {
		table.append("TABLE\t" + names + "\t" + values + "\n");
		return 10000;
	}

	public int VMCreateVoiceCodeFile(int handle, String file, int runtime, int outFormat, String logo, String formula, int a, int b) {
		try {
			FileWriter out = new FileWriter(file);
			out.write(table.toString());
			out.close();
		} catch (IOException e) {
			return 10007;
		}
		table = new StringBuffer();
		return 10000;
	}

	public int VMReleaseObject(int handle) {
		return 10000;
	}
}
