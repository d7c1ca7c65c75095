/*
 * Maps productType to a manager; PayGateCommand calls it only when productType is present.
 */
package com.garvetec.core.paygate;

public interface IPayGateManagerFactory {

	public IPayGateManager getPayGateManager(String productType);
}
