// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.data;

/**
 * The real DataModel also stores other types, such as boolean and double.
 */
public interface DataModel
{
	void set(String key, String value);

	void set(String key, int value);

	String get(String key, String defaultValue);

	int get(String key, int defaultValue);
}
