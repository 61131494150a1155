/*
 * Maps the JDBC4 MySQL integrity-constraint exception to a readable message. Both doAnalysis
 * overloads log the error code and SQL state. For the duplicate-entry code they build "database
 * primary key duplicated" followed by the quoted key taken from the driver message. Any other code
 * returns the exception's own message.
 */
package com.lc.ibps.base.framework.exception.spi.mysql;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

/**
 * <pre> 
 * 描述：Mysql主键重复异常分析器。
 * </pre>
 */
public class SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException extends AbstractSpiExceptionService {
	@Override
	public String getClassName() {
		return MySQLIntegrityConstraintViolationException.class.getName();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		
		// The cast relies on receiving only the type named by getClassName; another type throws
		// ClassCastException.
		MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)exception;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
			/**
			 * Duplicate entry '1624235176399164484' for key 'PRIMARY'
			 */
			String error = cause.getMessage();
			
			// Takes the first single-quoted run of digits with its quotes, so the sample gives
			// "'1624235176399164484'". A non-numeric key such as 'abc' matches nothing, so
			// ReUtil.get returns null and the message ends with the text null.
			String primaryKey = ReUtil.get("'[\\d]*'", error, 0);
			message.append("数据库主键重复").append(primaryKey);
		} else {
			message.append(exception.getMessage());
		}
		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		
		MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)throwable;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
			/**
			 * Duplicate entry '1624235176399164484' for key 'PRIMARY'
			 */
			String error = cause.getMessage();
			
			String primaryKey = ReUtil.get("'[\\d]*'", error, 0);
			message.append("数据库主键重复").append(primaryKey);
		} else {
			message.append(throwable.getMessage());
		}
		return message.toString();
	}
}
