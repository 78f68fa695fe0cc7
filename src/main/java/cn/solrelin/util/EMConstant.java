/*
 * Version string and the XML namespace for ScrollLayout's custom attributes.
 */
package cn.solrelin.util;

public class EMConstant {
	
	public final static String VERSION_CODE = "1.9"; 
	public final static String NAMESPACE = "http://www.solrelin.cn"; 

}
