-- La base de datos de ejemplo se crea de nuevo en cada arranque
DROP ALL OBJECTS;
