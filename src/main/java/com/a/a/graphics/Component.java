/*
 * Declares a subclass of BaseComponent that adds no members of its own.
 */
package com.a.a.graphics;

public class Component extends BaseComponent {
}
