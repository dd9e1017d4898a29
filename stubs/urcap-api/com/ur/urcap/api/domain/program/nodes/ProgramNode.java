// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program.nodes;

public interface ProgramNode
{
}
