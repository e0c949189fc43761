/*
 * FileSystemTrigger reports ConfigError without a file path. With a path, it reports its
 * escalation level only once a file matching one of the |-separated extensions is at least
 * minFileAge old.
 */
package eu.fenvatia.monitoring.impl.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.fenvatia.monitoring.schema.EscalationLevel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemTriggerTest {

	@TempDir
	Path dir;

	@Test
	void levelOnlyWhenAMatchingFileIsOldEnoughAndConfigErrorWithoutPath() throws Exception {
		FileSystemTrigger trigger = new FileSystemTrigger();
		trigger.setExtensions("*.err|*.tmp");
		trigger.setEscalationLevel(EscalationLevel.Warn);
		trigger.setMinFileAge(60);
		assertEquals(EscalationLevel.ConfigError, trigger.getEffectiveEscalationLevel());

		trigger.setFilePath(dir.toFile());
		// The old notes.txt matches neither pattern, and JOB.ERR matches in upper case but is
		// still new, so the result is OK.
		Files.createFile(dir.resolve("notes.txt")).toFile().setLastModified(0);
		File file = Files.createFile(dir.resolve("JOB.ERR")).toFile();
		assertEquals(EscalationLevel.OK, trigger.getEffectiveEscalationLevel());

		// A file dated 120 s back passes minFileAge 60, which turns the result to Warn.
		file.setLastModified(System.currentTimeMillis() - 120000);
		assertEquals(EscalationLevel.Warn, trigger.getEffectiveEscalationLevel());
	}
}
