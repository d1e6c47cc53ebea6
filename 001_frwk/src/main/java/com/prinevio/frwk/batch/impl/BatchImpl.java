/*
 * Runs configured tasks by name and records each run. ejecutarBatch, ejecutarListener and
 * ejecutarBatchInfoError all go through ejecutarBatchInt. That method builds a RegistroBatchValor
 * from the current dispatcher context and runs any pre-checks configured through Testeo. It then
 * calls runBatch or runListener, wrapping the call in the dispatcher's preProcess, postProcess and
 * fin. Spring must call afterPropertiesSet after the setters so that persistenciaBD exists when a
 * registry DataSource is set. ejecutarBatch returns the result code, while ejecutarBatchInfoError
 * turns any code other than OK into an exception.
 */
package com.prinevio.frwk.batch.impl;

import com.prinevio.frwk.batch.Batch;
import com.prinevio.frwk.batch.RegistroBatchValor;
import com.prinevio.frwk.batch.TareaBatch;
import com.prinevio.frwk.batch.TareaListener;
import com.prinevio.frwk.dispatcher.DispatcherCapa;
import com.prinevio.frwk.dispatcher.FrwkDispatcher;
import com.prinevio.frwk.errores.FrwkInternalRuntimeException;
import com.prinevio.frwk.testeo.Testeo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Mantiene el listado de tareas de tipo TareaBatch o TareaListener
 * 
 */
public class BatchImpl implements Batch,InitializingBean {

	/**
	 * ERROR is also the result whenever an exception escapes the checks or the task.
	 */
	public static final String OK="OK";
	public static final String ERROR="KO";
	
	/**
	 * Passed as the suffix argument of preProcess for every run.
	 */
	private final static String SUFIJOESTADISTICAS="BATCH";

	private static Log log = LogFactory.getLog(BatchImpl.class);
	
	/** key->cod.tarea, value->cadena con los testeos separados por coma */
	private Map <String, String>testeos=new HashMap <String, String>();
	
	/**
	 * Task name to task object; whether it implements TareaBatch or TareaListener is checked only
	 * at execution.
	 */
	private Map <String, Object>tareas=new HashMap<String, Object>();
	
	private FrwkDispatcher dispatcher;
	
	private Testeo testeo;
	
	private String nomAplicacion;
	
	/** DataSource para el registro de ejecuciones de tareas */
	private DataSource dsRegTareas;

	/**
	 * Set in afterPropertiesSet only when dsRegTareas is configured; while null, runs are not
	 * recorded.
	 */
	private PersistenciaBD persistenciaBD;

	public void setNomAplicacion(String nomAplicacion) {
		this.nomAplicacion = nomAplicacion;
	}
	
	public void setDsRegTareas(DataSource pDsRegTareas) {
		dsRegTareas = pDsRegTareas;
	}
	
	/**
	 * Ejecuta una tarea de tipo Batch o Listener. Si ha ocurridio algun error devuelve un registro con la información del error.
	 * @param nombreBatch nombre de la tarea
	 * @param parametro parametro de entrada
	 * @return el registro de ejecución con los resultados
	 */
	private RegistroBatchValor ejecutarBatchInt(String nombreBatch, String parametro){
		if (log.isInfoEnabled()){
			log.info("Lanzando la tarea batch nombreBatch '"+nombreBatch+"' parametro '"+parametro+"'");
		}		
		
		// Id and user come from the dispatcher context keys "idPeticion" and "usuario"; the cast
		// fails if either holds a non-String.
		DispatcherCapa d=dispatcher.getDispatcherCapa();
		RegistroBatchValor regBatch=new RegistroBatchValor();
		regBatch.setId((String)d.get("idPeticion"));
		regBatch.setNombreTarea(nombreBatch);
		regBatch.setParametros(parametro);
		regBatch.setUsuario((String)d.get("usuario"));
		regBatch.setFecInicioProceso(new Date());
		// Starts as OK so that a listener, which returns nothing, or a task that completes
		// normally ends as OK.
		regBatch.setResultado(OK);
	
		try{	
			Object [] parametros=new String[]{parametro};
			// preProcess runs before the task lookup, so an unknown name still reaches postProcess
			// with its exception.
			d.preProcess(null, nombreBatch, parametros, SUFIJOESTADISTICAS, null);
					
			Object tarea=tareas.get(nombreBatch);
			if(tarea==null){
				throw new FrwkInternalRuntimeException("La tarea '"+nombreBatch+"' no se ha registrado en el arranque de framework");
			}
			
			// Checks run only when a check list is configured for this task. A failed check
			// becomes the result, and the task itself is skipped.
			String resultadoTesteo=OK;
			String cadenaTesteos=testeos.get(nombreBatch);
			if(cadenaTesteos!=null){
				if (log.isDebugEnabled()){
					log.debug("Ejecutando testeos "+cadenaTesteos);
				}
				resultadoTesteo=ejecutarTesteo(cadenaTesteos);
				if (log.isInfoEnabled()){
					log.info("Resultado testeos "+resultadoTesteo);
				}			
			}
			
			if (!OK.equals(resultadoTesteo)){
				regBatch.setResultado(resultadoTesteo);
			}else{
				
				//Si es una tarea de batch, ejecutamos el runBatch
				if(tarea instanceof TareaBatch){
					if (log.isDebugEnabled()){
						log.debug("Invocando al metodo de negocio para instancia de TareaBatch... ");
					}	
					String resultado = ((TareaBatch)tarea).runBatch(parametro);
					regBatch.setResultado(resultado);
				}else if(tarea instanceof TareaListener){ //Si es una tarea listener, ejecutamos el runListener
					if (log.isDebugEnabled()){
						log.debug("Invocando al metodo de negocio para instancia de TareaListener... ");
					}	
					((TareaListener)tarea).runListener(parametro);
				}else{
					throw new FrwkInternalRuntimeException("La tarea '"+nombreBatch+"' debe implementar TareaBatch o TareaListener");
				}
		   	    if (log.isDebugEnabled()){
		   	    	log.debug("Fin de la invocacion");
		   	    }
			}
			// postProcess also receives a failed-check code such as "01 ...", since no exception
			// was thrown.
			d.postProcess(regBatch.getResultado(), null, 0);
			
		}catch(Exception ex){
			if(d!=null){
				d.postProcess(null, ex, 0);    	    
			}
			// Any exception, an unknown task included, yields ERROR with its message kept in
			// infoError.
			regBatch.setResultado(ERROR);
			regBatch.setInfoError(ex.getMessage());
		}finally{
			if(d!=null){
				// fin runs after success and after failure alike.
				d.fin();
			}	
			if(log.isInfoEnabled()){
				log.info(new StringBuilder().append("Fin de la tarea batch nombreBatch '").append(nombreBatch)
						.append("' parametro '").append(parametro).append("'").append("' reultado '")
						.append(regBatch.getResultado()).append("'").toString());
			}
			
			// The end time is taken just before the insert; PersistenciaBD logs insert errors and
			// does not rethrow them.
			if(persistenciaBD != null){
				regBatch.setFecFinProceso(new Date());
				persistenciaBD.insertRegistro(regBatch);
			}			
		}
		
		return regBatch;
	}
	
