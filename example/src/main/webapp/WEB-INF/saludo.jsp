<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><body><h2><bean:message key="ejemplo.saludo"/></h2></body></html>
