/*
 * Declares a single no-argument operation, operate, for implementers to run.
 */
package com.app.component;

public interface IStrategy {
	public void operate();
}
