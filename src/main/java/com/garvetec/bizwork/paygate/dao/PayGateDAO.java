/*
 * Stores and reads raw gateway status records in TEXT_PG_STATUS_TRX. insertTextPGStatusTrx copies
 * one notification's LGD_* fields into a new row unless a non-SC0040 row for that order already
 * exists. selectTextPgStatusTrx reads an order's row back into a TextPgStatusTrx bean, adding a
 * pay-type display name and a status label built in SQL. Both methods open their own DAS3 and log
 * exceptions instead of rethrowing them.
 */
package com.garvetec.bizwork.paygate.dao;

import com.garvetec.bizwork.paygate.model.TextPgStatusTrx;
import com.garvetec.core.config.AppConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class PayGateDAO
{
    private Logger log = Logger.getLogger(getClass());

    /**
     * Returns the execute result for a new row, 1 when a matching row already exists, and 0 when
     * an exception is caught.
     */
    public int insertTextPGStatusTrx(HashMap pay_info)
    {
        int iResult = 0;
        LinkedList columnMap = new LinkedList();
        // RAWID comes from the sequence and CREATE_DT from SYSDATE; the 21 placeholders are filled
        // in the order of columnMap below, so any added column must keep the same position in
        // both.
        String sql = "INSERT INTO TEXT_PG_STATUS_TRX (RAWID, LGD_OID, LGD_RESPCODE, LGD_RESPMSG, LGD_MID, LGD_AMOUNT, LGD_TID, LGD_PAYTYPE, LGD_PAYDATE, LGD_FINANCECODE, LGD_FINANCENAME, LGD_FINANCEAUTHNUM, LGD_CARDNUM, LGD_CARDINSTALLMONTH, LGD_CARDNOINTYN, LGD_ACCOUNTNUM, LGD_CASTAMOUNT, LGD_CASCAMOUNT, LGD_CASFLAG, LGD_CASSEQNO, LGD_CASHRECEIPTNUM, LGD_CASHRECEIPTKIND, CREATE_DT) VALUES (SEQ_TEXT_PG_STATUS_TRX.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE)";
        columnMap.add(pay_info.get("LGD_OID"));
        columnMap.add(pay_info.get("LGD_RESPCODE"));
        columnMap.add(pay_info.get("LGD_RESPMSG"));
        columnMap.add(pay_info.get("LGD_MID"));
        columnMap.add(pay_info.get("LGD_AMOUNT"));
        columnMap.add(pay_info.get("LGD_TID"));
        columnMap.add(pay_info.get("LGD_PAYTYPE"));
        columnMap.add(pay_info.get("LGD_PAYDATE"));
        // The first eight values are passed as received; from here on, each optional field missing
        // from the map is stored as an empty string instead of null.
        columnMap.add(pay_info.get("LGD_FINANCECODE") == null ? "" : pay_info.get("LGD_FINANCECODE"));
        columnMap.add(pay_info.get("LGD_FINANCENAME") == null ? "" : pay_info.get("LGD_FINANCENAME"));
        columnMap.add(pay_info.get("LGD_FINANCEAUTHNUM") == null ? "" : pay_info.get("LGD_FINANCEAUTHNUM"));
        columnMap.add(pay_info.get("LGD_CARDNUM") == null ? "" : pay_info.get("LGD_CARDNUM"));
        columnMap.add(pay_info.get("LGD_CARDINSTALLMONTH") == null ? "" : pay_info.get("LGD_CARDINSTALLMONTH"));
        columnMap.add(pay_info.get("LGD_CARDNOINTYN") == null ? "" : pay_info.get("LGD_CARDNOINTYN"));
        columnMap.add(pay_info.get("LGD_ACCOUNTNUM") == null ? "" : pay_info.get("LGD_ACCOUNTNUM"));
        columnMap.add(pay_info.get("LGD_CASTAMOUNT") == null ? "" : pay_info.get("LGD_CASTAMOUNT"));
        columnMap.add(pay_info.get("LGD_CASCAMOUNT") == null ? "" : pay_info.get("LGD_CASCAMOUNT"));
        columnMap.add(pay_info.get("LGD_CASFLAG") == null ? "" : pay_info.get("LGD_CASFLAG"));
        columnMap.add(pay_info.get("LGD_CASSEQNO") == null ? "" : pay_info.get("LGD_CASSEQNO"));
        columnMap.add(pay_info.get("LGD_CASHRECEIPTNUM") == null ? "" : pay_info.get("LGD_CASHRECEIPTNUM"));
        columnMap.add(pay_info.get("LGD_CASHRECEIPTKIND") == null ? "" : pay_info.get("LGD_CASHRECEIPTKIND"));
        DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
        try
        {
            // SC0040 rows are excluded from this check, so repeated SC0040 notifications for one
            // order each add a row, while any other pay type is stored once per order.
            String sql2 = "SELECT RAWID FROM TEXT_PG_STATUS_TRX WHERE LGD_OID = ? AND LGD_PAYTYPE <> 'SC0040'";
            LinkedList oidList = new LinkedList();
            oidList.add(pay_info.get("LGD_OID"));
            LinkedList<Object> rowset = das.select(null, sql2, oidList);

            if (rowset.size() == 0)
            {
                iResult = das.execute(null, sql, columnMap);
            }
            else
            {
                iResult = 1;
            }
        }
        catch (Exception e)
        {
            log.error(e);

        }
        return iResult;
    }

    public TextPgStatusTrx selectTextPgStatusTrx(String lgdOid)
    {
        TextPgStatusTrx bean = new TextPgStatusTrx();
        LinkedList dataList = new LinkedList();
        // Gateway pay-type codes map to the names set on the bean; a code not listed here gives a
        // null name.
        LinkedHashMap<String, String> paytypeNameMap = new LinkedHashMap<String, String>();

        paytypeNameMap.put("SC0010", "신용카드");
        paytypeNameMap.put("SC0030", "계좌이체");
        paytypeNameMap.put("SC0040", "무통장");
        paytypeNameMap.put("SC0060", "휴대폰");
        paytypeNameMap.put("SC0070", "유선전화");
        paytypeNameMap.put("SC0090", "OK 캐쉬백");
        paytypeNameMap.put("SC0111", "문화상품권");
        paytypeNameMap.put("SC0112", "게임문화상품권");
        
        String sql = "SELECT PG.RAWID, PG.LGD_OID, PG.LGD_RESPCODE, PG.LGD_RESPMSG, PG.LGD_MID, PG.LGD_AMOUNT," +
"        PG.LGD_TID, PG.LGD_PAYTYPE, " +
"\t\t PG.LGD_PAYDATE, PG.LGD_FINANCECODE, PG.LGD_FINANCENAME," +
"        PG.LGD_FINANCEAUTHNUM, PG.LGD_CARDNUM, PG.LGD_CARDINSTALLMONTH, PG.LGD_CARDNOINTYN, PG.LGD_ACCOUNTNUM," +
"        PG.LGD_CASTAMOUNT, PG.LGD_CASCAMOUNT, PG.LGD_CASFLAG, PG.LGD_CASSEQNO, PG.LGD_CASHRECEIPTNUM," +
"        PG.LGD_CASHRECEIPTKIND, PG.CREATE_DT, PG.CREATE_DT + 7 CAS_END_DT, CM.NAME LGD_PAYTYPE_NAME, " +
"\t\t CASE " +
"\t\t\t WHEN PG.LGD_PAYTYPE = ? AND PG.LGD_CASFLAG = 'R' THEN '계좌 할당' " +
"\t\t\t WHEN PG.LGD_PAYTYPE = ? AND PG.LGD_CASFLAG = 'I' THEN PG.LGD_CASTAMOUNT||'입금' " +
"\t\t\t WHEN PG.LGD_PAYTYPE = ? AND PG.LGD_CASFLAG = 'C' THEN '취소' " +
"\t\t\t ELSE '결제 완료' " +
"\t\t END PAY_STATUS " +
"  FROM TEXT_PG_STATUS_TRX PG " +
"\tINNER JOIN CODE_MST CM ON CM.CODE = PG.LGD_PAYTYPE AND CM.CATEGORY = 'APPROVAL_TYPE_CD' " +
" WHERE PG.LGD_OID = ? " +
" ORDER BY LGD_CASFLAG ASC ";

        // The first three binds are the SC0040 codes tested by the CASE branches, in that order,
        // followed by the order id.
        dataList.add("SC0040");
        dataList.add("SC0040");
        dataList.add("SC0040");
        dataList.add(lgdOid);
        DAS3 das = new DAS3(AppConfig.getInstance().getDBName());

        try
        {
            LinkedList rowset = das.select(null,sql,dataList);

            LinkedHashMap map = (LinkedHashMap)rowset.get(0);

            // Values are read as strings under lowercase keys, and numeric ones are parsed; a
            // parse failure stops the filling and the partly filled bean is returned.
            bean.setRawid(Integer.parseInt((String)map.get("rawid")));
            bean.setLgdOid((String)map.get("lgd_oid"));
            bean.setLgdRespcode((String)map.get("lgd_respcode"));
            bean.setLgdMid((String)map.get("lgd_mid"));
            bean.setLgdAmount(Integer.parseInt((String)map.get("lgd_amount")));
            bean.setLgdTid((String)map.get("lgd_tid"));
            bean.setLgdPaytype((String)map.get("lgd_paytype"));
            bean.setLgdPaytypeName(paytypeNameMap.get((String)map.get("lgd_paytype")));
            bean.setLgdPaydate((String)map.get("lgd_paydate"));
            bean.setLgdFinancecode((String)map.get("lgd_financecode"));
            bean.setLgdFinancename((String)map.get("lgd_financename"));
            bean.setLgdFinanceauthnum((String)map.get("lgd_financeauthnum"));
            bean.setLgdCardnum((String)map.get("lgd_cardnum"));
            bean.setLgdAccountnum((String)map.get("lgd_accountnum"));            
            // This field receives the computed PAY_STATUS label, not the raw flag.
            bean.setLgdCasflag((String)map.get("pay_status"));
            bean.setLgdCardinstallmonth(Integer.parseInt((String)map.get("lgd_cardinstallmonth")));
            bean.setLgdCardnointyn(Integer.parseInt((String)map.get("lgd_cardnointyn")));            
        }
        catch (Exception e)
        {
            log.error(e);
        }

        return bean;
    }
}
