/*
 * Base class for analyzers that turn a caught exception into a message for users. A program keys
 * each analyzer by the class name that getClassName() returns.
 */
package com.lc.ibps.base.core.exception.spi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre> 
 * 描述：异常分析器的基类，按getClassName()返回的异常类名注册。
 * </pre>
 */
public abstract class AbstractSpiExceptionService {
	
	/**
	 * getClass() gives the concrete subclass, so each analyzer logs under its own name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 所分析的异常类名。
	 */
	public abstract String getClassName();

	public abstract String doAnalysis(Exception exception);

	public abstract String doAnalysis(Throwable throwable);
}
