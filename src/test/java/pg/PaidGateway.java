package pg;

/**
 * Lets a test have the payment gateway stand-in answer paid, to see what a paid order credits. It lies among the
 * tests alone: the program has no way to it.
 */
public class PaidGateway {

	public static void set(boolean paid)
	{
		PaymentGateway.paid = paid;
	}
}
