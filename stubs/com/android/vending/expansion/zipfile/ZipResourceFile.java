// Replaces the APK expansion zip library's ZipResourceFile (no registry serves the library): reads
// an expansion file as a zip through java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	/** One entry of the zip's directory. */
	public static final class ZipEntryRO {
		private final String mZipFileName;
		public final String mFileName;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		public final long mCRC32;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mCRC32 = entry.getCrc();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	private final ZipFile mZipFile;

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		ArrayList<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (Enumeration<? extends ZipEntry> e = mZipFile.entries(); e.hasMoreElements();) {
			entries.add(new ZipEntryRO(mZipFile.getName(), e.nextElement()));
		}
		return entries.toArray(new ZipEntryRO[entries.size()]);
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		// An unknown path throws NullPointerException here, whereas the library's version returns
		// null.
		return mZipFile.getInputStream(mZipFile.getEntry(assetPath));
	}
}
