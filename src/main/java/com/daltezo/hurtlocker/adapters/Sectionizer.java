/*
 * Maps a list item to the title of its section.
 */
package com.daltezo.hurtlocker.adapters;

public interface Sectionizer<T>
{
	public String getSectionTitleForItem(T instance);
}
