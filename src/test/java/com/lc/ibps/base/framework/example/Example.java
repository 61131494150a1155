/*
 * Runs a session of save, read, query and delete calls against an in-memory store, then sends
 * three driver errors to analyzers that ServiceLoader finds. The Store's proxy stands in for both
 * DAO interfaces and counts each call by method name. NodeDomain and NodeRepository share the
 * store and a region name, so cache writes made by a domain are seen by the repository's reads.
 */
package com.lc.ibps.base.framework.example;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.id.DefaultIdGenerator;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs the domain and repository jobs, and the database error analyzers, as a host program joins
 * them, printing each result. The
 * Spring context, entity, in-memory DAO and subclasses below do the program's part; the tests reuse
 * them.
 */
public class Example {

	/** One tree row. */
	public static class Node extends AbstractPo<String> implements TreeType<Node> {
		public String name;
		public String parentId;
		public Integer depth;
		/**
		 * Only addSub fills this list, and tree building calls addSub; toString prints the list
		 * when it is not empty.
		 */
		public List<Node> subs = new ArrayList<>();

		public Node(String id, String name, String parentId, Integer depth) {
			setId(id);
			this.name = name;
			this.parentId = parentId;
			this.depth = depth;
		}

		@Override
		public String getParentId() {
			return parentId;
		}

		@Override
		public Integer getDepth() {
			return depth;
		}

		@Override
		public void addSub(Node sub) {
			subs.add(sub);
		}

		@Override
		public String toString() {
			// Example: a nested chain prints as root(r)[child(c)[leaf(l)]].
			return name + "(" + getId() + ")" + (subs.isEmpty() ? "" : subs);
		}
	}

	/** Stands for the program's persistence layer: IDao and IQueryDao over a map, counting calls. */
	public static class Store implements InvocationHandler {
		/**
		 * Insertion order is kept, and putting a key again keeps its place, so list finders return
		 * rows in the order each was first stored.
		 */
		public final Map<String, Node> rows = new LinkedHashMap<>();
		/**
		 * Maps a method name to its number of calls; the count is taken before dispatch, so a call
		 * that throws still counts.
		 */
		public final Map<String, Integer> calls = new HashMap<>();
		/**
		 * One proxy implements both DAO interfaces and routes every call to invoke.
		 */
		public final Object dao = Proxy.newProxyInstance(Store.class.getClassLoader(),
				new Class<?>[] { IDao.class, IQueryDao.class }, this);

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			calls.merge(method.getName(), 1, Integer::sum);
			switch (method.getName()) {
			case "create":
			case "update":
				// Both calls put the row by the node's id, so an update of an absent id inserts it
				// and a create of a present id overwrites it.
				rows.put(((Node) args[0]).getId(), (Node) args[0]);
				return null;
			case "delete":
				rows.remove(args[0]);
				return null;
			case "get":
				// Returns null for an absent id.
				return rows.get(args[0]);
			case "countAll":
				return rows.size();
			default:
				// findAll, find, queryAll and the paged and filtered finders: every row.
				if (method.getReturnType() == List.class) {
					// Every list-returning finder gets all rows, whatever page or filter it is
					// given, as a new list.
					return new ArrayList<>(rows.values());
				}
				// Any other method that does not return a List is not modelled here.
				throw new UnsupportedOperationException(method.getName());
			}
		}

