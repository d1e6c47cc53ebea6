-- Datos de la aplicación de los tests
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('timezone', 'Europe/Madrid', 'frwkTest', 'N');
INSERT INTO MAESTRA_ARQ VALUES ('TR01', 'PGM01', 300, 'C', 'S', 'N');
INSERT INTO FRWK_CONFIG (CLAVE, VALOR, ID_APP, IS_FRWK) VALUES ('MDPAutoStart-contenedorParado', 'N', 'frwkTest', 'N');
