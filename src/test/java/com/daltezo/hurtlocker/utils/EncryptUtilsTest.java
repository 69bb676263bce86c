package com.daltezo.hurtlocker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptUtilsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void fileDecryptedWithItsKeyReportsSuccess() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		byte[] text = "a photo from the vault".getBytes();
		File plain = mFolder.newFile("plain");
		File locked = mFolder.newFile("locked");
		File opened = mFolder.newFile("opened");
		Files.write(plain.toPath(), text);
		assertTrue(EncryptUtils.encrypt(key, plain, locked));

		assertTrue(EncryptUtils.decrypt(key, locked, opened));
		assertArrayEquals(text, Files.readAllBytes(opened.toPath()));
	}
}
