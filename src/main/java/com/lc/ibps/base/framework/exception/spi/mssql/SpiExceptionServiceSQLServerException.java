/*
 * Turns a SQL Server driver exception into a readable message. Both doAnalysis overloads read the
 * error code and log it with the SQL state at debug level. They then return either a fixed message
 * saying a database column is too short for the content or the exception's own message.
 */
package com.lc.ibps.base.framework.exception.spi.mssql;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.microsoft.sqlserver.jdbc.SQLServerException;

public class SpiExceptionServiceSQLServerException extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return SQLServerException.class.getName();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		
		// The cast assumes only the type named by getClassName is passed in; any other type throws
		// ClassCastException.
		SQLServerException cause = (SQLServerException)exception;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(8152 == errorCode){
			message.append("数据库字段").append("长度不够，无法保存超过字段长度限制的内容！");
		} else {
			message.append(exception.getMessage());
		}
		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		
		SQLServerException cause = (SQLServerException)throwable;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(8152 == errorCode){
			message.append("数据库字段").append("长度不够，无法保存超过字段长度限制的内容！");
		} else {
			message.append(throwable.getMessage());
		}
		return message.toString();
	}

}
