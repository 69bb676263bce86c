/*
 * Hands out the smallest positive id not in use, kept in a static set. For example, with 1, 2 and
 * 3 taken, removing 2 makes the next obtainAnId return 2.
 */
package com.daltezo.hurtlocker.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public class NotificationIdManager {
	private static final Set<Integer> mIds = new LinkedHashSet<Integer>();
	
	public static int obtainAnId()
	{
		int i = 1;
		while (mIds.contains(i))
			i++;
		mIds.add(i);
		return i;
	}
	
	public static void removeId(final int id)
	{
		mIds.remove(id);
	}
}
