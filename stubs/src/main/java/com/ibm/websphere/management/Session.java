/*
 * Stand-in de WebSphere Application Server traditional (sesión de configuración).
 */
package com.ibm.websphere.management;

public class Session {
}
