/*
 * Turns a PostgreSQL driver PSQLException into a readable message. Both doAnalysis overloads log
 * the vendor code and SQL state. For SQL state 22001 with vendor code 0 they report the first
 * number in the driver message as the maximum length; otherwise they return the original message.
 */
package com.lc.ibps.base.framework.exception.spi.postgres;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import org.postgresql.util.PSQLException;

/**
 * Description: 自定义异常信息解析服务SPI
 *
 * <pre>
 * 捕获PostgreSQL数据库，解析错误提示信息。
 * </pre>
 *
 */
public class SpiExceptionServicePSQLException extends AbstractSpiExceptionService {
	public String getClassName() {
		return PSQLException.class.getName();
	}

	@Override
	public String doAnalysis(Exception ex) {
		StringBuilder message = new StringBuilder();
		PSQLException sqlEx = (PSQLException) ex;

		int errorCode = sqlEx.getErrorCode();
		String state =  sqlEx.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);

		// Both conditions must hold; any other state, or a nonzero code, falls through to the raw
		// message.
		if(0 == errorCode && "22001".equals(state)) {
			String error = sqlEx.getMessage();
			// 匹配所有数字
			String max = ReUtil.get("[\\d]+", error, 0);
			// max is the first digit run in the message: for "value too long for type character
			// varying(20)" it is 20, but any digit earlier in the text would be taken instead.
			message.append("数据库字段").append("长度不够，无法保存超过字段长度限制的内容！").append("最大长度<").append(max).append(">");
		}
		else {
			message.append(ex.getMessage());
		}

		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable ex) {
		StringBuilder message = new StringBuilder();
		PSQLException sqlEx = (PSQLException) ex;

		int errorCode = sqlEx.getErrorCode();
		String state =  sqlEx.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);

		if(0 == errorCode && "22001".equals(state)) {
			String error = sqlEx.getMessage();
			// 匹配所有数字
			String max = ReUtil.get("[\\d]+", error, 0);
			message.append("数据库字段").append("长度不够，无法保存超过字段长度限制的内容！").append("最大长度<").append(max).append(">");
		}
		else {
			message.append(ex.getMessage());
		}

		return message.toString();
	}

}
