/*
 * Stand-in del plugin jQuery "battatech excelexport" (no hay paquete servido).
 * $datatype.Table y $.fn.btechco_excelexport: devuelve las tablas seleccionadas como un documento HTML que Excel abre.
 */
var $datatype = { Table: 1 };

(function ($) {
	$.fn.btechco_excelexport = function (opciones) {
		var tablas = '';
		this.each(function () {
			tablas += '<table border="1">' + $(this).html() + '</table>';
		});
		return '<html xmlns:o="urn:schemas-microsoft-com:office:office" xmlns:x="urn:schemas-microsoft-com:office:excel">'
			+ '<head><meta charset="UTF-8"></head><body>' + tablas + '</body></html>';
	};
})(jQuery);
