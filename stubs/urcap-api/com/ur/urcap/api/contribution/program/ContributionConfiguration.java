// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.contribution.program;

public interface ContributionConfiguration
{
	void setChildrenAllowed(boolean childrenAllowed);

	void setUserInsertable(boolean userInsertable);
}
