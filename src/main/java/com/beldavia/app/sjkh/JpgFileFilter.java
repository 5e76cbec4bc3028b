/*
 * Accepts names ending in .jpg or .jpeg, ignoring case, so IMG.JPG passes and a.png does not.
 */
package com.beldavia.app.sjkh;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Only jpg pictures are uploaded.
 */
class JpgFileFilter implements FilenameFilter {

	JpgFileFilter(MainActivity activity) {
	}

	@Override
	public boolean accept(File file, String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
	}
}
