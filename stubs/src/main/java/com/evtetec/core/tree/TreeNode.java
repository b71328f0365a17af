/* Stand-in for the platform's tree node com.evtetec.core.tree.TreeNode (the platform is not here). */
package com.evtetec.core.tree;

import java.util.List;

public class TreeNode<T> {

	private final List<T> dataPath;

	public TreeNode(List<T> dataPath) {
		this.dataPath = dataPath;
	}

	/** The data from the root down to this node (empty for an unknown node). */
	public List<T> getDataPath() {
		return dataPath;
	}
}
