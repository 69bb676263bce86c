/*
 * Hooks that BaseActivity.onCreate calls in order: setLayout, initComponents, addListeners.
 */
package com.daltezo.hurtlocker;

public interface BaseActivityImpl {
	int setLayout();

	void initComponents();

	void addListeners();

}
