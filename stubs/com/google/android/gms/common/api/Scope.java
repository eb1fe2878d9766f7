/* Stand-in for Google Play services' Scope, which no registry here serves: names a scope to add to a client. */
package com.google.android.gms.common.api;

public final class Scope {
}
