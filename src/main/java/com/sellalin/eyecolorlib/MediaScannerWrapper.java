/*
 * Keeps a context, a path and a MIME type, and scan() passes that one path with its type to the
 * platform's media scanner in a single static scanFile call, with no completion callback.
 */
package com.sellalin.eyecolorlib;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands one saved file to the media scanner, so that it shows in the gallery. The scanner's
 * connection is opened for the scan and closed when the scan completes.
 */
public class MediaScannerWrapper {
	private final Context mContext;
	private final String mPath;
	private final String mMimeType;

	public MediaScannerWrapper(Context ctx, String path, String mimeType) {
		mContext = ctx;
		mPath = path;
		mMimeType = mimeType;
	}

	public void scan() {
		MediaScannerConnection.scanFile(mContext, new String[] { mPath },
				new String[] { mMimeType }, null);
	}
}
