/*
 * Reads the mod's six settings into an immutable record, and on first run creates the properties
 * file from the defaults. load layers whatever the file holds over a table of defaults, so each
 * key is looked up in the file first and then in that table. Every value is trimmed before it is
 * parsed, so trailing spaces after a value in the file do no harm.
 */
package com.jallatra.claims;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Settings read from {@code config/prosperia_claims.properties} under the server's working directory.
 * A missing file is written with the defaults; a missing key takes its default.
 */
public record ProsperiaClaimsConfig(
        boolean enabled,
        boolean chargeClaims,
        String costItem,
        int costAmount,
        boolean adminBypass,
        boolean creativeBypass
) {
    static final Path FILE = Path.of("config", "prosperia_claims.properties");

    public static ProsperiaClaimsConfig load() {
        Properties defaults = new Properties();
        defaults.setProperty("enabled", "true");
        defaults.setProperty("chargeClaims", "true");
        defaults.setProperty("costItem", "minecraft:diamond");
        defaults.setProperty("costAmount", "1");
        defaults.setProperty("adminBypass", "true");
        defaults.setProperty("creativeBypass", "true");
        // The defaults are a fallback table, not copied in. getProperty falls through to them only
        // when the file lacks a key, and since the table holds all six keys, none of the lookups
        // below returns null.
        Properties properties = new Properties(defaults);

        try {
            if (Files.exists(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    properties.load(reader);
                }
            } else {
                // The config folder has to exist first, otherwise newBufferedWriter fails and load
                // throws UncheckedIOException.
                Files.createDirectories(FILE.getParent());
                try (Writer writer = Files.newBufferedWriter(FILE)) {
                    // Only the defaults are stored and properties stays empty, so on first run the
                    // record comes wholly from the defaults.
                    defaults.store(writer, "Prosperia Claims");
                }
            }
        } catch (IOException ioException) {
            throw new UncheckedIOException("Could not load " + FILE.toAbsolutePath(), ioException);
        }

        // Booleans are lenient: only "true", in any case, gives true, so "yes" reads as false. A
        // costAmount that is not an integer, such as "1.5", makes load throw
        // NumberFormatException.
        return new ProsperiaClaimsConfig(
                Boolean.parseBoolean(properties.getProperty("enabled").trim()),
                Boolean.parseBoolean(properties.getProperty("chargeClaims").trim()),
                properties.getProperty("costItem").trim(),
                Integer.parseInt(properties.getProperty("costAmount").trim()),
                Boolean.parseBoolean(properties.getProperty("adminBypass").trim()),
                Boolean.parseBoolean(properties.getProperty("creativeBypass").trim())
        );
    }
}
