/*
 * Wraps one entity held in data and persists it through a write DAO and a query DAO, with an
 * optional cache keyed by the id's string form. save has onSave look the id up, then isNew chooses
 * the next step. create assigns a generated id if none is set, inserts, then caches. update
 * evicts, writes, then re-caches. The shown delete paths all reach delete(PK), which evicts before
 * deleting. The cache is used only when isCacheOpenning returns true. data must be set through
 * setData, which also runs the subclass init hook, before saving.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDomain<PK extends Serializable, P extends PO<PK>> implements Domain<PK, P>, Serializable {
	/**
	 * 
	 * <pre> 
	 * 描述：日志
	 * </pre>
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Obtained once per instance at construction; evict and caching touch it only when
	 * isCacheOpenning is true.
	 */
	protected CacheChannel cache = J2Cache.getChannel();
	
	/**
	 * 实体数据。
	 */
	private P data;
	
	/**
	 * 数据库操作有封装外部
	 */
	private IDao<PK, P> dao;
	
	/**
	 * 数据库操作有封装外部
	 */
	private IQueryDao<PK, P> queryDao;
	
	/**
	 * ID生成器。
	 */
	private IdGenerator idGenerator = AppUtil.getBean(IdGenerator.class);
	
	/**
	 * Only onSave and setNewFlag write this flag, so a value left from an earlier save stays until
	 * the next lookup; while true it overrides the id checks in isNew.
	 */
	private boolean isNewFlag = false;
	
	/**
	 * 获取实体的缓存的名称。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	protected final String getCacheName() {
		// A subclass names its cache region by overriding getInternalCacheName; null or blank
		// falls back to "default", so subclasses that do not override share that one region.
		if(StringUtil.isNotBlank(getInternalCacheName())){
			return getInternalCacheName();
		}
		return "default";
	}
	
	/**
	 * 获取实体的缓存的名称。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	protected String getInternalCacheName() {
		return null;
	}
	
	@Override
	public P getData() {
		return data;
	}
	
	@Override
	public PK getId() {
		if (data != null) {
			return data.getId();
		}
		return null;
	}

	@Override
	public void setData(P data) {
		this.data = data;
		// init runs after the new value is stored, also when it is null, so a subclass can read
		// getData inside it.
		init();
	}

	/**
	 * 初始化。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	protected abstract void init();

	/**
	 * 保存领域对象数据，包括创建和更新数据。
	 */
	@Override
	public void save() {
		// onSave must run before isNew because it may set the flag; e.g. id "42" with no row for
		// 42 gives flag true and isNew true, and autoId keeps "42" since it is not empty, so the
		// row is inserted under that id.
		onSave();
		if (isNew()) {//新增
			autoId();
			create();
		} else {
			update();
		}
	}

	/**
	 * Costs one query DAO lookup per save when the id is set, and throws BaseException via
	 * getQueryDao if no query DAO is available.
	 */
	protected void onSave() {
		//判断是新增还是编辑，清理缓存时根据情况清理，priId对应的缓存情况下新增时不进行清理
		if(BeanUtils.isNotEmpty(getId())){
			// A missing row marks the object new and a found row clears the flag; with an empty id
			// the flag keeps its last value.
			setNewFlag(BeanUtils.isEmpty(getQueryDao().get(getId())));
		}
	}

	/**
	 * 是否新数据。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 * 
	 * @return
	 */
	protected boolean isNew() {
		// Without the flag, only a null id or an empty String id counts as new; any other non-null
		// id, such as a Long, is treated as existing. data.getId() throws NullPointerException if
		// data was never set.
		if(isNewFlag) {		
			return true;
		}
		boolean isNew = false;
		if (data.getId() == null) {
			isNew = true;
		} else if (data.getId() instanceof String){
			if(StringUtil.isEmpty((String)data.getId())){
				isNew = true;
			}
		}
		return isNew;
	}

	/**
	 * 更新。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 * 
	 * @return boolean
	 */
	protected boolean isUpdate() {
		return !isNew();
	}

	/**
	 * 新增数据。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	@Override
	public void create() {
		//设定Id
		autoId();
		
		// The autoId call above does nothing when save already ran it, because the id is then set;
		// the entry is cached only after the insert returns, so a failed insert caches nothing.
		createInternal();
		
		caching(getId(), data);
	}
	
	protected void createInternal(){
		getDao().create(data);
	}
	
	private String getPKString(PK id){
		if(id instanceof String){
			return (String)id;
		}
		return id.toString();
	}

	/**
	 * 自动设置Id。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void autoId() {
		// Emptiness is tested on toString, so a non-String id counts as empty only if it prints as
		// empty; the cast requires data to extend AbstractPo whenever an id must be generated.
		if (data.getId() == null || StringUtil.isEmpty(data.getId().toString())) {
			((AbstractPo) data).setId(idGenerator.getId());
			logger.trace("Auto set id {}. Data is {}.", getId(), getData());
		} else {
			logger.trace("Out set id {}. Data is {}.", getId(), getData());
		}
	}

	/**
	 * 更新数据。
	 * 
	 * <pre>
	 * 
	 * </pre>
	 */
	@Override
	public void update() {
		
		//删除缓存
		evict(getId());
		
		// Evicting before the write means that if updateInternal throws, the cache holds no entry
		// for this id rather than the old data.
		updateInternal();

		caching(getId(), data);
	}
	
	protected void updateInternal(){
		getDao().update(data);
	}

	@Override
	public void delete() {
		deleteInternal();
	}
	
	protected void deleteInternal(){
		// Overriding deleteInternal(PK) therefore changes this path as well as delete(PK) and
		// deleteByIds.
		delete(getId());
	}

	@Override
	public void delete(PK id) {
		//删除缓存
		evict(id);
		
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getDao().delete(id);
	}

	@Override
	public void deleteByIds(@SuppressWarnings("unchecked") PK... ids) {
		if(ids == null) return;
		// Each id goes through delete(PK) on its own; a repeated id is deleted twice, and an
		// exception stops the loop with earlier ids already gone.
		for (PK id : ids) {
			delete(id);
		}
	}
	
	protected void setQueryDao(IQueryDao<PK, P> queryDao) {
		this.queryDao = queryDao;
	}
	
	protected final IQueryDao<PK, P> getQueryDao() {
		// A DAO set through setQueryDao wins over getInternalQueryDao, which is invoked twice when
		// it supplies the DAO; getDao follows the same order.
		if(BeanUtils.isNotEmpty(this.queryDao)){
			return this.queryDao;
		}
		
		if(BeanUtils.isNotEmpty(getInternalQueryDao())){
			return getInternalQueryDao();
		}
		
		throw new BaseException("QueryDao is null, please set it through override method[com.lc.ibps.base.framework.domain.AbstractDomain.getInternalQueryDao()] or method[com.lc.ibps.base.framework.domain.AbstractDomain.setQueryDao(IQueryDao<PK, P>)].");
	}
	
	protected IQueryDao<PK, P> getInternalQueryDao() {
		return null;
	}
	
	protected void setDao(IDao<PK, P> dao) {
		this.dao = dao;
	}
	
	protected final IDao<PK, P> getDao() {
		if(BeanUtils.isNotEmpty(this.dao)){
			return this.dao;
		}
		
		if(BeanUtils.isNotEmpty(getInternalDao())){
			return getInternalDao();
		}
		
		throw new BaseException("Dao is null, please set it through override method[com.lc.ibps.base.framework.domain.AbstractDomain.getInternalDao()] or method[com.lc.ibps.base.framework.domain.AbstractDomain.setDao(IDao<PK, P>)].");
	}
	
	protected IDao<PK, P> getInternalDao() {
		return null;
	}
	
	protected final void evict(PK id){
		//删除缓存
		if(isCacheOpenning()){
			logger.debug("<==Caching==> Evicting <{}> data from cache...", id);
			// The key is the id's text, so a String "5" and a Long 5 map to the same entry.
			cache.evict(getCacheName(), getPKString(id));
		}
	}
	
	protected final void caching(PK id, P data){
		if(isCacheOpenning()){
			logger.debug("<==Caching==> Setting <{}> data to cache...", id);
			cache.set(getCacheName(), getPKString(id), data);
		}
	}

	public IdGenerator getIdGenerator() {
		return idGenerator;
	}

	public boolean isNewFlag() {
		return isNewFlag;
	}

	public void setNewFlag(boolean isNewFlag) {
		this.isNewFlag = isNewFlag;
	}

	protected MapBuilder b() {
		return new MapBuilder();
	}
}
