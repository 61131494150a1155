/*
 * Checks AbstractRepository reads over four stored rows: get reading through the cache, load
 * wrapping a row in a domain, the two query paths chosen by isCacheOpenning, findByIds keeping the
 * order of the ids, and tree building. Rows go into the Store directly, so each test starts with
 * an empty cache in its own region.
 */
package com.lc.ibps.base.framework.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.example.Example;
import com.lc.ibps.base.framework.example.Example.Node;
import com.lc.ibps.base.framework.example.Example.NodeRepository;
import com.lc.ibps.base.framework.example.Example.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractRepositoryTest {
	private static int regions;
	private Store store;
	private NodeRepository repository;
	/**
	 * These are instance fields, so the new instance JUnit makes for each test gives fresh nodes
	 * whose subs start empty; the tree test adds to those lists.
	 */
	private final Node root = new Node("r", "root", null, 1);
	private final Node child = new Node("c", "child", "r", 2);
	private final Node leaf = new Node("l", "leaf", "c", 3);
	private final Node orphan = new Node("o", "orphan", "missing", 2);

	@BeforeClass
	public static void startContext() {
		Example.startContext();
	}

	@Before
	public void setUp() {
		store = new Store();
		repository = new NodeRepository(store, "repository-" + ++regions);
		for (Node node : new Node[] { root, child, leaf, orphan }) {
			store.rows.put(node.getId(), node);
		}
	}

	@Test
	public void getReadsThroughCacheAndDoesNotCacheMissingRow() {
		assertSame(root, repository.get("r"));
		assertSame(root, repository.get("r"));
		// The second get is a cache hit.
		assertEquals(1, store.calls("get"));

		assertNull(repository.get("x"));
		assertNull(repository.get("x"));
		// A missing row is not cached, so both misses read the DAO: 1 + 2 = 3.
		assertEquals(3, store.calls("get"));
	}

	@Test
	public void loadWrapsRowInDomainAndGivesNullForMissingId() {
		assertSame(child, repository.load("c").getData());
		assertNull(repository.load("x"));
	}

	@Test
	public void pagedAndFilteredQueriesWithCachingLoadEachIdThroughGet() {
		List<Node> expected = Arrays.asList(root, child, leaf, orphan);
		assertEquals(expected, repository.findPaged(new Page() {}));
		assertEquals(expected, repository.query(new QueryFilter() {}));

		assertEquals(1, store.calls("findIdsPaged"));
		assertEquals(1, store.calls("queryIdsByQueryFilter"));
		// Each query asks the DAO once and then reads rows by get; four gets for two queries over
		// four rows means the second query found the rows in the cache.
		assertEquals(4, store.calls("get"));
	}

	@Test
	public void pagedAndFilteredQueriesWithoutCachingAskDao() {
		repository.caching = false;
		repository.findPaged(new Page() {});
		repository.query(new QueryFilter() {});

		assertEquals(1, store.calls("findPaged"));
		assertEquals(1, store.calls("queryByQueryFilter"));
		// Without caching, the queries fetch whole rows and make no get per id.
		assertEquals(0, store.calls("get"));
	}

	@Test
	public void findByIdsKeepsOrderAndGivesNullForMissingId() {
		assertEquals(Arrays.asList(leaf, null, root), repository.findByIds(Arrays.asList("l", "x", "r")));
	}

	@Test
	public void convertToTreeNestsByParentAndDepthAndDropsOrphan() {
		// The input is shuffled, with leaf before its parent; orphan's parent "missing" is not in
		// the list, so the result holds only root.
		List<Node> tree = repository.tree(Arrays.asList(leaf, orphan, child, root));

		assertEquals(Arrays.asList(root), tree);
		assertEquals(Arrays.asList(child), root.subs);
		assertEquals(Arrays.asList(leaf), child.subs);
	}
}
