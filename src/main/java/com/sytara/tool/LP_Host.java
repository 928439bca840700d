/*
 * Holds the base server roots for each service area, plus one configuration-file location, as
 * public static fields that other code reads when building requests.
 */
package com.sytara.tool;

public class LP_Host {
	/**
	 * Unlike the other fields, this one names an XML configuration file rather than a host root.
	 * All the fields are non-final and can be reassigned at runtime.
	 */
	public static String URLconfig = "https://cdn.gamesdk.example/url/android/fxqj/URL_ConfigVersion.xml";
	public static String gamegiftHost = "https://gamegift.gamesdk.example";
	public static  String loginHost ="https://login.gamesdk.example";
	public static  String portHost = "https://port.gamesdk.example";
	public static  String appsmobileHost = "https://appsmobile.gamesdk.example";
	public static  String appsHost = "https://apps.gamesdk.example";
	public static  String analyzeHost = "https://analyze.gamesdk.example";

	public static  String pay3Host = "https://pay3.gamesdk.example";
	public static  String gcHost = "https://gc.gamesdk.example";
	public static  String payHost = "https://pay.gamesdk.example";
}
