/*
 * Accepts only names that start with "cache_", the prefix buildFilePath gives every cached file.
 */
package com.pridelin.market.util;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith("cache_");
	}

}
