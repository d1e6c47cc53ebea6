package com.prinevio.frwk.estadisticas;

/**
 *  Bean que representa una capa y proporciona la funcionalidad para medir el tiempo de ejecución de cada capa.
 *  Cualquier capa de estadísticas puede ser usada en modo transaccional o de servicio o de forma jerárquica (una capa contenida en otra).
 *  Las capas jerárquicas deben ser cerradas antes de cerrar la capa superior.
 *  Por defecto se controlan automáticamente las capas de polipuerto como capas jerárquicas, pero si el polipuerto
 *  es usado como servicio, pueden crearse capas no jerárquicas a voluntad.
 *  En los puertos automáticos, es importante no modificar la capa sabiendo que va a ser controlada automáticamente.
 */


public interface Transaccion {
    /**
     * Inicia la medida del tiempo de una operación. Debe ir pareado con finOperacion
     *
     * @param nombreOperacion El nombre de la operación
     */
    void inicioOperacion(String nombreOperacion, String tipo);

    /**
     * Finaliza la medida del tiempo de una operación. Debe ir pareado con inicioOperacion
     *
     * @param correcto Indica si la ejecución ha sido correcta
     * @param tamano Indica el tamaño de la respuesta o 0 si no se controla
     */
    void finOperacion(boolean correcto, long tamano);


    /**
     * Finaliza la capa de transacción.
     */
    void fin();



    /** Registra un tiempo asociado a un nombre de operación. Permite crear
     * estadísticas sin pasar por los métodos de inicio/fin operación.
     * Por esta razón, no se pueden generar estadísticas detalladas. Además, el período
     * de recogida de métricas de la sesión actual son todas las métricas obtenidas
     * en la sesión (aunque no generarán estadísticas detalladas), y las métricas acumuladas
     * son todas las registradas por minuto.
     */
    void registroTiempoOperacion(String nombre, String tipo, long tiempo, boolean correcto, long tamano);

}
