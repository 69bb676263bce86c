package com.daltezo.hurtlocker.utils.billing;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the products the user owns, as the billing helper's query returns them. */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}
}
