/*
 * Turns a JDBC SQLException into a readable message for the exception-analysis SPI. Both
 * doAnalysis overloads run the same logic. They log the vendor error code and SQL state, then, for
 * vendor code 12899, use regular expressions to pull the table name, column name and the two
 * lengths out of the driver message. Any other code passes the original message through unchanged.
 */
package com.lc.ibps.base.framework.exception.spi.oracle;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 自定义异常信息解析服务SPI
 *
 * <pre>
 * 捕获Oracle数据库异常，解析错误提示信息。
 * </pre>
 *
 */
public class SpiExceptionServiceSQLException extends AbstractSpiExceptionService {
	/**
	 * Names SQLException as the exception class this service reports handling.
	 */
	public String getClassName() {
		return SQLException.class.getName();
	}

	@Override
	public String doAnalysis(Exception ex) {
		StringBuilder message = new StringBuilder();
		// The cast assumes callers pass an SQLException; any other type throws ClassCastException
		// here.
		SQLException sqlEx = (SQLException) ex;

		int errorCode = sqlEx.getErrorCode();
		String state =  sqlEx.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);

		String error = sqlEx.getMessage();
		// ORA-12899
		if(12899 == errorCode) {
			List<String> collection = new ArrayList<String>();
			// 匹配所有字母、数字、"_"
			ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
			// The last two quoted identifiers are taken as table and column, with the quotes kept.
			// For a message ending "HR"."EMP"."NAME" this yields "EMP" and "NAME". With fewer than
			// two matches, get throws IndexOutOfBoundsException.
			String tableName = collection.get(collection.size()-2);
			String fieldName = collection.get(collection.size()-1);
			message.append("数据表").append(tableName).append("字段").append(fieldName).append("长度不够，无法保存超过字段长度限制的内容！");
			List<String> collectionSize = new ArrayList<String>();
			// 匹配所有数字
			ReUtil.findAll("[\\d]+", error, 0, collectionSize);
			// The last two digit runs are taken because the code in "ORA-12899" is itself a digit
			// run. For "(actual: 30, maximum: 20)", actual is 30 and max is 20.
			String actual = collectionSize.get(collectionSize.size()-2);
			String max = collectionSize.get(collectionSize.size()-1);
			message.append("最大长度<").append(max).append(">，").append("实际长度<").append(actual).append(">。");
		}
		else {
			message.append(ex.getMessage());
		}

		return message.toString();
	}

	@Override
	public String doAnalysis(Throwable ex) {
		StringBuilder message = new StringBuilder();
		// Same steps as the Exception overload, applied to a Throwable.
		SQLException sqlEx = (SQLException) ex;

		int errorCode = sqlEx.getErrorCode();
		String state =  sqlEx.getSQLState();
		logger.debug("errorCode = {}, state = {}.", errorCode, state);

		String error = sqlEx.getMessage();
		// ORA-12899
		if(12899 == errorCode) {
			List<String> collection = new ArrayList<String>();
			// 匹配所有字母、数字、"_"
			ReUtil.findAll("\"[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*\"", error, 0, collection);
			String tableName = collection.get(collection.size()-2);
			String fieldName = collection.get(collection.size()-1);
			message.append("数据表").append(tableName).append("字段").append(fieldName).append("长度不够，无法保存超过字段长度限制的内容！");
			List<String> collectionSize = new ArrayList<String>();
			// 匹配所有数字
			ReUtil.findAll("[\\d]+", error, 0, collectionSize);
			// As in the other overload, the last two digit runs are read as actual length and then
			// maximum length.
			String actual = collectionSize.get(collectionSize.size()-2);
			String max = collectionSize.get(collectionSize.size()-1);
			message.append("最大长度<").append(max).append(">，").append("实际长度<").append(actual).append(">。");
		}
		else {
			message.append(ex.getMessage());
		}

		return message.toString();
	}

}
