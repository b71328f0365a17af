/* Stand-in for the platform's tree com.evtetec.core.tree.TreeModel (the platform is not here).
 * Filled with add(id, parentId, data) in any order; a parent id that is not in the tree makes a root. */
package com.evtetec.core.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeModel<T> {

	private final Map<String, T> data = new HashMap<>();
	private final Map<String, String> parents = new HashMap<>();

	public void add(String id, String parentId, T item) {
		data.put(id, item);
		parents.put(id, parentId);
	}

	/** The node of id; its path runs root first. Never null: an unknown id gives an empty path. */
	public TreeNode<T> getNode(String id) {
		LinkedList<T> path = new LinkedList<>();
		List<String> seen = new ArrayList<>();
		for (String at = id; at != null && data.containsKey(at) && !seen.contains(at); at = parents.get(at)) {
			seen.add(at);
			path.addFirst(data.get(at));
		}
		return new TreeNode<>(path);
	}
}
