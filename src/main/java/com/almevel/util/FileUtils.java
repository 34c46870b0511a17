package com.almevel.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

	/**
	 * Copies source over target; a failed copy is ignored, like the log's other write errors.
	 */
	public static void copyFile(File source, File target) {
		try {
			// Without REPLACE_EXISTING an existing target would make the copy throw and be skipped
			// silently.
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