		public int calls(String method) {
			// Gives 0 for a method that was never called.
			return calls.getOrDefault(method, 0);
		}
	}

	public static class NodeDomain extends AbstractDomain<String, Node> {
		private static final long serialVersionUID = 1L;
		private final String region;

		@SuppressWarnings("unchecked")
		public NodeDomain(Store store, String region) {
			this.region = region;
			// A null store leaves both DAOs unset, which AbstractDomainTest uses for its failing
			// case.
			if (store != null) {
				setDao((IDao<String, Node>) store.dao);
				setQueryDao((IQueryDao<String, Node>) store.dao);
			}
		}

		@Override
		protected void init() {
		}

		@Override
		public boolean isCacheOpenning() {
			// Always on, so saves and deletes go through the cache region named below.
			return true;
		}

		@Override
		protected String getInternalCacheName() {
			// Uses the same name as the repository, so both work on one cache region.
			return region;
		}
	}

	public static class NodeRepository extends AbstractRepository<String, Node, NodeDomain> {
		private final Store store;
		private final String region;
		/**
		 * Public so a test can switch the repository to its uncached query path.
		 */
		public boolean caching = true;

		public NodeRepository(Store store, String region) {
			this.store = store;
			this.region = region;
		}

		@Override
		public NodeDomain newInstance() {
			// Makes a new domain on each call; every domain shares this store and region.
			return new NodeDomain(store, region);
		}

		@Override
		public NodeDomain newInstance(Node po) {
			NodeDomain domain = newInstance();
			domain.setData(po);
			return domain;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected IQueryDao<String, Node> getQueryDao() {
			return (IQueryDao<String, Node>) store.dao;
		}

		@Override
		public boolean isCacheOpenning() {
			return caching;
		}

		@Override
		protected String getInternalCacheName() {
			return region;
		}

		/**
		 * Exposes the protected convertToTree to tests and to main.
		 */
		public List<Node> tree(List<Node> rows) {
			return convertToTree(rows);
		}
	}

	/** The Spring context that a program holds: AppUtil and the IdGenerator. */
	public static void startContext() {
		// Registers AppUtil, which receives this context, and DefaultIdGenerator as the
		// IdGenerator bean; the context stays open for the whole run.
		new AnnotationConfigApplicationContext(AppUtil.class, DefaultIdGenerator.class);
	}

	public static void main(String[] args) {
		startContext();
		Store store = new Store();
		NodeRepository repository = new NodeRepository(store, "example");

		// The id is null, so save generates one, which getId then reads back.
		NodeDomain domain = repository.newInstance(new Node(null, "root", null, 1));
		domain.save();
		String rootId = domain.getId();
		System.out.println("save new: id generated " + rootId + ", rows " + store.rows.values());

		repository.newInstance(new Node("child-1", "child", rootId, 2)).save();
		// Its parent "missing" is not a row, so the tree built below leaves this node out.
		repository.newInstance(new Node("orphan-1", "orphan", "missing", 2)).save();
		System.out.println("save with caller's id: created " + store.calls("create") + ", rows " + store.rows.keySet());

		// It has the same id as root, so this save updates the row.
		repository.newInstance(new Node(rootId, "root renamed", null, 1)).save();
		System.out.println("save existing: updated " + store.calls("update") + ", get " + repository.get(rootId));

		// A row that another program wrote: not in the cache yet.
		store.rows.put("leaf-1", new Node("leaf-1", "leaf", "child-1", 3));
		// Takes a baseline so that only the two gets below are counted; the expected difference is
		// 1.
		int reads = store.calls("get");
		repository.get("leaf-1");
		repository.get("leaf-1");
		System.out.println("get twice: DAO reads " + (store.calls("get") - reads) + " (the second from the cache)");

		// load gives null for an id that has no row.
		System.out.println("load: " + repository.load("child-1").getData() + ", missing " + repository.load("none"));
		System.out.println("count: " + repository.countAll());
		// The Page here and the QueryFilter below are empty; Store returns every row whatever they
		// hold.
		System.out.println("page: " + repository.findPaged(new Page() {}));
		System.out.println("query: " + repository.query(new QueryFilter() {}));
		// Results follow the order of the ids, with null in the slot for "none".
		System.out.println("find by ids: " + repository.findByIds(Arrays.asList("child-1", "none", rootId)));
		System.out.println("tree: " + repository.tree(repository.findAll()));

		repository.load("orphan-1").delete();
		System.out.println("delete: rows " + store.rows.keySet() + ", get " + repository.get("orphan-1"));
		// Deletes the three remaining rows by a varargs list, so the store should end empty with a
		// count of 0.
		repository.newInstance().deleteByIds(rootId, "child-1", "leaf-1");
		System.out.println("delete by ids: rows " + store.rows.keySet() + ", count " + repository.countAll());

		// A program finds the analyzer for a caught error by its class name.
		Map<String, AbstractSpiExceptionService> analyzers = new HashMap<>();
		// ServiceLoader makes one instance for each provider listed under META-INF/services for
		// this type, and each instance is keyed by the exception class it handles.
		for (AbstractSpiExceptionService analyzer : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			analyzers.put(analyzer.getClassName(), analyzer);
		}
		for (Exception error : new Exception[] {
				new com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException(
						"Duplicate entry '" + rootId + "' for key 'PRIMARY'", "23000", 1062),
				new PSQLException("ERROR: value too long for type character varying(20)",
						PSQLState.STRING_DATA_RIGHT_TRUNCATION),
				new SQLException("ORA-12899: value too large for column \"IBPS\".\"T_USER\".\"NAME\" (actual: 30, maximum: 20)",
						"72000", 12899) }) {
			// The lookup uses the exact runtime class name, so an exception whose class has no
			// registered analyzer finds nothing in the map.
			System.out.println(error.getClass().getSimpleName() + ": " + analyzers.get(error.getClass().getName()).doAnalysis(error));
		}
	}
}
