// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.contribution.program;

import com.ur.urcap.api.domain.ProgramAPI;

public interface ProgramAPIProvider
{
	ProgramAPI getProgramAPI();
}
