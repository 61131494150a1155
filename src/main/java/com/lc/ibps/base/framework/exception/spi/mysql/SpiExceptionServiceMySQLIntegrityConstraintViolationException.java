/*
 * Gives the MySQL integrity-constraint exception from the com.mysql.jdbc.exceptions package a
 * readable message. Each doAnalysis overload logs the error code and SQL state. On the
 * duplicate-entry code it returns "database primary key duplicated" plus the quoted key found in
 * the driver text, and otherwise the original message.
 */
package com.lc.ibps.base.framework.exception.spi.mysql;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;

/**
 * <pre> 
 * 描述：Mysql主键重复异常分析器。
 * </pre>
 * 
 */
public class SpiExceptionServiceMySQLIntegrityConstraintViolationException extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return MySQLIntegrityConstraintViolationException.class.getName();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		
		// Only the exception type named by getClassName may be passed; anything else fails the
		// cast with ClassCastException.
		MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException)exception;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(MysqlErrorNumbers.ER_DUP_ENTRY == errorCode){
			/**
			 * Duplicate entry '1624235176399164484' for key 'PRIMARY'
			 */
			String error = cause.getMessage();
			
			// The first match wins, and 'PRIMARY' never matches because it holds letters, so only
			// the entry value can be picked. An empty value yields just two quotes, and a value
			// with letters yields the text null.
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
