/*
 * Checks each database error analyzer. The set of class names registered through ServiceLoader
 * must equal the six driver exception classes. Each analyzer must rewrite one known message into a
 * user message and return any other message unchanged, through both doAnalysis overloads.
 */
package com.lc.ibps.base.framework.exception.spi;

import static org.junit.Assert.assertEquals;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.framework.exception.spi.mssql.SpiExceptionServiceSQLServerException;
import com.lc.ibps.base.framework.exception.spi.mysql.SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException;
import com.lc.ibps.base.framework.exception.spi.mysql.SpiExceptionServiceMySQLIntegrityConstraintViolationException;
import com.lc.ibps.base.framework.exception.spi.mysql.SpiExceptionServiceMysqlDataTruncation;
import com.lc.ibps.base.framework.exception.spi.oracle.SpiExceptionServiceSQLException;
import com.lc.ibps.base.framework.exception.spi.postgres.SpiExceptionServicePSQLException;
import com.microsoft.sqlserver.jdbc.SQLServerException;
import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;

import org.junit.Test;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class SpiExceptionServiceTest {
	/**
	 * Shared tail of the too-long messages from all four length analyzers.
	 */
	private static final String TOO_LONG = "长度不够，无法保存超过字段长度限制的内容！";

	/** Both overloads, since each has its own code. */
	private static void assertAnalysis(String expected, AbstractSpiExceptionService service, Exception exception) {
		assertEquals(expected, service.doAnalysis(exception));
		// The cast picks the Throwable overload at compile time.
		assertEquals(expected, service.doAnalysis((Throwable) exception));
	}

	private static void assertPassesThrough(AbstractSpiExceptionService service, Exception exception) {
		// A message that does not match must come back exactly as the exception's own message.
		assertAnalysis(exception.getMessage(), service, exception);
	}

	@Test
	public void serviceLoaderFindsAnAnalyzerForEachDriverException() {
		Set<String> classNames = new HashSet<>();
		for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			classNames.add(service.getClassName());
		}
		// Compares sets, so a missing or an extra registration fails the test, while a duplicate
		// registration would not show.
		assertEquals(new HashSet<>(Arrays.asList(SQLServerException.class.getName(),
				com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException.class.getName(),
				MySQLIntegrityConstraintViolationException.class.getName(), MysqlDataTruncation.class.getName(),
				SQLException.class.getName(), PSQLException.class.getName())), classNames);
	}

	@Test
	public void jdbc4MySqlDuplicateKey() {
		AbstractSpiExceptionService service = new SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException();
		// The key value is copied from the quotes in the Duplicate entry message.
		assertAnalysis("数据库主键重复'1624235176399164484'", service,
				new com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException(
						"Duplicate entry '1624235176399164484' for key 'PRIMARY'", "23000", 1062));
		// This foreign key failure has the same SQL state but is not a duplicate key, so it passes
		// through.
		assertPassesThrough(service, new com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException(
				"Cannot add or update a child row: a foreign key constraint fails", "23000", 1452));
	}

	@Test
	public void mySqlDuplicateKey() {
		AbstractSpiExceptionService service = new SpiExceptionServiceMySQLIntegrityConstraintViolationException();
		assertAnalysis("数据库主键重复'1624235176399164484'", service, new MySQLIntegrityConstraintViolationException(
				"Duplicate entry '1624235176399164484' for key 'PRIMARY'", "23000", 1062));
		// A not-null failure with the same SQL state passes through.
		assertPassesThrough(service, new MySQLIntegrityConstraintViolationException(
				"Column 'NAME' cannot be null", "23000", 1048));
	}

	@Test
	public void mySqlDataTooLong() {
		AbstractSpiExceptionService service = new SpiExceptionServiceMysqlDataTruncation();
		// The column name is taken from the quotes after "Data too long for column".
		assertAnalysis("数据库字段'SUBJECT'" + TOO_LONG, service,
				new MysqlDataTruncation("Data too long for column 'SUBJECT' at row 2", 0, false, false, 0, 0, 1406));
		// An out-of-range value from the same exception class passes through.
		assertPassesThrough(service,
				new MysqlDataTruncation("Out of range value for column 'AGE' at row 1", 0, false, false, 0, 0, 1264));
	}

	@Test
	public void sqlServerDataTruncated() throws Exception {
		// The driver's constructors are package-private.
		Constructor<SQLServerException> constructor = SQLServerException.class.getDeclaredConstructor(String.class,
				String.class, int.class, Throwable.class);
		// Lifts the access check so the test can call the constructor.
		constructor.setAccessible(true);
		AbstractSpiExceptionService service = new SpiExceptionServiceSQLServerException();
		// The driver message names no column, so none appears in the result.
		assertAnalysis("数据库字段" + TOO_LONG, service,
				constructor.newInstance("String or binary data would be truncated.", "22001", 8152, null));
		// A duplicate key error from the same exception class passes through.
		assertPassesThrough(service, constructor.newInstance(
				"Violation of PRIMARY KEY constraint 'PK_USER'. Cannot insert duplicate key.", "23000", 2627, null));
	}

	@Test
	public void oracleValueTooLarge() {
		AbstractSpiExceptionService service = new SpiExceptionServiceSQLException();
		// From "IBPS"."T_USER"."NAME" the schema is dropped and the table and column keep their
		// quotes; the limits come out maximum first, here maximum 20 and then actual 30.
		assertAnalysis("数据表\"T_USER\"字段\"NAME\"" + TOO_LONG + "最大长度<20>，实际长度<30>。", service, new SQLException(
				"ORA-12899: value too large for column \"IBPS\".\"T_USER\".\"NAME\" (actual: 30, maximum: 20)", "72000", 12899));
		// The analyzer is registered for plain java.sql.SQLException, so any other ORA error, such
		// as this unique constraint error, must pass through.
		assertPassesThrough(service,
				new SQLException("ORA-00001: unique constraint (IBPS.PK_USER) violated", "23000", 1));
	}

	@Test
	public void postgresValueTooLong() {
		AbstractSpiExceptionService service = new SpiExceptionServicePSQLException();
		// The limit 20 comes from character varying(20); the message has no column name to report.
		assertAnalysis("数据库字段" + TOO_LONG + "最大长度<20>", service, new PSQLException(
				"ERROR: value too long for type character varying(20)", PSQLState.STRING_DATA_RIGHT_TRUNCATION));
		// A unique violation passes through.
		assertPassesThrough(service, new PSQLException(
				"ERROR: duplicate key value violates unique constraint \"pk_user\"", PSQLState.UNIQUE_VIOLATION));
	}
}
