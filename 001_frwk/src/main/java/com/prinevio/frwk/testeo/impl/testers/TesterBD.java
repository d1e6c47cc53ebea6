/*
 * Checks a database DataSource. test() opens a connection, stores the product, version, URL and
 * driver details in info for getResourceInfo, and then runs a probe query whose result is never
 * read, so the test passes if the query executes. The result set, statement and connection are
 * each closed in their own try, so a close error is only logged and cannot hide an exception from
 * the query.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.testeo.ExtendedTester;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementación específica para tester de base de datos.
 *
 */
public class TesterBD implements ExtendedTester{

	/**
	 * The 1=2 condition returns no rows, but the FRWK_CONFIG table must still exist for the query
	 * to succeed.
	 */
	private static final String								SELECT	            	= "SELECT * FROM FRWK_CONFIG WHERE 1=2";
	private static final String								SELECTDB2	            = "SELECT 1 FROM SYSIBM.SYSDUMMY1";	
	private static final String								SELECTORACLE	        = "SELECT DUMMY FROM DUAL";	
	
	private static Log														log					= LogFactory.getLog(TesterBD.class.getName());

	private DataSource dataSource;
	private String select;
	private String tipo = "Base de datos";
	/**
	 * Null until test() sets it, so calling getResourceInfo() before a test returns "Base de
	 * datos, null".
	 */
	private String info;
	
	public String getResourceInfo() {
		return tipo + ", " + info;
	}

	public void test() throws Exception {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			conn = dataSource.getConnection();
			DatabaseMetaData metaData = conn.getMetaData();
			String database = metaData.getDatabaseProductName();
			// Set before the query runs, so the metadata is still reported if the query then
			// fails.
			info = database + "," + metaData.getDatabaseProductVersion() + "- Url: " + metaData.getURL() + 
					"- Driver JDBC: " + metaData.getDriverName() + "- Driver Versión: " + metaData.getDriverMajorVersion() + "." + metaData.getDriverMinorVersion();
			// The chosen query is written back into select, so "DEFAULT" is resolved once and
			// later calls reuse that result. Any other non-null value is run as given. For
			// example, a product name containing "DB2" picks SYSDUMMY1, and any other name picks
			// DUAL.
			if(select == null){
				select = SELECT; 
			}
			else if(select.equals("DEFAULT")){
				// Distinguimos entre DB2 y Oracle para poder ejecutar sentencia sin necesitar una tabla que exista
				if(database.indexOf("DB2") != -1){
					select = SELECTDB2; 
				}
				else{ // Sino tiramos de oracle que es el default.
					select = SELECTORACLE; 
				}
				if (log.isDebugEnabled()) {
					log.debug("Ejecutamos testeo para database: " + database);
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Ejecutamos la sentencia: " + select + " para DB: " + database);
			}
			st = conn.createStatement();
			rs = st.executeQuery(select);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				log.warn("Error al cerrar el resultset", e);
			}
			try {
				if (st != null)
					st.close();
			} catch (SQLException e) {
				log.warn("Error al cerrar el statement", e);
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				log.warn("Error al cerrar la conexión", e);
			}
		}
	}

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * @param select the select to set
	 */
	public void setSelect(String select) {
		this.select = select;
	}
}
