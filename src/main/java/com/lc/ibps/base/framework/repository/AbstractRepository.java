/*
 * Base repository that serves P records through a subclass-supplied IQueryDao and, when
 * isCacheOpenning returns true, through a J2Cache region keyed by the primary key's string form.
 * get is the single point where the cache is read and filled. findPaged, findByIds and query route
 * every row through get, so with caching on they first fetch ids and then resolve each one. The
 * class also rebuilds flat TreeType lists into nested trees by depth.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.persistence.entity.TreeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;
import net.oschina.j2cache.J2Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre> 
 * 描述：数据存储类的基类
 * </pre>
 */
public abstract class AbstractRepository<PK extends Serializable, P  extends PO<PK>, D extends Domain<PK, P>> implements IRepository<PK, P, D>{

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * One channel per repository instance, obtained when the instance is built; every cached read
	 * and write goes through it.
	 */
	protected CacheChannel cache = J2Cache.getChannel();

	/**
	 * 为IBPS框架定制的MapBuilder
	 * @return
	 */
	public MapBuilder b(){
		return new MapBuilder();
	}

	/**
	 * 取得缓存的命名空间
	 * 该方法为final方法不要重载
	 * @return
	 */
	protected final String getCacheName() {
		// A null or blank internal name maps to the region "default", so subclasses that do not
		// override getInternalCacheName all share it.
		if(StringUtil.isNotBlank(getInternalCacheName())) {
			return getInternalCacheName();
		}else {
			return "default";
		}
	}
	
	/**
	 * 返回内部缓存的命名空间，子类允许重载
	 * @return
	 */
	protected String getInternalCacheName() {
		return null;
	}
	
	/**
	 * 根据PK 获取实体
	 * @param pk
	 * @return
	 */
	@Override
	public D load(PK pk){
		P po = get(pk);
		if(po != null){
			return newInstance(po);
		}
		return null;
	}

	/**
	 * 计数
	 */
	@Override
	public Integer countAll() {
		return getQueryDao().countAll();
	}

	/**
	 * 查询所有的实体对像
	 */
	@Override
	public List<P> findAll() {
		return getQueryDao().findAll();
	}
	
	/**
	 * 分页查询
	 */
	@Override
	public List<P> findPaged(Page page) {
		if(isCacheOpenning()) {
			// Passes null params, so the id query is limited only by the page. One get per id
			// follows, which may hit the cache or the database.
			List<P> ids = getQueryDao().findIdsPaged(null, page);
			List<P> result = new ArrayList<P>();
			for(P p: ids) {
				result.add(get(p.getId()));
			}
			return result;
		} else {
			return getQueryDao().findPaged(page);
		}
	}
	
	/**
	 * 根据ID List查询数据列表
	 */
	@Override
	public List<P> findByIds(List<PK> ids) {
		List<P> poList = new ArrayList<>();
		for(PK pk: ids){
			poList.add(get(pk));
		}
		return poList;
	}

	/**
	 * 根据主键取得实体
	 */
	@Override
	public P get(PK id) {
		//判断缓存中是否存在值，存在则取缓存，否则从数据库取值，存入缓存
		if(isCacheOpenning()){
			if(cache.exists(getCacheName(), getPKString(id))) {
				logger.debug("<==Caching==> Getting <{}> data from cache...", id);
				CacheObject cacheObject = cache.get(getCacheName(), getPKString(id), true);
				P p = (P)cacheObject.getValue();
				// A cached entry whose value is null is not returned; control falls through to the
				// database read below.
				if (p != null){
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", id, cacheObject.getLevel());
					return p;
				}
			}
		}
		P po = getInternal(id);
		// Only non-null results are cached, so an id with no row reaches the database on every
		// call.
		if(isCacheOpenning() && po != null) {
			logger.debug("<==Caching==> Setting <{}> data to cache...", id);
			//缓存持久化对象
			cache.set(getCacheName(), getPKString(id), po);
		}
		return po;
	}
	
