/*
 * PayGateCommand calls getQueryString at order, insert before paying, update after a paid reply.
 */
package com.garvetec.core.paygate;

import javax.servlet.http.HttpServletRequest;

public interface IPayGateManager {

	public boolean update(String LGD_OID);

	public boolean insert(HttpServletRequest req, String LGD_OID);

	public String getQueryString(HttpServletRequest req);
}
