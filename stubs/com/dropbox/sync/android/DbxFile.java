package com.dropbox.sync.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in for an open Dropbox file: reads and writes the file in the account's folder, UTF-8 text. */
public class DbxFile {
	private File mFile;

	DbxFile(File file) {
		mFile = file;
	}

	private File file() throws IOException {
		if (mFile == null)
			throw new IOException("File is closed.");
		return mFile;
	}

	public String readString() throws IOException {
		InputStream in = new FileInputStream(file());
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public void writeString(String text) throws IOException {
		OutputStream out = new FileOutputStream(file(), false);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void close() {
		mFile = null;
	}
}
