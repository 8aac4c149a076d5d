// Stand-in for NeoForge (FancyModLoader): the physical side a mod is loaded on.
package net.neoforged.api.distmarker;

public enum Dist {
    /**
     * NeoForge also has CLIENT.
     */
    DEDICATED_SERVER
}
