/*
 * Filename filter accepting names that begin with a fixed, case-sensitive prefix; readMarkerIndex
 * uses it to list one type's marker files.
 */
package com.dalrito.sdk;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {
	
	private final String prefix;
	
	PrefixFilter(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith(prefix);
	}
	
}
