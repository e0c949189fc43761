/*
 * Checks that SecUtils encryption round-trips non-ASCII text and that isEncrypted1 recognises the
 * result. Also checks that hashPassword wraps its MD5 digest in an [MD5-Hash:...] marker that
 * isMD5Hashed detects, and that join works.
 */
package eu.fenvatia.monitoring.impl.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SecUtilsTest {

	@Test
	void encryptedPasswordDecryptsAndIsRecognised() throws Exception {
		String encrypted = SecUtils.encryptPassword1("s3cret-pässword");
		assertTrue(SecUtils.isEncrypted1(encrypted));
		assertFalse(SecUtils.isEncrypted1("s3cret-pässword"));
		// Inputs that differ in one character must not encrypt to the same text.
		assertNotEquals(encrypted, SecUtils.encryptPassword1("s3cret-password"));
		assertEquals("s3cret-pässword", SecUtils.decryptPassword1(encrypted));
	}

	@Test
	void hashAndJoin() {
		String hash = SecUtils.hashPassword("secret");
		assertEquals("[MD5-Hash:5ebe2294ecd0e0f08eab7690d2a6ee69]", hash);
		assertTrue(SecUtils.isMD5Hashed(hash));
		assertFalse(SecUtils.isMD5Hashed("secret"));
		assertEquals("a, b, c", SecUtils.join(new String[] { "a", "b", "c" }, ", "));
	}
}
