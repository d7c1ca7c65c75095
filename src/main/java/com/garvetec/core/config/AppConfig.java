/*
 * Program settings, loaded once into one shared instance from the app.properties resource, read as
 * UTF-8. Every lookup goes through getProperty, which checks Java system properties first and the
 * file second, and always returns a trimmed String. The named getters are fixed keys over that one
 * lookup.
 */
package com.garvetec.core.config;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The program's settings, read once from app.properties on the class path. A Java system property of the same key
 * wins over the file; a missing key gives "".
 */
public class AppConfig {

	/**
	 * Created when the class loads, so the file is read exactly once per class loader.
	 */
	private static AppConfig instance = new AppConfig();
	private Properties props = new Properties();
	private Logger logger = Logger.getLogger(this.getClass());

	private AppConfig()
	{
		try {
			InputStream in = AppConfig.class.getResourceAsStream("/app.properties");
			// If the resource is absent, in is null and load throws; the catch below only logs it,
			// props stays empty, and every key then yields "" unless set as a system property.
			props.load(new java.io.InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			logger.error("app.properties", e);
		}
	}

	public static AppConfig getInstance()
	{
		return instance;
	}

	public String getProperty(String key)
	{
		// The file value is the default of System.getProperty, so starting the JVM with -Dtitle=X
		// makes getTitle return X whatever the file says.
		String value = System.getProperty(key, props.getProperty(key));
		return value == null ? "" : value.trim();
	}

	public String getKeyValue(String key)
	{
		return getProperty(key);
	}

	public String getDBName() { return getProperty("db.name"); }
	public String getOrgCd() { return getProperty("org.cd"); }
	public String getFranchiseCd() { return getProperty("franchise.cd"); }
	public String getTemplatePath() { return getProperty("template.path"); }
	public String getSitemapYN() { return getProperty("custom.sitemapYN"); }
	public String getCallClassType() { return getProperty("scall.callclasstype"); }
	public String getCouponType() { return getProperty("coupon.coupontypecd"); }
	public String getTitle() { return getProperty("title"); }
	public String getServerRawid() { return getProperty("server.rawid"); }
	public String getProductCd() { return getProperty("product.cd"); }
	public String getPartnerCd() { return getProperty("partner.cd"); }
	/**
	 * True only for exactly "Y" after trimming; "y", "Yes" or a missing key give false.
	 */
	public boolean getPayType() { return getProperty("pay.type").equals("Y"); }
}
