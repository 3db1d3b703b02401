package com.pridelin.market.activity;

import java.io.File;

/**
 * Deletes the downloaded apk files in a directory and its subdirectories, the files that
 * AppSettings.countApkFiles counts.
 */
class DeleteFilesTask implements Runnable {
	private final File directory;

	DeleteFilesTask(File directory) {
		this.directory = directory;
	}

	@Override
	public void run() {
		delete(directory);
	}

	private void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				delete(file);
			} else if (file.getName().endsWith(".apk")) {
				file.delete();
			}
		}
	}
}
