package com.garvetec.bizwork.paygate;

import com.garvetec.core.config.AppConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Payment-gateway merchant settings of one service ("smcall" or "cash"), read from the settings
 * pg.<service>.mid, pg.<service>.mertkey and pg.<service>.platform. The order fields (OID, AMOUNT,
 * PRODUCTINFO, HASHDATA) start empty and are filled by setOrder; with no hash, insertCommonPaygate answers -2.
 */
public class PayGate
{
	private String LGD_MID = "";
	private String LGD_MERTKEY = "";
	private String platform = "";

	private String LGD_OID = "";
	private String LGD_AMOUNT = "";
	private String LGD_PRODUCTINFO = "";
	private String LGD_HASHDATA = "";

	public PayGate(String service)
	{
		AppConfig appconfig = AppConfig.getInstance();
		LGD_MID = appconfig.getProperty("pg." + service + ".mid");
		LGD_MERTKEY = appconfig.getProperty("pg." + service + ".mertkey");
		platform = appconfig.getProperty("pg." + service + ".platform");
	}

	/**
	 * The order sent to the gateway. The hash (MD5, hex) signs mid, oid and amount with the merchant key; an
	 * order without an oid or an amount gets none.
	 */
	public void setOrder(String oid, String amount, String productInfo) throws NoSuchAlgorithmException
	{
		LGD_OID = oid;
		LGD_AMOUNT = amount;
		LGD_PRODUCTINFO = productInfo;
		LGD_HASHDATA = "";
		if (!oid.equals("") && !amount.equals(""))
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest((LGD_MID + oid + amount + LGD_MERTKEY).getBytes());
			for (int i = 0; i < digest.length; i++)
			{
				LGD_HASHDATA += String.format("%02x", digest[i] & 0xff);
			}
		}
	}

	public String getLGD_MID()
	{
		return LGD_MID;
	}

	public String getLGD_MERTKEY()
	{
		return LGD_MERTKEY;
	}

	public String getPlatform()
	{
		return platform;
	}

	public String getLGD_OID()
	{
		return LGD_OID;
	}

	public String getLGD_AMOUNT()
	{
		return LGD_AMOUNT;
	}

	public String getLGD_PRODUCTINFO()
	{
		return LGD_PRODUCTINFO;
	}

	public String getLGD_HASHDATA()
	{
		return LGD_HASHDATA;
	}
}
