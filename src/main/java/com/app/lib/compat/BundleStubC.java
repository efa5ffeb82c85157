/*
 * Final class with no members; it holds no state or behaviour.
 */
package com.app.lib.compat;

public final class BundleStubC {
}
