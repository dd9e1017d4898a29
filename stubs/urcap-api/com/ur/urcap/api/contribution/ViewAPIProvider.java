// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.contribution;

public interface ViewAPIProvider
{
}
