// Stand-in for Minecraft: a namespaced id such as minecraft:diamond.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** Parses {@code namespace:path} ({@code minecraft} when no namespace is given); null when it is not a valid id. */
    public static Identifier tryParse(String id) {
        int separator = id.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : id.substring(0, separator);
        String path = id.substring(separator + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            return null;
        }
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
