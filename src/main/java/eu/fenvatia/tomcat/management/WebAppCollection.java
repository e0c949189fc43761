/*
 * List of web applications that TomcatManager.getApplications fills from the manager listing.
 */
package eu.fenvatia.tomcat.management;

import java.util.ArrayList;

public class WebAppCollection extends ArrayList<WebApp> {
}
