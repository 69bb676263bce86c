package com.daltezo.hurtlocker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void scramblingChangesTheFileAndAgainGivesItBack() throws Exception {
		byte[] original = new byte[5000];
		new Random(7).nextBytes(original);
		File file = folder.newFile("photo");
		Files.write(file.toPath(), original);

		FileUtils.changeAcessFile(file.getPath());
		assertFalse(Arrays.equals(original, Files.readAllBytes(file.toPath())));

		FileUtils.changeAcessFile(file.getPath());
		assertArrayEquals(original, Files.readAllBytes(file.toPath()));
	}
}