	/**
	 * Ejecuta una tarea
	 * @param nombreBatch nombre de la tarea
	 * @param parametro parametro de entrada
	 * @return el resultado de la ejecución
	 */
	@Override
	public String ejecutarBatchInfoError(String nombreBatch, String parametro) throws Exception{
		RegistroBatchValor regBatch = ejecutarBatchInt(nombreBatch, parametro);		

		String resultado = regBatch.getResultado(); 
		
		// Codes starting "01" come from ejecutarTesteo; for example check "T1" returning "FALLO"
		// yields "01 T1: FALLO" and this exception.
		if(resultado.startsWith("01")){
			throw new FrwkInternalRuntimeException("Fallo en los testeos previos a la ejecución de la tarea: "+resultado);
		}
		else if(resultado.equals(ERROR)){
			throw new FrwkInternalRuntimeException(regBatch.getInfoError());
		}
		else if(resultado.equals(OK) || resultado.equals("")){
			return resultado;
		}
		else{
			// Any other code a TareaBatch returns, for example "05", becomes the message "Return
			// code: 05".
			throw new FrwkInternalRuntimeException("Return code: " + resultado);
		}		
	}
	
	/**
	 * Ejecuta un Listener
	 * @param nombreListener nombre del listener a lanzar
	 * @param parametro parametro que se le envia al Listener
	 */
	public String ejecutarListener(String nombreListener, String parametro){
		// Listeners follow the same path as batch tasks and return OK on success.
		return ejecutarBatch(nombreListener, parametro);
	}

	
	/**
	 * Splits on commas without trimming, so "A, B" checks " B" with its leading space. It stops at
	 * the first result that is not OK, ignoring case, and returns that as "01 id: result".
	 */
	private String ejecutarTesteo(String cadenaTesteos) {
		StringTokenizer tokens = new StringTokenizer(cadenaTesteos,",");
		while(tokens.hasMoreTokens()){
			String idTesteo=(String)tokens.nextElement();
			String resultado=testeo.testear(idTesteo);
			if (!OK.equalsIgnoreCase(resultado)){
				return "01 "+idTesteo+": "+resultado;
			}
		}
		return OK;
	}

	public void setDispatcher(FrwkDispatcher df){
		this.dispatcher=df;
	}

	public void setTesteo(Testeo t){
		testeo=t;
	}
	public void setTesteos(Map<String, String> t){
		testeos=t;
	}
	public void setTareas(Map<String, Object> t) {
		tareas=t;
	}
	@Override
	public Map<String, Object> getTareas() {
		return tareas;
	}
	

	public void afterPropertiesSet(){
		if(log.isInfoEnabled())
			log.info("Iniciando el servicio de Batch");
		// Uses the application name already set, so this must run after setNomAplicacion and
		// setDsRegTareas.
		if(dsRegTareas != null){
			persistenciaBD=new PersistenciaBD(dsRegTareas, nomAplicacion);
		}
	}

	@Override
	public List<RegistroBatchValor> getResultadoTareas(Date pFecIni, Date pFecFin) {
		List<RegistroBatchValor> result = null;
		// Returns null, not an empty list, when no registry DataSource is configured.
		if(dsRegTareas != null){
			result = persistenciaBD.getTareas(pFecIni, pFecFin);
		}
		return result;
	}

	@Override
	public String ejecutarBatch(String pNombreBatch, String pParametros){
		// Never throws for a failed task; the caller must inspect the returned code.
		RegistroBatchValor regBatch = ejecutarBatchInt(pNombreBatch, pParametros);
		return regBatch.getResultado();
	}
	
}
