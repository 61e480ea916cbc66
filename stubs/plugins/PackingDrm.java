// Example plug-in (stand-in): a DRM conversion plug-in that zlib-packs the exported file.
package plugins;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import com.syroria.util.FileDrmImpl;

/**
 * EXAMPLE PLUG-IN for the DRM conversion of an exported file (UbiViewer.setFileDrmClassName
 * ("plugins.PackingDrm")), standing in for a protection tool: it rewrites the file in place
 * zlib-compressed.
 */
public class PackingDrm implements FileDrmImpl {
	public boolean convertFile(String path) throws Exception {
		byte[] plain = Files.readAllBytes(new File(path).toPath());
		OutputStream out = new DeflaterOutputStream(Files.newOutputStream(new File(path).toPath()));
		out.write(plain);
		out.close();
		return true;
	}
}
