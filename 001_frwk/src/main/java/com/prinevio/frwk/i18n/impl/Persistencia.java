package com.prinevio.frwk.i18n.impl;

import com.prinevio.frwk.errores.FrwkInternalRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
 * Clase que utiliza un DataSource proveniente del Container para acceder a la Base
 * de Datos. Incluye los SqL to access
 */
public class Persistencia {
	/**
	 * A connection is taken from this pool on every call and closed before returning, so no
	 * connection outlives a method.
	 */
	private DataSource ds;
	private String codPaisMayusculas;
	
	/**
	 * Constructor
	 * @param ds Datasource a utilizar
	 * @param codPaisMayusculas Indicador ("S") de si los códigos de idioma se guardan en mayúsculas
	 */
	public Persistencia(DataSource ds, String codPaisMayusculas) {

		this.ds = ds;
		this.codPaisMayusculas = codPaisMayusculas;
	}

	/**
	 * Obtiene un valor Caché
	 * @param cod_aplicacion Código de la aplicación utilizadora
	 * @param cod_dato_clave Código de dato del literal solicitado
	 * @param cod_idioma Código de idioma
	 * @param cod_pais Código de país
	 * @return Un objeto de tipo <code>CacheValor</code> este valor es null si no lo encuentra.
	 */
	public CacheValor getCache(String cod_aplicacion, String cod_dato_clave,
			String cod_idioma, String cod_pais) throws RuntimeException {

		PreparedStatement ps = null;
		Connection conn = null;
		CacheValor resultado = null;

		try {
			conn = ds.getConnection();
			ps = conn
					.prepareStatement(" select COD_DATO_CLAVE,IND_CACHEABLE,COD_APLICACION,COD_IDIOMA,COD_PAIS,IND_CARGA_INICIAL"
							+ " from INT_CACHE where COD_DATO_CLAVE = ? AND COD_APLICACION=? AND COD_IDIOMA=? AND COD_PAIS=?");

			ps.setString(1, cod_dato_clave);
			ps.setString(2, cod_aplicacion);
			// Language codes are converted to upper case only when the flag is exactly "S"; any
			// other value, including "s", leaves them as given. A null flag makes every query that
			// checks it throw NullPointerException, and a null cod_idioma does the same when the
			// flag is "S". Neither is wrapped.
			if (codPaisMayusculas.equals("S"))
				ps.setString(3, cod_idioma.toUpperCase());
			else
				ps.setString(3, cod_idioma);
			ps.setString(4, cod_pais);
			ResultSet rs = ps.executeQuery();

			// Only the first matching row is read and any others are ignored. resultado stays null
			// when nothing matches.
			if (rs.next()) {
				resultado = new CacheValor();
				// Columns 1, 3 and 6 are trimmed without a null check, so they must never be NULL.
				// Trimming drops surrounding blanks so the values match keys built in memory.
				resultado.setCod_dato_clave(rs.getString(1).trim());
				// Nullable columns keep null instead of failing on trim.
				if (rs.getString(2) != null)
					resultado.setInd_cacheable(rs.getString(2).trim());
				else
					resultado.setInd_cacheable(rs.getString(2));
				resultado.setCod_aplicacion(rs.getString(3).trim());
				// Codes go to the table in upper case and come back in lower case. For example,
				// "es" is queried as "ES" and returned as "es", so callers always see lower case
				// when the flag is "S".
				if (codPaisMayusculas.equals("S"))
					resultado.setCod_idioma(rs.getString(4).trim().toLowerCase());
				else
					resultado.setCod_idioma(rs.getString(4).trim());
				if (rs.getString(5) != null)
					resultado.setCod_pais(rs.getString(5).trim());
				else
					resultado.setCod_pais(rs.getString(5));
				resultado.setInd_cargaInicial(rs.getString(6).trim());

			}
		} catch (SQLException ex) {
			// Only the message is kept and the original SQLException is not passed on. The finally
			// block still closes the resources.
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				// Closing the statement also closes its ResultSet, which is never closed on its
				// own.
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;

	}

	/**
	 * Obtiene todos los valores de Caché de una aplicación para todos
	 * los países e idiomas.
	 * @param cod_aplicacion Código de la aplicación utilizadora
	 * @return Un listado de objetos de tipo <code>CacheValor</code>.
	 */
	public List<CacheValor> getCaches(String cod_aplicacion)  {
		
		PreparedStatement ps = null;
		Connection conn = null;
		// Starts empty and is never null, so an application without rows yields an empty list.
		ArrayList<CacheValor> resultado = new ArrayList<CacheValor>();

		try {
			conn = ds.getConnection();
			ps = conn
					.prepareStatement(" select COD_DATO_CLAVE,IND_CACHEABLE,COD_APLICACION,COD_IDIOMA,COD_PAIS,IND_CARGA_INICIAL"
							+ " from INT_CACHE where COD_APLICACION=? ORDER BY COD_IDIOMA,COD_PAIS,COD_DATO_CLAVE");
			ps.setString(1, cod_aplicacion);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				CacheValor cacheable = new CacheValor();
				cacheable.setCod_dato_clave(rs.getString(1).trim());
				if (rs.getString(2) != null)
					cacheable.setInd_cacheable(rs.getString(2).trim());
				else
					cacheable.setInd_cacheable(rs.getString(2));
				cacheable.setCod_aplicacion(rs.getString(3).trim());
				if (codPaisMayusculas.equals("S"))
					cacheable.setCod_idioma(rs.getString(4).trim().toLowerCase());
				else
					cacheable.setCod_idioma(rs.getString(4).trim());
				if (rs.getString(5) != null)
					cacheable.setCod_pais(rs.getString(5).trim());
				else
					cacheable.setCod_pais(rs.getString(5));
				cacheable.setInd_cargaInicial(rs.getString(6).trim());
				resultado.add(cacheable);
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;
	}

	/**
	 * Retorna los literales de un determinado concepto de multilingüismo
	 * para un idioma y un país.
	 * @param cod_dato_clave Código de dato del literal solicitado
	 * @param cod_idioma Código de idioma
	 * @param cod_pais Código de país ("ZZ" si viene vacío)
	 * @return Un listado de objetos de tipo <code>LiteralValor</code>.
	 */
	public List<LiteralValor> getLiterales(String cod_dato_clave, String cod_idioma, String cod_pais)  throws RuntimeException{

		PreparedStatement ps = null;
		Connection conn = null;
		ArrayList<LiteralValor> resultado = new ArrayList<LiteralValor>();

		try {
			conn = ds.getConnection();
			ps = conn
					.prepareStatement(" select COD_DATO_CLAVE, COD_VALOR_CLAVE, COD_IDIOMA, NOM_DESC_LARGA,"
							+ " NOM_DESC_CORTA, COD_PAIS from INT_LITERAL where COD_DATO_CLAVE =? AND COD_IDIOMA=? AND COD_PAIS=?");

			ps.setString(1, cod_dato_clave);
			if (codPaisMayusculas.equals("S"))
				ps.setString(2, cod_idioma.toUpperCase());
			else
				ps.setString(2, cod_idioma);
				
			// An empty or null country becomes "ZZ", so literals without a country are stored
			// under that code. getCache does not do this, and a null country there matches no row,
			// since SQL "=" never matches NULL.
			if(cod_pais==null || cod_pais.equals("")) cod_pais="ZZ";
			
			ps.setString(3, cod_pais);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				LiteralValor literal = new LiteralValor();
				literal.setCod_dato_clave(rs.getString(1).trim());
				literal.setCod_valor_clave(rs.getString(2).trim());
				if (codPaisMayusculas.equals("S"))
					literal.setCod_idioma(rs.getString(3).trim().toLowerCase());
				else
					literal.setCod_idioma(rs.getString(3).trim());
				if (rs.getString(4) != null)
					literal.setNom_desc_larga(rs.getString(4).trim());
				else
					literal.setNom_desc_larga(rs.getString(4));
				if (rs.getString(5) != null)
					literal.setNom_desc_corta(rs.getString(5).trim());
				else
					literal.setNom_desc_corta(rs.getString(5));
				literal.setCod_pais(rs.getString(6).trim());
				resultado.add(literal);
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;

	}

	/**
	 * Obtiene un literal traducido a un idioma y para unas características establecidas en los
	 * parámetros
	 * @param cod_dato_clave Código de dato del literal solicitado
	 * @param cod_valor_clave Dato valor para el caso de conceptos de multilingüismo de componentes
	 * @param cod_idioma Código de idioma
	 * @param cod_pais Código de país
	 * @return Un objeto de tipo <code>LiteralValor</code> este valor es null si no lo encuentra.
	 */
	public LiteralValor getLiteral(String cod_dato_clave, String cod_valor_clave, String cod_idioma, String cod_pais)  throws RuntimeException{

		PreparedStatement ps = null;
		Connection conn = null;
		LiteralValor resultado = null;

		try {
			conn = ds.getConnection();
			ps = conn
					.prepareStatement(" select COD_DATO_CLAVE, COD_VALOR_CLAVE,  COD_IDIOMA, NOM_DESC_LARGA,"
							+ " NOM_DESC_CORTA, COD_PAIS from INT_LITERAL where COD_DATO_CLAVE =? AND COD_VALOR_CLAVE =? AND  COD_IDIOMA=? AND COD_PAIS=?");

			ps.setString(1, cod_dato_clave);
			ps.setString(2, cod_valor_clave);
			if (codPaisMayusculas.equals("S"))
				ps.setString(3, cod_idioma.toUpperCase());
			else
				ps.setString(3, cod_idioma);
				
			if(cod_pais==null || cod_pais.equals("")) cod_pais="ZZ";
			ps.setString(4, cod_pais);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				resultado = new LiteralValor();
				resultado.setCod_dato_clave(rs.getString(1).trim());
				resultado.setCod_valor_clave(rs.getString(2).trim());
				if (codPaisMayusculas.equals("S"))
					resultado.setCod_idioma(rs.getString(3).trim().toLowerCase());
				else
					resultado.setCod_idioma(rs.getString(3).trim());
				if (rs.getString(4) != null)
					resultado.setNom_desc_larga(rs.getString(4).trim());
				else
					resultado.setNom_desc_larga(rs.getString(4));

				if (rs.getString(5) != null)
					resultado.setNom_desc_corta(rs.getString(5).trim());
				else
					resultado.setNom_desc_corta(rs.getString(5));
				resultado.setCod_pais(rs.getString(6).trim());
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;

	}
	
	/**
	 * Retorna todos los charsets asociados a cada idioma.
	 * @return Un listado de objetos de tipo <code>CharsetValor</code>.
	 */
	public List<CharsetValor> getCharsets()  {

		PreparedStatement ps = null;
		Connection conn = null;
		ArrayList<CharsetValor> resultado = new ArrayList<CharsetValor>();

		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(" select COD_IDIOMA,VAL_CHARSET from INT_CHARSET");
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				CharsetValor charsetValor = new CharsetValor();
				if(codPaisMayusculas.equals("S"))
					charsetValor.setCod_idioma(rs.getString(1).trim().toLowerCase());
				else
					charsetValor.setCod_idioma(rs.getString(1).trim());
				if (rs.getString(2) != null)
					charsetValor.setVal_charset(rs.getString(2).trim());
				else
					charsetValor.setVal_charset(rs.getString(2));
				resultado.add(charsetValor);
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;
	}

	/**
	 * Retorna el charset para un idioma determinado.
	 * @param idioma Idioma determinado
	 * @return Un string conteniendo  el charset asociado al idioma. El valor es una cadena
	 * vacía si no lo encuentra
	 */
	public String getCharset(String idioma) throws RuntimeException {

		PreparedStatement ps = null;
		Connection conn = null;
		// Stays "" when the language has no row. A NULL VAL_CHARSET in a found row throws
		// NullPointerException at the trim.
		String resultado = "";

		try {
			conn = ds.getConnection();
			// The language is bound as given, without the upper-case conversion used elsewhere.
			// Callers must pass it in the stored case.
			ps = conn.prepareStatement(" select VAL_CHARSET from INT_CHARSET where COD_IDIOMA =? ");
			ps.setString(1, idioma);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				resultado = rs.getString(1).trim();
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;

	}

	/**
	 * Retorna los literales, en todas las traducciones, de los conceptos marcados
	 * para carga inicial en una determinada aplicación.
	 * @param aplicacion Código de la aplicación
	 * @return Un listado de objetos de tipo <code>LiteralValor</code>.
	 */
	public List<LiteralValor> getLiteralesInicial(String aplicacion)  {

		PreparedStatement ps = null;
		Connection conn = null;
		ArrayList<LiteralValor> resultado = new ArrayList<LiteralValor>();

		try {
			conn = ds.getConnection();
			ps = conn
					.prepareStatement(" select INT_LITERAL.COD_DATO_CLAVE,INT_LITERAL.COD_VALOR_CLAVE,INT_LITERAL.COD_IDIOMA,"
							+ "INT_LITERAL.NOM_DESC_LARGA,INT_LITERAL.NOM_DESC_CORTA,INT_LITERAL.COD_PAIS from INT_LITERAL,"
							+ " (SELECT COD_DATO_CLAVE FROM INT_CACHE WHERE COD_APLICACION=? AND IND_CARGA_INICIAL='S') INT_CARGA_INICIAL"
							+ " where INT_LITERAL.COD_DATO_CLAVE =INT_CARGA_INICIAL.COD_DATO_CLAVE"
							+" ORDER BY COD_IDIOMA,COD_PAIS,COD_VALOR_CLAVE,COD_DATO_CLAVE");

			ps.setString(1, aplicacion);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				LiteralValor literal = new LiteralValor();
				literal.setCod_dato_clave(rs.getString(1).trim());
				literal.setCod_valor_clave(rs.getString(2).trim());
				if (codPaisMayusculas.equals("S"))
					literal.setCod_idioma(rs.getString(3).trim().toLowerCase());
				else
					literal.setCod_idioma(rs.getString(3).trim());
				if (rs.getString(4) != null)
					literal.setNom_desc_larga(rs.getString(4).trim());
				else
					literal.setNom_desc_larga(rs.getString(4));
				if (rs.getString(5) != null)
					literal.setNom_desc_corta(rs.getString(5).trim());
				else
					literal.setNom_desc_corta(rs.getString(5));
				literal.setCod_pais(rs.getString(6).trim());
				resultado.add(literal);
			}

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}

		return resultado;

	}

	/**
	 * Inserta un nuevo literal en la base de datos
	 * @param literalValor <code>LiteralValor</code> a insertar
	 */
	public void insertTraduccion(LiteralValor literalValor)  throws RuntimeException{

		PreparedStatement ps = null;
		Connection conn = null;

		try {
			conn = ds.getConnection();
			// The values are bound in the table's own column order: key, value, language, country,
			// long and short description. This is not the order the selects read them in. The
			// language and country are stored exactly as received, with no upper-case conversion
			// and no "ZZ" default.
			ps = conn.prepareStatement(" insert into INT_LITERAL values (?, ?, ?, ?, ?, ?)");

			ps.setString(1, literalValor.getCod_dato_clave());
			ps.setString(2, literalValor.getCod_valor_clave());
			ps.setString(3, literalValor.getCod_idioma());
			ps.setString(4, literalValor.getCod_pais());
			ps.setString(5, literalValor.getNom_desc_larga());
			ps.setString(6, literalValor.getNom_desc_corta());

			ps.executeUpdate();
			// The insert is committed explicitly on this connection right after it runs.
			conn.commit();

		} catch (SQLException ex) {
			throw new FrwkInternalRuntimeException(ex.getMessage());
		} finally {
			try {
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			} catch (SQLException ignore) {
			}
		}
	}

}
