/*
 * Holds the custom permission name that GameService passes when it sends its broadcasts.
 */
package com.weltevan.workingmemory;

public final class Manifest {
    public static final class permission {
        public static final String getInfoPermission="com.weltevan.getInfoPermission";
    }
}
