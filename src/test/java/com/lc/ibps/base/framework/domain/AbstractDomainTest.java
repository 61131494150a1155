/*
 * Checks save and delete of AbstractDomain through Example's NodeRepository over a Store, and uses
 * the Store's call counts to tell cache hits from DAO reads. Each test gets a new Store and an
 * unused cache region, so no cached row carries over from another test.
 */
package com.lc.ibps.base.framework.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.example.Example;
import com.lc.ibps.base.framework.example.Example.Node;
import com.lc.ibps.base.framework.example.Example.NodeDomain;
import com.lc.ibps.base.framework.example.Example.NodeRepository;
import com.lc.ibps.base.framework.example.Example.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractDomainTest {
	private static int regions;
	private Store store;
	private NodeRepository repository;

	@BeforeClass
	public static void startContext() {
		Example.startContext();
	}

	@Before
	public void setUp() {
		store = new Store();
		// Pre-increment names the regions domain-1, domain-2 and so on.
		repository = new NodeRepository(store, "domain-" + ++regions);
	}

	@Test
	public void saveOfNewObjectGeneratesIdCreatesAndCaches() {
		Node node = new Node(null, "a", null, 1);
		repository.newInstance(node).save();

		// The null id was replaced by a generated all-digit string.
		assertTrue(node.getId().matches("\\d+"));
		assertEquals(1, store.calls("create"));
		assertSame(node, store.rows.get(node.getId()));
		assertSame(node, repository.get(node.getId()));
		// No DAO read happens here, because save already put the node in the region's cache.
		assertEquals(0, store.calls("get"));
	}

	@Test
	public void saveOfExistingRowUpdatesAndRefreshesCache() {
		store.rows.put("1", new Node("1", "old", null, 1));
		// Caches the old row, which costs one DAO read.
		repository.get("1");
		Node changed = new Node("1", "new", null, 1);
		repository.newInstance(changed).save();

		assertEquals(1, store.calls("update"));
		assertEquals(0, store.calls("create"));
		assertSame(changed, repository.get("1"));
		// There is the priming read plus one more, and get now returns the changed object rather
		// than the old cached one.
		assertEquals(2, store.calls("get"));
	}

	@Test
	public void saveWithCallersIdThatStoreLacksInsertsIt() {
		// The id is set but the store does not have it, so save creates the row: save goes by the
		// store, not by whether the id is null.
		repository.newInstance(new Node("99", "a", null, 1)).save();

		assertEquals(1, store.calls("create"));
		assertEquals(0, store.calls("update"));
		assertEquals("99", store.rows.get("99").getId());
	}

	@Test
	public void deletesRemoveRowsAndEvictCache() {
		for (String id : new String[] { "1", "2", "3", "4" }) {
			repository.newInstance(new Node(id, id, null, 1)).save();
		}
		repository.load("1").delete();
		NodeDomain domain = repository.newInstance();
		domain.delete("2");
		domain.deleteByIds("3", "4");

		assertTrue(store.rows.isEmpty());
		for (String id : new String[] { "1", "2", "3", "4" }) {
			// A cached row would come back without a DAO read, so null here proves that each
			// delete route also evicted the row from the cache.
			assertNull(repository.get(id));
		}
	}

	@Test
	public void domainWithoutDaoFailsWithBaseException() {
		NodeDomain domain = new NodeDomain(null, "domain-none");
		domain.setData(new Node(null, "a", null, 1));
		assertThrows(BaseException.class, domain::save);
		domain.setData(new Node("1", "a", null, 1));
		// The new-row path and the existing-id path both need a DAO, so both fail.
		assertThrows(BaseException.class, domain::save);
	}
}
