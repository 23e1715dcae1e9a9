/*
 * Gives the downloader library's service the public key that APKExpansionFiles stores in a static
 * field, which the licence check then uses.
 */
package com.welnora.expansion.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's download service: the downloader library's service with the app's public key.
 */
public class APKDownloaderService extends DownloaderService {
	/** Set from the first argument of APKExpansionFiles. */
	public static String BASE64_PUBLIC_KEY;

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
}
