package billing;

/**
 * Stand-in for the recharge (billing) service, which is not rebuilt here. It takes no payment and
 * always answers unpaid, so no balance ever changes.
 */
public class RechargeService {

	/** Asks for a recharge; the answer is whether it was paid. */
	public static boolean recharge() {
		return false;
	}
}
