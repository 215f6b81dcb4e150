// Stand-in for Inverce Mod's Conditions (not served).
package com.inverce.mod.core.verification;

public final class Conditions {
    private Conditions() {
    }

    public static boolean notNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
