// Stand-in for Forge's Dist: which side a process plays.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