	/**
	 * 仅对于this.get() 方法的默认实现, 如子类有必要覆盖(即override该get方法),此方法可以不用覆盖
	 * @param id
	 * @return
	 */
	protected P getInternal(PK id){
		return getQueryDao().get(id);
	}

	/**
	 * 查询所有，所有数据都会转为POJO对象返回
	 * @return List<POJO>
	 */
	@Override
	public List<P> queryAll(){
		return getQueryDao().queryAll();
	}
	
	/**
	 * 查询记录
	 * @param queryFilter
	 * @return
	 */
	@Override
	public List<P> query(QueryFilter queryFilter) {
		if(isCacheOpenning()) {
			List<P> result = getQueryDao().queryIdsByQueryFilter(queryFilter);
			int sz = result.size();
			// Each id-only element is replaced in place, keeping the query's order; an id that get
			// cannot resolve becomes null.
			for(int i = 0;i<sz;i++) {
				P np = get(result.get(i).getId());
				result.set(i, np);
			}
			return result;
		} else {
			return getQueryDao().queryByQueryFilter(queryFilter);
		}
	}
	
	@Override
	public List<P> find() {
		return getQueryDao().find();
	}
	
	protected abstract IQueryDao<PK, P> getQueryDao();
	
	/**
	 * 将查询返回的List数据转换为树的结构
	 * @param pos
	 * @return
	 */
	protected List<P> convertToTree(List<P> pos) {
		Integer maxDepth = getMaxDepth(pos);
		return convertToTree(pos,maxDepth);
	}
	
	private String getPKString(PK pk) {
		if(pk instanceof String) {
			return (String)pk;
		}else {
			return pk.toString();
		}
	}

	/**
	 * 将查询返回的List数据转换为树的结构
	 * @param pos
	 * @param maxDepth
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<P> convertToTree(List<P> pos, Integer maxDepth) {
		// Builds the tree level by level: pass i takes the nodes of depth i. Depth-1 nodes go to
		// the result. Deeper nodes are added via addSub to each placed node of depth i-1 whose id
		// equals their parentId, and nodes with no such parent are dropped. Example: A(1), B(2,
		// parent A), C(3, parent B) gives maxDepth 3 and returns [A], with B under A and C under
		// B.
		List<P> tree = new ArrayList<>();
		List<P> tempList = new ArrayList<P>();
		P po;
		for(int i=1;i<=maxDepth;i++){
			for(int j=0; j<pos.size(); j++){
				po = pos.get(j);
				if(!(po instanceof TreeType)){
					break;
				}
				TreeType<?> tPo = (TreeType<?>)po;
				if(tPo.getDepth().intValue()!=i){
					continue;
				}
				if(i==1){
					tree.add(po);
					tempList.add(po);
				}else{
					P tempPo = null;
					for(P inPo : tempList){
						TreeType<P> tInPo = (TreeType<P>)inPo;
						if(tInPo.getDepth().intValue()!=i-1){
							continue;
						}
						if(tPo.getParentId().equals(tInPo.getId())){
							tInPo.addSub(po);
							tempPo = po;
						}
					}
					if(tempPo != null){
						tempList.add(tempPo);
					}
				}
			}
		}
		return tree;
	}
	
	/**
	 * 获取树的最大深度
	 * @param pos
	 * @return
	 */
	protected Integer getMaxDepth(List<P> pos){
		Integer maxDepth = 1;
		for(int i=0;i<pos.size();i++){
			P po = pos.get(i);
			if(!(po instanceof TreeType)){
				// One non-TreeType element sets the depth to 0, so convertToTree returns an empty
				// list; an empty input yields 1 and also an empty tree.
				maxDepth = 0;
				break;
			}
			TreeType<?> treeType = (TreeType<?>)po;
			if(treeType.getDepth().intValue()>maxDepth.intValue()){
				maxDepth = treeType.getDepth();
			}
		}
		return maxDepth;
	}
	
}
