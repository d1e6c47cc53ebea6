-- Datos de la aplicación de ejemplo
-- Tabla DUAL de Oracle, la que consulta TesterBD por defecto
CREATE TABLE DUAL (DUMMY VARCHAR(1));
INSERT INTO DUAL VALUES ('X');

INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('timezone', 'Europe/Madrid', 'ejemplo', 'N');
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('idiomaDefecto', 'es', 'ejemplo', 'N');
-- Recarga periódica de la configuración cada 10 segundos
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('recargaActiva', 'S', 'ejemplo', 'N');
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('periodoRecargaConfig', '10000', 'ejemplo', 'N');

-- Errores: la excepción de la acción /fallo.do se registra en FRWK_LOG
INSERT INTO FRWK_GEST_ERRORES VALUES ('<excepciones><excepcion clase="java.lang.IllegalStateException"><db severidad="Error"/></excepcion></excepciones>', 'ejemplo');

-- Literales (Struts: ejemplo.saludo)
INSERT INTO INT_CHARSET VALUES ('es', 'UTF-8');
INSERT INTO INT_CHARSET VALUES ('en', 'UTF-8');
INSERT INTO INT_LITERAL VALUES ('ejemplo', 'saludo', 'es', 'ZZ', 'Hola desde el framework', 'Hola');
INSERT INTO INT_LITERAL VALUES ('ejemplo', 'saludo', 'en', 'ZZ', 'Hello from the framework', 'Hello');

-- Transacciones CICS
INSERT INTO MAESTRA_ARQ VALUES ('TR01', 'PGM01', 300, 'C', 'S', 'N');
INSERT INTO MAESTRA_ARQ VALUES ('FWXX', 'FWTX010', 1150, 'C', 'N', 'N');

-- Peticiones con cuerpo XML que captura el filtro para la auditoría; auditoría de las llamadas al servicio batch
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('filterContents', 'text/xml', 'ejemplo', 'N');
INSERT INTO FRWK_AUDIT_SRV VALUES ('SRV_BATCH', 'ejemplo', 'S', 'U', 'servicioBatch', 'S', '*/frwk/batchService');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_BATCH', 'U1', 'S', 'S', NULL, '${method}', 'metodo');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_BATCH', 'U2', 'S', 'S', NULL, '${frwk_requestbody}', 'peticion');
