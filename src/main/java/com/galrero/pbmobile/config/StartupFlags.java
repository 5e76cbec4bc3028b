/*
 * Holds one global mutable flag that defaults to true.
 */
package com.galrero.pbmobile.config;

public class StartupFlags {
    public static boolean enabled = true;
}
