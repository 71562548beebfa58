/*
 * Contract for a payment plugin. It can start a payment, query products, pay, and list or restore
 * past payments, and each of these reports through a callback with a single onResult method.
 * Results arrive as one MSGPayment for startPayment and pay, as an MSGProductArray for product
 * queries, and as an MSGPaymentArray for both the payment list and the restore.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.MSGPayment;
import com.norrolix.hippo.struct.MSGPaymentArray;
import com.norrolix.hippo.struct.MSGProductArray;
import com.norrolix.hippo.struct.PARAMPay;
import com.norrolix.hippo.struct.PARAMProductArray;
import com.norrolix.hippo.struct.PaymentInfo;

/*
 * 定义了支付相关接口，实现此接口者为支付系统的供应方
 */

public interface IPayService extends IPlugin {

	interface PaymentCallback{
		void onResult(MSGPayment params);		
	}
	void startPayment(PaymentInfo info, PaymentCallback callback);

	interface ProductCallback{
		void onResult(MSGProductArray params);		
	}
	void queryProducts(PARAMProductArray info, ProductCallback callback);
	
	interface PayCallback{
		void onResult(MSGPayment params);		
	}
	void pay(PARAMPay info, PayCallback callback);
	
	interface RestoreCallback{
		void onResult(MSGPaymentArray params);		
	}
	void queryPaymentList(RestoreCallback callback);
	
	interface PaymentListCallback{
		void onResult(MSGPaymentArray params);		
	}
	void restorePurchases(PaymentListCallback callback);

}
