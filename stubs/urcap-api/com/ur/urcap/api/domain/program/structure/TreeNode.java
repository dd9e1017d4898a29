// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

/**
 * The real TreeNode also inserts children before or after a given one.
 */
public interface TreeNode
{
	TreeNode addChild(ProgramNode programNode) throws TreeStructureException;

	boolean removeChild(TreeNode child) throws TreeStructureException;

	List<TreeNode> getChildren();

	ProgramNode getProgramNode();

	void setChildSequenceLocked(boolean isChildSequenceLocked);
}
