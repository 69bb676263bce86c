package com.daltezo.hurtlocker.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

	/** How much of a file's head is scrambled: enough that no viewer recognises the file. */
	private static final int SCRAMBLED_LENGTH = 1024;
	private static final byte[] PATTERN = { 0x5a, (byte) 0xa5, 0x3c, (byte) 0xc3, 0x69, (byte) 0x96, 0x0f, (byte) 0xf0 };

	/**
	 * Scrambles the head of the file in place, or unscrambles it: the change is its own inverse,
	 * so calling it twice gives the file back.
	 */
	public static void changeAcessFile(String path) {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "rw");
			byte[] head = new byte[(int) Math.min(SCRAMBLED_LENGTH, file.length())];
			file.readFully(head);
			for (int i = 0; i < head.length; i++) {
				head[i] ^= PATTERN[i % PATTERN.length];
			}
			file.seek(0);
			file.write(head);
		} catch (IOException e) {
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
