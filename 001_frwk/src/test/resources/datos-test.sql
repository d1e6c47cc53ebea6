-- Datos de la aplicación de los tests
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('timezone', 'Europe/Madrid', 'frwkTest', 'N');
-- Tabla DUAL de Oracle, la que consulta TesterBD por defecto
CREATE TABLE DUAL (DUMMY VARCHAR(1));
INSERT INTO DUAL VALUES ('X');
-- Transacciones CICS: COMMAREA, canal (R), la del tester (FWXX) y una que el host hace fallar (TRER)
INSERT INTO MAESTRA_ARQ VALUES ('TR01', 'PGM01', 300, 'C', 'S', 'N');
INSERT INTO MAESTRA_ARQ VALUES ('TRCH', 'PGM02', 0, 'R', 'N', 'S');
INSERT INTO MAESTRA_ARQ VALUES ('FWXX', 'FWTX010', 1150, 'C', 'N', 'N');
INSERT INTO MAESTRA_ARQ VALUES ('TRER', 'PGM03', 300, 'C', 'N', 'N');
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('MDPAutoStart-contenedorParado', 'N', 'frwkTest', 'N');

-- Auditoría: un usuario, y un servicio de cada tipo (S: EL Java, J: XPath, T: COBOL, C: remoto)
INSERT INTO FRWK_AUDIT_USU VALUES ('frwkTest', 'ana', 'S');
INSERT INTO FRWK_AUDIT_SRV VALUES ('SRV_S', 'frwkTest', 'S', 'S', 'eco', 'S', '*ServicioPrueba:eco');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_S', 'E1', 'S', 'S', 1, '${param1}', 'entrada');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_S', 'R1', 'S', 'N', NULL, '${result}', 'salida');
INSERT INTO FRWK_AUDIT_SRV VALUES ('SRV_J', 'frwkTest', 'S', 'J', 'sql', 'N', '*ServicioPrueba:fallarSql');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_J', 'X1', 'S', 'S', 1, '/object-array/int', 'codigo');
INSERT INTO FRWK_AUDIT_EL_JAVA VALUES ('SRV_J', 'X2', 'S', 'S', 1, '/object-array/*[1]', 'motivo');
INSERT INTO FRWK_AUDIT_SRV VALUES ('SRV_T', 'frwkTest', 'S', 'T', 'tr01', 'S', 'TR01');
INSERT INTO FRWK_AUDIT_EL_CTG VALUES ('SRV_T', 'C1', 'S', 'S', 0, 6, 0, 'cliente', 'STR');
INSERT INTO FRWK_AUDIT_EL_CTG VALUES ('SRV_T', 'C2', 'S', 'S', 6, 5, 2, 'importe', 'NUM');
INSERT INTO FRWK_AUDIT_SRV VALUES ('SRV_C', 'frwkTest', 'S', 'C', 'remoto', 'S', '*ServicioPrueba:anidado');

-- Literales: saludos sin caché, cacheado con carga inicial (S), atributo cacheado (T), valor cacheado (P)
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('idiomaDefecto', 'es', 'frwkTest', 'N');
INSERT INTO INT_CHARSET VALUES ('es', 'UTF-8');
INSERT INTO INT_CHARSET VALUES ('en', 'UTF-8');
INSERT INTO INT_LITERAL VALUES ('saludos', 'hola', 'es', 'ZZ', 'Hola {0}', 'Hola');
INSERT INTO INT_LITERAL VALUES ('saludos', 'hola', 'es', 'ES', 'Hola {0}, desde España', 'Hola ES');
INSERT INTO INT_LITERAL VALUES ('saludos', 'adios', 'es', 'ZZ', 'Adiós', 'Chao');
INSERT INTO INT_LITERAL VALUES ('saludos', 'hola', 'en', 'ZZ', 'Hello {0}', 'Hi');
INSERT INTO INT_LITERAL VALUES ('cacheado', 'uno', 'es', 'ZZ', 'Uno', '1');
INSERT INTO INT_LITERAL VALUES ('atributo', 'uno', 'es', 'ZZ', 'Uno', '1');
INSERT INTO INT_LITERAL VALUES ('valor', 'uno', 'es', 'ZZ', 'Uno', '1');
INSERT INTO INT_LITERAL VALUES ('sincache', 'uno', 'es', 'ZZ', 'Uno', '1');
INSERT INTO INT_CACHE VALUES ('cacheado', 'N', 'frwkTest', 'es', 'ZZ', 'S');
INSERT INTO INT_CACHE VALUES ('atributo', 'T', 'frwkTest', 'es', 'ZZ', 'N');
INSERT INTO INT_CACHE VALUES ('valor', 'N', 'frwkTest', 'es', 'ZZ', 'P');

-- Incompatibilidades: un servicio bloqueado, otro que consulta al IncompChecker de la aplicación
INSERT INTO FWK_COMPONENTE VALUES ('C1', 'S', 'com.prinevio.frwk.proxy.ServicioPrueba:fallarAnidado');
INSERT INTO FWK_COMPONENTE VALUES ('C2', 'S', 'com.prinevio.frwk.proxy.ServicioPrueba:eco');
INSERT INTO INCOMP_ACTIVA_2 VALUES ('frwkTest', 'C1', TIMESTAMP '2030-01-15 18:30:00', 'N');
INSERT INTO INCOMP_ACTIVA_2 VALUES ('frwkTest', 'C2', TIMESTAMP '2030-01-15 20:00:00', 'S');
INSERT INTO INCOMP_TSTAMP VALUES ('frwkTest', 'P', TIMESTAMP '2026-12-01 08:00:00');
