/*
 * Checks load against the real config path under the working directory. A first load writes the
 * defaults and a second load reads the same values back. A partial file supplies four values while
 * the other two keys fall back to their defaults.
 */
package com.jallatra.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

final class ProsperiaClaimsConfigTest {
    private static final ProsperiaClaimsConfig DEFAULTS =
            new ProsperiaClaimsConfig(true, true, "minecraft:diamond", 1, true, true);

    @Test
    void missingFileIsWrittenWithTheDefaults() throws IOException {
        // Both tests share one path, so a file left by an earlier run is removed first.
        Files.deleteIfExists(ProsperiaClaimsConfig.FILE);

        assertEquals(DEFAULTS, ProsperiaClaimsConfig.load());
        assertTrue(Files.exists(ProsperiaClaimsConfig.FILE));
        assertEquals(DEFAULTS, ProsperiaClaimsConfig.load());
    }

    @Test
    void fileValuesAreReadAndMissingKeysTakeTheirDefaults() throws IOException {
        Files.createDirectories(ProsperiaClaimsConfig.FILE.getParent());
        Files.writeString(ProsperiaClaimsConfig.FILE,
                "enabled=false\ncostItem=examplemod:coin\ncostAmount=4\ncreativeBypass=false\n");
        try {
            assertEquals(new ProsperiaClaimsConfig(false, true, "examplemod:coin", 4, true, false),
                    ProsperiaClaimsConfig.load());
        } finally {
            // Deleted in finally, so the partial file cannot leak into the defaults test.
            Files.delete(ProsperiaClaimsConfig.FILE);
        }
    }
}
