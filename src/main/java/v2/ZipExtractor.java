package v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip stream into a folder, keeping the paths of its entries.
 */
public class ZipExtractor {
	private final InputStream input;
	private final String destDir;
	private final String zipName;

	public ZipExtractor(InputStream input, String destDir, String zipName) {
		this.input = input;
		this.destDir = destDir;
		this.zipName = zipName;
	}

	/**
	 * Returns false when the zip could not be read, or was not there.
	 */
	public boolean extract() {
		if (input == null) {
			System.out.println("ZipExtractor : no input for " + zipName);
			return false;
		}
		File root = new File(destDir);
		try (ZipInputStream zip = new ZipInputStream(input)) {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					int len;
					while ((len = zip.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
