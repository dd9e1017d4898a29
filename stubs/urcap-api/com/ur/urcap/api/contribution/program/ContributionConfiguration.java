// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.contribution.program;

/**
 * The real interface has more settings than these two.
 */
public interface ContributionConfiguration
{
	void setChildrenAllowed(boolean childrenAllowed);

	void setUserInsertable(boolean userInsertable);
}
