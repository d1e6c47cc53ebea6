-- Datos de la aplicación de ejemplo
-- Tabla DUAL de Oracle, la que consulta TesterBD por defecto
CREATE TABLE DUAL (DUMMY VARCHAR(1));
INSERT INTO DUAL VALUES ('X');

INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('timezone', 'Europe/Madrid', 'ejemplo', 'N');
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('idiomaDefecto', 'es', 'ejemplo', 'N');

-- Literales (Struts: ejemplo.saludo)
INSERT INTO INT_CHARSET VALUES ('es', 'UTF-8');
INSERT INTO INT_CHARSET VALUES ('en', 'UTF-8');
INSERT INTO INT_LITERAL VALUES ('ejemplo', 'saludo', 'es', 'ZZ', 'Hola desde el framework', 'Hola');
INSERT INTO INT_LITERAL VALUES ('ejemplo', 'saludo', 'en', 'ZZ', 'Hello from the framework', 'Hello');

-- Transacciones CICS
INSERT INTO MAESTRA_ARQ VALUES ('TR01', 'PGM01', 300, 'C', 'S', 'N');
INSERT INTO MAESTRA_ARQ VALUES ('FWXX', 'FWTX010', 1150, 'C', 'N', 'N');
