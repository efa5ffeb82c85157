/*
 * A mutable record with chainable setters: each setter assigns one public field and returns this,
 * so a whole entry is built in one expression, as GActivation does.
 */
package com.a.a.device;

/**
 * One entry recorded by the activation screens: a level (error code), a title, a message and
 * whether the user may still go on (cancelable).
 */
public class ConfigBuilder {
	public int level;
	public String title;
	public String message;
	public boolean cancelable;

	/**
	 * Returns the same instance; nothing is copied.
	 */
	public ConfigBuilder getBuilder() {
		return this;
	}

	public ConfigBuilder setLevel(int level) {
		this.level = level;
		return this;
	}

	public ConfigBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ConfigBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public ConfigBuilder setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}
}
