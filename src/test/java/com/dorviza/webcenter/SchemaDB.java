package com.dorviza.webcenter;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlUpdateFormatter;
import com.dorviza.webcenter.task.migration.basic.db.SitesIdGenerator;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A test on the H2 stand-in with the shipped schema and seed: a fresh in-memory database and a
 * context of site 1 on it for each test.
 */
public abstract class SchemaDB {

	protected Connection con;
	protected AppContext ctx;

	@BeforeEach
	void createSchema() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:" + getClass().getSimpleName() + ";MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
		ctx.setSqlUpdateFormatter(new SqlServerSqlUpdateFormatter(""));
		ctx.setIdGenerator(new SitesIdGenerator(con));
	}

	@AfterEach
	void dropSchema() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}
}
