/*
 * Abstract class with no members; it declares no state or behaviour.
 */
package com.app.lib.compat;

public abstract class BundleBase {
}
