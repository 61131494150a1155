/*
 * Turns a MySQL data-truncation exception into a readable message. Both doAnalysis overloads log
 * the error code and SQL state. For the data-too-long code they return "database column", the
 * quoted column name from the driver text, and a note that the column is too short for the
 * content. Otherwise they return the exception's own message.
 */
package com.lc.ibps.base.framework.exception.spi.mysql;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.MysqlErrorNumbers;

/**
 * <pre> 
 * 描述：Mysql字段长度不够异常分析器。
 * </pre>
 */
public class SpiExceptionServiceMysqlDataTruncation extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return MysqlDataTruncation.class.getName();
	}

	@Override
	public String doAnalysis(Exception exception) {
		StringBuilder message = new StringBuilder();
		
		// The cast expects only the type returned by getClassName; any other exception throws
		// ClassCastException.
		MysqlDataTruncation cause = (MysqlDataTruncation)exception;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode){
			/**
			 * Data truncation: Data too long for column 'SUBJECT' at row 2
			 */
			String error = cause.getMessage();
			
			// Finds the first single-quoted token that starts with a letter or underscore and
			// continues with letters, digits or underscores, keeping the quotes, so the sample
			// gives "'SUBJECT'". A column name containing another character, such as a hyphen,
			// matches nothing, and the text null is appended.
			String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			message.append("数据库字段").append(fieldName).append("长度不够，无法保存超过字段长度限制的内容！");
		} else {
			message.append(exception.getMessage());
		}
		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable throwable) {
		StringBuilder message = new StringBuilder();
		
		MysqlDataTruncation cause = (MysqlDataTruncation)throwable;
		int errorCode = cause.getErrorCode();
		String state = cause.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);
		
		if(MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode){
			/**
			 * Data truncation: Data too long for column 'SUBJECT' at row 2
			 */
			String error = cause.getMessage();
			
			String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
			message.append("数据库字段").append(fieldName).append("长度不够，无法保存超过字段长度限制的内容！");
		} else {
			message.append(throwable.getMessage());
		}
		return message.toString();
	}
}
