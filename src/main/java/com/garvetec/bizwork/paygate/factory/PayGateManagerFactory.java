/*
 * Maps a product type code to its payment gateway manager: only "WRT" yields a
 * WritingPayGateManager, and any other code returns null.
 */
package com.garvetec.bizwork.paygate.factory;

import com.garvetec.bizwork.paygate.manager.WritingPayGateManager;
import com.garvetec.core.paygate.IPayGateManager;
import com.garvetec.core.paygate.IPayGateManagerFactory;

public class PayGateManagerFactory implements IPayGateManagerFactory {

	@Override
	public IPayGateManager getPayGateManager(String productType) {
		IPayGateManager paytGateManager = null;

		// A null productType throws NullPointerException here rather than returning null.
		if (productType.equals("WRT")) { // Writing Work
			paytGateManager = new WritingPayGateManager();
		}

		return paytGateManager;
	}

}
